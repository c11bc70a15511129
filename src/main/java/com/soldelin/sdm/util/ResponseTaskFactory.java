package com.soldelin.sdm.util;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldelin.sdm.notification.SDMNotification;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Starts the background tasks of likes/follows, incoming notifications and saving to
 * preferences.
 */
public class ResponseTaskFactory {

    /**
     * Sends a connexion create/delete request. The body's code, internal code and "data" (the
     * new id, or the message) reach the callback; the object is never null.
     */
    public void createNetworkTask(final String action, final int connexionItemId, final String entityType,
                                  final int entityId, String userAccessToken, TaskCallback callback) {
        new SDMAsyncReceive<Response>(new SDMFunction<String, Response>(userAccessToken) {
            @Override
            public Response apply(String token) {
                Response response = new ServerRequester()
                        .sendConnexionRequest(action, connexionItemId, entityType, entityId, token)
                        .withParsedData();
                if (response.getObject() == null)
                    response.setObject("");
                return response;
            }
        }, callback).start();
    }

    /**
     * Parses notifications into an ArrayList of SDMNotification as the Response object. With
     * serialized set, rawResponse is the Gson text of such a list (as the service broadcasts it)
     * and the entities are registered; otherwise it is a socket payload whose "code" and "event"
     * become the code and message and whose "data" array holds the notifications.
     */
    public void createNotificationTask(Object rawResponse, TaskCallback callback, final boolean serialized) {
        new SDMAsyncReceive<Response>(new SDMFunction<Object, Response>(rawResponse) {
            @Override
            public Response apply(Object raw) {
                ArrayList<SDMNotification> notifications = new ArrayList<SDMNotification>();
                Response response;
                if (serialized) {
                    @SuppressWarnings("unchecked")
                    ArrayList<SDMNotification> list = (ArrayList<SDMNotification>) SdmUtils.fromJson(String.valueOf(raw),
                            new TypeToken<ArrayList<SDMNotification>>() {}.getType());
                    response = new Response(list != null ? 200 : 500);
                    if (list != null) {
                        for (SDMNotification notification : list) {
                            notification.registerEntities();
                            notifications.add(notification);
                        }
                    }
                } else {
                    response = new Response(SdmUtils.optInt(raw, "code"), SdmUtils.optString(raw, "event"));
                    Object data = SdmUtils.optValue(raw, "data");
                    if (data instanceof JSONArray) {
                        for (int i = 0; i < ((JSONArray) data).length(); i++)
                            notifications.add(new SDMNotification(((JSONArray) data).optJSONObject(i)));
                    }
                }
                response.setObject(notifications);
                return response;
            }
        }, callback).start();
    }

    /**
     * Stores the Gson text of object under key. The text is made on the calling thread, the
     * commit runs in the background.
     */
    public void createSaveTask(Object object, final String key, final SharedPreferences pref) {
        final String json = new Gson().toJson(object);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                pref.edit().putString(key, json).commit();
            }
        });
    }
}
