/*
 * Holds the state of a match's prediction round: vote counts for home, draw and away,
 * participants, a chance value, a type, a status code and timestamps. fillFrom copies these from a
 * parsed JSON object, and each is* method tests the status code against its own value: 1 open, 2
 * live, 3 or 4 finished, 5 cancelled, 10 settled, so any other value makes all five return false.
 */
package com.soldelin.sdm.predict.model;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SdmUtils;

public class SDMPredictInfo extends SDMEntity {

    private float chance;
    private long created;
    private int participants;
    private long statisticsUpdated;
    private int status;
    private long statusChanged;
    private int type;
    private int voteAway;
    private int voteDraw;
    private int voteHome;

    public SDMPredictInfo(Object parameter) {
        super(parameter);
    }

    public int getVoteDraw(){
        return this.voteDraw;
    }

    public int getVoteHome(){
        return this.voteHome;
    }

    public boolean isOpen(){
        return status == 1;
    }

    public boolean isSettled(){
        return status == 10;
    }

    public boolean isLive(){
        return status == 2;
    }

    /**
     * Two distinct status codes, 3 and 4, both count as finished.
     */
    public boolean isFinished(){
        return status == 3 || status == 4;
    }

    public boolean isCancelled(){
        return status == 5;
    }


    @Override
    public SDMEntity create(Object obj) {
        return new SDMPredictInfo(obj);
    }

    @Override
    public void fillFrom(Object json) {
        // The type read here is what SDMPredictPoints.setPredictionInfo later maps to a ranking
        // type and id; the entity id comes from the "id" key.
        this.setType(SdmUtils.optInt(json, "type"));
        this.setId(SdmUtils.optInt(json, "id"));
        this.setParticipants(SdmUtils.optInt(json, "participants"));
        this.setVoteHome(SdmUtils.optInt(json, "vote_home"));
        this.setVoteAway(SdmUtils.optInt(json, "vote_away"));
        this.setVoteDraw(SdmUtils.optInt(json, "vote_draw"));
        // chance is the only field read as a float.
        this.setChance(SdmUtils.optFloat(json, "chance"));
        this.setStatus(SdmUtils.optInt(json, "status"));
        // Both timestamps are read with optInt and then widened to the long fields, so they only
        // hold values in int range.
        this.setStatusChanged(SdmUtils.optInt(json, "status_changed"));
        this.setStatisticsUpdated(SdmUtils.optInt(json, "statistics_updated"));
    }

    public void setParticipants(int participants) {
        this.participants = participants;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVoteAway(int voteAway) {
        this.voteAway = voteAway;
    }

    public void setVoteDraw(int voteDraw) {
        this.voteDraw = voteDraw;
    }

    public void setVoteHome(int voteHome) {
        this.voteHome = voteHome;
    }

    public float getChance() {
        return chance;
    }

    public int getParticipants() {
        return participants;
    }

    public int getStatus() {
        return status;
    }

    public long getStatusChanged() {
        return statusChanged;
    }

    public int getType() {
        return type;
    }

    public int getVoteAway() {
        return voteAway;
    }

    public void setChance(float chance) {
        this.chance = chance;
    }

    /**
     * When the points were last calculated ("statistics_updated").
     */
    public long getCalculatedTime() {
        return statisticsUpdated;
    }

    public void setStatisticsUpdated(long statisticsUpdated) {
        this.statisticsUpdated = statisticsUpdated;
    }

    public void setStatusChanged(long statusChanged) {
        this.statusChanged = statusChanged;
    }

}
