/*
 * Lays out one row of a fixed-width label, a flow of toggle chips, and two small buttons that
 * select or clear every chip. selected returns the chosen option strings in option order, which
 * works because chips and options share indices.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** 一行按钮标签：标签 + 按钮组 + 全/清按钮。 */
class ChipRow extends JPanel {
    private static final long serialVersionUID = 1;
    private final TinyToggle[] chips;
    private final String[] options;

    ChipRow(String label, String[] options, int labelW) {
        this.options = options;
        // chips[i] always corresponds to options[i], and selected depends on that pairing.
        chips = new TinyToggle[options.length];
        setOpaque(false);
        setLayout(new GridBagLayout());
        JLabel l = new JLabel(label);
        l.setFont(Ui.font(Font.PLAIN, 13));
        l.setPreferredSize(new Dimension(labelW, 22));
        JPanel wrap = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        wrap.setOpaque(false);
        for (int i = 0; i < options.length; i++) {
            chips[i] = new TinyToggle(options[i]);
            wrap.add(chips[i]);
        }
        MiniButton all = new MiniButton("全");
        all.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { setAll(true); }
        });
        MiniButton clear = new MiniButton("清");
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { setAll(false); }
        });
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = 0;
        g.anchor = GridBagConstraints.WEST;
        g.gridx = 0; add(l, g);
        // Only the chip wrapper gets weight, so it takes any extra width while the label and
        // buttons keep their preferred sizes.
        g.gridx = 1; g.weightx = 1; g.fill = GridBagConstraints.HORIZONTAL; add(wrap, g);
        g.fill = GridBagConstraints.NONE; g.weightx = 0;
        g.insets = new Insets(0, 6, 0, 0); g.gridx = 2; add(all, g);   // 按钮紧跟在一起
        g.insets = new Insets(0, 2, 0, 0); g.gridx = 3; add(clear, g);
    }

    private void setAll(boolean sel) {
        for (TinyToggle c : chips) { c.setSelected(sel); c.repaint(); }
    }

    Set<String> selected() {
        // A LinkedHashSet keeps the options' order and collapses duplicate option strings into one
        // entry.
        Set<String> s = new LinkedHashSet<String>();
        for (int i = 0; i < chips.length; i++) if (chips[i].isSelected()) s.add(options[i]);
        return s;
    }
}
