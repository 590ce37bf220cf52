/*
 * Holds the engine settings panel. On construction it picks the engine configuration to use and
 * stores that configuration's id in client properties. For a type 0 configuration it also loads
 * the configuration's options and weights. A lazily built PanelWeights child does the display
 * work, and filter changes or activation trigger its full refresh. updateConfiguration writes the
 * current options back into the first selected configuration.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.clientmanager.WeightsManager;
import com.zalmelin.engine.Engine;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.log.Category;
import com.zalmelin.panel.filters.FilterChangedListener;
import com.zalmelin.panel.filters.HasFilter;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Lockable;
import com.zalmelin.struct.configurations.Configuration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.border.EmptyBorder;

public class SuperPanelEngine extends PanelCommon implements ActionListener, HasFilter, FilterChangedListener {
  private static final long serialVersionUID = 520;
  private static final Category LOG = Category.getInstance("com.zalmelin.panels.PanelEngine");
  private Engine engine;
  private Configuration lastConfiguration;
  public PanelWeights panelWeights;
  private final EngineOptions pref = new EngineOptions();

  public SuperPanelEngine() {
    // The saved configuration id is looked up first; if nothing matches, the first configuration
    // listed for this client is used instead, e.g. saved id 7 missing with list [3, 5] picks 3.
    int id = ClientProperties.getInstance().getInt(ClientProperty.ENGINE_CONFIGURATION);
    try {
      Configuration[] configurations = getProject().getConfigurationsManager().getConfigurations(getId(), 0);
      this.lastConfiguration = getClient().getProject().getConfigurationsManager().getConfigurationByIdEx(
              TransactionManager.getInstance().getId(), id, 0);
      if (null == this.lastConfiguration && configurations.length != 0)
        this.lastConfiguration = configurations[0];
      // The chosen id is saved only when it differs from the stored one, so the next construction
      // finds it directly without falling back again.
      if (null != this.lastConfiguration && this.lastConfiguration.getId() != id) {
        ClientProperties.getInstance().set(ClientProperty.ENGINE_CONFIGURATION,
                Integer.toString(this.lastConfiguration.getId()));
        ClientProperties.getInstance().save(getId(), getId().getUserId(), getId().getUserName(),
                getProject().getId());
      }
      // Only type 0 configurations are parsed into the options, and their weights are pushed to
      // the shared WeightsManager.
      if (null != this.lastConfiguration && 0 == this.lastConfiguration.getType()) {
        this.pref.parseConfiguration(this.lastConfiguration);
        WeightsManager.getInstance().setWeights(this.pref.getWeights());
      }
    } catch (Throwable e) {
      LOG.error(e);
    }
  }

  public void actionPerformed(ActionEvent e) {
  }

  /**
   * Copies the current options into the first selected configuration and saves it to the project
   * only when update reports a change. Nothing happens if no configuration is selected, and save
   * errors go to handleException.
   */
  public void updateConfiguration() {
    Configuration[] configurations = FiltersManager.getInstance().getSelectedConfigurations(getClient().getId(),
            getClient().getProject(), 0);
    if ((null == configurations) || (0 == configurations.length))
      return;
    Configuration config = configurations[0];
    if (config.update(getOptions()))
      try {
        getProject().getConfigurationsManager().update(getId(), config, -2, -2);
      } catch (Throwable ex) {
        handleException(ex);
      }
  }

  public void fullUpdate() {
    getPanelWeights().fullUpdate();
  }

  /**
   * Created on the first call with this panel as owner and a 30-pixel empty border on every side;
   * later calls return the same instance.
   */
  public com.zalmelin.panels.PanelWeights getPanelWeights() {
    if (null == this.panelWeights) {
      this.panelWeights = new com.zalmelin.panels.PanelWeights(this);
      this.panelWeights.setBorder(new EmptyBorder(30, 30, 30, 30));
    }
    return this.panelWeights;
  }

  /**
   * A filter change rebuilds the weights panel through fullUpdate.
   */
  public void filterChanged() {
    fullUpdate();
  }

  /**
   * Only activation refreshes; deactivation does nothing.
   */
  protected void activate(boolean b) {
    if (b)
      fullUpdate();
  }

  public Engine getEngine() {
    return this.engine;
  }

  public com.zalmelin.engine.EngineOptions getOptions() {
    return this.pref;
  }

  public Configuration getLastConfiguration() {
    return this.lastConfiguration;
  }

  /**
   * The filter hooks report no entity, zero for every mode and type, and no sorting field.
   */
  public Lockable getFilterEntity() {
    return null;
  }

  public int getFilterEntityType() {
    return 0;
  }

  public int getFilterMode() {
    return 0;
  }

  public int getFilterType() {
    return 0;
  }

  public int getSearchType() {
    return 0;
  }

  public boolean getSortingAscend() {
    return false;
  }

  public Field getSortingField() {
    return null;
  }

  public void updateList(ListLockableInfo lockables) {
  }

  public void select(Object object, int index) {
  }
}
