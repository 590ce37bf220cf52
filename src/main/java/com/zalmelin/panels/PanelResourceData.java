/*
 * Builds the data tab of the resource editor from a tab profile. Each visible panel profile
 * becomes either a form of labelled fields, buttons and a checkbox, or a notes area. Every created
 * component is recorded in three maps: by Field, by text document, and with its configured enabled
 * state. select() loads a selection into those components while editMode mutes the listeners.
 * After that, text edits flow through insertUpdate/removeUpdate to the parent panel's updateField,
 * the consumer checkbox goes through itemStateChanged to updateImmediately, and buttons dispatch
 * through actionPerformed. updateSubPanels clears the maps and rebuilds the form.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.ProjectManager;
import com.zalmelin.clientmanager.UrlManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.fields.IntegerField;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.ParagraphLayout;
import com.zalmelin.list.renderers.RendererListObject;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.FieldProfile;
import com.zalmelin.struct.PanelProfile;
import com.zalmelin.struct.TabProfile;
import com.zalmelin.struct.selection.SelectionEntities;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.IntegerTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * The panel for the resource modification.
 */
public final class PanelResourceData
    extends PanelAde
    implements DocumentListener, ActionListener, ItemListener
{
    private static final long serialVersionUID = 520L;

    private static final Category LOG = Category.getInstance(PanelResourceData.class.getName());

    private PanelResource panelResource; // the parent big panel.

    /**
     * Starts true, so document and item events fired while the form is built, or before the first
     * select(), never reach the parent panel. Only the finally block of select() sets it to false.
     */
    private boolean editMode = true; // for avoiding reentrance

    /**
     * The list last passed to select(); openExternalBrowser hands it to the URL manager, and it
     * stays null until select() has run.
     */
    private ListEntityInfo selectedEntities;
    /**
     * Raw map from Field to JComponent. createField fills it for text fields, and getCheckConsumer
     * adds the consumer checkbox under Field.CONSUMER.
     */
    private final Map      fieldsByType = new HashMap(); // field type => corresponding component.
    /**
     * Maps a component to the String "true" or "false" computed from the profiles when it was
     * built. select() parses it back with Boolean.valueOf, so a component with no entry reads as
     * false and stays disabled.
     */
    private final Map      enableStates = new HashMap();
    /**
     * Reverse lookup from a text Document to its Field, so a DocumentEvent can tell insertUpdate
     * which field changed.
     */
    private final Map      textDocuments = new HashMap();

    /**
     * These widgets are created lazily by their getters and survive updateSubPanels, so a rebuild
     * places the same instances, with their existing listeners, in the new panels.
     */
    private JButton _btType;
    private JButton _btColor;
    private JButton buttonWeb;
    private JCheckBox checkConsumer;
    private JLabel labelSize;

    public PanelResourceData(PanelResource mainPanel)
    {
        // Must be set before initialize(), because building the form asks the parent for its
        // project and category ids.
        panelResource = mainPanel;

        initialize();
    }

    /**
     * Dispatches on the command strings set in the button getters. The == comparison matches
     * because both sides are identical string literals, which Java interns.
     */
    public void actionPerformed(final ActionEvent event)
    {
        try
        {
            // The finally block restores the default cursor whether the action succeeds or throws.
            showWaitCursor();

            final String action = event.getActionCommand();

            if ("ACTION_EDIT_TYPE" == action)
            {
                chooseType();
            }
            else if ("ACTION_EDIT_COLOR" == action)
            {
                updateColor();
            }
            else if ("ACTION_BROWSER" == action)
            {
                openExternalBrowser();
            }
        }
        catch (Exception e)
        {
            // Any failure of an action is reported through handleException instead of propagating
            // out of the Swing event handler.
            handleException(e);
        }
        finally
        {
            showDefaultCursor();
        }
    }

    /**
     * Updates the navigation chain. Tab order.
     */
    private void buildTabChain()
    {
        // The order of this list is the keyboard traversal order. getField returns null for any
        // Field the profile did not create.
        final List fields = new ArrayList();

        fields.add(getField(Field.NAME));
        fields.add(getField(Field.CODE_RESOURCE));
        fields.add(getField(Field.TYPE_RESOURCE));
        fields.add(getField(Field.URL_RESOURCE));
        fields.add(getField(Field.EMAIL));
        fields.add(getField(Field.NUMBER));
        fields.add(getField(Field.CAPACITY));
        fields.add(getField(Field.INFO_RESOURCE));
        // The type chooser button comes last, after all the text fields.
        fields.add(getButtonType());

        setTabChain(fields);
    }

    /**
     * Only attribute changes arrive here; text edits come through insertUpdate and removeUpdate.
     */
    public void changedUpdate(final DocumentEvent event)
    {
        // nothing
    }

    /**
     * Lets the user pick one or more resource types from a list dialog and writes them into the
     * TYPE_RESOURCE field. That text edit then reaches the parent panel through the document
     * listener like a typed change.
     */
    private void chooseType()
    {
        // allows pending modifications to be reflected to the list of types.
        getMainPanel().updateDb();

        final ProjectManager manager = new ProjectManager();
        // The choices come from ProjectManager and are shown with the shared list renderer.
        final String[] items = manager.getTypes(4);
        final JPanel panel = new JPanel();
        final JList listGUI = new JList(items);

        listGUI.setCellRenderer(new RendererListObject());

        // allow ok when double click
        final CustomDialog dialog = new CustomDialog();

        panel.setBorder(GuiUtil.getNewBorder());
        panel.setLayout(new BorderLayout());

        panel.add(new JScrollPane(listGUI), BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(300, 450));

        listGUI.addMouseListener(new MouseAdapter()
                                 {
                                     public void mouseClicked(final MouseEvent event)
                                     {
                                         // Calls dialog.setState(true) only for a left
                                         // double-click with at least one row selected, so
                                         // double-clicking with nothing chosen does nothing.
                                         if ((event.getClickCount() >= 2) && SwingUtilities.isLeftMouseButton(event) &&
                                             (listGUI.getSelectedIndices().length > 0))
                                         {
                                             dialog.setState(true);
                                         }
                                     }
                                 });

        // The selection is applied only when showDialog returns true; otherwise the field is left
        // unchanged.
        if (dialog.showDialog(
                PanelResourceData.this, panel, false, true, get("window.ChooseType"), get("MsgOk"), get("MsgCancel")))
        {
            // Selected values are joined with '&'. For example, picking "Room" and "Hall" writes
            // "Room&Hall", and a single pick is written as is.
            final Object[] types = listGUI.getSelectedValues();

            if (null != types)
            {
                // in case several types are selected, concat them with &
                final StringBuffer res = new StringBuffer();

                for (int i = 0; i < types.length; i++)
                {
                    if (i != 0)
                    {
                        res.append('&');
                    }

                    res.append(types[i]);
                }

                ((JTextComponent) getField(Field.TYPE_RESOURCE)).setText(res.toString());
            }
        }
    }

    /**
     * Lazily builds the colour button once; its listener is attached by makeConnections.
     */
    private JButton getButtonColor()
    {
        if (null == _btColor)
        {
            _btColor = new ButtonFixed();

            _btColor.setActionCommand("ACTION_EDIT_COLOR");
            setIcon(_btColor, "colorbut.gif");
            setTip(_btColor, "Color");
        }

        return _btColor;
    }

    private JButton getButtonType()
    {
        if (null == _btType)
        {
            _btType = new ButtonFixed();

            _btType.setActionCommand("ACTION_EDIT_TYPE");
            setIcon(_btType, "type.gif");
            setTip(_btType, "Type");
        }

        return _btType;
    }

    private JButton getButtonWeb()
    {
        if (null == buttonWeb)
        {
            buttonWeb = new ButtonFixed();

            buttonWeb.setActionCommand("ACTION_BROWSER");
            setIcon(buttonWeb, "web.gif");
            setTip(buttonWeb, "Url");
        }

        return buttonWeb;
    }

    private JTextComponent createField(final Field field, final int size)
    {
        // Creates the text component with the profile size and the field's own maximum size, then
        // wires it into every lookup used later.
        final JTextComponent component = GuiUtil.createField(field, size, field.getMaxSize());

        // The document listener is attached before any text is loaded; editMode keeps those
        // programmatic loads from being sent as edits.
        component.getDocument().addDocumentListener(this);

        // If a Field is created twice, the later component replaces the earlier one here, but both
        // documents keep entries in textDocuments.
        this.fieldsByType.put(field, component);

        this.textDocuments.put(component.getDocument(), field);

        if (null != getMainPanel())
        {
            // Registration with the parent panel is skipped when no parent was given.
            getMainPanel().registerField(component, field);
        }

        return component;
    }

    private JLabel createLabel(final String text)
    {
        // Right-aligned so labels line up against their fields; the localized separator from
        // "LabelFieldSep" is appended to the given text.
        final JLabel label = new JLabel();

        label.setHorizontalAlignment(SwingConstants.RIGHT);
        label.setText(text + get("LabelFieldSep"));

        return label;
    }

    /**
     * Gets the panel with mandatory information.
     * @return JPanel the panel
     */
    private JPanel getPanelInfos(final PanelProfile panelProfile, final boolean enable)
    {
        // Builds the information form from the field profiles of one panel profile, adding only
        // visible entries. Each entry is enabled only if the panel is enabled and the field
        // profile allows it.
        final JPanel panel = new JPanel();

        panel.setBorder(BorderFactory.createTitledBorder(get("PanelInformation")));
        panel.setLayout(new ParagraphLayout(0, 0, 10, 5, 10, 5));

        // Width may grow freely, but the height is pinned at 250 so the vertical box layout does
        // not stretch this form.
        panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 250));
        panel.setMinimumSize(new Dimension(0, 250));
        panel.setPreferredSize(new Dimension(0, 250));

        // false once a field has been hidden, so that the next visible label starts a new paragraph
        boolean panelOk = true;
        final Iterator itera = panelProfile.iterFields();
        while (itera.hasNext())
        {
            final FieldProfile fieldProfile = (FieldProfile) itera.next();
            // Visibility and enablement are both decided per panel id and the parent's current
            // project.
            if (fieldProfile.isVisible(getId(), getMainPanel().getProject()))
            {
                boolean enableField = enable && fieldProfile.isEnable(getId(), getMainPanel().getProject());
                if ("field".equalsIgnoreCase(fieldProfile.getType()))
                {
                    String fieldName = fieldProfile.getLabel();
                    // A label starting with "$" is resolved through the Context with the "$"
                    // removed; any other label is shown literally.
                    if (fieldName.startsWith("$"))
                    {
                        fieldName = com.zalmelin.widgets.Context.getContext().get(fieldName.substring(1));
                    }
                    final JLabel label = createLabel(fieldName);
                    // The Field is looked up by the profile id, and the column width comes from
                    // the profile size.
                    final JTextComponent field = createField(Field.getByName(fieldProfile.getId()), fieldProfile.getSize());
                    label.setEnabled(enableField);
                    field.setEnabled(enableField);

                    this.enableStates.put(field, String.valueOf(enableField));

                    // Example: with fields A visible, B hidden and C visible, C's label starts a
                    // new paragraph because panelOk was cleared when B was skipped.
                    if (fieldProfile.isNewLine() || !panelOk)
                    {
                        panel.add(label, ParagraphLayout.NEW_PARAGRAPH);
                    }
                    else
                    {
                        panel.add(label);
                    }

                    panel.add(field);
                }
                else if ("button".equalsIgnoreCase(fieldProfile.getType()))
                {
                    JButton jButton = null;
                    // Only the ids color, type and web map to buttons; any other id adds nothing.
                    // Buttons are appended after the preceding component and never start a
                    // paragraph.
                    if ("color".equalsIgnoreCase(fieldProfile.getId()))
                        jButton = getButtonColor();
                    else if ("type".equalsIgnoreCase(fieldProfile.getId()))
                        jButton = getButtonType();
                    else if ("web".equalsIgnoreCase(fieldProfile.getId()))
                        jButton = getButtonWeb();
                    if (null != jButton)
                    {
                        jButton.setEnabled(enableField);
                        this.enableStates.put(jButton, String.valueOf(enableField));
                        panel.add(jButton);
                    }
                }
                else if ("checkbox".equalsIgnoreCase(fieldProfile.getType()))
                {
                    String fieldName = fieldProfile.getLabel();
                    if (fieldName.startsWith("$"))
                    {
                        fieldName = com.zalmelin.widgets.Context.getContext().get(fieldName.substring(1));
                    }
                    JCheckBox jCheckBox = null;
                    // The consumer checkbox appears only when the CONSUMER module is configured
                    // and the profile id is "consumer".
                    if (ConfigManager.getInstance().hasModule(Modules.CONSUMER))
                    {
                        if ("consumer".equalsIgnoreCase(fieldProfile.getId()))
                            jCheckBox = getCheckConsumer();
                    }
                    if (null != jCheckBox)
                    {
                        jCheckBox.setEnabled(enableField);
                        this.enableStates.put(jCheckBox, String.valueOf(enableField));
                        panel.add(jCheckBox);
                    }
                }
                // Any visible entry, even one that added no component, clears the hidden-field
                // marker.
                panelOk = true;
            }
            else
                panelOk = false;
        }

        return panel;
    }

    /**
     * Created on first use with the raw key text; updateLabelConsumer later replaces that text
     * with a localized one.
     */
    private JLabel getLabelSize()
    {
        if (null == labelSize)
            labelSize = createLabel("LabelSize");
        return labelSize;
    }

    /**
     * Gets the panel with the resource notes.
     * @return JPanel the panel
     */
    private JPanel getPanelNotes(final PanelProfile panelProfile, final boolean enable)
    {
        // Builds the notes panel, which always holds a single INFO_RESOURCE text area in a scroll
        // pane.
        final JPanel panel = new JPanel();
        String fieldName = panelProfile.getLabel();
        // With no profile label the title key defaults to "column.InfoResource". A leading "$" is
        // only stripped here and the rest is passed to get(), unlike the info form, which resolves
        // such labels through the Context.
        if (null == fieldName)
            fieldName = "column.InfoResource";
        if (fieldName.startsWith("$"))
            fieldName = fieldName.substring(1);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(get(fieldName)),
                                                           BorderFactory.createEmptyBorder(8, 12, 11, 11)));

        panel.setLayout(new BorderLayout());

        // Creating the fields
        final JTextComponent infosField = createField(Field.INFO_RESOURCE, 330);
        // Only the intended state is stored here; the text area's enabled state is applied later
        // by select().
        this.enableStates.put(infosField, String.valueOf(enable));
        panel.add(new JScrollPane(infosField), BorderLayout.CENTER);

        return panel;
    }

    private JPanel getSubPanels(final TabProfile tabProfile)
    {

        // Stacks the tab's visible panels vertically with a 5-pixel gap after each. The tab-level
        // enable is ANDed into every panel's enable.
        final JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        final boolean enable = tabProfile.isEnable(getId(), getMainPanel().getProject());

        final Iterator iterPanels = tabProfile.iterPanels();
        while (iterPanels.hasNext())
        {
            final PanelProfile panelProfile = (PanelProfile) iterPanels.next();
            if (panelProfile.isVisible(getId(), getMainPanel().getProject()))
            {
                JPanel panelBis = null;
                final boolean enablePanel = enable && panelProfile.isEnable(getId(), getMainPanel().getProject());

                // Only the ids INFO and INFO_RESOURCE produce a panel; any other panel profile is
                // ignored.
                if ("INFO".equalsIgnoreCase(panelProfile.getId()))
                {
                    panelBis = getPanelInfos(panelProfile, enablePanel);
                }
                else if ("INFO_RESOURCE".equalsIgnoreCase(panelProfile.getId()))
                {
                    panelBis = getPanelNotes(panelProfile, enablePanel);
                }
                if (null != panelBis)
                {
                    // Disabling a JPanel does not disable its children in Swing, so each child's
                    // own state is handled through enableStates.
                    panelBis.setEnabled(enablePanel);
                    this.enableStates.put(panelBis, String.valueOf(enablePanel));
                    panel.add(panelBis);
                    panel.add(Box.createVerticalStrut(5));
                }
            }
        }
        return panel;
    }

    /**
     * Gets the main panel
     * @return PanelResource The currently loaded panel.
     */
    private PanelResource getMainPanel()
    {
        return panelResource;
    }

    /**
     * Creates this panel.
     */
    private void initialize()
    {
        // Order matters: the sub-panels must exist before buildTabChain looks up their fields, and
        // makeConnections attaches listeners to the lazily built buttons.
        try
        {
            LOG.debug("Retrieve the entities data panel configuration...");
            final TabProfile tabProfile = getTabProfile();
            LOG.debug("Loading the entities data panel...");

            // Panels
            setLayout(new BorderLayout(10, 10));
            setBorder(GuiUtil.getNewBorder());
            setPreferredSize(new Dimension(600, 450));

            add(getSubPanels(tabProfile), BorderLayout.CENTER);

            // Adding and navigation
            buildTabChain();

            // Specifications
            makeConnections();

            LOG.debug("Completed");
        }
        catch (Exception exc)
        {
            // A failure while building is reported, leaving whatever part of the form was already
            // added.
            handleException(exc);
        }
    }

    /**
     * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
     */
    public void insertUpdate(final DocumentEvent event)
    {
        // Ignores document changes made by select() or before the first selection.
        if (this.editMode)
        {
            return;
        }

        try
        {
            final Document document = event.getDocument();

            if (null != getMainPanel())
            {
                // Finds which Field owns the changed document, then fetches the component
                // currently registered for it.
                final Field field = (Field) this.textDocuments.get(document);
                final JTextComponent component = (JTextComponent) getField(field);

                // A user edit puts the field back in the plain font. select() passes an italic
                // flag with each value to updateField.
                component.setFont(DefaultFonts.plainFont);

                // Integer fields send an Integer read from the IntegerTextField; all others send
                // their raw text.
                if (field.getType() == IntegerField.class)
                {
                    getMainPanel()
                        .updateField(field, new Integer(((IntegerTextField) component).getIntegerValue()));
                }
                else
                {
                    getMainPanel().updateField(field, component.getText());
                }

                // url must be only enabled when the entity displayed contains a non-empty url
                if (Field.URL_RESOURCE.equals(field))
                {
                    final String text = component.getText();
                    // An empty or null URL disables the web button as soon as the user clears the
                    // field.
                    enable(getButtonWeb(), null != text && 0 != text.length());
                }
            }
        }
        catch (Throwable exc)
        {
            // Catches Throwable, so even errors raised by the parent panel during an edit are
            // reported instead of escaping the listener.
            handleException(exc);
        }
    }

    /**
     * Creates the listeners of the panel
     */
    private void makeConnections()
    {
        // Called only from initialize; because the buttons are reused across rebuilds, each keeps
        // exactly this one listener.
        getButtonColor().addActionListener(this);

        getButtonType().addActionListener(this);

        getButtonWeb().addActionListener(this);
    }

    private void openExternalBrowser()
        throws IOException
    {
        // Pending edits are saved first, and the controls are refreshed only when updateDb returns
        // true. The URLs opened are those of the last selection.
        if (getMainPanel().updateDb())
        {
            getMainPanel().updateControls();
        }

        UrlManager.getInstance().openUrl(this.selectedEntities);
    }

    /**
     * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
     */
    public void removeUpdate(final DocumentEvent event)
    {
        // Deletions take the same path as insertions, so both update the parent panel.
        this.insertUpdate(event);
    }

    /**
     * Loads a selection into the form and recomputes every component's enabled state. The editMode
     * flag is held for the whole call and released in the finally block even if loading throws.
     */
    public void select(final ListEntityInfo selected, final SelectionEntities selection)
        throws RemoteException
    {
        this.editMode = true;

        try
        {
            this.selectedEntities = selected;

            boolean hasGroup;

            // handle first when no selection.
            if (0 == this.selectedEntities.size())
            {
                hasGroup = false;

                final Iterator iterTextFields = this.fieldsByType.values().iterator();

                while (iterTextFields.hasNext())
                {
                    final JComponent component = (JComponent) iterTextFields.next();

                    if (component instanceof JTextComponent)
                        ((JTextComponent) component).setText(null);
                    else if (component instanceof JCheckBox)
                        ((JCheckBox) component).setSelected(false);
                }
            }
            else
            {
                final SelectionEntities data = selection;

                // Each value is written with its italic flag; numbers are converted to strings,
                // and the consumer value is passed as a Boolean.
                hasGroup = data.isThereAGroup();

                updateField(getField(Field.NAME), data.isNameItalic(), data.getName());
                updateField(getField(Field.CODE_RESOURCE), data.isCodeItalic(), data.getCode());
                updateField(getField(Field.CAPACITY), data.isSizeItalic(), Integer.toString(data.getSize()));
                updateField(getField(Field.NUMBER), data.isNbItalic(), Integer.toString(data.getNb()));
                updateField(getField(Field.TYPE_RESOURCE), data.isTypeItalic(), data.getType());
                updateField(getField(Field.EMAIL), data.isEmailItalic(), data.getEmail());
                updateField(getField(Field.URL_RESOURCE), data.isUrlItalic(), data.getUrl());
                updateField(getField(Field.INFO_RESOURCE), data.isInfoItalic(), data.getInfo());
                updateField(getField(Field.CONSUMER), data.isConsumerItalic(), Boolean.valueOf(data.isConsumer()));
                // Runs after the consumer value is loaded, so the size label reflects the checkbox
                // just set.
                updateLabelConsumer();
            }

            // First pass: every mapped component is enabled only if the selection grants edit
            // access to its Field and its stored state is true. The lines below override specific
            // fields.
            final Iterator iterTextFields = this.fieldsByType.entrySet().iterator();

            while (iterTextFields.hasNext())
            {
                final Map.Entry entry = (Map.Entry) iterTextFields.next();
                final JComponent c = (JComponent) entry.getValue();
                enable(c, isEditAccess(selection, (Field) entry.getKey()) &&
                           Boolean.valueOf((String) this.enableStates.get(c)).booleanValue());
            }

            enable(getField(Field.INFO_RESOURCE), isEditAccess(selection, Field.INFO_RESOURCE) &&
                                                  Boolean.valueOf((String) this.enableStates.get(getField(Field.INFO_RESOURCE)))
                                                      .booleanValue());

            //in the case of groups, we can't be sure of the number and size, so we disable the fields
            enable(getField(Field.NUMBER), isEditAccess(selection, Field.NUMBER) && !hasGroup &&
                                           Boolean.valueOf((String) this.enableStates.get(getField(Field.NUMBER)))
                                               .booleanValue());
            // Capacity and consumer follow the same group rule as the number field.
            enable(getField(Field.CAPACITY), isEditAccess(selection, Field.CAPACITY) && !hasGroup &&
                                             Boolean.valueOf((String) this.enableStates.get(getField(Field.CAPACITY)))
                                                 .booleanValue());
            enable(getField(Field.CONSUMER), isEditAccess(selection, Field.CONSUMER) && !hasGroup &&
                                             Boolean.valueOf((String) this.enableStates.get(getField(Field.CONSUMER)))
                                                 .booleanValue());

            // Buttons are not in fieldsByType, so they are handled here. The colour button is
            // governed by COLOR access and the type button by TYPE_RESOURCE access.
            enable(getButtonColor(),
                   isEditAccess(selection, Field.COLOR) && Boolean.valueOf((String) this.enableStates.get(getButtonColor()))
                                                               .booleanValue());
            enable(getButtonType(),
                   isEditAccess(selection, Field.TYPE_RESOURCE) && Boolean.valueOf((String) this.enableStates.get(getButtonType()))
                                                                      .booleanValue());
            // The web button ignores edit access; it needs a non-empty selection with at least one
            // non-empty URL, plus its configured state.
            enable(getButtonWeb(),
                   0 != selected.size()
                   && selected.getList().hasNonEmptyUrl()
                   && Boolean.valueOf((String) this.enableStates.get(getButtonWeb())).booleanValue());

        }
        finally
        {
            this.editMode = false;
        }
    }

    /**
     * A null selection denies access to every field, so those components end up disabled.
     */
    private boolean isEditAccess(final SelectionEntities data, final Field f)
    {
        if (null == data)
        {
            return false;
        }

        return data.isEditAccess(f);
    }

    private void updateColor()
    {
        getMainPanel().updateColor();
    }

    /**
     * Gets the component displaying the given field.
     */
    JComponent getField(final Field id)
    {
        // Returns null for any Field that the current profile did not create.
        return (JComponent) this.fieldsByType.get(id);
    }

    /**
     * Gets the default field used to give the focus.
     * @return JTextComponent
     */
    public JTextComponent getDefaultField()
    {
        return (JTextComponent) getField(Field.NAME);
    }

    /**
     * Gets an appropriate checkButton. Double instantiation test is included.
     * @return JCheckBox
     */
    private JCheckBox getCheckConsumer()
    {
        // The checkbox is built, registered with the parent panel and given its item listener only
        // once.
        if (null == checkConsumer)
        {
            checkConsumer = new JCheckBox();

            checkConsumer.setForeground(new JLabel().getForeground());

            setLabel(checkConsumer, "check.consumer");
            getMainPanel().registerField(checkConsumer, Field.CONSUMER);
            checkConsumer.addItemListener(this);
        }
        // Re-inserted after updateSubPanels clears the map, because the checkbox instance itself
        // survives the rebuild.
        if (null == this.fieldsByType.get(Field.CONSUMER))
            this.fieldsByType.put(Field.CONSUMER, checkConsumer);

        return checkConsumer;
    }

    /**
     * Chooses the size label text: an italic checkbox font gives "LabelEffectiveSizeMixed", a
     * ticked box gives "LabelEffective", and otherwise "LabelSize". Each gets the field separator
     * appended.
     */
    private void updateLabelConsumer()
    {
        String s;
        if (this.getCheckConsumer().getFont().isItalic())
            s = get("LabelEffectiveSizeMixed");
        else if (this.getCheckConsumer().isSelected())
            s = get("LabelEffective");
        else
            s = get("LabelSize");
        this.getLabelSize().setText(s + this.get("LabelFieldSep"));
    }

    /**
     * @see ItemListener#itemStateChanged(java.awt.event.ItemEvent)
     */
    public void itemStateChanged(ItemEvent event)
    {
        // Checkbox changes made by select() are not sent back to the parent panel.
        if (this.editMode)
        {
            return;
        }

        try
        {
            showWaitCursor();
            final Object src = event.getSource();
            if (getCheckConsumer() == src)
            {
                // The consumer flag is saved at once through updateImmediately, unlike text
                // fields, which go through updateField.
                this.getMainPanel().updateImmediately(Field.CONSUMER, BooleanField.get(this.getCheckConsumer()
                    .isSelected()));
                updateLabelConsumer();
            }

        }
        catch (Exception exc)
        {
            handleException(exc);
        }
        finally
        {
            showDefaultCursor();
        }
    }

    private TabProfile getTabProfile() {
        // The profile is chosen by the parent's category ids and the "TAB_DATA" tab id.
        return
            new CategoryProfileManager()
                .getTabProfile(this.getMainPanel().getCategoryIds(), "TAB_DATA");
    }

    /**
     * Rebuilds the form for a new profile. The maps are cleared so lookups never return components
     * from the old form; new text fields re-register through createField, while the reused buttons
     * and checkbox keep their listeners.
     */
    public void updateSubPanels() {
        try {
            removeAll();
            this.enableStates.clear();
            this.fieldsByType.clear();
            this.textDocuments.clear();
            // Without a constraint, BorderLayout places the rebuilt panel in the center, as
            // initialize did.
            add(getSubPanels(getTabProfile()));
            buildTabChain();
        }
        catch (Exception e){
            handleException(e);
        }
    }
}
