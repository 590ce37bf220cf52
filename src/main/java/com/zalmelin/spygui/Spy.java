/*
 * A Swing admin console for a remote server. It logs in through a dialog, registers a callback
 * object with the server and lists connected users with their addresses. From the list the
 * operator can kick users, broadcast a message, change the server's log mode, shut the server
 * down, and clear or save the local log text. Server calls made from buttons go through the lazily
 * fetched Server reference and the Identifier from login, and any failure is appended to the log
 * area.
 */
package com.zalmelin.spygui;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelLogin;
import com.zalmelin.log.Category;
import com.zalmelin.log.DefaultLogConfiguration;
import com.zalmelin.log.LogMode;
import com.zalmelin.security.EncryptedPassword;
import com.zalmelin.server.Identifier;
import com.zalmelin.server.Server;
import com.zalmelin.spy.Control;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public final class Spy extends JPanel implements ActionListener, ItemListener
{
   private static final long serialVersionUID = 520L;
   private static final String LOG_FILENAME="Spy.log";
   private static final Category LOG = Category.getInstance(Spy.class.getName());
   /**
    * Fixed width in pixels of the right-hand column; getPanelRight uses it as the maximum, minimum
    * and preferred width.
    */
   private static final int RIGHT_SIZE=175;

   private Identifier _identifier;
   private Server     server;
   private ControlImpl control;

   /**
    * users and oids are parallel lists: index i in users is the display text for the oid at index
    * i in oids, and the JList shows users in that same order. Both are changed only while holding
    * the oids lock.
    */
   private final Vector /* <String> */    users = new Vector();
   private final Vector /* <Integer> */   oids = new Vector();   
   private       String             lastPath;

   private JTextArea log;
   private JList listUsers;
   private JButton buttonKickUser;
   private JButton buttonSendMessage;
   private JRadioButton radioDebug;
   private JRadioButton radioInfo;
   private JRadioButton radioNone;
   private JScrollPane scroll;
   private JButton buttonClear;
   private JButton buttonSave;
   private JButton buttonShutdown;

   /**
    * The identifier may be null, as main passes it; main then obtains one through the login dialog
    * before calling getControl.
    */
   public Spy(Identifier _identifier)
   {
      Thread.currentThread().setName("ADE Spy Main");         
      this._identifier = _identifier;
      initialize();
   }
      
   private Identifier getId()
   {
      return _identifier;
   }
   
   private void setId(Identifier id)
   {
      this._identifier = id;
   }
   
   /**
    * Dispatches on which button fired by reference comparison; a RemoteException or any other
    * exception is written to the log area instead of propagating into Swing.
    */
   public void actionPerformed(ActionEvent event)
   {
      try
      {
         final Object o = event.getSource();
         
         if (this.getButtonKickUser() == o)
         {
            kickUser();
         }
         else if (this.getButtonClear() == o)
         {
            clearLog();
         }
         else if (this.getButtonSave() == o)
         {
            saveLog();
         }
         else if (this.getButtonSendMessage() == o)
         {
            sendMessage();
         }
         else if (this.getButtonShutdown() == o)
         {
            shutdown();
         }
      }
      catch (Exception e)
      {
         handleException(e);
      }
   }

   private void clearLog()
   {
      // Setting null text empties the area.
      this.getLog().setText(null);
   }

   public void connect(String name, int oid, InetAddress ip)
   {
      synchronized(oids)
      {
         name += " (" + ip.getHostAddress() + ")";
         oids.add(new Integer(oid));
         users.add(name);
         this.getListUsers().setListData(users);   
      }
   }

   /**
    * Removes the entry at the same index from both lists to keep them aligned. For example, with
    * oids [7, 12], disConnect(12) finds index 1 and drops index 1 of users too. An unknown oid
    * gives -1 and leaves everything untouched.
    */
   public void disConnect(int oid)
   {
      synchronized(oids)
      {
         final int idx = oids.indexOf(new Integer(oid));
         if (idx >= 0)
         {
            oids.remove(idx);
            users.remove(idx);   
            this.getListUsers().setListData(users);         
         }
      }
   }

   private JButton getButtonClear()
   {
      if (null == buttonClear)
      {
         buttonClear = new JButton("Clear Log");
         // An unbounded maximum width lets BoxLayout stretch the button to the full panel width
         // while capping its height.
         buttonClear.setMaximumSize(new Dimension(Integer.MAX_VALUE,28));
      }
      return buttonClear;
   }

   private JButton getButtonShutdown()
   {
      if (null == buttonShutdown)
      {
         buttonShutdown = new JButton("Shutdown Server...");
         buttonShutdown.setMaximumSize(new Dimension(Integer.MAX_VALUE,28));
      }
      return buttonShutdown;
   }

   private JButton getButtonKickUser()
   {
      if (null == buttonKickUser)
      {
         buttonKickUser = new JButton("Kick user");
         buttonKickUser.setMaximumSize(new Dimension(Integer.MAX_VALUE,25));
      }
      return buttonKickUser;
   }

   private JButton getButtonSendMessage()
   {
      if (null == buttonSendMessage)
      {
         buttonSendMessage = new JButton("Send message...");
         buttonSendMessage.setMaximumSize(new Dimension(Integer.MAX_VALUE,25));
      }
      return buttonSendMessage;
   }

   private JButton getButtonSave()
   {
      if (null == buttonSave)
      {
         buttonSave = new JButton("Save Log...");
         buttonSave.setMaximumSize(new Dimension(Integer.MAX_VALUE,28));
      }
      return buttonSave;
   }

   /**
    * Builds the ControlImpl once; its constructor exports and registers it with the server. On
    * failure the error is logged and null is returned, so a later call tries again. The shutdown
    * thread resets control to null.
    */
   public Control getControl()
   {
      if (null == control)
      {
         try
         {
            control = new ControlImpl(this.getId(), this.getServer(), this);
         }
         catch (Exception e)
         {
            this.log(e.toString());
         }
      }
      return control;
   }

   private JList getListUsers()
   {
      if (null == listUsers)
      {
         listUsers = new JList();
      }
      return listUsers;
   }

   private JTextArea getLog()
   {
      if (null == log)
      {
         log = new JTextArea();
         log.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
      }
      return log;
   }

   /**
    * Builds a new panel on every call; the ButtonGroup makes the three radio buttons mutually
    * exclusive.
    */
   private JPanel getPanelChecks()
   {
      JPanel panel = new JPanel();
      panel.setBorder(
         new CompoundBorder(
            new TitledBorder(" Log mode "), new EmptyBorder(5, 5, 5, 5)));

      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

      ButtonGroup group=new ButtonGroup();
      group.add(this.getRadioDebug());
      group.add(this.getRadioInfo());
      group.add(this.getRadioNone());
      panel.add(this.getRadioDebug());
      panel.add(this.getRadioInfo());
      panel.add(this.getRadioNone());
            
      return panel;
   }

   private JPanel getPanelUsers()
   {
      JPanel panel=new JPanel();
      panel.setBorder(
         new CompoundBorder(
            new TitledBorder(" Users "), new EmptyBorder(5, 5, 5, 5)));
      panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
      // Wrapped in a scroll pane so a long user list does not grow the panel.
      JScrollPane scroll=new JScrollPane(getListUsers());
      scroll.setAlignmentX(JComponent.LEFT_ALIGNMENT);
      panel.add(scroll);
      panel.add(Box.createVerticalStrut(5));
      panel.add(this.getButtonKickUser());
      panel.add(Box.createVerticalStrut(5));
      panel.add(this.getButtonSendMessage());
      return panel;
   }

   private JPanel getPanelActions()
   {
      final JPanel panel = new JPanel();
      panel.setBorder(
         new CompoundBorder(
            new TitledBorder(" Actions "), new EmptyBorder(5, 5, 5, 5)));
      panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
      panel.add(this.getButtonShutdown());
      panel.add(Box.createVerticalStrut(5));
      panel.add(this.getButtonClear());
      panel.add(Box.createVerticalStrut(5));
      panel.add(this.getButtonSave());
      return panel;
   }

   private JRadioButton getRadioDebug()
   {
      if (null == radioDebug)
      {
         radioDebug = new JRadioButton("Debug");
      }
      return radioDebug;
   }

   private JRadioButton getRadioInfo()
   {
      if (null == radioInfo)
      {
         radioInfo = new JRadioButton("Info");
      }
      return radioInfo;
   }

   private JRadioButton getRadioNone()
   {
      if (null == radioNone)
      {
         radioNone = new JRadioButton("None");
      }
      return radioNone;
   }

   private JScrollPane getScroll()
   {
      if (null == scroll)
      {
         scroll = new JScrollPane(this.getLog());
      }
      return scroll;
   }

   /**
    * Fetched on first use from ConfigManager and cached, with progress written to the log area. It
    * is cached again after shutdown clears it, and setServer can replace it.
    */
   private Server getServer()
   {
      if (null == this.server)
      {
         this.log("Connecting to the server...\n");
         this.server =
            (Server) ConfigManager.getInstance().getServer();
         this.log("Completed\n");
      }
      return this.server;
   }

   public void handleException(Throwable throwable)
   {
      this.log(throwable.toString());
   }

   private JPanel getPanelRight()
   {
      final JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout(5,5));
      // Minimum and maximum widths are both RIGHT_SIZE, so the right column keeps a fixed width
      // and the log area takes any extra width.
      panel.setMaximumSize(new Dimension(RIGHT_SIZE,Integer.MAX_VALUE));
      panel.setMinimumSize(new Dimension(RIGHT_SIZE,0));
      panel.setPreferredSize(new Dimension(RIGHT_SIZE,480));      
      panel.add(getPanelChecks(),BorderLayout.NORTH);
      panel.add(getPanelUsers(),BorderLayout.CENTER);
      panel.add(getPanelActions(),BorderLayout.SOUTH);
      return panel;
   }
   
   private void initialize()
   {
      try
      {
         this.setPreferredSize(new Dimension(640, 480));
         this.setLayout(new BorderLayout(5,5));
         this.setBorder(GuiUtil.getNewBorder());      
         this.add(getScroll(), BorderLayout.CENTER);
         this.add(getPanelRight(),BorderLayout.EAST);         
         // Info is preselected before makeConnections adds the listeners, so building the panel
         // sends no log-mode call to the server.
         this.getRadioInfo().setSelected(true);
         makeConnections();
      }
      catch (Exception e)
      {
         this.handleException(e);
      }
   }

   /**
    * The ButtonGroup fires a deselect event for the old button and a select event for the new one,
    * and the early return ignores the deselect, so each choice sends exactly one setLogMode call.
    * "None" maps to LogMode.EXCEPTION.
    */
   public void itemStateChanged(ItemEvent event)
   {
      try
      {
         final JRadioButton rb = (JRadioButton) event.getSource();
         if (!rb.isSelected())
         {
            return;
         }

         if (rb == getRadioDebug())
         {
            this.setLogMode(LogMode.DEBUG);
         }
         else if (rb == getRadioInfo())
         {
            this.setLogMode(LogMode.INFO);
         }
         else if (rb == getRadioNone())
         {
            this.setLogMode(LogMode.EXCEPTION);
         }
      }
      catch (Exception e)
      {
         this.handleException(e);
      }
   }

   /**
    * Null is ignored and no newline is added, so callers include their own line breaks.
    */
   public void log(String string)
   {
      if (null != string)
      {
         this.getLog().append(string);
      }
   }

   public static void main(String[] args)
   {
      try
      {
         DefaultLogConfiguration.getInstance().init(args,LOG_FILENAME);
         final Spy spy = new Spy(null);
         final JFrame frame = new JFrame("Ade Spy");
         frame.getContentPane().add(spy, BorderLayout.CENTER);
         frame.pack();
         frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
         frame.setVisible(true);
         // Allows three login attempts, with idx counting 2, 1, 0. A failed createId is only
         // logged, so the loop asks again; cancelling the dialog ends the program at once.
         for (int idx = 2; idx >= 0; idx--)
         {
            if (null == spy.getId())
            {
               final PanelLogin dlg = new PanelLogin();
               if (!dlg.showFixedDialog(spy, Context.getContext().get("MsgLogin")))
               {
                  throw new RuntimeException("Invalid login or password");
               }
               final String login = dlg.getLogin();
               final char[] password = dlg.getPassword();
               try
               {
                  final byte[] value = spy.getServer().getPublicKey();
                  // The password is encrypted with the server's public key before being sent with
                  // the login to obtain the identifier.
                  final byte[] encrypt = EncryptedPassword.cipher(value, password);
                  spy.setId(spy.getServer().createId(login, encrypt));
               }
               catch (Throwable exception)
               {
                  LOG.error(exception);
               }
            }
            if (null != spy.getId())
            {
               // Registers the callback object before any further work; the log mode is then set
               // explicitly because the preselected Info radio button did not notify the server.
               spy.getControl();
               spy.setLogMode(LogMode.INFO);
               break;
            }
            // Reached only when the last attempt also left the identifier null.
            if (0 == idx)
            {
               throw new RuntimeException("Invalid login or password");
            }
         }
      }
      catch (Throwable exception)
      {
         LOG.error("\nUnable to continue : " + exception);
         LOG.error("Check your configuration files");
         // Every failure, including a cancelled login, is logged and ends the process with status
         // 0.
         System.exit(0);
      }
   }

   private void makeConnections()
   {
      this.getRadioDebug().addItemListener(this);
      this.getRadioInfo().addItemListener(this);
      this.getRadioNone().addItemListener(this);
      this.getButtonSave().addActionListener(this);
      this.getButtonClear().addActionListener(this);
      this.getButtonKickUser().addActionListener(this);
      this.getButtonSendMessage().addActionListener(this);
      this.getButtonShutdown().addActionListener(this);
   }

   private void saveLog()
   {
      final SecurityManager security = System.getSecurityManager();
      try
      {
         System.setSecurityManager(null);
         final JFileChooser chooser = new JFileChooser(lastPath);
         chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
         chooser.setMultiSelectionEnabled(false);
         if (JFileChooser.APPROVE_OPTION == chooser.showSaveDialog(this))
         {
            final File file = chooser.getSelectedFile();
            // lastPath is stored so the next chooser opens at the previously chosen file.
            lastPath = file.getAbsolutePath();
            String path = file.getPath();
            // Adds ".log" unless the name already ends with it, ignoring case: "report" becomes
            // "report.log", and "report.LOG" stays as it is.
            if (!path.toLowerCase().endsWith(".log"))
            {
               path = path + ".log";
            }
            LOG.debug("Saving log to '" + path + "'");
            try
            {
               final PrintWriter writer = new PrintWriter(new FileWriter(path));
               writer.write(this.getLog().getText());
               writer.flush();
               writer.close();
            }
            catch (IOException exception)
            {
               this.handleException(exception);
            }
         }
      }
      finally
      {
         System.setSecurityManager(security);
      }
   }

   /**
    * Sends the identifier from login with the mode; when the server is not yet cached, getServer
    * fetches it first.
    */
   private void setLogMode(LogMode mode) throws RemoteException
   {
      this.getServer().setLogMode(getId(),mode);
   }

   public void setServer(Server server)
   {
      this.server = server;
   }

   public void sendMessage() throws RemoteException
   {
      final String message = JOptionPane.showInputDialog(this, "Enter a message to send to all clients : ");
      // A cancelled dialog (null) and an empty input both send nothing.
      if ((null != message) && (0 != message.length()))
      {
         this.getServer().sendServiceMessage(getId(),message);
      }
   }

   private void kickUser() throws RemoteException
   {
      // The selected row index is also the index into oids, because the list displays users, which
      // is parallel to oids.
      final int idx = getListUsers().getSelectedIndex();
      if (idx >= 0)
      {
         final int oid = ((Integer)oids.get(idx)).intValue();
         this.getServer().kickUser(getId(),oid,true);
         // Removes the user locally right away; a later disConnect for the same oid finds no entry
         // and does nothing.
         disConnect(oid);
      }   
   }

   private void shutdown()
   {
      if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(this,"Do you really want to shutdown the server?","Shutdown Server",JOptionPane.YES_NO_OPTION))
      {
         // shut the server down in a background thread
         final Thread thread = new Thread()
         {
            // Runs off the event thread, so the Swing UI stays responsive while the remote
            // shutdown call waits.
            public void run()
            {
               try
               {
                  getServer().shutdown(Spy.this.getId());
               }
               catch (UnmarshalException exception)
               {
                  // exception expected here
               }
               catch (Throwable exception)
               {
                  LOG.error(exception);
               }
               finally
               {
                  // Dropping both references makes the next getServer and getControl fetch and
                  // register anew.
                  server = null;
                  control = null;
                  log("Server stopped and disconnected.");
               }            
            }
         };
         thread.start();   
      }   
   }
}
