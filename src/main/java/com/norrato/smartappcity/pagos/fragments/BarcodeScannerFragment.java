/*
 * Full-screen ZBar camera scanner that ends its host activity with the first code read. onCreate
 * caches the activity. onCreateView builds the scanner view and restores flash, autofocus, format
 * indices and camera id from saved state, or uses defaults. onResume registers this fragment as
 * the result handler and starts the camera. handleResult plays the notification sound and returns
 * the contents and format with RESULT_OK. onPause stops the camera and also finishes the activity,
 * so leaving the screen ends the scan.
 */
package com.norrato.smartappcity.pagos.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class BarcodeScannerFragment extends Fragment implements ZBarScannerView.ResultHandler {
    private ZBarScannerView mScannerView;
    private boolean mFlash;
    private boolean mAutoFocus;
    private ArrayList<Integer> mSelectedIndices;
    /**
     * Passed unchanged to startCamera in onResume.
     */
    private int mCameraId = -1;

    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";
    /**
     * Set in onCreate, which runs before onCreateView uses it as the scanner view's context.
     */
    AppCompatActivity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mScannerView = new ZBarScannerView(activity);
        if (savedInstanceState != null) {
            mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
            // When a key is missing, autofocus defaults to on and flash to off.
            mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = savedInstanceState.getIntegerArrayList(SELECTED_FORMATS);
            mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
            mCameraId = -1;
        }
        // Must run after the indices are restored so a saved format selection is applied rather
        // than replaced.
        setupFormats();

        return mScannerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes all menu items so the host's actions are hidden while scanning.
        if (menu != null) {
            menu.clear();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered again on every resume, before the camera starts delivering frames.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);

    }

    /**
     * Flips the stored flag as well as the live view, so onResume reapplies the same flash state
     * after a pause.
     */
    public void setFlash(){
        mFlash = !mFlash;
        if (mScannerView != null)
            mScannerView.setFlash(mFlash);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returning false leaves item handling to other handlers.
        return false;
    }


    @Override
    public void handleResult(Result rawResult) {
        // A failure to play the sound is swallowed so the scan result is still returned.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            // Some error playing sound
        }


        Log.e("BARCODE: ", "Contents = " + rawResult.getContents() +
                ", Format = " + rawResult.getBarcodeFormat().getName());


        if (activity != null) {
            Intent returnIntent = new Intent();
            // The caller reads the code from the "CODE" extra and the format name from "FORMAT".
            returnIntent.putExtra("CODE", rawResult.getContents());
            returnIntent.putExtra("FORMAT", rawResult.getBarcodeFormat().getName());
            activity.setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }


    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        // A null or empty selection means every format. For example, if ALL_FORMATS holds n
        // entries, the indices 0 to n-1 are added.
        if (mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<Integer>();
            for (int i = 0; i < BarcodeFormat.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }

        for (int index : mSelectedIndices) {
            // Each stored index must lie within ALL_FORMATS, otherwise get throws.
            formats.add(BarcodeFormat.ALL_FORMATS.get(index));
        }
        // If called before onCreateView, only the indices are prepared; the formats are applied on
        // the next call.
        if (mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Assumes onCreateView has created the view. Finishing here means any pause, such as the
        // screen turning off, closes the scanner without a result.
        mScannerView.stopCamera(); // Stop camera on pause
        if (activity != null)
            activity.finish();
    }

}
