package com.soldelin.sdm.player;

import android.view.View;

import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.competition.SDMCompetitionFragment;
import com.soldelin.sdm.competition.SDMCompetitionTopsFragment;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.info.SDMInfoFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** A player's screen, opened by a tap on the player in a competition's top scorers. */
@Config(qualifiers = "h1200dp")
public class PlayerTest extends ScreenTest {

    @Test
    public void playerScreenShowsThePlayersNationalityAndInfo() {
        MainActivity main = paidHome();
        View competition = open(main, competitions(main), "Pro League");
        tap(competition, "Top scorers");
        tap(page(main.findFragment(SDMCompetitionFragment.class), SDMCompetitionTopsFragment.class, "Saeed Jafari"), "Saeed Jafari");
        assertNotNull(find(screen(main, SDMPlayerFragment.class, "Iran"), "Saeed Jafari"));
        page(main.findFragment(SDMPlayerFragment.class), SDMInfoFragment.class, "Karun FC");
    }

    /** A player known by id alone, with no birthday yet, still lists its info rows. */
    @Test
    public void playerWithoutBirthdayListsItsInfo() {
        assertFalse(new SDMPlayer(11).getInfos(RuntimeEnvironment.getApplication()).isEmpty());
    }
}
