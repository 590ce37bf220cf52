package com.zalmelin.adegraph.layout;

/**
 * The size of a node of the layout.
 */
public class DDimension {

    public int width;

    public int height;

    public DDimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
