/*
 * Turns a string map into a form-encoded query string, following the map's own iteration order and
 * encoding each key and each value on its own.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class QueryStringUtils {
    /**
     * Joins params as key=value pairs with "&", each part URL-encoded as UTF-8. No leading "?" or
     * "&"; null or empty params give "".
     */
    public static String buildQuery(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // The separator goes before every pair except the first, so {a=1, b=x y} gives
                // "a=1&b=x+y".
                if (query.length() > 0) {
                    query.append("&");
                }
                // A null value becomes empty and gives "key=".
                String value = entry.getValue() == null ? "" : entry.getValue();
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append("=")
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
