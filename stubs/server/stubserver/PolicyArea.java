package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Insurance: each user's policy (number, review state, benefit, cash left to withdraw), withdrawals,
 * renewal bookings and the insurers' purchase pages. Binding puts a number in review; only {@link #review}
 * (a reviewer, through StubServer.reviewPolicy) approves or rejects it.
 */
final class PolicyArea {
    static final int E_POLICY = 500;
    /** The review states, as policyType answers them. */
    static final int IN_REVIEW = 0, APPROVED = 1, REJECTED = 2, NONE = 3;
    private static final BigDecimal MIN_WITHDRAW = new BigDecimal(50);

    private static final class Policy {
        String number = "";
        int state = NONE;
        BigDecimal benefit = BigDecimal.ZERO;
        BigDecimal cash = BigDecimal.ZERO;
        /** Newest first: {applyTime, money, status 0 waiting}. */
        final List<JsonObject> withdrawals = new ArrayList<>();
    }

    private final StubServer mServer;
    private final Map<User, Policy> mPolicies = new HashMap<>();
    private final Set<String> mBookedCars = new HashSet<>();

    PolicyArea(StubServer server) {
        mServer = server;
        server.route("policy/info", true, this::info);
        server.route("policy/bind", true, this::bind);
        server.route("withdraw/apply", true, this::withdraw);
        server.route("withdraw/history", true, this::history);
        server.route("insurance/renewal", true, this::renewal);
        server.route("insurance/buy", true, this::buy);
    }

    private Policy policy(User u) {
        Policy p = mPolicies.get(u);
        if (p == null) {
            p = new Policy();
            mPolicies.put(u, p);
        }
        return p;
    }

    /** A reviewer's decision on u's policy in review: approved with benefit and cash, or rejected. */
    void review(User u, boolean approve, double benefit, double cash) {
        Policy p = policy(u);
        if (p.state != IN_REVIEW) {
            throw new IllegalStateException("no policy in review for " + (u == null ? null : u.phone));
        }
        p.state = approve ? APPROVED : REJECTED;
        p.benefit = approve ? BigDecimal.valueOf(benefit) : BigDecimal.ZERO;
        p.cash = approve ? BigDecimal.valueOf(cash) : BigDecimal.ZERO;
    }

    /** policyType; when approved also policyNo, benefit and maxCash. */
    private JsonObject info(StubServer.Call c) {
        Policy p = policy(c.user);
        JsonObject o = new JsonObject();
        o.addProperty("policyType", p.state);
        if (p.state == APPROVED) {
            o.addProperty("policyNo", p.number);
            o.addProperty("benefit", p.benefit);
            o.addProperty("maxCash", p.cash);
        }
        return o;
    }

    /** policyNo: puts a new number in review (0), or 1 for the number already approved. */
    private JsonObject bind(StubServer.Call c) throws StubServer.Refusal {
        String no = c.text("policyNo").trim().toUpperCase();
        if (!no.matches("[A-Z0-9]{10,22}")) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "请输入正确的保单号");
        }
        for (Map.Entry<User, Policy> e : mPolicies.entrySet()) {
            Policy other = e.getValue();
            if (e.getKey() != c.user && no.equals(other.number) && other.state != REJECTED) {
                throw new StubServer.Refusal(E_POLICY, "该保单已被其他用户绑定");
            }
        }
        Policy p = policy(c.user);
        if (p.state == IN_REVIEW) {
            throw new StubServer.Refusal(E_POLICY, "保单正在审核中，请耐心等待");
        }
        if (p.state == APPROVED && !no.equals(p.number)) {
            throw new StubServer.Refusal(E_POLICY, "您已绑定保单，不能更换");
        }
        if (p.state != APPROVED) {
            p.number = no;
            p.state = IN_REVIEW;
        }
        JsonObject o = new JsonObject();
        o.addProperty("policyType", p.state == APPROVED ? 1 : 0);
        return o;
    }

    /** money: at least 50, at most two decimals and the cash left; the cash left drops by it. */
    private JsonObject withdraw(StubServer.Call c) throws StubServer.Refusal {
        BigDecimal money;
        try {
            money = new BigDecimal(c.text("money").trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "请输入正确的金额");
        }
        Policy p = policy(c.user);
        if (p.state != APPROVED) {
            throw new StubServer.Refusal(E_POLICY, "保单未通过审核，不能提现");
        }
        if (money.scale() > 2) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "请输入正确的金额");
        }
        if (money.compareTo(MIN_WITHDRAW) < 0) {
            throw new StubServer.Refusal(E_POLICY, "单次提现金额不能少于50元");
        }
        if (money.compareTo(p.cash) > 0) {
            throw new StubServer.Refusal(E_POLICY, "可提金额不足");
        }
        p.cash = p.cash.subtract(money);
        JsonObject w = new JsonObject();
        w.addProperty("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        w.addProperty("money", money.toPlainString());
        w.addProperty("status", 0);
        p.withdrawals.add(0, w);
        return null;
    }

    /** "withdrawCashArray" of {applyTime, money, status}, newest first. */
    private JsonObject history(StubServer.Call c) {
        JsonArray a = new JsonArray();
        for (JsonObject w : policy(c.user).withdrawals) {
            a.add(w.deepCopy());
        }
        JsonObject o = new JsonObject();
        o.add("withdrawCashArray", a);
        return o;
    }

    /** cityCode (0 黑龙江, 1001 吉林), carNum, idNum (18 characters), tel; one booking per car. */
    private JsonObject renewal(StubServer.Call c) throws StubServer.Refusal {
        String city = c.text("cityCode");
        if (!city.equals("0") && !city.equals("1001")) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "该地区暂不支持续保预约");
        }
        String car = c.text("carNum").trim().toUpperCase();
        if (!car.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5}")) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "请输入正确的车牌号码！");
        }
        if (!c.text("idNum").trim().matches("\\d{17}[\\dXx]")) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "请输入正确的身份证件号码！");
        }
        StubServer.checkPhone(c.text("tel").trim());
        if (!mBookedCars.add(car)) {
            throw new StubServer.Refusal(E_POLICY, "该车辆已提交续保预约，请等待客服联系");
        }
        return null;
    }

    /** companyId (one of the seed's "insurers"), entrance: answers the purchase page's url for this user. */
    private JsonObject buy(StubServer.Call c) throws StubServer.Refusal {
        for (JsonElement e : mServer.mSeed.getAsJsonArray("insurers")) {
            JsonObject insurer = e.getAsJsonObject();
            if (insurer.get("companyId").getAsString().equals(c.text("companyId"))) {
                JsonObject o = new JsonObject();
                o.addProperty("url", insurer.get("url").getAsString() + "?appId=" + c.user.appId
                        + "&entrance=" + c.text("entrance"));
                return o;
            }
        }
        throw new StubServer.Refusal(StubServer.E_PARAM, "暂不支持该保险公司");
    }
}
