/*
 * Holds GET query parameters in insertion order, so the query lists keys in the order callers
 * added them.
 */
package http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ordered request parameters, sent as the query of a GET.
 */
public class RequestParams {
    /**
     * Putting a key again replaces its value but keeps the key's first position, because
     * LinkedHashMap keeps insertion order.
     */
    public final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        params.put(key, value);
    }
}
