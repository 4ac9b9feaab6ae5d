/*
 * Receives notification events and their lifecycle events, one method for each event type from the
 * feed package.
 */
package indi.shinado.piping.bridge

import indi.shinado.piping.feed.NotificationEvent
import indi.shinado.piping.feed.NotificationLifecycleEvent

interface INotification {

    fun onNotificationEvent(event: NotificationEvent)

    fun onNotificationLifecycleEvent(event: NotificationLifecycleEvent)
}
