package com.zalmelin.linkgraph;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

/**
 * A folder of activities of the link graph. An open folder shows its activities and sub-folders; a closed one is
 * drawn as one box in their place, if the folders above it are open.
 */
public class GraphFolder extends GraphElement {

    private static final long serialVersionUID = 520L;

    private final int oid;

    private final int fatherOid;

    private final String shortLabel;

    private final Color color;

    private GraphFolder father;

    private final List<GraphFolder> children = new ArrayList<GraphFolder>();

    private GraphNodeCourse[] courses = new GraphNodeCourse[0];

    private boolean open;

    private boolean draw;

    private Rectangle rectangle;

    /**
     * @param oid the oid of the folder
     * @param fatherOid the oid of its father, -1 for the root (a folder whose father is not in the graph is the
     *            root)
     * @param shortLabel its name
     * @param color its color
     */
    public GraphFolder(int oid, int fatherOid, String shortLabel, Color color) {
        this.oid = oid;
        this.fatherOid = fatherOid;
        this.shortLabel = shortLabel;
        this.color = color;
    }

    @Override
    public int getOid() {
        return oid;
    }

    @Override
    public int getType() {
        return FOLDER;
    }

    @Override
    public String getShortLabel() {
        return shortLabel;
    }

    public Color getColor() {
        return color;
    }

    public int getFatherOid() {
        return fatherOid;
    }

    /** The father, null for the root. */
    public GraphFolder getFather() {
        return father;
    }

    public void setFather(GraphFolder father) {
        this.father = father;
    }

    public void addChild(GraphFolder child) {
        children.add(child);
    }

    /** Gives it its activities. */
    public void setCourses(GraphNodeCourse[] courses) {
        this.courses = courses;
        for (int i = 0; i < courses.length; i++) {
            courses[i].setFolder(this);
        }
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Decides what is drawn below this folder: the folder is drawn if it is visible and closed; its activities
     * and sub-folders are visible if it is visible and open.
     *
     * @param visible true if the folders above it are open
     */
    public void propagateOpen(boolean visible) {
        draw = visible && !open;
        final boolean content = visible && open;
        for (int i = 0; i < courses.length; i++) {
            courses[i].setDraw(content);
        }
        for (GraphFolder child : children) {
            child.propagateOpen(content);
        }
    }

    @Override
    public boolean isDraw() {
        return draw;
    }

    public Rectangle getRectangle() {
        return rectangle;
    }

    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    @Override
    public Shape getShape() {
        return rectangle;
    }

    /** Moves it away from the left side by this factor (its width stays). */
    public void spreadX(double factor) {
        rectangle = spreadX(rectangle, factor);
    }

    @Override
    public void resizeWidth(double ratio) {
        rectangle = scaleX(rectangle, ratio);
    }

    /** Folders are the same if they have the same oid (a selection is kept when the graph is built again). */
    @Override
    public boolean equals(Object o) {
        return (o instanceof GraphFolder) && (oid == ((GraphFolder) o).oid);
    }

    @Override
    public int hashCode() {
        return oid;
    }
}
