/*
 * Holds a set of matches grouped in a sparse array of competitions keyed by competition id, and
 * fetches them from the server. createLoader builds a request from the type of the stored parent
 * and runs it. It then builds a new SDMMatches from the response body, whose fillFrom parses the
 * competitions, and copies the parent, time range, count and full flag onto it. mergeFrom folds a
 * newly loaded set into this one, and getMatchCounts and countAllMatches read across every
 * competition.
 */
package com.soldelin.sdm.match.model;

import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.soldelin.sdm.competition.model.SDMCompetition;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SerializableSparseArray;
import com.soldelin.sdm.util.ServerRequester;

import java.util.Locale;

/**
 * Model class for all matches.
 */
public class SDMMatches extends SDMEntity {
    private static final long serialVersionUID = 3344988441162817436L;
    /**
     * Start of the requested range; -1 means no value, as the loader records for the end when it
     * loads by team.
     */
    private long startTime;
    private long endTime;
    /**
     * Number of matches requested when loading by competition or head-to-head.
     */
    private int count;
    /**
     * Competitions keyed by id; readers cast each value to SDMCompetition. It stays null when
     * SDMMatches(Object) is given null data, which is why hasCompetitions and isEmpty check for
     * null.
     */
    private SerializableSparseArray<SDMEntity> competitions;
    /**
     * The parent decides which request the loader builds.
     */
    private SDMEntity parentEntity;
    public SDMMatches() {
        competitions = new SerializableSparseArray<SDMEntity>();
    }

    /**
     * Counts wins per team across all competitions. It walks each competition's matches by index
     * from 0 until getMatchAt returns null, and adds one to the winner's team id;
     * SparseIntArray.get gives 0 for an id not yet seen. Winner ids of 0 or below are not counted.
     * Example: team 7 winning two matches and team 9 one gives {7:2, 9:1}.
     */
    public SparseIntArray getMatchCounts() {
        SparseIntArray result = new SparseIntArray();
        if (hasCompetitions()) {
            for (int i = 0; i < competitions.size(); i++) {
                SDMCompetition comp = (SDMCompetition) competitions.get(competitions.keyAt(i));
                SDMMatch match = comp.getMatchAt(0);
                int m = 0;
                while (match != null) {
                    int winnerId = match.getWinnerTid();
                    if (winnerId > 0) {
                        result.put(winnerId, result.get(winnerId) + 1);
                    }
                    match = comp.getMatchAt(++m);
                }
            }
        }
        return result;
    }

    public boolean hasCompetitions() {
        return competitions != null && competitions.size() > 0;
    }

    /**
     * Create a loader function that fetches matches from the server.
     *
     * @return the loader function.
     */
    @Override
    public SDMFunction<SDMEntity, Response> createLoader(SDMEntity parent) {
        return new SDMFunction<SDMEntity, Response>(parent) {
            @Override
            public synchronized Response apply(SDMEntity e) {
                SDMMatches matches = (SDMMatches) e;
                String requestUrl = null;
                // apply reads the parent stored on the SDMMatches it is given; this local hides
                // the parent passed to the SDMFunction constructor.
                SDMEntity parent = matches.getParent();
                // Stays {-1, -1} for competition and match parents, so those results carry no time
                // range.
                long[] timeRange = {-1L, -1L};
                if (parent == null) {
                    timeRange = new long[]{matches.getStartTime(), matches.getEndTime()};
                    // A load that is not full adds a status=1 filter to the query; a full load
                    // sends no status filter.
                    String format = matches.isFull() ?
                            "https://api.scores.example/v1/matches?token=%s&start=%d&end=%d" :
                            "https://api.scores.example/v1/matches?token=%s&start=%d&end=%d&status=1";
                    requestUrl = String.format(Locale.US , format, "API_TOKEN", timeRange[0], timeRange[1]);
                } else if (parent instanceof SDMTeam) {
                    // Loading by team sends only a start time, and the end is recorded as -1.
                    timeRange = new long[]{matches.getStartTime(), -1};
                    String format = matches.isFull() ?
                            "https://api.scores.example/v1/matches?token=%s&team_id=%d&start=%d" :
                            "https://api.scores.example/v1/matches?token=%s&team_id=%d&start=%d&status=1";
                    requestUrl = String.format(Locale.US , format,
                            "API_TOKEN", parent.getId(), timeRange[0]);
                } else if (parent instanceof SDMCompetition) {
                    // Load matches of a competition by its id and count.
                    String format = matches.isFull() ?
                            "https://api.scores.example/v1/matches?token=%s&competition_id=%d&count=%d" :
                            "https://api.scores.example/v1/matches?token=%s&competition_id=%d&count=%d&status=1";
                    requestUrl = String.format(Locale.US , format,
                            "API_TOKEN", parent.getId(), matches.getCount());
                } else if (parent instanceof SDMMatch) {
                    // Load earlier matches between the home and away teams of the given match.
                    SDMMatch match = (SDMMatch) parent;
                    // A head-to-head request needs both team ids; otherwise requestUrl stays null
                    // and the branch below answers with 404. The end is set one unit before this
                    // match's kick-off.
                    if (match.getHomeTid() > 0 && match.getAwayTid() > 0) {
                        requestUrl = String.format(Locale.US , "https://api.scores.example/v1/matches"
                                        + "?token=%s&team_id=%d&team2_id=%d&end=%d&count=%d&status=2",
                                "API_TOKEN", match.getHomeTid(), match.getAwayTid(),
                                match.getKickOff()-1, matches.getCount());
                    }
                }
                if (requestUrl != null) {
                    // Blocks until the request and its retries finish; apply is synchronized, so
                    // one loader instance runs only one request at a time.
                    Response response = new ServerRequester()
                            .requestWithRetry(requestUrl, null,
                                    SDMShared.getUser().getToken(), 5);
                    SDMMatches loaded = null;
                    if (response.getCode() == 200) {
                        // The constructor passes the body to fillFrom, which parses the
                        // competitions. The query fields are then copied from the requesting
                        // object so the result describes the same query.
                        loaded = new SDMMatches(response.getMessage());
                        loaded.setParent(parent);
                        loaded.setTimeRange(timeRange);
                        loaded.setCount(matches.getCount());
                        loaded.setFull(matches.isFull());
                        response.setObject(loaded);
                    }
                    // Any code other than 200 leaves the response with a null object.
                    response.setObject(loaded);
                    return response;
                } else {
                    Log.e(SDMMatches.class.getSimpleName(), "Loader not implemented!");
                    // No request could be built (an unknown parent type, or a match without both
                    // team ids), so a 404 response with no object is returned and the server is
                    // not contacted.
                    Response response = new Response(404);
                    response.setObject(null);
                    return response;
                }
            }
        };
    }

    @Override
    public void fillFrom(Object data) {
        // Expects the raw response body as a String. Parsing is handed to a placeholder SDMMatch
        // with id -1, and the set is marked ready even when no competitions were parsed.
        String response = (String) data;
        SDMMatch dummyMatch = new SDMMatch(-1);
        setCompetitions(dummyMatch.parseMatches(response));
        setReady(true);
    }

    public void setParent(SDMEntity parent) {
        parentEntity = parent;
    }

    @Override
    public SDMEntity copy() {
        // Copies only the query (parent, time range, count) into a new empty set. Competitions and
        // the full flag are not carried over, so the copy starts out not full.
        SDMMatches matches = new SDMMatches();
        matches.setParent(getParent());
        matches.setTimeRange(getStartTime(), getEndTime());
        matches.setCount(getCount());
        return matches;
    }

    @Override
    public boolean isEmpty() {
        return competitions == null || competitions.size() == 0;
    }

    public SerializableSparseArray<SDMEntity> getCompetitions() {
        return competitions;
    }

    public int getCount() {
        return count;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Sums getMatchCount over all competitions; the result is 0 when there are none.
     */
    public int countAllMatches() {
        int count = 0;
        if (hasCompetitions()) {
            for (int i = 0; i < competitions.size(); i++) {
                SDMCompetition e = (SDMCompetition) competitions.get(competitions.keyAt(i));
                count += e.getMatchCount();
            }
        }
        return count;
    }

    public SDMEntity getParent() {
        return parentEntity;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setCompetitions(SerializableSparseArray<SDMEntity> competitions) {
        this.competitions = competitions;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Parses data through fillFrom during super construction. With null data the id becomes -1 and
     * competitions stays null.
     */
    public SDMMatches(Object data) {
        super(data);
    }

    public void setTimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public SDMMatches(long[] range) {
        setTimeRange(range);
        competitions = new SerializableSparseArray<SDMEntity>();
    }

    /**
     * Needs at least two elements: index 0 is the start and index 1 is the end.
     */
    public void setTimeRange(long[] range) {
        startTime = range[0];
        endTime = range[1];
    }

    public SDMMatches(SDMEntity parent, int count) {
        setParent(parent);
        setCount(count);
        competitions = new SerializableSparseArray<SDMEntity>();
    }

    /**
     * Merges a newer load into this one in two passes. First, each match in this set that
     * isPlaying and is absent from the same competition in addedMatches, or whose competition is
     * absent, gets status 2. Then each added competition either passes its matches to addMatch,
     * when this set already has that competition, or is inserted as is. The competitions of both
     * sets must be non-null.
     */
    public synchronized void mergeFrom(SDMMatches addedMatches) {
        SparseArray<SDMEntity> oldComps = getCompetitions();
        SparseArray<SDMEntity> addedComps = addedMatches.getCompetitions();
        for (int i = 0; i < oldComps.size(); i++) {
            int compId = oldComps.keyAt(i);
            SDMCompetition oldComp = (SDMCompetition) oldComps.get(compId);
            SDMCompetition addedComp = (SDMCompetition) addedComps.get(compId);
            SDMMatch oldMatch = oldComp.getMatchAt(0);
            int m = 0;
            while (oldMatch != null) {
                if (oldMatch.isPlaying())
                if (addedComp == null || !addedComp.hasMatchId(oldMatch.getId())) {
                    oldMatch.setStatus(2);
                }
                oldMatch = oldComp.getMatchAt(++m);
            }
        }

        for (int i = 0; i < addedComps.size(); i++) {
            int compId = addedComps.keyAt(i);
            SDMCompetition addedComp = (SDMCompetition) addedComps.get(compId);
            SDMCompetition oldComp = (SDMCompetition) getCompetitions().get(compId);
            if (oldComp != null) {
                SDMMatch addedMatch = addedComp.getMatchAt(0);
                int m = 0;
                while (addedMatch != null) {
                    oldComp.addMatch(addedMatch);
                    addedMatch = addedComp.getMatchAt(++m);
                }
            } else {
                // The added competition object itself is stored, so later changes to it show in
                // both sets.
                getCompetitions().put(compId, addedComp);
            }
        }
    }

    public SDMMatches(SDMEntity parent, long[] range) {
        setParent(parent);
        setTimeRange(range);
        competitions = new SerializableSparseArray<SDMEntity>();
    }
}
