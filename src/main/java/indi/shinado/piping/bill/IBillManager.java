package indi.shinado.piping.bill;

import android.app.Activity;

import java.util.List;

public interface IBillManager {

    void querySkuDetails(List<String> skus, String type, SkusQueryCallback callback);

    /**
     * False when the purchase could not be started.
     */
    boolean startPurchase(String sku, PurchaseItemCallback callback);

    void queryPurchaseHistory(Activity activity, PurchaseHistoryCallback callback);
}
