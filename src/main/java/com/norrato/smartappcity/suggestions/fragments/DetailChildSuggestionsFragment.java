/*
 * Shows the child suggestions of one suggestion, read from the app database by the id in the
 * arguments, as a vertical animated list. The fragment is its own row listener: it hands itself to
 * the row adapter, and row actions open a map, an in-app web page or an outside viewer. A banner
 * is loaded for the suggestion when the view is created, and a statistics event is sent on each
 * resume.
 */
package com.norrato.smartappcity.suggestions.fragments;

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
import com.norrato.smartappcity.suggestions.adapter.DetailChildSuggestionsAdapter;
import com.norrato.smartappcity.suggestions.listener.DetailChildSuggestionListener;
import com.norrato.smartappcity.suggestions.models.Suggestion;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class DetailChildSuggestionsFragment extends Fragment implements DetailChildSuggestionListener {
    Context context;
    DetailChildSuggestionListener mListener;

    RecyclerView rv_suggestions;
    ArrayList<Suggestion> suggestions;

    /**
     * Empty string when the arguments lack suggestion_id; stays null when there are no arguments.
     */
    String id_suggestion;

    private AppCompatActivity activity;
    private MyApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_notice, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            id_suggestion = bundle.getString("suggestion_id", "");
        }

        app.loadBanner(activity, id_suggestion, MyApplication.application_menu_entry_selected, false);

        // Set before loadElements because the row adapter is built with this listener.
        mListener = this;

        loadElements(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Update statistics
        Bundle bundle_notices = new Bundle();
        bundle_notices.putString("item_id", id_suggestion);
        Methods.sendStatistics("Sugerencia", bundle_notices);
    }

    private void loadElements(View view)
    {
        suggestions = MyApplication.db.getChildSuggestions(false, id_suggestion);

        rv_suggestions = view.findViewById(R.id.rv_notices);
        // A fixed size lets the list skip re-measuring itself when item content changes.
        rv_suggestions.setHasFixedSize(true);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_suggestions.setLayoutManager(horizontalLayoutManager);

        // With no children, no adapter is set and the list stays blank.
        if (suggestions.size() > 0) {
            rv_suggestions.setItemAnimator(new FadeInAnimator());

            DetailChildSuggestionsAdapter suggestionsAdapter = new DetailChildSuggestionsAdapter(context, R.layout.item_suggestion_detail,
                    suggestions, mListener);
            // The row adapter is wrapped twice, fading and then scaling rows in; setFirstOnly
            // limits the animation to a row's first appearance, and the overshoot interpolator
            // makes the scale pass its end size before settling.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(suggestionsAdapter);

            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_suggestions.setAdapter(scaleAdapter);
        }
    }

    // Listeners **************************************************************************************
    @Override
    public void clickLocation(String id_sugerencia) {
        IndividualMapFragment imf = new IndividualMapFragment();
        Bundle b = getArguments();

        // The location request reuses this fragment's argument bundle, adding the element type and
        // id so the map fragment shows this suggestion, and replaces this screen.
        if (!imf.isVisible()) {
            b.putString("type_element", "type_suggestion");
            b.putString("id_element", id_sugerencia);
            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
            imf.setArguments(b);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, imf, "individual_map").commitAllowingStateLoss();
        }
    }

    @Override
    public void clickWeb(String url) {
        // The URL is added to this fragment's own argument bundle, which the web fragment then
        // receives.
        Bundle b = getArguments();
        b.putString("url", url);
        WebFragment imf = new WebFragment();
        imf.setArguments(b);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, imf, "web_notice").commitAllowingStateLoss();
    }

    @Override
    public void clickFile(String fichero) {
        // The file path or URL is handed to the system as a view intent, so an outside app opens
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fichero));
        activity.startActivity(intent);
    }
    // ************************************************************************************************
}
