/*
 * A window that turns a pasted list of fixed-length number codes into longer codes. Every edit of
 * the paste area reparses it into a deduplicated base and a digit length, which refill the target
 * combo and the info line. Selecting a target only refreshes the info line. The generate button
 * passes one 0-9 digit set per added position to Core.merge and keeps the result in current, which
 * copy and export then read. A background thread fetches text for the count label, which it shows
 * only until a result exists.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** 大底拼接：粘贴源大底，追加位数生成高星级大底。 */
class MergeDialog extends JFrame {
    private static final long serialVersionUID = 1L;
    /**
     * Passed as the second argument of previewText when the result is shown, while the full list
     * stays in current.
     */
    private static final int PREVIEW = 600;

    private final JTextArea sourceArea = new JTextArea();
    private final JComboBox<String> targetBox = new JComboBox<String>();
    private final JLabel infoLabel = new JLabel();
    private final JTextArea output = new JTextArea();
    /**
     * Shows the loading text until loadInfo replaces it, unless generate has already written a
     * count here.
     */
    private final JLabel countLabel = new JLabel("正在获取版本及联系方式…");

    /**
     * Distinct codes in first-seen order. parseSource replaces this list on every parse rather
     * than changing it, and leaves it empty when code lengths differ.
     */
    private List<String> parsedBase = new ArrayList<String>();
    /**
     * Digit count shared by every parsed code, or 0 when nothing valid was found or lengths
     * differ; rebuildTargets and targetStar both depend on it.
     */
    private int sourceLength;
    /**
     * Non-null only after a length mismatch; it blocks generate and takes priority in the info
     * line.
     */
    private String parseError;
    /**
     * Number of non-empty tokens that were not 1 to 5 digits.
     */
    private int ignoredCount;
    /**
     * True while rebuildTargets refills the combo, so the action events fired by removeAllItems
     * and addItem do not run updateInfo against a half-built list.
     */
    private boolean updatingTargets;
    /**
     * Set by the first generate; from then on the late info fetch no longer overwrites the count
     * label.
     */
    private boolean resultReady;

    private String infoText = "正在获取版本及联系方式…";
    /**
     * Last generated result, read by copy and export; editing the source does not clear it, so it
     * can describe an older paste until the next generate.
     */
    private List<String> current = new ArrayList<String>();

    MergeDialog(Frame owner) {
        super(LotteryShrinkTool.withUser("大底拼接"));
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setIconImage(Logo.image());
        targetBox.setPreferredSize(new Dimension(132, 28));

        buildUi();
        // Any insert, removal or attribute change reparses the whole text, so the targets and info
        // always match what is in the paste area.
        sourceArea.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                parseSource();
            }

            public void removeUpdate(DocumentEvent e) {
                parseSource();
            }

            public void changedUpdate(DocumentEvent e) {
                parseSource();
            }
        });
        targetBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!updatingTargets) {
                    updateInfo();
                }
            }
        });
        // Initial parse with empty text fills the combo with its disabled placeholder and sets the
        // info prompt before the window opens.
        parseSource();

        setSize(1040, 840);
        setMinimumSize(new Dimension(880, 660));
        LotteryShrinkTool.placeWindow(this, owner);
        loadInfo();
    }

    private void buildUi() {
        JPanel root = new JPanel(new BorderLayout(0, 10));
        root.setBackground(Color.WHITE);
        root.setBorder(new EmptyBorder(12, 16, 12, 16));

        JPanel header = new JPanel();
        header.setLayout(new BoxLayout(header, BoxLayout.Y_AXIS));
        header.setBackground(Color.WHITE);
        JLabel title = new JLabel("大底拼接");
        title.setFont(Ui.font(Font.BOLD, 20));
        JPanel titleRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
        titleRow.setBackground(Color.WHITE);
        titleRow.setAlignmentX(0f);
        titleRow.add(new LogoBadge(20));
        titleRow.add(title);
        header.add(titleRow);
        header.add(Box.createVerticalStrut(4));
        JLabel hint = new JLabel("先粘贴需要拼接的大底（每行一注，也支持空格或逗号分隔），再选择目标大底生成。");
        hint.setFont(Ui.font(Font.PLAIN, 13));
        hint.setForeground(Ui.MUTED);
        hint.setBorder(new EmptyBorder(0, 0, 8, 0));
        hint.setAlignmentX(0f);
        header.add(hint);

        sourceArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
        sourceArea.setLineWrap(true);
        sourceArea.setBorder(new EmptyBorder(6, 8, 6, 8));
        JScrollPane sourceScroll = new JScrollPane(sourceArea);
        sourceScroll.setPreferredSize(new Dimension(880, 180));
        sourceScroll.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(new Color(0xE5E7EB)),
                "源大底（粘贴区）", TitledBorder.LEFT, TitledBorder.TOP,
                Ui.font(Font.BOLD, 13), Ui.MUTED));
        sourceScroll.setAlignmentX(0f);
        header.add(sourceScroll);

        JPanel settingPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 6));
        settingPanel.setBackground(Color.WHITE);
        settingPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(new Color(0xE5E7EB)),
                "拼接设置", TitledBorder.LEFT, TitledBorder.TOP,
                Ui.font(Font.BOLD, 13), Ui.MUTED));
        settingPanel.add(new JLabel("目标大底："));
        settingPanel.add(targetBox);
        settingPanel.add(new JLabel("   生成时自动为新增的每一位追加 0-9。"));
        settingPanel.setAlignmentX(0f);
        header.add(settingPanel);

        infoLabel.setFont(Ui.font(Font.PLAIN, 14));
        infoLabel.setForeground(Ui.MUTED);
        infoLabel.setBorder(new EmptyBorder(6, 0, 4, 0));
        infoLabel.setAlignmentX(0f);
        header.add(infoLabel);

        // The header sits in its own scroll pane so the paste area and settings stay reachable
        // when the window is at its minimum height.
        JScrollPane headerScroll = new JScrollPane(header);
        headerScroll.setBorder(null);
        headerScroll.setPreferredSize(new Dimension(900, 420));
        headerScroll.getVerticalScrollBar().setUnitIncrement(16);
        root.add(headerScroll, BorderLayout.NORTH);

        output.setEditable(false);
        output.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
        output.setBackground(Color.WHITE);
        output.setLineWrap(true);
        output.setBorder(new EmptyBorder(8, 10, 8, 10));
        JScrollPane resultScroll = new JScrollPane(output);
        resultScroll.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createLineBorder(new Color(0xE5E7EB)),
                "拼接结果", TitledBorder.LEFT, TitledBorder.TOP,
                Ui.font(Font.BOLD, 13), Ui.MUTED));
        root.add(resultScroll, BorderLayout.CENTER);

        JPanel footer = new JPanel(new BorderLayout());
        footer.setOpaque(false);
        countLabel.setFont(Ui.font(Font.BOLD, 15));
        countLabel.setForeground(Ui.ACCENT_DARK);
        footer.add(countLabel, BorderLayout.WEST);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 0));
        buttons.setOpaque(false);
        JButton genBtn = Ui.primary("生成拼接");
        genBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                generate();
            }
        });
        JButton copyBtn = Ui.plain("复制");
        copyBtn.setToolTipText("点击复制全部拼接结果");
        copyBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copyResult();
            }
        });
        JButton exportBtn = Ui.plain("导出TXT");
        exportBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int ts = targetStar();
                // The default file name uses the target star name when a target is valid, and a
                // generic name otherwise.
                String def = (ts > 0 ? LotteryShrinkTool.starName(ts) + "大底.txt" : "拼接结果.txt");
                LotteryShrinkTool.exportCodes(MergeDialog.this, def, current);
            }
        });
        JButton closeBtn = Ui.plain("关闭");
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        buttons.add(genBtn);
        buttons.add(copyBtn);
        buttons.add(exportBtn);
        buttons.add(closeBtn);
        footer.add(buttons, BorderLayout.EAST);
        root.add(footer, BorderLayout.SOUTH);

        setContentPane(root);
    }

    /** 解析源大底区。 */
    private void parseSource() {
        // Splits on whitespace, ASCII and full-width commas and semicolons, and the enumeration
        // comma. Text that starts with a separator yields an empty first token, which is skipped
        // below.
        String[] tokens = sourceArea.getText().split("[\\s,，;；、]+");
        // Drops repeats and keeps first-seen order, so "12 34 12" gives [12, 34].
        LinkedHashSet<String> list = new LinkedHashSet<String>();
        int length = 0;
        boolean mismatch = false;
        int ignored = 0;
        for (String raw : tokens) {
            if (raw.isEmpty()) {
                continue;
            }
            // Tokens longer than 5 digits or containing non-digits are only counted as ignored;
            // they never cause a length mismatch.
            if (!raw.matches("\\d{1,5}")) {
                ignored++;
                continue;
            }
            // The first valid token fixes the expected length. For "12 345", length becomes 2,
            // then 345 sets mismatch and the whole base is discarded.
            if (length == 0) {
                length = raw.length();
            }
            if (raw.length() != length) {
                mismatch = true;
                continue;
            }
            list.add(raw);
        }
        ignoredCount = ignored;
        if (mismatch) {
            parseError = "大底号码位数不一致，请检查粘贴内容（每注位数需相同）";
            parsedBase = new ArrayList<String>();
            sourceLength = 0;
        } else {
            parseError = null;
            parsedBase = new ArrayList<String>(list);
            sourceLength = length;
        }
        // Must run before updateInfo, because updateInfo reads targetStar from the combo's new
        // items.
        rebuildTargets();
        updateInfo();
    }

    /** 根据源大底位数重新填充目标星级下拉框。 */
    private void rebuildTargets() {
        if (updatingTargets) {
            return;
        }
        updatingTargets = true;
        try {
            targetBox.removeAllItems();
            // For lengths 1 to 4 it offers every length from source+1 up to 5. Length 3 gives two
            // items, where index 0 means 4 digits and index 1 means 5.
            if (sourceLength >= 1 && sourceLength < 5) {
                for (int star = sourceLength + 1; star <= 5; star++) {
                    targetBox.addItem(LotteryShrinkTool.starName(star) + "大底");
                }
                // The resulting action event is ignored while updatingTargets is set; parseSource
                // calls updateInfo right after.
                targetBox.setSelectedIndex(0);
                targetBox.setEnabled(true);
            } else if (sourceLength >= 5) {
                targetBox.addItem("已是最高星级");
                targetBox.setEnabled(false);
            } else {
                targetBox.addItem("请先粘贴大底");
                targetBox.setEnabled(false);
            }
        } finally {
            updatingTargets = false;
        }
    }

    /** 当前选定的目标星级（0 表示无效）。 */
    private int targetStar() {
        // Returns 0 for lengths 0 or 5, where the combo holds only a placeholder. Otherwise it
        // maps the index back to a length: a source length of 2 with index 2 gives 5.
        if (sourceLength < 1 || sourceLength >= 5 || targetBox.getItemCount() == 0) {
            return 0;
        }
        return sourceLength + 1 + targetBox.getSelectedIndex();
    }

    /** 刷新信息栏文本。 */
    private void updateInfo() {
        int ts = targetStar();
        StringBuilder sb = new StringBuilder("<html>");
        // The messages are checked in this priority order: parse error, then empty base, then
        // summary. The ignored count is appended in every case.
        if (parseError != null) {
            sb.append("<font color='#D9480F'>").append(parseError).append("</font>");
        } else if (parsedBase.isEmpty()) {
            sb.append("请先粘贴需要拼接的大底（每行一注，支持空格 / 逗号分隔）。");
        } else {
            sb.append("已识别 <b>").append(String.format("%,d", parsedBase.size())).append("</b> 注");
            sb.append(" &nbsp;·&nbsp; 源星级 <b>").append(LotteryShrinkTool.starName(sourceLength))
                    .append("</b>（").append(sourceLength).append(" 位）");
            // The base is non-empty here, so the length is 1 to 5, and a 0 target can only mean
            // the source already has 5 digits.
            if (ts == 0) {
                sb.append(" &nbsp;·&nbsp; <font color='#D9480F'>已是最高星级，无法继续拼接</font>");
            } else {
                // The estimate is base size × 10^add, kept in a long. For example, 120 codes going
                // from 3 to 5 digits gives 120 × 100 = 12,000.
                int add = ts - sourceLength;
                long count = parsedBase.size();
                for (int i = 0; i < add; i++) {
                    count *= 10;
                }
                sb.append(" &nbsp;·&nbsp; 追加 <b>").append(add).append("</b> 位");
                sb.append(" &nbsp;·&nbsp; 每位 <b>10</b> 个数字");
                sb.append(" &nbsp;·&nbsp; 预计 <b>").append(String.format("%,d", count)).append("</b> 注");
            }
        }
        if (ignoredCount > 0) {
            sb.append(" &nbsp;·&nbsp; <font color='#9AA3AD'>已忽略 ").append(ignoredCount)
                    .append(" 个无效内容</font>");
        }
        sb.append("</html>");
        infoLabel.setText(sb.toString());
    }

    private void warn(String message) {
        JOptionPane.showMessageDialog(this, message, "提示", JOptionPane.WARNING_MESSAGE);
    }

    /** 生成拼接结果并预览。 */
    private void generate() {
        // Repeats the info line's checks in the same order, so the warning matches what the user
        // already sees.
        if (parseError != null) {
            warn(parseError);
            return;
        }
        if (parsedBase.isEmpty()) {
            warn("请先粘贴源大底。");
            return;
        }
        int ts = targetStar();
        if (ts == 0) {
            warn("当前大底已是五星，无法继续拼接。");
            return;
        }
        // The same array instance is added once for each added digit position.
        int[] digits = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
        List<int[]> fill = new ArrayList<int[]>();
        for (int i = 0; i < ts - sourceLength; i++) {
            fill.add(digits);
        }
        // Replaces any earlier result, and sets resultReady so the info fetch cannot overwrite the
        // count label afterwards.
        List<String> result = Core.merge(parsedBase, fill);
        current = result;
        resultReady = true;
        // An empty result still sets current and shows a count of 0.
        if (result.isEmpty()) {
            output.setText("没有生成结果。");
        } else {
            output.setText(LotteryShrinkTool.previewText(result, PREVIEW));
        }
        // Moves the caret to the start so the view scrolls back to the top of the new text.
        output.setCaretPosition(0);
        countLabel.setText(String.format("共 %,d 注", result.size()));
    }

    /** 复制全部拼接结果。 */
    private void copyResult() {
        // Copies the full current list, not the preview, joined by newlines with no trailing
        // newline.
        if (current == null || current.isEmpty()) {
            warn("请先生成拼接结果。");
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < current.size(); i++) {
            if (i > 0) {
                sb.append('\n');
            }
            sb.append(current.get(i));
        }
        // copyText reports success as a boolean; only on success does the label change to the
        // copied count.
        if (LotteryShrinkTool.copyText(sb.toString())) {
            countLabel.setText(String.format("已复制 %,d 注", current.size()));
        } else {
            JOptionPane.showMessageDialog(this, "复制失败，请重试。",
                    "提示", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** 后台获取版本及联系方式。 */
    private void loadInfo() {
        // The fetch runs off the event thread so a slow call cannot freeze the window. The result
        // comes back through invokeLater, because Swing components may only be changed on the
        // event thread.
        new Thread(new Runnable() {
            public void run() {
                final String text = LotteryShrinkTool.fetchInfoText();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        infoText = text;
                        // Once a result exists, the label keeps showing its count instead of the
                        // fetched text.
                        if (!resultReady) {
                            countLabel.setText(text);
                        }
                    }
                });
            }
        }, "merge-info").start();
    }

}
