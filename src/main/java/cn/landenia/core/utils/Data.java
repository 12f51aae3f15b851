/*
 * Static helpers for MD5 hex digests, byte-to-hex conversion and URL encoding.
 */
package cn.landenia.core.utils;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Digests and encodings of strings and bytes.
 */
public class Data {

    /**
     * The MD5 digest of the string's UTF-8 bytes, as lower-case hex.
     */
    public static String MD5(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes("utf-8"));
            return byteToHex(digest, 0, digest.length);
        } catch (Exception e) {
            // Turns checked failures, such as no MD5 provider or an unsupported charset, into an
            // unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    public static String byteToHex(byte[] data, int offset, int len) {
        StringBuilder sb = new StringBuilder(len * 2);
        // Reads len bytes starting at offset; a range past the array's end throws
        // ArrayIndexOutOfBoundsException.
        for (int i = offset; i < offset + len; i++) {
            // Two lower-case digits per byte, unsigned: byte -1 gives "ff" and byte 10 gives "0a".
            sb.append(String.format("%02x", data[i]));
        }
        return sb.toString();
    }

    public static String urlEncode(String str, String charset) throws Throwable {
        return URLEncoder.encode(str, charset);
    }
}
