/*
 * Shows three configuration selectors side by side, for resources, activities and links, and
 * registers itself as the filter listener of each. On each filterChanged callback it pushes every
 * panel's selected configurations to the FiltersManager singleton. When a panel has no selection,
 * that panel's configuration type is cleared instead, and the client toolbar is refreshed
 * afterwards. When the panel is deactivated, each panel's selected ids are saved as a
 * comma-separated client property, and only when the stored value differs.
 */
package com.zalmelin.panel.filters;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.panels.PanelCommon;
import com.zalmelin.panels.PanelConfigurations;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class PanelFiltersManager extends PanelCommon implements FilterChangedListener {
	private static final long serialVersionUID = 520L;
	private final PanelConfigurations panelResources;
	private final PanelConfigurations panelActivities;
	private final PanelConfigurations panelLinks;
	private JRadioButton radioAnd;
	public PanelFiltersManager() throws RemoteException {
		panelResources = new PanelConfigurations(65);
		panelActivities = new PanelConfigurations(66);
		panelLinks = new PanelConfigurations(68);
		initialize();
	}
	private JRadioButton getRadioAnd() {
		if (null == radioAnd) {
			radioAnd = new JRadioButton();
			setLabel(radioAnd, get("type.and"));
		}
		return radioAnd;
	}
	/**
	 * Wraps a selector under a centred label holding its title, with 5-pixel gaps.
	 */
	private JPanel getSelector(PanelConfigurations panelConfigurations) {
		JPanel panel = new JPanel();
		String name = panelConfigurations.getTitle();
		JLabel jlabel = new JLabel(name);
		jlabel.setHorizontalAlignment(SwingConstants.CENTER);
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(jlabel, BorderLayout.NORTH);
		panel.add(panelConfigurations, BorderLayout.CENTER);
		return panel;
	}
	/**
	 * Method initialize.
	 */
	private void initialize() {
		// Any failure while wiring or laying out goes to handleException, so construction still
		// completes.
		try {
			panelActivities.setFilterListener(this);
			panelResources.setFilterListener(this);
			panelLinks.setFilterListener(this);
			setBorder(GuiUtil.getNewBorder());
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			setPreferredSize(new Dimension(700, 200));
			add(Box.createHorizontalStrut(3));
			add(getSelector(panelResources));
			add(Box.createHorizontalStrut(8));
			add(getSelector(panelActivities));
			add(Box.createHorizontalStrut(8));
			add(getSelector(panelLinks));
			add(Box.createHorizontalStrut(3));
		} catch (Throwable exception) {
			handleException(exception);
		}
	}
	public boolean isAndSelected() {
		return getRadioAnd().isSelected();
	}
	public void fullUpdate() {
	}
	public void actionPerformed(ActionEvent e) {
	}
	public Field getSortingField() {
		return null;
	}
	public boolean getSortingAscend() {
		return true;
	}
	/**
	 * All three panels are pushed in turn, activities, resources, then links, before the toolbar
	 * is refreshed once. A failure in any step skips the rest and goes to handleException.
	 */
	public void filterChanged() {
		try {
			Configuration[] configsActivities = panelActivities.getAllSelectedConfiguration();
			Configuration[] configsResources = panelResources.getAllSelectedConfiguration();
			Configuration[] configsLinks = panelLinks.getAllSelectedConfiguration();
			FiltersManager fm = FiltersManager.getInstance();
			if (configsActivities.length > 0) {
				fm.select(configsActivities, true);
			} else {
				fm.clear(panelActivities.getConfigurationType());
			}
			if (configsResources.length > 0) {
				fm.select(configsResources, true);
			} else {
				fm.clear(panelResources.getConfigurationType());
			}
			if (configsLinks.length > 0) {
				fm.select(configsLinks, true);
			} else {
				fm.clear(panelLinks.getConfigurationType());
			}
			getClient().updateToolbar();
		} catch (Throwable t) {
			handleException(t);
		}
	}
	/**
	 * Sélectionne les filtres de ressources présents dans la liste donnée. La
	 * liste doit contenir des entiers qui sont les identifiants de filtres.
	 * 
	 * @param ids
	 *            Liste d'entiers.
	 * @throws RemoteException
	 */
	public void selectResourcesFilters(List<Integer> ids) throws RemoteException {
		panelResources.selectFilters(ids);
	}
	/**
	 * Désélectionne tous les filtres de ressources.
	 * 
	 * @throws RemoteException
	 */
	public void clearResourcesFilter() throws RemoteException {
		panelResources.refresh(null, true);
	}
	/**
	 * Sélectionne les filtres d'activités présents dans la liste donnée. La
	 * liste doit contenir des entiers qui sont les identifiants de filtres.
	 * 
	 * @param ids
	 *            Liste d'entiers.
	 * @throws RemoteException
	 */
	public void selectActivitiesFilters(List<Integer> ids) throws RemoteException {
		panelActivities.selectFilters(ids);
	}
	/**
	 * Désélectionne tous les filtres d'activités.
	 * 
	 * @throws RemoteException
	 */
	public void clearActivitiesFilter() throws RemoteException {
		panelActivities.refresh(null, true);
	}
	/**
	 * Sélectionne les filtres de liens présents dans la liste donnée. La liste
	 * doit contenir des entiers qui sont les identifiants de filtres.
	 * 
	 * @param ids
	 *            Liste d'entiers.
	 * @throws RemoteException
	 */
	public void selectLinksFilters(List<Integer> ids) throws RemoteException {
		panelLinks.selectFilters(ids);
	}
	/**
	 * Selections are saved only when the panel becomes inactive. Activation itself does nothing.
	 */
	protected void activate(boolean active) {
		try {
			if (!active) {
				ClientProperties cp = ClientProperties.getInstance();
				saveFilters(panelResources, ClientProperty.RESOURCES_FILTERS, cp);
				saveFilters(panelActivities, ClientProperty.ACTIVITIES_FILTERS, cp);
				saveFilters(panelLinks, ClientProperty.LINKS_FILTERS, cp);
			}
		} catch (Throwable t) {
			handleException(t);
		}
	}
	/**
	 * The same routine serves all three panels, whatever its first parameter is named. It saves
	 * only when the new id string differs from the stored one, and a missing stored value always
	 * triggers a save.
	 */
	private void saveFilters(PanelConfigurations panelResources, ClientProperty cp, ClientProperties cps) throws RemoteException, SQLException {
		Configuration[] configs = panelResources.getAllSelectedConfiguration();
		String value = getSelectedFiltersIds(configs);
		String oldValue = cps.get(cp);
		if (null != oldValue && oldValue.equals(value)) {
		} else {
			cps.set(cp, value);
			cps.save(getId(), getId().getUserId(), getId().getUserName(), getProject().getId());
		}
	}
	/**
	 * Joins the selected configuration ids with commas, for example ids 3 and 7 give "3,7". An
	 * empty selection is stored as "-1".
	 */
	private String getSelectedFiltersIds(Configuration[] selectedConfigurations) {
		String value = null;
		if (selectedConfigurations.length > 0) {
			Configuration[] configs = selectedConfigurations;
			for (int i = 0; i < configs.length; i++) {
				Configuration config = configs[i];
				int id = config.getId();
				if (null == value) {
					value = String.valueOf(id);
				} else {
					value += "," + String.valueOf(id);
				}
			}
		} else {
			value = "-1";
		}
		return value;
	}
	public void select(Object obj, int type) throws RemoteException {
	}
}
