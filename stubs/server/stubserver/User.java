package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** One registered user of the stub server and what the endpoints store for it. */
public final class User {
    final int appId;
    final String phone;
    String password;
    final int cityCode;
    final String redisNo;
    /** The session secret of the last login; null when logged out. */
    String secret;
    String nickName;
    /** URL of the avatar uploaded to Qiniu; null until one is. */
    String portrait;
    String obdId = "";
    String carNo = "";
    String vCode = "";
    /** The points to spend in the shop. */
    int points;
    /** The journeys uploaded (JourneyArea), oldest first. */
    public final List<Journey> journeys = new ArrayList<>();

    User(int appId, String phone, String password, int cityCode, String redisNo) {
        this.appId = appId;
        this.phone = phone;
        this.password = password;
        this.cityCode = cityCode;
        this.redisNo = redisNo;
        nickName = phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** What tests may read: everything but the password and the secret. */
    JsonObject describe() {
        JsonObject o = new JsonObject();
        o.addProperty("appId", appId);
        o.addProperty("phone", phone);
        o.addProperty("cityCode", cityCode);
        o.addProperty("redisNo", redisNo);
        o.addProperty("loggedIn", secret != null);
        o.addProperty("nickName", nickName);
        o.addProperty("obdId", obdId);
        o.addProperty("carNo", carNo);
        o.addProperty("vCode", vCode);
        o.addProperty("points", points);
        return o;
    }
}
