package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Points and gift money (seed key "pointsRules"). Every change of a user's points (User.points) or gift
 * money is recorded with its time and comment, newest first: a stored journey earns both ({@link #reward}),
 * the shop spends and grants points ({@link #points}). Serves the points history and the city's points
 * ranking (at the paths the points screens call on points.example) and the gift money with its history.
 */
final class PointsArea {
    private final StubServer mServer;
    /** Per user, newest first: {integral, startTime, comment}. */
    private final Map<User, List<JsonObject>> mPoints = new HashMap<>();
    /** Per user, newest first: {giveMoney, startTime, comment}. */
    private final Map<User, List<JsonObject>> mGifts = new HashMap<>();

    PointsArea(StubServer server) {
        mServer = server;
        server.route("data/gethistoryintegral", true, this::history);
        server.route("socialdriver/integralrank", true, this::rank);
        server.route("money/gift", true, this::gift);
    }

    /** Adds n to u's points (a negative n spends them) and records the change. */
    void points(User u, int n, String comment) {
        u.points += n;
        log(mPoints, u, "integral", n, comment);
    }

    /**
     * What a stored journey earns: pointsPerKm for each kilometre, weighed by its score out of 100, and,
     * when the score reaches giftMinScore, giftPerKm yuan for each kilometre. Nothing is recorded for 0.
     */
    void reward(User u, Journey j) {
        JsonObject rules = mServer.mSeed.getAsJsonObject("pointsRules");
        String what = String.format(Locale.ROOT, "行程%.1f公里，评分%d", j.distance, j.riskScore);
        int n = (int) Math.round(j.distance * rules.get("pointsPerKm").getAsDouble() * j.riskScore / 100);
        j.integral = n;
        if (n > 0) {
            points(u, n, "驾驶积分：" + what);
        }
        BigDecimal money = BigDecimal.valueOf(j.distance).multiply(rules.get("giftPerKm").getAsBigDecimal())
                .setScale(2, RoundingMode.HALF_UP);
        if (j.riskScore >= rules.get("giftMinScore").getAsInt() && money.signum() > 0) {
            j.giveMoney = money.doubleValue();
            giveMoney(u, money, "安全驾驶礼金：" + what);
        }
    }

    /** Adds money (yuan) to u's gift money and records it. */
    void giveMoney(User u, BigDecimal money, String comment) {
        log(mGifts, u, "giveMoney", money, comment);
    }

    private static void log(Map<User, List<JsonObject>> logs, User u, String key, Number n, String comment) {
        JsonObject row = new JsonObject();
        row.addProperty(key, n);
        row.addProperty("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        row.addProperty("comment", comment);
        rows(logs, u).add(0, row);
    }

    private static List<JsonObject> rows(Map<User, List<JsonObject>> logs, User u) {
        List<JsonObject> list = logs.get(u);
        if (list == null) {
            logs.put(u, list = new ArrayList<>());
        }
        return list;
    }

    private static JsonArray copy(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            a.add(row.deepCopy());
        }
        return a;
    }

    /** "usableIntegral" (User.points) and "integralArray" of the changes, newest first. */
    private JsonObject history(StubServer.Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("usableIntegral", String.valueOf(c.user.points));
        o.add("integralArray", copy(rows(mPoints, c.user)));
        return o;
    }

    /** The points u ever earned (spending does not lower them). */
    private int total(User u) {
        int sum = 0;
        for (JsonObject row : rows(mPoints, u)) {
            sum += Math.max(0, row.get("integral").getAsInt());
        }
        return sum;
    }

    /**
     * The users of the caller's city by points earned (then by registration): the caller's cityName,
     * rankNo, totalIntegral and nickName, and "integralRank", the first rankSize of them.
     */
    private JsonObject rank(StubServer.Call c) {
        List<User> city = new ArrayList<>();
        for (User u : mServer.mUsers.values()) {
            if (u.cityCode == c.user.cityCode) {
                city.add(u);
            }
        }
        city.sort((a, b) -> total(a) != total(b) ? total(b) - total(a) : a.appId - b.appId);
        JsonArray rows = new JsonArray();
        int size = mServer.mSeed.getAsJsonObject("pointsRules").get("rankSize").getAsInt();
        for (User u : city.subList(0, Math.min(size, city.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("rankNo", rows.size() + 1);
            row.addProperty("nickName", u.nickName);
            row.addProperty("portrait", StubServer.portrait(u, c.host));
            row.addProperty("totalIntegral", total(u));
            rows.add(row);
        }
        JsonObject o = new JsonObject();
        o.addProperty("cityName", mServer.city(String.valueOf(c.user.cityCode)).get("cityName").getAsString());
        o.addProperty("rankNo", String.valueOf(city.indexOf(c.user) + 1));
        o.addProperty("totalIntegral", String.valueOf(total(c.user)));
        o.addProperty("nickName", c.user.nickName);
        o.add("integralRank", rows);
        return o;
    }

    /**
     * "totalGiveMoney" and "usableGiveMoney" (yuan, as text; nothing here spends gift money, withdrawals
     * draw on the policy's cash, so both are the sum) and "giveMoneyArray", newest first.
     */
    private JsonObject gift(StubServer.Call c) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject row : rows(mGifts, c.user)) {
            sum = sum.add(row.get("giveMoney").getAsBigDecimal());
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalGiveMoney", sum.stripTrailingZeros().toPlainString());
        o.addProperty("usableGiveMoney", sum.stripTrailingZeros().toPlainString());
        o.add("giveMoneyArray", copy(rows(mGifts, c.user)));
        return o;
    }
}
