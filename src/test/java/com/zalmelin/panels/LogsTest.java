/*
 * Checks the Logs tab of the resources window. Two resources are created and one is selected; the
 * log table then lists only that resource's entries, newest first. A limit of 1 typed in the text
 * field cuts the list to one row on refresh. Selecting that row and clicking shows its details in
 * the editor pane.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.ClientFixture;
import com.zalmelin.struct.Field;
import com.zalmelin.widgets.Context;

import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The change log of the selected objects (the Logs tab of the resources window).
 */
public class LogsTest {

    @Test
    public void showsTheChangesOfTheSelectedResourceNewestFirst() throws Exception {
        final PanelResource panel = PanelResourceTest.open("Logs of the rooms");
        PanelResourceTest.create(3, null, false, "Room 7");
        PanelResourceTest.create(3, null, false, "Room 9");
        PanelResourceTest.select(panel, "Room 7");
        final PanelLogs logs = (PanelLogs) ClientFixture.find(panel, PanelLogs.class, null);
        // The cast requires the log panel to sit directly in a JTabbedPane; bringing its tab to
        // the front is what the table fill is waited on afterwards.
        ClientFixture.onEdt(() -> ((JTabbedPane) logs.getParent()).setSelectedComponent(logs));
        final JTable table = (JTable) ClientFixture.find(logs, JTable.class, null);
        // Room 7 has two entries. Newest first puts its creation by root last, in row 1.
        ClientFixture.waitFor(() -> 2 == table.getRowCount());
        final ModelLogs model = (ModelLogs) table.getModel();
        assertEquals("Room 7", model.getValueAt(0, Field.LOG_OBJECT));
        assertEquals("root", model.getValueAt(1, Field.LOG_USER));
        assertEquals(Context.getContext().get("action.CreateResource"), model.getValueAt(1, Field.LOG_ACTION));

        // With "1" in the limit field, the refresh below keeps only the newest entry.
        ClientFixture.onEdt(() -> ((JTextField) ClientFixture.find(logs, JTextField.class, null)).setText("1"));
        ClientFixture.press(logs, "ACTION_REFRESH_LOGS");
        ClientFixture.waitFor(() -> 1 == table.getRowCount());
        ClientFixture.onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            // The handler is called with a null event, so it must work from the table selection
            // alone; it fills the editor pane read next.
            logs.mouseClicked(null);
        });
        final String details = ((JEditorPane) ClientFixture.find(logs, JEditorPane.class, null)).getText();
        assertTrue(details, details.contains("Room 7"));
    }
}
