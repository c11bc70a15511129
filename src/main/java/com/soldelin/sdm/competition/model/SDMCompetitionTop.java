/*
 * Holds one row of a season's player leader table and builds lists of such rows from a JSON array.
 * Each row carries goals, penalties, assists, first goals, yellow and red cards, rank, player id
 * and season id. parseList is an instance method used as a factory: SDMCompetitionTops calls it on
 * a throwaway instance for each of its three tables.
 */
package com.soldelin.sdm.competition.model;

import com.soldelin.sdm.util.SdmUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SDMCompetitionTop implements Serializable {
    private static final long serialVersionUID = 2938978403361745519L;
    /**
     * Package-private values read through getters; the setters store them as given, without the
     * zero clamping SDMRank applies.
     */
    int assist;
    int firstGoal;
    int goal;
    int penalty;
    int pid;
    int rank;
    int red;
    int sid;
    int yellow;

    /**
     * Anything other than a JSONArray, including null, gives an empty list, never null, so callers
     * can call size() directly. Each element is cast to JSONObject, so an element of any other
     * type throws.
     */
    public List<SDMCompetitionTop> parseList(Object object) {
        List<SDMCompetitionTop> list = new ArrayList<>();

        if (object != null && object instanceof JSONArray) {
            JSONArray arr = (JSONArray) object;
            JSONObject jsObj;
            SDMCompetitionTop top;
            for (int x = 0; x < arr.size(); x++) {
                jsObj = (JSONObject) arr.get(x);
                top = new SDMCompetitionTop();
                // Every field goes through optInt; the key for first goals is "firstgoal", with no
                // underscore.
                top.setSid(SdmUtils.optInt(jsObj, "sid"));
                top.setRank(SdmUtils.optInt(jsObj, "rank"));
                top.setPid(SdmUtils.optInt(jsObj, "pid"));
                top.setGoal(SdmUtils.optInt(jsObj, "goal"));
                top.setPenalty(SdmUtils.optInt(jsObj, "penalty"));
                top.setAssist(SdmUtils.optInt(jsObj, "assist"));
                top.setFirstGoal(SdmUtils.optInt(jsObj, "firstgoal"));
                top.setYellow(SdmUtils.optInt(jsObj, "yellow"));
                top.setRed(SdmUtils.optInt(jsObj, "red"));
                list.add(top);
            }
        }
        return list;
    }

    public int getAssist() {
        return assist;
    }

    public void setGoal(int goals) {
        this.goal = goals;
    }

    public int getGoal() {
        return goal;
    }

    public void setPenalty(int penalty) {
        this.penalty = penalty;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setYellow(int yellow) {
        this.yellow = yellow;
    }

    public void setFirstGoal(int firstGoal) {
        this.firstGoal = firstGoal;
    }

    public int getFirstGoal() {
        return firstGoal;
    }

    public int getPenalty() {
        return penalty;
    }

    public int getPid() {
        return pid;
    }

    public int getRank() {
        return rank;
    }

    public int getRed() {
        return red;
    }

    public int getSid() {
        return sid;
    }

    public int getYellow() {
        return yellow;
    }

    public void setAssist(int assist) {
        this.assist = assist;
    }
    
}
