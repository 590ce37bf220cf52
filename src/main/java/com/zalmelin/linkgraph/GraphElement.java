package com.zalmelin.linkgraph;

import java.awt.Rectangle;
import java.awt.Shape;
import java.io.Serializable;

/**
 * An element of the link graph the client draws: an activity ({@link GraphNodeCourse}), a link between two
 * activities ({@link Edge}) or a closed folder of activities ({@link GraphFolder}).
 */
public abstract class GraphElement implements Serializable {

    private static final long serialVersionUID = 520L;

    /** Types of the elements. */
    public static final int ACTIVITY = 1;
    public static final int LINK = 2;
    public static final int FOLDER = 4;

    /** The oid of the activity, link or folder. */
    public abstract int getOid();

    /** {@link #ACTIVITY}, {@link #LINK} or {@link #FOLDER}. */
    public abstract int getType();

    /** Where it is drawn (a Rectangle for an activity or a folder), null while it is not laid out. */
    public abstract Shape getShape();

    /** The text written in it. */
    public abstract String getShortLabel();

    /** True if it is drawn. */
    public abstract boolean isDraw();

    /** Widens it (and its place) by this ratio, keeping the elements apart. */
    public abstract void resizeWidth(double ratio);

    /**
     * @return true if it is laid out and touches the rectangle
     */
    public boolean intersects(Rectangle rectangle) {
        final Shape shape = getShape();
        return (null != shape) && shape.intersects(rectangle);
    }

    /**
     * @return the rectangle with its x positions (left and right sides) multiplied by the ratio; null for null
     */
    static Rectangle scaleX(Rectangle rectangle, double ratio) {
        if (null == rectangle) {
            return null;
        }
        final int left = (int) Math.floor(rectangle.x * ratio);
        final int right = (int) Math.floor((rectangle.x + rectangle.width) * ratio);
        return new Rectangle(left, rectangle.y, right - left, rectangle.height);
    }

    /**
     * @return the rectangle moved so that its left side is multiplied by the factor; null for null
     */
    static Rectangle spreadX(Rectangle rectangle, double factor) {
        if (null == rectangle) {
            return null;
        }
        return new Rectangle((int) Math.floor(rectangle.x * factor), rectangle.y, rectangle.width, rectangle.height);
    }
}
