/*
 * Holds one Int widget id, passed as an event object.
 */
package com.ss.arison.model

class ConsoleWidgetEvent(val widgetId: Int)
