/*
 * Arrow button that shows a date as long-format UTC text and pops a date picker right under
 * itself. It listens both to its own clicks and to the picker. A click seeds the picker with the
 * current date and shows the popup. A picker action with command DATE hides the popup, stores the
 * picked date and fires a DATE property change. The mouse-press handler records whether the popup
 * was already open, so the click that follows does not reopen it. The picker and the popup are
 * both created on first use.
 */
package com.zalmelin.widgets;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;

public class ButtonDate extends ButtonArrow implements ActionListener, MouseListener {
	private static final long serialVersionUID = 520L;
	private final DateFormat dateformat = DateFormat.getDateInstance(DateFormat.LONG);
	private DatePicker datePicker;
	private JPopupMenu popup;
	private Date date;
	private boolean doNotShow;
	private boolean isItalic;

	/**
	 * Constructors
	 */
	public ButtonDate() {
		this(new Date());
	}

	public ButtonDate(final Date date) {
		super();

		// The date text is formatted in UTC rather than in the default time zone.
		dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));

		initialize();
		setDate(date);
	}

	/**
	 * Events
	 */

	/* ActionListener */
	public void actionPerformed(final ActionEvent ae) {
		Object source = ae.getSource();

		if (source == this) {
			// The flag is consumed once, so the next click after this one opens the popup again.
			if (!doNotShow) {
				// A zero or negative time counts as undefined, the same rule setDate uses for its
				// text, and then today is offered instead.
				if (null != getDate() && getDate().getTime() > 0) {
					getDatePicker().setDate(getDate());
				} else {
					getDatePicker().setDate(new Date());
				}
				getPopup().show(this, 0, getSize().height);
			} else doNotShow = false;
		} else if (source == getDatePicker()) {
			// The old value is kept before setDate runs so the property change can carry it.
			Date date = getDate();

			if (ae.getActionCommand() == "DATE") {
				getPopup().setVisible(false);
				setDate(getDatePicker().getDate());
				firePropertyChange("DATE", date, getDate());
			}
		}
	}

	/**
	 * Getters
	 */
	public Date getDate() {
		return date;
	}

	private DatePicker getDatePicker() {
		if (null == datePicker) {
			datePicker = new DatePicker();
			datePicker.addActionListener(this);
			datePicker.setBorder(new CompoundBorder(BorderFactory
				.createEmptyBorder(3, 3, 3, 3), BorderFactory
				.createEtchedBorder()));
		}

		return datePicker;
	}

	private JPopupMenu getPopup() {
		if (null == popup) {
			popup = new JPopupMenu();
			popup.add(getDatePicker());
		}

		return popup;
	}

	private void initialize() {
		setPreferredSize(new Dimension(250, 25));
		setFocusPainted(false);
		setMargin(new Insets(1, 1, 1, 1));
		setHorizontalTextPosition(SwingConstants.LEFT);

		addActionListener(this);
		addMouseListener(this);
	}

	/**
	 * MouseListener
	 */
	public void mouseClicked(final MouseEvent me) {
	}

	public void mouseEntered(final MouseEvent me) {
	}

	public void mouseExited(final MouseEvent me) {
	}

	public void mousePressed(final MouseEvent me) {
		doNotShow = getPopup().isVisible();
	}

	public void mouseReleased(final MouseEvent me) {
	}

	/**
	 * Setters
	 */
	public void setDate(final Date date) {
		this.date = date;

		// A null date, or one at or before the epoch, shows the localized type.undefined keyword
		// instead of a formatted date.
		String text =
			(null != date && date.getTime() > 0) ? dateformat.format(date)
			: Context.getContext().get("type.undefined");

		setText(text);
		setToolTipText(text);
		// This tests the field rather than calling getPopup, so setting a date never creates the
		// popup; an open popup is kept in step with the new date.
		if ((null != popup) && getPopup().isVisible()) {
			getDatePicker().setDate(date);
		}
	}

	public void setItalic(final boolean italic) {
		if (italic != isItalic) {
			isItalic = italic;
			setFont(isItalic ? DefaultFonts.italicDialogFont
				: DefaultFonts.plainDialogFont);
			repaint();
		}
	}

	public Date[] getDates() {
		return getDatePicker().getDates();
	}

	public boolean isValidDate() {
		return getDatePicker().isValidDate();
	}

	public void setEnabled(final boolean[] enabled) {
		getDatePicker().setEnabled(enabled);
	}
}
