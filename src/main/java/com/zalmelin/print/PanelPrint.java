/*
 * Edits print settings in two parts. The left side has items-per-page and weeks-per-page fields
 * plus a button that reveals header and footer editing; the right side lists saved configurations.
 * Header and footer text starts from a Headers object and is written back and saved only when a
 * caller invokes updateHeaders. Token buttons append placeholder strings such as $d or $p to
 * whichever header or footer field last gained focus, which the focus listener tracks.
 * getPreferences builds a fresh Preferences from the first selected configuration of type 8, or
 * returns defaults when there is none.
 */
package com.zalmelin.print;

import com.zalmelin.clientmanager.FiltersManager;
import com.zalmelin.gui.CustomDialog;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.log.Category;
import com.zalmelin.panels.PanelConfigurations;
import com.zalmelin.struct.configurations.Configuration;
import com.zalmelin.timetable.Preferences;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;
import com.zalmelin.widgets.IntegerTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.rmi.RemoteException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class PanelPrint extends PanelAde implements ActionListener,FocusListener {

    private static final long serialVersionUID = 520L;
    private static final Category LOG =Category.getInstance("com.zalmelin.print.PanelPrint");

    /**
     * Holds the header and footer texts and their on/off flags; initOptions reads them into the
     * fields and updateHeaders writes them back.
     */
    private final Headers headers;
    /**
     * Last header or footer field to gain focus. focusLost never clears it, so a token button
     * still targets that field even though clicking the button takes focus.
     */
    private JTextField focusOwner;
    private JButton buttonMore;
    private JCheckBox checkHeader;
    private JCheckBox checkFooter;
    private JButton buttonPage;
    private JButton buttonNPage;
    private JButton buttonDate;
    private JButton buttonHour;
    private JButton buttonName;
    private JButton buttonProject;
    private JTextField headerRight;
    private JTextField headerCenter;
    private JTextField headerLeft;
    private JTextField footerRight;
    private JTextField footerCenter;
    private JTextField footerLeft;
    private IntegerTextField fieldNPerPage;
    private IntegerTextField fieldWeekPerPage;
    private PanelConfigurations panelConf;

    public PanelPrint() throws RemoteException {
        this(new Headers());
    }

    public PanelPrint(Headers headers_) throws RemoteException {
        super();
        headers=headers_;
        initialize();
    }

    /**
     * Each token button maps to one fixed placeholder string. Any exception from a handler goes to
     * handleException instead of leaving the event thread.
     */
    public void actionPerformed(ActionEvent e) {
        try {
            Object source=e.getSource();
            if(getButtonDate()==source) {
                addToken("$d");
            } else if(getButtonHour()==source) {
                addToken("$h");
            } else if(getButtonPage()==source) {
                addToken("$p");
            } else if(getButtonNPage()==source) {
                addToken("$P");
            } else if(getButtonProject()==source) {
                addToken("$f");
            } else if(getButtonName()==source) {
                addToken("$n");
            } else if(getButtonMore()==source) {
                showMore();
            }
        } catch(Exception ex) {
            handleException(ex);
        }
    }

    /**
     * Does nothing until a header or footer field has had focus. After the token is appended at
     * the end of the text, focus returns to the field so typing continues there.
     */
    private void addToken(String token) {
        if(null!=focusOwner) {
            focusOwner.setText(focusOwner.getText()+token);
            focusOwner.requestFocus();
        }
    }

    public void focusGained(FocusEvent e) {
        // The cast holds because makeConnections registers this listener only on the six
        // JTextField header and footer fields.
        focusOwner=(JTextField)e.getSource();
    }

    public void focusLost(FocusEvent e) {
    }

    private JButton getButtonDate() {
        if(null==buttonDate) {
            buttonDate = new ButtonFixed();
            setTip(buttonDate,"Date");
            setIcon(buttonDate,"date.gif");
        }
        return(buttonDate);
    }

    private JButton getButtonHour() {
        if(null==buttonHour) {
            buttonHour = new ButtonFixed();
            setTip(buttonHour,"Hour");
            setIcon(buttonHour,"hour.gif");
        }
        return(buttonHour);
    }

    private JButton getButtonMore() {
        if(null==buttonMore) {
            buttonMore = new JButton(get("ButtonHeaders"));
            buttonMore.setMargin(new Insets(0, 0, 0, 0));
        }
        return(buttonMore);
    }

    private JButton getButtonName() {
        if(null==buttonName) {
            buttonName = new ButtonFixed();
            setIcon(buttonName,"sheet.gif");
            setTip(buttonName,"Name");
        }
    return(buttonName);
    }

    private JButton getButtonNPage() {
        if(null==buttonNPage) {
            buttonNPage = new ButtonFixed();
            setIcon(buttonNPage,"npages.gif");
            setTip(buttonNPage,"NPages");
        }
    return(buttonNPage);
    }

    private JButton getButtonPage() {
        if(null==buttonPage) {
           buttonPage = new ButtonFixed();
           setIcon(buttonPage,"page.gif");
           setTip(buttonPage,"Page");
        }
    return(buttonPage);
    }

    private JButton getButtonProject() {
        if(null==buttonProject) {
            buttonProject = new ButtonFixed();
            setIcon(buttonProject,"project.gif");
            setTip(buttonProject,"Project");
        }
    return(buttonProject);
    }

    private JCheckBox getCheckFooter() {
        if(null==checkFooter) {
            checkFooter = new JCheckBox();
            setLabel(checkFooter,"CheckFooter");
        }
    return(checkFooter);
    }

    private JCheckBox getCheckHeader() {
        if(null==checkHeader) {
            checkHeader = new JCheckBox();
            setLabel(checkHeader,"CheckHeader");
        }
    return(checkHeader);
    }

    /**
     * Builds a new panel on each call, while the text fields are lazy singletons. Swing keeps a
     * component in one parent, so a second call would take the fields away from the first panel.
     */
    private JPanel getFooter() {
        JPanel panelFooter = new JPanel();
        // Labels fill the first row of the 2 by 3 grid and the fields fill the second, so each
        // field sits under its Left, Center or Right label.
        panelFooter.setLayout(new GridLayout(2,3));
        panelFooter.setAlignmentX(Component.LEFT_ALIGNMENT);
        panelFooter.add(new JLabel(get("LabelLeft")));
        panelFooter.add(new JLabel(get("LabelCenter")));
        panelFooter.add(new JLabel(get("LabelRight")));
        panelFooter.add(getFooterLeft());
        panelFooter.add(getFooterCenter());
        panelFooter.add(getFooterRight());
    return(panelFooter);
    }

    private JTextField getFooterCenter() {
        if(null==footerCenter)
            footerCenter = GuiUtil.getNewField();
    return(footerCenter);
    }

    private JTextField getFooterLeft() {
        if(null==footerLeft)
            footerLeft = GuiUtil.getNewField();
    return(footerLeft);
    }

    private JTextField getFooterRight() {
        if(null==footerRight)
            footerRight = GuiUtil.getNewField();
    return(footerRight);
    }

    /**
     * Same layout as getFooter, for the header fields.
     */
    private JPanel getHeader() {
        JPanel panelHeader = new JPanel();
        panelHeader.setLayout(new GridLayout(2,3));
        panelHeader.setAlignmentX(Component.LEFT_ALIGNMENT);
        panelHeader.add(new JLabel(get("LabelLeft")));
        panelHeader.add(new JLabel(get("LabelCenter")));
        panelHeader.add(new JLabel(get("LabelRight")));
        panelHeader.add(getHeaderLeft());
        panelHeader.add(getHeaderCenter());
        panelHeader.add(getHeaderRight());
        return(panelHeader);
    }

    private JTextField getHeaderCenter() {
        if(null==headerCenter)
            headerCenter = GuiUtil.getNewField();
        return(headerCenter);
    }

    private JTextField getHeaderLeft() {
        if(null==headerLeft)
            headerLeft = GuiUtil.getNewField();
        return(headerLeft);
    }

    private JTextField getHeaderRight() {
        if(null==headerRight)
            headerRight = GuiUtil.getNewField();
        return(headerRight);
    }

    public Headers getHeaders() {
        return(headers);
    }

    private JPanel getPanelButtons() {
        JPanel panelTokens = new JPanel();
        panelTokens.setAlignmentX(Component.LEFT_ALIGNMENT);
        panelTokens.add(getButtonPage());
        panelTokens.add(getButtonNPage());
        panelTokens.add(getButtonDate());
        panelTokens.add(getButtonHour());
        // Separates the page, page count, date and hour tokens from the project and name tokens.
        panelTokens.add(Box.createHorizontalStrut(25));
        panelTokens.add(getButtonProject());
        panelTokens.add(getButtonName());
        return(panelTokens);
    }

    private Box getPanelFooter() {
        Box panelFooter = Box.createVerticalBox();
        panelFooter.add(getCheckFooter());
        panelFooter.add(getFooter());
        return(panelFooter);
    }

    private Box getPanelHeader() {
        Box panelHeader = Box.createVerticalBox();
        panelHeader.add(getCheckHeader());
        panelHeader.add(getHeader());
        return(panelHeader);
    }

    /**
     * Built only from showMore, after the panel is on screen, not during initialize.
     */
    private JPanel getPanelHeadersFooters() {
        JPanel panelHeadersFooters = new JPanel();
        panelHeadersFooters.setLayout(new BoxLayout(panelHeadersFooters,BoxLayout.Y_AXIS));
        panelHeadersFooters.setBorder(new TitledBorder(get("LabelHeadersFooters")));
        panelHeadersFooters.add(getPanelButtons());
        panelHeadersFooters.add(Box.createVerticalStrut(10));
        panelHeadersFooters.add(getPanelHeader());
        panelHeadersFooters.add(Box.createVerticalStrut(10));
        panelHeadersFooters.add(getPanelFooter());
        return(panelHeadersFooters);
    }
 

    private JPanel getPanelLeft() {
        JPanel panelLeft = new JPanel();
        panelLeft.setBorder(new EmptyBorder(5,12,11,11));
        panelLeft.setLayout(new BoxLayout(panelLeft,BoxLayout.Y_AXIS));
        panelLeft.add(getPanelConfig());
        panelLeft.add(Box.createVerticalGlue());
        panelLeft.add(getButtonMore());
        panelLeft.setBorder(new TitledBorder(get("LabelPrintSelection")));
        return(panelLeft);
    }

    private JPanel getPanelConfig() {
        JPanel fields=new JPanel();
        fields.setLayout(new BoxLayout(fields,BoxLayout.Y_AXIS));
        fields.setBorder(GuiUtil.getNewBorder());
        fields.add(new JLabel(get("LabelNPerPage")+get("LabelFieldSep")));
        fields.add(getFieldNPerPage());
        fields.add(Box.createVerticalStrut(10));
        fields.add(new JLabel(get("LabelWeekPerPage")+get("LabelFieldSep")));
        fields.add(getFieldWeekPerPage());


        return(fields);
    }

    public void setNPerPage(int nperpage) {
        getFieldNPerPage().setText(nperpage+"");
    }

    /**
     * Returns what getIntegerValue parses from the field's current text, which can differ from the
     * last setNPerPage value once the user edits it.
     */
    public int getNPerPage() {
        return(getFieldNPerPage().getIntegerValue());
    }

    private IntegerTextField getFieldNPerPage() {
        if(null==fieldNPerPage) {
            fieldNPerPage=GuiUtil.getNewIntegerField(1,9999,1);
        }
        return(fieldNPerPage);
    }

    public void setWeekPerPage(int weekPerPage) {
        getFieldWeekPerPage().setText(weekPerPage+"");
    }

    public int getWeekPerPage() {
        return(getFieldWeekPerPage().getIntegerValue());
    }

    private IntegerTextField getFieldWeekPerPage() {
        if(null==fieldWeekPerPage) {
            fieldWeekPerPage=GuiUtil.getNewIntegerField(1,9999,1);
        }
        return(fieldWeekPerPage);
    }

    /**
     * Created once with arguments 8 and false; 8 is the same configuration type that initOptions
     * queries and getPreferences accepts.
     */
    private JComponent getPanelRight() throws RemoteException {
        if(null==panelConf) {
            panelConf=new PanelConfigurations(8,false);
        }
        return(panelConf);
    }

    /**
     * Returns a new object each time, never state kept by this panel. Defaults stay in place when
     * panelConf is null, nothing is selected, or the first selected configuration is not of type
     * 8; an empty selection gives a plain new Preferences().
     */
    public Preferences getPreferences() throws RemoteException {
        Preferences result = new Preferences();
        if(null!=panelConf) {
            Configuration ct = panelConf.getFirstSelectedConfiguration();
            if(null!=ct && 8==ct.getType()) {
                result.parseConfiguration(ct);
            }
        }
        return(result);
    }

    private void initialize() throws RemoteException {
        setBorder(GuiUtil.getNewBorder());
        setLayout(new BorderLayout(5,5));
        add(getPanelLeft(),BorderLayout.CENTER);
        add(getPanelRight(),BorderLayout.EAST);
        // Must run after getPanelRight has created panelConf; otherwise the saved selection would
        // not be loaded.
        initOptions();
        makeConnections();
    }

    private void initOptions() throws RemoteException {
        if(null!=panelConf) {
            FiltersManager fm=FiltersManager.getInstance();
            // Fetches the type 8 configurations saved as selected for this panel's id and the
            // client's current project, and refreshes the list with them.
            Configuration [] selected=fm.getSelectedConfigurations(getId(),getClient().getProject(),8);
            panelConf.refresh(selected,true);
        }
        getCheckFooter().setSelected(getHeaders().isFooterActive());
        getCheckHeader().setSelected(getHeaders().isHeaderActive());
        // Indexes 0, 1 and 2 map to left, center and right; updateHeaders uses the same mapping.
        getHeaderLeft().setText(getHeaders().getHeader(0));
        getHeaderCenter().setText(getHeaders().getHeader(1));
        getHeaderRight().setText(getHeaders().getHeader(2));
        getFooterLeft().setText(getHeaders().getFooter(0));
        getFooterCenter().setText(getHeaders().getFooter(1));
        getFooterRight().setText(getHeaders().getFooter(2));
    }

    /**
     * Focus listeners go only on the six header and footer fields, so focusOwner never holds any
     * other component.
     */
    private void makeConnections() {
        getButtonPage().addActionListener(this);
        getButtonNPage().addActionListener(this);
        getButtonDate().addActionListener(this);
        getButtonHour().addActionListener(this);
        getButtonProject().addActionListener(this);
        getButtonName().addActionListener(this);
        getButtonMore().addActionListener(this);
        getHeaderLeft().addFocusListener(this);
        getHeaderCenter().addFocusListener(this);
        getHeaderRight().addFocusListener(this);
        getFooterLeft().addFocusListener(this);
        getFooterCenter().addFocusListener(this);
        getFooterRight().addFocusListener(this);
    }

    /**
     * Hides the button first, so the user cannot trigger this again and add the headers panel
     * twice. The panel grows to 450 by 570, and the enclosing window is resized and packed to fit.
     * The window is then repositioned relative to the owner frame with CustomDialog.getLocation.
     * If the panel is not yet inside a window, only the panel's own sizes and contents change.
     */
    private void showMore() {
        getButtonMore().setVisible(false);
        Dimension dim = new Dimension(450,570);
        this.setMinimumSize(dim);
        this.setPreferredSize(dim);
        this.add(getPanelHeadersFooters(), BorderLayout.SOUTH);
        Frame frame = JOptionPane.getFrameForComponent(this);
        Window dialog = SwingUtilities.windowForComponent(this);
        if (null!=dialog) {
            dialog.setSize(frame.getSize().height+215, frame.getSize().width);
            dialog.pack();
            dialog.setLocation(CustomDialog.getLocation(frame, dialog));
        }
    }

    /**
     * Copies the check box states and texts into headers, then saves them. A RemoteException is
     * only logged at debug level, while any other failure is logged as an error and reported
     * through doError. Nothing in this class calls this method, so edits stay in the fields until
     * the owner calls it.
     */
    public void updateHeaders() {
        getHeaders().setHeaderActive(getCheckHeader().isSelected());
        getHeaders().setFooterActive(getCheckFooter().isSelected());
        getHeaders().setHeader(0,getHeaderLeft().getText());
        getHeaders().setHeader(1,getHeaderCenter().getText());
        getHeaders().setHeader(2,getHeaderRight().getText());
        getHeaders().setFooter(0,getFooterLeft().getText());
        getHeaders().setFooter(1,getFooterCenter().getText());
        getHeaders().setFooter(2,getFooterRight().getText());
        try {
            getHeaders().saveInDb();
        } catch(RemoteException ex) {
             LOG.debug(ex);
        } catch(Throwable t) {
            LOG.error(t);
            doError(t);
        }
    }
}
