/*
 * A Swing month calendar panel. It has a top bar with previous and next arrow buttons around a
 * month-and-year label, a row of weekday abbreviations, and a fixed grid of day buttons. One UTC
 * Calendar holds the shown month and day: setDate and the arrow buttons move it and call refresh,
 * which relabels the grid and highlights the calendar's day. A click on a day button selects it,
 * and every click is passed on to registered ActionListeners with command DATE or MONTH. getDate
 * and getDates read day numbers back from button text and write them into the same calendar.
 */
package com.zalmelin.widgets;

import com.zalmelin.piano.ButtonArrow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

@SuppressWarnings(value = { "SE_BAD_FIELD" })
public final class DatePicker extends JPanel implements ActionListener
{
    private static final long serialVersionUID = 520L;

    public final static String DATE = "DATE";
    public final static String MONTH = "MONTH";

    // Shared by refresh, changeMonth, getDate and getDates; the getters overwrite its day of month
    // as a side effect, so after getDates it holds the last numbered cell's day.
    private Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    private JLabel labelMonth;
    private JButton buttonLeft;
    private JButton buttonRight;
    private JPanel panelDates;
    // The same look-and-feel colour also paints the top bar background in getPanelTop.
    private final Color selectionColor = UIManager.getColor("ScrollBar.thumb");
    // Day button currently highlighted; null only until the first refresh, which always selects
    // the button for the calendar's day.
    private JButton selection;

    public DatePicker()
    {
        this(new Date());
    }

    public DatePicker(Date date)
    {
        // The panels must exist before setDate, because refresh fills the label and the day
        // buttons obtained from the lazy getters.
        initialize();
        setDate(date);
    }

    // Only the arrow buttons and the day buttons register this listener, so any other source is
    // treated as a day button; disabled blank cells never fire, and exceptions are printed rather
    // than propagated.
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            Object object = e.getSource();
            if (object == getButtonLeft())
            {
                changeMonth(false);
                fireActionPerformed(e, false);
            }
            else if (object == getButtonRight())
            {
                changeMonth(true);
                fireActionPerformed(e, false);
            }
            else
            {
                select((JButton) object);
                fireActionPerformed(e, true);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    public void addActionListener(ActionListener listener)
    {
        listenerList.add(ActionListener.class, listener);
    }

    private void changeMonth(boolean next)
    {
        // Calendar.add clamps the day, so a 31st moved into a 30-day month lands on the 30th; the
        // next line then resets to the 1st, so refresh always selects day 1 after a month change.
        calendar.add(Calendar.MONTH, next ? 1 : -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        refresh();
    }

    // Walks the listener array from its end in (class, listener) pairs and builds one event
    // lazily, only if an ActionListener is present, with this picker as source and the original
    // modifiers kept.
    protected void fireActionPerformed(ActionEvent e, boolean isDate)
    {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        ActionEvent event = null;
        // Process the listeners last to first, notifying those that are interested in this
        // event
        for (int i = listeners.length - 2; i >= 0; i -= 2)
        {
            if (listeners[i] == ActionListener.class)
            {
                if (null == event)
                {
                    event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, isDate ? DATE : MONTH, e.getModifiers());
                }

                ((ActionListener) listeners[i + 1]).actionPerformed(event);
            }
        }
    }

    private JButton getButtonLeft()
    {
        if (null == buttonLeft)
        {
            buttonLeft = new ButtonArrow(15, 15, SwingConstants.WEST);
            buttonLeft.setAlignmentY(.5F);
            buttonLeft.setBorderPainted(false);
            buttonLeft.setOpaque(false);
            buttonLeft.addActionListener(this);
        }

        return buttonLeft;
    }

    private JButton getButtonRight()
    {
        if (null == buttonRight)
        {
            buttonRight = new ButtonArrow(15, 15, SwingConstants.EAST);
            buttonRight.setAlignmentY(.5F);
            buttonRight.setBorderPainted(false);
            buttonRight.setOpaque(false);
            buttonRight.addActionListener(this);
        }

        return buttonRight;
    }

    // A selection alone is not enough: setEnabled(boolean[]) can disable the selected cell, which
    // makes this false.
    public boolean isValidDate()
    {
        if (null != selection)
        {
            return selection.isEnabled();
        }

        return false;
    }

    public Date getDate()
    {
        if (null != selection)
        {
            // Day buttons carry their day number as text, so parsing it gives the day of the shown
            // month.
            int date = Integer.parseInt(selection.getText());
            calendar.set(Calendar.DAY_OF_MONTH, date);

            return calendar.getTime();
        }

        return null;
    }

    // Returns one entry per grid cell in grid order, null for blank cells, so index i here matches
    // index i in setEnabled(boolean[]); each Date keeps the calendar's time of day.
    public Date[] getDates()
    {
        Component[] components = getPanelDates().getComponents();
        final int length = components.length;
        Date[] dates = new Date[length];

        for (int i = 0; i < length; i++)
        {
            String text = ((JButton) components[i]).getText();
            if ((null != text) && (0 != text.length()))
            {
                int date = Integer.parseInt(text);
                calendar.set(Calendar.DAY_OF_MONTH, date);

                dates[i] = calendar.getTime();
            }
            else
            {
                dates[i] = null;
            }
        }

        return dates;
    }

    private JLabel getLabelMonth()
    {
        if (null == labelMonth)
        {
            labelMonth = new JLabel();
            labelMonth.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
            labelMonth.setAlignmentY(0.5F);
            labelMonth.setHorizontalAlignment(SwingConstants.CENTER);
        }

        return labelMonth;
    }

    private JPanel getPanelDates()
    {
        if (null == panelDates)
        {
            panelDates = new JPanel();

            int startDay = calendar.getMinimum(Calendar.DAY_OF_MONTH);
            int endDay = calendar.getMaximum(Calendar.DAY_OF_MONTH);
            int dayOfWeekMax = calendar.getMaximum(Calendar.DAY_OF_WEEK);

            // NumberOfRows
            int nbRows = (endDay + dayOfWeekMax + dayOfWeekMax - 1) / dayOfWeekMax;

            panelDates.setLayout(new GridLayout(nbRows, dayOfWeekMax));

            Font font = new Font("dialog", Font.PLAIN, 11);

            int i = startDay;
            // Runs from the minimum day (1) through rows times columns inclusive, creating exactly
            // 42 buttons in the example above.
            for (int max = dayOfWeekMax * nbRows; i <= max; i++)
            {
                JButton button = new JButton();
                button.setFont(font);
                button.setFocusPainted(false);
                button.addActionListener(this);
                button.setBorder(BorderFactory.createLoweredBevelBorder());
                if (selection == button)
                {
                    button.setBackground(selectionColor);
                    button.setSelected(true);
                }
                else
                {
                    button.setBackground(Color.white);
                    button.setSelected(false);
                }

                panelDates.add(button);
            }
        }

        return panelDates;
    }

    /**
     * Crée un JPanel contenant :
     * <p>
     *
     * <pre>
     * +------------+
     * | Lun  Mar...|
     * |            |
     * |            |
     * +------------+
     * </pre>
     */
    private JPanel getPanelDays()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        DateFormatSymbols dateformatsymbols = dateFormat.getDateFormatSymbols();
        // The weekday array is indexed by Calendar day constants from 1 upward, with an unused
        // slot 0, which is why the loop starts at 1 and wraps back to 1.
        String arr[] = dateformatsymbols.getWeekdays();
        int nbCar = 3; // 3 caracters per day
        // Starting at the locale's first day of week puts the headings in the same column order
        // that refresh uses for day offsets; with Monday first, the labels run Monday to Saturday,
        // then Sunday.
        int i = calendar.getFirstDayOfWeek();
        int max = arr.length;
        JPanel panel = new JPanel();
        panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 15));
        // Because the row count is nonzero, GridLayout derives the columns from the seven labels,
        // so the array length passed here adds no empty column.
        panel.setLayout(new GridLayout(1, max));
        for (int j = 1; j < max; j++)
        {
            String pref = arr[i].substring(0, nbCar);
            JLabel label = new JLabel(pref, SwingConstants.CENTER);
            panel.add(label);

            i++;
            if (i < max)
                continue;
            i = 1;
        }

        return panel;
    }

    /**
     * Crée un JPanel contenant :
     * <p>
     *
     * <pre>
     * +-------------------+
     * |<-- (titre mois)-->|
     * +-------------------+
     * </pre>
     */
    private JPanel getPanelTop()
    {
        JPanel panel = new JPanel();
        panel.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalStrut(5));
        panel.add(getButtonLeft());
        panel.add(getLabelMonth());
        panel.add(getButtonRight());
        panel.add(Box.createHorizontalStrut(5));
        panel.setBackground(UIManager.getColor("ScrollBar.thumb"));

        return panel;
    }

    private void initialize()
    {
        setPreferredSize(new Dimension(200, 200));
        setMinimumSize(new Dimension(150, 150));
        // Stacks top bar, weekday headings and day grid vertically, with small struts between
        // them.
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(Box.createVerticalStrut(1));
        add(getPanelTop());
        add(Box.createVerticalStrut(5));
        add(getPanelDays());
        add(Box.createVerticalStrut(5));
        add(getPanelDates());
    }

    private void refresh()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat();
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        DateFormatSymbols dfsymboles = dateFormat.getDateFormatSymbols();
        // Month name in the default locale followed by the year number.
        String title = dfsymboles.getMonths()[m] + " " + y;
        getLabelMonth().setText(title);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Column of the 1st in the grid: with Monday as first day (2) and the 1st on a Sunday (1),
        // 1 - 2 = -1, plus 7 gives 6, the seventh column.
        int dateBegin = calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek();
        if (dateBegin < 0)
        {
            dateBegin += calendar.getMaximum(Calendar.DAY_OF_WEEK);
        }

        // Finds the month length by stepping to the 1st of next month and back one day: for a
        // 30-day month this yields 30.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int dateEnd = calendar.get(Calendar.DAY_OF_MONTH);

        // Undoes the two steps above, returning to the 1st of the shown month, then restores the
        // original day d, which is valid because d cannot exceed that month's length.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, d);

        int dayOfMonth = 1;
        Component[] comp = getPanelDates().getComponents();
        for (int i = 0, max = comp.length; i < max; i++)
        {
            JButton button = (JButton) comp[i];

            // Cells before the offset and after the last day become blank and disabled; getDates
            // maps these to null.
            if ((i < dateBegin) || (dayOfMonth > dateEnd))
            {
                button.setText(null);
                button.setEnabled(false);
            }
            else
            {
                String day = Integer.toString(dayOfMonth);
                button.setText(day);
                button.setEnabled(true);
                if (dayOfMonth == d)
                {
                    select(button);
                }

                dayOfMonth++;
            }
        }
    }

    public void removeActionListener(ActionListener listener)
    {
        listenerList.remove(ActionListener.class, listener);
    }

    // An overload taking a per-cell flag array, indexed like getDates by grid position rather than
    // by day number. Blank cells and cells beyond the array are always disabled, a null array
    // changes nothing, and the next refresh enables every numbered day again.
    public void setEnabled(boolean[] validDates)
    {
        if (null != validDates)
        {
            Component[] components = getPanelDates().getComponents();
            for (int i = 0, max = components.length; i < max; i++)
            {
                JButton button = (JButton) components[i];
                String text = button.getText();
                if ((null != text) && (0 != text.length()))
                {
                    if (i < validDates.length)
                    {
                        button.setEnabled(validDates[i]);
                    }
                    else
                    {
                        // If there are more case than necessary :-/
                        button.setEnabled(false);
                    }
                }
                else
                {
                    button.setEnabled(false);
                }
            }
        }
    }

    // Restores the previous button to white before highlighting the new one, so at most one button
    // shows the selection colour.
    private void select(JButton button)
    {
        if (null != selection)
        {
            selection.setBackground(Color.white);
            selection.setSelected(false);
        }

        selection = button;

        selection.setBackground(selectionColor);
        selection.setSelected(true);
    }

    public void setDate(Date date)
    {
        // A null date shows the current time instead.
        if (null == date)
        {
            calendar.setTime(new Date());
        }
        else
        {
            calendar.setTime(date);
        }

        refresh();
    }
}
