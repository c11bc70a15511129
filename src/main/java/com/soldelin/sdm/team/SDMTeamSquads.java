/*
 * Holds a team's players grouped into squads for the squad tab. The loader requests the squads
 * endpoint for the held team's id, with 5 as the retry argument and no user token. On HTTP 200 it
 * wraps the "data" field in a new instance through the Object constructor, whose fillFrom groups
 * "players" through buildSquads. That loaded instance has no team of its own; the squads fragment
 * copies its current team onto it in updateEntity.
 */
package com.soldelin.sdm.team;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.player.SDMPlayer;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.ServerRequester;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;

public class SDMTeamSquads extends SDMEntity {

    private SDMTeam team;
    private List<List<SDMPlayer>> squads;

    public SDMTeamSquads(SDMTeam team) {
        // Uses id -1; the loader takes the id it needs from the team.
        super(-1);
        setTeam(team);
    }

    @Override
    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
        return new SDMFunction<SDMEntity, Response>(entity) {
            @Override
            public Response apply(SDMEntity entity) {
                int teamId = ((SDMTeamSquads) entity).getTeam().getId();
                String sdmUrl = String.format(Locale.US,
                        "http://stats.sports.example/v1/team/squads?token=%s&team_id=%d&season_id=%d",
                        "YOUR_CLIENT_TOKEN", teamId, -1);
                Response response = new ServerRequester().requestWithRetry(sdmUrl, null, null, 5);
                if (response.getCode() == 200) {
                    response.setObject(new SDMTeamSquads(new SdmUtils().parseJsonField(response.getMessage(), "data")));
                }
                return response;
            }
        };
    }

    @Override
    public void fillFrom(Object o) {
        // A null source changes nothing. A "players" value that is not an object leaves the squads
        // unbuilt, yet the instance is still marked ready and full, and isEmpty then reports it as
        // empty.
        if (o != null) {
            JSONObject jData = (JSONObject) o;
            if (jData.get("players") instanceof JSONObject)
                buildSquads(new SDMPlayer(-1).parseEntities(jData.get("players")));
            setReady(true);
            setFull(true);
        }
    }

    @Override
    public SDMEntity copy() {
        // Keeps only the team id, or -1 without a team, in a fresh team, so the loader can still
        // build its request.
        SDMTeam team = new SDMTeam(getTeam() == null ? -1 : getTeam().getId());
        return new SDMTeamSquads(team);
    }

    @Override
    public boolean isEmpty() {
        // Only the first group is checked; buildSquads keeps only non-empty groups, so a built
        // list counts as empty only when it has no groups.
        return squads == null || squads.size() == 0 || squads.get(0).size() == 0;
    }

    public List<List<SDMPlayer>> getSquads() {
        return squads;
    }

    public SDMTeam getTeam() {
        return team;
    }

    public void setTeam(SDMTeam team) {
        this.team = team;
    }

    public SDMTeamSquads(Object o) {
        super(o);
    }

    // groups players by position, each group ordered by id; groups other than position 5 are prepended
    public void buildSquads(SerializableSparseArray<SDMEntity> players) {
        // Ten buckets are indexed by player position, so each position must be 0 to 9. Inside a
        // bucket, a linear scan inserts each player before the first one whose id is not lower,
        // which keeps ids ascending; e.g. ids 3, 9 and then 5 give 3, 5, 9.
        List<List<SDMPlayer>> unsortedSquads = new ArrayList<>();
        for (int i = 0; i < 10; ++i)
            unsortedSquads.add(new ArrayList<SDMPlayer>());
        for (int i = 0; i < players.size(); ++i) {
            SDMPlayer player = (SDMPlayer) players.get(players.keyAt(i));
            List<SDMPlayer> squad = unsortedSquads.get(player.getPosition());
            int index = 0;
            for (; index < squad.size() && player.getId() > squad.get(index).getId(); ++index)
                ;
            if (index < squad.size())
                squad.add(index, player);
            else
                squad.add(player);
        }
        // Reuses the existing list when there is one, so any holder of getSquads sees the rebuilt
        // groups.
        if (squads != null)
            squads.clear();
        else
            squads = new ArrayList<>();
        // Buckets are visited from position 0 upward, and each group not at position 5 goes to the
        // front, so these end up in descending position order with the position-5 group last; e.g.
        // positions 1, 2 and 5 give 2, 1, 5.
        for (List<SDMPlayer> squad : unsortedSquads) {
            if (squad.size() > 0) {
                if (squad.get(0).getPosition() != 5)
                    squads.add(0, squad);
                else
                    squads.add(squad);
            }
        }
    }
}
