/*
 * Groups cache nodes under one cluster name and routes a key to the node whose hash ranges contain
 * it. Nodes join through addNode, which stamps each with the cluster name. getCorrectNode then
 * asks each node in insertion order, so the first match wins when ranges overlap. destroy passes
 * shutdown on to every node.
 */
package com.zoho.iam.cache;

import java.util.ArrayList;
import java.util.List;

public class CacheCluster {

	private String clusterName;
	private String syncClusterName;
	private boolean isEnabled = false;
	private boolean isSyncEnabled = false;
	private boolean isSyncEnabledForGet = false;
	private List<CacheClusterNode> nodeList = new ArrayList<> ();
	private List<String> nodeNames = new ArrayList<>();

	public CacheCluster(String clusterName) {
		this.clusterName = clusterName;
	}

	public String getClusterName() {
		return clusterName;
	}

	public  String getSyncClusterName() {
		return syncClusterName;
	}

	public void setSyncClusterName( String syncClusterName ) {
		this.syncClusterName = syncClusterName;
	}

	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public boolean isSyncEnabled() {
		return isSyncEnabled;
	}

	public void setSyncEnabled(boolean isSyncEnabled) {
		this.isSyncEnabled = isSyncEnabled;
	}

	public boolean isSyncEnabledForGet() {
		return isSyncEnabledForGet;
	}

	public void setSyncEnabledForGet(boolean isSyncEnabledForGet) {
		this.isSyncEnabledForGet = isSyncEnabledForGet;
	}

	public List<CacheClusterNode> getNodeList(){
		return nodeList;
	}

	/**
	 * Stamps the node with the cluster name first, then appends to both lists in the same order,
	 * so nodeList and nodeNames stay index-aligned. nodeNames holds the bare node names that
	 * getNode matches. Duplicates are not checked.
	 */
	public void addNode( CacheClusterNode node ) {
		node.setClusterName( clusterName );
		nodeList.add( node );
		nodeNames.add( node.getNodeName() );
	}

	/**
	 * Matches the bare node name case-insensitively, the form held in nodeNames, and returns null
	 * when nothing matches.
	 */
	public CacheClusterNode getNode( String nodeName ) {
		for( CacheClusterNode node : getNodeList() ) {
			if( node.getNodeName().equalsIgnoreCase( nodeName ) ) {
				return node;
			}
		}
		return null;
	}

	public List<String> getNodeNames(){
		return nodeNames;
	}

	/**
	 * Returns null when no node's ranges cover the key's hash.
	 */
	public CacheClusterNode getCorrectNode( String key ) {
		for( CacheClusterNode node : getNodeList() ) {
			if( node.isInRange( key ) ) {
				return node;
			}
		}
		return null;
	}

	public void destroy() {
		if(nodeList!=null) {
			for(CacheClusterNode node:nodeList) {
				node.destroy();
			}
		}
	}
}
