package com.ss.aris.open.results

/**
 * A colour for the results of one pipe id, read from remote JSON.
 */
class ResultColor(val id: Int = 0, val color: String = "")
