package com.zalmelin.fastxml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Writes an XML document (UTF-8) element by element: {@link #createElement(String)} opens an element, whose
 * attributes are then added with {@link #addAttribute}, {@link #outputXML(String)} writes a ready-made XML
 * fragment inside the current element, and {@link #endElement(String)} closes it.
 */
public final class XmlWriter
{
    private final Writer out;

    private final boolean indent;

    /** Start tag written up to its attributes, not closed yet. */
    private boolean tagOpen = false;

    private int depth = 0;

    /**
     * @param stream where the document goes (closed by {@link #close()})
     * @param anIndent true to put each element on its own line, indented by its depth
     */
    public XmlWriter(OutputStream stream, boolean anIndent) throws IOException
    {
        out = new OutputStreamWriter(stream, StandardCharsets.UTF_8);
        indent = anIndent;
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    }

    public void createElement(String name) throws IOException
    {
        closeTag();
        newLine();
        out.write('<');
        out.write(name);
        tagOpen = true;
        depth++;
    }

    public void addAttribute(String name, String value) throws IOException
    {
        out.write(' ');
        out.write(name);
        out.write("=\"");
        out.write(escape(value));
        out.write('"');
    }

    public void addAttribute(String name, long value) throws IOException
    {
        addAttribute(name, Long.toString(value));
    }

    /**
     * Writes an XML fragment (well-formed, e.g. a whole element) as it is, inside the current element.
     */
    public void outputXML(String xml) throws IOException
    {
        closeTag();
        newLine();
        out.write(xml);
    }

    public void endElement(String name) throws IOException
    {
        depth--;
        if (tagOpen)
        {
            out.write("/>");
            tagOpen = false;
        }
        else
        {
            newLine();
            out.write("</");
            out.write(name);
            out.write('>');
        }
    }

    public void close() throws IOException
    {
        closeTag();
        out.close();
    }

    private void closeTag() throws IOException
    {
        if (tagOpen)
        {
            out.write('>');
            tagOpen = false;
        }
    }

    private void newLine() throws IOException
    {
        if (indent)
        {
            out.write('\n');
            for (int i = 0; i < depth; i++)
            {
                out.write("  ");
            }
        }
    }

    /**
     * @return the text with the characters XML gives a meaning to (and line breaks and tabs, which an attribute
     *         would lose) written as references, so that a parser gives the text back as it is
     */
    public static String escape(String value)
    {
        StringBuilder buffer = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&':
                    buffer.append("&amp;");
                    break;
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '"':
                    buffer.append("&quot;");
                    break;
                case '\n':
                    buffer.append("&#10;");
                    break;
                case '\r':
                    buffer.append("&#13;");
                    break;
                case '\t':
                    buffer.append("&#9;");
                    break;
                default:
                    buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
