/*
 * Fetches announcements from the server on background AsyncTasks: one request lists the active
 * announcement keys, and another loads a single announcement by key. Each task calls the caller's
 * TaskCallback before and after the work, and hands back the Response with its object set to the
 * parsed result. A Response counts as successful only if both the HTTP status and the "code" field
 * in the JSON body are 200.
 */
package com.soldelin.sdm.announcement;

import android.os.AsyncTask;
import android.util.Log;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.TaskCallback;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AnnouncementFetcher {
    /**
     * Starts the task at once and returns it already running. On the thread pool executor it may
     * run in parallel with fetchAnnouncement tasks. The callback's onPreExecute and onPostExecute
     * run on the UI thread.
     */
    public AsyncTask<Void, Void, Response> fetchList(TaskCallback callback) {
        final AnnouncementFetcher fetcher = this;
        AsyncTask<Void, Void, Response> task =
                new AsyncTask<Void, Void, Response>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        callback.onPreExecute();
                    }

                    @Override
                    protected Response doInBackground(Void... params) {
                        // Thread.MAX_PRIORITY is 10, so this sets priority 5, the normal level.
                        Thread.currentThread().setPriority(Thread.MAX_PRIORITY / 2);
                        ArrayList<String> announcementList = new ArrayList<>();
                        Response response = fetcher.requestList();
                        JSONParser parser = new JSONParser();
                        // On an HTTP failure or a ParseException, nothing is added, and the
                        // callback still receives the list, which is then empty.
                        if (response.getCode() == 200) {
                            try {
                                Object ob = parser.parse(response.getMessage());
                                Log.d("fetchAnnouncementList", ((JSONObject) ob).toJSONString());
                                int code = SdmUtils.optInt(ob, "code");
                                // A body code other than 200 replaces the HTTP code in the
                                // Response. Callers that check getCode() then see the server's
                                // failure code even though the HTTP request succeeded.
                                if (code == 200) {
                                    Object data = SdmUtils.optValue(ob, "data");
                                    Iterator<String> anniIterator = SdmUtils.jsonKeys(data);
                                    while (anniIterator != null && anniIterator.hasNext()) {
                                        String valueTitle = anniIterator.next();
                                        // only keys whose value is 1 are kept
                                        boolean active = SdmUtils.optInt(data, valueTitle) == 1;
                                        if (active) {
                                            announcementList.add(valueTitle);
                                        }
                                    }
                                } else {
                                    response.setCode(code);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // The object is always an ArrayList, even on failure. AnnouncementHandler
                        // uses that type to tell a list result from a single announcement.
                        response.setObject(announcementList);
                        return response;
                    }

                    @Override
                    protected void onPostExecute(Response response) {
                        super.onPostExecute(response);
                        callback.onPostExecute(response);
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Follows the same task pattern as fetchList. The result object is an Announcement on success
     * and null otherwise, so a caller that dispatches on the object's type ignores failures.
     */
    public AsyncTask<Void, Void, Response> fetchAnnouncement(final String name, TaskCallback callback) {
        final AnnouncementFetcher fetcher = this;
        AsyncTask<Void, Void, Response> task =
                new AsyncTask<Void, Void, Response>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        callback.onPreExecute();
                    }

                    @Override
                    protected Response doInBackground(Void... params) {
                        Thread.currentThread().setPriority(Thread.MAX_PRIORITY / 2);
                        Response response = fetcher.requestAnnouncement(name);
                        JSONParser parser = new JSONParser();
                        Announcement announcement = null;
                        if (response.getCode() == 200) {
                            try {
                                Object ob = parser.parse(response.getMessage());
                                Log.d("fetchAnnouncement", ((JSONObject) ob).toJSONString());
                                int code = SdmUtils.optInt(ob, "code");
                                // Only the "data" object is handed to the Announcement
                                // constructor, which reads name, type, title and content from it.
                                if (code == 200) {
                                    Object data = SdmUtils.optValue(ob, "data");
                                    announcement = new Announcement(data);
                                } else{
                                    response.setCode(code);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // On an HTTP failure, a body code other than 200 or a parse error, this
                        // sets null, leaving the announcement unset.
                        response.setObject(announcement);
                        return response;
                    }

                    @Override
                    protected void onPostExecute(Response response) {
                        super.onPostExecute(response);
                        callback.onPostExecute(response);
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    /**
     * Builds the list URL from the shared announcement endpoint, formatted with a fixed locale so
     * the device language cannot change the result. The request is opened and read synchronously,
     * so it must run off the UI thread, as doInBackground does.
     */
    private Response requestList() {
        String urlFormat = "https://api.service.example/v1/announcements/%s/list";
        String url = String.format(Locale.US, urlFormat, SDMShared.getAnnouncementEndpoint());
        Log.d(AnnouncementFetcher.class.getSimpleName(), url);
        HttpURLConnection connection = new SdmUtils().openGetConnection(url, null);
        return new ServerRequester().parseResponseWithMessage(connection);
    }

    /**
     * The name is inserted into the path as given, without any encoding step.
     */
    private Response requestAnnouncement(String name) {
        String urlFormat = "https://api.service.example/v1/announcements/%s/%s";
        String url = String.format(Locale.US, urlFormat, SDMShared.getAnnouncementEndpoint(), name);
        Log.d(AnnouncementFetcher.class.getSimpleName(), url);
        HttpURLConnection connection = new SdmUtils().openGetConnection(url, null);
        return new ServerRequester().parseResponseWithMessage(connection);
    }
}
