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

/**
 * This class provides the necessary general methods that will be used in the entire project
 */

public class ZAUtils {
	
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
}
