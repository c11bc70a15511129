/*
 * Drives the paid app's toolbar menu, and its back button at the root screen, and checks which
 * screen, intent, toast or dialog each action produces. Every test first calls startPaid, which
 * fills the main and menu fields that select and asked then read. Each read of the next started
 * intent consumes it, so a check sees only what the last action started. Dialog counts, by
 * contrast, add up over the whole test.
 */
package com.soldelin.sdm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.soldelin.sdm.f.IntroActivity;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.helper.SDMHelperFragment;
import com.soldelin.sdm.login.LoginActivity;
import com.soldelin.sdm.user.SDMUserFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import Com.valreto.soldelin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The running app's overflow menu (MCIMainActivity) and the dialogs on back at the root screen. */
public class MainActivityMenuTest extends ScreenTest {
    /**
     * Set by startPaid and read by every test and by asked.
     */
    private MainActivity main;
    /**
     * The toolbar's menu, so items can be found and performed without drawing the overflow popup.
     */
    private Menu menu;

    /** The paid app at home, its user not logged in (no mobile given to the sign-in yet). */
    private void startPaid() {
        main = paid(null);
        // Advances the main looper's clock by one second, so the move home that paid schedules for
        // a second later can run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home(main);
        menu = ((Toolbar) main.findViewById(R.id.sdm_toolbar)).getMenu();
    }

    /**
     * Performs the item, runs what it posted, and returns the activity intent it started, or null
     * when it changed the screen in place.
     */
    private Intent select(int itemId) {
        menu.performIdentifierAction(itemId, 0);
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void loginProfileAndLogoutItems() {
        startPaid();
        assertFalse(SDMShared.isLogin());
        // Logged out, profile starts the login activity instead of showing a profile.
        assertEquals(LoginActivity.class.getName(), select(R.id.action_profile).getComponent().getClassName());
        assertTrue(menu.findItem(R.id.action_logout).isVisible());

        // Logged out, the item opens the login screen, which signs the subscriber in by mobile.
        SDMShared.getUser().setMobile("09120001818");
        menu.performIdentifierAction(R.id.action_logout, 0);
        // Starts the login activity that the logout item asked for, and any activity it starts in
        // turn; loggedIn then waits for the sign-in by the mobile set above.
        follow(main);
        loggedIn();
        assertTrue(menu.findItem(R.id.action_logout).isVisible());

        // Logged in, profile opens the user fragment inside main, so the returned intent is not
        // checked.
        select(R.id.action_profile);
        waitUntil("profile", new Callable<Boolean>() {
            public Boolean call() {
                return main.findFragment(SDMUserFragment.class) != null;
            }
        });

        // Read before logging out, since the toast names the user who left.
        String username = SDMShared.getUser().getUsername();
        select(R.id.action_logout);
        assertFalse(SDMShared.isLogin());
        assertFalse(menu.findItem(R.id.action_logout).isVisible());
        assertEquals(main.getString(R.string.sdm_logged_out) + " " + username, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void introductionFeedbackAndRateItems() {
        startPaid();
        menu.performIdentifierAction(R.id.action_intro, 0);
        assertTrue(follow(main) instanceof IntroActivity);

        // Feedback is hidden in this app's menu, and rate is not in it; their handler still serves them.
        assertFalse(menu.findItem(R.id.action_feedback).isVisible());
        // The hidden item is passed straight to the activity's handler, which starts a chooser
        // wrapping the email intent in EXTRA_INTENT.
        main.onOptionsItemSelected(menu.findItem(R.id.action_feedback));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("info@newsportal.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Rate has no menu item, so a bare item with only its id stands for it.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_rate));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=" + main.getPackageName(), store.getDataString());
    }

    /** Back at the root: the reminder on launch counts 4 modulo 15 until answered "never"; this app asks no rating. */
    @Test
    public void backAtTheRootAsksForTheReminderOnItsLaunchCounts() {
        startPaid();
        // The tip over home (order the competitions) is seen first.
        final SDMHelperFragment[] tip = new SDMHelperFragment[1];
        waitUntil("the tip", new Callable<Boolean>() {
            public Boolean call() {
                tip[0] = (SDMHelperFragment) main.findFragment(SDMHelperFragment.class);
                return tip[0] != null && tip[0].getView().findViewById(R.id.gotit_button).isEnabled();
            }
        });
        tip[0].getView().findViewById(R.id.gotit_button).performClick();
        idle();

        // 18 is 3 modulo 15, so the reminder is not asked; back only shows the closing toast.
        SDMShared.getUserSettings().setLaunchCount(18);
        main.onBackPressed();
        assertEquals(0, asked(R.string.sdm_how_evaluate) + asked(R.string.sdm_telegram_membership));
        assertEquals(main.getString(R.string.sdm_app_close_desc), ShadowToast.getTextOfLatestToast());

        // 19 is 4 modulo 15, so the reminder is asked. Its negative answer moves the task to the
        // back.
        SDMShared.getUserSettings().setLaunchCount(19);
        main.onBackPressed();
        assertEquals(1, asked(R.string.sdm_telegram_membership));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(shadowOf(main).isTaskMovedToBack());

        // 34 is also 4 modulo 15, yet the count stays 1 after that answer: no new dialog.
        SDMShared.getUserSettings().setLaunchCount(34);
        main.onBackPressed();
        assertEquals(1, asked(R.string.sdm_telegram_membership));
    }

    /** The dialogs shown so far that ask the question. */
    private int asked(int questionId) {
        // Counts every alert dialog shown so far in the test, whose message is the string, so
        // results are cumulative.
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && main.getString(questionId).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) n++;
        return n;
    }
}
