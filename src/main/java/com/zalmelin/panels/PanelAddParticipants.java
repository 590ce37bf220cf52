/*
 * Shows a Swing panel for choosing participants (entities from a tree table and, when choosing,
 * dynamic-list configurations) and then associates them with a list of courses, either through a
 * workflow request or directly. The static addIntervenant drives the whole flow: it derives an
 * open option and a category mask, builds the panel, shows it in a dialog, reads back the
 * selection and the request options, and passes them to addIntervenantsWF or addIntervenantsNotWF.
 * Each of those opens TransactionManager transactions on the course list and closes each one with
 * endTransaction or cancelTransaction, undoing choices it created when a later step fails. Widgets
 * are built lazily by their getters, and the recipient oids and manager flag are set by the
 * constructor or chooseUser and then read by getAddOptions.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.collections.IntHashMap;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.fields.Filterable;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.TableLayout;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.panel.filters.HasFilter;
import com.zalmelin.panels.users.PanelChooseUser;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.Entity;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Lockable;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.configurations.ConfigurationChangedInterface;
import com.zalmelin.struct.configurations.ConfigurationsManager;
import com.zalmelin.struct.participants.NodeAndOr;
import com.zalmelin.struct.participants.NodeGroup;
import com.zalmelin.struct.participants.NodeOr;
import com.zalmelin.struct.participants.NodeOrChild;
import com.zalmelin.struct.participants.NodeOrEntity;
import com.zalmelin.tree.ModelTree;
import com.zalmelin.treetable.JTreeTable;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.Options;
import com.zalmelin.widgets.PanelFixed;
import com.zalmelin.workflow.AddOptions;
import com.zalmelin.workflow.ProcessOptionsWorkflow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

/**
 * Acts as the action listener of its own buttons, routing their action command strings in
 * actionPerformed, and answers the HasFilter queries mostly with fixed values.
 */
public final class PanelAddParticipants extends PanelAde implements ActionListener, TreeSelectionListener, HasFilter, ConfigurationChangedInterface {
    private static final long   serialVersionUID = 520L;

    private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelAddParticipants");

    /**
     * Key under which getAddOptions stores the last built AddOptions in the Options singleton.
     */
    private static final String ADDOPTIONS = "ADDOPTIONS";

    /**
     * The constructor compares openOption with these values one by one using equality, so only an
     * exact single value counts; any other value, OPEN_OPTION_WF_HIDDEN included, ends with both
     * request flags false.
     */
    public static final int OPEN_OPTION_WF_ENABLED    = 1;
    public static final int OPEN_OPTION_WF_DISABLED   = 2;
    public static final int OPEN_OPTION_WF_POSSIBLE   = 4;
    public static final int OPEN_OPTION_WF_HIDDEN     = 8;

    /**
     * Set from the group's recipients in the constructor, then replaced by chooseUser or
     * setRecipientOids; stays null when no group was given and no user was chosen, and
     * getAddOptions then passes true as the last AddOptions argument.
     */
    private int[]         recipientOids               = null;
    /**
     * Whether the chosen recipients include managers; it starts from the group and is replaced by
     * chooseUser.
     */
    private boolean       manager                     = false;

    /**
     * True only for OPEN_OPTION_WF_ENABLED; it forces getAddOptions to ask permission and makes
     * updateState fill and lock the request fields.
     */
    private final boolean askForRequest;
    /**
     * True for OPEN_OPTION_WF_ENABLED or OPEN_OPTION_WF_POSSIBLE; it adds the workflow tab and
     * turns on red display of entities without access in the tree.
     */
    private final boolean enableRequest;
    /**
     * Category bit mask handed to the ModelTree built in getTreeTable, limiting which entity types
     * the tree offers.
     */
    private final int     types;

    private final Course  course;

    /**
     * Le scroll centrall contenant le corps de texte d'information.
     */
    private JScrollPane   scrollBody;

    /**
     * L'arbre lui-même.
     */
    private JTree         tree;

    /**
     * Created once by getTreeTable; the tree and its model are taken from it.
     */
    private JTreeTable    treeTable;

    private JCheckBox     checkCopyMail;

    private JCheckBox     checkNecessary;

    private JTextField    fieldSubject;

    private JButton       buttonRecipient;

    private JTextArea     fieldBody;

    private JButton       buttonExpert;

    /**
     * Bouton de recherche avancée.
     */
    private JButton       buttonConfigurations;

    /**
     * Bouton de recherche des éléments favoris.
     */
    private JToggleButton buttonBookmarks;

    /**
     * Built on first use by getPanelDynLists, whether or not its tab was added.
     */
    private PanelConfigurations panelDynLists;

    /**
     * The final fields are assigned before initialize because building the tabs and updateState
     * read them. For example, openOption = OPEN_OPTION_WF_POSSIBLE gives askForRequest false and
     * enableRequest true, so the workflow tab appears with its fields left editable.
     */
    public PanelAddParticipants(Course course, NodeOrChild groupUser, int openOption, int typesChoosables, boolean isChoosing) {
        types  = typesChoosables;
        this.course = course;
        if (OPEN_OPTION_WF_DISABLED == openOption) {
            askForRequest = false;
            enableRequest = false;
        } else if (OPEN_OPTION_WF_ENABLED == openOption) {
            askForRequest = true;
            enableRequest = true;
        } else if (OPEN_OPTION_WF_POSSIBLE == openOption) {
            askForRequest = false;
            enableRequest = true;
        } else {
            askForRequest = false;
            enableRequest = false;
        }

        // Each recipient name is turned into a user oid; a null name leaves 0 in that slot, the
        // int array default. A remote or null-pointer error is only logged, which can leave later
        // slots at 0 and manager still false.
        try {
        	if (null != groupUser) {
	            final String[] recipients = groupUser.getRecipients();
	            this.recipientOids = new int[recipients.length];
	            for (int i = 0; i < recipients.length; i++) {
	                if (null != recipients[i]) {
	                    this.recipientOids[i] = ClientUsersManager.getInstance().getUserInfo(recipients[i]).getOid();
	                }
	            }
	            this.manager = groupUser.hasManager();
        	}
        } catch (java.rmi.RemoteException e) {
            LOG.error(e);
        } catch (NullPointerException e) {
            LOG.error(e);
        }

        // Runs last so the UI is built from the settled request flags and recipients.
        initialize(groupUser, isChoosing);
    }

    /**
     * Met à jour le panneau en fonction de si la workflow est activé.
     * @exception RemoteException
     */
    private void updateState() throws RemoteException {
        // Si le mode "demande" est imposé et que la workflow est activée,
        // on remplit les champs de la demande et on les désactive.
        //
        updateTreeMode(this.enableRequest);

        if (this.enableRequest && this.askForRequest) {
            // The server's process options for the current project and this panel's course supply
            // the locked subject, body and copy-mail values.
            final ProcessOptionsWorkflow processOptions = getProxy().getWorkflowCenter().getProcessOptions(getId(), getClient().getProject(), this.getCourse());
            getFieldSubject().setText(processOptions.getSubject());
            getFieldBody().setText(processOptions.getBody());
            getCheckCopyMail().setSelected(processOptions.isCopyMail());

            // By now getTab has already created the button, so the null argument only returns the
            // cached instance and does not change its label.
            getButtonRecipient(null).setEnabled(false);
            getFieldSubject().setEnabled(false);
            getFieldBody().setEnabled   (false);
            getCheckCopyMail().setEnabled  (false);
            getCheckNecessary().setEnabled (false);
        }
    }

    public Course getCourse() {
    	return course;
    }

    /**
     * Retourne le bouton de choix du contact.
     *
     * @return javax.swing.JButton
     */
    private JButton getButtonRecipient(NodeOrChild groupUser) {
        // The label is computed only on the first call, from the group passed then: no group gives
        // the LabelManagers text; a group with a manager and a non-empty recipient R gives that
        // text followed by ", R"; a group with only R gives R.
        if (null == buttonRecipient) {
            buttonRecipient = new JButton();

            String actionName = "";
            if (null == groupUser) {
            	actionName = get("LabelManagers");
            } else {
            	if (groupUser.hasManager()) {
            		actionName = get("LabelManagers");
            	}
	            if (null != groupUser.getRecipient() && !"".equals(groupUser.getRecipient())) {
	            	if (!"".equals(actionName)) actionName += ", ";
	            	actionName += groupUser.getRecipient();
	            }
            }
            buttonRecipient.setText(actionName);

            // actionPerformed routes this command to chooseUser.
            buttonRecipient.setActionCommand("ACTION_CHANGE_USER");
            buttonRecipient.setHorizontalAlignment(JButton.LEFT);
        }
        return buttonRecipient;
    }

    public void actionPerformed(ActionEvent e) {
        try {
            final String action = e.getActionCommand();

            // The commands compared here are the literals assigned in the button getters; any
            // Throwable raised by a handler goes to handleException instead of leaving the
            // listener.
            if ("ACTION_SEARCH" == action) {
                showConfigurationPannel(getSearchType());
            } else if ("ACTION_SEARCH_BOOKMARKS" == action) {
                filterBookmarks();
            } else if ("ACTION_EDIT_COLUMNS" == action) {
                setExpertMode();
            } else if ("ACTION_CHANGE_USER" == action) {
                chooseUser();
            }
        } catch (Throwable exception) {
            handleException(exception);
        }
    }

    /**
     * Opens the user chooser preset with the tree's current selection and the configurations
     * selected in the dynamic-lists panel; cancelling returns before recipientOids, manager or the
     * button text are touched.
     */
    private void chooseUser() throws RemoteException {
        final PanelChooseUser pui = new PanelChooseUser(true,
                                                        false,
                                                        this.getModel().getSelection(),
                                                        ((ModelConfigurations)getPanelDynLists().getModel()).getSelectedConfigurations(),
                                                        getClient().getProject().getConfigurationsManager());
        final JTreeTable tableUsers = pui.getTreeUsers().getTreeTable();
        // Lets a double-click in the user table act on the dialog.
        tableUsers.enableDefaultDoubleClick();

        if (!new CustomDialog().showDialog(this, pui, false, true, get("MsgChooseUser"))) {
            return;
        }

        final int[] selection = pui.getSelection();
        // An empty choice falls back to a one-element array holding the oid that
        // ClientUsersManager returns for -1, so updateGroupUserName always finds at least one
        // element.
        if (selection.length > 0) {
            this.recipientOids = selection;
        } else {
            this.recipientOids    = new int[1];
            this.recipientOids[0] = ClientUsersManager.getInstance().getUserInfo(-1).getOid();
        }
        this.manager = pui.hasGestionnaires();
        updateGroupUserName(pui.hasGestionnaires());
    }

    /**
     * Rebuilds the model with update(true) and repaints the table; updateList calls it on both of
     * its branches.
     */
    public void fullUpdate() {
        getModel().update(true);
        getTreeTable().refresh();
    }

    /**
     * Reads the request tab widgets after the dialog closes. When the workflow tab was never
     * added, the getters still create the widgets, so subject and body are empty and the check
     * boxes hold their initial states.
     */
    private AddOptions getAddOptions(List<Configuration> listeConfigurations) {
        String subject = getFieldSubject().getText();
        // Subject and body are each cut to their first 250 characters; a 300-character body keeps
        // characters 0 to 249.
        if(subject.length() > 250) {
            subject = subject.substring(0, 250);
        }

        String body    = getFieldBody().getText();
        if(body.length() > 250) {
            body = body.substring(0, 250);
        }

        // Copy-mail sets bit value 2 and necessary sets bit value 1, so both checked gives 3 and
        // neither gives 0.
        int options = 0;
        if (getCheckCopyMail().isSelected()) {
            options |= 2;
        }
        if (getCheckNecessary().isSelected()) {
            options |= 1;
        }

        // Permission is asked when the request is forced, when subject or body has text, when a
        // red entity is selected in the tree, or when the configurations manager reports red
        // resources in the chosen lists. A RemoteException leaves askPermission false, because the
        // single assignment never completes.
        boolean askPermission = false;
        try {
        	ConfigurationsManager manager = this.getClient().getProject().getConfigurationsManager();
        	askPermission =   this.askForRequest
        				   || 0 != subject.length()
        				   || 0 != body.length()
        				   || getModel().isRedSelected()
        			       || manager.isRedResourcesInDynamicLists(this.getId(), listeConfigurations);
        } catch (final java.rmi.RemoteException e) {
            LOG.error(e);
        }

        // Si une requete doit ètre envoyée, mais que l'objet correspond ne
        // contient pas de sujet de requète, on attribue la valeur par défaut.
        if (askPermission && 0 == subject.length()) {
            subject = get("MessageRequest");
        }

        // The fourth argument is the fixed value 1; the last one is true when managers were chosen
        // or no recipients are set. The result is saved under ADDOPTIONS before it is returned.
        final AddOptions result = new AddOptions(askPermission,
        										 recipientOids,
                                                 options,
                                                 1,
                                                 subject,
                                                 body,
                                                 this.manager || null == recipientOids);
        Options.getInstance().setOption(ADDOPTIONS, result);

        return result;
    }

    private JCheckBox getCheckCopyMail() {
        if (null == checkCopyMail) {
            checkCopyMail = new JCheckBox();
            setLabel(checkCopyMail, "CheckCopyMail");
            // The initial tick comes from the server property WORKFLOW_COPY_BY_MAIL.
            checkCopyMail.setSelected(ConfigManager.getInstance().getBooleanProperty(ServerProperty.WORKFLOW_COPY_BY_MAIL));
        }
        return checkCopyMail;
    }

    private JCheckBox getCheckNecessary() {
        if (null == checkNecessary) {
            checkNecessary = new JCheckBox();
            setLabel(checkNecessary, "CheckNecessary");
        }
        return checkNecessary;
    }

    private JTextArea getFieldBody() {
        if (null == fieldBody) {
            fieldBody = GuiUtil.getNewTextArea();
            fieldBody.setRows(10);
        }
        return fieldBody;
    }

    private JTextField getFieldSubject() {
        if (null == fieldSubject) {
            fieldSubject = GuiUtil.getNewField();
            // Equal minimum, maximum and preferred heights keep the subject field at 32 pixels
            // whatever the layout offers.
            fieldSubject.setMinimumSize(new Dimension(0, 32));
            fieldSubject.setMaximumSize(new Dimension(Integer.MAX_VALUE, 32));
            fieldSubject.setPreferredSize(new Dimension(100, 32));
        }
        return fieldSubject;
    }

    /**
     * Builds a new label on every call; nothing is cached.
     */
    private JLabel getLabelList() {
        final JLabel label = new JLabel();
        label.setBounds(0, 6, 158, 20);
        setLabel(label, "LabelParticipantList");
        return label;
    }

    /**
     * The model is read from the tree each time, so after setTreeModel this returns the new model.
     */
    public ModelTree getModel() {
        return (ModelTree)getTree().getModel();
    }

    /**
     * Construit le panneau supérieur contenant le libellé et les boutons de
     * recherche.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPanelTop() {
        // The glue between the label and the buttons pushes the bookmarks and search buttons to
        // the right edge of the 200 by 32 panel.
        final JPanel panel = new PanelFixed(200, 32);
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        panel.add(getLabelList());
        panel.add(Box.createHorizontalStrut(10));
        panel.add(Box.createHorizontalGlue());
        panel.add(getButtonBookmarks());
        panel.add(Box.createHorizontalStrut(10));
        panel.add(getButtonConfigurations());

        return panel;
    }

    /**
     * A toggle button whose pressed state tracks the bookmark filter turned on in filterBookmarks.
     */
    private JToggleButton getButtonBookmarks() {
        if (null == buttonBookmarks) {
            buttonBookmarks = new JToggleButton();
            buttonBookmarks.setMargin(new Insets(0, 0, 0, 0));
            buttonBookmarks.setPreferredSize(new Dimension(32, 32));
            buttonBookmarks.setActionCommand("ACTION_SEARCH_BOOKMARKS");
            setIcon(buttonBookmarks, "star.png");
            setTip(buttonBookmarks, "SearchBookmarks");
        }
        return buttonBookmarks;
    }

    /**
     * Retourne le bouton de recherche.
     *
     * @return javax.swing.JButton
     */
    private JButton getButtonConfigurations() {
        if (null == buttonConfigurations) {
            buttonConfigurations = new ButtonFixed();
            buttonConfigurations.setActionCommand("ACTION_SEARCH");
            setIcon(buttonConfigurations, "search.gif");
            setTip(buttonConfigurations, "FilterAndFind");
        }
        return buttonConfigurations;
    }

    /**
     * Builds a new wrapper panel on each call, but the tree table inside it is the cached one.
     */
    public JPanel getPanelTree() {
        final JPanel panel = new JPanel();
        SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);
        panel.setBorder(GuiUtil.getNewBorder());
        panel.setLayout(new BorderLayout(5, 5));
        panel.add(getPanelTop(), BorderLayout.NORTH);
        panel.add(getTreeTable().getScroll(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * Also created on demand by callers that only read its selected configurations, such as
     * chooseUser and addIntervenant, even when isChoosing kept its tab out of the dialog.
     */
    public PanelConfigurations getPanelDynLists() throws RemoteException {
        if (null == panelDynLists) {
            panelDynLists = new PanelConfigurations(256, true, true);
        }

        return panelDynLists;
    }

    /**
     * Retourne le panneau de choix du destinataire.
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPanelRequest(NodeOrChild groupUser) {
        final JPanel panel  = new JPanel();
        SubstanceLookAndFeel.setDecorationType(panel, DecorationAreaType.GENERAL);

        // Columns are preferred width, a 5-pixel gap and fill; rows are five 25-pixel rows, a fill
        // row for the body, a 10-pixel gap and a 25-pixel row for the check boxes. A constraint
        // such as "0, 1, 2, 1" spans columns 0 to 2 of row 1.
        final double[][] size = {{TableLayout.PREFERRED, 5, TableLayout.FILL},
                {25, 25, 25, 25, 25, TableLayout.FILL, 10, 25}};
        panel.setLayout(new TableLayout(size));
        panel.setBorder(GuiUtil.getNewBorder());

        panel.add(new JLabel(get("LabelRecipient")), "0, 0");
        panel.add(getButtonRecipient(groupUser), "0, 1, 2, 1");
        panel.add(new JLabel(get("LabelSubject")), "0, 2");
        panel.add(getFieldSubject(), "0, 3, 2, 3");
        panel.add(new JLabel(get("LabelBody")), "0, 4");
        panel.add(getScrollBody(), "0, 5, 2, 5");

        // Both check boxes sit in the last row, in the first and third columns.
        panel.add(getCheckCopyMail(), "0, 7");
        panel.add(getCheckNecessary(), "2, 7");

        return panel;
    }

    /**
     * Construit le scroll du corps de texte de la requète.
     *
     * @return JScrollPane
     */
    private JScrollPane getScrollBody() {
        if (null == scrollBody) {
            scrollBody = new JScrollPane(getFieldBody());
        }
        return scrollBody;
    }

    private JButton getButtonExpert() {
        if (null == buttonExpert) {
            buttonExpert = new JButton();
            buttonExpert.setActionCommand("ACTION_EDIT_COLUMNS");
            buttonExpert.setBorderPainted(false);
            setTip(buttonExpert, "Expert");
            setIcon(buttonExpert, "columns.gif");
        }
        return buttonExpert;
    }

    /**
     * The tree field is assigned before getModel is called, because getModel calls getTree again;
     * with the field still null the two would call each other without end. The first call also
     * links the model back to its tree.
     */
    private JTree getTree() {
        if (null == tree) {
            tree = getTreeTable().getTree();
            getModel().setTree(tree);
        }
        return tree;
    }

    /**
     * Retourne l'arbre.
     *
     * @return com.zalmelin.treetable.JTreeTable
     */
    private JTreeTable getTreeTable() {
        // The model is filtered by the types mask and linked back to the table. Column widths come
        // from the COLUMNS_ADD_PARTICIPANT client property, the same key setExpertMode edits, and
        // the expert button occupies the scroll pane's upper-right corner.
        if (this.treeTable == null) {
            final ModelTree modele = new ModelTree(null, getClient().getProject(), false, this.types, "");
            modele.setFolderType(1);
            this.treeTable = new JTreeTable(modele);
            modele.setList(this.treeTable);
            this.treeTable.getScroll().setCorner(JScrollPane.UPPER_RIGHT_CORNER, getButtonExpert());
            this.treeTable.getScroll().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

            final FieldsManager fields = new FieldsManager();
            modele.showColumns(fields.getFieldWidths(ClientProperty.COLUMNS_ADD_PARTICIPANT));

            this.treeTable.enableColumnSorter();
            this.treeTable.enableDefaultDoubleClick();
        }
        return this.treeTable;
    }

    /**
     * Construit le contenu du panneau et initialise les connexions.
     */
    private void initialize(NodeOrChild groupUser, boolean isChoosing) {
        // The order matters: getTab creates the widgets and model that updateState then fills and
        // refreshes, and makeConnections attaches listeners to those same instances. One try
        // covers all the steps, so an exception skips the ones after it.
        try {
            setPreferredSize(new java.awt.Dimension(488, 505));
            setBorder(GuiUtil.getNewBorder());
            setLayout(new BorderLayout());
            add(getTab(groupUser, isChoosing));
            updateState();
            makeConnections();
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    /**
     * The getters return the cached widgets, so the null argument here does not alter the
     * recipient button.
     */
    private void makeConnections() {
        getButtonRecipient(null).addActionListener(this);
        getButtonExpert().addActionListener(this);
        getButtonConfigurations().addActionListener(this);
        getButtonBookmarks().addActionListener(this);
    }

    public void setRecipientOids(int[] recipientOids) {
        this.recipientOids = recipientOids;
    }

    /**
     * Reloads the new model and then applies the red no-access mode to it again.
     */
    public void setTreeModel(ModelTree model) {
        getTree().setModel(model);
        model.update(false);
        updateTreeMode(this.enableRequest);
    }

    /**
     * Builds the button text as the managers label, when set, followed by each recipient's NAME
     * field joined with ", ". With managers and oids {12, 34} the text is the managers label, then
     * the name for 12, then the name for 34. A first oid of -1 lists no names, and a
     * RemoteException stops the loop with the text built so far.
     */
    private void updateGroupUserName(boolean hasManager) {
        String usersOfGroup = "";

        if (hasManager) {
            usersOfGroup = get("LabelManagers");
        }


        if (-1 != this.recipientOids[0]) {
            try {
                for (int i = 0; i < this.recipientOids.length; i++) {
                    if (!"".equals(usersOfGroup)) usersOfGroup += ", ";
                    Filterable field = ClientUsersManager.getInstance().getField(this.recipientOids[i], Field.NAME);
                    usersOfGroup += field.toString();
                }
            } catch (RemoteException e) {}
        }

        if (null == usersOfGroup) {
            usersOfGroup = get("LabelSelect");
        }
        getButtonRecipient(null).setText(usersOfGroup);
    }

    /**
     * Met à jour l'arbre en fonction de la workflow.
     */
    private void updateTreeMode(boolean requestEnabled) {
        // The model is updated and the table refreshed only when the red no-access setting
        // actually changes, which avoids reloading the tree for nothing.
        if (null != getModel()) {
            if (getModel().isShowNoAccessInRed() != requestEnabled) {
                getModel().setShowNoAccessInRed(requestEnabled);
                getModel().update(false);
                getTreeTable().refresh();
            }
        }
    }

    /**
     * Ignores events raised while the model is updating; otherwise it only shows the wait cursor
     * and then restores the default cursor.
     */
    public void valueChanged(TreeSelectionEvent e) {
        if (getModel().isUpdating()) {
            return;
        }

        try {
            showWaitCursor();
        } catch (Exception exception) {
            handleException(exception);
        } finally {
            showDefaultCursor();
        }
    }

    /**
     * Applies the action filter and reloads the model, then applies the red no-access mode again.
     */
    public void setTreeFilter(Action filter) {
        getModel().setFilter(filter);
        getModel().update(false);
        updateTreeMode(this.enableRequest);
    }

    /**
     * Opens the column editor over all resource fields and saves it under the same property key
     * that getTreeTable reads for column widths.
     */
    private void setExpertMode() throws RemoteException, SQLException {
        // récupère la liste des champs des ressources
        final FieldsManager manager = new FieldsManager();
        final Field[]       editable = manager.getResourceFields();
        PanelColumns.setExpertMode(this, getModel(), editable, ClientProperty.COLUMNS_ADD_PARTICIPANT);
    }

    /**
     * The HasFilter answers below are fixed: mode -1, no filter entity and entity type 0; only the
     * sorting answers come from the model.
     */
    @Override
    public int getFilterMode() {
        return -1;
    }

    @Override
    public Lockable getFilterEntity() {
        return null;
    }

    @Override
    public void updateList(ListLockableInfo liste) {
        // A null or empty list clears the tree selection and reloads; otherwise it reloads,
        // selects the given items and scrolls to the first selected one.
        boolean updateAll = (null == liste) || liste.isEmpty();
        if (updateAll ) {
            getTree().clearSelection();
            fullUpdate();
        } else {
            fullUpdate();
            getModel().select(liste);
            getTreeTable().showFirstSelected();
        }
    }

    @Override
    public int getFilterEntityType() {
    	return 0;
    }

    @Override
    public Field getSortingField() {
        return getModel().getSortingField();
    }

    @Override
    public boolean getSortingAscend() {
        return getModel().getSortingAscend();
    }

    /**
     * The participants tab is always present; the dynamic-lists tab only when choosing, and the
     * workflow tab only when enableRequest is true.
     */
    private JTabbedPane getTab(NodeOrChild groupUser, boolean isChoosing) throws RemoteException {
        final JTabbedPane tab = new JTabbedPane();
        SubstanceLookAndFeel.setDecorationType(tab, DecorationAreaType.SECONDARY_TITLE_PANE);
        tab.add(get("TabParticipants"), getPanelTree());

        if (isChoosing)
            tab.add(get("TabDynLists"),   getPanelDynLists());

        if (this.enableRequest)
            tab.add(get("TabWorkflow"),   getPanelRequest(groupUser));

        return tab;
    }

    @Override
    public int getFilterType() {
        return 65;
    }

    /**
     * This value is what the ACTION_SEARCH command passes to showConfigurationPannel.
     */
    @Override
    public int getSearchType() {
        return 129;
    }

    /**
     * Ouvre le panneau d'affichage d'une des listes filtrantes.
     *
     * @param inType Type de liste filtrante
     * @exception RemoteException
     */
    private void showConfigurationPannel(int inType) throws RemoteException, SQLException {
        // Each click opens a new configurations panel, separate from the one held in
        // panelDynLists.
        new PanelConfigurations(inType).showPanel(this);
    }

    /**
     * Filtre l'arbre en fonction des éléments marqués.
     */
    private void filterBookmarks() {
        // Flips the bookmark filter and enables the search button only when the filter ends up
        // off. For example, with the filter off, isLocked is false, the filter turns on and search
        // is disabled.
        final boolean isLocked = getModel().isFilteredByBookmarks();

        getModel().setFilterByBookmarks(!isLocked);
        getButtonConfigurations().setEnabled(isLocked);

        getModel().update(true);
        getTreeTable().refresh();
    }

    /**
     * Runs the whole add-participants dialog for the given courses. It returns without changes
     * when the user cancels, and after an association attempt it calls courses.updateControls
     * whether or not that attempt succeeded.
     */
    public static void addIntervenant(final PanelCourses           courses,
                                      final PanelCommon            common,
                                      final Project                project,
                                      final Course                 course,
                                      final ListCourseInfo         sessions,
                                      final boolean                isChoosing,
                                             NodeAndOr             nodeAnd,
                                      final NodeAndOr[]            nodesAnd) throws RemoteException {
        // The entity type is taken from the node only when choosing; it later decides how
        // expandPreviousChoice opens the tree.
        int entityType = -1;
        if (isChoosing && null != nodeAnd) {
            entityType = nodeAnd.getEntityType();
        }
        final Course courseCopy = course;

        // Stays -1 when no node is given, which makes the association methods create a new choice
        // for each course.
        int orOid = -1;

        NodeOrChild childRecipient = null;
        if (null != nodeAnd) {
        	// A node of type 3 is used directly as the recipient source; otherwise its first child
        	// is cast to NodeOrChild, and a node with no children leaves no recipient.
        	if (nodeAnd.getType() == 3) {
        		childRecipient = (NodeOrChild)nodeAnd;
        	} else if (0 != nodeAnd.getChildCount()) {
        		childRecipient = (NodeOrChild)nodeAnd.getChildAt(0);
        	}
        }

        // When not choosing, the workflow stays disabled. When choosing with a node that has an
        // entity type, it is enabled only for a workflow OR and otherwise stays disabled. When
        // choosing without such a node, the workflow becomes possible.
        int openOption = OPEN_OPTION_WF_DISABLED;
        if (!isChoosing) {
            openOption = OPEN_OPTION_WF_DISABLED;
        } else if (null != nodeAnd && -1 != nodeAnd.getEntityType()) {
            if (nodeAnd.isWorkflowOR()) {
                openOption = OPEN_OPTION_WF_ENABLED;
            }
        } else {
            openOption = OPEN_OPTION_WF_POSSIBLE;
        }

        // Without the WORKFLOW module the option becomes HIDDEN, which the constructor treats like
        // disabled: no workflow tab and no forced request.
        if (!ConfigManager.getInstance().hasModule(Modules.WORKFLOW)) {
            openOption = OPEN_OPTION_WF_HIDDEN;
        }

        final CategoriesManager categoryManager = CategoriesManager.getInstance();

        // calcul des types de module éligibles
        int favoriteTypes = categoryManager.getAllCategories();

        // The masks are combined with AND; for example, all categories 0b111 with chosen-available
        // 0b101 leaves 0b101.
        if (!isChoosing) {
            favoriteTypes &= categoryManager.getAllCategoriesImposedAvailable();                // restriction aux types de modules imposés
        } else {
            favoriteTypes &= categoryManager.getAllCategoriesChoosenAvailable();                // restriction aux types de modules à choisir
        }

        final PanelAddParticipants panelAddUser = new PanelAddParticipants(courseCopy, childRecipient, openOption, favoriteTypes, isChoosing);
        // Reloads the tree restricted to entities that can be associated with a course before the
        // previous selection is expanded.
        panelAddUser.setTreeFilter(Action.ENTITY_ASSOCIATECOURSE);
        // Load the selection from the previous use.
        //
        panelAddUser.expandPreviousChoice(entityType, "SELECTION_ADD_PARTICIPANT");

        // Check for action.
        //
        final CustomDialog dialog = new CustomDialog();
        // Cancelling leaves the courses untouched.
        if (!dialog.showDialog(common, panelAddUser, false, true, get("window.AddIntervenant"), get("MsgOk"), get("MsgCancel"))) {
            return;
        }

        // Récupération des configurations associés aux intervenants.
        final List<Configuration> configurations = ((ModelConfigurations)panelAddUser.getPanelDynLists().getModel()).getSelectedConfigurations();
        // Building the options also stores them in Options under ADDOPTIONS.
        final AddOptions          addOptions     = panelAddUser.getAddOptions(configurations);
        final List<Entity>        listeUsers     = panelAddUser.getModel().getSelection();

        // Save the selection for the next use.
        //
        panelAddUser.saveExpandChoice(listeUsers, "SELECTION_ADD_PARTICIPANT");

        // les profils sont-ils associatifs ?
        for (Configuration configuration : configurations) {
            // The first selected configuration whose category profile is not available for
            // choosing shows an error and stops before anything is associated; the selection saved
            // just above is kept anyway.
            if (!common.getProject().getCategoryProfileManager().getCategoryProfile(configuration.getDynamicListEntityType()).isChoosenAvailable()) {
                common.showError(get("MsgNoAffectationCategory"), get("MsgNoAffectation"));
                return;
            }
        }

        // With no users and no configurations there is nothing to associate.
        if ((null == listeUsers || listeUsers.isEmpty()) && configurations.isEmpty()) {
            return;
        }


        int nbErrors = 0;
        try {
            int index  = -1;

            // The node is treated as a group; the index is its position among OR nodes of the same
            // kind, workflow or classic, and orOid names it directly.
            if (null != nodeAnd) {
                final NodeGroup nodeOr = (NodeGroup)nodeAnd;
                index = PanelAddParticipants.getIndexOfOR(nodeOr, nodeOr.isWorkflow(), nodesAnd);
                orOid = nodeAnd.getId();
            }

            // Association des intervenants et des listes aux cours (avec ou sans workflow).
            addIntervenants(common,
                            project,
                            sessions,
                            isChoosing,
                            orOid,
                            index,
                            addOptions,
                            listeUsers,
                            configurations);
        } catch (Throwable exception) {
            // Any Throwable from the association is counted and reported through common when one
            // is given.
            nbErrors++;
            if (null != common) {
                common.doError(exception);
            }
        } finally {
            if (null != courses) {
                courses.updateControls();
            }
        }
    }

    /**
     * An empty or null course list does nothing. Options that ask permission take the workflow
     * path; null options or options that do not ask take the direct path.
     */
    private static void addIntervenants(PanelCommon     common,
                                        Project         project,
                                        ListCourseInfo  liste,
                                        boolean         isChoosing,
                                        int             oid,
                                        int             index,
                                        AddOptions      options,
                                        List<Entity>           entities,
                                        List<Configuration>    configurations) throws RemoteException  {

        if (null == liste || 0 == liste.size()) {
            return;
        }

        if (null != options && options.isAskPermission()) {
            addIntervenantsWF(project, common, liste, oid, options, entities, configurations);
        } else {
            addIntervenantsNotWF(common,liste, isChoosing, oid, index, entities, configurations);
        }
    }

    /**
     * Works in up to three transactions. With oid -1 it first creates one workflow choice per
     * course and records its id in mapChoice. It then associates the entities and lists into the
     * given OR or into each course's new choice. After a failure, it removes the choices it
     * created, and it ends by refreshing the project's workflow message state.
     */
    private static void addIntervenantsWF(final Project         project,
                                          final PanelCommon     common,
                                                ListCourseInfo  liste,
                                                int             oid,
                                          final AddOptions      options,
                                          final List<Entity>    entities,
                                          final List<Configuration>    configurations) throws RemoteException {
        if (null == options || null == liste || 0 == liste.size()) {
            return;
        }

        IntHashMap mapChoice = null;

        // A failure while creating the choices cancels the transaction, reports the error,
        // refreshes the message state and stops before any association.
        if (-1 == oid) {
            mapChoice = new IntHashMap();
            TransactionManager.getInstance().beginTransaction(liste.getList());
            try {
                Course[] cours = liste.getObjects();
                for (int i = 0; i < cours.length; i++) {
                    Course mod = cours[i];
                    mapChoice.set(mod, getProxy().getWorkflowCenter().buildModifyProcess(getId(), project, mod, options).createChoice(getId(), options));
                }
                TransactionManager.getInstance().endTransaction();
            } catch (Throwable exception) {
                TransactionManager.getInstance().cancelTransaction();
                if (null != common) {
                    common.doError(exception);
                }
                // Update the server's workflow state.
                project.updateAllMessageState();

                return;
            }
        }

        TransactionManager.getInstance().beginTransaction(liste.getList());
        try {
            Course[] cours = liste.getObjects();
            for (int i = 0; i < cours.length; i++) {
            	Course mod = cours[i];
                int currentOr = oid;
                if (-1 == oid) {
                    // Uses the choice recorded for this course in the first phase.
                    currentOr = mapChoice.get(mod);
                }

                com.zalmelin.workflow.Process process = getProxy().getWorkflowCenter().buildModifyProcess(
                        getId(), project, mod, options);

                process.associateEntities(getId(), currentOr, entities,       options);
                process.associateLists(getId(),    currentOr, configurations, options);
            }
            TransactionManager.getInstance().endTransaction();
            // On success every course is removed from mapChoice, so the clean-up below runs only
            // when the association transaction failed.
            if (null != mapChoice) {
                for (int i = 0; i < cours.length; i++) {
                    mapChoice.remove(cours[i]);
                }
            }
        } catch (Throwable exception) {
            TransactionManager.getInstance().cancelTransaction();
            // Update the server's workflow state.
            project.updateAllMessageState();
            if (null != common) {
                common.doError(exception);
            }
        }

        if (null != mapChoice && 0 != mapChoice.size()) {
            TransactionManager.getInstance().beginTransaction(liste.getList());
            try {
                Course[] cours = liste.getObjects();
                for (int i = 0; i < cours.length; i++) {
                    Course mod   = cours[i];
                    int  oidEntity = mapChoice.get(mod);
                    // Entries equal to -1 are skipped, and a removal that fails is only logged so
                    // that the remaining courses are still processed.
                    if (-1 != oidEntity) {
                    	try {
                    		getProxy().getWorkflowCenter().buildModifyProcess(
                                    getId(), project, mod, options).removeEntity(
                                    getId(), oidEntity);
                        } catch (Exception exception) {
                        	LOG.error(exception);
                        }
                    }

                }
                TransactionManager.getInstance().endTransaction();
            } catch (Throwable exception) {
                TransactionManager.getInstance().cancelTransaction();
                if (null != common) {
                    common.doError(exception);
                }
            }
        }
        // Update the server's workflow state.
        project.updateAllMessageState();
    }

    /**
     * The error flag starts true and is cleared only after the main transaction ends normally; it
     * decides between undoing the new choices and marking them continuous.
     */
    private static void addIntervenantsNotWF(final PanelCommon  common,
                                             ListCourseInfo     liste,
                                             boolean            isChoosing,
                                             int                oid,
                                             int                index,
                                             List<Entity>       entities,
                                             List<Configuration>       configurations) throws RemoteException {
        if (null == liste || 0 == liste.size()) {
            return;
        }

        boolean error = true;
        IntHashMap mapChoice = null;
        // When choosing without a target OR, associating a null entity into -1 on each course
        // creates a new choice, and the id returned is kept per course; a failure here cancels,
        // reports and stops.
        if (isChoosing && -1 == oid) {
            mapChoice = new IntHashMap();
            TransactionManager.getInstance().beginTransaction(liste.getList());
            try {
                Course[] cours = liste.getObjects();
                for (int i = 0; i < cours.length; i++) {
                	Course mod = cours[i];
                    mapChoice.set(mod, mod.associateEntity(getId(), -1, null));
                }
                TransactionManager.getInstance().endTransaction();
            } catch (Throwable exception) {
                TransactionManager.getInstance().cancelTransaction();
                if (null != common) {
                    common.doError(exception);
                }

                return;
            }
        }
        TransactionManager.getInstance().beginTransaction(liste.getList());
        try {
            Course[] cours = liste.getObjects();
            for (int i = 0; i < cours.length; i++) {
            	Course mod = cours[i];
                // When not choosing, each entity is associated with -1 and the configurations are
                // not used on this branch.
                if (!isChoosing) {
                    for (Entity entity : entities) {
                    	mod.associateEntity(getId(), -1, entity);
                    }
                } else {
                    int currentOr = oid;
                    if (-1 == oid) {
                        currentOr = mapChoice.get(mod);
                    }

                    for (Entity entity : entities) {
                        // A new choice is addressed by its recorded id; an existing OR is
                        // addressed by the index computed in addIntervenant.
                        if (-1 == oid) {
                        	mod.associateEntity(
                                    getId(), currentOr, entity);
                        } else {
                        	mod.associateByIndex(
                                    getId(), index, entity);
                        }

                    }

                    for (Configuration configuration : configurations) {
                        if (-1 == oid) {
                        	mod.associate(
                                             getId(), currentOr,
                                             configuration.getId());
                        } else {
                        	mod.associateByIndex(
                                    getId(), index,
                                    configuration.getId());
                        }

                    }
                }
            }
            TransactionManager.getInstance().endTransaction();
            error      = false;
        } catch (Throwable exception) {
            TransactionManager.getInstance().cancelTransaction();
            if (null != common) {
                common.doError(exception);
            }
        }

        // After a failed association, the choices created above are removed course by course; a
        // removal that fails is only logged.
        if (null != mapChoice && error) {
            TransactionManager.getInstance().beginTransaction(liste.getList());
            try {
                Course[] cours = liste.getObjects();
                for (int i = 0; i < cours.length; i++) {
                    Course mod   = cours[i];
                    int  entity = mapChoice.get(mod);
                    if (-1 != entity) {
	                	try {
	                		mod.removeEntity(getId(), entity);
	                	} catch (Exception exception) {
	                		LOG.error(exception);
	                	}
                    }
                }
                TransactionManager.getInstance().endTransaction();
            } catch (Throwable exception) {
                TransactionManager.getInstance().cancelTransaction();
                if (null != common) {
                    common.doError(exception);
                }
            }
        } else if (null != mapChoice && !error && ConfigManager.getInstance().hasModule(Modules.CONTINUITY)) {
        	// The entity type comes from the first entity, otherwise from the first
        	// configuration's dynamic-list type; if both lists are empty it stays -1 and
        	// continuity is skipped.
        	int    entityType   = -1;
        	if (entities.size() > 0) { entityType = entities.get(0).getEntityType(); }
        	else if (configurations.size() > 0) { entityType = configurations.get(0).getDynamicListEntityType(); }

        	if (-1 != entityType) {
	        	// The new choices are marked continuous only when the category profile of that
	        	// entity type has continuity selected.
	        	if (common.getProject().getCategoryProfileManager().getCategoryProfile(entityType).isContinuitySelected()) {
		            TransactionManager.getInstance().beginTransaction(liste.getList());
		            try {
		                Course[] cours = liste.getObjects();
		                for (int i = 0; i < cours.length; i++) {
		                    Course mod   = cours[i];
		                    int  entity = mapChoice.get(mod);
		                    if (-1 != entity) {
		                    	mod.setContinuous(getId(), entity, true);
		                    }
		                }
		                TransactionManager.getInstance().endTransaction();
		            } catch (Throwable exception) {
		                TransactionManager.getInstance().cancelTransaction();
		                if (null != common) {
		                    common.doError(exception);
		                }
		            }
	        	}
      	}
    }
    }

    /**
     * Gets the index value of the first <code>NodeOr</code> of the tree equal to a specified object.
     *
     * @param   node node that is the first candidate to equal.
     * @param   isWorkflow Boolean represents if the researched index is workflow or classic OR.
     * @param   ordres nodes to search in.
     * @return  the first index of the <code>NodeOr</code> specified object in <code>ordres</code> tree.
     */
    public static int getIndexOfOR(final NodeGroup node, final boolean isWorkflow, final NodeAndOr[] ordres) {
        // Counts OR nodes (type 2) separately for workflow and classic ORs and, on reaching the
        // node, returns the counter for the requested kind. For example, with [classic, workflow,
        // classic = node] and isWorkflow false, index goes 0 then 1, so 1 is returned. Other node
        // types are skipped, and a node that is not found gives -1.
        int index    = -1;
        int indexWF  = -1;

        if (null != ordres) {
            for (int i = 0; i < ordres.length; i++) {
                if (2 == ordres[i].getType()) {
                    if (((NodeOr)ordres[i]).isWorkflowOR()) {
                        indexWF++;
                    } else {
                        index++;
                    }

                    if (ordres[i].equals(node)) {
                        if (isWorkflow) {
                            return indexWF;
                        } else {
                            return index;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Numbers the children of all type-1 nodes as one flat sequence. For nodes with 2 and 3
     * children, the second child of the second node gets index 3; a node that is not found gives
     * -1.
     */
    public static int getIndexOfAND(final NodeOrEntity node, final NodeAndOr[] ordres) {
        int index = -1;
        if (null != ordres) {
            for (int i = 0; i < ordres.length; i++) {
                if (1 == ordres[i].getType()) {
                    for (int j = 0; j < ordres[i].getChildCount(); j++) {
                        final NodeOrEntity child = (NodeOrEntity)ordres[i].getChildAt(j);
                        index++;
                        if (child.equals(node)) {
                            return index;
                        }
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Sauve la séléction effectuée par l'utilisateur afin qu'elle puisse ètre affichée la prochaine fois.
     * @param  selection la sélection à sauver.
     * @param  prefix la clé de l'option.
     */
    public void saveExpandChoice(List<Entity> selection, String prefix) {
        // Overwrites whatever was saved under the same key.
        Options.getInstance().setOption(prefix, selection);
    }

    /**
     * Développe la précèdente selection ou la dernière sauvegardée afin de la rendre plus simplement accessible à l'utilisateur.
     * @param  entityType the type of objects to add, or -1
     * @param  prefix la clé de l'option.
     */
    public void expandPreviousChoice(int entityType, String prefix) {
        // A saved non-empty selection is expanded when entityType is -1 or matches the first saved
        // entity's type. With a different type, or with nothing saved and a type given, only the
        // root branch for that type is expanded. Nothing saved with type -1 expands nothing, and
        // only the first saved element's type is checked.
        try {
            boolean expand   = false;
            boolean collapse = false;

            final List<Entity> users = (List<Entity>)Options.getInstance().getOption(prefix);
            if (null != users && !users.isEmpty()) {
                if (-1 != entityType) {
                    if (users.get(0).getEntityType() == entityType) {
                        expand = true;
                    } else {
                        collapse = true;
                    }
                } else {
                    expand = true;
                }
            } else {
                if (-1 != entityType) {
                    collapse = true;
                }
            }

            if (collapse) {
                getModel().expandRoot(entityType);
            }

            if (expand) {
                getModel().expand(users);
            }
        } catch (final Throwable exception) {
            // no logging (no choices)
        }
    }
}
