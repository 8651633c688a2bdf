/*
 * Generates random secret keys and checks time-based one-time passwords against a shared secret.
 * Every verifyTOTP overload funnels into the byte-array and HashTypes.HMAC variant: the String
 * overloads Base32-decode the key, and the nested HMAC enum is mapped to HashTypes.HMAC by its
 * constant name. That variant validates its inputs, then asks generateTOTP for the code at each
 * time step within the allowed skew around the current instant and compares strings. generateTOTP
 * derives a counter from epoch seconds, hashes it with the key, truncates the hash to a 31-bit
 * number and reduces it to the requested digit count. All members are static and share no state.
 */
package com.zoho.iam.utils.otp;

import com.zoho.iam.utils.ZAUtils;
import com.zoho.iam.utils.ZAUtilsException;
import com.zoho.iam.utils.codec.HashTypes;
import com.zoho.iam.utils.codec.encoders.Base32;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;

public class TOTP
{
    /**
     * The length counts random bytes before encoding, so the Base32 text is longer than the length
     * passed in.
     */
    public static String generateSecretKeyAsBase32(int length) throws ZAUtilsException
    {
        return Base32.getInstance().encode(generateSecretKeyAsBytes(length));
    }

    public static byte[] generateSecretKeyAsBytes(int length) throws ZAUtilsException
    {
        // Sizes outside 1 to 1024 are rejected before any randomness is drawn. The seed below is
        // sized to the next power of two. For length 20, highestOneBit(19) is 16, shifted to 32,
        // so 32 bytes are drawn and cut to 20. For length 1, highestOneBit(0) is 0, so Math.max
        // lifts the size to 1. For length 1024, highestOneBit(1023) is 512, shifted to 1024.
        if (length <= 0 || length > 1024)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "Length can be from 1 to 1024");
        }
        
        // Seed size is rounded up to a power of two and then trimmed to the requested length
        return Arrays.copyOf(new SecureRandom().generateSeed(Math.max(1, Integer.highestOneBit((length-1)) << 1)), length);
    }

    /**
     * Only the null/empty check runs here; the rest of the validation happens in the byte-array
     * overload after decoding.
     */
    public static boolean verifyTOTP(String secretKey, HashTypes.HMAC hmac, int buffer, int timeStep, String TOTP) throws ZAUtilsException
    {
        if(!ZAUtils.isValid(secretKey))
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "Secret key is null/empty"); 
        }

        return verifyTOTP(Base32.getInstance().decode(secretKey), hmac, buffer, timeStep, TOTP);
    }
    
    /**
     * The checks run in order, so the first failing argument decides the error code. The code's
     * own length sets how many digits are generated, so an 8-digit code is compared with 8-digit
     * candidates.
     */
    public static boolean verifyTOTP(byte[] secretKey, HashTypes.HMAC hmac, int buffer, int timeStep, String TOTP) throws ZAUtilsException {
        // Checking the parameters
        if(secretKey == null || secretKey.length < 1)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "Secret key is null/empty"); 
        }
        
        if(hmac == null)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL006, "HMAC is null");
        }

        if(buffer < 0)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "Buffer should be greater than or equal to zero");
        }
        
        if(timeStep < 1)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "Timestep should be greater than zero");
        }
        
        if(!ZAUtils.isValid(TOTP))
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "TOTP is null/empty"); 
        }
        else if(!ZAUtils.isInteger(TOTP) || TOTP.startsWith("-"))
        {
            // Negative integers are not allowed
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "TOTP is either not numeric or a negative integer"); 
        }
        else if(TOTP.length() < 6)
        {
            // The code's length sets the digits, and a code of fewer than 6 digits is too easily guessed (RFC 4226)
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "TOTP should have at least 6 digits");
        }

        // Leading zeros count toward the length, which matches generateTOTP zero-padding its
        // output.
        int digits = TOTP.length();
        
        // Starting with the current instant's OTP
        Instant currentInstant = Instant.now();

        // Checking the generated OTP undergoes backward or forward timeskew
        for(int timeSkew = (-1*buffer); timeSkew <= buffer; timeSkew++)
        {
            // The loop tries 2*buffer+1 steps. With buffer 1 and timeStep 30, the candidates are
            // now-30s, now and now+30s. The first match returns at once.
            if(generateTOTP(currentInstant.plus((timeSkew * timeStep), ChronoUnit.SECONDS), secretKey, hmac, digits, timeStep).equals(TOTP))
            {
                return true;
            }
        }

        // Reached only when none of the candidate steps produced an equal string.
        return false;
    }
    
    /**
     * A null algorithm stays null, so the called overload reports it with GL006.
     */
    public static boolean verifyTOTP(String secretKey, HMAC hashAlgo, int window, int timeStep, String totp) throws ZAUtilsException {
        return verifyTOTP(secretKey, hashAlgo == null ? null : HashTypes.HMAC.getHMAC(hashAlgo.name()), window, timeStep, totp);
    }

    /**
     * Same mapping as the String overload, for callers that already hold raw key bytes.
     */
    public static boolean verifyTOTP(byte[] secretKey, HMAC hashAlgo, int window, int timeStep, String totp) throws ZAUtilsException {
        return verifyTOTP(secretKey, hashAlgo == null ? null : HashTypes.HMAC.getHMAC(hashAlgo.name()), window, timeStep, totp);
    }

    /**
     * Repeats the argument checks because this method needs digits, which verifyTOTP derives
     * rather than receives.
     */
    private static String generateTOTP(Instant instant, byte[] secretKey, HashTypes.HMAC hmac, int digits, int timeStep) throws ZAUtilsException
    {
        // Checking the parameters
        if(instant == null)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL006, "Instant instance is null");
        }
       
        if(secretKey == null || secretKey.length < 1)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "Secret key is null/empty"); 
        }
        
        if(hmac == null)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL006, "HMAC is null");
        }

        if(digits < 1)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "Digits should be greater than zero");
        }
        
        if(timeStep < 1)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "Time step should be greater than zero");
        }

        // Getting counter value
        long counter = instant.getEpochSecond() / timeStep;

        // ByteBuffer writes the counter as 8 big-endian bytes regardless of the system architecture
        byte[] hashedOTP =  hmac.hash(secretKey, ByteBuffer.allocate(8).putLong(counter).array());
        
        // The low nibble of the last hash byte picks an offset from 0 to 15. The four bytes read
        // from it therefore lie within the first 19 bytes of the hash.
        int truncatedOTPIndex = hashedOTP[hashedOTP.length-1] & 0xF;

        // The four bytes are joined big-endian into one int. Clearing the top bit keeps the result
        // non-negative before the modulo.
        int binaryOTP = (
                ((hashedOTP[truncatedOTPIndex] & 0x7F) << 24) // Masking off the most significant bit
                | ((hashedOTP[truncatedOTPIndex + 1] & 0xFF) << 16)
                | ((hashedOTP[truncatedOTPIndex + 2] & 0xFF) << 8)
                | (hashedOTP[truncatedOTPIndex + 3] & 0xFF)
        );

        // Modulo 10^digits.
        binaryOTP = binaryOTP%((int)Math.pow(10, digits));
        // With digits 6, a value of 1234567 becomes 234567, and a value of 42 becomes "000042"
        // through zero-padding.
        String OTP = String.format("%0" + digits + "d", binaryOTP);
        
        // Checks the formatted string once more before it is returned.
        if(!ZAUtils.isInteger(OTP) || OTP.startsWith("-"))
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "Generated TOTP is either not numeric or a negative integer");
        }

        return OTP;
    }

    /**
     * An enum consisting of different type of HMACs used in OTP.
     * SHA - Secure Hash
     */
    public enum HMAC {
        /**
         * Each constant carries the Java Mac algorithm name for its hash.
         */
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
            // A constant matches either its name or its algorithm string, ignoring case. For
            // example, "sha256" and "HMACSHA256" both give SHA256. A null or unknown input matches
            // nothing and ends in GL001.
            for (HMAC hmacInst : HMAC.values()) {
                if (hmacInst.name().equalsIgnoreCase(hmac) || hmacInst.getAlgorithmString().equalsIgnoreCase(hmac)) {
                    return hmacInst;
                }
            }
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL001);
        }
    }
}
