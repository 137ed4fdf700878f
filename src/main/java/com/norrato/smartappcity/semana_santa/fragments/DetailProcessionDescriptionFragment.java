/*
 * Shows the text description of one procession, looked up in the app database by the id_procession
 * argument. onCreateView reads the id, loads the banner, then finds the text view and fills it.
 * When the record's description is empty, the organizers text is shown instead.
 */
package com.norrato.smartappcity.semana_santa.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;

public class DetailProcessionDescriptionFragment extends Fragment {
    AppCompatActivity activity;
    private MyApplication app;
    private TextView tv_description;
    private Context context;
    private View rootView;
    private String id_procession;
    private Procession mProcession;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Application context and activity are kept for later use; the host is cast to
        // AppCompatActivity.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();

        /** Sin menu en el toolbar **/
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.detail_procession_description, container, false);

        /** Obtenemos el argumento con el id del elemento que tendremos que pintar **/
        Bundle b = getArguments();
        // Without an argument bundle the id stays null; with a bundle but no key it becomes "".
        if (b != null)
            this.id_procession = b.getString("id_procession", "");

        /** Cargamos el banner **/
        app.loadBanner(activity, this.id_procession, MyApplication.application_menu_entry_selected, false);

        // The field is set before loadElements, which finds views through this field rather than
        // through the local variable.
        this.rootView = rootView;

        loadElements();
        return rootView;
    }

    @Override
    public void onResume() {
        // Nothing is refreshed on resume; the content is loaded once, each time the view is
        // created.
        super.onResume();
    }

    private void loadElements() {
        this.tv_description = (TextView) rootView.findViewById(R.id.tv_description);
        this.tv_description.setTypeface(MyApplication.font_light);
        loadProcession();
    }

    private void loadProcession() {
        // With no matching record the text view keeps its layout default. TextUtils.isEmpty treats
        // null and "" alike, so either one falls back to organizers.
        this.mProcession = MyApplication.db.getProcessionById(this.id_procession);
        if (this.mProcession != null) {
            this.tv_description.setText(TextUtils.isEmpty(this.mProcession.description) ? this.mProcession.organizers : this.mProcession.description);
        }
    }
}
