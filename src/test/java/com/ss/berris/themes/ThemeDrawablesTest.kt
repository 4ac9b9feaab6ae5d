/*
 * Checks that ThemeDrawables lists the theme ids 160 through 170 in ascending order, that each id
 * maps to a drawable that loads, and that 171, just past the range, maps to 0.
 */
package com.ss.berris.themes

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ThemeDrawablesTest {

    @Test
    fun themeIdsAreAscendingAndEachPreviewLoads() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals((160..170).toList(), ThemeDrawables.getThemeIds())
        ThemeDrawables.getThemeIds().forEach {
            assertNotNull(context.getDrawable(ThemeDrawables.getDrawableRes(it)))
        }
        assertEquals(0, ThemeDrawables.getDrawableRes(171))
    }
}
