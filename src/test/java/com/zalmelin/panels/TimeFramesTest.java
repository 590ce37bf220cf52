/*
 * Drives the standard-grid commands of a fresh project through their dialogs and checks the stored
 * grids through the RMI proxy. Each GUI edit reads a grid's frame values first, clicks the centre
 * of the EtCh widget and confirms with OK. It then waits until changed reports at least one
 * position that is now CLOSED. With STANDARD_GRIDS the dialog creates and imports grids; without
 * it the command edits grid 1 and no grid is added. The last test calls the manager directly to
 * check which grids it refuses to remove or rename.
 */
package com.zalmelin.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientFixture;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.modules.Modules;
import com.zalmelin.struct.timeframes.FrameValues;
import com.zalmelin.struct.timeframes.StdTimeFrameInfo;
import com.zalmelin.struct.timeframes.StdTimeFramesManager;
import com.zalmelin.widgets.Context;

import java.awt.Window;

import javax.swing.JList;

import org.junit.Test;

/**
 * The standard grids (menu standardtf, with and without STANDARD_GRIDS) and the standard lunch time (menu
 * standardlunch), and the rules of the standard grids.
 */
public class TimeFramesTest {

    /**
     * Label of the OK button read from the context, the same label the dialogs are closed with.
     */
    private static final String OK = Context.getContext().get("MsgOk");

    /**
     * Reads the stored values of one grid by asking the proxy for a selection grid that holds only
     * that id.
     */
    private static FrameValues grid(final int id) throws Exception {
        return RMICache.getInstance().getProxy().getStandardTFSelectionGrid(new int[] {id}).getFrameValues();
    }

    /** @return the number of positions of the week whose level differs, all of them now at the level */
    private static int changed(final FrameValues before, final FrameValues after, final int level) {
        // Compares week 0 over seven days and every slot of a day. Each differing position must
        // now hold the level or the assertion fails at once, so the count covers only moves toward
        // that level.
        int changed = 0;
        for (int day = 0; day < 7; day++) {
            for (int slot = 0; slot < before.getDaySize(); slot++) {
                if (before.getLevel(0, day, slot) != after.getLevel(0, day, slot)) {
                    assertEquals(level, after.getLevel(0, day, slot));
                    changed++;
                }
            }
        }
        return changed;
    }

    @Test
    public void createsAGridAndClosesASlotOfIt() throws Exception {
        final Client client = ClientFixture.openNewProject("Grids of the spring");
        Gestures.withModules(() -> {
            ClientFixture.command(client, "standardtf");
            final Window dialog = ClientFixture.dialogWith("CreateTimeframe");
            ClientFixture.press(dialog, "CreateTimeframe");
            Gestures.answer("Mornings");
            final StdTimeFramesManager manager = RMICache.getInstance().getProject().getStdTimeFramesManager();
            // The project starts with one grid, so a length of 2 means the new grid was saved; it
            // is then read at index 1.
            ClientFixture.waitFor(() -> 2 == manager.getAllStdTimeFrameInfo().length);
            final StdTimeFrameInfo mornings = manager.getAllStdTimeFrameInfo()[1];
            assertEquals("Mornings", mornings.getName());
            final JList list = (JList) ClientFixture.find(dialog, JList.class, null);
            // The click below edits whichever grid the list has selected, so the code waits until
            // that grid is the new one.
            ClientFixture.waitFor(() -> mornings.getId() == ((StdTimeFrameInfo) list.getSelectedValue()).getId());
            final FrameValues before = grid(mornings.getId());

            Gestures.clickCentre(ClientFixture.find(dialog, EtCh.class, null));
            Gestures.close(dialog, OK);

            // Polled because the edit reaches the server only after the dialog closes.
            ClientFixture.waitFor(() -> 0 != changed(before, grid(mornings.getId()), FrameValues.CLOSED));
            // With grid 1 as before and the new grid's starting values as after, any difference
            // would have to be OPEN in the new grid. Zero differences shows that the new grid
            // started as a copy of grid 1.
            assertEquals(0, changed(grid(1), before, FrameValues.OPEN));
            return null;
        }, Modules.STANDARD_GRIDS);
    }

    @Test
    public void importsTheTimeFrameOfAResourceAsAGrid() throws Exception {
        final Client client = ClientFixture.openNewProject("Grids of the labs");
        // Only the oid is kept, to find the resource's node in the chooser's tree.
        final int lab = PanelResourceTest.create(3, null, false, "Lab 2").getOid();
        Gestures.withModules(() -> {
            ClientFixture.command(client, "standardtf");
            final Window dialog = ClientFixture.dialogWith("ImportTimeframe");
            ClientFixture.press(dialog, "ImportTimeframe");
            final Window chooser = ClientFixture.dialogWith(PanelTFImport.class, null);
            final javax.swing.JTree tree = ((com.zalmelin.treetable.JTreeTable) ClientFixture.find(chooser,
                    com.zalmelin.treetable.JTreeTable.class, null)).getTree();
            // Expands each row as it goes, which adds the row's children to the same pass, and
            // selects the row whose entity has the lab's oid. It runs on the event thread and is
            // retried until the node appears.
            ClientFixture.waitFor(() -> {
                final boolean[] found = new boolean[1];
                ClientFixture.onEdt(() -> {
                    for (int row = 0; row < tree.getRowCount(); row++) {
                        tree.expandRow(row);
                        final Object node = tree.getPathForRow(row).getLastPathComponent();
                        if (node instanceof com.zalmelin.tree.NodeEntity
                                && lab == ((com.zalmelin.tree.NodeEntity) node).getOid()) {
                            tree.setSelectionRow(row);
                            found[0] = true;
                        }
                    }
                });
                return found[0];
            });
            Gestures.close(chooser, OK);
            final StdTimeFramesManager manager = RMICache.getInstance().getProject().getStdTimeFramesManager();
            ClientFixture.waitFor(() -> 2 == manager.getAllStdTimeFrameInfo().length);
            // The imported grid takes the name of the resource.
            assertEquals("Lab 2", manager.getAllStdTimeFrameInfo()[1].getName());
            // Cancel only closes the grids dialog; the import was already stored, as the check
            // above shows.
            Gestures.close(dialog, Context.getContext().get("MsgCancel"));
            return null;
        }, Modules.STANDARD_GRIDS);
    }

    @Test
    public void withoutStandardGridsEditsTheProjectsGrid() throws Exception {
        final Client client = ClientFixture.openNewProject("One grid");
        final FrameValues before = grid(1);
        ClientFixture.command(client, "standardtf");
        final Window dialog = ClientFixture.dialogWith(EtCh.class, null);
        Gestures.clickCentre(ClientFixture.find(dialog, EtCh.class, null));
        Gestures.close(dialog, OK);

        ClientFixture.waitFor(() -> 0 != changed(before, grid(1), FrameValues.CLOSED));
        // Without STANDARD_GRIDS no grid is created, and the edit lands on grid 1.
        assertEquals(1, RMICache.getInstance().getProject().getStdTimeFramesManager().getAllStdTimeFrameInfo().length);
    }

    @Test
    public void setsTheStandardLunchTime() throws Exception {
        final Client client = ClientFixture.openNewProject("Lunch at noon");
        ClientFixture.command(client, "standardlunch");
        final Window dialog = ClientFixture.dialogWith(EtCh.class, null);
        // Clicks the button with the up icon on the event thread, then waits until the stored
        // lunch duration reads 2.
        ClientFixture.onEdt(() -> Gestures.buttonWithIcon(dialog, "up.gif").doClick());
        ClientFixture.waitFor(() -> 2 == RMICache.getInstance().getProxy().getStandardLTSelectionGrid()
                .getLunchDuration());
        // Read after the duration change, so the comparison below sees only the effect of the
        // click.
        final FrameValues before = RMICache.getInstance().getProxy().getStandardLTSelectionGrid().getFrameValues();
        Gestures.clickCentre(ClientFixture.find(dialog, EtCh.class, null));
        Gestures.close(dialog, OK);

        ClientFixture.waitFor(() -> 0 != changed(before, RMICache.getInstance().getProxy()
                .getStandardLTSelectionGrid().getFrameValues(), FrameValues.CLOSED));
    }

    @Test
    public void keepsTheDefaultGridAndTheGridsInUseAndRefusesAClash() throws Exception {
        ClientFixture.openNewProject("Grid rules");
        final StdTimeFramesManager manager = RMICache.getInstance().getProject().getStdTimeFramesManager();
        // Two grids made straight through the manager: Used, then Free as a copy of it.
        final int used = manager.create(ClientFixture.client().getId(), "Used");
        final int free = manager.copy(ClientFixture.client().getId(), used, "Free");
        // Category 2 gets Used while category 3 keeps grid 1, hence {used, 1}.
        RMICache.getInstance().getProject().setCategoryTimeFrame(ClientFixture.client().getId(), 2, used);
        assertArrayEquals(new int[] {used, 1}, RMICache.getInstance().getProject().getCategoryTimeFrame(new int[] {2,
                3}));

        // Grid 1 and the grid in use by category 2 are refused and only Free is removed. The
        // results follow the order of the ids passed.
        final boolean[] removed = manager.remove(ClientFixture.client().getId(), new int[] {1, used, free});
        assertArrayEquals(new boolean[] {false, false, true}, removed);
        try {
            manager.rename(ClientFixture.client().getId(), used, "default");
            // Reached only when rename accepts the name; the expected outcome is an AdeError
            // carrying MsgNameUsed.
            throw new AssertionError("a clash of names is refused");
        } catch (final com.zalmelin.errors.AdeError e) {
            assertEquals("MsgNameUsed", e.getMsg());
        }
        // Free was removed above, so it no longer counts as standard, while Used stays.
        assertFalse(manager.isStandard(free));
        assertTrue(manager.isStandard(used));
    }
}
