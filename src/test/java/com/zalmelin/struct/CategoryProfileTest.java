/*
 * Builds category profiles from XML with JDOM and checks how they expose tabs, panels and fields
 * and how the visible and enable attributes read. It also checks how merging several profiles
 * combines their options and tabs. TEACHERS and ROOMS are parsed once as shared fixtures, and the
 * tests only read them.
 */
package com.zalmelin.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class CategoryProfileTest {
    /**
     * Parses the XML text and passes its root element to the CategoryProfile constructor.
     */
    private static CategoryProfile profile(final String xml) {
        final Element element = new SAXBuilder().build(new StringReader(xml)).getRootElement();
        return new CategoryProfile(element);
    }

    /**
     * TEACHERS sets maxMembers and checkConstraints and has three tabs with different visible
     * settings. ROOMS leaves those attributes out and has no TAB_TF, so it covers the default
     * cases.
     */
    private static final CategoryProfile TEACHERS = profile(
            "<category id='1' choosen='true' imposed='true' workflow='false' maxMembers='3' checkConstraints='A,B'>"
            + "<tab id='TAB_DATA' label='$Label.TAB_DATA' module='' visible='' enable='false'>"
            + "<panel id='INFO' label='' module='' visible='' enable=''>"
            + "<field type='field' id='NAME' label='$column.Name' size='200' newline='true' module='' visible=''"
            + " enable=''/></panel></tab>"
            + "<tab id='TAB_TF' label='' module='' visible='false' enable=''/>"
            + "<tab id='TAB_LOGS' label='' module='' visible='true' enable=''/></category>");

    private static final CategoryProfile ROOMS = profile(
            "<category id='2' choosen='true' imposed='false' workflow='false'>"
            + "<tab id='TAB_LOGS' label='' module='' visible='' enable=''/>"
            + "<tab id='TAB_DATA' label='' module='' visible='' enable=''/></category>");

    @Test
    public void aProfileReadsItsTabsPanelsAndFields() {
        final TabProfile data = TEACHERS.getTab("TAB_DATA");
        final PanelProfile info = (PanelProfile) data.iterPanels().next();
        final FieldProfile name = (FieldProfile) info.iterFields().next();

        assertEquals("INFO", info.getId());
        assertEquals("NAME", name.getId());
        assertEquals("field", name.getType());
        assertEquals(200, name.getSize());
        assertTrue(name.isNewLine());
        assertEquals(3, TEACHERS.getMaxMembers());
        // The checkConstraints text "A,B" is split on the comma into the list [A, B].
        assertEquals(Arrays.asList("A", "B"), TEACHERS.getCheckConstraints());
        // With no maxMembers attribute the value is -1, with no checkConstraints it is null, and
        // asking for a tab the profile lacks gives null.
        assertEquals(-1, ROOMS.getMaxMembers());
        assertNull(ROOMS.getCheckConstraints());
        assertNull(ROOMS.getTab("TAB_TF"));
    }

    @Test
    public void visibleAndEnableTakeTrueFalseOrNothing() {
        // An empty visible attribute counts as visible and enable='false' disables the tab. On the
        // other tabs, visible='false' hides and visible='true' shows.
        assertTrue(TEACHERS.getTab("TAB_DATA").isVisible(null, null));
        assertFalse(TEACHERS.getTab("TAB_DATA").isEnable(null, null));
        assertFalse(TEACHERS.getTab("TAB_TF").isVisible(null, null));
        assertTrue(TEACHERS.getTab("TAB_LOGS").isVisible(null, null));
    }

    @Test
    public void aMergedProfileKeepsWhatAllCategoriesAllow() {
        final CategoryProfile merged = CategoryProfile.merge(new ArrayList(Arrays.asList(TEACHERS, ROOMS)));

        // Both categories are choosen, so choosen stays available. ROOMS has imposed='false', so
        // imposed is lost, and workflow is false in both.
        assertTrue(merged.isChoosenAvailable());
        assertFalse(merged.isImposedAvailable());
        assertFalse(merged.isWorkflowAvailable());

        final Iterator tabs = merged.iterTabs();
        // Only TAB_DATA and TAB_LOGS, which both categories have, survive; TAB_TF exists only in
        // TEACHERS and is dropped. They come in TEACHERS' order even though ROOMS lists TAB_LOGS
        // first.
        assertEquals("TAB_DATA", ((TabProfile) tabs.next()).getId());
        assertEquals("TAB_LOGS", ((TabProfile) tabs.next()).getId());
        assertFalse(tabs.hasNext());
    }
}
