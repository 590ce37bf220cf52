package com.zalmelin.panels;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.clientmanager.CategoriesManager;
import com.zalmelin.errors.AdeException;
import com.zalmelin.panel.filters.FilterChangedListener;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.tree.NodeEntity;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceLookAndFeel;

/**
 * Panel that allows to import standard time frames from resources and activities.
 */

public class PanelTFImport extends PanelCommon implements ActionListener, FilterChangedListener {
	/**
     * serialVersionUID
     */
    private static final long serialVersionUID = 520L;

    /**
     * Holds two tabs: resources and activities.
     */
    private JTabbedPane tab;

	/**
	 * Resources tab
	 */
	private PanelAddParticipants tabResources;

	/**
	 * tabActivities
	 */
	private PanelAddCourses tabActivities;

	/**
	 * PanelTFImport
	 */
	public PanelTFImport() {

		initialize();
	}

	/**
	 * Builds the layout of the panel.
	 */
	private void initialize() {
		try {
			// Preferred and minimum size of the import dialog content.
			setPreferredSize(new Dimension(600, 450));
			setMinimumSize(new Dimension(350, 290));
			setBorder(GuiUtil.getNewBorder());
			setLayout(new BorderLayout(10, 10));
			add(getTab(), BorderLayout.CENTER);
		} catch (Exception e) {
			handleException(e);
		}

	}

	/**
	 * Method actionPerformed.
	 * 
	 * @param e
	 *            ActionEvent
	 */
	public void actionPerformed(final ActionEvent e) {

		// UNIMPLEMENTED
	}

	/**
	 * refreshes the panels components
	 */
	public void fullUpdate() {

		// Only a selected tab whose component is a PanelCommon is refreshed.
		if (getTab().getSelectedComponent() instanceof PanelCommon) {
			((PanelCommon) getTab().getSelectedComponent()).fullUpdate();
		}
	}

	/**
	 * Returns tab.
	 * 
	 * @return <code>JTabbedPane</code>
	 */
	public JTabbedPane getTab() {

		if (null == tab) {

			tab = new JTabbedPane();
			SubstanceLookAndFeel.setDecorationType(tab,
					DecorationAreaType.SECONDARY_TITLE_PANE);
			tab.add(
					Context.getContext().get(
							"type.Participants"), getTabResources()
							.getPanelTree());
			tab.add(Context.getContext().get("type.Courses"),
					getTabActivities().getPanelList());
			// Refreshes the newly shown tab so its content is current when the user switches tabs.
			tab.addChangeListener(new ChangeListener() {
				/**
				 * this method is called when the state of the tab changes(tabActivities is selected as an example)
				 * 
				 * @param e
				 */
				public void stateChanged(final ChangeEvent e) {

					if (tab.getSelectedComponent() instanceof PanelCommon) {
						((PanelCommon) tab.getSelectedComponent()).fullUpdate();
					}
				}
			});
		}
		return tab;
	}

	/**
	 * importSelectedGrids
	 * 
	 * @throws RemoteException
	 * @throws AdeException
	 * @throws SQLException
	 */
	public void importSelectedGrids() throws RemoteException, AdeException,
			SQLException {
		// Collects oids from both tabs: selected resource nodes first, then selected activities.
		IntArray result = new IntArray();

		List<NodeEntity> nodes = (List<NodeEntity>) getTabResources().getModel()
				.getSelectedNodes(); // from tab resources

		for (NodeEntity node : nodes) {
			result.add(node.getEntity().getOid());
		}
		int[] activityIds = getTabActivities().getSelectedOids(); // from tab activities

		for (int i = 0; i < activityIds.length; i++) {
			result.add(activityIds[i]);

		}
		// All collected oids go to the server in a single call.
		getProxy().importGridsByOids(result.getValues());
	}

	/**
	 * Getter for tabResources
	 * 
	 * @return <code>PanelAddParticipants</code>
	 */

	public PanelAddParticipants getTabResources() {
		if (null == tabResources) {
			// The resources tree is offered with every category from CategoriesManager.
			tabResources = new PanelAddParticipants(null, null, 8,
			        CategoriesManager.getInstance().getAllCategories(),
			        false);
		}
		return tabResources;
	}

	/**
	 * Getter for tabActivities
	 * 
	 * @return <code>tabActivities</code>
	 */

	public PanelAddCourses getTabActivities() {
		if (null == tabActivities) {
			tabActivities = new PanelAddCourses(ClientProperty.COLUMNS_COURSES_LINKS);
		}
		return tabActivities;
	}

	/**
	 * the filter has been modified : calls the method <code>fullUpdate</code>
	 */
	public void filterChanged() {
		fullUpdate();
	}

	/**
	 * @see com.zalmelin.panels.PanelCommon#select(java.lang.Object, int)
	 */
	public void select(final Object value, final int mode) {
	}

	/**
	 * @see com.zalmelin.panels.PanelCommon#activate(boolean)
	 */
	@Override
	protected void activate(boolean activate) {
	}
}
