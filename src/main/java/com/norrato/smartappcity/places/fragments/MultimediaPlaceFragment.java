/*
 * Lists the multimedia categories of the place whose id is held in DetailPlaceFragment.place_id,
 * as a three-column grid, and reacts to taps on them. The fragment passes itself as the click
 * listener to both adapters. A category tap queries that category's items and shows them in a
 * full-screen dialog, and an item tap opens its URL in an external app. The views are built once
 * in onCreateView, while each resume logs a "PlaceMultimedia" statistics event for the place.
 */
package com.norrato.smartappcity.places.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Multimedia;
import com.norrato.smartappcity.general.models.MultimediaCategories;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.GridSpacingItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.adapter.MultimediaCategoryPlaceAdapter;
import com.norrato.smartappcity.places.adapter.MultimediaElementsAdapter;
import com.norrato.smartappcity.places.listener.ClickMultimediaPlaceListener;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class MultimediaPlaceFragment extends Fragment implements ClickMultimediaPlaceListener {


    MyApplication app;
    Context context;
    ClickMultimediaPlaceListener mListener;
    private AppCompatActivity activity;
    View rootView;
    TextView tv_no_info;
    Dialog customDialog;
    RecyclerView rv_multimedia;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first cast needs the application class to be MyApplication; the activity cast needs
        // an AppCompatActivity host.
        app = (MyApplication) getActivity().getApplication();
        context = getActivity().getApplicationContext();
        activity = ((AppCompatActivity) getActivity());
        // The fragment is its own click listener, so both adapters call back into onClickCategory
        // and onClickMultimedia.
        mListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multimedia_place, container, false);
        getArguments();
        rootView = view;
        loadElements();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle data = new Bundle();
        // The id comes from the static DetailPlaceFragment field, not from this fragment's
        // arguments.
        data.putString("place_id", DetailPlaceFragment.place_id);
        Methods.sendStatistics("PlaceMultimedia", data);
    }


    private void loadElements() {
        ArrayList<MultimediaCategories> list = MyApplication.db.getMultimediaCategoriesByIdAndType("place", DetailPlaceFragment.place_id);
        tv_no_info = rootView.findViewById(R.id.tv_no_info);
        rv_multimedia = rootView.findViewById(R.id.rv_multimedia);

        tv_no_info.setTypeface(MyApplication.font_regular);

        rv_multimedia.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        rv_multimedia.setLayoutManager(gridLayoutManager);
        rv_multimedia.setNestedScrollingEnabled(false);

        // Only a non-null, non-empty list gets an adapter; otherwise the no-info view is shown and
        // any adapter is cleared.
        if (list != null && list.size() > 0) {
            Methods.hideNoInfo(context, rootView);
            tv_no_info.setVisibility(View.GONE);
            rv_multimedia.setVisibility(View.VISIBLE);
            rv_multimedia.setItemAnimator(new FadeInAnimator());
            final MultimediaCategoryPlaceAdapter adapter = new MultimediaCategoryPlaceAdapter(activity, context, list, mListener);
            rv_multimedia.setAdapter(adapter);

            // 7 dp is converted to pixels for the grid gaps; at density 2.625 that is 18.375,
            // which the cast truncates to 18 px. The span count 3 matches the grid manager above.
            int spacingInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, context.getResources().getDisplayMetrics());
            rv_multimedia.addItemDecoration(new GridSpacingItemDecoration(3, spacingInPixels, true));

        } else {
            Methods.showNoInfo(rootView, 1);
            rv_multimedia.setAdapter(null);
        }
    }

    @Override
    public void onClickCategory(int id_category) {
        // Items are fetched for this category and this place on every tap, so each tap builds a
        // fresh dialog from current data.
        ArrayList<Multimedia> list = MyApplication.db.getMultimediasByCategoryAndElementAndType("place", id_category, DetailPlaceFragment.place_id);
        showMultimediaDialog(list);
        Log.e("Num multimedia", "" + list.size());

    }

    private void showMultimediaDialog(ArrayList<Multimedia> list) {
        // Each call creates a new Dialog and replaces the field; the close listener dismisses
        // whatever dialog the field holds when it is clicked.
        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_multimedia);

        // The current window attributes are copied first, so only width and height change.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = customDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog fill the screen
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        Methods.styleHeaderDialog(context, customDialog);

        // Views are looked up only after setContentView, since the dialog has no content before
        // it.
        TextView tv_etiq_multimedia = customDialog.findViewById(R.id.tv_etiq_multimedia);
        tv_etiq_multimedia.setTypeface(MyApplication.font_regular);

        ImageView iv_close_dialog = customDialog.findViewById(R.id.iv_close_multimedia);
        iv_close_dialog.setVisibility(View.VISIBLE);

        iv_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });


        RecyclerView rv_lista = customDialog.findViewById(R.id.rv_lista);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_lista.setLayoutManager(linearLayoutManager);
        rv_lista.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        rv_lista.setLayoutManager(linearLayoutManager);
        rv_lista.setNestedScrollingEnabled(false);


        // A null or empty list leaves the dialog list without an adapter, so the dialog opens with
        // an empty list.
        if (list != null && list.size() > 0) {
            tv_no_info.setVisibility(View.GONE);
            rv_lista.setVisibility(View.VISIBLE);
            rv_lista.setItemAnimator(new FadeInAnimator());
            MultimediaElementsAdapter adapter = new MultimediaElementsAdapter(activity, context, list, mListener);
            rv_lista.setAdapter(adapter);

        } else {
            rv_lista.setAdapter(null);
        }


        customDialog.show();
    }

    @Override
    public void onClickMultimedia(String url) {
        // Any exception while parsing the URL or starting the activity, such as no app able to
        // handle the intent, is caught and reported with a snackbar instead of propagating.
        try {
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
            String completeUrl = "";
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                completeUrl = "http://";
            }
            completeUrl = completeUrl + url;
            openUrlIntent.setData(Uri.parse(completeUrl));
            activity.startActivity(openUrlIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Methods.showSnackInfo(activity, activity.getString(R.string.an_error_has_ocurred));
        }
    }
}
