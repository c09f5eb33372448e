/*
 * Adds two payment-related keys to those inherited from AppField.
 */
package com.ixrovio.library.constant.field;

public interface PaymentField extends AppField {
    String F_PAYLOAD = "payload";
    String F_PURCHASE_JSON ="purchase_json";
}
