package com.zalmelin.gui;

import com.zalmelin.list.DoubleClickListener;
import com.zalmelin.widgets.Context;
import com.zalmelin.widgets.DialogVerify;
import com.zalmelin.widgets.IntegerTextField;
import com.zalmelin.widgets.LabelIcon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * To emulate a spinner on AWT machine (newest java machine have this component).
 * A spinner is a media to select and display a number that can be managed with 2 arrows.
 */
public class MySpin extends JComponent implements MouseListener, DoubleClickListener
{
	/**
	 * Serial Id.
	 */
	private static final long serialVersionUID = 520L;

	/**
	 * Action.
	 */
	public static final String ACTION_SPIN = "ACTION_SPIN";

	/**
	 * Current value.
	 */
	private int currentValue = -1;

	/**
	 * Max value.
	 */
	private int max;

	/**
	 * Min value.
	 */
	private int min;

	/**
	 * Is the component enabled.
	 */
	private boolean isEnabled;

	/**
	 * Width of the component.
	 */
	private int _iWidth;

	/**
	 * Left button.
	 */
	private LabelIcon bMoins = null;

	/**
	 * Right button.
	 */
	private LabelIcon bPlus = null;

	/**
	 * Middle field.
	 */
	private JTextField textField = null;

	/**
	 * Step value.
	 */
	private int step = 1;

	/**
	 * Spinner is a field with 2 arrows (up and down).<br>
	 * This is made to emulate a spinner in case of java machine without the editing field.
	 */
	public MySpin()
	{
		// Defaults to value 0, range 0 to 10, step 1 and width 40.
		this(0);
	}

	/**
	 * Spinner is a field with 2 arrows (up and down).<br>
	 * This is made to emulate a spinner in case of java machine without the editing field.
	 *
	 * @param value Start value
	 */
	public MySpin(final int value)
	{
		this(value, 0, 10);
	}

	/**
	 * Spinner is a field with 2 arrows (up and down).<br>
	 * This is made to emulate a spinner in case of java machine without the editing field.
	 *
	 * @param value Start value
	 * @param min   Min value
	 * @param max   Max value
	 */
	public MySpin(final int value, final int min, final int max)
	{
		super();

		this.min = min;
		this.max = max;

		// initialize must come before setValue, because setInternalValue writes into the text
		// field that initialize creates.
		initialize(40);
		setValue(value);
	}

	/**
	 * Spinner is a field with 2 arrows (up and down).<br>
	 * This is made to emulate a spinner in case of java machine without the editing field.
	 *
	 * @param value Start value
	 * @param min   Min value
	 * @param max   Max value
	 * @param step  Step
	 */
	public MySpin(final int value, final int min, final int max, final int step)
	{
		super();

		this.min = min;
		this.max = max;

		// A step of 0 is stored as 1.
		this.setStep(step);

		initialize(40);
		setValue(value);
	}

	/**
	 * Spinner is a field with 2 arrows (up and down).<br>
	 * This is made to emulate a spinner in case of java machine without the editing field.
	 *
	 * @param value Start value
	 * @param min   Min value
	 * @param max   Max value
	 * @param step  Step
	 * @param l     Width
	 */
	public MySpin(final int value, final int min, final int max, final int step, final int l)
	{
		super();

		this.min = min;
		this.max = max;

		this.setStep(step);

		initialize(l);
		setValue(value);
	}

	/**
	 * Spinner is a field with 2 arrows (up and down).<br>
	 * This is made to emulate a spinner in case of java machine without the editing field.
	 *
	 * @param value Start value
	 * @param min   Min value
	 * @param max   Max value
	 * @param l     length
	 * @param b     Boolean
	 */
	public MySpin(final int value, final int min, final int max, final int l, final boolean b)
	{
		super();

		this.min = min;
		this.max = max;

		// This constructor keeps the default step of 1.
		initialize(l);
		setValue(value);
	}

	/**
	 * Add an action listener.
	 *
	 * @param l Listener
	 */
	public void addActionListener(ActionListener l)
	{
		listenerList.add(ActionListener.class, l);
	}

	/**
	 * Fire action.
	 *
	 * @param e      Event
	 * @param action Action
	 */
	protected void fireActionPerformed(final ActionEvent e,
									   final String action)
	{
		// NO FIRE IF NOT ENABLED
		if (!isEnabled())
		{
			return;
		}

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();

		// Process the listeners last to first, notifying
		// those that are interested in this event
		ActionEvent evt = null;

		// The listener list stores class and listener pairs, so the loop walks by two from the
		// end. One event is created lazily and shared by every ActionListener.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ActionListener.class)
			{
				if (null == evt)
				{
					evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, action, e.getModifiers());
				}

				((ActionListener) listeners[i + 1]).actionPerformed(evt);
			}
		}
	}

	/**
	 * Set left arrow info.
	 *
	 * @return arrow
	 */
	private LabelIcon getbMoins()
	{
		if (bMoins == null)
		{
			bMoins = new LabelIcon(7);

			Dimension d = new Dimension(15, 25);

			bMoins.setPreferredSize(d);
			bMoins.setMinimumSize(d);
			bMoins.setMaximumSize(d);
			bMoins.setOpaque(false);
		}

		return bMoins;
	}

	/**
	 * Set right arrow info.
	 *
	 * @return arrow
	 */
	private LabelIcon getbPlus()
	{
		if (bPlus == null)
		{
			bPlus = new LabelIcon(3);

			Dimension d = new Dimension(15, 25);

			bPlus.setPreferredSize(d);
			bPlus.setMinimumSize(d);
			bPlus.setMaximumSize(d);
			bPlus.setOpaque(false);
		}

		return bPlus;
	}

	/**
	 * Return the max value.
	 *
	 * @return max value
	 */
	public int getMaxValue()
	{
		return max;
	}

	/**
	 * Return min value.
	 *
	 * @return min value
	 */
	public int getMinValue()
	{
		return min;
	}

	/**
	 * Return step.
	 *
	 * @return step
	 */
	public int getStep()
	{
		return step;
	}

	/**
	 * Set middle field info.
	 *
	 * @return middle field
	 */
	public JTextField gettextField()
	{
		if (textField == null)
		{
			textField = new JTextField();
			textField.setHorizontalAlignment(SwingConstants.CENTER);
			textField.setOpaque(false);
			textField.setEditable(false);
			textField.setEnabled(true);
			textField.setPreferredSize(new Dimension(_iWidth, 15));
			textField.setMaximumSize(new Dimension(_iWidth, 15));

			FontMetrics fm = textField.getFontMetrics(textField.getFont());
			// The field height follows the font. For example, a font height of 16 gives 18 pixels.
			// The width is fixed to _iWidth.
			int s = fm.getHeight() + 2;
			Dimension d = new Dimension(_iWidth, s);
			d.width = _iWidth;
			textField.setPreferredSize(d);
			textField.setMaximumSize(d);
		}

		return textField;
	}

	/**
	 * Return value of the spinner.
	 *
	 * @return value
	 */
	public int getValue()
	{
		return currentValue;
	}

	/**
	 * Initialize the component size.
	 *
	 * @param l Width
	 */
	private void initialize(final int l)
	{

		_iWidth = l;

		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		Component g = Box.createHorizontalGlue();

		add(g);
		add(getbMoins());
		add(gettextField());
		add(getbPlus());

		g = Box.createHorizontalGlue();

		add(g);

		getbMoins().addMouseListener(this);
		getbPlus().addMouseListener(this);
		gettextField().addMouseListener(this);

		// The spinner itself handles double clicks on the value field.
		enableDoubleClickForTextField(this);

		isEnabled = true;

		// Minimum, maximum and preferred size are the same, so BoxLayout never stretches the
		// spinner. For example, a field of 18 gives a height of 29.
		Dimension d = new Dimension(_iWidth, gettextField().getPreferredSize().height + 11);

		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
	}

	/**
	 * Mouse click.
	 *
	 * @param e Event
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(final MouseEvent e)
	{
	}

	/**
	 * Mouse entered.
	 *
	 * @param e Event
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(final MouseEvent e)
	{
	}

	/**
	 * Mouse exited.
	 *
	 * @param e Event
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(final MouseEvent e)
	{
	}

	/**
	 * Button pressed, change value.
	 *
	 * @param e Event.
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(final MouseEvent e)
	{
		Object o = e.getSource();

		if (!isEnabled())
		{
			return;
		}

		// Pressing the value field fires the action without changing the value.
		if (gettextField() == o)
		{
			fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_SPIN, e
				.getModifiers()), ACTION_SPIN);

			return;
		}

		((LabelIcon) o).setPressed(true);

		int v = 0;

		if (getbMoins() == o)
		{
			v = -step;
		}
		else
		{
			v = step;
		}

		int value = getValue();

		// The action fires only if the value really changed. For example, a press at the upper
		// bound changes nothing and fires nothing.
		setInternalValue(getValue() + v);

		if (value != getValue())
		{
			fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_SPIN, e
				.getModifiers()), ACTION_SPIN);
		}

		((LabelIcon) o).setPressed(false);
	}

	/**
	 * Button released.
	 *
	 * @param e Event
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(final MouseEvent e)
	{
	}

	/**
	 * Remove an action listener.
	 *
	 * @param l Listener
	 */
	public void removeActionListener(ActionListener l)
	{
		listenerList.remove(ActionListener.class, l);
	}

	/**
	 * Say is the component is enabled or not.
	 *
	 * @return is enabled
	 */
	public boolean isEnabled()
	{
		return isEnabled;
	}

	/**
	 * Enable or disable the component and its arrows.
	 *
	 * @param b Is enabled ?
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled(final boolean b)
	{
		super.setEnabled(b);
		getbMoins().setEnabled(b);
		getbPlus().setEnabled(b);
		// This flag, not the Swing enabled state, is what isEnabled returns. Events and double
		// clicks are ignored while it is false.
		isEnabled = b;
	}

	/**
	 * Set the field font to italic or plain.
	 *
	 * @param italic Italic
	 */
	public void setItalic(final boolean italic)
	{
		Font ft = gettextField().getFont();

		Font newFont = null;

		if (italic)
		{
			newFont = ft.deriveFont(Font.ITALIC);
		}

		else
		{
			newFont = ft.deriveFont(Font.PLAIN);
		}

		gettextField().setFont(newFont);
	}

	/**
	 * Max value.
	 *
	 * @param i Max
	 */
	public void setMax(final int i)
	{
		max = i;

		// The value is lowered first. setValue then clamps it again without step adjustment.
		if (currentValue > max)
		{
			currentValue = max;
		}

		setValue(currentValue);
	}

	/**
	 * Min value.
	 *
	 * @param i Min
	 */
	public void setMin(final int i)
	{
		min = i;

		if (currentValue < min)
		{
			currentValue = min;
		}

		setValue(currentValue);
	}

	/**
	 * Step value.
	 *
	 * @param i Step
	 */
	public void setStep(final int i)
	{
		step = i;

		// Guards the modulo in getCorrectValue against a division by zero.
		if (0 == step)
		{
			step = 1;
		}
	}

	/**
	 * Value of the spinner.
	 *
	 * @param i Integer.
	 */
	public void setValue(final int i)
	{
		// -1 marks "no current value". setInternalValue then applies only the bounds, not step
		// adjustment. A real value of -1 is treated the same way.
		currentValue = -1;

		setInternalValue(i);
	}

	/**
	 * Is the value given the correct one depending on min , max and step ?
	 *
	 * @param value Current value
	 * @return is correct
	 */
	public boolean isCorrectValue(final int value)
	{
		return getCorrectValue(value) == value;
	}

	/**
	 * Return the correct value between min and max depending on the step
	 *
	 * @param val Integer
	 * @return correct value
	 */
	private int getCorrectValue(final int val)
	{
		int v = val;

		// A value whose distance from min is a multiple of step passes through unchanged, apart
		// from the bounds check.
		if (0 != ((v - getMinValue()) % getStep()))
		{
			v = val / getStep() * getStep();

			if (v < currentValue)
			{
				v++;
			}
			else
			{
				v--;
			}
		}

		return getWithCheckMinMax(v);
	}

	/**
	 * Return the correct value depending on min and max bounds.
	 *
	 * @param v Integer
	 * @return value
	 */
	private int getWithCheckMinMax(int v)
	{
		// Below min clamps to min. Above max keeps the current value instead of clamping. For
		// example, with a range of 0 to 10, a value of 10 and a request of 11, the value stays 10.
		// When max < min, there is no upper bound.
		if (v < min)
		{
			v = min;
		}

		if ((max >= min) && (v > max))
		{
			v = currentValue;
		}

		return v;
	}

	/**
	 * Set the internal value of this spinner.
	 *
	 * @param val New value
	 */
	private void setInternalValue(final int val)
	{
		if (currentValue != -1)
		{
			currentValue = getCorrectValue(val);
		}
		else
		{
			currentValue = getWithCheckMinMax(val);
		}

		// When max < min, only the value is shown. Otherwise the field shows "value/max", for
		// example "3/10".
		if (max < min)
		{
			textField.setText(Integer.toString(currentValue));
		}

		else
		{
			textField.setText(Integer.toString(currentValue) + '/' + max);
		}
	}

	/**
	 * Enable the double click on the given component.
	 *
	 * @param listener DoubleClickListener
	 */
	public final void enableDoubleClickForTextField(final DoubleClickListener listener)
	{
		if (null != listener)
		{
			gettextField().addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(final MouseEvent e)
				{
					// Reacts only to left-button clicks with a click count of at least 2.
					if (e.getClickCount() >= 2)
					{
						if (SwingUtilities.isLeftMouseButton(e))
						{
							// DOUBLE CLICK
							listener.doubleClick(gettextField());
						}
					}
				}

				public void mousePressed(final MouseEvent e)
				{
				}
			});
		}
	}

	/**
	 * Implements clic.
	 *
	 * @param component Component
	 * @see com.zalmelin.list.DoubleClickListener#doubleClick(javax.swing.JComponent)
	 */
	public void doubleClick(final JComponent component)
	{
		// ENABLED ?
		if (!isEnabled())
		{
			return;
		}

		// POPUP WINDOW TO CHANGE UNIT VALUE
		final IntegerTextField intField = new IntegerTextField(getMinValue(), getMaxValue(), getValue());

		// The popup field is fixed at 200 pixels wide, with its height taken from the font.
		int width = 200;
		int height = intField.getPreferredSize().height;

		Dimension d = new Dimension(width, height);

		intField.setMinimumSize(d);
		intField.setMaximumSize(d);
		intField.setPreferredSize(d);

		DialogVerify verify = new DialogVerify()
		{
			private String message;

			public boolean isDataValid()
			{
				if (!intField.isCorrectValue())
				{
					message = get("MsgBadValue");

					return false;
				}

				return true;
			}

			public String getMessage()
			{
				return message;
			}
		};

		CustomDialog nbDialog = new CustomDialog(verify);

		// Cancel leaves the value untouched. The verifier keeps the dialog open with "MsgBadValue"
		// while the field rejects the entry.
		if (!nbDialog.showDialog(this, intField, false, true, get("window.SetValue"), get("MsgOk"), get("MsgCancel")))
		{
			return;
		}

		// The entered value still goes through the bounds and step adjustment. The action then
		// fires even if the value did not change.
		setInternalValue(intField.getIntegerValue());

		fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ACTION_SPIN), ACTION_SPIN);
	}

	/**
	 * Implements.
	 *
	 * @param component Component
	 * @param point     Point
	 * @see com.zalmelin.list.DoubleClickListener#popupActivated(javax.swing.JComponent, java.awt.Point)
	 */
	public void popupActivated(final JComponent component, final Point point)
	{
	}

	/**
	 * Gets the i18n string corresponding to the given parameter.
	 *
	 * @param key key of the i18n String, not <code>null</code>
	 * @return the internationalized string, the original string if no internationalization data could be found
	 */
	public String get(final String key)
	{
		return Context.getContext().get(key);
	}
}
