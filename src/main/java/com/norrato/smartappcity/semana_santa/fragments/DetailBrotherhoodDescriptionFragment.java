/*
 * Shows the description text of a single brotherhood. onCreate caches the context, activity and
 * application. onCreateView reads "id_brotherhood" from the arguments, asks the application to
 * load a banner for it, then finds the text view and fills it from
 * MyApplication.db.getBrotherhoodById. With no arguments the id stays null; with the key missing
 * it is empty.
 */
package com.norrato.smartappcity.semana_santa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.Brotherhood;

public class DetailBrotherhoodDescriptionFragment extends Fragment {

    AppCompatActivity activity;
    private MyApplication app;

    private TextView tv_description;
    private View rootView;
    private Context context;

    private String id_brotherhood;

    private Brotherhood mBrotherhood;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = ((AppCompatActivity) getActivity());
        // The cast needs the activity's application to be a MyApplication.
        app = (MyApplication) activity.getApplication();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.detail_brotherhood_description, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            id_brotherhood = bundle.getString("id_brotherhood", "");
        }

        // The banner call gets the id as read, uses the globally selected menu entry and passes
        // false.
        app.loadBanner(activity, id_brotherhood, MyApplication.application_menu_entry_selected, false);

        // The local shadows the field, so it is stored here before loadElements looks up views in
        // it.
        this.rootView = rootView;
        loadElements();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadElements() {
        tv_description = (TextView) rootView.findViewById(R.id.tv_description);
        tv_description.setTypeface(MyApplication.font_light);

        loadBrotherhood();
    }

    private void loadBrotherhood() {
        mBrotherhood = MyApplication.db.getBrotherhoodById(id_brotherhood);

        // When no brotherhood matches the id, the text view keeps its layout text.
        if (mBrotherhood != null) {
            tv_description.setText(mBrotherhood.description);
        }
    }
}
