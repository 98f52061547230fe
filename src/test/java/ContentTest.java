/*
 * The backend's content, through the program's own classes against the stand-in: the banner
 * carousel, the footer links, the version and contact line, and the update offer, download and
 * pending jar, and the refusal of an offer without a checksum.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.JLabel;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ContentTest {
    /**
     * The carousel's three served banners paint these colours at their middle, in order: first
     * BLUE, then GREEN, then ORANGE.
     */
    private static final int BLUE = 0x1565C0, GREEN = 0x11913F, ORANGE = 0xD9480F;

    @BeforeClass public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass public static void stopServer() throws Exception {
        StubServer.stop();
    }

    private static File served(String name) {
        return new File(StubServer.SITE, name);
    }

    /** Takes a served file out while the body runs. */
    private static void without(String name, Runnable body) throws Exception {
        // The file is renamed rather than deleted, so the finally block puts the same content back
        // even when the body's assertion fails; assertTrue makes a rename that did nothing fail
        // the test.
        File f = served(name), away = new File(f.getPath() + ".away");
        assertTrue(f.renameTo(away));
        try { body.run(); } finally { assertTrue(away.renameTo(f)); }
    }

    /** The colour in the middle of the carousel as it paints itself now. */
    private static int middle(BannerCarousel c) {
        // Painting into an off-screen 1000x240 image lets the pixel at (500, 100) be read without
        // showing the carousel; the mask drops alpha so it compares with the 24-bit constants.
        BufferedImage img = new BufferedImage(1000, 240, BufferedImage.TYPE_INT_RGB);
        c.paint(img.getGraphics());
        return img.getRGB(500, 100) & 0xFFFFFF;
    }

    private static void clickAt(BannerCarousel c, int x) {
        // y = 100 lies inside the 240-pixel height; only x matters, near the right edge or near
        // the left.
        Gui.mouse(c, MouseEvent.MOUSE_CLICKED, x, 100);
    }

    @Test public void bannersLoadTurnAndStep() throws Exception {
        List<Backend.Banner> banners = Backend.loadBanners();
        assertEquals(3, banners.size());
        for (Backend.Banner b : banners) assertTrue(b.image, b.image.startsWith(Backend.BASE + "/uploads/banner-"));
        // A missing banners.json makes loadBanners return null, not an empty list.
        without("banners.json", () -> assertNull(Backend.loadBanners()));

        // a fourth banner whose image is missing is left out of the carousel
        File json = served("banners.json");
        String text = new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8);
        // The extra entry is spliced in before the closing "]}", so it relies on the served JSON
        // ending its banner array right before the object closes.
        Files.write(json.toPath(), text.replace("]}", ",{\"image\":\"/uploads/missing.png\",\"link\":\"\"}]}").getBytes(StandardCharsets.UTF_8));
        final BannerCarousel c = Gui.call(() -> {
            BannerCarousel b = new BannerCarousel();
            b.setSize(1000, 240);
            return b;
        });
        Gui.waitUntil("the banners", () -> middle(c) == BLUE);
        Gui.waitUntil("the carousel to turn by itself", () -> middle(c) == GREEN);
        // All three clicks and their paints run in one event-thread task, so nothing else queued
        // on that thread runs between a click and the paint that reads it.
        List<Integer> seen = Gui.call(() -> {
            clickAt(c, 990);
            int a = middle(c);
            clickAt(c, 990);
            int b = middle(c);
            clickAt(c, 10);
            int d = middle(c);
            return Arrays.asList(a, b, d);
        });
        // Trace from GREEN: right click gives ORANGE, right again wraps to BLUE, which shows the
        // missing fourth banner was skipped, and a left click from BLUE wraps back to ORANGE.
        assertEquals(Arrays.asList(ORANGE, BLUE, ORANGE), seen);
        Files.write(json.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    @Test public void footerAndInfoLine() throws Exception {
        List<Backend.FooterLink> links = Backend.loadFooter();
        assertEquals(2, links.size());
        assertEquals("/about.html", links.get(0).link);
        // The second link is empty, and that is the item whose click copies a QQ number below.
        assertEquals("", links.get(1).link);
        // The line joins the version and the served QQ number with a full-width bar and full-width
        // spaces.
        assertEquals("版本 v1.4.0.6　|　客服QQ：80012345", LotteryShrinkTool.fetchInfoText());

        // the footer shows the served links, and a click on one without a link copies its QQ number
        final FooterBar bar = Gui.call(FooterBar::new);
        Gui.waitUntil("the served footer", () -> Gui.find(bar, JLabel.class, "使用说明") != null);
        final JLabel qq = Gui.get(bar, JLabel.class, "客服QQ：80012345");
        Gui.edt(() -> Gui.mouse(qq, MouseEvent.MOUSE_CLICKED, 2, 2));
        // Only the digits after 客服QQ： reach the system clipboard.
        assertEquals("80012345", Gui.clipboard());

        // both dialogs show the info line until a result replaces it
        final MergeDialog dlg = Gui.call(() -> {
            MergeDialog d = new MergeDialog(null);
            d.setVisible(true);
            return d;
        });
        // The merge dialog fetches the info line itself; the wait covers that fetch.
        Gui.waitUntil("the info line", () -> Gui.find(dlg, JLabel.class, "版本 v1.4.0.6　|　客服QQ：80012345") != null);
        Gui.edt(dlg::dispose);

        without("settings.json", () -> {
            assertNull(Backend.loadFooter());
            // Without settings.json there is no footer and the info line falls back to the version
            // alone.
            assertEquals("版本 v1.4.0.6", LotteryShrinkTool.fetchInfoText());
        });
    }

    @Test public void updateIsOfferedDownloadedAndPending() throws Exception {
        byte[] jar = new byte[4096];
        // The seed 7 makes the jar's bytes the same on every run, and they are compared byte for
        // byte once downloaded.
        new Random(7).nextBytes(jar);
        File dir = served("updates");
        dir.mkdirs();
        Files.write(new File(dir, "app-1.4.0.7.jar").toPath(), jar);
        Files.write(served("update.json").toPath(),
                "{\"version\":\"1.4.0.7\",\"file\":\"updates/app-1.4.0.7.jar\",\"notes\":\"修正若干问题\",\"force\":false}"
                        .getBytes(StandardCharsets.UTF_8));
        File updates = Updater.updateDir();
        String javaHome = System.getProperty("java.home");
        File emptyHome = new File("target/empty-java-home");
        emptyHome.mkdirs();
        try {
            // java.home points at an empty directory while the updater runs, and the flow ends
            // with a message naming where the jar was saved; the real value is put back in
            // finally.
            System.setProperty("java.home", emptyHome.getAbsolutePath());
            Updater.checkAsync(null);
            // The first pane is the offer, answered yes; its message starts with the version and
            // the served notes.
            String offer = Gui.answer("OptionPane.yesButtonText");
            assertTrue(offer, offer.startsWith("发现新版本 v1.4.0.7\n\n修正若干问题"));
            assertTrue(Gui.answer("OptionPane.okButtonText").startsWith("新版本已保存到："));
        } finally {
            System.setProperty("java.home", javaHome);
        }
        File got = new File(updates, "app-1.4.0.7.jar");
        assertArrayEquals(jar, Files.readAllBytes(got.toPath()));

        Files.write(new File(updates, "app-1.4.0.5.jar").toPath(), jar);
        Files.write(new File(updates, "app-1.4.0.9.txt").toPath(), jar);
        Files.write(new File(updates, "other-1.4.0.9.jar").toPath(), jar);
        assertEquals(got, Updater.pendingJar());
        // Emptying the folder means the later check that got does not exist tests only the refused
        // download.
        for (File f : updates.listFiles()) f.delete();
        served("update.json").delete();

        // an offer without a checksum is refused, and nothing is saved
        StubServer.stop();
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(Backend.BASE).getPort()), 0);
        bare.createContext("/", ex -> {
            // Every path but version.php returns the jar bytes; version.php offers an update with
            // a url but no checksum field.
            byte[] body = !ex.getRequestURI().getPath().equals("/api/version.php") ? jar
                    : ("{\"ok\":true,\"hasUpdate\":true,\"version\":\"1.4.0.7\",\"url\":\"" + Backend.BASE + "/app.jar\"}").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        bare.start();
        try {
            System.setProperty("java.home", emptyHome.getAbsolutePath());
            Updater.checkAsync(null);
            Gui.answer("OptionPane.yesButtonText");
            // With no checksum to compare, the download ends in the 文件校验失败 error instead of a
            // saved file.
            assertEquals("下载更新失败：文件校验失败\n请稍后重试。", Gui.answer("OptionPane.okButtonText"));
        } finally {
            System.setProperty("java.home", javaHome);
            bare.stop(0);
            // The stub is started again for the class's @AfterClass stop.
            StubServer.start();
        }
        assertFalse(got.exists());
    }
}
