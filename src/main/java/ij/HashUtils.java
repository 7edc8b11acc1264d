package ij;

import org.apache.commons.codec.digest.DigestUtils;

public final class HashUtils {

    /** SHA-1 of the text's UTF-8 bytes, as 40 lowercase hex digits. */
    public static String digest(String text) {
        return DigestUtils.sha1Hex(text);
    }
}
