package com.soldelin.sdm;

import android.graphics.PixelFormat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import Com.valreto.soldelin.R;

import com.soldelin.sdm.competition.SDMCompetitionFragment;
import com.soldelin.sdm.competition.SDMCompetitionsFragment;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.match.SDMMatchesFragment;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.valreto.soldelin.MTNMainActivity;
import com.valreto.soldelin.mci.MCISubscription;
import com.valreto.soldelin.mci.MCIUserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Screens reached as the user reaches them: from the launcher, as a paid user, home, then taps. */
public abstract class ScreenTest extends AppTest {

    /** Starts the app from its launcher and makes the user paid, to sign in by the mobile (null: none yet); the app goes home a second later. */
    protected static MainActivity paid(String mobile) {
        launch(MTNMainActivity.class);
        ((MCIUserManager) SDMShared.getUserManager()).setMCISubscribed(true);
        SDMShared.getUser().setMobile(mobile);
        MCISubscription.onAuthenticated(false);
        return (MainActivity) SDMShared.getMainActivity();
    }

    /** Waits until the main activity is home. */
    protected static MainActivity home(final MainActivity main) {
        waitUntil("home", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findFragment(SDMMatchesFragment.class) != null;
            }
        });
        return main;
    }

    /** A paid user with no mobile, home once it shows its matches. */
    protected static MainActivity paidHome() {
        MainActivity main = paid(null);
        screen(main, SDMMatchesFragment.class, "Zagros City");
        return main;
    }

    /** Waits until the user is signed in. */
    protected static void loggedIn() {
        waitUntil("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SDMShared.isLogin();
            }
        });
    }

    /** Waits until the visible fragment of the class, however nested, is shown with its entity in full; returns its view. */
    protected static View loaded(final MainActivity main, final Class<? extends Fragment> c) {
        waitUntil(c.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = fragment(main.getSupportFragmentManager(), c);
                return f != null && f.getView() != null && f.getView().isShown() && ((SDMEntityFragment) f).getEntity().isFull();
            }
        });
        idle();
        return fragment(main.getSupportFragmentManager(), c).getView();
    }

    private static Fragment fragment(FragmentManager m, Class<?> c) {
        for (Fragment f : m.getFragments()) {
            Fragment r = c.isInstance(f) && f.isVisible() ? f : fragment(f.getChildFragmentManager(), c);
            if (r != null)
                return r;
        }
        return null;
    }

    /** Waits until a fragment of the class shows the text, and returns its view. */
    protected static View screen(final MainActivity main, final Class<? extends Fragment> c, final String text) {
        waitUntil(c.getSimpleName() + " showing " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = main.findFragment(c);
                return f != null && f.getView() != null && find(f.getView(), text) != null;
            }
        });
        return main.findFragment(c).getView();
    }

    /** Waits until the host screen's tab of the class shows the text, and returns the tab's view. */
    protected static View page(final Fragment host, final Class<?> c, final String text) {
        final View[] page = new View[1];
        waitUntil(c.getSimpleName() + " showing " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : host.getChildFragmentManager().getFragments())
                    if (c.isInstance(f) && f.getView() != null && find(f.getView(), text) != null)
                        page[0] = f.getView();
                return page[0] != null;
            }
        });
        return page[0];
    }

    /** The first shown text view under root with exactly this text, or null. */
    protected static View find(View v, String text) {
        if (!v.isShown())
            return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
            return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null)
                return r;
        }
        return null;
    }

    /** Taps the text as a finger would: the nearest view that listens for clicks gets it. */
    protected static void tap(View root, String text) {
        tap(find(root, text));
    }

    /** Taps the view as a finger would: it, or the nearest view over it that listens for clicks, gets it. */
    protected static void tap(View v) {
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The screen hides the one below it: an opaque background, and it takes the taps that land on it. */
    protected static void assertCovers(View screen) {
        assertTrue(screen.isClickable());
        assertEquals(PixelFormat.OPAQUE, screen.getBackground().getOpacity());
    }

    /** The text of the text view with the id under v. */
    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The bottom navigation's competitions tab, once it lists the stand-in's competitions. */
    protected static ExpandableListView competitions(MainActivity main) {
        tap(main.getNavigationView(), "Competitions");
        return (ExpandableListView) screen(main, SDMCompetitionsFragment.class, "Champions League").findViewById(R.id.comp_list);
    }

    /** The competition names in the order the list shows them. */
    protected static List<String> names(ExpandableListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.comp_name)).getText().toString());
        return names;
    }

    /** Taps the competition's row, and returns its screen once it shows its standings. */
    protected static View open(MainActivity main, ExpandableListView list, String name) {
        int i = names(list).indexOf(name);
        list.performItemClick(list.getChildAt(i), i, i);
        return screen(main, SDMCompetitionFragment.class, "Karun FC");
    }
}
