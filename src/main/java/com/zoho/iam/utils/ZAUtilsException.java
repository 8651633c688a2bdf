/*
 * Checked exception that carries a ZAUErrorCode and an optional info text. Its message is the
 * code's description, then ": ", then the info. Constructors that take another exception chain it
 * as the cause. The code and info stay readable through getErrorType and getInfo.
 */
package com.zoho.iam.utils;

/**
 * This class holds the general exceptions and error codes that will be used in the entire project
 */

public class ZAUtilsException extends Exception
{
	private final ZAUErrorCode exceptionType;
	private final String info;
	
	public ZAUtilsException(ZAUErrorCode type)
	{
		super(type.getDescription());
		this.exceptionType = type;
		this.info = null;
	}
	
	public ZAUtilsException(ZAUErrorCode type, String info)
	{
		// With GL005 and info "fileName", the message reads "Empty/Null value: fileName". A null
		// info puts the word null after the colon.
		super(type.getDescription() + ": " + info);
		this.exceptionType = type;
		this.info = info;
	}
	
	public ZAUtilsException(ZAUErrorCode type, Exception exception_to_chain)
	{
		// The info becomes the message of the innermost cause, so callers see the low-level reason
		// without walking the chain. A null exception leaves info null.
		this(type, (exception_to_chain != null ? getRootExceptionMsg(exception_to_chain) : null));
		this.initCause(exception_to_chain);
	}
	public ZAUtilsException(ZAUErrorCode type, Exception exception_to_chain, String info)
	{
		// Here the caller's info is kept and the exception is only attached as the cause, so its
		// message does not appear in getMessage.
		this(type, info);
		this.initCause(exception_to_chain);
	}
	public ZAUErrorCode getErrorType()
	{
		return this.exceptionType;
	}
	public String getInfo()
	{
		return this.info;
	}
	/**
	 * Each constant maps to a fixed description that becomes the message prefix. Codes are grouped
	 * by their letter prefix.
	 */
	public enum ZAUErrorCode
	{
		SAML001 ("Decryption failed"),
		SAML002 ("NameID not found"),
        SAML003("Exception occured during signature verification"),
		GL001 ("Invalid algorithm used"),
		GL002 ("Invalid key used"),
		GL003 ("Invalid provider used"),
		GL004 ("Invalid value used"),
		GL005 ("Empty/Null value"),
		GL006 ("Null value found"),
		GL007 ("Signing process failed"),
		GL008 ("Exception occured during signature verification"),
		GL009 ("Exception occured during generating certificate"),
		GL010 ("Invalid BaseN character"),
		GL011 ("Conversion Failed"),
		GL012 ("Properties not initialized"),
		IO001 ("File not found"),
		IO002 ("IOException occurred while reading stream"),
		IO003 ("IOException occurred while writing stream"),
		IO004 ("IOException occurred while copying stream"),
		IO005 ("IOException occurred while closing stream"),
		IP001 ("Invalid IP"),
		HTTP001("Invalid URI"),
		HTTP002 ("Invalid protocol"),
		HTTP003 ("I/O Exception occurred during HTTP(s) connection"),
		HTTP004 ("Invalid response code"),
		HTTP005 ("Invalid host"),
		HTTP006 ("Connection timeout");
		private final String description ;
		private ZAUErrorCode(String description)
		{
			this.description = description;
		}
		public String getDescription()
		{
			return description;
		}
	}
	public static String getRootExceptionMsg(Exception exception)
	{
		if(exception == null)
		{
			return null;
		}
		Exception e = exception;
		// Follows getCause down to the innermost throwable and returns its message, which may
		// itself be null.
		while(e.getCause() != null)
		{
			e = (Exception) e.getCause();
		}
		return e.getMessage();
	}
}
