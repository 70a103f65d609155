/*
 * Static helpers that do double arithmetic through BigDecimal built from each value's shortest
 * decimal string, round half up to a given scale, and format or truncate numbers as text.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class DecimalMath {
    public static double multiply(double value1, double value2) {
        // Double.toString gives the shortest decimal form, so 0.1 * 3 is computed as exactly 0.3
        // rather than 0.30000000000000004.
        BigDecimal decimal1 = new BigDecimal(Double.toString(value1));
        BigDecimal decimal2 = new BigDecimal(Double.toString(value2));
        return decimal1.multiply(decimal2).doubleValue();
    }

    public static double divide(double value1, double value2, int scale) {
        if(scale < 0) {
            throw new IllegalArgumentException("The   scale   must   be   a   positive   integer   or   zero");
        } else {
            // A zero divisor makes BigDecimal.divide throw ArithmeticException; 2 / 3 at scale 2
            // gives 0.67.
            BigDecimal decimal1 = new BigDecimal(Double.toString(value1));
            BigDecimal decimal2 = new BigDecimal(Double.toString(value2));
            // 4 即 ROUND_HALF_UP，四舍五入
            return decimal1.divide(decimal2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
    }

    public static double roundToScale(double value, int scale) {
        if(scale < 0) {
            throw new IllegalArgumentException("The   scale   must   be   a   positive   integer   or   zero");
        } else {
            BigDecimal decimal = new BigDecimal(Double.toString(value));
            // Dividing by one only applies the rounding, so 2.345 at scale 2 becomes 2.35.
            BigDecimal one = new BigDecimal("1");
            return decimal.divide(one, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
    }

    public static String formatTwoDecimals(double value) {
        // -0.0 == 0.0 is true, so negative zero also prints as "0.00"; DecimalFormat uses the
        // default locale's decimal separator.
        return value == 0.0D?"0.00":(new DecimalFormat("0.00")).format(value);
    }

    public static String formatOneDecimal(double value) {
        return value == 0.0D?"0.0":(new DecimalFormat("0.0")).format(value);
    }

    public static float toScaledFloat(float value) {
        // Rounds value / 10 to three places, multiplies by 5 and rounds to one place: 7 gives 0.7,
        // then 3.5.
        return (float)roundToScale(5.0D * divide(value, 10.0D, 3), 1);
    }

    public static float toScaledFloatFromInt(int value) {
        return (float)roundToScale(5.0D * divide(value, 10.0D, 3), 1);
    }

    public static String formatWholeNumber(BigDecimal decimal) {
        String result;
        if(decimal == null) {
            result = "";
        } else {
            DecimalFormat format = new DecimalFormat("#0");
            // DOWN truncates toward zero, so 2.9 prints "2" and -2.9 prints "-2"; a null argument
            // gives an empty string.
            format.setRoundingMode(RoundingMode.DOWN);
            result = format.format(decimal);
        }

        return result;
    }
}
