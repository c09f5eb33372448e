package com.ixrovio.dating.payment.manager;

import android.content.Context;

import com.ixrovio.library.manager.IPaymentManager;

/**
 * The payment module's side of IPaymentManager, reached by the route "PaymentManagerImp".
 */
public class PaymentManagerImp implements IPaymentManager {

    @Override
    public void checkNotConsumePurchase(Context context) {
        IabManager.getInstance(context).checkNotConsumePurchase();
    }

    @Override
    public void checkLocalPurchase(Context context) {
        IabManager.getInstance(context).checkLocalPurchase();
    }
}
