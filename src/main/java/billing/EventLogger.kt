/*
 * Forwards every event to Analytics under the fixed tag EP4.
 */
package billing

import android.content.Context
import com.ss.berris.analytics.Analytics

class EventLogger {
    companion object {
        fun logEvent(context: Context, event: String) {
            Analytics.logTagged(context, "EP4", event)
        }
    }
}
