/*
 * Joins base and path with one slash at the seam: "a/" and "/b", "a" and "/b", and "a" and "b" all
 * give "a/b"; a null argument throws.
 */
package unnamed;

public class UrlBuilder {
    public static String build(String base, String path) {
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        return base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
    }
}
