/*
 * Static helpers for candidate digit strings. combine builds every pick of one digit per position,
 * merge puts each head in front of those picks, and filter drops candidates by digit sum, span,
 * repeats and all-same digits. attributes maps a candidate to labels for a named key, and
 * filterBySections keeps or rejects candidates by whether any label is among a Criterion's chosen
 * values. No state is shared, so the calls can be made in any order.
 */
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class Core {
    private Core() {}

    /**
     * Works like an odometer: idx holds one index per position, the last position advances fastest
     * and carries leftwards, and the loop ends when the carry passes position 0. Example: [1,2]
     * and [3] give "13" then "23". A null or empty position gives an empty list.
     */
    public static List<String> combine(List<int[]> selected) {
        List<String> out = new ArrayList<String>();
        if (selected == null || selected.isEmpty()) return out;
        for (int[] a : selected) if (a == null || a.length == 0) return out;
        int n = selected.size();
        int[] idx = new int[n];
        while (true) {
            StringBuilder sb = new StringBuilder(n);
            for (int i = 0; i < n; i++) sb.append(selected.get(i)[idx[i]]);
            out.add(sb.toString());
            int p = n - 1;
            while (p >= 0) {
                idx[p]++;
                if (idx[p] < selected.get(p).length) break;
                idx[p] = 0;
                p--;
            }
            if (p < 0) break;
        }
        return out;
    }

    public static List<String> merge(List<String> heads, List<int[]> selected) {
        List<String> tails = combine(selected);
        // The capacity reserves at least 1 per head, but empty tails still produce no output
        // because the inner loop never runs.
        List<String> out = new ArrayList<String>(heads.size() * Math.max(1, tails.size()));
        for (String h : heads) for (String t : tails) out.add(h + t);
        return out;
    }

    public static List<String> filter(List<String> candidates, int sumMin, int sumMax, int spanMin, int spanMax, boolean allSameOn, boolean dupeOn) {
        List<String> out = new ArrayList<String>();
        for (String c : candidates) if (accept(c, sumMin, sumMax, spanMin, spanMax, allSameOn, dupeOn)) out.add(c);
        return out;
    }

    public static boolean accept(String c, int sumMin, int sumMax, int spanMin, int spanMax, boolean allSameOn, boolean dupeOn) {
        if (c == null || c.isEmpty()) return false;
        // min starts at 9 and max at 0 so the first digit sets both; characters outside '0'..'9'
        // are skipped entirely.
        int sum = 0, min = 9, max = 0;
        boolean dup = false;
        boolean[] seen = new boolean[10];
        for (int i = 0; i < c.length(); i++) {
            int d = c.charAt(i) - '0';
            if (d < 0 || d > 9) continue;
            sum += d;
            if (d < min) min = d;
            if (d > max) max = d;
            if (seen[d]) dup = true; else seen[d] = true;
        }
        int span = max - min;
        // Both ranges are inclusive; for example, "123" has sum 6, span 2 and no repeated digit.
        if (sum < sumMin || sum > sumMax) return false;
        if (span < spanMin || span > spanMax) return false;
        if (dupeOn && dup) return false;
        // Rejects strings such as "777", while a single-digit string always passes this check.
        if (allSameOn && c.length() > 1 && min == max) return false;
        return true;
    }

    public static final class Criterion {
        public final String key;
        public final boolean keep;
        public final Set<String> selected;
        public Criterion(String key, boolean keep, Set<String> selected) {
            this.key = key;
            this.keep = keep;
            // A null selection becomes an empty set, which filterBySections treats as inactive.
            this.selected = selected == null ? new LinkedHashSet<String>() : selected;
        }
    }

    private static int digitAt(String s, int i) {
        return s.charAt(i) - '0';
    }

    private static boolean isPrimeDigit(int d) {
        return d == 1 || d == 2 || d == 3 || d == 5 || d == 7;
    }

    public static Set<String> attributes(String c, String key) {
        Set<String> attrs = new LinkedHashSet<String>();
        if (c == null || c.isEmpty()) return attrs;
        int n = c.length();
        if (key.startsWith("digit:")) {
            int pos = Integer.parseInt(key.substring("digit:".length()));
            // An out-of-range position yields an empty set, which can never match a selection.
            if (pos >= 0 && pos < n) attrs.add(String.valueOf(c.charAt(pos)));
            return attrs;
        }
        int sum = 0, min = 9, max = 0;
        int[] count = new int[10];
        int[] d = new int[n];
        for (int i = 0; i < n; i++) {
            d[i] = digitAt(c, i);
            sum += d[i];
            if (d[i] < min) min = d[i];
            if (d[i] > max) max = d[i];
            count[d[i]]++;
        }
        if ("size".equals(key)) {
            StringBuilder sb = new StringBuilder();
            // Digits 5-9 count as 大 and 0-4 as 小, one label per position, so "527" gives "大小大".
            for (int i = 0; i < n; i++) sb.append(d[i] >= 5 ? "大" : "小");
            attrs.add(sb.toString());
        } else if ("parity".equals(key)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) sb.append(d[i] % 2 == 1 ? "单" : "双");
            attrs.add(sb.toString());
        } else if ("prime".equals(key)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < n; i++) sb.append(isPrimeDigit(d[i]) ? "质" : "合");
            attrs.add(sb.toString());
        } else if (key.startsWith("route:")) {
            int pos = Integer.parseInt(key.substring("route:".length()));
            // The label is the digit mod 3 followed by 路, so 8 gives "2路".
            if (pos >= 0 && pos < n) attrs.add((digitAt(c, pos) % 3) + "路");
        } else if ("shape".equals(key)) {
            // pairs counts digits that occur exactly twice, and triple flags any digit that occurs
            // three or more times. "112" gets 对子 and 组三, "123" gets 组六 and 上山号, and "777" gets
            // only 豹子.
            int pairs = 0, triple = 0;
            for (int x = 0; x < 10; x++) {
                if (count[x] == 2) pairs++;
                else if (count[x] > 2) triple = 1;
            }
            if (triple == 0 && pairs == 1) attrs.add("对子");
            if (n >= 3 && triple == 0) {
                if (pairs == 1) attrs.add("组三");
                else if (pairs == 0) attrs.add("组六");
            }
            if (min == max && n > 1) attrs.add("豹子");
            boolean asc = true, desc = true;
            // Strict comparisons mean any repeated neighbour clears both flags, while a
            // single-digit string keeps both true.
            for (int i = 1; i < n; i++) {
                if (d[i] <= d[i - 1]) asc = false;
                if (d[i] >= d[i - 1]) desc = false;
            }
            if (asc) attrs.add("上山号");
            if (desc) attrs.add("下山号");
        } else if ("sumTail".equals(key)) {
            attrs.add(String.valueOf(sum % 10));
        } else if ("sum".equals(key)) {
            attrs.add(String.valueOf(sum));
        } else if ("span".equals(key)) {
            attrs.add(String.valueOf(max - min));
        } else if ("serial".equals(key)) {
            // Finds the longest run of consecutive values among the distinct digits, ignoring
            // their positions. "319" gives {1,3,9}, a longest run of 1, and the label 不连; "213"
            // gives 三连. Runs longer than 5 use the 五 label.
            TreeSet<Integer> uniq = new TreeSet<Integer>();
            for (int i = 0; i < n; i++) uniq.add(d[i]);
            int longest = 1, cur = 1;
            Integer prev = null;
            for (Integer x : uniq) {
                if (prev != null && x == prev + 1) {
                    cur++;
                    if (cur > longest) longest = cur;
                } else cur = 1;
                prev = x;
            }
            if (longest < 2) attrs.add("不连");
            else {
                String[] names = new String[] {"", "一", "二", "三", "四", "五"};
                attrs.add(names[Math.min(longest, 5)] + "连");
            }
        } else if ("countSize".equals(key)) {
            int cnt = 0;
            for (int i = 0; i < n; i++) if (d[i] >= 5) cnt++;
            attrs.add(String.valueOf(cnt));
        } else if ("countParity".equals(key)) {
            int cnt = 0;
            for (int i = 0; i < n; i++) if (d[i] % 2 == 1) cnt++;
            attrs.add(String.valueOf(cnt));
        } else if ("countPrime".equals(key)) {
            int cnt = 0;
            for (int i = 0; i < n; i++) if (isPrimeDigit(d[i])) cnt++;
            attrs.add(String.valueOf(cnt));
        } else if ("sumRoute".equals(key)) {
            attrs.add(String.valueOf(sum % 3));
        } else if ("ac".equals(key)) {
            TreeSet<Integer> diffs = new TreeSet<Integer>();
            for (int i = 0; i < n; i++) for (int j = i + 1; j < n; j++) {
                int diff = Math.abs(d[i] - d[j]);
                if (diff > 0) diffs.add(diff);
            }
            // Counts the distinct nonzero pairwise differences and subtracts n - 1, with a floor
            // of 0; "159" has differences {4,8}, so 2 - 2 = 0.
            attrs.add(String.valueOf(Math.max(0, diffs.size() - (n - 1))));
        }
        return attrs;
    }

    public static List<String> filterBySections(List<String> candidates, List<Criterion> criteria) {
        List<Criterion> active = new ArrayList<Criterion>();
        if (criteria != null) {
            for (Criterion c : criteria) {
                // Criteria with no selected values are ignored, and if none remain, every
                // candidate is copied through unchanged.
                if (c.selected != null && !c.selected.isEmpty()) active.add(c);
            }
        }
        List<String> out = new ArrayList<String>();
        if (active.isEmpty()) {
            out.addAll(candidates);
            return out;
        }
        for (String c : candidates) {
            if (acceptBySections(c, active)) out.add(c);
        }
        return out;
    }

    /**
     * A candidate must pass every criterion: a keep criterion needs at least one of its labels in
     * selected, and any other criterion needs none. Labels are recomputed for each criterion.
     */
    private static boolean acceptBySections(String c, List<Criterion> criteria) {
        for (Criterion cr : criteria) {
            Set<String> attrs = attributes(c, cr.key);
            boolean hit = false;
            for (String a : attrs) {
                if (cr.selected.contains(a)) {
                    hit = true;
                    break;
                }
            }
            if (cr.keep) {
                if (!hit) return false;
            } else {
                if (hit) return false;
            }
        }
        return true;
    }
}
