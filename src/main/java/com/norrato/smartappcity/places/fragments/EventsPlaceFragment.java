/*
 * Lists the events of the place whose id is held in DetailPlaceFragment.place_id, read from the
 * app database, and opens DetailEventFragment for a tapped event. onCreate caches the activity and
 * the application context, and registers this fragment as the click listener given to
 * EventsPlaceAdapter. loadElements shows either an empty state or the animated list. onResume logs
 * one "Eventos" statistic tagged with the place id on each resume.
 */
package com.norrato.smartappcity.places.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.events.fragments.DetailEventFragment;
import com.norrato.smartappcity.events.listener.EventClickListener;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.places.adapter.EventsPlaceAdapter;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

@SuppressWarnings("ConstantConditions")
public class EventsPlaceFragment extends Fragment implements EventClickListener {

    View rootView;
    MyApplication app;
    Context context;
    private AppCompatActivity activity;
    TextView tv_no_info;
    RecyclerView rv_events;
    EventClickListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Aplicación
        app = (MyApplication) getActivity().getApplication();

        //Contexto
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        mListener = this;
    }

    //Vista
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_events, container, false);

        //Parámetros
        getArguments();

        loadElements();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        bundle.putString("place_id", DetailPlaceFragment.place_id);
        Methods.sendStatistics("Eventos", bundle);
    }

    private void loadElements() {
        ArrayList<Event> events = MyApplication.db.getEventsByPlaceId(DetailPlaceFragment.place_id);

        tv_no_info = (TextView) rootView.findViewById(R.id.tv_no_info);
        rv_events = (RecyclerView) rootView.findViewById(R.id.rv_events);
        tv_no_info.setTypeface(MyApplication.font_regular);

        rv_events.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_events.setLayoutManager(mLayoutManager);
        rv_events.setNestedScrollingEnabled(false);

        // A null result and an empty list both show the empty state and detach any earlier
        // adapter.
        if (events == null || events.size() <= 0) {
            //Si no hay eventos
            Methods.showNoInfo(rootView, 1);
            rv_events.setAdapter(null);

        } else {
            // Besides Methods.hideNoInfo, tv_no_info is hidden directly and the list is set
            // visible.
            Methods.hideNoInfo(context, rootView);
            tv_no_info.setVisibility(View.GONE);
            rv_events.setVisibility(View.VISIBLE);

            rv_events.setItemAnimator(new FadeInAnimator());
            EventsPlaceAdapter mAdapter = new EventsPlaceAdapter(activity, context, R.layout.item_event_place, events, mListener);
            // Items fade and scale in, only the first time each position is shown, with an
            // overshoot on the scale.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(mAdapter);
            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleInAnimationAdapter.setFirstOnly(true);
            scaleInAnimationAdapter.setInterpolator(new OvershootInterpolator());
            scaleInAnimationAdapter.notifyDataSetChanged();
            rv_events.setAdapter(scaleInAnimationAdapter);
        }
    }

    @Override
    public void clickEvent(String eventId, int position) {

        //Cargamos el fragmento del evento
        DetailEventFragment eventDetail = new DetailEventFragment();
        // Writes into this fragment's own argument Bundle, so its existing keys travel with
        // id_event. "detail_place" is passed as fragment_back.
        Bundle params = getArguments();
        params.putString("id_event", eventId);
        params.putString("fragment_back", "detail_place");
        eventDetail.setArguments(params);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, eventDetail, "detail_event")
                .commitAllowingStateLoss();
    }
}
