/*
 * Turns a statistics XML stream into one HTML table, built from the start and end element
 * callbacks of AbstractXmlReader. Section elements add a bold heading row and reset a per-section
 * row counter. Entry elements each add one row with a link to the entity and a count. At each
 * section end, a section with no entries gets a placeholder row. The table opens only at
 * StatNoDispo and closes only at the end of StatConst, so the markup is whole only when those
 * sections come first and last.
 */
package com.zalmelin.enginegui;

import com.zalmelin.engine.AbstractXmlReader;
import com.zalmelin.engine.Engine;
import com.zalmelin.info.Info;
import com.zalmelin.widgets.Context;
import com.dautelle.xml.sax.Attributes;

public class XmlReaderStats extends AbstractXmlReader {

    /**
     * Collects the HTML across all callbacks and is never cleared, so one instance serves one
     * parse.
     */
    private final StringBuffer msg = new StringBuffer();

    /**
     * Counts the entries seen in the current section; endSax adds the placeholder row when it is
     * zero.
     */
    private int nbLines;

    private final Context context;

    private final Engine engine;

    public XmlReaderStats(Engine engine) {
        this.engine = engine;
        this.context = Context.getContext();
        this.nbLines = 0;
    }

    protected void sax(CharSequence nodeName, Attributes attributes) throws Exception {

        // Each heading row puts the label in the first cell and leaves the second cell empty,
        // matching the two-column rows that follow.
        if (nodeName.equals("StatNoDispo")) {
            nbLines = 0;
            msg.append("<table border=0 cellspacing=0 cellpadding=0><tr><td><b>");
            msg.append(context.get("ActivityWithoutAvailabilities"));
            msg.append(context.get("LabelFieldSep"));
            msg.append("</b></td><td>&nbsp;</td></tr>");
        } else if (nodeName.equals("StatNoRess")) {
            nbLines = 0;
            msg.append("<tr><td><b>");
            msg.append(context.get("ActivityWithoutResources"));
            msg.append(context.get("LabelFieldSep"));
            msg.append("</b><td>&nbsp;</td></tr>");
        } else if (nodeName.equals("StatUnshedule")) {
            nbLines = 0;
            msg.append("<tr><td><b>");
            msg.append(context.get("ActivityNotScheduled"));
            msg.append(context.get("LabelFieldSep"));
            msg.append("</b><td>&nbsp;</td></tr>");
        } else if (nodeName.equals("StatConst")) {
            nbLines = 0;
            msg.append("<tr><td><b>");
            msg.append(context.get("BlockConstraints"));
            msg.append(context.get("LabelFieldSep"));
            msg.append("</b><td>&nbsp;</td></tr>");
        } else if (nodeName.equals("EvenetNoDispo") || nodeName.equals("EventNoRess") || nodeName.equals("EventUnshedule")) {
            nbLines++;
            int rid = attributes.getInt("CourseID");
            Info info = engine.getInfoByRid(rid);
            msg.append("<tr><td><a href=");
            msg.append(info.getOid());
            msg.append(">");
            msg.append(info.getShortName());
            msg.append("</a>");
            msg.append("</td>");
            // EventUnshedule reads its count from NbNoDispo, the same attribute as EvenetNoDispo,
            // while EventNoRess reads NbNoRes. Either way the row ends with the count and the
            // LabelTimes text, so 3 gives "3 " followed by that text.
            if (nodeName.equals("EvenetNoDispo") || nodeName.equals("EventUnshedule")) {  // NOI18N
                int nb = attributes.getInt("NbNoDispo");
                msg.append("<td align=right>");
                msg.append(nb);
                msg.append(" ");
                msg.append(context.get("LabelTimes"));
                msg.append("</td></tr>");
            } else if (nodeName.equals("EventNoRess")) {
                int nb = attributes.getInt("NbNoRes");
                msg.append("<td align=right>");
                msg.append(nb);
                msg.append(" ");
                msg.append(context.get("LabelTimes"));
                msg.append("</td></tr>");
            }

        } else if (nodeName.equals("Const")) {
            nbLines++;
            int rid = attributes.getInt("ConstID");
            int nb = attributes.getInt("NbBloquedConst");
            Info info = engine.getInfoByRid(rid);
            msg.append("<tr><td>");
            msg.append("<a href=");
            msg.append(info.getOid());
            msg.append(">");
            msg.append(info.getShortName());
            msg.append("</a></td><td align=right>");
            msg.append(nb);
            msg.append(" ");
            msg.append(context.get("LabelTimes"));
            msg.append("</td></tr>");
        }

    }

    protected void endSax(CharSequence nodeName) throws Exception {

        if (nodeName.equals("StatNoDispo") || nodeName.equals("StatNoRess") || nodeName.equals("StatUnshedule")) { // NOI18N
            // For example, a StatNoRess section with two EventNoRess rows leaves nbLines at 2 and
            // skips the placeholder; with none, the MsgNoneSolution row is added.
            if (0 == nbLines) {
                msg.append("<tr><td colspan=2>");
                msg.append(context.get("MsgNoneSolution"));
                msg.append("</td></tr>");
            }
            // The empty spanning row separates this section from the next heading.
            msg.append("<tr><td colspan=2>&nbsp;</td></tr>");
        } else if (nodeName.equals("StatConst")) { // NOI18N
            if (0 == nbLines) {
                msg.append("<tr><td colspan=2>");
                msg.append(context.get("MsgNoneSolution"));
                msg.append("</td></tr>");
            }
            // StatConst gets no spacer row and closes the table instead.
            msg.append("</table>");
        }
    }

    public String getStatistics() {
        return msg.toString();
    }

}
