package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Traffic violations. For the own server: each user's cars (add, edit, detail, delete, list) and a
 * car's unhandled violations, looked up by plate in the seed's "violations". For the third-party
 * violation server (GET /citylist on its host): the signed city list, the seed's "violationCities".
 */
final class ViolationArea {
    static final int E_CITY_APPID = 1001, E_CITY_SIGN = 1002;
    /** The placeholder credentials the app signs the city list query with. */
    static final String APP_ID = "YOUR_APP_ID", SECRET = "YOUR_SIGN_SECRET";
    /** Car fields kept as given (beside carNo, carType, cityCode, cityName), each with its city param. */
    private static final String[][] DETAILS = {{"eCode", "ecode", "发动机号"}, {"vCode", "vcode", "车架号"},
            {"owner", "owner", "车主姓名"}, {"idNum", "idnum", "车主身份证号"}, {"regcertCode", "regcertcode", "登记证书编号"},
            {"uName", "uname", "用户名"}, {"pwd", "pwd", "密码"}};

    private final StubServer mServer;
    private final Map<Integer, Map<Integer, JsonObject>> mCars = new HashMap<>();
    private int mNextCarId = 1;

    ViolationArea(StubServer server) {
        mServer = server;
        server.routeGet("/citylist", this::cityList);
        server.route("violation/car/list", true, this::list);
        server.route("violation/car/add", true, this::add);
        server.route("violation/car/edit", true, this::edit);
        server.route("violation/car/detail", true, this::detail);
        server.route("violation/car/delete", true, this::delete);
        server.route("violation/list", true, this::violations);
    }

    /** query "appid=..&sign=md5('/violation2/citylist?appid=..' + secret)": {"data":{"list":[city]}}. */
    private JsonObject cityList(String query) {
        JsonObject o = new JsonObject();
        int at = query == null ? -1 : query.lastIndexOf("&sign=");
        if (at < 0 || !query.substring(0, at).equals("appid=" + APP_ID)) {
            o.addProperty("ErrorCode", E_CITY_APPID);
            o.addProperty("ErrorDescription", "appid无效");
        } else if (!md5("/violation2/citylist?" + query.substring(0, at) + SECRET).equalsIgnoreCase(query.substring(at + 6))) {
            o.addProperty("ErrorCode", E_CITY_SIGN);
            o.addProperty("ErrorDescription", "签名错误");
        } else {
            JsonObject data = new JsonObject();
            data.add("list", mServer.seedArray("violationCities"));
            o.add("data", data);
        }
        return o;
    }

    /** "carList" of {carId, carNo, carType, cityName}. */
    private JsonObject list(StubServer.Call c) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : cars(c).entrySet()) {
            JsonObject car = new JsonObject();
            car.addProperty("carId", e.getKey());
            for (String key : new String[]{"carNo", "carType", "cityName"}) {
                car.add(key, e.getValue().get(key));
            }
            list.add(car);
        }
        JsonObject o = new JsonObject();
        o.add("carList", list);
        return o;
    }

    /** The car's fields (see check); answers the new "carId". */
    private JsonObject add(StubServer.Call c) throws StubServer.Refusal {
        JsonObject car = check(c, 0);
        int id = mNextCarId++;
        cars(c).put(id, car);
        JsonObject o = new JsonObject();
        o.addProperty("carId", id);
        return o;
    }

    /** carId of one of the user's cars and its new fields. */
    private JsonObject edit(StubServer.Call c) throws StubServer.Refusal {
        int id = car(c);
        cars(c).put(id, check(c, id));
        return null;
    }

    /** carId: the car's fields, "" for a detail not given. */
    private JsonObject detail(StubServer.Call c) throws StubServer.Refusal {
        return cars(c).get(car(c)).deepCopy();
    }

    private JsonObject delete(StubServer.Call c) throws StubServer.Refusal {
        cars(c).remove(car(c));
        return null;
    }

    /** carId: "data" of the car's unhandled violations {address, date, detail, money, point}. */
    private JsonObject violations(StubServer.Call c) throws StubServer.Refusal {
        String carNo = cars(c).get(car(c)).get("carNo").getAsString();
        JsonArray data = new JsonArray();
        JsonElement all = mServer.mSeed.getAsJsonObject("violations").get(carNo);
        for (JsonElement e : all == null ? new JsonArray() : all.getAsJsonArray()) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            if (!v.remove("handled").getAsBoolean()) {
                data.add(v);
            }
        }
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private Map<Integer, JsonObject> cars(StubServer.Call c) {
        return mCars.computeIfAbsent(c.user.appId, k -> new LinkedHashMap<>());
    }

    /** The id of one of the user's cars given as "carId". */
    private int car(StubServer.Call c) throws StubServer.Refusal {
        String id = c.text("carId");
        if (!id.matches("\\d{1,9}") || !cars(c).containsKey(Integer.parseInt(id))) {
            throw new StubServer.Refusal(StubServer.E_NONE, "车辆不存在");
        }
        return Integer.parseInt(id);
    }

    /**
     * carNo (province character first, not another car of the user's but carId), carType "02"/"01",
     * cityCode (a query city without sub-cities) and each detail that city asks for: at least as
     * many characters as its param names. Returns the car as stored.
     */
    private JsonObject check(StubServer.Call c, int carId) throws StubServer.Refusal {
        String carNo = c.text("carNo").trim().toUpperCase();
        if (!carNo.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{4,6}")) {
            throw new StubServer.Refusal(StubServer.E_NONE, "请输入正确的车牌号");
        }
        for (Map.Entry<Integer, JsonObject> e : cars(c).entrySet()) {
            if (e.getKey() != carId && e.getValue().get("carNo").getAsString().equals(carNo)) {
                throw new StubServer.Refusal(StubServer.E_NONE, "该车辆已添加");
            }
        }
        if (!c.text("carType").matches("0[12]")) {
            throw new StubServer.Refusal(StubServer.E_NONE, "请选择车辆类型");
        }
        JsonObject city = city(mServer.mSeed.getAsJsonArray("violationCities"), c.text("cityCode"));
        if (city == null || city.has("subcities")) {
            throw new StubServer.Refusal(StubServer.E_NONE, city == null ? "请选择查询城市" : "请选择下级城市");
        }
        JsonObject car = new JsonObject();
        car.addProperty("carNo", carNo);
        car.addProperty("carType", c.text("carType"));
        car.addProperty("cityCode", c.text("cityCode"));
        car.addProperty("cityName", city.get("name").getAsString());
        JsonObject params = city.has("params") ? city.getAsJsonObject("params") : new JsonObject();
        for (String[] d : DETAILS) {
            String value = c.text(d[0]).trim();
            String param = params.has(d[1]) ? params.get(d[1]).getAsString() : "";
            if (!param.isEmpty() && (value.isEmpty() || value.length() < Math.abs(Integer.parseInt(param)))) {
                throw new StubServer.Refusal(StubServer.E_NONE, "请输入正确的" + d[2]);
            }
            car.addProperty(d[0], value);
        }
        return car;
    }

    /** The city (or sub-city) with this apikey, null if none. */
    private static JsonObject city(JsonArray cities, String apikey) {
        for (JsonElement e : cities) {
            JsonObject city = e.getAsJsonObject();
            JsonObject found = apikey.equals(city.get("apikey").getAsString()) ? city
                    : city.has("subcities") ? city(city.getAsJsonArray("subcities"), apikey) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
