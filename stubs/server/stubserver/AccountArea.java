package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;

/** Accounts: cities, SMS codes, register, login, password reset, logout, profile. */
final class AccountArea {
    private final StubServer mServer;
    private final SecureRandom mRandom = new SecureRandom();

    AccountArea(StubServer server) {
        mServer = server;
        server.route("city/list", false, this::cities);
        server.route("user/code/register", false, this::registerCode);
        server.route("user/code/reset", false, this::resetCode);
        server.route("user/register", false, this::register);
        server.route("user/login", false, this::login);
        server.route("user/password/reset", false, this::resetPassword);
        server.route("user/logout", true, this::logout);
        server.route("user/info", true, this::info);
    }

    /** "cityArray" of {cityCode, cityName, redisNo, area}. */
    private JsonObject cities(StubServer.Call c) {
        JsonObject o = new JsonObject();
        o.add("cityArray", mServer.seedArray("cities"));
        return o;
    }

    /** tel; refused when already registered. The code goes to the phone alone, not into the answer. */
    private JsonObject registerCode(StubServer.Call c) throws StubServer.Refusal {
        String tel = c.text("tel");
        StubServer.checkPhone(tel);
        if (mServer.mUsers.containsKey(tel)) {
            throw new StubServer.Refusal(StubServer.E_USER, "该手机号已注册");
        }
        return sendCode(tel);
    }

    /** tel; refused when not registered. The code goes to the phone alone, not into the answer. */
    private JsonObject resetCode(StubServer.Call c) throws StubServer.Refusal {
        String tel = c.text("tel");
        StubServer.checkPhone(tel);
        if (!mServer.mUsers.containsKey(tel)) {
            throw new StubServer.Refusal(StubServer.E_USER, "该手机号未注册");
        }
        return sendCode(tel);
    }

    private JsonObject sendCode(String tel) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mServer.mCodes.put(tel, code);
        return null;
    }

    /**
     * The code last sent to tel must be given; the caller removes it once used. Not code 100:
     * the register screen shows 100 as "already registered".
     */
    private void checkCode(String tel, String code) throws StubServer.Refusal {
        if (code.isEmpty() || !code.equals(mServer.mCodes.get(tel))) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "验证码错误");
        }
    }

    /** tel, code, password, cityCode, redisNo. */
    private JsonObject register(StubServer.Call c) throws StubServer.Refusal {
        String tel = c.text("tel");
        StubServer.checkPhone(tel);
        if (mServer.mUsers.containsKey(tel)) {
            throw new StubServer.Refusal(StubServer.E_USER, "该手机号已注册");
        }
        checkCode(tel, c.text("code"));
        mServer.createUser(tel, c.text("password"), c.text("cityCode"), c.text("redisNo"));
        mServer.mCodes.remove(tel);
        return null;
    }

    /** username, password. Starts a session: answers appId, secret, obdId, and as cityCode
     *  the shop area of the user's city ("area" in the seed's city list), which Login stores as the area code. */
    private JsonObject login(StubServer.Call c) throws StubServer.Refusal {
        User u = mServer.mUsers.get(c.text("username"));
        if (u == null || !u.password.equals(c.text("password"))) {
            throw new StubServer.Refusal(StubServer.E_USER, "手机号或密码错误");
        }
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        StringBuilder secret = new StringBuilder();
        for (byte x : b) {
            secret.append(String.format("%02x", x));
        }
        u.secret = secret.toString();
        JsonObject o = new JsonObject();
        o.addProperty("appId", u.appId);
        o.addProperty("secret", u.secret);
        o.addProperty("obdId", u.obdId);
        o.addProperty("cityCode", mServer.city(String.valueOf(u.cityCode)).get("area").getAsInt());
        return o;
    }

    /** tel, password, code. Sets the password and ends the session. */
    private JsonObject resetPassword(StubServer.Call c) throws StubServer.Refusal {
        String tel = c.text("tel");
        StubServer.checkPhone(tel);
        User u = mServer.mUsers.get(tel);
        if (u == null) {
            throw new StubServer.Refusal(StubServer.E_USER, "该手机号未注册");
        }
        StubServer.checkPassword(c.text("password"));
        checkCode(tel, c.text("code"));
        mServer.mCodes.remove(tel);
        u.password = c.text("password");
        u.secret = null;
        return null;
    }

    private JsonObject logout(StubServer.Call c) {
        c.user.secret = null;
        return null;
    }

    /** portrait (URL of the uploaded avatar, else of the picture this server serves), nickName, obdId. */
    private JsonObject info(StubServer.Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("portrait", StubServer.portrait(c.user, c.host));
        o.addProperty("nickName", c.user.nickName);
        o.addProperty("obdId", c.user.obdId);
        return o;
    }
}
