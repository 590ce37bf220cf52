/*
 * Builds a Swing form for a course activity from a JDOM element whose children each describe one
 * field (name, regex pattern, visibility, enablement, default value and optional choices), then
 * reads the entered values back. setTypeAndRefresh stores the element, clears every cached field,
 * button and pattern, and rebuilds the form in initialize, which shows or enables each field
 * according to the project's permissions. When an EtEvent is supplied, the fields are prefilled
 * from its course and locked. Chooser buttons for type, folder path and color write their results
 * into the fields. checkPatterns validates the text against each pattern, and getSettings packs
 * the values into an ActivitySettings.
 */
package com.zalmelin.panels;

import com.zalmelin.beans.settings.ActivitySettings;
import com.zalmelin.clientmanager.ProjectManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.ParagraphLayout;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.Course;
import com.zalmelin.struct.CourseFolder;
import com.zalmelin.struct.EtEvent;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Project;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

public class PanelCreateCourseInfo extends PanelAde implements ActionListener {
  // ******************************************************************************
  // VARIABLES MEMBRES
  // ******************************************************************************
  private static final long serialVersionUID = 52136635376393906L;
  
  /**
   * Used only to log a remote failure while resolving the folder in getSettings.
   */
  private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelCreateCourseInfo");
  
  private Project project;
  
  private EtEvent event;
  
  private PanelCreateCourse parent;
  
  /**
   * Field-description element; it is null until setTypeAndRefresh sets it, and initialize reads
   * its children, so the form cannot be built before that call.
   */
  private org.jdom.Element type;
  
  /**
   * Color handed to getSettings; starts white, is reset to white on each refresh, and is replaced
   * by a decoded default value, the color chooser or the combo selection.
   */
  private java.awt.Color choosenColor = new java.awt.Color(255, 255, 255);
  
  private PanelAddCourses panelAddCourses;
  
  /**
   * Each field is a JTextField or a JComboBox depending on the describing element, and stays null
   * when its element is absent or not visible to the user, which is why every reader checks for
   * null first.
   */
  private javax.swing.JComponent fieldName, fieldType, fieldCode, fieldWeb, fieldPath, fieldColor;
  
  private javax.swing.JButton buttonType, buttonPath, buttonColor;
  
  /**
   * Regex patterns taken from the element; ".*" means no check and no key listener on the field.
   */
  private String patternName, patternType, patternCode, patternWeb, patternPath;
  
  /**
   * <code>ItemColor</code> declaration
   */
  private class ItemColor {
    
    /** color field */
    Color color;
    
    /**
     * Constructor
     * 
     * @param color a <code>Color</code> value
     */
    public ItemColor(Color color) {
      super();
      this.color = color;
    }
    
    /**
     * Get the color value.
     * 
     * @return a <code>Color</code> value
     */
    public Color getColor() {
      return this.color;
    }
    
    @Override
    public String toString() {
      // A blank label keeps the combo from showing text, so the cell shows only the background
      // that ColorCellRenderer paints.
      return " ";
    }
  }
  
  /**
   * <code>ColorCellRenderer</code> declaration
   */
  private static class ColorCellRenderer implements ListCellRenderer {
    
    /** field defaultRenderer */
    protected DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
    
    /**
     * {@inheritDoc}
     */
    public Component getListCellRendererComponent(JList list, Object value, int index,
                                                  boolean isSelected, boolean cellHasFocus) {
      
      // Reuses the default renderer's label for selection and focus handling, then only changes
      // its background for ItemColor values.
      JLabel renderer =
          (JLabel) this.defaultRenderer.getListCellRendererComponent(list, value, index, isSelected,
                                                                     cellHasFocus);
      if (value instanceof ItemColor) {
        renderer.setBackground(((ItemColor) value).getColor());
      }
      
      return renderer;
    }
    
  }
  
  /**
   * Constructor
   * 
   * @param project a <code>Project</code> value
   * @param panelCreateCourse the parent <code>PanelCreateCourse</code>
   * @param event an <code>EtEvent</code> value
   */
  public PanelCreateCourseInfo(Project project, PanelCreateCourse panelCreateCourse, EtEvent event) {
    // Only stores references; no widgets exist until setTypeAndRefresh triggers initialize.
    this.project = project;
    this.parent = panelCreateCourse;
    this.event = event;
  }
  
  // **********************************************************************************
  // Getter methods
  // **********************************************************************************
  private EtEvent getEvent() {
    return this.event;
  }
  
  // ******************************************************************************
  // PRIVATE METHODS
  // ******************************************************************************
  private void initialize() {
    
    try {
      // Layout.
      setLayout(new ParagraphLayout());
      
      String separator = get("LabelFieldSep");
      
      // Construction des widgets et placement.
      javax.swing.JComponent field;
      String label,
          value,
          name;
      java.util.StringTokenizer tokenizer;
      
      // Each child element yields at most one labelled row; children whose name matches none of
      // the six known names are built but never added.
      for (org.jdom.Element element : this.type.getChildrenArray()) {
        
        // Project access
        boolean accessible = false;
        // "true" shows the field to everyone; otherwise the value is a comma-separated list of
        // permission names, and the field is shown if any of them grants access. For "a, b" the
        // tokens are "a" and " b", trimmed to "b"; a name for which Permission.get returns null is
        // skipped.
        value = element.getString("visible");
        if (!value.equals("true")) {
          tokenizer = new java.util.StringTokenizer(value, ",");
          Permission permission;
          while (tokenizer.hasMoreTokens()) {
            
            permission = Permission.get(tokenizer.nextToken().trim());
            if ((null != permission) && this.project.hasAccess(getId(), permission)) {
              accessible = true;
              break;
            }
          }
        } else {
          accessible = true;
        }
        if (!accessible) {
          continue;
        }
        
        // Pattern, Enable and Name
        name = element.getString("name");
        String pattern = element.getString("pattern");
        // Same rule as visibility, but it decides whether the field can be edited.
        value = element.getString("enable");
        boolean enable = false;
        if (!value.equals("true")) {
          tokenizer = new java.util.StringTokenizer(value, ",");
          Permission permission;
          while (tokenizer.hasMoreTokens()) {
            permission = Permission.get(tokenizer.nextToken().trim());
            if ((null != permission) && this.project.hasAccess(getId(), permission)) {
              enable = true;
              break;
            }
          }
        } else {
          enable = true;
        }
        boolean showButton = false;
        
        // Component
        if (element.hasChildren() && (null == getEvent())) {
          if (name.equals("color")) {
            field = getComboColor(element);
          } else {
            field = new JComboBox();
            for (org.jdom.Element child : element.getChildrenArray()) {
              ((JComboBox) field).addItem(child.getString("value"));
            }
          }
        } else {
          if (name.equals("color")) {
            field = getFieldColor(element);
          } else {
            field = GuiUtil.getNewField();
            // Only patterned fields revalidate while typing: each key release asks the parent to
            // validate every parameter and enables or disables the dialog's OK button to match.
            if (!".*".equals(pattern)) {
              ((JTextField) field).addKeyListener(new KeyListener() {
                
                public void keyTyped(KeyEvent event) {
                  // Nothing to do.
                }
                
                public void keyReleased(KeyEvent event) {
                  PanelCreateCourseInfo.this.getParentDialog().enableButtonOk(PanelCreateCourseInfo.this.parent.isValidParameters()); }
                
                public void keyPressed(KeyEvent event) {
                  // Nothing to do.
                }
              });
            }
            if (null == getEvent()) {
              ((JTextField) field).setText(element.getString("value"));
            }
          }
          // Only text fields can get a chooser button; combos already offer their own choices.
          showButton = true;
        }
        
        // Field constraints
        if (!name.equals("color")) {
          // The color field keeps its own size (32x32 as a text field, 47x32 as a combo) set where
          // it is created.
          field.setPreferredSize(new java.awt.Dimension(220, 32));
          field.setMaximumSize(new java.awt.Dimension(220, 32));
          field.setMinimumSize(new java.awt.Dimension(220, 32));
        }
        field.setEnabled(enable);
        
        // Field adding
        if (name.equals("name")) {
          this.fieldName = field;
          this.patternName = pattern;
          label = get("LabelName") + separator;
          add(new JLabel(label), ParagraphLayout.NEW_PARAGRAPH);
          
          if (null != getEvent()) {
            ((JTextField) this.fieldName).setText(getEvent().getName());
            this.fieldName.setEnabled(false);
          }
          add(this.fieldName);
        } else if (name.equals("type")) {
          this.fieldType = field;
          this.patternType = pattern;
          label = get("LabelTypeActivity") + separator;
          add(new JLabel(label), ParagraphLayout.NEW_PARAGRAPH);
          add(this.fieldType);
          
          if (null != getEvent()) {
            ((JTextField) this.fieldType).setText(getEvent().getCourse().getType());
            this.fieldType.setEnabled(false);
            // With an event the type is fixed, so no chooser button is added.
            showButton = false;
          }
          if (showButton) {
            add(getButtonType());
          }
        } else if (name.equals("code")) {
          this.fieldCode = field;
          this.patternCode = pattern;
          label = get("column.CodeActivity") + separator;
          add(new JLabel(label), ParagraphLayout.NEW_PARAGRAPH);
          
          // Code and web text come from the course's field values, converted with toString.
          if (null != getEvent()) {
            ((JTextField) this.fieldCode).setText(getEvent().getCourse()
                .getField(getId(), Field.CODE_ACTIVITY).toString());
            this.fieldCode.setEnabled(false);
          }
          add(this.fieldCode);
        } else if (name.equals("web")) {
          this.fieldWeb = field;
          this.patternWeb = pattern;
          label = get("LabelWebActivity") + separator;
          add(new JLabel(label), ParagraphLayout.NEW_PARAGRAPH);
          
          if (null != getEvent()) {
            ((JTextField) this.fieldWeb).setText(getEvent().getCourse()
                .getField(getId(), Field.URL_ACTIVITY).toString());
            this.fieldWeb.setEnabled(false);
          }
          add(this.fieldWeb);
        } else if (name.equals("path")) {
          this.fieldPath = field;
          this.patternPath = pattern;
          label = get("LabelPath") + separator;
          add(new JLabel(label), ParagraphLayout.NEW_PARAGRAPH);
          add(this.fieldPath);
          
          if (null != getEvent()) {
            ((JTextField) this.fieldPath).setText(
                                                  getPath(getEvent().getCourse().getPathToRoot()));
            this.fieldPath.setEnabled(false);
            // The path is fixed for an existing event, so the folder chooser button is left out.
            showButton = false;
          }
          if (showButton) {
            add(getButtonPath());
          }
        } else if (name.equals("color")) {
          this.fieldColor = field;
          label = get("LabelColor") + separator;
          add(new JLabel(label), ParagraphLayout.NEW_PARAGRAPH);
          add(this.fieldColor);
          
          if (null != getEvent()) {
            this.fieldColor.setBackground(getEvent().getCourse().getColor());
            this.fieldColor.setEnabled(false);
            showButton = false;
          }
          
          if (showButton) {
            add(getButtonColor());
          }
        }
      }
      
      // Creates all three buttons if needed and registers this panel on them, even if a button was
      // not added to the form; setTypeAndRefresh nulls the buttons first, so a refresh never
      // doubles the listeners.
      makeConnections();
      
    } catch (RemoteException exception) {
      doError(exception);
    }
  }
  
  /**
   * The list is read from last to first, so for folders [B, A] the result is "/A/B"; an empty list
   * gives "".
   */
  private String getPath(List<CourseFolder> pathToRoot) throws RemoteException {
    int size = pathToRoot.size();
    String path = "";
    for (int i = size - 1; i >= 0; --i) {
      
      path += "/" + pathToRoot.get(i).getName();
    }
    return path;
  }
  
  // ******************************************************************************
  // PUBLIC METHODS (ActionListener)
  // ******************************************************************************
  public void actionPerformed(ActionEvent event) {
    try {
      
      showWaitCursor();
      
      Object source = event.getSource();
      // The buttons already exist once makeConnections has run, so these getters return the
      // registered instances for the comparison.
      if (source == getButtonColor()) {
        // A null result from getColor leaves the current color and the field's background
        // unchanged.
        Color color = getColor(this.choosenColor);
        if (null != color) {
          this.choosenColor = color;
          (getFieldColor(null)).setBackground(this.choosenColor);
        }
      } else if (source == getButtonType()) {
        chooseType();
      } else if (source == getButtonPath()) {
        choosePath();
      }
    } catch (Exception exception) {
      handleException(exception);
    } finally {
      showDefaultCursor();
    }
  }
  
  // **********************************************************************************
  // Public methods
  // **********************************************************************************
  public void fillFields(EtEvent event) throws RemoteException {
    // Writes only into text fields and then disables each present field, combos included, together
    // with the color button.
    if (null != this.fieldName) {
      if (this.fieldName instanceof JTextField) {
        ((JTextField) this.fieldName).setText(event.getName());
      }
      this.fieldName.setEnabled(false);
    }
    if (null != this.fieldType) {
      if (this.fieldType instanceof JTextField) {
        ((JTextField) this.fieldType).setText(event.getCourse().getType());
      }
      this.fieldType.setEnabled(false);
    }
    if (null != this.fieldColor) {
      if (this.fieldColor instanceof JTextField) {
        this.fieldColor.setBackground(event.getCourse().getColor());
      }
      this.fieldColor.setEnabled(false);
    }
    enableButtonColor(false);
  }
  
  /**
   * The element must be stored before initialize reads it. The fields and buttons must be nulled
   * because the lazy getters and color builders reuse any non-null instance, and the old instances
   * would otherwise be reused.
   */
  public void setTypeAndRefresh(org.jdom.Element type) {
    this.type = type;
    this.removeAll();
    // Reset attributes.
    this.choosenColor = new java.awt.Color(255, 255, 255);
    this.fieldName = null;
    this.fieldType = null;
    this.buttonType = null;
    this.fieldCode = null;
    this.fieldWeb = null;
    this.fieldPath = null;
    this.buttonPath = null;
    this.fieldColor = null;
    this.buttonColor = null;
    this.patternName = null;
    this.patternType = null;
    this.patternCode = null;
    this.patternWeb = null;
    this.patternPath = null;
    // Initialize panel.
    initialize();
    revalidate();
  }
  
  /**
   * Lazy getters create each button once per refresh, so the form and actionPerformed compare
   * against the same instance.
   */
  private JButton getButtonType() {
    if (null == this.buttonType) {
      this.buttonType = new ButtonFixed();
      setIcon(this.buttonType, "type.gif");
    }
    return this.buttonType;
  }
  
  private JButton getButtonPath() {
    if (null == this.buttonPath) {
      this.buttonPath = new ButtonFixed();
      setIcon(this.buttonPath, "open.gif");
    }
    return this.buttonPath;
  }
  
  private JButton getButtonColor() {
    if (null == this.buttonColor) {
      this.buttonColor = new ButtonFixed();
      setIcon(this.buttonColor, "colorbut.gif");
      setTip(this.buttonColor, "Color");
    }
    return this.buttonColor;
  }
  
  /**
   * A null element leaves the background unset; otherwise Color.decode parses the default, for
   * example "#FF0000" as red. A malformed value throws NumberFormatException, which initialize
   * does not catch.
   */
  private JTextField getFieldColor(org.jdom.Element element) {
    if (null == this.fieldColor) {
      this.fieldColor = GuiUtil.getNewField();
      
      ((JTextField) this.fieldColor).setEditable(false);
      if (null != element) {
        Color color = Color.decode(element.getString("value"));
        this.fieldColor.setBackground(color);
        this.choosenColor = color;
      }
      this.fieldColor.setPreferredSize(new java.awt.Dimension(32, 32));
      this.fieldColor.setMaximumSize(new java.awt.Dimension(32, 32));
      this.fieldColor.setMinimumSize(new java.awt.Dimension(32, 32));
    }
    
    return (JTextField) this.fieldColor;
  }
  
  /**
   * The combo starts with the element's own value as its background and lists one ItemColor per
   * child value.
   */
  private JComboBox getComboColor(org.jdom.Element element) {
    
    if (null == this.fieldColor) {
      this.fieldColor = new JComboBox();
      this.fieldColor.setBackground(Color.decode(element.getString("value")));
      this.choosenColor = this.fieldColor.getBackground();
      this.fieldColor.setPreferredSize(new java.awt.Dimension(47, 32));
      this.fieldColor.setMaximumSize(new java.awt.Dimension(47, 32));
      this.fieldColor.setMinimumSize(new java.awt.Dimension(47, 32));
      if (null != element) {
        for (org.jdom.Element subElement : element.getChildrenArray()) {
          ((JComboBox) this.fieldColor).addItem(new ItemColor(
                                                              Color.decode(subElement.getString("value"))));
        }
      }
      ((JComboBox) this.fieldColor).setRenderer(new ColorCellRenderer());
    }
    ((JComboBox) this.fieldColor).addItemListener(new ItemListener() {
      
      // A selection change fires a deselect event and then a select event, so the newly selected
      // color is the one left in place.
      public void itemStateChanged(ItemEvent event) {
        
        // Every item in this combo is an ItemColor, so the cast holds for both event kinds.
        Color color = ((ItemColor) event.getItem()).getColor();
        PanelCreateCourseInfo.this.choosenColor = color;
        PanelCreateCourseInfo.this.fieldColor.setBackground(color);
      }
    });
    
    return (JComboBox) this.fieldColor;
  }
  
  private void makeConnections() {
    getButtonColor().addActionListener(this);
    getButtonType().addActionListener(this);
    getButtonPath().addActionListener(this);
  }
  
  /**
   * The type can be chosen only when the type field is a text field, since combos already list
   * their choices.
   */
  private void chooseType() {
    if ((null != this.fieldType) && (this.fieldType instanceof JTextField)) {
      ProjectManager manager = new ProjectManager();
      String[] types = manager.getTypes(9);
      JList liste = new JList(types);
      JScrollPane scrollPane = new JScrollPane(liste);
      CustomDialog dialog = new CustomDialog();
      if (dialog.showDialog(this, scrollPane, false, true, get("window.ChooseType"), get("MsgOk"),
                            get("MsgCancel"))) {
        // Several selections are joined with '&', so "A" and "B" give "A&B"; if nothing is
        // selected, the array is empty and the field is cleared.
        Object[] objects = liste.getSelectedValues();
        if (null != objects) {
          StringBuffer buffer = new StringBuffer();
          Object value = null;
          for (int i = 0; i < objects.length; i++) {
            if (i != 0) {
              buffer.append('&');
            }
            value = objects[i];
            buffer.append(value);
          }
          ((JTextField) this.fieldType).setText(buffer.toString());
        }
      }
    }
  }
  
  public void enableButtonType(boolean enable) {
    if (null != this.buttonType) {
      this.buttonType.setEnabled(enable);
    }
  }
  
  public void enableButtonColor(boolean enable) {
    if (null != this.buttonColor) {
      this.buttonColor.setEnabled(enable);
    }
  }
  
  public void enableButtonPath(boolean enable) {
    if (null != this.buttonPath) {
      this.buttonPath.setEnabled(enable);
    }
  }
  
  public void visibleButtonType(boolean enable) {
    if (null != this.buttonType) {
      this.buttonType.setVisible(enable);
    }
  }
  
  public void visibleButtonColor(boolean enable) {
    if (null != this.buttonColor) {
      this.buttonColor.setVisible(enable);
    }
  }
  
  public void visibleButtonPath(boolean enable) {
    if (null != this.buttonPath) {
      this.buttonPath.setVisible(enable);
    }
  }
  
  public void enableFieldName(boolean enable) {
    if (null != this.fieldName) {
      this.fieldName.setEnabled(enable);
    }
  }
  
  public void enableFieldType(boolean enable) {
    if (null != this.fieldType) {
      this.fieldType.setEnabled(enable);
    }
  }
  
  public void visibleFieldName(boolean enable) {
    if (null != this.fieldName) {
      this.fieldName.setVisible(enable);
    }
  }
  
  public void visibleFieldType(boolean enable) {
    if (null != this.fieldType) {
      this.fieldType.setVisible(enable);
    }
  }
  
  /**
   * Every present field is checked even after a failure, so each one shows red when it does not
   * match and black when it does, and the result is true only if all of them match.
   */
  public boolean checkPatterns() {
    boolean valid = true;
    if (null != this.fieldName) {
      if (!checkPattern(this.fieldName, this.patternName)) {
        this.fieldName.setForeground(Color.red);
        valid = false;
      } else {
        this.fieldName.setForeground(Color.black);
      }
    }
    if (null != this.fieldType) {
      if (!checkPattern(this.fieldType, this.patternType)) {
        this.fieldType.setForeground(Color.red);
        valid = false;
      } else {
        this.fieldType.setForeground(Color.black);
      }
    }
    if (null != this.fieldCode) {
      if (!checkPattern(this.fieldCode, this.patternCode)) {
        this.fieldCode.setForeground(Color.red);
        valid = false;
      } else {
        this.fieldCode.setForeground(Color.black);
      }
    }
    if (null != this.fieldWeb) {
      if (!checkPattern(this.fieldWeb, this.patternWeb)) {
        this.fieldWeb.setForeground(Color.red);
        valid = false;
      } else {
        this.fieldWeb.setForeground(Color.black);
      }
    }
    if (null != this.fieldPath) {
      if (!checkPattern(this.fieldPath, this.patternPath)) {
        this.fieldPath.setForeground(Color.red);
        valid = false;
      } else {
        this.fieldPath.setForeground(Color.black);
      }
    }
    return valid;
  }
  
  /**
   * A field passes when its pattern is ".*" or null, or when no value can be read from it.
   * Otherwise String.matches needs the whole text to match, so "[0-9]+" rejects "12a".
   */
  private boolean checkPattern(JComponent field, String pattern) {
    if ((null != field) && !".*".equals(pattern)) {
      String value = null;
      if (field instanceof JTextField) {
        value = ((JTextField) field).getText();
      } else if (field instanceof JComboBox) {
        // The items of these combos were added from element string values, so the cast holds.
        value = (String) ((JComboBox) field).getSelectedItem();
      }
      if ((null != value) && (null != pattern) && !value.matches(pattern)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Fields that are absent leave their setting unset, while the color is always set, white when no
   * color field exists.
   */
  public ActivitySettings getSettings() {
    ActivitySettings settings = new ActivitySettings();
    // Name
    if (null != this.fieldName) {
      if (this.fieldName instanceof JTextField) {
        settings.setName(((JTextField) this.fieldName).getText());
      } else if (this.fieldName instanceof JComboBox) {
        settings.setName((String) ((JComboBox) this.fieldName).getSelectedItem());
      }
    }
    // Color
    settings.setColor(this.choosenColor);
    // Type
    if (null != this.fieldType) {
      if (this.fieldType instanceof JTextField) {
        settings.setType(((JTextField) this.fieldType).getText());
      } else if (this.fieldType instanceof JComboBox) {
        settings.setType((String) ((JComboBox) this.fieldType).getSelectedItem());
      }
    }
    // Code
    if (null != this.fieldCode) {
      if (this.fieldCode instanceof JTextField) {
        settings.setCode(((JTextField) this.fieldCode).getText());
      } else if (this.fieldCode instanceof JComboBox) {
        settings.setCode((String) ((JComboBox) this.fieldCode).getSelectedItem());
      }
    }
    // URL
    if (null != this.fieldWeb) {
      if (this.fieldWeb instanceof JTextField) {
        settings.setUrl(((JTextField) this.fieldWeb).getText());
      } else if (this.fieldWeb instanceof JComboBox) {
        settings.setUrl((String) ((JComboBox) this.fieldWeb).getSelectedItem());
      }
    }
    // Folder
    try {
      // The folder is found from the displayed path text; a remote failure is logged and the
      // settings are still returned without a folder id.
      if (null != this.fieldPath) {
        if (this.fieldPath instanceof JTextField) {
          settings.setFolderId(this.project.getCourseFolderByPath(((JTextField) this.fieldPath)
              .getText()));
        } else if (this.fieldPath instanceof JComboBox) {
          settings.setFolderId(this.project
              .getCourseFolderByPath((String) ((JComboBox) this.fieldPath).getSelectedItem()));
        }
      }
    } catch (RemoteException remoteException) {
      LOG.error(remoteException);
    }
    return settings;
  }
  
  /**
   * Focus goes to the first present field in the order name, type, code, web; path and color are
   * never chosen, so the result is null when only those exist.
   */
  @Override
  public JComponent getDefaultComponent() {
    if (null != this.fieldName) {
      return this.fieldName;
    } else if (null != this.fieldType) {
      return this.fieldType;
    } else if (null != this.fieldCode) {
      return this.fieldCode;
    } else if (null != this.fieldWeb) {
      return this.fieldWeb;
    }
    return null;
  }
  
  /**
   * The panel is reused across calls and its list is refreshed before each display; cancelling
   * leaves the path unchanged.
   */
  private void choosePath() {
    CustomDialog dialog = new CustomDialog();
    
    PanelAddCourses panel = getPanelAddCourses();
    panel.updateList(true);
    
    if (!dialog.showDialog(PanelCreateCourseInfo.this, panel, false, true,
                           get("info.chooseFolderActivity"))) {
      return;
    }
    
    List objects = panel.getSelection();
    // Only the first selected item counts; a Course or a folder is turned into a root-first path
    // in the same way as getPath.
    if (objects.size() > 0) {
      try {
        String path;
        List folders = null;
        if (objects.get(0) instanceof Course) {
          folders = ((Course) objects.get(0)).getPathToRoot();
        } else if (objects.get(0) instanceof CourseFolder) {
          folders = ((CourseFolder) objects.get(0)).getPathToRoot();
        }
        if (null != folders) {
          path = "";
          for (int i = folders.size() - 1; i >= 0; i--) {
            path += "/" + ((CourseFolder) folders.get(i)).getName();
          }
          ((JTextField) this.fieldPath).setText(path);
        }
      } catch (RemoteException exception) {
        // Do nothing.
      }
    }
  }
  
  /**
   * Created on first use, with the course-link columns, and kept across refreshes because
   * setTypeAndRefresh does not reset it.
   */
  private PanelAddCourses getPanelAddCourses() {
    if (null == this.panelAddCourses) {
      this.panelAddCourses = new PanelAddCourses(ClientProperty.COLUMNS_COURSES_LINKS);
    }
    return this.panelAddCourses;
  }
}
