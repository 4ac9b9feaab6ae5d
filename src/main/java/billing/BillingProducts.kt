/*
 * Shared product ids and billing SKU types, kept as companion constants.
 */
package billing

import com.android.billingclient.api.BillingClient

class BillingProducts {
    companion object {
        val monthlySubSku = "premium_monthly_sub"

        val subsType = BillingClient.SkuType.SUBS
        val inAppType = BillingClient.SkuType.INAPP

        val singleSku = "premium_single"

        val vipSku ="premium_vip"
        val vipOriginalSku ="premium_vip_original"
        val vipDiscountSku ="premium_vip_discount"

        /**
         * The promo fields are mutable and shared through the companion, and they start empty
         * until something assigns them.
         */
        var promoSku = ""
        var promoCode = ""
        var promoSource = ""

    }
}
