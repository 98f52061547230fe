/*
 * The 大底拼接 window with its 复制: a pasted base is parsed, the targets are
 * offered, 生成拼接 appends every digit, and mixed lengths or a 5-digit base are refused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test gets a fresh dialog with no owner, disposed afterwards on the event thread.
 */
public class MergeDialogTest {
    private MergeDialog dlg;

    @Before public void open() {
        dlg = Gui.call(() -> {
            MergeDialog d = new MergeDialog(null);
            d.setVisible(true);
            return d;
        });
    }

    @After public void close() {
        Gui.edt(dlg::dispose);
    }

    private void paste(final String text) {
        Gui.edt(() -> {
            // The only editable text area is the input; the preview area is read-only.
            for (JTextArea a : Gui.all(dlg, JTextArea.class)) if (a.isEditable()) a.setText(text);
        });
    }

    private String info() {
        return Gui.call(() -> {
            for (JLabel l : Gui.all(dlg, JLabel.class)) {
                // The parse summary is an HTML label; stripping tags and &nbsp; leaves plain text
                // to search.
                if (l.getText() != null && l.getText().startsWith("<html>")) return l.getText().replaceAll("<[^>]+>|&nbsp;", "");
            }
            return null;
        });
    }

    private List<String> targets() {
        return Gui.call(() -> {
            JComboBox<?> box = Gui.find(dlg, JComboBox.class, null);
            List<String> out = new ArrayList<String>();
            for (int i = 0; i < box.getItemCount(); i++) out.add(String.valueOf(box.getItemAt(i)));
            // A disabled target box is marked by an extra "(disabled)" entry after its items.
            if (!box.isEnabled()) out.add("(disabled)");
            return out;
        });
    }

    @Test public void mergeAThreeStarBase() throws Exception {
        paste("12 34 12");
        // The repeated 12 is counted once, so three entries give 2 注.
        assertTrue(info(), info().contains("已识别 2 注"));
        assertEquals(Arrays.asList("三星大底", "四星大底", "五星大底"), targets());

        // With the first target selected, each of the 2 bases gets the ten digits 0-9 appended, 2
        // × 10 = 20, from 120 to 349 as want lists.
        Gui.press(dlg, "生成拼接");
        assertTrue(Gui.call(() -> Gui.find(dlg, JLabel.class, "共 20 注") != null));
        List<String> want = new ArrayList<String>();
        for (int i = 120; i <= 129; i++) want.add(String.valueOf(i));
        for (int i = 340; i <= 349; i++) want.add(String.valueOf(i));
        String preview = Gui.call(() -> {
            for (JTextArea a : Gui.all(dlg, JTextArea.class)) if (!a.isEditable()) return a.getText();
            return null;
        });
        assertEquals(want, Arrays.asList(preview.trim().split("\\s+")));

        Gui.press(dlg, "复制");
        // 复制 puts one number per line on the system clipboard.
        assertEquals(String.join("\n", want), Gui.clipboard());
    }

    @Test public void mixedLengthsAreRefused() {
        paste("12 345");
        assertTrue(info(), info().contains("大底号码位数不一致"));
        // click rather than press, since the refusal opens a modal pane that would block the event
        // thread until Gui.answer closes it.
        Gui.click(Gui.get(dlg, AbstractButton.class, "生成拼接"));
        assertEquals("大底号码位数不一致，请检查粘贴内容（每注位数需相同）", Gui.answer("OptionPane.okButtonText"));
        assertFalse(Gui.call(() -> Gui.find(dlg, JLabel.class, "共 0 注") != null));
    }

    @Test public void fiveStarBaseOffersNoTarget() {
        paste("12345");
        // A 5-digit base has no higher target, so the box holds one notice and is disabled.
        assertEquals(Arrays.asList("已是最高星级", "(disabled)"), targets());
    }
}
