/*
 * Delegates to NumberFormatter.format with the same grouping arguments.
 */
package unnamed;

public class NumberUtils {
    public static String formatNumber(long value, int groupSize, String sep) {
        return NumberFormatter.format(value, groupSize, sep);
    }
}
