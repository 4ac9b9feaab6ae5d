/*
 * Samples IndexPicker many times to show that random(10, 10) yields each of 10 to 19, pick(3, 0)
 * each of 0 to 2, and random(1, 0) only 0.
 */
package com.ss.common.util

import org.junit.Assert.assertEquals
import org.junit.Test

class IndexPickerTest {

    @Test
    fun valuesCoverTheirRangeFromStart() {
        assertEquals((10..19).toSet(), (1..2000).map { IndexPicker.random(10, 10) }.toSet())
        assertEquals((0..2).toSet(), (1..500).map { IndexPicker.pick(3, 0) }.toSet())
        assertEquals(setOf(0), (1..50).map { IndexPicker.random(1, 0) }.toSet())
    }
}
