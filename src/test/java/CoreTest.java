/*
 * Core's rules that the shrink and merge windows rest on: combine, merge, accept, the attribute
 * labels of every key the shrink window uses, and filterBySections.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * The tests pin Core's results with small hand-worked inputs.
 */
public class CoreTest {
    private static Set<String> set(String... s) {
        return new LinkedHashSet<String>(Arrays.asList(s));
    }

    private static List<int[]> positions(int[]... p) {
        return Arrays.asList(p);
    }

    @Test public void combineRunsLikeAnOdometerAndStopsOnAnEmptyPosition() {
        // The last position turns fastest: first 1 with 3 and 4, then 2 with 3 and 4.
        assertEquals(Arrays.asList("13", "14", "23", "24"), Core.combine(positions(new int[]{1, 2}, new int[]{3, 4})));
        // One empty position, or no positions at all, yields no combinations.
        assertEquals(Collections.emptyList(), Core.combine(positions(new int[]{1, 2}, new int[0])));
        assertEquals(Collections.emptyList(), Core.combine(new ArrayList<int[]>()));
    }

    @Test public void mergePutsEveryHeadBeforeEveryTail() {
        // The base order is the outer loop: each base number gets every digit appended before the
        // next base starts.
        assertEquals(Arrays.asList("120", "121", "340", "341"),
                Core.merge(Arrays.asList("12", "34"), positions(new int[]{0, 1})));
        assertEquals(Collections.emptyList(), Core.merge(Arrays.asList("12"), positions(new int[0])));
    }

    @Test public void acceptBoundsAreInclusiveAndRepeatsAndAllSameAreOptional() {
        // "123" has sum 6 and span 3 - 1 = 2; the bounds are inclusive, so 6..6 and 2..2 still
        // accept it, and each of the next four calls puts one bound just past its value.
        assertTrue(Core.accept("123", 6, 6, 2, 2, false, false));
        assertFalse(Core.accept("123", 7, 27, 0, 9, false, false));
        assertFalse(Core.accept("123", 0, 5, 0, 9, false, false));
        assertFalse(Core.accept("123", 0, 27, 3, 9, false, false));
        assertFalse(Core.accept("123", 0, 27, 0, 1, false, false));
        assertTrue(Core.accept("112", 0, 27, 0, 9, false, false));
        // The last flag rejects a repeated digit, as in "112"; the one before it rejects all-same
        // numbers such as "777", yet a single digit "7" passes it.
        assertFalse(Core.accept("112", 0, 27, 0, 9, false, true));
        assertTrue(Core.accept("777", 0, 27, 0, 9, false, false));
        assertFalse(Core.accept("777", 0, 27, 0, 9, true, false));
        assertTrue(Core.accept("7", 0, 27, 0, 9, true, false));
        // An empty string is never accepted.
        assertFalse(Core.accept("", 0, 27, 0, 9, false, false));
        assertEquals(Arrays.asList("123"), Core.filter(Arrays.asList("123", "777", "112"), 0, 27, 0, 9, true, true));
    }

    @Test public void attributesOfEveryKey() {
        assertEquals(set("2"), Core.attributes("527", "digit:1"));
        // digit indexes from 0, so digit:1 of "527" is 2, and digit:3 is past the end and gives no
        // label.
        assertEquals(set(), Core.attributes("527", "digit:3"));
        // 8, the third digit of "528", leaves remainder 2 when divided by 3.
        assertEquals(set("2路"), Core.attributes("528", "route:2"));
        assertEquals(set("大小大"), Core.attributes("527", "size"));
        assertEquals(set("单双单"), Core.attributes("527", "parity"));
        assertEquals(set("质合质"), Core.attributes("347", "prime"));
        // One number can carry two shape labels, such as 对子 with 组三, or 组六 with 上山号 or 下山号.
        assertEquals(set("对子", "组三"), Core.attributes("112", "shape"));
        assertEquals(set("组六", "上山号"), Core.attributes("123", "shape"));
        assertEquals(set("组六", "下山号"), Core.attributes("321", "shape"));
        assertEquals(set("豹子"), Core.attributes("777", "shape"));
        assertEquals(set("不连"), Core.attributes("319", "serial"));
        assertEquals(set("三连"), Core.attributes("213", "serial"));
        // Serial counts consecutive values regardless of order, so "213" is 三连 and "13254" is 五连.
        assertEquals(set("五连"), Core.attributes("13254", "serial"));
        // For "369": sum 18, span 9 - 3 = 6, sum tail 8, sum route 18 mod 3 = 0, two of 6 and 9
        // counted big, odd 3 and 9 give 2, and only 3 is prime.
        assertEquals(set("18"), Core.attributes("369", "sum"));
        assertEquals(set("6"), Core.attributes("369", "span"));
        assertEquals(set("8"), Core.attributes("369", "sumTail"));
        assertEquals(set("0"), Core.attributes("369", "sumRoute"));
        assertEquals(set("2"), Core.attributes("369", "countSize"));
        assertEquals(set("2"), Core.attributes("369", "countParity"));
        assertEquals(set("1"), Core.attributes("369", "countPrime"));
        // Both fit the count of distinct pairwise differences minus (digits - 1): "159" has {4,
        // 8}, so 2 - 2 = 0, and "127" has {1, 5, 6}, so 3 - 2 = 1.
        assertEquals(set("0"), Core.attributes("159", "ac"));
        assertEquals(set("1"), Core.attributes("127", "ac"));
    }

    @Test public void filterBySectionsKeepsOrKillsAndIgnoresEmptyCriteria() {
        List<String> pool = Arrays.asList("12", "15", "27", "33");
        List<Core.Criterion> keep = Arrays.asList(new Core.Criterion("countSize", true, set("1")));
        // Only "15" and "27" have exactly one big digit, so keep leaves them and kill leaves the
        // rest.
        assertEquals(Arrays.asList("15", "27"), Core.filterBySections(pool, keep));
        List<Core.Criterion> kill = Arrays.asList(new Core.Criterion("countSize", false, set("1")));
        assertEquals(Arrays.asList("12", "33"), Core.filterBySections(pool, kill));
        List<Core.Criterion> both = Arrays.asList(new Core.Criterion("countSize", false, set("1")),
                new Core.Criterion("digit:0", true, set("3")));
        // Criteria apply one after another: the kill leaves "12" and "33", then keeping a first
        // digit of 3 leaves "33".
        assertEquals(Arrays.asList("33"), Core.filterBySections(pool, both));
        // A criterion with a null or empty value set is skipped, and a null criteria list returns
        // the pool unchanged.
        List<Core.Criterion> none = Arrays.asList(new Core.Criterion("sum", false, null), new Core.Criterion("span", true, set()));
        assertEquals(pool, Core.filterBySections(pool, none));
        assertEquals(pool, Core.filterBySections(pool, null));
    }
}
