/*
 * Callbacks for selection changes, a week-locking popup at a point, full repaints and period
 * style.
 */
package com.zalmelin.piano;

import java.awt.Container;
import java.awt.Point;

public interface PianosEventsInterface
{
    public void selectionChanged();
    public void popupLockWeeks(Point pt,Container container);
    public void fullUpdateAndRepaint();

    public void setPeriodStyle(int style);
}
