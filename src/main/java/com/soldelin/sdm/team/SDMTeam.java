/*
 * Holds a team's identity, contact details, country, venue and like and follow counts, filled from
 * a JSON-like object and turned into info rows for display. fillFrom picks the full or the basic
 * parse depending on whether the source has a "country" key. The loader from createLoader fetches
 * a team by id, parses its "data" field through the Object constructor and registers the result
 * with SDMShared.addTeam. attachTo lets a team that is not yet full take every field from a valid
 * counterpart, so a team built from an id alone can be completed later.
 */
package com.soldelin.sdm.team;

import Com.valreto.soldelin.R;

import android.content.Context;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.info.SDMInfo;
import com.soldelin.sdm.model.SDMCountry;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.venue.SDMVenue;
import com.soldelin.sdm.venue.SDMVenueFragment;
import com.soldelin.sdm.view.SDMEntityFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;

public class SDMTeam extends SDMEntity {

    private SDMCountry country;
    private String email ;
    private String fax ;
    /**
     * Follow count taken from the nested "user" object; -1 after a basic load marks it as unknown.
     */
    private int followedFrom ;
    private String founded ;
    private int likedFrom ;
    private String nameEN ;
    private String nameFA ;
    private String phone ;
    /**
     * The pager adapter hides the video and news tabs when this is -1.
     */
    private int tagId ;
    private SDMVenue venue ;
    private boolean isNational ;


    /**
     * Sets only the id and the national flag, so the string fields stay null until fillFrom or
     * attachTo runs.
     */
    public SDMTeam(int _id) {
        super(_id);
        isNational = false;
    }

    /**
     * Runs the basic parse first, then replaces the id-only country built from "cid" with a full
     * SDMCountry, and sets the venue, when those values are JSON objects. Like and follow counts
     * come from a nested "user" object; without it both keep the -1 set by loadBasic. The full
     * flag is set last because loadBasic clears it.
     */
    private void loadFull(Object o) {
        loadBasic(o);
        if (SdmUtils.optValue(o, "country") instanceof JSONObject)
            setCountry(new SDMCountry(SdmUtils.optValue(o, "country")));
        if (SdmUtils.optValue(o, "venue") instanceof JSONObject)
            setVenue(new SDMVenue(SdmUtils.optValue(o, "venue")));
        if (SdmUtils.optValue(o, "user") instanceof JSONObject) {
            JSONObject user = (JSONObject) SdmUtils.optValue(o, "user");
            setLikedFrom(SdmUtils.optInt(user, "like"));
            setFollowedFrom(SdmUtils.optInt(user, "follow"));
        }
        setReady(true);
        setFull(true);
    }

    /**
     * Reads the flat fields and trims each string, so whitespace-only values fail the length
     * checks in getInfos. The national flag is true only for an integer value of 1, and the like
     * and follow counts are reset to -1.
     */
    private void loadBasic(Object o) {
        setId(SdmUtils.optInt(o, "tid"));
        setCountry(new SDMCountry(SdmUtils.optInt(o, "cid")));
        setTagId(SdmUtils.optInt(o, "tagid"));
        setNameFA(SdmUtils.optString(o, "name_fa").trim());
        setNameEN(SdmUtils.optString(o, "name_en").trim());
        setNational(SdmUtils.optInt(o, "national") == 1);
        setPhone(SdmUtils.optString(o, "phone").trim());
        setFax(SdmUtils.optString(o, "fax").trim());
        setEmail(SdmUtils.optString(o, "email").trim());
        setFounded(SdmUtils.optString(o, "founded").trim());
        setLikedFrom(-1);
        setFollowedFrom(-1);
        setReady(true);
        setFull(false);
    }

    /**
     * A null nameFA gives "", which makes isValid report a team that was never filled as invalid;
     * an empty nameFA falls back to nameEN.
     */
    public String getDisplayName() {
        if (nameFA == null)
            return "";
        return nameFA.equals("") ? nameEN : nameFA;
    }

    public String getNameEN() {
        return nameEN;
    }

    public String getNameFA() {
        return nameFA;
    }

    public String getPhone() {
        return phone;
    }

    public int getTagId() {
        return tagId;
    }

    public SDMVenue getVenue() {
        return venue;
    }

    public boolean isNational() {
        return isNational;
    }

    /**
     * The returned function requests the team endpoint for the entity's id with the current user's
     * token and 5 as the retry argument. On HTTP 200 it builds a team from the "data" field and
     * stores whatever SDMShared.addTeam returns as the response object; on any other code the
     * response is returned without an object.
     */
    @Override
    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity entity) {
                String sdmUrl = String.format(Locale.US,
                        "http://stats.sports.example/v1/team?token=%s&team_id=%d",
                        "YOUR_CLIENT_TOKEN", entity.getId());
                Response response = new ServerRequester().requestWithRetry(sdmUrl, null, SDMShared.getUser().getToken(), 5);
                if (response.getCode() == 200) {
                    SDMTeam sdmTeam = new SDMTeam(new SdmUtils().parseJsonField(response.getMessage(), "data"));
                    response.setObject(SDMShared.addTeam(sdmTeam));
                }
                return response;
            }
        };
    }

    /**
     * A present "country" key of any type selects the full parse; loadFull builds the country only
     * when that value is a JSON object.
     */
    @Override
    public void fillFrom(Object fillObject) {
        if (SdmUtils.optValue(fillObject, "country") != null)
            loadFull(fillObject);
        else
            loadBasic(fillObject);
    }

    /**
     * Keeps length minus 2 characters and appends two dots, so the result has exactly length
     * characters; e.g. "Barcelona" with length 6 gives "Barc..".
     */
    public String getShortName(int length) {
        String shortName = getDisplayName();
        if (shortName.length() <= length)
            return shortName;
        else
            return shortName.substring(0, length - 2) + "..";
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }

    public void setNameFA(String nameFA) {
        this.nameFA = nameFA;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The copy carries only the id, so loading it fetches the whole team again.
     */
    @Override
    public SDMEntity copy() {
        return new SDMTeam(getId());
    }

    /**
     * attachTo uses this check to refuse to copy from a team with no display name.
     */
    @Override
    public boolean isValid() {
        return getDisplayName().length() > 0;
    }

    public SDMCountry getCountry() {
        return country;
    }

    public String getEmail() {
        return email;
    }

    public String getFax() {
        return fax;
    }

    public int getFollowedFrom() {
        return followedFrom;
    }

    public String getFounded() {
        return founded;
    }

    public int getLikedFrom() {
        return likedFrom;
    }

    /**
     * Rows come in a fixed order (venue, founded, email, phone, fax), and empty values are
     * skipped; the venue row opens the venue fragment when clicked. If no row qualifies, a single
     * row with an empty title and the no-entity text is returned, so the list is never empty.
     */
    @Override
    public List<SDMInfo> getInfos(Context context) {
        List<SDMInfo> infos = new ArrayList<>();

        if (getVenue() != null) {
            SDMInfo info = new SDMInfo(
                    context.getResources().getString(R.string.sdm_venue),
                    getVenue().getName(),
                    R.drawable.sdm_no_venue);
            info.onClickListener = SDMEntityFragment.createOpenListener(SDMVenueFragment.class, getVenue());
            infos.add(info);
        }
        String founded = getFounded();
        if (founded.length() > 0) {
            // The founded row shows the text before the first "-" followed by the elapsed years in
            // parentheses; e.g. "1963-05-01" shows "1963" with its year count. Rows are added only
            // when that count is under 500.
            int years = SdmUtils.yearsSince(founded);
            if (years < 500) {
                SDMInfo info = new SDMInfo(
                        context.getResources().getString(R.string.sdm_founded),
                        founded.substring(0, founded.indexOf("-")) + " " + "(" + years + " " +
                                context.getResources().getString(R.string.sdm_years_ago) + ")");
                infos.add(info);
            }
        }
        if (getEmail().length() > 0) {
            SDMInfo info = new SDMInfo(
                    context.getResources().getString(R.string.sdm_email),
                    getEmail());
            infos.add(info);
        }
        if (getPhone().length() > 0) {
            SDMInfo info = new SDMInfo(
                    context.getResources().getString(R.string.sdm_phone),
                    getPhone());
            infos.add(info);
        }
        if (getFax().length() > 0) {
            SDMInfo info = new SDMInfo(
                    context.getResources().getString(R.string.sdm_fax),
                    getFax());
            infos.add(info);
        }

        if (infos.size() == 0)
            infos.add(new SDMInfo("", context.getResources().getString(R.string.sdm_no_entity)));

        return infos;
    }

    @Override
    public String getImageAddress() {
        // Ids of zero or below give an empty address.
        return getId() > 0 ? "http://stats.sports.example/sites/default/files/teams/150x150/" + getId() + ".png" : "";
    }

    @Override
    public int getEmptyImage() {
        return R.drawable.sdm_shield;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setNational(boolean isNational) {
        this.isNational = isNational;
    }

    public SDMTeam(Object o) {
        super(o);
    }

    @Override
    public void attachTo(SDMEntity matchEntity) {
        // Only a team that is not yet full copies fields, and only from a non-null valid entity,
        // which is cast to SDMTeam. Every descriptive field is overwritten, but like and follow
        // counts keep the larger value, so a known count beats the -1 of a basic load; e.g. a
        // match count of -1 and an own count of 12 give 12. Ready and full are copied last, so
        // once a full match is attached, later attaches are ignored.
        if (!isFull() && matchEntity != null && matchEntity.isValid()) {
            SDMTeam match = (SDMTeam) matchEntity;
            setCountry(match.getCountry());
            setVenue(match.getVenue());
            setTagId(match.getTagId());
            setNameFA(match.getNameFA());
            setNameEN(match.getNameEN());
            setNational(match.isNational);
            setPhone(match.getPhone());
            setFax(match.getFax());
            setEmail(match.getEmail());
            setFounded(match.getFounded());
            setLikedFrom(Math.max(match.getLikedFrom(), getLikedFrom()));
            setFollowedFrom(Math.max(match.getFollowedFrom(), getFollowedFrom()));
            setReady(matchEntity.isReady());
            setFull(matchEntity.isFull());
        }
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setFollowedFrom(int followedFrom) {
        this.followedFrom = followedFrom;
    }

    public void setFounded(String founded) {
        this.founded = founded;
    }

    public void setLikedFrom(int likedFrom) {
        this.likedFrom = likedFrom;
    }

    @Override
    public SDMEntity create(Object sourceObject) {
        // Returns whatever SDMShared.addTeam gives back for the newly built team.
        return SDMShared.addTeam(new SDMTeam(sourceObject));
    }

    /**
     * Gathers the id of each entry; duplicate ids collapse into one, and a null array gives an
     * empty set.
     */
    public static synchronized HashSet<Integer> collectIds(SerializableSparseArray<SDMEntity> teams) {
        HashSet<Integer> ids = new HashSet<>();
        if (teams != null) {
            ids = new HashSet<>();
            for (int i = 0; i < teams.size(); ++i)
                ids.add(teams.get(teams.keyAt(i)).getId());
        }
        return ids;
    }

    public void setVenue(SDMVenue venue) {
        this.venue = venue;
    }

    public void setCountry(SDMCountry country) {
        this.country = country;
    }
}
