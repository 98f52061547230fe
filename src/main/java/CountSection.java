/*
 * Builds a group of three checkbox rows, one per count key, where each row offers every count from
 * 0 to size. The constructor creates the rows in a fixed order. Each row registers its key and
 * boxes in rows, so that selected can later read back which counts are ticked. Per-row buttons
 * tick or untick only that row's boxes, and the finished row is handed to the GroupPanel body
 * through addRow.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

// ---- 定码区（保留个数：大号/奇号/质号，每种 0..N 可多选）----
class CountSection extends GroupPanel {
    private static final long serialVersionUID = 1L;
    private static final class CountRow {
        /**
         * boxes[i] is the checkbox for count i, so the array index is also the value that selected
         * reports.
         */
        final String key; final JCheckBox[] boxes;
        CountRow(String k, JCheckBox[] b) { key = k; boxes = b; }
    }
    private final List<CountRow> rows = new ArrayList<>();

    CountSection(int size) {
        super("保留个数（定码）");
        addCountRow("countSize", "大号", size);
        addCountRow("countParity", "奇号", size);
        addCountRow("countPrime", "质号", size);
    }

    private void addCountRow(String key, String label, int size) {
        JPanel row = new JPanel(new GridBagLayout());
        row.setOpaque(false);
        JLabel l = new JLabel(label);
        l.setFont(Ui.font(Font.PLAIN, 13));
        l.setPreferredSize(new Dimension(40, 22));

        // There are size + 1 boxes because counts run from 0 through size inclusive; size 3 gives
        // boxes labelled 0, 1, 2 and 3.
        JCheckBox[] boxes = new JCheckBox[size + 1];
        JPanel checks = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        checks.setOpaque(false);
        for (int i = 0; i <= size; i++) {
            JCheckBox cb = new JCheckBox(String.valueOf(i));
            cb.setFont(Ui.font(Font.PLAIN, 12));
            cb.setOpaque(false);
            cb.setFocusPainted(false);
            cb.setMargin(new Insets(0, 0, 0, 0));
            boxes[i] = cb;
            checks.add(cb);
        }
        MiniButton all = new MiniButton("全");
        all.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (JCheckBox cb : boxes) { cb.setSelected(true); }
            }
        });
        MiniButton clear = new MiniButton("清");
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (JCheckBox cb : boxes) { cb.setSelected(false); }
            }
        });

        GridBagConstraints g = new GridBagConstraints();
        g.gridy = 0; g.anchor = GridBagConstraints.WEST;
        g.gridx = 0; row.add(l, g);
        // Only the checkbox strip gets horizontal weight, so extra row width goes to it while the
        // label and buttons keep their preferred sizes.
        g.gridx = 1; g.weightx = 1; g.fill = GridBagConstraints.HORIZONTAL; row.add(checks, g);
        g.fill = GridBagConstraints.NONE; g.weightx = 0;
        g.insets = new Insets(0, 6, 0, 0); g.gridx = 2; row.add(all, g);
        g.insets = new Insets(0, 2, 0, 0); g.gridx = 3; row.add(clear, g);

        // The key stored here is what selected matches on, so a caller passing a key that was
        // never registered gets an empty set.
        rows.add(new CountRow(key, boxes));
        addRow(row);
    }

    /**
     * Returns the ticked counts of the row with this key as decimal strings in ascending order.
     * With boxes 1 and 3 ticked it returns {"1", "3"}; an unknown key or no ticks returns an empty
     * set.
     */
    Set<String> selected(String key) {
        Set<String> out = new LinkedHashSet<>();
        for (CountRow r : rows) {
            if (!r.key.equals(key)) {
                continue;
            }
            for (int i = 0; i < r.boxes.length; i++) {
                if (r.boxes[i].isSelected()) {
                    out.add(String.valueOf(i));
                }
            }
        }
        return out;
    }
}
