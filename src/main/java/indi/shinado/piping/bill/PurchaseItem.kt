/*
 * Holds a purchase's sku, order id and price as strings, plus result codes that
 * PurchaseItemCallback reports.
 */
package indi.shinado.piping.bill

/**
 * One purchase the store reported.
 */
class PurchaseItem(val skuId: String, val orderId: String, val price: String) {
    companion object {
        const val CODE_SUCCEED = 0
        const val CODE_CANCELLED = 1
        const val ERROR_CODE_INVALID_ID = 2
    }
}
