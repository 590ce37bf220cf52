package com.zalmelin.print;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Test page of nested frames, each one delta inside the previous on every side, with the frame
 * number written at the middle of each side.
 */
public final class Template implements Printable {

  public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
    Graphics2D g2d = (Graphics2D) g;
    if (pageIndex > 0) { /* We have only one page, and 'page' is zero-based */
      return NO_SUCH_PAGE;
    }

    g2d.setStroke(new BasicStroke(0.24f));

    // User (0,0) is typically outside the imageable area, so we must
    // translate by the X and Y values in the PageFormat to avoid clipping.
    int x = (int) pageFormat.getImageableX();
    int y = (int) pageFormat.getImageableY();
    int w = (int) pageFormat.getImageableWidth();
    int h = (int) pageFormat.getImageableHeight();

    x++;
    y++;

    g2d.translate(x, y);

    // Now we perform our rendering

    g2d.setColor(Color.black);

    double delta = 14.1732d;
    // Width and height each lose delta on both sides per frame.
    double heightDelta = delta * 2d;
    // nested frames, each one delta inside the previous
    int number = 0;
    double gx = 0, gy = 0;
    double actualWidth = w;
    double actualHeight = h;
    g2d.setFont(new Font("sansserif", Font.PLAIN, 5));

    Rectangle2D.Double rect = new Rectangle2D.Double();
    // The loop stops as soon as either dimension reaches zero or less, so it always ends.
    while ((actualWidth > 0) && (actualHeight > 0)) {
      rect.setFrame(gx, gy, actualWidth, actualHeight);
      String s = Integer.toString(number);
      FontMetrics fm = g2d.getFontMetrics();
      int sw = fm.stringWidth(s);
      int sh = fm.getHeight();
      g2d.draw(rect);

      // The baseline sits half the text height below the frame centre, which roughly centres the
      // digits vertically.
      int deltaGY = (int) (gy + (actualHeight + sh) / 2d);
      int deltaGX = (int) (gx + (actualWidth - sw) / 2d);

      // la gauche
      int ngx = (int) (gx + 2d);
      int ngy = deltaGY;

      g2d.drawString(s, ngx, ngy);
      // la haut
      ngy = (int) (gy + sh);
      ngx = deltaGX;
      g2d.drawString(s, ngx, ngy);

      //le bas
      ngy = (int) (gy + actualHeight - 2d);
      // The bottom label sits 2 units above the bottom edge.
      g2d.drawString(s, ngx, ngy);

      // la droite
      ngy = deltaGY;

      // The right label is right-aligned 2 units inside the right edge.
      ngx = (int) (gx + actualWidth - 2d - sw);
      g2d.drawString(s, ngx, ngy);

      // Labels run 0, 5, 10 and so on, starting from the outermost frame.
      number += 5;
      gx += delta;
      gy += delta;
      actualWidth -= heightDelta;
      actualHeight -= heightDelta;
    }

    /* tell the caller that this page is part of the printed document */
    return PAGE_EXISTS;
  }
}
