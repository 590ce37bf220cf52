/*
 * Lets a left-button drag scroll a JScrollPane. mousePressed records the press time and point.
 * mouseDragged switches into drag mode once more than 500 ms have passed and the pointer is over
 * 10 pixels away, after which each drag event calls autoScroll. Other mouse events are ignored.
 */
package com.zalmelin.panels.graph;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ScrollListener implements MouseListener, MouseMotionListener {
	private final JScrollPane scroll;
	private boolean drag;
	private long timer;
	private Point point;
	
	public ScrollListener(final JScrollPane scroll) {
		this.scroll = scroll;
	}

	public JScrollPane getScroll() {
		return this.scroll;
	}

	// Treats scrolling when the cursor is at border of the visible region
	public static final void autoScroll(final JScrollPane scrollPane, final Point point) {
		JScrollBar bar = scrollPane.getVerticalScrollBar();

		if (null != bar) {
			final int y = point.y;
			final int min_y = scrollPane.getViewport().getViewPosition().y;
			final int max_y = min_y + scrollPane.getViewport().getHeight() - 1;

			final int bar_min = bar.getMinimum();
			final int bar_max = bar.getMaximum();
			final int bar_value = bar.getValue();

			if (y <= min_y && bar_value > bar_min) {
				bar.setValue(bar_value - (min_y - y));
			}
			else if (y >= max_y && bar_value < bar_max) {
				bar.setValue(bar_value + (y - max_y));
			}
		}

		bar = scrollPane.getHorizontalScrollBar();

		if (null != bar) {
			final int x = point.x;
			final int min_x = scrollPane.getViewport().getViewPosition().x;
			final int max_x = min_x + scrollPane.getViewport().getWidth() - 1;

			final int bar_min = bar.getMinimum();
			final int bar_max = bar.getMaximum();
			final int bar_value = bar.getValue();

			if (x <= min_x && bar_value > bar_min) {
				bar.setValue(bar_value - (min_x - x));
			}
			else if (x >= max_x && bar_value < bar_max) {
				bar.setValue(bar_value + (x - max_x));
			}
		}
	}

	@Override
	public void mouseClicked(final MouseEvent event) {
		// EMPTY
	}

	@Override
	public void mouseDragged(final MouseEvent event) {
		if (SwingUtilities.isLeftMouseButton(event)) {
			// The event that meets the threshold only sets the flag; scrolling begins with the
			// next drag event. mousePressed must run first so that point is set.
			if (!this.drag && System.currentTimeMillis() - this.timer > 500L && this.point.distance(event.getPoint()) > 10.0) {
				this.drag = true;
			}
			else if (this.drag) {
				autoScroll(getScroll(), event.getPoint());
			}
		}
	}

	@Override
	public void mouseEntered(final MouseEvent event) {
		// EMPTY
	}

	@Override
	public void mouseExited(final MouseEvent event) {
		// EMPTY
	}

	@Override
	public void mouseMoved(final MouseEvent event) {
		// EMPTY
	}

	@Override
	public void mousePressed(final MouseEvent event) {
		if (SwingUtilities.isLeftMouseButton(event)) {
			this.timer = System.currentTimeMillis();
			this.point = event.getPoint();
		}
	}

	@Override
	public void mouseReleased(final MouseEvent event) {
		// EMPTY
	}
}
