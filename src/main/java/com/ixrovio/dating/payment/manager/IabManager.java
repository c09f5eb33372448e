/*
 * Singleton that links Google Play Billing to server-side verification of subscriptions.
 * Construction reads the SKU ids, creates the billing client with itself as purchase listener and
 * connects, and a successful connection triggers a query of owned subscriptions. Each purchase is
 * stored locally by order id and its JSON is posted to the server, whether it was found by that
 * query, reported through onPaySuccess or rebuilt from storage by checkLocalPurchase. When the
 * server accepts it, the local record is deleted, the purchase is consumed or acknowledged, the
 * cached profile is marked gold and a UserUpgradeEvent is posted.
 */
package com.ixrovio.dating.payment.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.ixrovio.dating.payment.http.HttpApiClient;
import com.ixrovio.dating.payment.model.PurchaseDbBean;
import com.ixrovio.dating.payment.repository.PurchaseRepository;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.http.OKHttpCallBack;
import com.ixrovio.library.response.BaseRes;
import com.ixrovio.library.rxbus.BusProvider;
import com.ixrovio.library.rxbus.event.UserUpgradeEvent;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class IabManager implements BillingManager.OnBillingUpdatedListener {
    private BillingClient billingClient;
    /**
     * True after a setup that returned OK and false after a disconnect; consumeAsync and
     * acknowledgePurchase start a reconnect while it is false.
     */
    private boolean isServiceConnected = false;
    private static final String TAG = "IabManager";
    /**
     * Counts reconnects over the manager's whole lifetime and is never reset, so at most three
     * disconnect retries ever happen.
     */
    private int retryCnt = 0;
    private List<String> skuList;
    /**
     * Rebuilt on each checkNotConsumePurchase call.
     */
    private ArrayList<Purchase> mNotConsumePurchases = new ArrayList<>();
    private static volatile IabManager mInstance;
    private static final int RETRY_MAX_CNT = 3;

    private IabManager(Context context) {
        skuList = new ArrayList<>();
        initSkuList();
        billingClient = BillingManager.makeBillingClient(this);
        connectionService();
    }

    /**
     * Only the first call builds the instance; the context arguments of later calls are not used.
     */
    public static IabManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (IabManager.class) {
                if (mInstance == null) {
                    mInstance = new IabManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * init sku list from local
     */
    private void initSkuList() {
        // Reads ids in the order sku_1m, sku_3m, sku_6m, sku_12m. Missing or empty entries are
        // skipped, so skuList may hold fewer than four ids.
        Map<String, String> map = BillingManager.initSkuList();
        String SKU_ID_1M = map.get("sku_1m");
        String SKU_ID_3M = map.get("sku_3m");String SKU_ID_6M = map.get("sku_6m");
        String SKU_ID_12M = map.get("sku_12m");

        if (!TextUtils.isEmpty(SKU_ID_1M))
            skuList.add(SKU_ID_1M);
        if (!TextUtils.isEmpty(SKU_ID_3M))
            skuList.add(SKU_ID_3M);
        if (!TextUtils.isEmpty(SKU_ID_6M))
            skuList.add(SKU_ID_6M);
        if (!TextUtils.isEmpty(SKU_ID_12M))
            skuList.add(SKU_ID_12M);

    }

    @Override
    public void onUserCancel() {

    }

    @Override
    public void onPaySuccess(List<Purchase> purchaseList) {
        if (purchaseList == null || purchaseList.isEmpty()) {
            return;
        }

        // Only the first purchase in the list is sent for verification here.
        Purchase purchase = purchaseList.get(0);
        confirmPurchasesFromServer(purchase);

    }

    @Override
    public void responseCode(int responseCode) {

    }

    /**
     * 初始化server连接数据及状态
     */
    public void connectionService() {

        if (billingClient == null) {
            Log.i(TAG, "Please call init(); first!");
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                // Any other response code leaves the flag unchanged and does not retry.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                    onConnectionService();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isServiceConnected = false;
                // Example: after three disconnects retryCnt reaches 3, and a fourth disconnect no
                // longer reconnects.
                if (retryCnt < RETRY_MAX_CNT) {
                    retryCnt++;
                    connectionService();
                }
            }
        });
    }

    /**
     * 查询当前商品状态
     */
    private void onConnectionService() {
        checkNotConsumePurchase();
    }

    /**
     * 查询当前还未消耗的商品
     */
    public void checkNotConsumePurchase() {
        // Clearing first keeps purchases from an earlier check from being confirmed again.
        mNotConsumePurchases.clear();
        // Only subscription purchases are queried; other product types are not checked here.
        List<Purchase> purchases = queryPurchases(BillingClient.SkuType.SUBS);
        if (purchases == null || purchases.isEmpty()) {
            return;
        }
        for (Purchase p : purchases) {
            if (p != null) {
                mNotConsumePurchases.add(p);
            }
        }
        if (!mNotConsumePurchases.isEmpty()) {
            for (Purchase purchase : mNotConsumePurchases) {
                confirmPurchasesFromServer(purchase);
            }
        }
    }

    /**
     * 按类型查询已购商品
     *
     * @param skuType
     * @return
     */
    private List<Purchase> queryPurchases(String skuType) {

        if (billingClient == null) {
            Log.i(TAG, "acknowledgePurchase(); error . Please call init(); first!");
        }
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
        int responseCode = purchasesResult.getResponseCode();
        // A non-OK result returns null, which the caller treats like an empty list.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            return purchasesResult.getPurchasesList();
        }

        return null;
    }

    /**
     * 向服务端验证商品
     *
     * @param purchase
     */
    private void confirmPurchasesFromServer(Purchase purchase) {
        if (purchase == null) {
            return;
        }

        long id;
        // Looking up by order id reuses an existing record, so repeated confirmations of one
        // purchase do not insert duplicates; a new record starts unconfirmed.
        PurchaseDbBean bean = PurchaseRepository.getByOrderId(purchase.getOrderId());
        if (bean == null) {
            bean = new PurchaseDbBean();
            bean.setMOrderId(purchase.getOrderId());
            bean.setMOriginalJson(purchase.getOriginalJson());
            bean.setConfirmed(false);
            id = PurchaseRepository.insertOrUpdate(bean);
        } else {
            id = bean.getId();
        }
        doSeverConfirm(id, purchase);
    }


    private void doSeverConfirm(final long purchaseId, final Purchase purchase) {
        // The local record is deleted only on success. On error it stays stored, so
        // checkLocalPurchase can send it again.
        HttpApiClient.verifySubscription(purchase.getOriginalJson()).enqueue(new OKHttpCallBack<BaseRes>() {
            @Override
            public void onSuccess(Call<BaseRes> call, BaseRes response) {
                PurchaseRepository.deleteById(purchaseId);
                consumeOrder(purchase);
                // Updates the cached profile and notifies subscribers of the upgrade without
                // waiting for the consume or acknowledge result.
                BaseApp.getInstance().cacheMyProfile("gold", "1");
                BusProvider.getInstance().post(new UserUpgradeEvent(1));
            }

            @Override
            public void onError(BaseRes err) {

            }
        });
    }

    /**
     * 消耗商品
     *
     * @param purchase
     */
    private void consumeOrder(Purchase purchase) {
        // Acknowledged purchases go to acknowledgePurchase and the rest to consumeAsync; both
        // callbacks ignore the result.
        if (purchase.isAcknowledged()) {
            acknowledgePurchase(purchase, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {

                }
            });
        } else {
            consumeAsync(purchase, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {

                }
            });
        }
    }

    private void consumeAsync(@NonNull Purchase purchase, ConsumeResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "consumeAsync(); error . Please call init(); first!");
        }
        // startConnection is asynchronous, so the consume below is issued without waiting for the
        // reconnect to finish.
        if (!isServiceConnected) {
            connectionService();
        }
        // Only purchases in the PURCHASED state that are not yet acknowledged are consumed;
        // pending ones are left alone.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())

                                .build();
                billingClient.consumeAsync(consumeParams, listener);
            }
        }
    }

    /**
     * 确认商品
     *
     * @param purchase
     * @param listener
     */
    private void acknowledgePurchase(@NonNull Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        if (billingClient == null) {
            Log.i(TAG, "acknowledgePurchase(); error . Please call init(); first!");
        }
        if (!isServiceConnected) {
            connectionService();
        }
        // Same guard as consumeAsync: only purchases in the PURCHASED state that are not yet
        // acknowledged are acknowledged.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
            }
        }
    }

    /**
     * 查询本地商品
     */
    public void checkLocalPurchase() {
        // Resends every stored record, that is, each purchase whose earlier verification did not
        // succeed and whose record was therefore not deleted.
        List<PurchaseDbBean> purchaseDbBeans = PurchaseRepository.getAll();
        if (purchaseDbBeans == null || purchaseDbBeans.isEmpty()) {
            return;
        }
        for (PurchaseDbBean bean : purchaseDbBeans) {
            Purchase purchase;
            try {
                // Records whose stored JSON cannot be parsed are skipped and stay in storage.
                purchase = new Purchase(bean.getmOriginalJson(), "");
            } catch (JSONException e) {
                continue;
            }
            long id = bean.getId();
            doSeverConfirm(id, purchase);
        }
    }
}
