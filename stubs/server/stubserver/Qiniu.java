// Stands in for Qiniu's cloud storage, where com.qiniu:qiniu-android-sdk puts the avatar: its zone query
// (HTTPS GET uc.qbox.me/v2/query), the form upload to the host that answer names (HTTP POST
// upload.qiniup.com/) and the downloads from the bucket's domain. stubs/hosts maps these names to 127.0.0.1;
// the HTTPS certificate is stubs/qiniu.p12, which the test JVM trusts (javax.net.ssl.trustStore, pom).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One bucket. An upload token is "accessKey:sign:policy" as the SDK's UpToken parses it: policy is the
 * URL-safe base64 of {"scope":"bucket:key","deadline":seconds}, sign that of its HMAC-SHA1 under the
 * secret key. Errors answer {"error": text} with Qiniu's status codes.
 */
final class Qiniu {
    static final String UC = "uc.qbox.me", UP = "upload.qiniup.com", DOMAIN = "pingjia.qiniudn.com";
    static final String BUCKET = "pingjia";
    private static final String KEYSTORE = "stubs/qiniu.p12", AK = "stub-access-key", SK = "stub-secret-key";
    private static final Base64.Encoder B64 = Base64.getUrlEncoder();

    private final StubServer mServer;
    private final Map<String, byte[]> mFiles = new HashMap<>();
    /** Told each stored key, under the server's lock. */
    private final Consumer<String> mStored;

    Qiniu(StubServer server, Consumer<String> stored) {
        mServer = server;
        mStored = stored;
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "stubserver".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "stubserver".toCharArray());
            // the default provider: under Robolectric that is Conscrypt, which SunJSSE cannot work beside
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server.tls(tls);
        } catch (Exception e) {
            throw new IllegalStateException("cannot load " + KEYSTORE, e);
        }
        server.host(UC, this::zone);
        server.host(UP, this::upload);
        server.host(DOMAIN, this::download);
    }

    /** A token for putting key into the bucket until deadline (seconds since 1970). */
    String token(String key, long deadline) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", BUCKET + ":" + key);
        policy.addProperty("deadline", deadline);
        String encoded = B64.encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        return AK + ":" + sign(encoded) + ":" + encoded;
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SK.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return B64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET /v2/query?ak=&amp;bucket=: the bucket's upload hosts, in the form the SDK's ZoneInfo reads. */
    private void zone(HttpExchange ex) throws IOException {
        String q = "&" + ex.getRequestURI().getQuery() + "&";
        if (!q.contains("&ak=" + AK + "&") || !q.contains("&bucket=" + BUCKET + "&")) {
            answer(ex, 612, error("no such bucket"));
            return;
        }
        JsonObject up = new JsonObject();
        for (String kind : new String[] {"acc", "src", "old_acc", "old_src"}) {
            JsonObject hosts = new JsonObject();
            JsonArray main = new JsonArray();
            main.add(UP);
            hosts.add("main", main);
            up.add(kind, hosts);
        }
        JsonObject o = new JsonObject();
        o.addProperty("ttl", 86400);
        o.add("up", up);
        answer(ex, 200, o);
    }

    /** POST / (multipart form: token, key, optional crc32, file): stores the file under key. */
    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || b < 0) {
            answer(ex, 400, error("invalid multipart format"));
            return;
        }
        Map<String, byte[]> form = new HashMap<>();
        String body = new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + type.substring(b + 9).replace("\"", ""))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head > 0 && name > 0 && name < head && part.endsWith("\r\n")) {
                form.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                        part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        String key = text(form, "key");
        String[] token = text(form, "token").split(":");
        byte[] file = form.get("file");
        String refusal = null;
        int code = 401;
        if (token.length != 3 || !AK.equals(token[0]) || !sign(token[2]).equals(token[1])) {
            refusal = "bad token";
        } else {
            JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(token[2]),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
                refusal = "expired token";
            } else if (!policy.get("scope").getAsString().equals(BUCKET + ":" + key)) {
                code = 403;
                refusal = "key doesn't match with scope";
            } else if (file == null || file.length == 0) {
                code = 400;
                refusal = "file is empty";
            } else if (form.containsKey("crc32") && !text(form, "crc32").equals(Long.toString(crc32(file)))) {
                code = 406;
                refusal = "crc32 not match";
            }
        }
        if (refusal != null) {
            answer(ex, code, error(refusal));
            return;
        }
        synchronized (mServer) {
            mFiles.put(key, file);
            mStored.accept(key);
        }
        JsonObject o = new JsonObject();
        o.addProperty("key", key);
        o.addProperty("hash", hash(file));
        answer(ex, 200, o);
    }

    /** GET /key: a stored file. */
    private void download(HttpExchange ex) throws IOException {
        byte[] file;
        synchronized (mServer) {
            file = mFiles.get(ex.getRequestURI().getPath().substring(1));
        }
        StubServer.send(ex, file == null ? 404 : 200, "image/png", file == null ? new byte[0] : file);
    }

    private static String text(Map<String, byte[]> form, String name) {
        byte[] v = form.get(name);
        return v == null ? "" : new String(v, StandardCharsets.UTF_8);
    }

    private static long crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return crc.getValue();
    }

    private static String hash(byte[] data) {
        try {
            return B64.encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("error", text);
        return o;
    }

    /** A JSON answer with the request id header by which the SDK knows it reached Qiniu. */
    private static void answer(HttpExchange ex, int status, JsonObject o) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        StubServer.send(ex, status, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }
}
