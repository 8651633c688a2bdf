/*
 * Exercises the ZAUtils codec and crypto helpers through their public entry points and the error
 * codes they raise. Base32 is checked both directly and through ZAUtils, deflate plus Base64 with
 * non-ASCII text, digests, HMACs and MurmurHash against fixed expected values, and RSA signing
 * with a temporary security provider that fails on purpose. hex turns the raw byte results into
 * lowercase hex for comparison.
 */
package com.zoho.iam.utils.codec;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.iam.utils.ZAUtils;
import com.zoho.iam.utils.ZAUtilsException;
import com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode;
import com.zoho.iam.utils.codec.encoders.Base32;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class EncodingTest {

    /**
     * Each plain text is one character longer than the last, so padding of 6, 4, 3, 1 and 0 "="
     * signs is covered.
     */
    private static final String[][] RFC4648 = {
        {"f", "MY======"}, {"fo", "MZXQ===="}, {"foo", "MZXW6==="}, {"foob", "MZXW6YQ="},
        {"fooba", "MZXW6YTB"}, {"foobar", "MZXW6YTBOI======"}};

    @Test
    void base32RoundTripsTheRfcVectors() throws ZAUtilsException {
        for (String[] vector : RFC4648) {
            byte[] plain = vector[0].getBytes(StandardCharsets.US_ASCII);
            assertEquals(vector[1], Base32.getInstance().encode(plain));
            assertArrayEquals(plain, Base32.getInstance().decode(vector[1]), vector[1]);
            assertEquals(vector[1], ZAUtils.base32Encode(vector[0]));
            // ZAUtils.base32Decode must also accept lowercase input.
            assertArrayEquals(plain, ZAUtils.base32Decode(vector[1].toLowerCase()), vector[1]);
        }
    }

    @Test
    void badBase32InputIsRefused() throws ZAUtilsException {
        // "1" is outside the Base32 alphabet, so strict decoding fails with GL010.
        ZAUtilsException e = assertThrows(ZAUtilsException.class, () -> Base32.getInstance().decode("MZXW1==="));
        assertEquals(ZAUErrorCode.GL010, e.getErrorType());
        e = assertThrows(ZAUtilsException.class, () -> ZAUtils.base32Decode("MZ1W6==="));
        assertEquals(ZAUErrorCode.GL010, e.getErrorType());
        // The exception's info names the offending character.
        assertEquals("1", e.getInfo());
        assertEquals(ZAUErrorCode.GL010, assertThrows(ZAUtilsException.class, () -> Base32.getInstance().decode("MZXW6é==")).getErrorType());
        assertEquals(ZAUErrorCode.GL010, assertThrows(ZAUtilsException.class, () -> ZAUtils.base32Decode("MZXWé===")).getErrorType());
        // Five characters with no padding are not a whole block, which is refused with GL004
        // rather than GL010.
        assertEquals(ZAUErrorCode.GL004, assertThrows(ZAUtilsException.class, () -> Base32.getInstance().decode("MZXW6")).getErrorType());
        // With the second argument true, the hyphen is skipped and the unpadded "MZXW6" that
        // strict mode refused decodes to "foo".
        assertArrayEquals("foo".getBytes(StandardCharsets.US_ASCII), Base32.getInstance().decode("MZ-XW6", true));
    }

    @Test
    void deflateBase64RoundTripsUnicode() throws Exception {
        String text = "<samlp:Response ID=\"é→ü\"/>";
        String encoded = ZAUtils.doDeflateBase64Encode(text);
        assertEquals(text, ZAUtils.doBase64DecodeInflate(encoded));
        // Form-style encoding: "+" becomes "%2B" and a space becomes "+".
        assertEquals("a%2Bb+c", ZAUtils.urlEncoder("a+b c"));
        // Empty input is refused with GL005 instead of yielding an empty encoding.
        assertEquals(ZAUErrorCode.GL005, assertThrows(ZAUtilsException.class, () -> ZAUtils.doDeflateBase64Encode("")).getErrorType());
    }

    @Test
    void digestsAndHmacs() throws ZAUtilsException {
        // The hash returns one byte per char, so ISO-8859-1 recovers the raw bytes before hex
        // encoding.
        String digest = HashTypes.HashFunctions.SHA256.hash("ab", new String[] {"c"});
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                hex(digest.getBytes(StandardCharsets.ISO_8859_1)));
        // Passing "ab" as the first argument with "c" gives the same digest as null with "abc".
        assertEquals(HashTypes.HashFunctions.SHA256.hash(null, new String[] {"abc"}), digest);
        // RFC 4231 test case 2
        byte[] mac = HashTypes.HMAC.getHMAC("hmacsha256").hash("Jefe".getBytes(StandardCharsets.US_ASCII),
                "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII));
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", hex(mac));
        byte[] mac512 = HashTypes.HMAC.SHA512.hash("Jefe".getBytes(StandardCharsets.US_ASCII),
                "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII));
        // Only the first 32 of the 64 bytes are compared.
        assertTrue(hex(mac512).startsWith("164b7a7bfcf819e2e395fbe73b56e0a387bd64222e831fd610270cd7ea250554"));
        // An empty first argument, the key in the vectors above, is refused with GL005.
        assertEquals(ZAUErrorCode.GL005, assertThrows(ZAUtilsException.class, () -> HashTypes.HMAC.SHA1.hash(new byte[0], new byte[1])).getErrorType());
    }

    @Test
    void murmurHash64() throws ZAUtilsException {
        assertEquals("-3190198453633110066", HashTypes.HashFunctions.MURMUR.hash("0", new String[] {"hello ", "world"}));
        assertEquals("-7928603303615188270", HashTypes.HashFunctions.MURMUR.hash("42", new String[] {"The quick brown fox jumps over the lazy dog"}));
        // "0" and "42" are accepted as the first argument, but a non-numeric "x" fails with GL004.
        assertEquals(ZAUErrorCode.GL004, assertThrows(ZAUtilsException.class, () -> HashTypes.HashFunctions.MURMUR.hash("x", new String[] {"a"})).getErrorType());
    }

    @Test
    void signAndVerify() throws ZAUtilsException {
        java.security.KeyPair pair = ZAUtils.generateKeyPair("RSA", 2048);
        HashTypes.Signature sig = HashTypes.Signature.getSignatureUsed("sha256withrsa");
        // Keys are passed as their encoded bytes, and the message as a String.
        byte[] signature = sig.sign(pair.getPrivate().getEncoded(), "payload");
        assertTrue(sig.verifySignature(pair.getPublic().getEncoded(), signature, "payload"));
        // Changing the message must make verification fail, not throw.
        assertFalse(sig.verifySignature(pair.getPublic().getEncoded(), signature, "payload2"));
        // a provider whose signing step fails: the failure is reported as a signing failure
        java.security.Provider failing = new java.security.Provider("FailingSign", "1", "test") {
            {
                put("Signature.SHA512withRSA", FailingSignature.class.getName());
            }
        };
        // Position 1 makes this provider the first choice for SHA512withRSA, so sign reaches the
        // failing engine.
        java.security.Security.insertProviderAt(failing, 1);
        try {
            assertEquals(ZAUErrorCode.GL007, assertThrows(ZAUtilsException.class,
                    () -> HashTypes.Signature.SHA512withRSA.sign(pair.getPrivate().getEncoded(), "payload")).getErrorType());
        } finally {
            // Removed in finally so later signing in this JVM uses the normal providers again.
            java.security.Security.removeProvider("FailingSign");
        }
        // Three bytes are not a valid encoded private key, which is reported as GL002 before any
        // signing.
        assertEquals(ZAUErrorCode.GL002, assertThrows(ZAUtilsException.class,
                () -> sig.sign(new byte[] {1, 2, 3}, "payload")).getErrorType());
    }

    /**
     * Must be public and static with a no-argument constructor, because the provider creates it by
     * class name; every step except engineSign succeeds, so the failure happens exactly at
     * signing.
     */
    public static class FailingSignature extends java.security.SignatureSpi {
        protected void engineInitVerify(java.security.PublicKey key) { }
        protected void engineInitSign(java.security.PrivateKey key) { }
        protected void engineUpdate(byte b) { }
        protected void engineUpdate(byte[] b, int off, int len) { }
        protected byte[] engineSign() throws java.security.SignatureException {
            throw new java.security.SignatureException("signing failed");
        }
        protected boolean engineVerify(byte[] sig) { return false; }
        protected void engineSetParameter(String param, Object value) { }
        protected Object engineGetParameter(String param) { return null; }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // For a byte, %x prints the unsigned value, so -1 becomes "ff", and %02 keeps a
            // leading zero.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
