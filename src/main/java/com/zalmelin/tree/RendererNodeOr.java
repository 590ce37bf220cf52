/*
 * Renders and/or condition nodes with localized labels, reusing the painting state of
 * MyTreeRenderer.
 */
package com.zalmelin.tree;

import com.zalmelin.struct.participants.NodeAndOr;
import com.zalmelin.treetable.TreeNodeAndOr;
import com.zalmelin.widgets.Context;

import java.awt.Component;

import javax.swing.JTree;

/*
 * Class used to render and/or tree nodes.
 */
public final class RendererNodeOr extends MyTreeRenderer {
    private static final long serialVersionUID = 520L;

    public RendererNodeOr() {
        super();
    }

    // See TreeCellRenderer
    @Override
    public final Component getTreeCellRendererComponent(
    final JTree tree, final Object value,
    final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus
    ) {
        // One renderer instance serves every row, so the row state is reset on each call.
        this.selected = selected;
        this.leaf = leaf;
        this.expanded = expanded;
        setBackground(tree.getBackground());
        setFont(tree.getFont());
        if (value instanceof TreeNodeAndOr) {
            NodeAndOr andOr = ((TreeNodeAndOr) value).getSource();
            // Workflow and/or nodes are flagged special; any other value is not.
            special = andOr.isWorkflow();
            // Type 1 shows the localized add-and label, type 2 the add-or label, and type 3 the
            // node's own text.
            switch (andOr.getType()) {
                case 1:
                    setText(Context.getContext().get("LabelAddAnd"));
                    break;
                case 2:
                    setText(Context.getContext().get("LabelAddOr"));
                    break;
                case 3:
                    setText(value.toString());
                    break;
            }
        } else {
            special = false;
            setText(value.toString());
        }
        return this;
    }
}
