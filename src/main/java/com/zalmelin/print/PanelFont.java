/*
 * Lets the user pick a font family, style, size and color, shows the result in a preview field and
 * reports each change to listeners as a FONT_CHANGED property change. The three lists and the size
 * field all feed updatePreview, which reads the selection through getCurrentFont, mirrors the size
 * between list and field, and stores the derived font in currentFont. Because updatePreview itself
 * changes the list and the field, and their listeners call back into it, the isUpdating flag
 * blocks those nested calls. Callers can preset the choice with setFont and setFontColor and read
 * it back with getCurrentFont and getCurrentColor.
 */
package com.zalmelin.print;

import com.zalmelin.gui.PanelAde;
import com.zalmelin.widgets.ButtonFixed;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class PanelFont extends PanelAde implements ActionListener, DocumentListener, ListSelectionListener {
	private static final long serialVersionUID = 520;

	/**
	 * <b>name</b>: FONT_CHANGED
	 */
	public static final String FONT_CHANGED = "FONT_CHANGED";

	/**
	 * Last font derived by updatePreview or passed to setFont; serves as the old value of the next
	 * FONT_CHANGED event.
	 */
	private Font currentFont;
	private Color currentColor;

	/**
	 * True while updatePreview or setFont is changing the widgets, so the selection and document
	 * events they trigger do not re-enter updatePreview.
	 */
	private boolean isUpdating;

	private JList listFamily;
	private JList listTypeface;
	private JList listSize;

	private JTextField fieldSize;
	private JTextField preview;
	private JButton buttonColor;

	public PanelFont() {
		super();

		initialize();
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		try {
			final Object source = e.getSource();
			if (getButtonColor() == source) {
				changeColor();

			}
		} catch (final Exception ex) {
			handleException(ex);
		}

	}

	/**
	 * Falls back to 4, the first entry of the size list, for empty or non-integer text such as
	 * "12.5".
	 */
	private static int atoi(final String str) {
		try {
			return Integer.parseInt(str);
		} catch (final NumberFormatException nbe) {
			return 4;
		}
	}

	private void changeColor() {
		final Color backup = currentColor;
		// showDialog returns null on cancel, so the previous color is restored; choosing the same
		// color fires nothing.
		currentColor = JColorChooser.showDialog(this, get("window.ColorChooser"), currentColor);
		if (null == currentColor) {
			currentColor = backup;
		} else if (!currentColor.equals(backup)) {
			updatePreview(false);
			firePropertyChange(FONT_CHANGED, backup, currentColor);
		}
	}

	/**
	 * Gives notification that an attribute or set of attributes changed.
	 */
	@Override
	public void changedUpdate(final DocumentEvent arg0) {
	}

	private JButton getButtonColor() {
		if (null == buttonColor) {
			buttonColor = new ButtonFixed();
			setIcon(buttonColor, "colorbut.gif");
			setTip(buttonColor, "fontColor");
		}
		return buttonColor;
	}

	/**
	 * @return currentColor
	 */
	public Color getCurrentColor() {
		return currentColor;
	}

	/**
	 * @return the font built from the current family, typeface and size selection
	 */
	public Font getCurrentFont() {
		// Built from the widgets rather than from currentFont: family from the list and size from
		// the text field, so this size has no style fraction of the kind updatePreview adds.
		final String name = (String) getListFamily().getSelectedValue();
		final int size = atoi(getFieldSize().getText());

		int typeface;

		// List positions 0 to 3 match the Font style values PLAIN, BOLD, ITALIC and BOLD|ITALIC;
		// no selection (-1) falls to plain.
		switch (getListTypeface().getSelectedIndex()) {
		case 0:

			typeface = 0;
			break;
		case 1:

			typeface = 1;
			break;
		case 2:

			typeface = 2;
			break;
		case 3:

			typeface = 3;

			break;
		default:

			typeface = 0;
		}

		return new Font(name, typeface, size);
	}

	private JTextField getFieldSize() {
		if (null == fieldSize) {
			fieldSize = GuiUtil.getNewField();
			fieldSize.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
			fieldSize.setHorizontalAlignment(SwingConstants.CENTER);
		}
		return fieldSize;
	}

	private JLabel getLabelFamily() {
		final JLabel result = new JLabel();
		result.setHorizontalAlignment(SwingConstants.CENTER);
		result.setOpaque(true);
		result.setBackground(Color.gray);
		result.setForeground(Color.white);
		result.setBorder(BorderFactory.createEtchedBorder());

		setLabel(result, "LabelFontFamily");

		return result;
	}

	private JLabel getLabelSize() {
		final JLabel result = new JLabel();
		result.setAlignmentX(0.5F);
		result.setHorizontalAlignment(SwingConstants.CENTER);
		result.setMaximumSize(new Dimension(Integer.MAX_VALUE, 25));
		result.setOpaque(true);
		result.setBackground(Color.gray);
		result.setForeground(Color.white);
		result.setBorder(BorderFactory.createEtchedBorder());

		setLabel(result, "LabelFontSize");

		return result;
	}

	private JLabel getLabelTypeface() {
		final JLabel result = new JLabel();
		result.setHorizontalAlignment(SwingConstants.CENTER);
		result.setOpaque(true);
		result.setBackground(Color.gray);
		result.setForeground(Color.white);
		result.setBorder(BorderFactory.createEtchedBorder());

		setLabel(result, "LabelTypeface");

		return result;
	}

	private JList getListFamily() {
		if (null == listFamily) {
			listFamily = new JList();
			listFamily.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}
		return listFamily;
	}

	private JList getListSize() {
		if (null == listSize) {
			listSize = new JList();
			listSize.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			// The lists select by string, so setFont and updatePreview can only highlight sizes
			// present here, while the text field accepts any integer.
			listSize.setListData(new Object[] { "4", "6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "22",
					"24", "26", "28", "36" });
		}
		return listSize;
	}

	private JList getListTypeface() {
		if (null == listTypeface) {
			listTypeface = new JList();
			listTypeface.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			listTypeface.setListData(new Object[] { "Plain", "Bold", "Italic", "Bold Italic" });
		}
		return listTypeface;
	}

	private JPanel getMainPanel() {
		final JPanel result = new JPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));

		result.add(Box.createVerticalStrut(5));
		result.add(getSplit());
		result.add(Box.createVerticalStrut(5));
		result.add(getPanelButtons());
		result.add(Box.createVerticalStrut(5));

		return result;
	}

	private JPanel getPanelBottom() {
		final JPanel result = new JPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

		result.add(getPanelFamily());
		result.add(Box.createHorizontalStrut(5));
		result.add(getPanelTypeface());
		result.add(Box.createHorizontalStrut(5));
		result.add(getPanelSize());

		return result;
	}

	private JPanel getPanelButtons() {
		final JPanel result = new JPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));
		result.setAlignmentX(0.0F);

		result.add(getButtonColor());
		result.add(Box.createHorizontalGlue());

		return result;
	}

	private JPanel getPanelFamily() {
		final JPanel result = new JPanel();
		result.setLayout(new BorderLayout(5, 5));

		result.add(getLabelFamily(), BorderLayout.NORTH);
		result.add(getScrollFamily(), BorderLayout.CENTER);

		return result;
	}

	private JPanel getPanelSize() {
		final JPanel result = new JPanel();
		result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
		result.setPreferredSize(new Dimension(50, 0));
		result.setMaximumSize(new Dimension(50, Integer.MAX_VALUE));

		result.add(getLabelSize());
		result.add(Box.createVerticalStrut(5));
		result.add(getFieldSize());
		result.add(Box.createVerticalStrut(5));
		result.add(getScrollSize());

		return result;
	}

	private JPanel getPanelTypeface() {
		final JPanel result = new JPanel();
		result.setLayout(new BorderLayout(5, 5));
		result.setPreferredSize(new Dimension(100, 0));

		result.add(getLabelTypeface(), BorderLayout.NORTH);
		result.add(getScrollTypeface(), BorderLayout.CENTER);

		return result;
	}

	private JTextField getPreview() {
		if (null == preview) {
			preview = new JTextField();
			preview.setPreferredSize(new Dimension(0, 45));
			preview.setBorder(BorderFactory.createEtchedBorder());
			preview.setHorizontalAlignment(SwingConstants.CENTER);
			preview.setBackground(new Color(255, 233, 194));
			preview.setText("Hello 24.0pt");
			preview.setEditable(false);
		}
		return preview;
	}

	private JScrollPane getScrollFamily() {
		return new JScrollPane(getListFamily(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	private JScrollPane getScrollSize() {
		return new JScrollPane(getListSize(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	private JScrollPane getScrollTypeface() {
		return new JScrollPane(getListTypeface(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	private JSplitPane getSplit() {
		return GuiUtil.getNewVerticalSplit(getPreview(), getPanelBottom(), "PanelFont", -1, 0.5d);
	}

	private void initialize() {
		setPreferredSize(new Dimension(400, 350));
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

		add(Box.createHorizontalStrut(5));
		add(getMainPanel());
		add(Box.createHorizontalStrut(5));

		// Family names must be loaded before setDefaultValues selects index 0, and listeners are
		// attached last, so the default selections never pass through valueChanged.
		loadFontNames();
		setDefaultValues();

		makeConnections();
	}

	/**
	 * Gives notification that there was an insert into the document.
	 */
	@Override
	public void insertUpdate(final DocumentEvent arg0) {
		// Typing in the size field takes the size from the field and mirrors it into the list.
		updatePreview(false);

	}

	private void loadFontNames() {

		final String[] fontNames_ = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames();
		final int length_ = fontNames_.length;

		final Vector result_ = new Vector(length_);
		for (int i = 0; i < length_; i++) {
			final String fontName_ = fontNames_[i];

			// Families whose name contains a dot are left out of the list.
			if (-1 == fontName_.indexOf('.')) {
				result_.addElement(fontName_);
			}
		}

		getListFamily().setListData(result_);
	}

	private void makeConnections() {
		getButtonColor().addActionListener(this);

		getListFamily().addListSelectionListener(this);
		getListSize().addListSelectionListener(this);
		getListTypeface().addListSelectionListener(this);

		getFieldSize().getDocument().addDocumentListener(this);
	}

	/**
	 * Gives notification that a portion of the document has been removed.
	 */
	@Override
	public void removeUpdate(final DocumentEvent arg0) {

		// Deleting text in the size field refreshes the preview just as typing does.
		insertUpdate(arg0);
	}

	private void setDefaultValues() {
		currentColor = Color.black;

		// Size 24 is selected first; updatePreview(true) then copies it into the still empty size
		// field.
		getListSize().setSelectedValue("24", true);
		getListFamily().setSelectedIndex(0);
		getListTypeface().setSelectedIndex(0);
		updatePreview(true);

	}

	/**
	 * @param font
	 */
	public void setFont(final Font font) {
		currentFont = font;

		// Size
		getListSize().setSelectedValue("" + font.getSize(), true);
		// Raised only after the size list selection above, so that selection's event can still
		// reach updatePreview; the field text, family and style changes below are guarded, and the
		// final updatePreview rebuilds everything from the field.
		isUpdating = true;
		getListSize().ensureIndexIsVisible(getListSize().getSelectedIndex());
		getFieldSize().setText("" + font.getSize());

		// Family

		final ListModel model = getListFamily().getModel();
		final String family = font.getFamily().toLowerCase();
		// Names are compared case-insensitively and scanned from the end, so of names differing
		// only in case the last one wins; with no match the previous family stays selected.
		for (int i = model.getSize() - 1; i >= 0; i--) {

			if (family.equals(((String) model.getElementAt(i)).toLowerCase())) {
				getListFamily().setSelectedIndex(i);
				getListFamily().ensureIndexIsVisible(i);
				break;
			}
		}

		// Style
		int index;

		// Reverse of the mapping in getCurrentFont, turning a style back into its typeface list
		// position.
		switch (font.getStyle()) {
		case Font.PLAIN:
			index = 0;
			break;
		case Font.BOLD:
			index = 1;
			break;
		case Font.ITALIC:
			index = 2;
			break;
		case Font.BOLD + Font.ITALIC:
			index = 3;
			break;
		default:
			index = 0;
		}

		getListTypeface().setSelectedIndex(index);
		isUpdating = false;

		// set preview
		updatePreview(false);

	}

	/**
	 * @param color
	 */
	public void setFontColor(final Color color) {
		// A null color is ignored, and an event fires only when the color actually changes.
		if (null != color) {
			final Color backup = currentColor;
			currentColor = color;
			if (!currentColor.equals(backup)) {
				updatePreview(false);
				firePropertyChange(FONT_CHANGED, backup, currentColor);
			}
		}

	}

	/**
	 * Refreshes the preview from the current selection.
	 *
	 * @param selectValueInList
	 *            true to take the size from the list, false to take it from the text field
	 */
	private void updatePreview(final boolean selectValueInList) {
		// Returns at once when nested in another update; the flag is cleared in finally, because a
		// flag left set by an exception would block every later refresh.
		if (isUpdating) {
			return;
		}

		final Font backup = currentFont;

		try {
			isUpdating = true;
			int size;
			// True after a list selection, so the list's size goes into the field; false after the
			// field was edited, so its text selects the matching list entry. The field is set
			// first because getCurrentFont reads the size from it.
			if (selectValueInList) {
				size = atoi((String) getListSize().getSelectedValue());
				getFieldSize().setText(Integer.toString(size));
			} else {
				size = atoi(getFieldSize().getText());
				getListSize().setSelectedValue(Integer.toString(size), true);
			}

			currentFont = getCurrentFont();

			final String name = currentFont.getName();

			String type;

			if (currentFont.isBold()) {
				type = currentFont.isItalic() ? "bolditalic" : "bold";
			} else {
				type = currentFont.isItalic() ? "italic" : "plain";
			}

			final int style = currentFont.getStyle();
			// Adds a style-dependent fraction to the size: 12pt bold (style 1) becomes 12.0001f
			// and bold italic (style 3) 12.0003f, while the preview text still shows 12.
			currentFont = currentFont.deriveFont((float) (size + 0.0001 * style));

			getPreview().setForeground(getCurrentColor());
			getPreview().setText(name + " " + type + " " + size + ".0pt");
			getPreview().setFont(currentFont);
			getPreview().repaint();

			// The old value is the font held before this call, and no event goes out when the old
			// and new fonts are equal.
			firePropertyChange(FONT_CHANGED, backup, currentFont);

		} finally {
			isUpdating = false;
		}
	}

	/**
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(final ListSelectionEvent e) {
		// Intermediate selection events while the user is still adjusting are ignored; only the
		// final one refreshes.
		if (e.getValueIsAdjusting()) {
			return;
		}

		final JList source = (JList) e.getSource();

		// A list left with no selection is reset to its first entry; that reselection raises its
		// own event, which does the refresh, so this call returns.
		if (source.getSelectedIndex() < 0) {
			source.setSelectedIndex(0);
			return;
		}

		updatePreview(true);

	}

}
