package unnamed;

/**
 * Hashing for the list request's _token (MD5 hex, as AppUtils.md5).
 */
public class EncryptUtils {
    /**
     * Returns exactly what AppUtils.md5 returns for the same text.
     */
    public static String encrypt(String text) {
        return AppUtils.md5(text);
    }
}
