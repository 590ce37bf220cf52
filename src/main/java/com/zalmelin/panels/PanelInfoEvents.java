/*
 * Shows a summary of the events selected in the parent panel inside a read-only HTML text pane
 * whose hyperlink events go to the client. updateInfo does its work on the event dispatch thread:
 * it takes the parent's current event list or, when that is empty, the events whose ids the trash
 * list holds, fetched through the proxy. fillBufferForEvent unzips the list's info bytes and
 * parses them with the single-event or the multi-event parser.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoTrashList;
import com.zalmelin.log.Category;
import com.zalmelin.panels.timetable.EventInfoParser;
import com.zalmelin.panels.timetable.MultipleEventInfoParser;
import com.zalmelin.proxy.ListEtEventInfo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Panel showing information on the selected events.
 */
public final class PanelInfoEvents extends PanelAde {
  private static final long serialVersionUID = 520L;
  private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelInfoEvents");
  private final PanelEt parent;
  private JTextPane text;
  private JScrollPane scroll;

  /**
   * Constructor and initialization.
   * @param parent The parent panel
   */
  public PanelInfoEvents(final PanelEt parent) {
    this.parent = parent;
    init();
    makeConnections();
  }

  /**
   * Return parent panel.
   * @return parent
   */
  private PanelEt getParentPanel() {
    return parent;
  }

  private void init() {
    setBorder(new EmptyBorder(0, 0, 1, 0));
    setLayout(new BorderLayout(2, 2));

    add(new JLabel(get("PanelScheduleInformation")), BorderLayout.NORTH);
    add(getScroll(), BorderLayout.CENTER);
  }

  private void makeConnections() {
    getText().addHyperlinkListener(getClient());
  }

  private JTextPane getText() {
    if (null == text) {
      text = new JTextPane();
      text.setContentType("text/html");
      text.setEditable(false);
    }
    return text;
  }

  private JScrollPane getScroll() {
    if (null == scroll) {
      scroll = new JScrollPane(getText());
      scroll.setPreferredSize(new Dimension(170, 180));
    }

    return scroll;
  }

  /**
   * Update info panel.
   */
  public void updateInfo() {
    SwingUtilities.invokeLater(new Runnable() {
      /**
       * Runs on the event dispatch thread.
       */
      public void run() {
        // Starts empty so the pane is cleared whenever nothing is found or an error is caught.
        String buffer = "";

        try {
          ListEtEventInfo info = getParentPanel().getEt().getListEvents();

          if (null != info && info.size() > 0) {
            buffer = fillBufferForEvent(info);
          }
          else {
            // no current selection
            // maybe a trashed event
            InfoTrashList trashInfoList = getParentPanel().getPanelTrash().getTrashInfoList();

            if (null != trashInfoList) {
              int[] oids = trashInfoList.getEventOids();

              // With no trashed ids, info keeps the parent's empty or null list, which leaves the
              // buffer empty.
              if (0 != oids.length) {
                info = RMICache.getInstance().getProxy().getEtEvents(oids);
              }

              if (null != info) {
                buffer = fillBufferForEvent(info);
              }
            }
          }
        }
        catch (Throwable ex) {
          LOG.error("Error while updating info panel :" + ex);
        }

        getText().setText(buffer);
        // Moves the caret to the start so the pane shows the top of the new text.
        getText().setCaretPosition(0);
      }
    });
  }

  /**
   * Fill buffer for event.
   * @param info The event to display information for
   * @return The buffer built (string)
   * @throws Exception Any exception issued during reading
   */
  private String fillBufferForEvent(final ListEtEventInfo info) throws Exception {
    // One event goes to EventInfoParser and several to MultipleEventInfoParser; both read the same
    // gzip-compressed byte array. A parse failure is only logged, and the parser's info is
    // returned anyway, while errors in fetching the bytes propagate to updateInfo, which logs
    // them.
    if (info.isEmpty()) {
      return "";
    }
    else {
      byte[] infoArray = info.getList().getInfo();
      EventInfoParser eip;

      if (1 == info.size()) {
        eip = new EventInfoParser();
        try {
          eip.read(new GZIPInputStream(new ByteArrayInputStream(infoArray)));
        }
        catch (Throwable t) {
          LOG.error(t);
        }
        return eip.getInfo();
      }
      else {
        MultipleEventInfoParser mip = new MultipleEventInfoParser();
        try {
          mip.read(new GZIPInputStream(new ByteArrayInputStream(infoArray)));
        }
        catch (Throwable t) {
          LOG.error(t);
        }
        return mip.getInfo();
      }
    }
  }
}
