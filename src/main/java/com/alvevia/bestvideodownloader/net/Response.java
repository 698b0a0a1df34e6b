package com.alvevia.bestvideodownloader.net;

/**
 * A finished HTTP call: its status code and body.
 */
public class Response {
    private int statusCode;
    private String response;

    public Response(int statusCode, String response) {
        this.statusCode = statusCode;
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }
}
