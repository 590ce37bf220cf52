/*
 * Shows and edits the shared data of the courses selected in the owning courses panel, building
 * its controls from an XML tab description whose child panels INFO, INFO_FATHER and INFO_NOTES
 * become a titled info block, a course-folder block and a notes block. An element is shown only if
 * its module is configured and its visible setting or permission holds, and its enable setting or
 * permission is stored per control in enabledMap. The owning panel calls select to load values and
 * recompute which controls are enabled; during that call editMode is true, so the listeners ignore
 * the document and item events it causes. User edits then flow back to the owning panel through
 * insertUpdate, actionPerformed and itemStateChanged, and the owning panel can read current values
 * through getField and getValue.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.ProjectManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.collections.IntHashMap;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.ParagraphLayout;
import com.zalmelin.list.renderers.RendererListObject;
import com.zalmelin.log.Category;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.CourseFolder;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.selection.SelectionCourses;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.CompTitledPane;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.IntegerTextField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.jdom.Element;

/**
 * Acts as its own listener for the type and weight buttons, for every text document it creates and
 * for the active check box; the color, web and auto-weight buttons are wired straight to the
 * owning panel instead.
 */
public class PanelCourseData
  extends PanelAde
  implements ActionListener, DocumentListener, ItemListener, TabCourses
{
  private static final long serialVersionUID = 520L;
  private static final Category LOG = Category.getInstance(PanelCourseData.class.getName());
  /**
   * Starts true, so actionPerformed, insertUpdate and itemStateChanged ignore every event until
   * the first select call has finished and reset it to false in its finally block.
   */
  private boolean editMode = true;
  private static final int BUTTONSIZE = 32;
  
  private static final int _iHAUTEUR_SPACE = 36;
  
  private static final int _iPOS_FIELDS = 80;
  private static final int _iX_BASE = 4;
  private static final int _iY_BASE = 20;
  private static final int _iLONG_SIZE = 40;
  private static final int _iPOS_TYPE = 1;
  
  private static final int _iMAXHEIGHT_COURSEFOLDER = 138;
  
  private final PanelCourses mainPanel;
  
  /**
   * Maps each Field to the component that edits it; the weight field is stored under both WEIGHT
   * and SUBJECT_WEIGHT, and a field that was never built has no entry, so getField returns null
   * for it.
   */
  private final Map fieldsByType = new HashMap();
  /**
   * Reverse lookup from a text Document to its Field, filled only by createField, so that
   * insertUpdate can tell which field an event came from; the course-folder name, code and weight
   * fields are not in it and are matched by identity instead.
   */
  private final Map textDocuments = new HashMap();
  /**
   * Holds 1 for a control whose XML enable setting allowed editing and 0 otherwise; select ANDs
   * this with the access and selection rules each time it runs.
   */
  private IntHashMap enabledMap;
  
  private JTextField _tCourseFolderName;
  private JTextField _tCourseFolderCode;
  private IntegerTextField _tCourseFolderWeight;
  private JPanel _pCourseFolder;
  private JButton _buttonWeightUp;
  private JButton _buttonWeightDown;
  private JButton buttonAutoWeight;
  private JButton _btType;
  private JButton _btColor;
  private JButton buttonWeb;
  private JLabel _lbUnit;
  private JCheckBox _checkActive;
  
  /**
   * The XML description of the tab, read once by initialize to decide which panels and fields
   * exist.
   */
  private Element tabDescription;
  
  public PanelCourseData(PanelCourses _panel, Element description)
  {
    mainPanel = _panel;
    enabledMap = new IntHashMap();
    tabDescription = description;
    
    // Builds the whole component tree immediately, so mainPanel must already be set before this
    // call.
    initialize();
  }
  
  public void actionPerformed(ActionEvent e)
  {
    // Ignores button actions while select is loading values.
    if (editMode) {
      return;
    }
    try
    {
      showWaitCursor();
      
      String _sAction = e.getActionCommand();
      if ("ACTION_EDIT_TYPE".equals(_sAction)) {
        chooseType();
      } else if ("ACTION_WEIGHT_UP".equals(_sAction)) {
        // The step of +1 or -1 is passed to the owning panel; the two boolean flags are passed
        // unchanged and their meaning is defined there.
        getMainPanel().setWeightIncremental(1, false, true);
      } else if ("ACTION_WEIGHT_DOWN".equals(_sAction)) {
        getMainPanel().setWeightIncremental(-1, false, true);
      }
    }
    catch (Exception ex)
    {
      handleException(ex);
    }
    finally
    {
      showDefaultCursor();
    }
  }
  
  /**
   * Sets the keyboard focus order: active check box, course fields, type button, then the three
   * course-folder fields; getField returns null for any field the XML did not create.
   */
  private void buildTabChain()
  {
    List lstTabChain = new ArrayList();
    lstTabChain.add(getCheckActive());
    lstTabChain.add(getField(Field.NAME));
    lstTabChain.add(getField(Field.CODE_ACTIVITY));
    lstTabChain.add(getField(Field.TYPE_ACTIVITY));
    lstTabChain.add(getField(Field.URL_ACTIVITY));
    lstTabChain.add(getField(Field.DURATION));
    lstTabChain.add(getField(Field.REPETITION));
    lstTabChain.add(getButtonType());
    lstTabChain.add(getCourseFolderFieldName());
    lstTabChain.add(getCourseFolderFieldCode());
    lstTabChain.add(getCourseFolderFieldWeight());
    setTabChain(lstTabChain);
  }
  
  /**
   * Only insert and remove events carry text changes here, so attribute changes need no handling.
   */
  public void changedUpdate(DocumentEvent e) {}
  
  /**
   * Asks the owning panel to update the database first, then lets the user pick one or more types
   * and writes them into the TYPE_ACTIVITY text field.
   */
  private void chooseType()
  {
    getMainPanel().updateDb();
    
    ProjectManager pm = new ProjectManager();
    final String[] _vTypes = pm.getTypes(9);
    JPanel pContent = new JPanel();
    final JList listGUI = new JList(_vTypes);
    listGUI.setCellRenderer(new RendererListObject());
    
    final CustomDialog dialog = new CustomDialog();
    
    pContent.setBorder(GuiUtil.getNewBorder());
    pContent.setLayout(new BorderLayout());
    pContent.add(new JScrollPane(listGUI), "Center");
    pContent.setPreferredSize(new Dimension(300, 450));
    // A left double-click made while at least one row is selected sets the dialog state to true,
    // the same state the OK button leads to.
    listGUI.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if ((e.getClickCount() >= 2) && (SwingUtilities.isLeftMouseButton(e)) && (listGUI.getSelectedIndices().length > 0)) {
          dialog.setState(true);
        }
      }
    });
    // The last two booleans and the captions configure the CustomDialog; the return value is true
    // only when the dialog ends in the accepted state.
    boolean _bPush = dialog.showDialog(this, pContent, false, true, get("window.ChooseType"), get("MsgOk"), get("MsgCancel"));
    if (_bPush)
    {
      Object[] _v = listGUI.getSelectedValues();
      if (null != _v)
      {
        // Joins the selected types with '&', so picking Lecture and Lab gives "Lecture&Lab"; an
        // empty selection gives an empty string.
        StringBuffer _buf = new StringBuffer();
        for (int i = 0; i < _v.length; i++)
        {
          if (0 != i) {
            _buf.append('&');
          }
          _buf.append(_v[i]);
        }
        ((JTextComponent)getField(Field.TYPE_ACTIVITY)).setText(_buf.toString());
      }
    }
  }
  
  public JButton getButtonWeb()
  {
    if (null == buttonWeb)
    {
      buttonWeb = new ButtonFixed();
      buttonWeb.setActionCommand("ACTION_BROWSER");
      setIcon(buttonWeb, "web.gif");
      setTip(buttonWeb, "Url");
    }
    return buttonWeb;
  }
  
  private JCheckBox getCheckActive()
  {
    if (null == _checkActive)
    {
      _checkActive = new JCheckBox();
      // Copies the foreground of a fresh JLabel so the check box text has the same color as the
      // other labels.
      _checkActive.setForeground(new JLabel().getForeground());
      setLabel(_checkActive, "PanelCourseInfo");
      // Registered under ACTIVE both locally and with the owning panel, so getValue(Field.ACTIVE)
      // reads the check box state as a BooleanField.
      fieldsByType.put(Field.ACTIVE, _checkActive);
      getMainPanel().registerField(_checkActive, Field.ACTIVE);
    }
    return _checkActive;
  }
  
  public JButton getButtonColor()
  {
    if (null == _btColor)
    {
      _btColor = new ButtonFixed();
      _btColor.setActionCommand("ACTION_EDIT_COLOR");
      setIcon(_btColor, "colorbut.gif");
      setTip(_btColor, "Color");
    }
    return _btColor;
  }
  
  public JLabel getLabelUnit()
  {
    if (null == _lbUnit)
    {
      _lbUnit = new JLabel();
      _lbUnit.setText("h");
      _lbUnit.setBounds(0, 0, 30, 16);
      // 2 is SwingConstants.LEFT; select later replaces the text with the hour or minute unit
      // label.
      _lbUnit.setHorizontalAlignment(2);
    }
    return _lbUnit;
  }
  
  private PanelCourses getMainPanel()
  {
    return mainPanel;
  }
  
  /**
   * A non-empty alternative label from the XML takes precedence and is given the field separator;
   * otherwise the field's own label is used without a separator.
   */
  private JLabel createLabel(Field _field, String _sLabelAlternative)
  {
    if (!"".equals(_sLabelAlternative)) {
      return createLabel(_sLabelAlternative);
    }
    return createLabel(_field);
  }
  
  private JLabel createLabel(String _sLabel)
  {
    JLabel _lb = new JLabel();
    // 4 is SwingConstants.RIGHT, so labels sit flush against the field that follows them.
    _lb.setHorizontalAlignment(4);
    _lb.setText(get(_sLabel) + get("LabelFieldSep"));
    
    return _lb;
  }
  
  private JLabel createLabel(Field _field)
  {
    JLabel _lb = new JLabel();
    _lb.setHorizontalAlignment(4);
    _lb.setText(get(_field.getLabel()));
    
    return _lb;
  }
  
  /**
   * Creates a text component for a Field and registers it in fieldsByType, textDocuments and the
   * owning panel; calling it twice for the same Field replaces the first entry in fieldsByType.
   */
  private JTextComponent createField(Field _field, int _iLength)
  {
    JTextComponent _f = GuiUtil.createField(_field, _iLength, _field.getMaxSize());
    _f.getDocument().addDocumentListener(this);
    fieldsByType.put(_field, _f);
    textDocuments.put(_f.getDocument(), _field);
    if (null != getMainPanel()) {
      getMainPanel().registerField(_f, _field);
    }
    return _f;
  }
  
  /**
   * Builds the INFO block inside a titled pane whose title is the active check box, and sizes that
   * pane from the rows it actually contains.
   */
  private JPanel getPanelInfos(Element panel)
    throws RemoteException
  {
    CompTitledPane _pBorder = new CompTitledPane(getCheckActive());
    
    Insets _insCurrentBorders = _pBorder.getBorder().getBorderInsets(_pBorder);
    // The height starts from the border's top and bottom insets and grows with each row; fields
    // placed on the same line add nothing.
    int _iPanel_height = _insCurrentBorders.bottom + _insCurrentBorders.top;
    
    JPanel contentPane = _pBorder.getContentPane();
    contentPane.setLayout(new ParagraphLayout(0, 0, 10, 5, 10, 5));
    
    // Children may be "field" or "button" elements; any other element name and any button id other
    // than color, type or web is skipped.
    Element[] fields = panel.getChildrenArray();
    
    for (int i = 0; i < fields.length; i++)
    {
      String _sId = fields[i].getString("id");
      if (isVisible(fields[i]))
      {
        String _sType = fields[i].getName();
        boolean _bEnable = isEnable(fields[i]);
        
        if (_sType.equals("field"))
        {
          Field _fld = Field.getByName(_sId);
          
          int _iLongSize = fields[i].getInt("size");
          
          // A missing label attribute surfaces as a NullPointerException, which is caught so that
          // the field's default label is used.
          String _sLabel = "";
          try
          {
            _sLabel = fields[i].getString("label");
          }
          catch (NullPointerException ne) {}
          boolean _bNewLine = fields[i].getBoolean("newline");
          JLabel _l;
          if (_bNewLine)
          {
            _l = createLabel(_fld, _sLabel);
            contentPane.add(_l, ParagraphLayout.NEW_PARAGRAPH);
          }
          else
          {
            _l = createLabel(_fld, _sLabel);
            contentPane.add(_l);
          }
          JTextComponent _f = createField(_fld, _iLongSize);
          // Only records the XML flag; the field's enabled state itself is set later in select.
          enabledMap.set(_f, _bEnable ? 1 : 0);
          contentPane.add(_f);
          if (_bNewLine) {
            // Example: insets of 25 and three new-line fields each 20 high give 25 + 3 × 25 = 100,
            // then 105 after the final 5, which the minimum raises to 220.
            _iPanel_height += 5 + _f.getUI().getPreferredSize(_f).height;
          }
        }
        else if (_sType.equals("button"))
        {
          if (_sId.equals("color"))
          {
            JButton _b = (JButton)contentPane.add(getButtonColor());
            enabledMap.set(_b, _bEnable ? 1 : 0);
            // Buttons are enabled or disabled right away as well as recorded, because they show
            // their state before the first select.
            _b.setEnabled(_bEnable);
          }
          else if (_sId.equals("type"))
          {
            JButton _b = (JButton)contentPane.add(getButtonType());
            enabledMap.set(_b, _bEnable ? 1 : 0);
            _b.setEnabled(_bEnable);
          }
          else if (_sId.equals("web"))
          {
            JButton _b = (JButton)contentPane.add(getButtonWeb());
            enabledMap.set(_b, _bEnable ? 1 : 0);
            _b.setEnabled(_bEnable);
          }
        }
      }
    }
    _iPanel_height += 5;
    
    // A panel shorter than 220 is raised to 220.
    if (_iPanel_height < 220) {
      _iPanel_height = 220;
    }
    // Fixing minimum, preferred and maximum height keeps the vertical Box from stretching or
    // squeezing this block while it can still widen.
    _pBorder.setMaximumSize(new Dimension(Integer.MAX_VALUE, _iPanel_height));
    _pBorder.setMinimumSize(new Dimension(0, _iPanel_height));
    _pBorder.setPreferredSize(new Dimension(0, _iPanel_height));
    
    return _pBorder;
  }
  
  /**
   * An element is hidden when it names a module that is not configured; otherwise "true" or ""
   * shows it, "false" hides it, and any other value is treated as a permission name.
   */
  private boolean isVisible(Element element)
    throws RemoteException
  {
    String _sModule = element.getString("module");
    String _sVisible = element.getString("visible");
    
    boolean _bIsVisible = true;
    if ((!"".equals(_sModule)) && 
      (!ConfigManager.getInstance().hasModule(_sModule))) {
      _bIsVisible = false;
    }
    if (_bIsVisible) {
      if (("true".equals(_sVisible)) || ("".equals(_sVisible)))
      {
        _bIsVisible = true;
      }
      else if ("false".equals(_sVisible))
      {
        _bIsVisible = false;
      }
      else
      {
        // A permission name that Permission.get does not recognise leaves the element visible.
        Permission _permission = Permission.get(_sVisible);
        if (null != _permission)
        {
          Permission[] _vPermission = new Permission[1];
          _vPermission[0] = _permission;
          // Shown when the user has the permission globally or in the current project; hidden only
          // when both checks fail.
          if ((!getProxy().hasGlobalAccess(_permission)) && (!getProxy().hasOneAccess(_vPermission, getClient().getProject()))) {
            _bIsVisible = false;
          }
        }
      }
    }
    return _bIsVisible;
  }
  
  /**
   * Uses the same rule as isVisible without the module check: "true" enables, "false" disables,
   * other values are permission names checked globally and then for the current project.
   */
  private boolean isEnable(Element element)
    throws RemoteException
  {
    String _sEnable = element.getString("enable");
    
    boolean _bIsEnable = true;
    if (_sEnable.equals("true"))
    {
      _bIsEnable = true;
    }
    else if (_sEnable.equals("false"))
    {
      _bIsEnable = false;
    }
    else
    {
      Permission _permission = Permission.get(_sEnable);
      if (null != _permission)
      {
        Permission[] _vPermission = new Permission[1];
        _vPermission[0] = _permission;
        if ((!getProxy().hasGlobalAccess(_permission)) && (!getProxy().hasOneAccess(_vPermission, getClient().getProject()))) {
          _bIsEnable = false;
        }
      }
    }
    return _bIsEnable;
  }
  
  public JButton getButtonType()
  {
    if (null == _btType)
    {
      _btType = new ButtonFixed();
      _btType.setActionCommand("ACTION_EDIT_TYPE");
      setIcon(_btType, "type.gif");
      setTip(_btType, "Type");
    }
    return _btType;
  }
  
  /**
   * Builds the panels listed in the tab description in document order; any exception is passed to
   * handleException, which can leave the panel partly built.
   */
  private void initialize()
  {
    try
    {
      LOG.debug("Loading the courses data panel...");
      
      setLayout(new BorderLayout(10, 10));
      setBorder(new EmptyBorder(7, 12, 11, 11));
      
      setMinimumSize(new Dimension(450, 0));
      
      Element[] _xmlPanels = tabDescription.getChildrenArray();
      
      boolean bIsFirst = true;
      Box box = Box.createVerticalBox();
      
      for (int ie = 0; ie < _xmlPanels.length; ie++)
      {
        Element _xmlPanel = _xmlPanels[ie];
        if (isVisible(_xmlPanel))
        {
          // The 5-pixel gap is added once, above the first visible panel only.
          if (bIsFirst)
          {
            box.add(Box.createVerticalStrut(5));
            bIsFirst = false;
          }
          if (_xmlPanel.getString("id").equals("INFO")) {
            box.add(getPanelInfos(_xmlPanel));
          }
          // The course-folder block also requires the FOLDERS module, in addition to its own
          // visibility check.
          if ((_xmlPanel.getString("id").equals("INFO_FATHER")) && 
            (ConfigManager.getInstance().hasModule(Modules.FOLDERS))) {
            box.add(getPanelCourseFolder(_xmlPanel));
          }
          if (_xmlPanel.getString("id").equals("INFO_NOTES")) {
            box.add(getPanelNotes(_xmlPanel));
          }
        }
      }
      add(box, "Center");
      
      // Must run after the panels are built, because both calls use components that the panels
      // create or register.
      buildTabChain();
      makeConnections();
      
      LOG.debug("Completed.");
    }
    catch (Exception e)
    {
      handleException(e);
    }
  }
  
  /**
   * Forwards a text edit to the owning panel under the Field it belongs to; removeUpdate calls
   * this too, so deletions are handled the same way.
   */
  public void insertUpdate(DocumentEvent e)
  {
    if (editMode) {
      return;
    }
    try
    {
      Document _doc = e.getDocument();
      
      if (getCourseFolderFieldWeight().getDocument() == _doc)
      {
        // The single weight field edits the selected subject's weight when subjects are selected
        // and the courses' weight otherwise.
        if (!getMainPanel().getSelectedSubjects().isEmpty()) {
          getMainPanel().updateField(this, Field.SUBJECT_WEIGHT);
        } else {
          getMainPanel().updateField(this, Field.WEIGHT);
        }
      }
      else if (getCourseFolderFieldName().getDocument() == _doc) {
        getMainPanel().updateField(this, Field.SUBJECT);
      }
      else if (getCourseFolderFieldCode().getDocument() == _doc) {
        getMainPanel().updateField(this, Field.SUBJECT_CODE);
      }
      else if (null != getMainPanel())
      {
        // Any other document is resolved through textDocuments, which createField filled.
        Field _field = (Field)textDocuments.get(_doc);
        
        getMainPanel().updateField(this, _field);
        if (Field.URL_ACTIVITY.equals(_field))
        {
          String _sUrl = ((JTextComponent)getField(_field)).getText();
          // The web button follows the URL text: it is enabled as soon as the text is non-empty
          // and disabled again when it is cleared.
          enable(getButtonWeb(), (null != _sUrl) && (0 != _sUrl.length()));
        }
      }
    }
    catch (Exception ex)
    {
      handleException(ex);
    }
  }
  
  /**
   * Sends a change of the active check box to the owning panel, first asking for confirmation when
   * the box has been cleared and the CONFIRM_ACTIVATE_ACTIVITY client property is set.
   */
  public void itemStateChanged(ItemEvent e)
  {
    if (editMode) {
      return;
    }
    try
    {
      showWaitCursor();
      Object _source = e.getSource();
      if (getCheckActive() == _source)
      {
        ClientProperties _props = ClientProperties.getInstance();
        final boolean _alwaysAsk = _props.getBoolean(ClientProperty.CONFIRM_ACTIVATE_ACTIVITY);
        if ((!getCheckActive().isSelected()) && (_alwaysAsk))
        {
          final String[] _vButtons = { get("MsgYes"), get("MsgNo") };
          final String _sTitle = get("MsgActivating");
          final String msg = get("MsgActivateCourses");
          
          // The confirmation and the update run later on the event thread, after this handler has
          // returned and reset the cursor.
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              int _ret = 0;
              // Button index 0 is the Yes caption, so only Yes commits the change.
              if (0 == ask(3, msg, _sTitle, _vButtons)) {
                _ret = 1;
              }
              if (_ret != 0)
              {
                try
                {
                  getMainPanel().updateImmediately(Field.ACTIVE);
                }
                catch (RemoteException e1)
                {
                  e1.printStackTrace();
                }
              }
              else
              {
                // When the user declines, the box is toggled back with editMode raised so that the
                // revert does not start another itemStateChanged round; the finally block lowers
                // the flag again.
                editMode = true;
                try
                {
                  getCheckActive().setSelected(!getCheckActive().isSelected());
                }
                finally
                {
                  editMode = false;
                }
              }
            }
          });
        }
        else
        {
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run()
            {
              try
              {
                getMainPanel().updateImmediately(Field.ACTIVE);
              }
              catch (RemoteException e)
              {
                e.printStackTrace();
              }
            }
          });
        }
      }
    }
    catch (Exception ex)
    {
      handleException(ex);
    }
    finally
    {
      showDefaultCursor();
    }
  }
  
  /**
   * Does nothing without an owning panel, so such a panel never reacts to any of its own controls.
   */
  private void makeConnections()
  {
    if (null == getMainPanel()) {
      return;
    }
    getButtonType().addActionListener(this);
    
    // These buttons carry the ACTION_EDIT_COLOR, ACTION_BROWSER and ACTION_SET_WEIGHT_INCREMENTAL
    // commands, which actionPerformed here does not handle, so they go to the owning panel.
    getButtonColor().addActionListener(getMainPanel());
    getButtonWeb().addActionListener(getMainPanel());
    
    getCheckActive().addItemListener(this);
    
    // The course-folder fields are made by getNewTipField rather than createField, so they need
    // their own document listeners.
    getCourseFolderFieldName().getDocument().addDocumentListener(this);
    getCourseFolderFieldCode().getDocument().addDocumentListener(this);
    getCourseFolderFieldWeight().getDocument().addDocumentListener(this);
    getButtonWeightUp().addActionListener(this);
    getButtonWeightDown().addActionListener(this);
    getButtonAutoWeight().addActionListener(getMainPanel());
  }
  
  public void removeUpdate(DocumentEvent e)
  {
    insertUpdate(e);
  }
  
  /**
   * Loads the values of the current selection and recomputes which controls are enabled; editMode
   * is held true throughout, so the setText calls it makes are not echoed back as edits.
   */
  public void select(ListCourseInfo structs, List subjects, SelectionCourses selectionCourses)
    throws RemoteException
  {
    editMode = true;
    try
    {
      boolean _bOnePlaced;
      // With no courses or no selection summary, every registered field is cleared, including the
      // course-folder fields, which are in fieldsByType as well.
      if ((0 == structs.size()) || (null == selectionCourses))
      {
        _bOnePlaced = false;
        for (Iterator it = fieldsByType.values().iterator(); it.hasNext();) {
          clearField((JComponent)it.next());
        }
      }
      else
      {
        _bOnePlaced = selectionCourses.isThereOnePlaced();
        
        // Each value comes with an italic flag from SelectionCourses, which updateField applies
        // together with the value.
        updateField(getField(Field.NAME), selectionCourses.isNameItalic(), selectionCourses.getName());
        updateField(getField(Field.CODE_ACTIVITY), selectionCourses.isCodeItalic(), selectionCourses.getCode());
        
        updateField(getField(Field.TYPE_ACTIVITY), selectionCourses.isTypeItalic(), selectionCourses.getType());
        updateField(getField(Field.URL_ACTIVITY), selectionCourses.isUrlItalic(), selectionCourses.getUrl());
        
        updateField(getField(Field.DURATION), selectionCourses.isDurationItalic(), selectionCourses.getDuration());
        updateField(getField(Field.REPETITION), selectionCourses.isFrequencyItalic(), Integer.toString(selectionCourses.getFrequency()));
        
        updateField(getField(Field.INFO_ACTIVITY), selectionCourses.isNoteItalic(), selectionCourses.getNote());
        updateField(getField(Field.ACTIVE), selectionCourses.isActiveItalic(), Boolean.valueOf(selectionCourses.isActive()));
      }
      if (subjects.isEmpty())
      {
        if (null == selectionCourses)
        {
          getCourseFolderFieldName().setText(null);
          getCourseFolderFieldCode().setText(null);
          getCourseFolderFieldWeight().setText(null);
        }
        else
        {
          updateField(getCourseFolderFieldName(), selectionCourses.isSubjectNameItalic(), selectionCourses.getSubjectName());
          updateField(getCourseFolderFieldCode(), selectionCourses.isSubjectCodeItalic(), selectionCourses.getSubjectCode());
          updateField(getCourseFolderFieldWeight(), selectionCourses.isWeightItalic(), Integer.toString(selectionCourses.getWeight()));
        }
      }
      else
      {
        // When subjects are selected, the folder values come from the first subject the owning
        // panel reports, while the italic flags still come from the course selection if there is
        // one.
        CourseFolder courseFolder = (CourseFolder)getMainPanel().getSelectedSubjects().get(0);
        if (null == selectionCourses)
        {
          updateField(getCourseFolderFieldName(), false, courseFolder.getName());
          updateField(getCourseFolderFieldCode(), false, courseFolder.getCode());
          updateField(getCourseFolderFieldWeight(), false, Integer.toString(courseFolder.getWeight()));
        }
        else
        {
          updateField(getCourseFolderFieldName(), selectionCourses.isSubjectNameItalic(), courseFolder.getName());
          updateField(getCourseFolderFieldCode(), selectionCourses.isSubjectCodeItalic(), courseFolder.getCode());
          updateField(getCourseFolderFieldWeight(), selectionCourses.isWeightItalic(), Integer.toString(courseFolder.getWeight()));
        }
      }
      // Each control below is enabled only when the selection grants edit access to its Field
      // (never when selectionCourses is null) and, for most controls, when its XML enable flag is
      // 1.
      boolean _bNoCourse = 0 == structs.size();
      boolean _bNoSubject = subjects.isEmpty();
      

      boolean _bModules = ConfigManager.getInstance().hasModule(Modules.ENGINE);
      

      // Course-level values are locked whenever a subject is selected: a course with edit access
      // to NAME has an editable name until a folder is also selected.
      enable(getButtonColor(), (isEditAccess(selectionCourses, Field.COLOR)) && (_bNoSubject) && (enabledMap.get(getButtonColor()) == 1));
      enable(getButtonType(), (isEditAccess(selectionCourses, Field.TYPE_ACTIVITY)) && (_bNoSubject) && (enabledMap.get(getButtonType()) == 1));
      enable(getField(Field.NAME), (isEditAccess(selectionCourses, Field.NAME)) && (_bNoSubject) && (enabledMap.get(getField(Field.NAME)) == 1));
      enable(getField(Field.CODE_ACTIVITY), (isEditAccess(selectionCourses, Field.CODE_ACTIVITY)) && (_bNoSubject) && (enabledMap.get(getField(Field.CODE_ACTIVITY)) == 1));
      enable(getField(Field.TYPE_ACTIVITY), (isEditAccess(selectionCourses, Field.TYPE_ACTIVITY)) && (_bNoSubject) && (enabledMap.get(getField(Field.TYPE_ACTIVITY)) == 1));
      enable(getField(Field.INFO_ACTIVITY), (isEditAccess(selectionCourses, Field.INFO_ACTIVITY)) && (_bNoSubject) && (enabledMap.get(getField(Field.INFO_ACTIVITY)) == 1));
      // The active check box depends on edit access alone.
      enable(getField(Field.ACTIVE), isEditAccess(selectionCourses, Field.ACTIVE));
      
      // The URL field additionally needs at least one selected course.
      enable(getField(Field.URL_ACTIVITY), (isEditAccess(selectionCourses, Field.URL_ACTIVITY)) && (!_bNoCourse) && (_bNoSubject) && (enabledMap.get(getField(Field.URL_ACTIVITY)) == 1));
      
      // The three weight buttons need the ENGINE module and follow the enable flag of the weight
      // field, which is what getField(Field.WEIGHT) returns.
      enable(getButtonWeightUp(), (isEditAccess(selectionCourses, Field.WEIGHT)) && (_bModules) && (enabledMap.get(getField(Field.WEIGHT)) == 1));
      enable(getButtonWeightDown(), (isEditAccess(selectionCourses, Field.WEIGHT)) && (_bModules) && (enabledMap.get(getField(Field.WEIGHT)) == 1));
      enable(getButtonAutoWeight(), (isEditAccess(selectionCourses, Field.WEIGHT)) && (_bModules) && (enabledMap.get(getField(Field.WEIGHT)) == 1));
      
      // getField(Field.SUBJECT) and getField(Field.SUBJECT_CODE) return the folder name and code
      // fields, so their XML flags apply here.
      enable(getCourseFolderFieldName(), (isEditAccess(selectionCourses, Field.SUBJECT)) && (enabledMap.get(getField(Field.SUBJECT)) == 1));
      
      enable(getCourseFolderFieldCode(), (isEditAccess(selectionCourses, Field.SUBJECT_CODE)) && (enabledMap.get(getField(Field.SUBJECT_CODE)) == 1));
      
      enable(getCourseFolderFieldWeight(), (_bModules) && (isEditAccess(selectionCourses, Field.WEIGHT)) && (enabledMap.get(getField(Field.WEIGHT)) == 1));
      
      // Duration and repetition are locked as soon as any selected course is placed.
      enable(getField(Field.DURATION), (isEditAccess(selectionCourses, Field.DURATION)) && (!_bOnePlaced) && (enabledMap.get(getField(Field.DURATION)) == 1));
      
      enable(getField(Field.REPETITION), (isEditAccess(selectionCourses, Field.REPETITION)) && (!_bOnePlaced) && (enabledMap.get(getField(Field.REPETITION)) == 1));
      
      // The web button is enabled only when the selected courses have at least one non-empty URL.
      enable(getButtonWeb(), (null != selectionCourses) && (0 != structs.size()) && (structs.getList().hasNonEmptyUrl()));
      
      int gra = RMICache.getInstance().getGranularity();
      // A granularity of 30 or 60 shows durations in hours; any other value shows minutes.
      if ((gra == 30) || (gra == 60)) {
        getLabelUnit().setText(get("LabelHourUnit"));
      } else {
        getLabelUnit().setText(get("LabelMinuteUnit"));
      }
    }
    finally
    {
      editMode = false;
    }
  }
  
  /**
   * Without a selection summary nothing is editable.
   */
  private boolean isEditAccess(SelectionCourses selectionCourses, Field field)
  {
    if (null == selectionCourses) {
      return false;
    }
    return selectionCourses.isEditAccess(field);
  }
  
  public JTextField getCourseFolderFieldName()
  {
    if (null == _tCourseFolderName)
    {
      _tCourseFolderName = getNewTipField();
      _tCourseFolderName.setMinimumSize(new Dimension(330, 32));
      _tCourseFolderName.setPreferredSize(new Dimension(330, 32));
      _tCourseFolderName.setMaximumSize(new Dimension(330, 32));
      
      // Registered only locally; the owning panel does not receive it through registerField here,
      // unlike the weight field.
      fieldsByType.put(Field.SUBJECT, _tCourseFolderName);
    }
    return _tCourseFolderName;
  }
  
  public JTextField getCourseFolderFieldCode()
  {
    if (null == _tCourseFolderCode)
    {
      _tCourseFolderCode = getNewTipField();
      _tCourseFolderCode.setMinimumSize(new Dimension(330, 32));
      _tCourseFolderCode.setPreferredSize(new Dimension(330, 32));
      _tCourseFolderCode.setMaximumSize(new Dimension(330, 32));
      
      fieldsByType.put(Field.SUBJECT_CODE, _tCourseFolderCode);
    }
    return _tCourseFolderCode;
  }
  
  public IntegerTextField getCourseFolderFieldWeight()
  {
    if (_tCourseFolderWeight == null)
    {
      // Unlike the name and code fields, this field is registered with the owning panel under both
      // weight keys, so one control serves course weight and subject weight.
      _tCourseFolderWeight = new IntegerTextField(0, 32767, 0);
      _tCourseFolderWeight.setMinimumSize(new Dimension(50, 32));
      _tCourseFolderWeight.setPreferredSize(new Dimension(50, 32));
      _tCourseFolderWeight.setMaximumSize(new Dimension(50, 32));
      
      fieldsByType.put(Field.WEIGHT, _tCourseFolderWeight);
      fieldsByType.put(Field.SUBJECT_WEIGHT, _tCourseFolderWeight);
      if (null != getMainPanel())
      {
        getMainPanel().registerField(_tCourseFolderWeight, Field.WEIGHT);
        getMainPanel().registerField(_tCourseFolderWeight, Field.SUBJECT_WEIGHT);
      }
    }
    return _tCourseFolderWeight;
  }
  
  public JButton getButtonWeightUp()
  {
    if (null == _buttonWeightUp)
    {
      _buttonWeightUp = new ButtonFixed();
      _buttonWeightUp.setBounds(172, 56, 32, 32);
      _buttonWeightUp.setActionCommand("ACTION_WEIGHT_UP");
      setIcon(_buttonWeightUp, "up.gif");
      setTip(_buttonWeightUp, "CourseFoldersWeightUp");
    }
    return _buttonWeightUp;
  }
  
  public JButton getButtonWeightDown()
  {
    if (null == _buttonWeightDown)
    {
      _buttonWeightDown = new ButtonFixed();
      _buttonWeightDown.setBounds(132, 56, 32, 32);
      _buttonWeightDown.setActionCommand("ACTION_WEIGHT_DOWN");
      setIcon(_buttonWeightDown, "down.gif");
      setTip(_buttonWeightDown, "CourseFoldersWeightDown");
    }
    return _buttonWeightDown;
  }
  
  public JButton getButtonAutoWeight()
  {
    if (null == buttonAutoWeight)
    {
      buttonAutoWeight = new JButton();
      buttonAutoWeight.setBounds(212, 56, 32, 32);
      buttonAutoWeight.setActionCommand("ACTION_SET_WEIGHT_INCREMENTAL");
      setIcon(buttonAutoWeight, "undo.gif");
      setTip(buttonAutoWeight, "SetCoursesWeightIncremental");
    }
    return buttonAutoWeight;
  }
  
  /**
   * The notes field takes its enable flag from the INFO_NOTES element itself rather than from a
   * child element.
   */
  private JPanel getPanelNotes(Element element)
    throws RemoteException
  {
    boolean _bEnable = isEnable(element);
    
    JPanel _pNotes = new JPanel();
    _pNotes.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(get("column.InfoActivity")), BorderFactory.createEmptyBorder(8, 12, 11, 11)));
    
    _pNotes.setLayout(new BorderLayout());
    JTextComponent _f = createField(Field.INFO_ACTIVITY, 330);
    enabledMap.set(_f, _bEnable ? 1 : 0);
    _pNotes.add(new JScrollPane(_f), "Center");
    
    return _pNotes;
  }
  
  /**
   * Built only on the first call and cached; later calls return the same panel and ignore their
   * argument.
   */
  public JPanel getPanelCourseFolder(Element panel)
    throws RemoteException
  {
    if (null == _pCourseFolder)
    {
      int _iPanel_height = 0;
      
      _pCourseFolder = new JPanel();
      _pCourseFolder.setLayout(new ParagraphLayout(0, 0, 10, 5, 10, 5));
      
      TitledBorder _border = BorderFactory.createTitledBorder(get("PanelCourseFolder"));
      _pCourseFolder.setBorder(_border);
      
      // As in getPanelInfos, the height is the border insets plus 5 and a preferred height per
      // row, plus a final 5.
      Insets _insCurrentBorders = _border.getBorderInsets(_pCourseFolder);
      _iPanel_height += _insCurrentBorders.bottom + _insCurrentBorders.top;
      
      Element[] fields = panel.getChildrenArray();
      for (int i = 0; i < fields.length; i++)
      {
        String _sId = fields[i].getString("id");
        if (isVisible(fields[i]))
        {
          boolean _bEnable = isEnable(fields[i]);
          if (_sId.equals("SUBJECT"))
          {
            JLabel _l = createLabel("LabelCourseFolderName");
            _pCourseFolder.add(_l, ParagraphLayout.NEW_PARAGRAPH);
            JTextField _f = getCourseFolderFieldName();
            _pCourseFolder.add(_f);
            enabledMap.set(_f, _bEnable ? 1 : 0);
            
            _iPanel_height += 5 + _f.getUI().getPreferredSize(_f).height;
          }
          if (_sId.equals("SUBJECT_CODE"))
          {
            JLabel _l = createLabel("LabelCourseFolderCode");
            _pCourseFolder.add(_l, ParagraphLayout.NEW_PARAGRAPH);
            JTextField _f = getCourseFolderFieldCode();
            _pCourseFolder.add(_f);
            enabledMap.set(_f, _bEnable ? 1 : 0);
            
            _iPanel_height += 5 + _f.getUI().getPreferredSize(_f).height;
          }
          // The weight row also requires the PRIORITIES module, and its three buttons share the
          // weight field's enable flag.
          if ((_sId.equals("SUBJECT_WEIGHT")) && 
            (ConfigManager.getInstance().hasModule(Modules.PRIORITIES)))
          {
            JLabel _l = createLabel("LabelCourseFolderWeight");
            _pCourseFolder.add(_l, ParagraphLayout.NEW_PARAGRAPH);
            IntegerTextField _f = getCourseFolderFieldWeight();
            enabledMap.set(_f, _bEnable ? 1 : 0);
            _pCourseFolder.add(_f);
            _pCourseFolder.add(getButtonWeightUp());
            _pCourseFolder.add(getButtonWeightDown());
            _pCourseFolder.add(getButtonAutoWeight());
            enabledMap.set(getButtonWeightUp(), _bEnable ? 1 : 0);
            enabledMap.set(getButtonWeightDown(), _bEnable ? 1 : 0);
            enabledMap.set(getButtonAutoWeight(), _bEnable ? 1 : 0);
            
            _iPanel_height += 5 + _f.getUI().getPreferredSize(_f).height;
          }
        }
      }
      _iPanel_height += 5;
      

      // A course-folder panel shorter than 138 is raised to 138.
      if (_iPanel_height < 138) {
        _iPanel_height = 138;
      }
      _pCourseFolder.setMaximumSize(new Dimension(Integer.MAX_VALUE, _iPanel_height));
      _pCourseFolder.setMinimumSize(new Dimension(0, _iPanel_height));
      _pCourseFolder.setPreferredSize(new Dimension(0, _iPanel_height));
    }
    return _pCourseFolder;
  }
  
  /**
   * The panel has no column list, so saving columns is not supported and always throws.
   */
  public void saveColumnsIfNecessary(ClientProperty columns)
  {
    throw new UnsupportedOperationException("There is no list in PanelCourseData");
  }
  
  public JComponent getField(Field field)
  {
    return (JComponent)fieldsByType.get(field);
  }
  
  /**
   * Returns an Integer for the weight field, text for other text components and a BooleanField for
   * the check box; a missing or other component throws IllegalArgumentException.
   */
  public Object getValue(Field field)
  {
    JComponent _field = getField(field);
    // Tested before JTextComponent so that the weight field yields its integer value instead of
    // its text.
    if ((_field instanceof IntegerTextField)) {
      return new Integer(((IntegerTextField)_field).getIntegerValue());
    }
    if ((_field instanceof JTextComponent)) {
      return ((JTextComponent)_field).getText();
    }
    if ((_field instanceof AbstractButton)) {
      return BooleanField.get(((AbstractButton)_field).isSelected());
    }
    throw new IllegalArgumentException("Field not supported : " + field.getName());
  }
  
  /**
   * Selection is pushed through the three-argument select, so this variant has no effect.
   */
  public void select(Object object) {}
}
