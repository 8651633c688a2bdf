/*
 * Static helpers used across the project: checking values for presence, checking numeric and URI
 * form, parsing UTC timestamps, and generating symmetric keys and key pairs. isValid is the shared
 * presence test, and the other methods here and the io classes call it before doing any work.
 * Failures come back as ZAUtilsException with an error code, never as a null result.
 */
package com.zoho.iam.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.KeyGenerator;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

/**
 * This class provides the necessary general methods that will be used in the entire project
 */

public class ZAUtils {

    private static final Logger LOGGER = Logger.getLogger(ZAUtils.class.getName());
    private static final char[] BASE32_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();
    private static final byte MASK = 31;
    private static final byte[] BASE32_LOOKUP = new byte[128];

    static {
        for (int i = 0; i < BASE32_CHARS.length; i++) {
            BASE32_LOOKUP[BASE32_CHARS[i]] = (byte) i;
        }
    }

	
	/**
	 * Parse date
	 * @param dateStr Date as String
	 * @return Date
	 * @throws ZAUtilsException If data is null/empty or the format specified by the incoming date/format is not supported
	 */
	public static Date parseDate(String dateStr) throws ZAUtilsException
	{
		// Null, empty, or the text "null" in any case with surrounding spaces is rejected with
		// GL005 before any parsing starts.
		if(!isValid(dateStr))
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "Data passed is null/empty");
        }    
		try
		{
			// A new formatter is built on each call because SimpleDateFormat keeps mutable parse
			// state and cannot be shared between threads. The pattern with milliseconds is tried
			// first.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	    	// Pinned to UTC so that the literal Z suffix is read as UTC and not as the JVM's
	    	// default zone.
	    	sdf.setTimeZone (TimeZone.getTimeZone (ZoneOffset.UTC));
	    	return sdf.parse(dateStr);
		}
		catch(ParseException pE)
		{
			// Fallback for timestamps without the fractional-second part. The first ParseException
			// is dropped, and only this second failure is reported, as GL004 with the input text
			// in the message.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	    	sdf.setTimeZone (TimeZone.getTimeZone (ZoneOffset.UTC));
	    	try
			{
	    		return sdf.parse(dateStr);
			}
			catch(ParseException exp)
			{
				String err_msg = "Unsupported date format used - "+dateStr;
				throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, exp, err_msg);
			}
		}
	}
	
	/**
	 * Checks that the object is non-null, not empty and not the text "null"
	 * @param object Object to check
	 * @return boolean
	 */
	public static boolean isValid(Object object)
	{
		// Collections and maps count as valid only when they hold at least one element, and their
		// toString is never examined.
		if (object instanceof Collection)
		{
			return object != null && !((Collection<?>) object).isEmpty();
		}
		if (object instanceof Map)
		{
			return object != null && !((Map<?,?>) object).isEmpty();
		}
		
		// For any other object, the trimmed toString must not equal "null" ignoring case, and a
		// String must not be exactly empty. Only the "null" test trims, so a blank string such as
		// three spaces still passes.
		return object != null && !object.toString().trim().equalsIgnoreCase("null") && !object.equals("");
	}
	
	/**
	 * Checks whether the string parses as an int
	 * @param str String to check
	 * @return boolean
	*/
	public static boolean isInteger(String str)
	{
	    try
	    {
	        // A null text, or an out-of-range one such as 2147483648, throws
	        // NumberFormatException, so the result is false. That same 2147483648 passes isLong.
	        Integer.parseInt(str);
	        return true;
	    } 
	    catch (NumberFormatException e) 
	    {
	        return false;
	    }
	}
	
	/**
	 * Checks whether the string parses as a long
	 * @param str String to check
	 * @return boolean
	*/
	public static boolean isLong(String str)
	{
	    try
	    {
	        // Only an optional leading sign followed by decimal digits is accepted, so spaces or a
	        // decimal point give false.
	        Long.parseLong(str);
	        return true;
	    } 
	    catch (NumberFormatException e) 
	    {
	        return false;
	    }
	}
	
	/**
	 * Checks that the string is a URI with both a scheme and a host
	 * @param str String to check
	 * @return boolean
	 */
	public static boolean isValidURI(String str)
	{
		if(!isValid(str))
		{
			return false;
		}
		
		try 
		{
	        URI uri = new URI(str);
	        // Both a scheme and a host must be present. A relative path like /a/b, or a mailto:
	        // address, which has no host, parses but is still rejected.
	        return isValid(uri.getScheme()) && isValid(uri.getHost());
	    }
		catch (URISyntaxException ex) 
		{
	        return false;
	    }
	}
	
	/**
	 * Generate secret key
	 * @param algorithm Algorithm to use
	 * @return byte[]
	 * @throws ZAUtilsException If algorigthm not correct or algorithm is null
	 */
	public static byte[] generateKey(String algorithm) throws ZAUtilsException
	{
		if(!isValid(algorithm))
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "algorithm");
		}
		
		KeyGenerator keyGen;
		
		try
		{
			// An unknown algorithm name is reported as GL001 with the name as info.
			keyGen = KeyGenerator.getInstance(algorithm);
		}
		catch(NoSuchAlgorithmException nsaE)
		{
			throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL001, nsaE, algorithm);
		}
		// The generator is never initialized, so the key uses the provider's default size and
		// randomness. The key's encoded bytes are returned.
		return keyGen.generateKey().getEncoded();
	}
	
	/**
	 * Generate keypair for asymmetric encryption/signing
	 * @param algorithm Algorithm
	 * @param keyLength Length at which key is to be generated
	 * @return KeyPair
	 * @throws ZAUtilsException If algorithm is not supported, key is not a positive power of 2 (>=512)
	 */
	public static KeyPair generateKeyPair(String algorithm, int keyLength) throws ZAUtilsException
	{
		// A null, empty or "null" algorithm falls back to RSA.
		algorithm = (isValid(algorithm) ? algorithm : "RSA");
		// A power of two has exactly one bit set, so n & (n - 1) is zero only for powers of two.
		// For example, 2048 & 2047 is 0 and passes, while 1536 & 1535 is 1024 and fails. Values
		// below 512, including negatives, are rejected by the first test.
		if (keyLength < 512 || ((keyLength & (keyLength - 1)) != 0)) 
		{
	        throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL002, "Key length must be a positive power of 2 (>=512)");
	    }

	    KeyPairGenerator keyGen;
	    try
	    {
	        keyGen = KeyPairGenerator.getInstance(algorithm);
	        keyGen.initialize(keyLength, new SecureRandom());

	        return keyGen.generateKeyPair();
	    } 
	    catch (NoSuchAlgorithmException nsaE) 
	    {
	        throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL001, nsaE, algorithm);
	    }
	}

    /**
     * Do encode data using deflater and Base64.
     *
     * @param data The data to be encoded
     * @return {@link String} The encoded data
     * @throws ZAUtilsException thrown when the invalid data is provided-Exact
     * ZAUErrorCode will be given.
     * @throws IOException thrown when DeflaterOutputStream is wrong.
     */
    public static String doDeflateBase64Encode(String data) throws ZAUtilsException, IOException {
        if (!isValid(data)) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "Data passed is null/empty");
        }
        ByteArrayOutputStream finalOut = new ByteArrayOutputStream();
        Deflater compresser = new Deflater(8, true);
        DeflaterOutputStream outStream = new DeflaterOutputStream(finalOut, compresser);
        outStream.write(data.getBytes(StandardCharsets.UTF_8));
        outStream.finish();
        compresser.end();
        return Base64.getEncoder().encodeToString(finalOut.toByteArray());
    }

    /**
     * Do decode data using Base64 and inflater.
     *
     * @param data The data to be decoded
     * @return {@link String} The decoded data
     * @throws ZAUtilsException thrown when the invalid data is provided-Exact
     * ZAUErrorCode will be given.
     */
    public static String doBase64DecodeInflate(String data) throws ZAUtilsException {
        if (!isValid(data)) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "Data passed is null/empty");
        }
        byte[] deflatedData = Base64.getDecoder().decode(data);
        ByteArrayOutputStream out = null;
        InflaterOutputStream outputstream = null;
        Inflater decompresser = new Inflater(true);
        try {
            out = new ByteArrayOutputStream();
            outputstream = new InflaterOutputStream(out, decompresser);
            outputstream.write(deflatedData, 0, deflatedData.length);
            outputstream.finish();
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            LOGGER.log(Level.INFO, "Exception while inflating ", ex);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    LOGGER.log(Level.FINE, null, e);
                }
            }
            if (outputstream != null) {
                try {
                    outputstream.close();
                } catch (Exception e) {
                    LOGGER.log(Level.FINE, null, e);
                }
            }
            decompresser.end();
        }
        return new String(deflatedData);
    }

    /**
     * Do URL encode with UTF-8 encoding for given data.
     *
     * @param data The data to be encoded
     * @return {@link String} The encoded data
     * @throws ZAUtilsException thrown when the invalid data is provided-Exact
     * ZAUErrorCode will be given.
     * @throws UnsupportedEncodingException thrown when unsupported encoding.
     */
    public static String urlEncoder(String data) throws ZAUtilsException, UnsupportedEncodingException {
        if (!isValid(data)) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "Data passed is null/empty");
        }
        return URLEncoder.encode(data, StandardCharsets.UTF_8.toString());
    }

    /**
     * Do to whether the specified value is numeric
     *
     * @param value The specified value to check
     * @return boolean that indicates whether the value is numeric or not
     */
    public static boolean isNumeric(String value) {
        try {
            Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    public static String base32Encode(String str) {
        return base32Encode(str.getBytes());
    }

    public static String base32Encode(byte[] byteArray) {
        byte index;
        int bitsLeft;
        int buffer;

        // StringBuilder is more efficient than StringBuffer, but StringBuffer is thread-safe
        StringBuilder base32 = new StringBuilder((byteArray.length * 8 + 4) / 5);

        // Emit one character for every 5 accumulated bits
        buffer = 0;
        bitsLeft = 0;
        for (byte oneByte : byteArray) {
            buffer = (buffer << 8) | (oneByte & 0xFF);
            bitsLeft += 8;

            while (bitsLeft >= 5) {
                index = (byte) ((buffer >> (bitsLeft - 5)) & MASK);
                base32.append(BASE32_CHARS[index]);
                bitsLeft -= 5;
            }
        }
        if (bitsLeft > 0) {
            index = (byte) ((buffer << (5 - bitsLeft)) & MASK);
            base32.append(BASE32_CHARS[index]);
        }

        //Pad with "=" until the size is multiple of 8
        int padding = (8 - (base32.length() % 8)) % 8;
        if (padding > 0) {
            base32.append(
                    String.format("%0" + padding + "d", 0).replace('0', '=')
            );
        }
        return base32.toString();
    }

    public static byte[] base32Decode(String str) throws ZAUtilsException {
        int buffer;
        byte bitsLeft;
        byte[] byteArray = str.toUpperCase().getBytes();
        // use same builder as encoder
        StringBuilder decoded = new StringBuilder(byteArray.length * 5 / 8);
        buffer = 0;
        bitsLeft = 0;

        for (byte currChar : byteArray) {

            if (currChar == '=') {
                // padding reached, we are done
                break;
            }

            byte b = currChar < 0 ? 0 : BASE32_LOOKUP[currChar];
            if ((b == 0) && (currChar != 'A')) {
                throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL010, String.valueOf((char) currChar));
            }

            buffer = (buffer << 5) | (b);
            bitsLeft += 5;
            if (bitsLeft >= 8) {
                byte decodedByte = (byte) (buffer >> (bitsLeft - 8) & 0xFF);
                decoded.append((char) (decodedByte & 0xFF));
                bitsLeft -= 8;
            }
        }
        // each char holds one byte value 0-255, so map it back one-to-one
        return decoded.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}