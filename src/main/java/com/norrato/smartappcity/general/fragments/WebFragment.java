/*
 * Shows one URL in a WebView with pull-to-refresh, an error overlay and page file uploads.
 * Arguments carry REFRESH, url and name. onCreateView configures the WebView and its clients, then
 * makes the first load through the same onRefresh the swipe gesture uses. A scroll listener allows
 * the swipe only at the top of the page; it is added in onCreateView, re-registered in onStart and
 * removed in onStop. Upload requests from the page store a callback, start a picker from the host
 * activity, and are answered in onActivityResult. onDestroyView wipes web data and destroys the
 * WebView, and canGoBack and goBack let the host send back presses into the page history.
 */
package com.norrato.smartappcity.general.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.Locale;

/**
 * Web Fragment
 */

public class WebFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code for the multi-file Uri[] path started by onShowFileChooser;
     * FILECHOOSER_RESULTCODE is the single-Uri path started by openFileChooser.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    private final static int FILECHOOSER_RESULTCODE = 1;

    /**
     * Refresh
     */
    private boolean refresh = true;

    /**
     * Title from the name argument; when non-empty it is written upper-cased to the shared toolbar
     * title.
     */
    private String name_appbar = "";

    /**
     * Global
     */
    MyApplication app;
    Context appContext;
    AppCompatActivity hostActivity;

    /**
     * WebView
     */
    WebView wv_web;

    /**
     * SwipeRefresh
     */
    SwipeRefreshLayout swipe_refresh;

    /**
     * View
     */
    View rootView;

    /**
     * URL
     */
    String url;

    /**
     * Pending callback from onShowFileChooser; at most one is kept, and it is answered and cleared
     * in onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessage;

    /**
     * Holds this fragment so onCreateView can start the first load through the same onRefresh the
     * swipe gesture calls.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * Kept so onStart and onStop detach and reattach the same instance; it stays null when refresh
     * is false.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    /**
     * Only REFRESH goes into the arguments; onCreateView also reads url and name from the same
     * bundle, each defaulting to empty.
     */
    public static WebFragment newInstance(boolean refresh) {
        Bundle args = new Bundle();
        WebFragment fragment = new WebFragment();
        args.putBoolean("REFRESH", refresh);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        appContext = getActivity().getApplicationContext();
        hostActivity = (AppCompatActivity) getActivity();
        onRefreshListener = this;
    }

    /**
     * Pending single-Uri callback set by the openFileChooser methods and consumed by the
     * FILECHOOSER_RESULTCODE branch.
     */
    private ValueCallback<Uri> mUploadMessage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == this.mUploadMessage) return;
            // A cancelled pick or a missing intent gives null, which reports no file to the page;
            // the callback is then cleared so a later result cannot reach it.
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null) return;

            Uri[] result = null;
            Uri temp = (intent == null || resultCode != Activity.RESULT_OK) ? null : intent.getData();
            // ClipData, which carries a multi-selection, is read only for a successful result on
            // API 16 and up.
            ClipData clip = (intent == null || resultCode != Activity.RESULT_OK
                    || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) ? null : intent.getClipData();
            // Clip items take priority: three items give a 3-element array, otherwise a single
            // data Uri gives a 1-element array, and neither gives null.
            if (clip != null && clip.getItemCount() > 0) {
                result = new Uri[clip.getItemCount()];
                for (int i = 0; i < clip.getItemCount(); i++) {
                    result[i] = clip.getItemAt(i).getUri();
                }
            } else if (temp != null) {
                result = new Uri[]{temp};
            }

            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // REFRESH defaults to true, the field's initial value, when the key is missing.
            this.refresh = getArguments().getBoolean("REFRESH", true);
            url = bundle.getString("url", "");
            name_appbar = bundle.getString("name", "");

            if (name_appbar != null && !name_appbar.equalsIgnoreCase("")) {
                // A name of Agenda, for example, shows as AGENDA, upper-cased with the device
                // locale.
                MyApplication.toolbar_title.setText(name_appbar.toUpperCase(Locale.getDefault()));
            }
        }

        rootView = view;

        // Layout
        swipe_refresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        wv_web = (WebView) view.findViewById(R.id.wv_web);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // The two literals differ, so this always passes false and web contents debugging
            // stays off.
            WebView.setWebContentsDebuggingEnabled("production".compareTo("development") == 0);
        }

        CookieManager.getInstance();
        // Cookies are accepted process-wide through the CookieManager singleton, not only for this
        // WebView.
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings webSettings = wv_web.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSaveFormData(true);
        // File and content access are on, but on API 16 and up file URLs may not read other file
        // URLs or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // LOAD_NO_CACHE makes every load, swipe refreshes included, come from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        wv_web.setWebChromeClient(new MyWebChromeClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, compatibility mode lets an HTTPS page load some HTTP subresources.
            wv_web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        wv_web.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page hides any overlay left by an earlier error or offline refresh.
                Methods.hideNoInfo(appContext, rootView);
                swipe_refresh.setRefreshing(false);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation inside this WebView.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors show the overlay with code 1; onRefresh uses code 3 when offline.
                Methods.showNoInfo(appContext, rootView, 1);
                swipe_refresh.setRefreshing(false);
            }
        });

        // SetOnRefreshListener on SwipeRefreshLayout
        swipe_refresh.setOnRefreshListener(onRefreshListener);
        // With refresh false the gesture stays disabled and no scroll listener is added.
        this.swipe_refresh.setEnabled(refresh);
        if (refresh) {
            swipe_refresh.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // The swipe is enabled only while the page sits at its very top, so pulling
                    // down inside a scrolled page scrolls instead of reloading.
                    if (wv_web.getScrollY() == 0 && refresh) {
                        swipe_refresh.setEnabled(true);
                    } else
                        swipe_refresh.setEnabled(false);
                }
            });
        }

        // The first load goes through onRefresh. The posted setRefreshing runs after layout and
        // starts the spinner only with a connection; onPageFinished, onReceivedError or 100%
        // progress clear it.
        onRefreshListener.onRefresh();
        swipe_refresh.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh.setRefreshing(Methods.checkConnection(appContext));
            }
        });

        return view;
    }

    /**
     * After teardown wv_web is null, so canGoBack returns false and goBack does nothing.
     */
    private void releaseWebView() {
        if (wv_web != null) {
            wv_web.setTag(null);
            wv_web.clearHistory();
            wv_web.removeAllViews();
            wv_web.clearView();
            wv_web.destroy();
            wv_web = null;
        }
    }

    /**
     * Lets the host send a back press into the page history before leaving the fragment.
     */
    public boolean canGoBack() {
        return wv_web != null && wv_web.canGoBack();
    }

    public void goBack() {
        if (wv_web != null) {
            wv_web.goBack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Removing before adding keeps exactly one registration, since onCreateView has already
        // added the listener before the first onStart.
        if (refresh && mOnScrollChangedListener != null) {
            ViewTreeObserver observer = swipe_refresh.getViewTreeObserver();
            observer.removeOnScrollChangedListener(mOnScrollChangedListener);
            observer.addOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (refresh) {
            // Detaches the listener while stopped; onStart adds it back.
            swipe_refresh.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears history and cache and loads a blank page. It then deletes all WebStorage data,
        // which covers every origin stored by the app's WebViews, before destroying the view. Any
        // exception is only printed.
        try {
            wv_web.clearHistory();
            wv_web.clearCache(true);
            wv_web.loadUrl("about:blank");

            WebStorage.getInstance().deleteAllData();
            releaseWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stops first; onProgressChanged shows it again while the new load runs.
        swipe_refresh.setRefreshing(false);
        if (Methods.checkConnection(appContext)) {
            Log.e("url", url);
            wv_web.loadUrl(url);
        } else {
            // Offline, the current page stays and the overlay is shown with code 3.
            Methods.showNoInfo(appContext, rootView, 3);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // An earlier unanswered request is completed with null before being replaced, so the
            // page is not left waiting on it.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            uploadMessage = filePathCallback;

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Intent intentSelectFile = fileChooserParams.createIntent();

                try {
                    // Returning true below tells the WebView the callback will be answered later,
                    // in onActivityResult.
                    hostActivity.startActivityForResult(intentSelectFile, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException ex) {
                    // With no activity able to pick files, the callback is dropped and false hands
                    // the request back to the WebView.
                    uploadMessage = null;

                    return false;
                }
            }

            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int progress) {
            // Every progress step shows the spinner; only 100 clears it.
            swipe_refresh.setRefreshing(true);
            // Activity progress runs from 0 to 10000, so page progress 45 becomes 4500.
            hostActivity.setProgress(progress * 100);

            if (progress == 100) {
                swipe_refresh.setRefreshing(false);
            }
        }

        /**
         * Each openFileChooser stores the single-Uri callback and opens a chooser for any openable
         * file type, answered in the FILECHOOSER_RESULTCODE branch.
         */
        protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            hostActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            hostActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }

        protected void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            hostActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
        }
    }
}
