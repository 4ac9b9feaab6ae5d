package indi.shinado.piping.bill

/**
 * A product the store sells, with its price as the store shows it.
 */
class SkuItem(val sku: String, val price: String)
