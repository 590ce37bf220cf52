/*
 * Builds a small form that shows a message naming the given entity and asks for a duration between
 * 0 and 3600, which callers read back through getDelay. The field starts from a value shared by
 * all instances and loaded from the FORCE_MOVE_DELAY_SERVER client property.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.keywords.StringUtil;
import com.zalmelin.layouts.TableLayout;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.IntegerTextField;
import com.zalmelin.widgets.Test;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class PanelForceMove extends PanelAde {
  private static final long serialVersionUID = 520L;
  private final String entityLabel;
  /**
   * Shared by every instance. -1 means the property has not been read yet; once another value is
   * loaded, later panels reuse it without reading the property again.
   */
  private static int lastDuration = -1;

  private JTextArea text;
  private IntegerTextField fieldDuration;
  private JLabel labelDuration;
  private JLabel labelUnit;

  public PanelForceMove(String entityLabel) {
    this.entityLabel = entityLabel;
    init();
  }

  private JTextArea getText() {
    if (null == text) {
      // The "%s" placeholder in the localized message is replaced by entityLabel.
      String msg = StringUtil.replace(get("MsgForceMoveEvents"), "%s", entityLabel);
      text = new JTextArea(msg);
      text.setEditable(false);
      text.setOpaque(false);
    }
    return text;
  }

  private IntegerTextField getFieldDuration() {
    if (null == fieldDuration) {
      if (-1 == lastDuration) {
        lastDuration = ClientProperties.getInstance().getInt(ClientProperty.FORCE_MOVE_DELAY_SERVER);
      }
      fieldDuration = GuiUtil.getNewIntegerField(0, 3600, lastDuration);
    }
    return fieldDuration;
  }

  private JLabel getLabelDuration() {
    if (null == labelDuration) {
      labelDuration = new JLabel(get("LabelAllocationEngineDuration") + get("LabelFieldSep"));
    }
    return labelDuration;
  }

  private JLabel getLabelUnit() {
    if (null == labelUnit) {
      labelUnit = new JLabel(get("LabelAllocationEngineDurationUnit"));
    }
    return labelUnit;
  }

  /**
   * Reads the field's value at call time, so it reflects whatever the user has entered.
   */
  public int getDelay() {
    return getFieldDuration().getIntegerValue();
  }

  private void init() {
    double[][] dim = {{12, -2, 5, 60, 5, -2, -1,
        12}, {12, -2, 15, -2, 12}};
    setLayout(new TableLayout(dim));
    // The message spans row 1 from column 1 to 6, while the label, field and unit share row 3 in
    // columns 1, 3 and 5, with the field in column 3, which is sized 60.
    add(getText(), "1, 1, 6, 1");
    add(getLabelDuration(), "1, 3");
    add(getFieldDuration(), "3, 3");
    add(getLabelUnit(), "5, 3");
  }

  public static void main(String args[]) {
    Test.showTestFrame(new PanelForceMove("toto"));
  }
}
