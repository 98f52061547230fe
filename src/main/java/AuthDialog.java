/*
 * Builds the dialog's two tabs from shared helpers: a GridBag form panel, label-and-field rows, a
 * bottom filler and field styling. Each tab checks its input on the event thread, then calls
 * Backend on a SwingWorker so the network wait stays off that thread. On an ok reply it passes the
 * token and name to Session.save, calls LotteryShrinkTool.onLoginSuccess and disposes the dialog.
 * showLogin is the only way in: because the dialog is modal, its setVisible call does not return
 * until the dialog is disposed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

// ─────────────────────────  登录 / 注册对话框  ─────────────────────────
/**
 * 模态弹窗：登录 / 注册。服务器返回 ok 后保存会话并自动关闭；
 * 用户点“暂不登录”或关闭窗口则直接关闭。
 */
final class AuthDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * The third super argument makes the dialog modal, and DISPOSE_ON_CLOSE ends it with no
     * result. The tab builders receive this dialog before the constructor finishes, so their
     * listeners can dispose it later.
     */
    private AuthDialog(final Frame owner) {
        super(owner, "登录 / 注册", true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setResizable(false);
        setIconImage(Logo.image());

        JPanel root = new JPanel(new BorderLayout(0, 0));
        root.setBackground(Color.WHITE);
        root.setBorder(new EmptyBorder(18, 22, 16, 22));

        JLabel title = new JLabel("数字彩缩水工具");
        title.setFont(Ui.font(Font.BOLD, 20));
        title.setForeground(Ui.TEXT);
        JPanel header = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
        header.setOpaque(false);
        header.add(new LogoBadge(20));
        header.add(title);
        root.add(header, BorderLayout.NORTH);

        JTabbedPane tabs = new JTabbedPane();
        tabs.setFont(Ui.font(Font.PLAIN, 13));
        // The login tab is added first, so it is the tab selected when the dialog opens.
        tabs.addTab("登录", buildLoginPanel(this));
        tabs.addTab("注册", buildRegisterPanel(this));
        root.add(tabs, BorderLayout.CENTER);

        setContentPane(root);
        // The size is fixed and resizing is turned off, so the bottom filler in each form takes up
        // whatever height the rows leave free.
        setSize(new Dimension(410, 340));
        setLocationRelativeTo(owner);
    }

    /**
     * The dialog is modal, so this call blocks the caller until a successful reply, the later
     * button or the window's close button disposes it.
     */
    static void showLogin(Frame owner) {
        new AuthDialog(owner).setVisible(true);
    }

    // 通用表单面板（GridBag），便于登录/注册复用
    private static JPanel formPanel() {
        JPanel p = new JPanel(new GridBagLayout());
        p.setBackground(Color.WHITE);
        p.setBorder(new EmptyBorder(14, 4, 6, 4));
        return p;
    }

    /**
     * Grid row 50 lies below every row the forms use (0 to 4). The filler spans both columns with
     * weight 1 in both directions, so it absorbs all spare space and keeps the rows pinned to the
     * top instead of centred.
     */
    private static void addBottomGlue(JPanel p) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0; gc.gridy = 50; gc.gridwidth = 2;
        gc.weightx = 1; gc.weighty = 1; gc.fill = GridBagConstraints.BOTH;
        JPanel glue = new JPanel(); glue.setOpaque(false); p.add(glue, gc);
    }

    /**
     * Reuses and mutates the caller's constraints object, putting the label in column 0 and the
     * field in column 1. gridwidth is left as it was, so it must still be 1 here. That holds
     * because each form adds all its rows before it sets gridwidth to 2.
     */
    private static void addRow(JPanel p, GridBagConstraints gc, int row, String label, Component field) {
        JLabel l = new JLabel(label); l.setFont(Ui.font(Font.PLAIN, 13)); l.setForeground(Ui.MUTED);
        gc.gridx = 0; gc.gridy = row; gc.weightx = 0; gc.fill = GridBagConstraints.NONE; gc.insets = new Insets(6, 0, 0, 10);
        p.add(l, gc);
        gc.gridx = 1; gc.weightx = 1; gc.fill = GridBagConstraints.HORIZONTAL; gc.insets = new Insets(6, 0, 0, 0);
        p.add(field, gc);
    }

    // ---------- 登录页 ----------
    private static JPanel buildLoginPanel(final AuthDialog dlg) {
        JPanel p = formPanel();
        final JTextField user = new JTextField();
        final JPasswordField pass = new JPasswordField();
        styleField(user); styleField(pass);

        GridBagConstraints gc = new GridBagConstraints();
        addRow(p, gc, 0, "账号", user);
        addRow(p, gc, 1, "密码", pass);

        // A single space instead of empty text keeps the label's height reserved, so an error
        // message appearing later does not push the buttons down.
        final JLabel msg = new JLabel(" ");
        msg.setFont(Ui.font(Font.PLAIN, 12));
        msg.setForeground(new Color(0xC62828));
        // gc still holds the values addRow left in it, so the span, weight, fill and insets are
        // all set again for the message row.
        gc.gridx = 0; gc.gridy = 2; gc.gridwidth = 2; gc.weightx = 1; gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(10, 0, 4, 0);
        p.add(msg, gc);

        final JButton loginBtn = Ui.primary("登录");
        loginBtn.setPreferredSize(new Dimension(120, 36));
        JButton laterBtn = new JButton("暂不登录");
        laterBtn.setFont(Ui.font(Font.PLAIN, 13));
        laterBtn.setForeground(Ui.MUTED);
        laterBtn.setContentAreaFilled(false);
        laterBtn.setBorderPainted(false);
        laterBtn.setFocusPainted(false);
        laterBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JPanel btnRow = new JPanel();
        btnRow.setOpaque(false);
        btnRow.setLayout(new BoxLayout(btnRow, BoxLayout.X_AXIS));
        btnRow.add(loginBtn);
        btnRow.add(Box.createHorizontalStrut(12));
        btnRow.add(laterBtn);
        btnRow.add(Box.createHorizontalGlue());

        // Only gridy and insets change, so the button row keeps the message row's two-column span
        // and horizontal fill.
        gc.gridy = 3; gc.insets = new Insets(4, 0, 0, 0); p.add(btnRow, gc);

        // Shared by the login button and by Enter in either field. An empty account or password
        // stops here with a hint and no request. The account is trimmed, but the password is sent
        // exactly as typed.
        ActionListener doLogin = new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                final String u = user.getText() == null ? "" : user.getText().trim();
                final String pw = new String(pass.getPassword());
                if (u.isEmpty() || pw.isEmpty()) { msg.setText("请输入账号和密码"); return; }
                // Disabling the button before the worker starts prevents a second request while
                // one is running. done() re-enables it on every outcome.
                loginBtn.setEnabled(false); loginBtn.setText("登录中…"); msg.setText(" ");
                new SwingWorker<Backend.AuthResult, Void>() {
                    // Runs on a worker thread, so the blocking HTTP call inside Backend does not
                    // freeze the dialog.
                    @Override protected Backend.AuthResult doInBackground() { return Backend.login(u, pw); }
                    // Runs on the event thread, so labels and the dialog may be touched here. An
                    // ok reply saves the session before closing. A refused reply shows the
                    // server's error, or a generic text if that error is empty. An exception from
                    // get() shows a retry hint.
                    @Override protected void done() {
                        loginBtn.setEnabled(true); loginBtn.setText("登录");
                        try {
                            Backend.AuthResult r = get();
                            if (r.ok) {
                                Session.save(r.token, r.username);
                                LotteryShrinkTool.onLoginSuccess(r.username);
                                dlg.dispose();
                            } else {
                                msg.setText(r.error.isEmpty() ? "登录失败" : r.error);
                            }
                        } catch (Throwable ex) { msg.setText("登录失败，请稍后重试"); }
                    }
                }.execute();
            }
        };
        loginBtn.addActionListener(doLogin);
        user.addActionListener(doLogin);
        pass.addActionListener(doLogin);
        laterBtn.addActionListener(new ActionListener() { @Override public void actionPerformed(ActionEvent e) { dlg.dispose(); } });
        // Lets Enter press the login button when focus is on a component that does not handle
        // Enter itself.
        dlg.getRootPane().setDefaultButton(loginBtn);
        // Deferred with invokeLater so the focus request runs after construction, once the dialog
        // is being shown.
        SwingUtilities.invokeLater(new Runnable() { @Override public void run() { user.requestFocusInWindow(); } });

        addBottomGlue(p);
        return p;
    }

    // ---------- 注册页 ----------
    private static JPanel buildRegisterPanel(final AuthDialog dlg) {
        JPanel p = formPanel();
        final JTextField user = new JTextField();
        final JPasswordField pass = new JPasswordField();
        final JPasswordField pass2 = new JPasswordField();
        styleField(user); styleField(pass); styleField(pass2);

        GridBagConstraints gc = new GridBagConstraints();
        addRow(p, gc, 0, "账号", user);
        addRow(p, gc, 1, "密码", pass);
        addRow(p, gc, 2, "确认密码", pass2);

        final JLabel msg = new JLabel(" ");
        msg.setFont(Ui.font(Font.PLAIN, 12));
        msg.setForeground(new Color(0xC62828));
        gc.gridx = 0; gc.gridy = 3; gc.gridwidth = 2; gc.weightx = 1; gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets = new Insets(10, 0, 4, 0);
        p.add(msg, gc);

        final JButton regBtn = Ui.primary("注册并登录");
        regBtn.setPreferredSize(new Dimension(130, 36));
        JButton laterBtn = new JButton("暂不登录");
        laterBtn.setFont(Ui.font(Font.PLAIN, 13));
        laterBtn.setForeground(Ui.MUTED);
        laterBtn.setContentAreaFilled(false);
        laterBtn.setBorderPainted(false);
        laterBtn.setFocusPainted(false);
        laterBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        JPanel btnRow = new JPanel();
        btnRow.setOpaque(false);
        btnRow.setLayout(new BoxLayout(btnRow, BoxLayout.X_AXIS));
        btnRow.add(regBtn);
        btnRow.add(Box.createHorizontalStrut(12));
        btnRow.add(laterBtn);
        btnRow.add(Box.createHorizontalGlue());

        gc.gridy = 4; gc.insets = new Insets(4, 0, 0, 0); p.add(btnRow, gc);

        // The checks run in order and stop at the first failure: trimmed account length 3 to 20,
        // then password at least 6 characters, then both passwords equal. For example, account
        // "ab" fails the first check even when the passwords differ.
        regBtn.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent e) {
                final String u = user.getText() == null ? "" : user.getText().trim();
                final String pw = new String(pass.getPassword());
                final String pw2 = new String(pass2.getPassword());
                if (u.length() < 3 || u.length() > 20) { msg.setText("账号需为 3-20 位"); return; }
                if (pw.length() < 6) { msg.setText("密码至少需要 6 位"); return; }
                if (!pw.equals(pw2)) { msg.setText("两次输入的密码不一致"); return; }
                regBtn.setEnabled(false); regBtn.setText("注册中…"); msg.setText(" ");
                new SwingWorker<Backend.AuthResult, Void>() {
                    // register returns the same AuthResult shape as login, so an ok reply follows
                    // the same save-and-close path and signs the new account in at once.
                    @Override protected Backend.AuthResult doInBackground() { return Backend.register(u, pw); }
                    @Override protected void done() {
                        regBtn.setEnabled(true); regBtn.setText("注册并登录");
                        try {
                            Backend.AuthResult r = get();
                            if (r.ok) {
                                Session.save(r.token, r.username);
                                LotteryShrinkTool.onLoginSuccess(r.username);
                                dlg.dispose();
                            } else {
                                msg.setText(r.error.isEmpty() ? "注册失败" : r.error);
                            }
                        } catch (Throwable ex) { msg.setText("注册失败，请稍后重试"); }
                    }
                }.execute();
            }
        });
        laterBtn.addActionListener(new ActionListener() { @Override public void actionPerformed(ActionEvent e) { dlg.dispose(); } });

        addBottomGlue(p);
        return p;
    }

    /**
     * Takes JTextField so it also accepts the password fields, which extend it. The compound
     * border draws a 1-pixel line outside 4/8-pixel padding.
     */
    private static void styleField(JTextField f) {
        f.setFont(Ui.font(Font.PLAIN, 14));
        f.setPreferredSize(new Dimension(230, 32));
        f.setBackground(Ui.PANEL);
        f.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(0xC5D0DC), 1),
                new EmptyBorder(4, 8, 4, 8)));
    }
}
