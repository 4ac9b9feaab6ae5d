package com.ss.berris

/**
 * Told how a premium offer ended.
 */
interface PremiumDialogListener {

    enum class PurchaseStatus {
        NONE, PURCHASED_SINGLE, PURCHASED_VIP, EARN_POINTS, PURCHASE_CANCELLED, PURCHASE_FAILED, LOGGED_IN
    }

    fun logMessage(message: String)
}
