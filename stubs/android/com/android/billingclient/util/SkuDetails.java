// Stand-in for the billing helper's product details (see IabHelper); the unpaid inventory holds none.
package com.android.billingclient.util;

public class SkuDetails {
}
