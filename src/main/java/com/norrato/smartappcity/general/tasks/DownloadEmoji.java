/*
 * Downloads an image in the background and stores it as a PNG in the emoji folder on external
 * storage, next to an empty .nomedia marker file. doInBackground prepares the folder and both
 * files. downloadFile then decodes the HTTP response into a Bitmap and re-encodes it before
 * writing. Failures are printed and swallowed. onPostExecute adds nothing, so callers receive no
 * result.
 */
package com.norrato.smartappcity.general.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import com.norrato.smartappcity.general.utils.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadEmoji extends AsyncTask<Void, String, Void> {

    private static final int MEGABYTE = 1024 * 1024;
    String fileUrl;
    String fileName;
    Context context;

    public DownloadEmoji(Context context, String fileUrl, String fileName) {
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.context = context;
    }
    @Override
    protected Void doInBackground(Void... params) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root, MyApplication.FOLDER_EMOJIS);
        // mkdirs also creates the parent folder (FOLDER_EMOJIS sits inside FOLDER_FILES) and
        // returns false if it already exists; the result is ignored.
        myDir.mkdirs();

        // An empty .nomedia file makes the Android media scanner skip this folder, so the stored
        // emojis do not show up in gallery apps.
        File myFileNoMedia = new File(myDir, ".nomedia");
        File myFile = new File(myDir, fileName);

        try {
            myFileNoMedia.createNewFile();
            // createNewFile leaves an existing file untouched. The target is overwritten later
            // only if the download decodes as an image.
            myFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        downloadFile(context, fileUrl, myFile);

        return null;
    }

    @Override
    protected void onPostExecute(Void s) {
        super.onPostExecute(s);
    }

    private void downloadFile(Context context, String fileUrl, File file) {
        FileOutputStream f = null;
        HttpURLConnection c = null;
        InputStream in = null;
        try {
            URL u = new URL(fileUrl);
            c =  (HttpURLConnection) u.openConnection();
            c.connect();

            in = c.getInputStream();
            if (in != null){
                // Decoding and then re-encoding means the stored file is PNG whatever format the
                // server sent. If the body is not a decodable image, decodeStream returns null and
                // nothing is written, leaving the file as doInBackground left it.
                Bitmap bmp = BitmapFactory.decodeStream(in);
                if(bmp != null){
                    f = new FileOutputStream(file);
                    ByteArrayOutputStream o = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value has no effect. The whole encoded image
                    // is buffered in memory before the single write.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
                    f.write(o.toByteArray());
                    f.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream may already be closed by the try block; closing a FileOutputStream a
            // second time has no effect.
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
