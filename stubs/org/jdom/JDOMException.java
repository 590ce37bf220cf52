// Stand-in for the JDOM API used by the ADE client; only the members the client calls, written for this project.
package org.jdom;

/**
 * Thrown when a document cannot be read. Unchecked in the variant the client uses.
 */
public class JDOMException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JDOMException(String message, Throwable cause) {
        super(message, cause);
    }
}
