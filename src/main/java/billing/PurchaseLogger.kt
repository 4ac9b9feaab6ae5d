/*
 * Sends purchase analytics under fixed tags. The cancel code goes into the event name, so code 3
 * logs Pchs4_cancel_3.
 */
package billing

import android.content.Context
import com.ss.berris.analytics.Analytics

class PurchaseLogger {
    companion object {
        fun logPurchaseEvent(context: Context, event: String) {
            Analytics.logTagged(context, "Pchs4_", event)
        }

        fun logPurchaseEventFrom(context: Context, from: String, event: String) {
            Analytics.logTaggedFrom(context, "Pchs4_f", from, event)
        }

        fun logPurchaseCancel(context: Context, code: Int) {
            Analytics.logEvent(context, "Pchs4_cancel_$code")
        }
    }
}
