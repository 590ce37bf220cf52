/*
 * Engine trace view stacking two equal rows: a horizontally scrolling PanelIter chart of the graph
 * values above a read-only HTML info pane. setInfos takes an iteration index, reads that entry
 * from the PanelEngine trace and writes its session progress, cost, unscheduled course and events
 * as HTML. The events come with their entities and week, day and slot positions, as links whose
 * clicks go to the client. Components are built lazily by their getters, key presses in the info
 * pane are forwarded to the chart, and refresh re-lays out the chart's scroll pane.
 */
package com.zalmelin.gui;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.engine.HyperlinkInfo;
import com.zalmelin.engine.info.DaraEntity;
import com.zalmelin.engine.info.DaraEvent;
import com.zalmelin.engine.info.DaraInfo;
import com.zalmelin.enginegui.GraphValues;
import com.zalmelin.enginegui.PanelIter;
import com.zalmelin.log.Category;
import com.zalmelin.panels.PanelEngine;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public final class PanelScrollIter extends PanelAde {

  private static final long serialVersionUID = 520L;

  private static final Category LOG = Category.getInstance("com.zalmelin.gui.PanelScrollIter");

  private final GraphValues _graphValues;
  private final PanelEngine _panelEngine;

  private PanelIter     _panelIter;
  private JScrollPane   _scrollAreaInfo;
  private JEditorPane   _areaInfo;
  private JScrollPane   _scroll;

// ----------------------------------------------------------------------------
// CONSTRUCTEUR ---------------------------------------------------------------
// ----------------------------------------------------------------------------

  /**
   * Constructeur<br>
   */
  public PanelScrollIter(GraphValues graphValues, PanelEngine panelEngine) {
    super();

    _graphValues = graphValues;
    _panelEngine = panelEngine;

    initialize();
  }

  public JScrollPane getScroll() {
    if (null == _scroll) {
      _scroll = new JScrollPane(getPanelIter());
      // Wraps the chart, and the horizontal bar is shown even when the chart fits.
      _scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
    }
    return _scroll;
  }

// ----------------------------------------------------------------------------
// METHODE PRIVEE -------------------------------------------------------------
// ----------------------------------------------------------------------------

  private void initialize() {
    setBorder(GuiUtil.getNewBorder());
    // Two rows in one column with 10-pixel gaps, so the chart and the info pane share the height
    // equally.
    setLayout(new GridLayout(2, 1, 10, 10));

    add(getScroll());
    add(getScrollAreaInfo());
  }

  public PanelIter getPanelIter() {
    if (null == _panelIter) {
      // The chart receives this panel as a back-reference.
      _panelIter = new PanelIter(_graphValues, this);

      // To initialise the labels of the axis
      _panelIter.setLegendX(get("LabelLegendX"));
      _panelIter.setLegendY(get("LabelLegendY"));
    }
    return _panelIter;
  }

  private JEditorPane getAreaInfo() {
    if (null == _areaInfo) {
      _areaInfo = new JEditorPane();
      _areaInfo.setEditable(false);
      // 220 by 140 pixels is the size the pane asks for inside its scroll pane.
      _areaInfo.setPreferredSize(new Dimension(220, 140));
      // To be notify when the user clicks on an hyperlink
      _areaInfo.addHyperlinkListener(getClient());
      // MODIFICATIONS POUR QUE L'HYPERLIEN DANS LA EDITOR PANE RETOURNENT LES INFOS POUR LE CLIENT
      _areaInfo.setContentType("text/html");
      // Key presses typed in the info pane reach the chart through its key listener.
      _areaInfo.addKeyListener(getPanelIter());
    }
    return _areaInfo;
  }

  private JScrollPane getScrollAreaInfo() {
    if (null == _scrollAreaInfo) {
      _scrollAreaInfo = new JScrollPane(getAreaInfo());
      _scrollAreaInfo.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    }
    return _scrollAreaInfo;
  }

  public void setInfos(int cursor) {
    // Errors are only logged
    try {
      // Any throwable is caught and logged, leaving the previous text on screen.
      DaraInfo daraInfo = _panelEngine.getTrace().get(cursor);
      StringBuffer textInfo = new StringBuffer();

      // Two-column table: the left cell holds the iteration summary, the right cell the event
      // list.
      textInfo.append("<table border=0 cellspacing=0 cellpadding=0 width=100%><tr><td valign=top width=50%>");
      textInfo.append("<b>");
      textInfo.append(get("PanelInfoEngine"));
      textInfo.append(get("LabelFieldSep"));
      textInfo.append("</b><br>");

      textInfo.append(get("Iteration"));
      textInfo.append(get("LabelFieldSep"));
      textInfo.append(cursor);
      textInfo.append("<br>");

      textInfo.append(get("LabelCurrentSession"));
      textInfo.append(get("LabelFieldSep"));
      textInfo.append(daraInfo.getCurrent());
      textInfo.append("/");
      textInfo.append(daraInfo.getTotal());
      textInfo.append("<br>");

      textInfo.append(get("Cost"));
      textInfo.append(get("LabelFieldSep"));
      textInfo.append(daraInfo.getCost());
      textInfo.append("<br>");

      textInfo.append("<br><b>");
      textInfo.append(get("CourseUnscheduled"));
      textInfo.append(get("LabelFieldSep"));
      textInfo.append("</b><br>");
      textInfo.append(getHyperLink(daraInfo));

      textInfo.append("</td><td valign=top width=50%>");

      // Week length in slots is nDays times nSlots, used below to split each event's slot number.
      int nDays = RMICache.getInstance().getNDays();
      int nSlots = RMICache.getInstance().getNSlots();

      int index = 0;

      // Parcours les InfoEvents
      Iterator infoEventsIterator = daraInfo.getInfoEvents();
      while (infoEventsIterator.hasNext()) {
        // The header is written only before the first event, so an iteration with no events leaves
        // the right cell empty.
        if (0 == index) {
          textInfo.append("<b>");
          textInfo.append(get("InfoEvents"));
          textInfo.append(get("LabelFieldSep"));
          textInfo.append("</b><br>");
        }

        DaraEvent event = (DaraEvent)infoEventsIterator.next();
        textInfo.append(getHyperLink(event));

        // "Affected" events show no activity label; others read the key "Activity" plus their
        // action type.
        if (!"Affected".equals(event.getActionType())) {
          textInfo.append(get("LabelFieldSep"));
          textInfo.append(get("Activity" + event.getActionType()));
        }

        int slotDate = event.getSlotDate();
        // A slot of -1 means no position. For nDays 5 and nSlots 4 a week has 20 slots, so slot 47
        // gives week 2, remainder 7, day 1 and slot 3, shown one-based as week 3, day 2, slot 4.
        if (-1 != slotDate) {
          int week = slotDate / (nDays * nSlots);
          int modWeek = slotDate % (nDays * nSlots);
          int day = modWeek / nSlots;
          int slot = modWeek % nSlots;

          textInfo.append(get("LabelFieldSep"));
          textInfo.append(get("LabelWeek"));
          textInfo.append(" ");
          textInfo.append(week + 1);
          textInfo.append(", ");
          textInfo.append(get("LabelDay"));
          textInfo.append(" ");
          textInfo.append(day + 1);
          textInfo.append(", ");
          textInfo.append(get("LabelSlot"));
          textInfo.append(" ");
          textInfo.append(slot + 1);
        }

        textInfo.append("<br>");

        // Parcours les InfoEntity
        Iterator infoScheduleEventEntitiesIterator = event.getInfoScheduleEventEntities();
        while (infoScheduleEventEntitiesIterator.hasNext()) {
          DaraEntity daraEntity = (DaraEntity)infoScheduleEventEntitiesIterator.next();

          textInfo.append("&nbsp;&nbsp;+&nbsp;");
          textInfo.append(getHyperLink(daraEntity));

          // The quantity is shown only when it is not 1.
          if (1 != daraEntity.getQuantityAffected()) {
            textInfo.append(" - ");
            textInfo.append(daraEntity.getQuantityAffected());
          }

          textInfo.append("<br>");
        }

        index++;
      }
      textInfo.append("</td></tr></table>");

      getAreaInfo().setText(textInfo.toString());
      // Moves the caret to the start so the pane scrolls back to the top.
      getAreaInfo().setCaretPosition(0);
    }
    catch (Throwable throwable) {
      LOG.error(throwable);
    }
  }

  private StringBuffer getHyperLink(HyperlinkInfo hyperlinkInfo) {
    StringBuffer textInfo = new StringBuffer();

    // A null item or one with an empty name yields an empty buffer, so no link is appended to the
    // text.
    if (null != hyperlinkInfo && !"".equals(hyperlinkInfo.getName())) {
      // The link target is the item's oid, which the client's hyperlink listener receives when the
      // link is clicked.
      textInfo.append("<a href=");
      textInfo.append(hyperlinkInfo.getOid());
      textInfo.append(">");
      textInfo.append(hyperlinkInfo.getName());
      textInfo.append("</a>");
    }
    else {
      getAreaInfo().setText("-");
    }

    return textInfo;
  }

  public PanelEngine getPanelEngine() {
    return _panelEngine;
  }

  public void refresh() {
    // Invalidates the chart, then revalidates and repaints its scroll pane so new sizes and values
    // show.
    getPanelIter().invalidate();
    getScroll().revalidate();
    getScroll().repaint();
  }

}
