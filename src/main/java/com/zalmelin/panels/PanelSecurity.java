/*
 * Shows the owner and the access profile of whatever items are selected elsewhere, and reports
 * user changes to one listener. Callers pass a selection through an update or selectMulti
 * overload. These load every profile from the proxy, sort them into the list, select the common
 * profile and show the owner, using italics when the selection mixes profiles or owners. editMode
 * is set while the panel changes the list itself, so valueChanged and notifyListener stay quiet
 * then. User changes set the modified flags and fire ACTION_EDIT_RIGHTS or ACTION_EDIT_OWNER to
 * the listener, which makeConnections sets to the linked panel when that panel is a PanelResource.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.FilteredComboBoxModel;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoProfile;
import com.zalmelin.info.InfoUser;
import com.zalmelin.list.ListSingleSelectionModel;
import com.zalmelin.list.renderers.RendererListObject;
import com.zalmelin.log.Category;
import com.zalmelin.panels.users.PanelChooseUser;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListLinkInfo;
import com.zalmelin.struct.CategoryProfileManager;
import com.zalmelin.struct.Project;
import com.zalmelin.struct.TabProfile;
import com.zalmelin.struct.selection.SelectionRights;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.FilteredComboBoxDocument;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.rmi.RemoteException;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.ComboPopup;

/**
 * PanelSecurity is the sub-panel that shows in <tt>PanelResource</tt>
 * @see com.zalmelin.panels.PanelResource
 */
public final class PanelSecurity extends PanelAde implements ActionListener, ListSelectionListener
{
  private static final long serialVersionUID = 520l;
  
  /** Logger {@link Category} */
  private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelSecurity");

  /** static labels for panel security description **/
  public static final String TYPE_PROJECT         = "LabelProfileDescriptionProject";
  /**
   * valueChanged compares the panel's label with these values: the project, configuration and link
   * labels skip the change confirmation, while any other label, such as the resource or activity
   * one, lets it ask when the client property is on.
   */
  public static final String TYPE_RESOURCE        = "LabelProfileDescriptionResource";
  public static final String TYPE_ACTIVITY        = "LabelProfileDescriptionActivity";
  public static final String TYPE_LINK            = "LabelProfileDescriptionLink";
  public static final String TYPE_CONFIGURATION   = "LabelProfileDescriptionConfiguration";

  /**
   * Holds only one listener: addActionListener replaces it rather than adding a second.
   */
  private ActionListener listener;

  private RendererListObject renderer;

  private JButton buttonOwner;
  private JList list;
  private JPanel panelProfile;
  private JPanel panelOwner;
  private JScrollPane scroll;
  private PanelLinked panelLinked;

  /**
   * Indices restored when the user refuses a profile change. They start at row 0 and are refreshed
   * after each accepted change and each update.
   */
  private int[] oldSelection = new int[] { 0 };

  /**
   * The sorted array shown in the list, which the search combo also scans by name. It stays null
   * until the first update call.
   */
  private InfoProfile[] profiles;
  /**
   * Null when the selection has no owner. getOwnerId and getOwnerName read it without a check.
   */
  private InfoUser owner;

  /**
   * Both flags are only ever set to true in this class, by user actions, never by update.
   */
  private boolean profileModified;
  private boolean ownerModified;

  /**
   * True while the panel changes the list itself, so selection events are neither confirmed nor
   * forwarded.
   */
  private boolean editMode;

  /** current label description */
  private final String labelDescription;

  public PanelSecurity(String labelDescription)
  {
    // With no linked panel, makeConnections registers no listener, so changes are never reported.
    this(null, labelDescription);
  }

  public PanelSecurity(PanelLinked taskLinkedWith, String labelDescription)
  {
    panelLinked = taskLinkedWith;
    this.labelDescription = labelDescription;
    // Runs after the fields are assigned because makeConnections reads panelLinked to choose the
    // listener.
    initialize();
  }

  private String getLabelDescription()
  {
    return labelDescription;
  }

  public void actionPerformed(ActionEvent evt)
  {
    try
    {
      showWaitCursor();
      // The identity comparison matches because getButtonOwner sets this same string literal, and
      // Java interns equal literals.
      if ("ACTION_EDIT_OWNER" == evt.getActionCommand())
      {
        chooseOwner();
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

  public void valueChanged(ListSelectionEvent evt)
  {
    // Ignores changes made by update or by the restore below, so they neither prompt nor notify.
    if (editMode) return;
    // Waits for the final selection so one click yields a single prompt and a single notification.
    if (evt.getValueIsAdjusting()) return;

    // ask for confirmation before changing the profile, restoring the previous selection on refusal
    if (     !TYPE_PROJECT      .equals(getLabelDescription())
          && !TYPE_CONFIGURATION.equals(getLabelDescription())
          && !TYPE_LINK         .equals(getLabelDescription())
          && ClientProperties.getInstance().getBoolean(ClientProperty.CONFIRM_CHANGE_PROFILE) 
          && !ask(JOptionPane.QUESTION_MESSAGE, get("MsgConfirmChangeProfile"),get("MsgTitleChangeProfile")))
    {
      // Restoring the old indices fires valueChanged again; editMode makes that nested call return
      // at once.
      editMode = true;
      try
      {
        getList().setSelectedIndices(oldSelection);
      }
      finally
      {
        editMode = false;
      }

      return;
    }

    // Remembers the accepted selection as the target for the next refusal.
    oldSelection = getList().getSelectedIndices();

    try
    {
      // Marks the profile as modified and clears the mixed-profile italics before the listener
      // hears of it.
      setProfileModified();
      notifyListener("ACTION_EDIT_RIGHTS");
    }
    catch (Exception exc)
    {
      handleException(exc);
    }
  }

  /**
   * @return the panel that contains the owner button
   */
  private JPanel getPanelOwner()
  {
    if (null == panelOwner)
    {
      JPanel panel = new JPanel();

      panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(get("column.Owner")), 
                                                         BorderFactory.createEmptyBorder(8, 12, 11, 11)));
      panel.setLayout(new BorderLayout());
      panel.add(getButtonOwner(), "Center");

      panelOwner = panel;
    }
    return panelOwner;
  }

  /**
   * @return the label for the search on profile
   */
  private JLabel getLabelSearch()
  {
    // Builds a new label on each call; getPanelProfile caches the panel that holds it.
    return new JLabel(get("column.SearchProfile"), SwingConstants.RIGHT);
  }

  /**
   * @return the combo box for the search on profile
   */
  private JComboBox getComboSearch()
  {
    // Builds a fresh combo on each call. getPanelProfile caches its result, so in practice this
    // runs once, with the profiles known at that moment.
    InfoProfile[] listeProfiles = null;

    try
    {
      listeProfiles = getProxy().getProfiles();
    }
    catch(Exception exc)
    {
      exc.printStackTrace();
      // When the proxy fails, the combo starts with no items instead of aborting panel
      // construction.
      listeProfiles = new InfoProfile[0];
    }

    // The combo holds only names. The action listener maps the chosen name back to an InfoProfile
    // by matching it against getProfiles.
    String[] items = new String[ listeProfiles.length ];

    for( int i =0; i<listeProfiles.length; i++ )
    {
      InfoProfile p = listeProfiles[i];      
      items[i] = p.getName();
    }

    final JComboBox comboProfiles = new JComboBox(items);
    // Swing's basic combo UI treats a table-cell-editor combo so arrow keys move only the popup
    // highlight. The key listener below therefore copies the highlighted value into the model
    // itself.
    comboProfiles.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
    comboProfiles.setPreferredSize( new Dimension(200, 30));

    FilteredComboBoxDocument doc = new FilteredComboBoxDocument(comboProfiles);
    final FilteredComboBoxModel model = new FilteredComboBoxModel(comboProfiles, doc);
    final JTextField text = model.getTextField();
    // The basic combo UI exposes its popup as accessible child 0; its list gives the highlighted
    // row.
    final JList comboList = ((ComboPopup)comboProfiles.getUI().getAccessibleChild(comboProfiles, 0)).getList();

    text.addKeyListener(new KeyListener()
    {
      public void keyTyped(KeyEvent k){}

      // When an arrow key is released, this pushes the highlighted popup value into the model. The
      // change flag is true only if the typed text differs from that value, and it is reset to
      // false afterwards.
      public void keyReleased(KeyEvent k) 
      {
        //TODO: checker le bon curseur
        if ((k.getKeyCode() == KeyEvent.VK_DOWN) ||
            (k.getKeyCode() == KeyEvent.VK_UP))
        {
          Object sel = comboList.getSelectedValue();
          boolean isEqual = false;

          if (sel != null)
          {
            //TODO: checker si ça fait une différence
            if (text.getText().equals(sel.toString()))
            {
              model.setChangeSelected(false);
              isEqual = true;
            }
            else
            {
              model.setChangeSelected(true);
            }

            model.setSelectedItem(sel);
            //TODO: checker si ça fait une différence
            model.forceTextChanged(isEqual);
          }

          //TODO: checker si ça fait une différence
          model.setChangeSelected(false);
        }
      }

      public void keyPressed(KeyEvent k){}
    });

    comboProfiles.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt) 
      {
        // The chosen name is the model's selected item, unless the user typed text since then, in
        // which case the raw text wins.
        FilteredComboBoxModel m = (FilteredComboBoxModel)comboProfiles.getModel();
        String s = (String)m.getSelected();
        if (m.isTextChanged()) s = text.getText();

        // JComboBox uses this command when the editor fires, for example on Enter, so the typed
        // text becomes the selection.
        if (comboProfiles.getActionCommand().equals("comboBoxEdited"))
        {
          m.setSelectedItem(s);
        }

        comboProfiles.getEditor().setItem(s);

        // Looks for the first profile whose name matches exactly. Selecting it in the list runs
        // valueChanged with editMode off, so the confirmation and ACTION_EDIT_RIGHTS follow as for
        // a click.
        final InfoProfile[] listProfiles = getProfiles();

        for (InfoProfile profile : listProfiles)
        {
          if (!profile.getName().equals(s)) continue;

          comboProfiles.hidePopup();
          
          getList().setSelectedValue(profile, true);
          
          // reset the model

          //TODO: checker si ça fait une différence
          m.setChangeSelected(true);
          // Clears the search text only after a match; an unmatched name stays in the editor.
          m.getTextField().setText("");
          
          break;
        }
      }
    });
    // The filtered model is installed last, after the listeners that read it are attached.
    comboProfiles.setModel( model );

    return comboProfiles;
  }

  /**
   * @return the panel that contains the search on profile
   */
  private JPanel getPanelSearch()
  {
    JPanel panel = new JPanel();
    panel.setLayout( new BoxLayout(panel, BoxLayout.X_AXIS) );
    panel.add(getLabelSearch());
    panel.add(Box.createHorizontalStrut(5));
    panel.add(getComboSearch());
    return panel;
  }
  
  /**
   * @return the panel that contains the scroll
   */
  private JPanel getPanelProfile()
  {
    // Cached, so the search combo and scroll are built and added only once.
    if (null == panelProfile)
    {
      JPanel panel = new JPanel();

      // A titled frame around padding of 8, 12, 11 and 11 pixels (top, left, bottom, right), the
      // same as the owner panel.
      panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(get("column.Profile")), 
                                                         BorderFactory.createEmptyBorder(8, 12, 11, 11)));
      panel.setLayout( new BorderLayout());

      Box box = Box.createVerticalBox();
      box.add( getPanelSearch() );
      box.add( Box.createVerticalStrut(10) );

      panel.add( box, BorderLayout.NORTH);
      panel.add( getScroll(), BorderLayout.CENTER);
      
      panelProfile = panel;
    }
    return panelProfile;
  }

  /**
   * Builds the panel and initializes the connections
   */
  private void initialize()
  {
    try
    {
      LOG.debug("Loading the rights panel...");

      setLayout( new BorderLayout(10, 10));

      setBorder( GuiUtil.getNewBorder() );
      // The height is fixed at 345 through preferred, minimum and maximum sizes, while the width
      // may grow beyond 565 without limit.
      final int width = 565;
      final int height = 345;
      setPreferredSize(new Dimension(width, height));
      setMinimumSize(new Dimension(width , height));
      setMaximumSize(new Dimension(Integer.MAX_VALUE, height));

      Box box = Box.createVerticalBox();
      box.add( getPanelOwner() );
      box.add( Box.createVerticalStrut(10) );

      add(box, BorderLayout.NORTH);
      add( getPanelProfile(), BorderLayout.CENTER);

      // connections
      makeConnections();

      LOG.debug("Completed.");
    }
    catch (Exception exc)
    {
      // Construction errors are reported through handleException and leave a partly built panel
      // instead of failing the constructor.
      handleException(exc);
    }
  }

  /**
   * @return the button that show the owner and open the owner selector
   */
  private JButton getButtonOwner()
  {
    if (null == buttonOwner)
    {
      buttonOwner = new JButton();
      // The command actionPerformed checks to open the owner chooser.
      buttonOwner.setActionCommand("ACTION_EDIT_OWNER");
      buttonOwner.setHorizontalAlignment(SwingConstants.LEFT);
    }

    return buttonOwner;
  }

  private void updateOwner(InfoUser infoUser, boolean differentOwners)
  {
    owner = infoUser;

    // The leading space pads the button text; with no owner, the button shows just that space.
    String name = " ";
    if (null != owner) name += owner.getName();

    // Italics mean the selection holds several owners, and only the first is shown.
    Font font = differentOwners ? DefaultFonts.italicFont : DefaultFonts.plainFont;
    getButtonOwner().setFont(font);
    getButtonOwner().setText(name); 
  }

  private void chooseOwner() throws RemoteException
  {
    PanelChooseUser pu = new PanelChooseUser(true, false);
    pu.getTreeUsers().getTreeTable().enableDefaultDoubleClick();

    // Cancelling the dialog returns without any notification.
    boolean isOK = new CustomDialog().showDialog(this, pu, false, true, get("MsgChooseUser"));
    if (!isOK)
    {
      return;
    }

    // Only the first selected index is used, as the user oid.
    final int[] indexes = pu.getSelection();

    if (indexes.length > 0)
    {
      try
      {
        // If the lookup throws IllegalArgumentException, the owner stays as it was and is not
        // marked modified, but the listener is still notified below.
        updateOwner(ClientUsersManager.getInstance().getUserInfoByOid(indexes[0]), false);

        setOwnerModified();
      }
      catch (IllegalArgumentException exc)
      {
      }
    }

    // Fires even when the dialog returned no selection.
    notifyListener("ACTION_EDIT_OWNER");
  }

  /**
   * @return the scroll that contains the list of profiles
   */
  private JScrollPane getScroll()
  {
    if (null == scroll)
    {
      scroll = new JScrollPane(getList());
    }

    return scroll;
  }

  /**
   * @return the list of profiles
   */
  private JList getList()
  {
    if (null == list)
    {
      list = new JList();
      // A single selection model, so getSelectedIndices and oldSelection hold at most one index.
      list.setSelectionModel(new ListSingleSelectionModel());
      list.setCellRenderer(getRenderer());
      // Every selection change goes through valueChanged.
      list.addListSelectionListener(this);
    }

    return list;
  }


  private InfoProfile[] getProfiles()
  {
    return profiles;
  }

  /**
   * @return the renderer of the list of profiles
   */
  private RendererListObject getRenderer()
  {
    if (null == renderer)
    {
      renderer = new RendererListObject();
    }

    return renderer;
  }

  /**
   * Make the graphic connections of this panel
   */
  private void makeConnections()
  {
    final PanelLinked panelLinked = getPanelLinked();

    // the resource panel is notified of profile and owner changes
    if (panelLinked instanceof PanelResource)
    {
      // Only a PanelResource is registered as listener; any other linked panel receives no events.
      addActionListener((PanelResource)panelLinked);
    }

    getButtonOwner().addActionListener(this);
  }

  /**
   * Refreshes the display
   */
  private void refresh()
  {
    // Invalidating the list and revalidating the scroll makes a changed renderer font or enabled
    // state show up.
    getList()      .invalidate();
    getScroll()    .revalidate();
    getScroll()    .repaint();
  }

  private void updateList()
  {
    // Sorts the shared array in place by the natural order of InfoProfile, so the combo search and
    // the list see the same order.
    Arrays.sort(getProfiles());
    getList().setListData(getProfiles());
  }

  private void update(InfoProfile[] infos, InfoProfile infoProfile, boolean allSameProfile, InfoUser infoUser, boolean allSameOwner)
  {
    // Keeps editMode on for the whole rebuild, so clearing or setting the selection fires no
    // prompt and no notification; finally resets it even if a step throws.
    editMode = true;

    try
    {
      profiles = infos;

      updateList();

      // Italic rows mean the selected items do not all share the profile shown.
      getRenderer().setItalic( !allSameProfile );

      if (null == infoProfile)
      {
        getList().clearSelection();
      }
      else
      {
        // When the list was scrolled to the top, it is scrolled one row past the selection. For
        // example, with index 10 selected, row 11 is made visible to leave context below.
        int firstIndex = getList().getFirstVisibleIndex();
        getList().setSelectedValue(infoProfile, true);
        if (firstIndex == 0)
        {
          getList().ensureIndexIsVisible(getList().getSelectedIndex() + 1);
        }
      }
      
      // The newly shown selection becomes the baseline that a refused change restores.
      oldSelection = getList().getSelectedIndices();

      updateOwner(infoUser, !allSameOwner);

      refresh();
    }
    finally
    {
      editMode = false;
    }
  }

  public void update(SelectionRights infos) throws RemoteException
  {
    // The full profile list always comes from the proxy, even when there is no selection.
    InfoProfile[] infos2 = getProxy().getProfiles();

    InfoProfile infoProfile;
    boolean allSameProfile;

    InfoUser user;
    boolean allSameOwner;
    
    // With no selection, nothing is selected, rows are plain and the owner is blank.
    if (null == infos)
    {
      infoProfile = null;
      allSameProfile = true;

      user = null;
      allSameOwner = true;
    }
    else
    {
      infoProfile = infos.getProfile();
      allSameProfile = infos.isAllSameProfile();

      user = infos.getOwner();
      allSameOwner = infos.isAllSameOwner();
    }
    
    update(infos2, infoProfile, allSameProfile, user, allSameOwner);
  }

  public void selectMulti(Project[] infos) throws RemoteException
  {
    SelectionRights sec = null;
    
    // Without a proxy, this falls back to the empty-selection display.
    if (null != getProxy())
    {
      sec = getProxy().getSecurityInfo(infos);
    }

    update(sec);
  }

  public void selectMulti(ListEntityInfo list) throws RemoteException
  {
    // A missing wrapper or inner list is shown as an empty selection.
    if ((null != list) && (null != list.getList()))
    {
      update(list.getList().getSecurityInfo());
    }
    else
    {
      update((SelectionRights)null);
    }
  }

  public void selectMulti(ListCourseInfo courses) throws RemoteException
  {
    SelectionRights sec = null;

    if ((null == courses) || (null == courses.getList()))
    {
    }
    else
    {
      sec = courses.getList().getSecurityInfo();
    }
    
    update(sec);
  }

  public void selectMulti(java.util.List list) throws RemoteException
  {
    SelectionRights sec = null;

    if (null != list && !list.isEmpty())
    {
        // The raw list is passed to the proxy as course folders; an empty list shows an empty
        // selection.
        sec = getProxy().getCourseFoldersSecurityInfo(list);
    }

    update(sec);
  }

  public void selectMulti(ListCourseInfo courses, java.util.List folders) throws RemoteException
  {
    SelectionRights sec = null;
    
    if ((null != courses) && (null != courses.getList()))
    {
      sec = courses.getList().getSecurityInfo();
    }

    if (null != folders && !folders.isEmpty())
    {
        // Combines the course rights with the folder rights; merge receives null as its first
        // argument when no courses are given.
        sec = SelectionRights.merge(sec, getProxy().getCourseFoldersSecurityInfo(folders));
    }
    
    update(sec);
  }

  public void selectMulti(ListLinkInfo links) throws RemoteException
  {
    if ((null != links) && (null != links.getList()))
    {
      update(links.getList().getSecurityInfo());
    }
    else
    {
      update((SelectionRights)null);
    }
  }

  /**
   * Enables only the list and owner button; the search combo is left as it is.
   */
  public void setEnabled(boolean enabled) 
  {
    getList()      .setEnabled(enabled);
    getButtonOwner().setEnabled(enabled);
    
    refresh();
  }  

  public int getProfile()
  {
    // Unlike getProfileName, expects a profile to be selected.
    return ((InfoProfile)getList().getSelectedValue()).getId();
  }

  public String getProfileName()
  {
    final InfoProfile profile = (InfoProfile)getList().getSelectedValue();
    return (null == profile) ? null : profile.getName();
  }

  public int getOwnerId()
  {
    // Requires an owner to have been set by update or chooseOwner.
    return owner.getUserId();
  }

  public String getOwnerName()
  {
    return owner.getName();
  }

  public boolean isProfileModified()
  {
    return profileModified;
  }

  public boolean isOwnerModified()
  {
    return ownerModified;
  }

  private void setOwnerModified()
  {
    ownerModified = true;
  }

  private void setProfileModified()
  {
    profileModified = true;
    // A profile chosen by hand applies to every item, so the mixed-profile italics no longer hold.
    getRenderer().setItalic(false);
    
    refresh();
  }

  protected PanelLinked getPanelLinked()
  {
    return panelLinked;
  }

  private TabProfile getTabProfile()
  {
    if (getPanelLinked() instanceof PanelResource)
    {
      PanelResource panel = (PanelResource)getPanelLinked();
      CategoryProfileManager manager = new CategoryProfileManager();
      // Looks up the TabProfile under key TAB_TF for the linked resource panel's categories; it
      // returns null for any other linked panel.
      return manager.getTabProfile(panel.getCategoryIds(), "TAB_TF");
    }
    
    return null;
  }

  public void updateSubPanels()
  {
    try 
    {
      TabProfile tabProfile = getTabProfile();

      if (getPanelLinked() instanceof PanelResource)
      {
        PanelResource panel = (PanelResource)getPanelLinked();

        // Rebuilds the layout from the cached owner and profile panels, so their contents and
        // state survive.
        removeAll();

        Box box = Box.createVerticalBox();
        box.add(getPanelOwner());
        box.add(Box.createVerticalStrut(10));

        add(box, BorderLayout.NORTH);
        add(getPanelProfile(), BorderLayout.CENTER);		            
        
        final boolean enabled;
        
        // With no selection, editing is disabled. Otherwise the tab profile decides from this
        // panel's id and the resource panel's project.
        if (  (null == panel.getSelection()) 
           || (0 == panel.getSelection().size()))
        {
          enabled = false;
        } 
        else 
        {  enabled = tabProfile.isEnable(getId(), panel.getProject()); } 
        
        getList().setEnabled(enabled);
        getButtonOwner().setEnabled(enabled);
      }
    }
    catch (Exception exc)
    {
      handleException(exc);
    }
  }
  
  public void addActionListener(ActionListener l) 
  {
    listener = l;
  }

  private void notifyListener(String string)
  {
    // Stays silent while editMode is set or when no listener is registered.
    if (!editMode && null != listener)
    {        
      listener.actionPerformed(
        new ActionEvent(
          this,
          ActionEvent.ACTION_PERFORMED,
          string));   
    }
  }
}
