/*
 * A data-less event; GoPremiumFreeActivity posts it right after unlocking widgets.
 */
package com.ss.berris.premium

class WidgetsUnlockedEvent
