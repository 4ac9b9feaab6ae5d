// Stands for the app store's billing service: a local product list, nothing owned, every purchase left unpaid.
package billing.store

class StoreProduct(val sku: String, val type: String, val price: String, val title: String)

class StorePurchase(val sku: String, val orderId: String, val purchaseToken: String, val purchaseTime: Long)

class StoreService {

    private var connected = false

    private val owned = ArrayList<StorePurchase>()

    /** The store is always reachable here. */
    fun connect(): Boolean {
        connected = true
        return true
    }

    fun disconnect() {
        connected = false
    }

    /** Details of the listed [skus] of [type] ("subs" or "inapp") that the store sells; null when not connected. */
    fun queryProducts(skus: List<String?>, type: String): List<StoreProduct>? {
        if (!connected) return null
        return PRODUCTS.filter { it.type == type && it.sku in skus }
    }

    /** Purchases of [type] the buyer holds: only those paid through this connection. Null when not connected. */
    fun queryOwned(type: String): List<StorePurchase>? {
        if (!connected) return null
        return owned.filter { p -> PRODUCTS.any { it.sku == p.sku && it.type == type } }
    }

    /**
     * The buyer is asked to pay for [sku]. Null when the purchase is cancelled (always, unless a test
     * called [setNextPurchasePaid]), when the store does not sell [sku], or when not connected.
     */
    fun purchase(sku: String): StorePurchase? {
        if (!connected || PRODUCTS.none { it.sku == sku }) return null
        if (!nextPurchasePaid) return null
        nextPurchasePaid = false
        val time = System.currentTimeMillis()
        val purchase = StorePurchase(sku, "GPA.$time-${owned.size}", "token-$sku-$time", time)
        owned.add(purchase)
        return purchase
    }

    companion object {
        private const val SUBS = "subs"
        private const val INAPP = "inapp"

        private val PRODUCTS = listOf(
                StoreProduct("premium_monthly_sub", SUBS, "$1.99", "Premium (monthly)"),
                StoreProduct("premium_single", INAPP, "$0.99", "Single unlock"),
                StoreProduct("premium_vip", INAPP, "$9.99", "VIP"),
                StoreProduct("premium_vip_original", INAPP, "$14.99", "VIP"),
                StoreProduct("premium_vip_discount", INAPP, "$4.99", "VIP (discount)")
        )

        private var nextPurchasePaid = false

        /** For tests only: the next purchase on any connection is answered paid. */
        @JvmStatic
        fun setNextPurchasePaid(paid: Boolean) {
            nextPurchasePaid = paid
        }
    }
}
