/*
 * Hosts the application's internal frames on one desktop pane and keeps one frame per panel name
 * in a map. getWindow builds a frame on first request: it creates the panel by reflection from a
 * fixed name-to-class table and passes it to createWindow. createWindow cascades, sizes and
 * registers the frame, then applies any saved bounds. The showWindow overloads bring a frame
 * forward and can first stash a selected object and tab, keyed by the frame's panel, for the panel
 * to read back later. Frame bounds are saved to and restored from user Preferences under the
 * lowercased frame name, and a background image is painted in the bottom-right corner.
 */
package com.zalmelin.windowmanager;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.collections.IntHashMap;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.log.Category;
import com.zalmelin.misc.Util;
import com.zalmelin.panels.AdeConst;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.widgets.Context;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * Also acts as the router that forwards actions, keys, refreshes and deactivation to whichever
 * frame is currently selected.
 */
public final class WindowManager extends JDesktopPane implements AdeConst {

  private static final long serialVersionUID = 520L;

  private static final Category LOG = Category.getInstance("com.zalmelin.windowmanager.WindowManager");

  /**
   * Context key naming the frame icon; when it resolves to null or empty, frames keep their
   * default icon.
   */
  private static final String ICON_NAME = "icon.Custom";

  /**
   * Client property read by the desktop pane to choose how frames are dragged; set once in
   * initOptions.
   */
  private static final String DRAGMODE = "JDesktopPane.dragMode";
  private static final String FASTER = "faster";
  private static final String OUTLINE = "outline";

  private final Client client;

  /**
   * Frame name to MyFrame; entries are only added by createWindow and only dropped by clear, so a
   * closed (hidden) frame is reused when its name is requested again.
   */
  private final Map allWindows;
  /**
   * Keyed by PanelGUI content; each value is handed out once, because getSelectedObject removes
   * it.
   */
  private final Map selectedObject;
  private final IntHashMap selectedTab;

  /**
   * Cached lazily by getImage.
   */
  private Image bgImage;

  public WindowManager(final Client client) {
    initFocusManager();

    this.client = client;

    allWindows = new HashMap();
    selectedObject = new HashMap();
    selectedTab = new IntHashMap();

    // Wraps the pane's existing desktop manager; restoreFrameState later resizes frames through
    // this wrapper.
    setDesktopManager(new MyDesktopManager(this, getDesktopManager()));

    initOptions();
  }

  /**
   * Hides every frame before dropping the references, so a later getWindow builds fresh frames.
   */
  public void clear() {
    for (final Iterator iter = getAllWindows(); iter.hasNext();) {
      ((MyFrame) iter.next()).setVisible(false);
    }
    allWindows.clear();
    selectedObject.clear();
    selectedTab.clear();
  }

  private PanelGUI createPanel(final String classPanel) throws Exception {
    return (PanelGUI) Util.newInstance(classPanel, null, null);
  }

  public MyFrame createWindow(final String titleKey, final PanelGUI panel, final String name) {
    // pick the first free cascade slot among the visible windows near the top-left corner
    final boolean[] used = new boolean[10];
    for (final Iterator iter = getAllWindows(); iter.hasNext();) {
      final MyFrame frame = (MyFrame) iter.next();
      int x = (int) frame.getLocation().getX();
      // Negative x is clamped so the slot index cannot go below 0.
      if (x < 0) {
        x = 0;
      }
      if (x < 200 && frame.isVisible()) {
        used[x / 20] = true;
      }
    }
    // Stays 0 when all ten slots are taken, so the frame then overlaps the first cascade position.
    int pos = 0;
    for (int i = 0; i < 10; i++) {
      if (!used[i]) {
        pos = i;
        break;
      }
    }
    final Point location = new Point(5 + pos * 20, 5 + pos * 20);

    final String title = Context.getContext().get(titleKey);
    final String iconName = Context.getContext().get(ICON_NAME);

    final MyFrame frame = new MyFrame(name, title, panel, location, this);
    if (null != iconName && 0 != iconName.length()) {
      final ImageIcon icon = ImageUtil.loadIcon(iconName);
      if (null != icon) {
        frame.setFrameIcon(icon);
      }
    }
    add(frame);
    allWindows.put(name, frame);

    final Component component = (Component) panel;

    // The frame minimum is the panel minimum plus fixed margins of 10 wide and 34 high.
    frame.setMinimumSize(new Dimension(component.getMinimumSize().width + 10, component.getMinimumSize().height + 34));

    int w = component.getPreferredSize().width;
    int h = component.getPreferredSize().height;

    // The extra 200 width is only added when it still fits the client. Example: preferred 600 and
    // client width 1024 give 800; a client width of 750 leaves 600.
    if (w + 200 < getClient().getWidth()) {
      w += 200;
    }

    if (h + 150 < getClient().getHeight()) {
      h += 150;
    }

    frame.setPreferredSize(new Dimension(w, h));

    // Packing comes before the restore so that saved bounds override the computed size.
    frame.pack();

    restoreFrameState(frame);

    return frame;
  }

  /**
   * Does nothing when no frame is selected.
   */
  public void sendActionToActiveWindow(final ActionEvent evt) {
    final MyFrame frame = getCurrentWindow();
    if (null != frame) {
      frame.getContent().actionPerformed(evt);
    }
  }

  public void sendKeyEventToActiveWindow(final KeyEvent evt) {
    final MyFrame frame = getCurrentWindow();
    // Keys reach only a content panel that implements KeyListener.
    if (null != frame && (frame.getContent() instanceof KeyListener)) {
      ((KeyListener) frame.getContent()).keyPressed(evt);
    }
  }

  public void desactivateCurrentWindow() {
    final MyFrame frame = getCurrentWindow();
    if (null != frame) {
      frame.getContent().setActive(false, true);
    }
  }

  public void dumpWindows() {
    LOG.debug("dump windows titles");
    for (final Iterator iter = getAllWindows(); iter.hasNext();) {
      final MyFrame frame = (MyFrame) iter.next();
      String status = null;
      if (frame.isShowing()) {
        status = "Active";
      } else {
        status = "Inactive";
      }
      LOG.debug(" - " + frame.getTitle() + " -> " + status);
    }
    LOG.debug("dump finished");
  }

  /**
   * HashMap order is unspecified, so callers that stop at the first match get an arbitrary frame
   * if several qualify.
   */
  private Iterator getAllWindows() {
    return allWindows.values().iterator();
  }

  Client getClient() {
    return client;
  }

  public MyFrame getCurrentWindow() {
    for (final Iterator iter = getAllWindows(); iter.hasNext();) {
      final MyFrame frame = (MyFrame) iter.next();
      if (frame.isSelected()) {
        return frame;
      }
    }
    return null;
  }

  /**
   * Read-once: a second call for the same key returns null until showWindow stores a new object.
   */
  public Object getSelectedObject(final Object key) {
    return selectedObject.remove(key);
  }

  public int getSelectedTab(final Object key) {
    return selectedTab.get(key);
  }

  /**
   * Returns the cached frame when one exists. Otherwise it picks the title key and panel class
   * from the name and builds the frame. Exceptions from panel creation or window creation go to
   * the client's handler, and null is returned.
   */
  public MyFrame getWindow(final String name) {
    MyFrame frame = (MyFrame) allWindows.get(name);
    if (null != frame) {
      return frame;
    }

    String titleKey = null;
    PanelGUI panel = null;
    try {
      if (name.equals("PANEL_RESOURCES")) {
        titleKey = "AllResources";
        panel = createPanel("com.zalmelin.panels.PanelResource");
      } else if (name.equals("PANEL_COURSES")) {
        titleKey = "Courses";
        panel = createPanel("com.zalmelin.panels.PanelCourses");
      } else if (name.equals("PANEL_ET")) {
        titleKey = "Table";
        panel = createPanel("com.zalmelin.panels.PanelEt");
      } else if (name.equals("PANEL_GROUPS")) {
        titleKey = "Groups";
        panel = createPanel("com.zalmelin.panels.users.PanelAdmin");
      } else if (name.equals("PANEL_WORKFLOWS")) {
        titleKey = "Workflow";
        panel = createPanel("com.zalmelin.panels.PanelMessages");
      } else if (name.equals("PANEL_ENGINE")) {
        titleKey = "Engine";
        panel = createPanel("com.zalmelin.panels.PanelEngine");
      } else if (name.equals("PANEL_WEIGHTS")) {
        titleKey = "Weights";
        panel = createPanel("com.zalmelin.panels.PanelWeights");
      } else if (name.equals("PANEL_CONFLICTS")) {
        titleKey = "ConflictsHistory";
        panel = createPanel("com.zalmelin.panels.PanelConflicts");
      }
      else if (name.equals("PANEL_FILTERS_MANAGER")) {
        titleKey = "FiltersManager";
        panel = createPanel("com.zalmelin.panel.filters.PanelFiltersManager");

      }

      // The window title is looked up under the key "window." followed by the chosen title key.
      return createWindow("window." + titleKey, panel, name);
    } catch (final Exception exc) {
      getClient().handleException(exc);
    }
    return null;
  }

  /**
   * Returns the title of the first frame, in map order, whose content reports itself active.
   */
  public String getWindowActivated() {
    for (final Iterator iter = getAllWindows(); iter.hasNext();) {
      final MyFrame frame = (MyFrame) iter.next();
      if (frame.getContent().isActive()) {
        return frame.getTitle();
      }
    }
    return null;
  }

  /**
   * Returns null when no frame is showing or iconified. Otherwise row 0 holds the titles and row 1
   * the names, both filled in the same order, so index i of each row refers to the same frame.
   */
  public String[][] getWindowsShowed() {
    final List tmpTitles = new ArrayList();
    final List tmpNames = new ArrayList();
    for (final Iterator iter = allWindows.keySet().iterator(); iter.hasNext();) {
      final String name = (String) iter.next();
      final MyFrame frame = (MyFrame) allWindows.get(name);
      if (frame.isShowing() || frame.isIcon()) {
        tmpTitles.add(frame.getTitle());
        tmpNames.add(name);
      }
    }
    String catalogues[][] = null;
    if (tmpTitles.size() > 0) {
      catalogues = new String[2][];
      catalogues[0] = new String[tmpTitles.size()];
      catalogues[1] = new String[tmpNames.size()];
      tmpTitles.toArray(catalogues[0]);
      tmpNames.toArray(catalogues[1]);
    }
    return catalogues;
  }

  private void initFocusManager() {
    // Installs MyFocusManager only if one is not already current; failures are logged at debug
    // level and construction continues.
    if (null == FocusManager.getCurrentManager() || !(FocusManager.getCurrentManager() instanceof MyFocusManager)) {
      try {
        FocusManager.setCurrentManager(new MyFocusManager(this));
      } catch (final Throwable exc) {
        LOG.debug("Error loading focus manager: " + exc);
      }
    }
  }

  private void initOptions() {
    final ClientProperties clientProperties = ClientProperties.getInstance();
    // Visual effects on selects "faster" dragging; off selects outline dragging.
    if (clientProperties.getBoolean(ClientProperty.VISUAL_EFFECTS)) {
      putClientProperty(DRAGMODE, FASTER);
    } else {
      putClientProperty(DRAGMODE, OUTLINE);
    }
  }

  public void refreshCurrentWindow() {
    final MyFrame frame = getCurrentWindow();
    if (null != frame) {
      frame.getContent().fullUpdate();
    }
  }

  /**
   * An iconified frame is only de-iconified, without being selected. A visible frame is raised and
   * selected. A hidden frame is reopened, shown, raised and selected. Vetoes are ignored, and the
   * frame is returned either way; null passes through as null.
   */
  public MyFrame showWindow(final MyFrame frame) {
    try {
      if (null != frame) {
        if (frame.isIcon()) {
          frame.setIcon(false);
        } else if (frame.isVisible()) {
          frame.toFront();
          frame.setSelected(true);
        } else {
          // HIDE_ON_CLOSE keeps the frame alive after closing so the map entry stays reusable.
          frame.setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
          frame.setClosed(false);
          frame.setVisible(true);
          frame.toFront();
          frame.setSelected(true);
        }
      }
    } catch (final PropertyVetoException ignore) {
    }
    return frame;
  }

  public MyFrame showWindow(final String windowType) {
    return showWindow(getWindow(windowType));
  }

  public MyFrame showWindow(final String windowType, final Object selectedObject) {
    return showWindow(windowType, selectedObject, -1);
  }

  /**
   * The selection is stored only when selectedObject is non-null, and the tab defaults to -1
   * through the two-argument overload. Already active content is re-activated in place instead of
   * being shown again.
   */
  public MyFrame showWindow(final String windowType, final Object selectedObject, final int selectedTab) {

    final MyFrame window = getWindow(windowType);
    if (null == window) {
      return null;
    }

    final PanelGUI content = window.getContent();

    if (null != selectedObject) {
      this.selectedObject.put(content, selectedObject);
      this.selectedTab.set(content, selectedTab);
    }

    if (content.isActive()) {
      content.setActive(true, true);
      return window;
    }

    return showWindow(window);
  }

  /**
   * Keeps only frames that are visible and not iconified, in the order getAllFrames returns them.
   */
  public JInternalFrame[] getVisibleFrames() {
    final JInternalFrame frames[] = getAllFrames();
    final int count = (null != frames) ? frames.length : 0;
    final List visibleFrames = new ArrayList(count);
    for (int i = 0; i < count; i++) {
      if (frames[i].isVisible() && !frames[i].isIcon()) {
        visibleFrames.add(frames[i]);
      }
    }
    final JInternalFrame aframes[] = new JInternalFrame[visibleFrames.size()];
    visibleFrames.toArray(aframes);
    return aframes;
  }

  public boolean isVisible(final String name) {
    final MyFrame frame = (MyFrame) allWindows.get(name);
    if (null != frame && frame.isVisible() && !frame.isIcon()) {
      return true;
    }
    return false;
  }

  /**
   * Sends the first visible frame to the back and selects the second; with a single frame it just
   * selects it. Any exception is swallowed.
   */
  public void cycleNext() {
    try {
      final JInternalFrame frames[] = getVisibleFrames();
      if (null != frames) {
        if (frames.length > 1) {
          frames[0].toBack();
          frames[1].setSelected(true);
        } else if (frames.length == 1) {
          frames[0].setSelected(true);
        }
      }
    } catch (final Throwable exc) {
    }
  }

  /**
   * Selects and raises the last visible frame, the reverse direction of cycleNext.
   */
  public void cyclePrevious() {
    try {
      final JInternalFrame frames[] = getVisibleFrames();
      if (null != frames) {
        if (frames.length >= 1) {
          frames[frames.length - 1].setSelected(true);
          frames[frames.length - 1].toFront();
        }
      }
    } catch (final Throwable exc) {
    }
  }

  /**
   * Only asks the client to refresh its toolbar.
   */
  public void updateIcons(final PanelGUI panel) {
    getClient().updateToolbar();
  }

  /**
   * Synchronized so that one thread loads the image. MediaTracker blocks until loading ends. Any
   * failure caches a 1x1 image, so loading is not retried.
   */
  protected synchronized Image getImage() {
    if (null == bgImage) {
      try {
        bgImage = ImageUtil.getImage("res/" + Context.getContext().get("bgImage"));

        final MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(bgImage, 0);
        tracker.waitForAll();

      } catch (final Throwable exc) {
        bgImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      }
    }
    return bgImage;
  }

  public void paintComponent(final Graphics g) {
    super.paintComponent(g);
    try {
      if (null != getImage()) {
        final int cw = getWidth();
        final int ch = getHeight();
        final int iw = getImage().getWidth(this);
        final int ih = getImage().getHeight(this);

        // Anchored bottom-right. Example: a 1000x700 pane and a 300x200 image draw at (700,500).
        // An image larger than the pane gets negative offsets, and its left and top are cut off.
        g.drawImage(getImage(), cw - iw, ch - ih, iw, ih, this);
      }
    } catch (final Throwable exc) {
    }
  }

  /**
   * Frames without a name are not saved. A maximized frame stores only the flag, which keeps the
   * previously saved bounds for later restores.
   */
  public void saveFrameState(final JInternalFrame frame) {
    if (null != frame.getName()) {
      final Preferences prefs = Preferences.userRoot().node("/com/zalmelin/windowmanager/"
          + frame.getName().toLowerCase());
      if (frame.isMaximum()) {
        prefs.putBoolean("maximize", true);
      } else {
        prefs.putBoolean("maximize", false);
        prefs.putInt("x", frame.getX());
        prefs.putInt("y", frame.getY());
        prefs.putInt("width", frame.getWidth());
        prefs.putInt("height", frame.getHeight());
      }
    }
  }

  /**
   * With no saved x (default -1), the packed size and cascade location stay. y, width and height
   * are assumed saved together with x. A veto of maximizing is ignored.
   */
  public void restoreFrameState(final JInternalFrame frame) {
    if (null != frame.getName()) {
      final Preferences prefs = Preferences.userRoot().node("/com/zalmelin/windowmanager/"
          + frame.getName().toLowerCase());
      if (prefs.getBoolean("maximize", false)) {
        try {
          frame.setMaximum(true);
        } catch (final PropertyVetoException exc) {
        }
      } else {
        final int x = prefs.getInt("x", -1);
        final int y = prefs.getInt("y", -1);
        final int width = prefs.getInt("width", -1);
        final int height = prefs.getInt("height", -1);

        if (-1 != x) {
          getDesktopManager().resizeFrame(frame, x, y, width, height);
        }
      }
    }

  }
}
