/*
 * Base for codecs: encode and decode only reject null input with a GL006 error naming the
 * argument, then return null, so subclasses such as Base32 call them first for the null check and
 * then do the real conversion.
 */
package com.zoho.iam.utils.codec.encoders;

import com.zoho.iam.utils.ZAUtilsException;

import java.nio.charset.Charset;

public abstract class Encode
{
    public String encode(byte[] plainTextBytes) throws ZAUtilsException
    {
        if(plainTextBytes == null)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL006, "plainTextBytes");
        }

        // Null means no conversion was done here; an override supplies the output.
        return null;
    }

    public byte[] decode(String encodedText) throws ZAUtilsException
    {
        if(encodedText == null)
        {
            throw new ZAUtilsException(ZAUtilsException.ZAUErrorCode.GL006, "encodedText");
        }

        return null;
    }

    public Charset getDefaultCharset()
    {
        return Charset.defaultCharset();
    }
}
