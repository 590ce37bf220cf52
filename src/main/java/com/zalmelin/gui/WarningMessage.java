/*
 * Holds a panel and a message so that running it shows the message there as a warning, titled with
 * the localized MsgWarning text.
 */
package com.zalmelin.gui;

import com.zalmelin.widgets.Context;

public final class WarningMessage implements Runnable {
   private final PanelAde source;

   private final String   msg;

   public WarningMessage(PanelAde source, String msg) {
      this.source = source;
      this.msg = msg;
   }

   @Override
   public void run() {
      source.showWarning(msg, Context.getContext().get("MsgWarning"));
   }
}
