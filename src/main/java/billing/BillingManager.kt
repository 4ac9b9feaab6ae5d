/*
 * Sells and looks up store products through one StoreService. It turns the store's products and
 * purchases into the SkuItem and PurchaseItem types the callbacks take. Every query calls
 * store.connect first, but only startPurchase gives up when that fails. A purchase raises
 * AppConfigStore's checked flag around the store call, and a bought item is recorded with
 * PurchaseHelper before the callback hears of it. Prices come from a fresh product query for each
 * SKU.
 */
package billing

import android.app.Activity
import android.content.Context
import billing.store.StoreService
import com.ss.berris.impl.AppConfigStore
import indi.shinado.piping.bill.PurchaseHistoryCallback
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.bill.SkusQueryCallback
import purchase.PurchaseHelper

/**
 * Sells the app's products through the store; what is bought is recorded.
 */
class BillingManager(private val context: Context) : BillingBase() {

    private val store = StoreService()

    fun connect(activity: Activity, listener: BillingListener) {
        // A failed connection reports onBillingChanged(false); the activity argument is not used.
        if (store.connect()) listener.onBillingReady() else listener.onBillingChanged(false)
    }

    override fun querySkuDetails(skus: List<String?>, type: String, callback: SkusQueryCallback) {
        store.connect()
        // A null product list from the store reaches the callback as null, not as an empty list.
        callback.onSkuDetailsResponse(store.queryProducts(skus, type)?.map { SkuItem(it.sku, it.price) })
    }

    /**
     * A purchase in progress is marked as to be checked until the store answers it.
     */
    override fun startPurchase(sku: String, callback: PurchaseItemCallback): Boolean {
        if (!store.connect()) return false
        val configs = AppConfigStore(context)
        // Raised just before the store is asked and lowered just after, so the flag is up only
        // while the purchase is open.
        configs.setChecked(true)
        // Looked up before buying, so a cancelled item carries the price too; it is empty when
        // neither product type lists the SKU.
        val price = priceOf(sku)
        val purchase = store.purchase(sku)
        configs.setChecked(false)
        if (purchase == null) {
            // A null purchase from the store counts as cancelled, and the item has an empty order
            // id.
            callback.onPurchaseCancelled(PurchaseItem(sku, "", price), PurchaseItem.CODE_CANCELLED)
        } else {
            val item = PurchaseItem(purchase.sku, purchase.orderId, price)
            PurchaseHelper.record(context, item)
            callback.onPurchasesUpdated(item)
        }
        // True means the store was reached, not that anything was bought.
        return true
    }

    override fun queryPurchaseHistory(activity: Activity, callback: PurchaseHistoryCallback) {
        store.connect()
        // Subscriptions come before in-app products, and a null answer for either type counts as
        // none owned.
        val owned = (store.queryOwned(BillingProducts.subsType) ?: emptyList()) +
                (store.queryOwned(BillingProducts.inAppType) ?: emptyList())
        callback.onPurchasesUpdated(owned.map { PurchaseItem(it.sku, it.orderId, priceOf(it.sku)) })
    }

    /**
     * Asks for the SKU as an in-app product and then as a subscription and takes the first price
     * found, so in-app wins when both list it.
     */
    private fun priceOf(sku: String): String =
            (store.queryProducts(listOf(sku), BillingProducts.inAppType).orEmpty() +
                    store.queryProducts(listOf(sku), BillingProducts.subsType).orEmpty()).firstOrNull()?.price ?: ""

    fun release() {
        store.disconnect()
    }
}
