/*
 * Checks a backend for a newer desktop version, downloads it into a per-user updates folder under
 * a SHA-256 check, and relaunches from the new jar. checkAsync runs fetchInfo on a daemon thread,
 * then on the event thread either shows a non-modal notice and downloads at once (force) or asks
 * the user first. download saves app-<version>.jar and starts it as a child JVM with CHILD_FLAG,
 * exiting the current process once that start succeeds. pendingJar scans the same folder for a jar
 * whose file-name version is above the running one. Both rely on compareVersion's numeric
 * ordering.
 */
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

final class Updater {
    /**
     * Filled by fetchInfo; the strings start empty so they are never null before parsing.
     */
    static final class Info {
        boolean hasUpdate;
        String version = "", url = "", notes = "", sha256 = "";
        boolean force;
    }
    /**
     * Passed to the launched JVM as -Dshrink.hotfix.child=true.
     */
    private static final String CHILD_FLAG = "shrink.hotfix.child";
    private Updater() {}
    static File updateDir() {
        File dir = new File(new File(System.getProperty("user.home", "."), ".lotteryshrink"), "updates");
        if (!dir.isDirectory()) dir.mkdirs();
        return dir;
    }
    // newest downloaded app-<version>.jar that is above the running version
    static File pendingJar() {
        // listFiles returns null when the path is not a readable directory, and then no jar is
        // pending.
        File[] files = updateDir().listFiles();
        if (files == null) return null;
        File best = null;
        // Starting from the running version means only strictly newer jars qualify; with running
        // 1.2 and files app-1.3.jar and app-1.10.jar, 1.10 wins because 10 > 3.
        String bestVersion = LotteryShrinkTool.APP_VERSION;
        for (File f : files) {
            String name = f.getName();
            if (!f.isFile() || !name.startsWith("app-") || !name.endsWith(".jar")) continue;
            // Strips the 4-character "app-" prefix and ".jar" suffix, so app-1.3.0.jar yields
            // 1.3.0.
            String v = name.substring(4, name.length() - 4);
            if (compareVersion(v, bestVersion) > 0) { best = f; bestVersion = v; }
        }
        return best;
    }
    static boolean launch(File jar) {
        try {
            String home = System.getProperty("java.home", "");
            File bin = new File(home, "bin");
            File java = new File(bin, isWindows() ? "javaw.exe" : "java");
            // Falls back to plain java when javaw.exe is absent, and reports failure when neither
            // exists under java.home/bin.
            if (!java.isFile()) java = new File(bin, "java");
            if (!java.isFile()) return false;
            List<String> cmd = new ArrayList<String>();
            cmd.add(java.getAbsolutePath());
            cmd.add("-D" + CHILD_FLAG + "=true");
            cmd.add("-jar");
            cmd.add(jar.getAbsolutePath());
            ProcessBuilder pb = new ProcessBuilder(cmd);
            pb.directory(new File("."));
            // The child process is not waited on; true only means it started.
            pb.start();
            return true;
        } catch (Throwable t) { return false; }
    }
    static void checkAsync(final JFrame owner) {
        Thread t = new Thread(new Runnable() { public void run() {
            Info info = fetchInfo();
            // A failed or empty check and an up-to-date answer both end silently, with no dialog.
            if (info == null || !info.hasUpdate) return;
            SwingUtilities.invokeLater(new Runnable() { public void run() {
                // Forced updates skip the confirmation; the notice dialog is non-modal so download
                // can be called right after it.
                if (info.force) {
                    final JDialog dlg = new JDialog(owner, "软件更新", false);
                    JLabel msg = new JLabel("<html><div style='padding:10px;text-align:center;'>发现新版本 v" + info.version + "，正在自动更新，完成后将自动重启。</div></html>", JLabel.CENTER);
                    msg.setFont(new Font(msg.getFont().getName(), Font.PLAIN, 13));
                    dlg.setContentPane(msg);
                    dlg.setSize(360, 110);
                    dlg.setLocationRelativeTo(owner);
                    dlg.setVisible(true);
                    download(info, owner);
                    return;
                }
                String text = "发现新版本 v" + info.version + (info.notes.isEmpty() ? "" : "\n\n" + info.notes) + "\n\n是否立即下载并重启更新？";
                int choice = JOptionPane.showConfirmDialog(owner, text, "软件更新", JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE);
                if (choice == JOptionPane.YES_OPTION) download(info, owner);
            }});
        }}, "update-check");
        t.setDaemon(true);
        t.start();
    }
    private static Info fetchInfo() {
        try {
            // The timestamp parameter makes every request URL distinct.
            String jsonText = Backend.fetchText(Backend.BASE + "/api/version.php?platform=desktop&current=" + LotteryShrinkTool.APP_VERSION + "&t=" + System.currentTimeMillis());
            if (jsonText == null || jsonText.trim().isEmpty()) return null;
            Map<String, Object> j = Json.asObject(Json.parse(jsonText));
            if (!Boolean.TRUE.equals(j.get("ok"))) return null;
            Info info = new Info();
            info.hasUpdate = Boolean.TRUE.equals(j.get("hasUpdate"));
            info.version = Json.asString(j.get("version")).trim();
            info.url = Json.asString(j.get("url")).trim();
            info.notes = Json.asString(j.get("notes")).trim();
            info.sha256 = Json.asString(j.get("sha256")).trim();
            info.force = Boolean.TRUE.equals(j.get("force"));
            // Responses with no version or url, or whose version is not above the running one, are
            // treated as no update even if hasUpdate is true.
            if (info.version.isEmpty() || info.url.isEmpty()) return null;
            if (compareVersion(info.version, LotteryShrinkTool.APP_VERSION) <= 0) return null;
            return info;
        } catch (Throwable t) { return null; }
    }
    private static void download(final Info info, final JFrame owner) {
        Thread t = new Thread(new Runnable() { public void run() {
            try {
                // Same app-<version>.jar naming that pendingJar parses.
                final File target = new File(updateDir(), "app-" + info.version + ".jar");
                // reuse an already downloaded jar only when its checksum matches
                if (!target.isFile() || !matchesSha(target, info.sha256)) downloadTo(info.url, target, info.sha256);
                SwingUtilities.invokeLater(new Runnable() { public void run() {
                    // Exits only when the child JVM started; otherwise the user is told where the
                    // jar was saved.
                    if (launch(target)) System.exit(0);
                    JOptionPane.showMessageDialog(owner, "新版本已保存到：\n" + target.getAbsolutePath() + "\n请关闭软件后重新打开以完成更新。", "更新已下载", JOptionPane.INFORMATION_MESSAGE);
                }});
            } catch (final Throwable t2) { SwingUtilities.invokeLater(new Runnable() { public void run() {
                JOptionPane.showMessageDialog(owner, "下载更新失败：" + t2.getMessage() + "\n请稍后重试。", "更新失败", JOptionPane.ERROR_MESSAGE);
            }});}
        }}, "update-download");
        t.setDaemon(true);
        t.start();
    }
    private static boolean matchesSha(File f, String sha256) {
        // A hex SHA-256 digest is exactly 64 characters, so any other length never matches, and
        // downloadTo likewise rejects such a value after downloading.
        if (sha256 == null || sha256.length() != 64) return false;
        try { return sha256.equalsIgnoreCase(sha256(f)); } catch (Throwable ignored) { return false; }
    }
    private static void downloadTo(String url, File target, String sha256) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("User-Agent", "LotteryShrinkTool/" + LotteryShrinkTool.APP_VERSION);
        try {
            // Any status outside 200–299 aborts before a file is created.
            if (conn.getResponseCode() < 200 || conn.getResponseCode() >= 300) throw new IllegalStateException("HTTP " + conn.getResponseCode());
            // write to a .part file first and move it into place after the checksum check
            File tmp = new File(target.getParentFile(), target.getName() + ".part");
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(tmp);
            // Hashing the bytes as they are written avoids reading the file a second time.
            try { byte[] buf = new byte[16384]; int n; while ((n = in.read(buf)) >= 0) { out.write(buf, 0, n); md.update(buf, 0, n); } }
            finally { try { in.close(); } catch (Throwable ignored) {} out.close(); }
            // b & 255 turns the signed byte into 0–255 so %02x always gives two digits, e.g. byte
            // -1 becomes ff.
            StringBuilder hex = new StringBuilder(); for (byte b : md.digest()) hex.append(String.format("%02x", b & 255));
            if (sha256 == null || sha256.length() != 64 || !sha256.equalsIgnoreCase(hex.toString())) { tmp.delete(); throw new IllegalStateException("文件校验失败"); }
            // The existing target is removed first, because renameTo can fail when the destination
            // already exists on some platforms.
            if (target.isFile()) target.delete();
            if (!tmp.renameTo(target)) throw new IllegalStateException("无法保存更新文件");
        } finally { conn.disconnect(); }
    }
    private static String sha256(File f) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256"); FileInputStream in = new FileInputStream(f);
        try { byte[] buf = new byte[16384]; int n; while ((n = in.read(buf)) >= 0) md.update(buf, 0, n); } finally { in.close(); }
        StringBuilder hex = new StringBuilder(); for (byte b : md.digest()) hex.append(String.format("%02x", b & 255)); return hex.toString();
    }
    static int compareVersion(String a, String b) {
        String[] ap = a == null ? new String[0] : a.split("\\.");
        String[] bp = b == null ? new String[0] : b.split("\\.");
        int len = Math.max(ap.length, bp.length);
        // Missing parts count as 0, so 1.2 equals 1.2.0; parts compare as numbers, so 1.10 is
        // above 1.9.
        for (int i = 0; i < len; i++) { int av = i < ap.length ? number(ap[i]) : 0; int bv = i < bp.length ? number(bp[i]) : 0; if (av != bv) return av < bv ? -1 : 1; }
        return 0;
    }
    /**
     * Non-digits are dropped, so "3beta" gives 3; an empty or too-large result fails parseInt and
     * gives 0.
     */
    private static int number(String s) { try { return Integer.parseInt(s.replaceAll("[^0-9]", "")); } catch (Throwable ignored) { return 0; } }
    /**
     * Matches any os.name containing "win" in lower case.
     */
    private static boolean isWindows() { return System.getProperty("os.name", "").toLowerCase().contains("win"); }
}
