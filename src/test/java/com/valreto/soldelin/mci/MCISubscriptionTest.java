/*
 * Drives the MCI number prompt that the launcher shows when no operator is stored. enter types
 * into the mobile field and presses sign-up; waitForText and waitForToast poll until a view or the
 * latest toast shows an exact string, because replies come back asynchronously. The tests cover an
 * unsubscribed number through the SMS code step, input and network errors, a number handed off to
 * the MTN flow, and a paid user's two unsubscription attempts.
 */
package com.valreto.soldelin.mci;

import Com.valreto.soldelin.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.match.SDMMatchesFragment;
import com.soldelin.sdm.util.view.SDMEditText;
import com.valreto.soldelin.MTNMainActivity;
import com.valreto.soldelin.PreferenceStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The MCI gate from the launcher: number prompt, authentication and subscription through the billing stand-in (unpaid). */
public class MCISubscriptionTest extends ScreenTest {
    /**
     * Sets the text before the click, so the click acts on exactly that input; the same pair
     * serves for the number and later for the code.
     */
    public static void enter(Activity screen, String text) {
        ((SDMEditText) screen.findViewById(R.id.input_mobile_number)).setText(text);
        screen.findViewById(R.id.btn_sign_up).performClick();
    }

    public static void waitForText(final TextView view, final String text) {
        waitUntil(text, new Callable<Boolean>() {
            public Boolean call() {
                // Compares the whole text, so a partial or longer message does not match.
                return text.equals(view.getText().toString());
            }
        });
    }

    public static void waitForToast(final String text) {
        waitUntil(text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void unsubscribedNumberGetsTheSmsCodeScreenAndItsCodeIsRefused() {
        Activity screen = launch(MTNMainActivity.class);
        TextView message = (TextView) screen.findViewById(R.id.sdm_tv);
        enter(screen, "09121001001");
        waitForText(message, "لطفا کدی که برای شما پیامک شده وارد کنید.");
        // The code goes into the same field and button as the number did.
        enter(screen, "1234");
        waitForToast("اشتراک شما تایید نشد لطفا دوباره تلاش کنید.");
        assertFalse(screen.isFinishing());
        assertFalse(SDMShared.isUserSubscribed());
    }

    @Test
    public void screenShowsItsErrors() {
        Activity screen = launch(MTNMainActivity.class);
        // One digit shorter than the eleven-digit numbers used elsewhere, so the screen rejects it
        // itself with an error on the input field.
        enter(screen, "0912100100");
        EditText input = (EditText) screen.findViewById(R.id.input);
        assertEquals("شماره همراه خود را به درستی وارد کنید.", input.getError().toString());
        String server = System.getProperty("sdm.server");
        try {
            // Points every server URL at a local port where nothing listens, so the request fails
            // and the generic error toast shows; finally restores the setting for the other tests.
            System.setProperty("sdm.server", "http://127.0.0.1:1");
            enter(screen, "09121001002");
            waitForToast(screen.getString(R.string.error_msg));
        } finally {
            System.setProperty("sdm.server", server);
        }
        assertFalse(SDMShared.isUserSubscribed());
    }

    @Test
    public void numberOfTheOtherOperatorMovesToTheMtnFlow() {
        final Activity screen = launch(MTNMainActivity.class);
        // This number is taken as the other operator's: the screen stores mtn as the operator,
        // starts MTNMainActivity and finishes.
        enter(screen, "09351001001");
        waitUntil("the MTN flow", new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        // Reads the first activity start that Robolectric recorded for the application.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MTNMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mtn", PreferenceStore.getPreference(screen, "operator"));
    }

    /** Unsubscribes from the main screen's menu item: asked, confirmed, the subscription screen started. */
    private static void unsubscribe(MCIMainActivity main, MenuItem item) {
        // Opens the confirmation dialog; its positive button starts the subscription screen.
        main.onOptionsItemSelected(item);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        follow(main);
    }

    @Test
    public void paidUserReachesHomeAndUnsubscribes() {
        MCIMainActivity main = (MCIMainActivity) home(paid(null));
        MenuItem item = ((Toolbar) main.findViewById(R.id.sdm_toolbar)).getMenu().findItem(R.id.action_subscription);
        assertEquals(main.getString(R.string.mci_un_subscribe), item.getTitle().toString());

        // The stand-in refuses to unsubscribe a number that is not one (none was stored): the screen says so.
        unsubscribe(main, item);
        // No mobile number is stored yet, so the unsubscribe request fails and the user stays
        // subscribed.
        waitForToast(main.getString(R.string.error_msg));
        assertTrue(SDMShared.isUserSubscribed());
        // commit writes the number synchronously, so the second attempt reads it.
        main.getSharedPreferences("soldelin", Context.MODE_PRIVATE).edit().putString("mobile", "09121001004").commit();
        // The subscription screen asks the stand-in to unsubscribe; the app then restarts its main screen.
        unsubscribe(main, item);
        waitForToast(main.getString(R.string.mci_un_subscribed_successfully));
        // Follows to the restarted main screen, which SDMShared then holds in place of main.
        follow(main);
        assertFalse(SDMShared.isUserSubscribed());
        assertNotSame(main, SDMShared.getMainActivity());
        // The new main screen has no matches fragment because the now unsubscribed user is gated
        // again.
        assertNull(SDMShared.getMainActivity().findFragment(SDMMatchesFragment.class));
    }
}
