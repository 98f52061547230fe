/*
 * Shows a centred row of clickable footer labels separated by bars. The constructor first installs
 * a built-in list, then starts reload, which fetches a list from Backend.loadFooter on a
 * background thread and swaps it in on the event dispatch thread. Each label either opens its link
 * or, when the link is empty, copies text through LotteryShrinkTool.copyText, preferring the first
 * run of 5 to 12 digits. lastLinks holds the list currently shown.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

// ---- 底部信息栏（页脚链接：有链接则打开，否则复制文字或其中的 QQ 号）----
class FooterBar extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Finds the first run of 5 to 12 digits anywhere in the text; in "abc 1234567 x" it yields
     * 1234567, while a 4-digit run does not match.
     */
    private static final Pattern QQ_PATTERN = Pattern.compile("\\d{5,12}");
    private List<Backend.FooterLink> lastLinks = new ArrayList<>();

    FooterBar() {
        setLayout(new FlowLayout(FlowLayout.CENTER, 22, 7));
        setBackground(new Color(0xF4F6F9));
        setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xD5DEE8)));
        setPreferredSize(new Dimension(1000, 40));
        // The defaults are shown immediately, so the bar has content while the background load
        // runs or if that load returns null.
        setDefaultLinks();
        reload();
    }

    private void setDefaultLinks() {
        List<Backend.FooterLink> links = new ArrayList<>();
        links.add(new Backend.FooterLink("点击注册《示例平台》30%分红", ""));
        links.add(new Backend.FooterLink("某股东Q：123456789", ""));
        links.add(new Backend.FooterLink("某老板招商Q：987654321", ""));
        setLinks(links);
    }

    /** 后台线程拉取页脚链接，成功后在界面线程上刷新。 */
    void reload() {
        // Loading runs off the event thread so a slow fetch cannot freeze the window; a null
        // result returns early and leaves the current labels in place.
        new Thread(new Runnable() {
            public void run() {
                final List<Backend.FooterLink> loaded = Backend.loadFooter();
                if (loaded == null) {
                    return;
                }
                // The label swap is posted to the event dispatch thread because Swing components
                // must only be changed there.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setLinks(loaded);
                    }
                });
            }
        }, "footer-load").start();
    }

    private void setLinks(List<Backend.FooterLink> links) {
        // All children are removed first, so a reload replaces the previous labels and separators
        // instead of appending to them.
        removeAll();
        List<Backend.FooterLink> show;
        // A null argument redraws the stored list. Otherwise a copy is kept, so later changes to
        // the caller's list do not alter the footer.
        if (links == null) {
            show = lastLinks;
        } else {
            lastLinks = new ArrayList<>(links);
            show = lastLinks;
        }
        for (int i = 0; i < show.size(); i++) {
            final Backend.FooterLink link = show.get(i);
            JLabel l = new JLabel(link.text);
            l.setFont(Ui.font(Font.PLAIN, 13));
            l.setForeground(Ui.LINK);
            l.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // An empty link means a click copies text, so the tooltip says so; link.link must be
            // non-null because isEmpty is called on it here and on click.
            l.setToolTipText(link.link.isEmpty() ? "点击复制文字" : link.link);
            l.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    if (!link.link.isEmpty()) {
                        Backend.openLink(link.link);
                    } else {
                        Matcher m = QQ_PATTERN.matcher(link.text);
                        if (m.find()) {
                            LotteryShrinkTool.copyText(m.group());
                        } else {
                            LotteryShrinkTool.copyText(link.text);
                        }
                    }
                }
                public void mouseEntered(MouseEvent e) {
                    ((JLabel) e.getSource()).setForeground(Ui.ACCENT);
                }
                public void mouseExited(MouseEvent e) {
                    ((JLabel) e.getSource()).setForeground(Ui.LINK);
                }
            });
            add(l);
            // Separators go only between labels, so n links produce n − 1 bars.
            if (i < show.size() - 1) {
                JLabel sep = new JLabel("|");
                sep.setFont(Ui.font(Font.PLAIN, 12));
                sep.setForeground(new Color(0xB8C4D2));
                add(sep);
            }
        }
        // revalidate recomputes the FlowLayout after the child list changed, and repaint clears
        // what the removed labels left on screen.
        revalidate();
        repaint();
    }
}
