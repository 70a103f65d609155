/*
 * Formats whole numbers with grouped digits, with "," every three digits by default.
 */
package unnamed;

public class NumberFormatter {
    public static String format(long value) {
        return format(value, 3, ",");
    }

    /** Groups the digits from the right, e.g. format(1234567, 3, ",") = "1,234,567". */
    public static String format(long value, int group, String sep) {
        String digits = String.valueOf(Math.abs(value));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A separator goes before digit i when the digits from i onward form whole groups; the
            // sign is added last, so -1000 gives "-1,000".
            if (i > 0 && (digits.length() - i) % group == 0) {
                sb.append(sep);
            }
            sb.append(digits.charAt(i));
        }
        return value < 0 ? "-" + sb : sb.toString();
    }
}
