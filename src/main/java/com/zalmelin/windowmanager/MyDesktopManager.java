/*
 * Wraps another DesktopManager and forwards every frame operation to it, adding two behaviours.
 * When a drag or resize of an internal frame ends, the WindowManager is asked to save that frame's
 * state. As a KeyEventDispatcher registered at construction, it also sees key events before normal
 * delivery and turns Delete and Ctrl+N into actions on the content of the WindowManager's current
 * window: cancelProcess for a PanelMessages, delete and create for a TreeFocusManager. Handled
 * events are consumed and reported as handled, while all other events, including ones whose action
 * failed, continue through normal dispatch.
 */
package com.zalmelin.windowmanager;

import com.zalmelin.list.MyTable;
import com.zalmelin.log.Category;
import com.zalmelin.panels.PanelMessages;
import com.zalmelin.treetable.JTreeTable;
import com.zalmelin.widgets.TreeFocusManager;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;

import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;

/**
 * Gestionnaire des fenêtres, version custo
 */
final class MyDesktopManager implements DesktopManager, //
                KeyEventDispatcher
{
        /** Catégorie de log */
        private static final Category LOG = Category.getInstance(MyDesktopManager.class.getName());

        /** DesktopManager de défaut lorsque l'on désire utiliser le comportement standard */
        private final DesktopManager manager;

        /** Desktop pour certains réveils/notifications lorsque l'on déplace une fenêtre */
        private final WindowManager desktop;

        /**
         * Constructeur à utiliser
         */
        MyDesktopManager(WindowManager pDesktop, DesktopManager pDesktopManager)
        {
                // The wrapped manager does all real frame moving and sizing; every DesktopManager
                // method here calls it first or only.
                this.manager = pDesktopManager;
                this.desktop = pDesktop;

                // gère les raccourcis clavier (Ctrl + N, suppression, ...)
                KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
                // Registration happens in the constructor, so from then on key events reach
                // dispatchKeyEvent before the focused component; a true result stops the focus
                // manager from dispatching the event any further.
                kfm.addKeyEventDispatcher(this);
        }

        /**
         * @param f
         * @see javax.swing.DesktopManager#activateFrame(javax.swing.JInternalFrame)
         */
        @Override
        public void activateFrame(JInternalFrame f)
        {
                // Pure forwarding, like every other DesktopManager method except the two
                // end-of-gesture methods, which also save state.
                this.manager.activateFrame(f);
        }

        /**
         * @param f
         * @see javax.swing.DesktopManager#beginDraggingFrame(JComponent)
         */
        @Override
        public void beginDraggingFrame(JComponent f)
        {
                this.manager.beginDraggingFrame(f);
        }

        /**
         * @see javax.swing.DesktopManager#beginResizingFrame(javax.swing.JComponent, int)
         */
        @Override
        public void beginResizingFrame(JComponent f, int direction)
        {
                this.manager.beginResizingFrame(f, direction);
        }

        /**
         * @see javax.swing.DesktopManager#closeFrame(javax.swing.JInternalFrame)
         */
        @Override
        public void closeFrame(JInternalFrame f)
        {
                this.manager.closeFrame(f);
        }

        /**
         * @see javax.swing.DesktopManager#deactivateFrame(javax.swing.JInternalFrame)
         */
        @Override
        public void deactivateFrame(JInternalFrame f)
        {
                this.manager.deactivateFrame(f);
        }

        /**
         * @see javax.swing.DesktopManager#deiconifyFrame(javax.swing.JInternalFrame)
         */
        @Override
        public void deiconifyFrame(JInternalFrame f)
        {
                this.manager.deiconifyFrame(f);
        }

        /**
         * @see javax.swing.DesktopManager#dragFrame(javax.swing.JComponent, int, int)
         */
        @Override
        public void dragFrame(JComponent f, int newX, int newY)
        {
                this.manager.dragFrame(f, newX, newY);
        }

        /**
         * @see javax.swing.DesktopManager#endDraggingFrame(javax.swing.JComponent)
         */
        @Override
        public void endDraggingFrame(JComponent f)
        {
                // The wrapped manager finishes the drag first, so any final placement it does is
                // already applied when saveFrameState records the frame.
                this.manager.endDraggingFrame(f);
                // Desktop icons are dragged through the same method but are not internal frames,
                // so their position is not saved.
                if (f instanceof JInternalFrame)
                {
                        this.desktop.saveFrameState((JInternalFrame) f);
                }
        }

        /**
         * @see javax.swing.DesktopManager#endResizingFrame(javax.swing.JComponent)
         */
        @Override
        public void endResizingFrame(JComponent f)
        {
                this.manager.endResizingFrame(f);
                // Same order as for dragging: finish the resize, then save the resulting bounds of
                // an internal frame only.
                if (f instanceof JInternalFrame)
                {
                        this.desktop.saveFrameState((JInternalFrame) f);
                }
        }

        /**
         * @see javax.swing.DesktopManager#iconifyFrame(javax.swing.JInternalFrame)
         */
        @Override
        public void iconifyFrame(JInternalFrame f)
        {
                this.manager.iconifyFrame(f);
        }

        /**
         * @see javax.swing.DesktopManager#maximizeFrame(javax.swing.JInternalFrame)
         */
        @Override
        public void maximizeFrame(JInternalFrame f)
        {
                this.manager.maximizeFrame(f);
        }

        /**
         * @see javax.swing.DesktopManager#minimizeFrame(javax.swing.JInternalFrame)
         */
        @Override
        public void minimizeFrame(JInternalFrame f)
        {
                this.manager.minimizeFrame(f);
        }

        /**
         * @see javax.swing.DesktopManager#openFrame(javax.swing.JInternalFrame)
         */
        @Override
        public void openFrame(JInternalFrame f)
        {
                this.manager.openFrame(f);
        }

        /**
         * @see javax.swing.DesktopManager#resizeFrame(javax.swing.JComponent, int, int, int, int)
         */
        @Override
        public void resizeFrame(JComponent f, int newX, int newY, int newWidth, int newHeight)
        {
                this.manager.resizeFrame(f, newX, newY, newWidth, newHeight);
        }

        /**
         * @see javax.swing.DesktopManager#setBoundsForFrame(javax.swing.JComponent, int, int, int, int)
         */
        @Override
        public void setBoundsForFrame(JComponent f, int newX, int newY, int newWidth, int newHeight)
        {
                this.manager.setBoundsForFrame(f, newX, newY, newWidth, newHeight);
        }

        //
        // KeyListener qui s'occupe des key event
        //
        /**
         * Gère les touches spécifiques (Supprimer, création, ...)
         * 
         * @param e
         * @return <code>true</code> si l'événement a été capturé ? false sinon
         * @see java.awt.KeyEventDispatcher#dispatchKeyEvent(java.awt.event.KeyEvent)
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent e)
        {
                /** Si <code>true</code> alors l'événement a été capturé */
                boolean result = false;

                // The target is the desktop's current window, not the event source; with no
                // current window the event passes through untouched.
                MyFrame currentFrame = this.desktop.getCurrentWindow();
                if ((null != currentFrame))
                {
                        PanelGUI content = currentFrame.getContent();
                        // The content type picks the handling: a PanelMessages reacts only to
                        // Delete, a TreeFocusManager to Delete and Ctrl+N, and any other content
                        // leaves result false.
                        if (content instanceof PanelMessages)
                        {
                                PanelMessages panelMessage = (PanelMessages) content;
                                try
                                {
                                        // Delete counts only when it comes from a MyTable, so
                                        // Delete pressed in another component of the same panel
                                        // still reaches that component normally.
                                        if (KeyEvent.VK_DELETE == e.getKeyCode())
                                        {
                                                Object source = e.getSource();
                                                if (source instanceof MyTable)
                                                {
                                                        panelMessage.cancelProcess();
                                                        // Consuming and returning true keeps the table
                                                        // itself from acting on the same Delete.
                                                        e.consume();
                                                        result = true;
                                                }
                                        }
                                }
                                catch (Throwable t)
                                {
                                        // If cancelProcess throws, the consume step is skipped and
                                        // result stays false, so after logging the event still
                                        // goes on to its normal target.
                                        LOG.error(t);
                                }
                        }
                        else if (content instanceof TreeFocusManager)
                        {
                                TreeFocusManager treeFocusManager = (TreeFocusManager) content;

                                try
                                {
                                        // Any other key code leaves result false and the event to
                                        // normal dispatch.
                                        switch (e.getKeyCode())
                                        {
                                        case KeyEvent.VK_DELETE:
                                                result = processDelete(treeFocusManager, e);
                                                break;
                                        case KeyEvent.VK_N:
                                                result = processNew(treeFocusManager, e);
                                                break;
                                        default:
                                                result = false;
                                        }
                                }
                                catch (Throwable t)
                                {
                                        // A failing create or delete is only logged here, not
                                        // passed to the panel's doError; result stays false, so
                                        // the event continues.
                                        LOG.error(t);
                                }
                        }
                }
                // True tells the KeyboardFocusManager to stop dispatching this event.
                return result;
        }

        /**
         * Si VK_N (Ctrl, au relâchement) effectue une création
         * 
         * @param treeFocusManager
         * @param e
         * @return retourner true si l'événement est consommé, false sinon
         * @throws Exception
         */
        private boolean processNew(TreeFocusManager treeFocusManager, KeyEvent e) throws Exception
        {
                boolean consumed = false;
                int modifiers = e.getModifiers();
                // Creation is triggered on key release only, so a held key gives one creation when
                // it is let go; the press returns false and continues through normal processing.
                if (KeyEvent.KEY_RELEASED == e.getID())
                {
                        // The bit test also accepts other modifiers with Ctrl: for Ctrl+Shift,
                        // modifiers is 3 (CTRL_MASK 2 plus SHIFT_MASK 1), and 3 & 2 = 2, which is
                        // not zero.
                        if (0 != (modifiers & KeyEvent.CTRL_MASK))
                        {
                                treeFocusManager.create();
                                e.consume();
                                consumed = true;
                        }
                }
                return consumed;
        }

        /**
         * Si VK_DEL effectue une suppression
         * 
         * @param treeFocusManager
         * @param e
         * @return retourner true si l'événement est consommé, false sinon
         * @throws Exception
         */
        private boolean processDelete(TreeFocusManager treeFocusManager, KeyEvent e) throws Exception
        {
                boolean consumed = false;
                Object source = e.getSource();
                // Only events from a JTreeTable are handled; Delete from any other component
                // returns false and proceeds.
                if (source instanceof JTreeTable)
                {
                        // delete runs on the press only, yet every Delete event from the tree
                        // table is consumed, the release included, so the table never acts on
                        // Delete itself.
                        if (KeyEvent.KEY_PRESSED == e.getID())
                        {
                                treeFocusManager.delete();
                        }
                        e.consume();
                        consumed = true;
                }
                return consumed;
        }
}
