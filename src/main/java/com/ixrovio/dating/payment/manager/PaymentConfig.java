package com.ixrovio.dating.payment.manager;

import java.util.LinkedHashMap;

/**
 * The subscription products on sale: key ("sku_1m", "sku_3m", ...) to the store's SKU id, and the
 * key picked first on the payment screen.
 */
public class PaymentConfig extends LinkedHashMap<String, String> {
    private static PaymentConfig instance;

    private String defaultSku;

    public static PaymentConfig getInstance() {
        if (instance == null) {
            instance = new PaymentConfig();
        }
        return instance;
    }

    public String getDefaultSku() {
        return defaultSku;
    }

    public void setDefaultSku(String defaultSku) {
        this.defaultSku = defaultSku;
    }
}
