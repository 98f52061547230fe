/*
 * Draws a small rounded toggle chip by hand instead of using the look-and-feel button painting,
 * with colours chosen from selection, press and hover state. A mouse listener keeps the hover flag
 * current and repaints, and paintComponent reads that flag together with the button model to pick
 * the fill, outline and text colour.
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

import javax.swing.JToggleButton;

class TinyToggle extends JToggleButton {
    private static final long serialVersionUID = 1L;

    private boolean hover;

    TinyToggle(String text) {
        super(text);
        setFont(Ui.font(Font.PLAIN, 13));
        setFocusPainted(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setOpaque(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        FontMetrics fm = getFontMetrics(getFont());
        // Width is the text width plus 14 pixels of padding, with a minimum of 26; height is fixed
        // at 24.
        setPreferredSize(new Dimension(Math.max(26, fm.stringWidth(text) + 14), 24));
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) { hover = true; repaint(); }
            public void mouseExited(MouseEvent e) { hover = false; repaint(); }
        });
    }

    protected void paintComponent(Graphics graphics) {
        // Works on a copy so the antialiasing hint and paint do not leak into other painting; the
        // copy is disposed at the end.
        Graphics2D g = (Graphics2D) graphics.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int w = getWidth();
        int h = getHeight();
        Color fill, stroke, fg;
        // Selection takes precedence, so a selected chip ignores hover and press.
        if (isSelected()) {
            fill = DlgStyle.CHIP_SEL;
            stroke = DlgStyle.CHIP_SEL_LINE;
            fg = new Color(0x7A1F1F);
        } else {
            fill = getModel().isPressed() ? new Color(0xE2E7EC) : DlgStyle.CHIP;
            stroke = hover ? Ui.ACCENT : DlgStyle.CHIP_LINE;
            fg = new Color(0x2B3440);
        }
        g.setPaint(new GradientPaint(0, 0, fill.brighter(), 0, h, fill));
        // Using w-1 and h-1 keeps the outline inside the component bounds.
        g.fillRoundRect(0, 0, w - 1, h - 1, 5, 5);
        g.setColor(stroke);
        g.drawRoundRect(0, 0, w - 1, h - 1, 5, 5);
        g.setColor(fg);
        g.setFont(getFont());
        FontMetrics fm = g.getFontMetrics();
        String text = getText();
        // Centres the text: the baseline is half the spare height plus the ascent, so with height
        // 24, font height 16 and ascent 12 it sits at 4+12=16.
        g.drawString(text, (w - fm.stringWidth(text)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        g.dispose();
    }
}
