/*
 * Shows a panel that lets the user pick one stored configuration from a combo box and see its cost
 * weights, then applies the pick to an engine panel. Construction creates a SuperPanelEngine,
 * loads the configurations for this panel's id with USE access, and lays out the combo above the
 * engine's weights panel. Changing the combo records the selected configuration and notifies the
 * filter listener, which defaults to that engine. When the listener is a HasFilter, the selection
 * is applied to it before filterChanged is called. Applying supports only configuration type 0: it
 * parses the configuration into the engine options, stores the weights and saves the chosen id as
 * a client property.
 */
package com.zalmelin.panels;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.WeightsManager;
import com.zalmelin.engine.EngineOptions;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.panel.filters.FilterChangedListener;
import com.zalmelin.panel.filters.HasFilter;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Action;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.rmi.RemoteException;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class PanelCostsConfigurations extends PanelCommon implements MouseListener, ActionListener, KeyListener
{
    private static final long serialVersionUID = 520L;

    private JPanel            panel;

    private JPanel            panelWeight;

    private JComboBox         comboConfigurations;

    private PanelWeights      panelWeights;

    /**
     * Gate checked by fireFilterChanged; it starts true, so combo changes notify the listener
     * unless it is cleared.
     */
    private boolean           triggerListSelectionChange = true;

    /**
     * Configurations loaded with USE access; combo indexes match array indexes, so an index from
     * the combo is used directly to pick an entry.
     */
    protected Configuration   _configurations[];

    /**
     * Configuration the combo currently points at; it stays null until the combo has a selection,
     * and apply then passes a one-element array holding null.
     */
    protected Configuration   selectedConfiguration;

    private SuperPanelEngine  panelEngine;

    protected final CustomDialog  dialog;

    /**
     * Selects the title in getTitle and the branch in apply; only 0 is applied, and any other
     * value makes apply throw.
     */
    private final int         configurationType;
    
    /**
     * Receives filterChanged from notifyListener; initalize sets it to the engine panel, and
     * setFilterListener can replace it or set it to null, which stops notification.
     */
    private FilterChangedListener listener;

    public PanelCostsConfigurations(int configurationType) throws RemoteException
    {
        // Delegates with showMode true; the other constructor keeps configurationType and builds
        // the dialog before initalize runs.
        this( configurationType, true);
    }

    public PanelCostsConfigurations( int configurationType, boolean showMode) throws RemoteException
    {
        this.configurationType = configurationType;

        dialog = new CustomDialog();

        initalize();
    }

    protected void initalize() throws  RemoteException
    {
        // The engine must exist before the layout is built, because the weights panel comes from
        // it and the combo preselects its last configuration.
        panelEngine = new SuperPanelEngine();
        
        listener = panelEngine;
        
        // Loaded before showPanel because the combo is filled from _configurations when the layout
        // is built.
        loadConfigurations();

        showPanel();
    }

  
    private void showPanel() throws  RemoteException
    {
        setLayout(new BorderLayout(1, 1));

        // Configuration chooser on top, engine cost weights filling the rest.
        add(getPanelListConfiguration(), BorderLayout.NORTH);

        add(getPanelWeight(), BorderLayout.CENTER);

        setPreferredSize(new Dimension(420, 380));
    }

    private JPanel getPanelWeight()
    {
        if (null == panelWeight)
        {
            panelWeight = new JPanel();

            panelWeight.setLayout(new BorderLayout());

            panelWeight.setBorder(GuiUtil.getNewBorder());

            // The weights view is the engine's own panel, so it shows whatever weights the engine
            // holds.
            panelWeights = panelEngine.getPanelWeights();

            TitledBorder titledBorder1 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
                    EtchedBorder.LOWERED), get("Costs"));

            panelWeight.add(panelWeights, BorderLayout.CENTER);
            panelWeight.setBorder(titledBorder1);

        }
        return panelWeight;
    }
    public int getConfigurationType() {
        return configurationType;
    }
    private JComboBox getComboConfigurations()
    {
        if (null == comboConfigurations)
        {
            comboConfigurations = new JComboBox();

            for (int i = 0; i < _configurations.length; ++i)
            {
                comboConfigurations.addItem( _configurations[i].getName());
                // Preselects the entry whose id equals the engine's last configuration; if several
                // match, the last one wins.
                if(getPanelEngine().getLastConfiguration().getId() == _configurations[i].getId())
                {
                    comboConfigurations.setSelectedIndex(i);
                }
            }
            
            // The index is -1 only when no item was added; with items, the default combo model has
            // already selected the first one even without an id match.
            if (comboConfigurations.getSelectedIndex() >= 0)
            {
                setSelectedConfiguration( getSelectedConfiguration( comboConfigurations.getSelectedIndex()));
            }

            // The listener is added after the initial selection, so building the combo does not
            // fire a filter change; later user picks update selectedConfiguration and notify the
            // listener.
            comboConfigurations.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    setSelectedConfiguration( getSelectedConfiguration(comboConfigurations. getSelectedIndex()));
                   
                    fireFilterChanged();
                }
            });
        }
        return comboConfigurations;
    }

    private void setSelectedConfiguration( Configuration config)
    {
        selectedConfiguration = config;
    }

    private Configuration getSelectedConfiguration()
    {
        return selectedConfiguration;
    }

    public JPanel getPanelListConfiguration()
    {
        if ( null == panel)
        {
            panel = new JPanel();

            panel.setPreferredSize(new Dimension(400, 55));

            FlowLayout flowLayout1 = new FlowLayout(FlowLayout.RIGHT, 2, 1);

            TitledBorder titledBorder1 = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(
                    EtchedBorder.LOWERED), get( "type.Configurations"));
            // 1 is FlowLayout.CENTER, so this replaces the RIGHT alignment given to the
            // constructor.
            flowLayout1.setAlignment(1);
            panel.setBorder(titledBorder1);
            panel.setLayout(flowLayout1);

            // The combo is built here even when empty, which also sets the initial selection; with
            // no items a label is shown instead.
            if( 0 == getComboConfigurations().getItemCount())
            {
                panel.add( new JLabel( get("LabelNoConfigurations")));
            }
            else
            {
                panel.add( getComboConfigurations());
            }
        }
        return panel;
    }
    
    private SuperPanelEngine getPanelEngine(){
        return panelEngine;
    }

    private void loadConfigurations()
    {
        try
        {
            // The owner id comes from getId(); on any exception handleException is called and
            // _configurations keeps its earlier value.
            _configurations = getProject().getConfigurationsManager().getConfigurations( getId(), 0, Action.USE);
        }
        catch (Exception e)
        {
            handleException(e);
        }
    }

    private Configuration [] getConfigurations()
    {
        return _configurations;
    }

    public String getTitle()
    {
        // Maps each known configuration type to a text key passed to get; any other type gives an
        // empty title.
        switch( getConfigurationType())
        {
            case 0:
                return get("TitleConfigurationEngine");
                
            case 8:
                return get("TitleConfigurationDisplay");

            case 65:
                return get("TitleFilterResource");

            case 66:
                return get("TitleFilterCourse");

            case 68:
                return get("TitleFilterLink");

            case 129:
                return get("TitleSearchResource");

            case 130:
                return get("TitleSearchCourse");

            case 132:
                return get("TitleSearchLink");

            default:
                return "";
        }
    }

    private Configuration getSelectedConfiguration( int row )
    {
        // Row is a combo index; it equals the array index because items were added in array order.
        return _configurations[row];
    }
    
    public void actionPerformed( ActionEvent e )
    {
        try
        {
            showWaitCursor();

        }
        catch (Throwable exception)
        {
            handleException(exception);
        }
        finally
        {
            showDefaultCursor();
        }
    }

    public void setFilterListener(FilterChangedListener listener) {
        this.listener = listener;
    }
    
    public void fireFilterChanged() {
        if (triggerListSelectionChange)
            notifyListener();
    }
    
    
    public void mouseClicked( MouseEvent e )
    {
    }

    public void mouseDragged( MouseEvent e )
    {
    }

    public void mouseEntered( MouseEvent e )
    {
    }

    public void mouseExited( MouseEvent e )
    {
    }

    public void mouseMoved( MouseEvent e )
    {
    }

    public void mousePressed( MouseEvent e )
    {
    }

    public void mouseReleased( MouseEvent e )
    {
    }

    public void keyPressed( KeyEvent e )
    {
    }

    public void keyReleased( KeyEvent e )
    {
    }

    public void keyTyped( KeyEvent e )
    {
    }

    private void notifyListener()
    {
        try
        {
            if( null != listener)
            {
                // A HasFilter listener first gets the selected configuration applied, and
                // filterChanged follows only when at least one configuration was loaded; any other
                // listener is just told the filter changed.
                if( listener instanceof HasFilter)
                {
                    apply(( HasFilter) listener);
                    
                    if( null != getConfigurations() && 0 != getConfigurations().length)
                    {
                        listener.filterChanged();
                    }
                }
                else
                {
                    listener.filterChanged();
                }
            }
        }
        catch (Throwable e)
        {
            // Any Throwable from apply or the listener goes to handleException, so a failed apply
            // does not propagate out of the combo event.
            handleException(e);
        }
    }

    public void showPanel( HasFilter panel) throws RemoteException, SQLException
    {
        // A null target is rejected before any dialog opens.
        if( null == panel) throw new IllegalArgumentException( "Invalid panel in showPanel");

        setBorder( GuiUtil.getNewBorder());

        // The selection is applied to the given panel only when showDialog returns true.
        if( dialog.showDialog( getClient(), this, false, false, getTitle())) apply(panel);
    }
    
    private void apply(HasFilter panel) throws RemoteException, SQLException {
        // FiltersManager takes an array, so the single selection is wrapped in a one-element
        // array.
        Configuration[] configurationSelected = new Configuration[1];
        configurationSelected[0] = getSelectedConfiguration();
    
        FiltersManager.getInstance().select(configurationSelected, true);
    
        switch (getConfigurationType()) {
            
    
            case 0:
                applyEngineConfiguration(panel);
                getWindowManager().refreshCurrentWindow();
                break;
    
            default:
                // Types other than 0 raise a RuntimeException, which notifyListener passes to
                // handleException.
                throw new RuntimeException("Unknow configuration type (showPanel)");
        }
    }
    
    

    private void applyEngineConfiguration(HasFilter panel) throws RemoteException, SQLException {
        Configuration configuration = getSelectedConfiguration();

        // Does nothing without a selection or when the selected configuration's own type is not 0.
        if (null == configuration || 0 != configuration.getType()) return;

        // The panel must be a SuperPanelEngine, otherwise the cast throws ClassCastException.
        EngineOptions options = ((SuperPanelEngine) panel).getOptions();

        // parse : on met à jour les 'options' du panel avec la configuration on
        // remplit le weights
        options.parseConfiguration(configuration);

        // On met à jour la configuration
        WeightsManager.getInstance().setWeights(options.getWeights());

        // On memorise la configuration selectionnée
        ClientProperties.getInstance().set(ClientProperty.ENGINE_CONFIGURATION, Integer.toString(configuration.getId()));

        //Enregistrement
        ClientProperties.getInstance().save(this.getId(), this.getId().getUserId(), this.getId().getUserName(), getProject().getId());
    }
    
    public void doModal( Container parent) throws Exception
    {
        // A fresh dialog is used here, not the one held in the dialog field.
        CustomDialog dialog = new CustomDialog();

        dialog.showDialog( parent, this, false, true, get( "window.ManageCosts"));
    }

    public void fullUpdate()
    {}

    public void select( Object selectedObject, int action)
    {}

    protected void activate( boolean activate)
    {
        // Activation triggers fullUpdate, which is empty in this class.
        if( activate) fullUpdate();
    }
}
