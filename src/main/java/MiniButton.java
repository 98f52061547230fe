/*
 * A compact button that paints its own rounded, vertically shaded background and centered text
 * instead of the look-and-feel's. A mouse listener flips hover and repaints, and paintComponent
 * picks the fill colour: pressed first, then hover, then the default.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/** 小尺寸悬浮按钮（用于"全/清"快捷操作）。 */
class MiniButton extends JButton {
    private static final long serialVersionUID = 1L;
    private boolean hover;

    MiniButton(String text) {
        // Defaults to 32×24 pixels.
        this(text, 32, 24);
    }

    MiniButton(String text, int w, int h) {
        super(text);
        setFont(Ui.font(Font.PLAIN, 12));
        setFocusPainted(false);
        // Default fill, border and opacity are turned off so only paintComponent's drawing shows.
        setContentAreaFilled(false);
        setBorderPainted(false);
        setOpaque(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setPreferredSize(new Dimension(w, h));
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                hover = true;
                repaint();
            }

            public void mouseExited(MouseEvent e) {
                hover = false;
                repaint();
            }
        });
    }

    protected void paintComponent(Graphics g) {
        // Draws on a copy so the antialiasing hint and paint do not leak into later painting; the
        // copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth();
        int h = getHeight();
        Color base = getModel().isPressed() ? new Color(0xDCE2E8) : (hover ? Color.WHITE : DlgStyle.BTN);
        // The shading runs from a brighter tone at the top to the base colour at the bottom.
        GradientPaint gp = new GradientPaint(0, 0, base.brighter(), 0, h, base);
        g2.setPaint(gp);
        // Uses w-1 and h-1 so the outline's right and bottom edges fall inside the component.
        g2.fillRoundRect(0, 0, w - 1, h - 1, 5, 5);
        g2.setColor(DlgStyle.BTN_LINE);
        g2.drawRoundRect(0, 0, w - 1, h - 1, 5, 5);
        g2.setColor(new Color(0x26313C));
        g2.setFont(getFont());
        FontMetrics fm = g2.getFontMetrics();
        String t = getText();
        // Centres the text. x is (w - textWidth) / 2, and the baseline is the vertical offset plus
        // the ascent: with h=24, a font height of 16 and an ascent of 12, y = 4 + 12 = 16.
        g2.drawString(t, (w - fm.stringWidth(t)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        g2.dispose();
    }

}
