/*
 * Checks that UserSettings persists what it is given: a fresh instance on the application context
 * shows its defaults, and after saveSettings a new instance on the same context reads every
 * changed value back. The test also shows that save() persists a later change on its own.
 */
package com.soldelin.sdm.user;

import android.content.Context;

import com.soldelin.sdm.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UserSettingsTest extends AppTest {
    /** What one screen writes, saved, the next one reads from a new UserSettings; untouched values keep their defaults. */
    @Test
    public void valuesSurviveSaveAndReload() {
        Context context = RuntimeEnvironment.getApplication();
        UserSettings fresh = new UserSettings(context);
        // Defaults: both timestamps 0, notifications on, helpers not yet visited.
        assertEquals(0, fresh.getFirstRunAt());
        assertEquals(0, fresh.getTimestamp());
        assertTrue(fresh.isNotificationEnabled());
        assertFalse(fresh.isMenuHelperVisited());

        fresh.setFirstRunAt(1000);
        fresh.setLaunchCount(4);
        fresh.setLastPausedAt(3000);
        fresh.setSubscriptionTimestamp(2000);
        fresh.setRateAsked(true);
        fresh.setTelegramAsked(true);
        fresh.setNotificationEnabled(false);
        fresh.setMenuHelperVisited(true);
        fresh.setMatchRowHelperVisited(true);
        fresh.setMatchFollowHelperVisited(true);
        fresh.setTeamFollowHelperVisited(true);
        fresh.setPredictionHelperVisited(true);
        fresh.setNotificationSwipeHelperVisited(true);
        fresh.setCompetitionPriorityHelperVisited(true);
        fresh.setFieldStretchHelperVisited(true);
        fresh.saveSettings();

        UserSettings read = new UserSettings(context);
        // Several getters read values set under other names: setLastPausedAt is read back by
        // getLastClosed, setSubscriptionTimestamp by getTimestamp, setRateAsked by isRated, and
        // setTelegramAsked by isReminderShown.
        assertEquals(1000, read.getFirstRunAt());
        assertEquals(4, read.getLaunchCount());
        assertEquals(3000, read.getLastClosed());
        assertEquals(2000, read.getTimestamp());
        assertTrue(read.isRated());
        assertTrue(read.isReminderShown());
        assertFalse(read.isNotificationEnabled());
        assertTrue(read.isMenuHelperVisited() && read.isMatchRowHelperVisited() && read.isMatchFollowHelperVisited()
                && read.isTeamFollowHelperVisited() && read.isPredictionHelperVisited() && read.isNotificationSwipeHelperVisited()
                && read.isCompetitionPriorityHelperVisited() && read.isFieldStretchHelperVisited());

        read.setSubscriptionTimestamp(5000);
        // save() is checked separately from saveSettings, through a third instance.
        read.save();
        assertEquals(5000, new UserSettings(context).getTimestamp());
    }
}
