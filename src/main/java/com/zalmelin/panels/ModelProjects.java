/*
 * Backs a column table of projects with an array of InfoProject rows, one row per element. The
 * constructor shows only the NAME column and makes NAME the sort key. update installs a new array
 * and immediately re-sorts it with the current key and direction, using a comparator from
 * InfoProject.getComparator. getValueAt maps a row and field to a cell value, and handles a few
 * fields specially.
 */
package com.zalmelin.panels;

import com.zalmelin.info.InfoProject;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.Project;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public final class ModelProjects extends ModelColumns
{
    private static final Category LOG = Category.getInstance(ModelProjects.class.getName());

    /**
     * Rows in display order. sort reorders this array in place, so the array the caller handed to
     * update is reordered too.
     */
    private InfoProject[] projects;

    public ModelProjects()
    {
        super();

        // Ajoute colonnes par defaut ...
        getDisplayedColumns().add(Field.NAME);

        sortingField = Field.NAME;
        // An empty array rather than null lets getRowCount report 0 before any update.
        projects = new InfoProject[0];
    }

    public ModelProjects(final InfoProject[] pnfos)
    {
        this();
        // Going through update means rows passed in here already come back ordered by NAME.
        update(pnfos);
    }

    public Project getAt(final int index)
    {
        // The index must lie in 0..getRowCount()-1, otherwise ArrayIndexOutOfBoundsException is
        // thrown.
        return projects[index].getProject();
    }

    public InfoProject getProjectInfoAt(final int index)
    {
        // projects peut etre null
        return null != projects ? projects[index] : null;
    }

    @Override
    public int getRowCount()
    {
        return null != projects ? projects.length : 0;
    }

    @Override
    public Object getValueAt(final int row, final Field field)
    {
        final InfoProject pnfo = getProjectInfoAt(row);

        // PROFILE and OWNER are read through dedicated accessors instead of the generic
        // get(field).
        if (Field.PROFILE == field)
        {
            return pnfo.getProfileName();
        }

        if (Field.OWNER == field)
        {
            return pnfo.getOwnerName();
        }

        if (Field.NB_CONNECTED == field)
        {
            final Integer ni = (Integer) pnfo.get(field);

            // Counts of zero or below become null so the cell stays blank: 0 gives null, 3 gives
            // 3, and a missing count stays null.
            if ((null != ni) && (ni.intValue() <= 0))
            {
                return null;
            }

            return ni;
        }

        return pnfo.get(field);
    }

    @Override
    public void sort(final Field sortingField, final boolean sortingAscend) throws Exception
    {
        this.sortingField = sortingField;
        this.sortingAscend = sortingAscend;

        // An empty or null array skips the comparator lookup, so nothing is logged for it.
        if ((null != projects) && (projects.length > 0))
        {
            final Comparator comp = InfoProject.getComparator(this.sortingField, this.sortingAscend);

            if (null != comp)
            {
                Arrays.sort(projects, comp);
            }
            else
            {
                // When a field has no comparator, the row order stays as it was, but the new field
                // and direction are still stored for later calls.
                LOG.error("Comparator not found for type :" + sortingField);
            }
        }
    }

    public void update(final InfoProject[] pnfos)
    {
        projects = pnfos;

        try
        {
            sort(sortingField, sortingAscend);
        }
        catch (Exception e)
        {
            // Sort failures are logged and swallowed, so update never throws and the new rows stay
            // installed unsorted.
            LOG.error(e);
        }
    }

    public List getSelection()
    {
        return null;
    }

    public boolean select(final ListLockableInfo m)
    {
        return true;
    }
}
