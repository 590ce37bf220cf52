/*
 * Shows a property sheet of ten radio buttons, all in one ButtonGroup and laid out as a "same"
 * column and a "different" column, and maps each button to an NsdInfo value. getPanelSpecific
 * builds the panel once and fills the two lookup maps and the ordered button list. updateFields
 * and getInfoNsd both depend on those maps, so the panel must be built before either is called.
 * updateFields loads a selection into the buttons with editMode raised, so the item events it
 * triggers are ignored. Only real user changes reach itemStateChanged, which flags modified
 * fields, clears the italic marking and toggles the common Overridable option.
 */
package com.zalmelin.adegraph;

import com.zalmelin.layouts.TableLayout;
import com.zalmelin.struct.links.NsdInfo;
import com.zalmelin.struct.links.NsdInfoEdit;
import com.zalmelin.struct.selection.SelectionLinks;
import com.zalmelin.widgets.DefaultFonts;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Acts as the item listener of its own buttons; the common fields and helpers such as get,
 * setLabel, enable and modify come from LinkPropertiesSheet.
 */
public class NsdProperties extends LinkPropertiesSheet implements ItemListener {
    private static final long serialVersionUID = 520L;

    // GUI components
    private JPanel panel = null;

    /**
     * Lazily created by their getters; the "same" buttons get a first NsdInfo.get argument of 1.
     */
    private JRadioButton radioSameSlot = null;
    private JRadioButton radioSameDay = null;
    private JRadioButton radioSameWeek = null;
    private JRadioButton radioSameTime = null;
    private JRadioButton radioSameWeekDay = null;

    /**
     * Counterparts of the "same" buttons; each gets a first NsdInfo.get argument of 0 and the same
     * second argument as its partner.
     */
    private JRadioButton radioDifferentSlot = null;
    private JRadioButton radioDifferentDay = null;
    private JRadioButton radioDifferentWeek = null;
    private JRadioButton radioDifferentTime = null;
    private JRadioButton radioDifferentWeekDay = null;

    /**
     * True only while updateFields runs, so that itemStateChanged can tell programmatic selection
     * from user clicks.
     */
    private boolean editMode;

    // Association table between infos and radio buttons
    private final Map typesByRadio = new HashMap();
    /**
     * Inverse of typesByRadio, used by updateFields to find the button for the selection's current
     * reference.
     */
    private final Map radioByTypes = new HashMap();
    /**
     * Keeps the registration order (same slot, day, week, time, weekday, then the different ones);
     * getInfoNsd scans in this order.
     */
    private final List allRadios = new ArrayList();

    public NsdProperties() {
        initialize();
        makeConnections();
    }

    /**
     * Records the pair in both maps and appends the button to the list so all three stay aligned;
     * it is only called from the one-time block in getPanelSpecific.
     */
    private void linkTypeToRadio(JRadioButton radio, NsdInfo type) {
        typesByRadio.put(radio, type);
        radioByTypes.put(type, radio);
        allRadios.add(radio);
    }

    /**
     * Returns null for a type that was never registered, or before getPanelSpecific has run;
     * updateFields calls setSelected on the result directly, so the selection's reference must be
     * one of the ten registered values.
     */
    private JRadioButton getRadioForType(NsdInfo type) {
        return (JRadioButton) radioByTypes.get(type);
    }

    private NsdInfo getTypeForRadio(JRadioButton radio) {
        return (NsdInfo) typesByRadio.get(radio);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zalmelin.adegraph.LinkPropertiesSheet#getPanelSpecific()
     */
    @Override
    public JPanel getPanelSpecific() {
        // The null check keeps the group, layout and mappings from being built twice; a second
        // pass would append duplicate entries to allRadios.
        if (null == panel) {
            panel = new JPanel();

            // One group spans both columns, so at most one of the ten buttons is selected at any
            // time.
            final ButtonGroup group = new ButtonGroup();
            group.add(getRadioSameSlot());
            group.add(getRadioSameDay());
            group.add(getRadioSameWeek());
            group.add(getRadioSameTime());
            group.add(getRadioSameWeekDay());

            group.add(getRadioDifferentSlot());
            group.add(getRadioDifferentDay());
            group.add(getRadioDifferentWeek());
            group.add(getRadioDifferentTime());
            group.add(getRadioDifferentWeekDay());

            // -1: fill the remaining space, -2: preferred size
            double border = 12;
            // Columns are: 0 a 12 px border, 1 a 30 px indent, 2 and 3 sharing the remaining width
            // equally, and 4 a 12 px border.
            double x[] = { border, 30, -1, -1, border };
            // Odd indexes 1 to 17 are preferred-height rows and even indexes are gaps (4 px top,
            // 11 px under the label, 5 px between buttons), followed by a 12 px border row and a
            // fill row. Only rows 1 to 11 receive components.
            double y[] = { 4, -2, 11, -2, 5, -2, 5, -2, 5, -2, 5, -2, 5, -2, 5, -2, 5, -2,
                    border, -1 };
            panel.setLayout(new TableLayout(new double[][] { x, y }));

            // "1, 1, 3, 1" spans columns 1 to 3 on row 1, so the label starts at the indent while
            // the buttons start one column further right.
            panel.add(getLabelDescribe(), "1, 1, 3, 1");
            // Each "same" button goes in column 2 and its "different" partner in column 3 on the
            // same row. Rows run slot, time, day, week, weekday, which differs from the group
            // order above.
            panel.add(getRadioSameSlot(), "2, 3");
            panel.add(getRadioSameTime(), "2, 5");
            panel.add(getRadioSameDay(), "2, 7");
            panel.add(getRadioSameWeek(), "2, 9");
            panel.add(getRadioSameWeekDay(), "2, 11");
            panel.add(getRadioDifferentSlot(), "3, 3");
            panel.add(getRadioDifferentTime(), "3, 5");
            panel.add(getRadioDifferentDay(), "3, 7");
            panel.add(getRadioDifferentWeek(), "3, 9");
            panel.add(getRadioDifferentWeekDay(), "3, 11");

            // The second argument pairs each "same" button with its "different" partner, e.g.
            // SameWeek is (1, 2) and DifferentWeek is (0, 2).
            linkTypeToRadio(getRadioSameSlot(), NsdInfo.get(1, 0));
            linkTypeToRadio(getRadioSameDay(), NsdInfo.get(1, 1));
            linkTypeToRadio(getRadioSameWeek(), NsdInfo.get(1, 2));
            linkTypeToRadio(getRadioSameTime(), NsdInfo.get(1, 3));
            linkTypeToRadio(getRadioSameWeekDay(), NsdInfo.get(1, 4));
            linkTypeToRadio(getRadioDifferentSlot(), NsdInfo.get(0, 0));
            linkTypeToRadio(getRadioDifferentDay(), NsdInfo.get(0, 1));
            linkTypeToRadio(getRadioDifferentWeek(), NsdInfo.get(0, 2));
            linkTypeToRadio(getRadioDifferentTime(), NsdInfo.get(0, 3));
            linkTypeToRadio(getRadioDifferentWeekDay(), NsdInfo.get(0, 4));
        }

        return panel;
    }

    /**
     * Builds a new label on every call; it is only reached once, from the build block.
     */
    private JLabel getLabelDescribe() {
        return new JLabel(get("LabelNsdDescribe") + get("LabelFieldSep"));
    }

    /**
     * Each getter creates its button on first use and sets its text through setLabel with its
     * resource key, so later calls return the same instance.
     */
    private JRadioButton getRadioSameSlot() {
        if (null == radioSameSlot) {
            radioSameSlot = new JRadioButton();
            setLabel(radioSameSlot, "NsdSameSlot");
        }
        return radioSameSlot;
    }

    private JRadioButton getRadioSameDay() {
        if (null == radioSameDay) {
            radioSameDay = new JRadioButton();
            setLabel(radioSameDay, "NsdSameDay");
        }
        return radioSameDay;
    }

    private JRadioButton getRadioSameWeek() {
        if (null == radioSameWeek) {
            radioSameWeek = new JRadioButton();
            setLabel(radioSameWeek, "NsdSameWeek");
        }
        return radioSameWeek;
    }

    private JRadioButton getRadioSameTime() {
        if (null == radioSameTime) {
            radioSameTime = new JRadioButton();
            setLabel(radioSameTime, "NsdSameTime");
        }
        return radioSameTime;
    }

    private JRadioButton getRadioSameWeekDay() {
        if (null == radioSameWeekDay) {
            radioSameWeekDay = new JRadioButton();
            setLabel(radioSameWeekDay, "NsdSameWeekDay");
        }
        return radioSameWeekDay;
    }

    private JRadioButton getRadioDifferentSlot() {
        if (null == radioDifferentSlot) {
            radioDifferentSlot = new JRadioButton();
            setLabel(radioDifferentSlot, "NsdDifferentSlot");
        }
        return radioDifferentSlot;
    }

    private JRadioButton getRadioDifferentDay() {
        if (null == radioDifferentDay) {
            radioDifferentDay = new JRadioButton();
            setLabel(radioDifferentDay, "NsdDifferentDay");
        }
        return radioDifferentDay;
    }

    private JRadioButton getRadioDifferentWeek() {
        if (null == radioDifferentWeek) {
            radioDifferentWeek = new JRadioButton();
            setLabel(radioDifferentWeek, "NsdDifferentWeek");
        }
        return radioDifferentWeek;
    }

    private JRadioButton getRadioDifferentTime() {
        if (null == radioDifferentTime) {
            radioDifferentTime = new JRadioButton();
            setLabel(radioDifferentTime, "NsdDifferentTime");
        }
        return radioDifferentTime;
    }

    private JRadioButton getRadioDifferentWeekDay() {
        if (null == radioDifferentWeekDay) {
            radioDifferentWeekDay = new JRadioButton();
            setLabel(radioDifferentWeekDay, "NsdDifferentWeekDay");
        }
        return radioDifferentWeekDay;
    }

    /**
     * Runs from the constructor, so the listener is attached before any selection is loaded; this
     * is why updateFields needs the editMode guard.
     */
    private void makeConnections() {
        getRadioSameSlot().addItemListener(this);
        getRadioSameDay().addItemListener(this);
        getRadioSameWeek().addItemListener(this);
        getRadioSameTime().addItemListener(this);
        getRadioSameWeekDay().addItemListener(this);
        getRadioDifferentSlot().addItemListener(this);
        getRadioDifferentDay().addItemListener(this);
        getRadioDifferentWeek().addItemListener(this);
        getRadioDifferentTime().addItemListener(this);
        getRadioDifferentWeekDay().addItemListener(this);
    }

    /**
     * "Same Slot" disables the Overridable option of the common properties; any other selection,
     * including none, enables it.
     */
    private void disableOrEnableOverridable() {
        if (getRadioSameSlot().isSelected()) {
            getCommonProperties().disableOverridable();
        } else {
            getCommonProperties().enableOverridable();
        }
    }

    /**
     * Loads a link selection: common fields first, then the radio matching the selection's NSD
     * reference, the Overridable state, the italic marking and the enabled state.
     */
    @Override
    public void updateFields(SelectionLinks selection) {
        // Raised before setSelected fires item events, and cleared in finally, so it is reset even
        // when the empty-selection check throws.
        editMode = true;
        try {
            // ----------- Check Selection ----------
            if (null == selection || 0 == selection.list.size()) {
                // A null or empty selection is rejected before any field is read.
                throw new IllegalArgumentException("Wrong selection of links");
            }

            // ---------- update common fields ---------
            updateCommonFields(selection);

            // ---------- updates NSD specific fields ---------
            final NsdInfoEdit linkinfo = selection.getInfoNsd();

            // selects the correct radio button
            getRadioForType(linkinfo.getReference()).setSelected(true);

            // disable or enable the "Overridable" option,
            // according to "Same Slot"
            disableOrEnableOverridable();

            // shows that fields are modified
            final boolean modified = linkinfo.isChanged(1)
                    || linkinfo.isChanged(2);

            // All ten buttons go italic when either field index 1 or 2 is flagged as changed;
            // these are the same indices that itemStateChanged marks through modify.
            getRadioSameSlot()
                    .setFont(modified ? DefaultFonts.italicDialogFont
                            : DefaultFonts.plainDialogFont);
            getRadioSameDay()
                    .setFont(modified ? DefaultFonts.italicDialogFont
                            : DefaultFonts.plainDialogFont);
            getRadioSameWeek()
                    .setFont(modified ? DefaultFonts.italicDialogFont
                            : DefaultFonts.plainDialogFont);
            getRadioSameTime()
                    .setFont(modified ? DefaultFonts.italicDialogFont
                            : DefaultFonts.plainDialogFont);
            getRadioSameWeekDay().setFont(
                    modified ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont);

            getRadioDifferentSlot().setFont(
                    modified ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont);
            getRadioDifferentDay().setFont(
                    modified ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont);
            getRadioDifferentWeek().setFont(
                    modified ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont);
            getRadioDifferentTime().setFont(
                    modified ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont);
            getRadioDifferentWeekDay().setFont(
                    modified ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont);

            // ---------- enables or disables the editor according
            // to the access rights ----------
            final boolean editable = selection.isEditAccess();
            // Without edit access all ten buttons are disabled, but the selected one stays
            // checked.
            enable(getRadioSameSlot(), editable);
            enable(getRadioSameDay(), editable);
            enable(getRadioSameWeek(), editable);
            enable(getRadioSameTime(), editable);
            enable(getRadioSameWeekDay(), editable);
            enable(getRadioDifferentSlot(), editable);
            enable(getRadioDifferentDay(), editable);
            enable(getRadioDifferentWeek(), editable);
            enable(getRadioDifferentTime(), editable);
            enable(getRadioDifferentWeekDay(), editable);
        } finally {
            editMode = false;
        }
    }

    /**
     * Returns the NSD type of the selected radio button.
     *
     * @return the NSD type matching the selected radio button.
     */
    public NsdInfo getInfoNsd() {
        // Returns the type of the first selected button in allRadios order; because of the
        // ButtonGroup there is at most one.
        for (final Iterator iterator = allRadios.iterator(); iterator.hasNext();) {
            final JRadioButton radio = (JRadioButton) iterator.next();
            if (radio.isSelected()) {
                return getTypeForRadio(radio);
            }
        }

        // Reached when no button is selected, for example before updateFields has run.
        throw new IllegalArgumentException("Wrong NSDInfo type");
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    @Override
    public void itemStateChanged(final ItemEvent e) {
        // Ignores events caused by updateFields' own setSelected call, so loading a selection does
        // not mark it as modified.
        if (editMode) {
            return;
        }

        // update "Overridable" checkbox
        // as "Overridable" is possible only if "Same Slot" is not selected
        modify(1);
        // Together with the call above, flags the two field indices that updateFields tests with
        // isChanged. A click on a new button fires both a DESELECTED and a SELECTED event, so this
        // handler runs twice; its steps give the same result when repeated.
        modify(2);

        // Re-evaluated after every user change, so picking "Same Slot" immediately disables
        // Overridable.
        disableOrEnableOverridable();

        // show buttons as not italic
        getRadioSameSlot().setFont(DefaultFonts.plainDialogFont);
        // Clears the italic marking that updateFields may have set, on all ten buttons regardless
        // of which one changed.
        getRadioSameDay().setFont(DefaultFonts.plainDialogFont);
        getRadioSameWeek().setFont(DefaultFonts.plainDialogFont);
        getRadioSameTime().setFont(DefaultFonts.plainDialogFont);
        getRadioSameWeekDay().setFont(DefaultFonts.plainDialogFont);

        getRadioDifferentSlot().setFont(DefaultFonts.plainDialogFont);
        getRadioDifferentDay().setFont(DefaultFonts.plainDialogFont);
        getRadioDifferentWeek().setFont(DefaultFonts.plainDialogFont);
        getRadioDifferentTime().setFont(DefaultFonts.plainDialogFont);
        getRadioDifferentWeekDay().setFont(DefaultFonts.plainDialogFont);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.zalmelin.adegraph.LinkPropertiesSheet#getSpecificLabel()
     */
    @Override
    public String getSpecificLabel() {
        // Tab title read from the "tip.NsdTitle" resource key.
        return get("tip.NsdTitle");
    }

}
