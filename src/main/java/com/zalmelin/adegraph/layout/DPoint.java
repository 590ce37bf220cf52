package com.zalmelin.adegraph.layout;

/**
 * The position of the center of a node of the layout; y grows upwards (a node below another has a smaller y).
 */
public class DPoint {

    public int x;

    public int y;

    public DPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
