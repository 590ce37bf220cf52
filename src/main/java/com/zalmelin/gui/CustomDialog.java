/*
 * Builds and shows modal Swing dialogs around a component the caller supplies, plus a static
 * message box with selectable options. getNewDialog lays out the component, optionally in a scroll
 * pane, above a centred row of OK, Cancel and extra buttons, and places it with getLocation. The
 * OK and Cancel buttons are created once per instance and report to actionPerformed. After an
 * optional DialogVerify check, actionPerformed calls setState to record the result and dispose the
 * dialog. showDialog makes the dialog visible and then reads state, so it returns whatever
 * setState stored, or false if nothing did. The static ask method wraps JOptionPane and returns
 * the index of the chosen option.
 */
package com.zalmelin.gui;

import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.DialogVerify;
import com.zalmelin.widgets.FocusManageable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.JTextComponent;

/**
 * <B>Description</B> : Custom Dialog
 */
public final class CustomDialog implements ActionListener {

    /**
     * Result of the last dialog; getNewDialog resets it to false and only setState changes it.
     */
    private boolean state;
    /**
     * The dialog most recently built by getNewDialog; setState disposes this one, so it must exist
     * before setState is called.
     */
    private JDialog dialog;    
    /**
     * When non-null, this is checked before OK is accepted; when null, OK always closes the
     * dialog.
     */
    private final DialogVerify verify;
    /**
     * Both buttons are created lazily and reused by every dialog this instance builds.
     */
    private JButton buttonOk;
    private JButton buttonCancel;

    /**
     * Constructor for class CustomDialog
     */
    public CustomDialog() {
        super();
        verify = null;
    }

    /**
     * Constructor for class CustomDialog
     * @param verify DialogVerify
     */
    public CustomDialog(DialogVerify verify) {
        super();
        this.verify = verify;
    }

    public void actionPerformed(ActionEvent e) {
		try {
		    if (e.getActionCommand().equals("Ok")) { // NOI18N
		        // A failed check shows the verifier's message and leaves the dialog open so the
		        // data can be corrected.
		        if (null != verify && !verify.isDataValid())
		            JOptionPane.showMessageDialog(dialog,
		                verify.getMessage(),
		                Context.getContext().get("MsgWarning"),
		                JOptionPane.INFORMATION_MESSAGE);
		        else
		            setState(true);
		    } else if (e.getActionCommand().equals("Cancel")) // NOI18N
		        setState(false);
		} catch (Throwable t) {
			// Any exception while handling the click, including one from the verifier, closes the
			// dialog with a false result.
			setState(false);
		}
    }

    /**
     * Centres cp over the frame, then pulls it back onto the screen: overflow to the right or
     * bottom shifts it left or up, and negative coordinates clamp to 0. For example, a frame at
     * (100,100) sized 800x600 and a dialog of 400x300 give (300,250). The right and bottom clamps
     * run first, so a dialog larger than the screen ends at 0 with its far edge past the screen.
     */
    public static Point getLocation(Frame frame, Component cp) {
        // Calcul de l'emplacement du dialogue a la creation
        Rectangle rect = frame.getBounds();
        Rectangle rectdialog = cp.getBounds();
        int x = rect.x + (rect.width - rectdialog.width) / 2;
        int y = rect.y + (rect.height - rectdialog.height) / 2;
        Toolkit tool = Toolkit.getDefaultToolkit();
        Dimension dim = tool.getScreenSize();
        if (x + rectdialog.width > dim.width)
            x = dim.width - rectdialog.width;
        if (y + rectdialog.height > dim.height)
            y = dim.height - rectdialog.height;
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        return new Point(x, y);
    }

    /**
     *
     * @param owner Container
     * @param cp JComponent
     * @param scroll boolean
     */
    public JDialog getNewDialog(
            Container owner,
            JComponent cp,
            boolean scroll,
            boolean resizable,
            String title,
            String buttonOkLabel,
            String buttonCancelLabel) {
                
        // Defaults to no extra buttons.
        return getNewDialog(owner, cp, scroll, resizable, title, buttonOkLabel, buttonCancelLabel, null);
    }
    
    /**
     *
     * @param owner Container
     * @param cp JComponent
     * @param scroll boolean
     */
    public JDialog getNewDialog(
        Container owner,
        JComponent cp,
        boolean scroll,
        boolean resizable,
        String title,
        String buttonOkLabel,
        String buttonCancelLabel, JButton [] buttons) {
                
        // Defaults to an enabled OK button.
        return getNewDialog(owner, cp, scroll, resizable, title, buttonOkLabel, buttonCancelLabel, buttons, true);
    }

    /**
     *
     * @param owner Container
     * @param cp JComponent
     * @param scroll boolean
     * @param title String
     */
    public JDialog getNewDialog(
            Container owner,
            JComponent cp,
            boolean scroll,
            boolean resizable,
            String title,
            String buttonOkLabel,
            String buttonCancelLabel, JButton [] buttons, boolean ok) {
                
        // The dialog is parented to the frame that contains owner, as JOptionPane resolves it.
        Frame frame = JOptionPane.getFrameForComponent(owner);
        final JComponent focusC;
        // the component as given, before any scroll pane wrapping
        JComponent content = cp;

        // The scroll pane replaces cp in the layout with a preferred size of 300x200, while
        // content still refers to the caller's component for the focus lookup.
        if (scroll) {
            JScrollPane scrollPane = new JScrollPane(cp);
            scrollPane.setPreferredSize(new Dimension(300, 200));
            cp = scrollPane;
        }
        // Reset before showing, so a dialog closed without setState(true) reports false.
        state = false;
        dialog = new MyDialog(this, frame, title, true);

        JPanel panelButton = new JPanel();
        panelButton.setLayout(new BoxLayout(panelButton, BoxLayout.X_AXIS));
        // Caps the button row at 25 pixels high, so a resizable dialog gives any extra height to
        // the content.
        panelButton.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
        panelButton.add(Box.createHorizontalGlue());
        // Tracks whether a button is already in the row, so a 5-pixel strut goes only between
        // buttons and never before the first.
        boolean button = false;
        if (null != buttonOkLabel) {
            button = true;
            getButtonOK().setText(buttonOkLabel);
            
            panelButton.add(getButtonOK());
            
            // The OK button is added even when ok disables it; enableButtonOk can switch it on
            // later.
            getButtonOK().setEnabled(ok);
            
            JComponent defaultComponent = null;
            // A FocusManageable content may name the component to focus first; otherwise focus
            // goes to the OK button.
            if (content instanceof FocusManageable) {
                defaultComponent = ((FocusManageable) content).getDefaultComponent();
            }
            focusC = null == defaultComponent ? buttonOk : defaultComponent;
			// On every activation the focus request is deferred with invokeLater, so it runs after
			// Swing's own focus handling, and a text field also gets its whole text selected. This
			// listener is added only when there is an OK label.
			dialog.addWindowListener(new WindowAdapter() {

				public void windowActivated(WindowEvent e) {
					SwingUtilities.invokeLater(new Runnable() {
		
						public void run() {
							focusC.requestFocus();
		                	if(focusC instanceof JTextField) {
		                		((JTextField) focusC).selectAll();
		                	}
						}
					});
				}
		});
        }
        // With only a Cancel label, the row has no OK button and no focus listener.
        if (null != buttonCancelLabel) {
            if (button)
                panelButton.add(Box.createHorizontalStrut(5));
            button = true;
            getButtonCancel().setText(buttonCancelLabel);
            panelButton.add(getButtonCancel());
        }
        // Extra buttons go after Cancel; this class adds no listener to them.
        if(null != buttons) {
        	for (int i = 0; i < buttons.length; i++) {
				if (button) {
				    panelButton.add(Box.createHorizontalStrut(5));
				}
				button = true;
				panelButton.add(buttons[i]);
			}
        }
        // Glue at both ends centres the buttons horizontally.
        panelButton.add(Box.createHorizontalGlue());

        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(cp);
        box.add(panelButton);
        // Leaves a 10-pixel margin under the buttons.
        box.add(Box.createVerticalStrut(10));
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(box);
        dialog.setResizable(resizable);
        // pack must run before getLocation, which centres using the dialog's packed bounds.
        dialog.pack();
        dialog.setLocation(getLocation(frame, dialog));
  
        return dialog;
    }

    /**
     * Called by actionPerformed for both outcomes; disposing the dialog closes the one that
     * showDialog made visible.
     */
    public void setState(boolean state) {
        this.state = state;

        dialog.dispose();
    }

    /**
     *
     * @param owner Container
     * @param cp JComponent
     * @param title String
     */
    public boolean showDialog(Container owner, JComponent cp, String title) {
        // Uses a scrolling, resizable layout with the Context texts under MsgOk and MsgCancel as
        // labels.
        return showDialog(owner, cp, true, true, title, Context.getContext().get("MsgOk"), Context.getContext().get("MsgCancel"));
    }

    /**
     *
     * @param owner Container
     * @param cp JComponent
     * @param scroll boolean
     * @param title String
     */
    public boolean showDialog(
            Container owner,
            JComponent cp,
            boolean scroll,
            boolean resizable,
            String title) {
        return showDialog(owner, cp, scroll, resizable, title, Context.getContext().get("MsgOk"), Context.getContext().get("MsgCancel"), null);
    }

    /**
     *
     * @param owner Container
     * @param cp JComponent
     * @param scroll boolean
     * @param title String
     */
    public boolean showDialog(
            Container owner,
            JComponent cp,
            boolean scroll,
            boolean resizable,
            String title,
            String buttonOkLabel,
            String buttonCancelLabel) {
    
    	return showDialog(owner, cp, scroll, resizable, title, buttonOkLabel, buttonCancelLabel, null);
    }
    
    /**
     * Shows the dialog (modal).
     * @param owner Container
     * @param cp JComponent
     * @param scroll boolean
     * @param title String
     */
    public boolean showDialog(
            Container owner,
            JComponent cp,
            boolean scroll,
            boolean resizable,
            String title,
            String buttonOkLabel,
            String buttonCancelLabel,
            JButton [] buttons) {
    	
    	return showDialog(owner, cp, scroll, resizable, title, buttonOkLabel, buttonCancelLabel, buttons, true);
    }
    
    /**
     * Shows the dialog (modal).
     * @param owner Container
     * @param cp JComponent
     * @param scroll boolean
     * @param title String
     */
    public boolean showDialog(
            Container owner,
            JComponent cp,
            boolean scroll,
            boolean resizable,
            String title,
            String buttonOkLabel,
            String buttonCancelLabel,
            JButton [] buttons,
            boolean ok) {
                
         
        // Reading state right after setVisible(true) relies on that call blocking until the dialog
        // is closed. Each call builds a new dialog but reuses this instance's buttons and state,
        // so two dialogs open at once from one instance would share them.
        getNewDialog(owner, cp, scroll, resizable, title, buttonOkLabel, buttonCancelLabel, buttons, ok).setVisible(true);
        
        return state;
    }

    /**
     * Shows the window (modal dialog) in fixed size.
     */
	public boolean showFixedDialog(Container owner, JComponent cp, String title) {
		// Same as the three-argument showDialog, but without a scroll pane and not resizable.
		return showDialog(owner, cp, false, false, title, Context.getContext().get("MsgOk"), Context.getContext().get(
				"MsgCancel"));
	}

    /**
     * Permet d'afficher un message et de demander a l'utilisateur de realiser un choix
     * @param c Component
     * @param choice int
     * @param message String
     * @param title String
     * @param options Object[]
     * @return int
     */

    public static final int ask(
        Component c,
        int choice,
        String message,
        String title,
        Object[] options) {
		
        // Shows the message with no extra panel below it.
        return ask(c, choice, message, title, options, null);
    }

	public static final int ask(final Component c, int choice, final String message, String title,
			Object[] options, JPanel panel) {
        // Stacks the optional bold title, the message and the optional panel vertically; message
        // must be non-null, since it is searched for a link.
        JPanel area = new JPanel();
        area.setLayout(new BoxLayout(area, BoxLayout.Y_AXIS));       

        // With no options, the box offers one button labelled with the MsgOk text, at index 0.
        if (null == options)
            options = new String[] { Context.getContext().get("MsgOk")};

        StringBuffer videTitre = new StringBuffer(200);
        videTitre.append("Ade: "); // NOI18N
        if (JOptionPane.WARNING_MESSAGE == choice) {
        	videTitre.append(Context.getContext().get("MsgWarning"));
        } else
        if (JOptionPane.ERROR_MESSAGE == choice)
        	videTitre.append(Context.getContext().get("MsgUpdateError"));

        Font font = (Font) UIManager.getDefaults().get("Label.font");
        
        JLabel videTitreL = null;
        // A null or empty title gives no bold heading inside the box; the title still names the
        // dialog window.
        if (null != title && 0 != title.length()) {
        	videTitreL = new JLabel(title);
        	videTitreL.setFont(font.deriveFont(Font.BOLD));            
        }
        final JTextComponent notice;
        // Messages containing "<a href" are rendered as HTML so their links can be clicked; others
        // go in a word-wrapping text area.
        if (-1 != message.indexOf("<a href")) { // NOI18N
			JEditorPane editor = new JEditorPane();
			editor.setContentType("text/html");
			notice = editor;
		} else {
			JTextArea textArea = new JTextArea();
			textArea.setLineWrap(true);
			textArea.setWrapStyleWord(true);
			notice = textArea;
		}           
        notice.setText(message);
        notice.setEditable(false);       
        // The text component takes the panel's background so it blends with the panel.
        notice.setBackground(area.getBackground());
        notice.setAlignmentX(JTextArea.LEFT_ALIGNMENT);
        
        if (null != videTitreL)
            area.add(videTitreL);
        area.add(notice);
        area.add(Box.createVerticalGlue());        

        // Width starts at 375 and only grows, to the heading's width or the message's preferred
        // width.
        int width = 375;
        if (null != videTitreL)
            width = Math.max(width, videTitreL.getPreferredSize().width);
        // Setting the width first makes the wrapped text compute its preferred height for that
        // width, which the height sum below uses.
        notice.setSize(width, Short.MAX_VALUE);
        width = Math.max(width, notice.getPreferredSize().width);
        
        // Height is 100 plus the message, heading and panel heights; for example, a 48-pixel
        // message under a 16-pixel heading gives 164.
        int height = 100 + notice.getPreferredSize().height;
        if (null != videTitreL)
            height += videTitreL.getPreferredSize().height;
        
        if(null != panel) {
        	area.add(Box.createVerticalStrut(10));        
        	panel.setAlignmentX(JTextArea.LEFT_ALIGNMENT);
	        area.add(panel);	        
	        height += panel.getPreferredSize().getHeight();
        }
        
        
        area.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        area.setPreferredSize(new Dimension(width, height));
        
        // choice is the message type, and the last option is the one initially selected.
        final JOptionPane optionPane = new JOptionPane(area, choice, JOptionPane.YES_NO_OPTION, null, options, options[options.length - 1]);
        final JDialog dialog = optionPane.createDialog(c, title);
        // Link clicks are passed to c only when c is an HTMLListener and the message was rendered
        // as HTML.
        if (c instanceof HTMLListener && notice instanceof JEditorPane) {
        	final HTMLListener htmlListener = (HTMLListener)c;
        	((JEditorPane)notice).addHyperlinkListener(new HyperlinkListener() {
                public void hyperlinkUpdate(HyperlinkEvent e) {
                	htmlListener.handleClick(dialog, e);
                }
        	});
        }                              
        // createDialog builds a modal dialog, so this call blocks until an option is picked or the
        // box is closed.
        dialog.setVisible(true);

        Object selectedValue = optionPane.getValue();

        // Matches by identity, searching from the last option; closing the box without a choice
        // matches nothing and returns -1.
        for (int i = options.length - 1; i >= 0; i--)
            if (options[i] == selectedValue)
                return i;

        return -1;
    }

    /**
     * Created on first use with this class as its listener, so repeated calls never add a second
     * listener.
     */
    private JButton getButtonOK() {
        if (null == buttonOk) {
            buttonOk = new ButtonFixed(0, 0);            
            buttonOk.addActionListener(this);
            buttonOk.setActionCommand("Ok"); // NOI18N
        }

        return buttonOk;
    }

    private JButton getButtonCancel() {
        if (null == buttonCancel) {
            buttonCancel = new ButtonFixed(0, 0);
            buttonCancel.addActionListener(this);
            buttonCancel.setActionCommand("Cancel"); // NOI18N
        }

        return buttonCancel;
    }
    
    /**
     * Can be called before or after the dialog is built, since it creates the button if needed.
     */
    public void enableButtonOk(boolean state) {
    	getButtonOK().setEnabled(state);
    }
    
    public void enableButtonCancel(boolean state) {
    	getButtonCancel().setEnabled(state);
    }
}
