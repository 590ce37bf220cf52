/*
 * Turns an InfoConflictGroup into HTML text, shows it to the user and can offer to force the
 * operation past the conflicts. Both showConflicts and showWarnings start from buildMsg, which
 * formats the cause and each conflict through getMsg (a text template chosen by conflict type and
 * filled in by a TokenParser), drops duplicate lines and may also append the text to a supplied
 * editor pane. When showBox is set, the text goes into a dialog parented to the panel or, if there
 * is none, to the client, and hyperlink clicks are routed to the client's handleClick. The force
 * field is shared between the optional force button's listener and the return value of
 * showConflicts.
 */
package com.zalmelin.clientmanager;

import com.zalmelin.client.ClientProperties;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.info.Info;
import com.zalmelin.javaengine.InfoConflict;
import com.zalmelin.javaengine.InfoConflictGroup;
import com.zalmelin.log.Category;
import com.zalmelin.panels.AdeConst;
import com.zalmelin.properties.ClientProperty;
import com.zalmelin.struct.Conflicts;
import com.zalmelin.tokenparser.ConstAction;
import com.zalmelin.tokenparser.TokenParser;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public final class ConflictShower extends AbstractManager implements Conflicts, AdeConst {

    private static final Category LOG = Category.getInstance("com.zalmelin.clientmanager.ConflictShower");

    public ConflictShower(PanelAde panel, InfoConflictGroup group, JEditorPane editPane, boolean showBox) {
        super(panel);

        this.group = group;
        this.editPane = editPane;
        this.showBox = showBox;
        format = new SimpleDateFormat();
    }

    /**
     * Forcing is refused as soon as any conflict in the list has type 20; an empty list allows it.
     */
    private boolean canForce() {
        boolean result = true;

        final InfoConflict[] conflicts = getConflictList();
        for(int i = 0; i < conflicts.length; i++) {
            if (20 == conflicts[i].getType()) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * The cause, if any, is rendered first and outside the list, formatted with no cause of its
     * own; the remaining conflicts follow as LI items after Arrays.sort puts them in natural
     * order.
     */
    private String buildMsg() {
        StringBuffer sb = new StringBuffer();

        if (null != getGroup()) {
            final InfoConflict cause = getGroup().getInfoConflictCause();

            if (null != cause) {
                sb.append(getMsg(cause, null));
            }

            // Holds the rendered strings, so a message identical to one already added is skipped:
            // two conflicts that render to the same text produce one line.
            final Collection<String>  tmpList = new TreeSet<String>();
            final InfoConflict[]      conflicts = getConflictList();

            Arrays.sort(conflicts);

            sb.append("<UL>");

            for(int i = 0; i < conflicts.length; i++) {
                final InfoConflict c = conflicts[i];
                if (null != c) {
                    String msg = getMsg(c, cause);
                    if (tmpList.add(msg)) {
                        sb.append("<LI>");
                        sb.append(msg);
                        sb.append("</LI>");
                    }
                }
            }
            sb.append("</UL>");
        }

        // The pane gets the same text plus the text looked up with LabelNextConflict, inserted at
        // the current end of its document, so repeated calls accumulate there; the returned string
        // does not include that extra line, and insertion errors are only logged at debug level.
        if (null != editPane) {
            editPane.getText();
            StringBuffer sb1 = new StringBuffer();
            sb1.append(sb.toString());

            sb1.append(get("LabelNextConflict"));

            editPane.setContentType("text/html");

            HTMLDocument doc = (HTMLDocument)editPane.getDocument();
            try {
                StringReader sr = new StringReader(sb1.toString());
                HTMLEditorKit kit = (HTMLEditorKit)editPane.getEditorKit();
                kit.read(sr, doc, doc.getLength());

            } catch(BadLocationException ble) {
                LOG.debug(ble);

            } catch(IOException ioe) {
                LOG.debug(ioe);
            }
        }

        return sb.toString();
    }

    private InfoConflictGroup getGroup() {
        return group;
    }

    public InfoConflict[] getConflictList() {
        return getGroup().getInfoConflicts();
    }

    public InfoConflict getInfoConflictCause() {
        return getGroup().getInfoConflictCause();
    }

    /**
     * Every token is registered before the template is known, so any template may use any of them;
     * a missing activity, link or resource gives an empty id string.
     */
    private String getMsg(InfoConflict conflict, InfoConflict cause) {
        // SYSTIME is the client clock at the moment of formatting, in the default SimpleDateFormat
        // pattern.
        String sysTime = format.format(new Date());

        String activityId = null != conflict.getActivity() ? Integer.toString(conflict.getActivity().getOid()) : "";
        String linkId = null != conflict.getLink() ? Integer.toString(conflict.getLink().getOid()) : "";
        String entityId = null != conflict.getResource() ? Integer.toString(conflict.getResource().getOid()) : "";

        TokenParser tokenParser = new TokenParser();
        tokenParser.register("CONFLICT", new ConstAction(conflict.toString()));
        tokenParser.register("COURSE", new ConstAction(getName(conflict.getActivity())));
        tokenParser.register("DYNAMIC_LIST", new ConstAction(getName(conflict.getDynamicList())));
        tokenParser.register("COST", new ConstAction(getName(conflict.getCost())));
        tokenParser.register("COURSEID", new ConstAction(activityId));
        tokenParser.register("LINK", new ConstAction(getName(conflict.getLink())));
        tokenParser.register("LINKID", new ConstAction(linkId));
        tokenParser.register("ENTITY", new ConstAction(getName(conflict.getResource())));
        tokenParser.register("ENTITYID", new ConstAction(entityId));
        tokenParser.register("DATE", new ConstAction(conflict.getDate()));
        tokenParser.register("TIME", new ConstAction(conflict.getTime()));
        tokenParser.register("SYSTIME", new ConstAction(sysTime));
        tokenParser.register("ITERATION", new ConstAction("" + conflict.getIteration()));
        tokenParser.register("USER", new ConstAction(getName(conflict.getUser())));
        tokenParser.register("PROFILE", new ConstAction(getName(conflict.getProfile())));

        // Key choice: with no cause the key is MsgConflict; with a cause, an undated conflict uses
        // MsgConflictShort and a dated one MsgConflict. The type is then appended, so a dated
        // type-5 conflict under a cause looks up MsgConflict5, while type -1 skips the lookup and
        // uses the conflict's own message as the template.
        String msg = null;
        String key;
        if (null == cause) {
            key = "MsgConflict";

        } else {
            if (null == conflict.getDate()) {
                key = "MsgConflictShort";

            } else {
                key = "MsgConflict";
            }
        }
        try {
            String content = null;

            if (-1 != conflict.getType()) {
                content = get(key + conflict.getType());

            } else {
                content = conflict.getConflictMsg();
            }
            msg = tokenParser.parse(content);

        } catch (Exception e) {
            LOG.error(e);
            msg = conflict.toString();
        }

        // Every message ends with a period, and with SHOW_CONFLICT_ID on, a type-5 "Room taken"
        // becomes "[5] Room taken.".
        if (!msg.endsWith(".")) {
            msg = msg + '.';
        }

        if (ClientProperties.getInstance().getBoolean(ClientProperty.SHOW_CONFLICT_ID)) {
            msg = "[" + conflict.getType() + "] " + msg;
        }

        return msg;
    }

    /**
     * A null info renders as the text found under LabelLunchEvent rather than as an empty string.
     */
    private static final String getName(Info info) {
        if (null != info) {
            return info.getShortName();

        } else {
            return get("LabelLunchEvent");
        }
    }

    /**
     * Shows the dialog immediately; the two-argument form describes the return value.
     */
    public boolean showConflicts(boolean criticalMsg) {
        return showConflicts(criticalMsg, true);
    }

    /**
     * Follows the same display path as showConflicts, but takes its title and button from
     * TitleWarningsList and MsgOk, has no force button, and returns true in every branch.
     */
    public boolean showWarnings() {
        boolean retValue = true;

        if ((null != getConflictList()) && (0 != getConflictList().length)) {
            final String msg = buildMsg();

            // buildMsg has already run at this point, so a supplied editor pane receives the text
            // even when no box is shown.
            if (showBox) {

                force = false;

                JEditorPane textPane = new JEditorPane();
                textPane.setContentType("text/html");
                textPane.setText(msg);
                textPane.setEditable(false);
                textPane.setCaretPosition(0);

                JScrollPane scroller = new JScrollPane(textPane);
                scroller.setPreferredSize(new Dimension(500, 250));

                JPanel mainPanel = new JPanel();
                mainPanel.setLayout(new BorderLayout());
                mainPanel.setBorder(GuiUtil.getNewBorder());
                mainPanel.add(scroller, BorderLayout.CENTER);

                String title = get("TitleWarningsList");
                String cancelText = get("MsgOk");

                final JDialog dialog;
                Container container = null;

                if (null != getPanel()) {
                    container = getPanel();

                } else {
                    container = getClient();
                }

                CustomDialog customDialog = new CustomDialog();
                dialog = customDialog.getNewDialog(container, mainPanel, false, true, title, cancelText, null, null);

                textPane.addHyperlinkListener(
                        new HyperlinkListener() {
                            public void hyperlinkUpdate(HyperlinkEvent he) {
                                getClient().handleClick(dialog, he);
                            }
                        });

                dialog.setVisible(true);

                retValue = true;
            }

        } else {
            retValue = true;
        }

        return retValue;
    }

    /**
     * Returns true when the list is null or empty, or when showBox is off; otherwise it returns
     * force as it stands once the dialog code has run.
     */
    public boolean showConflicts(boolean criticalMsg, boolean show) {
        boolean retValue = true;

        if ((null != getConflictList()) && (0 != getConflictList().length)) {
            final String msg = buildMsg();

            if (showBox) {

                // Reset before each display so that a force choice from an earlier call cannot
                // carry over.
                force = false;

                JEditorPane textPane = new JEditorPane();
                textPane.setContentType("text/html");
                textPane.setText(msg);
                textPane.setEditable(false);
                textPane.setCaretPosition(0);

                JScrollPane scroller = new JScrollPane(textPane);
                scroller.setPreferredSize(new Dimension(500, 250));

                JPanel mainPanel = new JPanel();
                mainPanel.setLayout(new BorderLayout());
                mainPanel.setBorder(GuiUtil.getNewBorder());
                mainPanel.add(scroller, BorderLayout.CENTER);

                String title = get("TitleConflictsList");
                String cancelText = get("MsgCancel");

                final JDialog dialog;
                Container container = null;

                JButton forceButton = null;

                // The force button is offered only for critical messages, and only when canForce
                // finds no type-20 conflict.
                if (criticalMsg && canForce()) {
                    forceButton = new ButtonFixed(0, 0);

                    forceButton.setText(get("LabelForce"));

                    JButton[] buttons = {
                        forceButton
                    };
                    container = null;

                    if (null != getPanel()) {
                        container = getPanel();

                    } else {
                        container = getClient();
                    }

                    CustomDialog customDialog = new CustomDialog();
                    dialog = customDialog.getNewDialog(container, mainPanel, false, true, title, cancelText, null, buttons);

                    // Pressing force records the choice in the shared field and disposes the
                    // dialog.
                    forceButton.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            force = true;

                            dialog.dispose();
                        }
                    });

                } else {
                    if (null != getPanel()) {
                        container = getPanel();

                    } else {
                        container = getClient();
                    }

                    CustomDialog customDialog = new CustomDialog();
                    dialog = customDialog.getNewDialog(container, mainPanel, false, true, title, cancelText, null, null);
                }

                textPane.addHyperlinkListener(
                        new HyperlinkListener() {
                            public void hyperlinkUpdate(HyperlinkEvent he) {
                                getClient().handleClick(dialog, he);
                            }
                        });

                // With show false the dialog is built but never made visible, so no button can
                // fire and the method returns the false set above.
                if (show) {
                    dialog.setVisible(true);
                }

                retValue = force;
            }

        } else {
            retValue = true;

        }

        return retValue;
    }

    /**
     * Written by the force button's listener and read as the result of showConflicts.
     */
    private boolean             force;

    /**
     * When false, no dialog is built and both show methods return true.
     */
    private final boolean                   showBox;

    private final InfoConflictGroup         group;

    /**
     * Optional pane that buildMsg appends to; null skips that step.
     */
    private final JEditorPane               editPane;

    private final SimpleDateFormat          format;
}
