/*
 * Groups three enums that wrap Java security services. Signature decodes key bytes through
 * KeyFactory and then signs or verifies a string's bytes. HashFunctions digests a salt followed by
 * a string array, except MURMUR, which mixes the strings into a 64-bit value under a numeric seed.
 * HMAC computes a keyed MAC over raw bytes. Each constant carries the algorithm names it hands to
 * the platform, and each operation checks its inputs first, then maps checked exceptions onto
 * ZAUtilsException codes. The only shared state is the per-thread MessageDigest cache in
 * HashFunctions; Signature and HMAC build fresh engine objects on every call.
 */
package com.zoho.iam.utils.codec;

import com.zoho.iam.utils.ZAUtils;
import com.zoho.iam.utils.ZAUtilsException;
import com.zoho.iam.utils.ZAUtilsException.ZAUErrorCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class provides hash enums and functions for using hash functions,
 * hmac and signature algorithms.
 *
 */
public class HashTypes {

    /**
     * Shared by all three enums; used only for INFO-level hints when an algorithm cannot be
     * served.
     */
    private static final Logger LOGGER = Logger.getLogger(HashTypes.class.getName());

    /**
     * This enum contains signature algorithm used for digital signatures.
     *
     */
    public enum Signature {
        /**
         * Each constant pairs the KeyFactory algorithm used to decode keys with the name passed to
         * java.security.Signature; the PSS constants differ from their JCA names because those
         * names hold a slash.
         */
        SHA1withRSA("RSA", "SHA1withRSA"),
        SHA256withRSA("RSA", "SHA256withRSA"),
        SHA384withRSA("RSA", "SHA384withRSA"),
        SHA512withRSA("RSA", "SHA512withRSA"),
        MD5withRSA("RSA", "MD5withRSA"),
        SHA1withDSA("DSA", "SHA1withDSA"),
        SHA256withDSA("DSA", "SHA256withDSA"),
        SHA384withDSA("DSA", "SHA384withDSA"),
        SHA1withECDSA("EC", "SHA1withECDSA"),
        SHA256withECDSA("EC", "SHA256withECDSA"),
        SHA384withECDSA("EC", "SHA384withECDSA"),
        SHA512withECDSA("EC", "SHA512withECDSA"),
        SHA256withRSAPSS("RSA", "SHA256withRSA/PSS"),
        SHA384withRSAPSS("RSA", "SHA384withRSA/PSS"),
        SHA512withRSAPSS("RSA", "SHA512withRSA/PSS");

        /**
         * Both names are fixed at construction and read by sign and verifySignature on every call.
         */
        private String keyAlgorithm;
        private String signatureAlgorithm;

        Signature(String keyAlgorithm, String sigalg) {
            this.keyAlgorithm = keyAlgorithm;
            this.signatureAlgorithm = sigalg;
        }

        /**
         * Returns key algorithm.
         */
        public String getKeyAlgorithm() {
            return this.keyAlgorithm;
        }

        /**
         * Returns signature algorithm.
         */
        public String getSignatureAlgorithm() {
            return this.signatureAlgorithm;
        }

        /**
         * Returns {@link Signature} enum matching the given signature algorithm or enum name.
         */
        public static Signature getSignatureUsed(String signatureName) throws ZAUtilsException {
            // Matching is case-insensitive against either the JCA name or the constant name, so
            // "sha256withrsa/pss" and "SHA256withRSAPSS" both yield SHA256withRSAPSS; a null name
            // matches nothing, since equalsIgnoreCase(null) is false, and ends in GL001.
            for (Signature sigalg : Signature.values()) {
                if (sigalg.getSignatureAlgorithm().equalsIgnoreCase(signatureName) || sigalg.toString().equalsIgnoreCase(signatureName)) {
                    return sigalg;
                }
            }
            throw new ZAUtilsException(ZAUErrorCode.GL001);
        }

        /**
         * Signs the data using private key of the particular signature.
         */
        public byte[] sign(byte[] privateKeyBytes, String data) throws ZAUtilsException {

            // All inputs are checked before any provider work, so an empty key or data fails with
            // GL005 naming the argument rather than with a provider error.
            if (privateKeyBytes == null || privateKeyBytes.length == 0) {
                throw new ZAUtilsException(ZAUErrorCode.GL005, "privateKeyBytes");
            }

            if (!ZAUtils.isValid(data)) {
                throw new ZAUtilsException(ZAUErrorCode.GL005, "data");
            }

            try {
                // The bytes are read as a PKCS#8 encoding; a wrong encoding or a key for another
                // algorithm surfaces as InvalidKeySpecException or InvalidKeyException and becomes
                // GL002.
                PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(privateKeyBytes);
                PrivateKey key = KeyFactory.getInstance(this.keyAlgorithm).generatePrivate(keySpec);
                java.security.Signature sig = java.security.Signature.getInstance(this.signatureAlgorithm);
                // A fresh SecureRandom is supplied for schemes that randomize each signature, such
                // as DSA, ECDSA and PSS, so signing the same data twice with those constants can
                // give different bytes.
                sig.initSign(key, new SecureRandom());
                // getBytes() uses the JVM default charset, so verifySignature must run where data
                // encodes to the same bytes or the check fails.
                sig.update(data.getBytes());
                return sig.sign();
            } catch (NoSuchAlgorithmException e) {
                StringBuilder builder = new StringBuilder(e.getMessage());
                // The registration hint is appended only when no provider named BC is installed;
                // otherwise the message carries just the original exception text.
                if (Security.getProvider("BC") == null) {
                    String text = "Please ensure that BouncyCastle provider (or other suitable provider) is registered as provider in security. Use SecurityUtil.registerBouncyCastleProvider() for registering.";
                    LOGGER.log(Level.INFO, text);
                    builder.append(". ").append(text);
                }
                throw new ZAUtilsException(ZAUErrorCode.GL001, builder.toString());
            } catch (InvalidKeySpecException | InvalidKeyException e) {
                throw new ZAUtilsException(ZAUErrorCode.GL002, e);
            } catch (SignatureException e) {
                throw new ZAUtilsException(ZAUErrorCode.GL007, e);
            }
        }

        /**
         * Checks whether the signature matches the public key and data passed.
         */
        public boolean verifySignature(byte[] publicKeyBytes, byte[] signatureBytes, String data) throws ZAUtilsException {

            if (publicKeyBytes == null || publicKeyBytes.length == 0) {
                throw new ZAUtilsException(ZAUErrorCode.GL005, "publicKeyBytes");
            }

            if (signatureBytes == null || signatureBytes.length == 0) {
                throw new ZAUtilsException(ZAUErrorCode.GL005, "signature");
            }

            if (!ZAUtils.isValid(data)) {
                throw new ZAUtilsException(ZAUErrorCode.GL005, "data");
            }

            try {
                // The public key is read as an X.509 SubjectPublicKeyInfo encoding, the
                // counterpart of the PKCS#8 form used in sign.
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
                PublicKey key = KeyFactory.getInstance(this.keyAlgorithm).generatePublic(keySpec);
                java.security.Signature sig = java.security.Signature.getInstance(this.signatureAlgorithm);
                sig.initVerify(key);
                sig.update(data.getBytes());
                // A well-formed signature that does not match returns false; a signature the
                // engine cannot parse throws SignatureException, reported as GL008.
                return sig.verify(signatureBytes);
            } catch (NoSuchAlgorithmException e) {
                // Unlike sign, this path gives no provider hint and reports a fixed message
                // alongside the cause.
                throw new ZAUtilsException(ZAUErrorCode.GL001, e, "Key/Signature algorithm is incorrect");
            } catch (InvalidKeySpecException | InvalidKeyException e) {
                throw new ZAUtilsException(ZAUErrorCode.GL002, e);
            } catch (SignatureException e) {
                throw new ZAUtilsException(ZAUErrorCode.GL008, e);
            }
        }
    }

    /**
     * This Enum contains various Hash functions supported, like SHA, MD5 and MurmurHash.
     *
     */
    public enum HashFunctions {
        /**
         * SHA1, SHA256, SHA512 and MD5 share the cached digest path in hash; MURMUR overrides hash
         * entirely and never reaches getSafeHashInstance.
         */
        @Deprecated SHA1("SHA1"),
        SHA256("SHA-256"),
        SHA512("SHA-512"),
        @Deprecated MD5("MD5"),
        MURMUR("MURMUR") {

            // Concatenates all strings, encodes them with the default charset and mixes them eight
            // bytes at a time into a 64-bit value seeded by seed, returned as a signed decimal
            // string.
            @Override
            public String hash(String seed, String[] dataString) throws ZAUtilsException {

                // The seed must pass ZAUtils.isLong because it is later parsed with
                // Long.parseLong.
                if (!ZAUtils.isLong(seed)) {
                    throw new ZAUtilsException(ZAUErrorCode.GL004, "Seed should be numeric");
                }

                if (dataString == null) {
                    throw new ZAUtilsException(ZAUErrorCode.GL006, "inputs");
                }

                StringBuilder data = new StringBuilder();
                for (String str : dataString) {
                    if (str == null) {
                        throw new ZAUtilsException(ZAUErrorCode.GL006, "One of the input passed is null");
                    }
                    data.append(str);
                }

                // ByteBuffer is big endian by default
                ByteBuffer buf = ByteBuffer.wrap(data.toString().getBytes());
                ByteOrder byteOrder = buf.order();
                // Reading blocks little-endian fixes how each eight bytes form a long; with the
                // default big-endian order the same input would hash differently.
                buf.order(ByteOrder.LITTLE_ENDIAN); // read the input as little endian

                final long m = 0xc6a4a7935bd1e995L;
                final int r = 47;

                // The starting state folds in the byte length; remaining() is an int promoted to
                // long and the product wraps on overflow. For a 13-byte input, h starts as seed ^
                // (13 * m).
                long h = Long.parseLong(seed) ^ (buf.remaining() * m);

                // Each full block is multiplied, shifted and multiplied again before being folded
                // into h; the 13-byte example runs this loop once and leaves 5 bytes.
                while (buf.remaining() >= 8) {
                    long k = buf.getLong();
                    k *= m;
                    k ^= k >>> r;
                    k *= m;
                    h ^= k;
                    h *= m;
                }

                // A tail of 1 to 7 bytes is copied into a zero-filled eight-byte buffer and
                // rewound, so the 5 leftover bytes become the low bytes of a little-endian long
                // and the top three stay zero.
                if (buf.remaining() > 0) {
                    ByteBuffer finish = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                    finish.put(buf).rewind();
                    h ^= finish.getLong();
                    h *= m;
                }

                // Two shift-xors around one multiply spread the high bits of h into the low bits
                // before the value is printed.
                h ^= h >>> r;
                h *= m;
                h ^= h >>> r;

                buf.order(byteOrder);
                return String.valueOf(h);
            }
        };

        /**
         * Static per-thread caches, one per digest algorithm and shared by all constants; each
         * thread builds its MessageDigest lazily on first use and reuses it afterwards, because
         * MessageDigest instances are not thread-safe.
         */
        private static final ThreadLocal<MessageDigest>	SHA1_THREAD_LOCAL	= new ThreadLocal<MessageDigest>();
        private static final ThreadLocal<MessageDigest>	SHA256_THREAD_LOCAL	= new ThreadLocal<MessageDigest>();
        private static final ThreadLocal<MessageDigest>	SHA512_THREAD_LOCAL	= new ThreadLocal<MessageDigest>();
        private static final ThreadLocal<MessageDigest>	MD5_THREAD_LOCAL	= new ThreadLocal<MessageDigest>();

        private String hashAlgorithm = null;

        HashFunctions(String algorithm) {
            this.hashAlgorithm = algorithm;
        }

        /**
         * Returns standard hash algorithm names.
         */
        public String getAlgorithm() {
            return this.hashAlgorithm;
        }

        /**
         * Provides digest using salt and various inputs.<br>
         * SHA1 and MD5 hash algorithm is deprecated<br>
         * In MURMURHASH algorithm, the salt is used as a numeric seed.
         */
        public String hash(String saltstring, String[] dataString) throws ZAUtilsException {

            // A null array is rejected, but an empty one passes and yields the digest of the salt
            // alone, or of no input at all.
            if (dataString == null) {
                throw new ZAUtilsException(ZAUErrorCode.GL006, "inputs");
            }

            MessageDigest md = getSafeHashInstance();
            byte[] outputbyte;

            synchronized (md) {
                // reset clears state left on this thread's cached digest by an earlier call that
                // threw midway, for example on a null element after some updates.
                md.reset();
                // The salt goes in first and is skipped when ZAUtils.isValid rejects it, so the
                // result then depends on the inputs only.
                if (ZAUtils.isValid(saltstring)) {
                    md.update(saltstring.getBytes());
                }
                for (String str : dataString) {
                    if (str == null) {
                        throw new ZAUtilsException(ZAUErrorCode.GL006, "One of the input passed is null");
                    }
                    md.update(str.getBytes());
                }
            }

            outputbyte = md.digest();
            // ISO-8859-1 maps each byte to one char from 0 to 255, so the raw digest survives as a
            // string of equal length, such as 32 chars for SHA-256, and getBytes(ISO_8859_1)
            // recovers the bytes.
            return new String(outputbyte, StandardCharsets.ISO_8859_1);
        }

        private MessageDigest getSafeHashInstance() throws ZAUtilsException {
            MessageDigest md = null;
            // The switch keys on the constant name, which toString returns because no constant
            // overrides it; the default branch catches any constant without a cache here.
            switch (this.toString()) {
                case "SHA1":
                    md = SHA1_THREAD_LOCAL.get();

                    if (md == null) {
                        md = getMessageDigest();
                        SHA1_THREAD_LOCAL.set(md);
                    }
                    return md;

                case "SHA256":
                    md = SHA256_THREAD_LOCAL.get();

                    if (md == null) {
                        md = getMessageDigest();
                        SHA256_THREAD_LOCAL.set(md);
                    }
                    return md;

                case "SHA512":
                    md = SHA512_THREAD_LOCAL.get();

                    if (md == null) {
                        md = getMessageDigest();
                        SHA512_THREAD_LOCAL.set(md);
                    }
                    return md;

                case "MD5":
                    md = MD5_THREAD_LOCAL.get();

                    if (md == null) {
                        md = getMessageDigest();
                        MD5_THREAD_LOCAL.set(md);
                    }
                    return md;

                default:
                    LOGGER.log(Level.INFO, "Support for {0} hash function is not provided.", hashAlgorithm);
                    throw new ZAUtilsException(ZAUErrorCode.GL001, "Unsupported hash function - " + hashAlgorithm);
            }
        }

        private MessageDigest getMessageDigest() throws ZAUtilsException {
            try {
                // Uses the JCA name, such as "SHA-256", not the constant name.
                return MessageDigest.getInstance(getAlgorithm());
            } catch (NoSuchAlgorithmException e) {
                throw new ZAUtilsException(ZAUErrorCode.GL001, e, getAlgorithm());
            }
        }
    }

    /**
     * This Enum contains various Hashed message authentication codes (HMAC) supported. HMAC uses the MAC computation algorithm, which
     * combines a hashing algorithm with the shared secret key.
     *
     */
    public enum HMAC {
        SHA1("HmacSHA1"),
        SHA256("HmacSHA256"),
        SHA512("HmacSHA512");

        private String hashAlgorithm = null;

        HMAC(String algorithm) {
            this.hashAlgorithm = algorithm;
        }

        /**
         * Returns standard HMAC algorithm.
         */
        public String getAlgorithm() {
            return this.hashAlgorithm;
        }

        /**
         * Returns HMAC enum matching the given enum name or algorithm.
         */
        public static HMAC getHMAC(String hmacName) throws ZAUtilsException {

            // Case-insensitive match on the constant name or the JCA name, so "sha256" and
            // "HmacSHA256" both give SHA256; null matches nothing and ends in GL001.
            for (HMAC hmac : HMAC.values()) {
                if (hmac.name().equalsIgnoreCase(hmacName) || hmac.getAlgorithm().equalsIgnoreCase(hmacName)) {
                    return hmac;
                }
            }
            throw new ZAUtilsException(ZAUErrorCode.GL001);
        }

        /**
         * Provides Hash-based Message Authentication Code for the data using the given key.
         */
        public byte[] hash(byte[] key, byte[] data) throws ZAUtilsException {

            // An empty key is rejected here because SecretKeySpec throws IllegalArgumentException
            // for an empty array; empty data is allowed and yields the MAC of zero bytes.
            if (key == null || key.length == 0) {
                throw new ZAUtilsException(ZAUErrorCode.GL005, "key");
            }

            if (data == null) {
                throw new ZAUtilsException(ZAUErrorCode.GL006, "data");
            }

            try {
                SecretKeySpec keySpec = new SecretKeySpec(key, hashAlgorithm);
                // A new Mac is created per call, so nothing is shared between threads or calls,
                // unlike the cached digests in HashFunctions.
                Mac mac = Mac.getInstance(hashAlgorithm);
                mac.init(keySpec);
                return mac.doFinal(data);
            } catch (NoSuchAlgorithmException e) {
                throw new ZAUtilsException(ZAUErrorCode.GL001, e, hashAlgorithm);
            } catch (InvalidKeyException e) {
                throw new ZAUtilsException(ZAUErrorCode.GL002, e);
            }
        }
    }
}
