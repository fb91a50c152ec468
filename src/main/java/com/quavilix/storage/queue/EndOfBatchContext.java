/*
 * Wraps one mutable boolean end-of-batch flag, which is set at construction and can be changed
 * later through its setter.
 */
package com.quavilix.storage.queue;

public class EndOfBatchContext {
    private boolean isEndOfBatch;

    public EndOfBatchContext(boolean isEndOfBatch) {
        this.isEndOfBatch = isEndOfBatch;
    }

    public boolean isEndOfBatch() {
        return isEndOfBatch;
    }

    public void setEndOfBatch(boolean endOfBatch) {
        isEndOfBatch = endOfBatch;
    }
}
