// Stand-in for the Wancms channel SDK (com.wancms.sdk), which can't be had here; written from its callers.
package com.wancms.sdk.domain;

public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo paysuccess);

    void paymentError(PaymentErrorMsg payerrormsg);
}
