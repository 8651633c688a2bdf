package com.zoho.iam.utils.otp;

import com.zoho.iam.utils.ZAUtils;
import com.zoho.iam.utils.ZAUtilsException;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TOTP {

    /**
     * Do generate secret key in Base32 format
     *
     * @param length The actual length of the byte array
     * @return {@link String} The secret key in Base32 format.
     * @throws ZAUtilsException thrown when the invalid data is provided-Exact ZAUErrorCode will be given.
     */
    public static String generateSecretKeyAsBase32(int length) throws ZAUtilsException {
        return ZAUtils.base32Encode(generateSecretKeyAsBytes(length));
    }

    /**
     * Do generate secret key in Byte format.
     *
     * @param length The actual length of the byte array
     * @return Byte array - The secret key in Byte format
     * @throws ZAUtilsException thrown when the invalid data is provided-Exact ZAUErrorCode will be given.
     */
    public static byte[] generateSecretKeyAsBytes(int length) throws ZAUtilsException {
        if (length < 1) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "Length should be greater than zero");
        }
        final var random = new SecureRandom();
        return random.generateSeed(length);
    }

    /**
     * Do method for verifying the specified TOTP with the help of secret key.
     *
     * @param secretKey  - The secret key in Base32 format-It internally converted into byte format
     * @param hashAlgo   - The value of HMAC
     * @param window     Which window value will be used to find diff otps
     * @param timeStep   The valid time duration of the otp
     * @param totp       The specified otp which will be verified
     * @return boolean that indicates whether the totp is verified or not
     * @throws ZAUtilsException thrown when the invalid data is provided-Exact ZAUErrorCode will be given.
     */
    public static boolean verifyTOTP(String secretKey, HMAC hashAlgo, int window, int timeStep, String totp) throws ZAUtilsException {
        if (!ZAUtils.isValid(secretKey)) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "Secret key is null/empty");
        }
        return verifyTOTP(ZAUtils.base32Decode(secretKey), hashAlgo, window, timeStep, totp);
    }

    /**
     * Verifies the specified TOTP with the help of secret key.
     *
     * @param secretKey  The secret key used to generate TOTP
     * @param hashAlgo   The value of HMAC
     * @param window     Which window value will be used to find diff otps
     * @param timeStep   The valid time duration of the otp
     * @param totp       The specified otp which will be verified
     * @return boolean that indicates whether the totp is verified or not
     * @throws ZAUtilsException thrown when the invalid data is provided-Exact ZAUErrorCode will be given.
     */
    public static boolean verifyTOTP(byte[] secretKey, HMAC hashAlgo, int window, int timeStep, String totp) throws ZAUtilsException {
        if (secretKey == null || secretKey.length < 1) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "Secret key is null/empty");
        }
        if (hashAlgo == null) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL006, "HMAC is null");
        }
        if (window < 0) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "Buffer should be greater than or equal to zero");
        }
        if (timeStep < 1) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "Timestep should be greater than zero");
        }
        if (!ZAUtils.isValid(totp)) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "TOTP is null/empty");
        }
        if (!ZAUtils.isNumeric(totp)) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "TOTP is not numeric");
        }
        var tarDiff = -1 * window;
        var currentInstant = Instant.now();

        final var digits = totp.length();

        while (tarDiff <= window) {
            var totpCompute = TOTP.generateTOTP(currentInstant.plus(tarDiff * timeStep, ChronoUnit.SECONDS), secretKey, hashAlgo, digits, timeStep);
            if (totpCompute.equals(totp)) {
                return true;
            }
            tarDiff += 1;
        }

        return false;
    }

    /**
     * Generates TOTP value for the given data.
     *
     * @param instant    Current instant to generate TOTP
     * @param key        The secret key- which is internally used to encrypt the data
     * @param hashAlgo   The HMAC value which is used encrypt the data
     * @param digits     The length of otp
     * @param timeStep   The valid time duration of the otp
     * @return String that contains the genereated TOTP
     * @throws ZAUtilsException thrown when the invalid data is provided-Exact ZAUErrorCode will be given.
     */
    private static String generateTOTP(Instant instant, byte[] key, HMAC hashAlgo, int digits, int timeStep) throws ZAUtilsException {

        if (instant == null) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL006, "Instant instance is null");
        }
        if (key == null || key.length < 1) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "Secret key is null/empty");
        }
        if (hashAlgo == null) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL006, "HMAC is null");
        }
        if (digits < 1) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "Digits should be greater than zero");
        }
        if (timeStep < 1) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "Time step should be greater than zero");
        }

        try {
            long tar = (instant.getEpochSecond()) / timeStep;

            byte[] tarBytes = ByteBuffer.allocate(8).putLong(tar).array();

            var secretKeySpec = new SecretKeySpec(key, hashAlgo.getAlgorithmString());

            Mac mac = Mac.getInstance(hashAlgo.getAlgorithmString());
            mac.init(secretKeySpec);
            byte[] macBytes = mac.doFinal(tarBytes);

            //Calculate the value
            int offset = macBytes[macBytes.length - 1] & 0xf;
            int totpDigits = (((macBytes[offset] & 0x7f) << 24) | ((macBytes[offset + 1] & 0xff) << 16)
                    | ((macBytes[offset + 2] & 0xff) << 8) | (macBytes[offset + 3] & 0xff)) % (int) (Math.pow(10, digits));

            //Append zeroes to the result
            var totp = String.format("%0" + digits + "d", totpDigits);
            if (!ZAUtils.isNumeric(totp)) {
                throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "Generated TOTP is not numeric");
            }
            return totp;
        } catch (NoSuchAlgorithmException e) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL001);
        } catch (InvalidKeyException e) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL002);
        }
    }

    /**
     * An enum consisting of different type of HMACs used in OTP.
     * SHA - Secure Hash
     */
    public enum HMAC {
        SHA1("HmacSHA1"),
        SHA256("HmacSHA256"),
        SHA512("HmacSHA512");

        private String hashAlgorithm = null;

        HMAC(String hashAlgorithm) {
            this.hashAlgorithm = hashAlgorithm;
        }

        public String getAlgorithmString() {
            return hashAlgorithm;
        }

        /**
         * Gets HMAC from the given string input
         *
         * @param hmac The string value of HMAC type
         * @return HMAC The HMAC instance
         * @throws ZAUtilsException thrown if invalid HMAC passed
         */
        public static HMAC getHMAC(String hmac) throws ZAUtilsException {
            for (HMAC hmacInst : HMAC.values()) {
                if (hmacInst.name().equalsIgnoreCase(hmac) || hmacInst.getAlgorithmString().equalsIgnoreCase(hmac)) {
                    return hmacInst;
                }
            }
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL001);
        }
    }

}
