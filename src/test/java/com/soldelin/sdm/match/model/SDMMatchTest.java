package com.soldelin.sdm.match.model;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.notification.NotificationController;
import com.soldelin.sdm.user.SDMUserManager;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules the match list and the match screen rest on: score text, live state and the day of a match. */
public class SDMMatchTest extends AppTest {
    // 2026-12-17 18:00 UTC, a Thursday
    static final long EVENING = 1797530400L;
    private final Context context = RuntimeEnvironment.getApplication();
    private TimeZone zone;

    @Before
    public void init() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:30"));
        SDMShared.init(SDMUserManager.class, NotificationController.class, context);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static SDMMatch match(String fields) throws Exception {
        return new SDMMatch(new JSONParser().parse("{\"mid\": 1, \"home_tid\": 1, \"away_tid\": 2, \"kick_off\": " + EVENING + ", " + fields + "}"));
    }

    /** The score as the list shows it (away first), and where it is bold. */
    private String score(SDMMatch m, int showingTeamId, boolean homeFirst) {
        Spanned s = m.getScoreText(showingTeamId, homeFirst, context);
        StyleSpan[] bold = s.getSpans(0, s.length(), StyleSpan.class);
        String text = s.toString();
        if (bold.length == 1 && bold[0].getStyle() == Typeface.BOLD && s.getSpanEnd(bold[0]) > s.getSpanStart(bold[0]))
            text = text.substring(0, s.getSpanStart(bold[0])) + "*" + text.substring(s.getSpanStart(bold[0]), s.getSpanEnd(bold[0])) + "*" + text.substring(s.getSpanEnd(bold[0]));
        return text;
    }

    @Test
    public void scoreText() throws Exception {
        // Penalties decide and are shown after a draw; the winner's score is bold.
        SDMMatch shootOut = match("\"status\": 2, \"home_goal_full\": 1, \"away_goal_full\": 1, \"home_goal_penalty\": 4, \"away_goal_penalty\": 3");
        assertEquals("3 p *4*", score(shootOut, -1, false));
        assertEquals("*[4]* p 3", score(shootOut, 1, true));
        assertEquals(1, shootOut.getWinnerTid());
        // Extra time, then full time; the team shown is in brackets.
        assertEquals("*3* e 2", score(match("\"status\": 2, \"home_goal_full\": 2, \"away_goal_full\": 2, \"home_goal_extra\": 2, \"away_goal_extra\": 3"), -1, false));
        SDMMatch live = match("\"status\": 1, \"minute\": \"30\", \"home_goal_full\": 0, \"away_goal_full\": 2");
        assertEquals("*[2]*   0", score(live, 2, false));
        assertEquals("0   *2*", score(live, -1, true));
        assertArrayEquals(new String[]{"0", "2", ""}, live.getScoreTexts());
        SDMMatch draw = match("\"status\": 2, \"home_goal_full\": 1, \"away_goal_full\": 1");
        assertEquals("1   1", score(draw, -1, false));
        assertEquals(-1, draw.getWinnerTid());
        // Before kick-off: its time in the device's zone (21:30 at +03:30), hour and minutes apart.
        SDMMatch coming = match("\"status\": 0");
        assertEquals("21:30", score(coming, -1, false));
        assertArrayEquals(new String[]{"30", "21", ":"}, coming.getScoreTexts());
        assertEquals(context.getString(R.string.sdm_match_postponed), score(match("\"status\": 4"), -1, false));
    }

    @Test
    public void liveMinute() throws Exception {
        assertArrayEquals(new int[]{45, 90}, minute("\"HT\""));
        assertArrayEquals(new int[]{60, 90}, minute("\"60\""));
        assertArrayEquals(new int[]{90, 90}, minute("\"93\""));
        assertArrayEquals(new int[]{100, 120}, minute("\"100\""));
        assertArrayEquals(new int[]{120, 120}, minute("\"130\""));
        // Only a live match shows its minute.
        FrameLayout progress = progressView();
        match("\"status\": 2").bindMatchViews(null, null, new TextView(context), new TextView(context), false, progress, context);
        assertEquals(View.GONE, progress.getVisibility());
    }

    /** Progress and maximum of the minute shown for a live match at the given minute. */
    private int[] minute(String minute) throws Exception {
        FrameLayout progress = progressView();
        match("\"status\": 1, \"minute\": " + minute).bindMatchViews(null, null, null, new TextView(context), false, progress, context);
        assertEquals(View.VISIBLE, progress.getVisibility());
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.progress_bar);
        assertEquals("" + bar.getProgress(), ((TextView) progress.findViewById(R.id.progress_text)).getText().toString());
        return new int[]{bar.getProgress(), bar.getMax()};
    }

    private FrameLayout progressView() {
        FrameLayout progress = new FrameLayout(context);
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setId(R.id.progress_bar);
        TextView text = new TextView(context);
        text.setId(R.id.progress_text);
        progress.addView(bar);
        progress.addView(text);
        return progress;
    }

    static final String DAY = "{\"data\": {\"matches\": {"
            // live since 17:30 UTC (21:00 local), 1-0
            + "\"1\": {\"mid\": 1, \"rid\": 10, \"kick_off\": " + (EVENING - 1800) + ", \"status\": 1, \"minute\": \"31\", \"home_tid\": 1, \"away_tid\": 2, \"home_goal_full\": 1, \"away_goal_full\": 0},"
            // 21:30 and 23:00 local, the same day; 00:30 local, the next day
            + "\"2\": {\"mid\": 2, \"rid\": 10, \"kick_off\": " + EVENING + ", \"status\": 0, \"home_tid\": 3, \"away_tid\": 4},"
            + "\"3\": {\"mid\": 3, \"rid\": 10, \"kick_off\": " + (EVENING + 5400) + ", \"status\": 0, \"home_tid\": 1, \"away_tid\": 4},"
            + "\"4\": {\"mid\": 4, \"rid\": 10, \"kick_off\": " + (EVENING + 10800) + ", \"status\": 0, \"home_tid\": 2, \"away_tid\": 3}},"
            + "\"competitions\": {\"5\": {\"coid\": 5, \"name_en\": \"Pro League\", \"name_fa\": \"\"}},"
            + "\"rid2coid\": {\"10\": \"5\"}, \"rid2name\": {\"10\": \"week 8\"}}}";

    @Test
    public void liveMatchesAndDays() throws Exception {
        SDMMatches day = new SDMMatches(new long[]{0, 0});
        day.fillFrom(DAY);
        day.setFull(true);
        // Live matches are listed in a group of their own too, which shows the competition in place of a date.
        SDMCompetition liveGroup = (SDMCompetition) day.getCompetitions().get(9999999);
        SDMCompetition league = (SDMCompetition) day.getCompetitions().get(5);
        assertEquals(1, liveGroup.getMatchCount());
        assertEquals(1, liveGroup.getMatchAt(0).getId());
        assertEquals("Pro League", dateRow(liveGroup, 0));
        // In its competition: live first, then the latest kick-off first; a date row where the day changes.
        assertEquals(4, league.getMatchCount());
        assertEquals(null, dateRow(league, 0));
        assertEquals(4, league.getMatchAt(1).getId());
        assertNotNull(dateRow(league, 1));
        assertEquals(3, league.getMatchAt(2).getId());
        assertNotNull(dateRow(league, 2));
        assertEquals(2, league.getMatchAt(3).getId());
        assertEquals(null, dateRow(league, 3));
        assertEquals("Week 8", league.getComplementaryName());

        // The live refresh: a goal is marked; a live match no longer live has finished.
        SDMMatches refresh = new SDMMatches(new long[]{0, 0});
        refresh.fillFrom(DAY.replace("\"minute\": \"31\", \"home_tid\": 1, \"away_tid\": 2, \"home_goal_full\": 1", "\"minute\": \"32\", \"home_tid\": 1, \"away_tid\": 2, \"home_goal_full\": 2"));
        day.mergeFrom(refresh);
        SDMMatch live = SDMShared.getMatch(1);
        assertTrue(live.isPlaying());
        assertEquals("0   *2*", score(live, -1, false));
        assertTrue(live.isGoalScored());
        day.mergeFrom(new SDMMatches("{\"data\": {\"matches\": {}}}"));
        assertTrue(live.isFinished());
        assertFalse(SDMShared.getMatch(2).isFinished());
    }

    /** Events group by minute in order; stoppage time ("45+2") counts in its minute. */
    @Test
    public void eventsGroupByMinute() throws Exception {
        List<List<SDMEvent>> groups = new SDMEvent().buildEventGroups((JSONArray) new JSONParser().parse("[{\"pid\": 5, \"tid\": 1, \"minute\": \"45+2\", \"type\": 1},"
                + " {\"pid\": 6, \"tid\": 2, \"minute\": \"12\", \"type\": 2}, {\"pid\": 7, \"tid\": 2, \"minute\": \"45\", \"type\": 2}]"), 1);
        assertEquals(2, groups.size());
        assertEquals(6, groups.get(0).get(0).getPid());
        assertEquals(Arrays.asList(45, 45), Arrays.asList(groups.get(1).get(0).getMinute(), groups.get(1).get(1).getMinute()));
    }

    /** The date row above a match of a group: its text, or null when it has none. */
    private String dateRow(SDMCompetition group, int index) {
        TextView date = new TextView(context);
        group.getMatchAt(index).bindMatchViews(index == 0 ? null : group.getMatchAt(index - 1), group, null, date, false, progressView(), context);
        return date.getVisibility() == View.VISIBLE ? date.getText().toString() : null;
    }
}
