package org.jdom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.jdom.input.SAXBuilder;
import org.junit.Test;

public class ElementTest {

    private static final String XML =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
        + "<menus version=\"ADE520\">"
        + "  <title name=\"file\" label=\"Fichier é\">"
        + "    <item name=\"open\" size=\"12\" newline=\"TRUE\" fullUpdate=\"yes\"/>"
        + "    <apimenu name=\"api\">text is ignored</apimenu>"
        + "  </title>"
        + "  <title name=\"help\"/>"
        + "</menus>";

    @Test
    public void parsesTreeInDocumentOrder() {
        final Element root = new SAXBuilder().build(new StringReader(XML)).getRootElement();
        assertEquals("menus", root.getName());
        assertEquals(2, root.getChildren().size());
        assertEquals(2, root.getChildrenArray("title").length);
        assertEquals(0, root.getChildren("item").size());

        final Element file = root.getChild("title");
        assertEquals("file", file.getString("name"));
        assertTrue(file.hasChildren());
        final Iterator it = file.children();
        assertEquals("item", ((Element)it.next()).getName());
        assertEquals("apimenu", ((Element)it.next()).getName());
        assertFalse(it.hasNext());
        assertFalse(root.getChildrenArray()[1].hasChildren());
        assertNull(root.getChild("none"));

        // Same result from a byte stream (UTF-8)
        final Element again = new SAXBuilder().build(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)))
            .getRootElement();
        assertEquals("Fichier é", again.getChild("title").getAttributeValue("label"));
    }

    @Test
    public void readsAttributesWithTheVariantsRules() {
        final Element item = new SAXBuilder().build(new StringReader(XML)).getRootElement()
            .getChild("title").getChild("item");
        assertEquals(12, item.getInt("size"));
        assertTrue(item.getBoolean("newline"));
        assertTrue(item.getAttribute("fullUpdate").getBooleanValue());
        assertEquals(12, item.getAttribute("size").getIntValue());

        // Missing attribute: "" from the string getters, null from getAttribute, defaults elsewhere
        assertEquals("", item.getAttributeValue("module"));
        assertEquals("", item.getString("module"));
        assertEquals("x", item.getAttributeValue("module", "x"));
        assertNull(item.getAttribute("module"));
        assertFalse(item.getBoolean("module"));
        assertTrue(item.getBoolean("module", true));
    }

    @Test(expected = JDOMException.class)
    public void badXmlThrowsUncheckedJdomException() {
        new SAXBuilder().build(new StringReader("<a><b></a>"));
    }

    @Test
    public void builtElementsReadLikeParsedOnes() {
        final Element tab = new Element("tab");
        tab.addAttribute("id", "GENERAL_TAB");
        tab.addAttribute("id", "OTHER");
        tab.addContent(new Element("panel"));
        assertEquals("OTHER", tab.getString("id"));
        assertEquals("panel", tab.getChildrenArray()[0].getName());
    }
}
