/*
 * Builds one wizard panel from configuration elements and later turns its settings into course
 * links. The constructor finds the element whose Name attribute matches the panel name. It keeps
 * that element's Panel children as widget descriptions and its Link children as link descriptions,
 * then lays out one labelled widget per recognised description. Each named widget is wrapped in a
 * VarComponent and registered in creation order. createLinks reads each link parameter either as a
 * constant or, for VAR parameters, from those registered widgets by name, and passes the values to
 * PanelCoursesLinked.
 */
package com.zalmelin.adegraph.wizard;

import com.zalmelin.arrays.DoubleArray;
import com.zalmelin.errors.LinkWizardVarNotFound;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.layouts.TableLayout;
import com.zalmelin.list.renderers.RendererListObject;
import com.zalmelin.log.Category;
import com.zalmelin.panels.PanelCoursesLinked;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.TipTextField;

import java.awt.Color;
import java.awt.Component;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.plaf.metal.MetalBorders;

import org.jdom.Element;

public class PanelLinkWizard extends PanelAde{
  private static final long serialVersionUID = 520;
  private static final Category LOG = Category.getInstance("com.zalmelin.adegraph.wizard.PanelLinkWizard");
  private static final double SIZE_VGAP=5d;
  private static final double SIZE_HGAP=12d;
  private static final double SIZE_BORDER=12d;
  private static final double SIZE_TEXTFIELD=-2;
  private static final double SIZE_CHECK=-2;
  private static final double SIZE_LIST=-2;
  /**
   * Column 1 holds labels and column 3 holds the widgets; columns 0 and 4 are borders and column 2
   * is the horizontal gap between them.
   */
  double columns[]={SIZE_BORDER, SIZE_TEXTFIELD, SIZE_HGAP, -1d, SIZE_BORDER};
  private String      name;
  private String      label;
  /**
   * Wrapped named widgets in creation order; created lazily by getPanelVarComponents and searched
   * by getVar.
   */
  private ArrayList   varComponents;
  /**
   * Children of the matching element's Panel child; stays null when there is no match or no Panel
   * child, and then no widgets are built.
   */
  private List  panelComponents;
  /**
   * Children of the matching element's Link child, read by createLinks; null makes createLinks do
   * nothing.
   */
  private List  linkElements;
  
  /**
   * label starts null so that a panel whose name matches no element gets the unlabelled border.
   */
  public PanelLinkWizard(String name, Element[] elmnts){
    this.name=name;
    label=null;
    initialize(elmnts);
  }
  private static JTextField getField(){
    JTextField field=new TipTextField();
    return field;
  }
  private static JLabel getLabel(String lb){
    JLabel label=new JLabel();
    label.setText(lb);
    label.setHorizontalAlignment(SwingConstants.RIGHT);
    return label;
  }
  private static JCheckBox getCheckBox(String lb){
    JCheckBox box=new JCheckBox();
    box.setBorder(null);
    box.setText(lb);
    box.setAlignmentX(Component.RIGHT_ALIGNMENT);
    return box;
  }
  private static JList getList(Object elements[]){
    JList list = new JList(elements);
    list.setBorder(MetalBorders.getTextFieldBorder());
    list.setCellRenderer(new RendererListObject());
    return list;
  }
  private static JComboBox getComboBox(Object elements[]){
    JComboBox list = new JComboBox(elements);
    return list;
  }
  /**
   * Description number row goes to table row 1+row*2, so the third description (row 2) lands on
   * table row 5; the even rows between are the gap rows built by getTableLayoutRows. An empty
   * label leaves column 1 empty on that row.
   */
  private void addTextField(JPanel panel, int row, String nm, String lb, String value, boolean editable, boolean enable){
    if (lb.length()>0){
      JLabel label=getLabel(lb);
      label.setVerticalAlignment(SwingConstants.CENTER);
      panel.add(label, "1,"+(1+row*2));
    }
    JTextField field=getField();
    field.setEditable(editable);
    field.setEnabled(enable);
    field.setBackground(Color.white);
    // This name is the key getVar later matches against VAR parameters.
    field.setName(nm);
    field.setText(value);
    panel.add(field, "3,"+(1+row*2));
    addPanelVarComponent(new VarComponent(field));
  }
  /**
   * Adds only a caption spanning the label and widget columns and registers nothing, so a link
   * parameter cannot refer to it; an empty label leaves the row blank.
   */
  private void addText(JPanel panel, int row, String lb, boolean enable){
    if (lb.length()>0){
      JLabel label=getLabel(lb);
      label.setVerticalAlignment(SwingConstants.CENTER);
      label.setHorizontalAlignment(SwingConstants.LEFT);
      label.setEnabled(enable);
      panel.add(label, "1,"+(1+row*2)+",3,"+(1+row*2));
    }
  }
  /**
   * The check box carries its own label text in the widget column, so column 1 stays empty on this
   * row.
   */
  private void addCheckBox(JPanel panel, int row, String name, String lb, boolean select, boolean enable){
    JCheckBox check=getCheckBox(lb);
    check.setName(name);
    check.setSelected(select);
    check.setEnabled(enable);
    check.setFocusPainted(false);
    panel.add(check, "3,"+(1+row*2));
    addPanelVarComponent(new VarComponent(check));
  }
  /**
   * values and valueIDs are parallel: entry i of values is shown, and entry i of valueIDs is what
   * VarComponent returns when that entry is selected.
   */
  private void addComboBox(JPanel panel, int row, String name, String lb, ArrayList values, ArrayList valueIDs, int selectedIndex, boolean enable ){
    if (lb.length()>0){
      JLabel label=getLabel(lb);
      label.setVerticalAlignment(SwingConstants.CENTER);
      panel.add(label, "1,"+(1+row*2));
    }
    JComboBox list=getComboBox(values.toArray());
    list.setName(name);
    list.setEnabled(enable);
    list.setSelectedIndex(selectedIndex);
    panel.add(list, "3,"+(1+row*2));
    addPanelVarComponent(new VarComponent(list, valueIDs));
  }
  /**
   * The label is top-aligned when more than one id is given and centred otherwise; the list allows
   * a single selection only.
   */
  private void addList(JPanel panel, int row, String name, String lb, ArrayList values, ArrayList valueIDs, int selectedIndex, boolean enable ){
    if (lb.length()>0){
      JLabel label=getLabel(lb);
      if(valueIDs.size()>1){
        label.setVerticalAlignment(SwingConstants.TOP);
      }else{
        label.setVerticalAlignment(SwingConstants.CENTER);
      }
      panel.add(label, "1,"+(1+row*2));
    }
    JList list=getList(values.toArray());
    list.setName(name);
    list.setEnabled(enable);
    list.setSelectedIndex(selectedIndex);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    panel.add(list, "3,"+(1+row*2));
    addPanelVarComponent(new VarComponent(list, valueIDs));
  }
  private ArrayList getPanelVarComponents(){
    if (null==varComponents){
      varComponents=new ArrayList();
    }
    return varComponents;
  }
  private void addPanelVarComponent(VarComponent component){
    getPanelVarComponents().add(component);
  }
  /**
   * Walks the Panel children in order and adds one widget per recognised name, compared ignoring
   * case. row advances only for those names, matching the rows getTableLayoutRows reserved, so
   * unrecognised children use no row.
   */
  private void addComponents(JPanel panel){
    int row=0;
    String lb, nm;
    if (null!=panelComponents){
      for (Element element:(List<Element>)panelComponents){
        if (element.getName().equalsIgnoreCase("TextBox")){
          nm=element.getAttribute("Name").getValue();
          lb=element.getString("Label");
          if (0!=lb.length()){
            // Labels are resolved through getKeyword and followed by the text get returns for
            // LabelFieldSep; Check labels below get no separator because they sit in the box
            // itself.
            lb=getKeyword(lb)+get("LabelFieldSep");
          }
          addTextField(panel, row, nm, lb, getStringValue(element), element.getAttribute("Editable").getBooleanValue(), element.getAttribute("Enable").getBooleanValue());
          row++;
        }else if (element.getName().equalsIgnoreCase("Text")){
          lb=element.getString("Label");
          if (0!=lb.length()){
            lb=getKeyword(lb)+get("LabelFieldSep");
          }
          addText(panel, row, lb, element.getAttribute("Enable").getBooleanValue());
          row++;
        }else if (element.getName().equalsIgnoreCase("Check")){
          nm=element.getAttribute("Name").getValue();
          lb=element.getString("Label");
          if (0!=lb.length()){
            lb=getKeyword(lb);
          }
          addCheckBox(panel, row, nm, lb, element.getAttribute("Value").getBooleanValue(), element.getAttribute("Enable").getBooleanValue());
          row++;
        }else if (element.getName().equalsIgnoreCase("ComboBox")){
          String name=element.getAttribute("Name").getValue();
          lb=element.getString("Label");
          if (0!=lb.length()){
            lb=getKeyword(lb)+get("LabelFieldSep");
          }
          boolean enable=element.getAttribute("Enable").getBooleanValue();
          // Value holds the initially selected index into the ListElmt entries.
          int selectedIndex=element.getInt("Value");
          ArrayList values=new ArrayList();
          ArrayList valueIDs=new ArrayList();
          // Each ListElmt gives an id from Value and a shown text from Label, kept at the same
          // index in the two lists.
          for (Element listElement:(List<Element>)element.getChildren("ListElmt")){
            valueIDs.add(listElement.getAttribute("Value").getValue());
            values.add(getKeyword(listElement.getAttribute("Label").getValue()));
          }
          addComboBox(panel, row, name, lb, values, valueIDs, selectedIndex, enable);
          row++;
        }else if (element.getName().equalsIgnoreCase("List")){
          nm=element.getString("Name");
          lb=element.getString("Label");
          if (0!=lb.length()){
            lb=getKeyword(lb)+get("LabelFieldSep");
          }
          int selectedIndex=element.getInt("Value");
          boolean enable=element.getAttribute("Enable").getBooleanValue();
          ArrayList values=new ArrayList();
          ArrayList valueIDs=new ArrayList();
          for (Element listElement:(List<Element>)element.getChildren("ListElmt")){
            valueIDs.add(listElement.getAttribute("Value").getValue());
            values.add(getKeyword(listElement.getAttribute("Label").getValue()));
          }
          addList(panel, row, nm, lb, values, valueIDs, selectedIndex, enable);
          row++;
        }
      }
    }
  }
  /**
   * Only values starting with $ are looked up: $Title is passed to get as Title. Any other value
   * is logged at debug level and returned unchanged, so plain text works as a literal label.
   */
  private String getKeyword(String value){
    if (value.startsWith("$")){
      return get(value.substring(1));
    }else{
      LOG.debug("Keyword not defined : "+value);
      return value;
    }
  }
  /**
   * Linear search over the registered widgets by component name; with duplicate names the first
   * registered wins. Throws LinkWizardVarNotFound when no widget has the name, and createLinks
   * catches that per link.
   */
  private VarComponent getVar(String name) throws LinkWizardVarNotFound{
    for (int i=0; i<getPanelVarComponents().size(); i++){
      if (name.equals(((VarComponent)getPanelVarComponents().get(i)).getName())){
        return (VarComponent)getPanelVarComponents().get(i);
      }
    }
    throw new LinkWizardVarNotFound(name);
  }
  /**
   * Only a CONST value type supplies initial text; any other type gives null.
   */
  private String getStringValue(Element param){
    if ("CONST".equals(param.getAttribute("ValueType").getValue())){
      return param.getAttribute("Value").getValue();
    }else{
      return null;
    }
  }
  /**
   * Type VAR reads the named widget's value as an int, CONST parses Value itself, and any other
   * type yields -1; for example Type CONST with Value 3 gives 3.
   */
  private int getIntegerParam(Element param) throws LinkWizardVarNotFound{
    if ("VAR".equals(param.getAttribute("Type").getValue())){
      return getVar(param.getAttribute("Value").getValue()).getIntegerValue();
    }else if ("CONST".equals(param.getAttribute("Type").getValue())){
      return Integer.valueOf(param.getAttribute("Value").getValue());
    }else{
      return -1;
    }
  }
  /**
   * Same scheme as getIntegerParam; any type other than VAR or CONST yields false.
   */
  private boolean getBooleanParam(Element param) throws LinkWizardVarNotFound{
    if ("VAR".equals(param.getAttribute("Type").getValue())){
      return getVar(param.getAttribute("Value").getValue()).getBooleanValue();
    }else if ("CONST".equals(param.getAttribute("Type").getValue())){
      return Boolean.valueOf(param.getAttribute("Value").getValue());
    }else{
      return false;
    }
  }
  /**
   * Each Link child is matched ignoring case against NSD, SEQUENCE and CONSECUTIVE, and its Set
   * attribute is turned into a mode by LinkWizardConst. The remaining arguments come from its
   * children by position starting at index 1, so child 0 is never read and the child order must
   * match the argument order of the called method. Elements with any other name are ignored.
   */
  public void createLinks(PanelCoursesLinked panelLinked) throws RemoteException{
    if (null!=linkElements){
      for (Element element:(List<Element>)linkElements){
        // A missing variable skips only this link: the error is logged and the loop goes on, while
        // a RemoteException from panelLinked ends the whole call.
        try{
          if (element.getName().equalsIgnoreCase("NSD")){
            // The int from child 3 is cast to short, so values outside the short range wrap.
            panelLinked.createNsdLink(LinkWizardConst.getSetMode(element.getAttribute("Set").getValue()), getBooleanParam((Element)element.getChildren().get(1)), getBooleanParam((Element)element.getChildren().get(2)), (short)getIntegerParam((Element)element.getChildren().get(3)), getIntegerParam((Element)element.getChildren().get(4)), getIntegerParam((Element)element.getChildren().get(5)));
          }else if (element.getName().equalsIgnoreCase("SEQUENCE")){
            // The child at index 10 is passed negated, unlike the other boolean parameters.
            panelLinked.createSequenceLink(LinkWizardConst.getSetMode(element.getAttribute("Set").getValue()), getBooleanParam((Element)element.getChildren().get(1)), getBooleanParam((Element)element.getChildren().get(2)), (short)getIntegerParam((Element)element.getChildren().get(3)), getBooleanParam((Element)element.getChildren().get(4)), getIntegerParam((Element)element.getChildren().get(5)), getIntegerParam((Element)element.getChildren().get(6)), getIntegerParam((Element)element.getChildren().get(7)), getIntegerParam((Element)element.getChildren().get(8)), getIntegerParam((Element)element.getChildren().get(9)), !getBooleanParam((Element)element.getChildren().get(10)), getBooleanParam((Element)element.getChildren().get(11)), getBooleanParam((Element)element.getChildren().get(12)));
          }else if (element.getName().equalsIgnoreCase("CONSECUTIVE")){
            panelLinked.createConsecutiveLink(LinkWizardConst.getSetMode(element.getAttribute("Set").getValue()), getBooleanParam((Element)element.getChildren().get(1)), getBooleanParam((Element)element.getChildren().get(2)), (short)getIntegerParam((Element)element.getChildren().get(3)), getIntegerParam((Element)element.getChildren().get(4)), getIntegerParam((Element)element.getChildren().get(5)), getIntegerParam((Element)element.getChildren().get(6)), getBooleanParam((Element)element.getChildren().get(7)), getBooleanParam((Element)element.getChildren().get(8)), getBooleanParam((Element)element.getChildren().get(9)));
          }
        }catch (LinkWizardVarNotFound ex){
          LOG.error(ex);
        }
      }
    }
  }
  /**
   * Stops at the first element whose Name attribute equals the panel name; later matches are
   * ignored. With a null name nothing matches and all three fields stay unset.
   */
  private void parseElements(Element[] elmnts){
    long i=0;
    while (i<elmnts.length){
      Element element=elmnts[(int)i];
      if (null!=name && name.equals(element.getAttribute("Name").getValue())){
        label=getKeyword(element.getAttribute("Label").getValue());
        if (null!=element.getChild("Panel")){
          panelComponents=element.getChild("Panel").getChildren();
        }
        if (null!=element.getChild("Link")){
          linkElements=element.getChild("Link").getChildren();
        }
        break;
      }
      i++;
    }
  }
  /**
   * Rows mirror addComponents: a zero-height row 0, then a widget row and a gap row for each
   * recognised description, then a bottom border row. Two recognised descriptions give six
   * entries, with widgets on rows 1 and 3.
   */
  private DoubleArray getTableLayoutRows(){
    DoubleArray rows=new DoubleArray();
    rows.add(0d);
    if (null!=panelComponents){
      for (Element component:(List<Element>)panelComponents){
        if (component.getName().equalsIgnoreCase("TextBox")){
          rows.add(SIZE_TEXTFIELD);
          rows.add(SIZE_VGAP);
        }else if (component.getName().equalsIgnoreCase("Text")){
          rows.add(SIZE_TEXTFIELD);
          rows.add(SIZE_VGAP);
        }else if (component.getName().equalsIgnoreCase("Check")){
          rows.add(SIZE_CHECK);
          rows.add(SIZE_VGAP);
        }else if (component.getName().equalsIgnoreCase("ComboBox")) {
          rows.add(SIZE_LIST);
          rows.add(SIZE_VGAP);
        }else if (component.getName().equalsIgnoreCase("List")){
          rows.add(SIZE_LIST);
          rows.add(SIZE_VGAP);
        }
      }
    }
    rows.add(SIZE_BORDER);
    return rows;
  }
  /**
   * The border is set before the layout so that a panel with no widgets still gets its frame. Any
   * Throwable raised while parsing or building is passed to handleException instead of leaving the
   * constructor.
   */
  private void initialize(Element[] elmnts){
    try{
      parseElements(elmnts);
      if (null!=label && label.length()>0){
        setBorder(GuiUtil.getNewBorder(label));
      }else{
        setBorder(GuiUtil.getNewBorder());
      }
      // Without at least one recognised description, no layout is installed and no widgets are
      // added.
      if (showPanel()){
        double layout[][]=new double[][]{columns, getTableLayoutRows().getValues()};
        setLayout(new TableLayout(layout));
        addComponents(this);
      }
    }catch (Throwable t){
      handleException(t);
    }
  }
  /**
   * True as soon as one Panel child has a recognised name.
   */
  private boolean showPanel(){
    if (null!=panelComponents){
      for (Element component:(List<Element>)panelComponents){
        if (component.getName().equalsIgnoreCase("TextBox")
            || component.getName().equalsIgnoreCase("Text")
            || component.getName().equalsIgnoreCase("Check")
            || component.getName().equalsIgnoreCase("ComboBox")
            || component.getName().equalsIgnoreCase("List")) {
          return true;
        }
      }
    }
    return false;
  }
}
