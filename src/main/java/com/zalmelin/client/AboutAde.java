/*
 * Builds the about panel: an image on top and, below it, a row with the client version on the left
 * and the database version on the right, with all labels looked up in the Context keyword table.
 * doModal puts this same panel into a modal dialog placed by CustomDialog over the client's frame.
 */
package com.zalmelin.client;

import com.zalmelin.gui.CustomDialog;
import com.zalmelin.img.ImageUtil;
import com.zalmelin.widgets.Context;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class AboutAde extends JPanel
{
    private static final long serialVersionUID=520L;
   
    private final Client client;

    public AboutAde(Client client)
    {
        super();
        this.client=client;

        Context context=Context.getContext();

        setLayout(new BorderLayout());

        JLabel image=new JLabel(ImageUtil.loadIcon("res/"+Context.getContext().get("AboutAdeImage")));

        JPanel panel=new JPanel();
        panel.setLayout(new GridLayout(1,2));

        JLabel left=new JLabel();
        left.setText(context.get("LabelVersion")+context.get("LabelFieldSep")+"6.6.2hb");
        left.setHorizontalAlignment(SwingConstants.LEFT);

        // When the client returns no database version, the right label shows the localized
        // not-connected message after the label and separator.
        String databaseVersion=client.getDatabaseVersion();

        if (null==databaseVersion) 
        {
            databaseVersion=context.get("MsgNotConnected");
        }

        JLabel right=new JLabel();
        right.setText(context.get("LabelDatabaseVersion")+context.get("LabelFieldSep")+databaseVersion);
        right.setHorizontalAlignment(SwingConstants.RIGHT);

        panel.add(left);
        panel.add(right);

        add(image,BorderLayout.NORTH);
        add(panel,BorderLayout.SOUTH);
    }

    private Client getClient()
    {
        return client;
    }

    public void doModal()
    {
        // The client's ancestor frame owns the dialog. pack runs before the location is computed,
        // so the dialog already has its packed size when CustomDialog places it.
        Frame frame=JOptionPane.getFrameForComponent(getClient());
        JDialog dialog=new JDialog(frame,Context.getContext().get("window.AboutAde"));
        dialog.getContentPane().add(this);
        dialog.pack();
        dialog.setModal(true);
        dialog.setLocation(CustomDialog.getLocation(frame,dialog));
        dialog.setVisible(true);
        dialog.setResizable(false);
    }

}
