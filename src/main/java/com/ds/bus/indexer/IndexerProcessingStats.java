package com.ds.bus.indexer;

/**
 * Utility class to hold indexer processing statistics shared by a set of orders.
 * <p>Mutation is not thread safe, for example by two threads that would
 * process two different set of orders. To prevent mutation issue while relying
 * on the same instance, prefer using mutation methods.</p>
 *
 */
public class IndexerProcessingStats {
    /** Start time of the processing **/
    private final long startTimeInNS;
    /** The number of indexation order of type put **/
    private int putOrderCount;
    /** The number of indexation order of type delete **/
    private int deleteOrderCount;
    /** The number of indexation order of type transaction **/
    private int transactionOrderCount;

    public IndexerProcessingStats() {
        // System.nanoTime has no fixed origin, so this value is only useful as the start of an
        // elapsed time in the same JVM.
        startTimeInNS = System.nanoTime();
        putOrderCount = 0;
        deleteOrderCount = 0;
        transactionOrderCount = 0;
    }

    /**
     * @return The number of indexation order of type put.
     */
    public int getPutOrderCount() {
        return putOrderCount;
    }

    /**
     * Sets the number of indexation order of type put.
     *
     * @param putOrderCount The number of indexation order.
     */
    public void setPutOrderCount(int putOrderCount) {
        this.putOrderCount = putOrderCount;
    }

    /**
     * Increases the number of indexation order of type put,
     * and returns the new value.
     *
     * @return The new number of indexation order of type put.
     */
    public int increasePutOrderCountAndGet() {
        // The count is not synchronized, so two threads calling this can lose an increment.
        return ++putOrderCount;
    }

    /**
     * @return The number of indexation order of type delete.
     */
    public int getDeleteOrderCount() {
        return deleteOrderCount;
    }

    /**
     * Sets the number of indexation order of type delete.
     *
     * @param deleteOrderCount The number of indexation order.
     */
    public void setDeleteOrderCount(int deleteOrderCount) {
        this.deleteOrderCount = deleteOrderCount;
    }

    /**
     * Increases the number of indexation order of type delete,
     * and returns the new value.
     *
     * @return The new number of indexation order of type delete.
     */
    public int increaseDeleteOrderCountAndGet() {
        return ++deleteOrderCount;
    }

    /**
     * @return The number of indexation orders of type transaction.
     */
    public int getTransactionOrderCount() {
        return transactionOrderCount;
    }

    /**
     * Sets the number of indexation order of type transaction.
     *
     * @param transactionOrderCount The number of indexation order.
     */
    public void setTransactionOrderCount(int transactionOrderCount) {
        this.transactionOrderCount = transactionOrderCount;
    }

    /**
     * Increases the number of indexation order of type transaction,
     * and returns the new value.
     *
     * @return The new number of indexation order of type transaction.
     */
    public int increaseTransactionOrderCountAndGet() {
        // The runner commits after each processed batch while this count is above zero, and it is
        // never reset in the shown code.
        return ++transactionOrderCount;
    }

    /**
     * @return The processing start time.
     */
    public long getStartTimeInNS() {
        return startTimeInNS;
    }
}
