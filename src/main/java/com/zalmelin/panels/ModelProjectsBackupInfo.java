/*
 * Backs a column table of project backups, with each InfoProjectBackup element as one row. The
 * constructor shows the NAME and DATE columns and sorts by NAME. update installs a new array and
 * re-sorts it with the current key and direction, using InfoProjectBackup.getComparator.
 * getValueAt returns raw field values, except DATE, which is turned into display text.
 */
package com.zalmelin.panels;

import com.zalmelin.info.InfoProjectBackup;
import com.zalmelin.list.ColumnList;
import com.zalmelin.list.ModelColumns;
import com.zalmelin.log.Category;
import com.zalmelin.proxy.ListLockableInfo;
import com.zalmelin.struct.Field;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class ModelProjectsBackupInfo extends ModelColumns
{
    private static final Category LOG =
        Category.getInstance(ModelProjectsBackupInfo.class.getName());

    /**
     * Kept in display order. Arrays.sort reorders the caller's array directly, because update
     * stores the array by reference.
     */
    private InfoProjectBackup[] projects;

    public ModelProjectsBackupInfo()
    {
        super();
        final ColumnList cols = getDisplayedColumns();
        cols.add(Field.NAME);
        cols.add(Field.DATE);
        // Only the sort field is set here. sortingAscend keeps the value inherited from
        // ModelColumns.
        sortingField = Field.NAME;
        projects = new InfoProjectBackup[0];
    }

    public ModelProjectsBackupInfo(final InfoProjectBackup[] pnfos)
    {
        this();
        // update sorts at once, so the initial rows come back ordered by NAME.
        update(pnfos);
    }

    public InfoProjectBackup getProjectBackupInfoAt(final int index)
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
        final InfoProjectBackup pnfo = getProjectBackupInfoAt(row);

        if (Field.DATE == field)
        {
            // DATE is stored as a Long holding epoch milliseconds.
            final Long nd = (Long) pnfo.get(field);
            final Date d = new Date(nd.longValue());
            // A new SimpleDateFormat with the default-locale pattern is built on every call, so
            // the text follows the JVM locale.
            final SimpleDateFormat format = new SimpleDateFormat();

            return format.format(d);
        }

        return pnfo.get(field);
    }

    @Override
    public void sort(final Field sortingField, final boolean sortingAscend) throws Exception
    {
        this.sortingField = sortingField;
        this.sortingAscend = sortingAscend;

        // A null or empty array skips the comparator lookup entirely.
        if ((null != projects) && (projects.length > 0))
        {
            final Comparator comp = InfoProjectBackup.getComparator(this.sortingField, this.sortingAscend);

            if (null != comp)
            {
                Arrays.sort(projects, comp);
            }
            else
            {
                // With no comparator the rows keep their old order, but the field and direction
                // stay recorded.
                LOG.error("Comparator not found for type :" + sortingField);
            }
        }
    }

    public void update(final InfoProjectBackup[] pnfos)
    {
        projects = pnfos;

        try
        {
            sort(sortingField, sortingAscend);
        }
        catch (Exception e)
        {
            // The exception is only logged, so update never throws and the rows remain in place
            // unsorted.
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
