/*
 * Checks the contract of AbstractXmlReader. read() parses a stream and calls sax for each start
 * tag and endSax for each end tag, in document order. Attributes returns typed values, with or
 * without defaults. An exception thrown from a callback ends the reading and reaches the caller as
 * the very same object.
 */
package com.zalmelin.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dautelle.xml.sax.Attributes;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

public class AbstractXmlReaderTest {

    /**
     * The fixture is one info element with four attributes and a nested cost element.
     */
    private static final String XML =
        "<infos><info scheduled=\"true\" durationInMinutes=\"90\" weight=\"1.5\" name=\"Maths\">"
        + "<cost name=\"c\" value=\"2.25\"/></info></infos>";

    /** Records the callbacks as "+name" / "-name", and reads the attributes as the client's readers do. */
    private static final class Recorder extends AbstractXmlReader {
        /**
         * Each callback appends "+" or "-" and the tag name, so the string records both order and
         * nesting.
         */
        final StringBuilder trace = new StringBuilder();
        /**
         * The info attributes are kept so the test can query them after read() returns.
         */
        Attributes info;
        int duration;
        double value;
        int missingInt;

        @Override
        protected void sax(CharSequence qName, Attributes attrs) throws Exception {
            trace.append('+').append(qName);
            if (qName.equals("info")) {
                info = attrs;
                duration = attrs.getInt("durationInMinutes");
                // An absent attribute with a default yields that default, here -1.
                missingInt = attrs.getInt("BadCourse", -1);
            } else if (qName.equals("cost")) {
                value = attrs.getDouble("value");
            }
        }

        @Override
        protected void endSax(CharSequence qName) throws Exception {
            trace.append('-').append(qName);
        }
    }

    @Test
    public void callsSaxAndEndSaxInDocumentOrder() throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final GZIPOutputStream gz = new GZIPOutputStream(bytes);
        gz.write(XML.getBytes(StandardCharsets.UTF_8));
        gz.close();

        final Recorder r = new Recorder();
        // The input is gzip-compressed, and GZIPInputStream decompresses it before the reader sees
        // it.
        r.read(new GZIPInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // The trace shows cost opened and closed inside info, and info inside infos.
        assertEquals("+infos+info+cost-cost-info-infos", r.trace.toString());
        assertEquals(90, r.duration);
        assertEquals(2.25, r.value, 0.0);
        assertEquals(-1, r.missingInt);
        assertTrue(r.info.getBoolean("scheduled"));
        // An absent boolean attribute reads false, and an absent string attribute below reads
        // null.
        assertFalse(r.info.getBoolean("isLunch"));
        assertEquals("Maths", r.info.getString("name"));
        assertNull(r.info.getString("subject"));
        assertEquals(1.5, r.info.getDouble("weight", 0), 0.0);
        // getDouble returns the given default only when the attribute is absent: weight has a
        // value, BestCost has none.
        assertEquals(7.0, r.info.getDouble("BestCost", 7), 0.0);
    }

    @Test
    public void exceptionOfACallbackStopsTheReadingAndIsThrown() throws Exception {
        final IllegalStateException boom = new IllegalStateException("boom");
        // This reader throws on the cost element, after sax has already run for infos and info.
        final AbstractXmlReader reader = new AbstractXmlReader() {
            @Override
            protected void sax(CharSequence qName, Attributes attrs) throws Exception {
                if (qName.equals("cost")) {
                    throw boom;
                }
            }

            @Override
            protected void endSax(CharSequence qName) throws Exception {
            }
        };
        try {
            reader.read(new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)));
            // fail is reached only if read returns normally.
            fail();
        } catch (IllegalStateException e) {
            // assertSame shows that the exception was not wrapped on its way out of read.
            assertSame(boom, e);
        }
    }
}
