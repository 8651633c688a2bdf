/*
 * A span of hash values that a cache node owns; both ends are inclusive.
 */
package com.zoho.iam.cache;

public class Range {

	private final long start;
	private final long end;

	public Range(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public boolean isInRange(long hash) {
		return hash >= start && hash <= end;
	}
}
