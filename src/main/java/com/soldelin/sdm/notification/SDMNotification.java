/*
 * Bundles one change with the match, teams and player it concerns, parsed from an org.json object,
 * and turns them into display text. The team lookups need exactly two teams. getTeamBySide uses
 * the match's home team id to tell home from away, while getTeamById and getOpponentTeam choose
 * between the first and second entries. describe switches on the change type and, for most types,
 * appends a score line from describeScore, which relies on getTeamBySide. registerEntities hands
 * the parsed match, teams and player to SDMShared.
 */
package com.soldelin.sdm.notification;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.text.SpannableString;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.match.model.SDMEvent;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.player.SDMPlayer;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.util.SdmUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDMNotification implements Serializable {
    private SDMChange change;
    private SDMMatch match;
    private List<SDMTeam> teams;
    private SDMPlayer player;
    /**
     * Starts at 0, both by default and when parse runs, and changes only through setGlimpsed.
     */
    private long glimpsed;

    public SDMNotification(JSONObject jsonObject) {
        // A null object skips parse, so change, match, player and teams all stay null. describe
        // then returns "" and every team lookup returns null.
        if (jsonObject != null)
            parse(jsonObject);
    }

    public void parse(JSONObject jsonObject) {
        setChange(new SDMChange(SdmUtils.optValue(jsonObject, "change")));
        setMatch(new SDMMatch(SdmUtils.optValue(jsonObject, "match")));
        // The list is replaced before teams are added, so parsing again drops the teams from an
        // earlier parse.
        teams = new ArrayList<>();
        // An SDMTeam built with id -1 serves only to call parseList.
        List<SDMEntity> sdmTeams = new SDMTeam(-1).parseList(SdmUtils.optValue(jsonObject, "teams"));

        for (SDMEntity entity : sdmTeams) {
            addTeam((SDMTeam)entity);
        }
        setPlayer(new SDMPlayer(SdmUtils.optValue(jsonObject, "player")));
        setGlimpsed(0);
    }

    public void registerEntities() {
        SDMShared.addMatch(getMatch());
        // With other than two teams, or no positive home team id on the match, both calls pass
        // null to SDMShared.addTeam.
        SDMShared.addTeam(getTeamBySide(true));
        SDMShared.addTeam(getTeamBySide(false));
        SDMShared.addPlayer(getPlayer());
    }

    public SDMChange getChange() {
        return change;
    }

    public long getGlimpsed() {
        return glimpsed;
    }

    public SDMMatch getMatch() {
        return match;
    }

    public SDMPlayer getPlayer() {
        return player;
    }

    public synchronized SDMTeam getSingleTeam() {
        // Returns a team only when exactly one was parsed. With two teams, getTeamBySide or
        // getTeamById apply instead.
        return ((teams == null) || (teams.size() != 1))
                ? null
                : teams.get(0);
    }

    public boolean hasTwoTeams() {
        return (teams != null) && (teams.size() == 2);
    }

    public synchronized SDMTeam getTeamById(int teamId) {
        if (hasTwoTeams()) {
            // Only the first team's id is compared. With teams [7, 9], id 7 gives the first team
            // and any other id gives the second.
            return (teamId == teams.get(0).getId()
                    ? teams.get(0)
                    : teams.get(1));
        }
        return null;
    }

    public ArrayList<SDMNotification> parseList(JSONArray jsonArray) {
        ArrayList<SDMNotification> notifications = new ArrayList<>();
        // A null array gives an empty list. An element whose get throws JSONException is skipped
        // after its trace is printed, and the remaining elements are still parsed.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    notifications.add(new SDMNotification((JSONObject) jsonArray.get(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return notifications;
    }

    public void setGlimpsed(long glimpsed) {
        this.glimpsed = glimpsed;
    }

    public void setChange(SDMChange change) {
        this.change = change;
    }

    public void setMatch(SDMMatch match) {
        this.match = match;
    }

    public void addTeam(SDMTeam team) {
        teams.add(team);
    }

    public void setPlayer(SDMPlayer player) {
        this.player = player;
    }


    public String describe(boolean oneLine, Context context) {
        SDMChange change = getChange();
        if (change == null) {
            return "";
        }

        String lineTerminator = oneLine
                ? ". "
                : "\n";

        SDMMatch match = getMatch();
        SDMTeam sideTeam = getTeamBySide(true);
        SDMTeam opponentTeam = getTeamBySide(false);
        SDMPlayer player = getPlayer();

        int changeType = change.getChangeType();
        switch (changeType){
            case 23:
                // For type 23, the new value is read as an integer status for match.getStatusText,
                // and a non-numeric value throws NumberFormatException.
                int newValue = Integer.parseInt(change.getNewValue());
                if ((match == null) || (sideTeam == null) || (opponentTeam == null))
                    return "";
                return match.getStatusText(newValue, context) + " "
                        + context.getString(R.string.sdm_game)
                        + lineTerminator
                        + describeScore(null, false, context);

            case 20:
                SDMEvent event = change.getEvent();
                if ((player == null) || (event == null))
                    return "";
                String holderKey = context.getString(R.string.sdm_by);
                boolean homeTeam = true;
                int eventType = event.getType();
                // Event types 2, 3 and 4 switch the wording from sdm_by to sdm_for. These types
                // and type 8 also set goalInfo, which brackets the event team's name in the score
                // line.
                if ((eventType == 4) || (eventType == 3) || (eventType == 2)) {
                    homeTeam = false;
                    holderKey = context.getString(R.string.sdm_for);
                }
                boolean goalInfo = !homeTeam || (eventType == 8);
                int minute = SdmUtils.parseIntSafe(event.getMinuteText());
                String minuteText;
                // Minutes from 1000 upwards encode penalty shoot-out rounds
                if (minute < 1000)
                    minuteText = context.getString(R.string.sdm_minute) + " " + minute;
                else
                    minuteText = context.getString(R.string.sdm_penalty) + " " + (minute - 999) + context.getString(R.string.sdm_th);

                String result = event.getTypeName(context) + " " + holderKey + " " + player.getTruncatedName(1000) + " (" + minuteText + ")";
                // For type 9 the team shown is the opponent of the event's team id; for other
                // types it is the team with that id.
                SDMTeam team = (eventType == 9)
                        ? getOpponentTeam(event.getTid()) :
                        getTeamById(event.getTid());

                // The score line is added only in multi-line mode and only when both side teams
                // are known.
                if (oneLine || (sideTeam == null) || (opponentTeam == null)) {
                    return result;
                } else {
                    return result
                            + lineTerminator
                            + describeScore(team, goalInfo, context);
                }

            case 1:
                if ((match == null) || (sideTeam == null) || (opponentTeam == null))
                    return "";
                // Type 1 credits the side team when the change field contains "home", and the
                // opponent team otherwise.
                SDMTeam team_ = (change.getField().contains("home"))
                        ? sideTeam
                        : opponentTeam;
                return team_.getDisplayName() + " "
                        + context.getString(R.string.sdm_scored_goal)
                        + lineTerminator
                        + describeScore(team_, false, context);

            case 30:
                if (player == null)
                    return "";
                // Player changes use the player's own summary with the change's created time, so
                // no team or match is needed.
                return player.buildSummary(oneLine, change.getCreated(), context);

            case 40:
            case 41:
                if ((match == null) || (sideTeam == null) || (opponentTeam == null))
                    return "";
                // Types 40 and 41 share one body and differ only in the leading string, start or
                // result, before the prediction label.
                return ((changeType == 40)
                            ? context.getString(R.string.sdm_start)
                            : context.getString(R.string.sdm_result))
                            + " " + context.getString(R.string.sdm_prediction)
                            + lineTerminator
                            + describeScore(null, false, context);
        }
        // Change types not handled above produce an empty description.
        return "";
    }

    /**
     * Joins the home name, score text and away name with spaces, or returns "" without two teams.
     * With crispTeamName the given team's name is bracketed, as in "[A] ... B", and getScoreText
     * gets -1. Otherwise getScoreText gets the team's id, or -1 when there is no team.
     */
    private String describeScore(SDMTeam team, boolean crispTeamName, Context context) {
        if (hasTwoTeams()) {
            int teamId = (team == null) ? -1 : team.getId();
            SDMTeam homeTeam = getTeamBySide(true);
            SDMTeam awayTeam = getTeamBySide(false);

            String scoreText;
            String homeTeamName = homeTeam.getDisplayName();
            String awayTeamName = awayTeam.getDisplayName();

            SpannableString matchScoreText;
            if (crispTeamName) {
                if (teamId == homeTeam.getId()) {
                    homeTeamName = "[" + homeTeamName + "]";
                }
                if (teamId == awayTeam.getId()) {
                    awayTeamName = "[" + awayTeamName + "]";
                }
                matchScoreText = match.getScoreText(-1, true, context);
            } else {
                matchScoreText = match.getScoreText(teamId, true, context);
            }

            scoreText = matchScoreText.toString();

            return homeTeamName + " " + scoreText + " " + awayTeamName;
        }
        return "";
    }

    public synchronized SDMTeam getTeamBySide(boolean sideTeam) {
        // Needs a match with a positive home team id and exactly two teams. With teams [7, 9] and
        // home id 9, 9 is not the first id, so true gives getOpponentTeam(7), which is team 9, and
        // false gives team 7.
        if ((this.match == null) || (match.getHomeTid() <= 0) || !hasTwoTeams())
            return null;
        int firstTeamId = teams.get(0).getId();
        if (match.getHomeTid() == firstTeamId)
            return sideTeam ? getTeamById(firstTeamId) : getOpponentTeam(firstTeamId);
        return sideTeam ? getOpponentTeam(firstTeamId) : getTeamById(firstTeamId);
    }

    public synchronized SDMTeam getOpponentTeam(int excludedTeamId) {
        if (hasTwoTeams()) {
            return ((excludedTeamId != teams.get(0).getId()) ? teams.get(0) : teams.get(1));
        }
        return null;
    }
}
