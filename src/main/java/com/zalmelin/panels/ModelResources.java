/*
 * Two-column Swing table of participants: a colored name column and a Boolean check column. values
 * and selectable are arrays parallel to the order of entities.getObjects(), and both are sized
 * from allEntities at construction. The constructor pre-checks each row whose entity id appears
 * among selectedEntities. A name is drawn red unless its id is found in accessibleEntities, in
 * which case it is black. Check states change through setCheckValueAt, selectAll and unselect, and
 * getSelectedParticipants reads them back by walking entities in the same order.
 */
package com.zalmelin.panels;

import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListEntityInfo;
import com.zalmelin.struct.ColoredString;
import com.zalmelin.struct.Entity;
import com.zalmelin.widgets.Context;

import java.awt.Color;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class ModelResources extends DefaultTableModel
{
    private static final long serialVersionUID = 600L;

    private static final Category LOG = Category.getInstance(ModelResources.class.getName());

    private final Class[] classes;
    private final String[] titles;

    /**
     * values[i] is the check state of row i.
     */
    private boolean[] values;
    /**
     * selectable[i] decides whether selectAll may check row i. unselect sets it.
     */
    private boolean[] selectable;
    private ListEntityInfo entities;
    private ListEntityInfo accessibleEntities;

    public ModelResources(final ListEntityInfo selectedEntities, final ListEntityInfo allEntities,
        final ListEntityInfo accessibleEntities)
    {
        this.entities = allEntities;
        this.accessibleEntities = accessibleEntities;
        classes = new Class[2];
        classes[0] = ColoredString.class;
        classes[1] = Boolean.class;

        titles = new String[2];
        // These titles are keys, and Context.fill at the end of the constructor rewrites them in
        // place.
        titles[0] = "type.Participants";
        titles[1] = "LabelSelection";

        values = new boolean[allEntities.size()];
        selectable = new boolean[allEntities.size()];
        Arrays.fill(selectable, true);

        try
        {

            int i = 0;

            for (Entity e : allEntities.getObjects())
            {
                for (Entity s : selectedEntities.getObjects())
                {
                    // The OR keeps a row checked once any selected entity shares its id. For ids
                    // [4,7,9] with selected [7], values becomes [false,true,false].
                    values[i] |= e.getId() == s.getId();
                }
                i++;
            }
        }
        catch (RemoteException e)
        {
            LOG.error(e);

            // On a remote failure, every row is cleared so that no partial match survives.
            Arrays.fill(values, false);
        }

        getContext().fill(titles);
    }

    @Override
    public Class getColumnClass(final int columnIndex)
    {
        return classes[columnIndex];
    }

    public int getColumnCount()
    {
        return classes.length;
    }

    @Override
    public String getColumnName(final int columnIndex)
    {
        return titles[columnIndex];
    }

    protected static final Context getContext()
    {
        return Context.getContext();
    }

    public int getRowCount()
    {
        try
        {
            // The null check covers calls that run before the constructor body assigns entities. A
            // remote failure reports zero rows.
            return null != entities ? entities.getObjects().length : 0;
        }
        catch (RemoteException e)
        {
            LOG.error(e);

            return 0;
        }
    }

    public Object getValueAt(final int rowIndex, final int colValueIndex)
    {
        try
        {
            if (colValueIndex == 0)
            {
                final Entity entity = entities.getObjects()[rowIndex];
                // Red is the default. Each lookup scans all of accessibleEntities and switches to
                // black when an id matches.
                Color st = Color.red;

                for (Entity accessible : accessibleEntities.getObjects())
                {
                    if (entity.getId() == accessible.getId())
                    {
                        st = Color.black;
                    }
                }

                return new ColoredString(st, entity.getName());
            }

            // Column 1 returns the stored check state, autoboxed to match the Boolean column
            // class.
            return values[rowIndex];
        }
        catch (RemoteException e)
        {
            LOG.error(e);

            return null;
        }
    }

    /**
     * @return TRUE uniquement pour la derniere colonne.
     * @see javax.swing.table.TableModel#isCellEditable(int, int)
     */
    public boolean isCellEditable(final int rowIndex, final int columnIndex)
    {
        return columnIndex == 1;
    }

    public void setValueAt(final Object value, final int rowIndex, final int columnIndex)
    {
    }

    public void setCheckValueAt(final Object value, final int rowIndex, final int columnIndex)
    {
        System.out.println(rowIndex + " " + columnIndex + " : " + value);
        // value must be a Boolean, and rowIndex must be inside the array sized from allEntities.
        values[rowIndex] = ((Boolean) value).booleanValue();
    }

    public List<Entity> getSelectedParticipants() throws RemoteException
    {
        final List list = new ArrayList();
        int i = 0;

        // This relies on getObjects returning entities in the same order, and no more than the
        // count, used to build values.
        for (Entity e : entities.getObjects())
        {
            if (values[i++])
            {
                list.add(e);
            }
        }

        return list;
    }

    public void selectAll(boolean select)
    {
        for (int i = 0; i < values.length; i++)
        {
            if (selectable[i])
            {
                values[i] = select;
            }
            else
            {
                // Rows made unselectable by unselect are forced unchecked, even when select is
                // true.
                values[i] = false;
            }
        }
    }

    /**
     * select must have at least values.length entries. For select [true,false], row 1 is cleared
     * and locked, while row 0 is unlocked but keeps its current check.
     */
    public void unselect(boolean[] select)
    {
        for (int i = 0; i < values.length; i++)
        {
            if (!select[i])
            {
                values[i] = false;
                selectable[i] = false;
            }
            else
            {
                selectable[i] = true;
            }
        }
    }
}
