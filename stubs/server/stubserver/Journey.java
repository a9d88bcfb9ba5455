package stubserver;

import com.google.gson.JsonArray;

/** One journey a user uploaded, with what JourneyArea computed from its points. */
public final class Journey {
    /** Numbered per server, from 1. */
    public int id;
    /** Times of the first and the last point, ms since 1970. */
    public long startTime, endTime;
    /** Seconds from the first to the last point. */
    public long duration;
    /** Kilometres along the points, in the order sent. */
    public double distance;
    /** High acceleration points (type "2"), high braking points (type "5"), spells above the speed limit. */
    public int accelCount, decelCount, overSpeedCount;
    /** 0-100, lower for each event of the kind (seed "journeyRules"); riskScore is their rounded mean. */
    public int accelScore, decelScore, speedScore, riskScore;
    /** The points and the gift money granted for it (0 when none). */
    public int integral;
    public double giveMoney;
    /** The points kept, as sent: objects with type, lat, lon, speed (m/s), bearing, time (ms), value (g). */
    public JsonArray points;
}
