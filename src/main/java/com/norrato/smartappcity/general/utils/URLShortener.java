/*
 * Shortens a URL in the background and hands the result back on the main thread. doInBackground
 * appends the URL-encoded long URL to MyApplication.URL_SHORTENER and sends the request. It
 * returns the first line of an HTTP 200 reply, but only if that line starts with "http".
 * onPostExecute then gives the listener the file together with the result. The file is never sent
 * to the service; it only travels back so the caller can tell which request answered, and the
 * result is null on any failure.
 */
package com.norrato.smartappcity.general.utils;

import android.os.AsyncTask;

import com.norrato.smartappcity.general.listener.OnURLShortenedListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the URL shortener service of the url_shortener setting for a short form of longUrl in the background and hands it to the
 * listener together with the file it belongs to; null when the service can't be reached.
 */
public class URLShortener extends AsyncTask<Void, Void, String> {

    private final String file;
    private final String longUrl;
    private final OnURLShortenedListener listener;

    public URLShortener(String file, String longUrl, OnURLShortenedListener listener) {
        this.file = file;
        this.longUrl = longUrl;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection conn = null;
        BufferedReader reader = null;
        try {
            // Encoding keeps the long URL's own ? and & from being read as part of the request; a
            // space becomes '+'.
            conn = (HttpURLConnection) new URL(MyApplication.URL_SHORTENER + URLEncoder.encode(longUrl, "UTF-8")).openConnection();
            // 8 * 1000 = 8000 ms, applied separately to connecting and to reading.
            conn.setConnectTimeout(8 * 1000);
            conn.setReadTimeout(8 * 1000);
            // Any status other than 200 falls through and yields null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String shortUrl = reader.readLine();
                reader.close();
                conn.disconnect();
                // Only the first line is read; readLine drops the line break, and trim removes
                // surrounding spaces.
                return shortUrl != null && shortUrl.startsWith("http") ? shortUrl.trim() : null;
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This also runs after the return above and after exceptions, so the stream and
            // connection are released on every path.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String shortUrl) {
        // With no listener, the result is dropped.
        if (listener != null) {
            listener.onURLShortenedListener(file, shortUrl);
        }
    }
}
