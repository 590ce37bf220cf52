package com.zalmelin.filters;

import com.zalmelin.struct.Field;

import java.io.Serializable;

/**
 * One condition of a filter: a field, an operator of a family (see {@link Operators})
 * and a value. <code>onFathers</code> applies the condition to the fathers of the objects.
 */
public class DFilter implements Serializable {
    private static final long serialVersionUID = 520L;

    private final Field field;
    private final int operatorFamily;
    private final int operator;
    private String value;
    private final int intValue;
    private final double doubleValue;
    private final long longValue;
    private final boolean onFathers;

    /**
     * A condition without value (boolean family).
     */
    public DFilter(Field field, int operatorFamily, int operator, boolean onFathers) {
        this(field, operatorFamily, operator, "", onFathers);
    }

    public DFilter(Field field, int operatorFamily, int operator, String value, boolean onFathers) {
        this(field, operatorFamily, operator, value, -1, 0.0, 0L, onFathers);
    }

    /**
     * @param value the value as shown (for a slot field, the name of the slot)
     * @param intValue the slot number for a slot field, -1 otherwise
     */
    public DFilter(Field field, int operatorFamily, int operator, String value, int intValue, double doubleValue,
            long longValue, boolean onFathers) {
        this.field = field;
        this.operatorFamily = operatorFamily;
        this.operator = operator;
        this.value = value;
        this.intValue = intValue;
        this.doubleValue = doubleValue;
        this.longValue = longValue;
        this.onFathers = onFathers;
    }

    public Field getField() {
        return field;
    }

    public int getOperatorFamily() {
        return operatorFamily;
    }

    public int getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getIntValue() {
        return intValue;
    }

    public double getDoubleValue() {
        return doubleValue;
    }

    public long getLongValue() {
        return longValue;
    }

    public boolean isOnFathers() {
        return onFathers;
    }

    /**
     * @return the value as shown in the description of the condition: nothing for a boolean
     *         condition, the value otherwise.
     */
    public String getStringValue(Field field) {
        if (Operators.FAMILY_BOOLEAN == Operators.getOperatorFamily(field) || null == value) {
            return "";
        }
        return value;
    }
}
