/*
 * Holds only the version hash of the ping call, which reads 0 when never set.
 */
package com.ds.apollo.crawler.service.v2;

/**
 * Describes how to ping the crawl service.
 */
public class PingParameters {

    public int internalApiVersionHash;

    public int getInternalApiVersionHash() {
        return internalApiVersionHash;
    }

    public void setInternalApiVersionHash(int internalApiVersionHash) {
        this.internalApiVersionHash = internalApiVersionHash;
    }
}
