package com.zalmelin.filters;

import com.zalmelin.fields.BooleanField;
import com.zalmelin.fields.DateField;
import com.zalmelin.fields.DateHourField;
import com.zalmelin.fields.DoubleField;
import com.zalmelin.fields.HourField;
import com.zalmelin.fields.IntegerField;
import com.zalmelin.fields.PositiveIntegerField;
import com.zalmelin.fields.SlotField;
import com.zalmelin.fields.StringArrayField;
import com.zalmelin.fields.StringField;
import com.zalmelin.struct.Field;

import java.util.ArrayList;
import java.util.List;

/**
 * Operator families and operators of the filters. The operators of a family are numbered
 * as their labels in <code>OperatorNames</code>:
 * <ul>
 * <li>string: 0 contains, 1 equals, 2 does not contain, 3 differs, 4 begins with, 5 does not begin with</li>
 * <li>number and date: 0 =, 1 &lt;&gt;, 2 &gt;, 3 &gt;=, 4 &lt;, 5 &lt;=</li>
 * <li>boolean: 0 is true, 1 is false</li>
 * </ul>
 */
public final class Operators {
    public static final int FAMILY_NONE = -1;
    public static final int FAMILY_STRING = 0;
    public static final int FAMILY_NUMBER = 1;
    public static final int FAMILY_BOOLEAN = 2;
    public static final int FAMILY_DATE = 3;

    public static final int STRING_CONTAINS = 0;
    public static final int STRING_EQUAL = 1;
    public static final int STRING_NOT_CONTAINS = 2;
    public static final int STRING_NOT_EQUAL = 3;
    public static final int STRING_BEGINS_WITH = 4;
    public static final int STRING_NOT_BEGINS_WITH = 5;

    private Operators() {
    }

    /**
     * @return the operator family of the field's kind, or {@link #FAMILY_NONE} when the field
     *         cannot be filtered on.
     */
    public static int getOperatorFamily(Field field) {
        Class type = field.getType();
        if (StringField.class == type || StringArrayField.class == type) {
            return FAMILY_STRING;
        }
        if (IntegerField.class == type || PositiveIntegerField.class == type || DoubleField.class == type
                || SlotField.class == type) {
            return FAMILY_NUMBER;
        }
        if (BooleanField.class == type) {
            return FAMILY_BOOLEAN;
        }
        if (DateField.class == type || DateHourField.class == type || HourField.class == type) {
            return FAMILY_DATE;
        }
        return FAMILY_NONE;
    }

    /**
     * @return the fields that have an operator family, in the same order.
     */
    public static Field[] getOnlyWithoutNoneFamily(Field[] fields) {
        List<Field> result = new ArrayList<Field>();
        for (int i = 0; i < fields.length; i++) {
            if (FAMILY_NONE != getOperatorFamily(fields[i])) {
                result.add(fields[i]);
            }
        }
        return result.toArray(new Field[result.size()]);
    }

    /**
     * Tests a text with a string operator.
     *
     * @param operator the string operator
     * @param value the text tested
     * @param reference the text it is compared with
     */
    public static boolean test(int operator, String value, String reference) {
        switch (operator) {
            case STRING_CONTAINS:
                return value.indexOf(reference) >= 0;
            case STRING_EQUAL:
                return value.equals(reference);
            case STRING_NOT_CONTAINS:
                return value.indexOf(reference) < 0;
            case STRING_NOT_EQUAL:
                return !value.equals(reference);
            case STRING_BEGINS_WITH:
                return value.startsWith(reference);
            case STRING_NOT_BEGINS_WITH:
                return !value.startsWith(reference);
            default:
                throw new IllegalArgumentException("Unknown string operator : " + operator);
        }
    }
}
