// Stand-in for the accounts server's data-centre CSRF value: an HMAC of the user name with a per-process key.
package com.zoho.accounts.internal.util;

import com.zoho.iam.utils.ZAUtilsException;
import com.zoho.iam.utils.codec.HashTypes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

public class Util {
    private static final byte[] KEY = new SecureRandom().generateSeed(32);

    public static String generateDCCsrfCookie(String userName) {
        try {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(HashTypes.HMAC.SHA256.hash(KEY, String.valueOf(userName).getBytes(StandardCharsets.UTF_8)));
        } catch (ZAUtilsException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean validateDCCsrfCookie(String userName, String csrf, String dsrc) {
        return csrf != null && MessageDigest.isEqual(generateDCCsrfCookie(userName).getBytes(StandardCharsets.UTF_8),
                csrf.getBytes(StandardCharsets.UTF_8));
    }
}
