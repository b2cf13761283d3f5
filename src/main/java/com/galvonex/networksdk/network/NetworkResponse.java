package com.galvonex.networksdk.network;

import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * The raw reply: status, headers (names match in any case) and the body as a stream.
 */
public class NetworkResponse {
    private final int statusCode;
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final InputStream inputStream;

    public NetworkResponse(int statusCode, Map<String, String> headers, InputStream inputStream) {
        this.statusCode = statusCode;
        this.headers.putAll(headers);
        this.inputStream = inputStream;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
