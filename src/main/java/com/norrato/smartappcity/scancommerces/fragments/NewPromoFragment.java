/*
 * Shows the commerce's add-promotion page from the loyalty server in a WebView, and reloads it on
 * pull-to-refresh. onCreate copies the stored commerce email, password and id into static fields.
 * loadElements then builds the server URL from those fields, loads it once and wires the refresh
 * gesture to rebuild and reload it.
 */
package com.norrato.smartappcity.scancommerces.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;

public class NewPromoFragment extends Fragment {


    WebView wb_new_promo;
    SwipeRefreshLayout swipe_webview;
    Context context;

    /**
     * These are static, so all instances share the values from the last onCreate. A missing
     * preference gives "", which produces a URL like
     * ".../commerceAddPromotion/.json?username=&password=".
     */
    public static String user, pass, id_comercio;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();

        SharedPreferences sp_user = getActivity().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        user = sp_user.getString("preferences_commerce_user_email", "");
        pass = sp_user.getString("preferences_commerce_user_password", "");
        id_comercio = sp_user.getString("preferences_commerce_id", "");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_promo, container, false);
        getArguments();
        loadElements(rootView);
        return rootView;
    }


    private void loadElements(View rootView) {

        swipe_webview = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_webview);

        swipe_webview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // The URL is rebuilt when the refresh fires, so it uses the current static values.
                // Uri.encode escapes user and pass, turning "a&b" into "a%26b" so the query cannot
                // split; id_comercio enters the path as stored.
                String url = MyApplication.URL_SERVER_FIDELIZACION + "commerceAddPromotion/" + id_comercio + ".json?username=" + Uri.encode(user) + "&password=" + Uri.encode(pass);
                wb_new_promo.loadUrl(url);
                // Hides the spinner as soon as the load starts, not when the page finishes.
                swipe_webview.setRefreshing(false);

            }
        });


        wb_new_promo = (WebView) rootView.findViewById(R.id.wb_new_promo);
        wb_new_promo.getSettings().setJavaScriptEnabled(true);
        wb_new_promo.getSettings().setBuiltInZoomControls(false);

        String url = MyApplication.URL_SERVER_FIDELIZACION + "commerceAddPromotion/" + id_comercio + ".json?username=" + Uri.encode(user) + "&password=" + Uri.encode(pass);


        wb_new_promo.loadUrl(url);

        // Any WebViewClient, even one with no overrides, makes followed links open inside this
        // WebView rather than an external browser.
        wb_new_promo.setWebViewClient(new MyWebViewClient());
    }


    class MyWebViewClient extends WebViewClient {

    }

}
