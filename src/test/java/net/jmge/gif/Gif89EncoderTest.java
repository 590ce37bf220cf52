package net.jmge.gif;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class Gif89EncoderTest {

    @Test
    public void writesAGifWhoseFirstMetColourIsTransparent() throws Exception {
        final BufferedImage image = new BufferedImage(20, 10, BufferedImage.TYPE_BYTE_INDEXED);
        final Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 20, 10);
        g.setColor(Color.black);
        g.fillRect(5, 5, 3, 3);
        g.dispose();

        final Gif89Encoder encoder = new Gif89Encoder(image);
        encoder.setComments("");
        encoder.setTransparentIndex(0);
        encoder.getFrameAt(0).setInterlaced(false);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        encoder.encode(out);

        final BufferedImage read = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(20, read.getWidth());
        assertEquals(0, read.getRGB(0, 0) >>> 24);            // white background: transparent
        assertEquals(0xFF000000, read.getRGB(6, 6));          // black: opaque
    }
}
