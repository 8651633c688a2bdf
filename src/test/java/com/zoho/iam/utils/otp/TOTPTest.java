/*
 * These tests check TOTP verification against fixed eight-digit codes for HMAC-SHA1, SHA-256 and
 * SHA-512 secrets. Instead of controlling the clock, they choose a time step that puts the current
 * time in the middle of the wanted counter's window. Further tests cover the verification window,
 * secret generation and the rejection of malformed codes or secret lengths.
 */
package com.zoho.iam.utils.otp;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.iam.utils.ZAUtilsException;
import com.zoho.iam.utils.codec.HashTypes;
import com.zoho.iam.utils.codec.encoders.Base32;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class TOTPTest {

    /**
     * The three secrets are 20, 32 and 64 ASCII bytes, the output sizes of SHA-1, SHA-256 and
     * SHA-512.
     */
    private static final byte[] SHA1_SECRET = "12345678901234567890".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SHA256_SECRET = "12345678901234567890123456789012".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] SHA512_SECRET = "1234567890123456789012345678901234567890123456789012345678901234".getBytes(StandardCharsets.US_ASCII);

    /** A time step that puts the current time in the given counter, far from its edges. */
    private static int stepForCounter(int counter) {
        long now = System.currentTimeMillis() / 1000;
        // Dividing the current time by this step gives about counter + 0.5, which rounds down to
        // counter. For example, with now = 1000 and counter = 1, step = 2000 / 3 = 666, and 1000 /
        // 666 ≈ 1.5, so the counter is 1.
        return (int) (now * 2 / (2 * counter + 1));
    }

    @Test
    void rfc6238VectorsAtCounterOne() throws ZAUtilsException {
        int step = stepForCounter(1);
        assertTrue(TOTP.verifyTOTP(SHA1_SECRET, HashTypes.HMAC.SHA1, 0, step, "94287082"));
        // The TOTP.HMAC and HashTypes.HMAC constants are both accepted as the hash argument.
        assertTrue(TOTP.verifyTOTP(SHA256_SECRET, TOTP.HMAC.SHA256, 0, step, "46119246"));
        // a 64-byte secret in Base32, through the String overload
        String base32 = Base32.getInstance().encode(SHA512_SECRET);
        assertTrue(TOTP.verifyTOTP(base32, TOTP.HMAC.SHA512, 0, step, "90693936"));
        // Changing only the last digit must make verification fail.
        assertFalse(TOTP.verifyTOTP(base32, HashTypes.HMAC.SHA512, 0, step, "90693937"));
    }

    @Test
    void windowAcceptsTheCodeOfTheStepBefore() throws ZAUtilsException {
        int step = stepForCounter(2);
        assertFalse(TOTP.verifyTOTP(SHA1_SECRET, HashTypes.HMAC.SHA1, 0, step, "94287082"));
        // A window of 1 also checks the step before, counter 1, whose code this is.
        assertTrue(TOTP.verifyTOTP(SHA1_SECRET, HashTypes.HMAC.SHA1, 1, step, "94287082"));
    }

    @Test
    void generatedSecretVerifiesAndBadCodesAreRefused() throws ZAUtilsException {
        String secret = TOTP.generateSecretKeyAsBase32(20);
        // The Base32 text must decode back to exactly the requested 20 bytes.
        assertEquals(20, Base32.getInstance().decode(secret).length);
        assertEquals(7, TOTP.generateSecretKeyAsBytes(7).length);
        int step = stepForCounter(1);
        // the code's length sets the digits, so a 7-digit prefix of the 8-digit code is another code
        assertFalse(TOTP.verifyTOTP(SHA1_SECRET, HashTypes.HMAC.SHA1, 0, step, "9428708"));
        // A non-digit character in the code is rejected with GL004 rather than simply returning
        // false.
        assertEquals(ZAUtilsException.ZAUErrorCode.GL004,
                assertThrows(ZAUtilsException.class, () -> TOTP.verifyTOTP(SHA1_SECRET, HashTypes.HMAC.SHA1, 0, 30, "12a456")).getErrorType());
        // a one-digit code would match one time in ten
        assertEquals(ZAUtilsException.ZAUErrorCode.GL004,
                assertThrows(ZAUtilsException.class, () -> TOTP.verifyTOTP(SHA1_SECRET, HashTypes.HMAC.SHA1, 0, 30, "7")).getErrorType());
        // A secret length of zero is rejected with GL004.
        assertEquals(ZAUtilsException.ZAUErrorCode.GL004,
                assertThrows(ZAUtilsException.class, () -> TOTP.generateSecretKeyAsBytes(0)).getErrorType());
    }
}
