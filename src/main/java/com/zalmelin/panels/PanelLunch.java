/*
 * A Swing panel that edits a lunch-break duration as hours and minutes, on top of the PanelFrames
 * time-frame panel. The constructor builds the layout and, for a PanelResource link, makes the
 * panel editable only if every category enables the lunch-time tab; listeners are added last in
 * makeConnections. Arrow clicks go through actionPerformed to setHour or setMinute, which bound
 * the value and call updateDuration. updateDuration flushes pending edits, stores the duration in
 * granularity units inside a transaction, then calls updateControls. updateButtons reads
 * selectionInfo back into hour and minute, with editMode raised so that its own combo changes are
 * ignored by actionPerformed.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListEntity;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.TabProfile;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.Test;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public final class PanelLunch extends PanelFrames
{
    private static final long serialVersionUID = 520L;

    private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelLunch");

    /**
     * One size is used as the preferred, minimum and maximum size, so BoxLayout never stretches or
     * shrinks these labels and the rows line up.
     */
    private static final Dimension LABEL_DIM = new Dimension(67,25);

    private int LEFT_HOUR = 10;
    private int TOP_HOUR = 30;

    private JButton buttonHourDown;
    private JButton buttonHourUp;

    private JButton buttonMinuteDown;
    private JButton buttonMinuteUp;

    /**
     * The duration as shown in the two fields; setHour keeps hour in 0..23 and setMinute keeps
     * minute in 0..59.
     */
    private int hour;
    private int minute;

    private JTextField fieldHour;
    private JTextField fieldMinute;

    public PanelLunch()
    {
        this(null,false);
    }

    public PanelLunch(PanelResource panelLinked,boolean panelEditable)
    {
        super(panelLinked,panelEditable);
        initialize();
    }

    /**
     * action performed
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // updateButtons sets editMode while it changes combo selections itself; returning here
        // keeps those changes from being handled as user actions that would write data.
        if(editMode)
        {
            return;
        }

        try
        {
            showWaitCursor();

            Object curr = event.getSource();

            if(getComboType() == curr)
            {
                // Passes true when the new selection differs from the index given by
                // getSpecificIndex.
                switchFrame(getSpecificIndex() != getComboType().getSelectedIndex());
            }
            else if(getButtonHourUp() == curr)
            {
                setHour(1);
            }
            else if(getButtonHourDown() == curr)
            {
                setHour(-1);
            }
            else if(getButtonMinuteUp() == curr)
            {
                // Minutes step by the server granularity, so with a granularity of 15 one click
                // moves 30 to 45.
                setMinute(RMICache.getInstance().getGranularity());
            }
            else if(getButtonMinuteDown() == curr)
            {
                setMinute(-RMICache.getInstance().getGranularity());
            }
            else if(getButtonCumul() == curr)
            {
                updateCumul();
            }
        }
        catch(Exception e)
        {
            handleException(e);
        }
        finally
        {
            // Runs on success and after handleException alike, so the wait cursor is always
            // cleared.
            showDefaultCursor();
        }
    }

    /**
     * begin
     */
    @Override
    protected void begin() throws RemoteException
    {
        getComboType().setFont(DefaultFonts.plainDialogFont);

        // Flags the Field.LT entry of the linked panel as modified when this panel starts.
        if(null != getPanelLinked()) getPanelLinked().setModified(Field.LT);
    }

    /**
     * button hour down
     */
    private JButton getButtonHourDown()
    {
        // Created once and then reused, so the listener added in makeConnections and the enabled
        // state set in updateButtons apply to the same button that every layout rebuild re-adds.
        if(null == buttonHourDown)
        {
            buttonHourDown = new JButton();
            setIcon(buttonHourDown,"down.gif");
        }

        return buttonHourDown;
    }

    /**
     * button hour up
     */
    private JButton getButtonHourUp()
    {
        if(null == buttonHourUp)
        {
            buttonHourUp = new JButton();
            setIcon(buttonHourUp,"up.gif");
        }

        return buttonHourUp;
    }

    /**
     * button minute down
     */
    private JButton getButtonMinuteDown()
    {
        if(null == buttonMinuteDown)
        {
            buttonMinuteDown = new JButton();
            setIcon(buttonMinuteDown,"down.gif");
        }

        return buttonMinuteDown;
    }

    /**
     * button minute up
     */
    private JButton getButtonMinuteUp()
    {
        if(null == buttonMinuteUp)
        {
            buttonMinuteUp = new JButton();
            setIcon(buttonMinuteUp,"up.gif");
        }

        return buttonMinuteUp;
    }

    /**
     * get duration
     */
    private int getDuration()
    {
        // Converts the shown time to granularity units with integer division: 1 h 30 min at
        // granularity 15 gives 90 / 15 = 6; any minutes below one unit are dropped.
        return((hour * 60) + minute) / RMICache.getInstance().getGranularity();
    }

    /**
     * field hour
     */
    private JTextField getFieldHour()
    {
        if(fieldHour == null)
        {
            // Maximum size is held to the preferred size so BoxLayout keeps this two-column field
            // narrow instead of widening it across the row.
            fieldHour = new JTextField(){
                @Override
                public Dimension getMaximumSize()
                {
                    return super.getPreferredSize();
                }
            };
            fieldHour.setColumns(2);
            // Read-only: the value changes only through the arrow buttons, which keep it in range.
            fieldHour.setEditable(false);
            fieldHour.setBackground(Color.white);
        }
        return fieldHour;
    }

    /**
     * field minute
     */
    private JTextField getFieldMinute()
    {
        if(fieldMinute == null)
        {
            fieldMinute = new JTextField(){
                @Override
                public Dimension getMaximumSize()
                {
                    return super.getPreferredSize();
                }
            };
            fieldMinute.setColumns(2);
            fieldMinute.setEditable(false);
            fieldMinute.setBackground(Color.white);
        }

        return fieldMinute;
    }

    /**
     * label hour
     */
    private JLabel getLabelHour()
    {
        // A new label on every call, because getPanelDuration runs again each time getPanelTop
        // rebuilds the layout.
        return new JLabel("H");
    }

    /**
     * label minute
     */
    private JLabel getLabelMinute()
    {
        return new JLabel("M");
    }

    /**
     * panel duration
     */
    private JPanel getPanelDuration()
    {
        // Lays out, left to right, the caption, the H field with its up/down pair, the M field
        // with its pair, then glue that keeps everything packed to the left.
        final JPanel panelDuration = new JPanel();
        panelDuration.setLayout(new BoxLayout(panelDuration,BoxLayout.X_AXIS));

        panelDuration.add(getLabel("PanelDuration"));
        panelDuration.add(Box.createHorizontalStrut(5));
        panelDuration.add(getLabelHour());
        panelDuration.add(getFieldHour());

        {   // Hour up / down buttons
            // The Y_AXIS layout stacks the up arrow above the down arrow next to the hour field.
            final JPanel panelHour = new JPanel();
            panelHour.setLayout(new BoxLayout(panelHour,BoxLayout.Y_AXIS));
            panelHour.add(getButtonHourUp());
            panelHour.add(getButtonHourDown());

            panelDuration.add(panelHour);
        }

        panelDuration.add(Box.createHorizontalStrut(5));
        panelDuration.add(getLabelMinute());
        panelDuration.add(getFieldMinute());

        {   // Min up / down buttons
            final JPanel panelMins = new JPanel();
            panelMins.setLayout(new BoxLayout(panelMins,BoxLayout.Y_AXIS));
            panelMins.add(getButtonMinuteUp());
            panelMins.add(getButtonMinuteDown());

            panelDuration.add(panelMins);
        }

        panelDuration.add(Box.createHorizontalGlue());

        return panelDuration;
    }

    /**
     * <code>JLabel</code> factory.
     *
     * @param jLabelText a <code>String</code> value
     * @return a <code>JLabel</code> value
     */
    private JLabel getLabel(final String jLabelText)
    {
        // Fixing minimum, preferred and maximum to LABEL_DIM makes every caption made here take
        // the same 67x25 space.
        final JLabel aJLabel = new JLabel();

        aJLabel.setPreferredSize(LABEL_DIM);
        aJLabel.setMinimumSize(LABEL_DIM);
        aJLabel.setMaximumSize(LABEL_DIM);

        setLabel(aJLabel,jLabelText);
        // Right alignment puts the caption text against the control that follows it.
        aJLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        return aJLabel;
    }

    /**
     * panel top
     */
    @Override
        protected JPanel getPanelTop()
    {
        // A new container on each call; updateSubPanels calls this again after removeAll, reusing
        // the lazily created combos, fields and buttons.
        JPanel jPanelTop = new JPanel();
        jPanelTop.setLayout(new BoxLayout(jPanelTop,BoxLayout.Y_AXIS));

        jPanelTop.setBorder(new CompoundBorder( new TitledBorder(get("LabelDefinition")),
                                                new EmptyBorder(8, 12, 11, 11)));

        // With the type combo shown there are two rows (grid type and priority level, then
        // duration); without it a single row holds the duration and the priority level.
        if(isDisplayComboType())
        {
            {   // Specific / grid / priority level
                final JPanel panelTop = new JPanel();
                panelTop.setLayout(new BoxLayout(panelTop,BoxLayout.X_AXIS));

                panelTop.add(getLabel("LabelUseGrid"));
                panelTop.add(Box.createHorizontalStrut(5));
                panelTop.add(getComboType());
                panelTop.add(Box.createHorizontalStrut(15));
                panelTop.add(getLabel("LabelPriorityLevel"));
                panelTop.add(Box.createHorizontalStrut(5));
                panelTop.add(getComboLevel());
                panelTop.add(Box.createHorizontalGlue());

                jPanelTop.add(panelTop);
            }

            jPanelTop.add(Box.createVerticalStrut(5));
            jPanelTop.add(getPanelDuration());
        }
        else
        {
            final JPanel panelTop = new JPanel();
            panelTop.setLayout(new BoxLayout(panelTop,BoxLayout.X_AXIS));

            panelTop.add(getLabel("PanelDuration"));
            panelTop.add(Box.createHorizontalStrut(5));
            panelTop.add(getPanelDuration());
            panelTop.add(Box.createHorizontalGlue());

            panelTop.add(getLabel("LabelPriorityLevel"));
            panelTop.add(Box.createHorizontalStrut(5));
            panelTop.add(getComboLevel());
            panelTop.add(Box.createHorizontalGlue());

            jPanelTop.add(panelTop);
        }


        return jPanelTop;
    }

    /**
     * type combobox
     */
    @Override
        protected JComboBox getComboType()
    {
        // Lazily fills the inherited comboType with two items; updateButtons relies on index 0 for
        // the specific choice and index 1 for the standard choice.
        if(null == comboType)
        {
            comboType = new JComboBox();
            comboType.addItem(get("radio.Specific"));
            comboType.addItem(get("radio.Standard"));

            // The UI delegate's preferred size also becomes the maximum, so BoxLayout keeps the
            // combo at its natural width.
            Dimension preferredSize =
                comboType.getUI().getPreferredSize(comboType);
            comboType.setPreferredSize(preferredSize);
            comboType.setMaximumSize(preferredSize);
        }

        return comboType;
    }

    /**
     * initialize the panel lunch
     */
    private void initialize()
    {
        try
        {
            LOG.debug("Retrieve the time frames panel configuration...");

            // Editability comes from the resource's categories: the first category whose TAB_LT
            // profile is disabled for this id and project ends the loop with false; an empty
            // category array leaves the panel editable.
            if(null != getPanelLinked() && getPanelLinked() instanceof PanelResource)
            {
                PanelResource jPanelResource = (PanelResource)getPanelLinked();
                // Editable only if the lunch time tab is enabled for every category
                boolean lt = true;
                int[] categoryIds = jPanelResource.getCategoryIds();
                for(int i = 0; i < categoryIds.length; i++)
                {
                    if(!new CategoryProfileManager().getTabProfile(categoryIds[i], "TAB_LT")
                        .isEnable(getId(), getProject()))
                    {
                        lt = false;
                        break;
                    }
                }

                setEditable(lt);
            }

            LOG.debug("Loading the lunch times panel...");

            // The BorderLayout is set before the three regions are added with BorderLayout
            // constraints.
            setLayout(new BorderLayout(5,5));

            setBorder(GuiUtil.getNewBorder());

            setPreferredSize(new Dimension(600,500));

            add(getPanelTop(),BorderLayout.NORTH);
            add(getCh(),BorderLayout.CENTER);
            add(getPanelPianos(),BorderLayout.SOUTH);

            getComboLevel().setSelectedIndex(0);

            // The cumul button starts in the state opposite to cumulWeeks.
            getButtonCumul().setSelected(!cumulWeeks);

            updatePiano();
            getPianoWeeks().select(-1);
            getPianoDays().select(-1);

            setSelectedWeeks();

            // Wiring is left to last, so the initial selections above happen before
            // makeConnections registers its listeners.
            makeConnections();

            LOG.debug("Completed.");

        }
        catch(Exception e)
        {
            // Failures while building are handed to handleException instead of being thrown, so
            // the constructor still returns a panel.
            handleException(e);
        }
    }

    /**
     * this frame is refering to lunch
     */
    @Override
        protected boolean isLunch()
    {
        return true;
    }

    /**
     * main
     */
    public static void main(String[] args)
    {
        // Shows the panel in a test frame with no linked panel and not editable.
        Test.showTestFrame(new PanelLunch(null,false));
    }

    /**
     * make the connections
     */
    @Override
        protected void makeConnections() throws RemoteException
    {
        // The base connections come first; the four arrow buttons are then routed to
        // actionPerformed.
        super.makeConnections();

        getButtonHourUp().addActionListener(this);
        getButtonMinuteUp().addActionListener(this);
        getButtonHourDown().addActionListener(this);
        getButtonMinuteDown().addActionListener(this);
    }

    /**
     * set the new hour value according to the listener source
     */
    private void setHour(int sign) throws RemoteException
    {
        // Bounds the hour to 0..23: 23 + 1 stays 23 and 0 - 1 stays 0; updateDuration runs even
        // when the value did not change.
        hour += sign;

        if(hour < 0)
        {
            hour = 0;
        }
        else
        {
            if(hour > 23)
            {
                hour = 23;
            }
        }

        updateDuration();
    }

    /**
     * set the new min value according to the listener source
     */
    private void setMinute(int delta) throws RemoteException
    {
        // Below 0 the minute is held at 0; at 60 or more it returns to 0 without carrying into the
        // hour, so 45 + 15 gives 0 and the hour stays as it was.
        minute += delta;

        if(minute < 0)
        {
            minute = 0;
        }
        else
        {
            if(minute >= 60)
            {
                minute = 0;
            }
        }

        updateDuration();
    }

    /**
     * the type of combobox as changed
     */
    private void switchFrame(boolean special) throws RemoteException
    {
        // Pending edits of the linked panel are written before the default lunch-time flag is
        // changed.
        if(null != getPanelLinked())
        {
            getPanelLinked().updateDb();
        }

        // The transaction is opened on the selected entities' lockable list; it ends on success,
        // and any Throwable cancels it and is reported through doError.
        TransactionManager.getInstance().beginTransaction(selectedEntities.getListLockable());

        try
        {
            if(null != selectedEntities)
            {
                ((ListEntity)selectedEntities.getListLockable()).setDefaultLunchTime(special,false);
            }
            TransactionManager.getInstance().endTransaction();
        }
        catch(Throwable throwable)
        {
            TransactionManager.getInstance().cancelTransaction();
            doError(throwable);
        }
        // Controls are refreshed whatever the outcome, so the combo shows the stored state again.
        updateControls(new int[0]);
    }

    /**
     * update the buttons state according to the selection state
     */
    @Override
    protected void updateButtons() throws RemoteException
    {
        // Raised for the whole refresh and cleared in finally even if it fails, so actionPerformed
        // skips the events caused by the programmatic changes below.
        editMode = true;

        try
        {
            updateSubPanels();

            // Every flag is false when selectionInfo is null.
            final boolean selectedType = selectionInfo != null && selectionInfo.isStandardSelected();
            final boolean singleCanEdit = selectionInfo != null && selectionInfo.canEditSpecificGrid();
            final boolean isAllStandard = selectionInfo != null && selectionInfo.isAllStandard();
            final boolean isAllSpecific = selectionInfo != null && selectionInfo.isAllSpecific();
            final boolean isSameDuration = selectionInfo != null && selectionInfo.hasSameDuration();

            // With an empty selection and the standard choice not selected, every control is
            // disabled and the duration is reset to 0 h 0 min.
            if(null != selectedEntities && 0 == selectedEntities.size() && ! selectedType)
            {
                getComboLevel().setEnabled(false);

                getComboType().setEnabled(false);
                getComboType().setSelectedIndex(getSpecificIndex());

                hour = 0;
                minute = 0;

                getFieldMinute().setFont(DefaultFonts.plainFont);
                getFieldHour().setFont(DefaultFonts.plainFont);

                getFieldMinute().setEnabled(false);
                getFieldHour().setEnabled(false);
                getButtonHourDown().setEnabled(false);
                getButtonHourUp().setEnabled(false);
                getButtonMinuteDown().setEnabled(false);
                getButtonMinuteUp().setEnabled(false);
            }
            else
            {
                // The level combo and the duration controls need both a single editable specific
                // grid and an editable panel.
                getComboLevel().setEnabled(singleCanEdit && isEditable());

                getComboType().setEnabled(singleCanEdit && !selectedType && isEditable());
                // All standard locks the combo on index 1; all specific selects index 0; a mixed
                // selection also shows index 0 but in italics.
                if(isAllStandard)
                {
                    getComboType().setFont(DefaultFonts.plainDialogFont);
                    getComboType().setSelectedIndex(1);
                    getComboType().setEnabled(false);
                }
                else if(isAllSpecific)
                {
                    getComboType().setFont(DefaultFonts.plainDialogFont);
                    getComboType().setSelectedIndex(0);
                    getComboType().setEnabled(isEditable());
                }
                else
                {
                    getComboType().setFont(DefaultFonts.italicDialogFont);
                    getComboType().setSelectedIndex(0);
                    getComboType().setEnabled(isEditable());
                }

                getFieldMinute().setEnabled(singleCanEdit && isEditable());
                getFieldHour().setEnabled(singleCanEdit && isEditable());
                getButtonHourDown().setEnabled(singleCanEdit && isEditable());
                getButtonHourUp().setEnabled(singleCanEdit && isEditable());
                getButtonMinuteDown().setEnabled(singleCanEdit && isEditable());
                getButtonMinuteUp().setEnabled(singleCanEdit && isEditable());

                // The stored duration is in granularity units: 6 units at 15 minutes is 90
                // minutes, split into hour 1 and minute 30.
                int duration = selectionInfo.getLunchDuration() *
                    RMICache.getInstance().getGranularity();

                hour = (duration / 60);
                minute = (duration % 60);

                // Italics mark fields whose value is not shared by every selected entity.
                getFieldMinute().setFont(isSameDuration ? DefaultFonts.plainFont : DefaultFonts.italicFont);
                getFieldHour().setFont(isSameDuration ? DefaultFonts.plainFont : DefaultFonts.italicFont);
            }
            // Runs in both branches, so the text fields always match hour and minute after a
            // refresh.
            updateFields();
        }
        finally
        {
            editMode = false;
        }
    }

    /**
     * store the new lunch duration
     */
    private void updateDuration() throws RemoteException
    {
        // Pending edits are flushed first: to the linked panel if there is one, otherwise to the
        // project through commitChanges.
        if(null != getPanelLinked())
        {
            getPanelLinked().updateDb();
        }
        else
        {
            commitChanges();
        }

        // Worked out after the flush from the already-updated hour and minute, in granularity
        // units.
        int duration = getDuration();

        TransactionManager.getInstance().beginTransaction();

        try
        {
            // With a selection the duration goes to the selected list; otherwise it is stored on
            // the project under this panel's id. Errors cancel the transaction and go to doError.
            if(null != selectedEntities)
            {
                ((ListEntity)selectedEntities.getListLockable()).setDefaultLunchTime(false,false,duration);
            }
            else
            {
                getProject().setLunchDuration(getId(), duration);
            }
            TransactionManager.getInstance().endTransaction();
        }
        catch(Throwable throwable)
        {
            TransactionManager.getInstance().cancelTransaction();
            doError(throwable);
        }
        updateControls(new int[0]);
    }

    /**
     * update the fields lunch (hour/minute)
     */
    private void updateFields()
    {
        // Plain integers with no zero padding, so five minutes shows as "5".
        getFieldMinute().setText(Integer.toString(minute));
        getFieldHour().setText(Integer.toString(hour));
    }

    /**
     * commit all no submitted changes
     */
    private void commitChanges()
    {
        try
        {
            // Stores the base panel's current values as the project's lunch time for this id;
            // failures are reported through doError, not thrown.
            getProject().setLunchtime(getId(), getValues());
        }
        catch(Throwable throwable)
        {
            doError(throwable);
        }
    }

    /**
     * do modal lunch dialog
     */
    public void doModal(Container parent) throws Exception
    {
        final CustomDialog dialog = new CustomDialog();

        // Resets the base panel with no selection before the dialog opens; this three-argument
        // updateFields is an inherited overload, not the private one above.
        updateFields(null,null,new int[0]);

        if(dialog.showDialog(parent,this,false,true,get("window.EditStandardLunch")))
        {
            // Changes are stored only when the dialog returns true and the panel can be edited.
            if(canEdit()) commitChanges();
        }
    }

    /**
     * updateDates
     */
    @Override
        protected void updateDates()
    {
    }

    /**
     * updateEndDate
     */
    @Override
        protected void updateEndDate()
    {
    }

    /**
     * updateStartDate
     */
    @Override
        protected void updateStartDate()
    {
    }

    private TabProfile getTabProfile()
    {
        // Null unless the linked panel is a PanelResource; unlike initialize, this looks up one
        // profile for the whole category array.
        TabProfile theTabProfile = null;
        if(getPanelLinked() instanceof PanelResource)
        {
            final PanelResource jPanelResource = (PanelResource)getPanelLinked();
            theTabProfile = new CategoryProfileManager().getTabProfile(jPanelResource.getCategoryIds(), "TAB_LT");
        }
        return theTabProfile;
    }

    /**
     * Update SubPanels
     */
    public void updateSubPanels()
    {
        try
        {
            // The same instanceof test as in getTabProfile, so tabProfile is never null inside
            // this block.
            if(getPanelLinked() instanceof PanelResource)
            {
                TabProfile tabProfile = getTabProfile();
                final PanelResource jPanelResource = (PanelResource)getPanelLinked();

                // updateButtons calls this on every refresh: the three regions are rebuilt from
                // scratch and revalidate lays them out again.
                removeAll();

                add(getPanelTop(), BorderLayout.NORTH);
                add(getCh(),       BorderLayout.CENTER);
                add(getPanelPianos(),BorderLayout.SOUTH);
                revalidate();

                // Enable / disable components
                boolean wantedState = tabProfile.isEnable(getId(), jPanelResource.getProject());
                // Applies the tab profile's enabled state for this id and project to each direct
                // child of the panel.
                Component[] components = this.getComponents();
                for(int i = 0; i < components.length; i++)
                {
                    components[i].setEnabled(wantedState);
                }
            }
        }
        catch(Exception ce)
        {
            handleException(ce);
        }
    }
}
