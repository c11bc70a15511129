/*
 * Holds a subscription flag in memory and returns it from isSubscribed() instead of the base
 * behaviour. MCISubscriptionActivity sets it to false after an unsubscribe.
 */
package com.valreto.soldelin.mci;

import android.content.Context;

import com.soldelin.sdm.user.SDMUserManager;

public class MCIUserManager extends SDMUserManager {

    /**
     * Not persisted here; each new instance starts with false.
     */
    private boolean isMCISubscribed;

    public MCIUserManager(Context context) {
        super(context);
    }

    @Override
    public boolean isSubscribed() {
        return isMCISubscribed;
    }

    public void setMCISubscribed(boolean subscribed) {
        isMCISubscribed = subscribed;
    }
}
