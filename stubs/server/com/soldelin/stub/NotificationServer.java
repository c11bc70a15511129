/*
 * Stand-in for the notification hub (socket.io on port 8586) that SDMNotificationService connects to. It checks the
 * token the service submits ("submit_token", answered on "sdm_report" with code 200, or 401 and code_internal 3 for
 * an unknown token) and answers "past_notifications" and "check_notifications" (a time in seconds) with the changes
 * of the matches the user follows, on the events "past_notifications" and "notifications", each as
 * {"code":200,"event":<event>,"data":[{"change":{..},"match":{..},"teams":{..},"player":{..}},..]}.
 * push(...) sends a new change to every connected client.
 */
package com.soldelin.stub;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NotificationServer {
    final SocketIOServer server;
    final DataServer data;

    NotificationServer(int port, final DataServer data) {
        this.data = data;
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addEventListener("submit_token", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String token, AckRequest ack) {
                boolean known = data.user(token) != null;
                if (known) client.set("token", token);
                client.sendEvent("sdm_report", DataServer.o("code", known ? 200 : 401, "code_internal", known ? 0 : 3, "event", "submit_token"));
            }
        });
        server.addEventListener("past_notifications", Object.class, new DataListener<Object>() {
            @Override
            public void onData(SocketIOClient client, Object none, AckRequest ack) {
                answer(client, "past_notifications", 0);
            }
        });
        server.addEventListener("check_notifications", Long.class, new DataListener<Long>() {
            @Override
            public void onData(SocketIOClient client, Long since, AckRequest ack) {
                answer(client, "notifications", since);
            }
        });
        server.start();
    }

    public static NotificationServer start(int port, DataServer data) {
        return new NotificationServer(port, data);
    }

    void answer(SocketIOClient client, String event, long since) {
        JSONObject u = data.user((String) client.get("token"));
        if (u != null) client.sendEvent(event, DataServer.o("code", 200, "event", event, "data", data.notifications(u, since)));
    }

    /** Sends a change of match mid (ctype as SDMChange reads it; player pid or -1) to every connected client. */
    public JSONObject push(long mid, int ctype, String field, String oldValue, String newValue, long pid) {
        JSONArray list = new JSONArray();
        list.add(data.push(mid, ctype, field, oldValue, newValue, pid));
        server.getBroadcastOperations().sendEvent("notifications", DataServer.o("code", 200, "event", "notifications", "data", list));
        return (JSONObject) list.get(0);
    }

    public void stop() {
        server.stop();
    }
}
