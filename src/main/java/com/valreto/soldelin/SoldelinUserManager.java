/*
 * Extends the SDM user manager with an in-memory subscription flag and user id, and bases the
 * subscription check on that flag alone.
 */
package com.valreto.soldelin;

import android.content.Context;

import com.soldelin.sdm.user.SDMUserManager;

public class SoldelinUserManager extends SDMUserManager {

    /**
     * Starts false and is not saved by this class, so it holds only what setSubscribed was last
     * given.
     */
    private boolean subscribed;

    private String userId;

    public SoldelinUserManager(Context context) {
        super(context);
    }

    public void setSubscribed(boolean subscribed){
        this.subscribed = subscribed;
    }

    public boolean getSubscribed(){
        return subscribed;
    }

    /**
     * Replaces the base check, so the subscription status comes only from the flag set through
     * setSubscribed.
     */
    @Override
    public boolean isSubscribed(){
        return getSubscribed();
    }

    public void setUserId(String userId){
        this.userId = userId;
    }

    public String getUserId(){
        return userId;
    }
}
