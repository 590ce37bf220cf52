package com.zalmelin.client;

import org.pushingpixels.substance.api.SubstanceLookAndFeel;
import org.pushingpixels.substance.api.SubstanceSkin;

/**
 * Substance Look & Feel using the Ade Terracota business skin.
 */
public class SubstanceAdeTerracotaBusinessLookAndFeel extends SubstanceLookAndFeel {

	/**
	 * Required by serializable
	 */
	private static final long serialVersionUID = 520L;

	/**
	 * Creates a new Substance Look & Feel using the specified skin object.
	 * 
	 * @param skin
	 *            The skin object to use on top of Swing-based Look and Feel.
	 */
    protected SubstanceAdeTerracotaBusinessLookAndFeel(SubstanceSkin skin) {
	    // The given skin is applied on top of the Substance look and feel.
	    super(skin);
    }
    
    /**
     * Creates a new Substance Look & Feel
     */
    public SubstanceAdeTerracotaBusinessLookAndFeel() {
	    // Needed so the look and feel can be created by class name with no arguments.
	    this(new AdeTerracotaBusinessSkin());
    }

}
