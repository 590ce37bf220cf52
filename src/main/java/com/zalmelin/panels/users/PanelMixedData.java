/*
 * Shows the admin panel for a mixed selection as a single information tab whose content panel is
 * empty. select ignores the selection and turns off all three main-panel action buttons while
 * supplying the user-related labels. updateDb never writes anything and always returns false.
 */
package com.zalmelin.panels.users;

import com.zalmelin.gui.PanelAde;
import com.zalmelin.log.Category;
import com.zalmelin.tree.admin.SelectionAdmin;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

public final class PanelMixedData      extends PanelAde
                                    implements PanelAdminData {

   private static final    long serialVersionUID = 520L;

   private static final Category LOG = Category.getInstance(PanelMixedData.class.getName());

   private           PanelAdmin      panelAdmin;
   private           JTabbedPane     tab;

   public PanelMixedData(final PanelAdmin panelAdmin) {
      super();

      // Kept so that select can reach the owning admin panel's buttons.
      this.panelAdmin  = panelAdmin;

      initialize();
   }

   private PanelAdmin getMainPanel() {

      return panelAdmin;
   }

   private JPanel getTabInfo() {

      JPanel panelTabInfo  = new JPanel();

      SubstanceLookAndFeel.setDecorationType(panelTabInfo, DecorationAreaType.GENERAL);

      // Uses an empty 7, 12, 11, 11 pixel border (top, left, bottom, right), and nothing is added
      // to this panel.
      panelTabInfo.setBorder( BorderFactory.createEmptyBorder(7, 12, 11, 11));

      panelTabInfo.setLayout(new BoxLayout(panelTabInfo, BoxLayout.Y_AXIS));

      return panelTabInfo;
   }

   private JTabbedPane getTab() {

      if(null == tab) {

         tab = new JTabbedPane();

         SubstanceLookAndFeel.setDecorationType(tab, DecorationAreaType.SECONDARY_TITLE_PANE);

         // The tab title is a localized text looked up with get.
         tab.add(get("PanelInformation"),  getTabInfo());
      }

      return tab;
   }

   private void initialize() {

      try  {

         LOG.debug("Loading the mixed data panel...");

         setLayout(new BorderLayout(10, 10));
         setBorder(GuiUtil.getNewBorder());


         add(getTab(), BorderLayout.CENTER);

         LOG.debug("Completed");

      } catch (Exception e) {

         // Layout errors are passed to handleException instead of escaping the constructor.
         handleException(e);

      }
   }

   public void select(final SelectionAdmin selection) {

      // All three flags are false whatever was selected; only the label keys are passed through.
      getMainPanel().updateButtons(false,
                                   false,
                                   false,
                                   "CreateUser",
                                   "CreateGroupUser",
                                   "DeleteUser",
                                   "CopyUser");
   }

   /**
    * There are no editable fields here, so false reports that nothing was saved.
    */
   public boolean updateDb() {

      return false;
   }

}
