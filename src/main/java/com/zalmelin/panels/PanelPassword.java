/*
 * Shows a fixed-layout panel with the user's login name and fields for the old, new and confirmed
 * password, and runs the password-change dialog around it. The constructor stores whether the old
 * password is asked before building the components, because initialization reads that flag. The
 * field getters create each field once, so the instance added to the panel is the one read later.
 * changePassword fills in the user's name, clears the fields, shows the panel in a dialog, and
 * repeats after a mismatch or a server rejection until the dialog is dismissed or the change
 * succeeds.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.ClientUsersManager;
import com.zalmelin.errors.PasswordAllreadyUsedException;
import com.zalmelin.errors.PasswordTooSmallException;
import com.zalmelin.errors.WrongOldPasswordException;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.InfoUser;
import com.zalmelin.keywords.StringUtil;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.LineBorder;

/**
 * The panel to get a password
 */
public final class PanelPassword extends PanelAde
{

  // ////////////////////////////////
  // Constants
  // ////////////////////////////////

  /**
   * Serialization version
   */
  private static final long	serialVersionUID	= 520L;

  // ////////////////////////////////
  // Attributes
  // ////////////////////////////////

  /**
   * Indicates whether we ask for the old password too or not
   */
  private boolean		askOld			= true;

  /**
   * The new password confirmation field
   */
  private JPasswordField	fieldConfirm;

  /**
   * The new password field
   */
  private JPasswordField	fieldNew;

  /**
   * The old password field
   */
  private JPasswordField	fieldOld;

  /**
   * The label showing the user name
   */
  private JLabel			userName;

  public PanelPassword(boolean askOld)
  {
    super();
    // This must come before initialize(), which reads askOld to disable the old-password field and
    // label and to choose the focused field.
    this.askOld = askOld;
    initialize();
  }

  public void changePassword() throws Exception
  {
    final InfoUser info = ClientUsersManager.getInstance().getUserInfo(getId().getUserId());
    final String title = get("window.Password");
    getLabelUserName().setText(info.getName());

    // again is reset to false on each pass and only a confirmation mismatch or one of the three
    // caught exceptions sets it back to true. A dismissed dialog or a successful setPassword
    // therefore ends the loop, and any other exception propagates to the caller.
    for (boolean again = true; again;)
    {
      // Clearing on every pass keeps a retry from showing the rejected entries.
      getFieldOld().setText("");
      getFieldNew().setText("");
      getFieldConfirm().setText("");
      setFocus(getFieldOld());
      again = false;
      if (showFixedDialog(getClient(), title)) // Validate the new password
      {
        // The two new entries are compared locally, so a mismatch never reaches the server.
        if (!checkConfirmPassword()) // checks the new password confirmation is ok
        {
          JOptionPane.showMessageDialog(getClient(), get("MsgNewPasswordError"), title, JOptionPane.WARNING_MESSAGE);
          again = true;
        }
        else
        {
          try
          {
            // The old field is read even when askOld is false; it is then disabled and was just
            // cleared, so its empty content is sent.
            ClientUsersManager.getInstance().setPassword(getId().getUserId(), getOldPassword(), getNewPassword());
          }
          catch (WrongOldPasswordException e1)
          {
            JOptionPane.showMessageDialog(getClient(), get("MsgOldPasswordError"), title, JOptionPane.WARNING_MESSAGE);
            again = true;
          }
          catch (PasswordTooSmallException e1)
          {
            // The exception message replaces the %s placeholder in the localized text; a message
            // of "6" would be inserted where %s appears.
            String message = StringUtil.replace(get("MsgPasswordTooSmallException"), "%s", e1.getMessage());
            JOptionPane.showMessageDialog(getClient(), message, title, JOptionPane.WARNING_MESSAGE);
            again = true;
          }
          catch (PasswordAllreadyUsedException e1)
          {
            JOptionPane.showMessageDialog(getClient(), get("MsgPasswordAllreadyUsed"), title, JOptionPane.WARNING_MESSAGE);
            again = true;
          }
        }
      }
    }
  }

  public boolean checkConfirmPassword()
  {
    // Arrays.equals compares the char arrays element by element, so two empty fields count as
    // matching and an empty new password passes this check.
    return Arrays.equals(getFieldNew().getPassword(), getFieldConfirm().getPassword());
  }

  /**
   * Created once so the instance added in initialize() is the one read by getNewPassword and
   * getOldPassword; the three fields share x 91 and width 121 and are spaced 34 pixels apart.
   */
  private JPasswordField getFieldConfirm()
  {
    if (fieldConfirm == null)
    {
      fieldConfirm = GuiUtil.getNewPasswordField();
      fieldConfirm.setBounds(91, 117, 121, 19);
    }
    return fieldConfirm;
  }

  private JPasswordField getFieldNew()
  {
    if (fieldNew == null)
    {
      fieldNew = GuiUtil.getNewPasswordField();
      fieldNew.setBounds(91, 83, 121, 19);
    }
    return fieldNew;
  }

  private JPasswordField getFieldOld()
  {
    if (fieldOld == null)
    {
      fieldOld = GuiUtil.getNewPasswordField();
      fieldOld.setBounds(91, 49, 121, 19);
    }
    return fieldOld;
  }

  /**
   * Labels are built fresh on each call and are only requested once, from initialize().
   */
  private JLabel getLabelConfirmPassword()
  {
    JLabel labelConfirmPassword = new JLabel();
    labelConfirmPassword.setBounds(5, 119, 77, 15);
    labelConfirmPassword.setHorizontalAlignment(JLabel.RIGHT);
    setLabel(labelConfirmPassword, "LabelConfirmPassword");
    return labelConfirmPassword;
  }

  private JLabel getLabelLogin()
  {
    JLabel labelLogin = new JLabel();
    labelLogin.setBounds(5, 11, 77, 15);
    labelLogin.setHorizontalTextPosition(JLabel.RIGHT);
    labelLogin.setHorizontalAlignment(JLabel.RIGHT);
    labelLogin.setText(get("LabelLogin") + get("LabelFieldSep"));
    return labelLogin;
  }

  private JLabel getLabelNewPassword()
  {
    JLabel labelNewPassword = new JLabel();
    labelNewPassword.setBounds(5, 85, 77, 15);
    labelNewPassword.setHorizontalAlignment(JLabel.RIGHT);
    setLabel(labelNewPassword, "LabelNewPassword");
    return labelNewPassword;
  }

  private JLabel getLabelOldPassword()
  {
    JLabel labelOldPassword = new JLabel();
    labelOldPassword.setBounds(5, 51, 77, 15);
    labelOldPassword.setHorizontalAlignment(JLabel.RIGHT);
    // A disabled label shows that the old password is not asked when askOld is false.
    labelOldPassword.setEnabled(askOld);
    setLabel(labelOldPassword, "LabelOldPassword");
    return labelOldPassword;
  }

  /**
   * Gets the label that contains the name of the user to change his password
   * 
   * @return the label that contains the name of the user to change his password
   */
  private JLabel getLabelUserName()
  {
    if (null == userName)
    {
      userName = new JLabel();
      userName.setBounds(91, 11, 121, 15);
    }
    return userName;
  }

  /**
   * Returns the new password entered by the user
   * 
   * @return the new password entered by the user
   */
  public char[] getNewPassword()
  {
    return getFieldNew().getPassword();
  }

  /**
   * Returns the old password entered by the user
   * 
   * @return the old password entered by the user
   */
  public char[] getOldPassword()
  {
    return getFieldOld().getPassword();
  }

  private JPanel getPanelLine()
  {
    JPanel panelLine = new JPanel();
    panelLine.setBorder(new LineBorder(Color.black));
    // A 4-pixel bordered strip at y 33 separates the login row at y 11 from the first password row
    // at y 49.
    panelLine.setBounds(8, 33, 202, 4);
    return panelLine;
  }

  /**
   * This method initializes this panel
   */
  private void initialize()
  {
    setPreferredSize(new Dimension(220, 150));
    // With no layout manager every setBounds is absolute; 220x150 covers the right edge at 91 +
    // 121 = 212 and the bottom at 117 + 19 = 136.
    setLayout(null);
    add(getLabelUserName());
    add(getLabelOldPassword());
    add(getLabelNewPassword());
    add(getLabelConfirmPassword());
    add(getFieldOld());
    add(getFieldNew());
    add(getFieldConfirm());
    add(getLabelLogin());
    add(getPanelLine());
    // Focus goes to the first field the user can type in, since the old field is disabled when it
    // is not asked.
    if (askOld)
    {
      setFocus(getFieldOld());
    }
    else
    {
      getFieldOld().setEnabled(false);
      setFocus(getFieldNew());
    }
  }

}
