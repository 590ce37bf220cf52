/*
 * Shows one checkable line per reference permission for a set of users, and lets the user toggle
 * lines one by one or all at once through two HTML links. select loads the state: it tallies how
 * many of the given users hold each permission, marks a line selected when any of them does and
 * semi-selected when only some do, then sorts and displays the lines and clears the modified flag.
 * Toggling raises modified and notifies registered ActionListeners with the command
 * ACTION_CHANGE_PERMISSION. commitLastChanges writes each non-italic line back to the
 * AllPermissions object, adding or removing that permission for every user, so select must have
 * run first.
 */
package com.zalmelin.panels.users;

import com.zalmelin.collections.IntHashMap;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoPermission;
import com.zalmelin.list.checklist.CheckListRenderer;
import com.zalmelin.modules.Modules;
import com.zalmelin.server.AllPermissions;
import com.zalmelin.server.Permission;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Panel de choix des permissions des utilisateurs.
 * Ce panel comporte:
 * <ul>
 *   <li>une liste de permissions à cocher</li>
 *   <li>deux liens "tout cocher"/"tout décocher"</li>
 * </ul>
 */
public final class PanelChoosePermissions extends PanelAde
   {
    private static final long serialVersionUID = 520L;

    /**
     * Indique que les groupes on été modifiés et que le nouveau paramètrage doit être envoyé à la base de données.
     */
    private boolean modified;

    /**
     * Accès à toutes les permissions.
     */
    private AllPermissions allPermissions;

    /**
     * Identifiers d'utilisateurs sur lesquels les permissions sont appliquées.
     */
    private int[] userOids;

    /**
     * Vecteur des permissions dans la liste.
     */
    private Vector listData;

    /**
     * Clicks toggle a line's checkbox through the mouse listener added in getList, not through
     * list selection.
     */
    private JList list;
    private JScrollPane scroll;
    /**
     * The link panes for select-all and unselect-all. Each is built once and carries its own
     * hyperlink listener.
     */
    private JEditorPane selectAll;
    private JEditorPane unselectAll;

    /**
     * Construit un Panel ChoosePermissions.
     */
    public PanelChoosePermissions()
       {
        super();
        initialize();
        makeConnections();
       }

    private void initialize()
       {
        setBorder(GuiUtil.getNewBorder());
        setLayout(new BorderLayout());
        add(getScroll(), BorderLayout.CENTER);
        add(getLinks(), BorderLayout.SOUTH);
       }

    /**
     * Création du panel de liens <i>Ajouter tout/Supprimer tout</i>.
     * @return JPanel
     */
    public JPanel getLinks() /*  $JL-SIMPLE_GETTER$  */
       {
        // Builds a new panel on every call around the cached link panes, with select-all on the
        // left and unselect-all on the right.
        final JPanel panelLink = new JPanel();
        panelLink.setLayout(new BorderLayout());
        panelLink.add(getSelectAll(), BorderLayout.WEST);
        panelLink.add(getUnselectAll(), BorderLayout.EAST);
        return panelLink;
       }

    private JEditorPane getSelectAll() /*  $JL-SIMPLE_GETTER$  */
       {
        if (null == selectAll)
           {
            selectAll = new JEditorPane();
            selectAll.setContentType("text/html");
            // The empty href only makes the text a link. Activating it is what counts, and its
            // target is never used.
            selectAll.setText("<a href=\"\">" + get("selectAll") + "</a>");
            // JEditorPane sends hyperlink events only while it is not editable, so this is what
            // makes the link clickable.
            selectAll.setEditable(false);
            selectAll.setOpaque(false);
            selectAll.setBorder(null);
            selectAll.addHyperlinkListener(new HyperlinkListener()
                
                {
                public void hyperlinkUpdate(final HyperlinkEvent hle)
                   {
                    // Only ACTIVATED, which is a click, counts. ENTERED and EXITED events from
                    // hovering are ignored.
                    if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                       {
                        setAllSelected(true);
                       }
                   }
                });
           }

        return selectAll;
       }

    private JEditorPane getUnselectAll() /*  $JL-SIMPLE_GETTER$  */
       {
        if (null == unselectAll)
           {
            unselectAll = new JEditorPane();
            unselectAll.setContentType("text/html");
            unselectAll.setText("<a href=\"\">" + get("unselectAll") + "</a>");
            unselectAll.setEditable(false);
            unselectAll.setOpaque(false);
            unselectAll.setBorder(null);
            unselectAll.addHyperlinkListener(new HyperlinkListener()
                
                {
                public void hyperlinkUpdate(final HyperlinkEvent hle)
                   {
                    // Same filter as the select-all link, but this one clears every line.
                    if (hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                       {
                        setAllSelected(false);
                       }
                   }
                });
           }

        return unselectAll;
       }

    /**
     * Sets every line to the given state, including lines already in that state.
     */
    private void setAllSelected(final boolean select)
       {
        PermissionLine line;
        final Iterator iter = listData.iterator();

        while (iter.hasNext())
           {
            line = (PermissionLine) iter.next();

            // modified turns true only when at least one line actually changes. For example,
            // select-all on a list that is already fully checked leaves it false, and a flag that
            // is already true is never reset here.
            if (!modified)
               {
                if (select != line.isSelected())
                   {
                    modified = true;
                   }
               }

            line.setSelected(select);
           }

        // Listeners are notified even when no line changed.
        fireActionPerformed(
           new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "ACTION_CHANGE_PERMISSION"));
        // The lines were changed in place, so the list is repainted to show the new checkbox
        // states.
        getList().repaint();
       }

    /**
     * No connections are made here. The list's mouse listener is attached when getList builds the
     * list.
     */
    private void makeConnections()
       {
       }

    // ```````````````````````````````````````````````````````````````````````````````````````````
    // >>                                    REGION : Actions                                  <<
    // ```````````````````````````````````````````````````````````````````````````````````````````

    /**
     * Envoyé par la fenêtre parente pour enregistrer les modifications et fermer l'arbre courant.
     */
    public void commitLastChanges()
       {
        if (isModified())
           {
            // Only non-italic lines are written back; see getModifiedSelection.
            final PermissionLine[] modified = getModifiedSelection();
            PermissionLine line;

            for (int line_i = 0; line_i < modified.length; line_i++)
               {
                line = modified[line_i];

                // Each line is applied to every user. With three users and a selected line,
                // addPermission runs three times with the same permission.
                for (int user_i = 0; user_i < userOids.length; user_i++)
                   {
                    // The line's current checkbox state decides between adding and removing.
                    if (line.isSelected())
                       {
                        getAllPermissions().addPermission(line.getInfo().getPermission(),
                           userOids[user_i]);
                       }
                    else
                       {
                        getAllPermissions().removePermission(line.getInfo().getPermission(),
                           userOids[user_i]);
                       }
                   }
               }
           }
       }

    /**
     * Renvoie l'accès à toutes les permissions.
     * @return AllPermissions
     */
    public AllPermissions getAllPermissions()
       {
        return allPermissions;
       }

    /**
     * Remplit la liste avec les permissions des utilisateurs donnés.
     * @param allPermissions all permissions
     * @param userOids ids of users
     * @param available est ce que l'interface doit pouvoir être agie ?
     */
    public void select(final AllPermissions allPermissions, final int[] userOids,
       final boolean available)
       {
        // Both arguments are kept as given and are used later by commitLastChanges.
        this.allPermissions = allPermissions;
        this.userOids = userOids;

        // Replaced on every call, so lines from a previous selection are dropped.
        listData = new Vector();

        Permission perm;
        String label;
        boolean selected;
        boolean semiSelected;

        final int nbUsers = userOids.length;

        // With no users, no line is built and the list ends up empty.
        if (0 < nbUsers)
           {
            final IntHashMap permissionsPerUser = new IntHashMap();
            Permission[] permissions;
            int count;

            for (int i = 0; i < nbUsers; i++)
               {
                permissions = allPermissions.getPermissions(userOids[i]);

                for (int j = 0; j < permissions.length; j++)
                   {
                    // Each permission held by a user is added with weight 1, building the
                    // per-permission tally read back below.
                    permissionsPerUser.add(permissions[j], 1);
                   }
               }

            final Permission[] refPermissions = allPermissions.getRefPermissions();

            for (int i = 0; i < refPermissions.length; i++)
               {
                perm = refPermissions[i];

                // PROJECTS_CREATE_TIMEFRAME is listed only when the STANDARD_GRIDS module is
                // configured. Every other reference permission always appears.
                if ((Permission.PROJECTS_CREATE_TIMEFRAME != perm)
                   || ConfigManager.getInstance().hasModule(Modules.STANDARD_GRIDS))
                   {
                    label = perm.getLabel();

                    // A label that begins with $ is a resource key: the rest of the string is
                    // looked up through get.
                    if (label.startsWith("$"))
                       {
                        label = get(label.substring(1));
                       }

                    count = permissionsPerUser.get(perm);
                    // Example with 4 users: a tally of 0 gives an unchecked line, 2 gives a
                    // checked and semi-selected line, and 4 gives a checked line that is not
                    // semi-selected.
                    selected = (0 < count);
                    semiSelected = ((0 < count) && (count != nbUsers));
                    listData.add(
                       new PermissionLine(new InfoPermission(label, perm, semiSelected), selected));
                   }
               }
           }

        // Disabling the list also makes its mouse listener ignore clicks, because that listener
        // checks isEnabled.
        getList().setEnabled(available);
        getSelectAll().setEnabled(available);
        getUnselectAll().setEnabled(available);

        // Lines are sorted by their natural ordering before display, so PermissionLine has to be
        // Comparable or this throws ClassCastException.
        Collections.sort(listData);
        getList().setListData(listData);
        // Loading the state is not a change, so the flag is cleared last.
        modified = false;
       }

    // ```````````````````````````````````````````````````````````````````````````````````````````
    // >>                                  REGION : Composants                                 <<
    // ```````````````````````````````````````````````````````````````````````````````````````````

    /**
     * Rend le composant de scrolling du Panel
     * @return JScrollPane
     */
    public JScrollPane getScroll() /*  $JL-SIMPLE_GETTER$  */
       {
        if (null == scroll)
           {
            scroll = new JScrollPane(getList());
           }

        return scroll;
       }

    private JList getList() /*  $JL-SIMPLE_GETTER$  */
       {
        if (null == list)
           {
            list = new JList();
            list.setBorder(new EmptyBorder(0, 5, 0, 0));
            list.setCellRenderer(new CheckListRenderer());
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.addMouseListener(new MouseAdapter()
                
                {
                public void mouseReleased(final MouseEvent e)
                   {
                    if (getList().isEnabled())
                       {
                        modified = true;
                        // locationToIndex returns the nearest cell even for a point below the last
                        // row, and -1 on an empty list, so the bounds check confirms the click
                        // fell inside the cell.
                        final int index = list.locationToIndex(e.getPoint());

                        if ((-1 != index) && list.getCellBounds(index, index).contains(e.getPoint()))
                           {
                            final PermissionLine line =
                               (PermissionLine) list.getModel().getElementAt(index);
                            line.setSelected(!line.isSelected());
                            // Clearing italic puts this line into getModifiedSelection, so
                            // commitLastChanges will write it.
                            line.setItalic(false);

                            // Dessiner le line modifié pour représenter le changement de couleur.
                            final Rectangle rect = list.getCellBounds(index, index);
                            list.repaint(rect);
                            // The panel, not the list, is the source. fireActionPerformed rebuilds
                            // the event with this panel as its source in any case.
                            fireActionPerformed(new ActionEvent(PanelChoosePermissions.this,
                                  ActionEvent.ACTION_PERFORMED, "ACTION_CHANGE_PERMISSION"));
                           }
                       }
                   }
                });
           }

        return list;
       }

    // ```````````````````````````````````````````````````````````````````````````````````````````
    // >>                            REGION : Réponses aux actions                             <<
    // ```````````````````````````````````````````````````````````````````````````````````````````

    /**
     * Indique que les groupes on été modifiés et que le nouveau paramètrage doit être envoyé à la base de données.
     * @return boolean
     */
    public boolean isModified() /*  $JL-SIMPLE_GETTER$  */
       {
        return modified;
       }

    /**
     * Renvoie les lignes qui ont été modifiées pendant la selection.
     * @return PermissionLine[]
     */
    public PermissionLine[] getModifiedSelection()
       {
        // Collects the lines that are not marked italic, in list order.
        final List selectionList = new ArrayList();

        for (int i = 0, n = listData.size(); i < n; i++)
           {
            if (!((PermissionLine) listData.get(i)).isItalic())
               {
                selectionList.add(listData.get(i));
               }
           }

        // The array is empty when every line is italic.
        final PermissionLine[] selectionArray = new PermissionLine[selectionList.size()];
        selectionList.toArray(selectionArray);

        return selectionArray;
       }

    // ```````````````````````````````````````````````````````````````````````````````````````````
    // >>                                   REGION : Listeners                                 <<
    // ```````````````````````````````````````````````````````````````````````````````````````````

    protected void fireActionPerformed(final ActionEvent evt)
       {
        final Object[] listeners = listenerList.getListenerList();
        ActionEvent e = null;

        // listenerList stores alternating class and listener entries, so stepping backward by two
        // visits listeners from the last added to the first.
        for (int i = listeners.length - 2; i >= 0; i -= 2)
           {
            if (listeners[i] == ActionListener.class)
               {
                // One event is built on demand and shared by all ActionListeners. None is built
                // when no ActionListener is registered.
                if (e == null)
                   {
                    final String actionCommand = evt.getActionCommand();
                    // Copies the command and modifiers of the given event, but always uses this
                    // panel as the source.
                    e =
                       new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand,
                             evt.getModifiers());
                   }

                ((ActionListener) listeners[i + 1]).actionPerformed(e);
               }
           }
       }

    /**
     * @param listener ActionListener
     */
    public void addActionListener(final ActionListener listener)
       {
        // Listeners registered here receive ACTION_CHANGE_PERMISSION after any toggle.
        listenerList.add(ActionListener.class, listener);
       }

    /**
     * @param listener ActionListener
     */
    public void removeActionListener(final ActionListener listener)
       {
        listenerList.remove(ActionListener.class, listener);
       }
   }
