/*
 * Checks the rules the notification service applies to received changes. SDMNotifications keeps
 * each change id once and orders by created time. It rejects resent or removed versions unless a
 * later one comes. A described player event gets two lines with the score when the home team is
 * known. The service broadcasts and posts an Android notification only for new changes. change
 * builds hub-style JSON, and receive hands a batch to onPostExecute.
 */
package com.soldelin.sdm.notification;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.util.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules: which changes are new, which already seen, and which become an Android notification (its text drawn: native graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SDMNotificationServiceTest extends AppTest {

    /** A change of match 3 as the hub sends it. */
    private static SDMNotification change(int id, int ctype, String oldValue, String newValue, long created) throws Exception {
        // org.json accepts the unquoted keys and single-quoted strings used here, so each change
        // of match 3 reads as one compact literal.
        return new SDMNotification(new JSONObject("{change:{chid:" + id + ",ctype:" + ctype + ",eid:3,field:'home_goal',old:'" + oldValue
                + "',new:'" + newValue + "',created:" + created + "},match:{mid:3,home_tid:2,away_tid:3,status:1,home_goal_full:1,away_goal_full:0},"
                + "teams:{'2':{tid:2,name_en:'Alborz United'},'3':{tid:3,name_en:'Zagros City'}}}"));
    }

    @Test
    public void storeKeepsEachChangeOnceAndTheNewestLast() throws Exception {
        SDMNotifications store = new SDMNotifications(100);
        assertTrue(store.addOrUpdate(change(1, 23, "0", "1", 200)));
        assertTrue(store.addOrUpdate(change(2, 23, "1", "2", 100)));
        // Newest is by created time, not insertion: change 1 (200) beats change 2 (100) though
        // added first.
        assertEquals(1, store.getNewest().getChange().getId());
        // Sent again (a reconnection's past notifications): already seen.
        assertFalse(store.addOrUpdate(change(1, 23, "0", "1", 200)));
        // The rejected copy's created time, 200, is what gets recorded.
        assertEquals(200, store.getLastRejectedAt());
        // A later version replaces it.
        assertTrue(store.addOrUpdate(change(2, 23, "1", "2", 300)));
        assertEquals(2, store.size());
        assertEquals(2, store.getNewest().getChange().getId());
        // Swiped away, it stays away unless a later version comes.
        store.remove(2);
        // After remove, the same version 300 is still rejected, but 400 is later and comes back.
        assertFalse(store.addOrUpdate(change(2, 23, "1", "2", 300)));
        assertTrue(store.addOrUpdate(change(2, 23, "1", "2", 400)));
        assertEquals(2, store.size());
    }

    /** A player's goal reads on two lines with the score; without the match's home team it reads as one line, with no score. */
    @Test
    public void playerEventReadsWithTheScoreWhenTheSidesAreKnown() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String goal = "{change:{chid:20,ctype:20,eid:3,field:'event',old:'',new:'{\"pid\":11,\"tid\":2,\"minute\":\"30\",\"type\":1}',created:100},"
                + "match:{mid:3,home_tid:2,away_tid:3,status:1,home_goal_full:1,away_goal_full:0},player:{pid:11,firstname_en:'Reza',lastname_en:'Karimi'},"
                + "teams:{'2':{tid:2,name_en:'Alborz United'},'3':{tid:3,name_en:'Zagros City'}}}";
        assertTrue(new SDMNotification(new JSONObject(goal)).describe(false, context).contains("\nAlborz United "));
        // A home team id of 0 drops the score line, so the text stays on one line but still names
        // the player.
        String described = new SDMNotification(new JSONObject(goal.replace("home_tid:2", "home_tid:0"))).describe(false, context);
        assertTrue(described, described.contains("Karimi") && !described.contains("\n"));
    }

    @Test
    public void serviceTellsAndShowsOnlyNewChanges() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The token is empty and showNotification is on, so only the path from received changes to
        // notifications is exercised.
        Intent start = new Intent(app, SDMNotificationService.class).putExtra("accessToken", "")
                .putExtra("showNotification", true).putExtra("notifications", "");
        SDMNotificationService service = Robolectric.buildService(SDMNotificationService.class, start).create().startCommand(0, 0).get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shown = shadowOf(manager);
        SDMNotification goal = change(10, 1, "0", "1", 100);

        receive(service, goal);
        assertEquals(1, shown.size());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());

        // Cleared, so the final count covers only what the later receives post.
        manager.cancelAll();
        // The same change again, a goal taken back, and a batch of five or more: no Android notification.
        receive(service, goal);
        // A goal taken back, 1 to 0, is new, yet the broadcast count stays at 1.
        receive(service, change(11, 1, "1", "0", 100));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        // Five new changes in one call give a single broadcast, raising the count to 2, and no
        // Android notification.
        receive(service, change(12, 23, "0", "1", 100), change(13, 23, "0", "1", 100), change(14, 23, "0", "1", 100),
                change(15, 23, "0", "1", 100), change(16, 23, "0", "1", 100));
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        assertEquals(0, shown.size());
    }

    private static void receive(SDMNotificationService service, SDMNotification... notifications) {
        Response response = new Response(200, "notifications");
        response.setObject(new ArrayList<>(Arrays.asList(notifications)));
        // A 200 response carrying the list is handled as if the socket had delivered it.
        service.onPostExecute(response);
    }
}
