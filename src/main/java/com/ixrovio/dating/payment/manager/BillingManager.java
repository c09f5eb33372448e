package com.ixrovio.dating.payment.manager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixrovio.library.app.BaseApp;

import java.util.List;
import java.util.Map;

/**
 * Google Play billing helpers: builds billing clients whose purchase updates go to an
 * OnBillingUpdatedListener, and reads the configured SKUs.
 */
public class BillingManager {

    public interface OnBillingUpdatedListener {
        void onUserCancel();

        void onPaySuccess(List<Purchase> purchaseList);

        void responseCode(int responseCode);
    }

    /**
     * A new client on the application context; call startConnection before using it.
     */
    public static BillingClient makeBillingClient(final OnBillingUpdatedListener listener) {
        return BillingClient.newBuilder(BaseApp.getInstance())
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                            listener.onPaySuccess(purchases);
                        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                            listener.onUserCancel();
                        } else {
                            listener.responseCode(responseCode);
                        }
                    }
                })
                // billing 4 refuses to build a client without it
                .enablePendingPurchases()
                .build();
    }

    /**
     * The configured products: key ("sku_1m", "sku_3m", ...) to SKU id, as TRDApp filled them.
     */
    public static Map<String, String> initSkuList() {
        return PaymentConfig.getInstance();
    }
}
