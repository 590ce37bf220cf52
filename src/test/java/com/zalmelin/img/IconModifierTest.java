/*
 * Checks that highlightIcon returns a new, distinct icon when highlighting is switched on. Asked
 * again with either the original or the highlighted icon, it must return that same highlighted
 * instance. Switched off, it must return the original from either icon, so the two icons form a
 * pair. A null icon gives null. The second test expects ImageUtil to return null, not throw, for a
 * missing path, for "@@MissingKey", for an empty string, and for the failing entry of the array
 * returned by getImages.
 */
package com.zalmelin.img;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.junit.Test;

public class IconModifierTest {

    @Test
    public void highlightTogglesBackToTheOriginalIcon() {
        final IconModifier modifier = IconModifier.getInstance();
        final ImageIcon icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));

        final ImageIcon on = modifier.highlightIcon(icon, true);
        assertNotSame(icon, on);
        assertSame(on, modifier.highlightIcon(on, true));
        // Asking again with the original must return the highlighted instance made earlier, not
        // build a second one.
        assertSame(on, modifier.highlightIcon(icon, true));
        assertSame(icon, modifier.highlightIcon(on, false));
        assertSame(icon, modifier.highlightIcon(icon, false));
        assertNull(modifier.highlightIcon(null, true));
    }

    @Test
    public void missingOrBadPathGivesNoImage() {
        assertNull(ImageUtil.loadIcon("res/no-such-image.gif"));
        assertNull(ImageUtil.loadIcon("@@MissingKey"));
        assertNull(ImageUtil.loadIcon(""));
        assertNull(ImageUtil.getImage("res/no-such-image.gif"));
        assertNull(ImageUtil.getImages(java.util.Arrays.asList("@@a", "res/none.gif"))[1]);
    }
}
