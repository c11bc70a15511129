// Stand-in for the store's analytics SDK (net.jhoobin.amaroidsdk), which no registry serves; it
// keeps the name its caller uses. c() gives the tracker, a(context, screen) logs a screen view.
package net.jhoobin.amaroidsdk;

import android.content.Context;
import android.util.Log;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 c() {
        return INSTANCE;
    }

    public void a(Context context, String screen) {
        Log.d("Analytics", "screen " + screen);
    }
}
