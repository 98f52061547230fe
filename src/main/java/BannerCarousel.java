/*
 * Shows a rotating strip of banner images fetched on a background thread, with a placeholder while
 * nothing is loaded. reload bumps a generation counter, clears state and starts a worker that
 * keeps only banners whose image loaded. The worker hands the two parallel lists back to the event
 * thread, where a result from an older generation is dropped. A Swing timer calls next every 5000
 * ms, clicks on the outer edges step back or forward, and a click elsewhere opens the current
 * banner's link.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** 顶部轮播图：从后台拉取 banner 列表 + 图片，5 秒自动切换，支持左右手动切换。 */
class BannerCarousel extends JPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Parallel to images: entry i of each list belongs to the same banner, so both are filled
     * together and index addresses both.
     */
    private final List<Backend.Banner> banners = new ArrayList<Backend.Banner>();
    private final List<ImageIcon> images = new ArrayList<ImageIcon>();
    /**
     * Reset to 0 whenever the lists are replaced, and kept below images.size() by next and prev.
     */
    private int index;
    private int generation;        // 每次 reload 后递增，用于丢弃旧一批的异步回调
    /**
     * Starts true so any paint before reload's callback shows the loading hint.
     */
    private boolean loading = true;
    private boolean failed;
    private boolean hover;
    private final Timer timer;

    BannerCarousel() {
        setOpaque(true);
        setBackground(new Color(0x102A4C));
        setPreferredSize(new Dimension(1000, 240));
        setMinimumSize(new Dimension(600, 150));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // A Swing Timer fires on the event thread, so next can touch the lists that the load
        // callback also writes there.
        timer = new Timer(5000, new ActionListener() {
            public void actionPerformed(ActionEvent e) { next(); }
        });
        timer.start();

        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Needed before banners.get(index) because both lists stay empty until the load
                // callback runs.
                if (images.isEmpty()) return;
                // Example: in a 1000 px wide panel, x below 120 goes back, x above 880 goes
                // forward, and anything between opens the link.
                if (e.getX() < getWidth() * 0.12) prev();
                else if (e.getX() > getWidth() * 0.88) next();
                else {
                    Backend.Banner current = banners.get(index);
                    if (!current.link.isEmpty()) Backend.openLink(current.link);
                }
            }
            public void mouseEntered(MouseEvent e) { hover = true; repaint(); }
            public void mouseExited(MouseEvent e) { hover = false; repaint(); }
        });

        reload();
    }

    /** 重新从后台获取 banner（启动时调用一次；以后想刷新可手动调用）。 */
    void reload() {
        // Incrementing before clearing means a callback still pending from an earlier call sees a
        // mismatch and is dropped.
        final int gen = ++generation;
        loading = true;
        failed = false;
        banners.clear();
        images.clear();
        index = 0;
        repaint();
        new Thread(new Runnable() {
            public void run() {
                // Runs off the event thread so fetching and decoding do not block painting, and
                // only local lists are built here.
                List<Backend.Banner> loaded = Backend.loadBanners();
                final List<Backend.Banner> okBanners = new ArrayList<Backend.Banner>();
                final List<ImageIcon> okImages = new ArrayList<ImageIcon>();
                if (loaded != null) {
                    for (Backend.Banner b : loaded) {
                        ImageIcon icon = Backend.loadImage(b.image);
                        // A banner whose image fails to load is dropped together with its icon,
                        // which keeps the two lists aligned.
                        if (icon != null) { okBanners.add(b); okImages.add(icon); }
                    }
                }
                // Only a null list counts as failure; an empty list instead leads to the "no
                // banners" hint.
                final boolean loadFailed = (loaded == null);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (gen != generation) return; // 已被更新一批取代
                        banners.addAll(okBanners);
                        images.addAll(okImages);
                        loading = false;
                        failed = loadFailed;
                        index = 0;
                        repaint();
                    }
                });
            }
        }, "banner-load").start();
    }

    private void next() {
        if (images.size() <= 1) return;
        // Wraps around: with 3 images, index 2 becomes 0.
        index = (index + 1) % images.size();
        repaint();
    }

    private void prev() {
        if (images.size() <= 1) return;
        // Adding size before the modulo keeps the result non-negative: with 3 images, index 0
        // gives (0 - 1 + 3) % 3 = 2.
        index = (index - 1 + images.size()) % images.size();
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g0) {
        // Works on a copy of the Graphics so hint, paint and stroke changes stay local, and every
        // return path disposes it.
        Graphics2D g = (Graphics2D) g0.create();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        int w = getWidth();
        int h = getHeight();

        if (images.isEmpty()) {
            // 空态：深蓝渐变 + 标题文字，下方显示加载状态提示
            g.setPaint(new GradientPaint(0, 0, new Color(0x1C3E6E), w, h, new Color(0x0B1E39)));
            g.fillRect(0, 0, w, h);
            g.setColor(new Color(255, 255, 255, 235));
            g.setFont(Ui.font(Font.BOLD, 30));
            String title = "数字彩缩水工具";
            FontMetrics fm = g.getFontMetrics();
            g.drawString(title, (w - fm.stringWidth(title)) / 2, h / 2 - 6);
            g.setColor(new Color(0xC9D9EE));
            g.setFont(Ui.font(Font.PLAIN, 14));
            String hint;
            if (loading) hint = "正在从后台加载轮播图片…";
            else if (failed) hint = "图片加载失败，请检查网络后重新打开程序";
            else hint = "后台暂无轮播图，请登录 http://203.0.113.10:5588/admin/ 添加";
            g.drawString(hint, (w - g.getFontMetrics().stringWidth(hint)) / 2, h / 2 + 28);
            g.dispose();
            return;
        }

        ImageIcon icon = images.get(Math.min(index, images.size() - 1));
        int iw = icon.getIconWidth();
        int ih = icon.getIconHeight();
        // Skipping icons with no known size avoids dividing by zero when the scale is computed.
        if (iw <= 0 || ih <= 0) { g.dispose(); return; }

        // cover 模式：等比放大铺满面板，居中裁切，不留空边、不变形
        double scale = Math.max(w / (double) iw, h / (double) ih);
        // Example: a 500x200 image in a 1000x240 panel gives scale max(2.0, 1.2) = 2.0 and is
        // drawn 1000x400 at dy = -80, cropping 80 px from the top and bottom.
        int dw = (int) Math.ceil(iw * scale);
        int dh = (int) Math.ceil(ih * scale);
        int dx = (w - dw) / 2;
        int dy = (h - dh) / 2;
        g.drawImage(icon.getImage(), dx, dy, dw, dh, this);

        // 底部渐变遮罩，保证页码点清晰
        g.setPaint(new GradientPaint(0, h - 90, new Color(0, 0, 0, 0), 0, h,
                new Color(0, 0, 0, 120)));
        g.fillRect(0, h - 90, w, 90);

        // 悬停时两侧箭头
        if (hover && images.size() > 1) {
            // At the 600 px minimum width, the 72 px click zones on each side cover these arrows.
            drawArrow(g, 18, h / 2, false);
            drawArrow(g, w - 18, h / 2, true);
        }

        // 页码点
        int n = images.size();
        int dotY = h - 18;
        // Dots sit 16 px apart and the row is centered: with 5 images in a 1000 px panel, startX =
        // (1000 - 80) / 2 + 8 = 468.
        int startX = (w - n * 16) / 2 + 8;
        for (int i = 0; i < n; i++) {
            if (i == index) {
                g.setColor(Color.WHITE);
                g.fillOval(startX + i * 16 - 2, dotY - 2, 10, 10);
            } else {
                g.setColor(new Color(255, 255, 255, 130));
                g.fillOval(startX + i * 16 + 1, dotY + 1, 6, 6);
            }
        }
        g.dispose();
    }

    /**
     * Draws a translucent 32x52 rounded box centered on (cx, cy) with a chevron inside. d mirrors
     * the chevron's x offsets, so when right is true the tip is at cx + 4 and the arms are at cx -
     * 5.
     */
    private void drawArrow(Graphics2D g, int cx, int cy, boolean right) {
        g.setColor(new Color(0, 0, 0, 90));
        g.fillRoundRect(cx - 16, cy - 26, 32, 52, 14, 14);
        g.setColor(new Color(255, 255, 255, 220));
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        int d = right ? -1 : 1;
        g.drawLine(cx + d * 5, cy - 9, cx - d * 4, cy);
        g.drawLine(cx - d * 4, cy, cx + d * 5, cy + 9);
    }
}
