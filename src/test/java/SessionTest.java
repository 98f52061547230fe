/*
 * Session, the saved login that main reads at start: save, load, and clearing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;

public class SessionTest {
    private static final File FILE = new File(System.getProperty("user.home"), ".lotteryshrink/session.properties");

    @After public void clear() {
        Session.clear();
    }

    @Test public void saveThenLoadGivesBothValuesBack() {
        Session.save("t0k", "张三");
        Session.token = "";
        Session.username = "";
        Session.load();
        assertEquals("t0k", Session.token);
        assertEquals("张三", Session.username);
        assertTrue(Session.isLoggedIn());
    }

    @Test public void saveWithAnEmptyTokenClears() {
        Session.save("t0k", "abc");
        Session.save("", "abc");
        assertFalse(FILE.exists());
        Session.load();
        assertFalse(Session.isLoggedIn());
        assertEquals("", Session.username);
    }

    @Test public void clearDeletesTheFile() {
        Session.save("t0k", "abc");
        assertTrue(FILE.isFile());
        Session.clear();
        assertFalse(FILE.exists());
        assertEquals("", Session.token);
    }
}
