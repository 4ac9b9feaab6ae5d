/*
 * Holds one flag, set at construction, telling whether plugins are enabled.
 */
package com.ss.arison.model

class PluginsEnableEvent(val enabled: Boolean)
