// Stand-in for the JDOM API used by the ADE client; only the members the client calls, written for this project.
package org.jdom;

/**
 * A parsed XML document: its root element.
 */
public class Document {

    private final Element rootElement;

    public Document(Element rootElement) {
        this.rootElement = rootElement;
    }

    /**
     * Returns null when no root was given; JDOM throws IllegalStateException instead.
     */
    public Element getRootElement() {
        return rootElement;
    }
}
