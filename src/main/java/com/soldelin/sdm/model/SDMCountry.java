/*
 * Country entity filled from parsed data: an id from cid, English and Farsi names, and a
 * coordinate pair given as two numbers separated by a space. It gives a server image address for
 * positive ids and a shield drawable as the placeholder.
 */
package com.soldelin.sdm.model;

import Com.valreto.soldelin.R;

import android.util.Log;

import com.soldelin.sdm.util.SdmUtils;

public class SDMCountry extends SDMEntity {

    private double firstCoordinate;
    private double secondCoordinate;
    private String name_fa;
    private String name_en;

    public SDMCountry(int id) {
        super(id);
        name_fa = "";
        name_en = "";
    }

    public SDMCountry(Object data) {
        super(data);
    }

    @Override
    public String getImageAddress() {
        if (getId() > 0)
            return "http://api.scores.example/sites/default/files/countries/circle/" + getId() + ".png";
        // An empty address makes hasImageUrl false, so ids of 0 or below fall back to the empty
        // image.
        return "";
    }

    @Override
    public int getEmptyImage() {
        return R.drawable.sdm_shield;
    }

    @Override
    public SDMEntity create(Object data) {
        return new SDMCountry(data);
    }

    @Override
    public void fillFrom(Object data) {
        setId(SdmUtils.optInt(data, "cid"));
        setNameEn(SdmUtils.optString(data, "name_en"));
        setNameFa(SdmUtils.optString(data, "name_fa"));
        parseCoordinate(SdmUtils.optString(data, "coordinate"));
        setReady(true);
        setFull(true);
    }

    public void parseCoordinate(String coordinate) {
        // Splits at the first space: "35.7 51.4" gives 35.7 and 51.4. If the space is missing or
        // comes first, the method only logs and leaves both coordinates at their earlier values.
        int i = coordinate.indexOf(" ");
        if (i > 0) {
            this.firstCoordinate = Double.parseDouble(coordinate.substring(0, i));
            this.secondCoordinate = Double.parseDouble(coordinate.substring(i+1));
        } else {
            Log.d("SDMCountry", "Wrong coordinate: " + coordinate);
        }
    }

    public void setNameEn(String name_en) {
        this.name_en = name_en;
    }

    public void setNameFa(String name_fa) {
        this.name_fa = name_fa;
    }

    public String getName() {
        // Uses the Farsi name and falls back to the English one when the Farsi name is empty.
        return name_fa.equals("") ? name_en : name_fa;
    }
}
