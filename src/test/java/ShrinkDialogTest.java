/*
 * The N-star shrink window, through its own buttons: 执行缩水 with and without
 * conditions, 重置条件, 中奖查询, 复制 and 导出TXT.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Test;

public class ShrinkDialogTest {
    private static final String OK = "OptionPane.okButtonText";
    private ShrinkDialog dlg;

    private void open(final int star) {
        dlg = Gui.call(() -> {
            ShrinkDialog d = new ShrinkDialog(null, star);
            d.setVisible(true);
            return d;
        });
    }

    @After public void close() {
        if (dlg != null) Gui.edt(dlg::dispose);
    }

    /** The chip labelled text in the row of one position of a group, such as 胆码组 / 百位 / 1. */
    private TinyToggle chip(String group, String position, String text) {
        return Gui.call(() -> {
            for (GroupPanel g : Gui.all(dlg, GroupPanel.class)) {
                if (Gui.find(g, JLabel.class, "【" + group + "】") == null) continue;
                for (ChipRow r : Gui.all(g, ChipRow.class)) {
                    if (Gui.find(r, JLabel.class, position) != null) return Gui.find(r, TinyToggle.class, text);
                }
            }
            return null;
        });
    }

    private void choose(String group, String position, String text) {
        final TinyToggle c = chip(group, position, text);
        Gui.edt(c::doClick);
    }

    private String output() {
        return Gui.call(() -> Gui.find(dlg, JTextArea.class, null).getText());
    }

    private List<String> previewCodes(int star) {
        List<String> out = new ArrayList<String>();
        for (String t : output().split("\\s+")) if (t.matches("\\d{" + star + "}")) out.add(t);
        return out;
    }

    private boolean labelShown(String text) {
        return Gui.call(() -> Gui.find(dlg, JLabel.class, text) != null);
    }

    @Test public void shrinkWithConditionsThenReset() {
        open(3);
        Gui.press(dlg, "执行缩水");
        assertTrue(labelShown("共 1,000 注"));

        choose("胆码组", "百位", "1");
        choose("胆码组", "百位", "2");
        choose("定位杀", "个位", "0");
        Gui.press(dlg, "执行缩水");
        assertTrue(labelShown("共 180 注"));
        List<String> codes = previewCodes(3);
        assertEquals(180, codes.size());
        for (String c : codes) {
            assertTrue(c, c.startsWith("1") || c.startsWith("2"));
            assertFalse(c, c.endsWith("0"));
        }

        Gui.press(dlg, "重置条件");
        for (AbstractButton b : Gui.call(() -> Gui.all(dlg, AbstractButton.class))) assertFalse(b.getText(), b.isSelected());
        assertEquals("", output());
        assertFalse(labelShown("共 180 注"));
    }

    @Test public void fiveStarPreviewIsCut() {
        open(5);
        Gui.press(dlg, "执行缩水");
        assertTrue(labelShown("共 100,000 注"));
        assertEquals(600, previewCodes(5).size());
        assertTrue(output().endsWith("… 仅预览前 600 注，导出可查看全部。"));
    }

    @Test public void prizeQuery() {
        open(3);
        AbstractButton query = Gui.get(dlg, AbstractButton.class, "中奖查询");
        Gui.click(query);
        assertEquals("请先执行缩水生成结果。", Gui.answer(OK));

        choose("定位杀", "个位", "0");
        Gui.press(dlg, "执行缩水");
        for (String[] q : new String[][]{
                {"123", "恭喜您，中大奖了。"},
                {"120", "很遗憾，未中奖。"},
                {"12a", "请输入正确的奖号。"},
                {"1234", "请输入 3 位奖号。"}}) {
            Gui.click(query);
            Gui.answer(OK, q[0]);
            assertEquals(q[0], q[1], Gui.answer(OK));
        }
    }

    @Test public void copyAndExportTheWholeResult() throws Exception {
        open(3);
        AbstractButton export = Gui.get(dlg, AbstractButton.class, "导出TXT");
        Gui.click(export);
        assertEquals("没有可导出的结果，请先生成。", Gui.answer(OK));
        assertFalse(Gui.anyShowing(JFileChooser.class));

        choose("胆码组", "百位", "1");
        Gui.press(dlg, "执行缩水");
        StringBuilder lines = new StringBuilder(), crlf = new StringBuilder();
        for (int i = 100; i <= 199; i++) {
            lines.append(lines.length() == 0 ? "" : "\n").append(i);
            crlf.append(i).append("\r\n");
        }
        Gui.press(dlg, "复制");
        assertEquals(lines.toString(), Gui.clipboard());
        assertTrue(labelShown("已复制 100 注"));

        File dir = new File("target/export");
        dir.mkdirs();
        File saved = new File(dir, "三星结果.txt");
        saved.delete();
        Gui.click(export);
        Gui.approve(new File(dir, "三星结果").getAbsoluteFile());
        assertTrue(Gui.answer(OK).startsWith("已导出 100 注到："));
        assertEquals(crlf.toString(), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
