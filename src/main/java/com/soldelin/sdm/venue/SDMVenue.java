/*
 * Represents a football venue, filled from a JSON object whose shape decides how much is parsed.
 * With a "country" key it takes the full path, which also reads the nested country and team list
 * and marks the entity full; otherwise it reads only flat fields. createLoader fetches one venue
 * by id from the remote API and attaches the parsed result to the response. getInfos turns the
 * fields into labelled rows for the info screen, looking each team up in shared storage and
 * ordering the teams by id.
 */
package com.soldelin.sdm.venue;

import Com.valreto.soldelin.R;

import android.content.Context;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.info.SDMInfo;
import com.soldelin.sdm.model.SDMCountry;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.team.SDMTeamFragment;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.view.SDMEntityFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;

public class SDMVenue extends SDMEntity {

    private String opened;
    private String name_fa;
    private String name_en;
    private String address_fa;
    private String address_en;
    private int capacity;
    private SDMCountry country;
    /**
     * Ids of teams playing at the venue, resolved to team objects only when info rows are built.
     */
    private HashSet<Integer> teamIds;

    /**
     * Starts with an empty team set so getInfos can iterate before any parse.
     */
    public SDMVenue (int vid) {
        super(vid);
        teamIds = new HashSet<>();

    }

    public SDMVenue (Object token) {
        super (token);
    }

    @Override
    public void fillFrom (Object token) {
        // Non-JSON tokens leave the entity unchanged.
        if (!(token instanceof JSONObject))
            return;

        JSONObject json = (JSONObject) token;
        if (json.get("country") != null)
            parseFullFields(json);
        else
            parseBasicFields(json);
    }

    @Override
    public SDMFunction<SDMEntity, Response> createLoader (final SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity in) {
                String url = String.format(Locale.US,
                        "https://api.football.example/v1/venue?token=%s&venue_id=%d",
                        "YOUR_API_TOKEN", in.getId());
                // A non-200 response is returned with no object attached, so callers must check
                // the code before reading the object.
                Response response = new ServerRequester().requestWithRetry(url, null, null, 5);
                if (response.getCode() == 200) {
                    // The "data" field of the reply body is parsed into a fresh venue, which takes
                    // the full or basic path depending on its "country" key.
                    SDMVenue venue = new SDMVenue(
                        new SdmUtils().parseJsonField(response.getMessage(), "data") );
                    response.setObject(venue);
                }
                return response;
            }
        };
    }

    @Override
    public SDMEntity copy () {
        // The copy carries only the id; other fields must be loaded again.
        return new SDMVenue(getId());
    }

    @Override
    public List<SDMInfo> getInfos(Context context) {
        List<SDMInfo> list = new ArrayList<>();
        // A capacity of zero or below is treated as unknown and produces no row.
        if (getCapacity() > 0) {
            String st = context.getResources().getString(R.string.sdm_capacity);
            SDMInfo capacity = new SDMInfo(st, getCapacity() + " " +
                    context.getResources().getString(R.string.sdm_people));
            list.add(capacity);
        }
        String op = getOpened();
        if (op.length() > 0) {
            // Seconds since the opening date are divided by the seconds in a 365-day year; e.g.
            // 100,000,000 seconds gives 3 years.
            long total = SdmUtils.secondsSince(op);
            int years = (int) Math.ceil(total / (60 * 60 * 24 * 365));
            // Keeps the text before the first hyphen, so "1950-05-01" shows as "1950" followed by
            // the years count.
            op = op.substring(0, op.indexOf("-"));
            op += " (" + years + " " + context.getResources().getString(R.string.sdm_years_ago) + ")";
            String founded = context.getResources().getString(R.string.sdm_founded);
            SDMInfo opened = new SDMInfo(founded, op);
            list.add(opened);
        }
        if (getAddress().length() > 0) {
            String at = context.getResources().getString(R.string.sdm_address);
            SDMInfo address = new SDMInfo(at, getAddress());
            list.add(address);
        }
        List<SDMEntity> teams = new ArrayList<>();
        // Insertion sort by ascending id: each team goes before the first listed team whose id is
        // not below its own, so ids 7, 3, 5 end up as 3, 5, 7.
        for (int id : teamIds) {
            SDMTeam team = SDMShared.getTeam(id);
            int i = 0;
            while (i < teams.size() && teams.get(i).getId() < team.getId()) {i++;}
            if (i < teams.size()) {
                teams.add(i, team);
            }
            else {
                teams.add(team);
            }
        }
        for (int i = 0; i < teams.size(); i++) {
            SDMTeam team = (SDMTeam) teams.get(i);
            SDMInfo teamInfo = new SDMInfo(context.getResources().getString(R.string.sdm_team),
                    team.getDisplayName(), team);
            teamInfo.onClickListener = SDMEntityFragment.createOpenListener(SDMTeamFragment.class, team);
            // Rows are numbered only when there is more than one team, giving labels like "Team 1"
            // and "Team 2"; a single team keeps the plain label.
            teamInfo.category = teamInfo.category + (teams.size() > 1 ? (" " + (i + 1)) : "");
            list.add(teamInfo);
        }
        // An empty result gets one placeholder row so the info screen never shows an empty list.
        if (list.size() == 0) {
            list.add(new SDMInfo("", context.getResources().getString(R.string.sdm_no_entity)));
        }
        return list;
    }

    @Override
    public String getImageAddress () {
        // Ids of zero or below get an empty address instead of a remote image link.
        if (getId() > 0)
            return "https://api.football.example/sites/default/files/venues/600x450/"
                    + getId() + ".png";
        return "";
    }

    @Override
    public int getEmptyImage () {
        return R.drawable.sdm_no_venue;
    }

    /************************ GETTERS AND SETTERS *****************************************/

    public String getOpened() {
        return opened;
    }
    public void setOpened(String opened) {
        this.opened = opened;
    }
    public String getName() {
        // The Persian name is preferred, and the English one is used only when it is empty; both
        // are trimmed when parsed.
        return name_fa.equals("") ? name_en : name_fa;
    }
    public void setNameFa(String name) {
        this.name_fa = name;
    }
    public void setNameEn(String name) {
        this.name_en = name;
    }
    public String getAddress() {
        return address_fa.equals("") ? address_en : address_fa;
    }
    public void setAddressFa(String address) {
        this.address_fa = address;
    }
    public void setAddressEn(String address) {
        this.address_en = address;
    }
    public int getCapacity() {
        return capacity;
    }
    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }
    public SDMCountry getCountry() {
        return country;
    }
    public void setCountry (SDMCountry country) {
        this.country = country;
    }
    public void setTeamIds (HashSet<Integer> teamIds) {
        this.teamIds = teamIds;
    }

    /********************* PARSERS ********************************/

    private void parseBasicFields (JSONObject json) {

        // The basic country holds only its id; parseFullFields replaces it when a nested country
        // object is present.
        setCountry(new SDMCountry(SdmUtils.optInt(json, "cid")));
        setId(SdmUtils.optInt(json, "vid"));
        setOpened(SdmUtils.optString(json, "opened"));
        setNameFa(SdmUtils.optString(json, "name_fa").trim());
        setNameEn(SdmUtils.optString(json, "name_en").trim());
        setAddressEn(SdmUtils.optString(json, "address_en").trim());
        setAddressFa(SdmUtils.optString(json, "address_fa").trim());
        setCapacity(SdmUtils.optInt(json, "capacity"));
        setTeamIds(SDMTeam.collectIds(null));

        // A basic parse is ready for display but not full, so the full record can still be loaded.
        setReady(true);
        setFull(false);
    }

    private void parseFullFields(JSONObject json) {
        parseBasicFields(json);
        // Values are checked with instanceof, so a missing or non-object value keeps what
        // parseBasicFields set.
        if (json.get("country") instanceof JSONObject)
            setCountry(new SDMCountry(json.get("country")));
        if (json.get("teams") instanceof JSONObject) {
            // A throwaway team with id -1 is used only to parse the team objects, whose ids are
            // then collected.
            setTeamIds(SDMTeam.collectIds(new SDMTeam(-1).parseEntities(json.get("teams"))));
        }
        setReady(true);
        setFull(true);
    }
}
