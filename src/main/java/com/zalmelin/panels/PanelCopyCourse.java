/*
 * Collects copy options from checkboxes and turns them into a CopyCourseFlags value. Boxes for
 * rights, links, timeframes, folders and resources sit in the centre. The boxes for each kind of
 * kept resource sit below, and they are enabled only while the resources box is checked.
 * initOptions restores the last saved flags from Options, or defaults when none come back.
 * getCopyFlags packs the current boxes into a bit mask plus booleans and saves them, so both
 * methods must use the same bit values.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.modules.Modules;
import com.zalmelin.server.Permission;
import com.zalmelin.struct.copy.CopyCourseFlags;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.Options;

import java.awt.BorderLayout;
import java.awt.Dimension;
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

public final class PanelCopyCourse extends PanelAde implements ItemListener {

	private static final long serialVersionUID = 520L;
	/**
	 * This is the key under which the last flags are kept in Options, so the next panel opens with
	 * the previous choices.
	 */
	private static final String COPY_ACTIVITY_OPTIONS = "COPY_ACTIVITY_OPTIONS";
	
    private JTextArea labelTop;
    private JPanel panelCenter;
    private JPanel panelBottom;
    private JCheckBox checkRights, checkLinks, checkTF, checkResourceChoice, checkStudents, 
                      checkTeachers, checkClassrooms, checkResources, checkCategory5, 
                      checkCategory6, checkCategory7, checkCategory8, checkFolders;

    // constructor
    public PanelCopyCourse() {
        super();
        initialize();
    }

 // graphical components
    private JCheckBox getCheckRights() {
        // Each checkbox is created, labelled and cached on first access, so initOptions,
        // getCopyFlags and the layout all work on the same instance whichever runs first.
        if( null == checkRights ) {
            checkRights = new JCheckBox();
            setLabel(checkRights, "CheckCopyRights");
        }
        return checkRights;
    }

    private JCheckBox getCheckLinks() {
        if( null == checkLinks ) {
            checkLinks = new JCheckBox();
            setLabel(checkLinks, "CheckCopyLinks");
        }
        return checkLinks;
    }

    private JCheckBox getCheckTF() {
        if( null == checkTF ) {
            checkTF = new JCheckBox();
            setLabel(checkTF, "CheckCopyTimeframes");
        }
        return checkTF;
    }

    private JCheckBox getCheckResourceChoice() {
        if( null == checkResourceChoice ) {
            checkResourceChoice = new JCheckBox();
            setLabel(checkResourceChoice, "CheckCopyResources");
        }
        return checkResourceChoice;
    }

    private JCheckBox getCheckStudents() {
        if( null == checkStudents ) {
            checkStudents = new JCheckBox();
            setLabel(checkStudents, "CheckKeepStudents");
        }
        return checkStudents;
    }

    private JCheckBox getCheckTeachers() {
        if( null == checkTeachers ) {
            checkTeachers = new JCheckBox();
            setLabel(checkTeachers, "CheckKeepTeachers");
        }
        return checkTeachers;
    }

    private JCheckBox getCheckClassrooms() {
        if( null == checkClassrooms ) {
            checkClassrooms = new JCheckBox();
            setLabel(checkClassrooms, "CheckKeepClassrooms");
        }
        return checkClassrooms;
    }

    private JCheckBox getCheckResources() {
        if( null == checkResources ) {
            checkResources = new JCheckBox();
            setLabel(checkResources, "CheckKeepResources");
        }
        return checkResources;
    }
    
    private JCheckBox getCheckCategory5() {
        if( null == checkCategory5 ) {
            checkCategory5 = new JCheckBox();
            setLabel(checkCategory5, "CheckKeepCategory5");
        }
        return checkCategory5;
    }

    private JCheckBox getCheckCategory6() {
        if( null == checkCategory6 ) {
            checkCategory6 = new JCheckBox();
            setLabel(checkCategory6, "CheckKeepCategory6");
        }
        return checkCategory6;
    }

    private JCheckBox getCheckCategory7() {
        if( null == checkCategory7 ) {
            checkCategory7 = new JCheckBox();
            setLabel(checkCategory7, "CheckKeepCategory7");
        }
        return checkCategory7;
    }

    private JCheckBox getCheckCategory8() {
        if( null == checkCategory8 ) {
            checkCategory8 = new JCheckBox();
            setLabel(checkCategory8, "CheckKeepCategory8");
        }
        return checkCategory8;
    }

    private JCheckBox getCheckFolders() {
        if ( null == checkFolders ) {
        	checkFolders = new JCheckBox();
            setLabel(checkFolders, "CheckCopyFolders");
        }
        return checkFolders;
    }
    
    /**
     * Builds the mask of kept resource kinds only while the resource choice box is checked;
     * otherwise type stays 0 whatever the other boxes show. Students add 2, teachers 4, classrooms
     * 8 and resources 0x10, and categories 5 to 8 add 0x20 to 0x100. For example, students,
     * classrooms and category 6 give 2|8|0x40 = 0x4A (74).
     */
    public CopyCourseFlags getCopyFlags() {
    	int type = 0;
    	if( getCheckResourceChoice().isSelected() ) {
    		if( getCheckStudents().isSelected() ) 
    			type |= 2;
    		if( getCheckTeachers().isSelected() ) 
    			type |= 4;
    		if( getCheckClassrooms().isSelected() ) 
    			type |= 8;
    		if( getCheckResources().isSelected() ) 
    			type |= 0x10;

    		if( getCheckCategory5().isSelected() ) 
    			type |= 0x20;
    		if( getCheckCategory6().isSelected() ) 
    			type |= 0x40;
    		if( getCheckCategory7().isSelected() ) 
    			type |= 0x80;
    		if( getCheckCategory8().isSelected() ) 
    			type |= 0x100;
    	}
        
    	// The booleans come straight from their boxes. The resource choice is passed here as well
    	// as acting as the gate on type above.
    	CopyCourseFlags flags =  new CopyCourseFlags(type, getCheckRights().isSelected(), 
        		                            getCheckLinks().isSelected(),
    		                                getCheckTF().isSelected(), 
    		                                getCheckResourceChoice().isSelected() ,
    		                                getCheckFolders().isSelected()	);
    	
    	// Saving here makes the returned flags the values initOptions restores next time.
    	Options.getInstance().setOption(COPY_ACTIVITY_OPTIONS, flags);
		
    	return flags;
    }

    
    private JPanel getPanelBottom() {
        if ( null == panelBottom ) {
            panelBottom = new JPanel();
            panelBottom.setBorder( BorderFactory.createCompoundBorder( 
                    BorderFactory.createTitledBorder(get("panelCopyCourseBorderTitle")),
                    BorderFactory.createEmptyBorder(5, 5, 5, 5))
                    );
            // Four rows of two hold up to eight boxes. Only categories that CategoriesManager
            // reports as shown get a box; hidden ones are still set by initOptions and still
            // counted in getCopyFlags.
            panelBottom.setLayout(new GridLayout(4,2, 5, 5));
            
            CategoriesManager manager = CategoriesManager.getInstance();
            if(manager.isShow(1))
                panelBottom.add(getCheckStudents());
            if(manager.isShow(2))
            	panelBottom.add(getCheckTeachers());
            if(manager.isShow(3))
                panelBottom.add(getCheckClassrooms());
            if(manager.isShow(4))
                panelBottom.add(getCheckResources());
            if(manager.isShow(5))
                panelBottom.add(getCheckCategory5());
            if(manager.isShow(6))
                panelBottom.add(getCheckCategory6());
            if(manager.isShow(7))
                panelBottom.add(getCheckCategory7());
            if(manager.isShow(8))
                panelBottom.add(getCheckCategory8());
        }
        return panelBottom;
    }

    public JTextArea getTextTop() {
        if (null == labelTop) {
            // The tip area is non-editable and word-wrapped, and it uses the panel's background,
            // so it reads as plain text rather than an input field.
            labelTop = new JTextArea(get("panelCopyCourseTipTop"));

            labelTop.setRows(3);
            labelTop.setBackground( getBackground() );
            labelTop.setEditable( false );
            labelTop.setLineWrap(true);
            labelTop.setWrapStyleWord(true);
        }

        return labelTop;
    }

    private JPanel getPanelCenter() {
        if ( null == panelCenter ) {
            panelCenter = new JPanel();
            panelCenter.setLayout(new BoxLayout(panelCenter, BoxLayout.Y_AXIS));
            
            // The boxes are stacked vertically, with 10 pixels above the first box and 5 between
            // the rest. The folders box is added only with the folders module, though it is
            // created and set in any case.
            panelCenter.add(Box.createVerticalStrut(10));
            panelCenter.add(getCheckRights());
            panelCenter.add(Box.createVerticalStrut(5));
            panelCenter.add(getCheckLinks());
            panelCenter.add(Box.createVerticalStrut(5));
            panelCenter.add(getCheckTF());
            
			if(ConfigManager.getInstance().hasModule(Modules.FOLDERS)) {
				panelCenter.add(Box.createVerticalStrut(5));
				panelCenter.add(getCheckFolders());
			}
			
			panelCenter.add(Box.createVerticalStrut(5));
            panelCenter.add(getCheckResourceChoice());
        }
        return panelCenter;
    }

    private void initialize() {
        try {
        	Dimension dim = new Dimension(400, 370 );
            setPreferredSize(dim);
        	setMinimumSize(dim);
            setBorder(GuiUtil.getNewBorder() );

            setLayout( new BorderLayout(5,5) );

            // The tip goes on top, the general copy options in the centre and the kept-resource
            // boxes at the bottom.
            add(getTextTop(), BorderLayout.NORTH);
            add(getPanelCenter(), BorderLayout.CENTER);
            add(getPanelBottom(), BorderLayout.SOUTH);
           
            // initOptions runs before makeConnections, so selecting the resource choice box during
            // restore does not reach itemStateChanged; initOptions calls updateChecks itself
            // instead. An exception from either step goes to handleException and skips the steps
            // after it.
            initOptions();
            makeConnections();
        }
        catch(Throwable th) {
            handleException( th );
        }
    }
    
    private void initOptions() throws RemoteException {
    	// Links can be preselected only when the user has the create-link permission on this id,
    	// both for saved flags and for the defaults.
    	boolean checkLinksEnable = getClient().getProject().hasAccess(getId(), Permission.PROJECTS_CREATE_LINK);
    	
    	final Options opt =  Options.getInstance();
    	CopyCourseFlags flags =(CopyCourseFlags) opt.getOption(COPY_ACTIVITY_OPTIONS);
  
    	if( null != flags ) {
    		// Each bit test mirrors the mask built in getCopyFlags. Flags saved while the resource
    		// choice was off have type 0, so all kept-resource boxes come back unchecked.
    		final int type = flags.getType();
    		getCheckRights().setSelected( flags.isCopyRights() );
    		getCheckLinks().setSelected( checkLinksEnable && flags.isCopyLinks());
    		getCheckTF().setSelected( flags.isCopyTF() );
    		getCheckResourceChoice().setSelected( flags.isCopyResources() );
    		getCheckStudents().setSelected( (0 != (type & 2)));
    		getCheckTeachers().setSelected( (0 != (type & 4)));
    		getCheckClassrooms().setSelected( (0 != (type & 8)));
    		getCheckResources().setSelected( (0 != (type & 0x10)));
    		getCheckCategory5().setSelected( (0 != (type & 0x20)));
    		getCheckCategory6().setSelected( (0 != (type & 0x40)));
    		getCheckCategory7().setSelected( (0 != (type & 0x80)));
    		getCheckCategory8().setSelected( (0 != (type & 0x100)));
    		getCheckFolders().setSelected(  flags.isCopyFolders() );
    	}
    	else {
    		// The defaults select everything except rights, and select links only with the
    		// permission.
    		getCheckRights().setSelected( false );
    		getCheckLinks().setSelected( checkLinksEnable );
    		getCheckTF().setSelected( true );
    		getCheckResourceChoice().setSelected( true );
    		getCheckStudents().setSelected( true );
    		getCheckTeachers().setSelected( true );
    		getCheckClassrooms().setSelected( true );
    		getCheckResources().setSelected( true );
    		getCheckCategory5().setSelected( true );
    		getCheckCategory6().setSelected( true );
    		getCheckCategory7().setSelected( true );
    		getCheckCategory8().setSelected( true );
    		getCheckFolders().setSelected(true);
    	}
    	// Enables or disables the kept-resource boxes to match the restored resource choice.
    	updateChecks();
    }

    /**
     * Only the resource choice box is listened to; toggling it re-runs updateChecks so the boxes
     * that depend on it follow.
     */
    public void itemStateChanged(ItemEvent e) {
        try {
            Object source = e.getSource();
            if( getCheckResourceChoice() == source ) {
            	updateChecks();
            }
        }
        catch(Exception e1) {
            handleException( e1 );
        }
    }

    // connections
    private void makeConnections() {
        getCheckResourceChoice().addItemListener(this);
    }
    
    /**
     * Kept-resource boxes are usable only while the resource choice is checked, which matches
     * getCopyFlags ignoring them otherwise. The folder, rights, links and timeframe boxes are
     * never changed here.
     */
    public void updateChecks() {
    	final boolean copyResources = getCheckResourceChoice().isSelected();
        getCheckStudents().setEnabled(copyResources);
        getCheckTeachers().setEnabled(copyResources);
        getCheckClassrooms().setEnabled(copyResources);
        getCheckResources().setEnabled(copyResources);
        getCheckCategory5().setEnabled(copyResources);
        getCheckCategory6().setEnabled(copyResources);
        getCheckCategory7().setEnabled(copyResources);
        getCheckCategory8().setEnabled(copyResources);
    }
}
