package com.zalmelin.treetable;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumn;

/**
 * Header cell over several columns of a GroupableTableHeader: holds columns and sub groups.
 */
public class ColumnGroup
{
    private final String text;
    /** TableColumn or ColumnGroup */
    private final List children = new ArrayList();

    public ColumnGroup(String text)
    {
        this.text = text;
    }

    public void add(TableColumn column)
    {
        if (null != column)
        {
            children.add(column);
        }
    }

    public void add(ColumnGroup group)
    {
        if (null != group)
        {
            children.add(group);
        }
    }

    public String getText()
    {
        return text;
    }

    /**
     * The groups from this one down to the column, or null if the column is not under this group
     */
    public List getGroupsOf(TableColumn column)
    {
        for (int i = 0; i < children.size(); i++)
        {
            final Object child = children.get(i);
            List path = null;

            if (child == column)
            {
                path = new ArrayList();
            }
            else if (child instanceof ColumnGroup)
            {
                path = ((ColumnGroup) child).getGroupsOf(column);
            }
            if (null != path)
            {
                path.add(0, this);
                return path;
            }
        }
        return null;
    }
}
