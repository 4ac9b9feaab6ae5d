/*
 * Carries whether the user is premium now and whether they were before.
 */
package com.ss.berris.premium

class PremiumChangedEvent(val isPremium: Boolean, val wasPremium: Boolean)
