package com.np.vsoution;

import android.util.Log;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends a request to the backend and hands back its JSON reply: a GET sends the
 * parameters in the URL's query, a POST as a form in the body.
 * The system property "vsoution.server" (e.g. http://127.0.0.1:8080), when set,
 * points every backend and store URL at that server, path and query unchanged.
 */
public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) throws JSONException {
        StringBuilder query = new StringBuilder();
        try {
            for (NameValuePair param : params) {
                query.append(query.length() == 0 ? "?" : "&")
                        .append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            boolean post = method.equals("POST");
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl(url) + (post ? "" : query)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (post) {
                // a form body: the values (passwords among them) stay out of the URL
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.substring(Math.min(1, query.length())).getBytes("UTF-8"));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            connection.disconnect();
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException e) {
            Log.e("JSONParser", "Request failed: " + url, e);
            return new JSONObject();
        }
    }

    /** The URL as the app names it, or on the server that "vsoution.server" names. */
    static String serverUrl(String url) {
        String server = System.getProperty("vsoution.server");
        if (server == null) {
            return url;
        }
        try {
            return server + new URL(url).getFile();
        } catch (IOException e) {
            return url;
        }
    }

    /** The address that isOnline() pings: the server's host when "vsoution.server" is set. */
    static String pingHost() {
        String server = System.getProperty("vsoution.server");
        try {
            return server == null ? "8.8.8.8" : new URL(server).getHost();
        } catch (IOException e) {
            return "8.8.8.8";
        }
    }
}
