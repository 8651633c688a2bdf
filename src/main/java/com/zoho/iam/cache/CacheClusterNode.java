/*
 * Base for one cache server endpoint: it holds the address, client name, pool settings and the
 * hash ranges the node owns. createInstance fills in missing pool settings, then has a
 * CacheComponentImpl build the concrete subclass by reflection, which also attaches the
 * ClusterHash. Once addRange calls have assigned hash spans, isInRange hashes a key and tests it
 * against them, which is how CacheCluster picks a node.
 */
package com.zoho.iam.cache;

import com.zoho.iam.cache.CacheConstants.CacheComponent;
import com.zoho.iam.cache.CacheConstants.PoolProperties;

import java.util.ArrayList;
import java.util.Properties;

public abstract class CacheClusterNode {

	protected String clusterName;
	protected String nodeName;
	protected String ip;
	protected String clientName;
	protected int port;
	private Properties props;
	private ArrayList<Range> rangeList = new ArrayList<>();
	private ClusterHash mHashImpl = null;
	private CacheComponent component = null;

	/**
	 * Missing pool keys are added to the caller's own Properties object, and values already set
	 * are kept. For example, props holding only timeout=5000 keep 5000 and gain maxactive=20,
	 * database=1, maxwaitmillis=1000, readtimeout=1000 and minidle=0. A null or empty props is
	 * replaced by a new, full set of defaults.
	 */
	public static CacheClusterNode createInstance( String nodeName, CacheComponentImpl component, String ip, Integer port, Properties props, String clientName ) {
		if(props!=null && !props.isEmpty()) {
			if( !props.containsKey( PoolProperties.TIMEOUT.getPropName() ) ) {
				props.setProperty( PoolProperties.TIMEOUT.getPropName(), PoolProperties.TIMEOUT.getPropValue() );
			}
			if( !props.containsKey( PoolProperties.MAX_ACTIVE.getPropName() ) ) {
				props.setProperty( PoolProperties.MAX_ACTIVE.getPropName(), PoolProperties.MAX_ACTIVE.getPropValue() );
			}

			if( !props.containsKey( PoolProperties.DB.getPropName() ) ) {
				props.setProperty( PoolProperties.DB.getPropName(), PoolProperties.DB.getPropValue() );
			}

			if( !props.containsKey( PoolProperties.MAX_WAIT_MILLIS.getPropName() ) ) {
				props.setProperty( PoolProperties.MAX_WAIT_MILLIS.getPropName(), PoolProperties.MAX_WAIT_MILLIS.getPropValue() );
			}

			if( !props.containsKey( PoolProperties.READ_TIMEOUT.getPropName() ) ) {
				props.setProperty( PoolProperties.READ_TIMEOUT.getPropName(), PoolProperties.READ_TIMEOUT.getPropValue() );
			}
			if( !props.containsKey( PoolProperties.MIN_IDLE.getPropName() ) ) {
				props.setProperty( PoolProperties.MIN_IDLE.getPropName(), PoolProperties.MIN_IDLE.getPropValue() );
			}
		}
		else {
			props = PoolProperties.getDefaultProps();
		}

		return component.getImpl( nodeName, ip, port, props, clientName );
	}

	public CacheClusterNode(String nodeName, String ip, int port, CacheComponent comp, String clientName) {
		this.nodeName = nodeName;
		this.ip = ip;
		this.port = port;
		this.component = comp;
		this.clientName = clientName;
	}

	public void setClusterName ( String clusterName ) {
		this.clusterName = clusterName;
	}

	public String getClusterName() {
		return clusterName;
	}

	public void addRange( long start, long end ) {
		rangeList.add( new Range( start, end ) );
	}

	public String getNodeName() {
		return nodeName;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public void setClusterHash ( ClusterHash hash ) {
		mHashImpl = hash;
	}

	public CacheComponent getComponent() {
		return component;
	}

	public abstract void destroy();

	/**
	 * setClusterHash must have run first, or mHashImpl is null. The key is hashed once, and the
	 * ranges are scanned in the order they were added.
	 */
	public boolean isInRange( String key ) {
		long hash = mHashImpl.getHash( key );

		for( Range range : rangeList ) {
			if( range.isInRange( hash ) ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Joins the cluster and node names with an underscore, so cluster "auth" and node "n1" give
	 * "auth_n1". Before setClusterName is called, the result starts with "null".
	 */
	public String getClusterNodeName() {
		return clusterName + "_" + nodeName;
	}

	public Properties getProperties() {
		return this.props;
	}

	protected void setProperties( Properties props ) {
		this.props = props;
	}

	public String getClientName() {
		return this.clientName;
	}
}
