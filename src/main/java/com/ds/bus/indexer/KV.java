package com.ds.bus.indexer;

/**
 * A key/value checkpoint waiting to be put in the index.
 */
public class KV {

	private final String key;
	private final String value;

	/**
	 * Keys and values are stored as given; null is not rejected.
	 */
	public KV(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
