/*
 * Builds a form that asks the user for the values of filter conditions whose value equals the
 * marker read from the server configuration, with one labelled text field per such condition, and
 * writes the answers back into those filters. createQuestions and updateFilter walk the filter
 * grid in the same row-then-column order, so the n-th text field always pairs with the n-th marked
 * filter.
 */
package com.zalmelin.panel.filters;

import com.zalmelin.arrays.StringArray;
import com.zalmelin.clientmanager.FieldsManager;
import com.zalmelin.config.ConfigManager;
import com.zalmelin.filters.DFilter;
import com.zalmelin.gui.PanelAde;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.widgets.FocusManageable;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public final class PanelFilterValues extends PanelAde implements FocusManageable {
	private static final long serialVersionUID = 520L;
	/**
	 * The caller's filter grid is updated in place by updateFilter.
	 */
	private final DFilter[][] filters;
	private final List fields;
	private final String marker;
	
	public PanelFilterValues(DFilter[][] filters) {
		ConfigManager cm = ConfigManager.getInstance();
		// The marker must be read before createQuestions runs, because that method compares each
		// filter's value against it.
		marker = cm.getProperty(ServerProperty.FILTER_MARKER);
		this.filters = filters;
		fields = createQuestions(filters);
		initialize();
	}
	private void initialize() {
		setBorder(GuiUtil.getNewBorder());
	}
	/**
	 * Besides returning the text fields, this sets the panel layout and adds the question rows as
	 * a side effect.
	 */
	private List createQuestions(DFilter[][] filters) {
		Box boxVertical = Box.createVerticalBox();
		setLayout(new BorderLayout());
		add(boxVertical, BorderLayout.NORTH);
		List fields = new ArrayList();
		if (null != filters) {
			FieldsManager fm = new FieldsManager();
			OperatorNames operatorNames = OperatorNames.getInstance();
			
			if (null == fm || null == operatorNames) {
				return fields;
			}
			for (int i = 0; i < filters.length; i++) {
				for (int j = 0; j < filters[i].length; j++) {
					DFilter filter = filters[i][j];
					if (null != filter) {
						if (marker.equals(filter.getValue())) {
							StringBuffer buffer = new StringBuffer();
							// The connector comes from the position in the grid. A later entry in
							// a row gets "or", the first entry of any row after the first gets
							// "and", and the very first filter gets no connector. For example
							// [1][0] reads "and", [1][2] reads "or" and [0][0] reads nothing.
							if (0 != j) {
								buffer.append(get("type.or"));
							} else if (0 != i) {
								buffer.append(get("type.and"));
							}
							buffer.append(" ");
							buffer.append(fm.getFieldLabel(filter.getField()));
							buffer.append(" ");
							if (filter.isOnFathers()) {
								buffer.append(get("LabelOfFather"));
								buffer.append(" ");
							}
							buffer.append(operatorNames.getOperator(filter.getOperatorFamily(), filter.getOperator()));
							String sBase = buffer.toString();
							JTextField field = new JTextField();
							fields.add(field);
							Box boxHorizontal = Box.createHorizontalBox();
							boxHorizontal.add(new JLabel(sBase));
							boxHorizontal.add(Box.createHorizontalStrut(10));
							boxHorizontal.add(field);
							boxVertical.add(boxHorizontal);
							boxVertical.add(Box.createVerticalStrut(10));
						}
					}
				}
			}
		}
		// Each question gets 40 pixels of preferred height, so with no marked filters the
		// preferred height is zero.
		setPreferredSize(new Dimension(350, 40 * fields.size()));
		return fields;
	}
	private String[] getValues() {
		StringArray array = new StringArray(fields.size());
		for (Iterator iter = fields.iterator(); iter.hasNext();) {
			JTextField field = (JTextField) iter.next();
			array.add(field.getText());
		}
		return array.getValues();
	}
	public JComponent getDefaultComponent() {
		if (!fields.isEmpty()) {
			return (JComponent) fields.get(0);
		} else {
			return null;
		}
	}
	/**
	 * Returns true only when at least one filter is waiting for a value, so the form is worth
	 * showing.
	 */
	public boolean askForValues() {
		return null != fields && !fields.isEmpty();
	}
	/**
	 * Must run on the same grid used at construction. The values are consumed in the same
	 * traversal order, one per marked filter.
	 */
	public void updateFilter() {
		String[] values = getValues();
		int index = 0;
		for (int i = 0; i < filters.length; i++) {
			for (int j = 0; j < filters[i].length; j++) {
				if (null != filters[i][j]) {
					if (marker.equals(filters[i][j].getValue())) {
						String value = values[index++];
						filters[i][j].setValue(value);
					}
				}
			}
		}
	}
}
