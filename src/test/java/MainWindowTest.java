/*
 * The main window as main builds it (jobs 1 and 2): title bar, carousel, the five menu tiles and
 * the footer; the title bar moves the undecorated window and its edges resize it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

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
        assertNotNull(Gui.get(frame, FooterBar.class, null));
        List<String> tiles = new ArrayList<String>();
        for (MenuTile t : Gui.call(() -> Gui.all(frame, MenuTile.class))) tiles.add(t.getText());
        assertEquals(Arrays.asList("二星缩水", "三星缩水", "四星缩水", "五星缩水", "大底拼接"), tiles);
    }

    private static void mouse(final Component c, final int id, final int x, final int y) {
        Gui.edt(() -> {
            Point s = new Point(x, y);
            SwingUtilities.convertPointToScreen(s, c);
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK,
                    x, y, s.x, s.y, 1, false, MouseEvent.BUTTON1));
        });
    }

    @Test public void titleBarMovesAndEdgesResize() {
        Gui.edt(() -> frame.setBounds(50, 50, 1000, 400));
        JLabel title = Gui.get(frame, JLabel.class, "数字彩缩水工具");
        mouse(title, MouseEvent.MOUSE_PRESSED, 5, 5);
        mouse(title, MouseEvent.MOUSE_DRAGGED, 45, 25);
        assertEquals(new Point(90, 70), frame.getLocation());

        Component root = frame.getContentPane();
        mouse(root, MouseEvent.MOUSE_PRESSED, 998, 200);
        mouse(root, MouseEvent.MOUSE_DRAGGED, 1098, 200);
        assertEquals(new Rectangle(90, 70, 1100, 400), frame.getBounds());
        mouse(root, MouseEvent.MOUSE_DRAGGED, 398, 200);
        assertEquals(880, frame.getWidth());

        mouse(root, MouseEvent.MOUSE_PRESSED, 2, 2);
        mouse(root, MouseEvent.MOUSE_DRAGGED, -48, -18);
        assertEquals(new Rectangle(40, 50, 930, 420), frame.getBounds());
    }
}
