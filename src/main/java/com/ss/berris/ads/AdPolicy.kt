package com.ss.berris.ads

import com.ss.berris.impl.AppConfigStore

object AdPolicy {

    /** Premium users get no ads; others have ads loaded for every placement that has a unit. */
    fun shouldLoad(store: AppConfigStore, placement: Int): Boolean = !store.isPremium && placement >= 0
}
