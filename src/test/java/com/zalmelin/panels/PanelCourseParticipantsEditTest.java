/*
 * Tests the Resources tab of the activities window, which lists an activity's participants as an
 * imposed block followed by "Choose N ... Among" groups, with blank separator rows. The helpers
 * create an activity and open this tab, and pick resources by name in the add dialog's tree. They
 * read or select table rows by the trimmed text of column 1. The tests add participants through
 * the dialog, remove them until the groups empty, and edit a group quantity, continuity, a cost
 * and a load factor. Each test closes the window in finally.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;

import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.gui.MySpin;
import com.zalmelin.info.InfoCost;
import com.zalmelin.modules.Modules;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.tree.NodeEntity;
import com.zalmelin.treetable.JTreeTable;
import com.zalmelin.widgets.Context;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The Resources tab of the activities window: the participants of the selected activity.
 */
public class PanelCourseParticipantsEditTest {

    /**
     * Opens the window on a new project with one activity and shows its Resources tab.
     */
    static PanelCourseParticipantsEdit participants(final PanelCourses panel) throws Exception {
        // Creates one activity and waits for it; tab index 1 is taken to be the Resources tab.
        PanelCoursesTest.pressAndWait(panel, "ACTION_CREATE_COURSE", 1);
        ClientFixture.onEdt(() -> panel.getTab().setSelectedIndex(1));
        return (PanelCourseParticipantsEdit) ClientFixture.find(panel, PanelCourseParticipantsEdit.class, null);
    }

    /**
     * In the dialog of the resources to add, selects those of these names and presses OK.
     */
    static void choose(final String... names) throws Exception {
        final Window dialog = ClientFixture.dialogWith(JTreeTable.class, null);
        final JTree tree = ((JTreeTable) ClientFixture.find(dialog, JTreeTable.class, null)).getTree();
        ClientFixture.onEdt(() -> {
            // getRowCount grows as rows expand, so children uncovered by an expansion are visited
            // too and the whole tree ends up open before matching.
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
            final List<TreePath> paths = new ArrayList<TreePath>();
            for (int row = 0; row < tree.getRowCount(); row++) {
                final Object node = tree.getPathForRow(row).getLastPathComponent();
                // Matches on the String.valueOf of the NAME field. A name found on several nodes
                // selects each of them; a name found nowhere is skipped.
                if (node instanceof NodeEntity && Arrays.asList(names).contains(String.valueOf(
                        ((NodeEntity) node).getModel().getField(Field.NAME, (NodeEntity) node)))) {
                    paths.add(tree.getPathForRow(row));
                }
            }
            // Replaces any earlier selection with exactly the matched paths.
            tree.setSelectionPaths(paths.toArray(new TreePath[paths.size()]));
        });
        Gestures.close(dialog, Context.getContext().get("MsgOk"));
    }

    /**
     * @return the texts of the rows of the participants, trimmed
     */
    static List<String> rows(final PanelCourseParticipantsEdit tab) throws Exception {
        final List<String> rows = new ArrayList<String>();
        // The list is filled on the EDT and returned only after onEdt comes back, so the caller
        // sees the complete list.
        ClientFixture.onEdt(() -> {
            for (int row = 0; row < tab.getTable().getRowCount(); row++) {
                rows.add(String.valueOf(tab.getTable().getModel().getValueAt(row, 1)).trim());
            }
        });
        return rows;
    }

    static void selectRow(final PanelCourseParticipantsEdit tab, final String text) throws Exception {
        ClientFixture.onEdt(() -> {
            // The text must be present. Otherwise indexOf gives -1 and setRowSelectionInterval
            // rejects it.
            final int row = rowsNow(tab).indexOf(text);
            tab.getTable().setRowSelectionInterval(row, row);
        });
    }

    /**
     * Same reading as rows but without onEdt, so it may only be called from the EDT, as selectRow
     * and the setValueAt lambdas do.
     */
    private static List<String> rowsNow(final PanelCourseParticipantsEdit tab) {
        final List<String> rows = new ArrayList<String>();
        for (int row = 0; row < tab.getTable().getRowCount(); row++) {
            rows.add(String.valueOf(tab.getTable().getModel().getValueAt(row, 1)).trim());
        }
        return rows;
    }

    @Test
    public void assignsImposedParticipantsAndGroupsToChooseFrom() throws Exception {
        final PanelCourses panel = PanelCoursesTest.open("E8 participants");
        try {
            PanelResourceTest.create(2, null, false, "Smith");
            PanelResourceTest.create(2, null, false, "Jones");
            PanelResourceTest.create(2, null, false, "Brown");
            PanelResourceTest.create(3, null, false, "Room 1");
            final PanelCourseParticipantsEdit tab = participants(panel);

            // The selected placeholder row decides where ACTION_ADD puts the chosen resources:
            // "Imposed..." fills the imposed block, and "Choose..." starts a new group.
            selectRow(tab, "Imposed...");
            ClientFixture.press(tab, "ACTION_ADD");
            choose("Smith", "Room 1");
            ClientFixture.waitFor(() -> rows(tab).contains("Room 1"));
            selectRow(tab, "Choose...");
            ClientFixture.press(tab, "ACTION_ADD");
            choose("Jones", "Brown");
            ClientFixture.waitFor(() -> rows(tab).contains("Brown"));

            // Each block ends in a blank row, and a trailing "Choose..." stays for the next group.
            // Brown is listed before Jones, although Jones was chosen first.
            assertEquals(Arrays.asList("Imposed:", "Smith", "Room 1", "", "Choose 1 Instructors Among:", "Brown",
                    "Jones", "", "Choose..."), rows(tab));
            // Four participants: Smith and Room 1 imposed, plus Jones and Brown in the group.
            assertEquals(4, panel.getSelection().getList().participants().size());
        }
        finally {
            PanelCoursesTest.close(panel);
        }
    }

    @Test
    public void removesParticipantsAndEmptiedGroups() throws Exception {
        final PanelCourses panel = PanelCoursesTest.open("E9 participants");
        try {
            final Entity smith = PanelResourceTest.create(2, null, false, "Smith");
            final Entity jones = PanelResourceTest.create(2, null, false, "Jones");
            final Entity brown = PanelResourceTest.create(2, null, false, "Brown");
            final PanelCourseParticipantsEdit tab = participants(panel);
            final Course course = panel.getSelection().getObjects()[0];
            final Identifier id = TransactionManager.getInstance().getId();
            // With -1 the entity goes outside any group. With a null entity the call creates a
            // group and returns its number, which the next two calls fill.
            course.associateEntity(id, -1, smith);
            final int group = course.associateEntity(id, -1, null);
            course.associateEntity(id, group, jones);
            course.associateEntity(id, group, brown);
            // Quantity 2 is what turns the header into "Choose 2 Instructors Among:", the text
            // waited on below.
            panel.getSelection().getList().setMultipleQuantity(group, 2);
            PanelCoursesTest.refresh(panel);
            ClientFixture.waitFor(() -> rows(tab).contains("Choose 2 Instructors Among:"));

            // Removing Brown leaves one member, and the header drops to "Choose 1" as checked.
            // Removing Jones empties the group, so its rows go and only the placeholders remain.
            for (final String name : new String[] {"Smith", "Brown", "Jones"}) {
                selectRow(tab, name);
                ClientFixture.press(tab, "ACTION_REMOVE");
                PanelCoursesTest.yes();
                ClientFixture.waitFor(() -> !rows(tab).contains(name));
                if ("Brown".equals(name)) {
                    assertEquals(Arrays.asList("Imposed...", "", "Choose 1 Instructors Among:", "Jones", "",
                            "Choose..."), rows(tab));
                }
            }
            assertEquals(Arrays.asList("Imposed...", "", "Choose..."), rows(tab));
            assertEquals(0, panel.getSelection().getList().participants().size());
        }
        finally {
            PanelCoursesTest.close(panel);
        }
    }

    @Test
    public void setsQuantityContinuityCostAndLoadFactorOfParticipants() throws Exception {
        // The window is opened with CONTINUITY granted, which the close in finally passes back.
        final PanelCourses panel = PanelCoursesTest.open("E10 participants", Modules.CONTINUITY);
        try {
            final Entity smith = PanelResourceTest.create(2, null, false, "Smith");
            final Entity jones = PanelResourceTest.create(2, null, false, "Jones");
            final Entity brown = PanelResourceTest.create(2, null, false, "Brown");
            // Adds a cost named Energy, looked up below as a field by that name to address its
            // column.
            RMICache.getInstance().getProxy().updateCosts(new InfoCost[] {new InfoCost(-1, "Energy", true, 0)},
                    new InfoCost[0], new InfoCost[0]);
            final PanelCourseParticipantsEdit tab = participants(panel);
            final Course course = panel.getSelection().getObjects()[0];
            final Identifier id = TransactionManager.getInstance().getId();
            course.associateEntity(id, -1, smith);
            final int group = course.associateEntity(id, -1, null);
            course.associateEntity(id, group, jones);
            course.associateEntity(id, group, brown);
            PanelCoursesTest.refresh(panel);
            ClientFixture.waitFor(() -> rows(tab).contains("Brown"));

            selectRow(tab, "Choose 1 Instructors Among:");
            final MySpin quantity = (MySpin) ClientFixture.find(tab, MySpin.class, null);
            // Per the inline layout, index 3 is the plus button; one click raises the group
            // quantity from 1 to 2.
            Gestures.clickCentre(quantity.getComponent(3)); // glue, minus, value, plus, glue
            ClientFixture.waitFor(() -> rows(tab).contains("Choose 2 Instructors Among:"));
            selectRow(tab, "Choose 2 Instructors Among:");
            ClientFixture.onEdt(((JCheckBox) ClientFixture.find(tab, JCheckBox.class, null))::doClick);
            PanelCoursesTest.refresh(panel);
            // Rows are "Imposed:", "Smith", "", then the group header, so index 3 is the header
            // that must show the continuous label after the checkbox click.
            ClientFixture.waitFor(() -> rows(tab).get(3).contains(Context.getContext().get("LabelContinuous")));

            final ModelCourseParticipantsEdit model = (ModelCourseParticipantsEdit) tab.getTable().getModel();
            final Field energy = RMICache.getInstance().getProject().getFieldByName("Energy");
            ClientFixture.onEdt(() -> model.setValueAt("0.5", rowsNow(tab).indexOf("Smith"), Field.LOADFACTOR));
            ClientFixture.onEdt(() -> model.setValueAt("2", rowsNow(tab).indexOf("Jones"), energy));
            // invokeLater, not onEdt, because this edit brings up a dialog. Waiting on the EDT
            // would block, so the dialog is answered with MsgOk on this thread instead.
            SwingUtilities.invokeLater(() -> model.setValueAt("3", rowsNow(tab).indexOf("Smith"), Field.LOADFACTOR));
            PanelResourceTest.answer("MsgOk");
            PanelCoursesTest.refresh(panel);

            final String[] values = new String[2];
            ClientFixture.onEdt(() -> {
                values[0] = model.getValueAt(rowsNow(tab).indexOf("Smith"), Field.LOADFACTOR).toString();
                values[1] = model.getValueAt(rowsNow(tab).indexOf("Jones"), energy).toString();
            });
            // The load factor stays 0.5 after the second edit answered with MsgOk, showing that
            // edit did not change it.
            assertEquals("0.5", values[0]);
            // The Energy value set as "2" comes back as "2.0".
            assertEquals("2.0", values[1]);
        }
        finally {
            PanelCoursesTest.close(panel, Modules.CONTINUITY);
        }
    }
}
