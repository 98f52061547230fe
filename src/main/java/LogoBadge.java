/*
 * Shows Logo.image() at size x size beside a title. Minimum, preferred and maximum size are all
 * size x size, and the image is drawn centred at that size, so a layout that stretches the
 * component (BorderLayout.WEST, for one) leaves the logo unscaled.
 */
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/** 标题旁的 Logo 小图标。 */
class LogoBadge extends JComponent {
    private static final long serialVersionUID = 1L;
    private final int size;

    LogoBadge(int size) {
        this.size = size;
        Dimension d = new Dimension(size, size);
        setPreferredSize(d);
        setMinimumSize(d);
        setMaximumSize(d);
    }

    @Override protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(Logo.image(), (getWidth() - size) / 2, (getHeight() - size) / 2, size, size, this);
        g2.dispose();
    }
}
