/*
 * Holds one page of a prediction ranking: its type and id, point entries sorted by rank, the users
 * they belong to and the prediction info. createLoader requests a page at rankOffset with
 * requestCount entries. fillFrom parses the reply into info, users and points in that order,
 * because later steps write into state set by earlier ones. When a page begins at rank 1 and a
 * user is logged in, that user's entry is moved to the top.
 */
package com.soldelin.sdm.predict.model;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.user.SDMUser;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.SdmUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;

public class SDMPredictPoints extends SDMEntity {

    /**
     * Type string for competition rankings; setPredictionInfo can replace it with "season", "year"
     * or "halfyear".
     */
    public static String TYPE_COMPETITION = "competition";

    private List<SDMPredictPoint> points;
    /**
     * Sent as count and rank_offset in the request URL; copy() carries both over.
     */
    private int requestCount = 15;
    private int rankOffset = 0;
    private String type;
    private SDMPredictInfo predictionInfo;
    private SerializableSparseArray<SDMEntity> users;
    private SDMPredictPoint userPredictionPoint;

    public SDMPredictPoints(String type,int competitionSid) {
        super(competitionSid);
        this.type = type;
    }

    public SDMPredictPoints(Object json) {
        super(json);
    }

    // When the list starts at the top rank, the logged-in user's point is moved to the front
    private void updateUserRank(SDMPredictPoint userPoint){
        // The first entry's rank decides whether this page is the top of the ranking, so points
        // must already be sorted; an empty list gives -1 and leaves everything unchanged. A
        // logged-in user with no entry on the page gets a new point holding only their id.
        int rank = -1;
        if (points.size() > 0)
            rank = points.get(0).getRank();
        if (SDMShared.isLogin() && rank == 1){
            if (userPoint == null){
                userPoint = new SDMPredictPoint(SDMShared.getUserId());
            }
            // When userPoint came from this list, removing it first stops it appearing twice.
            // addUser writes into users, so users must already be set.
            points.remove(userPoint);
            points.add(0,userPoint);
            addUser(SDMShared.getUser());
        }
    }

    @Override
    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity entity) {
                SDMPredictPoints points = (SDMPredictPoints) entity;
                // For type "season", id 12, offset 30, count 15 and a not-full entity the path
                // ends in season/12?rank_offset=30&count=15&full=0.
                String url = String.format(Locale.US,"https://api.scores.example/v3/predictions/retrieve/points/%s/%d" +
                        "?rank_offset=%d&count=%d&full=%d",points.getType(),points.getId(),
                        points.getRankOffset(),points.getRequestCount(),(points.isFull() ? 1 : 0));
                Response response = new ServerRequester().requestWithRetry(url, null, SDMShared.getUser().getToken(), 5);
                // The body is parsed only on HTTP 200; its "code" field then replaces the response
                // code.
                if (response.getCode() == 200){
                    Object parsedData = new SdmUtils().parseJson(response.getMessage());
                    response.setCode(SdmUtils.optInt(parsedData,"code"));
                    if (response.getCode() == 200){
                        SDMPredictPoints ppoints = new SDMPredictPoints(SdmUtils.optValue(parsedData, "data"));
                        // fillFrom does not set rankOffset, so the requested offset is copied onto
                        // the parsed page.
                        ppoints.setRankOffset(points.getRankOffset());
                        response.setObject(ppoints);
                        response.setCodeInternal(SdmUtils.optInt(parsedData,"code_internal"));
                    }else{
                        response.setMessage(SdmUtils.optString(parsedData,"data"));
                    }
                }
                return response;
            }
        };
    }

    @Override
    public void fillFrom(Object json) {
        // Parsed first because setPredictionInfo overwrites type and id.
        Object predInfoObj = SdmUtils.optValue(json,"prediction_info");
        if (predInfoObj instanceof JSONObject)
            setPredictionInfo(new SDMPredictInfo(predInfoObj));
        // Users are set before points because updateUserRank adds the logged-in user to this
        // array.
        SerializableSparseArray<SDMEntity> users = new SDMUser(null).parseEntities(SdmUtils.optValue(json,"users"));
        setUsers(users);
        Object userObj = SdmUtils.optValue(json,"user");
        setUserPredictionPoint(new SDMPredictPoint(SdmUtils.optValue(userObj,"prediction_point")));
        // A fresh list is needed here since insertPointSorted reads and writes points.
        setPoints(new ArrayList<SDMPredictPoint>());
        SerializableSparseArray<SDMEntity> points = new SDMPredictPoint(null)
                .parseEntities(SdmUtils.optValue(json,"prediction_points"));
        addUsersAndPoints(points);
        setReady(true);
        setFull(true);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRankOffset(int rankOffset) {
        this.rankOffset = rankOffset;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    @Override
    public SDMEntity copy() {
        SDMPredictPoints pp = new SDMPredictPoints(getType(),getId());
        pp.setRequestCount(getRequestCount());
        pp.setRankOffset(getRankOffset());
        return pp;
    }

    @Override
    public boolean isEmpty() {
        // Empty means no prediction info arrived, even if points were parsed.
        return getPredictionInfo() == null;
    }

    public List<SDMPredictPoint> getPoints() {
        return points;
    }

    public SDMPredictInfo getPredictionInfo() {
        return predictionInfo;
    }

    public int getRankOffset() {
        return rankOffset;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public String getType(){
        return type;
    }

    public SerializableSparseArray<SDMEntity> getUsers(){
        return users;
    }

    public void addUsersAndPoints(SerializableSparseArray<SDMEntity> users){
        // Each value is cast to SDMPredictPoint and inserted by rank; the last one whose id
        // matches the logged-in user is passed to updateUserRank.
        int userId = SDMShared.getUserId();
        SDMPredictPoint userPoint = null;
        for (int i = 0; i < users.size(); i++){
            SDMPredictPoint point = (SDMPredictPoint) users.get(users.keyAt(i));
            insertPointSorted(point);
            if (point.getId() == userId)
                userPoint = point;
        }
        updateUserRank(userPoint);
    }

    public void addUser(SDMEntity user){
        // For the logged-in user the SDMShared instance is stored instead of the given entity.
        if (user.getId() == SDMShared.getUserId()){
            this.users.put(user.getId(),SDMShared.getUser());
        }else
            this.users.put(user.getId(),user);
    }

    public void addPointsFromList(List<SDMPredictPoint> points){
        int userId = SDMShared.getUserId();
        SDMPredictPoint userPoint = null;
        for (int i = 0; i < points.size(); i++) {
            SDMPredictPoint point = points.get(i);
            insertPointSorted(point);
            if (point.getId() == userId)
                userPoint = point;
        }
        updateUserRank(userPoint);
    }

    public SDMUser getUser(int uid){
        SDMUser u = null;
        if (users != null)
            u = (SDMUser) users.get(uid);
        return u;
    }

    public void setPoints(List<SDMPredictPoint> points) {
        this.points = points;
    }

    public void setUsers(SerializableSparseArray<SDMEntity> users){
        // The first call adopts the given array itself; later calls merge entry by entry, so a
        // user with the same id is overwritten.
        if (this.users == null){
            this.users = users;
        }else {
            for (int i = 0; i < users.size(); i++) {
                SDMEntity entity = users.get(users.keyAt(i));
                addUser(entity);
            }
        }
    }

    // Keeps points ordered by rank; a point with an already present rank replaces the old one
    public void insertPointSorted(SDMPredictPoint point){
        // Scans back from the end until an entry with a smaller rank: with ranks [1, 2, 4], rank 3
        // stops at index 2 and is inserted, giving [1, 2, 3, 4], while rank 2 stops at index 1,
        // finds the same rank there and replaces it. start = 1 keeps index - 1 from going below
        // zero.
        int rank = point.getRank();
        int index = 0;
        if (points.size() > 0){
            int start = 1;
            int end = points.size();
            index = end;
            while (index >= start){
                int pointRank = points.get(index - 1).getRank();
                if (rank > pointRank)
                    break;
                index--;
            }
        }
        if (index < points.size()){
            SDMPredictPoint p = points.get(index);
            if (p.getRank() == rank){
                points.set(index,point);
            }else{
                points.add(index,point);
            }
        }else{
            points.add(point);
        }
    }

    public void setUserPredictionPoint(SDMPredictPoint userPredictionPoint) {
        this.userPredictionPoint = userPredictionPoint;
    }

    public void setPredictionInfo(SDMPredictInfo predictionInfo) {
        // predictionInfo must not be null since its type is read at once. Type 2 sets "season"
        // with the info's id, 3 and 4 set "year" and "halfyear" with id -1, and any other type
        // keeps the current type and id.
        this.predictionInfo = predictionInfo;
        int type = predictionInfo.getType();
        switch (type){
            case 2: {
                this.setType("season");
                this.setId(predictionInfo.getId());
                break;
            }
            case 3: {
                this.setType("year");
                this.setId(-1);
                break;
            }
            case 4: {
                this.setType("halfyear");
                this.setId(-1);
                break;
            }
        }
    }

}
