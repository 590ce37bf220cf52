package com.zalmelin.panels;

import com.zalmelin.config.ConfigManager;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.log.Category;
import com.zalmelin.server.Identifier;
import com.zalmelin.struct.ColoredString;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.struct.configurations.ConfigurationsManager;

import java.awt.Color;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * This Model is design to give the list of configuration of a project :
 * possible field to be shown = Field.ID, Field.NAME, Field.PROFILE, Field.OWNER,Field.CATEGORY
 */
public class ModelConfigurations extends ModelColumns
{
    private static final Category LOG = Category.getInstance("com.zalmelin.panels.ModelConfigurations");
    private ConfigurationsManager configurationManager;
    private final Class[] classes;
    private Configuration[] configurations;
    private HashMap<Configuration, Boolean> workflow = new HashMap<Configuration, Boolean>();
    private boolean isDynamicListToAssociate = false;
    
    /**
     * This is a three-column variant that displays only NAME. The manager stays null, so update
     * marks every configuration as not red. The empty array gives zero rows.
     */
    public ModelConfigurations()
    {
        super();
        classes = new Class[]
        {
            ColoredString.class, String.class, Integer.class
        };

        getDisplayedColumns().add(Field.NAME);
        sortingField = Field.NAME;
        configurations = new Configuration[]{};
    }

    /**
     * This is the five-column variant. update runs immediately, so configs must be non-null.
     */
    public ModelConfigurations(Identifier project, Configuration[] configs, boolean isBelongsToSelectedDynamicsList, ConfigurationsManager configurationsManager)
    {
        super();
        classes = new Class[]
        {
            ColoredString.class, String.class, String.class, String.class, Integer.class
        };

        configurationManager = configurationsManager;
        isDynamicListToAssociate = isBelongsToSelectedDynamicsList;
        sortingField = Field.NAME;
        sortingAscend = true;
        update(project, configs);
    }

    /**
     * This function returns the class of the object in the icolumn column.
     *
     * @param column index of the column
     * @return Class of the specified column
     */
    public Class getColumnClass(int column)
    {
        return classes[column];
    }

    /**
     * {@inheritDoc}
     * @param sortingField {@inheritDoc}
     * @param sortingAscend {@inheritDoc}
     */
    public void sort(Field sortingField, boolean sortingAscend) throws Exception {
        // The field and direction are stored even when there is nothing to sort, so the next
        // update reuses them.
        this.sortingField = sortingField;
        this.sortingAscend = sortingAscend;

        if (null != configurations && configurations.length > 0)
        {
            Comparator comparator = Configuration.getComparator(this.sortingField, this.sortingAscend);

            if (null != comparator)
            {
                Arrays.sort(configurations, comparator);
            }
            else
            {
                // Without a comparator the order is left as is and only logged.
                LOG.error("Comparator not found for type :" + sortingField);
            }
        }
    }

    /**
     * This function returns the value of the cell at [line,c]
     *
     * @param line corresponding line of the value to return
     * @param field Field to be displayed
     *
     * @return return the value corresponding to the field
     * possible field to be shown = Field.ID, Field.NAME, Field.PROFILE, Field.OWNER, Field.CATEGORY
     */
    public Object getValueAt(int line, Field field)
    {
        Configuration configuration = getConfigurationAt(line);
        // A configuration with no workflow entry counts as not red.
        boolean isRed = Boolean.TRUE.equals(workflow.get(configuration));

        if ( Field.NAME == field)
        {
            if (isRed)
                return new ColoredString(Color.red, configuration.getName());
            else
                return new ColoredString(Color.black, configuration.getName());
        }
        else if (Field.ID == field)
        {
            // An id of -1 is shown as an empty cell instead of a number.
            if (-1 != configuration.getId())
                return new Integer(configuration.getId());
            else
                return "";
        }
        else if (Field.PROFILE == field)
        {
            return configuration.getProfileName();
        }
        else if (Field.OWNER == field)
        {
            return configuration.getOwnerName();
        }
        else if (Field.CATEGORY == field)
        {
            // 256: dynamic list configuration
            if(configuration.getType() == 256)
            {
            	return getStringCategory(configuration.getDynamicListEntityType());
            }
        }
        // CATEGORY on a configuration that is not type 256, and any field not listed above, gives
        // null.
        return null;
    }

	/**
	 * Only values 1 to 8 have a label key. Any other value gives an empty string.
	 */
	private String getStringCategory(int dynamicListEntityType) {
		switch(dynamicListEntityType) {
		case 1:
			return PanelAde.get("type.Category1");
		case 2:
			return PanelAde.get("type.Category2");
		case 3:
			return PanelAde.get("type.Category3");
		case 4:
			return PanelAde.get("type.Category4");
		case 5:
			return PanelAde.get("type.Category5");
		case 6:
			return PanelAde.get("type.Category6");
		case 7:
			return PanelAde.get("type.Category7");
		case 8:
			return PanelAde.get("type.Category8");
		default:
			return "";
		}
	}

    public Configuration getConfigurationAt(int row)
    {
                
        return (null != configurations)? configurations[row] : null;
    }


    public int getRowCount()
    {
        return (null != configurations)? configurations.length : 0;
    }

    /**
     * This function fixes the content of the Model to be displayed.
     * It marks the dynamic list configurations holding red resources, then sorts the model.
     *
     * @param project the project identifier
     * @param elements the array with the content of the Model
     */
    public void update(Identifier project, Configuration[] elements)
    {
        configurations = elements;
        ConfigManager.getInstance();
        
        try {
			// elements must not be null, because the loop dereferences it.
			for (Configuration configuration : configurations)
			{
			    if(isDynamicListToAssociate && null != configurationManager)
			    {
			    	// Only type-256 configurations checked against the manager can be marked red.
			    	// Everything else is stored as false.
			    	if (configuration.getType() == 256 && configurationManager.isRedResourcesInDynamicList(project, configuration))
			    		workflow.put(configuration, true);
			    	else
			    		workflow.put(configuration, false);
			    }
			    else
			    {
					workflow.put(configuration, false);
				}
			}
		} catch (RemoteException e) {
			LOG.error(e);
		}

        try
        {
			// If sorting fails, the model keeps the order it was given.
			sort(sortingField, sortingAscend);
		} catch (Exception e) {
			LOG.error(e);
		}
    }


	public ArrayList<Configuration> getSelectedConfigurations() {
		// The table's selected rows are used directly as model indices.
		int [] selection = this.getTable().getSelectedRows();
		ArrayList<Configuration> list = new ArrayList<Configuration>();
		for (int i = 0; i < selection.length; i++) {
			list.add(getConfigurationAt(selection[i]));
		}
		return list;

	}
    
}
