/*
 * Opens a fresh project through the shared fixture and checks the main window is ready for work.
 * The user must be root, the window showing, and every menu enabled. No menu text, menu-item text,
 * or text of the open button's tooltip may begin with "@@".
 */
package com.zalmelin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import org.junit.Test;

/**
 * Start, log in as root, create a project and open it: the main window is ready for work, in words.
 */
public class StartTest {

    @Test
    public void createsAndOpensAProject() throws Exception {
        final Client client = ClientFixture.openNewProject("Spring term");

        assertEquals("root", client.getId().getUserName());
        assertTrue(client.isShowing());
        final JMenuBar bar = client.getJMenuBar();
        // Each failure message names the menu or item that broke the rule.
        for (int i = 0; i < bar.getMenuCount(); i++) {
            final JMenu menu = bar.getMenu(i);
            assertTrue(menu.getName(), menu.isEnabled());
            assertFalse(menu.getText(), menu.getText().startsWith("@@"));
            for (int j = 0; j < menu.getItemCount(); j++) {
                // JMenu.getItem returns null for separators, so those entries are skipped.
                if (null != menu.getItem(j)) {
                    assertFalse(menu.getItem(j).getText(), menu.getItem(j).getText().startsWith("@@"));
                }
            }
        }
        // The open control is looked up across the whole main window as an AbstractButton.
        final AbstractButton open = (AbstractButton) ClientFixture.find(client, AbstractButton.class, "open");
        assertNotNull(open);
        assertFalse(open.getToolTipText().startsWith("@@"));
    }
}
