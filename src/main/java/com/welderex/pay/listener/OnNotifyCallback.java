/*
 * Outcome callback passed with receiptDataNotify so the receiver can report success or failure.
 */
package com.welderex.pay.listener;

public interface OnNotifyCallback {
    void onSuccess();

    void onFailed();
}
