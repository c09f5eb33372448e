package com.ixrovio.dating.payment.model;

/**
 * A purchase kept on the device until the server has confirmed it: the store's order id and the
 * purchase's original JSON, which is sent again when the first confirmation failed.
 */
public class PurchaseDbBean {

    private Long id;
    private String mOrderId;
    private String mOriginalJson;
    private boolean confirmed;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMOrderId() {
        return mOrderId;
    }

    public void setMOrderId(String mOrderId) {
        this.mOrderId = mOrderId;
    }

    public String getmOriginalJson() {
        return mOriginalJson;
    }

    public void setMOriginalJson(String mOriginalJson) {
        this.mOriginalJson = mOriginalJson;
    }

    public boolean getConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
