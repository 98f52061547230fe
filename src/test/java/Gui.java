/*
 * Test helpers for the program's windows: run code on the event thread, find components by their
 * text, wait for a condition, and answer the modal dialogs (JOptionPane, JFileChooser) that the
 * program shows, by finding the showing window.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

final class Gui {
    private Gui() {}

    static <T> T call(final Callable<T> c) {
        final AtomicReference<T> out = new AtomicReference<T>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try { out.set(c.call()); } catch (Exception e) { throw new RuntimeException(e); }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return out.get();
    }

    static void edt(final Runnable r) {
        call(() -> { r.run(); return null; });
    }

    static String text(Component c) {
        if (c instanceof AbstractButton) return ((AbstractButton) c).getText();
        if (c instanceof JLabel) return ((JLabel) c).getText();
        if (c instanceof JTextComponent) return ((JTextComponent) c).getText();
        return null;
    }

    static <T extends Component> List<T> all(Component root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        collect(root, type, out);
        return out;
    }

    private static <T extends Component> void collect(Component c, Class<T> type, List<T> out) {
        if (type.isInstance(c)) out.add(type.cast(c));
        if (c instanceof Container) for (Component k : ((Container) c).getComponents()) collect(k, type, out);
    }

    /** First component of the type whose text is text (any text when null), or null. */
    static <T extends Component> T find(Component root, Class<T> type, String text) {
        for (T c : all(root, type)) if (text == null || text.equals(text(c))) return c;
        return null;
    }

    static <T extends Component> T get(final Component root, final Class<T> type, final String text) {
        T c = call(() -> find(root, type, text));
        if (c == null) throw new AssertionError("no " + type.getSimpleName() + " \"" + text + "\"");
        return c;
    }

    /** Clicks later on the event thread, so that a modal dialog it opens does not block the test. */
    static void click(final AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Clicks and waits for the click's own work. */
    static void press(Component root, String text) {
        final AbstractButton b = get(root, AbstractButton.class, text);
        edt(b::doClick);
    }

    static void waitUntil(String what, Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (Boolean.TRUE.equals(call(cond))) return;
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The showing window that holds a component of the type, or null; on the event thread. */
    private static Window showingNow(Class<? extends Component> type) {
        for (Window w : Window.getWindows()) if (w.isShowing() && find(w, type, null) != null) return w;
        return null;
    }

    /** The showing window that holds a component of the type, waited for. */
    static <T extends Component> Window showing(final Class<T> type) {
        final AtomicReference<Window> found = new AtomicReference<Window>();
        waitUntil("a window with " + type.getSimpleName(), () -> { found.set(showingNow(type)); return found.get() != null; });
        return found.get();
    }

    static boolean anyShowing(Class<? extends Component> type) {
        return call(() -> showingNow(type) != null);
    }

    /** Sends c a mouse event of button 1 at (x, y), the button held down except on a click. */
    static void mouse(Component c, int id, int x, int y) {
        Point s = new Point(x, y);
        SwingUtilities.convertPointToScreen(s, c);
        int held = id == MouseEvent.MOUSE_CLICKED ? 0 : MouseEvent.BUTTON1_DOWN_MASK;
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), held, x, y, s.x, s.y, 1, false, MouseEvent.BUTTON1));
    }

    static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /** Answers the showing option pane with the button of that UIManager key (OptionPane.okButtonText…); returns its message. */
    static String answer(String buttonKey) {
        return answer(buttonKey, null);
    }

    /** As answer, typing input into the pane's text field first. */
    static String answer(final String buttonKey, final String input) {
        final Window w = showing(JOptionPane.class);
        final String msg = call(() -> {
            if (input != null) find(w, JTextField.class, null).setText(input);
            String m = String.valueOf(find(w, JOptionPane.class, null).getMessage());
            find(w, AbstractButton.class, UIManager.getString(buttonKey)).doClick();
            return m;
        });
        waitUntil("the option pane to close", () -> !w.isShowing());
        return msg;
    }

    /** Approves the showing file chooser with this file. */
    static void approve(final java.io.File f) {
        final Window w = showing(JFileChooser.class);
        edt(() -> {
            JFileChooser fc = find(w, JFileChooser.class, null);
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }
}
