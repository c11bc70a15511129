// Stand-in for the billing helper's purchase record (see IabHelper).
package com.android.billingclient.util;

/**
 * Keeps the four given values; the getters return three of them as given, and toString shows only
 * sku and token.
 */
public class Purchase {
    private final String sku;
    private final String token;
    private final String developerPayload;
    private final String msisdn;

    public Purchase(String sku, String token, String developerPayload, String msisdn) {
        this.sku = sku;
        this.token = token;
        this.developerPayload = developerPayload;
        this.msisdn = msisdn;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getMSISDN() {
        return msisdn;
    }

    @Override
    public String toString() {
        return "Purchase(" + sku + ", token: " + token + ")";
    }
}
