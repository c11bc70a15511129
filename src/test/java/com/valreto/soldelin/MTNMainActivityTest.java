/*
 * Launches MTNMainActivity with no operator stored. It checks that the main activity SDMShared
 * holds is an MCIMainActivity with an action bar and a five-item navigation set to its last item.
 * It also checks that the screen actually shown is the MCI subscription prompt asking for a phone
 * number, with no matches fragment yet.
 */
package com.valreto.soldelin;

import Com.valreto.soldelin.R;

import android.app.Activity;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.match.SDMMatchesFragment;
import com.valreto.soldelin.mci.MCIMainActivity;
import com.valreto.soldelin.mci.MCISubscriptionActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: the launcher sends a user of no stored operator to MCIMainActivity, which builds its screen and gates it. */
public class MTNMainActivityTest extends AppTest {
    @Test
    public void launcherBuildsTheMainScreenAndGatesItWithTheNumberPrompt() {
        Activity shown = launch(MTNMainActivity.class);
        MCIMainActivity main = (MCIMainActivity) SDMShared.getMainActivity();
        assertNotNull(main.getSupportActionBar());
        assertEquals(5, main.getNavigationView().getItemsCount());
        // Index 4 is the last of the five items.
        assertEquals(4, main.getNavigationView().getCurrentItem());
        assertNull(main.findFragment(SDMMatchesFragment.class));
        assertTrue(shown instanceof MCISubscriptionActivity);
        assertTrue(visibleTexts(shown.getWindow().getDecorView()).contains(shown.getString(R.string.enter_phone)));
    }
}
