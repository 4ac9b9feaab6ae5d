/*
 * Declares what a launcher may ask of its hosting activity: the premium flag, a purchase check
 * that reports a PurchaseStatus, and dialog builders. showDialog is a shorthand that forwards to
 * showPositiveDialog.
 */
package com.ss.berris

import android.app.Dialog
import android.content.DialogInterface
import android.view.View

/**
 * The activity that hosts a launcher: it knows the premium state and shows dialogs for it.
 */
interface PremiumHost {

    fun isPremium(): Boolean

    /**
     * then receives how the offer ended.
     */
    fun checkPremium(flag: Boolean, name: String, then: (PremiumDialogListener.PurchaseStatus) -> Unit)

    fun createViewDialog(view: View?): DialogInterface

    fun showPositiveDialog(view: View?, positive: String, listener: DialogInterface.OnClickListener): DialogInterface

    fun showDialog(view: View?, positive: String, listener: DialogInterface.OnClickListener): DialogInterface =
            showPositiveDialog(view, positive, listener)

    fun showAlertDialog(titleRes: Int, messageRes: Int, positiveRes: Int, positiveListener: DialogInterface.OnClickListener,
                        negativeRes: Int, negativeListener: DialogInterface.OnClickListener): DialogInterface

    fun createDialog(): Dialog
}
