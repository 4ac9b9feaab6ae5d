/*
 * Handles the result of the user lookup started by ThemeApplier.saveAppliedThemes, appending the
 * theme id to the first matching record and saving it; an empty result or a failure is only
 * logged.
 */
package com.ss.berris.configs

import com.ss.common.Logger
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject

class ThemeQueryCallback(private val id: String): IFoundCallback {
    override fun found(list: MutableList<out ISObject>?) {
        if (list == null || list.isEmpty()) {
            Logger.d("ApplyTheme", "not found")
            return
        }

        val user = list[0]
        Logger.d("ApplyTheme", "found: $user")
        // Plain string concatenation, so any separator between ids must already be part of id.
        user.put("appliedThemes", user.getString("appliedThemes") + id)
        user.save(ThemeSaveCallback(user))
    }

    override fun onFailed(error: String?) {
        Logger.d("ApplyTheme", "failed")
    }

}
