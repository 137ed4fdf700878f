/*
 * Shows the notices stored under one parent notice id and turns taps on them into navigation.
 * onCreateView reads the id from the "notice_id" argument, loads the banner, then builds the list
 * from the local database. The fragment hands itself to the adapter as the DetailNoticeListener,
 * so location, web and file taps come back to clickLocation, clickWeb and clickFile. The first two
 * replace the shared container with a map or web fragment, reusing this fragment's argument
 * bundle, while the third hands the address to another app.
 */
package com.norrato.smartappcity.notices.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.fragments.WebFragment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.notices.adapter.DetailNoticeAdapter;
import com.norrato.smartappcity.notices.listener.DetailNoticeListener;
import com.norrato.smartappcity.notices.models.Notice;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class DetailNoticeFragment extends Fragment implements DetailNoticeListener {
    /**
     * Parent notice id. It stays null when the fragment has no arguments, and becomes "" when the
     * bundle lacks the "notice_id" key.
     */
    String id_notice;
    Context context;
    RecyclerView rv_notices;
    ArrayList<Notice> notices;
    DetailNoticeListener mListener;
    private AppCompatActivity activity;
    private MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is kept for the adapter. The casts below assume the host is an
        // AppCompatActivity whose application object is a MyApplication.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_detail_notice, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            id_notice = bundle.getString("notice_id", "");
        }

        // Runs after id_notice has been read, so the banner gets the current notice id.
        app.loadBanner(activity, id_notice, MyApplication.application_menu_entry_selected, false);

        mListener = this;

        loadElements(v);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString("item_id", id_notice);
        Methods.sendStatistics("Aviso", bundle);
    }

    private void loadElements(View v) {
        notices = MyApplication.db.getNoticesByParentId(id_notice);

        rv_notices = (RecyclerView) v.findViewById(R.id.rv_notices);
        rv_notices.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_notices.setLayoutManager(llm);

        // With no child notices no adapter is set, and the list stays blank.
        if (notices.size() > 0) {
            rv_notices.setItemAnimator(new FadeInAnimator());
            DetailNoticeAdapter adapter = new DetailNoticeAdapter(context, R.layout.item_notice_detail, notices, mListener);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);

            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // Items animate only on their first appearance, not each time they scroll back into
            // view.
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());

            rv_notices.setAdapter(scaleAdapter);
        }
    }

    @Override
    public void clickLocation(String id_ubication) {
        IndividualMapFragment fragment = new IndividualMapFragment();
        // This is the same bundle this fragment received, so keys already in it, such as
        // notice_id, go to the map fragment along with the two added here.
        Bundle args = getArguments();
        if (fragment == null || !fragment.isVisible()) {
            args.putString("type_element", "type_notice");
            args.putString("id_element", id_ubication);
            // Matches the tag given to the transaction below.
            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
            fragment = new IndividualMapFragment();
            fragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "individual_map").commitAllowingStateLoss();
        }
    }

    @Override
    public void clickWeb(String url) {
        Bundle args = getArguments();
        args.putString("url", url);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, "web_notice").commitAllowingStateLoss();
    }

    @Override
    public void clickFile(String url_file) {
        // url_file must be a full URI; any app handling ACTION_VIEW for it may open it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_file));
        // If no installed app can handle the URI, startActivity throws ActivityNotFoundException.
        activity.startActivity(browserIntent);
    }
}
