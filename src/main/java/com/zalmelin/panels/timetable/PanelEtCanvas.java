/*
 * Lays out the timetable view as a three-by-three grid of border layouts around the timetable
 * canvas. Legends sit above and to the left, cost bands below and to the right, and filler panels
 * in the corners. Each component is created on first use by its getter, and getEt passes the same
 * instances into the canvas. One TimetableLabels object is shared by every legend and cost band,
 * so refresh can update it in place and relayout. The panel also handles printing of the selected
 * resources and reports the resize state from the canvas cursor.
 */
package com.zalmelin.panels.timetable;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.print.Headers;
import com.zalmelin.print.PanelPrint;
import com.zalmelin.timetable.Axis;
import com.zalmelin.timetable.MyCosts;
import com.zalmelin.timetable.MyLegend;
import com.zalmelin.timetable.TimetableLabels;
import com.zalmelin.timetable.TimetableSelection;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.MultipleListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class PanelEtCanvas extends PanelAde {

    private static final long serialVersionUID = 520;

    private final TimetableSelection selection;

    /**
     * Shared by every legend and cost band; refresh updates this one instance rather than building
     * a new one.
     */
    private final TimetableLabels labels;

    // Elements graphiques
    private EtCanvasEx et;

    private Headers headers;

    private MyLegend legendH, legendV;

    private MyCosts costsH, costsV, costsHLegend, costsVLegend, costsCrossed;

    private JPanel fitterNW, fitterNE, fitterSW, fitterSE;

    public PanelEtCanvas(TimetableSelection selection) {
        labels = new TimetableLabels(Context.getContext().get("LabelMovingCostShort"), Context.getContext().get("cumulativeCosts"),
                Context.getContext().get("LabelFieldSep"), Context.getContext().get("LabelLunchEvent"),
                RMICache.getInstance().getSlotNames());

        this.selection = selection;

        // Each corner filler takes its width from the column it sits in and its height from its
        // row, so the corners keep the legends and cost bands lined up with the canvas; here the
        // width is the left legend's and the height the top legend's.
        fitterNW = new JPanel() {
            private static final long serialVersionUID = 520;

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(getLegendV().getPreferredSize().width, getLegendH().getPreferredSize().height);
            }
        };

        // The top-right corner matches the right cost band's width and the top legend's height.
        fitterNE = new JPanel() {
            private static final long serialVersionUID = 520;

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(getCostsV().getPreferredSize().width, getLegendH().getPreferredSize().height);
            }
        };

        // The bottom-left corner matches the left legend's width and the bottom cost band's
        // height.
        fitterSW = new JPanel() {
            private static final long serialVersionUID = 520;

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(getLegendV().getPreferredSize().width, getCostsH().getPreferredSize().height);
            }
        };

        // The bottom-right corner matches the right cost band's width and the bottom cost band's
        // height.
        fitterSE = new JPanel() {
            private static final long serialVersionUID = 520;

            @Override
            public Dimension getPreferredSize() {
                return new Dimension(getCostsV().getPreferredSize().width, getCostsH().getPreferredSize().height);
            }
        };

        // Zones latérales
        fitterNE.setLayout(new BorderLayout(0, 0));
        // The top-right corner also shows the legend for the vertical cost band.
        fitterNE.add(getCostsVLegend(), BorderLayout.CENTER);

        fitterSW.setLayout(new BorderLayout(0, 0));
        // The bottom-left corner shows the legend for the horizontal cost band.
        fitterSW.add(getCostsHLegend(), BorderLayout.CENTER);

        // Zone des semaines
        final JPanel top = new JPanel();
        top.setLayout(new BorderLayout());
        top.add(fitterNW, BorderLayout.WEST);
        top.add(getLegendH(), BorderLayout.CENTER);
        top.add(fitterNE, BorderLayout.EAST);

        // Zone des ressources
        final JPanel center = new JPanel();
        center.setLayout(new BorderLayout());
        center.add(getLegendV(), BorderLayout.WEST);
        center.add(getEt(), BorderLayout.CENTER);
        center.add(getCostsV(), BorderLayout.EAST);

        // Zone des couts de decalages
        final JPanel bottom = new JPanel();
        bottom.setLayout(new BorderLayout());
        bottom.add(fitterSW, BorderLayout.WEST);
        bottom.add(getCostsH(), BorderLayout.CENTER);
        bottom.add(fitterSE, BorderLayout.EAST);

        fitterSE.setLayout(new BorderLayout());
        // The corner where the two cost bands meet shows the crossed costs.
        fitterSE.add(getCostsCrossed(), BorderLayout.CENTER);

        // Main panel
        setLayout(new BorderLayout());
        add(top, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
    }

    private TimetableLabels getLabels() {
        return labels;
    }

    /**
     * Created on first call; the legends and cost bands it needs come from their getters, so the
     * canvas and this panel hold the same instances.
     */
    public EtCanvasEx getEt() {
        if (null == et) {
            // Liste des couleurs pour la legende
            final Color[] colors = new Color[7];

            colors[0] = getContext().getColor("White");
            colors[1] = getContext().getColor("Red");
            colors[2] = getContext().getColor("Orange");
            colors[3] = getContext().getColor("Yellow");
            colors[4] = getContext().getColor("VacationSlot");
            colors[5] = getContext().getColor("VacationDay");
            colors[6] = getContext().getColor("Warning");

            // Liste des images
            final List names = new ArrayList();
            names.add("res/padlock.gif");
            names.add("res/padlock2.gif");
            names.add("res/forbidden.gif");
            names.add("res/workflow.gif");
            names.add("res/notes.gif");
            names.add("res/upEvent.gif");
            names.add("res/downEvent.gif");
            names.add("res/leftEvent.gif");
            names.add("res/rightEvent.gif");
            names.add("res/exclamation.gif");
            names.add("res/minilinks.gif");

            final Image[] images = ImageUtil.getImages(names);

            // Timetable "brut"
            et = new EtCanvasEx(getClient().getProject(), getLegendV(), getLegendH(), getCostsV(), getCostsH(), getCostsCrossed(),
                    getCostsVLegend(), getCostsHLegend(), labels, colors, images, getTimetableSelection());
        }

        return et;
    }

    /**
     * Every getter below creates its component once and returns the same instance after that.
     */
    public MyLegend getLegendH() {
        if (null == legendH) {
            legendH = new MyLegend(Axis.X, getLabels());
        }

        return legendH;
    }

    public MyLegend getLegendV() {
        if (null == legendV) {
            legendV = new MyLegend(Axis.Y, getLabels());
        }

        return legendV;
    }

    protected MyCosts getCostsH() {
        if (null == costsH) {
            costsH = new MyCosts(Axis.X, getLabels());
        }

        return costsH;
    }

    protected MyCosts getCostsV() {
        if (null == costsV) {
            costsV = new MyCosts(Axis.Y, getLabels());
        }

        return costsV;
    }

    /**
     * A cost band in legend mode, placed in the bottom-left corner.
     */
    protected MyCosts getCostsHLegend() {
        if (null == costsHLegend) {
            costsHLegend = new MyCosts(Axis.X, getLabels());
            costsHLegend.setLegend(true);
        }

        return costsHLegend;
    }

    /**
     * The legend-mode vertical cost band, placed in the top-right corner.
     */
    protected MyCosts getCostsVLegend() {
        if (null == costsVLegend) {
            costsVLegend = new MyCosts(Axis.Y, getLabels());
            costsVLegend.setLegend(true);
        }

        return costsVLegend;
    }

    /**
     * Uses the INTERSECT axis for the corner where the horizontal and vertical cost bands cross.
     */
    private MyCosts getCostsCrossed() {
        if (null == costsCrossed) {
            costsCrossed = new MyCosts(Axis.INTERSECT, getLabels());
        }

        return costsCrossed;
    }

    /**
     * The one listener is added to both legends and to the canvas; the cost bands get none.
     */
    public void makeConnections(MultipleListener listener) {
        getLegendH().addMouseListener(listener);
        getLegendV().addMouseListener(listener);

        getLegendH().addMouseMotionListener(listener);
        getLegendV().addMouseMotionListener(listener);

        getEt().addKeyListener(listener);
        getEt().addMouseListener(listener);
        getEt().addMouseMotionListener(listener);
    }

    public void print() throws RemoteException {
        // Printing needs at least one selected resource; otherwise only a warning is shown.
        if (null == getEt().getSelection() || getEt().getSelection().isEmpty()) {
            showWarning(get("MsgNoResourceSelectionPrint"), get("MsgTitleNoResourceSelectionPrint"));
        }
        else {
            // Une ressource est selectionee, donc la liste est non vide
            if (null == headers) {
                headers = new Headers();
            }

            final PanelPrint panel = new PanelPrint(headers);

            // By default one page holds every selected resource and every week of the current
            // selection.
            panel.setNPerPage(getEt().getSelection().size());
            panel.setWeekPerPage(getTimetableSelection().getWeeks().length);

            // Printing starts only when showFixedDialog returns true, after the headers are
            // updated from the dialog.
            if (panel.showFixedDialog(this, get("window.PrintOptions"))) {
                panel.updateHeaders();

                getEt().printAll(panel.getPreferences(), headers, panel.getNPerPage(), panel.getWeekPerPage());
            }
        }
    }

    /**
     * Reloads label texts and slot names into the shared labels, then invalidates the components
     * whose size depends on them and the corner fillers that copy those sizes, before revalidating
     * and repainting.
     */
    public void refresh() {
        labels.update(Context.getContext().get("LabelMovingCostShort"), Context.getContext().get("cumulativeCosts"),
                Context.getContext().get("LabelFieldSep"), Context.getContext().get("LabelLunchEvent"), RMICache
                .getInstance().getSlotNames());

        getLegendV().invalidate();
        getLegendH().invalidate();

        getCostsV().invalidate();
        getCostsH().invalidate();
        getCostsCrossed().invalidate();

        fitterNW.invalidate();
        fitterNE.invalidate();
        fitterSW.invalidate();
        fitterSE.invalidate();

        invalidate();
        revalidate();
        repaint();
    }

    /**
     * True when the canvas cursor is any of the four edge-resize cursors.
     */
    public boolean isResizeMode() {
        final int type = getEt().getCursor().getType();
        return type == Cursor.N_RESIZE_CURSOR
                || type == Cursor.S_RESIZE_CURSOR
                || type == Cursor.W_RESIZE_CURSOR
                || type == Cursor.E_RESIZE_CURSOR;
    }

    /**
     * True only for the north and west resize cursors, that is the top and left edges.
     */
    public boolean isResizeMoving() {
        final int type = getEt().getCursor().getType();
        return type == Cursor.N_RESIZE_CURSOR || type == Cursor.W_RESIZE_CURSOR;
    }

    private TimetableSelection getTimetableSelection() {
        return selection;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // After normal painting, the canvas is repainted again when its preferences enable the
        // display option given by this constant.
        if (getEt().getPreferences().isDisplay(536870912)) {
            getEt().repaint();
        }
    }
}
