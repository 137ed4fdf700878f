package com.norrato.smartappcity.emojis.fragments;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emojis.adapter.ShareAdapter;
import com.norrato.smartappcity.emojis.listener.OnAsyncTaskPostListener;
import com.norrato.smartappcity.emojis.listener.ShareClickListener;
import com.norrato.smartappcity.general.tasks.PostRequest;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.io.OutputStream;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 *         Fragmento share
 *
 */
public class ShareFragment extends Fragment implements ShareClickListener, OnAsyncTaskPostListener {

    /**
     * Set in onCreate and used later by getShareApp and onShare, so they rely on onCreate having
     * run before the view is built.
     */
    private AppCompatActivity activity;
    Context context;
    View rootView;
    MyApplication app;

    ShareAdapter mAdapter;
    RecyclerView rv_share;
    ShareClickListener mListener;
    OnAsyncTaskPostListener mListenerPost;

    /**
     * Sent both to the statistics call and to the server post in onShare; stays null if the
     * fragment has no arguments.
     */
    String id_emoji;
    /**
     * Holds only the last path segment of the emoji URL, for example "a/b/smile.png" becomes
     * "smile.png", which is the name looked up in the emoji folder.
     */
    String file_name;

    public ShareFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();

        mListener = this;
        mListenerPost = this;

        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);

        Bundle data = getArguments();
        if (data != null) {
            id_emoji = data.getString("id_emoji","");
            file_name = data.getString("url_emoji","");
            // lastIndexOf returns -1 when there is no slash, so the +1 gives 0 and the whole
            // string is kept; the empty default gives an empty name.
            file_name = file_name.substring(file_name.lastIndexOf("/") + 1);
        }

        rootView = view;
        loadElements(view);

        return view;
    }

    private void loadElements(View view){

        rv_share = (RecyclerView) view.findViewById(R.id.rv_share);
        rv_share.setHasFixedSize(true);

        GridLayoutManager mLayoutManager = new GridLayoutManager(context, 3);

        rv_share.setLayoutManager(mLayoutManager);

        List<ResolveInfo> list = getShareApp();
        if(list.size() > 0){
            rv_share.setItemAnimator(new FadeInAnimator());
            mAdapter = new ShareAdapter(context, R.layout.item_share, list, activity.getPackageManager(), mListener);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // With setFirstOnly the scale-in animation plays only the first time each position
            // appears, not on every scroll back.
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_share.setAdapter(scaleAdapter);
        }
    }

    private List<ResolveInfo> getShareApp(){
        // This intent is used only to query matching activities; the intent actually sent is built
        // in onShare with an explicit component.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        PackageManager pm = activity.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(shareIntent, 0);

        return list;
    }

    @Override
    public void onShare(ResolveInfo info) {
        Bundle params = new Bundle();
        params.putString("item_id", id_emoji);
        Methods.sendStatistics("Emoji_share", params);

        PostRequest request = new PostRequest(app, "get_emojis");
        // The value sent as packageName is the activity's user-visible label from loadLabel, not
        // its package name.
        String  packageName = info.loadLabel(activity.getPackageManager()).toString();

        request.sendShare(mListenerPost, id_emoji, packageName);

        // decodeFile returns null if the file is missing or unreadable, and then nothing is
        // shared, although the statistics event and server post above have already been sent.
        Bitmap mObj = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/" + MyApplication.FOLDER_EMOJIS + "/" + file_name);
        if(mObj != null){
            // Drawing the emoji onto a white-filled bitmap of the same size and config makes its
            // transparent areas white in the shared image.
            Bitmap icon = Bitmap.createBitmap(mObj.getWidth(), mObj.getHeight(), mObj.getConfig());
            Canvas canvas = new Canvas(icon);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(mObj, 0, 0, null);

            Intent intentt = new Intent(Intent.ACTION_SEND);

            if(info != null) {
                // An explicit component sends the intent straight to the tapped activity instead
                // of showing a system chooser.
                intentt.setComponent(new ComponentName(info.activityInfo.packageName,
                        info.activityInfo.name));
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, context.getResources().getString(R.string.app_name));
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // Each share inserts a new media store row; if the insert returns null the method
            // stops quietly.
            Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return;
            }

            try {
                OutputStream outstream = app.getContentResolver().openOutputStream(uri);
                // PNG is lossless, so the quality value of 100 has no effect here.
                icon.compress(Bitmap.CompressFormat.PNG, 100, outstream);
                outstream.close();
            } catch (Exception e) {
                // A failed write is printed and nothing is shared.
                System.err.println(e.toString());
                return;
            }

            intentt.putExtra(Intent.EXTRA_STREAM, uri);
            intentt.setType("image/png");
            // The read grant lets the receiving app open the content URI.
            intentt.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intentt);
        }
    }

    /**
     * The server's reply to the share post is ignored.
     */
    @Override
    public void onTaskFinishedShare(String result, String url) {

    }

    @Override
    public void onTaskFinishedSend(String result, String url) {

    }
}
