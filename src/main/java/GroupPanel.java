/*
 * Base panel for the dialog's sections: a bordered box with a bold bracketed title on the left of
 * a header row, optional controls on the header's right, and a vertical body. Subclasses call
 * addRow to append content top to bottom, and addHeaderAction or addHeaderActions to fill the
 * header's right side.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

// ---- 分组面板基类（描边 + 标题 + 右上角控件）----
class GroupPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private final JPanel header;
    private final JPanel body;

    GroupPanel(String title) {
        setLayout(new BorderLayout(0, 4));
        setBackground(DlgStyle.PANEL);
        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(DlgStyle.BORDER),
                new EmptyBorder(5, 7, 6, 7)));

        header = new JPanel(new BorderLayout());
        header.setOpaque(false);
        JLabel t = new JLabel("【" + title + "】");
        t.setFont(Ui.font(Font.BOLD, 14));
        t.setForeground(DlgStyle.TITLE);
        header.add(t, BorderLayout.WEST);
        add(header, BorderLayout.NORTH);

        body = new JPanel();
        body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
        body.setOpaque(false);
        add(body, BorderLayout.CENTER);
    }

    /** 在标题栏右侧放一个控件。 */
    void addHeaderAction(Component c) {
        JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        east.setOpaque(false);
        east.add(c);
        // BorderLayout keeps one component per region, so a second call replaces the earlier east
        // panel instead of adding beside it.
        header.add(east, BorderLayout.EAST);
    }

    /**
     * Works like addHeaderAction but puts all given controls in one right-aligned flow in argument
     * order; the same replacement rule applies on repeated calls.
     */
    void addHeaderActions(Component... cs) {
        JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        east.setOpaque(false);
        for (Component c : cs) {
            east.add(c);
        }
        header.add(east, BorderLayout.EAST);
    }

    void addRow(Component c) {
        // Capping the maximum height at the preferred height stops BoxLayout from stretching the
        // row vertically, while the unlimited width lets it span the body.
        c.setMaximumSize(new Dimension(Integer.MAX_VALUE, c.getPreferredSize().height));
        if (c instanceof JComponent) {
            ((JComponent) c).setAlignmentX(LEFT_ALIGNMENT);
        }
        body.add(c);
        // A 2-pixel strut follows every row, including the last one.
        body.add(Box.createVerticalStrut(2));
    }
}
