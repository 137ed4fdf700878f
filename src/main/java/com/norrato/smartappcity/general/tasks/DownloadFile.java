/*
 * Downloads a publication's file into the app's files folder on external storage, drives a
 * circular progress bar, and reports to the PublicationsListener. doInBackground creates the
 * folder and an empty target file. downloadFile streams the body in chunks of up to 1 MiB and
 * publishes a percentage string. onProgressUpdate turns that string into a fraction for the bar.
 * onPostExecute hides the loading layout and sets the button to open or download again, depending
 * on the result. The views are touched only in these UI-thread callbacks.
 */
package com.norrato.smartappcity.general.tasks;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.HoloCircularProgressBar;
import com.norrato.smartappcity.publications.listener.PublicationsListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadFile extends AsyncTask<Void, String, Boolean> {

    private static final int MEGABYTE = 1024 * 1024;
    String fileUrl;
    String fileName;
    PublicationsListener mListener;
    RelativeLayout rl_load_image;
    HoloCircularProgressBar pb_load_image;
    Button btn_download_file;
    int height_container;

    public DownloadFile(String fileUrl, String fileName, PublicationsListener mListener, RelativeLayout rl_load_image, HoloCircularProgressBar pb_load_image, Button btn_download_file) {
        this.fileUrl = fileUrl;
        this.fileName = fileName;
        this.mListener = mListener;
        this.rl_load_image = rl_load_image;
        this.pb_load_image = pb_load_image;
        this.btn_download_file = btn_download_file;
        height_container = rl_load_image.getMeasuredHeight();
    }
    @Override
    protected Boolean doInBackground(Void... params) {
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root, MyApplication.FOLDER_FILES);
        // The result of mkdir is ignored. If the folder cannot be made, opening the
        // FileOutputStream fails and downloadFile returns false.
        myDir.mkdir();

        File myFile = new File(myDir, fileName);

        try {
            myFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return downloadFile(fileUrl, myFile);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        // Progress arrives as a percentage string, e.g. "45", and becomes 0.45 for the bar.
        pb_load_image.setProgress(Integer.parseInt(progress[0])/100f);
    }

    @Override
    protected void onPostExecute(Boolean s) {
        super.onPostExecute(s);
        rl_load_image.setVisibility(View.GONE);
        mListener.clickDownloadFile(fileName, s);
        File f = new File(Environment.getExternalStorageDirectory() + "/" + MyApplication.FOLDER_FILES + "/" + fileName);
        // The button offers "open" only when the task succeeded and the file is on disk; otherwise
        // it offers download again. Either way it is re-enabled for the next tap.
        if(f.exists() && s){
            btn_download_file.setText(R.string.abrir);
        }else{
            btn_download_file.setText(R.string.descargar);
        }
        btn_download_file.setClickable(true);
        btn_download_file.setEnabled(true);
    }

    private boolean downloadFile(String fileUrl, File file) {
        FileOutputStream f = null;
        HttpURLConnection c = null;
        InputStream in = null;
        try {
            URL u = new URL(fileUrl);
            c =  (HttpURLConnection) u.openConnection();
            c.connect();

            in = c.getInputStream();

            f = new FileOutputStream(file);

            byte[] buffer = new byte[MEGABYTE];
            int length = c.getContentLength();
            int len1 = 0;
            long total = 0;
            while ((len1 = in.read(buffer)) > 0) {
                total += len1;
                f.write(buffer, 0, len1);
                // getContentLength is -1 when the server sends no length, so progress is published
                // only when the length is known. Example: 512000 of 2048000 bytes gives
                // 512000*100/2048000 = 25. total is a long, so the multiplication does not
                // overflow on large files.
                if (length > 0) {
                    Log.e("progress", ((total*100/length) + " - "));
                    publishProgress(""+(int)((total*100)/length));
                }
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
            if (c != null) {
                c.disconnect();
            }
        }
        // Any IOException, including a malformed URL or a file that cannot be opened, returns
        // false from a catch. The finally block still closes both streams and disconnects.
        return true;
    }
}
