/*
 * A user entity that can be filled from two JSON profile shapes and can build a background
 * mobile-number login call. fillFrom picks the shape by which key is present: "publicname" wins
 * over "realname", and JSON with neither leaves the object unchanged. Both fill paths set the
 * identity fields, the name, image, token and creation time, then mark the entity ready and full.
 * vasLoginTask returns an SDMFunction whose apply sends the request and replaces the HTTP status
 * with the server's own result code. Only the token accessors are synchronized on the instance.
 */
package com.soldelin.sdm.user;

import Com.valreto.soldelin.R;

import android.net.Uri;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.SdmUtils;

import java.util.HashMap;

public class SDMUser extends SDMEntity {

    /**
     * Public data
     */
    private String username;
    private String firstName;
    private String lastName;
    private String mail;
    private String mobile;
    private String publicname;
    private long created;
    private boolean isSubscribed;
    /**
     * Private data
     */
    private String token;

    /**
     * Placeholder state for a user that is not logged in. It has id -1, created -1 and empty
     * strings, and the empty token makes SDMUserManager.isLogin report false. The mobile number
     * and public name stay null.
     */
    public SDMUser() {
        super();

        // Initialize basic data
        setId(-1);
        setUsername("");
        ignoreString("");
        setFirstName("");
        setLastName("");
        setToken("");
        setMail("");
        setCreated(-1);
    }

    /**
     * Used by create(), so SDMEntity code can build users from JSON without naming this class.
     */
    public SDMUser(Object json) {
        super(json);
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    @Override
    public SDMEntity create(Object json) {
        return new SDMUser(json);
    }

    @Override
    public void fillFrom(Object json) {
        // A payload that carries both keys, for example {"publicname":..,"realname":..}, takes the
        // public path only.
        if (SdmUtils.optValue(json, "publicname") != null)
            fillFromPublicProfile(json);
        else if (SdmUtils.optValue(json,"realname") != null)
            fillFromRealProfile(json);
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Fills the user from a profile that carries a public name.
     */
    public void fillFromPublicProfile(Object json) {

        setId(SdmUtils.optInt(json, "uid"));
        setUsername(SdmUtils.optString(json, "username"));
        setMail(SdmUtils.optString(json, "mail"));
        setFirstName(SdmUtils.optString(json, "firstname"));
        setLastName(SdmUtils.optString(json, "lastname"));
        setPublicName(SdmUtils.optString(json, "publicname"));
        // The image address is a fixed avatar path with the "picture" value appended, so the
        // payload carries only the file part.
        setImageAddress("https://www.sportsapp.example/sites/default/files/styles/avatar/public/api/files/" + SdmUtils.optString(json, "picture"));
        setToken(SdmUtils.optString(json, "token"));
        setCreated(SdmUtils.optInt(json, "created"));
        // Subscription is true only for a positive "subscribed" value. A value of 0 gives false.
        setSubscribed(SdmUtils.optInt(json, "subscribed") > 0);

        setReady(true);
        setFull(true);
    }

    /**
     * Fills the user from a profile that carries a real name.
     */
    public void fillFromRealProfile(Object json) {
        setId(SdmUtils.optInt(json, "uid"));
        // In this shape the username comes from "name". First and last names are nested as the
        // first element of the field_firstname and field_lastname arrays, each read from its
        // "value" key.
        setUsername(SdmUtils.optString(json, "name"));
        setMail(SdmUtils.optString(json, "mail"));

        Object fnameElement = SdmUtils.optFirstElement(json, "field_firstname");
        Object lnameElement = SdmUtils.optFirstElement(json, "field_lastname");
        setFirstName(SdmUtils.optString(fnameElement, "value"));
        setLastName(SdmUtils.optString(lnameElement, "value"));
        setPublicName(SdmUtils.optString(json, "realname"));

        Object pictureElement = SdmUtils.optValue(json, "picture");
        setImageAddress(SdmUtils.optString(pictureElement, "url"));
        // This shape carries no token, so the token is cleared to empty, and a user filled this
        // way counts as logged out. The subscription flag is not touched and keeps its previous
        // value.
        setToken("");
        setCreated(SdmUtils.optInt(json, "created"));

        setReady(true);
        setFull(true);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSubscribed(boolean isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public void setPublicName(String publicName) {
        this.publicname = publicName;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public long getCreated() {
        return created;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPublicName() {
        return publicname;
    }

    public synchronized String getToken() {
        return token;
    }

    /**
     * The request URL uses the mobile number of the user captured here, URI-encoded. The username
     * copied onto the result comes from the apply argument instead.
     */
    public static synchronized SDMFunction<SDMUser, Response> vasLoginTask(final SDMUser user) {
        return new SDMFunction<SDMUser, Response>(user) {
            @Override
            public Response apply(SDMUser requestUser) {

                // The header map is empty. It is passed along with no body and a retry argument of
                // 5.
                HashMap<String, String> headers = new HashMap<String, String>(2);
                Response response = (new ServerRequester()).requestWithRetry("https://api.sportsapp.example/v3/sdm_users/login/vas?mobile=" + Uri.encode(user.getMobile()),
                        headers, null, 5);
                // HTTP 200 only means the body is parsed, and the code is then overwritten with
                // the JSON "code". Code 200 yields a new SDMUser built from "data". Code 103
                // yields the Integer "uid" from "data". Any other code leaves the response object
                // unset.
                if (response.getCode() == 200) {
                    Object json = (new SdmUtils()).parseJson(response.getMessage());
                    response.setCode(SdmUtils.optInt(json, "code"));
                    if (response.getCode() == 200) {
                        Object dataElement = SdmUtils.optValue(json, "data");
                        SDMUser loggedUser = new SDMUser(dataElement);
                        loggedUser.setUsername(requestUser.getUsername());
                        response.setObject(loggedUser);
                    }
                    else if (response.getCode() == 103) {
                        Object dataElement = SdmUtils.optValue(json, "data");
                        response.setObject(Integer.valueOf(SdmUtils.optInt(dataElement, "uid")));
                    }
                }
                return response;
            }
        };
    }

    @Override
    public int getEmptyImage() {
        // Drawable shown when the user has no image to display.
        return R.drawable.sdm_no_pic;
    }

    public void ignoreString(String s) {
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }
}
