/*
 * Keeps the login token and username in static fields that the whole program shares, and mirrors
 * them to a properties file in the user's home directory. load reads the file, save writes it (or
 * clears it when the token is empty), and clear resets the fields and deletes the file. All I/O
 * errors are swallowed, so the in-memory values can differ from what is on disk.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** 登录状态持久化：把 token/username 保存到用户目录。 */
final class Session {
    /**
     * Falls back to the current directory when user.home is unset.
     */
    private static final File DIR = new File(System.getProperty("user.home", "."), ".lotteryshrink");
    private static final File FILE = new File(DIR, "session.properties");
    static String token = "";
    static String username = "";

    private Session() {
    }

    /** 从磁盘读取登录状态。 */
    static void load() {
        // Resets first, so a missing or unreadable file leaves a logged-out state.
        token = "";
        username = "";
        if (!FILE.isFile()) {
            return;
        }
        Properties p = new Properties();
        Reader in = null;
        try {
            in = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8);
            p.load(in);
            // Missing keys give empty strings, and surrounding whitespace is trimmed.
            token = p.getProperty("token", "").trim();
            username = p.getProperty("username", "").trim();
        } catch (Throwable ignored) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    static boolean isLoggedIn() {
        // Requires both the token and the username to be non-empty.
        return !token.isEmpty() && !username.isEmpty();
    }

    /** 保存登录状态；token 为空时清除。 */
    static void save(String newToken, String newUser) {
        // Memory is updated before any disk work, so a failed write still leaves the new values in
        // effect for this run.
        token = newToken == null ? "" : newToken;
        username = newUser == null ? "" : newUser;
        // An empty token wipes both fields and the file, even when a username was given.
        if (token.isEmpty()) {
            clear();
            return;
        }
        if (!DIR.isDirectory()) {
            // If the directory cannot be created, it returns silently without writing.
            if (!DIR.mkdirs()) {
                return;
            }
        }
        Properties p = new Properties();
        p.setProperty("token", token);
        p.setProperty("username", username);
        Writer out = null;
        try {
            // The UTF-8 writer means non-ASCII usernames are stored as written rather than
            // escaped.
            out = new OutputStreamWriter(new FileOutputStream(FILE), StandardCharsets.UTF_8);
            p.store(out, "LotteryShrinkTool login");
        } catch (Throwable ignored) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /** 清除持久化的登录状态。 */
    static void clear() {
        token = "";
        username = "";
        if (FILE.isFile()) {
            // The result of delete is not checked.
            FILE.delete();
        }
    }

}
