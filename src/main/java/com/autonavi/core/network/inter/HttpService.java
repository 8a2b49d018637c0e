package com.autonavi.core.network.inter;

import com.autonavi.core.network.inter.request.HttpRequest;
import com.autonavi.core.network.inter.response.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Sends requests over HTTP. When the system property {@link #SERVER_SETTING} is set (for example
 * "http://127.0.0.1:8080"), the scheme and host of every URL are replaced by it, so that all
 * requests of the app go to that server.
 */
public class HttpService {
    public static final String SERVER_SETTING = "server.url";
    private static final int TIMEOUT = 15000;
    private static final HttpService sInstance = new HttpService();

    public static HttpService getInstance() {
        return sInstance;
    }

    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_SETTING);
        int hostStart = url == null ? -1 : url.indexOf("://");
        if (server == null || server.isEmpty() || hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        return server + (pathStart < 0 ? "" : url.substring(pathStart));
    }

    /**
     * Sends the request and waits for the answer, whatever its status.
     */
    public <T extends HttpResponse> T send(HttpRequest request, Class<T> responseClass) throws IOException {
        HttpURLConnection connection = open(request);
        try {
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in != null && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            T response = responseClass.newInstance();
            response.setResponse(status, connection.getHeaderFields(), in == null ? new byte[0] : readAll(in));
            return response;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        } finally {
            connection.disconnect();
        }
    }

    protected HttpURLConnection open(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolveUrl(request.getUrl())).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod(request.getMethod());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }
        return connection;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toByteArray();
    }
}
