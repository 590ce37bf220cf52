package com.zalmelin.engine;

import com.dautelle.xml.sax.Attributes;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the client's XML readers: {@link #read(InputStream)} parses a document and calls
 * {@link #sax(CharSequence, Attributes)} at each start tag and {@link #endSax(CharSequence)} at each end tag,
 * in document order. The tag name given is the qualified name, as a String.
 */
public abstract class AbstractXmlReader {

    /**
     * Reads the whole document. An exception thrown by sax/endSax stops the reading and is thrown again here.
     */
    public void read(InputStream in) throws Exception {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, new DefaultHandler() {
                @Override
                public void startElement(String uri, String localName, String qName,
                                         org.xml.sax.Attributes attributes) throws SAXException {
                    try {
                        sax(qName, new Attributes(attributes));
                    } catch (Exception e) {
                        throw new SAXException(e);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    try {
                        endSax(qName);
                    } catch (Exception e) {
                        throw new SAXException(e);
                    }
                }
            });
        } catch (SAXException e) {
            if (null != e.getException()) {
                throw e.getException();
            }
            throw e;
        }
    }

    /**
     * Called at each start tag.
     */
    protected abstract void sax(CharSequence qName, Attributes attributes) throws Exception;

    /**
     * Called at each end tag.
     */
    protected abstract void endSax(CharSequence qName) throws Exception;
}
