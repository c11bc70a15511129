/*
 * Opens a team from the Pro League standings and checks the team screen's info pages and matches
 * page, then its squad, where a tap on a player must open that player's screen over the team.
 */
package com.soldelin.sdm.team;

import android.support.v4.app.Fragment;
import android.view.View;

import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.competition.SDMCompetitionFragment;
import com.soldelin.sdm.competition.SDMStandingFragment;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.info.SDMInfoFragment;
import com.soldelin.sdm.match.SDMTimeMatchesFragment;
import com.soldelin.sdm.player.SDMPlayerFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A team's screen, opened by a tap on its row in a competition's standings. */
@Config(qualifiers = "h1200dp")
public class TeamTest extends ScreenTest {

    @Test
    public void teamScreenShowsItsInfoSquadsAndMatches() {
        MainActivity main = paidHome();
        open(main, competitions(main), "Pro League");
        tap(page(main.findFragment(SDMCompetitionFragment.class), SDMStandingFragment.class, "Karun FC"), "Karun FC");
        View screen = screen(main, SDMTeamFragment.class, "Iran");
        // The team fragment is held so that the page lookups below search within its pager, not
        // the whole activity.
        Fragment team = main.findFragment(SDMTeamFragment.class);
        page(team, SDMInfoFragment.class, "Central Stadium");
        // Both texts are on the same info page; each lookup waits for its own text.
        page(team, SDMInfoFragment.class, "info@karun.example");
        page(team, SDMTimeMatchesFragment.class, "Caspian Athletic");
        // The Squad tab is tapped first, so the squad page is the one shown when it is searched.
        tap(screen, "Squad");
        // A player of the squad opens over the team.
        tap(page(team, SDMTeamSquadsFragment.class, "Hossein Ahmadi"), "Hossein Ahmadi");
        assertCovers(screen(main, SDMPlayerFragment.class, "Hossein Ahmadi"));
    }
}
