package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** Journeys: the upload of a recorded journey (ProcessJourneyRequest), kept on the user's record. */
final class JourneyArea {
    /** ProcessJourneyRequest: the journey is refused for good, the app drops it without retrying. */
    static final int E_JOURNEY = 601;
    private final StubServer mServer;
    private int mNextId = 1;

    JourneyArea(StubServer server) {
        mServer = server;
        server.route("journey/upload", true, this::upload);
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
}
