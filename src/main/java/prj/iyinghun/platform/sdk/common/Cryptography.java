/*
 * Computes MD5 digests as lower-case hex text.
 */
package prj.iyinghun.platform.sdk.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Cryptography {

    /** MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits. */
    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // Each byte gives two digits, treated as unsigned: 10 gives "0a", -1 gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Every Java platform must support MD5, so this turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
