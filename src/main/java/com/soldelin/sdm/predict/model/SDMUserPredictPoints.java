/*
 * Holds the logged-in user's point entries across prediction rankings, together with the
 * competitions they refer to. createLoader requests them from a fixed URL that identifies the user
 * only through the token. fillFrom rebuilds the points ordered from newest to oldest update and
 * re-keys the competitions by sid.
 */
package com.soldelin.sdm.predict.model;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.SdmUtils;

import java.util.ArrayList;
import java.util.List;

public class SDMUserPredictPoints extends SDMEntity {

    private List<SDMPredictPoint> points;
    /**
     * Keyed by each competition's sid rather than by the keys parseEntities returns.
     */
    private SerializableSparseArray<SDMEntity> competitions;

    public SDMUserPredictPoints(Object parameter) {
        super(parameter);
    }

    @Override
    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity entity) {
                String url = "https://api.scores.example/v2/predictions/retrieve/user/points";
                Response response = new ServerRequester().requestWithRetry(url,null,SDMShared.getUser().getToken(),5);
                // The body is parsed only on HTTP 200; its "code" field then replaces the response
                // code, and a non-200 code puts the "data" string into the message.
                if (response.getCode() == 200){
                    Object parsed = new SdmUtils().parseJson(response.getMessage());
                    response.setCode(SdmUtils.optInt(parsed,"code"));
                    if (response.getCode() == 200){
                        response.setObject(new SDMUserPredictPoints(SdmUtils.optValue(parsed, "data")));
                        response.setCodeInternal(SdmUtils.optInt(parsed, "code_internal"));
                    }else{
                        response.setMessage(SdmUtils.optString(parsed, "data"));
                    }
                }
                return response;
            }
        };
    }

    @Override
    public void fillFrom(Object json) {
        setPoints(new SDMPredictPoint(null).parseList(SdmUtils.optValue(json,"points")));
        SerializableSparseArray<SDMEntity> competitions = new SDMCompetition(null).parseEntities(SdmUtils.optValue(json, "competitions"));
        setCompetitions(competitions);
        this.setReady(true);
        this.setFull(true);
    }

    @Override
    public SDMEntity copy(){
        // No id or other state is carried over.
        return new SDMUserPredictPoints(null);
    }

    public SerializableSparseArray<SDMEntity> getCompetitions(){
        return competitions;
    }

    public List<SDMPredictPoint> getPoints(){
        return points;
    }

    // Keeps points ordered from the most recently updated to the oldest
    public void setPoints(List<SDMEntity> points) {
        // Each call starts from a new list, so earlier points are dropped. Each point goes after
        // the last entry whose update time is greater than or equal to its own: with [300, 100],
        // 200 stops at index 1, giving [300, 200, 100], and another 100 reaches the end and is
        // appended, so ties keep their input order.
        this.points = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            // Every element must be an SDMPredictPoint or the cast fails.
            SDMPredictPoint point = (SDMPredictPoint) points.get(i);
            long updated = point.getUpdatedAt();
            int index = 0;
            if (this.points.size() > 0){
                int start = 1;
                int end = this.points.size();
                index = end;
                while (index >= start){
                    SDMPredictPoint comp = this.points.get(index - 1);
                    if (updated <= comp.getUpdatedAt())
                        break;
                    index--;
                }
            }
            if (index < this.points.size()){
                this.points.add(index,point);
            }else{
                this.points.add(point);
            }
        }
    }

    public void setCompetitions(SerializableSparseArray<SDMEntity> competitions) {
        // The new array is sized to the input, and each value must be an SDMCompetition.
        this.competitions = new SerializableSparseArray<>(competitions.size());
        for (int i = 0; i < competitions.size(); i++){
            SDMCompetition comp = (SDMCompetition) competitions.get(competitions.keyAt(i));
            this.competitions.put(comp.getSid(),comp);
        }
    }

}
