/*
 * Loads the catalogue of competitions and countries in one request and keeps each as a sparse
 * array of entities. The loader sends the current user's token with the request and passes the
 * response's "data" field to the Object constructor. fillFrom parses the "competitions" and
 * "countries" values with SDMCompetition and SDMCountry parseEntities and then marks the entity
 * ready and full.
 */
package com.soldelin.sdm.competition.model;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.model.SDMCountry;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.ServerRequester;

import java.util.Locale;

import org.json.simple.JSONObject;

public class SDMCompetitions extends SDMEntity {
    private SerializableSparseArray<SDMEntity> competitions;
    private SerializableSparseArray<SDMEntity> countries;

    public SDMCompetitions() {
        // Both collections stay null until fillFrom runs on a JSON object.
        competitions = null;
        countries = null;
    }

    @Override
    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity entity) {
                String url = String.format(Locale.US, "https://api.sports-stats.example/v1/imcompetitions?token=%s", "YOUR_API_TOKEN");
                // The user token from SDMShared is passed to requestWithRetry, where the other
                // competition loaders pass null. Only a 200 response gets the parsed object
                // attached.
                Response response = new ServerRequester().requestWithRetry(url, null, SDMShared.getUser().getToken(), 5);
                if (response.getCode() == 200) {
                    Object jsObj = (new SdmUtils()).parseJsonField(response.getMessage(), "data");
                    SDMCompetitions competition = new SDMCompetitions(jsObj);
                    response.setObject(competition);
                }
                return response;
            }
        };
    }

    @Override
    public void fillFrom(Object object) {
        // Input that is not a JSONObject leaves the collections and the ready and full flags
        // unchanged.
        if (object instanceof JSONObject) {
            JSONObject data = (JSONObject) object;
            setCompetitions(new SDMCompetition(-1).parseEntities(data.get("competitions")));
            setCountries(new SDMCountry(-1).parseEntities(data.get("countries")));

            setReady(true);
            setFull(true);
        }
    }

    @Override
    public SDMEntity copy() {
        // The copy is a fresh empty instance that keeps neither the id nor any data.
        return new SDMCompetitions();
    }

    public SerializableSparseArray<SDMEntity> getCompetitions() {
        return competitions;
    }

    public void setCompetitions(SerializableSparseArray<SDMEntity> competitions) {
        this.competitions = competitions;
    }

    public SDMCompetitions(Object entity) {
        super(entity);
    }
    
    public void setCountries(SerializableSparseArray<SDMEntity> countries) {
        this.countries = countries;
    }
}
