package com.zendatix.cpic.utilities;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashing helpers: MD5 for request signatures, HMAC-SHA1 of the user id (names the avatar file),
 * and URI encoding of query values.
 */
public class Encryption {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex HMAC-SHA1 of data (UTF-8) keyed with key (UTF-8). A null or empty key is
     * used as the empty key (HMAC pads keys with zero bytes, so one zero byte gives the same MAC).
     */
    public static String stringToHmacSHA1(String data, String key) {
        try {
            byte[] keyBytes = (key == null || key.length() == 0) ? new byte[1] : key.getBytes(UTF_8);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(keyBytes, "HmacSHA1"));
            return toHex(mac.doFinal(data.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Percent-encodes a value for a URI query (RFC 3986: space is %20, '~' stays).
     */
    public static String uriEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A")
                    .replace("%7E", "~");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
