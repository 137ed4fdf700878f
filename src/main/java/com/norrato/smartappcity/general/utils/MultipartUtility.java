/*
 * Sends a multipart/form-data POST, streaming each part into an open connection as it is added.
 * The constructor opens and configures the connection and takes its output stream; addFormField
 * and addFilePart each write one part marked by the boundary; finish writes the closing boundary,
 * reads the status and parses the body. The calls must come in that order, and nothing can be
 * added after finish, because it closes the writer. Text goes through a PrintWriter in the given
 * charset while file bytes go to the raw stream beneath it, so the writer is flushed around each
 * file.
 */
package com.norrato.smartappcity.general.utils;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST: form fields and files are written as they are added, and finish()
 * sends the request and returns the server's JSON answer (null when it is not a success).
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";
    private final String boundary;
    private final String charset;
    private final MyApplication app;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(MyApplication app, String requestURL, String charset) throws IOException {
        this.app = app;
        this.charset = charset;
        // The boundary is built from the current time in milliseconds wrapped in "===", and is
        // assumed not to appear inside any part's content.
        boundary = "===" + System.currentTimeMillis() + "===";

        httpConn = (HttpURLConnection) new URL(requestURL).openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("Accept", "application/json");
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The shared headers from Methods.setHeaders have to be set here, before getOutputStream
        // connects and fixes the request headers.
        Methods.setHeaders(app, httpConn);
        // 60 seconds to read the response, 8 seconds to connect.
        httpConn.setReadTimeout(60 * 1000);
        httpConn.setConnectTimeout(8 * 1000);

        outputStream = httpConn.getOutputStream();
        // autoFlush only acts on println, printf and format, not on append, which is why each
        // method flushes explicitly.
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        // The content type is guessed from the file name's extension, so "photo.jpg" gives
        // image/jpeg; unknown extensions fall back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(fileName);
        writer.append("Content-Type: ").append(type != null ? type : "application/octet-stream").append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            // The file is read 4096 bytes at a time and written straight to the connection stream,
            // bypassing the writer's charset encoding.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        // Line break that ends the file part before the next boundary.
        writer.append(LINE_FEED);
        writer.flush();
    }

    public JSONObject finish() throws Exception {
        // The closing boundary ends with an extra "--". Closing the writer also closes the
        // connection's output stream beneath it.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        JSONObject json = null;
        int status = httpConn.getResponseCode();
        // Only 200 and 201 are read; any other status returns null without reading the error body.
        // Methods.checkHeaders sees the response before the body is read.
        if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
            Methods.checkHeaders(app, httpConn);
            InputStream in = httpConn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            reader.close();
            // The body must be a JSON object; otherwise the constructor throws, and so does
            // finish.
            json = new JSONObject(sb.toString());
        }
        httpConn.disconnect();
        return json;
    }
}
