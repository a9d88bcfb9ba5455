package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Account settings: nickname, avatar (an upload token for Qiniu, then the uploaded picture becomes the
 * portrait user/info names), password change, and the system messages: the seed's "systemMessages" for
 * every user, newest first after the user's own notices of these changes.
 */
final class SettingsArea {
    private final StubServer mServer;
    private final Qiniu mQiniu;
    /** Keys handed out for uploads, and whose avatar each one becomes. */
    private final Map<String, User> mPending = new HashMap<>();
    private final Map<User, JsonArray> mNotices = new HashMap<>();
    private int mNextKey = 1;

    SettingsArea(StubServer server) {
        mServer = server;
        mQiniu = new Qiniu(server, this::stored);
        server.route("user/nickname", true, this::nickname);
        server.route("user/portrait/token", true, this::portraitToken);
        server.route("user/password/modify", true, this::modifyPassword);
        server.route("user/messages", true, this::messages);
    }

    /** userName: 1-16 characters after trimming. */
    private JsonObject nickname(StubServer.Call c) throws StubServer.Refusal {
        String name = c.text("userName").trim();
        if (name.isEmpty() || name.length() > 16) {
            throw new StubServer.Refusal(StubServer.E_NONE, "昵称须为1-16个字符");
        }
        c.user.nickName = name;
        return null;
    }

    /** portrait: the bucket the client asks for. Answers "portrait" (the key to put) and "token" (valid 1 h). */
    private JsonObject portraitToken(StubServer.Call c) throws StubServer.Refusal {
        if (!Qiniu.BUCKET.equals(c.text("portrait"))) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "头像空间不存在");
        }
        String key = "portrait/" + c.user.appId + "/" + mNextKey++ + ".png";
        mPending.put(key, c.user);
        JsonObject o = new JsonObject();
        o.addProperty("portrait", key);
        o.addProperty("token", mQiniu.token(key, System.currentTimeMillis() / 1000 + 3600));
        return o;
    }

    /** Qiniu stored an upload: a handed-out key becomes its user's portrait. */
    private void stored(String key) {
        User u = mPending.remove(key);
        if (u != null) {
            u.portrait = "http://" + Qiniu.DOMAIN + "/" + key;
            notice(u, "头像已更新");
        }
    }

    /** password (the current one), newpassword (the password rules of registration, not the same). */
    private JsonObject modifyPassword(StubServer.Call c) throws StubServer.Refusal {
        if (!c.user.password.equals(c.text("password"))) {
            throw new StubServer.Refusal(StubServer.E_USER, "原密码错误");
        }
        String next = c.text("newpassword");
        StubServer.checkPassword(next);
        if (next.equals(c.user.password)) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "新密码不能与原密码相同");
        }
        c.user.password = next;
        notice(c.user, "您的登录密码已修改，如非本人操作请及时联系客服");
        return null;
    }

    /** "msgArray" of {type, value, message, createTime}: type 2 the user's notices, 1 announcements. */
    private JsonObject messages(StubServer.Call c) {
        JsonArray all = new JsonArray();
        JsonArray own = mNotices.get(c.user);
        if (own != null) {
            for (int i = own.size() - 1; i >= 0; i--) {
                all.add(own.get(i));
            }
        }
        for (JsonElement e : mServer.seedArray("systemMessages")) {
            all.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("msgArray", all);
        return o;
    }

    private void notice(User u, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("type", 2);
        m.addProperty("value", u.phone);
        m.addProperty("message", text);
        m.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        mNotices.computeIfAbsent(u, k -> new JsonArray()).add(m);
    }
}
