/*
 * Wraps one wizard widget so its current setting can be read as text, a boolean or an int. Text
 * fields give their text and check boxes give true or false. Combo boxes and lists give the id at
 * the selected index of the id list passed at construction, not the shown text.
 */
package com.zalmelin.adegraph.wizard;

import com.zalmelin.log.Category;

import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;

public class VarComponent{
  private static final Category LOG = Category.getInstance("com.zalmelin.adegraph.wizard.VarComponent");
  private JComponent   component;
  private ArrayList    listValues;
  
  public VarComponent(JComponent component){
    this.component=component;
  }
  public VarComponent(JComponent component, ArrayList listValues){
    this.component=component;
    this.listValues=listValues;
  }
  public String getName(){
    return component.getName();
  }
  public boolean getBooleanValue(){
    return "true".equalsIgnoreCase(getValue());
  }
  public int getIntegerValue(){
    return Integer.parseInt(getValue());
  }
  public String getStringValue(){
    return getValue();
  }
  /**
   * Returns null for a list with no selection or an unsupported widget type; getBooleanValue then
   * gives false, while getIntegerValue fails with NumberFormatException.
   */
  private String getValue(){
    String value=null;
    if (component instanceof JTextField){
      value=((JTextField)component).getText();
    }else if (component instanceof JCheckBox){
      value=String.valueOf(((JCheckBox)component).isSelected());
    }else if (component instanceof JComboBox){
      JComboBox list=(JComboBox)component;
      value=(String)listValues.get(list.getSelectedIndex());
    }else if (component instanceof JList){
      JList    list=(JList)component;
      int index=list.getSelectedIndex();
      if (index>=0){
        value=(String)listValues.get(index);
      }
    }else{
      LOG.error("Unknown Component :"+component.getClass().getName());
    }
    return value;
  }
}
