/*
 * Binds a cache component to a node implementation class and a ClusterHash, and builds nodes from
 * them. The constructor rejects an invalid class with CC101 and a null hash with CC102, checked in
 * that order. getImpl then instantiates the class through its five-argument constructor and gives
 * each node the shared hash.
 */
package com.zoho.iam.cache;

import com.zoho.iam.cache.CacheConstants.CacheComponent;
import com.zoho.iam.cache.CacheException.IAMCacheErrorCode;

import java.lang.reflect.Constructor;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

class CacheComponentImpl {
	private CacheComponent comp = null;
	private String implementationClassName = null;
	private ClusterHash hashImpl = null;
	
	public CacheComponentImpl(CacheComponent comp, String implementationClassName, ClusterHash hashImpl) throws Exception {
		this.comp = comp;
		
		if( !comp.isValidImplementation( implementationClassName ) ) {
			throw new CacheException(IAMCacheErrorCode.CC101);
		}
		
		this.implementationClassName = implementationClassName;
		
		if( hashImpl == null ) {
			throw new CacheException(IAMCacheErrorCode.CC102);
		}
		
		this.hashImpl = hashImpl;
	}
	
	public String getImplementationClassName () {
		return implementationClassName;
	}
	
	public ClusterHash getClusterHash () {
		return hashImpl;
	}
	
	public CacheComponent getComponent() {
		return comp;
	}
	
	/**
	 * Any failure while loading the class, finding the constructor or instantiating is logged and
	 * rethrown unchecked. Callers therefore get a RuntimeException wrapping the cause, never a
	 * null node.
	 */
	public CacheClusterNode getImpl( String nodeName, String ip, int port, Properties props, String clientName ) { 
		CacheClusterNode nodeImpl = null;
		
		try {
			Class cl = CacheUtil.getClass( implementationClassName );
			Constructor cons = cl.getDeclaredConstructor( String.class, String.class, int.class, Properties.class, String.class);
			nodeImpl = (CacheClusterNode) cons.newInstance( nodeName, ip, port, props, clientName );
			nodeImpl.setClusterHash( hashImpl );
		} 
		catch (Exception e) {
			Logger.getLogger(CacheComponentImpl.class.getName()).log(Level.WARNING, "Exception during resolving node impl", e);
			throw new RuntimeException(e);
		}
		
		return nodeImpl;

	}
}
