/*
 * Application entry that stores itself in a static field for getInstance, configures the shared
 * image loader and starts Fabric. getInstance returns null until onCreate has run.
 */
package com.valreto.soldelin;

import com.valreto.soldelin.mci.api.RestClient;
import com.soldelin.sdm.SDMShared;

import io.fabric.sdk.android.Fabric;

public class SDMApplicationMCI extends SoldelinApplication {

    private static SDMApplicationMCI instance;

    public synchronized static SDMApplicationMCI getInstance() {
        return instance;
    }

    public RestClient createRestClient() {
        return new RestClient();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        SDMShared.configImageLoader(this);

        Fabric.with(this, new b.b.a.a_2());
    }
}
