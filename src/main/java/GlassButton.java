/*
 * Paints a button itself as a translucent white rounded rectangle with a thin outline and centred
 * white text. The fill gets brighter while the mouse is over it. The mouse listener flips hover
 * and repaints, and paintComponent reads hover to choose the fill alpha.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

// 自绘：圆角半透明 + 细边框 + 悬停提亮。
class GlassButton extends JButton {
    private static final long serialVersionUID = 1L;
    private boolean hover;

    GlassButton(String text) {
        super(text);
        setFont(Ui.font(Font.PLAIN, 12));
        setForeground(Color.WHITE);
        setFocusPainted(false);
        // Turning off the look-and-feel fill, border and opacity leaves all drawing to
        // paintComponent and lets the parent background show through the translucent fill.
        setContentAreaFilled(false);
        setBorderPainted(false);
        setOpaque(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setPreferredSize(new Dimension(76, 24));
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
        // Drawing on a copy keeps the antialiasing hint, colour and font changes from leaking into
        // the shared Graphics; dispose releases the copy.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(hover ? new Color(255, 255, 255, 64) : new Color(255, 255, 255, 30));
        // Width and height minus one keep the one-pixel outline inside the component bounds.
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 10, 10);
        g2.setColor(new Color(255, 255, 255, 110));
        g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 10, 10);
        g2.setColor(Color.WHITE);
        g2.setFont(getFont());
        FontMetrics fm = g2.getFontMetrics();
        String s = getText();
        // Centres the text horizontally and vertically. For example, height 24 with font height 16
        // and ascent 12 puts the baseline at (24 − 16) / 2 + 12 = 16.
        g2.drawString(s, (getWidth() - fm.stringWidth(s)) / 2,
                (getHeight() - fm.getHeight()) / 2 + fm.getAscent());
        g2.dispose();
    }
}
