/*
 * Hashes a string to the 32 lower-case hex characters of its MD5 digest.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /** Lower-case hex MD5 of the UTF-8 bytes; null gives "". */
    public static String getMD5Str(String str) {
        if (str == null) return "";
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // b & 0xff turns a byte such as -1 into 255, printed as "ff"; 16 digest bytes give 32
            // characters.
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this checked case is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
