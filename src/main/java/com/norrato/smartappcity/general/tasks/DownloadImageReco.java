/*
 * Downloads the image of an ImageRecognition item to a file chosen by the caller and reports the
 * outcome through OnImageDownloadedListener on the UI thread. doInBackground creates the file and
 * calls downloadFile. downloadFile copies the response body to disk in chunks of up to 1 MiB,
 * without decoding it. Progress strings are published, but onProgressUpdate ignores them.
 */
package com.norrato.smartappcity.general.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.norrato.smartappcity.image_recognition.listener.OnImageDownloadedListener;
import com.norrato.smartappcity.image_recognition.models.ImageRecognition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadImageReco extends AsyncTask<Void, String, Boolean> {

    private static final int MEGABYTE = 1024 * 1024;
    String fileUrl;
    File file;
    OnImageDownloadedListener mListener;
    int height_container;
    private ImageRecognition imageRecognition;

    public DownloadImageReco(ImageRecognition imageRecognition, File file, OnImageDownloadedListener mListener) {
        this.imageRecognition = imageRecognition;
        // The URL is read from the model once, when the task is built.
        this.fileUrl = imageRecognition.getUrl_image();
        this.file = file;
        this.mListener = mListener;
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return downloadFile(fileUrl, file);
    }
    @Override
    protected void onPostExecute(Boolean s) {
        super.onPostExecute(s);
        // The same ImageRecognition instance goes back to the listener so it can tell which item
        // finished. s is false when downloadFile caught an IOException.
        mListener.onImageDownloaded(imageRecognition, s);
    }

    private boolean downloadFile(String fileUrl, File file) {
        FileOutputStream f = null;
        InputStream in = null;
        try {
            URL u = new URL(fileUrl);
            HttpURLConnection c =  (HttpURLConnection) u.openConnection();
            c.connect();

            in = c.getInputStream();

            f = new FileOutputStream(file);

            byte[] buffer = new byte[MEGABYTE];
            int length = c.getContentLength();
            int len1 = 0;
            long total = 0;
            // Each chunk is written as it is read, and total counts bytes for the percentage. For
            // example, 300000 of 600000 bytes gives 50.
            while ((len1 = in.read(buffer)) > 0) {
                total += len1;
                f.write(buffer, 0, len1);
                Log.e("progress", ((total*100/length) + " - "));
                publishProgress(""+(int)((total*100)/length));
            }
            f.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when the stream was read to its end without an IOException.
        return true;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    }
}
