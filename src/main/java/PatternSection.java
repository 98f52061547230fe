/*
 * A titled group showing one checkbox per pattern string in two columns, with header buttons that
 * select or clear all of them. selected() reports the checked boxes by index back into the pattern
 * array, so both lists must stay in the same order.
 */
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** 牌型分组：2 列复选框面板，支持全部/清空。 */
class PatternSection extends GroupPanel {
    private static final long serialVersionUID = 1L;
    private final List<JCheckBox> boxes = new ArrayList<JCheckBox>();
    /**
     * Holds the array passed in, which stays index-aligned with boxes.
     */
    private final String[] patterns;

    PatternSection(String title, String[] patterns) {
        super(title);
        this.patterns = patterns;
        // Zero rows lets the grid add as many rows as the two columns need; 5 patterns give 3
        // rows.
        JPanel grid = new JPanel(new GridLayout(0, 2, 4, 1));
        grid.setOpaque(false);
        for (String p : patterns) {
            JCheckBox c = new JCheckBox(p);
            c.setFont(Ui.font(Font.PLAIN, 12));
            c.setOpaque(false);
            c.setFocusPainted(false);
            c.setMargin(new Insets(0, 0, 0, 0));
            boxes.add(c);
            grid.add(c);
        }
        addRow(grid);
        MiniButton all = new MiniButton("全");
        all.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAll(true);
            }
        });
        MiniButton clear = new MiniButton("清");
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAll(false);
            }
        });
        addHeaderActions(all, clear);
    }

    private void setAll(boolean v) {
        for (JCheckBox c : boxes) {
            c.setSelected(v);
        }
    }

    /**
     * Returns patterns in display order; identical pattern strings collapse into one entry.
     */
    Set<String> selected() {
        Set<String> out = new LinkedHashSet<String>();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).isSelected()) {
                out.add(patterns[i]);
            }
        }
        return out;
    }

}
