/*
 * Builds a window where the user picks kill (exclude) and keep conditions for each digit position
 * and for whole-code attributes, then produces the matching codes. Construction lays out three
 * stacked areas and records every button for reset. generate turns the per-position keep
 * selections into a candidate pool via Core.combine, turns each non-empty section into a
 * Core.Criterion, and filters the pool with Core.filterBySections. The result list in current is
 * shared by the preview, copy, export and prize query. A background fetch supplies the status-line
 * text, and a finished result takes precedence over it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/** 缩水 —— 筛选走统一区段条件引擎（Core.filterBySections）。*/
class ShrinkDialog extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Passed to previewText as the preview limit; copy, export and the prize query always use the
     * full list in current.
     */
    private static final int PREVIEW = 600;
    /**
     * Candidate digits for a position whose keep row has nothing selected; it is shared and never
     * modified.
     */
    private static final int[] ALL_DIGITS = {0,1,2,3,4,5,6,7,8,9};

    /**
     * Number of digit positions; it sizes every per-position row, the sum range, the pattern
     * length and the query length.
     */
    private final int star;
    /**
     * Filled once after the whole content pane exists, so it holds every button in the window,
     * chips and action buttons alike.
     */
    private final List<AbstractButton> resettables = new ArrayList<AbstractButton>();
    private final JTextArea output = new JTextArea();
    private final JLabel countLabel = new JLabel("正在获取版本及联系方式…");
    /**
     * Latest filter result; it is replaced rather than edited, and reset empties it so copy and
     * query refuse to run.
     */
    private List<String> current = new ArrayList<String>();
    /**
     * Kept apart from the label so resetAll can restore the fetched text after a result has
     * replaced it.
     */
    private String infoText = "正在获取版本及联系方式…";
    /**
     * True once generate has shown a count; it stops a late info fetch from overwriting that
     * count.
     */
    private boolean resultReady;

    private ChipGroup killGroup;
    private ChipGroup keepGroup;
    private ChipGroup routeGroup;
    private ChipSection sumTail, span, sum;
    private RouteAcSection routeAc;
    private PatternSection sizePatterns, parityPatterns, primePatterns;
    private ExcludeSection exclude;
    private CountSection counts;
    /**
     * The two-column grid, kept so the constructor can size the window to its preferred height.
     */
    private JPanel filterContent;

    ShrinkDialog(Frame owner, int star) {
        super(LotteryShrinkTool.withUser(LotteryShrinkTool.starName(star) + "缩水"));
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setIconImage(Logo.image());
        // star must be set before buildUi, because every section size is derived from it.
        this.star = star;
        buildUi();
        // 初始高度：贴合筛选内容，上限 1030，下限 680
        int want = Math.max(680, Math.min(1030, filterContent.getPreferredSize().height + 270));
        // For a grid preferred height of 900, 900 + 270 = 1170 is capped to 1030; for 300, the sum
        // 570 is raised to 680.
        setSize(1180, want);
        setMinimumSize(new Dimension(1020, 680));
        LotteryShrinkTool.placeWindow(this, owner);
        // Started last so the label already exists when the fetched text is published.
        loadInfo();
    }

    private void buildUi() {
        JPanel root = new JPanel(new BorderLayout(0, 8));
        root.setBackground(DlgStyle.BG);
        root.setBorder(new EmptyBorder(8, 10, 8, 10));

        root.add(buildTitleBar(), BorderLayout.NORTH);
        root.add(buildFilterScroll(), BorderLayout.CENTER);
        root.add(buildResultArea(), BorderLayout.SOUTH);

        setContentPane(root);
        // Runs after setContentPane so the walk covers all three areas.
        collectButtons(getContentPane(), resettables);
    }

    /* ---------- 上：标题 + 提示 + 全部重置 ---------- */
    private JPanel buildTitleBar() {
        JPanel bar = new JPanel(new BorderLayout(10, 0));
        bar.setOpaque(false);
        bar.add(new LogoBadge(20), BorderLayout.WEST);

        JPanel holder = new JPanel(new BorderLayout());
        holder.setOpaque(false);
        JPanel left = new JPanel();
        left.setOpaque(false);
        left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
        JLabel title = new JLabel(LotteryShrinkTool.starName(star) + "缩水");
        title.setFont(Ui.font(Font.BOLD, 20));
        title.setForeground(DlgStyle.TITLE);
        JLabel sub = new JLabel("定位杀 / 定位路 / 杀×× 为排除所选；胆码组 / 保留个数为只保留所选；未勾选的分区不限制。");
        sub.setFont(Ui.font(Font.PLAIN, 12));
        sub.setForeground(Ui.MUTED);
        left.add(title);
        left.add(sub);
        holder.add(left, BorderLayout.WEST);

        JButton reset = Ui.plain("重置条件");
        reset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { resetAll(); }
        });
        JPanel east = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        east.setOpaque(false);
        east.add(reset);
        holder.add(east, BorderLayout.EAST);
        bar.add(holder, BorderLayout.CENTER);
        return bar;
    }

    /* ---------- 中：筛选清单（可滚动，两列布局，可缩放） ---------- */
    private JScrollPane buildFilterScroll() {
        String[] digits = {"0","1","2","3","4","5","6","7","8","9"};

        // Per-position rows of digit chips; generate reads rows.get(i) for i from 0 to star-1.
        killGroup = new ChipGroup("定位杀", star, digits, 44);
        keepGroup = new ChipGroup("胆码组", star, digits, 44);
        routeGroup = new ChipGroup("定位路（杀）", star, new String[]{"0路","1路","2路"}, 44);
        sumTail = new ChipSection("杀和尾", digits, 10);
        span = new ChipSection("杀跨度", digits, 10);
        // The largest digit sum is 9 per position, so the labels run from 0 to 9*star; star 3
        // gives 28 labels, 0 to 27.
        int maxSum = 9 * star;
        String[] sumLabels = new String[maxSum + 1];
        for (int i = 0; i <= maxSum; i++) sumLabels[i] = String.valueOf(i);
        sum = new ChipSection("杀和值", sumLabels, 12, -1);
        // Pair count star*(star-1)/2, capped at 9, minus star-1, floored at 0: star 2 gives 0,
        // star 3 gives 1, star 4 gives 3, star 5 gives 9-4=5.
        int acMax = Math.max(0, Math.min(9, star * (star - 1) / 2) - (star - 1));
        routeAc = new RouteAcSection(acMax);
        // Each pattern section offers all 2^star sequences of its two symbols.
        sizePatterns = new PatternSection("杀大小", patternOptions(star, "大", "小"));
        parityPatterns = new PatternSection("杀奇偶", patternOptions(star, "单", "双"));
        primePatterns = new PatternSection("杀质合", patternOptions(star, "质", "合"));
        exclude = new ExcludeSection(star);
        counts = new CountSection(star);

        JPanel patternGrid = new JPanel(new GridLayout(1, 3, 6, 0));
        patternGrid.setOpaque(false);
        patternGrid.add(sizePatterns);
        patternGrid.add(parityPatterns);
        patternGrid.add(primePatterns);

        // 过滤项归为窄左、宽右两列（权重 0.42 : 0.58 左窄右宽）
        JPanel leftCol = new JPanel();
        leftCol.setLayout(new BoxLayout(leftCol, BoxLayout.Y_AXIS));
        leftCol.setOpaque(false);
        addColumnItem(leftCol, killGroup);
        addColumnItem(leftCol, keepGroup);
        addColumnItem(leftCol, routeGroup);
        addColumnItem(leftCol, sumTail);
        addColumnItem(leftCol, span);
        addColumnItem(leftCol, routeAc);
        leftCol.add(Box.createVerticalGlue());

        JPanel rightCol = new JPanel();
        rightCol.setLayout(new BoxLayout(rightCol, BoxLayout.Y_AXIS));
        rightCol.setOpaque(false);
        addColumnItem(rightCol, patternGrid);
        addColumnItem(rightCol, exclude);
        addColumnItem(rightCol, counts);
        addColumnItem(rightCol, sum);
        rightCol.add(Box.createVerticalGlue());

        JPanel grid = new JPanel(new GridBagLayout());
        grid.setBackground(DlgStyle.BG);
        grid.setBorder(new EmptyBorder(2, 2, 2, 2));
        GridBagConstraints gc = new GridBagConstraints();
        // weighty 1 with fill BOTH lets both columns take the full grid height; the vertical glue
        // at the end of each column absorbs the slack.
        gc.gridx = 0; gc.gridy = 0; gc.weightx = 0.42; gc.weighty = 1;
        gc.fill = GridBagConstraints.BOTH; gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(0, 0, 0, 4);
        grid.add(leftCol, gc);
        gc.gridx = 1; gc.weightx = 0.58; gc.insets = new Insets(0, 4, 0, 0);
        grid.add(rightCol, gc);

        // With no horizontal scrollbar the grid must fit the viewport width, so the columns shrink
        // with the window and only vertical scrolling appears.
        JScrollPane scroll = new JScrollPane(grid,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scroll.setBorder(null);
        scroll.getViewport().setBackground(DlgStyle.BG);
        scroll.getVerticalScrollBar().setUnitIncrement(18);
        this.filterContent = grid;
        return scroll;
    }

    /* ---------- 下：结果框 + 状态行 + 按钮（占剩余空间） ---------- */
    private JPanel buildResultArea() {
        JPanel wrap = new JPanel(new BorderLayout(0, 6));
        wrap.setOpaque(false);

        output.setEditable(false);
        output.setFont(new Font("Monospaced", Font.PLAIN, 13));
        output.setBackground(Color.WHITE);
        // Line wrap lets the preview flow across the width instead of needing horizontal
        // scrolling.
        output.setLineWrap(true);
        output.setBorder(new EmptyBorder(5, 8, 5, 8));
        JScrollPane out = new JScrollPane(output);
        // The root places this area in SOUTH at its preferred height, so this 128-pixel height
        // decides how tall the result box is, and the filter scroll takes the remaining space.
        out.setPreferredSize(new Dimension(200, 128));
        out.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(new Color(0xB8C9DA)), "缩水结果",
                TitledBorder.LEFT, TitledBorder.TOP,
                Ui.font(Font.BOLD, 13), DlgStyle.TITLE));
        wrap.add(out, BorderLayout.CENTER);

        JPanel bottom = new JPanel(new BorderLayout(8, 0));
        bottom.setOpaque(false);
        countLabel.setFont(Ui.font(Font.BOLD, 15));
        countLabel.setForeground(Ui.ACCENT_DARK);
        bottom.add(countLabel, BorderLayout.WEST);

        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        right.setOpaque(false);
        JButton run = Ui.primary("执行缩水");
        run.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { generate(); }
        });
        JButton copy = Ui.plain("复制");
        copy.setToolTipText("点击复制全部缩水结果");
        copy.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { copyResult(); }
        });
        JButton query = Ui.plain("中奖查询");
        query.setToolTipText("输入一组奖号，查询是否在缩水结果中");
        query.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { queryPrize(); }
        });
        JButton export = Ui.plain("导出TXT");
        export.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Reads current at click time, so it exports whatever the last generate or reset
                // left there.
                LotteryShrinkTool.exportCodes(ShrinkDialog.this,
                        LotteryShrinkTool.starName(star) + "大底.txt", current);
            }
        });
        JButton close = Ui.plain("关闭");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { dispose(); }
        });
        right.add(run); right.add(copy); right.add(query); right.add(export); right.add(close);
        bottom.add(right, BorderLayout.EAST);

        wrap.add(bottom, BorderLayout.SOUTH);
        return wrap;
    }

    /** 分区块放进可缩放列：禁用 Y 轴伸展，按纵向收紧。*/
    private static void addColumnItem(JPanel column, JComponent item) {
        item.setAlignmentX(Component.LEFT_ALIGNMENT);
        // Capping the maximum height at the preferred height stops BoxLayout from stretching the
        // item vertically, while the unbounded width lets it fill the column.
        item.setMaximumSize(new Dimension(Integer.MAX_VALUE, item.getPreferredSize().height));
        column.add(item);
        // A 5-pixel gap follows every item, including the last.
        column.add(Box.createVerticalStrut(5));
    }

    /** 按位数生成两种取值的全部排列组合。*/
    private static String[] patternOptions(int star, String a, String b) {
        // Starts from one empty prefix and doubles the list for each position, so the result has
        // 2^star entries in prefix order; for star 2 with a and b it gives aa, ab, ba, bb.
        List<String> out = new ArrayList<String>();
        out.add("");
        for (int i = 0; i < star; i++) {
            List<String> next = new ArrayList<String>();
            for (String prefix : out) {
                next.add(prefix + a);
                next.add(prefix + b);
            }
            out = next;
        }
        return out.toArray(new String[0]);
    }

    /**
     * Depth-first walk that appends each AbstractButton and then also descends into it, because
     * buttons are Containers too.
     */
    private static void collectButtons(Component c, List<AbstractButton> out) {
        if (c instanceof AbstractButton) out.add((AbstractButton) c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) collectButtons(child, out);
        }
    }

    /* ---------- 动作 ---------- */

    private void resetAll() {
        // Deselects everything first, then repaints each button in a second pass.
        for (AbstractButton b : resettables) b.setSelected(false);
        for (AbstractButton b : resettables) b.repaint();
        current = new ArrayList<String>();
        output.setText("");
        // Clearing the flag lets a still-pending info fetch update the label again.
        resultReady = false;
        countLabel.setText(infoText);
    }

    /** 排除型条件（杀）：无选择不加入。*/
    private void addKill(List<Core.Criterion> crit, String key, Set<String> sel) {
        // An empty selection means the section is unrestricted, so no criterion is added at all.
        if (sel == null || sel.isEmpty()) return;
        // The false flag marks an exclude criterion; addKeep passes true.
        crit.add(new Core.Criterion(key, false, sel));
    }

    /** 只保留型条件（保留）：无选择不加入。*/
    private void addKeep(List<Core.Criterion> crit, String key, Set<String> sel) {
        if (sel == null || sel.isEmpty()) return;
        crit.add(new Core.Criterion(key, true, sel));
    }

    private void generate() {
        // 胆码组：每位可选数字（未选＝全数字）
        List<int[]> perDigit = new ArrayList<int[]>();
        for (int i = 0; i < star; i++) {
            Set<String> s = keepGroup.rows.get(i).selected();
            int[] vals;
            // Nothing selected leaves the position open to all ten digits.
            if (s.isEmpty()) {
                vals = ALL_DIGITS;
            } else {
                // The TreeSet sorts the digits in ascending order and drops duplicates; a label
                // that does not parse as an integer is skipped.
                TreeSet<Integer> ts = new TreeSet<Integer>();
                for (String v : s) {
                    try { ts.add(Integer.valueOf(v)); } catch (NumberFormatException ignored) { }
                }
                vals = new int[ts.size()];
                int x = 0;
                for (Integer v : ts) vals[x++] = v;
            }
            // Reached only when every selected label failed to parse; the whole run is abandoned
            // and current keeps its previous value.
            if (vals.length == 0) {
                JOptionPane.showMessageDialog(this, LotteryShrinkTool.positionName(star, i)
                        + "胆码组没有可用数字。", "提示", JOptionPane.WARNING_MESSAGE);
                return;
            }
            perDigit.add(vals);
        }
        // Core.combine receives one candidate array per position, in position order.
        List<String> pool = Core.combine(perDigit);

        // 排除型（杀）：无选择不加入引擎（杀选中集合＝需排除的目标模式）
        List<Core.Criterion> crit = new ArrayList<Core.Criterion>();
        for (int i = 0; i < star; i++) {
            // Position criteria use keys with the index appended, such as digit:0 or route:2, so
            // each position is filtered on its own.
            addKill(crit, "digit:" + i, killGroup.rows.get(i).selected());
            addKill(crit, "route:" + i, routeGroup.rows.get(i).selected());
        }
        addKill(crit, "sumTail", sumTail.selected());
        addKill(crit, "span",    span.selected());
        addKill(crit, "sum",     sum.selected());
        addKill(crit, "sumRoute", routeAc.sumRoute());
        addKill(crit, "ac",      routeAc.ac());
        addKill(crit, "size",    sizePatterns.selected());
        addKill(crit, "parity",  parityPatterns.selected());
        addKill(crit, "prime",   primePatterns.selected());
        addKill(crit, "shape",   exclude.selected("shape"));
        addKill(crit, "serial",  exclude.selected("serial"));
        // 只保留型：仅保留所选（未选不加入）
        addKeep(crit, "countSize",   counts.selected("countSize"));
        addKeep(crit, "countParity", counts.selected("countParity"));
        addKeep(crit, "countPrime",  counts.selected("countPrime"));

        // All collected criteria go to Core.filterBySections in a single call; with nothing
        // selected, the pool is passed with an empty list.
        current = Core.filterBySections(pool, crit);
        // Set even for an empty result, so the count line stays on 0 instead of reverting to the
        // info text.
        resultReady = true;
        if (current.isEmpty()) {
            output.setText("没有符合条件的号码。");
        } else {
            output.setText(LotteryShrinkTool.previewText(current, PREVIEW));
        }
        // Scrolls the preview back to its first line.
        output.setCaretPosition(0);
        // %,d groups thousands, so 12345 codes show as 12,345 in locales that use a comma
        // separator.
        countLabel.setText(String.format("共 %,d 注", current.size()));
    }

    private void copyResult() {
        if (current == null || current.isEmpty()) {
            JOptionPane.showMessageDialog(this, "请先执行缩水生成结果。", "提示",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Joins the codes with newlines and adds no trailing newline.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < current.size(); i++) {
            if (i > 0) sb.append('\n');
            sb.append(current.get(i));
        }
        // copyText reports success as a boolean, and the count line changes only on success.
        if (LotteryShrinkTool.copyText(sb.toString())) {
            countLabel.setText(String.format("已复制 %,d 注", current.size()));
        } else {
            JOptionPane.showMessageDialog(this, "复制失败，请重试。", "提示", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void queryPrize() {
        if (current == null || current.isEmpty()) {
            JOptionPane.showMessageDialog(this, "请先执行缩水生成结果。", "提示",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        String in = JOptionPane.showInputDialog(this,
                "请输入 " + star + " 位中奖号码：", "中奖查询", JOptionPane.QUESTION_MESSAGE);
        // A null input means the dialog was cancelled, which ends the query without a message.
        if (in == null) return;
        String prize = in.trim();
        // Only ASCII digits pass; spaces or separators inside the number are rejected.
        if (prize.isEmpty() || !prize.matches("\\d+")) {
            JOptionPane.showMessageDialog(this, "请输入正确的奖号。", "中奖查询",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (prize.length() > star) {
            JOptionPane.showMessageDialog(this, "请输入 " + star + " 位奖号。",
                    "中奖查询", JOptionPane.WARNING_MESSAGE);
            return;
        }
        while (prize.length() < star) prize = "0" + prize;
        boolean won = current.contains(prize);
        JOptionPane.showMessageDialog(this,
                won ? "恭喜您，中大奖了。" : "很遗憾，未中奖。", "中奖查询",
                won ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE);
    }

    private void loadInfo() {
        // The fetch runs on its own thread so the window opens without waiting; only the result is
        // handed to the event thread.
        new Thread(new Runnable() {
            public void run() {
                final String info = LotteryShrinkTool.fetchInfoText();
                // The fields and the label are touched only inside invokeLater, on the Swing event
                // thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        infoText = info;
                        if (!resultReady) countLabel.setText(info);
                    }
                });
            }
        }, "shrink-info").start();
    }
}
