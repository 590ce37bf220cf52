/*
 * Table model for setup-time rows that turns each InfoSetupTime into a cell value for a Field.
 * Name and path become ColoredStrings, before and after times become localized duration text, and
 * the during state becomes a BooleanField. Columns come from ModelCrossedObjects, built from
 * aFields. Sorting is delegated to InfoSetupTime's comparator for this model's id. Durations are
 * converted through RMICache, whose granularity also decides whether minute-based units read as
 * hours.
 */
package com.zalmelin.panels;

import com.zalmelin.clientmanager.RMICache;
import com.zalmelin.fields.BooleanField;
import com.zalmelin.info.InfoCrossedObject;
import com.zalmelin.info.InfoSetupTime;
import com.zalmelin.list.ColumnId;
import com.zalmelin.struct.ColoredString;
import com.zalmelin.struct.Field;

import java.awt.Color;
import java.util.Comparator;

public final class ModelSetupTime extends ModelCrossedObjects
{
    /**
     * Fields handed to the parent constructor as this model's columns, in this order.
     */
    static final Field[] aFields = {Field.NAME, Field.DURING,Field.AFTER};

    public ModelSetupTime()
    {
        super(aFields);
    }

    /**
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */
    public Class getColumnClass(final int columnIndex)
    {
        final ColumnId col=getDisplayedColumns().get(columnIndex);
        
        // Name, before and after columns report ColoredString. Every other column keeps the class
        // its ColumnId reports.
        if (Field.NAME != col.getType() && Field.BEFORE != col.getType() && Field.AFTER !=col.getType()) 
        {
            return getDisplayedColumns().get(columnIndex).getClassType();
        }
        
        return ColoredString.class;
    }

    public Object getValueAt(final InfoCrossedObject struct, final Field field)
    {
        final InfoSetupTime info=(InfoSetupTime)(Object)struct;
        
        final Color color=Color.black; 
        Object object=null;
        
        if (null!=info)
        {
            if (Field.NAME==field)
            {
                // The first flag is true whenever isAllHave is false. The path branch below uses
                // the same test.
                object=new ColoredString(color, info.getName(), !info.isAllHave(), false);
            }
            else
            if (Field.BEFORE==field)
            {
                final String text=getText(info.getBeforeUnit(), info.getBeforeValue());
                // The flag stays false only when both the unit check and the value check pass; a
                // matching unit with differing values still sets it.
                final boolean isAllSameBeforeUnitAndValue=info.isAllSameBeforeUnit() && info.isAllSameBeforeValue();

                object=new ColoredString(color, text, !isAllSameBeforeUnitAndValue, false);
            }
            else
            if (Field.AFTER==field)
            {
                final String text=getText(info.getAfterUnit(), info.getAfterValue());
                final boolean isAllSameAfterUnitAndValue=info.isAllSameAfterUnit() && info.isAllSameAfterValue();

                object=new ColoredString(color, text, !isAllSameAfterUnitAndValue, false);                
            }
            else
            if (Field.DURING==field)
            {
                object=BooleanField.get(info.getDuringState());
            }
            else
            if (Field.PATH==field)
            {
                object=new ColoredString(color, info.getPath(), !info.isAllHave(), false);
            }
        }
                
        // Null when info is null or when the field is none of the five handled above.
        return object;
    }

    public Comparator getComparator(final Field field, final boolean ascend)
    {
        return InfoSetupTime.getComparator(getId(), field, ascend);
    }
    
    /**
     * RMICache converts the stored value and unit to a number, which is printed without a fraction
     * when whole. For example, 2.0 becomes "2" while 1.5 stays "1.5". A singular or plural label
     * from get is then appended.
     */
    private String getText(final int unit, final int value)
    {
        final double times=RMICache.getInstance().getDuration(value, unit);

        String value_string;

        if (times == (int)times)
        {
            value_string=Integer.toString((int)times);
        }
        else
        {
            value_string=Double.toString(times);
        }

        switch(unit)
        {
        case 1: // minutes
            {
                final int granularity=RMICache.getInstance().getGranularity();

                // At a granularity of 30 or 60 the converted number is labelled in hours, not
                // minutes. Only values strictly above 1 take the plural, so 1 and 0.5 both read as
                // singular.
                if (30==granularity || 60==granularity)
                {
                    if (times>1)
                    {
                        return value_string+" "+get("unit.hours");
                    }

                    return value_string+" "+get("unit.hour");
                }
                else
                {
                    if (times>1)
                    {
                        return value_string+" "+get("unit.minutes");
                    }
                    
                    return value_string+" "+get("unit.minute");
                }
            }
            
        case 4: // minutes across days
            {
                final int granularity=RMICache.getInstance().getGranularity();

                if (30==granularity || 60==granularity)
                {
                    if (times>1)
                    {
                        return value_string+" "+get("unit.hoursInterDays");
                    }
                    
                    return value_string+" "+get("unit.hourInterDays");
                }
                else
                {
                    if (times>1)
                    {
                        return value_string+" "+get("unit.minutesInterDays");
                    }
                    return value_string+" "+get("unit.minuteInterDays");
                }
            }

        case 2: // days
            if (times>1)
            {
                return value_string+" "+get("unit.days");
            }
            
            return value_string+" "+get("unit.day");

        case 3: // weeks
            if (times>1)
            {
                return value_string+" "+get("unit.weeks");
            }
            
            return value_string+" "+get("unit.week");

        default:
            // Any unit code outside 1 to 4 is rejected.
            throw new IllegalArgumentException("Invalid unit");
        }

    }
}
