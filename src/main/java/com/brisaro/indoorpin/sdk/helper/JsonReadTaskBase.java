/*
 * Runs one HTTP request off the main thread. doInBackground opens the first url; when values have
 * been added, it sends them as a UTF-8 url-encoded form body, and setting output on the connection
 * makes the request a POST. Any status other than 200, or any IOException, yields null instead of
 * a body, and onPostExecute receives that result. addValue must be called before execute, because
 * the list is read on the background thread.
 */
package com.brisaro.indoorpin.sdk.helper;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests the url given to execute and hands the response body to onPostExecute. Values given
 * by addValue go with the request as form fields. A failed request hands on null.
 */
public class JsonReadTaskBase extends AsyncTask<String, Void, String> {

    /**
     * Pairs stay in insertion order; a duplicate key is sent twice.
     */
    private final List<String[]> values = new ArrayList<String[]>();

    public void addValue(String key, String value) {
        values.add(new String[] { key, value });
    }

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            if (!values.isEmpty()) {
                StringBuilder form = new StringBuilder();
                for (String[] value : values) {
                    if (form.length() > 0)
                        form.append('&');
                    // A null value goes as an empty field: key "a" with null and key "k" with "v"
                    // give "k=v&a=".
                    form.append(URLEncoder.encode(value[0], "UTF-8")).append('=')
                            .append(URLEncoder.encode(value[1] == null ? "" : value[1], "UTF-8"));
                }
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is written before getResponseCode, because once the response is
                // requested the request can no longer take a body.
                OutputStream out = connection.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The loop reads 4 KB chunks until end of stream and decodes the whole body only at
            // the end, so a multibyte character split across chunks stays intact.
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;)
                body.write(buffer, 0, n);
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e(Util.TAG, "request failed: " + urls[0], e);
            return null;
        } finally {
            // Runs on every path, including the early null return for a non-200 status.
            if (connection != null)
                connection.disconnect();
        }
    }
}
