/*
 * Lets the user pick a value from a list of strings shown under a text field. At construction the
 * strings are sorted case-insensitively in place. As keys are released, the list is narrowed to
 * the entries that Operators.test accepts, under the current operator, against the lowercased and
 * trimmed text. Selecting an entry copies it into the text field, whose text getValue returns. A
 * non-empty initial entry, trimmed, prefills the field and filters the list from the start.
 */
package com.zalmelin.panel.filters;

import com.zalmelin.filters.Operators;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class XAssist extends PanelAde implements KeyListener, ListSelectionListener {
	private static final long serialVersionUID = 520L;
	public final static int GLOBAL_WIDTH = 300;
	public final static int GLOBAL_HEIGHT = 200;
	private Comparator _comp;
	private JTextField _field;
	private int _iOperator;
	private JList _list;
	private JScrollPane _scroll;
	private String _sEntry;
	private String[] _vector;
	public XAssist(String[] vector) {
		this(vector, 4);
	}
	public XAssist(String[] vector, int iOperator) {
		this(vector, iOperator, "");
	}
	public XAssist(String[] vector, int iOperator, String sEntry) {
		// The caller's array is kept by reference, so sortVector reorders that same array.
		_vector = vector;
		_iOperator = iOperator;
		if (null != sEntry) {
			_sEntry = sEntry.trim();
		} else {
			_sEntry = "";
		}
		// Sorting has to happen before initialize, because the list is built from the array on
		// first access.
		sortVector();
		initialize();
		makeConnections();
	}
	/**
	 * The comparator ignores case, so "apple" sorts before "Banana".
	 */
	private Comparator getComparator() {
		if (null == _comp) {
			_comp = new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((String) o1).compareToIgnoreCase((String) o2);
				}
			};
		}
		return _comp;
	}
	private JTextField getField() {
		if (null == _field) {
			_field = GuiUtil.getNewField();
		}
		return _field;
	}
	public JList getList() {
		if (null == _list) {
			_list = new JList(getVector());
		}
		return _list;
	}
	public int getOperator() {
		return _iOperator;
	}
	/**
	 * @see java.awt.Component#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		return new Dimension(XAssist.GLOBAL_WIDTH, XAssist.GLOBAL_HEIGHT);
	}
	private JScrollPane getScroll() {
		if (null == _scroll) {
			_scroll = new JScrollPane(getList());
		}
		return _scroll;
	}
	public String getValue() {
		return getField().getText();
	}
	public String[] getVector() {
		return _vector;
	}
	/**
	 * Initialisation des composants.
	 */
	private void initialize() {
		setLayout(new BorderLayout(10, 10));
		setBorder(GuiUtil.getNewBorder());
		add(getField(), BorderLayout.NORTH);
		add(getScroll(), BorderLayout.CENTER);
		if (_sEntry.length() > 0) {
			getField().setText(_sEntry);
			rebuildListStartsFrom(_sEntry);
			// The text is set again after the rebuild, since setListData can clear a selection and
			// valueChanged copies the selected value into the field.
			getField().setText(_sEntry);
		}
	}
	/**
	 * Méthode du listener clavier.
	 */
	public void keyPressed(KeyEvent event2) {
	}
	/**
	 * Méthode du listener clavier.
	 */
	public void keyReleased(KeyEvent event2) {
		// The typed text and caret position are captured before the rebuild and restored if the
		// selection listener changed the field meanwhile.
		Object oEl = event2.getSource();
		if (getField() == oEl) {
			String sToFind = getField().getText();
			int iCaret = getField().getCaretPosition();
			rebuildListStartsFrom(sToFind);
			if (!sToFind.equals(getField().getText())) {
				getField().setText(sToFind);
				getField().setCaretPosition(iCaret);
			}
		}
	}
	/**
	 * Méthode du listener clavier.
	 */
	public void keyTyped(KeyEvent event2) {
	}
	/**
	 * Connection des listeners.
	 */
	private void makeConnections() {
		getField().addKeyListener(this);
		getList().addListSelectionListener(this);
	}
	/**
	 * Remplit la liste avec les éléments qui satisfont l'opérateur courant
	 * pour sToFind, ou avec tous les éléments si sToFind est vide.
	 */
	private void rebuildListStartsFrom(String sToFind) {
		Vector vector = new Vector();
		// Only the search text is trimmed. Both sides are lowercased, so typing "  Ab" tests each
		// lowercased entry against "ab". Blank text shows every entry.
		String sToFindMin = sToFind.toLowerCase().trim();
		if (sToFindMin.length() > 0) {
			for (int iCpt = 0; iCpt < getVector().length; iCpt++) {
				String sEntry = getVector()[iCpt];
				if (Operators.test(getOperator(), sEntry.toLowerCase(), sToFindMin)) {
					vector.add(sEntry);
				}
			}
		} else {
			for (int iCpt = 0; iCpt < getVector().length; iCpt++) {
				vector.add(getVector()[iCpt]);
			}
		}
		setVectorToList(vector);
	}
	public void setOperator(int iValue) {
		_iOperator = iValue;
	}
	public void setVectorToList(Vector vector) {
		getList().setListData(vector);
	}
	private void sortVector() {
		Arrays.sort(_vector, getComparator());
	}
	/**
	 * Valeur modifiée sur la liste.
	 */
	public void valueChanged(ListSelectionEvent listSelectionEvent2) {
		Object oEl = listSelectionEvent2.getSource();
		if (getList() == oEl) {
			// When the selection is cleared, the selected value is null and the field becomes
			// empty.
			String sValue = (String) getList().getSelectedValue();
			getField().setText(sValue);
		}
	}
}
