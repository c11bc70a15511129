package com.soldelin.sdm.match;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.match.model.SDMMatches;
import com.soldelin.sdm.view.SDMEntityFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The day a match falls on: home's pages of days run from 03:00 to 03:00, weeks from Saturday. */
public class SDMMatchesPagerAdapterTest extends AppTest {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dayAndWeekRanges() {
        // In the device's zone it is now about 01:30: that still belongs to the day before.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int offset = (90 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 2160) % 1440 - 720;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Fragment host = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(host, "host").commitNow();
        SDMMatchesPagerAdapter pages = new SDMMatchesPagerAdapter(host);
        long now = System.currentTimeMillis() / 1000;

        long[] yesterday = range(pages, 2), tomorrow = range(pages, 4), preWeek = range(pages, 0), thisWeek = range(pages, 1), nextWeek = range(pages, 5);
        // Today lies between yesterday and tomorrow: from 03:00 of the day before (22.5 hours ago) for a day.
        long todayStart = yesterday[1], todayEnd = tomorrow[0];
        assertTrue(now - todayStart > 22 * 3600 && now - todayStart < 23 * 3600);
        assertEquals(86400, todayEnd - todayStart);
        assertEquals(86400, yesterday[1] - yesterday[0]);
        assertEquals(86400, tomorrow[1] - tomorrow[0]);
        assertEquals(3, local(todayStart).get(Calendar.HOUR_OF_DAY));
        // This week holds today and starts on Saturday 03:00; the weeks before and after adjoin it.
        assertTrue(thisWeek[0] <= todayStart && todayEnd <= thisWeek[1]);
        assertEquals(7 * 86400, thisWeek[1] - thisWeek[0]);
        assertEquals(Calendar.SATURDAY, local(thisWeek[0]).get(Calendar.DAY_OF_WEEK));
        assertEquals(3, local(thisWeek[0]).get(Calendar.HOUR_OF_DAY));
        assertEquals(thisWeek[0], preWeek[1]);
        assertEquals(thisWeek[1], nextWeek[0]);
    }

    private static long[] range(SDMMatchesPagerAdapter pages, int position) {
        SDMMatches matches = (SDMMatches) ((SDMEntityFragment) pages.getItem(position)).getEntity();
        return new long[]{matches.getStartTime(), matches.getEndTime()};
    }

    private static Calendar local(long seconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        return c;
    }
}
