/*
 * Builds the earn-points unlock dialog: it logs an f_<from>_show event, sets its layout, wires the
 * earn button to startRewardFlow and then shows it.
 */
package billing

import android.app.Activity
import android.view.View
import aris.hacker.launcher.ironman2.R
import com.ss.berris.store.BaseEarnPointsDialog

class EarnPointsDialog(activity: Activity, from: String): BaseEarnPointsDialog(activity, from, ""){
    
    override fun showContent() {
        EventLogger.logEvent(activity, "f_" + from + "_show")
        setContentLayout(R.layout.dialog_earn_point_to_unlock)

        findView<View>(R.id.btn_earn_points)?.setOnClickListener {
            startRewardFlow()
        }

        showDialog()
    }

}
