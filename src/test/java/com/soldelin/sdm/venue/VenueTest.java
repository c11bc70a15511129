/*
 * Walks from the paid home screen to a venue's screen through the National Cup's matches, one
 * match and its Preview page, then taps the venue name. Each step waits for a screen or page
 * showing the given text. The last checks read capacity, city, founding and a team from the
 * venue's info fragment.
 */
package com.soldelin.sdm.venue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.soldelin.sdm.ScreenTest;
import com.soldelin.sdm.competition.SDMCompetitionFragment;
import com.soldelin.sdm.g.MainActivity;
import com.soldelin.sdm.info.SDMInfoFragment;
import com.soldelin.sdm.match.SDMMatchFragment;
import com.soldelin.sdm.match.SDMTimeMatchesFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNotNull;

/** A venue's screen, opened by a tap on the venue in a match's info. */
@Config(qualifiers = "h1200dp")
public class VenueTest extends ScreenTest {

    @Test
    public void venueScreenShowsItsInfoAndTeams() {
        MainActivity main = paidHome();
        View cup = open(main, competitions(main), "National Cup");
        tap(cup, "Matches");
        // The cup's finished quarter-final, Karun FC v Caspian Athletic at the Central Stadium.
        tap(page(main.findFragment(SDMCompetitionFragment.class), SDMTimeMatchesFragment.class, "Caspian Athletic"), "Caspian Athletic");
        // The match opens on another page; the venue name only shows after Preview is tapped.
        tap(screen(main, SDMMatchFragment.class, "Preview"), "Preview");
        tap(screen(main, SDMMatchFragment.class, "Central Stadium"), "Central Stadium");
        assertNotNull(find(screen(main, SDMVenueFragment.class, "Iran"), "Central Stadium"));
        Fragment venue = main.findFragment(SDMVenueFragment.class);
        page(venue, SDMInfoFragment.class, "78000 people");
        page(venue, SDMInfoFragment.class, "Tehran");
        page(venue, SDMInfoFragment.class, "Founded");
        page(venue, SDMInfoFragment.class, "Alborz United");
    }
}
