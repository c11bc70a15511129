/*
 * Drives the prediction screens for a paid, logged-in user through the main activity, plus one
 * plain model test of the points table. startPaid sets the main field that every screen helper
 * reads, so it must run before proLeague or predict. proLeague opens the league's pager. row and
 * find locate list rows by the texts they show. predict fills and submits the score input and
 * returns its toast. otherUserPredicts logs in separate accounts and posts their predictions
 * straight to the server, so the vote shares and points tables have more than one predictor.
 */
package com.soldelin.sdm.predict;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.competition.SDMCompetitionFragment;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.match.SDMMatchFragment;
import com.soldelin.sdm.match.SDMTimeMatchesFragment;
import com.soldelin.sdm.predict.model.SDMPredictPoint;
import com.soldelin.sdm.predict.model.SDMPredictPoints;
import com.soldelin.sdm.user.SDMUser;
import com.soldelin.sdm.user.SDMUserFragment;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.ServerRequester;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import Com.valreto.soldelin.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Predictions from the app's start: a paid user, logged in by mobile, in the Pro League of the data stand-in. */
@Config(qualifiers = "h1600dp")
public class PredictTest extends ScreenTest {
    /**
     * Set only by startPaid; null until then, so every helper below that uses it needs startPaid
     * first.
     */
    private MainActivity main;

    private void startPaid(String mobile) {
        main = paid(mobile);
        // Before home shows: no tip over the match rows.
        SDMShared.getUserSettings().setMatchRowHelperVisited(true);
        home(main);
        loggedIn();
    }

    /** Opens the Pro League's matches; returns the pager (page 0: prediction points, 3: matches). */
    private ViewPager proLeague() {
        // Navigation item 3 opens the competition list, which loads asynchronously, so the wait
        // must pass before the list is looked up.
        main.getNavigationView().setCurrentItem(3);
        waitUntil("competitions", new Callable<Boolean>() {
            public Boolean call() {
                return find(main.getWindow().getDecorView(), "Pro League") != null;
            }
        });
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.comp_list);
        View row = row(list, "Pro League");
        // The click needs both the row view and its adapter position; the position is taken from
        // the view because expanded groups shift positions.
        list.performItemClick(row, list.getPositionForView(row), 0);
        ViewPager pager = (ViewPager) loaded(main, SDMCompetitionFragment.class).findViewById(R.id.info_pager);
        // The pager is switched to the matches page, but it is also returned, so tests can go back
        // to page 0 later.
        pager.setCurrentItem(3);
        return pager;
    }

    /** The list row that shows the texts. */
    private View row(final View root, final String... texts) {
        // The texts may show up only after a load, so the wait comes first; find is then run again
        // to get the view itself.
        waitUntil(Arrays.toString(texts), new Callable<Boolean>() {
            public Boolean call() {
                return find(root, texts) != null;
            }
        });
        View v = find(root, texts);
        // find returns the innermost view holding the texts, which sits inside the row; climbing
        // to the direct child of the nearest AdapterView gives the row that takes clicks. The
        // texts must sit inside an AdapterView.
        while (!(v.getParent() instanceof AdapterView))
            v = (View) v.getParent();
        return v;
    }

    /** The innermost shown view whose texts include all the given ones (for one text: ScreenTest's find). */
    private static View find(View v, String... texts) {
        // A subtree missing any of the texts cannot hold a match, so the search is cut off there.
        if (!visibleTexts(v).containsAll(Arrays.asList(texts)))
            return null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Depth first, the first child that still holds all the texts wins. For "Karun FC"
                // and "Zagros City" in two separate TextViews, neither TextView holds both, so
                // their shared row container is returned.
                View r = find(((ViewGroup) v).getChildAt(i), texts);
                if (r != null)
                    return r;
            }
        return v;
    }

    /** Enters the score in the open prediction input and sends it; returns the toast. */
    private String predict(int home, int away) {
        final View screen = main.getWindow().getDecorView();
        // Lets pending main-loop work run so the input is shown before it is looked up.
        idle();
        View widget = screen.findViewById(R.id.prediction_widget);
        ((NumberPicker) widget.findViewById(R.id.home_goal_picker)).setValue(home);
        ((NumberPicker) widget.findViewById(R.id.away_goal_picker)).setValue(away);
        // Clears older toasts, so the text returned below comes from this submit.
        ShadowToast.reset();
        widget.findViewById(R.id.submit_btn).performClick();
        // The input closes once the submit is handled, so its removal marks the point where the
        // toast can be read.
        waitUntil("the input to close", new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.prediction_widget) == null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Another user, on another device, predicts the match. */
    private static void otherUserPredicts(String mobile, int mid, int home, int away) {
        SDMUser user = new SDMUser();
        user.setMobile(mobile);
        // The login runs synchronously through apply(), and its result object carries the new
        // account's token.
        String token = ((SDMUser) SDMUser.vasLoginTask(user).apply().getObject()).getToken();
        // The prediction is sent with the other account's token, so it counts for that user and
        // not for the app's logged-in user.
        new ServerRequester().requestWithRetry("https://api.scores.example/v2/predictions/create?mid=" + mid
                + "&home_goal=" + home + "&away_goal=" + away, null, token, 1);
    }

    @Test
    public void predictOnMatchScreen() {
        startPaid("09120001601");
        ViewPager league = proLeague();
        row(loaded(main, SDMTimeMatchesFragment.class), "Karun FC", "Zagros City").findViewById(R.id.match_row).performClick();
        View match = loaded(main, SDMMatchFragment.class);
        ((ViewPager) match.findViewById(R.id.info_pager)).setCurrentItem(3);
        View prediction = loaded(main, SDMPredictMatchFragment.class);
        tap(prediction, "Make your prediction");
        assertEquals("Prediction submitted", predict(2, 1));
        assertEquals("Change your prediction (2 - 1)", text(prediction, R.id.status_text));

        // Going back returns to the league pager that proLeague returned, which is still attached.
        main.onBackPressed();
        // The stand-in stored it: the user is in the league's points table with one prediction.
        league.setCurrentItem(0);
        View points = row(loaded(main, SDMPredictPointsFragment.class), SDMShared.getUser().getPublicName());
        assertEquals("1", text(points, R.id.count));
    }

    @Test
    public void matchPredictionsShowVoteSharesAndFrequentScores() throws Exception {
        // Two other users predict 1-0 on match 6 before this user starts.
        otherUserPredicts("09120001611", 6, 1, 0);
        otherUserPredicts("09120001612", 6, 1, 0);
        startPaid("09120001613");
        proLeague();
        View matchRow = row(loaded(main, SDMTimeMatchesFragment.class), "Alborz United", "Caspian Athletic").findViewById(R.id.match_row);
        // A long click on a match row opens the prediction input directly, without the match
        // screen.
        matchRow.performLongClick();
        assertEquals("Prediction submitted", predict(3, 3));
        matchRow.performLongClick();
        // A second submit from the same user replaces the first, so match 6 still has three
        // predictions: 1-0, 1-0 and 0-0.
        assertEquals("Prediction updated", predict(0, 0));
        idle();
        // The row shows its score with two spaces between the goals.
        assertEquals("0  0", text(matchRow, R.id.prediction_value));

        matchRow.performClick();
        View match = loaded(main, SDMMatchFragment.class);
        ((ViewPager) match.findViewById(R.id.info_pager)).setCurrentItem(3);
        View prediction = loaded(main, SDMPredictMatchFragment.class);
        assertEquals("Change your prediction (0 - 0)", text(prediction, R.id.status_text));
        // Home wins 2, draws 1, away wins 0: slices of draw and home, none below 1%.
        Field data = PieChart.class.getDeclaredField("data");
        data.setAccessible(true);
        PieData pie = (PieData) data.get(prediction.findViewById(R.id.chart));
        assertEquals(Arrays.asList("Draw", "Alborz United"), pie.xVals);
        assertEquals(2, pie.dataSet.entries.size());
        // With 1 draw and 2 home wins, the slices hold the counts themselves; the away slice is
        // left out because its count is 0.
        assertEquals(1f, pie.dataSet.entries.get(0).getVal(), 0);
        assertEquals(2f, pie.dataSet.entries.get(1).getVal(), 0);
        // The frequent scores, the most frequent first, with their share of all predictions.
        ViewGroup frequents = (ViewGroup) prediction.findViewById(R.id.frequents_layout);
        // The last two children are the frequent-score rows: 1-0 with 2 of 3 predictions (67%),
        // then 0-0 with 1 of 3 (33%).
        assertEquals(Arrays.asList("0", "67%", "1"), visibleTexts(frequents.getChildAt(frequents.getChildCount() - 2)));
        assertEquals(Arrays.asList("0", "33%", "0"), visibleTexts(frequents.getChildAt(frequents.getChildCount() - 1)));
    }

    @Test
    public void pointsTables() {
        startPaid("09120001621");
        // Another user predicts match 5, so the yearly table has a second predictor.
        otherUserPredicts("09120001622", 5, 1, 2);
        // This user's own prediction on match 4 is sent directly with the stored token, so no
        // screen is needed.
        new ServerRequester().requestWithRetry("https://api.scores.example/v2/predictions/create?mid=4&home_goal=1&away_goal=0",
                null, SDMShared.getUser().getToken(), 1);
        ((Toolbar) main.findViewById(R.id.sdm_toolbar)).getMenu().performIdentifierAction(R.id.action_profile, 0);
        View profile = loaded(main, SDMUserFragment.class);
        // The stand-in's user has a first and last name, which together read as its public name.
        assertEquals(SDMShared.getUser().getPublicName(), text(profile, R.id.user_first_name));
        ((ViewPager) profile.findViewById(R.id.info_pager)).setCurrentItem(1);
        // Page 1 of the profile pager lists the user's points tables; each should count one
        // prediction.
        View mine = loaded(main, SDMUserPredictPointsFragment.class);
        for (String table : new String[]{"Pro League", "Yearly"})
            assertEquals(table, "1", text(row(mine, table), R.id.count));

        tap(row(mine, "Yearly"));
        View points = loaded(main, SDMPredictPointsFragment.class);
        // The stand-in computed the table when it was asked: today.
        String calculated = text(points, R.id.status_text);
        // The label is built with the same formatter as the screen, so the comparison does not
        // depend on the locale's date format.
        assertTrue(calculated, calculated.endsWith(SdmUtils.formatDateLabel(SdmUtils.currentTimestamp(), false, true, true, main)));
        ListView table = (ListView) points.findViewById(R.id.points_list);
        // The user's row comes first, then the other predictors.
        View first = table.getChildAt(0);
        assertEquals(SDMShared.getUser().getPublicName(), text(first, R.id.text));
        assertEquals("1", text(first, R.id.count));
        String other = text(table.getChildAt(1), R.id.text);
        assertTrue(other, other.startsWith("User ") && !other.equals(SDMShared.getUser().getPublicName()));
    }

    /** A points row whose rank the table already has, as when a page comes again, replaces that row. */
    @Test
    public void pointsTableKeepsOneRowPerRank() {
        SDMPredictPoints table = new SDMPredictPoints("season", 31);
        table.setPoints(new ArrayList<SDMPredictPoint>());
        for (int rank : new int[]{1, 2, 3, 2})
            table.insertPointSorted(point(1000 + rank * 10 + table.getPoints().size(), rank));
        assertEquals(3, table.getPoints().size());
        assertEquals(Arrays.asList(1010, 1023, 1032), Arrays.asList(table.getPoints().get(0).getId(), table.getPoints().get(1).getId(), table.getPoints().get(2).getId()));
    }

    private static SDMPredictPoint point(int uid, int rank) {
        SDMPredictPoint point = new SDMPredictPoint(uid);
        point.setRank(rank);
        return point;
    }

    @Test
    public void noPredictionAfterKickOff() {
        startPaid("09120001631");
        proLeague();
        // Zagros City - Caspian Athletic was played two days before the stand-in started.
        ShadowToast.reset();
        row(loaded(main, SDMTimeMatchesFragment.class), "Zagros City", "Caspian Athletic").findViewById(R.id.match_row).performLongClick();
        idle();
        assertEquals("Prediction closed", ShadowToast.getTextOfLatestToast());
        // A closed match shows the toast instead of the input.
        assertNull(main.findViewById(R.id.prediction_widget));
    }
}
