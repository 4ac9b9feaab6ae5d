package indi.shinado.piping.feed

/**
 * The notification listener's state: 1 when connected, anything else when not.
 */
class NotificationLifecycleEvent(val status: Int)
