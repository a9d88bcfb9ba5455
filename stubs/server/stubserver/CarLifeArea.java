package stubserver;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The car-life tab: the car's position as its OBD device reports it, the electronic fence around
 * it, and the find page's tiles (seed "findTiles"). Position and fence belong to the device; a user
 * reaches them through the device bound to the account.
 */
final class CarLifeArea {
    static final int E_NO_DEVICE = 701, E_NO_POSITION = 702;
    private final StubServer mServer;
    /** The last GPS (WGS-84) position {latitude, longitude} each device reported. */
    private final Map<String, double[]> mPositions = new HashMap<>();
    /** The open fence of each device: the keys EFenceOpenRequest sent. */
    private final Map<String, JsonObject> mFences = new HashMap<>();

    CarLifeArea(StubServer server) {
        mServer = server;
        server.route("car/location", true, this::location);
        server.route("efence/location", true, this::fence);
        server.route("efence/open", true, this::openFence);
        server.route("efence/close", true, this::closeFence);
        server.route("find/index", true, this::findTiles);
    }

    void devicePosition(String obdId, double latitude, double longitude) {
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            throw new IllegalArgumentException("no such position");
        }
        mPositions.put(obdId, new double[]{latitude, longitude});
    }

    /** The bound device's last position; refuses 701 with no device, 702 before its first report. */
    private double[] position(User u) throws StubServer.Refusal {
        if (u.obdId.isEmpty()) {
            throw new StubServer.Refusal(E_NO_DEVICE, "您还没有绑定车载设备，请先绑定设备");
        }
        double[] p = mPositions.get(u.obdId);
        if (p == null) {
            throw new StubServer.Refusal(E_NO_POSITION, "暂无车辆位置信息，请稍后再试");
        }
        return p;
    }

    /** gpsLatitude, gpsLongitude. */
    private JsonObject location(StubServer.Call c) throws StubServer.Refusal {
        double[] p = position(c.user);
        JsonObject o = new JsonObject();
        o.addProperty("gpsLatitude", p[0]);
        o.addProperty("gpsLongitude", p[1]);
        return o;
    }

    /**
     * flag "1" with the open fence's centre, address and range; else flag "0", range "" and the car's
     * position, converted to the map's datum (as Baidu's conversion service would) with its address.
     */
    private JsonObject fence(StubServer.Call c) throws StubServer.Refusal {
        double[] p = position(c.user);
        JsonObject o = mFences.get(c.user.obdId);
        if (o != null) {
            o = o.deepCopy();
            o.addProperty("flag", "1");
            return o;
        }
        LatLng m = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(p[0], p[1])).convert();
        o = new JsonObject();
        o.addProperty("flag", "0");
        o.addProperty("range", "");
        o.addProperty("latitude", m.latitude);
        o.addProperty("longitude", m.longitude);
        o.addProperty("gpsLatitude", p[0]);
        o.addProperty("gpsLongitude", p[1]);
        o.addProperty("address", String.format(Locale.US, "北纬%.5f° 东经%.5f°", m.latitude, m.longitude));
        return o;
    }

    /** range 500, 1000 or 1500; the centre as numbers in text; a non-empty address. */
    private JsonObject openFence(StubServer.Call c) throws StubServer.Refusal {
        position(c.user);
        if (mFences.containsKey(c.user.obdId)) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "电子围栏已打开");
        }
        String range = c.text("range");
        if (!range.matches("500|1000|1500")) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "请选择围栏范围");
        }
        if (c.text("address").trim().isEmpty()) {
            throw new StubServer.Refusal(E_NO_POSITION, "暂无车辆位置信息，请稍后再试");
        }
        JsonObject f = new JsonObject();
        for (String key : new String[]{"latitude", "longitude", "gpsLatitude", "gpsLongitude"}) {
            f.addProperty(key, Double.parseDouble(c.text(key)));
        }
        f.addProperty("address", c.text("address"));
        f.addProperty("range", range);
        mFences.put(c.user.obdId, f);
        return null;
    }

    private JsonObject closeFence(StubServer.Call c) throws StubServer.Refusal {
        position(c.user);
        if (mFences.remove(c.user.obdId) == null) {
            throw new StubServer.Refusal(StubServer.E_PARAM, "电子围栏未打开");
        }
        return null;
    }

    /** "url": the seed's tiles. */
    private JsonObject findTiles(StubServer.Call c) {
        JsonObject o = new JsonObject();
        o.add("url", mServer.seedArray("findTiles"));
        return o;
    }
}
