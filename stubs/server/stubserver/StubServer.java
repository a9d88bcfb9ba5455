// Stands in for the app's own server (BaseRequest.BASE_URL, http://points.example/api/), which cannot be
// had here. The hosts file stubs/hosts maps points.example to 127.0.0.1; this server keeps its data in
// memory, seeded from stubs/server/stubserver/seed.json (read relative to the project root). It also
// answers for Qiniu's hosts (see Qiniu), over HTTPS on port 443 where the SDK asks so.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

/**
 * The server core: the protocol of BaseRequest (POST of a JSON object to /api/&lt;path&gt;, answer a JSON
 * object with "success" and, on an error only, "errorCode" and "errorMessage"), the check of signed
 * requests, the routes and the state. The endpoints live in one class per area (AccountArea, CarArea,
 * ViolationArea, SettingsArea...), each adding its routes with {@link #route} ({@link #routeGet} for the
 * third-party violation server's GET, which the hosts file also sends here; {@link #host} for Qiniu's
 * hosts). Pictures are served by GET: /api/portrait/&lt;appId&gt;.png
 * (a user's portrait) and /api/img/&lt;name&gt;.png (a picture drawn for that name, used by the seed data).
 */
public class StubServer {

    private static final String SEED = "stubs/server/stubserver/seed.json";
    /** A refusal with this code answers success false and no errorCode: the screen's own failure text shows it. */
    static final int E_NONE = -1;
    static final int E_USER = 100, E_PARAM = 400, E_SIGN = 401, E_PATH = 404, E_WEAK = 600;

    /** One endpoint: reads the call, answers the keys besides "success", or throws a Refusal. */
    public interface Endpoint {
        JsonObject handle(Call call) throws Refusal;
    }

    /** An error answer: errorCode and its Chinese message. */
    public static final class Refusal extends Exception {
        final int code;

        public Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its body, the signed-in user (signed routes only) and the Host the client used. */
    public static final class Call {
        public final JsonObject body;
        public final User user;
        public final String host;

        Call(JsonObject body, User user, String host) {
            this.body = body;
            this.user = user;
            this.host = host;
        }

        /** The value of key as text, "" when absent or null. */
        public String text(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    /** A GET endpoint outside /api/ (the third-party violation server's): answers its raw query. */
    public interface GetEndpoint {
        JsonObject handle(String query);
    }

    private static final class Route {
        final boolean signed;
        final Endpoint endpoint;

        Route(boolean signed, Endpoint endpoint) {
            this.signed = signed;
            this.endpoint = endpoint;
        }
    }

    private static final Pattern PORTRAIT = Pattern.compile("/api/portrait/(\\d+)\\.png");
    private static final Pattern IMAGE = Pattern.compile("/api/img/([\\w-]+)\\.png");

    private final Map<String, Route> mRoutes = new HashMap<>();
    private final Map<String, GetEndpoint> mGets = new HashMap<>();
    final JsonObject mSeed;
    final Map<String, User> mUsers = new LinkedHashMap<>();
    final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, HttpHandler> mHosts = new HashMap<>();
    private int mNextAppId = 1001;
    private final PolicyArea mPolicyArea;
    private final CarLifeArea mCarLife;
    private HttpServer mServer;
    private final ShopArea mShop;
    final PointsArea mPoints;
    private SSLContext mTls;
    private HttpsServer mTlsServer;

    /** Listens on 127.0.0.1, port 80 (and 443 for the TLS hosts). */
    public StubServer() {
        try {
            mSeed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
        new AccountArea(this);
        new CarArea(this);
        mPolicyArea = new PolicyArea(this);
        mCarLife = new CarLifeArea(this);
        mShop = new ShopArea(this);
        new ViolationArea(this);
        new JourneyArea(this);
        mPoints = new PointsArea(this);
        new SettingsArea(this);
    }

    /** Adds an endpoint at /api/path; a signed one is refused unless appId and sign are right. */
    public void route(String path, boolean signed, Endpoint endpoint) {
        mRoutes.put(path, new Route(signed, endpoint));
    }

    /** Adds a GET endpoint at path, answered with a JSON object. */
    public void routeGet(String path, GetEndpoint endpoint) {
        mGets.put(path, endpoint);
    }

    /** Hands the requests for host (a third party's, on either listener) to handler instead of the /api/ protocol. */
    public void host(String name, HttpHandler handler) {
        mHosts.put(name, handler);
    }

    /** With a TLS context, start() also listens on 127.0.0.1:443 (HTTPS), with the same routes and hosts. */
    public void tls(SSLContext context) {
        mTls = context;
    }

    public synchronized void start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        mServer.createContext("/", this::exchange);
        mServer.start();
        if (mTls != null) {
            mTlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            mTlsServer.setHttpsConfigurator(new HttpsConfigurator(mTls));
            mTlsServer.createContext("/", this::exchange);
            mTlsServer.start();
        }
    }

    /** Stops without holding the lock: HttpServer.stop waits for a request in progress, which may need it. */
    public void stop() {
        HttpServer[] servers;
        synchronized (this) {
            servers = new HttpServer[] {mServer, mTlsServer};
            mServer = null;
            mTlsServer = null;
        }
        for (HttpServer s : servers) {
            if (s != null) {
                s.stop(0);
            }
        }
    }

    // ---- test API: the same rules as the endpoints ----

    /** The last SMS code the server "sent" to phone, null if none is pending. */
    public synchronized String lastCode(String phone) {
        return mCodes.get(phone);
    }

    /** Registers a user in the first seed city, as user/register would; returns its appId. */
    public synchronized int addUser(String phone, String password) {
        try {
            JsonObject city = mSeed.getAsJsonArray("cities").get(0).getAsJsonObject();
            return createUser(phone, password, city.get("cityCode").getAsString(),
                    city.get("redisNo").getAsString()).appId;
        } catch (Refusal r) {
            throw new IllegalArgumentException(r.code + " " + r.getMessage());
        }
    }

    /** The OBD device obdId reports its car's GPS (WGS-84) position, as the device does. */
    public synchronized void devicePosition(String obdId, double latitude, double longitude) {
        mCarLife.devicePosition(obdId, latitude, longitude);
    }

    /** A copy of what the server holds about the user of phone (no password, no secret); null if none. */
    public synchronized JsonObject userInfo(String phone) {
        User u = mUsers.get(phone);
        return u == null ? null : u.describe();
    }

    /** As the insurer's reviewer: approves phone's policy in review (with its benefit and the cash it lets
     *  withdraw) or rejects it. */
    public synchronized void reviewPolicy(String phone, boolean approve, double benefit, double cash) {
        mPolicyArea.review(mUsers.get(phone), approve, benefit, cash);
    }

    /** Adds n points to the user of phone (as a granted reward would), recorded as "活动奖励". */
    public synchronized void givePoints(String phone, int n) {
        mPoints.points(mUsers.get(phone), n, "活动奖励");
    }

    /** Adds yuan of gift money to the user of phone (as a granted reward would), recorded as "活动礼金". */
    public synchronized void giveMoney(String phone, String yuan) {
        mPoints.giveMoney(mUsers.get(phone), new BigDecimal(yuan), "活动礼金");
    }

    /** Ships the waiting shop orders of the user of phone, as the shop's staff would. */
    public synchronized void shipOrders(String phone) {
        mShop.ship(mUsers.get(phone));
    }

    /** A copy of the list of journeys the server stored for the user of phone; empty if none. */
    public synchronized List<Journey> journeys(String phone) {
        User u = mUsers.get(phone);
        return u == null ? new ArrayList<Journey>() : new ArrayList<>(u.journeys);
    }

    // ---- state shared by the areas ----

    /** Checks phone, password and city (code and redisNo as the seed's city list gives them). */
    User createUser(String phone, String password, String cityCode, String redisNo) throws Refusal {
        checkPhone(phone);
        if (mUsers.containsKey(phone)) {
            throw new Refusal(E_USER, "该手机号已注册");
        }
        checkPassword(password);
        JsonObject city = city(cityCode);
        if (city == null || !city.get("redisNo").getAsString().equals(redisNo)) {
            throw new Refusal(E_PARAM, "请选择用户所在地");
        }
        User u = new User(mNextAppId++, phone, password, Integer.parseInt(cityCode), redisNo);
        mUsers.put(phone, u);
        return u;
    }

    /** URL of u's uploaded avatar, else of the picture this server serves for u at host. */
    static String portrait(User u, String host) {
        return u.portrait != null ? u.portrait : "http://" + host + "/api/portrait/" + u.appId + ".png";
    }

    JsonObject city(String cityCode) {
        for (JsonElement e : mSeed.getAsJsonArray("cities")) {
            if (e.getAsJsonObject().get("cityCode").getAsString().equals(cityCode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    User userById(int appId) {
        for (User u : mUsers.values()) {
            if (u.appId == appId) {
                return u;
            }
        }
        return null;
    }

    static void checkPhone(String phone) throws Refusal {
        if (phone == null || !phone.matches("\\d{11}")) {
            throw new Refusal(E_PARAM, "请输入正确的手机号码");
        }
    }

    /** At least 6 characters, with letters and digits. */
    static void checkPassword(String password) throws Refusal {
        if (password == null || password.length() < 6 || password.length() > 20
                || !password.matches(".*[A-Za-z].*") || !password.matches(".*\\d.*")) {
            throw new Refusal(E_WEAK, "密码不符合要求，请使用6-20位字母与数字组合的密码");
        }
    }

    // ---- protocol ----

    /** md5 (lower-case hex) of the canonical text of body without "sign", then "&secret=" + secret. */
    public static String sign(JsonObject body, String secret) {
        JsonObject copy = body.deepCopy();
        copy.remove("sign");
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(
                    (canonical(copy) + "&secret=" + secret).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** BaseRequest's signing text: sorted key=value pairs joined with '&' (see its class comment). */
    private static String canonical(JsonObject object) {
        ArrayList<String> keys = new ArrayList<>(object.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(sb.length() > 0 ? "&" : "").append(key).append('=').append(canonicalValue(object.get(key)));
        }
        return sb.toString();
    }

    private static String canonicalValue(JsonElement value) {
        if (value.isJsonObject()) {
            return "{" + canonical(value.getAsJsonObject()) + "}";
        }
        if (value.isJsonArray()) {
            StringBuilder sb = new StringBuilder("[");
            for (JsonElement item : value.getAsJsonArray()) {
                sb.append(sb.length() > 1 ? "," : "").append(canonicalValue(item));
            }
            return sb.append(']').toString();
        }
        if (value.isJsonNull()) {
            return "null";
        }
        JsonPrimitive p = value.getAsJsonPrimitive();
        if (p.isNumber()) {
            BigDecimal n = p.getAsBigDecimal();
            return n.signum() == 0 || n.stripTrailingZeros().scale() <= 0
                    ? n.toBigInteger().toString() : Double.toString(n.doubleValue());
        }
        return p.getAsString();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            HttpHandler other = host == null ? null : mHosts.get(host.replaceFirst(":\\d+$", ""));
            if (other != null) {
                other.handle(ex);
                return;
            }
            if ("GET".equals(ex.getRequestMethod()) && mGets.containsKey(path)) {
                byte[] json;
                synchronized (this) {
                    json = mGets.get(path).handle(ex.getRequestURI().getRawQuery()).toString().getBytes(StandardCharsets.UTF_8);
                }
                send(ex, 200, "application/json; charset=utf-8", json);
                return;
            }
            if ("GET".equals(ex.getRequestMethod())) {
                byte[] png = picture(path);
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
                return;
            }
            byte[] in = readAll(ex.getRequestBody());
            JsonObject answer = answer(path, new String(in, StandardCharsets.UTF_8),
                    host == null ? "points.example" : host);
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized JsonObject answer(String path, String text, String host) {
        JsonObject out = new JsonObject();
        try {
            Route route = path.startsWith("/api/") ? mRoutes.get(path.substring(5)) : null;
            if (route == null) {
                throw new Refusal(E_PATH, "接口不存在");
            }
            JsonObject body;
            try {
                body = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new Refusal(E_PARAM, "请求格式错误");
            }
            User user = route.signed ? signedUser(body) : null;
            out.addProperty("success", true);
            JsonObject keys = route.endpoint.handle(new Call(body, user, host));
            if (keys != null) {
                for (Map.Entry<String, JsonElement> e : keys.entrySet()) {
                    out.add(e.getKey(), e.getValue());
                }
            }
        } catch (Refusal r) {
            return refusal(r.code, r.getMessage());
        } catch (RuntimeException e) {
            // a value of the wrong JSON type
            return refusal(E_PARAM, "请求参数错误");
        }
        return out;
    }

    private static JsonObject refusal(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        if (code != E_NONE) {
            out.addProperty("errorCode", code);
        }
        out.addProperty("errorMessage", message);
        return out;
    }

    /** The user whose session secret signed body; refuses an unknown appId, no session or a bad sign. */
    private User signedUser(JsonObject body) throws Refusal {
        JsonElement id = body.get("appId");
        User u = id != null && id.isJsonPrimitive() && id.getAsJsonPrimitive().isNumber()
                ? userById(id.getAsInt()) : null;
        if (u == null || u.secret == null) {
            throw new Refusal(E_SIGN, "登录已失效，请重新登录");
        }
        JsonElement sign = body.get("sign");
        JsonElement time = body.get("timestamp");
        if (sign == null || time == null || !time.isJsonPrimitive() || !time.getAsJsonPrimitive().isNumber()
                || !sign(body, u.secret).equalsIgnoreCase(sign.getAsString())) {
            throw new Refusal(E_SIGN, "签名错误，请重新登录");
        }
        return u;
    }

    private synchronized byte[] picture(String path) throws IOException {
        Matcher m = PORTRAIT.matcher(path);
        if (m.matches()) {
            User u = userById(Integer.parseInt(m.group(1)));
            return u == null ? null : drawPng("portrait" + u.appId);
        }
        m = IMAGE.matcher(path);
        return m.matches() ? drawPng(m.group(1)) : null;
    }

    /** A 64x64 PNG: a disc in a colour taken from name on a light ground. */
    static byte[] drawPng(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.8f));
        g.fillOval(8, 8, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
    }

    /** A JSON array of copies of the objects in the seed's array named key. */
    JsonArray seedArray(String key) {
        return mSeed.getAsJsonArray(key).deepCopy();
    }
}
