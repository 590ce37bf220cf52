package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.tree.NodeEntity;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The jobs of the resources window (menu "participants"), each from its button, popup item or tab.
 */
public class PanelResourceTest {

    /**
     * Opens a new project and its resources window.
     */
    static PanelResource open(final String project) throws Exception {
        final Client client = ClientFixture.openNewProject(project);
        ClientFixture.command(client, "participants");
        final PanelResource[] panel = new PanelResource[1];
        ClientFixture.waitFor(() -> {
            ClientFixture.onEdt(() -> panel[0] = client.getDesktop().isVisible("PANEL_RESOURCES")
                    ? (PanelResource) client.getDesktop().getWindow("PANEL_RESOURCES").getContent() : null);
            return null != panel[0];
        });
        ClientFixture.onEdt(() -> { });
        return panel[0];
    }

    /**
     * Creates a resource (or a group) of the category, in the group, through the server, as a setup.
     */
    static Entity create(final int category, final Entity group, final boolean folder, final String name)
            throws Exception {
        final Entity entity = RMICache.getInstance().getProxy().createResource(category, group, folder);
        RMICache.getInstance().getProxy().getEntities(new int[] {entity.getOid()}).getList().updateEntities(
                new FieldModification[] {new FieldModification(
                        Field.NAME, name)});
        return entity;
    }

    /**
     * Selects the tree's root of the category, as a click does.
     */
    static void selectCategory(final PanelResource panel, final int category) throws Exception {
        ClientFixture.onEdt(() -> {
            final JTree tree = panel.getTree();
            final TreeNode root = (TreeNode) tree.getModel().getRoot();
            tree.setSelectionPath(new TreePath(new Object[] {root, root.getChildAt(category - 1)}));
        });
    }

    /**
     * Selects the resources of these names, as clicks do; @return their nodes
     */
    static void select(final PanelResource panel, final String... names) throws Exception {
        ClientFixture.onEdt(() -> {
            panel.fullUpdate();
            final JTree tree = panel.getTree();
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
            final List<TreePath> paths = new ArrayList<TreePath>();
            for (final String name : names) {
                for (int row = 0; row < tree.getRowCount(); row++) {
                    final Object node = tree.getPathForRow(row).getLastPathComponent();
                    if (node instanceof NodeEntity && name.equals(label(tree, row))) {
                        paths.add(tree.getPathForRow(row));
                    }
                }
            }
            assertEquals(names.length, paths.size());
            tree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
        });
    }

    private static String label(final JTree tree, final int row) {
        final NodeEntity node = (NodeEntity) tree.getPathForRow(row).getLastPathComponent();
        return String.valueOf(node.getModel().getField(Field.NAME, node));
    }

    /**
     * @return the names of the children of the tree's node (a category root, or a group)
     */
    static List<String> children(final PanelResource panel, final TreeNode parent) throws Exception {
        final List<String> names = new ArrayList<String>();
        ClientFixture.onEdt(() -> {
            for (int i = 0; i < parent.getChildCount(); i++) {
                final NodeEntity node = (NodeEntity) parent.getChildAt(i);
                names.add(String.valueOf(node.getModel().getField(Field.NAME, node)));
            }
        });
        return names;
    }

    /**
     * @return the text field of the field in the Data tab
     */
    static javax.swing.text.JTextComponent dataField(final PanelResource panel, final Field field) {
        return (javax.swing.text.JTextComponent) ((PanelResourceData) ClientFixture.find(panel,
                PanelResourceData.class, null)).getField(field);
    }

    static TreeNode categoryRoot(final PanelResource panel, final int category) {
        return ((TreeNode) panel.getTree().getModel().getRoot()).getChildAt(category - 1);
    }

    /** D1: the tree shows the resources of each category; a selection shows its fields in the Data tab */
    @Test
    public void browsesAndSelectsResources() throws Exception {
        final PanelResource panel = open("Resources D1");
        final Entity group = create(2, null, true, "Physics");
        create(2, group, false, "Curie");
        create(2, group, false, "Bohr");
        create(3, null, false, "Room 101");

        select(panel, "Curie");
        assertEquals(1, panel.getSelection().size());
        assertEquals("Curie", dataField(panel, Field.NAME).getText());
        assertEquals(java.util.Arrays.asList("Physics"), children(panel, categoryRoot(panel, 2)));
        assertEquals(java.util.Arrays.asList("Bohr", "Curie"), children(panel,
                categoryRoot(panel, 2).getChildAt(0)));
        assertEquals(java.util.Arrays.asList("Room 101"), children(panel, categoryRoot(panel, 3)));

        select(panel, "Curie", "Bohr");
        assertEquals(2, panel.getSelection().size());
        assertTrue(dataField(panel, Field.NAME).getFont().isItalic());
    }

    /** D2: the buttons create a group at the top of a category, then a resource in the selected group */
    @Test
    public void createsAGroupAndAResource() throws Exception {
        final PanelResource panel = open("Resources D2");
        selectCategory(panel, 3);
        ClientFixture.press(panel, "ACTION_CREATE_ENTITY_GROUP");
        ClientFixture.onEdt(() -> { });
        assertEquals(1, panel.getSelection().size());
        final Entity group = panel.getSelection().getObjects()[0];
        ClientFixture.press(panel, "ACTION_CREATE_ENTITY");
        ClientFixture.onEdt(() -> { });

        final Entity resource = panel.getSelection().getObjects()[0];
        assertEquals(3, resource.getEntityType());
        assertTrue(group.isFatherOf(resource));
        assertEquals(java.util.Arrays.asList(group.getName()), children(panel, categoryRoot(panel, 3)));
        assertEquals(java.util.Arrays.asList(resource.getName()), children(panel,
                categoryRoot(panel, 3).getChildAt(0)));
    }
}
