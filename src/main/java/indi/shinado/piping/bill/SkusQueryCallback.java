package indi.shinado.piping.bill;

import java.util.List;

public interface SkusQueryCallback {

    /**
     * skuDetails is null when the store could not answer.
     */
    void onSkuDetailsResponse(List<SkuItem> skuDetails);
}
