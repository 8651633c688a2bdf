package com.zoho.iam.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

/**
 * The class that holds the logic for ZAUtils apis
 */
public class ZAUtils {

    private static final Logger LOGGER = Logger.getLogger(ZAUtils.class.getName());
    private static final char[] BASE32_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();
    private static final byte MASK = 31;
    private static final byte[] BASE32_LOOKUP = new byte[128];

    static {
        for (int i = 0; i < BASE32_CHARS.length; i++) {
            BASE32_LOOKUP[(int) BASE32_CHARS[i]] = (byte) i;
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
        outStream.write(data.getBytes(Charset.forName(StandardCharsets.UTF_8.toString())));
        outStream.finish();
        return new String(Base64.getEncoder().encodeToString(finalOut.toByteArray()));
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
        try {
            Inflater decompresser = new Inflater(true);
            out = new ByteArrayOutputStream();
            outputstream = new InflaterOutputStream(out, decompresser);
            outputstream.write(deflatedData, 0, deflatedData.length);
            outputstream.finish();
            return new String(out.toByteArray());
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
     * Do parse date string on different format and return Date object.
     *
     * @param dateString The date as string which will be parsed
     * @return {@link Date} Date object
     * @throws ZAUtilsException thrown when the invalid data is provided-Exact
     * ZAUErrorCode will be given.
     * @throws ParseException thrown when the wrong date string is provided.
     */
    public static Date parseDate(String dateString) throws ZAUtilsException, ParseException {
        if (!isValid(dateString)) {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL005, "Data passed is null/empty");
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
            return sdf.parse(dateString);
        } catch (ParseException e) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone(ZoneOffset.UTC));
            return sdf.parse(dateString);
        }

    }

    /**
     * Do to check value is valid or not
     *
     * @param value The value to check
     * @return boolean that indicates whether the value is valid or not
     */
    public static boolean isValid(Object value) {
        return value != null && !value.toString().equalsIgnoreCase("null") && !value.equals("");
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
        int digit;
        int currByte;

        // StringBuilder is more efficient than StringBuffer, but StringBuffer is thread-safe
        StringBuilder base32 = new StringBuilder((byteArray.length * 8 + 4) / 5);

        // Emit one character for every 5 accumulated bits
        currByte = 0;
        digit = 0;
        for (byte oneByte : byteArray) {
            currByte = (currByte << 8) | (oneByte & 0xFF);
            digit += 8;

            while (digit >= 5) {
                index = (byte) ((currByte >> (digit - 5)) & MASK);
                base32.append(BASE32_CHARS[index]);
                digit -= 5;
            }
        }
        if (digit > 0) {
            index = (byte) ((currByte << (5 - digit)) & MASK);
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
        int lookup;
        byte offset;
        byte[] byteArray = str.toUpperCase().getBytes();
        // use same builder as encoder
        StringBuilder base32 = new StringBuilder(byteArray.length * 5 / 8);
        lookup = 0;
        offset = 0;

        for (byte currChar : byteArray) {

            if (currChar == '=') {
                // padding reached, we are done
                break;
            }

            byte b = BASE32_LOOKUP[(int) currChar];
            if ((b == 0) && (currChar != 'A')) {
                throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL009, String.valueOf(currChar));
            }

            lookup = (lookup << 5) | (b);
            offset += 5;
            if (offset >= 8) {
                byte index = (byte) (lookup >> (offset - 8) & 0xFF);
                base32.append((char) (index & 0xFF));
                offset -= 8;
            }
        }
        // each char holds one byte value 0-255, so map it back one-to-one
        return base32.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
}
