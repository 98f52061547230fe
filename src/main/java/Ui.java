/*
 * Supplies shared colors, a font factory and Swing look-and-feel setup. initLookAndFeel picks the
 * first installed family from a preference list and stores it in FONT_FAMILY, falling back to
 * "Dialog". It then installs the system look and feel and puts a 14-point plain font and selection
 * colors into UIManager defaults for common components. Because font() reads FONT_FAMILY on each
 * call, fonts built before initLookAndFeel use the initial family. primary builds the
 * accent-bordered button, and plain returns that same style.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

final class Ui {
    static final Color BG = new Color(0xEAF0F6), PANEL = new Color(0xF7FAFD), MUTED = new Color(0x5F6B7A), LINE = new Color(0xE2E8EF);
    static final Color ACCENT = new Color(0x1565C0), ACCENT_DARK = new Color(0x0D47A1), LINK = new Color(0x0B4F9C), TEXT = new Color(0x243447);
    /**
     * Not final, because initLookAndFeel overwrites it with the family that was found installed.
     */
    static String FONT_FAMILY = "Microsoft YaHei";
    private Ui() {}
    static Font font(int style, int size) { return new Font(FONT_FAMILY, style, size); }
    static void initLookAndFeel() {
        String chosen = null;
        try {
            // Any Throwable while listing fonts is swallowed and leaves chosen null, which then
            // falls back to "Dialog".
            String[] installed = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            // first installed family from the preference list wins
            String[] preferred = {"Microsoft YaHei", "微软雅黑", "PingFang SC", "Noto Sans CJK SC", "WenQuanYi Micro Hei", "SimHei", "Dialog"};
            // Matching ignores case but stores the installed spelling f, so Font receives the
            // exact family name the system reports.
            outer:
            for (String p : preferred) { for (String f : installed) if (f.equalsIgnoreCase(p)) { chosen = f; break outer; } }
        } catch (Throwable ignored) {}
        FONT_FAMILY = chosen == null ? "Dialog" : chosen;
        // A failure to install the system look and feel is ignored, and the current one stays
        // active.
        try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception ignored) {}
        Font f = font(Font.PLAIN, 14);
        // Every listed key gets the same plain 14-point Font instance in the chosen family.
        for (String key : new String[]{"Label.font","Button.font","ToggleButton.font","TextField.font","TextArea.font","CheckBox.font","ComboBox.font","Menu.font","MenuItem.font","MenuBar.font","OptionPane.messageFont","OptionPane.buttonFont","TitledBorder.font","RadioButton.font","ToolTip.font"}) UIManager.put(key, f);
        UIManager.put("TextField.selectionBackground", new Color(0xBBDFFF));
        UIManager.put("TextArea.selectionBackground", new Color(0xBBDFFF));
        UIManager.put("ComboBox.selectionBackground", new Color(0xBBDFFF));
        UIManager.put("CheckBox.focus", ACCENT);
    }
    static JButton primary(String text) {
        JButton b = new JButton(text);
        b.setFont(font(Font.BOLD, 15));
        b.setForeground(Color.BLACK);
        b.setBackground(new Color(0xECECEC));
        b.setOpaque(true);
        b.setFocusPainted(false);
        // A 2-pixel accent line outside 5 pixels of vertical and 16 pixels of horizontal padding.
        b.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(ACCENT, 2), new EmptyBorder(5, 16, 5, 16)));
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return b;
    }
    /**
     * Currently identical to primary, so both button kinds look the same.
     */
    static JButton plain(String text) { return primary(text); }
}
