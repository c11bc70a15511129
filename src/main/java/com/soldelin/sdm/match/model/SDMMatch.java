/*
 * Holds one match's state (teams, kick-off time, status code, three tiers of scores, officials,
 * squads, events, stats and prediction data) and fills it from parsed JSON maps. fillFrom picks
 * populateFull when the payload wraps the record under "match" and populateBasic otherwise.
 * attachTo merges a newer instance into this one through copyFieldsFrom, which raises the goal
 * flag when scores grow. createLoader fetches a single match over HTTP and registers it with
 * SDMShared. parseMatches turns a list payload into competitions that each hold their matches,
 * plus a pseudo-competition of live ones. getScoreText, bindMatchViews and getInfos read these
 * fields and the shared registries to fill Android views.
 */
package com.soldelin.sdm.match.model;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.competition.SDMCompetitionFragment;
import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.info.SDMInfo;
import com.soldelin.sdm.model.SDMConnexion;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.player.SDMPlayer;
import com.soldelin.sdm.player.SDMPlayerFragment;
import com.soldelin.sdm.predict.model.SDMPredict;
import com.soldelin.sdm.predict.model.SDMPredictInfo;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.venue.SDMVenue;
import com.soldelin.sdm.venue.SDMVenueFragment;
import com.soldelin.sdm.view.SDMEntityFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SDMMatch extends SDMEntity {
    private int gid;
    /**
     * Status code read by the is* predicates: 0 rescheduled, 1 playing, 2 finished, 3 suspended, 4
     * postponed, 5 cancelled. getStatusText also knows 7 and 8.
     */
    private int status;
    private int homeTid;
    private int awayTid;
    /**
     * Raw minute text from the feed. It is either a number or "HT" as handled in bindMatchViews;
     * getMinuteNumber turns anything else into -1.
     */
    private String minute;
    /**
     * Kick-off in seconds, since formatKickOff multiplies it by 1000 before building a Date;
     * isKickOffPassed compares it with SdmUtils.currentTimestamp.
     */
    private long kickOff;
    /**
     * The kick-off day as yyyy-MM-dd in the device time zone, rewritten by every setKickOff call;
     * isSameDay compares these strings and toString prints it.
     */
    private String kickOffString;
    private int rid;
    private int sid;
    private int week;

    /**
     * populateBasic sets these three as stubs built from an id only, and populateFull or attachTo
     * replaces them with parsed objects.
     */
    private SDMBroadcaster broadcaster;
    private SDMCompetition competition;
    private SDMVenue venue;

    /**
     * Three score tiers. getScores and getScoreText treat a tier as present only when either side
     * is above zero.
     */
    private int homeGoalFull;
    private int awayGoalFull;
    private int homeGoalExtra;
    private int awayGoalExtra;
    private int homePenalty;
    private int awayPenalty;

    /**
     * Player ids of the match officials, resolved through SDMShared.getPlayer in getInfos.
     * attachTo copies all four together.
     */
    private int refereePid;
    private int refereeFourPid;
    private int assistOnePid;
    private int assistTwoPid;

    /**
     * Nested groups as built by SDMMatchSquad.parseSquads. hasSquads demands at least four groups.
     */
    private List<List<SDMMatchSquad>> squads;
    private List<List<SDMEvent>> events;

    private SDMMatchStats stats;
    private SDMPredictInfo predictionInfo;
    private SDMPredict userPrediction;

    /**
     * Set by checkScoreUpdate when a merge brings more goals; only setGoalScored(false), which
     * populateBasic calls, clears it.
     */
    private boolean isGoalScored;
    /**
     * Follow time, or -1 when none is known. attachTo copies it only when the other value is not
     * -1.
     */
    private long followedFrom;
    /**
     * Round label; populateBasic sets it to the empty string, which hasRoundName treats as no
     * round.
     */
    private String roundName;

    public SDMMatch(int sdmId) {
        super(sdmId);
    }

    public SDMMatch(Object jsonMatch) {
        super(jsonMatch);
    }

    public int getGid() {
        return gid;
    }

    private void setKickOffString(String kickOffString) {
        this.kickOffString = kickOffString;
    }

    public int getStatus() {
        return status;
    }

    public int getHomeTid() {
        return homeTid;
    }

    public int getAwayTid() {
        return awayTid;
    }

    public String getMinute() {
        return minute;
    }

    /**
     * Parses the minute text: "67" gives 67, while "HT", a null minute or "90+2" throw inside
     * parseInt and give -1.
     */
    public int getMinuteNumber() {
        try {
            return Integer.parseInt(getMinute());
        } catch (Exception e) {
            return -1;
        }
    }

    public long getKickOff() {
        return kickOff;
    }

    private String getKickOffString() {
        return kickOffString;
    }

    public int getRid() {
        return rid;
    }

    public String getRoundName() {
        return roundName;
    }

    public int getSid() {
        return sid;
    }

    public int getWeek() {
        return week;
    }

    public SDMBroadcaster getBroadcaster() {
        return broadcaster;
    }

    public SDMCompetition getCompetition() {
        return competition;
    }

    public SDMVenue getVenue() {
        return venue;
    }

    public int getAssistOnePid() {
        return assistOnePid;
    }

    public int getAssistTwoPid() {
        return assistTwoPid;
    }

    public int getRefereeFourPid() {
        return refereeFourPid;
    }

    public int getRefereePid() {
        return refereePid;
    }

    public List<List<SDMMatchSquad>> getSquads() {
        return squads;
    }

    public SDMMatchStats getStats() {
        return stats;
    }

    public SDMPredictInfo getPredictionInfo() {
        return predictionInfo;
    }

    public SDMPredict getUserPrediction() {
        return userPrediction;
    }

    public List<List<SDMEvent>> getEvents() {
        return events;
    }

    public long getFollowedFrom() {
        return followedFrom;
    }

    public int getHomeGoalFull() {
        return homeGoalFull;
    }

    public int getAwayGoalFull() {
        return awayGoalFull;
    }

    public int getHomePenalty() {
        return homePenalty;
    }

    public int getAwayPenalty() {
        return awayPenalty;
    }

    public int getHomeGoalExtra() {
        return homeGoalExtra;
    }

    public int getAwayGoalExtra() {
        return awayGoalExtra;
    }

    /** Penalties take precedence over extra time, extra time over full time. */
    public int[] getScores() {
        // Example: full time 1-1, extra time 1-1 and penalties 4-3 give {4, 3}. A 0-0 extra time
        // counts as absent, so the full-time values are used instead.
        int[] finalScores = new int[2];
        if (getHomePenalty() > 0 || getAwayPenalty() > 0) {
            finalScores[0] = getHomePenalty();
            finalScores[1] = getAwayPenalty();
        } else if (getHomeGoalExtra() > 0 || getAwayGoalExtra() > 0) {
            finalScores[0] = getHomeGoalExtra();
            finalScores[1] = getAwayGoalExtra();
        } else {
            finalScores[0] = getHomeGoalFull();
            finalScores[1] = getAwayGoalFull();
        }
        return finalScores;
    }

    @Override
    public SDMEntity create(Object jsonData) {
        // Returns the result of SDMShared.addMatch rather than the new object, so callers must use
        // the returned entity.
        SDMMatch match = new SDMMatch(jsonData);
        return SDMShared.addMatch(match);
    }

    @Override
    public SDMEntity copy() {
        // Only the id carries over; every other field keeps its Java default.
        return new SDMMatch(getId());
    }

    private String wrapInBrackets(String str) {
        return "[" + str + "]";
    }

    @Override
    public void fillFrom(Object jsonData) {
        // A detailed payload nests the basic fields under "match" next to events, squads and
        // related objects. Any other payload is read as the flat basic record.
        if (SdmUtils.optValue(jsonData, "match") != null) {
            populateFull(jsonData);
        } else {
            populateBasic(jsonData);
        }
    }

    public boolean isRescheduled() {
        return status == 0;
    }

    public boolean isPlaying() {
        return status == 1;
    }

    public boolean isFinished() {
        return status == 2;
    }

    public boolean isSuspended() {
        return status == 3;
    }

    public boolean isPostponed() {
        return status == 4;
    }

    public boolean isCancelled() {
        return status == 5;
    }

    /**
     * True once the kick-off timestamp is behind SdmUtils.currentTimestamp(), whatever the status.
     */
    public boolean isKickOffPassed() {
        return getKickOff() < SdmUtils.currentTimestamp();
    }

    public boolean isGoalScored() {
        return isGoalScored;
    }

    public int getWinnerTid() {
        // Uses the same tier choice as getScores. A draw such as 2-2 returns -1, and so does an
        // unscored 0-0.
        int[] scores = getScores();
        if (scores[0] > scores[1]) {
            return getHomeTid();
        } else if (scores[0] < scores[1]) {
            return getAwayTid();
        } else {
            return -1;
        }
    }

    /**
     * checkScoreUpdate must run before the fields are overwritten, because it compares the other
     * match's goals with this object's current ones. The core fields are copied only when the
     * other match has a positive id and kick-off, so an id-only stub cannot wipe data. The follow
     * time is taken only when the other value is positive.
     */
    public synchronized void copyFieldsFrom(SDMMatch other) {
        checkScoreUpdate(other);
        if (other.getId() > 0 && other.getKickOff() > 0) {
            setId(other.getId());
            setHomeTid(other.getHomeTid());
            setAwayTid(other.getAwayTid());
            setMinute(other.getMinute());
            setStatus(other.getStatus());
            setKickOff(other.getKickOff());
            setHomeGoalFull(other.getHomeGoalFull());
            setAwayGoalFull(other.getAwayGoalFull());
            setHomeGoalExtra(other.getHomeGoalExtra());
            setAwayGoalExtra(other.getAwayGoalExtra());
            setHomePenalty(other.getHomePenalty());
            setAwayPenalty(other.getAwayPenalty());
            setWeek(other.getWeek());
            setSid(other.getSid());
            setRid(other.getRid());
            setGid(other.getGid());
        }
        setFollowedFrom(other.getFollowedFrom() > 0 ? other.getFollowedFrom() : getFollowedFrom());
    }

    private void checkScoreUpdate(SDMMatch other) {
        if (other != null) {
            // Only full-time and penalty goals are compared here; a rise in the extra-time columns
            // alone does not set the flag.
            if ((other.getHomeGoalFull() > getHomeGoalFull())
                    || other.getAwayGoalFull() > getAwayGoalFull()
                    || other.getHomePenalty() > this.getHomePenalty()
                    || other.getAwayPenalty() > getAwayPenalty()) {
                setGoalScored(true);
            }
        }
    }

    public boolean hasEvents() {
        return getEvents() != null && getEvents().size() > 0;
    }

    public boolean hasStats() {
        return getStats() != null && getStats().hasStats();
    }

    public boolean hasPredictionInfo() {
        return getPredictionInfo() != null && getPredictionInfo().getParticipants() != -1;
    }

    public boolean hasUserPrediction() {
        return getUserPrediction() != null && getUserPrediction().getUpdatedAt() > 0;
    }

    public boolean hasSquads() {
        // Fewer than four groups counts as no squads, even when the list is non-empty.
        return getSquads() != null && getSquads().size() >= 4;
    }

    public boolean hasRoundName() {
        return getRoundName() != null && getRoundName().length() > 0;
    }

    public boolean hasBroadcaster() {
        return getBroadcaster() != null && getBroadcaster().getId() > 0;
    }

    public boolean hasFollowedTeam() {
        // Non-positive team ids return false before SDMShared is asked for the teams.
        if (getHomeTid() <= 0 || getAwayTid() <= 0) {
            return false;
        }
        SDMTeam homeClub = SDMShared.getTeam(getHomeTid());
        SDMTeam awayClub = SDMShared.getTeam(getAwayTid());

        return homeClub.getFollowedFrom() > 0 || awayClub.getFollowedFrom() > 0;
    }

    public boolean hasVenue() {
        return getVenue() != null && getVenue().getId() > 0;
    }

    public boolean hasCompetition() {
        SDMCompetition competition = getCompetition();
        return competition != null && competition.getId() != -1;
    }

    public void populateFull(Object jsonData) {
        // The basic fields come first because the event and squad builders below need the home
        // team id that populateBasic stores.
        populateBasic(SdmUtils.optValue(jsonData, "match"));
        setEvents(new SDMEvent().buildEventGroups((JSONArray) SdmUtils.optValue(jsonData, "match_events"), getHomeTid()));
        setSquads(new SDMMatchSquad().parseSquads((JSONArray) SdmUtils.optValue(jsonData, "match_squads"), getHomeTid()));
        // Stats, broadcaster and competition are replaced only when the payload holds an object,
        // so the stubs from populateBasic stay otherwise.
        if (SdmUtils.optValue(jsonData, "match_stats") instanceof JSONObject) {
            setStats(new SDMMatchStats(SdmUtils.optValue(jsonData, "match_stats")));
        }

        if (SdmUtils.optValue(jsonData, "broadcaster") instanceof JSONObject) {
            setBroadcaster(new SDMBroadcaster(SdmUtils.optValue(jsonData, "broadcaster")));
        }

        if (SdmUtils.optValue(jsonData, "competition") instanceof JSONObject) {
            setCompetition(new SDMCompetition(SdmUtils.optValue(jsonData, "competition")));
            // A match without a stage id (-1) takes the one carried by its parsed competition.
            if (getSid() == -1 && getCompetition() != null) {
                setSid(getCompetition().getSid());
            }
        }

        // Unlike the other objects, the venue is set to null when the payload has none, which
        // drops the id-only stub populateBasic made.
        if (SdmUtils.optValue(jsonData, "venue") instanceof JSONObject) {
            setVenue(new SDMVenue(SdmUtils.optValue(jsonData, "venue")));
        } else {
            setVenue(null);
        }

        // The referee records are parsed through a throwaway player instance; the returned
        // collection is not kept here.
        if (SdmUtils.optValue(jsonData, "referees") instanceof JSONObject) {
            JSONObject jsonPlayers = (JSONObject) SdmUtils.optValue(jsonData, "referees");
            SDMPlayer player = new SDMPlayer(null);
            player.parseEntities(jsonPlayers);
        }

        if (SdmUtils.optValue(jsonData, "teams") instanceof JSONObject) {
            SDMTeam team = new SDMTeam(null);
            team.parseEntities(SdmUtils.optValue(jsonData, "teams"));

            // Player records are read only inside a "teams" object. Each squad entry's pid then
            // picks its parsed player and copies "pitch_position" onto it; entries without a
            // matching player are skipped.
            if (SdmUtils.optValue(jsonData, "players") instanceof JSONObject) {
                SDMPlayer player = new SDMPlayer(-1);
                SparseArray players = player.parseEntities(SdmUtils.optValue(jsonData, "players"));

                org.json.simple.JSONArray jsonSquads = (org.json.simple.JSONArray) SdmUtils.optValue(jsonData, "match_squads");
                for (int i = 0; jsonSquads != null && i < jsonSquads.size(); ++i) {
                    org.json.simple.JSONObject jsonPlayer = (org.json.simple.JSONObject) jsonSquads.get(i);
                    SDMPlayer sdmPlayer = (SDMPlayer) players.get(SdmUtils.optInt(jsonPlayer, "pid"));
                    if (sdmPlayer != null) {
                        sdmPlayer.setPitchPosition(SdmUtils.optString(jsonPlayer, "pitch_position"));
                    }
                }
            }
        }

        Object predictionInfo = SdmUtils.optValue(jsonData, "prediction_info");
        if (predictionInfo instanceof JSONObject) {
            setPredictionInfo(new SDMPredictInfo(predictionInfo));
        }
        // The user block supplies the follow time and the user's own prediction; without it
        // followedFrom keeps the -1 set by populateBasic.
        Object userData = SdmUtils.optValue(jsonData, "user");
        if (userData instanceof JSONObject) {
            setFollowedFrom(SdmUtils.optInt(userData, "follow"));
            Object userPrediction = SdmUtils.optValue(userData, "prediction");
            if (userPrediction instanceof JSONObject) {
                setUserPrediction(new SDMPredict(userPrediction));
            }
        }

        // Setting full only after everything else lets a later load request full detail (see
        // createLoader).
        setReady(true);
        setFull(true);
    }

    public void populateBasic(Object jsonData) {
        // Resets events, squads, the goal flag, follow time and round name, and marks the match
        // not full. A later basic update therefore clears detail unless attachTo keeps it.
        setId(SdmUtils.optInt(jsonData, "mid"));
        setKickOff(SdmUtils.optLong(jsonData, "kick_off"));
        setMinute(SdmUtils.optString(jsonData, "minute"));
        setStatus(SdmUtils.optInt(jsonData, "status"));
        setSid(SdmUtils.optInt(jsonData, "sid"));
        setRid(SdmUtils.optInt(jsonData, "rid"));
        setGid(SdmUtils.optInt(jsonData, "gid"));
        setWeek(SdmUtils.optInt(jsonData, "week"));
        setBroadcaster(new SDMBroadcaster(SdmUtils.optInt(jsonData, "broadcaster")));

        // The team id stored is the one on the entity that SDMShared.addTeam returns, not the raw
        // JSON value.
        setHomeTid(SDMShared.addTeam(new SDMTeam(SdmUtils.optInt(jsonData, "home_tid"))).getId());
        setAwayTid(SDMShared.addTeam(new SDMTeam(SdmUtils.optInt(jsonData, "away_tid"))).getId());
        setVenue(new SDMVenue(SdmUtils.optInt(jsonData, "vid")));

        setHomeGoalFull(SdmUtils.optInt(jsonData, "home_goal_full"));
        setAwayGoalFull(SdmUtils.optInt(jsonData, "away_goal_full"));

        setHomeGoalExtra(SdmUtils.optInt(jsonData, "home_goal_extra"));
        setAwayGoalExtra(SdmUtils.optInt(jsonData, "away_goal_extra"));

        setHomePenalty(SdmUtils.optInt(jsonData, "home_goal_penalty"));
        setAwayPenalty(SdmUtils.optInt(jsonData, "away_goal_penalty"));

        setRefereePid(SdmUtils.optInt(jsonData, "referee_pid"));
        setAssistOnePid(SdmUtils.optInt(jsonData, "assistance1_pid"));
        setAssistTwoPid(SdmUtils.optInt(jsonData, "assistance2_pid"));
        setRefereeFourPid(SdmUtils.optInt(jsonData, "fourth_pid"));

        setEvents(new ArrayList<List<SDMEvent>>());
        setSquads(new ArrayList<List<SDMMatchSquad>>());

        setGoalScored(false);
        setFollowedFrom(-1);

        setRoundName("");

        setReady(true);
        setFull(false);
    }

    @Override
    public synchronized void attachTo(SDMEntity entity) {
        // Merges a newer copy into this one. Scalar fields go through copyFieldsFrom. Events and
        // stats are replaced when the other has some and they differ. Squads are replaced when the
        // other has at least as many groups. Venue and broadcaster are replaced when this one
        // lacks them or is not full. The competition is replaced when the other's has a higher
        // display priority. The full and ready flags are only ever raised here.
        SDMMatch other = (SDMMatch) entity;
        copyFieldsFrom(other);
        if (other.hasEvents() && !SDMEvent.areEventGroupsEqual(getEvents(), other.getEvents())) {
            setEvents(other.getEvents());
        }
        if (other.hasStats() && !SDMMatchStats.areEqual(getStats(), other.getStats())) {
            setStats(other.getStats());
        }
        if (other.hasSquads() && (getSquads() == null || (getSquads().size() <= other.getSquads().size()))) {
            setSquads(other.getSquads());
        }
        if (other.hasVenue() && (!hasVenue() || !getVenue().isFull())) {
            setVenue(other.getVenue());
        }
        if (other.hasCompetition() && (!hasCompetition() || getCompetition().getDisplayPriority() < other.getCompetition().getDisplayPriority())) {
            setCompetition(other.getCompetition());
        }
        if (other.hasBroadcaster() && (!hasBroadcaster() || !getBroadcaster().isFull())) {
            setBroadcaster(other.getBroadcaster());
        }
        // Officials are copied as a group, and only while this match has no referee id above zero.
        if (getRefereePid() <= 0) {
            setRefereePid(other.getRefereePid());
            setAssistOnePid(other.getAssistOnePid());
            setAssistTwoPid(other.getAssistTwoPid());
            setRefereeFourPid(other.getRefereeFourPid());
        }
        // Prediction info from the other match always wins when present, but the user's prediction
        // is taken only when this match has none with an update time.
        if (other.getPredictionInfo() != null) {
            setPredictionInfo(other.getPredictionInfo());
        }
        if (!hasUserPrediction() && other.getUserPrediction() != null) {
            setUserPrediction(other.getUserPrediction());
        }
        if (other.getFollowedFrom() != -1) {
            setFollowedFrom(other.getFollowedFrom());
        }
        if (other.hasRoundName() && !hasRoundName()) {
            setRoundName(other.getRoundName());
        }
        if (other.isFull()) {
            setFull(true);
        }
        if (other.isReady()) {
            setReady(true);
        }
    }

    /**
     * Builds a loader that requests one match by id. The full flag is sent as 1 or 0 from this
     * match's isFull.
     */
    @Override
    public SDMFunction<SDMEntity, Response> createLoader(final SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity entity) {
                SDMMatch match = (SDMMatch) entity;
                String url = String.format(Locale.US, "https://sdm.sports.example/v1/match?token=%s&match_id=%d&full=%d"
                        , "YOUR_CLIENT_TOKEN"
                        , match.getId()
                        , match.isFull() ? 1 : 0);

                // On HTTP 200 the "data" field becomes a new match, and the entity returned by
                // SDMShared.addMatch is stored as the response object. Other codes return the
                // response without an object.
                Response response = new ServerRequester().requestWithRetry(url, null, SDMShared.getUser().getToken(), 5);
                if (response.getCode() == 200) {
                    response.setObject(SDMShared.addMatch(new SDMMatch(new SdmUtils().parseJsonField(response.getMessage(), "data"))));
                }

                return response;
            }
        };
    }

    public boolean isPending() {
        // Finished (2) and cancelled (5) matches are the only known statuses that are not pending.
        return isRescheduled() || isPlaying() || isSuspended() || isPostponed();
    }

    /**
     * Builds the score label. Statuses 0, 3, 4 and 5 give kick-off time or a status word, while
     * any other status shows the score tier chosen as in getScores. showingTeamId brackets that
     * team's score, and isHomeClub decides which side comes first.
     */
    public SpannableString getScoreText(int showingTeamId, boolean isHomeClub, Context context) {
        SpannableString ss = null;
        if (isRescheduled()) {
            ss = new SpannableString(formatKickOff("HH:mm"));
        } else if (isSuspended()) {
            ss = new SpannableString(context.getResources().getString(R.string.sdm_match_suspended));
        } else if (isPostponed()) {
            ss = new SpannableString(context.getResources().getString(R.string.sdm_match_postponed));
        } else if (isCancelled()) {
            ss = new SpannableString(context.getResources().getString(R.string.sdm_match_cancelled));
        } else {
            int winnerTid = getWinnerTid();
            String separator = "";
            String homeScore;
            String awayScore;
            if (getHomePenalty() > 0 || getAwayPenalty() > 0) {
                homeScore = getHomePenalty() + "";
                awayScore = getAwayPenalty() + "";
                separator = " p ";
            } else if (getHomeGoalExtra() > 0 || getAwayGoalExtra() > 0) {
                homeScore = getHomeGoalExtra() + "";
                awayScore = getAwayGoalExtra() + "";
                separator = " e ";
            } else {
                homeScore = getHomeGoalFull() + "";
                awayScore = getAwayGoalFull() + "";
                separator = "   ";
            }

            if (showingTeamId == getHomeTid()) {
                homeScore = wrapInBrackets(homeScore);
            }

            if (showingTeamId == getAwayTid()) {
                awayScore = wrapInBrackets(awayScore);
            }

            // The winner's score is highlighted
            int start = 0;
            // Example: full time 2-1 with home winning and showingTeamId equal to home gives "[2]"
            // and "1". With isHomeClub the text is "[2]   1" and bold covers 0 to 3. Without it
            // the text is "1   [2]" and bold covers 4 to 7 (1 plus a 3-char separator, then 3
            // more). A draw leaves start and end at 0.
            int end = 0;
            if (winnerTid == getHomeTid()) {
                start = isHomeClub ? 0 : awayScore.length() + separator.length();
                end = start + homeScore.length();
            } else if (winnerTid == getAwayTid()) {
                start = isHomeClub ? homeScore.length() + separator.length() : 0;
                end = start + awayScore.length();
            }
            String scoreText = isHomeClub ? homeScore + separator + awayScore : awayScore + separator + homeScore;
            ss = SDMViewUtils.boldText(scoreText, start, end);
        }

        return ss;
    }

    public void setPrediction(int homeGoal, int awayGoal) {
        // Creates a prediction keyed by this match's id when none exists, then overwrites both
        // goal values.
        if (userPrediction == null) {
            setUserPrediction(new SDMPredict(getId()));
        }
        getUserPrediction().setHomeGoal(homeGoal);
        getUserPrediction().setAwayGoal(awayGoal);
    }

    public boolean isSameRound(SDMMatch other) {
        // True when neither match has a round name or both names are equal. A null other, or a
        // name on only one side, gives false.
        return other != null && (!hasRoundName() && !other.hasRoundName() || hasRoundName() && getRoundName().equals(other.getRoundName()));
    }

    private boolean shouldShowDate(SDMMatch previousMatch, SDMCompetition previousCompetition) {
        // 9999999 is the pseudo-competition of live matches
        if (previousCompetition == null || previousCompetition.getId() == 9999999) {
            // Inside no competition or the live pseudo-competition, the date shows whenever the
            // competition differs from the previous match's, so it heads each competition's block.
            return !(previousMatch != null && previousMatch.getCompetitionId() == getCompetitionId());
        } else {
            // Elsewhere a playing match never shows it. Any other match shows it unless the
            // previous match is not playing and falls on the same day.
            return !isPlaying()
                    && !(previousMatch != null && !previousMatch.isPlaying() && isSameDay(previousMatch));
        }
    }

    public boolean isSameDay(SDMMatch previousMatch) {
        // Same day means the same yyyy-MM-dd string, so days follow the device time zone at the
        // time setKickOff ran.
        return previousMatch != null && getKickOffString().equals(previousMatch.getKickOffString());
    }

    public boolean shouldShowRound(SDMMatch previousMatch, SDMCompetition previousCompetition) {
        // Never shown in the live pseudo-competition or for a playing match. Otherwise shown for
        // the first match, after a playing one, or when the round name changes.
        return previousCompetition.getId() != 9999999
                && !isPlaying() && (previousMatch == null || previousMatch.isPlaying() || !isSameRound(previousMatch));
    }

    public void bindMatchViews(SDMMatch previousMatch, SDMCompetition previousCompetition, TextView score, TextView kickOff, boolean nightMode, View progress, Context context) {
        // Maps the minute onto a bar: "HT" gives 45 of 90 with suffix "HT", "67" gives 67 of 90,
        // "93" gives 90 of 90 with "+", "105" gives 105 of 120, and "125" gives 120 of 120 with
        // "+". The checks run from the highest threshold down so each minute lands in one band;
        // other text leaves -1 of 90.
        if (isPlaying()) {
            int progressNum = getMinuteNumber();
            String maxStr;
            int maxNum;
            if (getMinute().equals("HT")) {
                progressNum = 45;
                maxStr = "HT";
                maxNum = 90;
            } else if (getMinuteNumber() > 120) {
                progressNum = 120;
                maxStr = "+";
                maxNum = 120;
            } else if (getMinuteNumber() > 95) {
                maxStr = "";
                maxNum = 120;
            } else if (getMinuteNumber() > 90) {
                progressNum = 90;
                maxStr = "+";
                maxNum = 90;
            } else {
                maxStr = "";
                maxNum = 90;
            }

            if (progress instanceof DonutProgress) {
                DonutProgress dProgress = (DonutProgress) progress;
                dProgress.setMax(maxNum);
                dProgress.setProgress(progressNum);
                dProgress.setSuffixText(maxStr);
            } else {
                // A view that is not a DonutProgress must contain the progress_bar and
                // progress_text children. It shows the number but not the suffix.
                ProgressBar progressBar = (ProgressBar) progress.findViewById(R.id.progress_bar);
                TextView progressText = (TextView) progress.findViewById(R.id.progress_text);
                progressBar.setMax(maxNum);
                progressBar.setProgress(progressNum);
                progressText.setText(progressNum + "");
            }
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }

        if (score != null) {
            // Passes -1 as the team to bracket and false for isHomeClub, which puts the away score
            // first.
            score.setText(getScoreText(-1, false, context));
        }

        if (hasCompetition() && shouldShowDate(previousMatch, previousCompetition)) {
            // A live match labels itself with its competition name, full in night mode and cut to
            // 20 otherwise. Any other match shows a date label.
            if (isPlaying()) {
                kickOff.setText(nightMode ? getCompetition().getName() : getCompetition().getShortName(20));
            } else {
                kickOff.setText(SdmUtils.formatDateLabel(getKickOff(), nightMode, true, !nightMode && getCompetition().hasOutOfThisYear(), context));
            }
            kickOff.setVisibility(View.VISIBLE);
        } else {
            kickOff.setVisibility(View.GONE);
        }
    }

    public String formatKickOff(String format) {
        // Formats with the default locale and time zone after converting the kick-off from seconds
        // to milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(new Date(kickOff * 1000));
    }

    @Override
    public List<SDMInfo> getInfos(final Context context) {
        // Builds label/value rows in a fixed order: broadcaster, competition, round or else week,
        // venue, then the four officials. The venue row is always added, either linked or as
        // unknown, and officials appear only when SDMShared knows their player.
        List<SDMInfo> infoList = new ArrayList<>();
        String noEntityText = context.getResources().getString(R.string.sdm_no_entity);

        if (hasBroadcaster()) {
            final SDMBroadcaster broadcaster = getBroadcaster();
            SDMInfo broadcasterInfo = new SDMInfo(context.getResources().getString(R.string.sdm_broadcaster), broadcaster.getLocalizedName(0), broadcaster);
            // The broadcaster row opens its URL on click only when the URL is non-empty.
            broadcasterInfo.onClickListener = broadcaster.getUrl().length() > 0 ? new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SdmUtils.openUrl(broadcaster.getUrl(), context);
                }
            } : null;
            infoList.add(broadcasterInfo);
        }

        if (getCompetition() != null && getCompetition().getName().length() > 0) {
            SDMCompetition competition = getCompetition();
            SDMInfo competitionInfo = new SDMInfo(context.getResources().getString(R.string.sdm_competition), competition.getName(), competition);
            competitionInfo.onClickListener = SDMEntityFragment.createOpenListener(SDMCompetitionFragment.class, competition);
            infoList.add(competitionInfo);
        }

        if (hasRoundName()) {
            infoList.add(new SDMInfo(context.getResources().getString(R.string.sdm_round), getRoundName()));
        } else if (getWeek() > 0) {
            infoList.add(new SDMInfo(context.getResources().getString(R.string.sdm_week), getWeek() + ""));
        }

        if (getVenue() != null && getVenue().getId() > 0) {
            SDMInfo venueInfo = new SDMInfo(context.getResources().getString(R.string.sdm_venue), getVenue().getName(), R.drawable.sdm_no_venue);
            venueInfo.onClickListener = SDMEntityFragment.createOpenListener(SDMVenueFragment.class, getVenue());
            infoList.add(venueInfo);
        } else {
            infoList.add(new SDMInfo(context.getResources().getString(R.string.sdm_venue), context.getResources().getString(R.string.sdm_unknown)));
        }

        SDMPlayer referee = SDMShared.getPlayer(getRefereePid());
        if (referee != null) {
            SDMInfo refereeInfo = new SDMInfo(context.getResources().getString(R.string.sdm_match_referee), referee.getTruncatedName(1000), referee);
            refereeInfo.onClickListener = SDMEntityFragment.createOpenListener(SDMPlayerFragment.class, referee);
            infoList.add(refereeInfo);
        }

        SDMPlayer assist1 = SDMShared.getPlayer(getAssistOnePid());
        if (assist1 != null) {
            SDMInfo assist1Info = new SDMInfo(context.getResources().getString(R.string.sdm_match_assist1), assist1.getTruncatedName(1000), assist1);
            assist1Info.onClickListener = SDMEntityFragment.createOpenListener(SDMPlayerFragment.class, assist1);
            infoList.add(assist1Info);
        }

        SDMPlayer assist2 = SDMShared.getPlayer(getAssistTwoPid());
        if (assist2 != null) {
            SDMInfo assist2Info = new SDMInfo(context.getResources().getString(R.string.sdm_match_assist2), assist2.getTruncatedName(1000), assist2);
            assist2Info.onClickListener = SDMEntityFragment.createOpenListener(SDMPlayerFragment.class, assist2);
            infoList.add(assist2Info);
        }

        SDMPlayer refereeFour = SDMShared.getPlayer(getRefereeFourPid());
        if (refereeFour != null) {
            SDMInfo refereeFourInfo = new SDMInfo(context.getResources().getString(R.string.sdm_match_referee4), refereeFour.getTruncatedName(1000), refereeFour);
            refereeFourInfo.onClickListener = SDMEntityFragment.createOpenListener(SDMPlayerFragment.class, refereeFour);
            infoList.add(refereeFourInfo);
        }

        if (infoList.size() == 0) {
            infoList.add(new SDMInfo("", noEntityText));
        }

        return infoList;
    }

    public int getCompetitionId() {
        // -1 when no competition is attached, the same value hasCompetition treats as missing.
        return getCompetition() == null ? -1 : getCompetition().getId();
    }

    public String getStatusText(int status, Context context) {
        // Maps the code passed in, not this match's status field; codes it does not list return
        // the empty string.
        switch (status) {
            case 7:
                return context.getString(R.string.sdm_match_halftime);
            case 1:
                return context.getString(R.string.sdm_start);
            case 2:
                return context.getString(R.string.sdm_end);
            case 3:
                return context.getString(R.string.sdm_match_suspended);
            case 4:
                return context.getString(R.string.sdm_match_postponed);
            case 5:
                return context.getString(R.string.sdm_match_cancelled);
            case 8:
                return context.getString(R.string.sdm_match_second_half);
            case 0:
                return context.getString(R.string.sdm_match_reschedule);
        }
        return "";
    }

    @Override
    public String toString() {
        // Prints the home team id, getScoreTexts entries 1 then 0, the away team id and the
        // kick-off day.
        String[] score = getScoreTexts();
        return getHomeTid() + " " + score[1] + "-" + score[0] + " " + getAwayTid() + " @ " + getKickOffString();
    }

    /** Score digits of a started match, otherwise minutes and hour of the kick-off. */
    public String[] getScoreTexts() {
        // Example: a match not started with kick-off 18:30 gives {"30", "18", ":"}. The fixed
        // substrings rely on HH:mm always being five characters.
        String[] score = new String[3];
        if (isPlaying() || isFinished()) {
            int[] intScore = getScores();
            score[0] = Integer.toString(intScore[0]);
            score[1] = Integer.toString(intScore[1]);
            score[2] = "";
        } else {
            String kickOffTime = formatKickOff("HH:mm");
            score[0] = kickOffTime.substring(3, 5);
            score[1] = kickOffTime.substring(0, 2);
            score[2] = ":";
        }
        return score;
    }

    /**
     * Returns an empty array when the parsed "data" field has no "matches" object. Otherwise it
     * returns the parsed competitions, each holding its matches.
     */
    public SerializableSparseArray<SDMEntity> parseMatches(String jsonMatches) {
        SerializableSparseArray<SDMEntity> competitions = new SerializableSparseArray<>();
        List<SDMMatch> playingMatchList = new ArrayList<>();

        Log.d(SDMMatch.class.getSimpleName(), "Parsing matches...");
        Object dataObj = new SdmUtils().parseJsonField(jsonMatches, "data");
        Log.d(SDMMatch.class.getSimpleName(), "Matches parsed.");

        long currentTs = SdmUtils.currentTimestamp();

        if (SdmUtils.optValue(dataObj, "matches") instanceof JSONObject) {

            SDMCompetition dummyCompetition = new SDMCompetition(-1);
            // Teams are parsed only for their side effects; the returned collection is discarded.
            competitions = dummyCompetition.parseEntities(SdmUtils.optValue(dataObj, "competitions"));
            SDMTeam dummyClub = new SDMTeam(-1);
            dummyClub.parseEntities(SdmUtils.optValue(dataObj, "teams"));

            // The round-to-competition map has string keys and values, so both are parsed to ints
            // before matches look up their competition by round id.
            HashMap<String, String> ridCoids = (org.json.simple.JSONObject) SdmUtils.optValue(dataObj, "rid2coid");
            SparseArray<Integer> ridCoidsInt = new SerializableSparseArray<>();
            Iterator<String> ridIt = SdmUtils.jsonKeys(ridCoids);
            SparseIntArray maxRidsInt = new SparseIntArray();
            if (ridIt != null) {
                while (ridIt.hasNext()) {
                    int rid = Integer.parseInt(ridIt.next());
                    int coid = Integer.parseInt(ridCoids.get("" + rid));
                    ridCoidsInt.put(rid, coid);
                    if (rid > maxRidsInt.get(coid)) {
                        maxRidsInt.put(coid, rid);
                    }
                    ridIt.remove();
                }
            }

            SparseArray<String> rounds = new SerializableSparseArray<>();
            // Round names keyed by round id, turned into labels per match below.
            HashMap<String, String> ridNamesJson = (org.json.simple.JSONObject) SdmUtils.optValue(dataObj, "rid2name");
            Iterator<String> ridNIt = SdmUtils.jsonKeys(ridNamesJson);
            if (ridNamesJson != null && ridNIt != null) {
                while (ridNIt.hasNext()) {
                    int rid = Integer.parseInt(ridNIt.next());
                    String name = ridNamesJson.get("" + rid);
                    rounds.put(rid, name);
                    ridNIt.remove();
                }
            }

            // Per competition, the match whose kick-off is closest to now
            SparseIntArray nextMatchIds = new SparseIntArray(competitions.size());

            // Predictions info, user predictions, follows and broadcasters are each parsed into
            // sparse arrays; the first three are read by match id and broadcasters by their own
            // id.
            Object user = SdmUtils.optValue(dataObj, "user");
            SparseArray predictInfo = new SDMPredictInfo(null)
                    .parseEntities(SdmUtils.optValue(dataObj, "predictions_info"));

            SparseArray predictions = new SDMPredict(null)
                    .parseEntities(SdmUtils.optValue(user, "predictions"));

            SparseArray follows = new SDMConnexion(null)
                    .parseEntities(SdmUtils.optValue(user, "follows"));

            SparseArray broadcasts = new SDMBroadcaster(null)
                    .parseEntities(SdmUtils.optValue(dataObj, "broadcasters"));

            Object matchesObj = SdmUtils.optValue(dataObj, "matches");
            SparseArray matches = new SDMMatch(null).parseEntities(matchesObj);
            for (int mi = 0; mi < matches.size(); ++mi) {
                int mid = matches.keyAt(mi);
                SDMMatch match = (SDMMatch) matches.get(mid);
                Integer coid = ridCoidsInt.get(match.getRid());
                SDMCompetition competition = (SDMCompetition) competitions.get(coid);
                match.setCompetition(competition);
                SDMConnexion follow = (SDMConnexion) follows.get(mid);
                match.setFollowedFrom(follow != null ? follow.getCreated() : -1);
                match.setPredictionInfo((SDMPredictInfo) predictInfo.get(mid));
                match.setUserPrediction((SDMPredict) predictions.get(mid));
                // The round label comes from the round name, or falls back to "week N" when that
                // label is empty and the week is positive.
                String roundStr = SDMCompetition.getRoundLabel(rounds.get(match.getRid()));
                if (roundStr.length() > 0) {
                    match.setRoundName(roundStr);
                } else if (match.getWeek() > 0) {
                    match.setRoundName(SDMCompetition.getRoundLabel("week " + match.getWeek()));
                }
                if (match.hasBroadcaster()) {
                    // The id-only broadcaster stub from populateBasic is swapped for the parsed
                    // broadcaster with the same id.
                    match.setBroadcaster((SDMBroadcaster) broadcasts.get(match.getBroadcaster().getId()));
                }

                if (match.isPlaying()) {
                    playingMatchList.add(match);
                }

                competition.addMatch(match);

                // An unseen competition reads 0 from nextMatchIds, which yields a null match, so
                // its first match is taken. Example: with now at 1000, kick-offs 400 and 1300 lie
                // 600 and 300 away, so the 1300 match wins.
                SDMMatch nextMatch = (SDMMatch) matches.get(nextMatchIds.get(coid));

                if (nextMatch == null || Math.abs(currentTs - match.getKickOff()) < Math.abs(currentTs - nextMatch.getKickOff())) {
                    nextMatchIds.put(coid, match.getId());
                }
            }

            for (int ci = 0; ci < competitions.size(); ++ci) {
                int coid = competitions.keyAt(ci);
                SDMCompetition competition = (SDMCompetition) competitions.get(coid);
                int nextMatchId = nextMatchIds.get(coid);
                // Competitions with no chosen match read 0 and are skipped. Others get the chosen
                // match's round name, or "week N" when that is empty.
                if (nextMatchId > 0) {
                    SDMMatch nextMatch = (SDMMatch) matches.get(nextMatchId);
                    competition.setComplementaryName(rounds.get(nextMatch.getRid()));
                    if (competition.getComplementaryName().length() == 0 && nextMatch.getWeek() > 0) {
                        competition.setComplementaryName("week " + nextMatch.getWeek());
                    }
                }
            }

            if (playingMatchList.size() > 0) {
                // Pseudo-competition grouping all matches being played now
                SDMCompetition playingCompetition = new SDMCompetition(9999999);
                // Live matches stay in their own competitions as well. The pseudo-competition is
                // added after the loop above, so it gets no complementary name.
                for (int i = 0; i < playingMatchList.size(); ++i) {
                    playingCompetition.addMatch(playingMatchList.get(i));
                }
                competitions.put(playingCompetition.getId(), playingCompetition);
            }
        }

        return competitions;
    }

    public void setKickOff(long kickOff) {
        // Every kick-off change goes through here, which keeps kickOffString in step with the
        // timestamp.
        this.kickOff = kickOff;
        this.setKickOffString(formatKickOff("yyyy-MM-dd"));
    }

    public void setRoundName(String roundName) {
        this.roundName = roundName;
    }

    public void setSquads(List<List<SDMMatchSquad>> squads) {
        this.squads = squads;
    }

    public void setEvents(List<List<SDMEvent>> events) {
        this.events = events;
    }

    public void setStats(SDMMatchStats stats) {
        this.stats = stats;
    }

    public void setFollowedFrom(long followedFrom) {
        this.followedFrom = followedFrom;
    }

    public void setPredictionInfo(SDMPredictInfo info) {
        this.predictionInfo = info;
    }

    public void setUserPrediction(SDMPredict prediction) {
        this.userPrediction = prediction;
    }

    public void setGoalScored(boolean isScored) {
        this.isGoalScored = isScored;
    }

    public void setBroadcaster(SDMBroadcaster broadcaster) {
        this.broadcaster = broadcaster;
    }

    public void setVenue(SDMVenue venue) {
        this.venue = venue;
    }

    public void setCompetition(SDMCompetition competition) {
        this.competition = competition;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public void setHomeTid(int homeTid) {
        this.homeTid = homeTid;
    }

    public void setAwayTid(int awayTid) {
        this.awayTid = awayTid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public void setHomeGoalFull(int goals) {
        this.homeGoalFull = goals;
    }

    public void setAwayGoalFull(int goals) {
        this.awayGoalFull = goals;
    }

    public void setHomeGoalExtra(int goals) {
        this.homeGoalExtra = goals;
    }

    public void setAwayGoalExtra(int goals) {
        this.awayGoalExtra = goals;
    }

    public void setHomePenalty(int penalties) {
        this.homePenalty = penalties;
    }

    public void setAwayPenalty(int penalties) {
        this.awayPenalty = penalties;
    }

    public void setRefereePid(int pid) {
        this.refereePid = pid;
    }

    public void setRefereeFourPid(int pid) {
        this.refereeFourPid = pid;
    }

    public void setAssistOnePid(int pid) {
        this.assistOnePid = pid;
    }

    public void setAssistTwoPid(int pid) {
        this.assistTwoPid = pid;
    }
}
