/*
 * Swing panel for building a list of filter conditions, where each AND entry opens a group and the
 * OR entries after it join that group. A sub-panel, chosen by the dyn-list flag, edits one
 * condition at a time. Its action and text events call updateSelectedFilter, which writes the
 * edited DFilter into the selected row. Selecting a row loads that row back into the sub-panel,
 * and the isSelecting flag stops that load from being written back. Entries are kept in two
 * vectors; in dyn-list mode the first entry is hidden from the list, and getAllDFilters and
 * setFilters convert between the flat entries and grouped DFilter arrays.
 */
package com.zalmelin.panel.filters;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.Operators;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.struct.Field;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.FocusManageable;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class PanelFilter extends PanelAde implements FilterConst, ActionListener, DocumentListener, ListSelectionListener, FocusManageable
{
    private static final long serialVersionUID = 520L;

    /**
     * Single-selection list; it displays aVectorDataWithoutFirst in dyn-list mode and aVectorData
     * otherwise, until setFiltersInfo swaps its data with setListData.
     */
    private JList<DFilterInfo>       listCenter;
    private JScrollPane              scrollPane;

    /**
     * Created once by getPanelFilterModify as either PanelDynListModify or PanelFilterModify; it
     * edits the condition and fires the events handled here.
     */
    private PanelAbstractFilterModify panelFilterModify;
    
    private JTextArea                textTop;
    private JButton                  buttonClear;

    /**
     * Every entry in order, including a first entry that is hidden in dyn-list mode;
     * getAllDFilters and getFiltersInfo read from it.
     */
    private final Vector<DFilterInfo> aVectorData = new Vector<DFilterInfo>();
    /**
     * Same entries minus the hidden first one in dyn-list mode; addAnd and addOr put separate
     * DFilterInfo objects here, so edits made through the list reach only the vector the list
     * shows.
     */
    private final Vector<DFilterInfo> aVectorDataWithoutFirst = new Vector<DFilterInfo>();
    private FieldsManager             fieldsManager;
    private OperatorNames             operatorNames;
    /**
     * True while the sub-panel is being loaded or its fields replaced; updateSelectedFilter does
     * nothing while it is set, so loading a row does not write the panel back into it.
     */
    private boolean                   isSelecting = false;
    private Field[]                   fields;
    private int                       entityType;
    private boolean                   isDynLists = false;
    private boolean                   isCreation = false;
    private boolean                   isEditable = false;

    public PanelFilter(final Field[] fields, final int entityType, 
                       final boolean isDynLists, final boolean isCreation,  final boolean isEditable)
    {
        // Only the fields returned by Operators.getOnlyWithoutNoneFamily are kept, and these are
        // what the sub-panel and setFields compare against.
        this.fields = Operators.getOnlyWithoutNoneFamily(fields);
        this.entityType = entityType;
        this.isDynLists = isDynLists;
        this.isCreation = isCreation;
        this.isEditable = isEditable;
        // initialize must run before makeConnections because the listeners are attached to
        // components it creates.
        initialize();
        makeConnections();
    }

    public Field[] getFields()
    {
        return this.fields;
    }
    
    private int getEntityType()
    {
        return this.entityType;
    }

    private JPanel getPanelTop()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(5, 5));
        panel.add(getTextTop(), BorderLayout.NORTH);
        panel.add(getPanelFilterModify(), BorderLayout.CENTER);
        return panel;
    }

    private void initialize()
    {
        this.fieldsManager = new FieldsManager();
        this.operatorNames = OperatorNames.getInstance();
        // Preferred and minimum sizes are the same, so the layout cannot shrink the panel below
        // 650 by 400.
        setPreferredSize(new Dimension(650, 400));
        setMinimumSize(new Dimension(650, 400));
        setLayout(new BorderLayout(10, 10));
        setBorder(GuiUtil.getNewBorder());
        this.scrollPane = new JScrollPane(getListCenter());
        this.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        this.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        add(getPanelTop(), BorderLayout.NORTH);
        add(this.scrollPane, BorderLayout.CENTER);
        // Nothing is selected yet, so the sub-panel gets false and disables its
        // selection-dependent buttons.
        updateButtons();
    }

    private PanelAbstractFilterModify getPanelFilterModify()
    {
        if (null == this.panelFilterModify)
        {
            // The flags passed to the constructor decide the sub-panel type once; only the
            // dyn-list variant receives the creation and editable flags.
            if (this.isDynLists)
            {
                this.panelFilterModify = new PanelDynListModify(getFields(), getEntityType(), this, this.isCreation, this.isEditable);
            }
            else
            {
                this.panelFilterModify = new PanelFilterModify(getFields(), getEntityType(), this);
            }
        }
        return this.panelFilterModify;
    }

    private JTextArea getTextTop()
    {
        if (null == this.textTop)
        {
            this.textTop = new JTextArea(get("search.tipTop"));
            this.textTop.setRows(3);
            // Uses the panel background and is read-only, so the tip text reads as a label that
            // still wraps on word boundaries over three rows.
            this.textTop.setBackground(getBackground());
            this.textTop.setEditable(false);
            this.textTop.setLineWrap(true);
            this.textTop.setWrapStyleWord(true);
        }
        return this.textTop;
    }

    /** Every AND DFilter starts a new group; the OR DFilters that follow it
     * belong to the same group.
     * For example with AND:AND:OR:AND:OR:OR:AND, it is (AND), (AND, OR),
     * (AND, OR, OR), (AND). It is an array of 4 parts. Each one 
     * has as many DFilters as needed.
     * @return The array of DFilter groups, or null if there is none
     */
    public DFilter[][] getAllDFilters()
    {
        DFilter[][] result = null;
        // With no entries there are no groups, so callers get null rather than an empty array.
        if (getVectorData().size() <= 0)
        {
            return result;
        }

        // In dyn-list mode the list edits the objects in aVectorDataWithoutFirst, so aVectorData
        // is rebuilt as its hidden first entry followed by those objects before grouping.
        if (this.isDynLists)
        {
            Object obj = getVectorData().get(0);
            getVectorData().clear();
            getVectorData().add((DFilterInfo) obj);
            for (int i = 0; i < getVectorDataWithoutFirst().size(); i++)
            {
                getVectorData().add(getVectorDataWithoutFirst().get(i));
            }
        }
        List <DFilter[]> resultList = new ArrayList <DFilter[]>();
        List <DFilter> resultSubListCurrent = new ArrayList <DFilter>();
        DFilterInfo dfilterInfo = null;

        try
        {
            for (int i = 0; i < getVectorData().size(); i++)
            {
                dfilterInfo = getVectorData().get(i);
                // A type 1 (AND) entry closes the group built so far. The first entry starts a
                // group whatever its type, because the current group is still empty.
                if (1 == dfilterInfo.getType() && resultSubListCurrent.isEmpty() == false)
                {
                    DFilter[] filters = new DFilter[resultSubListCurrent.size()];
                    resultSubListCurrent.toArray(filters);
                    resultList.add(filters);
                    resultSubListCurrent = new ArrayList <DFilter>();
                }
                resultSubListCurrent.add(dfilterInfo.getDFilter());
                // Add the end of the list too
                if (i == getVectorData().size() - 1)
                {
                    if (resultSubListCurrent.isEmpty() == false)
                    {
                        DFilter[] filters = new DFilter[resultSubListCurrent.size()];
                        resultSubListCurrent.toArray(filters);
                        resultList.add(filters);
                    }
                }
            }

            if (resultList.size() > 0)
            {
                result = new DFilter[resultList.size()][];
                for (int i = 0; i < result.length; i++)
                {
                    result[i] = resultList.get(i);
                }
            }
        }
        catch (Throwable e)
        {
            // Any failure goes to handleException and the method returns what result holds, which
            // is null unless the array was already built.
            handleException(e);
        }
        return result;
    }

    public void reset()
    {
        // Dyn-list mode keeps the hidden first entry in aVectorData and removes only the visible
        // ones.
        if (this.isDynLists)
        {
            Object obj = getVectorData().get(0);
            getVectorData().clear();
            getVectorData().add((DFilterInfo) obj);
        }
        else
        {
            getVectorData().clear();
        }
        getVectorDataWithoutFirst().clear();
        getListCenter().clearSelection();
        // The list reads its vector directly, so updateUI is called to redraw after the vectors
        // change.
        getListCenter().updateUI();
        getDefaultComponent().grabFocus();
    }

    public JButton getButtonClear(boolean enabled)
    {
        if (null == this.buttonClear)
        {
            // Created once; the enabled argument applies only on that first call, and later calls
            // return the same button whatever they pass.
            this.buttonClear = new ButtonFixed(0, 0);
            this.buttonClear.setText(get("searchClear"));
            this.buttonClear.setActionCommand("CLEAR");
            if (!enabled)
            {
                this.buttonClear.setEnabled(false);
            }
        }
        return this.buttonClear;
    }

    public void setFields(Field[] newFields)
    {
        // Guards updateSelectedFilter while the sub-panel receives new fields, so its events do
        // not rewrite entries; finally clears the flag even if something throws.
        this.isSelecting = true;
        try
        {
            newFields = Operators.getOnlyWithoutNoneFamily(newFields);
            this.fields = newFields;
            boolean clear = false;
            for (int i = 0; i < getVectorData().size() && false == clear; i++)
            {
                Field field = getVectorData().get(i).getDFilter().getField();
                boolean found = false;
                for (int j = 0; j < newFields.length && false == clear && false == found; j++)
                {
                    // Fields are matched by identity, so if any existing entry uses a field object
                    // that is not in newFields, every entry is dropped.
                    if (newFields[j] == field)
                    {
                        found = true;
                    }
                }
                if (!found)
                {
                    clear = true;
                }
            }
            if (clear)
            {
                getVectorData().clear();
                getVectorDataWithoutFirst().clear();
                getListCenter().updateUI();
            }
            // If the vectors were empty before the sub-panel took the new fields, they are emptied
            // again after that call, so an empty list stays empty.
            boolean empty = getVectorData().isEmpty();
            getPanelFilterModify().setFields(newFields);
            if (empty)
            {
                getVectorData().clear();
                getVectorDataWithoutFirst().clear();
                getListCenter().updateUI();
            }
        }
        finally
        {
            this.isSelecting = false;
        }
        // Selecting row 0 after the guard is lifted fires valueChanged, which loads that entry
        // into the sub-panel.
        if (!getVectorData().isEmpty())
        {
            getListCenter().setSelectedIndex(0);
        }
    }

    private JList<DFilterInfo> getListCenter()
    {
        if (null == this.listCenter)
        {
            if (this.isDynLists)
            {
                this.listCenter = new JList <DFilterInfo>(getVectorDataWithoutFirst());
            }
            else
            {
                this.listCenter = new JList <DFilterInfo>(getVectorData());
            }
            // The row count is fixed at 10, so the range check never changes it.
            int visibleRows = 10;
            if (visibleRows < 1 || visibleRows > 50)
            {
                visibleRows = 10;
            }
            this.listCenter.setVisibleRowCount(visibleRows);
            this.listCenter.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            // A read-only panel disables the list, so rows cannot be selected by the user.
            if (!this.isEditable)
            {
                this.listCenter.setEnabled(false);
            }
        }
        return this.listCenter;
    }

    private void makeConnections()
    {
        // The sub-panel is given this panel as its listener, which routes its actions and text
        // edits into actionPerformed and the document callbacks.
        getPanelFilterModify().makeConnections(this);
        getListCenter().addListSelectionListener(this);
        getButtonClear(this.isEditable).addActionListener(this);
    }

    private DFilterInfo getDFilterInfoFirstOne(int type)
    {
        // Reads the sub-panel's current DFilter and pairs it with its description and the label
        // for the type.
        DFilter filter = getPanelFilterModify().getDFilter();
        String description = getDescriptionFromFilter(filter);
        return new DFilterInfo(filter, description, type, getStringType(type));
    }

    // Filter types: 1 = AND, 2 = OR
    private void addAnd()
    {
        // Each vector gets its own DFilterInfo built from the sub-panel, so the two vectors never
        // share an entry object.
        getPanelFilterModify().getDFilter();
        getVectorData().addElement(getDFilterInfoFirstOne(1));
        getVectorDataWithoutFirst().addElement(getDFilterInfoFirstOne(1));
        getListCenter().updateUI();
        this.scrollPane.updateUI();
        if (getListCenter().getModel().getSize() > 0)
        {
            // Selecting the new last row fires valueChanged, which loads it into the sub-panel and
            // updates the buttons.
            getListCenter().setSelectedIndex(getListCenter().getModel().getSize() - 1);
        }
    }

    private void addOr()
    {
        // getSelectedDFilter returns null when no row is selected, so an OR needs a selected row
        // to attach to.
        if (null != getSelectedDFilter())
        {
            int index = getListCenter().getSelectedIndex();
            if (this.isDynLists)
            {
                // In dyn-list mode list row i is aVectorData index i+1 because of the hidden first
                // entry, so the OR goes right after the selected row: row 0 puts it at index 2.
                getVectorData().insertElementAt(getDFilterInfoFirstOne(2), index + 2);
            }
            else
            {
                getVectorData().insertElementAt(getDFilterInfoFirstOne(2), index + 1);
            }
            getVectorDataWithoutFirst().insertElementAt(getDFilterInfoFirstOne(2), index + 1);
            getListCenter().updateUI();
            // The new OR is inserted directly after the selected row, not after the last OR of
            // that group, and it becomes the selection.
            getListCenter().setSelectedIndex(index + 1);
            getDefaultComponent().grabFocus();
        }
    }

    public String getStringType(int type)
    {
        switch (type)
        {
            case 2:
                // OR labels get six leading spaces and every other type gets three, so ORs appear
                // indented under their AND.
                return "      " + get("type.or");
            default:
                break;
        }
        return "   " + get("type.and");
    }

    public String getDescriptionFromFilter(DFilter filter)
    {
        // A null filter gives an empty description.
        if (null == filter)
        {
            return "";
        }

        StringBuffer result = new StringBuffer();

        // Builds "label [father label] operator value" with single spaces, adding the father label
        // only when the filter is on fathers.
        result.append(this.fieldsManager.getFieldLabel(filter.getField()));
        result.append(" ");
        if (filter.isOnFathers())
        {
            result.append(get("LabelOfFather"));
            result.append(" ");
        }

        result.append(this.operatorNames.getOperator(filter.getOperatorFamily(), filter.getOperator()));
        result.append(" ");

        result.append(filter.getStringValue(filter.getField()));

        return result.toString();
    }

    public Vector<DFilterInfo> getVectorData()
    {
        return this.aVectorData;
    }

    private Vector<DFilterInfo> getVectorDataWithoutFirst()
    {
        return this.aVectorDataWithoutFirst;
    }

    /**
     * DFilters of the list of filters are already defined. 
     * getSelectedValue() returns a DFilterInfo.
     */
    private DFilterInfo getSelectedDFilter()
    {
        // With nothing selected the index is -1, which passes this check, and getSelectedValue
        // then returns null, so null means no selection.
        if (getListCenter().getSelectedIndex() < getListCenter().getModel().getSize())
        {
            return getListCenter().getSelectedValue();
        }
        return null;
    }

    public void updateSelectedFilter()
    {
        // Skipped while a row is being loaded or fields replaced, so only user edits reach the
        // selected entry.
        if (false == this.isSelecting)
        {
            DFilterInfo selected = getSelectedDFilter();
            if (null == selected)
            {
                // Editing with no row selected first creates and selects a new AND entry, so the
                // first edit in an empty list starts a filter.
                addAnd();
                selected = getSelectedDFilter();
            }

            // The entry is left as is when its DFilter has operator family -1; otherwise it takes
            // the sub-panel's current DFilter and a new description.
            if (null != selected && (null == selected.getDFilter() || -1 != selected.getDFilter().getOperatorFamily()))
            {
                DFilter filterPanel = getPanelFilterModify().getDFilter();
                selected.modify(filterPanel, getDescriptionFromFilter(filterPanel));
                getListCenter().updateUI();
            }
        }
    }

    private void removeFilter()
    {
        int indexSelected = getListCenter().getSelectedIndex();
        // In dyn-list mode the aVectorData index is one past the list index, because of the hidden
        // first entry.
        int indexVectorData = indexSelected;
        if (this.isDynLists)
        {
            indexVectorData++;
        }
        if (indexSelected >= 0 && indexSelected < getListCenter().getModel().getSize())
        {
            // Deleting an OR removes only that row.
            if (2 == getSelectedDFilter().getType())
            {
                getVectorData().removeElementAt(indexVectorData);
                getVectorDataWithoutFirst().removeElementAt(indexSelected);
            }
            else
            {
                // Deleting an AND removes its whole group: the ORs after it are removed one by
                // one, then the AND. With AND, OR, OR, AND, deleting row 0 leaves only the last
                // AND.
                boolean next = false;
                if (indexVectorData + 1 < getVectorData().size())
                {
                    next = (2 == getVectorData().get(indexVectorData + 1).getType());
                }

                while (next)
                {
                    getVectorData().removeElementAt(indexVectorData + 1);
                    getVectorDataWithoutFirst().removeElementAt(indexSelected + 1);
                    next = false;
                    if (indexVectorData + 1 < getVectorData().size())
                    {
                        next = (2 == getVectorData().get(indexVectorData + 1).getType());
                    }
                }
                getVectorData().removeElementAt(indexVectorData);
                getVectorDataWithoutFirst().removeElementAt(indexSelected);
            }

            getListCenter().updateUI();
            if (getVectorData().isEmpty())
            {
                getListCenter().clearSelection();
            }
            else
            {
                // After a deletion the last remaining row is selected, which reloads the sub-panel
                // through valueChanged.
                getListCenter().setSelectedIndex(getListCenter().getModel().getSize() - 1);
            }
            getDefaultComponent().grabFocus();
        }
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Command strings come from this panel's Clear button and from the sub-panel; operator,
        // father-check and combo changes all write the panel back to the selected entry.
        String command = event.getActionCommand();
        if ("CLEAR" == command)
        {
            reset();
        }
        else if ("DELETE" == command)
        {
            removeFilter();
        }
        if ("ADD_AND" == command)
        {
            addAnd();
            // After adding an AND, focus returns to the sub-panel's default component so the new
            // condition can be typed at once.
            getDefaultComponent().grabFocus();
        }
        else if ("ADD_OR" == command)
        {
            addOr();
        }
        else if ("OPERATOR_SELECTOR" == command)
        {
            updateSelectedFilter();
        }
        else if ("CHECK_FATHER" == command)
        {
            updateSelectedFilter();
        }
        else if ("comboBoxChanged" == command)
        {
            updateSelectedFilter();
        }
    }

    @Override
    public void changedUpdate(DocumentEvent event)
    {
        // nothing to do
    }

    @Override
    public void insertUpdate(DocumentEvent event)
    {
        // Text insertions and removals in the sub-panel update the selected entry on each
        // keystroke; changedUpdate is ignored.
        updateSelectedFilter();
    }

    @Override
    public void removeUpdate(DocumentEvent event)
    {
        updateSelectedFilter();
    }

    @Override
    public void valueChanged(ListSelectionEvent event)
    {
        // Intermediate events during a drag are ignored; only the final selection is handled.
        if (event.getValueIsAdjusting())
        {
            return;
        }

        // Loading the selected entry into the sub-panel fires that panel's events, and this flag
        // keeps them from writing the entry back onto itself.
        this.isSelecting = true;
        try
        {
            if (null != getListCenter().getSelectedValue() && null != getSelectedDFilter().getDFilter())
            {
                getPanelFilterModify().update(getSelectedDFilter());
            }

            updateButtons();
        }
        finally
        {
            this.isSelecting = false;
        }
    }

    private void updateButtons()
    {
        // A selection index of -1 means no row, and the sub-panel enables or disables its
        // selection-dependent buttons from this.
        boolean selectedOne = (-1 != getListCenter().getSelectedIndex());
        getPanelFilterModify().updateButtons(selectedOne);
    }

    @Override
    public JComponent getDefaultComponent()
    {
        return getPanelFilterModify().getDefaultComponent();
    }

    /** @return A copy of the filter infos as an array.
     */
    public DFilterInfo[] getFiltersInfo()
    {
        // Copies the references of every aVectorData entry, including the hidden first one, into a
        // new array of the same size.
        DFilterInfo[] newFiltersInfo = new DFilterInfo[getVectorData().size()];
        getVectorData().toArray(newFiltersInfo);
        return newFiltersInfo;
    }

    private DFilterInfo[] getDFilterInfoFromDFilter(DFilter[][] allDFilters)
    {
        DFilterInfo[] result = null;
        if (null != allDFilters)
        {
            List<DFilterInfo> dFiltersInfo = new ArrayList<DFilterInfo>();
            for (int i = 0; i < allDFilters.length; i++)
            {
                DFilter[] dFilters = allDFilters[i];
                for (int j = 0; j < dFilters.length; j++)
                {
                    // The inverse of getAllDFilters: the first filter of each group becomes type 1
                    // (AND) and the rest type 2 (OR), so groups [a] and [b, c] become AND a, AND
                    // b, OR c.
                    int aType = 2;
                    if (0 == j)
                    {
                        aType = 1;
                    }
                    dFiltersInfo.add(new DFilterInfo(dFilters[j], getDescriptionFromFilter(dFilters[j]), aType,
                                    getStringType(aType)));
                }
            }

            // Returns null when every group is empty, the same as when the groups themselves are
            // null.
            if (false == dFiltersInfo.isEmpty())
            {
                result = new DFilterInfo[dFiltersInfo.size()];
                dFiltersInfo.toArray(result);
            }
        }
        return result;
    }

    /** Replaces the filters shown in the list.
     * @param isFirstRemove If true, the first filter is not shown in the list.
     */
    public void setFilters(DFilter[][] dFilters, boolean isFirstRemove)
    {
        DFilterInfo[] newFiltersInfo = null;
        if (null != dFilters)
        {
            newFiltersInfo = getDFilterInfoFromDFilter(dFilters);
        }
        setFiltersInfo(newFiltersInfo, isFirstRemove);
    }

    private void setFiltersInfo(DFilterInfo[] newDFilters, boolean isFirstRemove)
    {
        getListCenter().clearSelection();
        getVectorData().clear();
        getVectorDataWithoutFirst().clear();
        if (null != newDFilters)
        {
            for (int index = 0; index < newDFilters.length; index++)
            {
                // With isFirstRemove the first entry goes only into aVectorData and stays hidden
                // from the list; every other entry goes into both vectors.
                if (!isFirstRemove || index != 0)
                {
                    getVectorDataWithoutFirst().add(newDFilters[index]);
                }
                getVectorData().add(newDFilters[index]);
            }
        }
        if (isFirstRemove)
        {
            // setListData points the list at the chosen vector; in the hidden-first case the
            // sub-panel's category combo is also told to change its index.
            getListCenter().setListData(getVectorDataWithoutFirst());
            getPanelFilterModify().changeComboCategoryIndex();
        }
        else
        {
            getListCenter().setListData(getVectorData());
        }
        if (getListCenter().getModel().getSize() > 0)
        {
            // Selecting row 0 fires valueChanged, so the first visible entry is loaded into the
            // sub-panel.
            getListCenter().setSelectedIndex(0);
        }
        getListCenter().repaint();
    }
    
    public DFilter getCategoryDFilter()
    {
        // Delegates to the sub-panel, which owns the category selection.
        return getPanelFilterModify().getCategoryDFilter();
    }
    
    public int getFirstValidCategory()
    {
        return getPanelFilterModify().getFirstValidCategory();
    }
}
