/*
 * Sends every server request. Auth actions go out as JSON POSTs through postJson. Banners, footer
 * links, version and contact text come from GETs through fetchBytes, and relative paths are
 * resolved against one base address. The auth methods return an ok-false result on any failure,
 * and the load methods return null, so fetchText is the only method here that passes exceptions to
 * its caller. Every network call blocks until the reply arrives or a timeout fires.
 */
import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

// ─────────────────────────  与后台 API 通信  ─────────────────────────
/**
 * 与后台（/api/auth.php、/api/banners.php、/api/settings.php）通信。
 * 所有网络调用应在后台线程发起（Swing 会阻塞 EDT）。
 */
final class Backend {
    private Backend(){}
    /** 后台地址：环境变量 SHRINK_SERVER 非空时用它，否则用内置地址 */
    static final String BASE = serverBase();
    private static final String USER_AGENT = "LotteryShrinkTool/1.4";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** 轮播图条目 */
    static final class Banner {
        /**
         * loadBanners stores image already resolved to an absolute URL. link is kept as received,
         * and openLink resolves it only when the link is opened.
         */
        final String image, title, subtitle, link;
        Banner(String i, String t, String s, String l){ image=i; title=t; subtitle=s; link=l; }
    }
    static final class FooterLink {
        final String text, link;
        FooterLink(String t, String l){ text=t; link=l; }
    }

    /** 登录/注册/会话校验结果 */
    static final class AuthResult {
        /**
         * ok starts false and the strings start empty, so a result that is never filled in reads
         * as a failure with no message.
         */
        boolean ok; String token=""; String username=""; String error="";
    }

    private static String serverBase(){
        String env = System.getenv("SHRINK_SERVER");
        return env != null && !env.isEmpty() ? env : "http://203.0.113.10:5588";
    }

    private static String jsonEscape(String s){
        if (s == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++){
            char c = s.charAt(i);
            switch(c){
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: if (c < 0x20) sb.append(String.format("\\u%04x", (int)c)); else sb.append(c);
            }
        }
        return sb.toString();
    }

    /** 登录/注册/校验：POST JSON 到 auth.php。token 非空时携带 Authorization 头 */
    @SuppressWarnings("unchecked")
    static AuthResult auth(String action, String username, String password, String token){
        // The JSON body is built by hand. action and platform are always present, and the other
        // keys only when non-empty, so me and logout send just the token.
        AuthResult r = new AuthResult();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("{\"action\":\"").append(jsonEscape(action)).append("\",\"platform\":\"desktop\"");
            if (username != null && !username.isEmpty()) sb.append(",\"username\":\"").append(jsonEscape(username)).append('"');
            if (password != null && !password.isEmpty()) sb.append(",\"password\":\"").append(jsonEscape(password)).append('"');
            if (token != null && !token.isEmpty()) sb.append(",\"token\":\"").append(jsonEscape(token)).append('"');
            sb.append('}');
            // When a token is given, postJson also sends it as a Bearer Authorization header.
            String json = postJson(BASE + "/api/auth.php", sb.toString(), token);
            Map<String,Object> root = Json.asObject(Json.parse(json));
            // ok counts only when the reply holds a literal boolean true; a string "true" or the
            // number 1 gives false.
            r.ok = Boolean.TRUE.equals(root.get("ok"));
            r.token = Json.asString(root.get("token"));
            r.error = Json.asString(root.get("error"));
            // The username is taken from the nested user object, not from the top level of the
            // reply.
            Map<String,Object> user = Json.asObject(root.get("user"));
            r.username = Json.asString(user.get("username"));
        } catch (Throwable e) {
            // Any exception while sending or parsing becomes ok false with a single network
            // message, replacing whatever the server said.
            r.ok = false;
            r.error = "网络连接失败，请检查网络后重试";
        }
        return r;
    }

    static AuthResult login(String u, String p){ return auth("login", u, p, ""); }
    static AuthResult register(String u, String p){ return auth("register", u, p, ""); }
    /** 用本地 token 校验会话是否有效（返回 ok 即已登录；失败/过期则需重新登录） */
    static AuthResult me(String token){ return auth("me", "", "", token); }
    /**
     * The result is discarded, and auth already catches its own failures, so logout never reports
     * an outcome.
     */
    static void logout(String token){ try { auth("logout", "", "", token); } catch (Throwable ignore) {} }

    /**
     * Error statuses are not thrown. A non-2xx reply's body is read from the error stream and
     * returned, so auth can show the server's JSON error. Only a missing stream throws. The
     * connection waits up to 8 s to connect and 12 s per read.
     */
    private static String postJson(String urlStr, String body, String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(12000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("User-Agent", USER_AGENT);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        conn.setRequestProperty("Accept", "application/json");
        if (token != null && !token.isEmpty()) conn.setRequestProperty("Authorization", "Bearer " + token);
        try {
            OutputStream os = conn.getOutputStream();
            // The body must be written before getResponseCode, because that call sends the
            // request.
            try { os.write(body.getBytes(UTF8)); } finally { os.close(); }
            int code = conn.getResponseCode();
            InputStream is = (code >= 200 && code < 300) ? conn.getInputStream() : conn.getErrorStream();
            if (is == null) throw new IllegalStateException("HTTP " + code);
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buf = new byte[8192]; int n;
                while ((n = is.read(buf)) >= 0) bo.write(buf, 0, n);
                return new String(bo.toByteArray(), UTF8);
            } finally { is.close(); }
        } finally { conn.disconnect(); }
    }

    /** 把相对路径补成绝对 URL（相对基地址） */
    static String resolveUrl(String u){
        // Absolute http or https URLs pass unchanged. "/img/a.png" becomes BASE plus "/img/a.png",
        // and "img/a.png" gets the slash added, giving the same URL. Null or empty yields "",
        // which loadBanners treats as a missing image.
        if (u == null || u.isEmpty()) return "";
        if (u.startsWith("http://") || u.startsWith("https://")) return u;
        if (u.charAt(0) == '/') return BASE + u;
        return BASE + "/" + u;
    }

    static List<Banner> loadBanners(){
        try {
            // The t parameter carries the current time, so each request URL is unique and an HTTP
            // cache cannot serve an old copy.
            String json = fetchText(BASE + "/api/banners.php?platform=desktop&t=" + System.currentTimeMillis());
            Map<String,Object> root = Json.asObject(Json.parse(json));
            List<?> arr = Json.asArray(root.get("banners"));
            List<Banner> out = new ArrayList<Banner>();
            // Entries without an image are skipped. An empty list therefore means the call worked
            // with nothing to show, while null means it failed.
            for (Object o : arr){
                Map<String,Object> m = Json.asObject(o);
                String img = resolveUrl(Json.asString(m.get("image")));
                if (img.isEmpty()) continue;
                out.add(new Banner(img,
                        Json.asString(m.get("title")),
                        Json.asString(m.get("subtitle")),
                        Json.asString(m.get("link"))));
            }
            return out;
        } catch (Throwable e){
            return null; // null = 接口异常
        }
    }

    /** 从后台取底部说明链接列表；接口异常返回 null */
    static List<FooterLink> loadFooter(){
        // Entries whose text is blank after trimming are dropped. Text and link are both trimmed,
        // and a kept entry may still have an empty link.
        try {
            String json = fetchText(BASE + "/api/settings.php?platform=desktop&t=" + System.currentTimeMillis());
            Map<String,Object> root = Json.asObject(Json.parse(json));
            List<?> arr = Json.asArray(root.get("footerLinks"));
            List<FooterLink> out = new ArrayList<FooterLink>();
            for (Object o : arr){
                Map<String,Object> m = Json.asObject(o);
                String text = Json.asString(m.get("text")).trim();
                if (text.isEmpty()) continue;
                out.add(new FooterLink(text, Json.asString(m.get("link")).trim()));
            }
            return out;
        } catch (Throwable e){
            return null;
        }
    }

    /**
     * 从后台取「版本号」；接口异常（断网/后台不通）或为空时返回 null。
     */
    static String loadVersion(){
        // Reads the same settings endpoint as loadFooter and loadContact, each making its own
        // request. A version that is blank after trimming counts as missing.
        try {
            String json = fetchText(BASE + "/api/settings.php?platform=desktop&t=" + System.currentTimeMillis());
            Map<String,Object> root = Json.asObject(Json.parse(json));
            String v = Json.asString(root.get("version")).trim();
            return v.isEmpty() ? null : v;
        } catch (Throwable e){
            return null;
        }
    }

    /**
     * 从后台取「联系我们」文字；接口异常或为空时返回 null。
     */
    static String loadContact(){
        // A contact text that is blank after trimming counts as missing, the same as a failed
        // request.
        try {
            String json = fetchText(BASE + "/api/settings.php?platform=desktop&t=" + System.currentTimeMillis());
            Map<String,Object> root = Json.asObject(Json.parse(json));
            String contact = Json.asString(root.get("contact")).trim();
            return contact.isEmpty() ? null : contact;
        } catch (Throwable e){
            return null;
        }
    }

    /** 同步下载图片并解码；失败返回 null */
    static ImageIcon loadImage(String url){
        // ImageIcon signals undecodable bytes with a non-positive size rather than an exception,
        // hence the width and height check.
        try {
            byte[] data = fetchBytes(url);
            ImageIcon ico = new ImageIcon(data);
            if (ico.getIconWidth() <= 0 || ico.getIconHeight() <= 0) return null;
            return ico;
        } catch (Throwable e){
            return null;
        }
    }

    /** 同步取文本（UTF-8） */
    static String fetchText(String url) throws Exception {
        // Unlike the load methods, this passes fetch errors and non-2xx statuses to the caller as
        // exceptions.
        return new String(fetchBytes(url), UTF8);
    }

    private static byte[] fetchBytes(String url) throws Exception {
        // Unlike postJson, any non-2xx status throws here, so callers only ever parse a success
        // body. The whole response is buffered in memory. Timeouts are shorter: 6 s to connect, 9
        // s per read.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(9000);
        conn.setInstanceFollowRedirects(true);
        conn.setRequestProperty("User-Agent", USER_AGENT);
        conn.setRequestProperty("Accept", "*/*");
        try {
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) throw new IllegalStateException("HTTP " + code);
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte[] buf = new byte[8192]; int n;
                while ((n = in.read(buf)) >= 0) bo.write(buf, 0, n);
                return bo.toByteArray();
            } finally { in.close(); }
        } finally { conn.disconnect(); }
    }

    /** 系统默认浏览器打开链接 */
    static void openLink(String url){
        // Relative links are resolved against BASE first. Desktop.browse is used when supported.
        // If it is unsupported or throws, a command chosen from os.name opens the URL instead. All
        // failures are swallowed, so a link that cannot be opened does nothing.
        if (url == null || url.isEmpty()) return;
        String u = resolveUrl(url.trim());
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)){
                Desktop.getDesktop().browse(new URI(u));
                return;
            }
        } catch (Throwable ignore) {}
        try { // 兜底
            String os = System.getProperty("os.name","").toLowerCase();
            if (os.contains("win")) new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", u).start();
            else if (os.contains("mac")) new ProcessBuilder("open", u).start();
            else new ProcessBuilder("xdg-open", u).start();
        } catch (Throwable ignore) {}
    }
}
