/*
 * Swing wizard page that lets the user build a week-naming pattern from %-codes, preview it, and
 * on commit rename every week with it. Code buttons call insert to put codes into the format
 * field, and each text change reaches updateResult through the document listener, which runs
 * getName on the Monday of the current week. The Yes and No radios enable or disable the format
 * controls through itemStateChanged. When Yes is selected, commit runs getName over every week
 * date from getTFData. getName turns each %-code into a SimpleDateFormat pattern through convert,
 * and a %e prefix shifts the date by getLastDay days.
 */
package com.zalmelin.wizard;

import com.zalmelin.log.Category;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * This class allows to specify the naming scheme for each week.
 * Week index, week start day, and week end day may be displayed.
 */
public final class PanelWeeksFormat extends PanelTFWizard implements ActionListener, DocumentListener, ItemListener {
    private static final long serialVersionUID = 520L;
    /**
     * Used by the listener methods so that an error is logged rather than thrown back into the
     * Swing event dispatch.
     */
    private static final Category LOG = Category.getInstance("com.zalmelin.wizard.PanelWeeksFormat");

    /**
     * Joined in a ButtonGroup by initialize so only one can be selected; commit renames weeks only
     * while radioYes is selected.
     */
    private JRadioButton radioYes, radioNo;

    private JButton buttonClear;
    private JButton buttonDefault;
    private JTextField fieldFormat;
    private JTextField fieldResult;

    /**
     * First-row code buttons (y = 26); their codes format the week's start date as passed to
     * getName.
     */
    private JButton buttonIndexWeek;
    private JButton buttonNumber;
    private JButton buttonShortDay;
    private JButton buttonLongDay;
    private JButton buttonDate;
    private JButton buttonShortMonth;
    private JButton buttonLongMonth;
    private JButton buttonMonth;
    private JButton buttonShortYear;
    private JButton buttonLongYear;

    /**
     * Second-row buttons (y = 56) share x positions with their first-row counterparts and insert
     * %e codes, so they format the start date plus getLastDay days; the index and number codes
     * have no second-row twin.
     */
    private JButton buttonShortDay2;
    private JButton buttonLongDay2;
    private JButton buttonDate2;
    private JButton buttonShortMonth2;
    private JButton buttonLongMonth2;
    private JButton buttonMonth2;
    private JButton buttonShortYear2;
    private JButton buttonLongYear2;

    public PanelWeeksFormat() {
        // Builds and wires all components at once, so the lazy getters below have already created
        // every field before any listener can fire.
        initialize();
    }

    /**
     * invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        try {
            // Identity comparison works because each lazy getter returns the same instance that
            // makeConnections registered.
            Object source = actionEvent.getSource();
            if (source == getButtonClear()) {
                clear();
            } else if (source == getButtonDefault()) {
                defaultValues();
            } else if (source == getButtonIndexWeek()) {
                insert("%i");
            } else if (source == getButtonNumber()) {
                insert("%n");
            } else if (source == getButtonShortDay()) {
                insert("%a");
            } else if (source == getButtonLongDay()) {
                insert("%A");
            } else if (source == getButtonDate()) {
                insert("%d");
            } else if (source == getButtonShortMonth()) {
                insert("%b");
            } else if (source == getButtonLongMonth()) {
                insert("%B");
            } else if (source == getButtonMonth()) {
                insert("%m");
            } else if (source == getButtonShortYear()) {
                insert("%y");
            } else if (source == getButtonLongYear()) {
                insert("%Y");
            } else if (source == getButtonShortDay2()) {
                insert("%ea");
            } else if (source == getButtonLongDay2()) {
                insert("%eA");
            } else if (source == getButtonDate2()) {
                insert("%ed");
            } else if (source == getButtonShortMonth2()) {
                insert("%eb");
            } else if (source == getButtonLongMonth2()) {
                insert("%eB");
            } else if (source == getButtonMonth2()) {
                insert("%em");
            } else if (source == getButtonShortYear2()) {
                insert("%ey");
            } else if (source == getButtonLongYear2()) {
                insert("%eY");
            }
        } catch (Throwable throwable) {
            PanelWeeksFormat.LOG.error(throwable);
        }
    }

    /**
     * Resets the choice to "No" and refreshes the preview and controls.
     */
    @Override
    public void activate() {
        // Forces "No" each time the page is shown, so weeks are renamed only if the user picks Yes
        // again; when the selection changes, setSelected fires itemStateChanged, which calls no().
        getRadioNo().setSelected(true);
        // The preview is first computed here, because the default text was set before the document
        // listener was registered.
        updateResult();
        updateControls();
    }

    /**
     * Gives notification that an attribute or set of attributes changed.
     * <p>
     * @param documentEvent the document event.
     */
    @Override
    public void changedUpdate(DocumentEvent documentEvent) {
        // not significant
    }

    /**
     * Clears the format field.
     */
    private void clear() {
        // Null empties the field; the resulting document removal reaches removeUpdate and
        // refreshes the preview.
        getFieldFormat().setText(null);
    }

    /**
     * Renames every week with the chosen format when "Yes" is selected.
     */
    @Override
    public void commit() {
        // Only the radio is checked, not whether the format controls are enabled.
        if (getRadioYes().isSelected()) {
            String[] names = getTFData().getWeekNames();
            Date[] dates = getTFData().getWeekDates();
            // Read once, so every week is named with the same pattern; dates must hold at least
            // names.length entries.
            String format = getFormat();
            for (int i = 0; i < names.length; i++) {
                // Writes into the array returned by getWeekNames; the loop index i is passed as n,
                // so %n prints 1 for the first week.
                names[i] = getName(i, dates[i], format);
            }
        }
    }

    /**
     * Converts a given letter preceded by a % to the corresponding format letters used by SimpleDateFormat.
     * Returns the given argument if no specific transformation is required.
     * <p>
     * @param c char
     * @return String
     */
    public static String convert(char c) {
        // Example: 'Y' maps to "yyyy" and 'i' to "w", the week-of-year field. 'H', 'I', 'M' and
        // 'p' map to time fields that have no button and can only be typed by hand. getName
        // handles 'n' and 'e' before calling here.
        switch (c) {
            case 'A':
                return "EEEE";
            case 'a':
                return "EEE";
            case 'b':
                return "MMM";
            case 'B':
                return "MMMM";
            case 'd':
                return "dd";
            case 'H':
                return "kk";
            case 'I':
                return "KK";
            case 'i':
                return "w";
            case 'm':
                return "MM";
            case 'M':
                return "mm";
            case 'p':
                return "a";
            case 'y':
                return "yy";
            case 'Y':
                return "yyyy";

            default:
                // Unmapped characters pass through as a one-character pattern: a non-letter such
                // as '-' prints as itself, while a letter SimpleDateFormat rejects throws
                // IllegalArgumentException, which getName catches.
                return c + "";
        }
    }

    /**
     * Sets the default format.
     */
    private void defaultValues() {
        // Full month name, two-digit day of month and four-digit year, for example "%B %d, %Y"
        // with the day 4 prints the month name, then "04," and the year.
        getFieldFormat().setText("%B %d, %Y");
    }

    /**
     * @return JButton
     */
    private JButton getButtonClear() {
        // Lazy creation: the button is built once on first call and every later call returns the
        // same instance, which makeConnections, no(), yes() and actionPerformed rely on.
        if (null == buttonClear) {
            buttonClear = new JButton();
            buttonClear.setBorder(null);
            buttonClear.setBounds(63, 131, 93, 25);

            setLabel(buttonClear, "WeekFormatClear");
        }

        return buttonClear;
    }

    /**
     * @return JButton
     */
    private JButton getButtonDate() {
        if (null == buttonDate) {
            buttonDate = new JButton();
            buttonDate.setBorder(null);
            // x = 207 here and in buttonDate2 (y = 56) lines the end-of-week code up under the
            // start-of-week code; the other paired getters follow the same scheme.
            buttonDate.setBounds(207, 26, 28, 25);
            buttonDate.setMargin(NOBORDER);

            setLabel(buttonDate, "WeekFormatDate");
        }

        return buttonDate;
    }

    /**
     * @return JButton
     */
    private JButton getButtonDate2() {
        if (null == buttonDate2) {
            buttonDate2 = new JButton();
            buttonDate2.setBorder(null);
            buttonDate2.setBounds(207, 56, 28, 25);
            buttonDate2.setMargin(NOBORDER);

            setLabel(buttonDate2, "WeekFormatDate2");
        }

        return buttonDate2;
    }

    /**
     * @return JButton
     */
    private JButton getButtonDefault() {
        if (null == buttonDefault) {
            buttonDefault = new JButton();
            buttonDefault.setBorder(null);
            buttonDefault.setBounds(63, 158, 93, 25);

            setLabel(buttonDefault, "Default");
        }

        return buttonDefault;
    }

    /**
     * @return JButton
     */
    private JButton getButtonIndexWeek() {
        if (null == buttonIndexWeek) {
            buttonIndexWeek = new JButton();
            buttonIndexWeek.setBorder(null);
            // The index code %i has only a first-row button, so it always formats the start date.
            buttonIndexWeek.setBounds(46, 26, 28, 25);

            setLabel(buttonIndexWeek, "IndexWeek");
        }

        return buttonIndexWeek;
    }

    /**
     * @return JButton
     */
    private JButton getButtonLongDay() {
        if (null == buttonLongDay) {
            buttonLongDay = new JButton();
            buttonLongDay.setBorder(null);
            buttonLongDay.setBounds(146, 26, 59, 25);
            buttonLongDay.setMargin(NOBORDER);

            setLabel(buttonLongDay, "WeekFormatLongDay");
        }

        return buttonLongDay;
    }

    /**
     * @return JButton
     */
    private JButton getButtonLongDay2() {
        if (null == buttonLongDay2) {
            buttonLongDay2 = new JButton();
            buttonLongDay2.setBorder(null);
            buttonLongDay2.setBounds(146, 56, 59, 25);
            buttonLongDay2.setMargin(NOBORDER);

            setLabel(buttonLongDay2, "WeekFormatLongDay2");
        }

        return buttonLongDay2;
    }

    /**
     * @return JButton
     */
    private JButton getButtonLongMonth() {
        if (null == buttonLongMonth) {
            buttonLongMonth = new JButton();
            buttonLongMonth.setBorder(null);
            buttonLongMonth.setBounds(267, 26, 70, 25);
            buttonLongMonth.setMargin(NOBORDER);

            setLabel(buttonLongMonth, "WeekFormatLongMonth");
        }

        return buttonLongMonth;
    }

    /**
     * @return JButton
     */
    private JButton getButtonLongMonth2() {
        if (null == buttonLongMonth2) {
            buttonLongMonth2 = new JButton();
            buttonLongMonth2.setBorder(null);
            buttonLongMonth2.setBounds(267, 56, 70, 25);
            buttonLongMonth2.setMargin(NOBORDER);

            setLabel(buttonLongMonth2, "WeekFormatLongMonth2");
        }

        return buttonLongMonth2;
    }

    /**
     * @return JButton
     */
    private JButton getButtonLongYear() {
        if (null == buttonLongYear) {
            buttonLongYear = new JButton();
            buttonLongYear.setBorder(null);
            buttonLongYear.setBounds(399, 26, 39, 25);
            buttonLongYear.setMargin(NOBORDER);

            setLabel(buttonLongYear, "WeekFormatLongYear");
        }

        return buttonLongYear;
    }

    /**
     * @return JButton
     */
    private JButton getButtonLongYear2() {
        if (null == buttonLongYear2) {
            buttonLongYear2 = new JButton();
            buttonLongYear2.setBorder(null);
            buttonLongYear2.setBounds(399, 56, 39, 25);
            buttonLongYear2.setMargin(NOBORDER);

            setLabel(buttonLongYear2, "WeekFormatLongYear2");
        }

        return buttonLongYear2;
    }

    /**
     * @return JButton
     */
    private JButton getButtonMonth() {
        if (null == buttonMonth) {
            buttonMonth = new JButton();
            buttonMonth.setBorder(null);
            buttonMonth.setBounds(339, 26, 28, 25);
            buttonMonth.setMargin(NOBORDER);

            setLabel(buttonMonth, "WeekFormatMonth");
        }

        return buttonMonth;
    }

    /**
     * @return JButton
     */
    private JButton getButtonMonth2() {
        if (null == buttonMonth2) {
            buttonMonth2 = new JButton();
            buttonMonth2.setBorder(null);
            buttonMonth2.setBounds(339, 56, 28, 25);
            buttonMonth2.setMargin(NOBORDER);

            setLabel(buttonMonth2, "WeekFormatMonth2");
        }

        return buttonMonth2;
    }

    /**
     * @return JButton
     */
    private JButton getButtonNumber() {
        if (null == buttonNumber) {
            buttonNumber = new JButton();
            buttonNumber.setBorder(null);
            // %n is handled in getName as the 1-based week position rather than through
            // SimpleDateFormat.
            buttonNumber.setBounds(76, 26, 28, 25);
            buttonNumber.setMargin(NOBORDER);

            setLabel(buttonNumber, "Number");
        }

        return buttonNumber;
    }

    /**
     * @return JButton
     */
    private JButton getButtonShortDay() {
        if (null == buttonShortDay) {
            buttonShortDay = new JButton();
            buttonShortDay.setBorder(null);
            buttonShortDay.setBounds(106, 26, 38, 25);
            buttonShortDay.setMargin(NOBORDER);

            setLabel(buttonShortDay, "WeekFormatShortDay");
        }

        return buttonShortDay;
    }

    /**
     * @return JButton
     */
    private JButton getButtonShortDay2() {
        if (null == buttonShortDay2) {
            buttonShortDay2 = new JButton();
            buttonShortDay2.setBorder(null);
            buttonShortDay2.setBounds(106, 56, 38, 25);
            buttonShortDay2.setMargin(NOBORDER);

            setLabel(buttonShortDay2, "WeekFormatShortDay2");
        }

        return buttonShortDay2;
    }

    /**
     * @return JButton
     */
    private JButton getButtonShortMonth() {
        if (null == buttonShortMonth) {
            buttonShortMonth = new JButton();
            buttonShortMonth.setBorder(null);
            buttonShortMonth.setBounds(237, 26, 28, 25);
            buttonShortMonth.setMargin(NOBORDER);

            setLabel(buttonShortMonth, "WeekFormatShortMonth");
        }

        return buttonShortMonth;
    }

    /**
     * @return JButton
     */
    private JButton getButtonShortMonth2() {
        if (null == buttonShortMonth2) {
            buttonShortMonth2 = new JButton();
            buttonShortMonth2.setBorder(null);
            buttonShortMonth2.setBounds(237, 56, 28, 25);
            buttonShortMonth2.setMargin(NOBORDER);

            setLabel(buttonShortMonth2, "WeekFormatShortMonth2");
        }

        return buttonShortMonth2;
    }

    /**
     * @return JButton
     */
    private JButton getButtonShortYear() {
        if (null == buttonShortYear) {
            buttonShortYear = new JButton();
            buttonShortYear.setBorder(null);
            buttonShortYear.setBounds(369, 26, 28, 25);
            buttonShortYear.setMargin(NOBORDER);

            setLabel(buttonShortYear, "WeekFormatShortYear");
        }

        return buttonShortYear;
    }

    /**
     * @return JButton
     */
    private JButton getButtonShortYear2() {
        if (null == buttonShortYear2) {
            buttonShortYear2 = new JButton();
            buttonShortYear2.setBorder(null);
            buttonShortYear2.setBounds(369, 56, 28, 25);
            buttonShortYear2.setMargin(NOBORDER);

            setLabel(buttonShortYear2, "WeekFormatShortYear2");
        }

        return buttonShortYear2;
    }

    /**
     * @return JTextField
     */
    private JTextField getFieldFormat() {
        if (null == fieldFormat) {
            // Created lazily so that getFieldFormat, getFormat and insert all work on the one
            // field whose document makeConnections listens to.
            fieldFormat = WizardUtil.getNewField();
            fieldFormat.setBounds(4, 13, 93, 25);
        }

        return fieldFormat;
    }

    /**
     * @return String
     */
    public String getFieldTxtValue() {
        JTextField field = getFieldFormat();

        // Returns the raw pattern with its %-codes, not the formatted preview.
        return field == null ? "" : field.getText();
    }

    /**
     * @return JTextField
     */
    private JTextField getFieldResult() {
        if (null == fieldResult) {
            fieldResult = WizardUtil.getNewField();
            fieldResult.setBounds(146, 13, 93, 25);
            // Read-only preview; the white background keeps it looking like a normal field even
            // though it cannot be edited.
            fieldResult.setEditable(false);
            fieldResult.setBackground(Color.white);
            fieldResult.setForeground(Color.black);
        }

        return fieldResult;
    }

    /**
     * @return String
     */
    private String getFormat() {
        return getFieldFormat().getText();
    }

    /**
     * @return JLabel
     */
    private JLabel getLabelArrow() {
        // Unlike the buttons, labels are built anew on every call and are not kept in fields.
        JLabel labelArrow = new JLabel(get("LabelWeekFormatArrow"));
        labelArrow.setBounds(101, 13, 71, 25);

        return labelArrow;
    }

    /**
     * @return JLabel
     */
    private JLabel getLabelBegin() {
        JLabel labelBegin = new JLabel(get("LabelWeekFormatBegin"));
        // Placed at y = 31 beside the first-row buttons (y = 26); getLabelEnd uses y = 61 for the
        // second row.
        labelBegin.setBounds(4, 31, 45, 15);

        return labelBegin;
    }

    /**
     * @return JTextComponent
     */
    private JTextComponent getLabelDescription() {
        JTextComponent labelSR = WizardUtil.createLabel();
        labelSR.setBounds(166, 22, 295, 25);
        labelSR.setBorder(null);
        setLabel(labelSR, "LabelWeekFormatDescription");

        return labelSR;
    }

    /**
     * @return JLabel
     */
    private JLabel getLabelEnd() {
        JLabel labelEnd = new JLabel(get("LabelWeekFormatEnd"));
        labelEnd.setBounds(4, 61, 45, 15);

        return labelEnd;
    }

    /**
     * @return JLabel
     */
    private JLabel getLabelFormat() {
        JLabel labelFormat = new JLabel(get("LabelFormat"));
        labelFormat.setBounds(164, 108, 93, 15);

        return labelFormat;
    }

    /**
     * @return JLabel
     */
    private JLabel getLabelResult() {
        JLabel labelResult = new JLabel(get("LabelWeekFormatResult"));
        labelResult.setBounds(307, 108, 93, 15);

        return labelResult;
    }

    /**
     * Builds a week name from the format; "%e" applies the next code to the last day of the week.
     *
     * @param n int
     * @param d Date
     * @param s String
     * @return String
     */
    private String getName(int n, Date d, String s) {
        // A new formatter per call uses the default locale, so month and day names follow the
        // platform language.
        SimpleDateFormat sdf = new SimpleDateFormat();
        // Formatting in UTC keeps the output independent of the local zone, matching the UTC
        // calendar that updateResult builds.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        StringBuffer buffer = new StringBuffer();
        // replace is set after a lone '%' and means the next character is a code; modifier is set
        // by "%e" and means the next code uses the end-of-week date.
        boolean modifier = false, replace = false;
        String transform;

        int max = s.length();
        for (int j = 0; j < max; j++) {
            char c = s.charAt(j);

            if ('%' == c) {
                // "%%" emits a literal percent sign and ends the code.
                if (replace) {
                    buffer.append(c);
                    replace = false;
                } else {
                    replace = true;
                }
            } else if (replace) {
                // Trace for "%i-%ed": 'i' becomes pattern "w" (week of year), '-' is copied, then
                // 'e' sets modifier and 'd' formats d plus getLastDay days; if d is the 4th and
                // getLastDay returns 6, it prints "10".
                if ('e' == c) {
                    modifier = true;
                } else {
                    if ('n' == c) {
                        // n + 1 makes the week position 1-based: the first week prints 1.
                        buffer.append(n + 1);
                    } else {
                        transform = convert(c);
                        try {
                            if (modifier) {
                                // Uses the formatter's own UTC calendar to compute the shifted
                                // date, so the shift is done in the same zone as the output.
                                Calendar calendar = sdf.getCalendar();
                                calendar.setTime(d);
                                calendar.add(Calendar.DATE, getTFData().getLastDay());
                                sdf.applyPattern(transform);
                                buffer.append(sdf.format(calendar.getTime()));
                            } else {
                                sdf.applyPattern(transform);
                                buffer.append(sdf.format(d));
                            }
                        } catch (IllegalArgumentException e) {
                            buffer.append(c);
                        }
                    }
                    // Both flags are cleared after any code, so %e applies to exactly one code; a
                    // trailing "%" or "%e" at the end of the pattern prints nothing.
                    modifier = false;
                    replace = false;
                }
            } else {
                buffer.append(c);
            }
        }

        return buffer.toString();
    }

    /**
     * @return JPanel
     */
    public JPanel getPanelBorder() {
        // Each call builds a new panel with new labels but reuses the lazily created buttons and
        // fields; AWT moves an added component to its newest container.
        JPanel panelBorder = new JPanel();
        // Null layout, so the setBounds coordinates on each child give the final positions.
        panelBorder.setLayout(null);
        panelBorder.setBorder(BorderFactory.createEtchedBorder());
        panelBorder.setBounds(160, 128, 451, 201);
        panelBorder.setOpaque(false);

        panelBorder.add(getLabelBegin());
        panelBorder.add(getLabelEnd());

        panelBorder.add(getButtonClear());
        panelBorder.add(getButtonDefault());

        panelBorder.add(getButtonIndexWeek());
        panelBorder.add(getButtonNumber());
        panelBorder.add(getButtonShortDay());
        panelBorder.add(getButtonLongDay());
        panelBorder.add(getButtonDate());
        panelBorder.add(getButtonShortMonth());
        panelBorder.add(getButtonLongMonth());
        panelBorder.add(getButtonMonth());
        panelBorder.add(getButtonShortYear());
        panelBorder.add(getButtonLongYear());

        panelBorder.add(getButtonShortDay2());
        panelBorder.add(getButtonLongDay2());
        panelBorder.add(getButtonDate2());
        panelBorder.add(getButtonShortMonth2());
        panelBorder.add(getButtonLongMonth2());
        panelBorder.add(getButtonMonth2());
        panelBorder.add(getButtonShortYear2());
        panelBorder.add(getButtonLongYear2());

        // Format field, arrow and preview sit in their own bordered sub-panel beneath the two code
        // rows.
        panelBorder.add(getPanelFields());

        panelBorder.add(getLabelFormat());
        panelBorder.add(getLabelResult());

        return panelBorder;
    }

    /**
     * @return JPanel
     */
    private JPanel getPanelFields() {
        JPanel panelFields = new JPanel();
        panelFields.setLayout(null);
        panelFields.setBorder(BorderFactory.createEtchedBorder());
        panelFields.setBounds(160, 131, 255, 52);
        panelFields.setOpaque(false);

        // Preview on the right (x = 146), format field on the left (x = 4), arrow label between
        // them (x = 101).
        panelFields.add(getFieldResult());
        panelFields.add(getFieldFormat());
        panelFields.add(getLabelArrow());

        return panelFields;
    }

    /**
     * @return JRadioButton
     */
    private JRadioButton getRadioNo() {
        if (null == radioNo) {
            radioNo = new JRadioButton();
            radioNo.setBounds(315, 88, 55, 16);
            radioNo.setOpaque(false);

            setLabel(radioNo, "No");
        }

        return radioNo;
    }

    /**
     * @return JRadioButton
     */
    private JRadioButton getRadioYes() {
        if (null == radioYes) {
            radioYes = new JRadioButton();
            radioYes.setBounds(206, 88, 55, 16);
            radioYes.setOpaque(false);

            setLabel(radioYes, "Yes");
        }

        return radioYes;
    }

    /**
     * Initializes the components used by the panel.
     */
    private void initialize() {
        // Absolute positioning, which every setBounds call in this page depends on.
        setLayout(null);

        add(getLabelDescription());
        add(getRadioYes());
        add(getRadioNo());
        add(getPanelBorder());

        // Neither radio starts selected; activate selects No.
        ButtonGroup radioGroup = new ButtonGroup();
        radioGroup.add(getRadioYes());
        radioGroup.add(getRadioNo());

        // Runs before makeConnections, so setting the default text does not yet trigger
        // updateResult.
        defaultValues();

        makeConnections();
    }

    /**
     * Inserts a format code followed by a space at the caret.
     *
     * @param text String
     */
    private void insert(String text) {
        // replaceSelection overwrites any selected text, or inserts at the caret when nothing is
        // selected; the trailing space separates codes, so clicking long month then date gives "%B
        // %d ".
        getFieldFormat().replaceSelection(text + " ");
        // Returns focus to the field after a button click so the caret stays put for the next
        // inserted code.
        getFieldFormat().grabFocus();
    }

    /**
     * Gives notification that there was an insert into the document.
     * <p>
     * @param documentEvent the document event.
     */
    @Override
    public void insertUpdate(DocumentEvent documentEvent) {
        updateResult();
    }

    /**
     * Invoked when an item has been selected or deselected.
     * The code written for this method performs the operations
     * that need to occur when an item is selected (or deselected).
     */
    @Override
    public void itemStateChanged(ItemEvent itemEvent) {
        try {
            // The cast holds because only the two radios register this listener.
            JRadioButton checkBox = (JRadioButton) itemEvent.getSource();

            // A click fires a deselect event for the old radio and a select event for the new one;
            // only the select event acts.
            if (!checkBox.isSelected()) {
                return;
            }

            if (checkBox == getRadioYes()) {
                yes();
            } else if (checkBox == getRadioNo()) {
                no();
            }
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * Registers the listeners on the components.
     */
    private void makeConnections() {
        getButtonIndexWeek().addActionListener(this);
        getButtonNumber().addActionListener(this);
        getButtonShortDay().addActionListener(this);
        getButtonLongDay().addActionListener(this);
        getButtonDate().addActionListener(this);
        getButtonShortMonth().addActionListener(this);
        getButtonLongMonth().addActionListener(this);
        getButtonMonth().addActionListener(this);
        getButtonShortYear().addActionListener(this);
        getButtonLongYear().addActionListener(this);

        getButtonShortDay2().addActionListener(this);
        getButtonLongDay2().addActionListener(this);
        getButtonDate2().addActionListener(this);
        getButtonShortMonth2().addActionListener(this);
        getButtonLongMonth2().addActionListener(this);
        getButtonMonth2().addActionListener(this);
        getButtonShortYear2().addActionListener(this);
        getButtonLongYear2().addActionListener(this);

        getButtonClear().addActionListener(this);
        getButtonDefault().addActionListener(this);

        // Listening to the document, not to actions, makes typing, button inserts, clear and
        // default all refresh the preview.
        getFieldFormat().getDocument().addDocumentListener(this);

        getRadioYes().addItemListener(this);
        getRadioNo().addItemListener(this);
    }

    /**
     * Disables the format controls.
     */
    private void no() {
        // Disabling the buttons and the field means no code can be inserted while No is selected;
        // the existing text is kept for a later Yes.
        getButtonIndexWeek().setEnabled(false);
        getButtonNumber().setEnabled(false);
        getButtonShortDay().setEnabled(false);
        getButtonLongDay().setEnabled(false);
        getButtonDate().setEnabled(false);
        getButtonShortMonth().setEnabled(false);
        getButtonLongMonth().setEnabled(false);
        getButtonMonth().setEnabled(false);
        getButtonShortYear().setEnabled(false);
        getButtonLongYear().setEnabled(false);

        getButtonShortDay2().setEnabled(false);
        getButtonLongDay2().setEnabled(false);
        getButtonDate2().setEnabled(false);
        getButtonShortMonth2().setEnabled(false);
        getButtonLongMonth2().setEnabled(false);
        getButtonMonth2().setEnabled(false);
        getButtonShortYear2().setEnabled(false);
        getButtonLongYear2().setEnabled(false);

        getFieldFormat().setEnabled(false);
        getFieldResult().setEnabled(false);

        getButtonClear().setEnabled(false);
        getButtonDefault().setEnabled(false);
    }

    /**
     * Gives notification that a portion of the document has been removed.
     * <p>
     * @param documentEvent the document event.
     */
    @Override
    public void removeUpdate(DocumentEvent documentEvent) {
        // Removals refresh the preview the same way insertions do; setText on non-empty text
        // causes both a removal and an insert, so the preview is computed twice.
        insertUpdate(documentEvent);
    }

    /**
     * enable or disable swing controls.
     */
    private void updateControls() {
        // canModify only decides whether the radios can be used; the format controls keep whatever
        // state yes() or no() last set.
        boolean edit = getTFData().canModify();

        enable(getRadioYes(), edit);
        enable(getRadioNo(), edit);
    }

    /**
     * Shows the format applied to the Monday of the current week.
     */
    private void updateResult() {
        // UTC matches the zone getName formats in, so the previewed day is the one the calendar
        // computed.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(new Date());
        // Moves to the Monday of the current calendar week, whose boundaries follow the calendar's
        // first day of week. The time of day is kept, so a hand-typed %H or %M shows the current
        // time.
        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        // Index 0 makes %n preview as 1, the value the first week receives in commit.
        getFieldResult().setText(getName(0, c.getTime(), getFormat()));
    }

    /**
     * Enables the format controls.
     */
    private void yes() {
        // Goes through the inherited enable helper, as updateControls does, rather than calling
        // setEnabled directly as no() does.
        enable(getButtonIndexWeek(), true);
        enable(getButtonNumber(), true);
        enable(getButtonShortDay(), true);
        enable(getButtonLongDay(), true);
        enable(getButtonDate(), true);
        enable(getButtonShortMonth(), true);
        enable(getButtonLongMonth(), true);
        enable(getButtonMonth(), true);
        enable(getButtonShortYear(), true);
        enable(getButtonLongYear(), true);

        enable(getButtonShortDay2(), true);
        enable(getButtonLongDay2(), true);
        enable(getButtonDate2(), true);
        enable(getButtonShortMonth2(), true);
        enable(getButtonLongMonth2(), true);
        enable(getButtonMonth2(), true);
        enable(getButtonShortYear2(), true);
        enable(getButtonLongYear2(), true);

        enable(getFieldFormat(), true);
        // The preview field is enabled too, even though it stays read-only.
        enable(getFieldResult(), true);

        enable(getButtonClear(), true);
        enable(getButtonDefault(), true);
    }
}
