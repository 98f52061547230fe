/*
 * The main window as main builds it: title bar, carousel, the five menu tiles and
 * the footer; the title bar moves the undecorated window and its edges resize it.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainWindowTest {
    private static JFrame frame;

    @BeforeClass public static void start() {
        Session.clear();
        LotteryShrinkTool.main(new String[0]);
        Gui.waitUntil("the main window", () -> LotteryShrinkTool.mainFrame != null && LotteryShrinkTool.mainFrame.isShowing());
        frame = LotteryShrinkTool.mainFrame;
    }

    @AfterClass public static void close() {
        Gui.edt(frame::dispose);
    }

    @Test public void startShowsTitleBarCarouselTilesAndFooter() {
        Gui.get(frame, JLabel.class, "数字彩缩水工具");
        Gui.get(frame, JLabel.class, "登录 / 注册");
        Gui.get(frame, LogoBadge.class, null);
        Gui.get(frame, BannerCarousel.class, null);
        Gui.get(frame, FooterBar.class, null);
        List<String> tiles = new ArrayList<String>();
        for (MenuTile t : Gui.call(() -> Gui.all(frame, MenuTile.class))) tiles.add(t.getText());
        assertEquals(Arrays.asList("二星缩水", "三星缩水", "四星缩水", "五星缩水", "大底拼接"), tiles);
    }

    /**
     * Presses on c at (x, y), counted from its right edge when x is negative, and drags by (dx, dy),
     * all in one turn of the event thread, once the frame is laid out at its last size; returns
     * the frame's bounds before and after.
     */
    private static List<Rectangle> drag(final Component c, final int x, final int y, final int dx, final int dy) {
        Gui.waitUntil("the frame laid out", frame::isValid);
        return Gui.call(() -> {
            Rectangle before = frame.getBounds();
            int px = x < 0 ? c.getWidth() + x : x;
            Gui.mouse(c, MouseEvent.MOUSE_PRESSED, px, y);
            Gui.mouse(c, MouseEvent.MOUSE_DRAGGED, px + dx, y + dy);
            return Arrays.asList(before, frame.getBounds());
        });
    }

    @Test public void titleBarMovesAndEdgesResize() {
        JLabel title = Gui.get(frame, JLabel.class, "数字彩缩水工具");
        List<Rectangle> r = drag(title, 5, 5, 40, 20);
        Rectangle b = r.get(0);
        assertEquals(new Rectangle(b.x + 40, b.y + 20, b.width, b.height), r.get(1));

        Component root = frame.getContentPane();
        r = drag(root, -2, 200, 100, 0);
        b = r.get(0);
        assertEquals(new Rectangle(b.x, b.y, b.width + 100, b.height), r.get(1));
        assertEquals(880, drag(root, -2, 200, -2000, 0).get(1).width);

        r = drag(root, 2, 2, -50, -20);
        b = r.get(0);
        assertEquals(new Rectangle(b.x - 50, b.y - 20, b.width + 50, b.height + 20), r.get(1));
    }
}
