/*
 * Builds the edit panel for a selection of links from configurable tabs and writes the user's
 * changes back. DynTab loads the tab layout from the "TabLinks" configuration and obtains
 * components through getTabForElement. That method turns XML id strings into int ids and lazily
 * built panels: the properties sheet, security inside a wrapper, and logs. The constructor stores
 * the selection, builds the layout, then loads the selection into the properties, security and
 * logs panels. commitChanges collects a FieldModification for each field that reports a change and
 * sends them in one updateLinks call. The sheet type in getPanelProperties and the cast in
 * commitChanges follow the same check order: NSD, consecutive, sequence.
 */
package com.zalmelin.adegraph;

import com.zalmelin.errors.AdeException;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.log.Category;
import com.zalmelin.panels.PanelLogs;
import com.zalmelin.panels.PanelSecurity;
import com.zalmelin.proxy.ListLinkInfo;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldModification;
import com.zalmelin.struct.links.ConsecutiveInfoEdit;
import com.zalmelin.struct.links.NsdInfoEdit;
import com.zalmelin.struct.links.SequenceInfoEdit;
import com.zalmelin.struct.selection.SelectionLinks;
import com.zalmelin.widgets.DynTab;
import com.zalmelin.widgets.DynTabHolder;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.Border;

import org.jdom.Element;

/**
 * Edits the properties of one or many links. It displays tabs:
 * <ol>
 * <li>For the link properties (NSD, Consecutive, Sequence or undefined),</li>
 * <li>For editing profile and owner of Links,</li>
 * <li>For log reading</li>
 * </ol>
 */
public class PanelLinkEdit extends PanelAde implements DynTabHolder {
    private static final long serialVersionUID = 520L;

    /**
     * Logger used for the debug messages in initialize.
     */
    private static final Category LOG = Category
            .getInstance("com.zalmelin.panels.links.PanelLinkEdit");

    /**
     * Configuration name passed to DynTab.load to describe which tabs appear.
     */
    private static final String TABS_CONFIGFILE = "TabLinks";

    /**
     * Integer to display no tab.
     */
    public static final int TAB_NONE = -1;

    /**
     * Id of the Properties tab.
     */
    public static final int TAB_PROPERTIES = 0x001;

    /**
     * Id of the Security tab.
     */
    public static final int TAB_SECURITY = 0x004;

    /**
     * Id of the Log tab.
     */
    public static final int TAB_LOGS = 0x008;

    /**
     * Assigned before initialize, so any panel built while the tabs load already sees the
     * selection.
     */
    private final SelectionLinks infoSelection;

    private DynTab tab;

    private PanelSecurity panelSecurity;
    private LinkPropertiesSheet panelProperties;
    private JPanel panelRights;
    private PanelLogs panelLogs;

    /**
     * initialize must run before the panels are filled, since it creates the tab that holds them;
     * any error inside it is passed to handleException rather than aborting construction.
     */
    public PanelLinkEdit(final SelectionLinks infoSelection) throws RemoteException {

        this.infoSelection = infoSelection;

        initialize();

        makeConnections();

        final ListLinkInfo list = infoSelection.list;

        // ---- Inits GUI
        getPanelProperties().updateFields(infoSelection);
        // Security and logs receive the raw link list, while the properties sheet receives the
        // whole selection.
        getPanelSecurity().selectMulti(list);
        // Security editing is enabled only when the selection reports wide access.
        getPanelSecurity().setEnabled(infoSelection.isWideAccess());
        getPanelLogs().selectMulti(list);
    }

    /**
     * Any unrecognised string maps to TAB_NONE, just as "TAB_NONE" itself does. A null id throws
     * NullPointerException, because equals is called on it.
     */
    public static int getIdFromXmlEltId(final String eltId) {
        if (eltId.equals("TAB_NONE")) {
            return TAB_NONE;
        } else if (eltId.equals("TAB_PROPERTIES")) {
            return TAB_PROPERTIES;
        } else if (eltId.equals("TAB_SECURITY")) {
            return TAB_SECURITY;
        } else if (eltId.equals("TAB_LOGS")) {
            return TAB_LOGS;
        } else {
            return TAB_NONE;
        }
    }

    /**
     * Returns the information selection of this object.
     *
     * @return infoSelection the information selection of this object.
     */
    private SelectionLinks getInfoSelection() {
        return infoSelection;
    }

    /**
     * Created on first use; load receives this panel's id, the client's project and the config
     * name.
     */
    private DynTab getTab() {
        if (null == tab) {
            tab = new DynTab(this);
            tab.load(getId(), getClient().getProject(), TABS_CONFIGFILE);
        }

        return tab;
    }

    /**
     * Returns the panelrights of this object.
     *
     * @return panelrights the panelrights of this object.
     */
    private JPanel getPanelRights() {
        // Wraps the security panel in the center of a BorderLayout so it fills the tab area.
        if (null == panelRights) {
            panelRights = new JPanel();
            panelRights.setLayout(new BorderLayout());
            panelRights.add(getPanelSecurity(), BorderLayout.CENTER);
        }
        return panelRights;
    }

    /**
     * Returns the panelsecurity of this object.
     *
     * @return panelsecurity the panelsecurity of this object.
     */
    private PanelSecurity getPanelSecurity() {
        // The constructor argument is the resource key of the profile description label.
        if (null == panelSecurity) {
            panelSecurity = new PanelSecurity("LabelProfileDescriptionLink");
        }
        return panelSecurity;
    }

    /**
     * @return panelLogs
     */
    private PanelLogs getPanelLogs() {
        // The logs panel gets this panel as its constructor argument.
        if (null == panelLogs) {
            panelLogs = new PanelLogs(this);
        }

        return panelLogs;
    }

    private LinkPropertiesSheet getPanelProperties() {
        // Checked in a fixed order, so a selection with NSD info always gets an NsdProperties
        // sheet, whatever else it carries; the choice is cached for the lifetime of this panel.
        if (null == panelProperties) {

            if (null != getInfoSelection().getInfoNsd()) {
                panelProperties = new NsdProperties();
            } else if (null != getInfoSelection().getInfoConsecutive()) {
                panelProperties = new ConsecutiveProperties();
            } else if (null != getInfoSelection().getInfoSequence()) {
                panelProperties = new SequenceProperties();
            } else {
                panelProperties = new UndefinedProperties();
            }

        }
        return panelProperties;
    }

    /**
     * Initialize the class properties
     */
    private void initialize() {
        // Any Throwable raised while building is handed to handleException, so the constructor
        // carries on.
        try {
            LOG.debug("Loading the links properties panel...");

            // Border
            final Border border = GuiUtil.getNewBorder();
            setBorder(border);

            setLayout(new BorderLayout());

            add(getTab(), BorderLayout.CENTER);

            // set the preferred size
            final Dimension size = getTab().getPreferredSize();
            // add border space
            final Insets bInsets = border.getBorderInsets(this);
            // Adds the border insets to the tab's preferred size; a 400x300 tab inside a border
            // with 5 px on each side gives a preferred size of 410x310.
            size.width += bInsets.left + bInsets.right;
            size.height += bInsets.bottom + bInsets.top;

            setPreferredSize(size);

            LOG.debug("Completed");
        } catch (final Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Called by the constructor but has no body; no listeners are registered here.
     */
    private void makeConnections() {
    }

    /**
     * Applies the modifications to the selected links.
     *
     * @throws RemoteException
     * @throws SQLException
     * @throws AdeException
     */
    public void commitChanges() throws AdeException, SQLException, RemoteException, com.zalmelin.errors.ConflictException {

        // Gathers only fields whose editors report a change, so untouched fields are not written.
        final List list = new ArrayList();

        // Each common field is added only when its own updated flag is set.
        if (getPanelProperties().getCommonProperties().isActiveUpdated()) {
            final boolean value = getPanelProperties().getCommonProperties().isActive();
            list.add(new FieldModification(Field.ACTIVE, value));
        }

        if (getPanelProperties().getCommonProperties().isNameUpdated()) {
            final String value = getPanelProperties().getCommonProperties().getName();
            list.add(new FieldModification(Field.NAME, value));
        }

        if (getPanelProperties().getCommonProperties().isContinuousUpdated()) {
            final boolean value = getPanelProperties().getCommonProperties().isContinuous();
            list.add(new FieldModification(Field.CONTINUOUS, value));
        }

        if (getPanelProperties().getCommonProperties().isOverridableUpdated()) {
            final boolean value = getPanelProperties().getCommonProperties().isOverridable();
            list.add(new FieldModification(Field.OVERRIDABLE, value));
        }

        // A single flag covers all seven "between" fields, so they are always sent together.
        if (getPanelProperties().getCommonProperties().isBetweenUpdated()) {
            boolean bool;
            bool = getPanelProperties().getCommonProperties().isBetweenCourse();
            list.add(new FieldModification(Field.BETWEENCOURSE, bool));

            bool = getPanelProperties().getCommonProperties().isBetweenRep();
            list.add(new FieldModification(Field.BETWEENREP, bool));

            bool = getPanelProperties().getCommonProperties().isBetweenSess();
            list.add(new FieldModification(Field.BETWEENSESS, bool));

            bool = getPanelProperties().getCommonProperties().isBetweenRepNext();
            list.add(new FieldModification(Field.BETWEENREPNEXT, bool));

            bool = getPanelProperties().getCommonProperties().isBetweenRepPred();
            list.add(new FieldModification(Field.BETWEENREPPRED, bool));

            bool = getPanelProperties().getCommonProperties().isBetweenSessNext();
            list.add(new FieldModification(Field.BETWEENSESSNEXT, bool));

            bool = getPanelProperties().getCommonProperties().isBetweenSessPred();
            list.add(new FieldModification(Field.BETWEENSESSPRED, bool));
        }

        // Profile and owner are taken from the security panel, independently of the properties
        // sheet.
        if (getPanelSecurity().isProfileModified()) {
            list.add(new FieldModification(Field.PROFILE, getPanelSecurity().getProfile()));
        }

        if (getPanelSecurity().isOwnerModified()) {
            list.add(new FieldModification(Field.OWNER, getPanelSecurity().getOwnerId()));
        }

        // Uses the same check order as getPanelProperties, so each cast matches the sheet that was
        // built. An undefined selection adds no type-specific modification.
        if (null != getInfoSelection().getInfoNsd()) {
            final NsdProperties nsdEdit = (NsdProperties) getPanelProperties();
            // Pairs the selected NSD type with the sheet's modified-field set, which contains the
            // indices flagged through modify.
            final NsdInfoEdit value = new NsdInfoEdit(nsdEdit.getInfoNsd(), nsdEdit
                    .getModifiedFields());

            list.add(new FieldModification(Field.NSD, value));
        } else if (null != getInfoSelection().getInfoConsecutive()) {
            final ConsecutiveProperties consEdit = (ConsecutiveProperties) getPanelProperties();
            final ConsecutiveInfoEdit value = new ConsecutiveInfoEdit(consEdit
                    .getInfoConsecutive(), consEdit.getModifiedFields());

            list.add(new FieldModification(Field.CONSECUTIVE, value));
        } else if (null != getInfoSelection().getInfoSequence()) {
            final SequenceProperties seqEdit = (SequenceProperties) getPanelProperties();
            final SequenceInfoEdit value = new SequenceInfoEdit(seqEdit.getInfoSequence(), seqEdit
                    .getModifiedFields());
            list.add(new FieldModification(Field.SEQUENCE, value));
        }

        // Skips the remote update when nothing changed; otherwise the list is copied into an array
        // of exactly its size and sent in one call.
        if (!list.isEmpty()) {
            final FieldModification[] array = new FieldModification[list.size()];
            list.toArray(array);
            getInfoSelection().list.getList().updateLinks(array);
        }
    }

    /**
     * Provides the tab matching the id of the given XML element.
     */
    @Override
    public Component getTabForElement(final Element elt) {
        // Reads the element's "id" attribute and resolves it through the same mapping as
        // getIdFromXmlEltId.
        return getTabForId(getIdFromXmlEltId(elt.getString("id")));
    }

    /**
     * Provides the correct tab according to the id passed.
     */
    public Component getTabForId(final int id) {
        // TAB_NONE and any unknown id return null.
        switch (id) {
            case TAB_PROPERTIES:
                return getPanelProperties();

            case TAB_SECURITY:
                return getPanelRights();

            case TAB_LOGS:
                return getPanelLogs();

            default:
                return null;
        }
    }
}
