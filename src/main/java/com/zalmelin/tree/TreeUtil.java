/*
 * Builds the standard JTree: a hidden empty root with handles, fixed 18-pixel rows, a
 * MyTreeRenderer with the given offset, and angled lines when visual effects are on.
 */
package com.zalmelin.tree;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.properties.ClientProperty;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public final class TreeUtil {

    private TreeUtil() {
        super();
    }

    //============================ PUBLIC STATIC OPERATIONS =====================
    public static JTree getNewTree(final int offset) {
        final JTree tree = new JTree(new DefaultMutableTreeNode());
        tree.setLargeModel(true);
        // Swing's large-model mode only takes effect with a fixed positive row height.
        tree.setRowHeight(18);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new MyTreeRenderer(offset));
        if (ClientProperties.getInstance().getBoolean(ClientProperty.VISUAL_EFFECTS)) {
            tree.putClientProperty("JTree.lineStyle", "Angled");
        }
        return tree;
    }
}
