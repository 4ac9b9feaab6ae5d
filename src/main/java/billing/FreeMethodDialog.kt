/*
 * Shows one of two free unlock offers: the set-default type (TYPE_SET_DEFAULT) or the earn-points
 * type, which covers any other type value. The type and from choose the texts and the analytics
 * event names, with show, ok and cancel each logged. OK records GO_EARN_POINTS before dismissing.
 * The dismiss listener then passes the final status to the callback, so cancelling or any other
 * dismissal reports NONE.
 */
package billing

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import aris.hacker.launcher.ironman2.R
import com.ss.berris.impl.AppConfigStore
import com.ss.berris.home.BackKeyHandler
import com.ss.berris.store.GoPremiumFreeActivity
import indi.shinado.piping.bridge.IConfigBridge

class FreeMethodDialog(activity: Activity, val from: String, val type: Int): Dialog(activity, indi.shinado.piping.pipes.R.style.MGDialog) {

    /**
     * Event prefix: type 0 gives names such as set_default_show, and any other type gives
     * earn_points_show.
     */
    private val actionKey: String
        get() = if(type == TYPE_SET_DEFAULT) "set_default" else "earn_points"

    private var status: IConfigBridge.Status = IConfigBridge.Status.NONE

    init {
        setContentView(R.layout.dialog_free_method)

        PurchaseLogger.logPurchaseEventFrom(activity, from, "${actionKey}_show")

        if(type == TYPE_SET_DEFAULT) {
            findViewById<TextView>(R.id.free_method_content)
                    .text = activity.getString(R.string.unlock_widget_for_free_set_default_home, activity.getString(indi.shinado.piping.pipes.R.string.app_name))
        }else {
            // Only the sources config and applyTheme get customization wording; every other from
            // value gets widget wording.
            if (from == "config" || from == "applyTheme") {
                findViewById<TextView>(R.id.free_method_title)
                        .setText(R.string.unlock_customization)

                findViewById<TextView>(R.id.free_method_content)
                        .setText(R.string.unlock_customization_for_free_earn_points)
            } else {
                findViewById<TextView>(R.id.free_method_title)
                        .setText(R.string.unlock_widget)

                findViewById<TextView>(R.id.free_method_content)
                        .setText(R.string.unlock_widget_for_free_earn_points)
            }
        }

        findViewById<View>(R.id.btn_ok).setOnClickListener {
            PurchaseLogger.logPurchaseEventFrom(activity, from, "${actionKey}_ok")
            // Both branches end by setting GO_EARN_POINTS, so the callback cannot tell the two
            // types apart by status.
            if(type == TYPE_SET_DEFAULT){
                AppConfigStore(activity).setDefaultHomeUnlocked(true)
                BackKeyHandler(activity).unlock()
            }else{
                // The earn-points screen is always opened with source config, whatever from was.
                GoPremiumFreeActivity.start(activity, "config")
            }
            status = IConfigBridge.Status.GO_EARN_POINTS
            dismiss()
        }

        findViewById<View>(R.id.btn_cancel).setOnClickListener {
            PurchaseLogger.logPurchaseEventFrom(activity, from, "${actionKey}_cancel")
            dismiss()
        }

        // The lambda reads callback only when the dismiss fires, so a callback passed to
        // withCallback after construction is the one that gets called.
        setOnDismissListener { callback(status) }
    }

    private var callback: (IConfigBridge.Status)-> Unit = DefaultStatusCallback::onStatusChanged

    /**
     * Returns this so it can be chained onto the constructor call.
     */
    fun withCallback(callback: (IConfigBridge.Status)-> Unit): FreeMethodDialog {
        this.callback = callback

        return this
    }

    private object DefaultStatusCallback{
        fun onStatusChanged(status: IConfigBridge.Status){

        }
    }

    companion object {
        val TYPE_SET_DEFAULT = 0
        val TYPE_EARN_POINTS = 1
    }
}
