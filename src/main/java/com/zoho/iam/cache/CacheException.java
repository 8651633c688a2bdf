/*
 * Checked exception for the cache layer that carries an IAMCacheErrorCode, optional extra text
 * and, optionally, a cause. The one-argument constructors map to the general codes G101, G102 and
 * G103. getMessage joins code, description, info and cause text into one string.
 */
package com.zoho.iam.cache;

public class CacheException extends Exception{

	private static final long serialVersionUID = -7197834030156443419L;
	private IAMCacheErrorCode errorCode;
	private String info;
	private boolean hasException=false;
	
	/**
	 * The overload is picked by the argument's static type, so a RuntimeException held in an
	 * Exception variable gets G102, not G101.
	 */
	public CacheException(RuntimeException je) {
		this(IAMCacheErrorCode.G101, je);
	}
	public CacheException(Exception e) {
		this(IAMCacheErrorCode.G102, e);
	}
	public CacheException(String message) {
		this(IAMCacheErrorCode.G103, message);
	}

	public CacheException(IAMCacheErrorCode errorCode) {
		this(errorCode, (String)null);
	}
	
	public CacheException(IAMCacheErrorCode errorCode, String info) {
		super(errorCode.getDescription());
		this.errorCode = errorCode;
		this.info = info;
		
	}
	
	/**
	 * Uses the cause-based super constructor, so super.getMessage() later returns the cause's
	 * toString rather than the code description.
	 */
	public CacheException(IAMCacheErrorCode errorCode, Throwable e) {
		this(errorCode, e, null);
	}
	
	public CacheException(IAMCacheErrorCode errorCode, Throwable e, String info) {
		super(e);
		this.hasException = true;
		this.errorCode = errorCode;
		this.info = info;
	}
	
	public static enum IAMCacheErrorCode {
		G101("General Runtime Error"),
		G102("General Error"),
		G103("General Cache Error"),
		C101("Cache not inited"),
		C102("Cache Pool Name not valid"),
		C103("Cache Handler not inited"),
		C104("Cache Cluster Not found"),
		C105("Not able to get Connection"),
		CC101("Cache implementation not done properly"),
		CC102("ClusterHash should not be null"), 
		CC103("No Range matches the specific key"), 
		CP101("Could not get a resource since the pool is exhausted"),
		CP102("Could not get a resource from the pool"),
		CP103("Could not return resource to the pool"),
		CP104("Could not return broken resource to the pool"),
		CP105("Could not destroy pool"),
		CP106("Error when adding object to pool"),
		CK101("Invalid Cache Key"),
		T101("Query Limit exceeded"),
		RSG101("Redis Stream Group already present");

		private String desc;
		IAMCacheErrorCode(String desc){
			this.desc=desc;
		}
		public String getDescription(){
			return this.desc;
		}
		
	}
	
	/**
	 * Joins code, description, info and cause text with colons. For example, CC101 with no info or
	 * cause gives "CC101:Cache implementation not done properly", and the String constructor with
	 * "boom" gives "G103:General Cache Error:boom".
	 */
	public String getMessage() {
		String msg = errorCode+":"+errorCode.getDescription();
		if(this.info!=null) {
			msg += ":"+this.info;
		}
		if(this.hasException) {
			msg += ":"+super.getMessage();
		}
		return msg;
	}
	
	
}
