package com.ixrovio.library.manager;

import android.content.Context;

/**
 * Contract of the payment module, reached by route: re-sends purchases the server has not yet
 * confirmed.
 */
public interface IPaymentManager {
    void checkNotConsumePurchase(Context context);

    void checkLocalPurchase(Context context);
}
