// Stand-in for Play Billing's ConsumeParams (not the real library).
package com.android.billingclient.api;

public class ConsumeParams {
    /**
     * There are no getPurchaseToken or getDeveloperPayload getters as in the real class; the stub
     * client reads these fields directly.
     */
    final String purchaseToken, developerPayload;

    private ConsumeParams(String purchaseToken, String developerPayload) {
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken, developerPayload;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public Builder setDeveloperPayload(String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        public ConsumeParams build() {
            return new ConsumeParams(purchaseToken, developerPayload);
        }
    }
}
