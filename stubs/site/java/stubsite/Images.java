// Stands in for the image files the forum site and the outside APIs serve: avatars, pictures in
// posts, the smiley and video thumbnails. Each is a small solid-colour picture made at run time.
package stubsite;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Makes image bytes with ImageIO.
 */
final class Images {
    private Images() {
    }

    /** A w by h picture in "png", "jpg" or "gif" format: a fill colour with a white bar across. */
    static byte[] make(String format, int w, int h, int rgb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillRect(0, h / 3, w, Math.max(1, h / 8));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(image, format.equals("jpg") ? "jpeg" : format, out)) {
                throw new IOException("No writer for " + format);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The Content-Type for a file name's extension. */
    static String type(String name) {
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        return name.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    /** "gif", "png" or "jpg", read from the bytes' signature. */
    static String sniff(byte[] bytes) {
        if (bytes.length > 3 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F') {
            return "gif";
        }
        return bytes.length > 3 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G' ? "png" : "jpg";
    }
}
