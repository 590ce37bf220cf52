/*
 * Rebuilds a DFilterList from the XML stored in a Configuration. An empty buffer resets the list
 * to its defaults; otherwise each child of the root becomes a row and each child of a row becomes
 * one DFilter cell. Fields are resolved by name through a new FieldsManager, and slot-typed fields
 * get a name taken from RMICache's slot-name array. Any failure is logged, and whatever rows were
 * built so far are still handed to setFilters.
 */
package com.zalmelin.clientmanager;

import com.zalmelin.fields.SlotField;
import com.zalmelin.filters.DFilter;
import com.zalmelin.filters.DFilterList;
import com.zalmelin.log.Category;
import com.zalmelin.struct.Field;
import com.zalmelin.struct.configurations.Configuration;

import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public final class ConfigurationParser {

    private static final Category LOG = Category.getInstance("com.zalmelin.clientmanager.ConfigurationParser");

    private ConfigurationParser() {}

    public static void parse(DFilterList filtersList, Configuration configuration) {
        final String xml = configuration.getBuffer();
        // Only a zero-length buffer counts as empty; whitespace-only text goes to the XML parser.
        if (0 == xml.length()) {
            filtersList.setDefaultValues();
        } else {
            FieldsManager fieldsManager = new FieldsManager();

            // Stays null when the root has no children or parsing fails before the first row is
            // allocated, and setFilters then receives null.
            DFilter[][] filters = null;
            final String[] slotNames = RMICache.getInstance().getSlotNames();

            final Document document;
            try {
                document = new SAXBuilder().build(new StringReader(xml));
                final Element root = document.getRootElement();

                List lines = root.getChildren();
                if (!lines.isEmpty()) {
                    filters = new DFilter[lines.size()][];

                    int lineNumber = 0;
                    for (Iterator l = lines.iterator(); l.hasNext(); lineNumber++) {
                        List columns = ((Element)l.next()).getChildren();
                        DFilter[] currentLine = new DFilter[columns.size()];
                        filters[lineNumber] = currentLine;

                        int columnNumber = 0;
                        for (Iterator c = columns.iterator(); c.hasNext(); columnNumber++) {
                            Element element = (Element)c.next();

                            // Every cell must carry all five attributes; a missing one, or a
                            // non-numeric family or op, throws and ends the whole parse at that
                            // cell.
                            String fieldName = element.getAttribute("name").getValue();
                            int familyIndex = element.getAttribute("family").getIntValue();
                            int opeIndex = element.getAttribute("op").getIntValue();
                            String longName = element.getAttribute("value").getValue();
                            boolean mustBeOid = element.getAttribute("group").getBooleanValue();

                            Field field = fieldsManager.getFieldByName(fieldName);

                            // A name the FieldsManager does not know leaves a null entry at this
                            // column, so rows can contain null cells.
                            if (null != field) {
                                if (SlotField.class == field.getType()) {
                                    int asetNumber;
                                    String professorShortName = "";
                                    try {
                                        // The value is read as an index into slotNames: "3" gives
                                        // slotNames[3] and asetNumber 3, "-1" keeps the empty
                                        // name, and "abc" yields asetNumber -1 with an empty name.
                                        // An index past the end of the array throws and, like any
                                        // error, stops the parse.
                                        asetNumber = Integer.parseInt(longName);
                                        if (0 <= asetNumber) {
                                            professorShortName = slotNames[asetNumber];
                                        }
                                    } catch (NumberFormatException nfe) {
                                        asetNumber = -1;
                                    }

                                    currentLine[columnNumber] = new DFilter(field, familyIndex, opeIndex, professorShortName, asetNumber, 0.0, 0L, mustBeOid);

                                } else {
                                    currentLine[columnNumber] = new DFilter(field, familyIndex, opeIndex, longName, mustBeOid);
                                }
                            }
                        }
                    }
                }

            } catch (Throwable t) {
                LOG.error(t);
            }

            filtersList.setFilters(filters);
        }
    }
}
