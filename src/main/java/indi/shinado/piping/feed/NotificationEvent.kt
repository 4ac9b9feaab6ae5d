package indi.shinado.piping.feed

import android.app.PendingIntent

/**
 * A notification another app posted.
 */
class NotificationEvent(val pkg: String, val title: String, val content: String, val intent: PendingIntent?)
