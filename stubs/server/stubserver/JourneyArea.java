package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Journeys: the upload of a recorded journey (ProcessJourneyRequest), kept on the user's record; the
 * lists of the stored journeys and one journey's route events.
 */
final class JourneyArea {
    /** ProcessJourneyRequest: the journey is refused for good, the app drops it without retrying. */
    static final int E_JOURNEY = 601;
    private final StubServer mServer;
    private int mNextId = 1;

    JourneyArea(StubServer server) {
        mServer = server;
        server.route("journey/upload", true, this::upload);
        // the journey screens: list, chart pages, last week / month / year, one journey's events
        server.route("journey/list", true, c -> list(c, 0));
        server.route("journey/page", true, this::page);
        server.route("journey/week", true, c -> list(c, 7));
        server.route("journey/month", true, c -> list(c, 30));
        server.route("journey/year", true, c -> list(c, 365));
        server.route("journey/events", true, this::events);
    }

    /**
     * mobileTelemetry: the points in journey order; minsToTrim: minutes cut from its end. Points
     * without a position (lat and lon 0) are left out; fewer than two points left, or a point whose
     * numbers do not parse, refuses the journey with 601. A journey already stored for the user (same
     * start and end) is not stored again, so a resent upload is harmless.
     */
    private JsonObject upload(StubServer.Call c) throws StubServer.Refusal {
        JsonObject rules = mServer.mSeed.getAsJsonObject("journeyRules");
        JsonArray points = new JsonArray();
        try {
            for (JsonElement e : c.body.getAsJsonArray("mobileTelemetry")) {
                JsonObject p = e.getAsJsonObject();
                p.get("type").getAsString();
                num(p, "speed");
                num(p, "time");
                if (num(p, "lat") != 0 || num(p, "lon") != 0) {
                    points.add(p);
                }
            }
        } catch (RuntimeException e) {
            throw new StubServer.Refusal(E_JOURNEY, "行程数据无效");
        }
        int trim = c.text("minsToTrim").isEmpty() ? 0 : Integer.parseInt(c.text("minsToTrim"));
        if (trim > 0 && points.size() > 0) {
            double end = num(last(points), "time") - trim * 60000L;
            while (points.size() > 0 && num(last(points), "time") > end) {
                points.remove(points.size() - 1);
            }
        }
        if (points.size() < 2) {
            throw new StubServer.Refusal(E_JOURNEY, "行程过短，未记录");
        }
        Journey j = new Journey();
        j.points = points;
        j.startTime = (long) num(points.get(0).getAsJsonObject(), "time");
        j.endTime = (long) num(last(points), "time");
        for (Journey old : c.user.journeys) {
            if (old.startTime == j.startTime && old.endTime == j.endTime) {
                return null;
            }
        }
        j.duration = (j.endTime - j.startTime) / 1000;
        double limit = rules.get("overSpeed").getAsDouble();
        JsonObject prev = null;
        for (JsonElement e : points) {
            JsonObject p = e.getAsJsonObject();
            String type = p.get("type").getAsString();
            j.accelCount += "2".equals(type) ? 1 : 0;
            j.decelCount += "5".equals(type) ? 1 : 0;
            boolean over = num(p, "speed") > limit;
            j.overSpeedCount += over && (prev == null || num(prev, "speed") <= limit) ? 1 : 0;
            j.distance += prev == null ? 0 : km(prev, p);
            prev = p;
        }
        j.accelScore = score(rules, "accelPenalty", j.accelCount);
        j.decelScore = score(rules, "decelPenalty", j.decelCount);
        j.speedScore = score(rules, "overSpeedPenalty", j.overSpeedCount);
        j.riskScore = Math.round((j.accelScore + j.decelScore + j.speedScore) / 3f);
        j.id = mNextId++;
        c.user.journeys.add(j);
        mServer.mPoints.reward(c.user, j);
        return null;
    }

    private static JsonObject last(JsonArray points) {
        return points.get(points.size() - 1).getAsJsonObject();
    }

    /** The point's value of key as a number; sent as text or as a number. */
    private static double num(JsonObject p, String key) {
        double d = Double.parseDouble(p.get(key).getAsString());
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            throw new NumberFormatException(key);
        }
        return d;
    }

    private static int score(JsonObject rules, String penalty, int count) {
        return Math.max(0, 100 - rules.get(penalty).getAsInt() * count);
    }

    /** Great-circle distance in km. */
    private static double km(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(num(a, "lat")), la2 = Math.toRadians(num(b, "lat"));
        double dLa = la2 - la1, dLo = Math.toRadians(num(b, "lon") - num(a, "lon"));
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(Math.min(1, h)));
    }

    // ---- the journey screens: lists and events ----

    /** JourneysRequest: no journey of the user has the start and end time asked for. */
    static final int E_NO_JOURNEY = 602;
    private static final long DAY = 86400000L;
    /** Night driving: points from 22:00 to 06:00, Beijing time. */
    private static final int NIGHT_FROM = 22, NIGHT_TO = 6;

    /** The user's journeys newest first; days > 0: only those started in the last days days. */
    private static List<Journey> newestFirst(User u, int days) {
        List<Journey> out = new ArrayList<>();
        long from = System.currentTimeMillis() - days * DAY;
        for (Journey j : u.journeys) {
            if (days == 0 || j.startTime >= from) {
                out.add(j);
            }
        }
        out.sort(Comparator.comparingLong((Journey j) -> j.startTime).reversed());
        return out;
    }

    private JsonObject list(StubServer.Call c, int days) {
        JsonArray a = new JsonArray();
        for (Journey j : newestFirst(c.user, days)) {
            a.add(describe(j));
        }
        JsonObject o = new JsonObject();
        o.add("journeys", a);
        return o;
    }

    /** pageNum (from 1), pageSize: that page of the newest-first list, and whether it is the last. */
    private JsonObject page(StubServer.Call c) throws StubServer.Refusal {
        int num = c.body.get("pageNum").getAsInt(), size = c.body.get("pageSize").getAsInt();
        if (num < 1 || size < 1) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "请求参数错误");
        }
        List<Journey> all = newestFirst(c.user, 0);
        JsonArray a = new JsonArray();
        for (int i = (num - 1) * size; i < Math.min(all.size(), num * size); i++) {
            a.add(describe(all.get(i)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("isLastPage", (long) num * size >= all.size());
        o.add("journeys", a);
        return o;
    }

    /**
     * startTime, endTime (as the lists give them): the journey's points as route events, in order:
     * the first is the start, the last the end, then a high acceleration or braking point, the first
     * point of each spell above the speed limit, and the rest timed points. Speeds in km/h.
     */
    private JsonObject events(StubServer.Call c) throws StubServer.Refusal {
        for (Journey j : c.user.journeys) {
            if (time(j.startTime).equals(c.text("startTime")) && time(j.endTime).equals(c.text("endTime"))) {
                double limit = mServer.mSeed.getAsJsonObject("journeyRules").get("overSpeed").getAsDouble();
                JsonArray a = new JsonArray();
                for (int i = 0; i < j.points.size(); i++) {
                    JsonObject p = j.points.get(i).getAsJsonObject();
                    String type = p.get("type").getAsString();
                    boolean over = num(p, "speed") > limit && (i == 0 || num(j.points.get(i - 1).getAsJsonObject(), "speed") <= limit);
                    JsonObject e = new JsonObject();
                    e.addProperty("eventType", i == 0 ? "JOURNEY_START_EVENT" : i == j.points.size() - 1 ? "JOURNEY_END_EVENT"
                            : "2".equals(type) ? "ACCEL_THRESHOLD_EXCEEDED" : "5".equals(type) ? "DECEL_THRESHOLD_EXCEEDED"
                            : over ? "OVERSPEED_EVENT" : "TIMED_EVENT");
                    e.addProperty("latitude", num(p, "lat"));
                    e.addProperty("longitude", num(p, "lon"));
                    e.addProperty("streetAddress", address(p));
                    double bearing;
                    try {
                        bearing = num(p, "bearing");
                    } catch (RuntimeException ex) {
                        bearing = 0;
                    }
                    e.addProperty("bearing", bearing);
                    e.addProperty("eventSpeed", Math.round(num(p, "speed") * 36) / 10.0);
                    a.add(e);
                }
                JsonObject o = new JsonObject();
                o.add("journeyEvents", a);
                return o;
            }
        }
        throw new StubServer.Refusal(E_NO_JOURNEY, "行程不存在");
    }

    /**
     * One journey as the lists give it. Besides the upload's counts and scores: night (any point at
     * night; its score loses up to 50 by the share of night points), duration (less 10 for each hour
     * begun past 2 hours) and distance (less 10 for each 50 km begun past 100 km) scores; the area
     * scores 100, as this server knows no risky areas; idling is the time spent below 1 km/h.
     */
    private static JsonObject describe(Journey j) {
        int night = 0;
        long idle = 0;
        JsonObject first = j.points.get(0).getAsJsonObject(), prev = null;
        SimpleDateFormat hour = format("H");
        for (JsonElement e : j.points) {
            JsonObject p = e.getAsJsonObject();
            int h = Integer.parseInt(hour.format(new Date((long) num(p, "time"))));
            night += h >= NIGHT_FROM || h < NIGHT_TO ? 1 : 0;
            idle += prev != null && num(prev, "speed") < 1 / 3.6 ? (long) (num(p, "time") - num(prev, "time")) : 0;
            prev = p;
        }
        JsonObject o = new JsonObject();
        o.addProperty("distanceTravelled", Math.round(j.distance * 100) / 100.0);
        o.addProperty("distanceUnits", "km");
        o.addProperty("riskScore", j.riskScore);
        o.addProperty("accelScore", j.accelScore);
        o.addProperty("decelScore", j.decelScore);
        o.addProperty("speedScore", j.speedScore);
        o.addProperty("idlingTime", hms(idle / 1000));
        o.addProperty("startAddress", address(first));
        o.addProperty("endAddress", address(prev));
        o.addProperty("giveMoney", j.giveMoney);
        o.addProperty("nightScore", 100 - Math.round(50f * night / j.points.size()));
        o.addProperty("areaScore", 100);
        o.addProperty("durationScore", Math.max(0, 100 - 10 * (int) Math.max(0, (j.duration - 7200 + 3599) / 3600)));
        o.addProperty("distanceScore", Math.max(0, 100 - 10 * (int) Math.ceil(Math.max(0, j.distance - 100) / 50)));
        o.addProperty("nightFlag", night > 0 ? 1 : 0);
        o.addProperty("integral", j.integral);
        o.addProperty("accelCount", j.accelCount);
        o.addProperty("decelCount", j.decelCount);
        o.addProperty("overSpeedCount", j.overSpeedCount);
        o.addProperty("startTime", time(j.startTime));
        o.addProperty("endTime", time(j.endTime));
        o.addProperty("duration", hms(j.duration));
        return o;
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f;
    }

    /** ms since 1970 as "yyyy-MM-dd HH:mm:ss", Beijing time. */
    static String time(long ms) {
        return format("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static String hms(long s) {
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    /** A point's place as text (no street map here), as the app's geocoder stand-in words it. */
    private static String address(JsonObject p) {
        double lat = num(p, "lat"), lon = num(p, "lon");
        return String.format(Locale.US, "%s%.5f° %s%.5f°", lat < 0 ? "南纬" : "北纬", Math.abs(lat),
                lon < 0 ? "西经" : "东经", Math.abs(lon));
    }
}
