/*
 * Builds the same small document with XmlWriter twice, once without indentation and once with it,
 * and parses each output with the standard DOM parser. The checks cover several cases. An
 * attribute value holding an ampersand, quotes and angle brackets must come back unchanged. A long
 * attribute must print as its decimal text. Raw XML passed to outputXML must appear as real child
 * elements, and an element closed right after it is opened must still be present.
 */
package com.zalmelin.fastxml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

public class XmlWriterTest
{
    @Test
    public void writesAWellFormedDocument() throws Exception
    {
        for (boolean indent : new boolean[] { false, true })
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            XmlWriter xml = new XmlWriter(bytes, indent);
            xml.createElement("exportUsers");
            // The value mixes every character that needs escaping inside a quoted attribute.
            xml.addAttribute("version", "A&B \"<2>\"");
            xml.addAttribute("date", 42L);
            xml.outputXML("<treeProfiles><profile name=\"p\"/></treeProfiles>");
            xml.createElement("empty");
            xml.endElement("empty");
            xml.endElement("exportUsers");
            // close is called before the bytes are taken, so all of the output has reached the
            // stream when it is parsed.
            xml.close();

            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(bytes.toByteArray())).getDocumentElement();
            assertEquals("exportUsers", root.getTagName());
            assertEquals("A&B \"<2>\"", root.getAttribute("version"));
            assertEquals("42", root.getAttribute("date"));
            assertEquals("p", ((Element) root.getElementsByTagName("profile").item(0)).getAttribute("name"));
            assertEquals(1, root.getElementsByTagName("empty").getLength());
        }
    }
}
