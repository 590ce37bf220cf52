package com.zalmelin.adegraph;

import com.zalmelin.gui.PanelAde;
import com.zalmelin.struct.selection.SelectionLinks;
import com.zalmelin.widgets.CompTitledPane;
import com.zalmelin.widgets.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Sheet of properties.
 * This sheet contains two parts:<ul>
 *  <li>a common panel for all link type
 *  <li>a specific panel for each link type
 * </ul>
 */
public abstract class LinkPropertiesSheet extends PanelAde {

	private static final long serialVersionUID = 520L;
	
    /**
	 * Returns the panel containing specific information.
	 * 
	 * @return the panel containing specific information.
	 */
	public abstract JPanel getPanelSpecific();

	/**
	 * Update the fields with the new selection.
	 * 
	 * @param selection
	 *            the links selection containing all info for the fields.
	 */
	public abstract void updateFields(SelectionLinks selection);

	/**
	 * Returns the label for the specific link type.
	 * The label is used for the border title.
	 * @return The label for the specific link type.
	 */
	public abstract String getSpecificLabel();

	/**
	 * Common panels.
	 */
	private CommonProperties commonProperties;
	/**
	 * Bit mask of fields edited since the last updateCommonFields; subclasses define the bit
	 * values.
	 */
	private int modifiedFields;
	
	public int getModifiedFields() {
		return modifiedFields;
	}
	
	/**
	 * The argument is a bit, not a position; ORing makes repeats harmless. For example, modify(4)
	 * then modify(8) gives 12.
	 */
	public void modify(int index) {
		modifiedFields |= index;
	}
	
	/**
	 * Get the Common Properties, for all link type.
	 * 
	 * @return the Common Properties, for all link type.
	 */
	
	public CommonProperties getCommonProperties() {
		if (null == commonProperties) {
			commonProperties = new CommonProperties();
		}
		return commonProperties;
	}

	/**
	 * Resets the mask before the selection is loaded.
	 */
	protected final void updateCommonFields(SelectionLinks selection) {
		modifiedFields = 0;
		getCommonProperties().updateFields(selection);
	}
	
	
	/**
	 * Build the Properties Sheet Panel.
	 */
	protected void initialize() {
		setBorder(GuiUtil.getNewBorder());

		setLayout(new BorderLayout(11, 11));
		// Common properties
		CompTitledPane panelCommon = new CompTitledPane(getCommonProperties().getCheckActive());
		panelCommon.getContentPane().setLayout(new BorderLayout());
		panelCommon.getContentPane().add(getCommonProperties(), BorderLayout.CENTER);
		// The preferred size is padded by the border insets so the titled border does not shrink
		// the content below its preferred size.
		Insets borderInsets = panelCommon.getBorder().getBorderInsets(getCommonProperties());
		Dimension preferredSize = getCommonProperties().getPreferredSize();
		preferredSize = new Dimension(preferredSize.width + borderInsets.left + borderInsets.right, preferredSize.height
				+ borderInsets.bottom + borderInsets.top);
		panelCommon.setPreferredSize(preferredSize);

		// specific properties
		getPanelSpecific().setBorder(
				new TitledBorder(get("LabelLinkSpecificProperties") + get("LabelSeparatorLinkType") + getSpecificLabel()));

		add(panelCommon, BorderLayout.NORTH);
		add(getPanelSpecific(), BorderLayout.CENTER);
	}

}
