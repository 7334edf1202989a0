package com.dev.puer.guestsvk.helpers;

import org.apache.commons.codec.digest.DigestUtils;

public class EncryptionHelper {
    public static EncryptionHelper instance;

    private EncryptionHelper() {
    }

    public static EncryptionHelper getInstance() {
        if (instance == null) {
            instance = new EncryptionHelper();
        }
        return instance;
    }

    /**
     * Returns the MD5 of the text as 32 lowercase hex digits.
     */
    public String md5Apache(String text) {
        return DigestUtils.md5Hex(text);
    }
}
