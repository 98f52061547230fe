/*
 * A green gradient button for the main menu tiles that paints its whole face itself. The
 * constructor turns off the look-and-feel's fill, border and focus painting, so only
 * paintComponent draws. A mouse listener flips hover and repaints, and paintComponent picks its
 * colors from the pressed state first and hover second.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

/** 菜单按钮：绿色渐变主按钮，统一样式。 */
class MenuTile extends JButton {
    private static final long serialVersionUID = 1L;
    /**
     * Set only by the enter/exit listener; read by paintComponent.
     */
    private boolean hover;
    MenuTile(String text) {
        super(text);
        setFont(Ui.font(Font.BOLD, 16));
        setForeground(Color.WHITE);
        setFocusPainted(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setOpaque(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setPreferredSize(new Dimension(120, 64));
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) { hover = true; repaint(); }
            public void mouseExited(MouseEvent e)  { hover = false; repaint(); }
        });
    }
    @Override protected void paintComponent(Graphics g) {
        // Paints on a copy of the Graphics, disposed at the end, so paint and font changes don't
        // leak into other painting.
        Graphics2D g2 = (Graphics2D) g.create();
        int w = getWidth(), h = getHeight();
        boolean pressed = getModel().isPressed();
        // Pressed beats hover: a tile pressed under the pointer still uses the darkest pair.
        Color start = pressed ? new Color(0x0B6D33) : hover ? new Color(0x1AA34F) : new Color(0x11913F);
        Color end = pressed ? new Color(0x075024) : hover ? new Color(0x0D7D37) : new Color(0x096B2F);
        g2.setPaint(new GradientPaint(0, 0, start, 0, h, end));
        g2.fillRect(0, 0, w, h);
        g2.setColor(new Color(255, 255, 255, 32));
        g2.drawLine(1, 1, w - 2, 1);
        g2.setColor(new Color(0x003716));
        g2.drawRect(0, 0, w - 1, h - 1);
        g2.setColor(Color.WHITE);
        g2.setFont(getFont());
        FontMetrics fm = g2.getFontMetrics();
        String t = getText();
        // Centers the text: x splits the spare width evenly, and y adds ascent to the top of a
        // vertically centered box. For h=64, font height 22 and ascent 17, y = 21 + 17 = 38.
        g2.drawString(t, (w - fm.stringWidth(t)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        g2.dispose();
    }
}
