package stubserver;

import com.google.gson.JsonObject;

/** The user's OBD device and car, and the adverts shown at start. */
final class CarArea {
    static final int E_DEVICE = 300;
    private final StubServer mServer;

    CarArea(StubServer server) {
        mServer = server;
        server.route("device/bind", true, this::bindDevice);
        server.route("device/unbind", true, this::unbindDevice);
        server.route("car/bind", true, this::bindCar);
        server.route("car/mine", true, this::myCar);
        server.route("app/adverts", true, this::adverts);
    }

    /** obdId: bound to this user unless another one holds it. Answers obdId. */
    private JsonObject bindDevice(StubServer.Call c) throws StubServer.Refusal {
        String obd = c.text("obdId").trim();
        if (!obd.matches("[A-Za-z0-9]{6,32}")) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "设备号不正确，请扫描设备上的二维码");
        }
        for (User u : mServer.mUsers.values()) {
            if (u != c.user && obd.equals(u.obdId)) {
                throw new StubServer.Refusal(E_DEVICE, "该设备已被其他用户绑定");
            }
        }
        if (!c.user.obdId.isEmpty() && !c.user.obdId.equals(obd)) {
            throw new StubServer.Refusal(E_DEVICE, "您已绑定其他设备，请先解绑");
        }
        c.user.obdId = obd;
        JsonObject o = new JsonObject();
        o.addProperty("obdId", obd);
        return o;
    }

    /** obdId: must be the device bound to this user. */
    private JsonObject unbindDevice(StubServer.Call c) throws StubServer.Refusal {
        if (c.user.obdId.isEmpty() || !c.user.obdId.equals(c.text("obdId").trim())) {
            throw new StubServer.Refusal(E_DEVICE, "该设备未绑定到您的账号");
        }
        c.user.obdId = "";
        return null;
    }

    /** carNo (province character first), vCode (17-character frame number). */
    private JsonObject bindCar(StubServer.Call c) throws StubServer.Refusal {
        String carNo = c.text("carNo").trim().toUpperCase();
        String vCode = c.text("vCode").trim().toUpperCase();
        if (!carNo.matches("[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{4,6}")) {
            throw new StubServer.Refusal(StubServer.E_NONE, "请输入正确的车牌号");
        }
        if (!vCode.matches("[A-Z0-9]{17}")) {
            throw new StubServer.Refusal(StubServer.E_NONE, "请输入正确的车架号");
        }
        c.user.carNo = carNo;
        c.user.vCode = vCode;
        return null;
    }

    /** carNo and vCode, both "" when no car is bound. */
    private JsonObject myCar(StubServer.Call c) {
        JsonObject o = new JsonObject();
        o.addProperty("carNo", c.user.carNo);
        o.addProperty("vCode", c.user.vCode);
        return o;
    }

    /** "activeArray" of {pictureUrl, activeUrl, activeName}. */
    private JsonObject adverts(StubServer.Call c) {
        JsonObject o = new JsonObject();
        o.add("activeArray", mServer.seedArray("adverts"));
        return o;
    }
}
