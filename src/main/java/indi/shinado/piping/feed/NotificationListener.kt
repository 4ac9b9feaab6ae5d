/*
 * Relays the system's notification listener callbacks onto the default EventBus: every posted
 * notification becomes a NotificationEvent, and connecting or disconnecting posts a
 * NotificationLifecycleEvent with status 1 or 0.
 */
package indi.shinado.piping.feed

import android.app.Notification
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import org.greenrobot.eventbus.EventBus

/**
 * Posts each notification other apps post, and whether notification access is on, on the bus.
 */
class NotificationListener : NotificationListenerService() {

    override fun onNotificationPosted(sbn: StatusBarNotification) {
        val extras = sbn.notification.extras
        // A missing title or text is posted as an empty string, not null; the content intent may
        // be null.
        EventBus.getDefault().post(NotificationEvent(sbn.packageName,
                extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() ?: "",
                extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() ?: "",
                sbn.notification.contentIntent))
    }

    override fun onListenerConnected() {
        EventBus.getDefault().post(NotificationLifecycleEvent(1))
    }

    override fun onListenerDisconnected() {
        EventBus.getDefault().post(NotificationLifecycleEvent(0))
    }
}
