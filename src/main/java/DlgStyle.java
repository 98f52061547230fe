/*
 * Holds the shared colour constants used to paint the group panels, their borders, titles, chips
 * and buttons. The private constructor prevents instances, so the values are only reached
 * statically.
 */
import java.awt.Color;

final class DlgStyle {
    static final Color BG = new Color(0xEDF2F7);
    static final Color PANEL = new Color(0xF7FAFD);
    static final Color BORDER = new Color(0xA9BCCE);
    static final Color TITLE = new Color(0x1F4E79);
    static final Color CHIP = new Color(0xF5F6F8);
    static final Color CHIP_LINE = new Color(0xAEB9C4);
    static final Color CHIP_SEL = new Color(0xFFD9D9);
    static final Color CHIP_SEL_LINE = new Color(0xD9534F);
    static final Color BTN = new Color(0xEEF0F2);
    static final Color BTN_LINE = new Color(0x97A3AE);

    private DlgStyle() {
    }
}
