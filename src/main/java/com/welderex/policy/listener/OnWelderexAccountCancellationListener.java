package com.welderex.policy.listener;

/**
 * Supplies the account cancellation page with the account and app details it sends, and is told
 * when the account has been cancelled.
 */
public interface OnWelderexAccountCancellationListener {
    String getCid();

    String getAuth();

    String getUid();

    String getMobile();

    String getChannel();

    String getAtypeId();

    String getAtypeName();

    String getServerTag();

    boolean isDict();

    boolean isShangdi();

    /**
     * Server time minus local time.
     */
    long getDelta();

    /**
     * Called on the main thread once the server replies state 1, before the cancellation page
     * finishes.
     */
    void onAccountCancellation();
}
