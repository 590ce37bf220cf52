/*
 * Table model for trash events that holds the current InfoTrash rows and reads each cell lazily
 * from a local cache keyed by field and oid. The public update builds TrashOptions from client
 * properties and the caller's flags. The private update then loads rows from the selection's list,
 * as an empty array, or from the whole Trash, depending on the selection and the smart filter. A
 * cache miss fetches the displayed fields for a block of rows starting at the missed one. The
 * public update must run before sort, because options is only created there.
 */
package com.zalmelin.panels;

import com.zalmelin.arrays.IntArray;
import com.zalmelin.cache.LocalCache;
import com.zalmelin.client.ClientProperties;
import com.zalmelin.clientmanager.CacheManager;
import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.clientmanager.TransactionManager;
import com.zalmelin.fields.StringField;
import com.zalmelin.info.InfoTrash;
import com.zalmelin.keywords.StringUtil;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.log.Category;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.proxy.ListEtEventInfo;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Trash;
import com.zalmelin.struct.TrashOptions;
import com.zalmelin.widgets.Context;

import java.rmi.RemoteException;
import java.util.List;

public final class ModelTrash extends ModelColumns
{
    private static final Category LOG=Category.getInstance("com.zalmelin.panels.ModelTrash");
    
    private final Trash list;
    private InfoTrash[] events;
    private final LocalCache cache;
    private ListEntityInfo selection;
    private TrashOptions options;

    public ModelTrash(final Trash list)
    {
        this.list = list;

        events = new InfoTrash[0];

        // Cache obtained from CacheManager under key 11 holds this model's field values, and
        // refreshCache delegates to its refresh.
        cache = CacheManager.getInstance().getCache(11);

        getDisplayedColumns().add(Field.NAME);

        sortingField = Field.NAME;
        sortingAscend = true;
    }
    
    public boolean refreshCache()
    {
        return getCache().refresh();
    }

    /**
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        return events.length;
    }
    
    /**
     * An index outside events yields null instead of an exception.
     */
    public InfoTrash getStructAt(final int rowIndex)
    {
        try
        {
            return events[rowIndex];
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    private Object rename(final Object value, final Field field)
    {
         // Only NAME and TRASH_NAME_AND_STATUS values are rewritten, and they must then be
         // StringFields. LUNCH in the text is replaced by the Context text for LabelLunchEvent.
         // Other values pass through unchanged.
         if (Field.NAME.equals(field) || Field.TRASH_NAME_AND_STATUS.equals(field))
         {
            final StringField stringField=(StringField)value;
            
            if (-1!=stringField.toString().indexOf("LUNCH"))
            {
                final String displayString=StringUtil.replace(stringField.toString(), "LUNCH", Context.getContext().get("LabelLunchEvent"));         
                return new StringField(displayString);
            }
         }
         
         return value;
    }

    public Object getValueAt(final int rowIndex, final Field field)
    {
        try
        {
            InfoTrash info=events[rowIndex];

            // A miss triggers one batch fetch of every displayed column type for this row and the
            // following FEED_SIZE rows, then the cache is read again. Any throwable on the way is
            // logged and null is returned.
            Object value=getCache().get(field, info.getOid());

            if (null == value)
            {
                retrieveFields(rowIndex, getDisplayedColumns().getTypes());

                value = getCache().get(field, info.getOid());
            }

            return rename(value,field);
        }
        catch(Throwable throwable)
        {
            LOG.error(throwable);
        }

        return null;
    }

    /**
     * The new sort is stored first so the private update copies it into the options before
     * reloading. The cache is refreshed afterwards.
     */
    public void sort(final Field field, final boolean ascend) throws Exception
    {
        sortingField = field;
        sortingAscend = ascend;

        update();

        refreshCache();
    }
    
    private TrashOptions getOptions()
    {
        return options;
    }
    
    public void update(final ListEntityInfo filter, final boolean noAttendances, final boolean noExams, final boolean trained, final boolean classRooms, final int[] types) throws RemoteException
    {
        final boolean filtered=ClientProperties.getInstance().getBoolean(ClientProperty.TRASH_SMART_FILTER);

        final int size=ClientProperties.getInstance().getInt(ClientProperty.TRASH_SIZE);

        // bit set of the event kinds to show
        int events=19;

        if (noExams)
        {
            events |= 4;
        }

        if (trained)
        {
            events |= 8;
        }
        
        selection=filter;

        options=new TrashOptions(events, size, filtered, noAttendances, noExams, classRooms, types);

        update();
    }

    private void update() throws RemoteException
    {
        getOptions().setSortOptions(sortingField, sortingAscend);

        // A non-empty selection asks its own list for trash events. Without one, the smart filter
        // yields no rows at all, and only otherwise is the whole Trash queried under the current
        // transaction id.
        if (null != selection && 0 != selection.size())
        {
            events=selection.getList().trashEvents(getOptions(), FiltersManager.getInstance().getSelectedDFilters(66));
        }
        else if (getOptions().isFiltered())
        {
            events=new InfoTrash[0]; 
        }
        else
        {
            events=list.events(TransactionManager.getInstance().getId(), getOptions(), FiltersManager.getInstance().getSelectedDFilters(66));
        }
    }

    public List getSelection()
    {
        return null;
    }
    
    public boolean select(ListLockableInfo struct)
    {
        return true;
    }

    private LocalCache getCache()
    {
        return cache;
    }
    
    private void retrieveFields(int rowIndex, final Field[] fields)
    {
        try
        {
            final int[] oids=getSiblingOids(rowIndex);
            
            if (null != oids)
            {                
                getCache().refresh(oids, fields);
            }
        }
        catch(Throwable throwable)
        {
            LOG.error(throwable);
        }
    }

    /**
     * Covers rows from rowIndex up to FEED_SIZE further, clamped to the last row and skipping null
     * entries. For example, rowIndex 10 with FEED_SIZE 20 and 25 events covers rows 10 to 24.
     */
    private int[] getSiblingOids(int rowIndex)
    {
        if (null == events)
        {
            return null;
        }
        
        final int feed=ClientProperties.getInstance().getInt(ClientProperty.FEED_SIZE);
        final int max=Math.min(rowIndex + feed, events.length-1);
        
        final IntArray oids=new IntArray(feed);
        
        InfoTrash struct;
        
        for(int i=rowIndex;i<=max;i++)
        {
            struct=events[i];
            if (null != struct)
            {
                oids.add(struct.getOid());
            }
        }

        return oids.getValues();
    }
    
    /**
     * @return the events at the given rows, or null if a row is out of range.
     * @throws RemoteException 
     */
    public ListEtEventInfo getEventsAt(final int[] rows) throws RemoteException
    {
    	try
        {
            final IntArray array=new IntArray();
            if (null!=rows)
            {
                for(int i=0;i<rows.length;i++)
                {
                    // A row outside events throws ArrayIndexOutOfBoundsException, which is caught
                    // below to return null. Null rows send an empty oid array to the proxy.
                    array.add(events[rows[i]].getOid());
                }
            }
         
            return RMICache.getInstance().getProxy().getEtEvents(array.getValues());
        }
        catch(ArrayIndexOutOfBoundsException exception)
        {
            return null;
        }
    }
}
