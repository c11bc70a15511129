/*
 * Exercises login, logout, the profile, following and liking a team, and token extension at start,
 * all through the main activity. startPaid opens the app as a paid user and waits until home and
 * the toolbar menu are ready. The menu's items then drive login, logout and the profile. stored()
 * reads the user as the app wrote it to shared preferences, so tests check what was persisted and
 * not only the in-memory SDMShared user. openTeam walks to a team's follow button, and
 * waitForState waits until that four-state button has settled.
 */
package com.soldelin.sdm.user;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.competition.SDMStandingFragment;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.login.LoginActivity;
import com.soldelin.sdm.match.SDMMatchesFragment;
import com.soldelin.sdm.team.SDMTeamFragment;
import com.soldelin.sdm.util.view.SDMFourStateButton;
import com.valreto.soldelin.MTNMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import Com.valreto.soldelin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user from the app's start: a paid user (logged in when the subscription gave a mobile) and the data stand-in. */
public class UserTest extends ScreenTest {
    private MainActivity main;
    /**
     * The toolbar menu is filled asynchronously; startPaid waits until it has items.
     */
    private Menu menu;

    private void startPaid(String mobile) {
        main = paid(mobile);
        menu = ((Toolbar) main.findViewById(R.id.sdm_toolbar)).getMenu();
        waitUntil("home", new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: the matches fragment marks home as shown, and a non-empty menu
                // means its items can be triggered.
                return main.findFragment(SDMMatchesFragment.class) != null && menu.size() > 0;
            }
        });
    }

    /** The user as the app stored it. */
    private static SDMUser stored() {
        // Parses the JSON kept under the "information" key of the "SDMUser" preferences file.
        return new Gson().fromJson(RuntimeEnvironment.getApplication().getSharedPreferences("SDMUser", Context.MODE_PRIVATE)
                .getString("information", ""), SDMUser.class);
    }

    /** Competitions, Pro League, standings, Karun FC: the team's follow button. */
    private SDMFourStateButton openTeam() {
        main.getNavigationView().setCurrentItem(3);
        waitUntil("competitions", new Callable<Boolean>() {
            public Boolean call() {
                // The list is checked for null first, because it exists only once the competitions
                // screen is shown.
                return main.findViewById(R.id.comp_list) != null && find(main.findViewById(R.id.comp_list), "Pro League") != null;
            }
        });
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.comp_list);
        View league = find(list, "Pro League");
        // Climbs to the list's direct child, the group row, whose position performItemClick needs.
        while (league.getParent() != list)
            league = (View) league.getParent();
        list.performItemClick(league, list.getPositionForView(league), 0);
        tap(loaded(main, SDMStandingFragment.class), "Karun FC");
        return (SDMFourStateButton) loaded(main, SDMTeamFragment.class).findViewById(R.id.follow_button);
    }

    private void waitForState(final SDMFourStateButton button, final String state) {
        waitUntil(state, new Callable<Boolean>() {
            public Boolean call() {
                // Reaching the state alone is not enough: the button stays unclickable while its
                // request is pending, so both conditions mark the end of that request.
                return state.equals(button.getState()) && button.isClickable();
            }
        });
    }

    @Test
    public void loginWithTheLogoutItemWhenLoggedOut() {
        // Subscribed, but the VAS login had no mobile yet.
        startPaid(null);
        // Without a mobile from the subscription, the app starts logged out; the mobile set below
        // is what the login then uses.
        assertFalse(SDMShared.isLogin());
        SDMShared.getUser().setMobile("09120001701");
        menu.performIdentifierAction(R.id.action_logout, 0);
        Activity login = follow(main);
        assertTrue(login instanceof LoginActivity);
        loggedIn();
        // The login activity finishes itself once the login succeeds.
        assertTrue(login.isFinishing());
        SDMUser user = stored();
        // The stored user carries a positive id and a non-empty token after the login.
        assertTrue(user.getId() > 0 && user.getToken().length() > 0);
        assertEquals("09120001701", user.getMobile());
        assertTrue(menu.findItem(R.id.action_logout).isVisible());
    }

    @Test
    public void profile() {
        startPaid("09120001702");
        loggedIn();
        menu.performIdentifierAction(R.id.action_profile, 0);
        View profile = loaded(main, SDMUserFragment.class);
        loaded(main, com.soldelin.sdm.predict.SDMUserPredictPointsFragment.class);
        assertTrue(visibleTexts(profile).containsAll(Arrays.asList("How it works", "Prediction", "No points yet")));
        assertTrue(((TextView) profile.findViewById(R.id.user_duration)).getText().toString().startsWith("Member since"));
    }

    @Test
    public void logoutClearsIdTokenAndSubscription() {
        startPaid("09120001703");
        loggedIn();
        menu.performIdentifierAction(R.id.action_logout, 0);
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Logged out"));
        assertFalse(SDMShared.isLogin());
        SDMUser user = stored();
        // Logout leaves -1 as the stored id, an empty token and no subscription, and hides the
        // logout item.
        assertEquals(-1, user.getId());
        assertEquals("", user.getToken());
        assertFalse(user.isSubscribed());
        assertFalse(menu.findItem(R.id.action_logout).isVisible());
    }

    @Test
    public void followATeam() {
        startPaid("09120001704");
        loggedIn();
        SDMFourStateButton follow = openTeam();
        assertEquals("off", follow.getState());
        follow.performClick();
        waitForState(follow, "on");
        // The stand-in keeps the follow: the team screen opened again shows it, and a tap removes it.
        main.onBackPressed();
        idle();
        follow = openTeam();
        assertEquals("on", follow.getState());
        follow.performClick();
        waitForState(follow, "off");
    }

    /** A like of a team not followed yet follows it too; until that follow is answered, neither button takes a tap. */
    @Test
    public void likeFollowsTheTeamToo() {
        startPaid("09120001707");
        loggedIn();
        final SDMFourStateButton follow = openTeam();
        // The like button is a sibling of the follow button in the same parent.
        final SDMFourStateButton like = (SDMFourStateButton) ((View) follow.getParent()).findViewById(R.id.like_button);
        like.performClick();
        waitUntil("the like", new Callable<Boolean>() {
            public Boolean call() {
                return "on".equals(like.getState());
            }
        });
        // Once the like is on, the follow is either still pending (busy and not clickable) or
        // already on.
        assertTrue(follow.getState(), "busy".equals(follow.getState()) && !follow.isClickable() || "on".equals(follow.getState()));
        waitForState(follow, "on");
        assertTrue(like.isClickable());
    }

    @Test
    public void followWhenLoggedOutLogsInFirst() {
        startPaid(null);
        SDMShared.getUser().setMobile("09120001705");
        SDMFourStateButton follow = openTeam();
        follow.performClick();
        // A tap on follow while logged out opens the login screen first; after the login, the
        // follow completes by itself.
        assertTrue(follow(main) instanceof LoginActivity);
        loggedIn();
        waitForState(follow, "on");
    }

    /** What the user manager logged of the token extension. */
    private static String tokenLog() {
        // Returns the first log entry from a tag ending in "UserManager" whose message starts with
        // "Token".
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (item.tag.endsWith("UserManager") && item.msg.startsWith("Token"))
                return item.msg;
        return null;
    }

    @Test
    public void storedTokenIsExtendedOnStartOrDropped() throws Exception {
        SDMUser user = new SDMUser();
        user.setMobile("09120001706");
        // A real login supplies a valid token for the first pass.
        user = (SDMUser) SDMUser.vasLoginTask(user).apply().getObject();
        // Two passes: the valid token, then one the server rejects.
        for (String token : new String[]{user.getToken(), "expired"}) {
            user.setToken(token);
            RuntimeEnvironment.getApplication().getSharedPreferences("SDMUser", Context.MODE_PRIVATE).edit()
                    .putString("information", new Gson().toJson(user)).commit();
            // Clearing the logs makes tokenLog report only this launch's entry.
            ShadowLog.clear();
            launch(MTNMainActivity.class);
            waitUntil("the token extension", new Callable<Boolean>() {
                public Boolean call() {
                    return tokenLog() != null;
                }
            });
            boolean valid = !token.equals("expired");
            assertEquals(valid ? "Token extended." : "Token expired / unauthorized access", tokenLog());
            assertEquals(valid, SDMShared.isLogin());
            // A valid token is kept as stored; a rejected one is emptied.
            assertEquals(valid ? token : "", stored().getToken());
            // Resets the shared state so the second launch does not inherit the first one's login.
            reset(SDMShared.class);
        }
    }
}
