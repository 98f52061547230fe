/*
 * A titled group with a fixed 0/1/2 chip row and an AC-value chip row running from 0 to maxAc.
 * Each getter returns its row's current selection.
 */
import java.util.Set;

/** "和值012 / AC值"分组。 */
class RouteAcSection extends GroupPanel {
    private static final long serialVersionUID = 1L;
    private final ChipRow sumRouteRow;
    private final ChipRow acRow;

    /**
     * @param maxAc AC 值可选的最大值，选项为 0..maxAc。
     */
    RouteAcSection(int maxAc) {
        super("和值012 / AC值");
        sumRouteRow = new ChipRow("和值012", new String[] {"0", "1", "2"}, 66);
        addRow(sumRouteRow);
        // maxAc + 1 labels, so maxAc 6 gives "0" through "6". A maxAc of -1 gives an empty row,
        // and anything lower throws NegativeArraySizeException.
        String[] acVals = new String[maxAc + 1];
        for (int i = 0; i <= maxAc; i++) {
            acVals[i] = String.valueOf(i);
        }
        acRow = new ChipRow("AC值", acVals, 66);
        addRow(acRow);
    }

    Set<String> sumRoute() {
        return sumRouteRow.selected();
    }

    Set<String> ac() {
        return acRow.selected();
    }

}
