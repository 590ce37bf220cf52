/*
 * Defines a Substance skin with three colour schemes: terracotta for active controls, metallic for
 * default ones and light gray for disabled ones. The bundle is registered for areas with no
 * decoration type. Title panes use the terracotta scheme when active and the gray scheme when
 * inactive. Classic fill, decoration, highlight and border painters, a classic button shaper and a
 * stripe watermark draw everything else.
 */
package com.zalmelin.client;

import org.pushingpixels.substance.api.ColorSchemeTransform;
import org.pushingpixels.substance.api.DecorationAreaType;
import org.pushingpixels.substance.api.SubstanceColorScheme;
import org.pushingpixels.substance.api.SubstanceColorSchemeBundle;
import org.pushingpixels.substance.api.SubstanceSkin;
import org.pushingpixels.substance.api.colorscheme.LightGrayColorScheme;
import org.pushingpixels.substance.api.colorscheme.MetallicColorScheme;
import org.pushingpixels.substance.api.colorscheme.TerracottaColorScheme;
import org.pushingpixels.substance.api.painter.border.ClassicBorderPainter;
import org.pushingpixels.substance.api.painter.border.CompositeBorderPainter;
import org.pushingpixels.substance.api.painter.border.DelegateBorderPainter;
import org.pushingpixels.substance.api.painter.decoration.ClassicDecorationPainter;
import org.pushingpixels.substance.api.painter.fill.ClassicFillPainter;
import org.pushingpixels.substance.api.painter.highlight.ClassicHighlightPainter;
import org.pushingpixels.substance.api.shaper.ClassicButtonShaper;
import org.pushingpixels.substance.api.watermark.SubstanceStripeWatermark;

public class AdeTerracotaBusinessSkin extends SubstanceSkin {
	
	/**
	 * Returned by getDisplayName. It is a public static that is not final, so reassigning it
	 * changes the name reported by every instance.
	 */
	public static String NAME = "AdeTerracotaBusiness";
	
	public AdeTerracotaBusinessSkin() {
		
		SubstanceColorScheme activeScheme = new TerracottaColorScheme().named("AdeTintTerracotta");
		SubstanceColorScheme defaultScheme = new MetallicColorScheme().named("AdeTintMetallic");
		SubstanceColorScheme disabledScheme = new LightGrayColorScheme().named("AdeTintDisabled");

		// The schemes are passed in the order the bundle constructor takes them: active, then
		// enabled default, then disabled.
		SubstanceColorSchemeBundle defaultSchemeBundle = new SubstanceColorSchemeBundle(
				activeScheme, defaultScheme, disabledScheme);

		this.registerDecorationAreaSchemeBundle(defaultSchemeBundle,
				DecorationAreaType.NONE);

		// Active and inactive title panes, primary and secondary alike, get their own schemes
		// instead of the default bundle.
		this.registerAsDecorationArea(activeScheme, DecorationAreaType.PRIMARY_TITLE_PANE, DecorationAreaType.SECONDARY_TITLE_PANE);
		this.registerAsDecorationArea(disabledScheme, DecorationAreaType.PRIMARY_TITLE_PANE_INACTIVE, DecorationAreaType.SECONDARY_TITLE_PANE_INACTIVE);

		this.watermark = new SubstanceStripeWatermark();
		this.setSelectedTabFadeStart(1.0);
		this.setSelectedTabFadeEnd(1.0);
		this.buttonShaper = new ClassicButtonShaper();

		this.fillPainter = new ClassicFillPainter();
		// Borders are painted in two layers. The outer classic border uses the control's own
		// scheme. The inner classic border uses that scheme tinted by 0.9, which gives a lighter
		// inner outline.
		this.borderPainter = new CompositeBorderPainter("AdeTintTerracotta", new ClassicBorderPainter(),
				new DelegateBorderPainter("AdeTerracotta" + " Inner", new ClassicBorderPainter(),
						new ColorSchemeTransform() {
							public SubstanceColorScheme transform(SubstanceColorScheme scheme) {
								return scheme.tint(0.9f);
							}
						}));
		this.decorationPainter = new ClassicDecorationPainter();
		this.highlightPainter = new ClassicHighlightPainter();

	}
	
	@Override
	public String getDisplayName() {
		return NAME;
	}

}
