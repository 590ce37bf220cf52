/*
 * Shows and edits the participant tree of the selected courses as a table of AND and OR group
 * rows, with a quantity spinner, a continuity check box and add/remove buttons. select() stores
 * the course selection and the access rights, flattens the participant tree through
 * getUsableArrayOfNodes into nodeGroups and loads it into the table model. updateControls() then
 * derives every enabled state and spinner value from the selected rows. Each edit (quantity, cost,
 * load factor, continuity, removal) runs inside a TransactionManager transaction, writes through
 * the selection's list or, for workflow nodes, the workflow Process, and updates the local node
 * only after that write. The editMode flag makes the listeners ignore events caused by controls
 * being reset in code.
 */
package com.zalmelin.panels;

import com.zalmelin.beans.settings.ActivitySettings;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.collections.IntSet;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.gui.popup.MyPopup;
import com.zalmelin.info.InfoCosts;
import com.zalmelin.list.DoubleClickListener;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.ChooseParticipant;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CourseListParticipant;
import com.zalmelin.struct.CourseParticipant;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.participants.NodeAnd;
import com.zalmelin.struct.participants.NodeAndOr;
import com.zalmelin.struct.participants.NodeGroup;
import com.zalmelin.struct.participants.NodeOr;
import com.zalmelin.struct.participants.NodeOrChild;
import com.zalmelin.struct.participants.NodeOrEntity;
import com.zalmelin.struct.participants.NodeOrList;
import com.zalmelin.struct.selection.SelectionCourses;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The panel is itself the listener for button actions, table selection, check-box changes, table
 * double clicks and keys, so all user input arrives through the methods of this one instance.
 */
public class PanelCourseParticipantsEdit extends PanelCommon implements ActionListener, ListSelectionListener, ItemListener, DoubleClickListener, TabCourses, KeyListener
{
    private static final long serialVersionUID = 520L;

    private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelCourseParticipantsEdit");

    private MyTable table;

    /**
     * Sits in the upper-right corner of the table's scroll pane; its ACTION_EDIT_COLUMNS command
     * opens the column chooser through setExpertMode.
     */
    private javax.swing.JButton buttonExpert;

    /**
     * Created and wired in makeConnections in every case, but added to the layout only when the
     * CONTINUITY module is configured; it shows and sets the continuity flag of the selected OR
     * groups.
     */
    private javax.swing.JCheckBox continuousGroup;
    /**
     * Edits the quantity of the single selected row or of several selected entity rows;
     * actionPerformed sends every command it does not recognise to saveQuantity, which reads this
     * spinner's value.
     */
    private com.zalmelin.gui.MySpin quantityGroup;

    private JButton _buttonAdd;
    private JButton _buttonDel;

    private PanelCourses panelCourses;
    /**
     * Courses being edited; removals loop over every course in it, while quantity, cost, load
     * factor and continuity writes go through its list.
     */
    private ListCourseInfo selection;
    /**
     * First course of the selection, or null when the selection is empty; it supplies the resource
     * lock state, the maximum quantities and the load-factor limit.
     */
    private Course course;
    /**
     * Rows produced by getUsableArrayOfNodes on the last update; getDataNodes exposes them so that
     * OR indexes can be computed against the same array the table shows.
     */
    private NodeAndOr[] nodeGroups;

    /**
     * False while updateControls resets widgets, so itemStateChanged and valueChanged ignore the
     * events those changes fire; the constructor sets it to true only after the layout and
     * listeners exist.
     */
    private boolean editMode = false;
    /**
     * These three flags come from the access test in the last select call with a non-empty
     * selection and parameters; updateControls combines them with the row selection to enable each
     * control.
     */
    private boolean rightsCanAdd = false;
    private boolean rightsCanRemove = false;
    private boolean rightsCanModify = false;

    /**
     * Layout is built first, listeners are attached second and editMode is enabled last, so
     * nothing built during construction can trigger an edit.
     */
    public PanelCourseParticipantsEdit(PanelCourses panelCourses)
    {
        this.panelCourses = panelCourses;
        initialize();
        makeConnections();
        editMode = true;
    }

    private ListCourseInfo getSelection() { return selection; }

    private void makeConnections()
    {
        getButtonExpert().addActionListener(this);
        getButtonAdd().addActionListener(this);
        getButtonDel().addActionListener(this);
        getContinuousSpin().addItemListener(this);
        getQuantityGroupSpin().addActionListener(this);
        getTable().getSelectionModel().addListSelectionListener(this);
    }

    /**
     * Created on first use and then reused, so makeConnections and getPanelEdit work with the same
     * check box.
     */
    private javax.swing.JCheckBox getContinuousSpin()
    {
        if(null == continuousGroup)
        {
            continuousGroup = new javax.swing.JCheckBox(get("LabelContinuous"));
            continuousGroup.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        }
        return continuousGroup;
    }

    private com.zalmelin.gui.MySpin getQuantityGroupSpin()
    {
        if(null == quantityGroup)
        {
            quantityGroup = new com.zalmelin.gui.MySpin(1,1,9,110,true);
            quantityGroup.gettextField().setOpaque(true);
            quantityGroup.gettextField().setBackground(Color.white);
        }
        return quantityGroup;
    }

    /**
     * Lazily created; its ACTION_ADD command leads to addIntervenantsOR(false) in actionPerformed,
     * and its enabled state is also what the popup menu and doubleClick check before adding.
     */
    public JButton getButtonAdd()
    {
        if(null == _buttonAdd)
        {
            _buttonAdd = new ButtonFixed();
            _buttonAdd.setActionCommand("ACTION_ADD");
            setIcon(_buttonAdd, "add.gif");
            setTip(_buttonAdd, "AddIntervenant");
        }
        return _buttonAdd;
    }

    /**
     * Lazily created; its ACTION_REMOVE command leads to removeIntervenants, which returns at once
     * when this button is disabled.
     */
    public JButton getButtonDel()
    {
        if(null == _buttonDel)
        {
            _buttonDel = new ButtonFixed();
            _buttonDel.setActionCommand("ACTION_REMOVE");
            setIcon(_buttonDel, "remove.gif");
            setTip(_buttonDel, "RemoveIntervenant");
        }
        return _buttonDel;
    }

    /**
     * Builds a new label on every call; pinning its minimum, preferred and maximum size to the
     * preferred size keeps the horizontal BoxLayout from stretching it.
     */
    private javax.swing.JLabel getLabelQuantity()
    {
        javax.swing.JLabel label = new javax.swing.JLabel(get("LabelQuantity") + get("LabelFieldSep"));
        label.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        java.awt.Dimension dim = label.getPreferredSize();
        label.setPreferredSize(dim);
        label.setMinimumSize(dim);
        label.setMaximumSize(dim);
        return label;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Popup items and buttons are dispatched by their action command; remote and SQL failures
        // are only logged, so the user sees no message for them here.
        String action = e.getActionCommand();
        try
        {
            if("ACTION_EDIT_COLUMNS" == action)
                setExpertMode();
            else if("ACTION_ADD" == action)
                addIntervenantsOR(false);
            else if("ACTION_REMOVE" == action)
                removeIntervenants();
            else if("ACTION_SET_QUANTITY" == action)
                getQuantityGroupSpin().doubleClick(this);
            else if("ACTION_SHOW_RESOURCE" == action)
                showWindow("PANEL_RESOURCES", getSelectedParticipants());
            else if("ACTION_SHOW_TIMETABLE" == action)
                showWindow("PANEL_ET", getSelectedParticipants());
            else
                saveQuantity();
        }
        catch(RemoteException ex) { LOG.error(ex); }
        catch(SQLException ex)    { LOG.error(ex); }
    }

    /**
     * The quantity label and spinner are always present; the continuity check box is appended,
     * after a wider strut, only when the configuration has the CONTINUITY module.
     */
    private javax.swing.JPanel getPanelEdit()
    {
        javax.swing.JPanel panel = new javax.swing.JPanel();
        panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.X_AXIS));
        panel.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createTitledBorder(get("LabelEditGroups")), javax.swing.BorderFactory.createEmptyBorder(8, 12, 11, 11)));
        panel.add(getLabelQuantity());
        panel.add(javax.swing.Box.createHorizontalStrut(5));
        panel.add(getQuantityGroupSpin());
        // Continuité
        if(ConfigManager.getInstance().hasModule(Modules.CONTINUITY))
        {
            panel.add(javax.swing.Box.createHorizontalStrut(10));
            panel.add(getContinuousSpin());
        }
        return panel;
    }

    /**
     * Horizontal glue pushes the add and remove buttons to the right edge.
     */
    private javax.swing.JPanel getPanelAddRemove()
    {
        javax.swing.JPanel panel = new javax.swing.JPanel();
        panel.setLayout(new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.X_AXIS));
        panel.add(javax.swing.Box.createHorizontalGlue());
        panel.add(getButtonAdd());
        panel.add(javax.swing.Box.createHorizontalStrut(5));
        panel.add(getButtonDel());
        return panel;
    }

    /**
     * The edit box takes the centre and the add/remove buttons sit beneath it in the north area of
     * the panel.
     */
    private javax.swing.JPanel getPanelTop()
    {
        javax.swing.JPanel panel = new javax.swing.JPanel();
        panel.setLayout(new java.awt.BorderLayout(5, 5));
        panel.add(getPanelEdit(),"Center");
        panel.add(getPanelAddRemove(),"South");
        return panel;
    }

    /**
     * The top controls go north and the table's scroll pane fills the centre, so the table takes
     * any extra height.
     */
    private void initialize()
    {
        setBorder(GuiUtil.getNewBorder());
        setLayout(new java.awt.BorderLayout(5, 5));
        add(getPanelTop(), "North");
        add(getTable().getScroll(), "Center");
    }

    public PanelCourses getPanelCourses()
    {
        return panelCourses;
    }

    public Course getCourse()
    {
        return course;
    }

    private javax.swing.JButton getButtonExpert()
    {
        if(null == buttonExpert)
        {
            buttonExpert = new javax.swing.JButton();
            buttonExpert.setActionCommand("ACTION_EDIT_COLUMNS");
            buttonExpert.setBorderPainted(false);
            setTip(buttonExpert, "Expert");
            setIcon(buttonExpert, "columns.gif");
        }
        return buttonExpert;
    }

    public MyTable getTable()
    {
        if(null == table)
        {
            // The model is created without its table and given it afterward through setList,
            // because MyTable needs the model at construction time.
            ModelCourseParticipantsEdit model = new ModelCourseParticipantsEdit(this, null, null, null);
            table = new MyTable(model, null, true);
            model.setList(table);

            table.setShowHorizontalLines(false);
            table.setShowVerticalLines(true);
            table.setRowHeight(19);
            table.enableColumnSorter();
            table.enableDoubleClick(this);
            table.addKeyListener(this);
            table.getScroll().setCorner(javax.swing.JScrollPane.UPPER_RIGHT_CORNER, getButtonExpert());
            table.getScroll().setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            // Restores the saved column widths stored under COLUMNS_COURSES_PARTICIPANTS, the same
            // key setExpertMode passes to the column chooser.
            model.showColumns(new FieldsManager().getFieldWidths(ClientProperty.COLUMNS_COURSES_PARTICIPANTS));
        }

        return table;
    }

    /**
     * Casts the table's model back to the concrete model type created in getTable, which is always
     * the one installed there.
     */
    private ModelCourseParticipantsEdit getModel()
    {
        return (ModelCourseParticipantsEdit)getTable().getModel();
    }

    public void select(ListCourseInfo cis, List emptyList, SelectionCourses params) throws RemoteException
    {
        // Rights are recomputed only for a non-empty selection with parameters; otherwise the
        // rights flags from the previous call stay in force.
        if(null != cis && 0 != cis.size() && null != params)
        {
            boolean canAdd = false, canRemove = false, canModify = false;
            if(0 != cis.size())
            {
                // testAccess answers in the order of the actions passed: association gives the add
                // right, participant removal the remove right, course edit the modify right.
                boolean[] allow = cis.getList().testAccess(new Action[]{Action.COURSE_ASSOCIATE, Action.COURSE_REMOVE_PARTICIPANT, Action.COURSE_EDIT});
                canAdd = allow[0];
                canRemove = allow[1];
                canModify = allow[2];
            }

            updateButtons(canAdd, canRemove, canModify);
        }

        selection = cis;
        // course is reset before being reassigned, so an empty or null selection leaves it null
        // and the lock and quantity checks in updateControls see no course.
        course = null;
        if(null != cis && 0 != cis.size())
        {
            course = cis.getList().getFirst();
        }

        NodeAndOr and = null;
        // With null params the tree is null, getUsableArrayOfNodes returns an empty array and the
        // table is emptied; update runs before updateControls so the controls reflect the new
        // rows.
        if(null != params)
            and = params.getParticipants();
        update(and, cis);
        updateControls();
    }

    public static NodeAndOr[] getUsableArrayOfNodes(NodeAndOr and)
    {
        // Returns an empty array, never null, for a null root. Otherwise it puts a new NodeAnd(-1,
        // 1) first and moves into it each direct root child of type 3, then adds every other root
        // child in order, then one virtual OR from NodeOr.createVirtualNode as the last group.
        // Example: root children [E1 (type 3), OR1, E2 (type 3), OR2] give [AND{E1, E2}, OR1, OR2,
        // virtual OR]. The first AND appears even when the root has no type-3 child.
        NodeAndOr[] data = null;
        List list = new ArrayList();
        if(null != and)
        {
            // Création du noeud virtuel
            NodeAnd virtualNode = new NodeAnd(-1, 1);
            list.add(virtualNode);

            // On place d'abord les entités directes dans le noeud virtuel
            for(int i = 0, l = and.getChildCount(); i < l; i++)
            {
                NodeAndOr n = and.getChildAt(i);
                if(3 == n.getType())
                    virtualNode.add(n);
            }

            // On complète avec les autres noeuds du Root
            for(int i = 0, l = and.getChildCount(); i < l; i++)
            {
                NodeAndOr n = and.getChildAt(i);
                if(3 != n.getType())
                    list.add(n);
            }

            // On ajoute le noeud servant à ajouter les intervenants
            list.add(NodeOr.createVirtualNode());
        }

        data = new NodeAndOr[list.size()];
        list.toArray(data);
        return data;
    }

    /**
     * Rebuilds the row groups, reloads the model with the project's cost information, then clears
     * the table selection so no row index from the old rows stays selected.
     */
    public void update(NodeAndOr and, ListCourseInfo cis) throws RemoteException
    {
        nodeGroups = getUsableArrayOfNodes(and);
        InfoCosts costs = getProject().getCostsInfo();
        getModel().update(nodeGroups, costs, cis);
        getTable().clearSelection();
    }

    private void setExpertMode() throws RemoteException, SQLException
    {
        // Offers every participant field as a column plus COURSE_PARTICIPANTS_TITLE appended last,
        // and hands the choice to PanelColumns under the same property key used in getTable.
        ModelColumns model = (ModelColumns)getTable().getModel();
        Field[] fields = new FieldsManager().getParticipantsFields();
        Field[] columns = new Field[fields.length + 1];
        System.arraycopy(fields, 0, columns, 0, fields.length);
        columns[columns.length - 1] = Field.COURSE_PARTICIPANTS_TITLE;
        PanelColumns.setExpertMode(this, model, columns, ClientProperty.COLUMNS_COURSES_PARTICIPANTS);
    }

    private void removeIntervenants() throws RemoteException
    {
        // Returns when the delete button is disabled, so the Delete key and the popup item obey
        // exactly the rules updateControls applied to the button.
        if(!getButtonDel().isEnabled()) return;

        // Trie par noeud
        Map map = getSelectedEntitiesMapByNodeGroup();
        if(null != map)
        {
            // Index de chaque noeud concerné
            TreeMap deletingNodes = new TreeMap();
            for(Iterator iter = map.keySet().iterator(); iter.hasNext();)
            {
                NodeGroup and = (NodeGroup)iter.next();
                // The OR index is looked up in the current row groups from getDataNodes,
                // distinguishing workflow from non-workflow groups.
                int indexOfOR = PanelAddParticipants.getIndexOfOR(and, and.isWorkflow(), getDataNodes());
                deletingNodes.put(new Integer(indexOfOR), and);
            }

            // Balayage de la liste des noeuds depuis la fin
            boolean modified = false;
            if(deletingNodes.size() > 0)
            {
                Integer orIndex = null;
                String title = get("MsgDeleting");
                String question = get("MsgSureDeleteEntities");
                // A confirmation question is asked only when the
                // CONFIRM_DELETE_ACTIVITY_PARTICIPANT client property is true; otherwise
                // okToDelete short-circuits the ask call.
                boolean okToDelete = !ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_DELETE_ACTIVITY_PARTICIPANT);
                if(okToDelete || getPanelCourses().ask(3, question, title))
                {
                    while(deletingNodes.size() > 0 && null != (orIndex = (Integer)deletingNodes.lastKey()))
                    {
                        NodeGroup and = (NodeGroup)deletingNodes.get(orIndex);
                        List nodeList = (List)map.get(and);
                        // OR-ing keeps modified true once any group's removal touched the entity
                        // currently shown in PanelCourses.
                        modified |= removeIntervenantsByNode(and, orIndex.intValue(), nodeList);
                        deletingNodes.remove(orIndex);
                    }
                }
            }

            // When nothing touched the current entity only the controls refresh; otherwise the
            // list is reloaded with updateList(null) before the controls refresh.
            if(false == modified) getPanelCourses().updateControls();
            else
            {
                getPanelCourses().updateList(null);
                getPanelCourses().updateControls();
            }
        }
    }

    private boolean removeIntervenantsByNode(NodeGroup andOr, int orIndex, List nodeList) throws RemoteException
    {
        // Turns each selected child into a CourseParticipant for entity nodes or a
        // CourseListParticipant for list nodes, tagged with orIndex, and removes them all in one
        // call. A null nodeList means a selected OR group had no children in the map, so the group
        // itself is removed by id; that path always returns false. The result is true when an
        // entity removal matches the current PanelCourses entity, or when any list removal happens
        // while such an entity exists.
        boolean modified = false;
        if(null != nodeList)
        {
            // s'il y a à supprimer des entités
            boolean sync = false;
            Entity entity = getPanelCourses().getCurrentEntity();
            List participantList = new ArrayList();
            for(Iterator iter = nodeList.iterator(); iter.hasNext();)
            {
                NodeOrChild node = (NodeOrChild)iter.next();
                if(node instanceof NodeOrEntity)
                {
                    CourseParticipant pi = new CourseParticipant(getCourse(), node.getEntity(), orIndex);
                    participantList.add(pi);
                    if(null != entity && entity.equals(pi.getEntity())) sync = true;
                }
                if(node instanceof NodeOrList)
                {
                    CourseListParticipant pi = new CourseListParticipant(getCourse(), ((NodeOrList)node).getList(), orIndex);
                    participantList.add(pi);
                    if(null != entity) sync = true;
                }
            }
            removeIntervenants(participantList, andOr.isWorkflow());
            modified = sync;
        }
        else if(orIndex > -1 && null != andOr)
            removeEmptyOR(andOr.getId(), andOr.isWorkflow());
        return modified;
    }

    private void updateControls()
    {
        // editMode stays false while the widgets are changed below, and the finally block restores
        // it even when an exception is logged, so selection and check-box events resume afterward.
        editMode = false;
        try
        {
            int parentIsOREntity = 0, parentIsANDEntity = 0;
            int entities = 0, orSelected = 0, andSelected = 0;
            int orGroups = 0, andCount = 0;
            boolean emptyEntityNodes = false, virtualNode = false, workflowNode = false;
            NodeOr[] ors = null;
            NodeAndOr uniqueSharedOfNode = null;
            List orNodes = new ArrayList();
            List targetNodes = new ArrayList();

            // Starts true and is AND-ed with the access check of every affected entity and list
            // configuration, so one refusal disables the delete button.
            boolean testAccessValidation = true;
            NodeAndOr[] selectedNodes = getSelectedNodes();
            if(null != selectedNodes)
            {
                // Set only when exactly one row is selected, whatever its type; it then drives the
                // spinner's maximum and value.
                if(1 == selectedNodes.length)
                    uniqueSharedOfNode = selectedNodes[0];
                for(int i = 0; i < selectedNodes.length; i++)
                {
                    // Workflow rows are checked against ENTITY_REMOVECOURSEWORKFLOW instead and
                    // also mark workflowNode, which keeps the continuity check box disabled.
                    Action testAccessAction = Action.ENTITY_REMOVECOURSE;
                    if(selectedNodes[i].isWorkflow())
                    {
                        workflowNode = true;
                        testAccessAction = Action.ENTITY_REMOVECOURSEWORKFLOW;
                    }

                    switch(selectedNodes[i].getType())
                    {
                        // A type-1 group row counts as an AND selection, flags emptyEntityNodes
                        // when it has no children and checks access for each child; continue skips
                        // the per-row bookkeeping after the switch.
                        case 1:
                            andSelected++;
                            andCount++;
                            if(0 == selectedNodes[i].getChildCount())
                                emptyEntityNodes = true;

                            for(int child = 0; child < selectedNodes[i].getChildCount(); child++)
                            {
                                NodeAndOr node = selectedNodes[i].getChildAt(child);
                                Configuration conf = node.getList();
                                if(null != conf)
                                    testAccessValidation &= getProject().getConfigurationsManager().testAccess(getId(), testAccessAction, new int[]{conf.getId()});

                                Entity entity = node.getEntity();
                                if(null != entity)
                                    testAccessValidation &= entity.testAccess(getId(), testAccessAction);
                            }
                            continue;
                        // An OR group row is recorded once in orNodes, flags virtualNode for the
                        // virtual add row, counts as an OR selection and checks access for each
                        // child before skipping the bookkeeping.
                        case 2:
                            if(!orNodes.contains(selectedNodes[i]))
                                orNodes.add(selectedNodes[i]);
                            if(((NodeOr)selectedNodes[i]).isVirtual())
                                virtualNode = true;
                            orSelected++;

                            for(int child = 0; child < selectedNodes[i].getChildCount(); child++)
                            {
                                NodeAndOr node = selectedNodes[i].getChildAt(child);
                                Configuration conf = node.getList();
                                if(null != conf)
                                    testAccessValidation &= getProject().getConfigurationsManager().testAccess(getId(), testAccessAction, new int[]{conf.getId()});

                                Entity entity = node.getEntity();
                                if(null != entity)
                                    testAccessValidation &= entity.testAccess(getId(), testAccessAction);
                            }
                            continue;
                        // Type-3 rows go straight to the bookkeeping below; type-4 rows first
                        // check their list configuration; any other type is skipped.
                        case 3:
                            break;
                        case 4:
                        {
                            Configuration conf = selectedNodes[i].getList();
                            if(null != conf)
                                testAccessValidation &= getProject().getConfigurationsManager().testAccess(getId(), testAccessAction, new int[]{conf.getId()});
                            break;
                        }
                        default:
                            continue;
                    }

                    Entity entity = selectedNodes[i].getEntity();
                    if(null != entity)
                        testAccessValidation &= entity.testAccess(getId(), testAccessAction);

                    // Entity and list rows count as entities and as targets; a type-1 parent adds
                    // to andCount, while a type-2 parent is added to orNodes so the row counts
                    // toward its OR group.
                    entities++;
                    targetNodes.add(selectedNodes[i]);
                    switch(selectedNodes[i].getParent().getType())
                    {
                        case 1:
                            parentIsANDEntity++;
                            andCount++;
                            break;
                        case 2:
                            parentIsOREntity++;
                            if(!orNodes.contains(selectedNodes[i].getParent()))
                                orNodes.add(selectedNodes[i].getParent());
                            break;
                        default:
                            break;
                    }
                }
                if(orNodes.size() > 0)
                {
                    ors = new NodeOr[orNodes.size()];
                    orNodes.toArray(ors);
                    orGroups = orNodes.size();
                }
            }

            // Add needs AND involvement with no OR group, or exactly one OR group with no AND.
            // Example: two entity rows under the same OR give andCount 0 and orGroups 1, so add is
            // enabled; under two different ORs orGroups is 2 and add is disabled. With nothing
            // selected every count is zero, so add is off.
            boolean addNEnabled = (0 < andCount && 0 == orGroups) || (0 == andCount && 1 == orGroups);
            boolean contNEnabled = (0 == andSelected && 0 == entities && 0 < orSelected);
            boolean delNEnabled = (0 < andSelected || 0 < entities || 0 < orSelected);
            boolean single = (null != uniqueSharedOfNode);
            // True when the selection holds only entity or list rows, with no group row selected.
            boolean onlyEntities = (targetNodes.size() > 0 && 0 == andSelected && 0 == orSelected);

            // A locked event resource disables the spinner, check box and delete; adding stays
            // possible while locked only when no AND row, entity row or virtual OR is selected.
            boolean locked = null != getCourse() && getCourse().hasOneEventResourceLocked();
            getQuantityGroupSpin().setEnabled(!locked && single && rightsCanAdd);
            getQuantityGroupSpin().setItalic(false);
            getContinuousSpin().setEnabled(!locked && contNEnabled && rightsCanAdd && !workflowNode);
            getButtonAdd().setEnabled((!locked || (0 == andSelected && 0 == entities && !virtualNode)) && addNEnabled && rightsCanAdd);
            getButtonDel().setEnabled(!locked && delNEnabled && testAccessValidation && rightsCanRemove);

            if(null != uniqueSharedOfNode)
            {
                // For one selected row the spinner's range is capped by the course's maximum for
                // that node id and workflow flag, and it shows that node's quantity.
                int maxQuantity = getCourse().getMaxQuantity(getId(), uniqueSharedOfNode.getId(), uniqueSharedOfNode.isWorkflow());
                getQuantityGroupSpin().setMax(maxQuantity);
                getQuantityGroupSpin().setValue(uniqueSharedOfNode.getQuantity());
            }
            else if(onlyEntities)
            {
                // For several entity rows the spinner shows the smallest maximum and smallest
                // quantity, in italics when the quantities differ. Example: quantities 2 and 3
                // with maximums 5 and 4 give a maximum of 4, a value of 2 and sharedValue false.
                Iterator iter = targetNodes.iterator();
                boolean init = true, sharedValue = true;
                int max = Integer.MAX_VALUE, quantity = Integer.MIN_VALUE;
                while(iter.hasNext())
                {
                    NodeOrEntity node = (NodeOrEntity)iter.next();
                    int nodeMax = getCourse().getMaxQuantity(getId(), node.getId(), node.isWorkflow());
                    int nodeQuantity = node.getQuantity();
                    if(false == init)
                    {
                        max = Math.min(max, nodeMax);
                        sharedValue = (sharedValue ? (quantity == nodeQuantity) : false);
                        quantity = Math.min(quantity, nodeQuantity);
                    }
                    else
                    {
                        init = false;
                        max = nodeMax;
                        quantity = nodeQuantity;
                    }
                }
                getQuantityGroupSpin().setMax(max);
                getQuantityGroupSpin().setValue(quantity);
                getQuantityGroupSpin().setItalic(!sharedValue);
                getQuantityGroupSpin().setEnabled(!locked && rightsCanAdd);
            }

            // Only when OR rows alone are selected does the check box show their continuity. cont
            // comes from the first OR; on a disagreement shared turns false and cont becomes 1.
            // Example: [continuous, not continuous] gives cont 1 and shared false, so !shared is
            // passed to updateField with a true value.
            if(null != ors && 0 == andSelected && 0 == entities)
            {
                int cont = 0;
                boolean shared = true;
                for(int i = 0; i < ors.length; i++)
                {
                    if(0 == i)
                        cont = (ors[i].isContinuous() ? 1 : 0);
                    else
                    {
                        if(cont != (ors[i].isContinuous() ? 1 : 0))
                        {
                            shared = false;
                            cont = 1;
                        }
                    }
                }
                updateField(getContinuousSpin(), !shared, Boolean.valueOf((1 == cont)));
            }
            else
                updateField(getContinuousSpin(), false, Boolean.valueOf(false));

            // An empty AND group, the virtual add row or any AND row overrides the enabling above
            // and turns both editors off.
            if(emptyEntityNodes || virtualNode || 0 != andSelected)
            {
                getContinuousSpin().setEnabled(false);
                getQuantityGroupSpin().setEnabled(false);
            }

            // A disabled spinner is reset to a range and value of 0 so it shows no quantity left
            // from an earlier selection.
            if(!getQuantityGroupSpin().isEnabled())
            {
                getQuantityGroupSpin().setMax(0);
                getQuantityGroupSpin().setValue(0);
            }
        }
        catch(Throwable ex) { LOG.error(ex); }
        finally { editMode = true; }
        // Runs after the finally block, so the table repaints even when computing the controls
        // failed.
        getTable().refresh();
    }

    private java.util.Map getSelectedEntitiesMapByNodeGroup()
    {
        // Groups selected children by their parent node; a selected OR that has no entry from its
        // children is added with a null list, which removeIntervenantsByNode reads as removal of
        // the empty group. JTable always returns a row array, so the map is never null here, only
        // possibly empty, and as a HashMap its key order is not defined.
        NodeOrChild[] selectedEntities = getSelectedEntities();
        NodeOr[] selectedOR = getSelectedOrNodes();

        // Trie par noeud
        java.util.Map orNodes = null;
        if(null != selectedEntities || null != selectedOR)
        {
            orNodes = new HashMap();
            if(null != selectedEntities)
            {
                for(int i = 0, s = selectedEntities.length; i < s; i++)
                {
                    NodeAndOr parent = selectedEntities[i].getParent();
                    List list = (List)orNodes.get(parent);
                    if(null == list)
                    {
                        list = new ArrayList();
                        orNodes.put(parent, list);
                    }
                    list.add(selectedEntities[i]);
                }
            }
            if(null != selectedOR)
            {
                for(int i = 0, s = selectedOR.length; i < s; i++)
                {
                    NodeOr node = selectedOR[i];
                    if(false == orNodes.containsKey(node))
                        orNodes.put(node, null);
                }
            }
        }
        return orNodes;
    }

    private NodeAndOr[] getSelectedNodes()
    {
        // Rows whose model node is null are dropped, so the result can be shorter than the row
        // selection.
        int[] selRows = getTable().getSelectedRows();
        NodeAndOr[] selectedNodes = null;
        if(null != selRows)
        {
            List list = new ArrayList();
            for(int i = 0; i < selRows.length; i++)
            {
                NodeAndOr node = getModel().getNodeAt(selRows[i]);
                if(null != node)
                    list.add(node);
            }
            selectedNodes = new NodeAndOr[list.size()];
            list.toArray(selectedNodes);
        }
        return selectedNodes;
    }

    private NodeOr[] getSelectedOrNodes()
    {
        // Keeps only the type-2 rows from the selection, cast to NodeOr.
        NodeOr[] or = null;
        NodeAndOr[] selectedNodes = getSelectedNodes();
        if(null != selectedNodes)
        {
            List list = new ArrayList();
            for(int i = 0; i < selectedNodes.length; i++)
            {
                NodeAndOr node = selectedNodes[i];
                switch(node.getType())
                {
                    case 2:
                        list.add((NodeOr)node);
                }
            }
            or = new NodeOr[list.size()];
            list.toArray(or);
        }
        return or;
    }

    private NodeOrChild[] getSelectedEntities()
    {
        // A selected group row expands to all its direct children, and the contains checks stop
        // duplicates. Example: selecting an OR and one of its entities yields that entity once.
        NodeOrChild[] selectedEntities = null;
        NodeAndOr[] selectedNodes = getSelectedNodes();
        if(null != selectedNodes)
        {
            List list = new ArrayList();
            for(int i = 0; i < selectedNodes.length; i++)
            {
                NodeAndOr node = selectedNodes[i];
                switch(node.getType())
                {
                    default:
                        break;
                    case 1:
                    case 2:
                        // Si le groupe est sélectionné il faut sélectionner tout son contenu
                        NodeGroup andOr = (NodeGroup)node;
                        for(int j = 0; j < andOr.getChildCount(); j++)
                        {
                            NodeAndOr subnode = andOr.getChildAt(j);
                            if(!list.contains(subnode))
                                list.add(subnode);
                        }
                        break;
                    case 3:
                        NodeOrEntity orentity = (NodeOrEntity)node;
                            if(!list.contains(orentity)) list.add(orentity);
                        break;
                    case 4:
                        NodeOrList orlist = (NodeOrList)node;
                        if(!list.contains(orlist))
                            list.add(orlist);
                        break;
                }
            }
            selectedEntities = new NodeOrChild[list.size()];
            list.toArray(selectedEntities);
        }
        return selectedEntities;
    }

    public com.zalmelin.workflow.Process getProcess() throws RemoteException
    {
        // Fetches the workflow process of the current course from the workflow centre for the
        // project held in RMICache.
        return getProxy().getWorkflowCenter().getProcess(RMICache.getInstance().getProject(), getCourse(), false);
    }

    public void saveCost(NodeOrChild node, int nodeIndex, double multiplier) throws RemoteException
    {
        // Non-workflow nodes write the multiplier through the selection list, keyed by entity id
        // for entity nodes and by list configuration otherwise; workflow nodes write through the
        // Process by node id. The local node changes only after the remote write succeeds; on any
        // failure the transaction is cancelled, the error is shown and the controls refresh.
        TransactionManager.getInstance().beginTransaction();
        try
        {
            if(!node.isWorkflow())
            {
                if(node instanceof NodeOrEntity)
                    selection.getList().setCost(node.getEntity().getId(), nodeIndex, multiplier);
                else
                    selection.getList().setCost(node.getList(), nodeIndex, multiplier);
            }
            else
                getProcess().setCost(getId(), node.getId(), nodeIndex, multiplier);

            node.setCostMultiplier(nodeIndex, multiplier);
            TransactionManager.getInstance().endTransaction();
        }
        catch(Throwable ex)
        {
            TransactionManager.getInstance().cancelTransaction();
            getPanelCourses().doError(ex);
            getPanelCourses().updateControls();
        }
    }

    public void saveLoadFactor(NodeOrChild node, double loadFactor) throws RemoteException
    {
        // The limit is truncated to two decimals. Example: a maximum of 1.567 becomes 156 / 100 =
        // 1.56, so 1.565 is refused with a message. Values strictly between 0 and 0.1, or below 0,
        // are ignored without a message; exactly 0 is accepted.
        double max = getCourse().getLoadFactorMax(node);
        max = ((int)(max * 100)) / 100D;
        if(loadFactor > max)
        {
            showError(max + " " + get("IncorrectLoadFactorMsg"), get("IncorrectLoadFactorTitle"));
            return;
        }
        else if((loadFactor < 0.1 && loadFactor > 0D) || loadFactor < 0D)
        {
            LOG.debug("Check terminated");
            return;
        }

        TransactionManager.getInstance().beginTransaction();
        try
        {
            // Written with the same split as saveCost: entity id or list for ordinary nodes,
            // Process by node id for workflow nodes, then the local node once the write succeeds.
            if(!node.isWorkflow())
            {
                if(node instanceof NodeOrEntity)
                    selection.getList().setLoadFactor(node.getEntity().getId(), loadFactor);
                else
                    selection.getList().setLoadFactor(node.getList(), loadFactor);
            }
            else
                getProcess().setLoadFactor(getId(), node.getId(), loadFactor);

            node.setLoadFactor(loadFactor);
            TransactionManager.getInstance().endTransaction();
        }
        catch(Throwable ex)
        {
            TransactionManager.getInstance().cancelTransaction();
            getPanelCourses().doError(ex);
            getPanelCourses().updateControls();
        }
        max = getCourse().getLoadFactorMax(node);
    }

    public void saveContinuous(NodeOr node, int nodeIndex, boolean continuous) throws RemoteException
    {
        // Does nothing without a node or a non-empty selection; the flag is written by OR index
        // through the selection list, then mirrored onto the node.
        if(null != node && null != selection && 0 != selection.size())
        {
            TransactionManager.getInstance().beginTransaction();
            try
            {
                selection.getList().setContinuousByIndex(nodeIndex, continuous);
                node.setContinuous(continuous);
                TransactionManager.getInstance().endTransaction();
            }
            catch(Throwable ex)
            {
                TransactionManager.getInstance().cancelTransaction();
                getPanelCourses().doError(ex);
                getPanelCourses().updateControls();
            }
        }
    }

    public void saveQuantity() throws RemoteException
    {
        // Writes the spinner value to each selected row whose quantity differs, each in its own
        // transaction, so one failing row does not undo the others; the controls refresh
        // afterward.
        NodeAndOr[] selectedNodes = getSelectedNodes();
        if(null != selectedNodes)
        {
            int quantity = getQuantityGroupSpin().getValue();
            for(int i = 0; i < selectedNodes.length; i++)
            {
                if(selectedNodes[i].getQuantity() != quantity)
                    saveMultipleQuantity(selectedNodes[i], quantity);
            }
            updateControls();
        }
    }

    public void saveMultipleQuantity(NodeAndOr node, int quantity) throws RemoteException
    {
        // Ordinary nodes are updated by node id through the selection's list, workflow nodes
        // through the Process; the local quantity changes only when that call succeeds.
        TransactionManager.getInstance().beginTransaction();
        try
        {
            if(!node.isWorkflow())
                getSelection().getList().setMultipleQuantity(node.getId(), quantity);
            else
                getProcess().setQuantity(getId(), node.getId(), quantity);

            node.setQuantity(quantity);
            TransactionManager.getInstance().endTransaction();
        }
        catch(Throwable ex)
        {
            TransactionManager.getInstance().cancelTransaction();
            getPanelCourses().doError(ex);
            getPanelCourses().updateControls();
        }
    }

    public void itemStateChanged(ItemEvent e)
    {
        // Reacts only to user changes. Every OR key in the selection map, including OR parents of
        // selected entity rows, whose flag differs from the box is saved with its OR index
        // computed from the current row groups.
        if(editMode)
        {
            try
            {
                boolean continuous = getContinuousSpin().isSelected();
                boolean modified = false;
                for(Iterator iter = getSelectedEntitiesMapByNodeGroup().keySet().iterator(); iter.hasNext();)
                {
                    NodeAndOr node = (NodeAndOr)iter.next();
                    switch(node.getType())
                    {
                        case 2:
                            NodeOr or = (NodeOr)node;
                            if(null != or)
                            {
                                if(continuous != or.isContinuous())
                                {
                                    saveContinuous(or, PanelAddParticipants.getIndexOfOR(or, or.isWorkflow(), getDataNodes()), continuous);
                                    modified = true;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Controls refresh only when at least one OR actually changed.
                if(modified)
                    updateControls();
            }
            catch(Exception ex)
            {
                handleException(ex);
            }
        }
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Ignores selection events still adjusting and those fired while updateControls runs, so
        // dragging a selection recomputes the controls only once.
        if(e.getValueIsAdjusting() || !editMode)
            return;
        updateControls();
    }

    private void addIntervenantsAND() throws RemoteException
    {
        // Adds to the AND node the model provides, with the parent-is-OR flag false; nothing
        // happens when the model has no AND node.
        NodeAnd and = getModel().getNodeAnd();
        if(null != and)
        {
            PanelAddParticipants.addIntervenant(getPanelCourses(), this, getProject(), getCourse(), getSelection(), false, and, getDataNodes());
        }
    }

    private void addIntervenantsOR(boolean force) throws RemoteException
    {
        // With force the parent is treated as an OR and no node is passed. Otherwise the first key
        // of the selection map is used, treated as an OR when its type is 2; with an empty
        // selection the node stays null.
        NodeAndOr nar = null;
        boolean parentNodeOr = false;
        if(force)
            parentNodeOr = true; // forced parent node
        else
        {
            Iterator iter = getSelectedEntitiesMapByNodeGroup().keySet().iterator();
            if(iter.hasNext())
            {
                nar = (NodeGroup)iter.next();
                if(2 == nar.getType())
                    parentNodeOr = true;
            }
        }
        PanelAddParticipants.addIntervenant(getPanelCourses(), this, getProject(), getCourse(), getSelection(), parentNodeOr, nar, getDataNodes());
    }

    private void updateButtons(boolean rightsCanAdd, boolean rightsCanRemove, boolean rightsCanModify)
    {
        // Stores the rights and sets the starting enabled state; select calls updateControls right
        // after, which narrows these states to the current rows.
        this.rightsCanAdd = rightsCanAdd;
        this.rightsCanRemove = rightsCanRemove;
        this.rightsCanModify = rightsCanModify;
        getButtonAdd().setEnabled(this.rightsCanAdd);
        getButtonDel().setEnabled(this.rightsCanRemove);
        getQuantityGroupSpin().setEnabled(this.rightsCanAdd);
        getContinuousSpin().setEnabled(this.rightsCanAdd);
    }

    private void popup(Point p)
    {
        // The menu is rebuilt for each popup, so its items reflect the enabled states at that
        // moment.
        getPopup().show(getTable(), p.x, p.y);
    }

    private MyPopup getPopup()
    {
        MyPopup popup = new MyPopup(this);
        // Add, remove and set quantity mirror the enabled state of their controls; the resource
        // and timetable items are always enabled.
        popup.add(MyPopup.ITEM_ADD, getButtonAdd().isEnabled(), null);
        popup.add(MyPopup.ITEM_REMOVE, getButtonDel().isEnabled(), null);
        popup.add(MyPopup.ITEM_SET_QUANTITY, getQuantityGroupSpin().isEnabled(), null);

        popup.addSeparator();

        popup.add(MyPopup.ITEM_SHOW_RESOURCE, true, null);
        popup.add(MyPopup.ITEM_SHOW_TIMETABLE, true, null);
        return popup;
    }

    private ListEntityInfo getSelectedParticipants() throws RemoteException
    {
        // Collects the oids of entity rows, including entities under selected groups; list rows
        // are skipped and duplicate oids collapse in the IntSet.
        IntSet list = new IntSet();
        NodeOrChild[] selectedEntities = getSelectedEntities();
        if(null != selectedEntities)
        {
            for(int i = 0; i < selectedEntities.length; i++)
            {
                if(selectedEntities[i] instanceof NodeOrEntity)
                    list.add(((NodeOrEntity)selectedEntities[i]).getOid());
            }
        }
        return getProxy().getEntities(list.getKeys());
    }

    /**************************************************************************
     * Interface DoubleClickListener
     **************************************************************************/
    public void doubleClick(javax.swing.JComponent comp)
    {
        // Only table double clicks count. Entity and list rows hand over to the spinner's own
        // double-click handling; an AND row adds to the model's AND node and an OR row adds
        // through addIntervenantsOR, both only while the add button is enabled.
        if(!(comp instanceof JTable))
            return;

        JTable table = (JTable)comp;
        try
        {
            showWaitCursor();

            // Uses the first selected row; -1 means no selection, and the finally block still
            // restores the cursor after the early return.
            int index = table.getSelectedRow();
            if(index < 0)
                return;

            if(null != getModel() && index < getModel().getRowCount())
            {
                NodeAndOr node = getModel().getNodeAt(index);
                if(null != node)
                {
                    switch(node.getType())
                    {
                    case 3:
                    case 4:
                        getQuantityGroupSpin().doubleClick(comp);
                        return;
                    case 1:
                        if(getButtonAdd().isEnabled())
                            addIntervenantsAND();
                        return;
                    case 2:
                        if(getButtonAdd().isEnabled())
                            addIntervenantsOR(false);
                        return;
                    default:
                        return;
                    }
                }
            }
        }
        catch(Exception ex)
        {
            handleException(ex);
        }
        finally
        {
            showDefaultCursor();
        }
    }

    public void popupActivated(javax.swing.JComponent comp, Point point)
    {
        // Popups are shown only for the table, at the click point.
        if(comp == getTable())
            popup(point);
    }

    /* ***************************************************************
     * Suppression des participants dans la liste
     ****************************************************************/
    public boolean removeIntervenants(List list, boolean isWorkflow) throws RemoteException
    {
        // Workflow participants go through the workflow process of each course; others are removed
        // from each course directly.
        return (isWorkflow ? removeIntervenantsWF(list) : removeIntervenantsNotWF(list));
    }

    public boolean removeIntervenantsWF(List list) throws RemoteException
    {
        // For each selected course the same participants are removed from its workflow process,
        // and a process left with no participants is removed. Message state is refreshed on
        // success and on failure alike.
        TransactionManager.getInstance().beginTransaction(getSelection().getList());
        try
        {
            Course[] array = getSelection().getObjects();
            for(int i = 0; i < array.length; i++)
            {
                Course activity = array[i];
                com.zalmelin.workflow.Process wf = getProxy().getWorkflowCenter().getProcess(getProject(), activity, false);

                ChooseParticipant[] choose = new ChooseParticipant[list.size()];
                list.toArray(choose);
                wf.removeParticipants(getId(), choose);
                if(wf.isEmptyParticipants()) getProxy().getWorkflowCenter().removeProcess(getId(), wf);
            }
            TransactionManager.getInstance().endTransaction();
            getProject().updateAllMessageState();
            return true;
        }
        catch(Throwable ex)
        {
            TransactionManager.getInstance().cancelTransaction();
            getProject().updateAllMessageState();
            doError(ex);
            return false;
        }
    }

    public boolean removeIntervenantsNotWF(List list) throws RemoteException
    {
        // Removes each participant from each selected course. On a ConflictException the conflicts
        // are shown; when showConflicts returns true the course settings are reset and the loop
        // goes on without repeating the failed removal, otherwise the transaction is cancelled and
        // false is returned.
        TransactionManager.getInstance().beginTransaction(getSelection().getList());
        try
        {
            Course[] array = getSelection().getObjects();
            for(int j = 0; j < array.length; j++)
            {
                Course activity = array[j];
                for(Iterator iter = list.iterator(); iter.hasNext();)
                {
                    ChooseParticipant pi = (ChooseParticipant)iter.next();
                    if(pi instanceof CourseParticipant)
                    {
                        Entity entity = ((CourseParticipant)pi).getEntity();
                        int orIndex = pi.getOrIndex();
                        try
                        {
                            activity.removeEntity(getId(), entity, orIndex);
                        }
                        catch(ConflictException ex)
                        {
                            if(showConflicts(ex.getConflicts(), true))
                            {
                                // forced RAZ contraintes.
                                ActivitySettings settings = new ActivitySettings();
                                settings.setActive(false);
                                activity.setSettings(getId(), settings);
                                settings.setActive(true);
                                activity.setSettings(getId(), settings);
                            }
                            else
                            {
                                TransactionManager.getInstance().cancelTransaction();
                                return false;
                            }
                        }
                    }
                    else if(pi instanceof CourseListParticipant)
                    {
                        Configuration dynList = ((CourseListParticipant)pi).getDynList();
                        int orIndex = pi.getOrIndex();
                        try
                        {
                            activity.removeDynamicList(getId(), dynList, orIndex);
                        }
                        catch(ConflictException ex)
                        {
                            if(showConflicts(ex.getConflicts(), true))
                            {
                                // forced RAZ contraintes.
                                ActivitySettings settings = new ActivitySettings();
                                settings.setActive(false);
                                activity.setSettings(getId(), settings);
                                settings.setActive(true);
                                activity.setSettings(getId(), settings);
                            }
                            else
                            {
                                TransactionManager.getInstance().cancelTransaction();
                                return false;
                            }
                        }
                    }
                }
            }
            TransactionManager.getInstance().endTransaction();
            return true;
        }
        catch(Throwable ex)
        {
            TransactionManager.getInstance().cancelTransaction();
            doError(ex);
            return false;
        }
    }

    public boolean removeEmptyOR(int orId, boolean isWorkflow) throws RemoteException
    {
        // Workflow groups are removed from each course's workflow process, other groups from each
        // course itself.
        return (isWorkflow ? removeEmptyORWF(orId) : removeEmptyORNotWF(orId));
    }

    public boolean removeEmptyORWF(int orId) throws RemoteException
    {
        // An id of -1 returns false without opening a transaction.
        if(-1 == orId)
            return false;
        TransactionManager.getInstance().beginTransaction(getSelection().getList());
        try
        {
            Course[] array = getSelection().getObjects();
            for(int j = 0; j < array.length; j++)
            {
                Course course = array[j];
                com.zalmelin.workflow.Process work = getProxy().getWorkflowCenter().getProcess(getProject(), course, false);
                work.removeEntity(getId(), orId);
            }
            TransactionManager.getInstance().endTransaction();
            return true;
        }
        catch(Throwable ex)
        {
            TransactionManager.getInstance().cancelTransaction();
            doError(ex);
            return false;
        }
    }

    public boolean removeEmptyORNotWF(int orId) throws RemoteException
    {
        // Same id rule as removeEmptyORWF; every selected course then drops the OR by id in one
        // transaction.
        if(-1 == orId)
            return false;

        TransactionManager.getInstance().beginTransaction(getSelection().getList());
        try
        {
            Course[] array = getSelection().getObjects();
            for(int j = 0; j < array.length; j++)
            {
                Course course = array[j];
                course.removeEntity(getId(), orId);
            }
            TransactionManager.getInstance().endTransaction();
            return true;
        }
        catch(Throwable ex)
        {
            TransactionManager.getInstance().cancelTransaction();
            doError(ex);
            return false;
        }
    }

    public void saveColumnsIfNecessary(ClientProperty columns) throws RemoteException, SQLException
    {
        // Hands the column layout to the table, which saves it under the given property.
        MyTable table = getTable();
        table.saveColumnsIfNecessary(columns);
    }

    public void fullUpdate() { }

    public void select(Object a, int b) { }

    public void select(Object a) { }

    public javax.swing.JComponent getField(Field fi) { throw new UnsupportedOperationException("Not yet supported"); }

    public Object getValue(Field fi) { throw new UnsupportedOperationException("Not yet supported"); }

    protected void activate(boolean v) { }

    /**
     * Null until the first update; afterward it holds the same row groups the table was loaded
     * with.
     */
    public NodeAndOr[] getDataNodes()
    {
            return nodeGroups;
    }

    /*****************************
     * KeyListener
     *****************************/
    public void keyTyped(KeyEvent e) { }

    public void keyPressed(KeyEvent e)
    {
        // Delete removes the selected participants under the same rules as the remove button, with
        // a wait cursor around the call.
        int keyCode = e.getKeyCode();
        switch(keyCode)
        {
        case KeyEvent.VK_DELETE:
        {
            try
            {
                showWaitCursor();
                removeIntervenants();
            }
            catch(Exception ex)
            {
                handleException(ex);
            }
            finally
            {
                showDefaultCursor();
            }
        }
        default:
            break;
        }

    }

    public void keyReleased(KeyEvent e) { }
}
