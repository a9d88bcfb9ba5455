package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The points shop (seed key "shop"): goods and banners per area ("0" 黑龙江, "1" 吉林 as ChooseAreaActivity
 * and Login store them; any other area is refused), goods detail, the
 * delivery address, exchange (spends User.points, creates an order), orders and their confirmation, and
 * the red bag (once a day, grants "redBagPoints"). Order times are written in this machine's time zone.
 */
final class ShopArea {
    static final int E_SHOP = 500, E_POINTS = 501;
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private final StubServer mServer;
    private final Map<User, JsonObject> mAddress = new HashMap<>();
    /** Per user, newest first: the rows OrderListRequest reads. */
    private final Map<User, List<JsonObject>> mOrders = new HashMap<>();
    private final Map<User, String> mRedBagDay = new HashMap<>();
    private int mNextOrder = 1;

    ShopArea(StubServer server) {
        mServer = server;
        server.route("shop/goods", true, this::goods);
        server.route("shop/goods/detail", true, this::detail);
        server.route("shop/address", true, c -> address(c.user));
        server.route("shop/address/edit", true, this::editAddress);
        server.route("shop/exchange", true, this::exchange);
        server.route("shop/orders", true, this::orders);
        server.route("shop/order/confirm", true, this::confirm);
        server.route("shop/redbag", true, this::redBag);
    }

    private JsonObject shop() {
        return mServer.mSeed.getAsJsonObject("shop");
    }

    /** The seed's entries of list in the area of the call, without their "area" key. */
    private JsonArray ofArea(String list, StubServer.Call c) throws StubServer.Refusal {
        String area = c.text("area");
        if (!shop().getAsJsonObject("areas").has(area)) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "请选择所在地区");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : shop().getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            if (o.remove("area").getAsString().equals(area)) {
                out.add(o);
            }
        }
        return out;
    }

    /** area: "productArray" of {productId, name, img, integral, marketPrice}, "bannerArray" (first: the red bag). */
    private JsonObject goods(StubServer.Call c) throws StubServer.Refusal {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement e : ofArea("goods", c)) {
            JsonObject g = e.getAsJsonObject();
            g.remove("memo");
            g.remove("explains");
            list.add(g);
        }
        o.add("productArray", list);
        o.add("bannerArray", ofArea("banners", c));
        return o;
    }

    /** productId, area: the goods with memo and explains; refused when the area has no such goods. */
    private JsonObject detail(StubServer.Call c) throws StubServer.Refusal {
        for (JsonElement e : ofArea("goods", c)) {
            if (e.getAsJsonObject().get("productId").getAsString().equals(c.text("productId"))) {
                return e.getAsJsonObject();
            }
        }
        throw new StubServer.Refusal(E_SHOP, "本地区没有该商品");
    }

    /** address, tel, userName, comment: the stored ones, "" before the first save. */
    private JsonObject address(User u) {
        JsonObject a = mAddress.get(u);
        if (a != null) {
            return a.deepCopy();
        }
        a = new JsonObject();
        for (String k : new String[] {"address", "tel", "userName", "comment"}) {
            a.addProperty(k, "");
        }
        return a;
    }

    /** userName, tel (11 digits), address required; comment free. */
    private JsonObject editAddress(StubServer.Call c) throws StubServer.Refusal {
        JsonObject a = new JsonObject();
        for (String k : new String[] {"address", "tel", "userName", "comment"}) {
            a.addProperty(k, c.text(k).trim());
        }
        if (a.get("userName").getAsString().isEmpty() || a.get("address").getAsString().isEmpty()) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "请填写收货人姓名和地址");
        }
        StubServer.checkPhone(a.get("tel").getAsString());
        mAddress.put(c.user, a);
        return null;
    }

    /** productId, area: needs a stored address and enough points; spends them and adds a waiting order. */
    private JsonObject exchange(StubServer.Call c) throws StubServer.Refusal {
        JsonObject g = detail(c);
        if (!mAddress.containsKey(c.user)) {
            throw new StubServer.Refusal(E_SHOP, "请先填写收货地址");
        }
        int cost = g.get("integral").getAsInt();
        if (c.user.points < cost) {
            throw new StubServer.Refusal(E_POINTS, "积分不足，兑换该商品需要" + cost + "积分");
        }
        mServer.mPoints.points(c.user, -cost, "兑换商品：" + g.get("name").getAsString());
        JsonObject row = new JsonObject();
        row.addProperty("orderId", String.format("%08d", mNextOrder++));
        for (String k : new String[] {"name", "img", "integral", "marketPrice"}) {
            row.add(k, g.get(k));
        }
        row.addProperty("orderStatus", 0);
        row.addProperty("orderTime", new SimpleDateFormat(TIME).format(new Date()));
        for (String k : new String[] {"expressCompany", "expressNo", "expressTel"}) {
            row.addProperty(k, "");
        }
        ordersOf(c.user).add(0, row);
        return null;
    }

    private List<JsonObject> ordersOf(User u) {
        List<JsonObject> list = mOrders.get(u);
        if (list == null) {
            mOrders.put(u, list = new ArrayList<>());
        }
        return list;
    }

    /** "orderArray", newest first. */
    private JsonObject orders(StubServer.Call c) {
        JsonArray a = new JsonArray();
        for (JsonObject row : ordersOf(c.user)) {
            a.add(row.deepCopy());
        }
        JsonObject o = new JsonObject();
        o.add("orderArray", a);
        return o;
    }

    /** orderId, orderTimeStamp (its orderTime in seconds): a shipped order becomes done (status 2). */
    private JsonObject confirm(StubServer.Call c) throws StubServer.Refusal {
        for (JsonObject row : ordersOf(c.user)) {
            if (row.get("orderId").getAsString().equals(c.text("orderId"))) {
                try {
                    long t = new SimpleDateFormat(TIME).parse(row.get("orderTime").getAsString()).getTime() / 1000;
                    if (!c.text("orderTimeStamp").equals(String.valueOf(t))) {
                        throw new StubServer.Refusal(StubServer.E_PARAM, "订单时间不符");
                    }
                } catch (ParseException e) {
                    throw new IllegalStateException(e);
                }
                if (row.get("orderStatus").getAsInt() != 1) {
                    throw new StubServer.Refusal(E_SHOP, row.get("orderStatus").getAsInt() == 0
                            ? "订单尚未发货" : "该订单已确认收货");
                }
                row.addProperty("orderStatus", 2);
                return null;
            }
        }
        throw new StubServer.Refusal(E_SHOP, "订单不存在");
    }

    /** Once a day per user: adds "redBagPoints" to the user's points. Answers "integral". */
    private JsonObject redBag(StubServer.Call c) throws StubServer.Refusal {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (today.equals(mRedBagDay.get(c.user))) {
            throw new StubServer.Refusal(E_SHOP, "今天的红包已经抢过了，明天再来吧");
        }
        mRedBagDay.put(c.user, today);
        int n = shop().get("redBagPoints").getAsInt();
        mServer.mPoints.points(c.user, n, "抢红包");
        JsonObject o = new JsonObject();
        o.addProperty("integral", String.valueOf(n));
        return o;
    }

    /** Test API: the user's waiting orders are shipped (status 1, with a carrier and a waybill number). */
    void ship(User u) {
        for (JsonObject row : ordersOf(u)) {
            if (row.get("orderStatus").getAsInt() == 0) {
                row.addProperty("orderStatus", 1);
                row.addProperty("expressCompany", "顺丰速运");
                row.addProperty("expressNo", "SF" + row.get("orderId").getAsString());
                row.addProperty("expressTel", "95338");
            }
        }
    }
}
