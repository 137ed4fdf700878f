/*
 * Shows the description text of one poll, looked up by the id passed in its arguments.
 * onCreateView reads the id and keeps the root view. Each onResume finds the text view, sets its
 * typeface and reloads the poll from the local database, so the text follows the currently stored
 * row.
 */
package com.norrato.smartappcity.polls.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.polls.models.Poll;

/**
 * Mostrar la Descripcion de una encuesta
 */
public class PollDescriptionFragment extends Fragment {

    private Context context;
    private View v;

    private String pollId;
    private Poll poll;
    private MainActivity activity;

    private TextView tv_poll_description;

    private boolean fromPollContainer;

    //Crear instancia
    public static PollDescriptionFragment newInstance(String id_poll) {
        return newInstance(id_poll, false);
    }

    //Crear instancia
    public static PollDescriptionFragment newInstance(String id_poll, boolean fromPollContainer) {
        // Uses the same argument keys as DetailPollStartFragment, so that screen's Bundle can be
        // handed straight to this page.
        Bundle b = new Bundle();
        b.putString("TAG_ID", id_poll);
        b.putBoolean("TAG_FROM_POLL_CONTAINER", fromPollContainer);
        PollDescriptionFragment f1 = new PollDescriptionFragment();
        f1.setArguments(b);
        return f1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_poll_description, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.pollId = getArguments().getString("TAG_ID", null);
            this.fromPollContainer = getArguments().getBoolean("TAG_FROM_POLL_CONTAINER", false);
        }

        v = rootView;
        //Habilitar menu
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // Clears all toolbar items while this page is shown.
            menu.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the description is re-read from the database each time the page
        // becomes visible.
        loadElements();
    }


    //---------------------------------------------------------------------------------
    // PRINCIPAL METHODS
    //---------------------------------------------------------------------------------

    //Cargar elementos
    private void loadElements() {
        tv_poll_description = (TextView) v.findViewById(R.id.tv_poll_description);
        tv_poll_description.setTypeface(MyApplication.font_light);

        //Cargar los datos de la encuesta
        loadPollData();
    }

    //Cargar los datos de la encuesta seleccionada
    private void loadPollData() {
        // No text is set when the id is null or empty, or when no poll with that id is stored.
        if (!TextUtils.isEmpty(pollId)) {
            //Recuperar la encuesta seleccionada
            poll = MyApplication.db.getPollById(pollId);
            if (poll != null) {

                tv_poll_description.setText(poll.description);
            }
        }
    }
}
