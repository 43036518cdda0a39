/*
 * Wraps a GET made with HttpURLConnection in an Apache BasicHttpResponse, so code written against
 * HttpUtil.onResponse can read the status, headers and body. The callback runs inside the try
 * block. The connection is disconnected in finally as soon as the callback returns, so the body
 * can only be read during the callback.
 */
package net.teldemex.tg.common.api;

import desire.net.HttpUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Plain HTTP GET for downloads that need the raw response rather than a parsed API reply.
 */
public class HttpHelper {

    /**
     * Runs a GET of url (with the given request headers, if any) on the calling thread and hands
     * the response to callback while its body is still open. Returns what the callback returns,
     * or null when the request cannot be made.
     */
    public static String getWithCallback(String url, Map<String, String> headers,
            HttpUtil.onResponse callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // This call sends the request, so every header has to be set before it.
            int code = connection.getResponseCode();
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code,
                    connection.getResponseMessage());
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection reports the status line under a null key, and a header cannot
                // be added without a name.
                if (header.getKey() == null) {
                    continue;
                }
                for (String value : header.getValue()) {
                    response.addHeader(header.getKey(), value);
                }
            }
            // An error status has no input stream, so a code of 400 or above reads the error
            // stream instead. That stream can be null when the server sends no body.
            InputStream body = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(body);
            entity.setContentLength(connection.getContentLengthLong());
            entity.setContentType(connection.getContentType());
            response.setEntity(entity);
            return callback.a(response);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
