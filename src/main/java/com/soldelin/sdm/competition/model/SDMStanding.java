/*
 * Holds a competition or season standing table as a list of SDMRank rows and plugs into the
 * SDMEntity loading scheme. createLoader returns a function that requests the table over the
 * network and parses the response's "data" field into a new SDMStanding. fillFrom accepts either a
 * bare rank array or an object that also carries teams. Loading a standing also sets the entity id
 * from its first rank and sets the ready and full flags.
 */
package com.soldelin.sdm.competition.model;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.SdmUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SDMStanding extends SDMEntity {

    private List<SDMRank> ranks;
    private boolean isSeasonBased;

    /**
     * This constructor starts with an empty list, so isEmpty is false at once. The content
     * constructor leaves ranks null until the standing is filled.
     */
    public SDMStanding(boolean isSeasonBased, int sid) {
        super(sid);
        this.isSeasonBased = isSeasonBased;
        ranks = new ArrayList<>();
    }

    public SDMStanding(Object content) {
        super(content);
    }

    @Override
    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity entity) {
                // The query selects by season id or by competition id according to the flag on the
                // passed entity, and both use entity.getId(). Five is passed to requestWithRetry
                // together with the current user's token.
                String query = ((SDMStanding) entity).isSeasonBased() ?
                        "https://api.service.example/v1/standing?token=%s&season_id=%d"
                        : "https://api.service.example/v1/standing?token=%s&competition_id=%d";
                String url = String.format(Locale.US, query, "API_TOKEN", entity.getId());
                Response response = new ServerRequester()
                        .requestWithRetry(url, null, SDMShared.getUser().getToken(), 5);
                // The parsed standing is stored only on success. On any other code, the Response
                // comes back with no object set.
                if (response.getCode() == 200) {
                    SDMStanding standing = new SDMStanding(new SdmUtils().parseJsonField(response.getMessage(), "data"));
                    response.setObject(standing);
                }
                return response;
            }
        };
    }

    @Override
    public void fillFrom(Object other) {
        // An array fills only the ranks and leaves full false. An object also reads "standing" and
        // "teams", and ends with full true.
        if (other instanceof JSONArray) {
            loadFromArray((JSONArray) other);
        }
        if (other instanceof JSONObject) {
            loadFromObject((JSONObject) other);
        }
    }

    /**
     * The copy keeps only the mode and id, not the ranks, giving an unloaded standing for the same
     * table.
     */
    @Override
    public SDMEntity copy() {
        return new SDMStanding(isSeasonBased(), getId());
    }

    /**
     * Empty means no rank list was ever assigned, not a list with zero rows.
     */
    @Override
    public boolean isEmpty() {
        return ranks == null;
    }

    public List<SDMRank> getRanks() {
        return ranks;
    }

    /**
     * SDMRank.parseRanks already sorts the ranks by group and names the groups; a standing parsed
     * from no data gets an empty table.
     */
    public List<SDMRank> buildGroups() {
        return ranks != null ? ranks : new ArrayList<SDMRank>();
    }

    public boolean isSeasonBased() {
        return isSeasonBased;
    }

    public void loadFromObject(JSONObject message) {
        JSONArray ranks = (JSONArray) message.get("standing");
        loadFromArray(ranks);
        // Teams are parsed only when "teams" is a JSON object. Any other value is skipped.
        if (message.get("teams") instanceof JSONObject) {
            new SDMTeam(-1).parseEntities(message.get("teams"));
        }
        // setFull(true) must come after loadFromArray, which sets full to false. Reversing the
        // order would leave an object-loaded standing marked not full.
        setReady(true);
        setFull(true);
    }

    public void loadFromArray(JSONArray ranks) {
        // setRanks sets full to true, so the setFull(false) below overrides it for array-only
        // loads.
        setRanks(new SDMRank().parseRanks(ranks));
        setReady(true);
        setFull(false);
    }

    public void setRanks(List<SDMRank> ranks) {
        this.ranks = ranks;
        // The entity id follows the first rank's sid, for example a first row with sid 42 gives id
        // 42. A null or empty list resets the id to -1.
        if (ranks != null && ranks.size() > 0) {
            setId(ranks.get(0).getSid());
        } else {
            setId(-1);
        }
        setFull(true);
    }
}
