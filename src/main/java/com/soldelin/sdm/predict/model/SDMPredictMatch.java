/*
 * Gathers what a match's prediction screen needs: the prediction info, the most frequent predicted
 * scores and the logged-in user's own prediction and points. createLoader fetches the match's data
 * from the server and, on success, wraps the "data" object in a new instance. fillFrom stores the
 * match in SDMShared and keeps only its id, so getMatch, getHomeTeam and getAwayTeam look the
 * match and teams up in SDMShared on each call.
 */
package com.soldelin.sdm.predict.model;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.SdmUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;

public class SDMPredictMatch extends SDMEntity {

    private List<SDMPredict> frequents;
    private SDMPredictInfo predictionInfo;
    private SDMPredict userPrediction;
    /**
     * Points the user earned for this match, or -1 when there is no user prediction.
     */
    private int userPoint;

    public SDMPredictMatch(int mid) {
        super(mid);
        // Only this constructor creates an empty frequents list.
        frequents = new ArrayList<>();
        userPoint = -1;
    }

    public SDMPredictMatch(Object parameter) {
        super(parameter);
    }

    @Override
    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity entity) {
                String url = String.format(Locale.US,"https://api.scores.example/v2/predictions/retrieve/match/%d",entity.getId());
                Response response = new ServerRequester().requestWithRetry(url,null,SDMShared.getUser().getToken(),5);
                // The body is parsed whatever the HTTP result, and its "code" field then replaces
                // the response code, so the 200 check below tests the server's own code; otherwise
                // the "data" string becomes the message.
                Object parsedData = new SdmUtils().parseJson(response.getMessage());
                response.setCode(SdmUtils.optInt(parsedData,"code"));
                response.setCodeInternal(SdmUtils.optInt(parsedData,"code_internal"));
                if (response.getCode() == 200){
                    response.setObject(new SDMPredictMatch(SdmUtils.optValue(parsedData,"data")));
                }else{
                    response.setMessage(SdmUtils.optString(parsedData,"data"));
                }
                return response;
            }
        };
    }

    @Override
    public void fillFrom(Object obj) {
        SDMMatch match = new SDMMatch(SdmUtils.optValue(obj,"match"));
        // The match is kept in SDMShared and only its id here, which the getters below use to find
        // the match and its teams.
        setId(match.getId());
        SDMShared.addMatch(match);
        Object predictionInfoObj = SdmUtils.optValue(obj,"prediction_info");
        if (predictionInfoObj instanceof JSONObject) {
            setPredictionInfo(new SDMPredictInfo(predictionInfoObj));
        }
        // Frequent predictions are sorted by count, most popular first.
        setFrequents(new SDMPredict(null).parseList(SdmUtils.optValue(obj,"prediction_frequents"),true));
        // The returned entities are not kept; the team getters read teams through
        // SDMShared.getTeam.
        new SDMTeam(null).parseEntities(SdmUtils.optValue(obj,"teams"));
        Object userObject = SdmUtils.optValue(obj,"user");
        Object userPredObj = SdmUtils.optValue(userObject,"prediction");
        Object userPredPointObj = SdmUtils.optValue(userObject,"prediction_point");
        // The point is read only when a prediction object exists; otherwise the prediction is
        // cleared and the point reset to -1.
        if (userPredObj instanceof JSONObject){
            setUserPrediction(new SDMPredict(userPredObj));
            setUserPoint(SdmUtils.optInt(userPredPointObj,"point"));
        }else{
            setUserPrediction(null);
            setUserPoint(-1);
        }
        setReady(true);
        setFull(true);
    }

    public void setUserPoint(int userPoint) {
        this.userPoint = userPoint;
    }

    @Override
    public SDMEntity copy() {
        // The copy carries only the match id, without any loaded data.
        return new SDMPredictMatch(getId());
    }

    public SDMTeam getAwayTeam(){
        SDMMatch match = SDMShared.getMatch(getId());
        // Null when the match is not in SDMShared or has no positive away team id; getHomeTeam
        // follows the same rule.
        if (match == null || match.getAwayTid() <= 0)
            return null;
        return SDMShared.getTeam(match.getAwayTid());
    }

    public List<SDMPredict> getFrequents(){
        return frequents;
    }

    public SDMTeam getHomeTeam(){
        SDMMatch match = SDMShared.getMatch(getId());
        if (match == null || match.getHomeTid() <= 0)
            return null;
        return SDMShared.getTeam(match.getHomeTid());
    }

    public SDMMatch getMatch(){
        return SDMShared.getMatch(getId());
    }

    public SDMPredictInfo getPredictionInfo(){
        return predictionInfo;
    }

    public int getUserPoint() {
        return userPoint;
    }

    public void setFrequents(List<SDMPredict> frequents) {
        this.frequents = frequents;
    }

    public void setPredictionInfo(SDMPredictInfo predictionInfo) {
        this.predictionInfo = predictionInfo;
    }

    public void setUserPrediction(SDMPredict userPrediction) {
        this.userPrediction = userPrediction;
    }

}
