/*
 * A panel for a notification mail, collecting a free-text comment and a choice of sending a copy
 * to the sender. The constructor builds the layout once. showPanel opens it in the panel's
 * CustomDialog and returns the dialog's result, after which getComment and getCheckSenderState
 * read what the user entered. The checkbox starts ticked when the COPY_MAIL_TO_SENDER client
 * property is true.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

public class PanelMail extends PanelAde
{
    private static final long serialVersionUID = 520L;

    /**
     * One dialog per panel, created with it and exposed through getDialog.
     */
    private final     CustomDialog        dialog = new CustomDialog();

    private JCheckBox                     checkCopySender;        

    private JTextComponent                jComment;


    /**
     * Initial checkbox state; initalize clears it before getPanelComment may set it from the
     * client property.
     */
    private boolean                       checked;

    public PanelMail() throws RemoteException
    {
        initalize();
    }

    /**
     * initialisation
     */
    protected void initalize() throws RemoteException
    {
        checked = false;

        setLayout(new BorderLayout());
        setBorder(GuiUtil.getNewBorder());

        setPreferredSize(new Dimension(350, 300));
        add(getPanelComment());
    }

    /**
     * Ask the user if he agree...
     */
    public boolean showPanel() throws RemoteException
    {
        return dialog.showDialog(getClient(), this, false, false, get("PanelNotificationMail"));
    }

    private JCheckBox getCheckSender(boolean CurrentCheckValue)
    {
        // Each call builds a new checkbox and replaces the field, so getCheckSenderState reads the
        // one most recently placed in the layout.
        if(!CurrentCheckValue)
        {
            checkCopySender = new JCheckBox();
        }
        else
        {
            checkCopySender = new JCheckBox("", true);
        }
        // Takes the default label foreground so the checkbox text matches the other labels.
        checkCopySender.setForeground((new JLabel()).getForeground());
        checkCopySender.setText(get("PanelMailcheckBoxSender"));

        return checkCopySender;
    }

    /**
     * get the comment label.
     */
    private JLabel getLabelComment()
    {
        JLabel label = new JLabel();
        label.setText(get("PanelMailComment"));
        return label;
    }

    /**
     *
     * @return <code>CustomDialog</code>
     */
    public CustomDialog getDialog()
    {
        return this.dialog;
    }

    /**
     * get the comment panel.
     */
    private JPanel getPanelComment()
    {
        JPanel panelcomment = new JPanel();

        Box boxcomment = Box.createVerticalBox();

        // The client property is read once, when the panel is built; later changes to it do not
        // affect the checkbox.
        if(ClientProperties.getInstance().getBoolean(ClientProperty.COPY_MAIL_TO_SENDER))
        {
            checked = true;
        }

        boxcomment.add(getCheckSender(checked));
        panelcomment.setLayout(new BorderLayout());
        panelcomment.add(boxcomment, BorderLayout.NORTH);
        boxcomment.add(Box.createVerticalStrut(12));
        boxcomment.add(getLabelComment());
        Box boxtextfield = Box.createVerticalBox();
        boxtextfield.add(Box.createVerticalStrut(8));

        // getComment reads this text area; it is wrapped in a scroll pane so long comments scroll
        // instead of growing the panel.
        jComment = new JTextArea();
        boxtextfield.add(new JScrollPane(jComment));
        panelcomment.add(boxtextfield, BorderLayout.CENTER);

        panelcomment.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""),
                BorderFactory.createEmptyBorder(8, 12, 11, 11)));

        return panelcomment;
    }

    /**
     *
     * @return jcomment
     */
    public String getComment()
    {
        // Depends on getPanelComment having run, which the constructor ensures.
        return jComment.getText();
    }

    /**
     *
     * @return checkCopySender
     */
    public boolean getCheckSenderState()
    {
        return checkCopySender.isSelected();
    }
}
