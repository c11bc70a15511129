/*
 * Makes HTTP calls and maps each outcome to a numeric Response code. sendConnexionRequest builds a
 * create or delete URL and passes it to requestWithRetry. requestWithRetry opens a connection
 * through SdmUtils, using GET when params is null and POST otherwise, then parses the reply with
 * parseResponse and repeats the attempt on failure. The parse methods turn a one-character 200
 * body into codes 501–503 and local failures into 504 or 500, and getErrorMessageResId maps those
 * codes to string resources. No instance state is kept, so a fresh instance per call works.
 */
package com.soldelin.sdm.util;

import Com.valreto.soldelin.R;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

public class ServerRequester {

    /**
     * Any action other than "create" or "delete" leaves the URL empty, and that empty URL is still
     * requested. params stays null, so the request is always a GET carrying the token. Locale.US
     * keeps the digits ASCII, so create with 3, "page" and 17 yields the query
     * ctype=3&etype=page&eid=17.
     */
    public Response sendConnexionRequest(String action, int connexionItemId,
                                         String EntityType, int EntityId, String userAccessToken) {
        String url;
        HashMap<String, String> params = null;
        if (action.equals("create")) {
            url = "https://api.example/v2/connexions/create?" +
                    "ctype=%d&etype=%s&eid=%d";
            url = String.format(Locale.US, url, connexionItemId, EntityType, EntityId);

        } else if (action.equals("delete")) {
            url = "https://api.example/v2/connexions/delete?" +
                    "ctype=%d&etype=%s&eid=%d";
            url = String.format(Locale.US, url, connexionItemId, EntityType, EntityId);
        } else {
            url = "";
        }
        return requestWithRetry(url, params, userAccessToken, 5);
    }

    /**
     * The connection is disconnected in finally on every path, so callers must not reuse it. A
     * null connection throws inside the try and ends as 500, and an IOException such as a timeout
     * becomes 504, which requestWithRetry treats as retryable.
     */
    public Response parseResponse(HttpURLConnection urlConnection) {
        Response response;
        try {
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = urlConnection.getInputStream();
                Reader in = new InputStreamReader(inputStream);
                int numRead;
                int size = 64 * 1024; // 64K chars
                char[] buffer = new char[size];
                StringBuilder out = new StringBuilder();
                // Reads the whole body in chunks of up to 64K chars until read returns -1,
                // decoding with the platform default charset.
                while ((numRead = in.read(buffer)) > 0) {
                    out.append(buffer, 0, numRead);
                }
                // A one-character body is the server signalling a status: "3" becomes 503, "4"
                // becomes 502, and any other single character becomes 501, with the body dropped.
                // An empty body or a longer one becomes 200 carrying the text.
                if (out.length() == 1) {
                    switch (out.toString()) {
                        case "3":
                            response = new Response(503);
                            break;
                        case "4":
                            response = new Response(502);
                            break;
                        default:
                            response = new Response(501);
                            break;
                    }
                } else {
                    response = new Response(200, out.toString());
                }
                String tag = getClass().getSimpleName();
                Log.d(tag, "Data loaded for " + urlConnection.getURL());
            } else {
                // A status other than 200 is passed through together with the server's reason
                // phrase.
                response = new Response(responseCode, urlConnection.getResponseMessage());
            }
        } catch (IOException e) {
            e.printStackTrace();
            response = new Response(504);
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }

    /**
     * Works like parseResponse but keeps the one-character body as the message. Every exception,
     * IOException included, becomes 500 with an empty message, so a 504 never comes from here.
     */
    public Response parseResponseWithMessage(HttpURLConnection urlConnection) {
        Response response;
        try {
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = urlConnection.getInputStream();
                Reader in = new InputStreamReader(inputStream);
                int numRead;
                int size = 64 * 1024; // 64K chars
                char[] buffer = new char[size];
                StringBuilder out = new StringBuilder();
                while ((numRead = in.read(buffer)) > 0) {
                    out.append(buffer, 0, numRead);
                }
                if (out.length() == 1) {
                    switch (out.toString()) {
                        case "3":
                            response = new Response(503, out.toString());
                            break;
                        case "4":
                            response = new Response(502, out.toString());
                            break;
                        default:
                            response = new Response(501, out.toString());
                            break;
                    }
                } else {
                    response = new Response(200, out.toString());
                }
                String tag = getClass().getSimpleName();
                Log.d(tag, "Data loaded");
            } else {
                response = new Response(responseCode, urlConnection.getResponseMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = new Response(500, "");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }

    /**
     * Makes up to retryCount attempts and stops at the first response that is not 504 from a
     * non-null connection. After every failed attempt, including the last, it sleeps 1 s. With
     * retryCount 5 and five 504s, it returns the last 504 after about 5 s; with retryCount 0 it
     * returns null.
     */
    public Response requestWithRetry(String url, HashMap<String, String> params, String userAccessToken, int retryCount) {
        HttpURLConnection connection;
        Response response = null;
        for (int i = 0; i < retryCount; i++) {
            if (params == null) {
                connection = new SdmUtils().openGetConnection(url, userAccessToken);
            } else {
                connection = new SdmUtils().openPostConnection(url, params);
            }
            response = new ServerRequester().parseResponse(connection);
            // A null connection has already been turned into 500 by parseResponse, so this check
            // is what makes that case retry.
            if (connection != null && response.getCode() != 504) {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Interrupted (a cancelled load): no more attempts, and the flag stays set.
                Thread.currentThread().interrupt();
                break;
            }
        }

        return response;
    }

    /**
     * 500 and 504 share the no-connection message. Every other code, including 200, returns -1,
     * which is not a resource id and must be checked before use.
     */
    public static synchronized int getErrorMessageResId(int code) {
        switch (code) {
            case 500:
                return R.string.sdm_error_no_connection;
            case 501:
                return R.string.sdm_error_server_unavailable;
            case 502:
                return R.string.sdm_error_server_maintenance;
            case 503:
                return R.string.sdm_error_access_denied;
            case 504:
                return R.string.sdm_error_no_connection;
            default:
                return -1;
        }
    }
}
