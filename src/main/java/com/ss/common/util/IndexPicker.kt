package com.ss.common.util

import java.util.Random

object IndexPicker {
    private val random = Random()

    /**
     * A value from start up to, not including, start + range: random(10, 10) gives 10..19.
     */
    fun random(range: Int, start: Int): Int = start + random.nextInt(range)

    /**
     * An index from start up to, not including, size: pick(3, 0) gives 0..2.
     */
    fun pick(size: Int, start: Int): Int = random(size - start, start)
}
