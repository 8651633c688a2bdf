/*
 * Holds the fixed names the cache layer uses: configuration column names, the supported cache
 * components, and the connection pool settings with their default values. CacheComponent checks
 * node implementation classes, and PoolProperties supplies the defaults that
 * CacheClusterNode.createInstance merges into node properties.
 */
package com.zoho.iam.cache;

import java.lang.reflect.Constructor;
import java.util.Properties;

public class CacheConstants {
	
	public enum CacheClusterColumn {
		CLUSTERNAME ("cluster_name"),
		ISENABLED ("is_enabled"),
		SYNCENABLED ("is_sync_enabled"),
		SYNCENABLEDFORGET ("is_sync_enabled_for_get"),
		SYNCCLUSTERNAME ("sync_cluster_name"),
		CLUTSERNODE ("clusterNode"),
		NODENAME ("node_name"),
		CACHEPROPERTIES ("cache_properties"),
		CACHETYPE ("cache_type"),
		IPPORT ("server_ip_port"),
		NODERANGE ("nodeRange"),
		RANGENAME ("range_name"),
		START ("start"),
		END ("end");

		private String columnName = null;
		CacheClusterColumn( String columnName ) {
			this.columnName = columnName;
		}

		public String getColumnName() {
			return columnName;
		}
	}
	
	public static enum CacheComponent {
		REDIS,
		TARANTOOL;
		
		/**
		 * Requires a declared constructor taking (String, String, int, Properties, String), the
		 * same signature CacheComponentImpl.getImpl calls. If it is missing,
		 * getDeclaredConstructor throws NoSuchMethodException. The final test accepts the class
		 * when it extends CacheClusterNode, directly or through another node class.
		 */
		public boolean isValidImplementation( String implementationClass ) throws Exception {
			Class cl = CacheUtil.getClass( implementationClass );
			Constructor cons = cl.getDeclaredConstructor( String.class, String.class, int.class, Properties.class, String.class);
			
			if( cons == null ) {
				return false;
			}
			
			if( CacheClusterNode.class.isAssignableFrom( cl ) ) {
				return true;
			}
			
			return false; 
		}
		
		/**
		 * Matches the constant name case-insensitively, so "redis" gives REDIS. Unknown names give
		 * null.
		 */
		public static CacheComponent getCacheComponent( String compName ){
			for( CacheComponent comp : values() ){
				if( comp.name().equalsIgnoreCase( compName ) ){
					return comp;
				}
			}
			return null;
		}
	}
	
	public static enum PoolProperties {
		TIMEOUT ( "timeout", "1000" ),
		MAX_ACTIVE ( "maxactive", "20" ),
		DB ( "database", "1" ),
		MAX_WAIT_MILLIS ( "maxwaitmillis", "1000" ),
		READ_TIMEOUT ( "readtimeout", "1000" ),
		MIN_IDLE ( "minidle", "0" );
	
		private String propName = null;
		private String propValue;
	
		PoolProperties( String propName, String propValue ) {
			this.propName = propName;
			this.propValue = propValue;
		}
	
		public String getPropName() {
			return propName;
		}

		public String getPropValue() {
			return propValue;
		}
		
		/**
		 * Builds a fresh Properties with every pool key set to its default.
		 */
		public static Properties getDefaultProps() {
			Properties props = new Properties();
			
			for( PoolProperties prop : values() ){
				props.setProperty( prop.getPropName(), prop.getPropValue() );
			}
			return props;
		}
	}
	
}
