package com.soldelin.sdm.util.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.player.SDMPlayer;
import com.valreto.soldelin.MTNMainActivity;

import org.json.simple.parser.JSONParser;
import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The field of a match (portrait, home below): each player in the cell of his pitch position, in either half, for each match shown. */
public class FieldLayoutTest extends AppTest {
    private static SDMMatch match(int mid, String squads) throws Exception {
        return new SDMMatch(new JSONParser().parse("{\"match\": {\"mid\": " + mid + ", \"home_tid\": 1, \"away_tid\": 2, \"status\": 2},"
                + " \"match_squads\": [" + squads + "]}"));
    }

    /** Player pid of team tid at the pitch position, with pid as his shirt number. */
    private static String squad(int pid, int tid, String position) {
        return "{\"pid\": " + pid + ", \"tid\": " + tid + ", \"pitch_position\": \"" + position + "\", \"snumber\": " + pid + "}";
    }

    @Test
    public void eachPlayerShowsInTheCellOfHisPosition() throws Exception {
        launch(MTNMainActivity.class);
        Activity main = SDMShared.getMainActivity();
        for (String[] player : new String[][]{{"31", "Amini"}, {"32", "Bagheri"}, {"33", "Chavoshi"}})
            SDMShared.addPlayer(new SDMPlayer(new JSONParser().parse("{\"pid\": " + player[0] + ", \"lastname_en\": \"" + player[1] + "\"}")));
        FieldLayout field = new FieldLayout(main, null);
        main.addContentView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The away half is the mirrored one: its left back, with nobody on the right, still has his cell.
        field.setMatch(match(1, squad(31, 2, "D1 L") + ", " + squad(32, 1, "GK C")));
        idle();
        List<String> shown = visibleTexts(field);
        assertTrue(shown.toString(), shown.contains("31 Amini") && shown.contains("32 Bagheri"));
        // Another match: its players get the cells of their positions, the first match's are gone.
        field.setMatch(match(2, squad(33, 1, "A R")));
        idle();
        shown = visibleTexts(field);
        assertTrue(shown.toString(), shown.contains("33 Chavoshi"));
        assertFalse(shown.toString(), shown.contains("31 Amini"));
    }
}
