package com.welderex.policy.listener;

/**
 * Told once the user has agreed to the user agreement and privacy policy.
 */
public interface OnWelderexPolicyAuthListener {
    /**
     * Takes no arguments; the call alone means the user agreed.
     */
    void onAgreePotocol();
}
