package com.zalmelin.img;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Gives the highlighted form of an icon (a toolbar button whose filter is on) and back.
 */
public final class IconModifier {

    private static final IconModifier INSTANCE = new IconModifier();

    /** Colour laid over the opaque pixels of a highlighted icon. */
    private static final Color HIGHLIGHT = new Color(255, 160, 0, 110);

    /** Original icon -> highlighted icon */
    private final Map highlighted = new HashMap();

    /** Highlighted icon -> original icon */
    private final Map originals = new HashMap();

    private IconModifier() {
    }

    public static IconModifier getInstance() {
        return INSTANCE;
    }

    /**
     * The highlighted form of <code>icon</code> if <code>highlight</code>, else its plain form. The icon given may
     * itself be a form returned before; null gives null.
     */
    public synchronized ImageIcon highlightIcon(ImageIcon icon, boolean highlight) {
        if (null == icon) {
            return null;
        }
        final ImageIcon original = originals.containsKey(icon) ? (ImageIcon)originals.get(icon) : icon;
        if (!highlight) {
            return original;
        }
        ImageIcon result = (ImageIcon)highlighted.get(original);
        if (null == result) {
            result = createHighlighted(original);
            highlighted.put(original, result);
            originals.put(result, original);
        }
        return result;
    }

    private static ImageIcon createHighlighted(ImageIcon icon) {
        final int w = Math.max(1, icon.getIconWidth());
        final int h = Math.max(1, icon.getIconHeight());
        final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        g.drawImage(icon.getImage(), 0, 0, null);
        g.setComposite(AlphaComposite.SrcAtop);
        g.setColor(HIGHLIGHT);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return new ImageIcon(image, icon.getDescription());
    }
}
