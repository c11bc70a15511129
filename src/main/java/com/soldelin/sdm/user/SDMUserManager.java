/*
 * Holds the current user and any pending sign-up data. Each is persisted as Gson JSON in its own
 * SharedPreferences file, and the session token is refreshed in the background. The constructor
 * registers with the dispatcher, loads the stored user, then calls extendToken, so isLogin sees
 * the restored token. A dispatched SDMUser replaces the current user and is saved at once.
 * Extension results return through onPostExecute, where a 401 logs the user out. Sign-up data is
 * loaded lazily on first access.
 */
package com.soldelin.sdm.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMAsyncReceive;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SDMSubscribe;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.TaskCallback;

public class SDMUserManager implements TaskCallback {

    /**
     * The token goes to requestWithRetry as its third argument, with no header map.
     */
    public static final String SDM_EXTEND_TOKEN_URL = "https://api.sportsapp.example/v2/sdm_users/token/extend";

    private SDMUser user;
    private SDMUser userSignUpData;
    private Context context;
    private SDMAsyncReceive extendTokenTask;

    public SDMUserManager(final Context context) {
        this.context = context;
        SDMShared.getDispatcher().register(this);
        loadUser();
        this.extendToken();
    }

    private synchronized void loadUser() {
        // Load SDMUser from preferences
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("SDMUser", Context.MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("information", "");
        // If fromJson returns null, a default SDMUser is used, so getUser does not return null
        // after construction.
        SDMUser lastUser = SdmUtils.fromJson(jsonString, SDMUser.class);
        if (lastUser == null)
            lastUser = new SDMUser();
        this.setUser(lastUser);
    }

    private synchronized void loadUserSignUpData() {
        // Load SDMUser from preferences
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("SDMSignUp", Context.MODE_PRIVATE);
        String jsonString = sharedPreferences.getString("data", "");
        SDMUser lastUser = SdmUtils.fromJson(jsonString, SDMUser.class);
        // A stored entry with id 0 or less is replaced by a fresh default. This covers the default
        // user written by clearUserSignUpData, whose id is -1.
        if (lastUser == null || lastUser.getId() <= 0)
            lastUser = new SDMUser();
        this.setUserSignUpData(lastUser);
    }

    public synchronized void clearUserSignUpData() {
        this.setUserSignUpData(new SDMUser());
        this.saveUserSignUpData();
    }

    public synchronized void extendToken() {

        // Cancel last extend task
        if (this.extendTokenTask != null)
            this.extendTokenTask.cancel(true);

        // When logged out, the previous task is still cancelled but no new one starts, and
        // extendTokenTask keeps pointing at the cancelled task.
        if (this.isLogin()) {

            // The token is captured when the function is built, so a later setUser does not change
            // what this request sends.
            SDMFunction<String, Response> callFunction = new SDMFunction<String, Response>(this.user.getToken()) {
                @Override
                public Response apply(String token) {
                    Response response = (new ServerRequester()).requestWithRetry(SDM_EXTEND_TOKEN_URL, null, token, 5);
                    // The HTTP status is replaced by the JSON "code", which is what onPostExecute
                    // branches on. The placeholder object only marks the response as filled.
                    response.setCode(SdmUtils.optInt((new SdmUtils()).parseJson(response.getMessage()), "code"));
                    response.setObject(new Object());
                    return response;
                }
            };

            SDMAsyncReceive callTask = new SDMAsyncReceive<Response>(callFunction, SDMUserManager.this);
            callTask.start();
            // Stored so that the next extendToken can cancel it and onPostExecute can check its
            // cancelled flag.
            this.extendTokenTask = callTask;
        }
    }

    public synchronized SDMUser getUser() {
        return this.user;
    }

    public synchronized SDMUser getUserSignUpData() {
        // Lazy load: the preference file is read only on first access, or again after
        // setUserSignUpData(null).
        if (this.userSignUpData == null)
            this.loadUserSignUpData();
        return this.userSignUpData;
    }

    public synchronized boolean isLogin() {
        // Login state rests only on the token: a non-empty token means logged in, whatever the
        // other fields hold.
        return this.getUser() != null && this.getUser().getToken().length() > 0;
    }

    public boolean isSubscribed() {
        return this.getUser() != null && this.getUser().isSubscribed();
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public synchronized void onPostExecute(Object object) {
        // Results are ignored when no task is recorded or the recorded task was cancelled.
        if (SDMUserManager.this.extendTokenTask != null && !SDMUserManager.this.extendTokenTask.isCancelled()) {
            Response response = (Response)object;
            if (response.getCode() == 200)
                Log.d(SDMUserManager.this.getClass().getSimpleName(), "Token extended.");
            else if (response.getCode() == 401) {
                // A 401 means the stored token is no longer accepted, so the shared logout runs.
                SDMShared.logout();
                Log.d(SDMUserManager.this.getClass().getSimpleName(), "Token expired / unauthorized access");
            }
            else
                Log.d(SDMUserManager.this.getClass().getSimpleName(), "Token extension failed (code: " + response.getCode() + ")");
        }
    }

    @SDMSubscribe(type = SDMUser.class)
    public synchronized void onUserDispatched(SDMUser user) {
        // Save SDMUser in preferences
        this.setUser(user);
        // Saved right after replacing, so the stored JSON always follows the latest dispatched
        // user.
        this.saveUser();
    }

    public synchronized void saveUser() {
        // Save SDMUser in preferences with JSON format
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("SDMUser", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        Gson gson = new Gson();
        String userJson = gson.toJson(getUser());
        sharedPreferencesEditor.putString("information", userJson);
        // commit writes synchronously while holding this manager's lock.
        sharedPreferencesEditor.commit();
    }

    public synchronized void saveUserSignUpData() {
        // Save SDMUser in preferences with JSON format
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("SDMSignUp", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        Gson gson = new Gson();
        // Gson serializes the fields of the object, so the stored JSON can be read back by
        // loadUserSignUpData through SdmUtils.fromJson.
        String userJson = gson.toJson(this.userSignUpData);
        sharedPreferencesEditor.putString("data", userJson);
        sharedPreferencesEditor.commit();
    }

    public synchronized void setUser(SDMUser user) {
        this.user = user;
    }

    public synchronized void setUserSignUpData(SDMUser userSignUpData) {
        this.userSignUpData = userSignUpData;
    }
}
