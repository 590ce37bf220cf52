/*
 * A button that acts normally on a quick click but opens a popup menu of its items when held for
 * 300 ms. mousePressed starts a Swing Timer. When the timer fires, actionPerformed shows the popup
 * below the button and marks the press as wrongClick, so fireActionPerformed drops the button's
 * own action. Choosing an item or clicking hides the popup. setActions drops the cached popup, so
 * getPopup rebuilds it lazily on next use.
 */
package com.zalmelin.widgets;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * A button with a menu attached
 *
 */
public class MenuButton extends ButtonArrow implements MouseListener, ActionListener
{
    private static final long serialVersionUID = 520;
    private JPopupMenu popup;
    /**
     * A null entry becomes a separator in the popup.
     */
    private JMenuItem actions[];
    private Timer timer;

    /**
     * Set once a long press has opened the menu, and reset on each new press.
     */
    private boolean wrongClick=false;

    /**
     *
     * Construct the new Menubutton
     *
     */
    public MenuButton()
    {
        super();
        actions=new JMenuItem[0];
        initialize();
    }

    public void actionPerformed(final ActionEvent event)
    {
        // Timer ticks and menu item choices both arrive here; any source other than the timer is a
        // chosen item, which closes the popup.
        if (event.getSource()==timer)
        {
            wrongClick=true;
            // A y of the button's height places the popup just under the button.
            getPopup().show(this,0,getSize().height);
        }
        else
        {
            hidePopup();
        }
    }

    protected void fireActionPerformed(final ActionEvent event)
    {
        hidePopup();

        // The release after a long press would still fire a click, so it is suppressed here and
        // only the chosen item acts.
        if (!wrongClick)
        {
            super.fireActionPerformed(event);
        }
    }

    /**
     * set the value for the actions
     *
     * @param actions JMenuItem[]
     */
    public void setActions(final JMenuItem[] actions)
    {
        this.actions = actions;
        popup = null;
    }

    /**
     * do the popup and add the actions to it
     *
     * @return JPopupMenu
     */
    private JPopupMenu getPopup()
    {
        if (null==popup)
        {
            popup=new JPopupMenu();

            for (int i=0; i<actions.length; i++)
            {
                if (null!=actions[i])
                {
                    popup.add(actions[i]);
                    // Listening to each item lets actionPerformed close the popup after a choice.
                    actions[i].addActionListener(this);
                }
                else
                {
                    popup.addSeparator();
                }
            }
        }

        return popup;
    }

    /**
     * initialize the values
     */
    private void initialize()
    {
        setPreferredSize(new Dimension(250,25));
        setHorizontalTextPosition(SwingConstants.LEFT);
        setFocusPainted(false);
        setMargin(new Insets(1,1,1,1));

        addMouseListener(this);

        if (VisualEffects.getInstance().isOutlookStyle())
        {
            OutlookAdapter.modify(this);
        }
    }

    public void mouseClicked(final MouseEvent e)
    {
        hidePopup();
    }

    public void mouseEntered(final MouseEvent e)
    {
    }

    public void mouseExited(final MouseEvent e)
    {
    }

    public void mousePressed(final MouseEvent e)
    {
        wrongClick=false;

        // Still running?
        if (null!=timer)
        {
            // Stopping any earlier timer keeps a stale one from opening the menu during this
            // press.
            timer.stop();
        }

        // Create the timer
        timer=new Timer(300,this);
        timer.start();
    }

    public void mouseReleased(final MouseEvent e)
    {
        // A release before 300 ms stops the timer, so the popup never shows and the click goes
        // through.
        if (null!=timer)
        {
            timer.stop();
        }
    }

    private void hidePopup()
    {
        // Still running?
        if (null!=timer)
        {
            timer.stop();
        }
        // getPopup builds the popup if none is cached, so hiding may construct it first.
        getPopup().setVisible(false);
    }
}
