/*
 * Represents one score prediction for a match: home and away goals, how many users made it, when
 * it was updated and the points it earned. fillFrom copies these values from a parsed JSON object.
 * createSaveRequest builds a function that sends the goals to the server under the logged-in
 * user's token. parseList turns a JSON array into predictions ordered by count or by update time.
 */
package com.soldelin.sdm.predict.model;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.SdmUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONArray;

public class SDMPredict extends SDMEntity {

    private int awayGoal;
    private int homeGoal;
    private int count;
    private long updatedAt;
    /**
     * Points earned; the two int constructors start it at -1, while fillFrom takes it from the
     * "point" key.
     */
    private int point;

    public SDMPredict(Object parameter) {
        super(parameter);
    }

    public SDMPredict(int mid){
        super(mid);
        this.point = -1;
    }

    public SDMPredict(int mid, int homeGoal, int awayGoal){
        super(mid);
        this.setHomeGoal(homeGoal);
        this.setAwayGoal(awayGoal);
        this.point = -1;
    }

    @Override
    public SDMEntity create(Object obj) {
        return new SDMPredict(obj);
    }

    @Override
    public void fillFrom(Object obj) {
        // The id comes from the "mid" key, so it is the match id; "updated" is read as an int and
        // only then widened to the long field.
        this.setId(SdmUtils.optInt(obj, "mid"));
        this.setHomeGoal(SdmUtils.optInt(obj, "home_goal"));
        this.setAwayGoal(SdmUtils.optInt(obj, "away_goal"));
        this.setUpdatedAt(SdmUtils.optInt(obj, "updated"));
        this.setCount(SdmUtils.optInt(obj, "count"));
        this.setPoint(SdmUtils.optInt(obj, "point"));
        this.setReady(true);
        this.setFull(true);
    }

    public void setAwayGoal(int awayGoal) {
        this.awayGoal = awayGoal;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setHomeGoal(int homeGoal) {
        this.homeGoal = homeGoal;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setPoint(int point){
        this.point = point;
    }

    public int getAwayGoal() {
        return awayGoal;
    }

    public int getCount() {
        return count;
    }

    public int getHomeGoal() {
        return homeGoal;
    }

    public int getPoint(){
        return this.point;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public SDMFunction<SDMEntity, Response> createSaveRequest() {
        return new SDMFunction<SDMEntity, Response>(this) {
            @Override
            public Response apply(SDMEntity entity) {
                // The cast means apply must be given an SDMPredict, not just any entity.
                SDMPredict predict = (SDMPredict) entity;
                // Locale.US keeps the %d values as ASCII digits whatever the device locale is.
                String url = String.format(Locale.US,"https://api.scores.example/v2/predictions/create?mid=%d" +
                                "&home_goal=%d&away_goal=%d",
                        predict.getId(),predict.getHomeGoal(),predict.getAwayGoal());
                Response response = new ServerRequester().requestWithRetry(url,null,SDMShared.getUser().getToken(),5);
                return response.withParsedData();
            }
        };
    }

    // Builds a list sorted in descending order by count or by update time
    public List<SDMPredict> parseList(Object obj,boolean byCount){
        List<SDMPredict> list = new ArrayList<>();
        if (obj != null && obj instanceof JSONArray){
            JSONArray jsonArray = (JSONArray) obj;
            for (int i = 0; i < jsonArray.size(); i++){
                SDMPredict predict = new SDMPredict(jsonArray.get(i));
                // Both scans stop at the first entry whose value is less than or equal to the new
                // one, so a new item goes ahead of equal ones; with counts [5, 3] already placed,
                // another 3 lands at index 1, giving [5, 3(new), 3(old)].
                int index = 0;
                if (byCount){
                    int count = predict.getCount();
                    for (; index < list.size(); index++)
                        if (count >= list.get(index).getCount())
                            break;
                }else{
                    long updatedAt = predict.getUpdatedAt();
                    for (; index < list.size(); index++)
                        if (updatedAt >= list.get(index).getUpdatedAt())
                            break;
                }
                // When no smaller-or-equal entry was found, index equals the size and the
                // prediction is appended.
                if (index < list.size()){
                    list.add(index,predict);
                }else{
                    list.add(predict);
                }
            }
        }
        // Anything that is not a JSONArray, including null, yields an empty list.
        return list;
    }

}
