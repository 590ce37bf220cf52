/*
 * Builds a DEBUG menu in which every item reports to this one listener, and each item's action
 * command selects a branch in actionPerformed. The branches run a test engine by reflection, dump
 * counters or verify the client's project, show tooltip diagnostics, or switch the log mode. Any
 * Throwable raised by a branch is logged and not rethrown, so the client keeps running.
 */
package com.zalmelin.client;

import com.zalmelin.log.Category;
import com.zalmelin.log.LogMode;
import com.zalmelin.struct.Project;
import com.zalmelin.widgets.Context;
import com.zalmelin.windowmanager.TooltipDebug;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * This class simply run internal tests.
 */

public final class DebugTests implements ActionListener 
{
    /**
     * Records whatever a menu action throws.
     */
    private static final Category LOG=Category.getInstance("com.zalmelin.client.DebugTests");

    //=========================================================================
    // Members
    //=========================================================================

    private Client client;
    
    //=========================================================================
    // Constructor
    //=========================================================================
    
    DebugTests(Client aClient)
    {
        super();
        client=aClient;
    }

    //=========================================================================
    // Private methods
    //=========================================================================

    private Client getClient()
    {
        return client;
    }
    
    private Project getProject()
    {
        // Used by the counter and schedule commands. If the client has no project and this returns
        // null, the resulting exception is caught and logged by actionPerformed.
        return getClient().getProject();
    }

    private void testEngine() throws Exception
    {
        // The class is loaded by name at run time, so a missing class ends in
        // ClassNotFoundException and is logged. The argument array {null} holds one argument, a
        // null String[], which static main receives as its args. Exceptions thrown inside main
        // arrive wrapped in InvocationTargetException.
        Class zClass=Class.forName("com.zalmelin.tests.TestEngine");
        Class[] par={String[].class};
        Object[] arg={null};
        Method zMethod = zClass.getMethod("main",par);

        zMethod.invoke(null,arg);    
    }
    
    private void test1()
    {
    }

    private void test2()
    {
    }
    
    //=========================================================================
    // Implementation of ActionListener
    //=========================================================================

    public void actionPerformed(ActionEvent e)
    {
        try 
        {
            // The commands compared below are the strings set by the menu builders in this class.
            // A command with no matching branch does nothing.
            String command=e.getActionCommand();

            if ("testEngine" == command) 
            {
                testEngine();
            }
            else if ("testDebug1" == command) 
            {
                test1();
            }
            else if ("testDebug2" == command) 
            {
                test2();
            }
            else if ("reloadKeywords" == command) 
            {
                Context.reload();
            } 
            else if ("dumpCounters" == command) 
            {
                getProject().dumpCounters();
            } 
            else if ("verifySchedule" == command) 
            {
                // The schedule check runs before the integrity test. If it throws, the integrity
                // test is skipped.
                getProject().verifyAllEvents(true,true);
                getProject().testIntegrity();
            } 
            else if ("debugTooltips" == command) 
            {
                (new TooltipDebug(getClient())).debug();
            } 
            else if ("logDebug" == command) 
            {
                // A static call on Category rather than on LOG.
                Category.setLogMode(LogMode.DEBUG);
            } 
            else if ("logInfo" == command) 
            {
                Category.setLogMode(LogMode.INFO);
            } 
            else if ("logNone" == command) 
            {
                // The "None" item selects LogMode.EXCEPTION.
                Category.setLogMode(LogMode.EXCEPTION);
            } 
        }
        catch (Throwable aThrowable) 
        {
            LOG.error(aThrowable);
        }
    }

    //=========================================================================
    // Menus
    //=========================================================================

    private JMenu createLogModeMenu()
    {
        JMenu menu=new JMenu("Log mode");
        // Each menu's component name is set to its label.
        menu.setName("Log mode");
        JMenuItem menuItem=null;
        
        menuItem=new JMenuItem("Debug");
        menuItem.addActionListener(this);
        menuItem.setActionCommand("logDebug");
        menu.add(menuItem);
        
        menuItem=new JMenuItem("Info");
        menuItem.addActionListener(this);
        menuItem.setActionCommand("logInfo");
        menu.add(menuItem);

        menuItem=new JMenuItem("None");
        menuItem.addActionListener(this);
        menuItem.setActionCommand("logNone");
        menu.add(menuItem);
        
        return menu;
    }
    
    private JMenu createTestsMenu()
    {
        JMenu menu=new JMenu("Automatic tests");
        menu.setName("Automatic tests");
        
        JMenuItem menuItem=null;
        
        menuItem=new JMenuItem("Test Engine");
        menuItem.addActionListener(this);
        menuItem.setActionCommand("testEngine");
        menu.add(menuItem);
        
        return menu;
    }
    
    private JMenu createMiscMenu()
    {
        JMenu menu=new JMenu("Misc.");
        menu.setName("Misc.");

        JMenuItem menuItem=null;

        menuItem=new JMenuItem("Test 1");
        menuItem.addActionListener(this);
        menuItem.setActionCommand("testDebug1");
        menu.add(menuItem);

        menuItem=new JMenuItem("Test 2");
        menuItem.addActionListener(this);
        menuItem.setActionCommand("testDebug2");
        menu.add(menuItem);
        
        return menu;
    }
    
    /**
     * Assembles the DEBUG menu: keyword and tooltip items, then project tools, then the log-mode,
     * misc and test submenus. Each call builds new menus and items, and all of them share this
     * listener.
     */
    public JMenu createDebugMenu()
    {
        JMenu menu=new JMenu("DEBUG");
        menu.setName("DEBUG");
        JMenuItem menuItem=null;

        menuItem=new JMenuItem("Reload Keywords");
        menuItem.addActionListener(this);
        menuItem.setActionCommand("reloadKeywords");
        // This item is disabled, so the reloadKeywords branch cannot be triggered from this menu.
        menuItem.setEnabled(false);
        menu.add(menuItem);

        menuItem=new JMenuItem("Debug tooltips");
        menuItem.addActionListener(this);
        menuItem.setActionCommand("debugTooltips");
        menu.add(menuItem);

        menu.addSeparator();
        menuItem=new JMenuItem("Dump counters");
        menuItem.addActionListener(this);
        menuItem.setActionCommand("dumpCounters");
        menu.add(menuItem);

        menuItem=new JMenuItem("Verify schedule");
        menuItem.addActionListener(this);
        menuItem.setActionCommand("verifySchedule");
        menu.add(menuItem);

        menu.addSeparator();
        menu.add(createLogModeMenu());
        
        menu.add(createMiscMenu());
        menu.add(createTestsMenu());

        return menu;
    }

}
