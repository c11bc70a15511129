package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.competition.SDMCompetitionsFragment;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.helper.SDMHelperFragment;
import com.soldelin.sdm.node.NodeListsFragment;
import com.soldelin.sdm.notification.SDMNotificationFragment;
import com.soldelin.sdm.predict.SDMPredictMatchFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the launcher with a paid user to the home screen (today's matches of the stand-in), the match screen and
 * the bottom navigation. Today there (around noon): Alborz United v Zagros City live, 1-0 (Pro League, week 8),
 * Caspian Athletic v Karun FC in 90 minutes (Pro League) and Zagros City v Alborz United in 150 minutes (cup,
 * on Sport TV). A phone of 360 x 740 dp.
 */
@Config(qualifiers = "w360dp-h740dp")
public class HomeTest extends ScreenTest {
    private TimeZone zone;
    private MainActivity main;

    /** The device's zone is one where it is about noon now, so today's matches all fall on today. */
    @Before
    public void aroundNoon() {
        zone = TimeZone.getDefault();
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int offset = (720 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 2160) % 1440 - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void homeListsTodaysMatches() throws Exception {
        // The user predicted 2-1 for Caspian Athletic v Karun FC before.
        openHome("09121100001", 4);
        final ExpandableListView list = todayList();
        assertTrue(visibleTexts(list).containsAll(Arrays.asList("Live", "Pro League  Week 8")));
        // The live match: its score (away first, as on screen) and its minute.
        View live = row(list, "Alborz United", "Zagros City");
        assertEquals("0   1", text(live, R.id.result));
        View result = live.findViewById(R.id.result), minute = live.findViewById(R.id.minute);
        assertEquals(View.VISIBLE, minute.getVisibility());
        // The minute ring stands beside the score, not over it.
        assertTrue(result.getRight() <= minute.getLeft() || minute.getRight() <= result.getLeft());
        // The coming match: kick-off time and the user's prediction.
        View coming = row(list, "Caspian Athletic", "Karun FC");
        assertEquals(View.GONE, coming.findViewById(R.id.minute).getVisibility());
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(SDMShared.getMatch(4).getKickOff() * 1000)), text(coming, R.id.result));
        assertEquals("2  1", text(coming, R.id.prediction_value));
        // The cup group opens on a tap; its match is on Sport TV.
        list.setSelectedGroup(2);
        idle();
        View cup = null;
        for (int i = 0; i < list.getChildCount(); i++)
            if (visibleTexts(list.getChildAt(i)).contains("National Cup  1/4 final"))
                cup = list.getChildAt(i);
        assertNotNull(visibleTexts(list).toString(), cup);
        list.performItemClick(cup, list.getPositionForView(cup), 0);
        waitUntil("the cup match", new Callable<Boolean>() {
            public Boolean call() {
                list.setSelectedGroup(2);
                return row(list, "Zagros City", "Alborz United") != null;
            }
        });
        assertEquals(View.VISIBLE, row(list, "Zagros City", "Alborz United").findViewById(R.id.broadcaster_logo).getVisibility());

        // Live matches are refreshed: a score behind the server's is put right within 10 s.
        SDMShared.getMatch(3).setHomeGoalFull(0);
        ((BaseExpandableListAdapter) list.getExpandableListAdapter()).notifyDataSetChanged();
        idle();
        assertEquals("0   0", text(row(list, "Alborz United", "Zagros City"), R.id.result));
        waitUntil("the live score", new Callable<Boolean>() {
            public Boolean call() {
                View live = row(list, "Alborz United", "Zagros City");
                return live != null && "0   1".equals(text(live, R.id.result));
            }
        });
        // A team that has not reached the app yet: its side shows the plain shield and no name.
        SDMShared.getMatch(4).setAwayTid(99);
        ((BaseExpandableListAdapter) list.getExpandableListAdapter()).notifyDataSetChanged();
        idle();
        assertNotNull(row(list, "Caspian Athletic", ""));
    }

    @Test
    public void matchScreenShowsEachTab() throws Exception {
        openHome("09121100002", 0);
        row(todayList(), "Alborz United", "Zagros City").findViewById(R.id.match_row).performClick();
        final SDMMatchFragment match = waitForMatch();
        assertEquals(3, match.getEntity().getId());
        assertTrue(visibleTexts(match.getView()).containsAll(Arrays.asList("Zagros City", "0   1", "Alborz United")));
        assertCovers(match.getView());
        // The squads tab: the field and the bench.
        assertTrue(page(match, SDMMatchSquadsFragment.class).containsAll(Arrays.asList("2 Tavakoli", "3 Sadeghi", "4 Mousavi", "12 Hashemi", "Substitute", "A. Rahimi", "S. Ghasemi")));
        // The report tab: events and stats (home 61, away 39 attacks).
        assertTrue(page(match, SDMMatchEventStatsFragment.class).containsAll(Arrays.asList("12", "A. Rahimi", "25", "P. Rostami", "39", "Attacks", "61")));
        // The preview tab: broadcaster, competition, round and venue, and no earlier meetings.
        assertEquals(Arrays.asList("Sport TV", "Broadcaster", "Pro League", "Competition", "Week 8", "Round", "Central Stadium", "Venue", "0", "Wins", "0", "Draw", "0", "Wins"),
                page(match, SDMMatchInfoFragment.class));
        // The field on a page of its own, and back to the match.
        findPage(match, SDMMatchSquadsFragment.class).getView().findViewById(R.id.zoom_fab).performClick();
        idle();
        final Fragment field = main.findFragment(SDMMatchFieldFragment.class);
        waitUntil("the field", new Callable<Boolean>() {
            public Boolean call() {
                return visibleTexts(field.getView()).contains("14 Rostami");
            }
        });
        assertCovers(field.getView());
        closeTips();
        main.onBackPressed();
        idle();
        assertTrue(field.isRemoving() || !field.isAdded());

        main.onBackPressed();
        idle();
        assertEquals(null, main.findFragment(SDMMatchFragment.class));

        // A notification about a match's prediction opens that match on its prediction tab.
        main.getIntent().putExtra("NotificationCallerId", "match#4#0");
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        final SDMMatchFragment notified = waitForMatch();
        assertEquals(4, notified.getEntity().getId());
        waitUntil("the prediction tab", new Callable<Boolean>() {
            public Boolean call() {
                return shownPage(notified) instanceof SDMPredictMatchFragment;
            }
        });
        assertFalse(main.getIntent().hasExtra("NotificationCallerId"));
        // Its preview lists the earlier meeting, the cup match Karun won on penalties.
        List<String> preview = page(notified, SDMMatchInfoFragment.class);
        assertTrue(preview.toString(), preview.containsAll(Arrays.asList("Lakeside Arena", "1", "Wins", "National Cup  1/4 final", "Caspian Athletic", "3 p 4", "Karun FC")));
    }

    @Test
    public void bottomNavigationOpensEachScreen() throws Exception {
        openHome("09121100003", 0);
        main.getNavigationView().setCurrentItem(3);
        idle();
        assertNotNull(main.findFragment(SDMCompetitionsFragment.class));
        assertEquals(null, main.findFragment(SDMMatchesFragment.class));
        main.getNavigationView().setCurrentItem(2);
        idle();
        Fragment news = main.findFragment(NodeListsFragment.class);
        assertNotNull(news);
        main.getNavigationView().setCurrentItem(1);
        idle();
        assertNotNull(main.findFragment(NodeListsFragment.class));
        assertFalse(news.isAdded());
        main.getNavigationView().setCurrentItem(0);
        idle();
        closeTips();
        assertNotNull(main.findFragment(SDMNotificationFragment.class));
        // Back closes the notifications over the videos.
        main.onBackPressed();
        idle();
        assertEquals(null, main.findFragment(SDMNotificationFragment.class));
        main.getNavigationView().setCurrentItem(4);
        idle();
        assertNotNull(main.findFragment(SDMMatchesFragment.class));
        assertEquals(null, main.findFragment(NodeListsFragment.class));
        // On the first screen, back asks to press again; a second back at once leaves the app.
        closeTips();
        main.onBackPressed();
        assertEquals(main.getString(R.string.sdm_app_close_desc), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    /** Launcher, a paid user with the given number (who predicted home 2, away 1 for match mid, if any), home. */
    private void openHome(String mobile, int mid) throws Exception {
        main = paid(mobile);
        // Signed in before home (one second later) loads.
        for (int i = 0; i < 500 && !SDMShared.isLogin(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(SDMShared.isLogin());
        if (mid > 0) {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sdm.server") + "/v2/predictions/create?mid=" + mid + "&home_goal=2&away_goal=1").openConnection();
            c.setRequestProperty("X-SDM-Token", SDMShared.getUser().getToken());
            InputStream in = c.getInputStream();
            in.close();
        }
        waitUntil("today's matches", new Callable<Boolean>() {
            public Boolean call() {
                return main.findFragment(SDMMatchesFragment.class) != null && todayList() != null
                        && visibleTexts(todayList()).contains("Caspian Athletic");
            }
        });
    }

    /** Closes the helper tips shown over the screen, as back does. */
    private void closeTips() {
        while (main.findFragment(SDMHelperFragment.class) != null) {
            main.onBackPressed();
            idle();
        }
    }

    /** The list of the day page shown. */
    private ExpandableListView todayList() {
        for (Fragment f : main.findFragment(SDMMatchesFragment.class).getChildFragmentManager().getFragments())
            if (f.getUserVisibleHint() && f.getView() != null)
                return (ExpandableListView) f.getView().findViewById(R.id.compmatch_list);
        return null;
    }

    /** The first match row of the list with the home team on the right and the away team on the left. */
    private static View row(ExpandableListView list, String home, String away) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i).findViewById(R.id.match_row);
            if (r != null && home.equals(text(r, R.id.text_right)) && away.equals(text(r, R.id.text_left)))
                return r;
        }
        return null;
    }

    private SDMMatchFragment waitForMatch() {
        waitUntil("the match screen", new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = main.findFragment(SDMMatchFragment.class);
                return f != null && f.getView() != null && f.getView().findViewById(R.id.info_pager).getVisibility() == View.VISIBLE
                        && ((ViewPager) f.getView().findViewById(R.id.info_pager)).getAdapter() != null;
            }
        });
        return (SDMMatchFragment) main.findFragment(SDMMatchFragment.class);
    }

    private static Fragment findPage(SDMMatchFragment match, Class<?> type) {
        for (Fragment f : match.getChildFragmentManager().getFragments())
            if (type.isInstance(f))
                return f;
        return null;
    }

    private static Fragment shownPage(SDMMatchFragment match) {
        for (Fragment f : match.getChildFragmentManager().getFragments())
            if (f.getUserVisibleHint())
                return f;
        return null;
    }

    /** Selects the tab of the given page and gives its texts once it shows some. */
    private List<String> page(final SDMMatchFragment match, final Class<?> type) {
        ViewPager pager = (ViewPager) match.getView().findViewById(R.id.info_pager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            idle();
            if (type.isInstance(shownPage(match)))
                break;
        }
        waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = shownPage(match);
                return type.isInstance(f) && f.getView() != null && visibleTexts(f.getView()).size() > 2;
            }
        });
        return visibleTexts(shownPage(match).getView());
    }
}
