/*
 * A JLabel renderer that draws only the node's text, in colors taken from UIManager. The colors
 * are read at construction and again whenever updateColors is called. Each render call stores the
 * row state that paint later reads.
 */
package com.zalmelin.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;

/*
 * Class used to render a tree node in the trees.
 */
public final class SimpleTreeRenderer extends JLabel implements TreeCellRenderer {
    private static final long serialVersionUID = 520L;

    protected boolean selected;
    protected boolean leaf;
    protected boolean expanded;

    // colors
    protected Color textColor;
    protected Color backTextColor;
    protected Color textSelColor;
    protected Color backSelColor;

    public SimpleTreeRenderer() {
        super();
        updateColors();
    }

    public void updateColors() {
        // selection and text colors
        textSelColor  = UIManager.getColor("Tree.selectionForeground");
        backSelColor  = UIManager.getColor("Tree.selectionBackground");
        textColor     = UIManager.getColor("Tree.textForeground");
        backTextColor = UIManager.getColor("Tree.textBackground");
        setForeground(textColor);
        setBackground(backTextColor);
    }

    @Override
    public final Dimension getPreferredSize() {
        // Adds 3 pixels of width, so 40x16 becomes 43x16; a null size is returned unchanged.
        Dimension d = super.getPreferredSize();
        if (null != d)
            d = new Dimension(d.width+3, d.height);
        return d;
    }

    // See TreeCellRenderer
    @Override
    public final Component getTreeCellRendererComponent(
    final JTree tree, final Object value,
    final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus
    ) {
        this.selected = selected;
        this.leaf = leaf;
        this.expanded = expanded;
        setBackground(tree.getBackground());
        setFont(tree.getFont());
        // A null value renders as empty text.
        setText( (null != value) ? value.toString() : "");
        return this;
    }

    // Draws only the text
    @Override
    public final void paint(final Graphics g) {
        // Only the text color depends on selection. The baseline sits 4 pixels above the bottom,
        // so y is 14 in an 18-pixel row. Null or empty text draws nothing.
        g.setColor(selected ? textSelColor : textColor);
        final String text = getText();
        if (null != text && 0 != text.length())
            g.drawString(text, 0, getHeight()-4);
    }
}
