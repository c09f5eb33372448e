/*
 * Lists subscription plans and starts their purchase. initUI makes the billing client and
 * loadPlans connects it; on success the store's details for the configured SKUs are fetched,
 * otherwise a local list is used. showPlans matches either source to the configured order, fills
 * three lists that share one index per plan, and builds cards with monthly average and savings.
 * The subscribe button launches the flow for mSelectedPosition, and BillingManager reports back
 * through onPaySuccess and responseCode.
 */
package com.ixrovio.dating.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixrovio.dating.payment.manager.BillingManager;
import com.ixrovio.dating.payment.manager.IabManager;
import com.ixrovio.dating.payment.manager.PaymentConfig;
import com.ixrovio.dating.payment.manager.PaymentTestManager;
import com.ixrovio.dating.payment.widget.PurchaseItemLayout;
import com.ixrovio.library.app.PluginManagerActivity;
import com.ixrovio.library.inject.BindView;
import com.ixrovio.library.inject.Layout;
import com.ixrovio.library.inject.OnClick;
import com.ixrovio.library.utils.ToastUtils;
import com.ixrovio.library.utils.ViewUtils;
import com.ixrovio.library.widget.DataLoadingLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Map;

/**
 * Subscription plans: one card per configured SKU, the default one selected, and a subscribe
 * button that starts the Google Play purchase. A bought purchase goes to IabManager, which has the
 * server verify it.
 */
@Layout(layout = "activity_payment", hasToolBar = false)
public class PaymentActivity extends PluginManagerActivity implements BillingManager.OnBillingUpdatedListener {

    @BindView
    protected DataLoadingLayout mDataLoadLayout;
    @BindView
    private LinearLayout lnlPurchase;

    /**
     * Created in initUI and ended in onDestroy; every load and retry calls startConnection on this
     * same client.
     */
    private BillingClient mBillingClient;
    /**
     * The plans on show, in PaymentConfig order, with their cards and month counts.
     */
    private List<SkuDetails> mSkuDetailsList = new ArrayList<>();
    /**
     * Filled by makePurchaseItem in plan order, so card i belongs to mSkuDetailsList entry i.
     */
    private List<PurchaseItemLayout> mPurchaseItems = new ArrayList<>();
    /**
     * Month count of plan i; monthlyPrice and makePurchaseItem read it with the same index as
     * mSkuDetailsList.
     */
    private List<Integer> mMonths = new ArrayList<>();
    /**
     * -1 until showPlans calls selectPurchase; after that it indexes mSkuDetailsList.
     */
    private int mSelectedPosition = -1;

    @Override
    protected void initUI(Bundle savedInstanceState) {
        mBillingClient = BillingManager.makeBillingClient(this);
        mDataLoadLayout.showLoading();
        loadPlans();
    }

    private void loadPlans() {
        // Setup finishes asynchronously; the listener then chooses between store details and the
        // local list.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                } else {
                    // No Play billing here: the plans still show, from the local list
                    showPlans(null);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void querySkuDetails() {
        // Requests subscription-type details for every configured SKU id, the map's values; its
        // keys stay local.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(BillingManager.initSkuList().values()))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> list) {
                // The response may come on another thread, and showPlans changes views, so it is
                // posted to the UI thread; a null or empty list falls back to the local list
                // there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPlans(list);
                    }
                });
            }
        });
    }

    /**
     * Builds the cards from the store's details, or from the local list when the store gave none.
     */
    private void showPlans(List<SkuDetails> details) {
        // Null or empty store details fall back to PaymentTestManager's list, so the same matching
        // below runs on either source.
        if (details == null || details.isEmpty()) {
            details = PaymentTestManager.getInstance().getData();
        }
        // All three lists and the cards are cleared first, so a retry rebuilds them instead of
        // appending duplicates.
        mSkuDetailsList.clear();
        mPurchaseItems.clear();
        mMonths.clear();
        lnlPurchase.removeAllViews();

        // Stays 0, the first card, when the default key is not configured or its plan was not
        // found.
        int defaultPosition = 0;
        // Cards follow the configuration's order; the key's digits are the months ("sku_3m": 3)
        for (Map.Entry<String, String> entry : BillingManager.initSkuList().entrySet()) {
            SkuDetails skuDetails = findSkuDetails(details, entry.getValue());
            // A configured SKU missing from the details gets no card, and the lists stay aligned
            // because nothing is added for it.
            if (skuDetails == null) {
                continue;
            }
            if (entry.getKey().equals(PaymentConfig.getInstance().getDefaultSku())) {
                // Read before the add, so it is the index this plan is about to get.
                defaultPosition = mSkuDetailsList.size();
            }
            mSkuDetailsList.add(skuDetails);
            // Every non-digit is stripped, so "sku_12m" gives 12; a key with no digits makes
            // parseInt throw NumberFormatException.
            mMonths.add(Integer.parseInt(entry.getKey().replaceAll("\\D", "")));
        }
        // No configured plan matched either source: the error view's click reloads through the
        // billing connection.
        if (mSkuDetailsList.isEmpty()) {
            mDataLoadLayout.showNetworkError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps that follow too closely, so one burst of clicks starts only one
                    // reload.
                    if (ViewUtils.isFastClick()) {
                        return;
                    }
                    mDataLoadLayout.showLoading();
                    loadPlans();
                }
            });
            return;
        }

        // Savings are counted against the dearest price per month
        double maxMonthly = 0;
        // First pass finds the dearest monthly price, so every card in the second pass measures
        // its saving against the same base.
        for (int i = 0; i < mSkuDetailsList.size(); i++) {
            maxMonthly = Math.max(maxMonthly, monthlyPrice(i));
        }
        for (int i = 0; i < mSkuDetailsList.size(); i++) {
            // Width 0 with weight 1 shares the row evenly among the cards.
            lnlPurchase.addView(makePurchaseItem(i, maxMonthly),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        selectPurchase(defaultPosition);
        mDataLoadLayout.showContent();
    }

    private SkuDetails findSkuDetails(List<SkuDetails> details, String sku) {
        if (details == null) {
            return null;
        }
        for (SkuDetails skuDetails : details) {
            if (skuDetails != null && sku.equals(skuDetails.getSku())) {
                return skuDetails;
            }
        }
        return null;
    }

    private double monthlyPrice(int position) {
        // Micros to currency units, then per month: 59990000 micros over 6 months is 59.99 / 6,
        // about 10.00.
        return mSkuDetailsList.get(position).getPriceAmountMicros() / 1000000.0 / mMonths.get(position);
    }

    private PurchaseItemLayout makePurchaseItem(final int position, double maxMonthly) {
        SkuDetails skuDetails = mSkuDetailsList.get(position);
        int months = mMonths.get(position);
        double monthly = monthlyPrice(position);

        PurchaseItemLayout item = new PurchaseItemLayout(mContext);
        item.setNumber(String.valueOf(months));
        // The singular label is used for exactly one month, the plural for any other count.
        item.setMonth(ViewUtils.getString(months == 1 ? R.string.label_purchase_month : R.string.label_purchase_months));
        item.setCode(skuDetails.getPriceCurrencyCode());
        item.setTotal(skuDetails.getPrice());

        NumberFormat format = NumberFormat.getCurrencyInstance();
        // The plan's own currency code sets the symbol, while the device locale still sets the
        // number style.
        format.setCurrency(Currency.getInstance(skuDetails.getPriceCurrencyCode()));
        item.setAverage(ViewUtils.getString(R.string.label_average_price, format.format(monthly)));
        // The average is shown only for multi-month plans, where it differs from the total.
        item.displayAverage(months > 1);

        // 10.00 against a dearest 12.50 gives round((1 - 0.8) * 100) = 20; the dearest plan gets 0
        // and no badge. If every price is 0 the ratio is NaN, Math.round gives 0 and no badge
        // shows.
        int save = (int) Math.round((1 - monthly / maxMonthly) * 100);
        item.setSave(ViewUtils.getString(R.string.label_purchase_save, save));
        item.displaySave(save > 0);

        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPurchase(position);
            }
        });
        // Added in creation order, which matches the plan index.
        mPurchaseItems.add(item);
        return item;
    }

    protected void selectPurchase(int position) {
        // Exactly one card is marked when position is in range; an out-of-range value is still
        // stored but marks none.
        mSelectedPosition = position;
        for (int i = 0; i < mPurchaseItems.size(); i++) {
            mPurchaseItems.get(i).setSelected(i == position);
        }
    }

    @OnClick(ids = "btnSubscribe")
    public void onSubscribeClick(final View view) {
        // Ignores a quick second tap so only one purchase flow is launched.
        if (ViewUtils.isFastClick()) {
            return;
        }
        // The selected plan's details drive the flow, which opens over this activity.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(mSkuDetailsList.get(mSelectedPosition))
                .build();
        // The outcome, an error included, comes back through the listener
        mBillingClient.launchBillingFlow(this, params);
    }

    @Override
    public void onUserCancel() {
    }

    @Override
    public void onPaySuccess(List<Purchase> purchaseList) {
        // The purchases are passed on unchanged before the screen closes.
        IabManager.getInstance(mContext).onPaySuccess(purchaseList);
        finish();
    }

    @Override
    public void responseCode(int responseCode) {
        // Service-level codes get the unavailable message; any other code but OK gets the generic
        // failure message, and OK shows nothing.
        if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
                || responseCode == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE
                || responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            ToastUtils.textToast(R.string.tips_billing_unavailable);
        } else if (responseCode != BillingClient.BillingResponseCode.OK) {
            ToastUtils.textToast(R.string.tips_purchase_failed);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the connection opened in loadPlans so the client does not outlive the screen.
        mBillingClient.endConnection();
    }
}
