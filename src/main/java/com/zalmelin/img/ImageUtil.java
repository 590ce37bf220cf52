package com.zalmelin.img;

import java.awt.Image;
import java.awt.MediaTracker;
import java.net.URL;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Loads the client's images from the class path (e.g. "res/open.gif", "wizard/wizard.jpg").
 */
public final class ImageUtil {

    private ImageUtil() {
    }

    /**
     * The icon of the class-path resource <code>path</code>, loaded completely; null if there is no such resource
     * or it is not an image.
     */
    public static ImageIcon loadIcon(String path) {
        if (null == path || 0 == path.length()) {
            return null;
        }
        final URL url = ImageUtil.class.getClassLoader().getResource(path);
        if (null == url) {
            return null;
        }
        final ImageIcon icon = new ImageIcon(url);
        if (MediaTracker.COMPLETE != icon.getImageLoadStatus()) {
            return null;
        }
        return icon;
    }

    /**
     * The image of the class-path resource <code>path</code>, or null (see {@link #loadIcon(String)}).
     */
    public static Image getImage(String path) {
        final ImageIcon icon = loadIcon(path);
        return null == icon ? null : icon.getImage();
    }

    /**
     * The images of a list of paths (Strings), in the same order; null where one cannot be loaded.
     */
    public static Image[] getImages(List paths) {
        final Image[] images = new Image[paths.size()];
        for (int i = 0; i < images.length; i++) {
            images[i] = getImage((String)paths.get(i));
        }
        return images;
    }
}
