/*
 * Loads and holds a season's top scorers, assists and disciplinary tables, together with the
 * players they list. The loader fetches by the entity id as a season id and passes the response's
 * "data" field to the Object constructor. fillFrom fills the three lists through
 * SDMCompetitionTop.parseList and the players through SDMPlayer parseEntities, then marks the
 * entity ready and full.
 */
package com.soldelin.sdm.competition.model;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.player.SDMPlayer;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.ServerRequester;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;

public class SDMCompetitionTops extends SDMEntity {
    private List<SDMCompetitionTop> topScorers;
    private List<SDMCompetitionTop> topAssists;
    private List<SDMCompetitionTop> topDisciplinaries;
    private SerializableSparseArray<SDMEntity> players;

    /**
     * The id constructor starts every collection empty; the Object constructor does not initialize
     * them itself.
     */
    public SDMCompetitionTops(int id) {
        super(id);
        topScorers = new ArrayList<>();
        topAssists = new ArrayList<>();
        topDisciplinaries = new ArrayList<>();
        players = new SerializableSparseArray<>();
    }

    private void setTopScorers(List<SDMCompetitionTop> tops) {
        this.topScorers = tops;
    }

    @Override
    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity entity) {
                // The id is sent as season_id. A non-200 response comes back with no object
                // attached.
                String url = String.format(Locale.US, "https://api.sports-stats.example/v1/competition/tops?token=%s&season_id=%d&count=15", "YOUR_API_TOKEN", entity.getId());
                Response response = new ServerRequester().requestWithRetry(url, null, null, 5);
                if (response.getCode() == 200) {
                    Object jsObj = (new SdmUtils()).parseJsonField(response.getMessage(), "data");
                    SDMCompetitionTops tops = new SDMCompetitionTops(jsObj);
                    response.setObject(tops);
                }
                return response;
            }
        };
    }

    @Override
    public void fillFrom(Object object) {
        SDMCompetitionTop top = new SDMCompetitionTop();
        // parseList never returns null, so all three lists are non-null afterwards, and empty when
        // the key is missing or not an array.
        setTopScorers(top.parseList(SdmUtils.optValue(object, "topscorers")));
        setTopAssists(top.parseList(SdmUtils.optValue(object, "assists")));
        setTopDisciplinaries(top.parseList(SdmUtils.optValue(object, "disciplinary")));
        // The id is taken from the first top scorer's season id, so a season with no scorers gets
        // -1 even when it has assists or cards.
        if (getTopScorers().size() > 0) {
            this.setId(getTopScorers().get(0).getSid());
        }
        else {
            this.setId(-1);
        }

        Object playersObj = SdmUtils.optValue(object, "players");
        // Players are replaced only when a JSON object is present; otherwise the previous value
        // stays, which may be null.
        if (playersObj instanceof JSONObject) {
            this.setPlayers(new SDMPlayer(-1).parseEntities(playersObj));
        }
        this.setReady(true);
        this.setFull(true);
    }

    @Override
    public SDMEntity copy() {
        return new SDMCompetitionTops(getId());
    }

    @Override
    public boolean isEmpty() {
        return players == null || players.size() == 0;
    }

    public SerializableSparseArray<SDMEntity> getPlayers() {
        return players;
    }

    public List<SDMCompetitionTop> getTopAssists() {
        return topAssists;
    }

    public List<SDMCompetitionTop> getTopDisciplinaries() {
        return topDisciplinaries;
    }

    public List<SDMCompetitionTop> getTopScorers() {
        return topScorers;
    }

    private void setTopAssists(List<SDMCompetitionTop> assists) {
        this.topAssists = assists;
    }

    public void setPlayers(SerializableSparseArray<SDMEntity> players) {
        this.players = players;
    }

    public SDMCompetitionTops(Object entity) {
        super(entity);
    }

    private void setTopDisciplinaries(List<SDMCompetitionTop> disciplinaries) {
        this.topDisciplinaries = disciplinaries;
    }
}
