package com.soldelin.sdm.notification;

import android.content.Intent;

import com.soldelin.sdm.AppTest;
import com.soldelin.sdm.user.SDMUser;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** SDMNotificationService connects to the notification stand-in through the setting and receives what it pushes. */
public class NotificationServiceTest extends AppTest {
    @Test
    public void serviceReceivesAPushedNotification() {
        SDMUser user = new SDMUser();
        user.setMobile("09120009001");
        String token = ((SDMUser) SDMUser.vasLoginTask(user).apply().getObject()).getToken();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SDMNotificationService.class)
                .putExtra("notifications", "").putExtra("accessToken", token);
        SDMNotificationService service = Robolectric.buildService(SDMNotificationService.class, start).create().startCommand(0, 1).get();
        try {
            waitUntil("the token accepted", new Callable<Boolean>() {
                public Boolean call() {
                    return broadcast("connectionStatus").contains("connectionEstablished");
                }
            });
            JSONObject change = (JSONObject) servers.notifications.push(3, 23, "status", "1", "2", -1).get("change");
            final String id = "\"id\":" + change.get("chid");
            waitUntil("the pushed notification", new Callable<Boolean>() {
                public Boolean call() {
                    return broadcast("notifications").contains(id);
                }
            });
        } finally {
            service.disconnect();
        }
    }

    /** A start while the socket still connects replaces it: one connection; the service destroyed closes it. */
    @Test
    public void serviceKeepsOneConnectionAndClosesItWhenDestroyed() {
        SDMUser user = new SDMUser();
        user.setMobile("09120009002");
        final String token = ((SDMUser) SDMUser.vasLoginTask(user).apply().getObject()).getToken();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SDMNotificationService.class)
                .putExtra("notifications", "").putExtra("accessToken", token);
        ServiceController<SDMNotificationService> service = Robolectric.buildService(SDMNotificationService.class, start).create()
                .startCommand(0, 1).startCommand(0, 2);
        final long settled = System.currentTimeMillis() + 1500;
        waitUntil("the connections settled", new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > settled && servers.notifications.clients(token) > 0;
            }
        });
        assertEquals(1, servers.notifications.clients(token));
        service.destroy();
        waitUntil("the connection closed", new Callable<Boolean>() {
            public Boolean call() {
                return servers.notifications.clients(token) == 0;
            }
        });
    }

    /** The values under key of the service's broadcasts so far. */
    private static String broadcast(String key) {
        StringBuilder values = new StringBuilder();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            values.append(intent.getStringExtra(key)).append('\n');
        return values.toString();
    }
}
