// Stand-in for the app store's SDK (net.jhoobin.jhub), which no registry serves: initSdk only
// records that the SDK was started.
package net.jhoobin.jhub;

import android.content.Context;
import android.util.Log;

public class CharkhoneSdkApp {
    public static void initSdk(Context context, String[] secrets, boolean debug) {
        Log.d("CharkhoneSdkApp", "initSdk");
    }
}
