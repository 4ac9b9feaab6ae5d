package indi.shinado.piping.bill;

public interface PurchaseItemCallback {

    void onPurchasesUpdated(PurchaseItem purchase);

    /**
     * code is PurchaseItem.CODE_CANCELLED when the user backed out.
     */
    void onPurchaseCancelled(PurchaseItem purchase, int code);
}
