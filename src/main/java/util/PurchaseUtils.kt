package util

import android.app.Dialog
import android.view.ViewGroup

object PurchaseUtils {

    /** The store's order ids have the form "GPA.1234-5678-9012-34567". */
    fun isValidOrderId(orderId: String?): Boolean = orderId != null && orderId.startsWith("GPA.")

    /** Purchase dialogs span the screen's width. */
    fun setupDialog(dialog: Dialog) {
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
