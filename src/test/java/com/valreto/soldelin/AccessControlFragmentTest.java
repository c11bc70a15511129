/*
 * Runs the MTN access gate from the launcher for a user whose operator preference is mtn and whose
 * first run lies three days back. start writes both settings before launching, so the activity
 * finds them when it is created. texts and subscriptionTitle read the visible strings and the
 * toolbar's subscription item. Each test covers a failed purchase and its retry, a retried
 * authentication failure, or a refused unsubscription, and ends with the subscription state
 * unchanged.
 */
package com.valreto.soldelin;

import Com.valreto.soldelin.R;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.match.SDMMatchesFragment;
import com.soldelin.sdm.user.UserSettings;
import com.soldelin.sdm.util.SdmUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The MTN gate: AccessControlFragment's modes and MTNSubscription through the billing stand-ins (unpaid). */
public class AccessControlFragmentTest extends AppTest {
    /** Starts the launcher for an MTN user who first opened the app the given seconds ago; returns the screen shown. */
    private static Activity start(long firstOpenedAgo) {
        // Must come before launch, because the launcher reads the operator preference to choose
        // the MTN flow.
        PreferenceStore.putPreference(RuntimeEnvironment.getApplication(), "operator", "mtn");
        UserSettings settings = new UserSettings(RuntimeEnvironment.getApplication());
        // A first run one minute back leads to the introduction in MTNSubscriptionTest; the three
        // days used here lead straight to the access-denied view.
        settings.setFirstRunAt(SdmUtils.currentTimestamp() - firstOpenedAgo);
        settings.save();
        return launch(MTNMainActivity.class);
    }

    private static List<String> texts(MTNMainActivity main) {
        return visibleTexts(main.getWindow().getDecorView());
    }

    private static String subscriptionTitle(MTNMainActivity main) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.sdm_toolbar)).getMenu().findItem(R.id.action_subscription);
        return item.getTitle().toString();
    }

    @Test
    public void unpaidUserIsOfferedTheSubscriptionWhosePurchaseFails() {
        MTNMainActivity main = (MTNMainActivity) start(3 * 86400);
        assertTrue(texts(main).contains(main.getString(R.string.sdm_error_access_denied)));
        assertEquals(main.getString(R.string.mtn_extend_subscribe), subscriptionTitle(main));

        main.findViewById(R.id.btn_subscribe).performClick();
        // Commits the fragment change from the click at once, so the status view can be checked
        // before idle lets the purchase attempt finish.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.findViewById(R.id.sdm_status).isShown());
        // Runs the billing attempt to its end, which these tests expect to fail.
        idle();
        assertTrue(texts(main).contains("Subscription failed."));

        main.findViewById(R.id.btn_retry).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.findViewById(R.id.sdm_status).isShown());
        idle();
        assertTrue(texts(main).contains("Subscription failed."));
        assertFalse(SDMShared.isUserSubscribed());
        // No matches fragment means the gate never opened the home screen.
        assertNull(main.findFragment(SDMMatchesFragment.class));
    }

    @Test
    public void failedAuthenticationIsRetried() {
        MTNMainActivity main = (MTNMainActivity) start(3 * 86400);
        // Shows this mode directly rather than producing a real authentication failure.
        main.showAccessControl(AccessControlFragment.AUTHENTICATION_FAILED);
        idle();
        assertTrue(texts(main).contains("Authentication failed."));
        main.findViewById(R.id.btn_retry).performClick();
        idle();
        // The retry authenticates again; with no purchase it lands back on the access-denied view.
        assertTrue(texts(main).contains(main.getString(R.string.sdm_error_access_denied)));
    }

    @Test
    public void sellerRefusesToUnsubscribe() {
        final MTNMainActivity main = (MTNMainActivity) start(3 * 86400);
        ((SoldelinUserManager) SDMShared.getUserManager()).setSubscribed(true);
        // Together with setSubscribed(true) above, goToHome and invalidateOptionsMenu rebuild the
        // toolbar, so the item reads as unsubscribe.
        main.goToHome();
        main.invalidateOptionsMenu();
        idle();
        assertEquals(main.getString(R.string.mtn_un_subscribe), subscriptionTitle(main));

        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.sdm_toolbar)).getMenu().findItem(R.id.action_subscription));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The refusal arrives asynchronously, so the test polls for its toast instead of checking
        // right after idle.
        waitUntil("the refusal", new Callable<Boolean>() {
            public Boolean call() {
                return main.getString(R.string.un_subscription_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(SDMShared.isUserSubscribed());
    }
}
