package com.zoho.iam.utils.codec.encoders;

import com.zoho.iam.utils.ZAUtilsException;
import java.util.Arrays;

public class Base32 extends Encode
{
    private static volatile Base32 base32 = null;

    // All the chars that can be in a Base32 encoded
    private static final char[] BASE32_CHARS = { 
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '2', '3','4','5','6','7' 
    };

    private static final byte MASK_5_BIT = 0b11111;
    private static final int MASK_8_BIT  = 0b11111111;

    private static final byte[] BASE32_LOOKUP = new byte[128];

    static
    {
        for (int i = 0; i < BASE32_CHARS.length; i++)
        {
           BASE32_LOOKUP[BASE32_CHARS[i]] = (byte)i;
        }
    }

    public static Base32 newInstance()
    {
        return new Base32();
    }

    public static Base32 getInstance()
    {
        if(base32 == null)
        {
            synchronized(Base32.class)
            {
                if(base32 == null)
                {
                    base32 = newInstance();
                }
            }
        }

        return base32;
    }

    @Override
    public String encode(byte[] plainTextBytes) throws ZAUtilsException 
    {
        super.encode(plainTextBytes);

        StringBuilder result = new StringBuilder(((plainTextBytes.length * 8) + 4)/5);
        int buffer = 0;
        int bitsLeft = 0;

        for(byte b : plainTextBytes)
        {
            buffer <<= 8;
            // Had to use MASK_8_BIT to convert back to unsigned int
            buffer = buffer | (b & MASK_8_BIT);
            bitsLeft += 8;

            while(bitsLeft >= 5)
            {
                // (buffer >> (bitsLeft - 5)  is to shift the buffer to the values to the right side of the buffer.
                // Say, assuming bitsLeft is 12 then >> (12 - 5) will move the exact 5 bits to the right of the buffer.
                result.append(BASE32_CHARS[(buffer >> (bitsLeft - 5)) & MASK_5_BIT]);
                bitsLeft -= 5;
            }
        }

        if(bitsLeft > 0)
        {
            result.append(BASE32_CHARS[(buffer << (5 - bitsLeft)) & MASK_5_BIT]);
        }
        
        // Adding = padding so that the encoded length is a multiple of 8.
        if(result.length()%8 != 0)
        {
            result.append(String.format("%0" + (8 - result.length() % 8) + "d", 0).replace('0', '='));
        }


        return result.toString();
    }

    @Override
    public byte[] decode(String encodedText) throws ZAUtilsException {
        return decode(encodedText,false);
    }

    public byte[] decode(String encodedText, boolean ignoreExtraChars) throws ZAUtilsException 
    {
        super.decode(encodedText);

        // Passing in encoded bytes that is not modulus of 8 is also prohibited by Base32
        if(!ignoreExtraChars && encodedText.length()%8 != 0)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL004, "The encoded text must be a multiple of 8 for Base32 decoding");
        }

        byte[] textBytes = encodedText.toUpperCase().getBytes();
        // inital byte size as base32 encoded string bytes 5/8
        byte[] result = new byte[textBytes.length * 5 / 8];

        int resultIndex  = 0;
        int buffer = 0;
        int bitsLeft = 0;
        for(byte textByte : textBytes)
        {
            // '=' marks the start of the padding
            if(textByte == '=')
            {
                break; // Break as there cannot be characters after '='
            }
            
            byte textByteIndex = textByte < 0 ? 0 : BASE32_LOOKUP[textByte];

            if(textByteIndex == 0 && textByte != 'A') 
            {
                if(!ignoreExtraChars)
                {
                    throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL010, (char)textByte + "");
                }

                continue;
            }

            buffer <<= 5;
            buffer = buffer | textByteIndex;
            bitsLeft += 5;

            if(bitsLeft >= 8)
            {
                result[resultIndex++] = (byte)((buffer >> (bitsLeft - 8)) & MASK_8_BIT);
                bitsLeft -= 8;
            }
        }

        return Arrays.copyOf(result, resultIndex);
    }
}
