/*
 * Checked exception that carries a short error code and a description. The description comes from
 * a static code-to-text table, from the caller, or from the message of a wrapped throwable. The
 * table is filled once by the static initializer when the class loads. The one-argument
 * constructor and the static getErrorDescription both read that table. getMessage joins the code
 * and the description, so after the no-argument constructor both appear as null in the text.
 */
package com.zoho.iam.atom;

import java.util.Hashtable;

public class APIException extends Exception {

	private static final long serialVersionUID = -7253048730862681511L;
	
	private String errorCode;
	
	private String errorDesc;		
	
	public APIException() {
		
	}
	
	/**
	 * Looks up the description in the table. An unknown code gets the fallback text from
	 * getErrorDescription(String), never null. A null code throws NullPointerException, because
	 * Hashtable.get rejects null keys.
	 */
	public APIException(String errorCode) {
		this.errorCode = errorCode;
		this.errorDesc = getErrorDescription(errorCode);
	}
	
	public APIException(String errorCode, String errorDesc) {
		this.errorCode = errorCode;
		this.errorDesc = errorDesc;
	}

	/**
	 * The cause's message becomes the description, so it is null when the cause has no message. A
	 * null e passes super but then throws NullPointerException on getMessage.
	 */
	public APIException(String errorCode, Throwable e) {
		super(e);
		this.errorCode = errorCode;
		this.errorDesc = e.getMessage();
	}
	
	public String getErrorCode() {
		return this.errorCode;
	}
	
	/**
	 * Example: new APIException(U101).getMessage() returns "Error:U101:User not found". With the
	 * no-argument constructor it returns "Error:null:null".
	 */
	public String getMessage() {
		return "Error:"+this.errorCode+":"+this.errorDesc ;
	}

	/**
	 * Shared by every instance and by the static lookup. It is written only in the static block
	 * below, during class initialization, and only read afterwards.
	 */
	private static Hashtable<String, String> errorDescriptionHash = new Hashtable<String, String>();

	public static final String U101 = "U101";
	public static final String U102 = "U102";
	public static final String U103 = "U103";
	public static final String U104 = "U104";
	public static final String U105 = "U105";
	public static final String U106 = "U106";
	public static final String U107 = "U107";
	public static final String U108 = "U108";
	public static final String U109 = "U109";
	public static final String U110 = "U110";
	public static final String U111 = "U111";
	public static final String U112 = "U112";
	public static final String U113 = "U113";
	public static final String U114 = "U114";
	public static final String U115 = "U115";
	
	public static final String O101 = "O101";
	public static final String O102 = "O102";
	public static final String O103 = "O103";
	public static final String O104 = "O104";
	
	public static final String G101 = "G101";
	public static final String G102 = "G102";
	public static final String G103 = "G103";
	
	public static final String GM101 = "GM101";
	public static final String GM102 = "GM102";
	public static final String GM103 = "GM103";
	public static final String GM104 = "GM104";
	
	public static final String API100 = "API100";
	public static final String API101 = "API101";
	public static final String API102 = "API102";
	public static final String API103 = "API103";
	public static final String API104 = "API104";
	public static final String API105 = "API105";
	public static final String API106 = "API106";
	public static final String API107 = "API107";
	public static final String API108 = "API108";
	public static final String API109 = "API109";
	

	/**
	 * Declared apart from the other U codes, but registered in the same table below with the rest.
	 */
	public static final String U116 = "U116";
	
	
	
	static {
		errorDescriptionHash.put(U101, "User not found");
		errorDescriptionHash.put(U102, "Email address not found");
		errorDescriptionHash.put(U103, "Invalid user name");
		errorDescriptionHash.put(U104, "Invalid Email ID");
		errorDescriptionHash.put(U105, "User name already taken");
		errorDescriptionHash.put(U106, "Email address already registered");
		errorDescriptionHash.put(U107, "Invalid user object specifed");
		errorDescriptionHash.put(U108, "Invalid ticket");
		errorDescriptionHash.put(U109, "Invalid User IDs list");
		errorDescriptionHash.put(U110, "Invalid Email ID or Password");
		errorDescriptionHash.put(U111, "Remote Account Creation failed");
		errorDescriptionHash.put(U112, "@zoho.com mail id cannot be added");
		errorDescriptionHash.put(U113, "Either username or email address is mandatory for registration");
		errorDescriptionHash.put(U114, "Terms and conditions were not accepted");
		errorDescriptionHash.put(U115, "User Invited to Org");
		
		
		errorDescriptionHash.put(O101, "Domain name cannot be null");
		errorDescriptionHash.put(O102, "No such domain");
		errorDescriptionHash.put(O103, "Org Domain is not yet verified");
		errorDescriptionHash.put(O104, "Org Domain Not added");
		
		
		
		errorDescriptionHash.put(G101, "Invalid group name");
		errorDescriptionHash.put(G102, "Invalid Group members");
		errorDescriptionHash.put(G103, "Group name already exists");
		
		
		errorDescriptionHash.put(GM101, "Invalid Group Member");
		errorDescriptionHash.put(GM102, "Member is not part of this Organization");
		errorDescriptionHash.put(GM103, "Policy doesn't support to add non org users");
		errorDescriptionHash.put(GM104, "Member's org policy doesn't allow to add in the group");
		
		errorDescriptionHash.put(API100, "Operation not allowed. Authorization failed");
		errorDescriptionHash.put(API101, "API not enabled");
		errorDescriptionHash.put(API102, "Error occured");
		errorDescriptionHash.put(API103, "Invalid content type specified");
		errorDescriptionHash.put(API104, "Invalid authorization header");
		errorDescriptionHash.put(API105, "IP not allowed for API Invocation");
		errorDescriptionHash.put(API106, "APIKEY is invalid. APIKEY should be renewed.");
		errorDescriptionHash.put(API107, "Unsupported API.");
		errorDescriptionHash.put(API108, "Validation failed");
		errorDescriptionHash.put(API109,"Unsupported characters found");
		
		errorDescriptionHash.put(U116, "Unsupported password hashing algorithm. Supported algorithms - MD5, SHA-1, SHA-256 and SHA-512.");
	
	}
	
	public String getErrorDescription() {
		return this.errorDesc;
	}

	/**
	 * Reads the table twice: once to test for an entry and once to return it. For an unknown code
	 * such as "X1", the result is the fallback sentence with "X1" appended directly, with no space
	 * before it.
	 */
	public static String getErrorDescription(String errorCode) {
		if (errorDescriptionHash.get(errorCode) != null) {
			return errorDescriptionHash.get(errorCode);
		}
		return "No description Available for the specific errorCode" + errorCode;
	}

}
