/*
 * Property sheet for links of no specific kind: it adds nothing beyond the common fields and shows
 * an empty specific panel.
 */
package com.zalmelin.adegraph;

import com.zalmelin.struct.selection.SelectionLinks;

import javax.swing.JPanel;

public class UndefinedProperties extends LinkPropertiesSheet {

	private static final long serialVersionUID = 520L;

	public UndefinedProperties() {
		super();
		initialize();
		makeConnections();
	}

	private void makeConnections() {
	}

	@Override
	public JPanel getPanelSpecific() {
		return new JPanel();
	}

	@Override
	public void updateFields(SelectionLinks links) {
		// A null or empty selection is rejected with IllegalArgumentException; otherwise only the
		// common fields are refreshed.
		if (null != links && 0 != links.list.size()) {
			updateCommonFields(links);
        } else {
			throw new IllegalArgumentException("Wrong selection of links");
        }
	}

	@Override
    public String getSpecificLabel() {
        return "tip.UndefinedTitle";
    }

}
