/*
 * Checks that configuration type codes tell filters from searches, and that a filter list is
 * stored as an XML buffer of and/or elements. It also checks comparator ordering, which keeps the
 * no-filter entry first, and equality by id alone.
 */
package com.zalmelin.struct.configurations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.DFilterList;
import com.zalmelin.struct.Field;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigurationTest {
    @Test
    public void typesTellFiltersAndSearches() {
        // Each filter type here is 64 plus 1, 2, 4 or 8 and each search type is 128 plus the same;
        // 0, 8 and 256 are neither.
        for (int type : new int[] { 65, 66, 68, 72 }) {
            assertTrue(Configuration.isFilter(type));
            assertFalse(Configuration.isSearch(type));
        }
        for (int type : new int[] { 129, 130, 132, 136 }) {
            assertTrue(Configuration.isSearch(type));
            assertFalse(Configuration.isFilter(type));
        }
        for (int type : new int[] { 0, 8, 256 }) {
            assertFalse(Configuration.isFilter(type));
            assertFalse(Configuration.isSearch(type));
        }
    }

    @Test
    public void aFilterIsStoredAsGroupsOfConditions() throws Exception {
        Configuration configuration = new Configuration(3, "f", 65, "", false);
        // Each inner array is one group of conditions. The NAME value holds an ampersand and
        // quotes that must survive escaping into XML.
        DFilter[][] filters = {
            { new DFilter(Field.NAME, 0, 4, "A&B \"x\"", true), new DFilter(Field.IS_STUDENT, 2, 0, false) },
            { new DFilter(Field.FIRST_HOUR_FREE, 1, 0, "10h", 7, 0.0, 0L, false) } };
        // update reports true when the stored buffer changes and false when the same filters are
        // given again.
        assertTrue(configuration.update(new DFilterList(filters)));
        assertFalse(configuration.update(new DFilterList(filters)));

        // The buffer is parsed with the standard DOM parser, so the test checks structure and
        // attribute values rather than exact text.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(configuration.getBuffer().getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
        // Each group becomes an and element with one or element per condition, carrying the field
        // name, family, operator, value and group flag as attributes.
        NodeList groups = root.getElementsByTagName("and");
        assertEquals(2, groups.getLength());
        NodeList first = ((Element) groups.item(0)).getElementsByTagName("or");
        assertEquals(2, first.getLength());
        Element name = (Element) first.item(0);
        assertEquals("NAME", name.getAttribute("name"));
        assertEquals("0", name.getAttribute("family"));
        assertEquals("4", name.getAttribute("op"));
        assertEquals("A&B \"x\"", name.getAttribute("value"));
        assertEquals("true", name.getAttribute("group"));
        Element slot = (Element) ((Element) groups.item(1)).getElementsByTagName("or").item(0);
        // The FIRST_HOUR_FREE condition stores 7 as its value rather than the text "10h".
        assertEquals("7", slot.getAttribute("value"));

        // A null list clears the buffer to the empty string and counts as a change.
        assertTrue(configuration.update(new DFilterList(null)));
        assertEquals("", configuration.getBuffer());
    }

    @Test
    public void sortingKeepsNoFilterFirstAndEqualityIsById() {
        Configuration none = new Configuration(-1, "No filter", 65, null, true);
        Configuration b = new Configuration(2, "beta", 65, "", false, "P2", "Ann", -1);
        Configuration a = new Configuration(5, "Alpha", 65, "", false, "P1", "Zoe", -1);
        Configuration[] list = { b, none, a };
        // By name, ascending gives Alpha before beta regardless of case, and the no-filter entry
        // stays first in both directions. By owner, Ann (b) comes before Zoe (a).
        Arrays.sort(list, Configuration.getComparator(Field.NAME, true));
        assertEquals(Arrays.asList(none, a, b), Arrays.asList(list));
        Arrays.sort(list, Configuration.getComparator(Field.NAME, false));
        assertEquals(Arrays.asList(none, b, a), Arrays.asList(list));
        Arrays.sort(list, Configuration.getComparator(Field.OWNER, true));
        assertEquals(Arrays.asList(none, b, a), Arrays.asList(list));
        // COLOR has no comparator, so null is returned. Configuration 5 equals a new one with the
        // same id despite a different name and buffer.
        assertNull(Configuration.getComparator(Field.COLOR, true));
        assertEquals(a, new Configuration(5, "renamed", 65, "<x/>", false));
    }
}
