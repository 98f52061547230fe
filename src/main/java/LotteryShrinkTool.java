/*
 * Runs the main window of the lottery shrink tool and holds the static helpers that its dialogs
 * share. main may hand off to a pending jar; otherwise, on the event thread, it loads the saved
 * session and builds an undecorated frame with a custom title bar, the banner carousel, the menu
 * tiles and the footer. It then starts the session and update checks. currentUser, accountLabel
 * and windowTitleLabel are shared state: every login, logout or rejected token rewrites
 * currentUser and then calls updateTitle and refreshAccountLabel, so the frame title and both
 * labels follow it. Moving and resizing come from mouse listeners, because the frame has no native
 * decorations.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * 数字彩缩水工具：主窗口与公共工具方法。
 */
public class LotteryShrinkTool {

    /**
     * Indexed by star count minus one in starName, so it covers counts 1 to 5. STARS lists the
     * counts that get a menu tile, in tile order.
     */
    static final String[] CN = {"一", "二", "三", "四", "五"};
    static final int[] STARS = {2, 3, 4, 5};
    /**
     * The running version: Updater compares offers and pending jars with it, and fetchInfoText
     * shows it when Backend.loadVersion returns null.
     */
    static final String APP_VERSION = "1.4.0.6"; // 本地兜底版本号

    /**
     * Set once by buildMain and null before then, which is why updateTitle checks it. It is also
     * the owner passed to the login dialog.
     */
    static JFrame mainFrame;
    static BannerCarousel carousel;
    /** 标题栏右上角账号入口（未登录为“登录 / 注册”，登录后为“退出登录”） */
    static JLabel accountLabel;
    /** 标题栏左侧标题（随登录账号变化） */
    static JLabel windowTitleLabel;
    /** 当前登录账号；未登录为空 */
    static String currentUser = "";
    static FooterBar footerBar;

    /** 缩放边缘方向位标记 */
    private static final int ZONE_WEST = 1;
    /**
     * Each zone is a distinct bit, so a corner is the OR of two edges (top-left is ZONE_NORTH |
     * ZONE_WEST = 5), and 0 means no edge.
     */
    private static final int ZONE_EAST = 2;
    private static final int ZONE_NORTH = 4;
    private static final int ZONE_SOUTH = 8;

    /**
     * If a pending jar exists and Updater.launch reports success, this process returns before any
     * Swing work and builds no window. A process started with shrink.hotfix.child set to true
     * skips that check and goes straight to the UI.
     */
    public static void main(String[] args) {
        // 有待生效的热修则交由新进程启动，本进程直接返回
        if (!"true".equals(System.getProperty("shrink.hotfix.child"))) {
            File pending = Updater.pendingJar();
            if (pending != null && Updater.launch(pending)) return;
        }
        Ui.initLookAndFeel();
        // The session must be loaded before buildMain, because baseTitle and refreshAccountLabel
        // read currentUser while the title bar is being built.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Session.load();
                currentUser = Session.isLoggedIn() ? Session.username : "";
                buildMain();
                if (!currentUser.isEmpty()) verifySessionAsync();   // 已登录 → 校验 token 是否仍有效
                // Called after buildMain, so mainFrame is non-null when it is passed in.
                Updater.checkAsync(mainFrame);
            }
        });
    }

    /** 窗口标题：产品名 + 已登录账号 */
    static String baseTitle() {
        // Null and empty both count as logged out. With user abc, the result is the product name
        // followed by " - abc".
        if (currentUser != null && !currentUser.isEmpty()) return "数字彩缩水工具 - " + currentUser;
        return "数字彩缩水工具";
    }

    /** 子窗口带上账号后缀 */
    static String withUser(String s) {
        // Follows the same rule as baseTitle: with user abc, s becomes s + " - abc"; when no one
        // is logged in, s is returned unchanged.
        return (currentUser == null || currentUser.isEmpty()) ? s : (s + " - " + currentUser);
    }

    /** 刷新标题：主窗口标题 + 标题栏自定义标题（随登录/注册/退出变化） */
    static void updateTitle() {
        // Both targets are null-checked because this can run before buildMain or buildTitleBar has
        // created them.
        if (mainFrame != null) mainFrame.setTitle(baseTitle());
        if (windowTitleLabel != null) windowTitleLabel.setText(baseTitle());
    }

    /** 登录成功：刷新标题与账号入口 */
    static void onLoginSuccess(String username) {
        // A null name is stored as empty, which isLoggedIn treats as logged out.
        currentUser = (username == null ? "" : username);
        updateTitle();
        refreshAccountLabel();
    }

    /** 退出登录：恢复默认展示，并弹出登录/注册界面 */
    static void onLogout() {
        // Only resets the in-memory name and the UI. The account label's click handler calls
        // Backend.logout and Session.clear before calling this.
        currentUser = "";
        updateTitle();
        refreshAccountLabel();
        AuthDialog.showLogin(mainFrame);   // 退出后自动调出登录/注册面板
    }

    /** 后台校验 token：有效则刷新账号名，失效则清除会话并弹出登录界面 */
    private static void verifySessionAsync() {
        // The token is copied into a final local, so the worker thread checks the value that was
        // current at the time of the call.
        final String token = Session.token;
        new Thread(new Runnable() { public void run() {
            // Backend.me runs on the session-check thread, off the event thread. Every UI change
            // that follows is posted back with invokeLater.
            Backend.AuthResult r = Backend.me(token);
            if (!token.equals(Session.token)) return;   // 校验期间已退出或重新登录
            if (r.ok) {
                final String u = r.username;
                Session.save(token, u);              // 顺带刷新缓存的账号名
                SwingUtilities.invokeLater(new Runnable() { public void run() { onLoginSuccess(u); } });
            } else {
                // The stored session is cleared on the worker thread before the UI reset is
                // queued.
                Session.clear();
                SwingUtilities.invokeLater(new Runnable() { public void run() {
                    // Repeats onLogout's reset of the name, title and account label, followed by
                    // the login dialog.
                    currentUser = ""; updateTitle(); refreshAccountLabel();
                    AuthDialog.showLogin(mainFrame);     // 登录被踢/失效 → 调出登录界面
                } });
            }
        }}, "session-check").start();
    }

    /** 星数中文名：2 -> 二星 */
    static String starName(int n) {
        // n is 1-based: starName(3) reads CN[2]. Any n outside 1 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return CN[n - 1] + "星";
    }

    /** 位置名称：pickCount 位数中第 posIdx 位（如 3 位 → 百位/十位/个位） */
    static String positionName(int pickCount, int posIdx) {
        // Row pickCount-1 lists the places from highest to lowest, so posIdx 0 is the leftmost
        // digit. positionName(3, 0) reads names[2][0], the hundreds place, and positionName(3, 2)
        // reads the units place.
        String[][] names = {
            {"个位"},
            {"十位", "个位"},
            {"百位", "十位", "个位"},
            {"千位", "百位", "十位", "个位"},
            {"万位", "千位", "百位", "十位", "个位"}
        };
        return names[pickCount - 1][posIdx];
    }

    /** 构建主窗口（自定义标题栏 + 可拖动缩放）。 */
    static void buildMain() {
        mainFrame = new JFrame(baseTitle());
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // With no native title bar or borders, buildTitleBar and installResizer must supply
        // moving, resizing, minimize, maximize and close.
        mainFrame.setUndecorated(true);
        mainFrame.setIconImage(Logo.image());

        // 顶部轮播 + 底栏
        carousel = new BannerCarousel();
        footerBar = new FooterBar();

        JPanel root = new JPanel(new BorderLayout());
        root.setBackground(Ui.BG);

        // Stacks the menu tiles above the footer; the carousel in CENTER takes whatever height is
        // left.
        JPanel south = new JPanel();
        south.setLayout(new BoxLayout(south, BoxLayout.Y_AXIS));
        south.setOpaque(false);
        south.add(buildMenuArea(mainFrame));
        south.add(footerBar);

        JPanel titleBar = buildTitleBar(mainFrame);
        root.add(titleBar, BorderLayout.NORTH);
        root.add(carousel, BorderLayout.CENTER);
        root.add(south, BorderLayout.SOUTH);

        mainFrame.setContentPane(root);
        // 1000 x 400 is also the size TitleDrag restores when a maximized window is dragged. The
        // 880 x 380 minimum is the floor installResizer clamps to.
        mainFrame.setSize(1000, 400);
        mainFrame.setMinimumSize(new Dimension(880, 380));
        mainFrame.setLocationRelativeTo(null);

        // 拖动缩放：在顶层面板与所有子容器上挂监听，边缘/角落区域才触发缩放
        installResizer(mainFrame, root, titleBar, carousel, south, footerBar);

        // Shown only after every listener has been attached.
        mainFrame.setVisible(true);
    }

    /** 自定义标题栏；拖动监听挂在其上。 */
    private static JPanel buildTitleBar(final JFrame frame) {
        // windowTitleLabel and accountLabel are stored in static fields here, so later login
        // changes can update them.
        JPanel bar = new JPanel(new BorderLayout());
        bar.setBackground(Color.WHITE);
        // 底边一条分割线
        bar.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Ui.LINE));

        // 左侧：Logo + 标题
        JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        left.setOpaque(false);
        left.setBorder(new EmptyBorder(7, 12, 7, 0));
        LogoBadge badge = new LogoBadge(20);
        left.add(badge);
        windowTitleLabel = new JLabel(baseTitle());
        windowTitleLabel.setFont(Ui.font(Font.BOLD, 14));
        windowTitleLabel.setForeground(Ui.TEXT);
        left.add(windowTitleLabel);
        bar.add(left, BorderLayout.WEST);

        // 右侧：账号入口 + 窗口控制
        // 未登录显示“登录 / 注册”，登录后显示“退出登录”
        JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
        right.setOpaque(false);
        right.setBorder(new EmptyBorder(2, 0, 2, 0));
        accountLabel = new JLabel();
        accountLabel.setFont(Ui.font(Font.BOLD, 13));
        accountLabel.setForeground(Ui.ACCENT);
        accountLabel.setBorder(new EmptyBorder(0, 0, 0, 10));
        accountLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Logout runs in order: backend logout, clear the stored session, then onLogout resets the
        // name and shows the login dialog.
        accountLabel.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (isLoggedIn()) {        // 已登录 → 点击退出登录
                    Backend.logout(Session.token);
                    Session.clear();
                    onLogout();            // 切回“登录 / 注册”，并弹出登录界面
                } else {                   // 未登录 → 打开登录/注册界面
                    AuthDialog.showLogin(mainFrame);
                }
            }
            public void mouseEntered(MouseEvent e) { ((JLabel) e.getSource()).setForeground(Ui.ACCENT_DARK); }
            public void mouseExited(MouseEvent e) { ((JLabel) e.getSource()).setForeground(Ui.ACCENT); }
        });
        // Sets the initial text from currentUser, which main has already loaded.
        refreshAccountLabel();
        right.add(accountLabel);
        // The action codes match windowControl: 1 minimizes, 2 toggles maximize, 3 closes.
        right.add(windowControl(frame, "—", 1));
        right.add(windowControl(frame, "□", 2));
        right.add(windowControl(frame, "×", 3));
        bar.add(right, BorderLayout.EAST);

        // 拖标题栏移动；双击最大化/还原
        TitleDrag drag = new TitleDrag(frame, bar);
        // The drag handler goes only on the bar and its left-side parts, so presses on the account
        // label or the window buttons never start a drag.
        for (Component c : new Component[]{bar, left, badge, windowTitleLabel}) {
            c.addMouseListener(drag);
            c.addMouseMotionListener(drag);
        }
        return bar;
    }

    /** 窗口控制按钮：1 最小化，2 最大化/还原，其余为关闭 */
    private static JLabel windowControl(final JFrame frame, String text, final int action) {
        final JLabel b = new JLabel(text, SwingConstants.CENTER);
        // The close button gets a larger font and a wider cell, 44 px against 38 px.
        b.setFont(Ui.font(Font.PLAIN, action == 3 ? 16 : 13));
        b.setForeground(Ui.MUTED);
        b.setOpaque(true);
        b.setBackground(Color.WHITE);
        b.setPreferredSize(new Dimension(action == 3 ? 44 : 38, 30));
        b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        b.addMouseListener(new MouseAdapter() {
            // Close dispatches WINDOW_CLOSING instead of disposing the frame directly, so the
            // frame's EXIT_ON_CLOSE handling runs just as it would for a native close.
            public void mouseClicked(MouseEvent e) {
                if (action == 1) { frame.setExtendedState(JFrame.ICONIFIED); }
                else if (action == 2) { toggleMaximize(frame); }
                else { frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)); }
            }
            public void mouseEntered(MouseEvent e) {
                // On hover, close turns red with white text; the other buttons turn light grey.
                b.setBackground(action == 3 ? new Color(0xE81123) : new Color(0xF0F1F3));
                b.setForeground(action == 3 ? Color.WHITE : Ui.TEXT);
            }
            public void mouseExited(MouseEvent e) { b.setBackground(Color.WHITE); b.setForeground(Ui.MUTED); }
        });
        return b;
    }

    static void toggleMaximize(JFrame frame) {
        // Masks with MAXIMIZED_BOTH because the extended state can carry other flags, such as
        // ICONIFIED, at the same time.
        if ((frame.getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH)
            frame.setExtendedState(JFrame.NORMAL);
        else frame.setExtendedState(JFrame.MAXIMIZED_BOTH);
    }

    /** 标题栏拖动：在标题栏上按下即可拖动移动（屏幕坐标）；双击最大化/还原。 */
    private static final class TitleDrag extends MouseAdapter {
        private final JFrame frame;
        private final JPanel bar;
        /**
         * The last screen point seen during a drag; null means the current press must not move the
         * window.
         */
        private Point start;
        /**
         * Recorded at press time, so the first drag event knows whether the window was maximized
         * when the drag began.
         */
        private boolean wasMax;
        TitleDrag(JFrame frame, JPanel bar) { this.frame = frame; this.bar = bar; }
        @Override public void mousePressed(MouseEvent e) {
            // 预留几像素给外层缩放把手：标题栏顶部贴着窗口边，不让出拖动就永远选不到缩放。
            if (e.getSource() == bar && e.getY() < 6) { start = null; return; }
            // Screen coordinates are used because the frame moves under the pointer, which would
            // shift any component-relative position.
            start = e.getLocationOnScreen();
            wasMax = (frame.getExtendedState() & JFrame.MAXIMIZED_BOTH) == JFrame.MAXIMIZED_BOTH;
        }
        @Override public void mouseDragged(MouseEvent e) {
            if (start == null) return;
            // Dragging a maximized window first restores it to 1000 x 400 and places it so the
            // pointer sits 500 px from its left edge and 16 px below its top. That first event
            // does no other moving.
            if (wasMax) {
                wasMax = false;
                frame.setExtendedState(JFrame.NORMAL);
                frame.setSize(1000, 400);
                start = e.getLocationOnScreen();
                frame.setLocation(e.getXOnScreen() - 500, e.getYOnScreen() - 16);
                return;
            }
            Point now = e.getLocationOnScreen();
            // Moves the frame by the delta since the previous event, then rebases start. A pointer
            // going from (300,200) to (310,195) shifts the frame by +10, -5.
            frame.setLocation(frame.getX() + now.x - start.x, frame.getY() + now.y - start.y);
            start = now;
        }
        @Override public void mouseClicked(MouseEvent e) {
            // Only a click count of 2 toggles maximize; single clicks do nothing here.
            if (e.getClickCount() == 2) toggleMaximize(frame);
        }
    }

    /** 拖动边缘/角落缩放窗口；挂到顶层面板、各子容器与中间区域上。 */
    private static void installResizer(final JFrame frame, Container... comps) {
        // press, ob and dir are shared across listener calls. mousePressed fills them and
        // mouseDragged reads them, so every drag event resizes from the bounds captured at the
        // press.
        final Point press = new Point();
        final java.awt.Rectangle ob = new java.awt.Rectangle();
        // A one-element array, so the anonymous listener can change it. A value of 0 means the
        // press was not on an edge, and drags are then ignored.
        final int[] dir = {0};
        MouseAdapter ra = new MouseAdapter() {
            @Override public void mousePressed(MouseEvent e) {
                dir[0] = hitZone(e);
                if (dir[0] != 0) {
                    press.setLocation(e.getXOnScreen(), e.getYOnScreen());
                    ob.setBounds(frame.getBounds());
                }
            }
            @Override public void mouseDragged(MouseEvent e) {
                if (dir[0] == 0) return;
                int dx = e.getXOnScreen() - press.x, dy = e.getYOnScreen() - press.y;
                int minW = frame.getMinimumSize().width, minH = frame.getMinimumSize().height;
                java.awt.Rectangle n = new java.awt.Rectangle(ob);
                // West and north move the origin as well as the size, so the opposite edge stays
                // put. Example: ob.x=100, width 1000, minimum 880; dragging the left edge right by
                // dx=150 gives w=max(880,850)=880 and n.x=100+120=220, which keeps the right edge
                // at 1100.
                if ((dir[0] & ZONE_WEST) != 0) { int w = Math.max(minW, ob.width - dx); n.x = ob.x + (ob.width - w); n.width = w; }
                else if ((dir[0] & ZONE_EAST) != 0) { n.width = Math.max(minW, ob.width + dx); }
                // The same rule applies vertically. hitZone never sets both bits of a pair, so at
                // most one horizontal and one vertical branch runs.
                if ((dir[0] & ZONE_NORTH) != 0) { int h = Math.max(minH, ob.height - dy); n.y = ob.y + (ob.height - h); n.height = h; }
                else if ((dir[0] & ZONE_SOUTH) != 0) { n.height = Math.max(minH, ob.height + dy); }
                // Each event recomputes from ob and the total delta since the press, so skipped
                // events do not add up to drift.
                frame.setBounds(n);
            }
            @Override public void mouseMoved(MouseEvent e) {
                // top-left and bottom-right share NW_RESIZE, while top-right and bottom-left share
                // NE_RESIZE. Leaving every zone resets the hovered component to the default
                // cursor.
                int z = hitZone(e), cur = Cursor.DEFAULT_CURSOR;
                if (z == (ZONE_NORTH | ZONE_WEST) || z == (ZONE_SOUTH | ZONE_EAST)) cur = Cursor.NW_RESIZE_CURSOR;
                else if (z == (ZONE_NORTH | ZONE_EAST) || z == (ZONE_SOUTH | ZONE_WEST)) cur = Cursor.NE_RESIZE_CURSOR;
                else if (z == ZONE_NORTH || z == ZONE_SOUTH) cur = Cursor.N_RESIZE_CURSOR;
                else if (z == ZONE_WEST || z == ZONE_EAST) cur = Cursor.E_RESIZE_CURSOR;
                ((Component) e.getSource()).setCursor(Cursor.getPredefinedCursor(cur));
            }
            private int hitZone(MouseEvent e) {
                // Converts the point from whichever component fired into root-pane coordinates, so
                // every listened container measures the edges the same way.
                Point p = SwingUtilities.convertPoint(
                        (Component) e.getSource(), e.getPoint(), frame.getRootPane());
                // t is a 5-pixel band. With a 1000-wide frame, x up to 5 is west and x from 995 up
                // is east; the else keeps a point from being both.
                int x = p.x, y = p.y, w = frame.getWidth(), h = frame.getHeight(), t = 5, z = 0;
                if (x <= t) z |= ZONE_WEST; else if (x >= w - t) z |= ZONE_EAST;
                if (y <= t) z |= ZONE_NORTH; else if (y >= h - t) z |= ZONE_SOUTH;
                return z;
            }
        };
        // Listeners go on the frame and on every passed container, because edge pixels are usually
        // covered by child panels that receive the mouse events instead of the frame.
        frame.addMouseListener(ra);
        frame.addMouseMotionListener(ra);
        for (Container c : comps) { c.addMouseListener(ra); c.addMouseMotionListener(ra); }
    }

    /** 当前是否已登录 */
    static boolean isLoggedIn() { return currentUser != null && !currentUser.isEmpty(); }

    /** 刷新账号入口：未登录 → “登录 / 注册”；登录后 → “退出登录” */
    static void refreshAccountLabel() {
        // accountLabel is null before buildTitleBar creates it, and the call then does nothing.
        if (accountLabel == null) return;
        boolean in = isLoggedIn();
        accountLabel.setText(in ? "退出登录" : "登录 / 注册");
        accountLabel.setToolTipText(in ? "退出当前账号" : "登录或注册账号");
        // The two texts differ in length, so the right-side layout must measure the label again.
        accountLabel.revalidate();
        accountLabel.repaint();
    }

    /**
     * 菜单区域：各星级缩水按钮（二/三/四/五星）+ 大底拼接按钮
     */
    private static JPanel buildMenuArea(final JFrame frame) {
        JPanel wrap = new JPanel(new BorderLayout());
        wrap.setBackground(Ui.BG);
        wrap.setBorder(new EmptyBorder(10, 10, 4, 10));

        // One row of five cells with 1-pixel gaps. The dark green grid background shows through
        // the gaps as dividers; four cells come from STARS and the fifth is the merge tile.
        JPanel grid = new JPanel(new GridLayout(1, 5, 1, 1));
        grid.setBackground(new Color(0x0A5A2B));      // 深绿底色（显示为按钮间分隔线）
        grid.setBorder(BorderFactory.createLineBorder(new Color(0x07451F), 1));
        // Each listener captures its own n, so the tile for 3 stars opens ShrinkDialog with 3.
        for (final int n : STARS) {
            MenuTile b = new MenuTile(starName(n) + "缩水");
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) { openShrink(frame, n); }
            });
            grid.add(b);
        }
        MenuTile merge = new MenuTile("大底拼接");
        merge.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { openMerge(frame); }
        });
        grid.add(merge);
        wrap.add(grid, BorderLayout.CENTER);
        return wrap;
    }

    /** 未登录则打开登录/注册界面；返回当前是否已登录。 */
    static boolean requireLogin(Frame owner) {
        if (isLoggedIn()) return true;
        AuthDialog.showLogin(owner);                 // 弹出登录界面
        // Checked again after showLogin returns, so the caller continues only if currentUser has
        // become non-empty by then.
        return isLoggedIn();
    }

    /**
     * Opens nothing when requireLogin returns false.
     */
    static void openShrink(Frame owner, int stars) {
        if (!requireLogin(owner)) return;
        new ShrinkDialog(owner, stars).setVisible(true);
    }

    static void openMerge(Frame owner) {
        if (!requireLogin(owner)) return;
        new MergeDialog(owner).setVisible(true);
    }

    // ---- 交错放置所有子窗口（级联 + 跟随父窗口，并限制在屏幕可视范围内，不会出界） ----

    private static int cascadeIndex = 0;

    /**
     * Cascades windows in a cycle of five. Calls 1, 6, 11 and so on stay centered on the owner,
     * while the others shift right by n*28 and down by n*24; the fourth call has n=3, an offset of
     * (84, 72). The result is clamped to the usable screen area.
     */
    static void placeWindow(Window dialog, Frame owner) {
        dialog.setLocationRelativeTo(owner);         // 先默认居中于父窗口
        int n = cascadeIndex++ % 5;
        if (n == 0) return;
        java.awt.Rectangle b = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        int x = dialog.getX() + n * 28;
        int y = dialog.getY() + n * 24;
        x = Math.min(x, b.x + b.width - dialog.getWidth());
        y = Math.min(y, b.y + b.height - dialog.getHeight());
        // max is applied after min, so a dialog larger than the screen is pinned to the top-left
        // of the bounds.
        dialog.setLocation(Math.max(b.x, x), Math.max(b.y, y));
    }

    // ---- 一键复制到剪切板 ----

    /** 复制内容到系统剪切板 */
    static boolean copyText(String s) {
        // Any Throwable from getting or setting the clipboard, such as a HeadlessException, is
        // reported as false instead of being thrown.
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard()
                    .setContents(new StringSelection(s), null);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** 取版本信息文本（版本号 + 联系方式）。 */
    static String fetchInfoText() {
        // A null version falls back to APP_VERSION. A null or empty contact is left out together
        // with its separator.
        String version = Backend.loadVersion();
        String contact = Backend.loadContact();
        StringBuilder sb = new StringBuilder();
        sb.append("版本 v").append(version != null ? version : APP_VERSION);
        if (contact != null && !contact.isEmpty()) sb.append("　|　").append(contact);
        return sb.toString();
    }

    // ---- 导出到 txt 文件 ----

    /** 选择保存路径写出 txt */
    static void exportCodes(Component parent, String defaultName, List<String> codes) {
        // A null or empty list shows a warning and opens no file chooser.
        if (codes == null || codes.isEmpty()) {
            JOptionPane.showMessageDialog(parent, "没有可导出的结果，请先生成。", "提示",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        JFileChooser fc = new JFileChooser();
        fc.setDialogTitle("导出结果");
        // Suggests defaultName inside the user's home directory.
        fc.setSelectedFile(new File(System.getProperty("user.home"), defaultName));
        fc.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter(
                "文本文件 (*.txt)", "txt"));
        if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) return;
        File f = fc.getSelectedFile();
        // Compares case-insensitively, so report.TXT is kept as it is, while report becomes
        // report.txt in the same folder.
        if (!f.getName().toLowerCase().endsWith(".txt")) {
            f = new File(f.getParentFile(), f.getName() + ".txt");
        }
        BufferedWriter w = null;
        try {
            // Writes UTF-8 with CRLF after every code, the last one included.
            w = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
            for (String c : codes) { w.write(c); w.write("\r\n"); }
            w.flush();   // 写盘失败在提示成功之前报出
            JOptionPane.showMessageDialog(parent,
                    "已导出 " + codes.size() + " 注到：\n" + f.getAbsolutePath(),
                    "导出成功", JOptionPane.INFORMATION_MESSAGE);
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(parent, "导出失败：" + ex.getMessage(),
                    "错误", JOptionPane.ERROR_MESSAGE);
        } finally {
            // Closed in finally, so the writer is released on both success and IOException; errors
            // from close are ignored.
            if (w != null) try { w.close(); } catch (IOException ignored) {}
        }
    }

    // ---- 结果预览（部分展示，导出可查看全部） ----

    /** 预览前 limit 注，每 10 注一行 */
    static String previewText(List<String> codes, int limit) {
        StringBuilder sb = new StringBuilder();
        // Shows at most limit codes. Example: 30 codes with limit 25 gives lines of 10, 10 and 5,
        // then the note naming 25, because 30 > 25.
        int size = Math.min(codes.size(), limit);
        for (int i = 0; i < size; i++) {
            sb.append(codes.get(i));
            // Codes are two spaces apart, with a break after the 10th, 20th and so on; the last
            // shown code still gets its separator.
            sb.append((i + 1) % 10 == 0 ? "\n" : "  ");
        }
        if (codes.size() > size) {
            sb.append("\n… 仅预览前 ").append(size).append(" 注，导出可查看全部。");
        }
        return sb.toString();
    }

}
