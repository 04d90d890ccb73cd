// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.network;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Request headers for catalog look-ups; compared by value. */
public class HttpRequestConfig {
    private static HttpRequestConfig instance = empty();
    private final Map<String, String> headers;

    public HttpRequestConfig(Map<String, String> headers) {
        this.headers = headers == null ? Collections.emptyMap() : new HashMap<>(headers);
    }

    public static HttpRequestConfig empty() { return new HttpRequestConfig(null); }

    /** The current default config; never null. */
    public static HttpRequestConfig getInstance() { return instance; }

    public static void setInstance(HttpRequestConfig config) { instance = config == null ? empty() : config; }

    public Map<String, String> getHeaders() { return Collections.unmodifiableMap(headers); }

    @Override
    public boolean equals(Object o) {
        return o instanceof HttpRequestConfig && headers.equals(((HttpRequestConfig) o).headers);
    }

    @Override
    public int hashCode() { return headers.hashCode(); }
}
