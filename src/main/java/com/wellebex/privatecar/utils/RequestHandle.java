/*
 * Runs one HTTP request as an AsyncTask. execute() starts it. doInBackground encodes the body,
 * posts it, reads and parses the reply, and returns either the parsed object or a private Failure
 * marker. onPostExecute, on the main thread, turns that into one of the writer's two put calls.
 * Every failure cause reaches the writer as the same connection_error text, and the detail goes
 * only to the log.
 */
package com.wellebex.privatecar.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.wellebex.privatecar.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * One running request: POSTs the params form-encoded (UTF-8) to baseUrl + path, parses the reply
 * with Gson into the response class and hands the result or an error text to the writer on the
 * main thread, with the path as the tag. A cancelled request calls nothing.
 */
public class RequestHandle<T> extends AsyncTask<Void, Void, Object> {
    /**
     * 30 seconds, applied separately to connecting and to reading.
     */
    private static final int DEFAULT_TIMEOUT = 30000;

    private Context context;
    private String baseUrl;
    private String path;
    private Class<?> responseClass;
    private KeyValueWriter writer;
    private Map<String, Object> params;
    private int timeout = DEFAULT_TIMEOUT;

    public RequestHandle(Context context, String baseUrl, String path, Class<?> responseClass, KeyValueWriter writer, Map<String, Object> params) {
        // Keeping the application context means a running request holds no Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.baseUrl = baseUrl;
        this.path = path;
        this.responseClass = responseClass;
        this.writer = writer;
        this.params = params;
    }

    /**
     * Connect and read timeout in ms.
     */
    public void setTimeout(int timeout) {
        // It only takes effect when set before execute(), since doInBackground reads it.
        this.timeout = timeout;
    }

    /**
     * Starts the request on the shared thread pool, so several requests run at once.
     */
    public RequestHandle<T> execute() {
        // A task runs only once; calling execute() a second time makes AsyncTask throw
        // IllegalStateException.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            // The body is encoded before connecting so its byte length is known for fixed-length
            // streaming.
            byte[] body = encodeParams().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length header and streams the body without buffering it.
            connection.setFixedLengthStreamingMode(body.length);

            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int code = connection.getResponseCode();
            // Any status outside 200–299, such as 404 or 500, is a Failure, and the reply body is
            // not read.
            if (code < 200 || code >= 300) {
                Log.e("private_car", path + ": HTTP " + code);
                return new Failure();
            }

            String text = readAll(connection.getInputStream());
            Object response = new Gson().fromJson(text, responseClass);
            // Gson returns null for an empty body, which is treated as a failure too.
            if (response == null) {
                Log.e("private_car", path + ": empty reply");
                return new Failure();
            }
            return response;
        } catch (Exception e) {
            Log.e("private_car", path + ": " + e);
            return new Failure();
        } finally {
            // Runs on every return path, including failures.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        // Without a writer the request runs with no callback.
        if (writer == null) {
            return;
        }
        if (result instanceof Failure) {
            writer.put(context.getString(R.string.connection_error), path);
        } else {
            // The cast is not checked at run time. responseClass decides the object's real type.
            writer.put((T) result, path);
        }
    }

    private String encodeParams() throws Exception {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Null values are left out entirely. {a=1, b=null, c="x y"} gives "a=1&c=x+y",
                // with order following the map's iteration.
                if (entry.getValue() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                builder.append('=');
                // String.valueOf sends numbers and booleans as their text.
                builder.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        }
        return builder.toString();
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The reply is decoded as UTF-8 whatever charset the server declares.
        return bytes.toString("UTF-8");
    }

    /**
     * Marks a failed request, so an error text is never mistaken for a String response.
     */
    private static class Failure {
    }
}
