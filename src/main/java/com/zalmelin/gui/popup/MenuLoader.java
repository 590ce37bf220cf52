/*
 * Base for deferred menu fillers; load does nothing unless overridden.
 */
package com.zalmelin.gui.popup;

abstract class MenuLoader {
    public void load(final MyPopup popup)
              throws Exception {
    }
}
