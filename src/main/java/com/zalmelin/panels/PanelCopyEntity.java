/*
 * Presents a Swing panel of check boxes that choose what gets copied with an entity, and turns
 * their states into a CopyEntityFlags value. Each check box is built lazily by its getter and
 * placed either in a vertical center column or in a bottom grid, some only when a category is
 * shown or a module is present. On construction the boxes are restored from the flags last stored
 * in Options, or set to defaults, with course-related boxes limited by the user's project
 * permissions. getCopyFlags reads the boxes back, stores the result for next time and returns it.
 * Selecting or clearing the courses box enables or disables the dependent boxes.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.modules.Modules;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.copy.CopyEntityFlags;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.Options;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.rmi.RemoteException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public final class PanelCopyEntity extends PanelAde implements ItemListener {
    private static final long serialVersionUID = 520;
    private static final String COPY_RESOURCE_OPTIONS = "COPY_RESOURCE_OPTIONS";
    /**
     * Every component field stays null until its getter first runs; all access goes through the
     * getters so each widget is created once and shared between layout, option restore and flag
     * building.
     */
    private JTextArea labelTop = null;
    private JPanel panelCenter = null;
    private JPanel panelBottom = null;
    private JCheckBox checkRights = null;
    private JCheckBox checkTF = null;
    private JCheckBox checkSetupTime = null;
    private JCheckBox checkCourses = null;
    private JCheckBox checkStudents = null;
    private JCheckBox checkTeachers = null;
    private JCheckBox checkClassrooms = null;
    private JCheckBox checkResources = null;
    private JCheckBox checkCategory5 = null;
    private JCheckBox checkCategory6 = null;
    private JCheckBox checkCategory7 = null;
    private JCheckBox checkCategory8 = null;
    private JCheckBox checkCourseTF = null;
    private JCheckBox checkLinks = null;
    private JCheckBox checkFolders = null;
    private JCheckBox checkSets = null;

    public PanelCopyEntity() {
        initialize();
    }

    /**
     * Each check box getter creates its box on first call and labels it through setLabel with a
     * text key, then returns the same instance on every later call.
     */
    private JCheckBox getCheckRights() {
        if (null == checkRights) {
            checkRights = new JCheckBox();
            setLabel(checkRights, "CheckCopyRights");
        }
        return checkRights;
    }

    private JCheckBox getCheckClassrooms() {
        if (null == checkClassrooms) {
            checkClassrooms = new JCheckBox();
            setLabel(checkClassrooms, "CheckKeepClassrooms");
        }
        return checkClassrooms;
    }

    private JCheckBox getCheckCourses() {
        if (null == checkCourses) {
            checkCourses = new JCheckBox();
            setLabel(checkCourses, "CheckCopyCourses");
        }
        return checkCourses;
    }

    private JCheckBox getCheckCourseTF() {
        if (null == checkCourseTF) {
            checkCourseTF = new JCheckBox();
            setLabel(checkCourseTF, "CheckCopyCourseTF");
        }
        return checkCourseTF;
    }

    private JCheckBox getCheckLinks() {
        if (null == checkLinks) {
            checkLinks = new JCheckBox();
            setLabel(checkLinks, "CheckCopyLinks");
        }
        return checkLinks;
    }

    private JCheckBox getCheckCategory5() {
        if (null == checkCategory5) {
            checkCategory5 = new JCheckBox();
            setLabel(checkCategory5, "CheckKeepCategory5");
        }
        return checkCategory5;
    }

    private JCheckBox getCheckCategory6() {
        if (null == checkCategory6) {
            checkCategory6 = new JCheckBox();
            setLabel(checkCategory6, "CheckKeepCategory6");
        }
        return checkCategory6;
    }

    private JCheckBox getCheckCategory7() {
        if (null == checkCategory7) {
            checkCategory7 = new JCheckBox();
            setLabel(checkCategory7, "CheckKeepCategory7");
        }
        return checkCategory7;
    }

    private JCheckBox getCheckCategory8() {
        if (null == checkCategory8) {
            checkCategory8 = new JCheckBox();
            setLabel(checkCategory8, "CheckKeepCategory8");
        }
        return checkCategory8;
    }

    private JCheckBox getCheckResources() {
        if (null == checkResources) {
            checkResources = new JCheckBox();
            setLabel(checkResources, "CheckKeepResources");
        }
        return checkResources;
    }

    private JCheckBox getCheckStudents() {
        if (null == checkStudents) {
            checkStudents = new JCheckBox();
            setLabel(checkStudents, "CheckKeepStudents");
        }
        return checkStudents;
    }

    private JCheckBox getCheckTeachers() {
        if (null == checkTeachers) {
            checkTeachers = new JCheckBox();
            setLabel(checkTeachers, "CheckKeepTeachers");
        }
        return checkTeachers;
    }

    private JCheckBox getCheckTF() {
        if (null == checkTF) {
            checkTF = new JCheckBox();
            setLabel(checkTF, "CheckCopyTimeframes");
        }
        return checkTF;
    }

    private JCheckBox getCheckSetupTime() {
        if (null == checkSetupTime) {
            checkSetupTime = new JCheckBox();
            setLabel(checkSetupTime, "CheckCopySetupTime");
        }
        return checkSetupTime;
    }

    private JCheckBox getCheckFolders() {
        if (null == checkFolders) {
            checkFolders = new JCheckBox();
            setLabel(checkFolders, "CheckCopyFolders");
        }
        return checkFolders;
    }

    private JCheckBox getCheckSets() {
        if (null == checkSets) {
            checkSets = new JCheckBox();
            setLabel(checkSets, "CheckCopySets");
        }
        return checkSets;
    }

    /**
     * Builds the flags from the current box states and saves them as the new stored options. Boxes
     * that were never added to a layout, because their category or module is hidden, still exist
     * and still carry the state initOptions gave them, so their bits and values are included.
     */
    public CopyEntityFlags getCopyFlags() {
        // One bit per resource category to keep (category n -> bit n)
        int type = 0;
        // Example: students and classrooms checked, all other categories clear, gives 0x2 | 0x8 =
        // 0xA, that is 10; bit 0x1 is never set here.
        if (getCheckStudents().isSelected()) {
            type |= 0x2;
        }
        if (getCheckTeachers().isSelected()) {
            type |= 0x4;
        }
        if (getCheckClassrooms().isSelected()) {
            type |= 0x8;
        }
        if (getCheckResources().isSelected()) {
            type |= 0x10;
        }
        if (getCheckCategory5().isSelected()) {
            type |= 0x20;
        }
        if (getCheckCategory6().isSelected()) {
            type |= 0x40;
        }
        if (getCheckCategory7().isSelected()) {
            type |= 0x80;
        }
        if (getCheckCategory8().isSelected()) {
            type |= 0x100;
        }
        CopyEntityFlags flags = new CopyEntityFlags(type, getCheckRights().isSelected(), getCheckTF().isSelected(), getCheckSetupTime().isSelected(), getCheckTF().isSelected(), getCheckCourses().isSelected(), getCheckCourseTF().isSelected(), getCheckLinks().isSelected(), getCheckFolders().isSelected(), getCheckSets().isSelected());
        // Storing under this key is what lets initOptions restore the same choices the next time a
        // panel is built.
        Options.getInstance().setOption("COPY_RESOURCE_OPTIONS", flags);
        return flags;
    }

    /**
     * Fills a titled grid with the resource category boxes that CategoriesManager reports as
     * shown, then the course timeframe box, then the links and folders boxes if their modules are
     * present. Because GridLayout has a nonzero row count, the column count follows from the
     * number of boxes: with all 11 present, 4 rows give 3 columns.
     */
    private JPanel getPanelBottom() {
        if (null == panelBottom) {
            panelBottom = new JPanel();
            panelBottom.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(get("panelCopyEntityBorderTitle")), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            panelBottom.setLayout(new GridLayout(4, 2, 5, 5));
            CategoriesManager categories = CategoriesManager.getInstance();
            if (categories.isShow(1)) {
                panelBottom.add(getCheckStudents());
            }
            if (categories.isShow(2)) {
                panelBottom.add(getCheckTeachers());
            }
            if (categories.isShow(3)) {
                panelBottom.add(getCheckClassrooms());
            }
            if (categories.isShow(4)) {
                panelBottom.add(getCheckResources());
            }
            if (categories.isShow(5)) {
                panelBottom.add(getCheckCategory5());
            }
            if (categories.isShow(6)) {
                panelBottom.add(getCheckCategory6());
            }
            if (categories.isShow(7)) {
                panelBottom.add(getCheckCategory7());
            }
            if (categories.isShow(8)) {
                panelBottom.add(getCheckCategory8());
            }
            panelBottom.add(getCheckCourseTF());
            if (ConfigManager.getInstance().hasModule(Modules.LINKS)) {
                panelBottom.add(getCheckLinks());
            }
            if (ConfigManager.getInstance().hasModule(Modules.FOLDERS)) {
                panelBottom.add(getCheckFolders());
            }
        }
        return panelBottom;
    }

    /**
     * A non-editable, word-wrapped text area painted in the panel background so it reads as a
     * multi-line label above the options.
     */
    public JTextArea getTextTop() {
        if (null == labelTop) {
            labelTop = new JTextArea(get("panelCopyEntityTipTop"));
            labelTop.setRows(3);
            labelTop.setBackground(getBackground());
            labelTop.setEditable(false);
            labelTop.setLineWrap(true);
            labelTop.setWrapStyleWord(true);
        }
        return labelTop;
    }

    /**
     * Stacks the general copy options top to bottom (BoxLayout axis 1 is the Y axis) with fixed
     * struts between them; setup time and sets appear only when their modules are present, and
     * courses always comes last.
     */
    private JPanel getPanelCenter() {
        if (null == panelCenter) {
            panelCenter = new JPanel();
            panelCenter.setLayout(new BoxLayout(panelCenter, 1));
            panelCenter.add(Box.createVerticalStrut(10));
            panelCenter.add(getCheckRights());
            panelCenter.add(Box.createVerticalStrut(5));
            panelCenter.add(getCheckTF());
            if (ConfigManager.getInstance().hasModule(Modules.SETUPTIME)) {
                panelCenter.add(Box.createVerticalStrut(5));
                panelCenter.add(getCheckSetupTime());
            }
            if (ConfigManager.getInstance().hasModule(Modules.MEMBERS)) {
                panelCenter.add(Box.createVerticalStrut(5));
                panelCenter.add(getCheckSets());
            }
            panelCenter.add(Box.createVerticalStrut(5));
            panelCenter.add(getCheckCourses());
        }
        return panelCenter;
    }

    /**
     * The order matters: components exist before initOptions sets their states, and the item
     * listener is attached afterwards, so restoring selections does not trigger itemStateChanged;
     * initOptions calls updateChecks itself instead. Any failure, including a RemoteException from
     * the permission checks, goes to handleException.
     */
    private void initialize() {
        try {
            setBorder(GuiUtil.getNewBorder());
            setLayout(new BorderLayout(5, 5));
            add(getTextTop(), "North");
            add(getPanelCenter(), "Center");
            add(getPanelBottom(), "South");
            initOptions();
            makeConnections();
        } catch (final Throwable e) {
            handleException(e);
        }
    }

    /**
     * Restores the check boxes from the stored flags, or applies defaults when none are stored.
     * The permission queries are remote calls and may throw RemoteException.
     */
    private void initOptions() throws RemoteException {
        final boolean canCreateActivity = getClient().getProject().hasAccess(getId(), Permission.PROJECTS_CREATE_ACTIVITY);
        final boolean canCreateLink = getClient().getProject().hasAccess(getId(), Permission.PROJECTS_CREATE_LINK);
        final CopyEntityFlags options = (CopyEntityFlags) Options.getInstance().getOption("COPY_RESOURCE_OPTIONS");
        if (null != options) {
            // Each category bit is tested on its own; for example a stored type of 0x6 checks
            // students and teachers and clears every other category box.
            final int type = options.getType();
            getCheckStudents().setSelected(0 != (type & 0x2));
            getCheckTeachers().setSelected(0 != (type & 0x4));
            getCheckClassrooms().setSelected(0 != (type & 0x8));
            getCheckResources().setSelected(0 != (type & 0x10));
            getCheckCategory5().setSelected(0 != (type & 0x20));
            getCheckCategory6().setSelected(0 != (type & 0x40));
            getCheckCategory7().setSelected(0 != (type & 0x80));
            getCheckCategory8().setSelected(0 != (type & 0x100));
            getCheckRights().setSelected(options.isCopyRights());
            getCheckSetupTime().setSelected(options.isCopySetupTime());
            getCheckTF().setSelected(options.isCopyTF());
            getCheckSets().setSelected(options.isCopySets());
            // Course-related choices are honored only when the user may create activities (or
            // links, for the links box), so a stored true becomes false without that permission.
            getCheckCourseTF().setSelected(canCreateActivity && options.isCopyCoursesTF());
            getCheckLinks().setSelected(canCreateLink && options.isCopyLinks());
            getCheckCourses().setSelected(canCreateActivity && options.isCopyCourses());
            getCheckFolders().setSelected(canCreateActivity && options.isCopyFolders());
        } else {
            // Defaults keep every resource category and the timeframes, copy no rights, sets,
            // setup time or courses, and preselect course timeframes, folders and links according
            // to the user's permissions.
            getCheckStudents().setSelected(true);
            getCheckTeachers().setSelected(true);
            getCheckClassrooms().setSelected(true);
            getCheckResources().setSelected(true);
            getCheckCategory5().setSelected(true);
            getCheckCategory6().setSelected(true);
            getCheckCategory7().setSelected(true);
            getCheckCategory8().setSelected(true);
            getCheckTF().setSelected(true);
            getCheckRights().setSelected(false);
            getCheckSets().setSelected(false);
            getCheckSetupTime().setSelected(false);
            getCheckCourseTF().setSelected(canCreateActivity);
            getCheckLinks().setSelected(canCreateLink);
            getCheckFolders().setSelected(canCreateActivity);
            getCheckCourses().setSelected(false);
        }
        // Brings the enabled state of the dependent boxes in line with the courses box just
        // restored.
        updateChecks();
    }

    @Override
    public void itemStateChanged(final ItemEvent event) {
        try {
            final Object source = event.getSource();
            if (getCheckCourses() == source)
                updateChecks();
        } catch (final Exception exception) {
            handleException(exception);
        }
    }

    private void makeConnections() {
        getCheckCourses().addItemListener(this);
    }

    /**
     * Enables the category, course timeframe, links and folders boxes only while courses is
     * selected. Disabling leaves their selection unchanged, so getCopyFlags still reports whatever
     * they held when they were disabled.
     */
    public void updateChecks() {
        final boolean coursesSelected = getCheckCourses().isSelected();
        getCheckStudents().setEnabled(coursesSelected);
        getCheckTeachers().setEnabled(coursesSelected);
        getCheckClassrooms().setEnabled(coursesSelected);
        getCheckResources().setEnabled(coursesSelected);
        getCheckCategory5().setEnabled(coursesSelected);
        getCheckCategory6().setEnabled(coursesSelected);
        getCheckCategory7().setEnabled(coursesSelected);
        getCheckCategory8().setEnabled(coursesSelected);
        getCheckCourseTF().setEnabled(coursesSelected);
        getCheckLinks().setEnabled(coursesSelected);
        getCheckFolders().setEnabled(coursesSelected);
    }
}
