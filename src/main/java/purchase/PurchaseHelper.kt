package purchase

import android.app.Activity
import android.content.Context
import billing.BillingManager
import billing.BillingProducts
import com.ss.berris.impl.AppConfigStore
import indi.shinado.piping.bill.PurchaseHistoryCallback
import indi.shinado.piping.bill.PurchaseItem

/**
 * Records again, on start, the purchases the store still holds.
 */
class PurchaseHelper(activity: Activity, billingManager: BillingManager) {

    init {
        billingManager.queryPurchaseHistory(activity, object : PurchaseHistoryCallback {
            override fun onPurchasesUpdated(purchases: List<PurchaseItem>) {
                purchases.forEach { record(activity, it) }
            }
        })
    }

    companion object {

        /** A single item is kept as bought; anything else makes the user premium. */
        fun record(context: Context, item: PurchaseItem) {
            val store = AppConfigStore(context)
            if (item.skuId == BillingProducts.singleSku) {
                store.addPurchasedItem(item.skuId)
            } else {
                store.setPremium(true)
            }
            store.setOriginal(item.orderId)
        }
    }
}
