/*
 * Shows a tree of users inside a bordered panel, with a small button in the scroll pane's
 * upper-right corner that opens column settings for the tree. The tree and the button are each
 * built on first access and reused afterwards, so every public method works on the same TreeAdmin
 * instance. Nearly all public methods pass straight through to that tree, its model or its tree
 * table. The button's action command is the only event the panel handles itself, and any failure
 * while handling it goes to handleException.
 */
package com.zalmelin.panels.users;

import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.panels.PanelColumns;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Field;
import com.zalmelin.tree.admin.NodeAdmin;
import com.zalmelin.tree.admin.NodeAdminFolder;
import com.zalmelin.tree.admin.SelectionAdmin;
import com.zalmelin.tree.admin.TreeAdmin;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel contenant l'arbre de sélection d'utilisateurs.
 */
public final class PanelChooseAdmin extends PanelAde implements ActionListener
   {
    private static final long serialVersionUID = 520L;
    /**
     * Created on the first call to getTreeAdmin and never replaced, so listeners and the selection
     * mode set through this panel stay attached to the tree that is shown.
     */
    private TreeAdmin treeUsers;
    /**
     * Built on first use by getButtonExpert and given the action command that actionPerformed
     * tests for.
     */
    private JButton buttonExpert;

    /**
     * Construit un PanelChooseAdmin.
     */
    public PanelChooseAdmin()
       {
        super();
        initialize();
        makeConnections();
       }

    private void initialize()
       {
        setBorder(GuiUtil.getNewBorder());
        setLayout(new BorderLayout());
        add(getTreeAdmin(), BorderLayout.CENTER);
        // The corner button is placed in the tree's own scroll pane rather than in this panel's
        // layout.
        getTreeAdmin().getScroll().setCorner(JScrollPane.UPPER_RIGHT_CORNER, getButtonExpert());
        // With the vertical bar always shown, the right-hand column that holds the upper-right
        // corner stays in place, so the button does not vanish when the whole tree fits in view.
        getTreeAdmin().getScroll().setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
       }

    private void makeConnections()
       {
        // This panel is the button's only listener here, so a click ends up in actionPerformed.
        getButtonExpert().addActionListener(this);
       }

    /**
     * Renvoie l'arbre qui contient les classes et les personnes.
     * @return TreeAdmin, arbre des classes et les personnes
     */
    public TreeAdmin getTreeAdmin() /*  $JL-SIMPLE_GETTER$  */
       {
        if (null == treeUsers)
           {
            treeUsers = new TreeAdmin();
           }

        return treeUsers;
       }

    /**
     * Capture les events de boutons et les traite.
     * @param e ActionEvent
     */
    public void actionPerformed(final ActionEvent e)
       {
        try
           {
            // Compares strings by reference. It matches because getButtonExpert assigns the same
            // literal, and identical Java string literals share one interned instance. Any other
            // command is ignored.
            if ("ACTION_EDIT_COLUMNS" == e.getActionCommand())
               {
                setExpertMode();
               }
           }
        catch (final Throwable thr)
           {
            // Remote and SQL failures from setExpertMode, and any other Throwable, are reported
            // here instead of propagating into the Swing event thread.
            handleException(thr);
           }
       }

    // ```````````````````````````````````````````````````````````````````````````````````````````
    // >>                        REGION : réponse aux évènements                               <<
    // ```````````````````````````````````````````````````````````````````````````````````````````

    /**
     * Modification/lecture des propriétés d'affichages.
     * @exception RemoteException si erreur distante
     * @exception SQLException si erreur de base de données
     */
    private void setExpertMode()
       throws RemoteException, SQLException
       {
        // User fields are fetched again on each click, and a RemoteException or SQLException from
        // this call reaches actionPerformed.
        final Field[] fields = new FieldsManager().getUserFields();
        // Hands this panel, the tree model, the user fields and the COLUMNS_WORKFLOW_USERS
        // property key to PanelColumns, which does the column editing.
        PanelColumns.setExpertMode(this, getTreeAdmin().getModel(), fields,
           ClientProperty.COLUMNS_WORKFLOW_USERS);
       }

    // ```````````````````````````````````````````````````````````````````````````````````````````
    // >>                    REGION : délégations sur le modèle (TreeModelAdmin)               <<
    // ```````````````````````````````````````````````````````````````````````````````````````````

    /**
     * Renvoie infos sur la selection.
     * @return SelectionAdmin
     */
    public SelectionAdmin getSelection() /*  $JL-SIMPLE_GETTER$  */
       {
        return getTreeAdmin().getSelection();
       }

    private JButton getButtonExpert() /*  $JL-SIMPLE_GETTER$  */
       {
        if (null == buttonExpert)
           {
            buttonExpert = new JButton();
            // Must stay identical to the literal tested in actionPerformed, because that test
            // compares references.
            buttonExpert.setActionCommand("ACTION_EDIT_COLUMNS");
            buttonExpert.setBorderPainted(false);
            // The tooltip and icon are set through the PanelAde helpers from the key "Expert" and
            // the image name.
            setTip(buttonExpert, "Expert");
            setIcon(buttonExpert, "columns.gif");
           }

        return buttonExpert;
       }

    /**
     * Passes the change to the model overload that matches the node type. A node that is neither a
     * NodeAdmin nor a NodeAdminFolder is left unchanged.
     */
    public void refreshTree(final TreeNode node, final Field field, final Object value)
       {
        if (node instanceof NodeAdmin)
           {
            getTreeAdmin().getModel().setField(field, value, (NodeAdmin) node);
           }
        else if (node instanceof NodeAdminFolder)
           {
            getTreeAdmin().getModel().setField(field, value, (NodeAdminFolder) node);
           }
       }

    /**
     * @param mode int
     */
    public void setSelectionMode(final int mode)
       {
        getTreeAdmin().setSelectionMode(mode);
       }

    /**
     * @param listener TreeSelectionListener
     */
    public void addTreeSelectionListener(final TreeSelectionListener listener)
       {
        getTreeAdmin().addTreeSelectionListener(listener);
       }

    /**
     * @return boolean
     */
    public boolean refreshCache()
       {
        return getTreeAdmin().getModel().refreshCache();
       }

    /**
     * @param property ClientProperty
     * @exception RemoteException erreur distante
     * @exception SQLException erreur de base de données
     */
    public void saveColumnsIfNecessary(final ClientProperty property)
       throws RemoteException, SQLException
       {
        getTreeAdmin().saveColumnsIfNecessary(property);
       }

    public void refresh()
       {
        getTreeAdmin().getTreeTable().refresh();
       }

    /**
     * @param notifyListeners boolean
     */
    public void update(final boolean notifyListeners)
       {
        // Stored expansion states are cleared first, and then the model is asked to update, with
        // notifyListeners passed through.
        getTreeAdmin().getTreeTable().clearExpandStates();
        getTreeAdmin().getModel().update(notifyListeners);
       }

    /**
     * @param expandList int[]
     * @return boolean
     */
    public boolean select(final int[] expandList)
       {
        // Returns the model's result directly. This panel keeps no copy of the expand list.
        return getTreeAdmin().getModel().select(expandList);
       }

    public void showLastSelected()
       {
        getTreeAdmin().getTreeTable().showLastSelected();
       }

    /**
     * @return boolean
     */
    public boolean isUpdating()
       {
        return getTreeAdmin().getModel().isUpdating();
       }

    /**
     * @return boolean
     */
    public boolean isExpanding()
       {
        return getTreeAdmin().getModel().isExpanding();
       }

    /**
     * @param col Field
     * @return boolean
     */
    public boolean isDisplay(final Field col)
       {
        return getTreeAdmin().getModel().isDisplay(col);
       }

    /**
     * @return TreePath[]
     */
    public TreePath[] getSelectionPaths()
       {
        return getTreeAdmin().getTree().getSelectionPaths();
       }
   }
