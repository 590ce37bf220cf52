/*
 * Base panel that the client's screens extend, holding a client connection and window manager that
 * every instance shares statically once connect has run. Static helpers fill labels, tips and
 * icons from the localized Context and the res/ folder, update edit fields only when their value
 * or font really changes, and chain focus. Instance methods open CustomDialog boxes, input prompts
 * and windows through the window manager, and switch the busy cursor on and off. Conflict groups
 * go to a ConflictShower bound to the PANEL_CONFLICTS window. doError sorts throwables into
 * conflict display, warning or error messages queued on the event thread, and stack traces written
 * to the log.
 */
package com.zalmelin.gui;

import com.zalmelin.client.Client;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.ConflictShower;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.errors.AdeError;
import com.zalmelin.errors.ConflictException;
import com.zalmelin.errors.InvalidContinuity;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.log.Category;
import com.zalmelin.panels.AdeConst;
import com.zalmelin.panels.PanelConflicts;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.RMIProxy;
import com.zalmelin.server.Identifier;
import com.zalmelin.widgets.ButtonDate;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.DefaultFonts;
import com.zalmelin.widgets.FocusManageable;
import com.zalmelin.widgets.OutlookAdapter;
import com.zalmelin.widgets.TipTextField;
import com.zalmelin.widgets.VisualEffects;
import com.zalmelin.windowmanager.MyFrame;
import com.zalmelin.windowmanager.WindowManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.JTextComponent;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

/**
 * All graphical classes must be subclass of PanelAde<br>
 * - Displays the error messages<br>
 * - Manages the busy cursor<br>
 */
public class PanelAde extends JPanel implements AdeConst, FocusManageable, HTMLListener {

  private static final long serialVersionUID = 520L;

  private static final Category LOG = Category.getInstance("com.zalmelin.gui.PanelAde");

  /**
   * Connection to the server
   */
  private static Client client;
  /**
   * Set together with client by connect and null until then, so getWindowManager, showWindow and
   * the conflict methods need connect to have run first.
   */
  private static WindowManager windowManager;

  public PanelAde() {
    super();

    // Marks the panel as a general decoration area for the Substance look and feel; since every
    // subclass runs this constructor, they are all painted as general areas.
    SubstanceLookAndFeel.setDecorationType(this,DecorationAreaType.GENERAL);
  }

// ----------------------------------------------------------------------------
// DEBUT login ----------------------------------------------------------------
// ----------------------------------------------------------------------------

  /**
   * Connection to the client
   */
  public static void connect(Client client) {
    // Both static fields are overwritten on each call, so the last client connected serves every
    // panel, including ones built earlier.
    PanelAde.client = client;
    // The window manager is the client's desktop, taken once here rather than looked up on each
    // use.
    PanelAde.windowManager = client.getDesktop();
  }

// ----------------------------------------------------------------------------
// DEBUT erreurs --------------------------------------------------------------
// ----------------------------------------------------------------------------

  /**
   * Selects the content of an enabled text component and gives it the focus<br>
   */
  public final static void setFocus(JComponent component) {
    // Disabled components are left alone. For text components selectAll runs before the focus
    // request, so typing replaces the whole value.
    if (component.isEnabled()) {
      if (component instanceof JTextComponent) {
        ((JTextComponent) component).selectAll();
      }
      component.requestFocusInWindow();
    }
  }

  /**
   * Changes the enabled state of the component only if it differs
   */
  protected static final void enable(Component component, boolean isEnabled) {
    // A null component is ignored, and setEnabled only runs on a real change, so repeated calls
    // with the same state leave the component untouched.
    if (null != component) {
      if (component.isEnabled() != isEnabled) {
        component.setEnabled(isEnabled);
      }
    }
  }

// ----------------------------------------------------------------------------
// FIN erreurs ----------------------------------------------------------------
// ----------------------------------------------------------------------------

// ----------------------------------------------------------------------------
// DEBUT widgets --------------------------------------------------------------
// ----------------------------------------------------------------------------

  /**
   * Localized string for the key<br>
   */
  public final static String get(String key) {
    // Delegates to the shared Context on every call; nothing is cached in this class.
    return getContext().get(key);
  }

  /**
   * Client connected to the server
   */
  public final static Client getClient() {
    // Null until connect has been called.
    return client;
  }

  /**
   * Dialog permettant de choisir une couleur
   */
  protected final Color getColor(Color defaultColor) {
    // Parented to this panel; returns the picked colour, or null when the user cancels the
    // chooser.
    return JColorChooser.showDialog(this, PanelAde.get("window.ColorChooser"), defaultColor);
  }

  /**
   * Context holding the localized strings
   */
  protected static final Context getContext() {
    return Context.getContext();
  }

  /**
   * Window manager of the client
   */
  public final WindowManager getWindowManager() {
    return windowManager;
  }

  /**
   * Connection Id
   */
  public final static Identifier getId() {
    // Comes from the TransactionManager singleton, not from the client set by connect.
    return TransactionManager.getInstance().getId();
  }

  /**
   * To have a new JTextField<br>
   */
  protected final static JTextField getNewTipField() {
    JTextField field = new TipTextField();
    // Gives the tip field the text cursor while the mouse is over it.
    field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    return field;
  }

  // Walks up the parents to find the enclosing MyDialog and returns its CustomDialog
  public final CustomDialog getParentDialog() {
    // Climbs the Swing hierarchy from the direct parent; the first MyDialog met supplies its
    // father CustomDialog, and null is returned when the panel sits in no MyDialog.
    Container parent = getParent();
    while (null != parent) {
      if (parent instanceof MyDialog) {
        return ((MyDialog)parent).getFather();
      }
      parent = parent.getParent();
    }

    return null;
  }

  /**
   * Possibility to pass the proxy RMI
   */
  protected final static RMIProxy getProxy() {
    // Read from the RMICache singleton on each call rather than held in this class.
    return RMICache.getInstance().getProxy();
  }

  protected void handleException(Throwable exception) {
    // Hook that subclasses can override; by default every throwable goes through doError.
    doError(exception);
  }

// ----------------------------------------------------------------------------
// FIN ------------------------------------------------------------------------
// ----------------------------------------------------------------------------

// ----------------------------------------------------------------------------
// DEBUT widgets --------------------------------------------------------------
// ----------------------------------------------------------------------------

  /**
   * Loads the icon from the resources
   * @param iconName - name of the file without "res/"
   */
  protected final static Icon getIcon(String iconName) {
    // Always prefixes res/, so "save.png" loads "res/save.png".
    return ImageUtil.loadIcon("res/" + iconName);
  }

  /**
   * Sets the icon of the button and its style
   */
  protected final static void setIcon(AbstractButton button, String iconName) {
    // A null name keeps the button's current icon but still applies the style and margins below.
    if (null != iconName) {
      // A name already containing res/ anywhere is used as given; otherwise res/ is prefixed, so
      // "save.png" and "res/save.png" load the same resource.
      if (-1 == iconName.indexOf("res/")) {
        button.setIcon(ImageUtil.loadIcon("res/" + iconName));
      }
      else {
        button.setIcon(ImageUtil.loadIcon(iconName));
      }
    }

    // The Outlook adapter is applied only when the visual effects settings ask for Outlook style.
    if (VisualEffects.getInstance().isOutlookStyle()) {
      OutlookAdapter.modify(button);
    }

    // Fixed margins give every icon button set up here the same padding.
    button.setMargin(ButtonFixed.MARGINS);
  }

  /**
   * To initialize the label with an internationalise'd String
   */
  protected final static void setLabel(JButton button, String string) {
    // Button labels are looked up under "Button" plus the key, so "Ok" reads "ButtonOk"; check
    // boxes, labels, toggles and text components use the key as given, and radio buttons prefix
    // "radio.".
    button.setText(get("Button" + string));
  }

  protected final static void setLabel(JCheckBox button, String string) {
    button.setText(get(string));
  }

  protected final static void setLabel(JLabel label, String string) {
    label.setText(get(string));
  }

  protected final static void setLabel(JRadioButton button, String string) {
    button.setText(get("radio." + string));
  }

  protected final static void setLabel(JToggleButton button, String string) {
    button.setText(get(string));
  }

  protected final static void setLabel(JTextComponent textComp, String string) {
    textComp.setText(get(string));
  }

  /**
   * To initialise the tip with an internationalise'd String<br>
   */
  protected final static void setTip(AbstractButton button, String string) {
    // Tooltip key is "tip." plus the key, so "save" reads "tip.save".
    button.setToolTipText(get("tip." + string));
  }

// ----------------------------------------------------------------------------
// FIN widgets ----------------------------------------------------------------
// ----------------------------------------------------------------------------

  /**
   * Chains the visible components of the list in a focus cycle
   */
  protected void setTabChain(List componentList) {
    // Null and invisible entries are skipped, the rest are linked in list order, and the last
    // links back to the first. For [a, null, hidden b, c] this gives a to c and c to a; a single
    // visible entry links to itself, and a list with none changes nothing.
    JComponent lastFocusableComponent = null;
    JComponent firstFocusableComponent = null;

    // Entries are cast to JComponent, so the list must hold only JComponents or nulls.
    for (JComponent component : (List<JComponent>)componentList) {
      if (null != component && component.isVisible()) {
        if (null != lastFocusableComponent) {
          lastFocusableComponent.setNextFocusableComponent(component);
        }
        else {
          firstFocusableComponent = component;
        }
        lastFocusableComponent = component;
      }
    }

    // Closes the ring so focus wraps from the last visible component back to the first.
    if (null != firstFocusableComponent && null != lastFocusableComponent) {
      lastFocusableComponent.setNextFocusableComponent(firstFocusableComponent);
    }
  }

// ---------------------------------------------------------------------------
// Debut du traitement du wait thread ----------------------------------------
// ---------------------------------------------------------------------------

  /**
   * Thread showing the "busy cursor"
   */
  private Thread waitCursorThread;
  /**
   * Built once, on the first showDefaultCursor call, and reused for every later reset.
   */
  private Runnable defaultCursorThread;

  public final void showWaitCursor() {
    // A new thread is started on each call and kept in waitCursorThread so showDefaultCursor can
    // wait for it; it sets the wait cursor on both this panel and its frame.
    waitCursorThread = new Thread("ADE PanelAde.showWaitCursor") {
      @Override
      public void run() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        JOptionPane.getFrameForComponent(PanelAde.this).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      }
    };
    waitCursorThread.start();
  }

  public final void showDefaultCursor() {
    try {
      if (null != waitCursorThread) {
        // Joining the last wait thread makes its setCursor calls finish before the reset is
        // queued, so a quick show and hide cannot leave the wait cursor on. Only the most recent
        // thread is joined.
        waitCursorThread.join();
      }
    }
    catch (Exception exception) {
      // A failed or interrupted join is logged and the reset still goes ahead.
      LOG.error(exception);
    }

    if (null == defaultCursorThread) {
      defaultCursorThread = new Runnable() {
        public void run() {
          JOptionPane.getFrameForComponent(PanelAde.this).setCursor(null);
          setCursor(null);
        }
      };
    }

    // The reset runs later on the event dispatch thread, setting frame and panel back to null so
    // each takes its inherited cursor.
    SwingUtilities.invokeLater(defaultCursorThread);
  }

// ---------------------------------------------------------------------------
// Fin du traitement du wait thread ------------------------------------------
// ---------------------------------------------------------------------------

// ---------------------------------------------------------------------------
// messages ------------------------------------------------------------------
// ---------------------------------------------------------------------------

  public JComponent getDefaultComponent() {
    // Panels with no field that should get focus first return null; PanelLogin overrides this with
    // its login field.
    return null;
  }

  // Permet d'afficher une boite de dialogue
  public boolean showDialog(Container ancestor, boolean closeable, boolean helpable, String labelMessage) {
    // Localized OK and Cancel labels; a new CustomDialog is created per call and its result is
    // returned as is.
    String labelOk = PanelAde.get("MsgOk");
    String labelCancel = PanelAde.get("MsgCancel");
    return new CustomDialog().showDialog(ancestor, this, closeable, helpable, labelMessage, labelOk, labelCancel);
  }

  public boolean showDialog(Container ancestor, boolean closeable, boolean helpable, String labelMessage, String labelOk, String labelCancel) {
    // Passes null for the additional buttons.
    return showDialog(ancestor, closeable, helpable, labelMessage, labelOk, labelCancel, null);
  }

  public boolean showDialog(Container ancestor, boolean closeable, boolean helpable, String labelMessage, String labelOk, String labelCancel,
                            JButton[] additionalButtons) {
    return new CustomDialog().showDialog(ancestor, this, closeable, helpable, labelMessage, labelOk, labelCancel, additionalButtons);
  }

  public boolean showFixedDialog(Container ancestor, String labelMessage) {
    // Defaults to no extra buttons and fixedDialog true.
    return showFixedDialog(ancestor, labelMessage, null, true);
  }

  public boolean showFixedDialog(Container ancestor, String labelMessage, JButton[] additionalButtons) {
    return showFixedDialog(ancestor, labelMessage, additionalButtons, true);
  }

  public boolean showFixedDialog(Container ancestor, String labelMessage, boolean fixedDialog) {
    return showFixedDialog(ancestor, labelMessage, null, fixedDialog);
  }

  // Peut remplacer le showConfirmDialog car les libellés sont localisés
  public boolean showFixedDialog(Container ancestor, String labelMessage, JButton[] additionalButtons, boolean fixedDialog) {
    String labelOk = PanelAde.get("MsgOk");
    String labelCancel = PanelAde.get("MsgCancel");
    // Fixed dialogs are neither closeable nor offer help; fixedDialog is handed to CustomDialog
    // unchanged.
    return new CustomDialog().showDialog(ancestor, this, false, false, labelMessage, labelOk, labelCancel, additionalButtons, fixedDialog);
  }

  public final void showError(String labelTitle, String labelText) {
    // No button labels are passed, leaving CustomDialog to choose them, and the returned index is
    // dropped.
    ask(JOptionPane.ERROR_MESSAGE, labelTitle, labelText, null);
  }

  public final void showWarning(String labelTitle, String labelText) {
    ask(JOptionPane.WARNING_MESSAGE, labelTitle, labelText, null);
  }

  // Remplace le showConfirmDialog
  public final boolean ask(int typeMessage, String labelTitle, String labelQuestion) {
    // True only when the result is 0, the position of the localized Yes label in the array; any
    // other index gives false.
    return ask(typeMessage, labelTitle, labelQuestion, new String[] { get("MsgYes"), get("MsgNo") }) == 0;
  }

  public final int ask(int typeMessage, String labelTitle, String labelQuestion, Object[] labelButtons) {
    // Passes this panel and a null extension panel, so the dialog shows only the question and
    // buttons.
    return CustomDialog.ask(this, typeMessage, labelTitle, labelQuestion, labelButtons, null);
  }

  public final int ask(int typeMessage, String labelTitle, String labelQuestion, Object[] labelButtons, JPanel extendPanel) {
    return CustomDialog.ask(this, typeMessage, labelTitle, labelQuestion, labelButtons, extendPanel);
  }

  // Permet de saisir une valeur et de la retourner
  public final String input(String labelText, String labelTitle, String defaultValue) {
    // JOptionPane returns null when the user cancels; with no selection values given, the result
    // is the typed text, starting from defaultValue.
    return (String)JOptionPane.showInputDialog(this, 
                                               labelText,
                                               labelTitle,
                                               JOptionPane.PLAIN_MESSAGE,
                                               null,
                                               null,
                                               defaultValue);
  }

  public final MyFrame showWindow(String windowName, Object content) {
    // Needs connect to have set the window manager.
    return getWindowManager().showWindow(windowName, content);
  }

  public final MyFrame showWindow(String windowName, Object content, int defaultClosableOperation) {
    return getWindowManager().showWindow(windowName, content, defaultClosableOperation);
  }

// ---------------------------------------------------------------------------
// méthodes facilitatrices pour mettre à jour des champs d'édition -----------
// ---------------------------------------------------------------------------

  protected final static void clearField(JComponent component) {
    // Any other component type, combo boxes and date buttons included, is left unchanged.
    if (component instanceof JTextComponent) {
      ((JTextComponent)component).setText(null);
    }
    else if (component instanceof JCheckBox) {
      ((JCheckBox)component).setSelected(false);
    }
  }

  // Permet de mettre à jour le composant si et seulement si il est différent, permet ainsi de ne pas perdre le focus
  protected final static void updateField(JComponent component, boolean italic, Object objectValue) {
    // objectValue must match the component: a String for text, a Boolean for a check box, an
    // Integer index for a combo box and a Date for a ButtonDate, or the cast fails; other
    // component types are ignored.
    if (component instanceof JTextComponent) {
      JTextComponent textComp = (JTextComponent)component;
      String text = (String)objectValue;

      Font font = italic ? DefaultFonts.italicFont : DefaultFonts.plainFont;
      // Fonts are compared by reference, so setFont runs only when switching between the shared
      // DefaultFonts instances.
      if (textComp.getFont() != font) {
        textComp.setFont(font);
      }
      // Text is replaced only when it differs, which keeps the caret and focus of an unchanged
      // field; after a change the caret returns to 0 so the start of a long value shows.
      if (!text.equals(textComp.getText())) {
        textComp.setText(text);
        textComp.setCaretPosition(0);
      }
    }
    else if (component instanceof JCheckBox) {
      JCheckBox checkBox = (JCheckBox)component;
      boolean checked = ((Boolean)objectValue).booleanValue();

      // Check boxes and combo boxes use the dialog fonts, while text components use the plain and
      // italic field fonts.
      Font font = italic ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont;
      if (checkBox.getFont() != font) {
        checkBox.setFont(font);
      }
      if (checkBox.isSelected() != checked) {
        checkBox.setSelected(checked);
      }
    }
    else if (component instanceof JComboBox) {
      JComboBox combo = (JComboBox)component;
      int selectedIndex = ((Integer)objectValue).intValue();

      Font font = italic ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont;
      if (combo.getFont() != font) {
        combo.setFont(font);
      }
      // The selection only moves when the index differs.
      if (combo.getSelectedIndex() != selectedIndex) {
        combo.setSelectedIndex(selectedIndex);
      }
    }
    else if (component instanceof ButtonDate) {
      ButtonDate buttonDate = (ButtonDate)component;
      Date date = (Date)objectValue;

      // ButtonDate is updated without comparison and takes no font, only its own italic flag.
      buttonDate.setDate(date);
      buttonDate.setItalic(italic);
    }
  }

  protected final static void setPlainFont(JComponent component) {
    // Text components get the plain field font; anything else gets the plain dialog font.
    Font font = null;
    if (component instanceof JTextComponent) {
      font = DefaultFonts.plainFont;
    }
    else {
      font = DefaultFonts.plainDialogFont;
    }

    if (component.getFont() != font) {
      component.setFont(font);
    }
  }

  // Permet de mettre à jour le composant si et seulement si il est différent, permet ainsi de ne pas perdre le focus
  protected final static void updateField(JCheckBox component, boolean italic, boolean selected) {
    // Same rule as the generic updateField for check boxes, with a primitive boolean so no cast is
    // needed.
    Font font = italic ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont;
    if (component.getFont() != font) {
      component.setFont(font);
    }
    if (component.isSelected() != selected) {
      component.setSelected(selected);
    }
  }

  protected final static void updateField(JRadioButton component, boolean italic, boolean selected) {
    Font font = italic ? DefaultFonts.italicDialogFont : DefaultFonts.plainDialogFont;
    if (component.getFont() != font) {
      component.setFont(font);
    }
    if (component.isSelected() != selected) {
      component.setSelected(selected);
    }
  }

// ---------------------------------------------------------------------------
// fiches --------------------------------------------------------------------
// ---------------------------------------------------------------------------

  /**
   * On click hyperliens
   */
  public void handleClick(JDialog father, HyperlinkEvent event) {
    // Hyperlink clicks go to the connected client together with the dialog they came from.
    getClient().handleClick(father, event);
  }

// ---------------------------------------------------------------------------
// Les conflits --------------------------------------------------------------
// ---------------------------------------------------------------------------

  public final boolean showConflicts(InfoConflictGroup infoConflictGroup, boolean instantaneousCheck) {
    // A null or empty group returns true at once without touching the conflict window.
    if (null == infoConflictGroup || infoConflictGroup.isEmpty()) {
      return true;
    }

    // Needs the PANEL_CONFLICTS window to exist and hold a PanelConflicts, because the
    // ConflictShower writes into its conflicts field.
    MyFrame conflictFrame = getWindowManager().getWindow("PANEL_CONFLICTS");
    PanelConflicts conflictPanel = (PanelConflicts)conflictFrame.getContent();
    // The SHOW_CONFLICT_BOX client property is read on each call, so a changed setting applies to
    // the next conflict shown.
    boolean showConfirmationBox = ClientProperties.getInstance().getBoolean(ClientProperty.SHOW_CONFLICT_BOX);
    ConflictShower conflictShower = new ConflictShower(this, infoConflictGroup, conflictPanel.getConflictsField(), showConfirmationBox);

    // instantaneousCheck is passed through and the shower's answer is returned unchanged.
    return conflictShower.showConflicts(instantaneousCheck);
  }

  public final boolean showWarnings(InfoConflictGroup infoConflictGroup) {
    if (null == infoConflictGroup || infoConflictGroup.isEmpty()) {
      return true;
    }

    // Same setup as showConflicts, then the group is shown as warnings instead.
    MyFrame conflictFrame = getWindowManager().getWindow("PANEL_CONFLICTS");
    PanelConflicts conflictPanel = (PanelConflicts)conflictFrame.getContent();
    boolean showConfirmationBox = ClientProperties.getInstance().getBoolean(ClientProperty.SHOW_CONFLICT_BOX);
    ConflictShower conflictShower = new ConflictShower(this, infoConflictGroup, conflictPanel.getConflictsField(), showConfirmationBox);

    return conflictShower.showWarnings();
  }

  /**
   * Treatment and management of the possible errors
   */
  public void doError(Throwable exception) {
    // Branch order matters: java.rmi.ConnectException is a RemoteException, so its branch must
    // come before the RemoteException one, or connection failures would only be logged and never
    // shown.
    if (exception instanceof ConflictException) {
      showConflicts(((ConflictException)exception).getConflicts(), false);
    }
    else if (exception instanceof AdeError) {
      // The message text comes from ErrorParser and is shown as a warning later on the event
      // thread; nothing is logged for these.
      SwingUtilities.invokeLater(new WarningMessage(this, new ErrorParser(getClient(), exception).getMessage()));
    }
    else if (exception instanceof ConnectException || exception instanceof InvalidContinuity) {
      SwingUtilities.invokeLater(new WarningMessage(this, new ErrorParser(getClient(), exception).getMessage()));

      // The stack trace is printed into an in-memory buffer so the whole trace reaches the log as
      // one entry.
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      PrintWriter writer = new PrintWriter(byteArrayOutputStream);
      exception.printStackTrace(writer);
      writer.flush();
      writer.close();
      LOG.error(byteArrayOutputStream.toString());
    }
    else if (exception instanceof RemoteException || exception instanceof RuntimeException) {
      // Remote and runtime failures are only logged; the user sees no message.
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      PrintWriter writer = new PrintWriter(byteArrayOutputStream);
      exception.printStackTrace(writer);
      writer.flush();
      writer.close();
      LOG.error(byteArrayOutputStream.toString());
    }
    else {
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      PrintWriter writer = new PrintWriter(byteArrayOutputStream);
      exception.printStackTrace(writer);
      writer.flush();
      writer.close();
      LOG.error(byteArrayOutputStream.toString());

      // Any other throwable is logged and then shown to the user as an error message, queued on
      // the event thread.
      SwingUtilities.invokeLater(new ErrorMessage(this, new ErrorParser(getClient(), exception).getMessage()));
    }
  }

}
