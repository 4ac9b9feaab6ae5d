/*
 * Holds one widget id, set at construction, for an event to carry.
 */
package com.ss.arison.model

class WidgetIdEvent(val widgetId: Int)
