/*
 * Stand-in for the servers the app reads its data from: the sports data service (matches, competitions,
 * standings, tops, teams, squads, players, venues), predictions and points, follows (connexions), the sign-in
 * service (login by mobile, token extension), announcements, the ad server, the news portal (node lists and
 * nodes) and the image files under /sites/. It answers in the JSON the app's parsers read, from the small data
 * set in stubs/server/resources/sdm-data.json; kick-offs and node times there are minutes from the start.
 * Statuses, minutes, scores, standings and tops follow from the kick-offs and the events up to now. It also
 * serves the billing stand-ins (Billing) on the same port.
 */
package com.soldelin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.simple.JSONArray;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Keeps all state in memory, unlike the services it answers for: sign-ins, tokens, predictions,
 * follows and pushed changes last only while the process runs, and each start shifts the data
 * set's kick-offs and node times to count from that start.
 */
public class DataServer implements HttpHandler {
    static final String[] STATS = {"attack", "offside", "foul", "shot_on", "shot_off", "shot_wood", "shot_block", "freekick", "corner", "goalkick", "throwin"};
    // Pitch codes ("row column") of the match squads by player position: keeper, defender, midfielder on the
    // field, the attacker on the bench ("s"), a coach ("c").
    static final String[] PITCH = {"GK C", "D1 C", "M C", "s", "c"};
    final long started = now();
    final JSONObject set;
    final Map<Object, JSONObject> countries = new HashMap<>(), competitions = new LinkedHashMap<>(), rounds = new HashMap<>(),
            venues = new HashMap<>(), teams = new LinkedHashMap<>(), players = new LinkedHashMap<>(), broadcasters = new HashMap<>(),
            matches = new LinkedHashMap<>(), nodes = new LinkedHashMap<>(), users = new LinkedHashMap<>();
    // uid -> mid -> prediction; "uid/ctype/etype/eid" -> created
    final Map<Object, Map<Object, JSONObject>> predictions = new HashMap<>();
    final Map<String, Long> connexions = new HashMap<>();
    final List<JSONObject> pushed = new ArrayList<>();
    HttpServer http;
    int ads;

    DataServer() throws Exception {
        InputStream in = DataServer.class.getResourceAsStream("/sdm-data.json");
        set = (JSONObject) new JSONParser().parse(new InputStreamReader(in != null ? in : new FileInputStream("stubs/server/resources/sdm-data.json"), "UTF-8"));
        index("countries", "cid", countries);
        index("competitions", "coid", competitions);
        index("rounds", "rid", rounds);
        index("venues", "vid", venues);
        index("teams", "tid", teams);
        index("broadcasters", "brid", broadcasters);
        index("matches", "mid", matches);
        index("nodes", "nid", nodes);
        for (Object p : list(set.get("players"))) {
            List a = (List) p;
            players.put(a.get(0), o("pid", a.get(0), "club_tid", a.get(1), "nationality_cid", teams.get(a.get(1)).get("cid"), "firstname_en", a.get(2),
                    "lastname_en", a.get(3), "firstname_fa", "", "lastname_fa", "", "position", a.get(4), "birthday", a.get(5) + " 00:00:00"));
        }
        for (JSONObject m : matches.values()) m.put("kick_off", started + 60 * n(m.remove("ko")));
        for (JSONObject d : nodes.values()) d.put("created", started + 60 * n(d.get("created")));
    }

    public static DataServer start(int port) throws Exception {
        DataServer s = new DataServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", s);
        Billing billing = new Billing();
        s.http.createContext("/mci/", billing);
        s.http.createContext("/ws/", billing);
        s.http.setExecutor(Executors.newCachedThreadPool());
        s.http.start();
        return s;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println("http://127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).getPort());
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        String uri = x.getRequestURI().toString();
        int i = uri.indexOf('?');
        String path = (i < 0 ? uri : uri.substring(0, i)).replaceAll("/+", "/");
        Object r;
        try {
            synchronized (this) {
                r = answer(path, params(i < 0 ? null : uri.substring(i + 1)), user(x.getRequestHeaders().getFirst("X-SDM-Token")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = null;
        }
        if (r instanceof byte[]) send(x, 200, (byte[]) r, "image/png");
        else send(x, r == null ? 404 : 200, (r == null ? "{\"code\":404}" : ((JSONAware) r).toJSONString()).getBytes("UTF-8"), "application/json");
    }

    Object answer(String path, Map<String, String> q, JSONObject u) throws Exception {
        String[] p = path.split("/");
        long id = q(q, p[1].equals("v1") ? p[2] + "_id" : "-");
        switch (path) {
            case "/v1/matches":
                return matches(q, u);
            case "/v1/match":
                return match(id, u);
            case "/v1/imcompetitions":
                return o("data", o("competitions", keyed(competitions.values(), "coid"), "countries", keyed(countries.values(), "cid")));
            case "/v1/competition":
                return competition(competitions.get(id));
            case "/v1/competition/tops":
                return tops("" + q(q, "season_id"), q(q, "count"));
            case "/v1/standing":
                String sid = q.containsKey("season_id") ? q.get("season_id") : (String) competitions.get(q(q, "competition_id")).get("sid");
                JSONArray ranks = standing(sid);
                return o("data", o("standing", ranks, "teams", keyed(pick(teams, ranks, "tid"), "tid")));
            case "/v1/team":
                return team(id, u);
            case "/v1/team/squads":
                return o("data", o("players", keyed(where(players, "club_tid", q(q, "team_id")), "pid")));
            case "/v1/player":
                JSONObject pl = new JSONObject(players.get(id));
                pl.put("country", countries.get(pl.get("nationality_cid")));
                pl.put("last_club_team", teams.get(pl.get("club_tid")));
                return o("data", pl);
            case "/v1/venue":
                JSONObject v = new JSONObject(venues.get(id));
                v.put("country", countries.get(v.get("cid")));
                v.put("teams", keyed(where(teams, "vid", id), "tid"));
                return o("data", v);
            case "/v2/predictions/create":
                return predict(q(q, "mid"), q(q, "home_goal"), q(q, "away_goal"), u);
            case "/v2/predictions/retrieve/user/points":
                return userPoints(u);
            case "/v3/sdm_users/login/vas":
                return login(q.get("mobile"));
            case "/v2/sdm_users/token/extend":
                return u == null ? o("code", 401, "data", "invalid token") : o("code", 200, "data", o("token", u.get("token")));
            case "/v2/connexions/create":
            case "/v2/connexions/delete":
                return connexion(path.endsWith("delete"), u == null ? null : u.get("uid") + "/" + q.get("ctype") + "/" + q.get("etype") + "/" + q.get("eid"));
            case "/mobile-ads":
                List ad = list(set.get("ads"));
                return ad.get(ads++ % ad.size());
            case "/api/node/list":
                return nodes(q);
        }
        if (path.startsWith("/v2/predictions/retrieve/match/")) return matchPredictions(n(p[5]), u);
        if (path.startsWith("/v3/predictions/retrieve/points/")) return points(p[5], n(p[6]), (int) Math.max(0, q(q, "rank_offset")), q(q, "count"), u);
        if (path.startsWith("/v1/announcements/")) return announcement(p[4]);
        if (path.matches("/api3/node/\\d+/rates")) return node(nodes.get(n(p[3])), "large", true);
        if (path.startsWith("/sites/")) return image();
        return null;
    }

    // Matches filtered by the query; with count, the count matches nearest to now.
    JSONObject matches(Map<String, String> q, JSONObject u) {
        long start = q(q, "start"), end = q(q, "end"), team = q(q, "team_id"), team2 = q(q, "team2_id"), coid = q(q, "competition_id"), status = q(q, "status"), count = q(q, "count");
        List<JSONObject> sel = new ArrayList<>();
        for (JSONObject m : matches.values()) {
            JSONObject b = basic(m);
            long ko = n(b.get("kick_off"));
            if ((start == -1 || ko >= start) && (end == -1 || ko <= end) && (coid == -1 || n(rounds.get(m.get("rid")).get("coid")) == coid)
                    && (status == -1 || n(b.get("status")) == status) && (team == -1 || plays(b, team)) && (team2 == -1 || plays(b, team2)))
                sel.add(b);
        }
        if (count > 0) {
            sort(sel, "kick_off", now());
            sel = sel.subList(0, (int) Math.min(count, sel.size()));
        }
        JSONObject ms = new JSONObject(), cs = new JSONObject(), ts = new JSONObject(), r2c = new JSONObject(), r2n = new JSONObject(),
                bs = new JSONObject(), info = new JSONObject(), preds = new JSONObject(), follows = new JSONObject();
        for (JSONObject b : sel) {
            Object mid = b.get("mid"), brid = b.get("broadcaster");
            JSONObject r = rounds.get(b.get("rid"));
            ms.put("" + mid, b);
            cs.put("" + r.get("coid"), competitions.get(r.get("coid")));
            r2c.put("" + r.get("rid"), "" + r.get("coid"));
            r2n.put("" + r.get("rid"), r.get("name"));
            ts.put("" + b.get("home_tid"), teams.get(b.get("home_tid")));
            ts.put("" + b.get("away_tid"), teams.get(b.get("away_tid")));
            if (broadcasters.containsKey(brid)) bs.put("" + brid, broadcasters.get(brid));
            info.put("" + mid, predictionInfo(b));
            JSONObject p = prediction(u, mid);
            if (p != null) preds.put("" + mid, p);
            long f = connexion(u, 1, "match", mid);
            if (f > 0) follows.put("" + mid, o("eid", mid, "created", f));
        }
        return o("data", o("matches", ms, "competitions", cs, "teams", ts, "rid2coid", r2c, "rid2name", r2n, "broadcasters", bs,
                "predictions_info", info, "user", o("predictions", preds, "follows", follows)));
    }

    JSONObject match(long mid, JSONObject u) {
        JSONObject m = matches.get(mid), b = basic(m), ts = teams(b), ps = new JSONObject();
        JSONArray squads = new JSONArray();
        for (JSONObject p : players.values()) {
            if (!ts.containsKey("" + p.get("club_tid"))) continue;
            int pos = (int) n(p.get("position"));
            ps.put("" + p.get("pid"), p);
            squads.add(o("mid", mid, "pid", p.get("pid"), "tid", p.get("club_tid"), "pitch_position", PITCH[pos], "snumber", n(p.get("pid")) % 20 + 1));
        }
        // The venue comes with its country and teams, as the venue service gives it (the app takes it as full).
        JSONObject v = venues.containsKey(m.get("vid")) ? new JSONObject(venues.get(m.get("vid"))) : null;
        if (v != null) v.putAll(o("country", countries.get(v.get("cid")), "teams", keyed(where(teams, "vid", n(m.get("vid"))), "tid")));
        JSONObject d = o("match", b, "match_events", events(m), "match_squads", squads, "competition", competitions.get(rounds.get(m.get("rid")).get("coid")),
                "venue", v, "broadcaster", broadcasters.get(m.get("broadcaster")), "teams", ts, "players", ps,
                "prediction_info", predictionInfo(b), "user", o("follow", connexion(u, 1, "match", mid), "prediction", prediction(u, mid)));
        List s = list(m.get("stats"));
        if (s.size() > 0 && n(b.get("status")) > 0) {
            JSONObject st = o("mid", mid);
            for (int i = 0; i < STATS.length; i++) st.putAll(o("home_" + STATS[i], s.get(2 * i), "away_" + STATS[i], s.get(2 * i + 1)));
            d.put("match_stats", st);
        }
        return o("data", d);
    }

    // The flat match form, with status, minute and scores as of now.
    JSONObject basic(JSONObject m) {
        JSONObject b = new JSONObject(m), r = rounds.get(m.get("rid"));
        long t = now(), ko = n(m.get("kick_off"));
        int status = t < ko ? 0 : t < ko + 6300 ? 1 : 2;
        int[] g = new int[2];
        for (JSONObject e : events(m)) {
            long type = n(e.get("type"));
            int side = e.get("tid").equals(m.get("home_tid")) ? 0 : 1;
            if (type == 1 || type == 7) g[side]++;
            if (type == 9) g[1 - side]++;
        }
        b.remove("events");
        b.remove("stats");
        if (status < 2) {
            b.remove("home_goal_penalty");
            b.remove("away_goal_penalty");
        }
        b.putAll(o("status", status, "minute", status == 1 ? "" + Math.min(90, (t - ko) / 60 + 1) : "", "sid", r.get("sid"), "week", r.get("week"),
                "gid", 0, "home_goal_full", g[0], "away_goal_full", g[1]));
        return b;
    }

    // Events that have happened by now.
    List<JSONObject> events(JSONObject m) {
        List<JSONObject> l = new JSONArray();
        for (Object o : list(m.get("events"))) {
            List e = (List) o;
            if (n(m.get("kick_off")) + 60 * n(e.get(0)) <= now())
                l.add(o("mid", m.get("mid"), "minute", "" + e.get(0), "type", e.get(1), "pid", e.get(2), "tid", players.get(e.get(2)).get("club_tid")));
        }
        return l;
    }

    JSONObject competition(JSONObject c) {
        JSONObject d = new JSONObject(c);
        JSONArray ranks = standing((String) c.get("sid"));
        d.putAll(o("country", countries.get(c.get("cid")), "teams", keyed(pick(teams, ranks, "tid"), "tid"), "standings", ranks));
        return o("data", d);
    }

    // The table of a season from its finished matches.
    JSONArray standing(String sid) {
        Map<Object, JSONObject> rows = new LinkedHashMap<>();
        for (JSONObject m : matches.values()) {
            JSONObject b = basic(m);
            if (!sid.equals(b.get("sid"))) continue;
            for (int s = 0; s < 2; s++) {
                Object tid = b.get(s == 0 ? "home_tid" : "away_tid");
                long f = n(b.get(s == 0 ? "home_goal_full" : "away_goal_full")), a = n(b.get(s == 0 ? "away_goal_full" : "home_goal_full"));
                JSONObject r = rows.get(tid);
                if (r == null) rows.put(tid, r = o("sid", sid, "tid", tid, "gid", 0, "mp", 0, "won", 0, "draw", 0, "lost", 0, "gf", 0, "ga", 0, "gd", 0, "points", 0));
                if (n(b.get("status")) != 2) continue;
                add(r, "mp", 1);
                add(r, f > a ? "won" : f == a ? "draw" : "lost", 1);
                add(r, "points", f > a ? 3 : f == a ? 1 : 0);
                add(r, "gf", f);
                add(r, "ga", a);
                add(r, "gd", f - a);
            }
        }
        return ranked(rows.values(), 0, -1, true, "gf", "gd", "points");
    }

    // Top scorers and cards of a season, from the events so far.
    JSONObject tops(String sid, long count) {
        Map<Object, JSONObject> rows = new HashMap<>();
        for (JSONObject m : matches.values()) {
            if (!sid.equals(rounds.get(m.get("rid")).get("sid"))) continue;
            for (JSONObject e : events(m)) {
                long type = n(e.get("type"));
                JSONObject r = rows.get(e.get("pid"));
                if (r == null) rows.put(e.get("pid"), r = o("sid", sid, "pid", e.get("pid"), "goal", 0, "penalty", 0, "assist", 0, "firstgoal", 0, "yellow", 0, "red", 0));
                add(r, "goal", type == 1 || type == 7 ? 1 : 0);
                add(r, "penalty", type == 7 ? 1 : 0);
                add(r, "yellow", type == 2 ? 1 : 0);
                add(r, "red", type == 3 || type == 4 ? 1 : 0);
            }
        }
        return o("data", o("topscorers", ranked(rows.values(), 0, count, false, "goal"), "assists", new JSONArray(),
                "disciplinary", ranked(rows.values(), 0, count, false, "yellow", "red"), "players", keyed(pick(players, rows.values(), "pid"), "pid")));
    }

    JSONObject team(long tid, JSONObject u) {
        JSONObject t = new JSONObject(teams.get(tid));
        t.putAll(o("country", countries.get(t.get("cid")), "venue", venues.get(t.get("vid")),
                "user", o("like", connexion(u, 2, "team", tid), "follow", connexion(u, 1, "team", tid))));
        return o("data", t);
    }

    // The portal's node list: a page of the newest nodes created from created_from up to (not at) created_to.
    static final int NODE_PAGE = 2;

    JSONArray nodes(Map<String, String> q) {
        List<JSONObject> l = new ArrayList<>();
        String types = q.get("types"), tids = q.get("tids_and");
        next:
        for (JSONObject d : nodes.values()) {
            long c = n(d.get("created"));
            if (c < q(q, "created_from") || q(q, "created_to") != -1 && c >= q(q, "created_to")
                    || types != null && !types.isEmpty() && !Arrays.asList(types.split(",")).contains(d.get("type")) || "1".equals(q.get("hot")) && n(d.get("hot")) != 1)
                continue;
            if (tids != null && !tids.isEmpty())
                for (String t : tids.split(",")) if (!list(d.get("tids")).contains(n(t))) continue next;
            l.add(node(d, q.containsKey("image_style") ? q.get("image_style") : "thumbnail", false));
        }
        sort(l, "created", null);
        JSONArray a = new JSONArray();
        a.addAll(l.subList(0, Math.min(NODE_PAGE, l.size())));
        return a;
    }

    // A node in the portal's summary form, or with body, teaser, thumbnail and video (Drupal fields).
    JSONObject node(JSONObject d, String style, boolean full) {
        Object nid = d.get("nid");
        JSONObject r = o("nid", nid, "uid", 1, "title", d.get("title"), "type", d.get("type"), "created", d.get("created"), "premium", n(d.get("premium")) == 1 ? 1 : 0,
                "url", "https://www.newsportal.example/node/" + nid, "image", "https://www.newsportal.example/sites/default/files/styles/" + style + "/public/node" + nid + ".png");
        if (full) {
            r.putAll(o("body", und("value", d.get("body")), "field_teaser", und("value", d.get("teaser")), "field_thumbnail", und("uri", "public://node" + nid + ".png")));
            if (d.get("video") != null) r.put("field_video", und("uri", "public://" + d.get("video"), "filesize", d.get("filesize")));
        }
        return r;
    }

    JSONObject login(String mobile) {
        if (mobile == null || !mobile.matches("\\d{10,12}")) return o("code", 400, "data", "invalid mobile");
        for (JSONObject u : users.values()) if (mobile.equals(u.get("mobile"))) return o("code", 200, "data", u);
        long uid = 1001 + users.size();
        JSONObject u = o("uid", uid, "username", "user" + uid, "mail", "", "firstname", "User", "lastname", "" + uid, "publicname", "User " + uid, "picture", "",
                "created", now(), "subscribed", 0, "mobile", mobile, "token", UUID.randomUUID().toString());
        users.put(uid, u);
        return o("code", 200, "data", u);
    }

    synchronized JSONObject user(String token) {
        if (token != null)
            for (JSONObject u : users.values()) if (token.equals(u.get("token"))) return u;
        return null;
    }

    JSONObject connexion(boolean delete, String key) {
        if (key == null) return o("code", 401, "code_internal", 3, "data", "login required");
        if (delete) {
            connexions.remove(key);
            return o("code", 200, "code_internal", 22, "data", 0);
        }
        Long c = connexions.get(key);
        if (c == null) connexions.put(key, now());
        return o("code", 200, "code_internal", c == null ? 20 : 21, "data", connexions.get(key));
    }

    long connexion(JSONObject u, int ctype, String etype, Object eid) {
        Long c = u == null ? null : connexions.get(u.get("uid") + "/" + ctype + "/" + etype + "/" + eid);
        return c == null ? 0 : c;
    }

    JSONObject predict(long mid, long home, long away, JSONObject u) {
        JSONObject m = matches.get(mid);
        if (u == null) return o("code", 401, "code_internal", 3, "data", "login required");
        if (m == null || home < 0 || away < 0) return o("code", 400, "code_internal", 205, "data", "bad prediction");
        if (n(basic(m).get("status")) != 0) return o("code", 200, "code_internal", 203, "data", "prediction closed");
        if (!predictions.containsKey(u.get("uid"))) predictions.put(u.get("uid"), new HashMap<Object, JSONObject>());
        JSONObject p = o("mid", mid, "home_goal", home, "away_goal", away, "updated", now());
        return o("code", 200, "code_internal", predictions.get(u.get("uid")).put(mid, p) == null ? 250 : 251, "data", p);
    }

    JSONObject prediction(JSONObject u, Object mid) {
        JSONObject p = u == null || !predictions.containsKey(u.get("uid")) ? null : predictions.get(u.get("uid")).get(mid);
        if (p == null) return null;
        p = new JSONObject(p);
        if (point(p) >= 0) p.put("point", point(p));
        return p;
    }

    // 3 for the exact score, 1 for the right outcome, once the match is finished; -1 before.
    long point(JSONObject p) {
        JSONObject b = basic(matches.get(p.get("mid")));
        long h = n(b.get("home_goal_full")), a = n(b.get("away_goal_full")), ph = n(p.get("home_goal")), pa = n(p.get("away_goal"));
        return n(b.get("status")) != 2 ? -1 : h == ph && a == pa ? 3 : Long.signum(h - a) == Long.signum(ph - pa) ? 1 : 0;
    }

    JSONObject predictionInfo(JSONObject b) {
        Object mid = b.get("mid");
        long status = n(b.get("status"));
        int[] v = new int[3];
        for (Map<Object, JSONObject> ps : predictions.values()) {
            JSONObject p = ps.get(mid);
            if (p != null) v[Long.signum(n(p.get("away_goal")) - n(p.get("home_goal"))) + 1]++;
        }
        return o("type", 1, "id", mid, "participants", v[0] + v[1] + v[2], "vote_home", v[0], "vote_draw", v[1], "vote_away", v[2],
                "status", status == 0 ? 1 : status == 1 ? 2 : 10);
    }

    JSONObject matchPredictions(long mid, JSONObject u) {
        JSONObject b = basic(matches.get(mid)), p = prediction(u, mid);
        Map<String, JSONObject> counts = new TreeMap<>();
        for (Map<Object, JSONObject> ps : predictions.values()) {
            JSONObject q = ps.get(mid);
            if (q == null) continue;
            String key = q.get("home_goal") + ":" + q.get("away_goal");
            if (!counts.containsKey(key)) counts.put(key, o("mid", mid, "home_goal", q.get("home_goal"), "away_goal", q.get("away_goal"), "count", 0));
            add(counts.get(key), "count", 1);
        }
        JSONArray frequents = new JSONArray();
        frequents.addAll(counts.values());
        return o("code", 200, "code_internal", 0, "data", o("match", b, "prediction_info", predictionInfo(b), "prediction_frequents", frequents, "teams", teams(b),
                "user", o("prediction", p, "prediction_point", p == null ? null : o("point", p.get("point")))));
    }

    // The period of a points type: {2, season} for "competition" (its season) and "season", {3, year}, {4, half year}.
    long[] period(String type, long id) {
        Calendar c = Calendar.getInstance();
        return type.equals("competition") ? new long[]{2, n(competitions.get(id).get("sid"))} : type.equals("season") ? new long[]{2, id}
                : type.equals("year") ? new long[]{3, c.get(Calendar.YEAR)} : new long[]{4, c.get(Calendar.YEAR) * 2 + (c.get(Calendar.MONTH) < 6 ? 1 : 0)};
    }

    // The points of all users in a period, ranked.
    JSONArray board(String type, long id) {
        long[] pd = period(type, id);
        Map<Object, JSONObject> rows = new HashMap<>();
        for (Map.Entry<Object, Map<Object, JSONObject>> e : predictions.entrySet()) {
            for (JSONObject p : e.getValue().values()) {
                if (pd[0] == 2 && !("" + pd[1]).equals(rounds.get(matches.get(p.get("mid")).get("rid")).get("sid"))) continue;
                JSONObject r = rows.get(e.getKey());
                if (r == null) rows.put(e.getKey(), r = o("uid", e.getKey(), "type", pd[0], "id", pd[1], "point", 0, "predictions", 0, "predictions_correct", 0, "updated", 0));
                long pt = point(p);
                add(r, "predictions", 1);
                add(r, "predictions_correct", pt > 0 ? 1 : 0);
                add(r, "point", Math.max(0, pt));
                r.put("updated", Math.max(n(r.get("updated")), n(p.get("updated"))));
            }
        }
        return ranked(rows.values(), 0, -1, true, "point");
    }

    // The user's row of a board, added to out; null when the user has none.
    static JSONObject mine(JSONArray board, JSONObject u, JSONArray out) {
        for (Object r : board)
            if (u != null && u.get("uid").equals(((JSONObject) r).get("uid"))) {
                if (out != null) out.add(r);
                return (JSONObject) r;
            }
        return null;
    }

    JSONObject points(String type, long id, int offset, long count, JSONObject u) {
        JSONArray all = board(type, id);
        JSONObject pts = new JSONObject(), us = new JSONObject();
        for (int i = offset; i < all.size() && (count < 0 || i < offset + count); i++) {
            Object uid = ((JSONObject) all.get(i)).get("uid");
            JSONObject pu = new JSONObject(users.get(uid));
            pu.remove("token");
            pu.remove("mobile");
            pts.put("" + uid, all.get(i));
            us.put("" + uid, pu);
        }
        long[] pd = period(type, id);
        return o("code", 200, "code_internal", 0, "data", o("prediction_info", o("type", pd[0], "id", pd[1], "participants", all.size(), "statistics_updated", now()), "users", us,
                "prediction_points", pts, "user", o("prediction_point", mine(all, u, null))));
    }

    // The user's points in each season predicted, the year and the half year, and those competitions.
    JSONObject userPoints(JSONObject u) {
        if (u == null) return o("code", 401, "code_internal", 3, "data", "login required");
        JSONArray points = new JSONArray();
        JSONObject cs = new JSONObject();
        for (JSONObject c : competitions.values()) if (mine(board("season", n(c.get("sid"))), u, points) != null) cs.put("" + c.get("coid"), c);
        mine(board("year", -1), u, points);
        mine(board("halfyear", -1), u, points);
        return o("code", 200, "code_internal", 0, "data", o("points", points, "competitions", cs));
    }

    JSONObject announcement(String name) {
        JSONObject list = new JSONObject();
        for (Object a : list(set.get("announcements"))) {
            if (((JSONObject) a).get("name").equals(name)) return o("code", 200, "data", a);
            list.put(((JSONObject) a).get("name"), 1);
        }
        return name.equals("list") ? o("code", 200, "data", list) : o("code", 404, "data", "");
    }

    /** The changes of the matches the user follows (or whose teams the user follows) after since, and the pushed ones. */
    public synchronized JSONArray notifications(JSONObject u, long since) {
        JSONArray a = new JSONArray();
        for (JSONObject m : matches.values()) {
            Object mid = m.get("mid");
            long ko = n(m.get("kick_off")), status = n(basic(m).get("status")), chid = 100 * n(mid);
            if (connexion(u, 1, "match", mid) + connexion(u, 1, "team", m.get("home_tid")) + connexion(u, 1, "team", m.get("away_tid")) == 0) continue;
            List<JSONObject> l = new ArrayList<>();
            if (status > 0) l.add(notification(m, chid, 23, "status", "0", "1", -1, ko));
            if (status > 1) l.add(notification(m, chid + 1, 23, "status", "1", "2", -1, ko + 6300));
            for (JSONObject e : events(m))
                l.add(notification(m, chid + 2 + l.size(), 20, "event", "", e.toJSONString(), n(e.get("pid")), ko + 60 * n(e.get("minute"))));
            for (JSONObject c : l) if (n(((JSONObject) c.get("change")).get("created")) > since) a.add(c);
        }
        for (JSONObject c : pushed) if (n(((JSONObject) c.get("change")).get("created")) > since) a.add(c);
        return a;
    }

    /** Adds a change of a match (player pid, or -1) now, as the notification hub would tell it. */
    public synchronized JSONObject push(long mid, int ctype, String field, String oldValue, String newValue, long pid) {
        JSONObject c = notification(matches.get(mid), 1000000 + pushed.size(), ctype, field, oldValue, newValue, pid, now());
        pushed.add(c);
        return c;
    }

    JSONObject notification(JSONObject m, long chid, int ctype, String field, String oldValue, String newValue, long pid, long created) {
        JSONObject b = basic(m), c = o("change", o("chid", chid, "ctype", ctype, "eid", ctype == 30 ? pid : m.get("mid"), "field", field, "old", oldValue,
                "new", newValue, "created", created), "match", b, "teams", teams(b));
        if (pid > 0) c.put("player", players.get(pid));
        return c;
    }

    /**
     * Every path under /sites/ gets this same 16 by 16 green PNG, whatever file the path names,
     * where an image server sends that file.
     */
    byte[] image() throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) img.setRGB(i % 16, i / 16, 0x2e7d32);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    JSONObject teams(JSONObject b) {
        return o("" + b.get("home_tid"), teams.get(b.get("home_tid")), "" + b.get("away_tid"), teams.get(b.get("away_tid")));
    }

    static boolean plays(JSONObject b, long tid) {
        return n(b.get("home_tid")) == tid || n(b.get("away_tid")) == tid;
    }

    void index(String name, String key, Map<Object, JSONObject> map) {
        for (Object o : list(set.get(name))) map.put(((JSONObject) o).get(key), (JSONObject) o);
    }

    static List<JSONObject> where(Map<Object, JSONObject> map, String key, long value) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : map.values()) if (n(o.get(key)) == value) l.add(o);
        return l;
    }

    // The entries of map whose ids are the key values of rows.
    static List<JSONObject> pick(Map<Object, JSONObject> map, Collection rows, String key) {
        List<JSONObject> l = new ArrayList<>();
        for (Object r : rows) l.add(map.get(((JSONObject) r).get(key)));
        return l;
    }

    static JSONObject keyed(Collection<JSONObject> l, String key) {
        JSONObject r = new JSONObject();
        for (JSONObject o : l) r.put("" + o.get(key), o);
        return r;
    }

    // Copies of the rows (all, or those with a positive sum of keys), sorted on the keys, the last first,
    // descending, with rank and pre_rank; count rows from offset (count -1: all).
    static JSONArray ranked(Collection<JSONObject> rows, int offset, long count, boolean all, String... keys) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject r : rows) {
            long s = 0;
            for (String k : keys) s += n(r.get(k));
            if (all || s > 0) l.add(new JSONObject(r));
        }
        for (String k : keys) sort(l, k, null);
        JSONArray a = new JSONArray();
        for (int i = 0; i < l.size(); i++) {
            l.get(i).putAll(o("rank", i + 1, "pre_rank", i + 1));
            if (i >= offset && (count < 0 || a.size() < count)) a.add(l.get(i));
        }
        return a;
    }

    // Stable sort on a number: descending, or by distance to around.
    static void sort(List<JSONObject> l, final String key, final Long around) {
        Collections.sort(l, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(value(a), value(b));
            }

            long value(JSONObject o) {
                long v = n(o.get(key));
                return around == null ? -v : Math.abs(v - around);
            }
        });
    }

    static JSONObject und(Object... kv) {
        JSONArray a = new JSONArray();
        a.add(o(kv));
        return o("und", a);
    }

    static void add(JSONObject r, String key, long v) {
        r.put(key, n(r.get(key)) + v);
    }

    static List list(Object o) {
        return o instanceof List ? (List) o : new ArrayList();
    }

    static JSONObject o(Object... kv) {
        JSONObject r = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) r.put("" + kv[i], kv[i + 1]);
        return r;
    }

    // A number given as a number or text; -1 when absent.
    static long n(Object v) {
        return v instanceof Number ? ((Number) v).longValue() : v == null || v.toString().isEmpty() ? -1 : Long.parseLong(v.toString());
    }

    static long q(Map<String, String> q, String key) {
        return n(q.get(key));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Map<String, String> params(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s != null)
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return m;
    }

    static void send(HttpExchange x, int code, byte[] body, String type) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }
}
