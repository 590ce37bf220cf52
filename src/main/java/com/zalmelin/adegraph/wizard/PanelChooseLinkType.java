/*
 * Lets the user pick an interactive link type from a list on the left, while the right side shows
 * the wizard panel for the highlighted type. The list is built by filtering the configured LinkDef
 * entries against their Type, visibility, modules, permission, server version and the number of
 * items selected in the course. chooseLinkType refreshes that list, shows it in a dialog and
 * returns the chosen type, or null. Each selection change builds a new PanelLinkWizard and stores
 * it, so getCurrentPanelLinkWizard returns the most recently built one.
 */
package com.zalmelin.adegraph.wizard;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.list.renderers.RendererLinkType;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.proxy.ListCourseInfo;
import com.zalmelin.server.Permission;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdom.Element;

/**
 * Used to choose a link.
 * Display the list of interactive links available. 
 */
public final class PanelChooseLinkType extends PanelAde implements ListSelectionListener {

	private static final long serialVersionUID = 520L; 
	private static final Category LOG = Category.getInstance(PanelChooseLinkType.class.getName());
	private JList list;
	private JScrollPane scroll;
	private JPanel wizard;
	private PanelLinkWizard panelLinkWizard;
	private ListCourseInfo courseSelected;
	/**
	 * The configuration is read once per instance when fields initialise, before the constructor
	 * body runs. The same array is handed to every PanelLinkWizard built here.
	 */
	private final Element[] definitions = 
		ConfigManager.getInstance().readXmlFile("LinkWizard").getChildrenArray(LinkWizardConst.LINKDEF);
		
	/**
	 * courseSelected must be set before initialize, because initialize calls getLinkTypes, which
	 * reads the course's selection size.
	 */
	public PanelChooseLinkType(ListCourseInfo course) {
		courseSelected = course;
		initialize();
		makeConnections();
	}
	
	/** 
	 * Builds interactive link list.
	 * Console for link are built thanks to the xml file "LinkWizard.xml" 
	 * Determine which link are available for the selection. 
	 */
	private LinkType[] getLinkTypes() {

		// Inside this method the local list hides the JList field and collects the LinkType
		// results.
		List list = new ArrayList();
		for (int n = 0; n < definitions.length; ++n) {
			Element def = definitions[n];
			// Only definitions whose Type is "Wizard" are considered; all others are skipped
			// without being added.
			if (LinkWizardConst.WIZARD.equals(def.getString(LinkWizardConst.TYPE))) {
				boolean add = def.getBoolean(LinkWizardConst.VISIBLE);

				// Is one of the required modules available ?
				if (add) {
					String stringModuleNeves = def.getString(LinkWizardConst.MODULE);
					boolean modulesLinkOK = true;
			
					// An empty module string means no requirement. Otherwise the value is a comma
					// list and any one available module passes. For example, "A, B" is tested as
					// "A" then "B" after trimming.
					if (0 != stringModuleNeves.length()) {
						modulesLinkOK = false;
						StringTokenizer tokenizer = new StringTokenizer(stringModuleNeves,",");
						while (tokenizer.hasMoreTokens()) {							
							if (ConfigManager.getInstance().hasModule(tokenizer.nextToken().trim())) 
								modulesLinkOK = true;								
						}
					}
					if (!modulesLinkOK) { add = false;	}
				}	
				
				// Is the permission granted ?
				if (add) {
					String permissionName = def.getString(LinkWizardConst.PERMISSION);
				
					// An empty permission means no check. An unknown permission name excludes the
					// definition, but a RemoteException is handled and leaves add true.
					if (0 != permissionName.length()) {
						Permission permission = Permission.get(permissionName);
					
						try {
							if (null == permission 
								|| !getClient().getProject().hasAccess(getId(), permission)) {							
								add = false;
							}
						} catch (RemoteException e) {	handleException(e); }
					}
				}
				
				// Is the version of the link OK with server version ?
				if (add) {
					String verString = def.getString(LinkWizardConst.VERSION);
					
					// The server version only has to appear somewhere inside the attribute. For
					// example, "5.1,5.2" accepts a server version of "5.2".
					if (0 != verString.length()) {
						if (-1 == verString.indexOf((ConfigManager.getInstance().getProperty(ServerProperty.VERSION)))) {							
							add = false;
						}
					}
				}					
				
				// Checks the number of selected nodes/networks is OK with the link definition
				if (add) {
					// "3" requires exactly 3 selected items, while "2+" is cut to "2" and requires
					// at least 2. So with "2+", a selection of 1 is excluded and a selection of 4
					// is kept. If parsing fails, the error is logged and the definition is still
					// kept.
					String nbSelectedString = def.getString(LinkWizardConst.NBSELECTED);
					if (0 != nbSelectedString.length()) {
						try {
							boolean doTest = false;
							if (nbSelectedString.endsWith("+")) {
								doTest = true;
								nbSelectedString = nbSelectedString.substring(0,(nbSelectedString.length()-1));
							}
							int nbSelect = Integer.valueOf(nbSelectedString).intValue();
							int nbSelected = courseSelected.getSelection().size();
						
							if ((!doTest && nbSelected != nbSelect) 
								|| (doTest && nbSelected < nbSelect)) {
								add = false;
							}
						} catch (Throwable t) { LOG.error(t) ; add = true;} 
					}
				}
				
				if (add) {
					String name = def.getString(LinkWizardConst.NAME);
					String label = def.getString(LinkWizardConst.KEYWORD);
				
					// A label starting with "$" is treated as a key, so "$X" is replaced by
					// get("X").
					if (label.startsWith("$")) {					
						label = get(label.substring(1));	
					}
					String icon = def.getString(LinkWizardConst.ICON);
					list.add(new LinkType(name, label, icon));
				}
			}
		}
		// The resulting array keeps the order of the definitions in the file.
		LinkType[] types = new LinkType[list.size()];
		list.toArray(types);
		return types;
	}

	private void initialize() {
		setLayout(new BorderLayout());
		JSplitPane split = GuiUtil.getNewHorizontalSplit(getScroll(),getPanelLinkWizard(),"PanelChooseLinkType",270,0.5);
		add(split, BorderLayout.CENTER);

		// Pack the preferred size
		int maxWidth = 0 ;
		int maxHeight = 0 ;
		// A wizard is built for every available type only to measure it. The preferred width is
		// the widest wizard plus the list width plus the divider, and the height is the tallest
		// wizard's height. This also leaves panelLinkWizard pointing at the last wizard built.
		LinkType[] linksToTest = getLinkTypes() ;			// the list of available link for selection.
		// Search for the High and the Width needed by each Links List.
		for (LinkType m : linksToTest) {
			PanelLinkWizard wizTemp = createPanelLinkWizard(m.getName()); 
			Dimension wizDim = wizTemp.getPreferredSize() ;
			if (wizDim.height > maxHeight) maxHeight = wizDim.height;
			if (wizDim.width > maxWidth) maxWidth = wizDim.width;
		}	
			
		int totalWidth = maxWidth + getScroll().getPreferredSize().width + split.getDividerSize() ; 
			
		setPreferredSize( new Dimension(totalWidth, maxHeight));
	}

	private void makeConnections() {
		getList().addListSelectionListener(this);
	}

	/**
	 * These getters create their component on first use and return the same one afterwards.
	 */
	private JList getList() {
		if (null == list) {
			list = new JList();
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setCellRenderer(new RendererLinkType()) ;
		}
		return list;
	}

	private JPanel getPanelLinkWizard() {
		if (null == wizard) {
			wizard = new JPanel();
			wizard.setLayout(new GridLayout(1,1));
			wizard.setBorder(GuiUtil.getNewBorder()) ;
		}
		return wizard;
	}
	
	private JScrollPane getScroll() {
		if (null == scroll) {
			scroll = new JScrollPane(getList());	
			scroll.setBorder(BorderFactory.createCompoundBorder(GuiUtil.getNewBorder(), scroll.getBorder()));
		}
		return scroll;
	}
	
	/** 
	 * Shows a dialog for selectionning a Link.
	 * @param parent parent compoment
	 * @param defaultLink default link
	 * @return a LinkType with link name
	 */
	public LinkType chooseLinkType(Container parent, LinkType defaultLink) {
		// The list is rebuilt on each call, so the selection-count filter reflects the course
		// selection at that moment. defaultLink is selected if the list holds an equal entry;
		// otherwise the first entry is selected.
		getList().setListData(getLinkTypes());
		if (null != defaultLink) 
			getList().setSelectedValue(defaultLink, true) ;
		else if (0 != getList().getModel().getSize()) 
			getList().setSelectedIndex(0);	
		
		final CustomDialog dialog = new CustomDialog();
		
		MouseAdapter mouseDoubleClick = new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				// A double left click on a selected item sets the dialog state to true, without
				// needing the dialog's own button.
				if (event.getClickCount() >= 2) {
					if (SwingUtilities.isLeftMouseButton(event)) {
						if (0 < getList().getSelectedIndices().length) {
							dialog.setState(true) ;
						}
					}
				}
			}
		} ;

		getList().addMouseListener(mouseDoubleClick) ;

		// The selected value is returned only when showDialog returns true; otherwise the result
		// is null.
		if (dialog.showDialog(parent, this, false, true, get("MsgChooseLinkType"))) {
			return (LinkType)getList().getSelectedValue();
		}
		return null;
	}

	/**
	 * Creates and initialize the wizard panel for link definition.
	 * @param tag Name of linkDef wished.
	 * @return creates link wizard for defining link
	 */
	
	private PanelLinkWizard createPanelLinkWizard( String tag) {
		// Each call replaces the stored panel, which is what getCurrentPanelLinkWizard later
		// returns.
		panelLinkWizard = new PanelLinkWizard(tag,definitions);
		return panelLinkWizard ;
	}
	
	public PanelLinkWizard getCurrentPanelLinkWizard() {
			return panelLinkWizard ;
	}
	
	/**
	 * Updates of the graphical representation of the link wizard.
	 * Method from ListSelectionListener (not ListDataListener) 
	 */
	public void valueChanged(ListSelectionEvent e) {
		LinkType type = (LinkType)getList().getSelectedValue();
		// The old wizard is removed first, so the container never holds more than one child. The
		// GridLayout(1,1) then gives that child the whole area.
		getPanelLinkWizard().removeAll();
		if (null != type) {
			getPanelLinkWizard().add(createPanelLinkWizard(type.getName()), BorderLayout.NORTH);
		}
		// The panel must be revalidated and repainted after its child is swapped, or the new
		// wizard is neither laid out nor drawn.
		invalidate();
		revalidate();
		repaint();		
	}	
}
