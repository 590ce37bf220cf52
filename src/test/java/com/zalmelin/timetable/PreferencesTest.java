/*
 * Checks that the text buffer of the preferences keeps every setting through a write and read, and
 * that an empty buffer, a buffer with another root, or invalid values read back as the defaults.
 */
package com.zalmelin.timetable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalmelin.struct.Field;
import com.zalmelin.struct.PatternFields;
import com.zalmelin.struct.configurations.Configuration;

import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

public class PreferencesTest {

    /**
     * Wraps a preference buffer so that it can be read back by the Preferences constructor.
     */
    private static Configuration configuration(String buffer) {
        return new Configuration(1, "display", 8, buffer, false);
    }

    @Test
    public void bufferKeepsEveryPreference() {
        final Preferences p = new Preferences();
        // 256 and 8388608 are display mode flags, set on and off so that both states are read
        // back.
        p.setDisplayMode(256, true);
        p.setDisplayMode(8388608, false);
        p.setShowLoad(true);
        p.setFirstSlot(4);
        p.setLastSlot(30);
        p.setAxis(Axis.X, new Vector(Arrays.asList(AxisCategory.ENTITY, AxisCategory.HOUR)));
        p.setAxis(Axis.Y, new Vector(Arrays.asList(AxisCategory.WEEK, AxisCategory.DAY)));
        p.setGroupedCategory(AxisCategory.WEEK, true);
        p.setFontText(new Font("Serif", Font.BOLD, 13));
        p.setFontLegendColor(new Color(10, 20, 30));
        p.setAlignement(2);
        p.setZoom(3);
        p.setCostsIds(new int[] { 4, 9 });
        p.setCostsCellsView(2, true);
        p.setMovingCost(true);
        p.setLegendField(Field.COURSENAME);
        // Event colour types are kept per type number; a number that was never set reads back as
        // an empty string.
        p.setEventColorsTypes(1, "COURSENAME;CODE");
        final PatternFields pattern = new PatternFields(9);
        pattern.setFields(new ArrayList(Arrays.asList(Field.COURSENAME, null)));
        // A pattern with no fields, type -1, is kept in the list as well.
        p.setDisplayFields(new ArrayList(Arrays.asList(pattern, new PatternFields(-1))));

        // The second argument, 40, bounds the slot limits that are read back; 4 and 30 fit within
        // it.
        final Preferences read = new Preferences(configuration(p.getBuffer()), 40);
        assertTrue(read.isDisplay(256));
        assertFalse(read.isDisplay(8388608));
        assertTrue(read.showLoad());
        assertEquals(4, read.getFirstSlot());
        assertEquals(30, read.getLastSlot());
        assertArrayEquals(new AxisCategory[] { AxisCategory.ENTITY, AxisCategory.HOUR }, read.getXAxis());
        assertArrayEquals(new AxisCategory[] { AxisCategory.WEEK, AxisCategory.DAY }, read.getYAxis());
        assertFalse(read.isPortrait());
        assertTrue(read.isGroupedCategory(AxisCategory.WEEK));
        assertFalse(read.isGroupedCategory(AxisCategory.DAY));
        assertEquals(new Font("Serif", Font.BOLD, 13), read.getFontText());
        assertEquals(new Color(10, 20, 30), read.getFontLegendColor());
        assertEquals(2, read.getAlignement());
        assertEquals(3, read.getZoom());
        assertArrayEquals(new int[] { 4, 9 }, read.getCostsIds());
        assertEquals(2, read.getCostsCellsView());
        assertTrue(read.isMovingCost());
        assertSame(Field.COURSENAME, read.getLegendField());
        assertEquals("COURSENAME;CODE", read.getEventColorsTypes(1));
        assertEquals("", read.getEventColorsTypes(2));
        assertEquals(2, read.getDisplayFields().size());
        final PatternFields readPattern = (PatternFields) read.getDisplayFields().get(0);
        assertEquals(9, readPattern.getType());
        assertEquals(Arrays.asList(Field.COURSENAME, null), readPattern.getFields());
        assertEquals(-1, ((PatternFields) read.getDisplayFields().get(1)).getType());
        // Writing the read preferences again gives the same buffer text.
        assertEquals(p.getBuffer(), read.getBuffer());
    }

    @Test
    public void emptyOrWrongBuffersGiveTheDefaults() {
        final Preferences defaults = new Preferences();
        assertTrue(defaults.isPortrait());
        assertEquals(-1, defaults.getFirstSlot());
        assertNull(defaults.getLegendField());
        // An empty buffer and a buffer with another root element both read back as the defaults.
        assertEquals(defaults.getBuffer(), new Preferences(configuration(""), 40).getBuffer());
        assertEquals(defaults.getBuffer(), new Preferences(configuration("<filter/>"), 40).getBuffer());

        // HOUR not last, then slots beyond the day of the project
        final Preferences p = new Preferences();
        // HOUR is not the last category of the axis, and the last slot, 50, is beyond the 40 slots
        // given when reading.
        p.setAxis(Axis.Y, new Vector(Arrays.asList(AxisCategory.HOUR, AxisCategory.ENTITY)));
        p.setFirstSlot(30);
        p.setLastSlot(50);
        final Preferences read = new Preferences(configuration(p.getBuffer()), 40);
        // The wrong axis is replaced by the default Y axis.
        assertArrayEquals(defaults.getYAxis(), read.getYAxis());
        // Both limits go back to -1, not only the one past 40.
        assertEquals(-1, read.getFirstSlot());
        assertEquals(-1, read.getLastSlot());
    }
}
