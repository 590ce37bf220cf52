/*
 * Provides a reusable list panel with Add and Remove buttons above a scrolled list. Clicks on
 * either button are re-sent to this panel's own action listeners with this panel as the source and
 * the command "ACTION_ADD" or "ACTION_REMOVE" kept, so an owner handles both through one
 * addActionListener. Button enabling follows one rule in updateButtons, which runs after
 * setCanModify, after setListData and after each finished selection change. Pressing Delete in the
 * list clicks Remove, but only while Remove is enabled.
 */
package com.zalmelin.panels.users;

import com.zalmelin.gui.PanelAde;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class PanelListAddRemove        extends PanelAde
                                          implements ActionListener,
                                                     ListSelectionListener,
                                                     KeyListener {

   private static final    long serialVersionUID = 520L;

   private static final    Dimension PREFERRED_SIZE  = new Dimension(240, 175);

   /**
    * Starts false, so once updateButtons runs, both buttons stay disabled until setCanModify(true)
    * is called.
    */
   private                 boolean canModify;

   private                 JList   list;

   private                 JScrollPane scroll;

   private                 JButton   buttonAdd;

   private                 JButton buttonRemove;

   public PanelListAddRemove() {
      super();

      initialize();

      makeConnections();
   }

   private JPanel getPanelButtons() {

      JPanel panelButtons  = new JPanel();

      panelButtons.setLayout(new BoxLayout(panelButtons,BoxLayout.X_AXIS));

      // The leading glue pushes both buttons to the right edge, with a 5-pixel strut between them.
      panelButtons.add(Box.createHorizontalGlue());
      panelButtons.add(getButtonAdd());
      panelButtons.add(Box.createHorizontalStrut(5));
      panelButtons.add(getButtonRemove());

      return panelButtons;
   }

   private JList getList(){

      if(null == list) {

         list = new JList();

         // RendererGrant is the default; setCellRenderer can replace it later.
         list.setCellRenderer(new RendererGrant());
      }

      return list;
   }


   public JButton getButtonAdd() {

      if(null == buttonAdd){

         buttonAdd = new ButtonFixed();

         // The owner's actionPerformed compares against this command string, which
         // fireActionPerformed passes through unchanged.
         buttonAdd.setActionCommand("ACTION_ADD");
         setIcon(buttonAdd, "add.gif");
         setTip(buttonAdd, "AddGeneric");
      }

      return buttonAdd;
   }

   public JButton getButtonRemove() {

      if(null == buttonRemove){

         buttonRemove  = new ButtonFixed();

         buttonRemove.setActionCommand("ACTION_REMOVE");
         setIcon(buttonRemove, "remove.gif");
         setTip(buttonRemove, "RemoveGeneric");
      }

      return buttonRemove;
   }

   private JScrollPane getScroll() {

      if(null == scroll) {

         scroll = new JScrollPane(getList());

         scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
         // Keeping the vertical bar always visible keeps the viewport width constant when rows
         // start to overflow.
         scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

      }

      return scroll;
   }

   private void initialize(){

      setPreferredSize(PREFERRED_SIZE);
      setBorder(GuiUtil.getNewBorder());
      setLayout(new BorderLayout(5,5));

      add(getPanelButtons(),      BorderLayout.NORTH);
      add(getScroll(),            BorderLayout.CENTER);
   }

   private void makeConnections() {

      getButtonAdd().addActionListener(this);
      getButtonRemove().addActionListener(this);
      getList().addListSelectionListener(this);
      getList().addKeyListener(this);
   }

   public void setButtonTips(final String tipAdd,
                             final String tipRemove) {

      setTip(getButtonAdd(),    tipAdd);
      setTip(getButtonRemove(), tipRemove);

   }

   public void setListData(final Object[] objects) {

      // Replacing the data also clears the list selection, so the following updateButtons leaves
      // Remove disabled until a row is picked again.
      getList().setListData(objects);

      updateButtons();

      refresh();
   }

   public void refresh() {

      // Invalidating the list and revalidating and repainting the scroll pane makes a changed row
      // count show at once.
      getList().invalidate();
      getScroll().revalidate();
      getScroll().repaint();
   }

   public void setCellRenderer(final ListCellRenderer renderer) {

      getList().setCellRenderer(renderer);

   }

   public void enableButtonAdd(final boolean enable) {

      enable(getButtonAdd(), enable);
   }

   public void enableButtonRemove(final boolean enable) {

      enable(getButtonRemove(), enable);
   }

   /**
    * The listener array holds (class, listener) pairs, so the loop steps by 2 from the end. With
    * two registered listeners the length is 4, i runs 2 then 0, and the later-registered listener
    * is called first. One event with this panel as its source is built lazily and shared by all
    * listeners.
    */
   protected void fireActionPerformed(final ActionEvent e) {

      // Guaranteed to return a non-null array

      final Object[] listeners = listenerList.getListenerList();

      // Process the listeners last to first, notifying

      // those that are interested in this event

      ActionEvent e2 = null;

      for (int i = listeners.length - 2; i >= 0; i -= 2) {

         if (listeners[i] == ActionListener.class) {

            if(e2 == null) {

               final String actionCommand = e.getActionCommand();

               e2 = new ActionEvent(this,
                                    ActionEvent.ACTION_PERFORMED,
                                    actionCommand,
                                    e.getModifiers());
            }

            ((ActionListener) listeners[i + 1]).actionPerformed(e2);
         }
      }

   }

   public void addActionListener(final ActionListener actionListener) {

      listenerList.add(ActionListener.class, actionListener);
   }

   public void removeActionListener(final ActionListener actionListener) {

      listenerList.remove(ActionListener.class, actionListener);
   }

   /**
    * Receives clicks from both buttons and forwards them, so outside listeners never see the
    * buttons themselves as the source.
    */
   public void actionPerformed(final ActionEvent e) {

      fireActionPerformed(new ActionEvent(this,
                                          ActionEvent.ACTION_PERFORMED,
                                          e.getActionCommand(),
                                          e.getModifiers()));
   }

   public Object[] getSelection() {

      return getList().getSelectedValues();
   }

   public void valueChanged(final ListSelectionEvent e) {

      // Intermediate events during a drag are skipped, so the buttons are updated once per
      // finished selection change.
      if (e.getValueIsAdjusting()) {

          return;
      }

      updateButtons();
   }

   private void updateButtons() {

      final int index = getList().getSelectedIndex();

      enable(getButtonAdd(),    canModify);
      // Example: with canModify true and no selected row (index -1), Add is enabled and Remove is
      // disabled.
      enable(getButtonRemove(), canModify && (-1 != index));
   }

   public void setCanModify(final boolean canModify) {

      this.canModify = canModify;

      updateButtons();
   }

   public void keyPressed(final KeyEvent e) {

      // Delete goes through doClick, so it follows the same listener path as a mouse click. The
      // wait cursor is restored in finally even if a listener throws.
      if(KeyEvent.VK_DELETE == e.getKeyCode()) {

         try {

            showWaitCursor();

            if(getButtonRemove().isEnabled()) {

               getButtonRemove().doClick();
            }

         } catch (Exception ex) {

            handleException(ex);

         } finally {

            showDefaultCursor();
         }
      }
   }

   public void keyReleased(final KeyEvent e) {}


   public void keyTyped(final KeyEvent e) {}

}
