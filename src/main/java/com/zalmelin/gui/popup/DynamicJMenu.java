/*
 * Submenu whose items are filled in on demand. While it has no items, every selection change calls
 * the loader with the popup, so a failed load is retried the next time. Failures are logged and do
 * not stop normal selection handling.
 */
package com.zalmelin.gui.popup;

import com.zalmelin.log.Category;

import java.awt.Dimension;

import javax.swing.JMenu;

final class DynamicJMenu extends JMenu {

   private static final long serialVersionUID = 520L;

   private static final Category LOG = Category.getInstance("com.zalmelin.gui.popup.DynamicJMenu");

   private final MenuLoader loader;

   private final MyPopup dropdownPopup;

   DynamicJMenu(String label, MyPopup menu, MenuLoader loader) {
      super(label);
      this.loader = loader;
      this.dropdownPopup = menu;
   }

   @Override
   public Dimension getPreferredSize() {
      // When there is an icon, the height is exactly the icon height, whatever the text would
      // need.
      final Dimension size = super.getPreferredSize();
      if(null != getIcon()) {
        size.height=getIcon().getIconHeight();
      }
      return size;
   }

   @Override
   public final void menuSelectionChanged(boolean isIn) {
      if(0 == getItemCount()) {
         try {
            loader.load(dropdownPopup);
         }

         catch(final Throwable t) {
            LOG.error(t);
         }
      }

      super.menuSelectionChanged(isIn);
   }
}
