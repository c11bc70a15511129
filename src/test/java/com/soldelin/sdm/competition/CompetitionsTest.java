/*
 * Tests the competitions tab and a competition's screen through the UI, then the standing model
 * and its adapter directly. The UI tests start from paidHome and open the tab through ScreenTest's
 * competitions helper. One test moves a competition in the user's order and checks that the order
 * survives a restart, done as pause plus reset. Another swaps the adapter's competitions and
 * checks that the list's height is measured again. The last test builds a competition from JSON,
 * without any screen.
 */
package com.soldelin.sdm.competition;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;

import Com.valreto.soldelin.R;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.competition.model.SDMCompetitions;
import com.soldelin.sdm.competition.model.SDMRank;
import com.soldelin.sdm.competition.model.SDMStanding;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.match.SDMTimeMatchesFragment;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.view.OverflowMenu;

import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The competitions tab, a competition's screen, and the rules they rest on: the user's order and the standing's groups. */
@Config(qualifiers = "h1200dp")
public class CompetitionsTest extends ScreenTest {

    @Test
    public void competitionsTabListsTheCompetitionsInTheUsersOrderAndKeepsAMoveAcrossARestart() throws Exception {
        MainActivity main = paidHome();
        ExpandableListView list = competitions(main);
        // names reads the list's laid-out rows, which exist only for rows on screen; the 1200dp
        // screen height leaves room for all of them.
        List<String> order = names(list);
        // Compared as sets, since the shown order depends on the user's stored order.
        assertEquals(new HashSet<>(Arrays.asList("Pro League", "National Cup", "Champions League")), new HashSet<>(order));

        // The user moves the last competition up with its menu.
        list.getChildAt(2).findViewById(R.id.comp_menu).performClick();
        // The row's menu is a popup whose content is a list of the menu's labels.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getCount(); i++)
            if (menu.getAdapter().getItem(i).toString().equals("Move up"))
                menu.performItemClick(null, i, i);
        idle();
        // Moving the third row up swaps the last two: with order a, b, c, the list shows a, c, b.
        List<String> moved = Arrays.asList(order.get(0), order.get(2), order.get(1));
        assertEquals(moved, names(list));

        // A restart: Android pauses the app, the process goes, the launcher starts it again.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        reset(SDMShared.class);
        assertEquals(moved, names(competitions(paidHome())));
    }

    /** The list's height is measured again for a new set of competitions, and the menu's dismiss closes it. */
    @Test
    public void listHeightFollowsNewCompetitionsAndMenuDismisses() {
        MainActivity main = paidHome();
        ExpandableListView list = competitions(main);
        ExpandableCompetitionAdapter adapter = (ExpandableCompetitionAdapter) list.getExpandableListAdapter();
        SDMCompetitions shown = (SDMCompetitions) ((SDMCompetitionsFragment) main.findFragment(SDMCompetitionsFragment.class)).getEntity();
        // An empty set first, then the real one, so the second adjustHeight works from a list that
        // was emptied.
        adapter.setCompetitions(new SerializableSparseArray<SDMEntity>());
        adapter.adjustHeight(false);
        idle();
        adapter.setCompetitions(shown.getCompetitions());
        adapter.adjustHeight(true);
        idle();
        assertEquals(3, adapter.getGroupCount());
        // A height above the padding alone means rows were counted into it.
        assertTrue(list.getLayoutParams().height > list.getPaddingTop() + list.getPaddingBottom());

        // The menu is anchored on the list; its popup is taken from the application's latest popup
        // window.
        OverflowMenu menu = new OverflowMenu(main, list);
        menu.getMenuInflater().inflate(R.menu.sdm_competition_settings_popup, menu.getMenu());
        menu.show();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        menu.dismiss();
        assertFalse(popup.isShowing());
    }

    @Test
    public void competitionScreenShowsItsStandingsTopScorersAndMatches() {
        MainActivity main = paidHome();
        // open waits until the screen shows Karun FC in its standings.
        View screen = open(main, competitions(main), "Pro League");
        Fragment competition = main.findFragment(SDMCompetitionFragment.class);
        // Karun FC lead with two wins; the others follow.
        List<String> teams = Arrays.asList("Karun FC", "Zagros City", "Caspian Athletic", "Alborz United");
        // The standing list also shows other texts, such as ranks and points; retainAll keeps only
        // the team names, in display order.
        List<String> table = new ArrayList<>(visibleTexts(screen.findViewById(R.id.standing_list)));
        table.retainAll(teams);
        assertEquals("Karun FC", table.get(0));
        assertEquals(new HashSet<>(teams), new HashSet<>(table));

        // Each tab is tapped by its title, and page waits until the matching child fragment shows
        // the text.
        tap(screen, "Top scorers");
        page(competition, SDMCompetitionTopsFragment.class, "Saeed Jafari");
        tap(screen, "Matches");
        page(competition, SDMTimeMatchesFragment.class, "Pro League  Week 8");
    }

    @Test
    public void standingIsGroupedByGroupThenOrderedByRank() throws Exception {
        // Four ranks in mixed order: groups 2, 1, 2, 1 with ranks 2, 2, 1, 1.
        SDMCompetition competition = new SDMCompetition(new JSONParser().parse("{\"coid\": 3, \"sid\": \"31\", \"country\": {\"cid\": 2},"
                + " \"standings\": [{\"gid\": 2, \"rank\": 2, \"tid\": 7}, {\"gid\": 1, \"rank\": 2, \"tid\": 4},"
                + " {\"gid\": 2, \"rank\": 1, \"tid\": 5}, {\"gid\": 1, \"rank\": 1, \"tid\": 3}]}"));
        List<String> rows = new ArrayList<>();
        for (SDMRank rank : competition.getStanding().getRanks())
            rows.add(rank.getTid() + rank.getGroupName() + (rank.isGroupLeader() ? "*" : ""));
        // Sorted by group and then by rank. Group 1 is named A and group 2 is named B, and rank 1
        // marks the leader: tid 3 (group 1, rank 1) gives 3A*, and tid 7 (group 2, rank 2) gives
        // 7B.
        assertEquals(Arrays.asList("3A*", "4A", "5B*", "7B"), rows);
        // A standing with no rank list at all shows no rows.
        assertEquals(0, new CompetitionStandingsAdapter(RuntimeEnvironment.getApplication(), new SDMStanding((Object) null), null).getItemCount());
    }
}
