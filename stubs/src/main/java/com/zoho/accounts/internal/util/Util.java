// Stand-in for the accounts server's data-centre CSRF value: an HMAC of the user name with a per-process key.
package com.zoho.accounts.internal.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Util {
    private static final byte[] KEY = new SecureRandom().generateSeed(32);

    public static String generateDCCsrfCookie(String userName) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(String.valueOf(userName).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean validateDCCsrfCookie(String userName, String csrf, String dsrc) {
        return csrf != null && MessageDigest.isEqual(generateDCCsrfCookie(userName).getBytes(StandardCharsets.UTF_8),
                csrf.getBytes(StandardCharsets.UTF_8));
    }
}
