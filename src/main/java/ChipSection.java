/*
 * Builds a titled group of toggle chips split into lines, with select-all and clear buttons in the
 * header. The constructor adds up the chips' preferred widths, chooses line sizes with rowSizes,
 * then fills the lines in option order. selected reads back the chosen options by index into
 * options.
 */
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/** 一组共用的按钮标签，标题栏带全/清按钮，按钮多时分成多行。 */
class ChipSection extends GroupPanel {
    private static final long serialVersionUID = 1;
    private final TinyToggle[] chips;
    private final String[] options;

    ChipSection(String title, String[] options, int perRow) {
        this(title, options, perRow, 0);
    }

    /** maxRows<0 = 按内容宽度自动定行数；maxRows>0 = 至多 maxRows 行；0 = 每行 perRow 个。 */
    ChipSection(String title, String[] options, int perRow, int maxRows) {
        super(title);
        this.options = options;
        chips = new TinyToggle[options.length];
        int totalW = 0;
        for (int i = 0; i < options.length; i++) {
            chips[i] = new TinyToggle(options[i]);
            // Adds each chip's width plus the 2 px flow gap to estimate the width of one unbroken
            // line.
            totalW += chips[i].getPreferredSize().width + 2;
        }
        int[] rows;
        if (maxRows < 0) {                     // 自动行数：按内容宽度算，最多 3 行
            // Ceiling division of the total width by AUTO_ROW_WIDTH, clamped to 1..3; for example,
            // 1300 px gives (1300 + 619) / 620 = 3 rows.
            int n = Math.min(3, Math.max(1, (totalW + AUTO_ROW_WIDTH - 1) / AUTO_ROW_WIDTH));
            rows = rowSizes(options.length, perRow, n);
        } else {
            rows = rowSizes(options.length, perRow, maxRows);
        }
        JPanel body = new JPanel();
        body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
        body.setOpaque(false);
        int idx = 0;
        for (int r : rows) {
            JPanel line = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
            line.setOpaque(false);
            // Takes consecutive chips for this line, so chips keep their order across lines.
            for (int c = idx; c < idx + r; c++) line.add(chips[c]);
            idx += r;
            body.add(line);
        }
        addRow(body);
        MiniButton all = new MiniButton("全");
        all.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { setAll(true); }
        });
        MiniButton clear = new MiniButton("清");
        clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { setAll(false); }
        });
        addHeaderActions(all, clear);
    }

    /** 自动换行的参考可用行宽（像素）。 */
    private static final int AUTO_ROW_WIDTH = 620;

    /** 把 total 个按钮按「每行最多 perRow」分组；maxRows>0 时改成至多 maxRows 行、尽量均分。 */
    private static int[] rowSizes(int total, int perRow, int maxRows) {
        // Even split: 10 chips into 3 rows gives base 3 and rem 1, so the rows hold 4, 3 and 3.
        // When maxRows is 0 or total does not exceed it, the code falls through to full rows of
        // perRow, so 10 with perRow 4 gives 4, 4, 2; perRow must be positive there.
        if (maxRows > 0 && total > maxRows) {
            int[] rows = new int[maxRows];
            int base = total / maxRows, rem = total % maxRows;
            for (int r = 0; r < maxRows; r++) rows[r] = base + (r < rem ? 1 : 0);
            return rows;
        }
        int n = (total + perRow - 1) / perRow;
        int[] rows = new int[n];
        for (int r = 0; r < n; r++) rows[r] = Math.min(perRow, total - r * perRow);
        return rows;
    }

    private void setAll(boolean sel) {
        for (TinyToggle c : chips) if (c != null) { c.setSelected(sel); c.repaint(); }
    }

    Set<String> selected() {
        Set<String> s = new LinkedHashSet<String>();
        for (int i = 0; i < chips.length; i++) if (chips[i] != null && chips[i].isSelected()) s.add(options[i]);
        return s;
    }
}
