// Stand-in for the host player library, which can't be had here.
package com.brightcove.player.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;

/** Blocking HTTP GET; a status outside 2xx throws an IOException. */
public class HttpService {
    private final int connectTimeout;
    private final int readTimeout;

    public HttpService() {
        this(10000, 10000);
    }

    public HttpService(int connectTimeoutMs, int readTimeoutMs) {
        connectTimeout = connectTimeoutMs;
        readTimeout = readTimeoutMs;
    }

    public String doGetRequest(URI uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod("GET");
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " for " + uri);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
