/*
 * Represents one user's standing in one prediction ranking: points, rank, prediction counts and
 * update time, plus a ranking type and type id. fillFrom reads them from a parsed JSON object, and
 * getTypeLabel turns the type into display text using Android string resources or a competition's
 * name.
 */
package com.soldelin.sdm.predict.model;

import Com.valreto.soldelin.R;

import android.content.Context;

import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SdmUtils;

public class SDMPredictPoint extends SDMEntity {

    /**
     * These values are compared with type in getTypeLabel; SDMPredictPoints.setPredictionInfo maps
     * the same numbers to "year" and "halfyear".
     */
    public static int TYPE_YEAR = 3;
    public static int TYPE_HALF_YEAR = 4;

    private int correctPredictions;
    private int point;
    private int predictions;
    private int rank;
    private int type;
    private int typeId;
    private long updatedAt;

    public SDMPredictPoint(int uid) {
        super(uid);
    }

    public SDMPredictPoint(Object parameter) {
        super(parameter);
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public SDMEntity create(Object json) {
        return new SDMPredictPoint(json);
    }

    @Override
    public void fillFrom(Object json) {
        // The entity id is the user id from "uid", while the ranking's own id goes to typeId from
        // "id".
        this.setId(SdmUtils.optInt(json,"uid"));
        this.setType(SdmUtils.optInt(json,"type"));
        this.setTypeId(SdmUtils.optInt(json,"id"));
        this.setPoint(SdmUtils.optInt(json,"point"));
        this.setRank(SdmUtils.optInt(json,"rank"));
        this.setPredictions(SdmUtils.optInt(json,"predictions"));
        this.setCorrectPredictions(SdmUtils.optInt(json,"predictions_correct"));
        this.setUpdatedAt(SdmUtils.optInt(json,"updated"));
        this.setReady(true);
        this.setFull(true);
    }

    public void setCorrectPredictions(int correctPredictions) {
        this.correctPredictions = correctPredictions;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setPredictions(int predictions) {
        this.predictions = predictions;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getCorrectPredictions() {
        return correctPredictions;
    }

    public int getPoint() {
        return point;
    }

    public int getPredictions() {
        return predictions;
    }

    public int getRank() {
        return rank;
    }

    public int getType() {
        return type;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * For half-year rankings typeId 7 gives the first-half label and 8 the second; in Java a
     * negative odd id such as -3 gives -3 % 2 == -1 and so the second-half label.
     */
    public String getTypeLabel(Context context, SDMCompetition competition){
        if (this.getType() == TYPE_HALF_YEAR){
            // odd type ids denote the first half of the year
            boolean isFirst = (this.getTypeId() % 2 == 1);
            if (isFirst){
                return context.getString(R.string.sdm_prediction_first_half_year);
            }else{
                return context.getString(R.string.sdm_prediction_second_half_year);
            }
        }else if (this.getType() == TYPE_YEAR){
            return context.getString(R.string.sdm_prediction_yearly);
        }else{
            // Any other type uses the competition's name, and with no competition the method falls
            // through to the empty string.
            if (competition != null)
                return competition.getName();
        }
        return "";
    }
}
