// Stand-in for the JDOM API used by the ADE client; only the members the client calls, written for this project.
package org.jdom.input;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a {@link Document} with the JDK's SAX parser. Elements and attributes are kept, text is not.
 */
public class SAXBuilder {

    public Document build(InputStream in) {
        return build(new InputSource(in));
    }

    public Document build(Reader reader) {
        return build(new InputSource(reader));
    }

    private Document build(InputSource source) {
        final Handler handler = new Handler();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(source, handler);
        } catch (SAXException e) {
            throw new JDOMException("Error while parsing XML: " + e.getMessage(), e);
        } catch (IOException e) {
            // Read failures are wrapped in this unchecked JDOMException, whereas JDOM's
            // SAXBuilder.build throws the IOException itself.
            throw new JDOMException("Error while reading XML: " + e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new JDOMException("No XML parser: " + e.getMessage(), e);
        }
        return new Document(handler.root);
    }

    private static final class Handler extends DefaultHandler {

        private final List stack = new ArrayList();

        private Element root;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // The element takes the whole qualified name, prefix included, with no namespace,
            // unlike JDOM, which splits the prefix and binds the namespace.
            final Element element = new Element(qName);
            for (int i = 0; i < attributes.getLength(); i++) {
                element.addAttribute(attributes.getQName(i), attributes.getValue(i));
            }
            if (stack.isEmpty()) {
                root = element;
            } else {
                ((Element)stack.get(stack.size() - 1)).addContent(element);
            }
            stack.add(element);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            stack.remove(stack.size() - 1);
        }
    }
}
