/*
 * Keeps an indexed-color image that is replaced only when resize asks for different, non-zero
 * dimensions; until then getImage returns a 1×1 placeholder and getGraphics returns null. The
 * computeResize flag is only stored and returned here.
 */
package com.zalmelin.panels.graph;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public final class ResizableImage {
	private static final int IMAGE_TYPE = BufferedImage.TYPE_BYTE_INDEXED;
	private final BufferedImage tmpImg = new BufferedImage(1, 1, IMAGE_TYPE);
	private BufferedImage image;
	private boolean computeResize = true;

	public BufferedImage getImage() {
		return null == this.image ? this.tmpImg : this.image;
	}

	public Graphics2D getGraphics() {
		return null == this.image ? null : (Graphics2D) this.image.getGraphics();
	}

	public int getWidth() {
		return getImage().getWidth();
	}

	public int getHeight() {
		return getImage().getHeight();
	}

	public boolean computeResize() {
		return this.computeResize;
	}

	public void setComputeResize(final boolean computeResize) {
		this.computeResize = computeResize;
	}

	public void resize(final int width, final int height) {
		if (null == this.image || width != this.image.getWidth() || height != this.image.getHeight()) {
			// A zero width or height keeps the current image, or none at all, since BufferedImage
			// rejects zero dimensions.
			if (0 != width && 0 != height) {
				this.image = new BufferedImage(width, height, IMAGE_TYPE);
			}
		}
	}
}
