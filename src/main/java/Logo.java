/*
 * Placeholder for the program's logo art, which the project does not include: a plain rounded
 * square in the menu tiles' green, painted in code once and then shared. Every window passes it
 * to setIconImage, and LogoBadge draws it beside the titles.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/** 程序图标（占位图：绿色圆角方块）。 */
final class Logo {
    private static Image image;

    private Logo() {
    }

    static synchronized Image image() {
        if (image == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(new Color(0x11913F));
            g.fillRoundRect(0, 0, 64, 64, 16, 16);
            g.dispose();
            image = img;
        }
        return image;
    }
}
