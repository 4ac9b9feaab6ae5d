/*
 * Callback that receives the list of purchases a history query returns.
 */
package indi.shinado.piping.bill;

import java.util.List;

public interface PurchaseHistoryCallback {

    void onPurchasesUpdated(List<PurchaseItem> purchases);
}
