/*
 * Login form with a user field and a password field in a two-by-two SpringLayout grid, shown
 * modally through a CustomDialog that the panel holds. A document listener on the login field
 * keeps the dialog's OK button enabled only while the login text is non-empty. The password plays
 * no part in that check. Callers run doModal, then read getLogin and getPassword.
 */
package com.zalmelin.gui;

import com.zalmelin.layouts.SpringUtilities;
import com.zalmelin.widgets.FocusManageable;
import com.zalmelin.widgets.GuiUtil;

import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Connection <br>
 */
public final class PanelLogin extends PanelAde implements FocusManageable, DocumentListener {

  private static final long serialVersionUID = 520L;

  private JTextField fieldLogin;
  private JPasswordField fieldPassword;

  /**
   * Created along with the panel so that updateButtons, which runs during construction, can
   * already toggle its OK button; doModal later shows this same instance.
   */
  private final CustomDialog dialog = new CustomDialog();

// ----------------------------------------------------------------------------
// CONSTRUCTEUR ---------------------------------------------------------------
// ----------------------------------------------------------------------------

  public PanelLogin() {
    super();

    initialize();
  }

  private JTextField getFieldLogin() {
    if (null == fieldLogin) {
      fieldLogin = GuiUtil.getNewField();
      fieldLogin.setColumns(10);
      // Registered once, when the field is created, so every edit of the login text runs
      // updateButtons.
      fieldLogin.getDocument().addDocumentListener(this);
    }
    return fieldLogin;
  }

  private JPasswordField getFieldPassword() {
    if (null == fieldPassword) {
      fieldPassword = GuiUtil.getNewPasswordField();
      fieldPassword.setColumns(10);
    }
    return fieldPassword;
  }

  /**
   * Label connection<br>
   */
  private JLabel getLabelLogin() {
    return new JLabel(get("LabelLogin") + get("LabelFieldSep"), SwingConstants.RIGHT);
  }

  /**
   * Label password<br>
   */
  private JLabel getLabelPassword() {
    return new JLabel(get("LabelPassword") + get("LabelFieldSep"), SwingConstants.RIGHT);
  }

// ----------------------------------------------------------------------------
// METHODE PUBLIQUE -----------------------------------------------------------
// ----------------------------------------------------------------------------

  public String getLogin() {
    return getFieldLogin().getText();
  }

  public char[] getPassword() {
    // Comes back as a char array from JPasswordField rather than as a String.
    return getFieldPassword().getPassword();
  }

// ----------------------------------------------------------------------------
// METHODE PRIVEE -------------------------------------------------------------
// ----------------------------------------------------------------------------

  private void initialize() {
    setBorder(GuiUtil.getNewBorder());
    setLayout(new SpringLayout());

    add(getLabelLogin());
    add(getFieldLogin());

    add(getLabelPassword());
    add(getFieldPassword());

    // Two rows and two columns, no starting offset, 5 pixels between columns and 10 between rows.
    SpringUtilities.makeCompactGrid(this,
                                    2, 2,
                                    0, 0,
                                    5, 10);

    // Runs after both fields exist, so the OK button starts disabled while the login is still
    // empty.
    updateButtons();
  }

// ---------------------------------------------------------------------------
// INTERFACE FocusManageable -------------------------------------------------
// ---------------------------------------------------------------------------

  public JComponent getDefaultComponent() {
    // The login field is the component to focus first when the dialog opens.
    return getFieldLogin();
  }

// ---------------------------------------------------------------------------
// Fonctions ----------------------------------------
// ---------------------------------------------------------------------------

  public boolean doModal(Frame father) {
    // Not closeable and with no help button; returns the dialog's result.
    return dialog.showDialog(father, this, false, false, get("MsgLogin"));
  }

  private void updateButtons() {
    // Only the login length counts: an empty login disables OK, and a single character such as "a"
    // enables it.
    dialog.enableButtonOk(getFieldLogin().getText().length() > 0);
  }

// ---------------------------------------------------------------------------
// INTERFACE DocumentListener : connection ------------------------------------
// ---------------------------------------------------------------------------

  public void changedUpdate(DocumentEvent event) {
  }

  public void insertUpdate(DocumentEvent event) {
    updateButtons();
  }

  public void removeUpdate(DocumentEvent event) {
    // A removal can empty the field, so it is handled exactly like an insertion.
    insertUpdate(event);
  }

}
