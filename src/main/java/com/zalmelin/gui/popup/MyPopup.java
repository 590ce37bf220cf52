package com.zalmelin.gui.popup;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.log.Category;
import com.zalmelin.panels.AdeConst;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.configurations.ConfigurationsManager;
import com.zalmelin.widgets.Context;
import com.zalmelin.windowmanager.PanelGUI;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jdom.Element;

/**
   <p>Utility class used to build contextual popup menus on different client panels.</p>
   
   <p>Available options are to add icons to menu buttons, buttons grouping in submenus,
   (re)arrange menubuttons with a popup.xml file (see resources directory), and of course
   manage menu button disabling/enabling according to context.</p>
   <p>To avoid ListLockable or Configuration manipulation in ActionListener parent component, menu button can
   receive a similar parameter, which can be a List or Configuration array.</p>
   
   <pre>
   MyPopup popup = new MyPopup(listener);
   popup.add(MyPopup.ITEM_EVENT_MODIFY, getButton().isEnabled(), null);
   popup.add(MyPopup.ITEM_DEACTIVATE_LINK, true, linkName);
   popup.addSeparator();
   popup.show(container, x, y);
   </pre>
   
   <p>or</p>
      
   <pre>
   MyPopup popup = new MyPopup(listener);
   popup.parse("res/popup.xml", selection);
   popup.show(container, x, y);
   </pre>
     
   @see PopupSelection
*/

public final class MyPopup implements AdeConst {
  private static final Category LOG = Category.getInstance("com.zalmelin.gui.popup.MyPopup");
  
  /** JPopupMenu displayed. */
  private final JPopupMenu menu;
  
  /** Parameter, a List or Configuration, for each menu items. */
  private final Map objectsByItem;
  private final ActionListener listener;
  private final ActionManager manager;
  private final Map categoryItems;
  
  private static final String NO_ICON = null;
  private static final String EMPTY_ICON = "res/empty.gif";
  private static final String ADD_ICON = "res/add.gif";
  private static final String REMOVE_ICON = "res/remove.gif";
  private static final String EDIT_ICON = "res/edit.gif";
  /** Utility class to define default menu items. */
  private static class Def {
    /** Listener callback name. */
    public String action;
    
    /** Button label / i18n key. */
    public String label;
    
    /** Icon URL. */
    public String icon;
    
    private Def(String action, String label, String icon) {
      this.action = action;
      this.label  = label;
      this.icon   = icon;
    }
  }
  
  /** Default popup item: unschedule courses events. */
  public static final Def ITEM_UNSCHEDULE_COURSES_EVENTS =
    new Def("ACTION_UNSCHEDULE_COURSES_EVENTS", "tip.unschedule", "res/redStop.gif");
  
  /** Default popup item: show notes. */
  public static final Def ITEM_SHOW_NOTES =
    new Def("ACTION_SHOW_NOTES", "LabelShowNotes", "res/notesBig.gif");
  
  /** Default popup item: show selected participants courses. */
  public static final Def ITEM_SHOW_COURSES_SELECTED =
    new Def("ACTION_SHOW_COURSES_SELECTED", "tip.selectSelectedCourses", "res/courses.gif");
  
  /** Default popup item: delete link. */
  public static final Def ITEM_DELETE_LINK =
    new Def("ACTION_DELETE_LINK", "LabelDeleteLink", "res/delete.gif");
  
  /** Default popup item: edit link. */
  public static final Def ITEM_EDIT_LINK =
    new Def("ACTION_EDIT_LINK", "LabelEditLink", EDIT_ICON);
  
  /** Default popup item: activate link. */
  public static final Def ITEM_ACTIVATE_LINK =
    new Def("ACTION_ACTIVATE_LINK", "LabelActivateLink", "res/activate.gif");
  
  /** Default popup item: deactivate link. */
  public static final Def ITEM_DEACTIVATE_LINK =
    new Def("ACTION_DEACTIVATE_LINK", "LabelDeactivateLink", "res/deactivate.gif");
  
  /** Default popup item: create alternatives set. */
  public static final Def ITEM_CREATE_NSD =
    new Def("ACTION_CREATE_NSD", "LabelCreateNsd", "res/nsd.gif");
  
  /** Default popup item: create ordered sequence automatic constraints. */
  public static final Def ITEM_CREATE_SEQUENCE =
    new Def("ACTION_CREATE_SEQUENCE", "LabelCreateSequence", "res/sequence.gif");
  public static final Def ITEM_CREATE_REVERSE_SEQUENCE =
    new Def("ACTION_CREATE_REVERSE_SEQUENCE", "LabelCreateSequence", "res/reverseSequence.gif");
  
  /** Default popup item: create consecutive days automatic constraints. */
  public static final Def ITEM_CREATE_CONSECUTIVE =
    new Def("ACTION_CREATE_CONSECUTIVE", "LabelCreateConsecutive", "res/consecutive.gif");
  
  /** Default popup item: ADE resources module. */
  public static final Def ITEM_SHOW_RESOURCE =
    new Def("ACTION_SHOW_RESOURCE", "tip.participants", "res/resources.gif");
  
  /** Default popup item: add. */
  public static final Def ITEM_ADD    =
    new Def("ACTION_ADD", "tip.Add", ADD_ICON);
    
  /** Default popup item: remove. */
  public static final Def ITEM_REMOVE =
    new Def("ACTION_REMOVE", "tip.Remove", REMOVE_ICON);
  
  /** Default popup item: set quantity. */
  public static final Def ITEM_SET_QUANTITY =
    new Def("ACTION_SET_QUANTITY", "tip.SetQuantity", EMPTY_ICON);
    
  /** Default popup item: move event. */
  public static final Def ITEM_PLACE_EVENT =
    new Def("ACTION_PLACE_EVENT", "LabelPlaceEvent", "res/datepicker.gif");
  
  /** Default popup item: add session. */
  public static final Def ITEM_SESSION_ADD    =
    new Def("ACTION_SESSION_ADD", "LabelSessionsAdd", NO_ICON);
  
  /** Default popup item: modify session. */
  public static final Def ITEM_SESSION_MODIFY =
    new Def("ACTION_SESSION_MODIFY", "LabelSessionsModify", NO_ICON);
  
  /** Default popup item: delete session. */
  public static final Def ITEM_SESSION_DELETE =
    new Def("ACTION_SESSION_DELETE", "LabelSessionsDelete", NO_ICON);
  
  /** Default popup item: extract selected sessions. */
  public static final Def ITEM_SESSION_EXTRACT_ONLY =
    new Def("ACTION_SESSION_EXTRACT_ONLY", "LabelSessionsExtractOnly", NO_ICON);
  
  /** Default popup item: extract and sort selected sessions. */
  public static final Def ITEM_SESSION_EXTRACT_AND_SORT =
    new Def("ACTION_SESSION_EXTRACT_AND_SORT", "LabelSessionsExtractAndSort", NO_ICON);
  
  /** Default popup item: add repetition. */
  public static final Def ITEM_REPETITION_ADD    =
    new Def("ACTION_REPETITION_ADD", "LabelRepetitionsAdd", NO_ICON);
  
  /** Default popup item: delete repetition. */
  public static final Def ITEM_REPETITION_DELETE =
    new Def("ACTION_REPETITION_DELETE", "LabelRepetitionsDelete", NO_ICON);
  
  /** Default popup item: extract selected repetitions. */
  public static final Def ITEM_REPETITION_EXTRACT_ONLY =
    new Def("ACTION_REPETITION_EXTRACT_ONLY", "LabelRepetitionsExtractOnly", NO_ICON);
  
  /** Default popup item: extract and sort selected repetitions. */
  public static final Def ITEM_REPETITION_EXTRACT_AND_SORT =
    new Def("ACTION_REPETITION_EXTRACT_AND_SORT",
                               "LabelRepetitionsExtractAndSort", NO_ICON);
  
  /** Default popup item: add alternative event. */
  public static final Def ITEM_EVENT_ADD      =
    new Def("ACTION_EVENT_ADD", "LabelEventsAdd", NO_ICON);
  
  /** Default popup item: copy event. */
  public static final Def ITEM_EVENT_COPY     =
    new Def("ACTION_EVENT_COPY", "LabelEventsCopy", NO_ICON);
  
  /** Default popup item: modify event. */
  public static final Def ITEM_EVENT_MODIFY   =
    new Def("ACTION_EVENT_MODIFY", "LabelEventsModify", NO_ICON);
  
  /** Default popup item: delete event. */
  public static final Def ITEM_EVENT_DELETE   =
    new Def("ACTION_EVENT_DELETE", "LabelEventsDelete", NO_ICON);
  
  /** Default popup item: extract selected events. */
  public static final Def ITEM_EVENT_EXTRACT_ONLY =
    new Def("ACTION_EVENT_EXTRACT_ONLY", "LabelEventsExtractOnly", NO_ICON);
  
  /** Default popup item: extract and sort selected events. */
  public static final Def ITEM_EVENT_EXTRACT_AND_SORT =
    new Def("ACTION_EVENT_EXTRACT_AND_SORT", "LabelEventsExtractAndSort", NO_ICON);
  
  /** Default popup item: show event timetable. */
  public static final Def ITEM_SHOW_EVENT = new Def("ACTION_SHOW_EVENT", "tip.Timetable", "res/et.gif");
  
  /** Default popup item: show event's URL. */
  public static final Def ITEM_SHOW_URL =
    new Def("ACTION_SHOW_URL", "LabelIntranet", "res/web.gif");
  
  /** Default popup item: send event's informations mail. */
  public static final Def ITEM_SEND_EVENT_MAIL =
    new Def("ACTION_SEND_EVENT_MAIL", "checkMail", "res/sendmail.gif");
    
  /** Default popup item: export selected events to calendar. */
  public static final Def ITEM_EVENT_EXPORT_CALENDAR =
    new Def("ACTION_EVENT_EXPORT_CALENDAR", "LabelExportCalendar", "res/sendmail.gif");
  
  /** Default popup item: unlock position and resources. */
  public static final Def ITEM_UNLOCKCURRENT_POSITION_RESOURCES =
    new Def("ACTION_UNLOCKCURRENT_POSITION_RESOURCES",
                               "LabelUnlockEventPosition", "res/unlock.gif");
  
  /** Default popup item: unlock resources. */
  public static final Def ITEM_UNLOCKCURRENT_RESOURCES =
    new Def("ACTION_UNLOCKCURRENT_RESOURCES",
                               "LabelUnlockEventResources", "res/unlock.gif");
  
  /** Default popup item: unlock position. */
  public static final Def ITEM_UNLOCKCURRENT_POSITION =
    new Def("ACTION_UNLOCKCURRENT_POSITION",
                               "LabelUnlockEventPositionOnly", "res/unlock.gif");
  
  /** Default popup item: unactive event (keep resources). */
  public static final Def ITEM_UNACTIVE_KEEP_RESOURCES =
    new Def("ACTION_UNACTIVE_KEEP_RESOURCES",
                               "LabelUnactiveKeepResources", "res/lock.gif");
                               
  /** Default popup item: reactive event (keep resources). */
  public static final Def ITEM_REACTIVE_KEEP_RESOURCES =
    new Def("ACTION_REACTIVE_KEEP_RESOURCES",
                               "LabelReactiveKeepResources", "res/unlock.gif");
    
  /** Default popup item: lock resources. */
  public static final Def ITEM_LOCKCURRENT_RESOURCES =
    new Def("ACTION_LOCKCURRENT_RESOURCES",
                               "LabelLockEventResources", "res/lock.gif");
  
  /** Default popup item: lock position. */
  public static final Def ITEM_LOCKCURRENT_POSITION =
    new Def("ACTION_LOCKCURRENT_POSITION",
                               "LabelLockEventPosition", "res/lock.gif");
  
  /** Default popup item: lock position. */
  public static final Def ITEM_LOCK_POSITION =
    new Def("ACTION_LOCK_POSITION", "LabelLockPosition", NO_ICON);
  
  /** Default popup item: lock resources. */
  public static final Def ITEM_LOCK_RESOURCES =
    new Def("ACTION_LOCK_RESOURCES", "LabelLockResources", NO_ICON);
  
  /** Default popup item: unlock position. */
  public static final Def ITEM_UNLOCK_POSITION =
    new Def("ACTION_UNLOCK_POSITION", "LabelUnlockPosition", NO_ICON);
  
  /** Default popup item: unlock resources. */
  public static final Def ITEM_UNLOCK_RESOURCES =
    new Def("ACTION_UNLOCK_RESOURCES", "LabelUnlockResources", NO_ICON);
  
  /** Default popup item: show participant timetable. */
  public static final Def ITEM_SHOW_TIMETABLE =
    new Def("ACTION_SHOW_TIMETABLE", "tip.Timetable", "res/et.gif");
  public static final Def ITEM_PARTICIPANT_TIMETABLE =
    new Def("ACTION_PARTICIPANT_TIMETABLE", "", NO_ICON);
  public static final Def ITEM_ALL_PARTICIPANTS_TIMETABLE =
    new Def("ACTION_ALL_PARTICIPANTS_TIMETABLE", "type.All", "res/nocheck.gif");
  public static final Def ITEM_FIRST_WEEK =
    new Def("ACTION_SHOW_FIRST_WEEK", "LabelFirstWeek", EMPTY_ICON);
  public static final Def ITEM_LAST_WEEK  =
    new Def("ACTION_SHOW_LAST_WEEK", "LabelLastWeek", EMPTY_ICON);
  public static final Def ITEM_ALL_WEEK   =
    new Def("ACTION_SHOW_ALL_WEEKS", "LabelFirstToLastWeek", EMPTY_ICON);
  
  public static final Def ITEM_ADD_TO_PARTIAL_CALCULATION =
    new Def("ACTION_ADD_TO_PARTIAL_CALCULATION",
                               "LabelAddToPartialCalculation", "res/partialAdd.gif");
    
  public static final Def ITEM_REPLACE_PARTIAL_CALCULATION =
    new Def("ACTION_REPLACE_PARTIAL_CALCULATION",
                               "LabelReplacePartialCalculation", "res/partialReplace.gif");
  public static final Def ITEM_ADD_TO_PARTIAL_CALCULATION_AND_LAUNCH =
    new Def("ACTION_ADD_TO_PARTIAL_CALCULATION_AND_LAUNCH",
                               "LabelAddToPartialCalculationAndLaunch",
                               "res/partialAddLaunch.gif");
    
  public static final Def ITEM_REPLACE_PARTIAL_CALCULATION_AND_LAUNCH =
    new Def("ACTION_REPLACE_PARTIAL_CALCULATION_AND_LAUNCH",
                               "LabelReplacePartialCalculationAndLaunch",
                               "res/partialReplaceLaunch.gif");
    
  public static final Def ITEM_REMOVE_SETUP_TIME =
    new Def("ACTION_REMOVE_SETUP_TIME", "LabelRemoveSetupTime", REMOVE_ICON);
  
  public static final Def ITEM_MODIFY_SETUP_TIME =
    new Def("ACTION_MODIFY_SETUP_TIME", "LabelModifySetupTime", EDIT_ICON);
  
  public static final Def ITEM_WEEK_CONFIG =
    new Def("ACTION_WEEK_CONFIG", "LabelWeekConfig", EMPTY_ICON);
  
  public static final Def ITEM_DAY_CONFIG =
    new Def("ACTION_DAY_CONFIG", "LabelDayConfig", EMPTY_ICON);
  
  /** Utility class to define categories (menu items). */
  private static class Cat {
    /** Category name. */
    public String name;
    
    /** Category label / i18n key. */
    public String label;
    
    /** Button icon URL. */
    public String icon;
    
    private Cat(String name, String label, String icon) {
      this.name  = name;
      this.label = label;
      this.icon  = icon;
    }
  }
  
  public static final Cat CAT_PARTIAL = new Cat("engine", "type.PartialMenu", "res/partial.gif");
  
  public static final Cat CAT_SESSIONS = new Cat("sessions", "LabelSessions", NO_ICON);
  public static final Cat CAT_REPETITIONS =
    new Cat("repetitions", "LabelRepetitions", NO_ICON);
  
  public static final Cat CAT_REPETITIONS_EXTRACT =
    new Cat("extractRepetitions", "LabelExtractRepetitions", NO_ICON);
  public static final Cat CAT_EVENTS = new Cat("events", "LabelEvents", NO_ICON);
  public static final Cat CAT_COURSES = new Cat("courses", "LabelCourses", NO_ICON);
  
  /** Default category: lock operations. */
  public static final Cat CAT_LOCK   = new Cat("lock", "type.Lock", "res/lock.gif");
  
  /** Default category: unlock operations. */
  public static final Cat CAT_UNLOCK = new Cat("unlock", "type.Unlock", "res/unlock.gif");
  
  public static final Cat CAT_INTERVENANTS =
    new Cat("intervenants", "LabelIntervenants", "res/et.gif");
  public static final Cat CAT_WEEKS =
    new Cat("weeks", "LabelPopupWeeks", "res/empty.gif");
  
  public static final Cat CAT_LINKS  = new Cat("links", "type.Link", "res/links.gif");
  public static final Cat CAT_LINK_ACTIVITIES =
    new Cat("linkActivities", "type.Courses", "res/courses.gif");
  
  public static final Cat CAT_WEEK_CONFIGS =
    new Cat("weekConfigs", "LabelWeekConfigs", "res/empty.gif");
  public static final Cat CAT_DAY_CONFIGS =
    new Cat("dayConfigs", "LabelDayConfigs", "res/empty.gif");
  
  public MyPopup(ActionListener listener) {
    this(listener, null);
  }
  
  /**
     Create a MyPopup for the specified (non <code>null</code>) listener.
     
     @param listener The graphic component used.
     @param manager Optional manager deciding which actions are enabled (may be <code>null</code>).
     @throws IllegalArgumentException If <code>listener</code> is <code>null</code>.
  */
  public MyPopup(ActionListener listener, ActionManager manager) {
    if (null == listener) {
      throw new IllegalArgumentException("Invalid panel");
    } else {
      this.menu = new JPopupMenu();
      this.objectsByItem = new HashMap();
      this.listener = listener;
      this.manager = manager;
      this.categoryItems = new HashMap();
    }
  }
  
  /**
     Return MyPopup JPopupMenu.
   
     @return MyPopup JPopupMenu.
  */
  private JPopupMenu getMenu() { return this.menu; }
  
  /**
     Return menuItems parameters map, using item as hash key.
   
     @return The mapped map.
  */
  private Map getObjectsByItem() { return this.objectsByItem; }
  
  /**
     Return MyPopup ActionListener.
   
     @return MyPopup ActionListener.
  */
  private ActionListener getListener() { return this.listener; }
  
  /**
     Return a menu (JMenu) used to group related items.
     
     @param name Category name.
     @param icon Button icon (may be <code>null</code>).
     @param label Button label.
     @param addToMenu <code>true</code> to add a newly created menu to the popup.
     @return A JMenu instance.
  */
  private JMenu getSubMenu(String name, String icon, String label, boolean addToMenu) {
    JMenu menu = (JMenu)this.categoryItems.get(name);
    if (null == menu) {
      menu = new MySubMenu(label);
      if (null != icon) { menu.setIcon(ImageUtil.loadIcon(icon)); }
      this.categoryItems.put(name, menu);
      if(addToMenu)
        getMenu().add(menu);
    }
  
    return menu;
  }

  public JMenu getSubMenu(Cat cat) {
	    return getSubMenu(cat.name, cat.icon, Context.getContext().get(cat.label), true);
	  }
  
  /** Add a separator. */
  public void addSeparator() { getMenu().addSeparator(); }
  
  /**
     Add a separator to the specified category.
   
     @param cat Category to use.
  */
  public void addSeparator(Cat cat) { getSubMenu(cat).addSeparator(); }
  
  /**
     Add the default popup menuitem identified by <code>def</code>.

     @param cat Category to use (==> menu grouping). May be <code>null</code>.
     @param def Menuitem to use.
     @param enabled Item enable flag.
     @param o list or configurations parameter.
   
     @throws IllegalArgumentException If def is <code>null</code>.
  */
  public void add(Cat cat, Def def, boolean enabled, Object o) {
    if (null == def) {
      throw new IllegalArgumentException();
    } else {
      add(cat, Context.getContext().get(def.label), def.action, def.icon, enabled, o, getListener());
    }
  }
                   
  /**
     Add the default popup menuitem identified by <code>def</code>, using specific listener.

     @param cat Category to use (==> menu grouping). May be <code>null</code>.
     @param def Menuitem to use.
     @param enabled Item enable flag.
     @param o list or configurations parameter.
     @param l A non null ActionListener for the new item.
   
     @throws IllegalArgumentException If def is <code>null</code>.
  */
  public void add(Cat cat, Def def, boolean enabled, Object o, ActionListener l) {
    if (null == def) {
      throw new IllegalArgumentException();
    } else {
      add(cat, Context.getContext().get(def.label), def.action, def.icon, enabled, o, l);
    }
  }
                   
  /**
     Add the default popup menuitem identified by <code>def</code>.

     @param def Menuitem to use.
     @param enabled Item enable flag.
     @param o list or configurations parameter.
   
     @throws IllegalArgumentException If def is <code>null</code>.
  */
  public void add(Def def, boolean enabled, Object o) {
    if (null == def) {
      throw new IllegalArgumentException();
    } else {
      add(null, Context.getContext().get(def.label), def.action, def.icon, enabled, o, getListener());
    }
  }
  
  /**
     Add the default popup menuitem identified by <code>def</code>.

     @param cat Category to use (==> menu grouping). May be <code>null</code>.
     @param def Menuitem to use.
     @param enabled Item enable flag.
     @param o list or configurations parameter.
     @param label Overrides def label
     @param icon Overrides def icon
   
     @throws IllegalArgumentException If def is <code>null</code>.
  */
  public void add(Cat cat, Def def, boolean enabled, Object o,
                  String label, String icon) {
    if (null == def) {
      throw new IllegalArgumentException();
    } else {
      add(cat, label, def.action, icon, enabled, o, getListener());
    }
  }
  
  public void addPartialEngineMenu(ListLockableInfo lli) {
    new PartialMenuManager((PanelGUI)getListener(), lli).addItems(this);
  }
  public void addPartialEngineMenu(int[] columns) {
    new PartialMenuManager((PanelGUI)getListener(), columns).addItems(this);
  }
  
  public void addSubMenu(Cat cat, MenuLoader loader) {
    final String label = Context.getContext().get(cat.label);
    final DynamicJMenu menu = new DynamicJMenu(label, this, loader);
    if (null != cat.icon) { menu.setIcon(ImageUtil.loadIcon(cat.icon)); }
    this.categoryItems.put(cat.name, menu);
    getMenu().add(menu);
  }
  
  /**
     Add a menu button with an ImageIcon recovered from a file
     named <code>icon</code>, and responding to a given <code>action</code>.

     @param cat Category to use (==> menu grouping). May be <code>null</code>.
     @param label Item label.
     @param action ActionListener callback.
     @param icon Icon full name.
     @param enabled Item enable flag.
     @param o list or configuration parameter.
     @param l A non null ActionListener for the new item.

     @see AdeConst
  */
  private void add(Cat cat, String label, String action,
                  String icon, boolean enabled, Object o, ActionListener l) {
    addEntry(null == cat ? null : getSubMenu(cat), label, action, icon, enabled,
             o, null, null, null, null,
             null, null, l);
  }
  private void addEntry(JMenu menu, String label, String action,
                        String icon, boolean enabled, Object list,
                        Configuration configurations[], List subjects,
                        ApiAction a1, ScriptAction a2,
                        JavaAction a3, WebAction a4, ActionListener l) {
    final Object obj;
    if (null != list) {
      obj = list;
    } else if (null != configurations) {
      obj = configurations;
    } else {
      obj = null;
    }
    final JMenuItem i = new MyMenuItem(obj, subjects, a1, a2, a3, a4, label);
    i.setActionCommand(action);
    i.addActionListener(l);
    
    if (null != icon) { i.setIcon(ImageUtil.loadIcon(icon)); }
    if (!enabled) { i.setEnabled(false); }
    
    if (null != menu) {
      menu.add(i);
    } else {
      getMenu().add(i);
    }
    getObjectsByItem().put(i, obj);
  }
  
  /**
     Display MyPopup, shifted so that it stays inside the screen.
   
     @param c Associated panel.
     @param x X location.
     @param y Y location.
   
     @throws NullPointerException If c is <code>null</code>.
  */
  public void show(Container c, int x, int y) {
    final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    final Dimension popup = getMenu().getPreferredSize();
    
    if (x + popup.width + c.getLocationOnScreen().x > d.getWidth()) {
      x -= popup.width;
    }
    
    if (y + popup.height + c.getLocationOnScreen().y > d.getHeight()) {
      y -= popup.height;
    }
    
    getMenu().show(c, x, y);
  }
  
  /**
     Parse a resource file, and add corresponding menu buttons to MyPopup.
     Parsing errors are logged.
   
     @param resourceName Resource file to read (ie: "res/popup.xml").
     @param popupSelection Current selection used to enable or hide items.
  */
  public void parse(String resourceName, PopupSelection popupSelection) {
    try {
      for (Iterator i = ConfigManager.getInstance().readXmlFile(resourceName).getChildren().iterator();
           i.hasNext(); ) {
        final Element e = (Element)i.next();
        
        if ("category".equals(e.getName())) {
          final String catName = e.getAttributeValue("name");
          final String icon = e.getAttributeValue("icon");
          String label = e.getAttributeValue("label");
          String menu = "";
          if((null!=e.getAttributeValue("menu")) && (!"".equals(e.getAttributeValue("menu"))))
            menu = e.getAttributeValue("menu");
          boolean moduleOk = true;
          String modules = "";
          boolean permissionOk = true;
          String permissions = "";
          if(label.startsWith("$"))
            label =  Context.getContext().get(label.substring(1));
          final JMenu catMenu = getSubMenu(catName, icon, label, false);
          if(null!=e.getAttributeValue("menu"))
            catMenu.setActionCommand(menu);
          
          for (Iterator actions = e.getChildren().iterator(); actions.hasNext(); ) {
            final Element action = (Element)actions.next();
            final String elementName = action.getName();
            
            parseActionNode(action, popupSelection, catMenu);
            if(!elementName.equals("category"))
            {
              String m = action.getAttributeValue("module");
              if (0 == m.length())
                moduleOk = false;
              else
                modules += "," + m;
              m = action.getAttributeValue("permission");
              if (0 == m.length())
                permissionOk = false;
              else
                permissions += "," + m;
            }
          }
          
          if (0 != catMenu.getItemCount()) {
            // Check modules
            boolean hasModules = false;
            boolean hasPermissions = false;
            if (0 == modules.length() || !moduleOk)
              hasModules = true; // No module restriction
            else {
              final StringTokenizer st = new StringTokenizer(modules, ",");
              
              while (st.hasMoreTokens()) {
                final String sName = st.nextToken().trim();
                
                if (ConfigManager.getInstance().hasModule(sName)) {
                  hasModules = true;
                }
              }
            }
            
            if (0 == permissions.length() || null == popupSelection.getProject()
                || !permissionOk)
              hasPermissions = true; // No permissions restriction
            else {
              final StringTokenizer st = new StringTokenizer(permissions, ",");
              
              while (st.hasMoreTokens()) {
                final String sName = st.nextToken().trim();
                final Permission permission = Permission.get(sName);
                
                try {
                  if (null != permission
                      && popupSelection.getProject().hasAccess(popupSelection.getId(), permission)) {
                    hasPermissions = true;
                  }
                }
                catch (Throwable t) {
                  t.printStackTrace();
                }
              }
            }
            
            if (hasModules & hasPermissions) {
              getMenu().add(catMenu);
            }
          }
          
          if ("true".equals(e.getAttributeValue("separator")) &&
              getMenu().getComponentCount() > 0 &&
              !(getMenu().getComponent(getMenu().getComponentCount() - 1) instanceof JPopupMenu.Separator)) {
            getMenu().addSeparator();
          }
          
        } else {
          parseActionNode(e, popupSelection, null);
        }
      }
    }
    catch (Throwable t) {
      LOG.error("Unable to parse popup configuration file [" + resourceName + "] : " + t);
    }
  }
  private void parseActionNode(Element e, PopupSelection selection,
                               JMenu menu)
  throws Exception {
    String icon = e.getAttributeValue("icon");
    String label = e.getAttributeValue("label");
    
    if(label.startsWith("$"))
      label = Context.getContext().get(label.substring(1));
    
    ApiAction action = null;
    ScriptAction scriptAction = null;
    JavaAction javaAction = null;
    WebAction webAction = null;
    String command;
    boolean enable;
    String module;
    boolean isCategory = false;
    boolean moduleOk = true;
    boolean permissionOk = true;
    boolean visible;
    String modules = "";
    String permissions = "";
    
    if("apiaction".equals(e.getName()))
    {
      action = ApiAction.create(e);
      command = action.getActionCommand();
    }
    else if("scriptaction".equals(e.getName()))
    {
      scriptAction = ScriptAction.create(e);
      command = scriptAction.getActionCommand();
    }
    else if("javaaction".equals(e.getName()))
    {
      javaAction = JavaAction.create(e);
      command = javaAction.getActionCommand();
    }
    else if("webaction".equals(e.getName()))
    {
      webAction = WebAction.create(e);
      command = webAction.getActionCommand();
    }
    else if ("category".equals(e.getName()))
    {
      isCategory = true;
      final String catName = e.getAttributeValue("name");
      icon = e.getAttributeValue("icon");
      label = e.getAttributeValue("label");
      if (label.startsWith("$"))
        label = Context.getContext().get(label.substring(1));
      final JMenu catMenu = getSubMenu(catName, icon, label, false);

      for (Iterator it = e.getChildren().iterator(); it.hasNext();) {
        final Element child = (Element) it.next();

        parseActionNode(child, selection, catMenu);
        if(child.getName().equals("action"))
        {
          String m = child.getAttributeValue("module");
          if (0 == m.length())
            moduleOk = false;
          else
            modules += "," + m;
          m = child.getAttributeValue("permission");
          if (0 == m.length())
            permissionOk = false;
          else
            permissions += "," + m;
        }
      }

      if (0 != catMenu.getItemCount()) {
        // Check modules
        boolean hasModules = false;
        boolean hasPermissions = false;

        if (0 == modules.length() || !moduleOk)
          hasModules = true; // No module restriction
        else {
          final StringTokenizer st = new StringTokenizer(modules, ",");

          while (st.hasMoreTokens()) {
            final String sName = st.nextToken().trim();

            if (ConfigManager.getInstance().hasModule(sName))
              hasModules = true;
          }
        }

        if (0 == permissions.length() || null == selection.getProject()
              || !permissionOk)
          hasPermissions = true; // No permissions restriction
            else {
              final StringTokenizer st = new StringTokenizer(permissions, ",");

              while (st.hasMoreTokens()) {
                final String sName = st.nextToken().trim();
                final Permission permission = Permission.get(sName);
                
                try {
                  if (null != permission
                        && selection.getProject().hasAccess(selection.getId(), permission))
                    hasPermissions = true;
                }
                catch (Throwable t) {
                  t.printStackTrace();
                }
              }
            }
            
            if (hasModules & hasPermissions) {
              menu.add(catMenu);
            }
          }

          if ("true".equals(e.getAttributeValue("separator"))
                && getMenu().getComponentCount() > 0
                && !(getMenu().getComponent(getMenu().getComponentCount() - 1) instanceof JPopupMenu.Separator)) {
            getMenu().addSeparator();
      }
            
      command = e.getAttributeValue("command");
        }
    else
      command = e.getAttributeValue("command");
    
    if (!isCategory)
    {
      command = command.intern();
      enable = isEnable(e, selection, command);
      module = e.getAttributeValue("module");
    }
    else
    {
      enable = true;
      module = "";
    }
    
    visible = true;
    moduleOk = true;
    
    if (0 != module.length())
    {
      moduleOk = false;
      
      for (StringTokenizer st = new StringTokenizer(module, ",");
            st.hasMoreTokens(); )
      {
        final String sName = st.nextToken().trim();
        
        if (ConfigManager.getInstance().hasModule(sName))
          moduleOk = true;
      }
    }
    
    if (!moduleOk)
    {
      visible = false;
    }
    
    if (!enable && e.getBoolean("hidedisabled", false))
    {
      visible = false;
    }

    if (!e.getBoolean("javaclient", true)) { visible = false; }

    if (visible && !isCategory)
    {
      addEntry(menu, label, command, icon, enable, selection.getList(),
            selection.getConfigurations(), selection.getSubjects(),
            action, scriptAction, javaAction, webAction, getListener());
    }
    
    if ("true".equals(e.getAttributeValue("separator")) &&
        (menu == null) &&
        (getMenu().getComponentCount() > 0) &&
        !(getMenu().getComponent(getMenu().getComponentCount() - 1) instanceof JPopupMenu.Separator)) {
      getMenu().addSeparator();
    }
    else if("true".equals(e.getAttributeValue("separator")) &&
            (menu != null))
      menu.addSeparator();
  }
  
  /**
     Check pointed menuitem enable state according to flags set in
     a XML popup element configuration (nbSelected, access, nbPlaced,
     permission, booleanmethod) and to the action manager.
   
     @param e XML popup element.
     @param selection Current selection.
     @param command Action command of the item.
     @return <code>true</code> if the element is enabled, <code>false</code> else.
  */
  private boolean isEnable(Element e, PopupSelection selection, String command)
  throws RemoteException {
    final String nbSelected = e.getAttributeValue("nbSelected");
    int nb;
    
    if (!"".equals(nbSelected))
    {
      if (nbSelected.endsWith("+"))
      {
        nb = Integer.parseInt(nbSelected.substring(0, nbSelected.length() - 1));
        
        if (selection.getNbSelected() < nb) { return false; }
      }
      else if (nbSelected.endsWith("-"))
      {
        nb = Integer.parseInt(nbSelected.substring(0, nbSelected.length() - 1));
        
        if (selection.getNbSelected() > nb) { return false; }
      }
      else
      {
        nb = Integer.parseInt(nbSelected);
        
        if (selection.getNbSelected() != nb) { return false; }
      }
    }
    
    String s = e.getAttributeValue("access");
    
    if (!"".equals(s) && !selection.hasAccess(s)) { return false; }
    
    s = e.getAttributeValue("nbPlaced");
    
    if (!"".equals(s))
    {
      if (s.endsWith("+"))
      {
        nb = Integer.parseInt(s.substring(0, s.length() - 1));
        
        if (selection.getNbPlaced() < nb) { return false; }
      }
      else if (s.endsWith("-"))
      {
        nb = Integer.parseInt(s.substring(0, s.length() - 1));
        
        if (selection.getNbPlaced() > nb) { return false; }
      }
      else
      {
        nb = Integer.parseInt(s);
        
        if (selection.getNbPlaced() != nb) { return false; }
      }
    }
    
    s = e.getAttributeValue("permission");
    
    boolean permissionOk;
    Permission permission;
    
    if (0 != s.length())
    {
      permissionOk = false;
      
      for (StringTokenizer st = new StringTokenizer(s, ",");
            st.hasMoreTokens(); )
      {
        final String sName = st.nextToken().trim();
        
        permission = Permission.get(sName);
        
        if (null != permission && selection.getProject().hasAccess(selection.getId(), permission))
        {
          permissionOk = true;
        }
      }
      
      if (!permissionOk) { return false; }
    }
    
    if (null != this.manager && !this.manager.isActionEnable(command))
    {
      return false;
    }
    else
    {
      s = e.getAttributeValue("booleanmethod");
      
      if (0 != s.length())
      {
        boolean value = true;
        
        if (s.startsWith("!"))
        {
          value = false;
          s = s.substring(1);
        }
        
        try
        {
          if (null != selection.getList())
          {
            Class klass = selection.getList().getListLockable().getClass();
            final java.lang.reflect.Method m = klass.getMethod(s, null);
            
            return ((Boolean)m.invoke(selection.getList().getListLockable(), null)).booleanValue() == value;
          }
          else if (null != selection.getConfigurations())
          {
            final java.lang.reflect.Method m =
              ConfigurationsManager.class.getMethod(s, null);
              
            return ((Boolean)m.invoke(selection.getProject().getConfigurationsManager(), null)).booleanValue() == value;
          }
          else
          {
            return true;
          }
          
        }
        catch (Throwable t)
        {
          LOG.error("Invalid method [" + s + "] on object of class " +
                    (null != selection.getList() ? selection.getList().getClass().getName() : "null"));
          
          return false;
        }
      }
    }
    
    return true;
  }
}
