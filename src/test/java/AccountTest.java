/*
 * Accounts through AuthDialog, the main window and Backend, against the
 * backend's stand-in: register, log in from a tile, the saved-session check at start, and logout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Every test here runs against one StubServer, started once for the class, and after each test
 * clears Session, resets LotteryShrinkTool.currentUser and disposes every showing window, so one
 * test's login or leftover dialog never reaches the next.
 */
public class AccountTest {
    @BeforeClass public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass public static void stopServer() throws Exception {
        StubServer.stop();
    }

    @After public void logOut() {
        Session.clear();
        Gui.edt(() -> {
            LotteryShrinkTool.currentUser = "";
            // Window disposal and the reset of currentUser run together on the event thread, as
            // Gui.edt waits for that task to finish before the next test starts.
            for (Window w : Window.getWindows()) if (w.isShowing()) w.dispose();
        });
    }

    /** Waits for the login dialog and shows the tab of that title; returns its panel. */
    private static JPanel authTab(final String title) {
        // Gui.showing waits up to its 20-second limit for the showing window that holds a
        // JTabbedPane, which is how the login dialog is recognised.
        final Window w = Gui.showing(JTabbedPane.class);
        return Gui.call(() -> {
            JTabbedPane tabs = Gui.find(w, JTabbedPane.class, null);
            tabs.setSelectedIndex(tabs.indexOfTab(title));
            return (JPanel) tabs.getSelectedComponent();
        });
    }

    /** Fills the tab's fields in order and presses its button. */
    private static void submit(final JPanel tab, final String button, final String... values) {
        Gui.edt(() -> {
            List<JTextField> fields = Gui.all(tab, JTextField.class);
            // Values go to the text fields by position, in the depth-first order Gui.all finds
            // them, so the register tab takes account, password and its repeat in that order.
            for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        });
        // press, unlike Gui.click, waits for the button's own handler, so the message check that
        // follows sees its result.
        Gui.press(tab, button);
    }

    private static void waitForMessage(final JPanel tab, final String msg) {
        // The message must be the whole text of a JLabel, not part of one.
        Gui.waitUntil(msg, () -> Gui.find(tab, JLabel.class, msg) != null);
    }

    @Test public void registerThroughTheDialog() {
        SwingUtilities.invokeLater(() -> AuthDialog.showLogin(null));
        JPanel tab = authTab("注册");
        // "ab" has two characters, under the 3-20 range, so the dialog refuses it itself; the
        // successful register of "ab" below proves it never reached the backend.
        submit(tab, "注册并登录", "ab", "secret1", "secret1");
        waitForMessage(tab, "账号需为 3-20 位");
        submit(tab, "注册并登录", "alice", "secret1", "secret1");
        Gui.waitUntil("the dialog to close", () -> !tab.isShowing());
        assertEquals("alice", LotteryShrinkTool.currentUser);
        assertEquals("alice", Session.username);
        assertTrue(Backend.me(Session.token).ok);
        // This call succeeds only because no account "ab" exists yet.
        assertTrue("the two-letter name was never sent", Backend.register("ab", "secret1").ok);

        SwingUtilities.invokeLater(() -> AuthDialog.showLogin(null));
        JPanel again = authTab("注册");
        submit(again, "注册并登录", "alice", "other12", "other12");
        // The backend, not the dialog, refuses the second "alice", and the dialog shows its error
        // on the tab.
        waitForMessage(again, "账号已存在");
    }

    @Test public void logInFromATile() {
        assertTrue(Backend.register("bob", "secret1").ok);
        // Opening the shrink window while logged out brings up the login dialog first; the shrink
        // window appears only after a good login, detected by its TinyToggle.
        SwingUtilities.invokeLater(() -> LotteryShrinkTool.openShrink(null, 3));
        JPanel tab = authTab("登录");
        submit(tab, "登录", "bob", "wrong12");
        waitForMessage(tab, "账号或密码错误");
        assertEquals("", LotteryShrinkTool.currentUser);
        submit(tab, "登录", "bob", "secret1");
        Gui.showing(TinyToggle.class);
        assertEquals("bob", LotteryShrinkTool.currentUser);
        assertEquals("bob", Session.username);
    }

    @Test public void sessionCheckAtStartAndLogout() {
        String first = Backend.register("carol", "secret1").token;
        assertTrue(Backend.me(first).ok);
        Backend.AuthResult second = Backend.login("carol", "secret1");
        assertEquals("carol", Backend.me(second.token).username);
        // A second login for the same account replaces its token, so me on the first token now
        // fails with the expired-session error.
        assertEquals("登录已失效，请重新登录", Backend.me(first).error);

        // main with the replaced token: the session is cleared and the login dialog shown
        Session.save(first, "carol");
        // At start main checks the saved token with the backend; since this one was replaced, it
        // clears Session and shows the login dialog.
        LotteryShrinkTool.main(new String[0]);
        Gui.showing(JTabbedPane.class);
        assertEquals("", Session.token);
        assertEquals("", LotteryShrinkTool.currentUser);
        // 暂不登录 closes the dialog without logging in.
        Gui.press(authTab("登录"), "暂不登录");

        // logged in with the live token, 退出登录 in the title bar ends it
        Session.save(second.token, "carol");
        Gui.edt(() -> LotteryShrinkTool.onLoginSuccess("carol"));
        final JFrame frame = LotteryShrinkTool.mainFrame;
        final JLabel account = Gui.get(frame, JLabel.class, "退出登录");
        // The click is posted with invokeLater because logout opens the modal login dialog, which
        // would block an invokeAndWait until answered.
        SwingUtilities.invokeLater(() -> Gui.mouse(account, MouseEvent.MOUSE_CLICKED, 2, 2));
        Gui.showing(JTabbedPane.class);
        assertEquals("", Session.token);
        assertEquals("登录 / 注册", Gui.call(account::getText));
        // Logout also ends the token on the backend, not only in Session.
        assertFalse(Backend.me(second.token).ok);
    }
}
