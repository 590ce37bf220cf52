// Stand-in for the Gif89Encoder API used by the ADE client; only the members the client calls, written for this project.
package net.jmge.gif;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Encodes one image as a GIF89a file, on javax.imageio.
 * <p>
 * As in the original encoder, the colour table is built from the image's pixels in the order they are met
 * (row by row), so index 0 is the colour of the top-left pixel; an image of more than 256 colours is refused.
 */
public class Gif89Encoder {

    private final BufferedImage image;

    private final Gif89Frame frame = new Gif89Frame();

    private String comments;

    private int transparentIndex = -1;

    public Gif89Encoder(BufferedImage image) {
        this.image = image;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * The colour table index to be shown transparent (-1: none).
     */
    public void setTransparentIndex(int index) {
        this.transparentIndex = index;
    }

    /**
     * This stub holds exactly one frame, made from the image given to the constructor, so index 0
     * is the only one that works. The real Gif89Encoder keeps a list of frames that can grow
     * through its addFrame methods and writes them as an animated GIF.
     */
    public Gif89Frame getFrameAt(int index) {
        if (0 != index) {
            throw new IndexOutOfBoundsException("No frame " + index);
        }
        return frame;
    }

    public void encode(OutputStream out) throws IOException {
        final BufferedImage indexed = toIndexed();

        final Iterator writers = ImageIO.getImageWritersByFormatName("gif");
        if (!writers.hasNext()) {
            throw new IOException("No GIF writer");
        }
        final ImageWriter writer = (ImageWriter)writers.next();
        final ImageWriteParam param = writer.getDefaultWriteParam();
        final IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(indexed), param);
        final String format = metadata.getNativeMetadataFormatName();
        final IIOMetadataNode root = (IIOMetadataNode)metadata.getAsTree(format);

        final IIOMetadataNode descriptor = child(root, "ImageDescriptor");
        descriptor.setAttribute("interlaceFlag", frame.isInterlaced() ? "TRUE" : "FALSE");

        final IIOMetadataNode control = child(root, "GraphicControlExtension");
        final boolean transparent = transparentIndex >= 0;
        control.setAttribute("transparentColorFlag", transparent ? "TRUE" : "FALSE");
        control.setAttribute("transparentColorIndex", String.valueOf(transparent ? transparentIndex : 0));

        if (null != comments && 0 != comments.length()) {
            final IIOMetadataNode commentExtensions = child(root, "CommentExtensions");
            final IIOMetadataNode comment = new IIOMetadataNode("CommentExtension");
            comment.setAttribute("value", comments);
            commentExtensions.appendChild(comment);
        }
        metadata.setFromTree(format, root);

        final ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(indexed, null, metadata), param);
        } finally {
            ios.close();
            writer.dispose();
        }
    }

    /** The child node of this name, created if missing. */
    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equals(name)) {
                return (IIOMetadataNode)root.item(i);
            }
        }
        final IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }

    /** The image with a colour table in first-met order. */
    private BufferedImage toIndexed() throws IOException {
        final int width = image.getWidth();
        final int height = image.getHeight();
        final Map indexes = new HashMap();
        final int[] palette = new int[256];
        final byte[] pixels = new byte[width * height];
        int count = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final Integer rgb = Integer.valueOf(image.getRGB(x, y) & 0xFFFFFF);
                Integer index = (Integer)indexes.get(rgb);
                if (null == index) {
                    if (256 == count) {
                        throw new IOException("Too many colors for a GIF (more than 256)");
                    }
                    index = Integer.valueOf(count);
                    palette[count++] = rgb.intValue();
                    indexes.put(rgb, index);
                }
                pixels[y * width + x] = (byte)index.intValue();
            }
        }

        // Table size: a power of two, at least 2
        int bits = 1;
        while ((1 << bits) < count) {
            bits++;
        }
        final int size = 1 << bits;
        final byte[] r = new byte[size];
        final byte[] g = new byte[size];
        final byte[] b = new byte[size];
        for (int i = 0; i < count; i++) {
            r[i] = (byte)(palette[i] >> 16);
            g[i] = (byte)(palette[i] >> 8);
            b[i] = (byte)palette[i];
        }
        final IndexColorModel model = new IndexColorModel(8, size, r, g, b);
        final BufferedImage indexed = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, model);
        final WritableRaster raster = indexed.getRaster();
        raster.setDataElements(0, 0, width, height, pixels);
        return indexed;
    }
}
