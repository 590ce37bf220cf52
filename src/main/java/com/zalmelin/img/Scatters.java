package com.zalmelin.img;

import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scatter paints: a background colour sprinkled with dots of another colour (a time frame cell whose level
 * differs between the weeks shown).
 */
public final class Scatters {

    private static final Scatters INSTANCE = new Scatters();

    /** Side of the repeated tile, in pixels. */
    private static final int TILE = 4;

    /** [fg, bg] -> Paint */
    private final Map paints = new HashMap();

    private Scatters() {
    }

    public static Scatters getInstance() {
        return INSTANCE;
    }

    /**
     * A paint of <code>background</code> with one pixel in four of <code>dots</code>, in a regular scatter.
     *
     * @param component the component painted (not used: the tile is the same for every component)
     */
    public synchronized Paint getScatter(Color dots, Color background, Component component) {
        final List key = Arrays.asList(new Color[] { dots, background });
        Paint paint = (Paint)paints.get(key);
        if (null == paint) {
            final BufferedImage tile = new BufferedImage(TILE, TILE, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < TILE; y++) {
                for (int x = 0; x < TILE; x++) {
                    tile.setRGB(x, y, 0 == (x + 2 * y) % TILE ? dots.getRGB() : background.getRGB());
                }
            }
            paint = new TexturePaint(tile, new Rectangle(0, 0, TILE, TILE));
            paints.put(key, paint);
        }
        return paint;
    }
}
