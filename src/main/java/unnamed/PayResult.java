/*
 * Splits the raw text at each semicolon and keeps the text between "={" and the closing brace for
 * the three known keys.
 */
package unnamed;

/** Parses a pay result "resultStatus={..};memo={..};result={..}". */
public class PayResult {
    private String code = "";
    private String memo = "";
    private String result = "";

    public PayResult(String raw) {
        // A null input leaves all three values as empty strings.
        if (raw == null) {
            return;
        }
        for (String part : raw.split(";")) {
            int eq = part.indexOf("={");
            // Parts without "={" or a closing brace, and parts with unknown keys, are skipped;
            // "memo={ok}" gives key "memo" and value "ok".
            if (eq < 0 || !part.endsWith("}")) {
                continue;
            }
            String key = part.substring(0, eq).trim();
            String value = part.substring(eq + 2, part.length() - 1);
            if (key.equals("resultStatus")) code = value;
            else if (key.equals("memo")) memo = value;
            else if (key.equals("result")) result = value;
        }
    }

    public String getCode() {
        return code;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}
