/*
 * Shows a resource's detail values (job category, manager, address, phone, codes, time zone) as
 * labelled text fields, builds them from a tab profile, and reports each edit to the owning
 * PanelResource. The tab profile decides which fields exist, where they sit and whether they are
 * enabled. createField records every field in fieldsByType and textDocuments, and registers it
 * with the main panel. The document listener sends user edits upward, while select pushes a
 * selection's values into the fields. The editMode flag keeps those programmatic updates from
 * being echoed back to the main panel.
 */
package com.zalmelin.panels;

import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.TableLayout;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldProfile;
import com.zalmelin.struct.PanelProfile;
import com.zalmelin.struct.TabProfile;
import com.zalmelin.struct.selection.SelectionEntities;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The panel registers itself as the listener on every field's document, so one set of callbacks
 * serves all fields.
 */
public class PanelResourceInfo extends PanelAde implements DocumentListener {
    private static final long serialVersionUID = 520L;

    /**
     * The logger of this class.
     */
    private final static Category LOG = Category.getInstance("com.zalmelin.panels.PanelResourceInfo");

    /**
     * Maps each Field to its text component and is filled by createField; getField returns null
     * for a Field the profile did not create.
     */
    private final Map fieldsByType = new HashMap();

    /**
     * Holds the profile-derived enabled state per component as the string "true" or "false";
     * select parses it back to cap the edit-access state.
     */
    private final Map enableStates = new HashMap();

    /**
     * Reverse lookup from a component's Document to its Field, used by insertUpdate to learn which
     * field changed.
     */
    private final Map textDocuments = new HashMap();

    private final PanelResource mainPanel;

    /**
     * True only while select is writing values, so the listener ignores those changes.
     */
    private boolean editMode = false;

    public PanelResourceInfo(PanelResource m) {
        super();
        this.mainPanel = m;
        initialize();
    }

    private PanelResource getMainPanel() {
        return this.mainPanel;
    }

    public void changedUpdate(DocumentEvent event) {
        // nothing to do normally
    }

    /**
     * A deletion is handled exactly like an insertion, so clearing text also updates the main
     * panel.
     */
    public void removeUpdate(DocumentEvent event) {
        this.insertUpdate(event);
    }

    /**
     * This function takes care of the changes on this panel and updates the main panel accordingly.
     */
    public void insertUpdate(DocumentEvent event) {
        // Skips changes made by select itself; without this, loading a selection would write every
        // value back as an edit.
        if (this.editMode) {
            return;
        }
        try {
            showWaitCursor();
            Document doc = event.getDocument();
            if (null != getMainPanel()) {
                Field f = (Field) this.textDocuments.get(doc);
                JTextComponent cmp = getField(f);
                // Resets the font to plain once the user types, replacing any style set when the
                // value was loaded.
                cmp.setFont(DefaultFonts.plainFont);
                getMainPanel().updateField(f, cmp.getText());
            }
        } catch (Throwable th) {
            // Any failure is passed to handleException, and the finally block restores the cursor
            // even then.
            handleException(th);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * Fixes the focus traversal order, which need not match the profile's layout order; it must
     * run after the fields exist because it reads fieldsByType.
     */
    private void buildTabChain() {
        List components = new ArrayList();
        components.add(getField(Field.JOBCATEGORY));
        components.add(getField(Field.MANAGER));
        components.add(getField(Field.ADDRESS1));
        components.add(getField(Field.ADDRESS2));
        components.add(getField(Field.ZIPCODE));
        components.add(getField(Field.CITY));
        components.add(getField(Field.STATE));
        components.add(getField(Field.COUNTRY));
        components.add(getField(Field.TELEPHONE));
        components.add(getField(Field.FAX));
        components.add(getField(Field.CODEX_RESOURCE));
        components.add(getField(Field.CODEY_RESOURCE));
        components.add(getField(Field.CODEZ_RESOURCE));
        components.add(getField(Field.TIMEZONE_RESOURCE));

        setTabChain(components);
    }

    private JLabel createLabel(String txt) {
        JLabel lab = new JLabel();
        lab.setHorizontalAlignment(SwingConstants.RIGHT);
        // The text gets the separator from get("LabelFieldSep") appended, so callers pass the bare
        // label.
        lab.setText(txt + get("LabelFieldSep"));
        return lab;
    }

    /**
     * Registration with the main panel lets it track this component; without a main panel the
     * field is still listened to locally.
     */
    private JTextComponent createField(Field f, int size) {
        JTextComponent ret = GuiUtil.createField(f, size, f.getMaxSize());
        ret.getDocument().addDocumentListener(this);
        this.fieldsByType.put(f, ret);
        this.textDocuments.put(ret.getDocument(), f);
        if (null != getMainPanel()) {
            getMainPanel().registerField(ret, f);
        }
        return ret;
    }

    private JTextComponent getField(Field f) {
        return (JTextComponent) this.fieldsByType.get(f);
    }

    private JPanel getSubPanels(TabProfile tabProfile) {
        JPanel mainPanel = new JPanel();

        mainPanel.setBorder(GuiUtil.getNewBorder(get("PanelInformation")));
        // Seven columns and fifteen rows: content goes in columns 0, 2, 4, 6 and even rows, with
        // the odd entries acting as gaps (row heights 32 with 5 or 20 between).
        double[][] nsize = {
                { -2.0, 10, -1.0, 20, -2.0, 10, -1.0 },
                { 32, 20, 32, 5, 32, 5, 32, 5, 32, 5, 32, 20, 32, 5, 32 } };
        TableLayout layout = new TableLayout(nsize);
        mainPanel.setLayout(layout);

        boolean enabled;

        // INIT
        enabled = tabProfile.isEnable(getId(), getMainPanel().getProject());

        for (Iterator ip = tabProfile.iterPanels(); ip.hasNext();) {
            PanelProfile panel = (PanelProfile) ip.next();

            if (panel.isVisible(getId(), getMainPanel().getProject())) {
                boolean enabledField = enabled && panel.isEnable(getId(), getMainPanel().getProject());

                // Only the panel with id MAIN contributes fields; other visible panels only affect
                // the container's enabled state.
                if ("MAIN".equalsIgnoreCase(panel.getId())) {
                    getPanelInfos(mainPanel, panel, enabledField);
                }
                // Called for each visible panel, so the last visible panel's state is the one that
                // remains.
                mainPanel.setEnabled(enabledField);
            }
        }
        return mainPanel;
    }

    private void getPanelInfos(JPanel mainPanel, PanelProfile panel, boolean enabled) {
        // cy starts at -2 so the first newLine field lands on row 0; cx is the column of the last
        // placed text field.
        int cx = 0;
        int cy = -2;

        for (Iterator i = panel.iterFields(); i.hasNext();) {
            FieldProfile field = (FieldProfile) i.next();

            if (field.isVisible(getId(), getMainPanel().getProject())) {
                boolean enabledField = enabled && field.isEnable(getId(), getMainPanel().getProject());
                if ("field".equals(field.getType())) {
                    String label = field.getLabel();
                    // A label starting with "$" is a key looked up in the shared Context, with the
                    // "$" removed.
                    if (label.startsWith("$")) {
                        label = Context.getContext().get(label.substring(1));
                    }
                    JLabel lab = createLabel(label);
                    JTextComponent cell = createField(Field.getByName(field.getId()), field.getSize());
                    lab.setEnabled(enabledField);
                    cell.setEnabled(enabledField);
                    // Stored as a string and read back with Boolean.valueOf in select.
                    this.enableStates.put(cell, String.valueOf(enabledField));

                    // Example: a newLine field puts its label at column 0 and its field at column
                    // 2; the next non-newLine field moves cx from 2 to 4 for its label and puts
                    // its field at 6.
                    if (field.isNewLine()) {
                        cx = 0;
                        cy += 2;
                    } else {
                        cx += 2;
                    }

                    mainPanel.add(lab, String.valueOf(cx) + ", " + String.valueOf(cy));
                    cx += 2;
                    String constraints;
                    // A size over 300 makes the field span from cx to column 6 on the same row,
                    // e.g. "2, 0, 6, 0" covers the right-hand label column too.
                    if (300 < field.getSize()) {
                        constraints = String.valueOf(cx) + ", " + String.valueOf(cy) + ", 6, " + String.valueOf(cy);
                    } else {
                        constraints = String.valueOf(cx) + ", " + String.valueOf(cy);
                    }

                    mainPanel.add(cell, constraints);
                }
            }
        }
    }

    /**
     * Order matters: getSubPanels creates the fields before buildTabChain looks them up.
     */
    private void initialize() {
        try {
            LOG.debug("Retrieve the entities info panel configuration...");
            TabProfile tabProfile = getTabProfile();

            LOG.debug("Loading the entities info panel...");
            setLayout(new BorderLayout(10, 10));
            setBorder(GuiUtil.getNewBorder());
            setPreferredSize(new Dimension(600, 450));
            add(getSubPanels(tabProfile), BorderLayout.CENTER);
            buildTabChain();
            makeConnections();
            LOG.debug("Completed");
        } catch (Exception ex) {
            handleException(ex);
        }
    }

    private void makeConnections() {
    }

    /**
     * An empty info clears every field and leaves all disabled; otherwise each field gets its
     * value and italic flag from sel. A field is then enabled only if sel grants edit access and
     * its profile allowed it.
     */
    public void select(ListEntityInfo info, SelectionEntities sel) {
        this.editMode = true;
        try {
            boolean write;
            if (0 == info.size()) {
                write = false;
                for (Iterator it = this.fieldsByType.values().iterator(); it.hasNext();) {
                    JTextComponent cmp = (JTextComponent) it.next();
                    cmp.setText(null);
                }
            } else {
                write = sel.isEditAccess();
                updateField(getField(Field.JOBCATEGORY), sel.isJobcategoryItalic(), sel.getJobcategory());
                updateField(getField(Field.MANAGER), sel.isManagerItalic(), sel.getManager());
                updateField(getField(Field.ADDRESS1), sel.isAddress1Italic(), sel.getAddress1());
                updateField(getField(Field.ADDRESS2), sel.isAddress2Italic(), sel.getAddress2());
                updateField(getField(Field.ZIPCODE), sel.isZipcodeItalic(), sel.getZipcode());
                updateField(getField(Field.CITY), sel.isCityItalic(), sel.getCity());
                updateField(getField(Field.STATE), sel.isStateItalic(), sel.getState());
                updateField(getField(Field.COUNTRY), sel.isCountryItalic(), sel.getCountry());
                updateField(getField(Field.TIMEZONE_RESOURCE), sel.isTimezoneItalic(), sel.getTimezone());
                updateField(getField(Field.TELEPHONE), sel.isTelephoneItalic(), sel.getTelephone());
                updateField(getField(Field.FAX), sel.isFaxItalic(), sel.getFax());
                updateField(getField(Field.CODEX_RESOURCE), sel.isCodeXItalic(), sel.getCodeX());
                updateField(getField(Field.CODEY_RESOURCE), sel.isCodeYItalic(), sel.getCodeY());
                updateField(getField(Field.CODEZ_RESOURCE), sel.isCodeZItalic(), sel.getCodeZ());
            }
            for (Iterator it = this.fieldsByType.values().iterator(); it.hasNext();) {
                JTextComponent cmp = (JTextComponent) it.next();
                // A component with no stored state parses as false and stays disabled.
                enable(cmp, write && Boolean.valueOf((String) this.enableStates.get(cmp)).booleanValue());
            }
        } finally {
            // Restored in finally so an exception during loading does not leave the listener
            // silenced.
            this.editMode = false;
        }
    }

    private TabProfile getTabProfile() {
        // A new manager is created on each call, so every rebuild reads the profile again for the
        // main panel's current category ids.
        CategoryProfileManager pm = new CategoryProfileManager();
        TabProfile tabProfile = pm.getTabProfile(getMainPanel().getCategoryIds(), "TAB_MOREDATA");
        return tabProfile;
    }

    public void updateSubPanels() {
        try {
            // Rebuilding calls createField again, so new components replace the earlier ones under
            // the same Field key in fieldsByType.
            removeAll();
            // With the BorderLayout set in initialize, add without a constraint places the new
            // panel in the center, as initialize does.
            add(getSubPanels(getTabProfile()));
            buildTabChain();
        } catch (Exception ex) {
            handleException(ex);
        }
    }
}
