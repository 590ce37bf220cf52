package com.zalmelin.linkgraph;

/**
 * The link graph has more elements to draw than the user allows (client property
 * <code>MAX_ACTIVITY_SELECTION_SIZE</code>).
 */
public class TooManyNodesException extends Exception {

    private static final long serialVersionUID = 520L;

    private final int size;

    private final int maxSize;

    public TooManyNodesException(int size, int maxSize) {
        super(size + " elements to draw, at most " + maxSize);
        this.size = size;
        this.maxSize = maxSize;
    }

    /** The number of elements to draw. */
    public int getSize() {
        return size;
    }

    public int getMaxSize() {
        return maxSize;
    }
}
