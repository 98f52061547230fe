/*
 * Builds one titled group with a ChipRow for each digit position, labelled by
 * LotteryShrinkTool.positionName and sharing the same options; rows is kept so callers can read
 * each position's selection.
 */
import java.util.ArrayList;
import java.util.List;

/** 多位同一玩法的标签：分组标题内每位一行按位标签。 */
class ChipGroup extends GroupPanel {
    private static final long serialVersionUID = 1;
    final List<ChipRow> rows = new ArrayList<ChipRow>();

    ChipGroup(String title, int digits, String[] options, int labelW) {
        super(title);
        for (int i = 0; i < digits; i++) {
            ChipRow row = new ChipRow(LotteryShrinkTool.positionName(digits, i), options, labelW);
            rows.add(row);
            addRow(row);
        }
    }
}
