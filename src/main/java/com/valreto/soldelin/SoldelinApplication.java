/*
 * Application subclass that runs the SDM base setup and then initializes the Charkhone SDK with a
 * string array read from resources, followed by a jhoobin SDK call.
 */
package com.valreto.soldelin;

import Com.valreto.soldelin.R;

import net.jhoobin.jhub.CharkhoneSdkApp;

import com.soldelin.sdm.SDMApplication;

public class SoldelinApplication extends SDMApplication{

    public String[] getSecrets() {
        return getResources().getStringArray(R.array.secrets);
    }

    @Override
    public void onCreate() {
        // The base setup must run before the SDK calls below.
        super.onCreate();

        CharkhoneSdkApp.initSdk(this, getSecrets(), true);
        net.jhoobin.amaroidsdk.a_2.c().a(this, "Dashboard");
    }
}
