package com.zalmelin.widgets;

import java.awt.Graphics;

import javax.swing.JSlider;

/**
 * @see JSlider
 */
public final class MySlider extends JSlider {
	
	private static final long serialVersionUID = 520L; //$NON-NLS-1$
	
	/**
	 * Cleared after the first paint, so the UI reinstall below runs once per instance.
	 */
	private boolean firstPaint = true;
	
	/**
	 * @see JSlider#JSlider()
	 */
	public MySlider() {		
		super();
	}
	
	/**
	 * @see JSlider#JSlider(int)
	 */
	public MySlider(int orientation) {		
		super(orientation);
	}
	
	/**
	 * @see JSlider#JSlider(int, int)
	 */
	public MySlider(int min, int max) {		
		super(min, max);
	}
	
	/**
	 * @see JSlider#JSlider(int, int, int)
	 */
	public MySlider(int min, int max, int value) {		
		super(min, max, value);
	}
	
	/**
	 * @see JSlider#JSlider(int, int, int, int)
	 */
	public MySlider(int orientation, int min, int max, int value) {		
		super(orientation, min, max, value);
	}
	
	/**
	 * On the first paint, uninstalls and reinstalls the UI delegate before painting the slider.
	 * @see JComponent#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		
		// Runs only on the first paint: the delegate is uninstalled and installed again before
		// painting, and later paints go straight to super.paint. getUI() must not be null here.
		if(this.firstPaint) {
			getUI().uninstallUI(this);
			getUI().installUI(this);
			this.firstPaint = false;
		}
		
		super.paint(g);
	}	
}
