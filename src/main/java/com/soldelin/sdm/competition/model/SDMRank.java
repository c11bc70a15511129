/*
 * Represents one team's row in a standings table and turns a JSON array of rows into a list sorted
 * by group and rank. fromJson maps one JSON object to a row, with wins, draws, losses and points
 * clamped at zero. parseRanks sorts the rows and then, for grouped tables, marks the first row of
 * each group as leader and names the groups with letters A, B and onward.
 */
package com.soldelin.sdm.competition.model;

import com.soldelin.sdm.util.SdmUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SDMRank implements Serializable {

    private static final long serialVersionUID = 2930978324561741915L;
    private int sid;
    private int draw;
    private int game;
    private int goalAgainst;
    private int goalDifference;
    private int goalFor;
    private int lose;
    private int point;
    private int preRank;
    private int rank;
    private int tid;
    private int win;
    private int gid;
    /**
     * Stays empty for ungrouped tables; parseRanks fills it only when the sorted first row has a
     * non-zero gid.
     */
    private String groupName = "";
    private boolean isGroupLeader = false;

    public void setGroupLeader(boolean isGroupLeader) {
        this.isGroupLeader = isGroupLeader;
    }

    public void setGame(int game) {
        this.game = game;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public int getGoalAgainst() {
        return goalAgainst;
    }

    public int getGoalFor() {
        return goalFor;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getLose() {
        return lose;
    }

    public void setLose(int lose) {
        // Negative values are stored as 0, as in setWin, setDraw and setPoint; the goal setters
        // store values unchanged.
        this.lose = Math.max(0, lose);
    }

    public int getRank() {
        return rank;
    }

    public void setPreRank(int preRank) {
        this.preRank = preRank;
    }

    public int getTid() {
        return tid;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setWin(int win) {
        this.win = Math.max(0, win);
    }

    private void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getDraw() {
        return draw;
    }

    public int getGame() {
        return game;
    }

    public void setGoalAgainst(int goalAgainst) {
        this.goalAgainst = goalAgainst;
    }

    public void setGoalDifference(int diff) {
        this.goalDifference = diff;
    }

    public void setGoalFor(int goalFor) {
        this.goalFor = goalFor;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = Math.max(0, point);
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getWin() {
        return win;
    }

    public boolean isGroupLeader() {
        return isGroupLeader;
    }

    public void setDraw(int draw) {
        this.draw = Math.max(0, draw);
    }

    /**
     * JSON keys differ from field names: "won", "lost", "points", "mp", "gf", "ga", "gd" and
     * "pre_rank".
     */
    public static SDMRank fromJson(JSONObject object) {
        SDMRank rank = new SDMRank();
        rank.setSid(SdmUtils.optInt(object, "sid"));
        rank.setTid(SdmUtils.optInt(object, "tid"));
        rank.setGid(SdmUtils.optInt(object, "gid"));
        rank.setRank(SdmUtils.optInt(object, "rank"));
        rank.setPreRank(SdmUtils.optInt(object, "pre_rank"));
        rank.setWin(SdmUtils.optInt(object, "won"));
        rank.setDraw(SdmUtils.optInt(object, "draw"));
        rank.setLose(SdmUtils.optInt(object, "lost"));
        rank.setPoint(SdmUtils.optInt(object, "points"));
        rank.setGame(SdmUtils.optInt(object, "mp"));
        rank.setGoalFor(SdmUtils.optInt(object, "gf"));
        rank.setGoalAgainst(SdmUtils.optInt(object, "ga"));
        rank.setGoalDifference(SdmUtils.optInt(object, "gd"));
        return rank;
    }

    /**
     * A null array gives an empty list; rows end up sorted ascending by gid, then by rank.
     */
    public List<SDMRank> parseRanks(JSONArray jsArray) {
        List<SDMRank> ranks = new ArrayList<>();
        int x;
        if (jsArray != null) {
            for (x = 0; x < jsArray.size(); x++) {
                ranks.add(SDMRank.fromJson((JSONObject) jsArray.get(x)));
            }
        }

        SDMRank tempRank;
        SDMRank tempRank2;
        // Selection-style sort: each inner pass swaps any smaller later row into slot x and keeps
        // tempRank as the current smallest, so slot x ends with the minimum of the rest. Example:
        // (gid, rank) rows (2,1), (1,2), (1,1) become (1,1), (1,2), (2,1).
        for (x = 0; x < ranks.size() - 1; x++) {
            tempRank = ranks.get(x);
            for (int y = x + 1; y < ranks.size(); y++) {
                tempRank2 = ranks.get(y);
                if (tempRank.gid > tempRank2.gid
                        || tempRank.gid == tempRank2.gid
                        && tempRank.rank > tempRank2.rank) {
                    ranks.set(x, tempRank2);
                    ranks.set(y, tempRank);
                    tempRank = tempRank2;
                }
            }
        }

        // Because rows are sorted, a zero gid in the first row means at least one ungrouped row,
        // and then the whole table gets no group names or leaders.
        if (ranks.size() > 0 && ranks.get(0).gid != 0) {
            int groupIndex = 0;
            for (x = 0; x < ranks.size(); x++) {
                tempRank = ranks.get(x);
                // A change of gid starts a new group: its first row becomes leader and the letter
                // advances. Example: gids 3, 3, 7 get names A, A, B, with leaders at positions 0
                // and 2.
                if (x == 0 || tempRank.gid != ranks.get(x - 1).gid) {
                    tempRank.setGroupLeader(true);
                    if (x > 0) {
                        groupIndex++;
                    }
                }
                // 65 is the character code of 'A', so groupIndex 0 maps to A and 1 to B.
                tempRank.setGroupName(Character.toString((char) (65 + groupIndex)));
            }
        }
        return ranks;
    }
}
