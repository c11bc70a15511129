/*
 * Models a competition entity that fills itself from a JSON object in one of two forms (summary or
 * detail), keeps a thread-guarded ordered list of match ids, and turns raw round strings into
 * localized labels. fillFrom picks the form: an object whose "country" value is itself a JSON
 * object goes through loadDetails, which runs loadFromJson first and then adds the country, teams
 * and standing and marks the entity full. Any other JSON object gets only loadFromJson. addMatch
 * inserts ids in display order and updates firstFutureMatchIndex and hasOutOfThisYear. getMatchId,
 * getMatchCount and hasMatchId read the same list and map under the shared SDMConcurrent guard.
 */
package com.soldelin.sdm.competition.model;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.model.SDMCountry;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.model.SDMEntityPriority;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMConcurrent;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.ServerRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;

public class SDMCompetition extends SDMEntity {
    private int sid;
    private String name_en;
    private String name_fa;
    private SDMStanding standing;
    private int category;
    private SDMCountry country;
    private int tagId;
    private boolean hasTopscorers;
    private boolean hasOutOfThisYear;
    private boolean hasAssists;
    private boolean hasDisciplinary;
    /**
     * Guards matchIds and matchIdsMap together: readers bracket with beginRead/endRead, and
     * addMatch uses beginWrite followed by unlockAll.
     */
    private SDMConcurrent concurrent = new SDMConcurrent();
    private List<Integer> matchIds = new ArrayList<>();
    /**
     * Mirrors matchIds so hasMatchId can test membership without scanning the list; the stored
     * value is always 1 and only the key matters.
     */
    private HashMap<Integer, Integer> matchIdsMap = new HashMap<>();
    /**
     * Holds the localized label produced by getRoundLabel, not the raw string passed to
     * setComplementaryName.
     */
    private String complementaryName = "";
    /**
     * -1 means no position has been counted yet; loadFromJson resets it to -1 and addMatch shifts
     * it as matches are inserted.
     */
    private int firstFutureMatchIndex = -1;

    public SDMCompetition(int id) {
        super(id);
        name_en = "";
        name_fa = "";
    }

    public String getName() {
        // An empty Persian name falls back to the English one, so a competition loaded with only
        // name_en still shows a name.
        return name_fa.equals("") ? name_en : name_fa;
    }

    public int getSid() {
        return sid;
    }

    @Override
    public String getAltImageAddress() {
        return country.getImageAddress();
    }

    public SDMStanding getStanding() {
        return standing;
    }

    public int getTagId() {
        return tagId;
    }

    /**
     * Appends the complementary name after two spaces and shrinks only that tail to 80% size.
     * Example: name "Cup" and complementary "Week 5" give "Cup  Week 5" with the span from 5 to
     * 11. With no complementary name the span covers 0 to 0 and the text keeps full size.
     */
    public SpannableString getStyledName() {
        String name = getName();
        int start = 0, end = 0;

        if (getComplementaryName().length() > 0) {
            name += "  " + getComplementaryName();
            start = getName().length() + 2;
            end = name.length();
        }

        SpannableString spanString = new SpannableString(name);
        spanString.setSpan(new RelativeSizeSpan(0.8f), start, end, 0);
        return spanString;
    }

    public boolean hasAssists() {
        return hasAssists;
    }

    public boolean hasDisciplinary() {
        return hasDisciplinary;
    }

    /**
     * Needs both a parsed standing and at least one rank; loadDetails is the only shown path that
     * sets a standing.
     */
    public boolean hasStandingData() {
        return standing != null && standing.getRanks().size() > 0;
    }

    public boolean hasStatistics() {
        return hasAssists() || hasTopscorers() || hasDisciplinary();
    }

    public boolean hasTopscorers() {
        return hasTopscorers;
    }

    public boolean hasOutOfThisYear() {

        return hasOutOfThisYear;
    }

    @Override
    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity entity) {
                // Requests by this entity's id. A non-200 response is returned as is, with no
                // object attached, so callers must check the code before reading the object.
                String url = String.format(Locale.US, "https://api.sports-stats.example/v1/competition?token=%s&competition_id=%d", "YOUR_API_TOKEN", entity.getId());
                Response response = new ServerRequester().requestWithRetry(url, null, null, 5);
                if (response.getCode() == 200) {
                    // Only the "data" field of the body is handed to the Object constructor, which
                    // delegates to SDMEntity.
                    Object jsObj = (new SdmUtils()).parseJsonField(response.getMessage(), "data");
                    SDMCompetition competition = new SDMCompetition(jsObj);
                    response.setObject(competition);
                }
                return response;
            }
        };
    }

    @Override
    public void fillFrom(Object object) {

        // Input that is not a JSONObject, including null, leaves the entity untouched.
        if (object instanceof JSONObject) {
            // A nested country object marks the detail payload; the summary payload carries only a
            // numeric cid.
            Object countryObj = SdmUtils.optValue(object, "country");
            if (countryObj instanceof JSONObject) {
                loadDetails((JSONObject) object);
            }
            else {
                loadFromJson((JSONObject) object);
            }
        }
    }

    public SDMMatch getMatchAt(int x) {
        return SDMShared.getMatch(getMatchId(x));
    }

    public void setComplementaryName(String comName) {
        // Stores the translated label, so an unrecognized raw string becomes an empty
        // complementary name, which changes both getStyledName and getDisplayPriority.
        this.complementaryName = SDMCompetition.getRoundLabel(comName);
    }

    /**
     * An out-of-range index, including a negative one, yields -1 instead of throwing. Reads
     * bracket with beginRead/endRead, while addMatch writes under beginWrite and releases with
     * unlockAll; keep both sides consistent if the guard calls change.
     */
    public synchronized int getMatchId(int x) {
        concurrent.beginRead();
        int matchId = (x >= 0 && x < matchIds.size() ? matchIds.get(x) : -1);
        concurrent.endRead();
        return matchId;
    }

    /**
     * For a name longer than maxLen, maxLen must be at least 2, because the cut keeps maxLen - 2
     * characters and adds two dots. Example: a 10-character name with maxLen 6 gives its first 4
     * characters plus "..", 6 in all.
     */
    public String getShortName(int maxLen) {
        String name = getName();

        if (name.length() <= maxLen) {
            return name;
        }
        else {
            return name.substring(0, maxLen - 2) + "..";
        }
    }

    /**
     * Checks the map rather than scanning matchIds.
     */
    public synchronized boolean hasMatchId(int matchId) {
        concurrent.beginRead();
        boolean result = matchIdsMap.containsKey(matchId);
        concurrent.endRead();
        return result;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setHasTopscorers(boolean hasTopscorers) {
        this.hasTopscorers = hasTopscorers;
    }

    @Override
    public SDMEntity copy() {
        // Only the id is carried over; names, flags, matches and standing start empty in the copy.
        return new SDMCompetition(getId());
    }

    @Override
    public SDMEntity create(Object object) {
        return new SDMCompetition(object);
    }

    public int getCategory() {
        return category;
    }

    public String getComplementaryName() {
        return complementaryName == null ? "" : complementaryName;
    }

    public SDMCountry getCountry() {
        return country;
    }

    /**
     * Ranks how much is known: 10 once loadDetails has marked the entity full, 9 with a round
     * label, 8 with just a name, and 0 when even the name is empty.
     */
    public int getDisplayPriority() {
        if (isFull()) {
            return 10;
        }
        else if (getComplementaryName().length() > 0) {
            return 9;
        }
        else if (getName().length() > 0) {
            return 8;
        }
        else {
            return 0;
        }
    }

    @Override
    public int getEmptyImage() {
        return R.drawable.shield_color;
    }

    public int getFirstFutureMatchIndex() {
        return firstFutureMatchIndex;
    }

    public synchronized int getMatchCount() {
        concurrent.beginRead();
        int count = matchIds.size();
        concurrent.endRead();
        return count;
    }

    /**
     * Keeps matchIds in display order: ascending priority value from the shared competition
     * priority, then live matches before others, then later kick-off first, then higher id first.
     * A match already in the list (by equals) keeps its slot and is only re-stored there.
     */
    public synchronized void addMatch(SDMMatch match) {
        try {
            int position = -1;
            SDMEntityPriority competitionPriority = SDMShared.getCompetitionPriority();
            long kickOff = match.getKickOff();
            int matchId = match.getId();
            int priority = competitionPriority.getPriority(match.getCompetitionId());
            boolean isLive = match.isPlaying();

            // The size and each id are read through the read-guarded getters before the write
            // guard is taken. The method is synchronized, so no other synchronized call on this
            // object runs in between.
            int size = this.getMatchCount();
            SDMMatch eqMatch = null;
            int x;
            for (x = 0; x < size; x++) {
                SDMMatch cMatch = SDMShared.getMatch(this.getMatchId(x));
                int cPriority = competitionPriority.getPriority(cMatch.getCompetitionId());
                if (cMatch.equals(match)) {
                    eqMatch = cMatch;
                    break;
                }
                // Records the first existing match that the new one should precede. Example with
                // equal priority and no live matches: existing kick-offs 300 and 200 and a new
                // 250; at x = 0 the test 250 > 300 fails, at x = 1 the test 250 > 200 holds, so
                // position is 1. A non-live match never goes ahead of a live one of the same
                // priority.
                if (position == -1
                        && (priority < cPriority
                        || priority == cPriority && (isLive && !cMatch.isPlaying()
                        || (isLive || !cMatch.isPlaying()) && (kickOff > cMatch.getKickOff()
                        || kickOff == cMatch.getKickOff() && matchId > cMatch.getId())))) {
                    position = x;
                }
            }
            concurrent.beginWrite();
            // When the loop broke on an equal match, x still holds that match's index.
            if (eqMatch != null) {
                matchIds.set(x, match.getId());
                matchIdsMap.put(match.getId(), 1);                
            }
            else {
                if (position == -1) {
                    // No existing slot qualified, so the match is appended at the end.
                    position = matchIds.size();
                }

                matchIds.add(position, match.getId());
                matchIdsMap.put(match.getId(), 1);
                // Shifts the counter when the insert lands at or before it, or directly after it
                // for a rescheduled match. Example: with firstFutureMatchIndex at -1, inserting a
                // rescheduled match at position 0 raises it to 0, while a non-rescheduled one
                // leaves it at -1.
                if (position <= firstFutureMatchIndex
                        || position == firstFutureMatchIndex + 1
                        && match.isRescheduled()) {
                    firstFutureMatchIndex++;
                }
                
                // Compares the Persian calendar year of the kick-off with that of the current
                // time. The flag is only ever set to true here.
                if (SdmUtils.getPersianYear(match.getKickOff(), SDMShared.getContext()) != SdmUtils.getPersianYear(SdmUtils.currentTimestamp(), SDMShared.getContext())) {
                    hasOutOfThisYear = true;
                }
            }
        }
        catch (Exception ex) {
            // Exceptions from the shared lookups or the list are printed and swallowed, and the
            // method still goes on to unlockAll below.
            ex.printStackTrace();
        }

        // Runs after the try on both the normal and the exception path.
        concurrent.unlockAll();
    }

    @Override
    public String getImageAddress() {
        // Ids of zero or below give an empty address; otherwise the address is built from the id.
        return getId() > 0 ? "http://api.sports-stats.example/sites/default/files/competitions/150x150/" + getId() + ".png" : "";
    }

    public void setHasAssists(boolean hasAssists) {
        this.hasAssists = hasAssists;
    }

    public void setHasDisciplinary(boolean hasDisciplinary) {
        this.hasDisciplinary = hasDisciplinary;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setNameFa(String name_fa) {
        this.name_fa = name_fa;
    }

    /**
     * Maps a raw round description to a localized label by keyword tests on the lowercased text;
     * null input or a missing shared Context gives "". Branch order matters: "week" is tested
     * first, then "round"/"phase", then "final", then "group", so "quarter-final" takes the final
     * branch. A play-off suffix is added after whichever branch ran.
     */
    public static synchronized String getRoundLabel(String word) {
        Context context = SDMShared.getContext();
        if (word == null || context == null) {
            return "";
        }

        word = word.toLowerCase();
        String res = "";
        if (word.contains("week")) {
            int number = SdmUtils.parseLeadingInt(word);
            res = context.getString(R.string.sdm_week) + " " + number;
        }
        else if (word.contains("round") || word.contains("phase")) {
            res = context.getString(R.string.sdm_round) + " ";
            if (word.contains("1st")) {
                res += context.getString(R.string.sdm_first);
            }
            else if (word.contains("2nd")) {
                res += context.getString(R.string.sdm_second);
            }
            else if (word.contains("3rd")) {
                res += context.getString(R.string.sdm_third);
            }
            else if (word.contains("4th")) {
                res += context.getString(R.string.sdm_fourth);
            }
            else if (word.contains("5th")) {
                res += context.getString(R.string.sdm_fifth);
            }

            if (word.contains("qualifying")) {
                res += " " + context.getString(R.string.sdm_qualifying);
            }
        }
        else if (word.contains("final")) {
            res = context.getString(R.string.sdm_final);
            // The first matching test wins. "3rd" and "5th" replace the label entirely instead of
            // prefixing it.
            if (word.contains("32")) {
                res = context.getString(R.string.sdm_32th) + " " + res;
            }
            else if (word.contains("16")) {
                res = context.getString(R.string.sdm_16th) + " " + res;
            }
            else if (word.contains("8")) {
                res = context.getString(R.string.sdm_8th) + " " + res;
            }
            else if (word.contains("quarter")) {
                res = context.getString(R.string.sdm_4th) + " " + res;
            }
            else if (word.contains("semi")) {
                res = context.getString(R.string.sdm_2nd) + " " + res;
            }
            else if (word.contains("3rd")) {
                res = context.getString(R.string.sdm_3rd_place);
            }
            else if (word.contains("5th")) {
                res = context.getString(R.string.sdm_5th_place);
            }
        }
        else if (word.contains("group")) {
            res = context.getString(R.string.sdm_round) + " " + context.getString(R.string.sdm_group_stage);
        }

        // Applies after every branch and also when none matched; in that case the result starts
        // with a space.
        if (word.contains("play-off")) {
            res += " " + context.getString(R.string.sdm_play_off);
        }

        return res;
    }

    public void loadFromJson(JSONObject object) {
        // Resetting here restarts match-position tracking on every load, though matchIds itself is
        // not cleared.
        firstFutureMatchIndex = -1;

        // Summary data carries only the country id; loadDetails replaces this with a full country
        // when one is present.
        setCountry(new SDMCountry(SdmUtils.optInt(object, "cid")));
        setId(SdmUtils.optInt(object, "coid"));
        setNameFa(SdmUtils.optString(object, "name_fa"));
        setNameEn(SdmUtils.optString(object, "name_en"));
        setCategory(SdmUtils.optInt(object, "category"));
        setTagId(SdmUtils.optInt(object, "tagid"));
        // Each flag is true only when optInt yields 1.
        setHasTopscorers(SdmUtils.optInt(object, "has_topscorers") == 1);
        setHasAssists(SdmUtils.optInt(object, "has_assists") == 1);
        setHasDisciplinary(SdmUtils.optInt(object, "has_disciplinary") == 1);
        // The season id comes from "sid", else "last_season", else "current_season". The first two
        // are used only when their raw value is a String, so a numeric JSON value skips on to the
        // next key.
        if (object.get("sid") instanceof String) {
            setSid(SdmUtils.optInt(object, "sid"));
        }
        else if (object.get("last_season") instanceof String) {
            setSid(SdmUtils.optInt(object, "last_season"));
        }
        else {
            setSid(SdmUtils.optInt(object, "current_season"));
        }
        
        setReady(true);
        // Summary data marks the entity ready but not full; loadDetails sets full afterwards.
        setFull(false);
    }

    public void setNameEn(String name_en) {
        this.name_en = name_en;
    }

    public SDMCompetition(Object obj) {
        super(obj);
    }

    public void loadDetails(JSONObject object) {
        // Runs the summary parse first so the detail fields below override its country and full
        // flag.
        loadFromJson(object);
        if (object.get("country") instanceof JSONObject) {
            setCountry(new SDMCountry(object.get("country")));
        }
        if (object.get("teams") instanceof JSONObject) {
            Log.d("SDMCompetition", "" + getSid());
            // Teams are parsed through SDMTeam parseEntities only when present as a JSON object.
            new SDMTeam(-1).parseEntities(object.get("teams"));
        }

        // The standing is built even when "standings" is absent, and its ranks are then replaced
        // by the grouped form from buildGroups.
        SDMStanding standing = new SDMStanding(object.get("standings"));
        standing.setRanks(standing.buildGroups());
        setStanding(standing);
        setReady(true);
        setFull(true);
    }

    public void setStanding(SDMStanding standing) {
        this.standing = standing;
    }

    public void setCountry(SDMCountry country) {
        this.country = country;
    }
}
