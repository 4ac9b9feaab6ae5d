/*
 * Holds a single read-only string value, set at construction.
 */
package com.ss.arison.model

class LabelValue(val value: String)
