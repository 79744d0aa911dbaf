package com.ds.bus.message.data;

/**
 * ChunkStore rejects chunks whose identifier is null or empty.
 */
public interface IIdentifiable {
    /**
     * Give the identifier.
     *
     * @return Message identifier. can be <code>null</code>.
     */
    public String getIdentifier();
}
