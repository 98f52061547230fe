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

// ---- 排除形态区（形态类如豹子/对子/组三 + 连号）----
class ExcludeSection extends GroupPanel {
    private static final long serialVersionUID = 1L;
    private static final class TagBox {
        final String key, value; final JCheckBox box;
        TagBox(String k, String v, JCheckBox b) { key = k; value = v; box = b; }
    }
    private final List<TagBox> tags = new ArrayList<>();

    ExcludeSection(int size) {
        super("排除形态");
        List<String> shapes = new ArrayList<>();
        shapes.add("豹子");
        // The shape list depends on size: size 3 gets 组三 instead of 对子, and 组六 appears only from
        // size 3 up. For example, size 3 yields 豹子, 组三, 组六, 上山号, 下山号.
        if (size != 3) {
            shapes.add("对子");
        }
        if (size == 3) {
            shapes.add("组三");
        }
        if (size >= 3) {
            shapes.add("组六");
        }
        shapes.add("上山号");
        shapes.add("下山号");

        List<String> serial = new ArrayList<>();
        serial.add("不连");
        // Index n maps to its numeral, so n = 2 gives 二连. Index 0 is never used, and the array
        // reaches only 5, so this loop needs size at most 5.
        String[] cn = {"", "一", "二", "三", "四", "五"};
        for (int n = 2; n <= size; n++) {
            serial.add(cn[n] + "连");
        }

        // Two rows with zero columns lets GridLayout derive the column count from the number of
        // boxes. For size 3, 5 shapes plus 3 serial boxes give 8 boxes in 4 columns.
        JPanel grid = new JPanel(new GridLayout(2, 0, 10, 2));
        grid.setOpaque(false);
        for (String s : shapes)  {
            grid.add(makeBox("shape", s));
        }
        for (String s : serial)  {
            grid.add(makeBox("serial", s));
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

    private JCheckBox makeBox(String key, String label) {
        JCheckBox cb = new JCheckBox(label);
        cb.setFont(Ui.font(Font.PLAIN, 12));
        cb.setOpaque(false);
        cb.setFocusPainted(false);
        cb.setMargin(new Insets(0, 0, 0, 0));
        // The label text is stored as the value, so selected returns the same strings that are
        // displayed.
        tags.add(new TagBox(key, label, cb));
        return cb;
    }

    private void setAll(boolean b) {
        for (TagBox t : tags) {
            t.box.setSelected(b);
        }
    }

    /**
     * Returns the ticked labels for the given key ("shape" or "serial") in creation order; nothing
     * ticked gives an empty set.
     */
    Set<String> selected(String key) {
        Set<String> out = new LinkedHashSet<>();
        for (TagBox t : tags) {
            if (t.box.isSelected() && t.key.equals(key)) {
                out.add(t.value);
            }
        }
        return out;
    }
}
