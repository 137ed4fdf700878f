/*
 * Lists deals, events and promotions from the local database in a vertical RecyclerView, and opens
 * the matching detail screen when an item is tapped. It lists one commerce's items when an
 * "id_commerce" argument is present, and every commerce's items otherwise. Arguments are read once
 * in onCreateView, but the list is rebuilt in onResume: loadElements configures the RecyclerView,
 * then loadDeals queries the database and installs a layered animation adapter. The fragment
 * passes itself to the adapter as the click listener, so taps arrive in clickElement, which
 * replaces the container with a detail fragment carrying this fragment's argument Bundle.
 */
package com.norrato.smartappcity.commerces.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.adapter.AllDealsAdapter;
import com.norrato.smartappcity.commerces.listener.ClickAllDealListener;
import com.norrato.smartappcity.commerces.models.DealsSuperClass;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class DealsCommerceFragment extends Fragment implements ClickAllDealListener{

    boolean is_search;
    String search_sectors;
    String search_text;
    int refresh_menu;
    /**
     * Null or empty means all commerces; any other value makes both loadElements and loadDeals
     * work on that one commerce.
     */
    String commerce_id;
    private Context context;
    private AppCompatActivity activity;
    private View rootView;
    ClickAllDealListener mListenerClick;
    private RecyclerView rv_places;
    ScaleInAnimationAdapter scaleAdapter;
    MyApplication app;

    /**
     * Recomputed on every loadDeals call and passed to both the database query and the adapter, so
     * the listed items can differ by login state.
     */
    boolean hasCardLoyalty = false;
    boolean hasLoyaltyActive = false;

    public DealsCommerceFragment() {
        // Required empty public constructor
    }

  @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be attached here; the application context is kept for resources and
        // SharedPreferences.
        app = (MyApplication) getActivity().getApplication();
        // The adapter receives this reference and calls back into clickElement.
        mListenerClick = this;
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fragment_events, container, false);
        // With no arguments, commerce_id stays null, which loadDeals treats the same as empty and
        // loads every commerce's deals.
        Bundle pReferences = getArguments();
        if (pReferences != null) {
            commerce_id = pReferences.getString("id_commerce", "");
            refresh_menu = pReferences.getInt("refresh", 0);
            search_text = pReferences.getString("search_text","");
            search_sectors = pReferences.getString("search_sectors","");
            is_search = pReferences.getBoolean("is_search",false);
        }

        // Kept because the view lookups happen later, in onResume, not here.
        rootView = v;

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadElements must run first because loadDeals uses rv_places; repeating both on each
        // resume re-queries the database every time the fragment returns to the foreground.
        loadElements();
        loadDeals();
    }

    private void loadElements() {
        rv_places = (RecyclerView) rootView.findViewById(R.id.rv_events);
        // Single-commerce lists stop acting as a scroll container, while nested scrolling is
        // disabled in both cases below.
        if(commerce_id != null && !commerce_id.equalsIgnoreCase("")){
            rv_places.setScrollContainer(false);
        }else{
            rv_places.setScrollContainer(true);
        }

        rv_places.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        rv_places.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_places.setLayoutManager(llm);
        rv_places.setNestedScrollingEnabled(false);
    }

    private void loadDeals() {

        SharedPreferences prefUser = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String email = prefUser.getString("preferences_comm_user_email", "");
        String password = prefUser.getString("preferences_comm_user_password", "");
        hasLoyaltyActive = Methods.checkIfHasLoyaltyMenuActive();

        // Both stored credentials must be non-empty to count as a loyalty card holder; one missing
        // value is enough to make it false.
        if (email.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {
            hasCardLoyalty = false;
        } else {
            hasCardLoyalty = true;
        }


        DealsSuperClass[] dscs;
        if(commerce_id != null && !commerce_id.equalsIgnoreCase("")){
            dscs = MyApplication.db.getAllCommercesDealsByCommerceId(hasCardLoyalty,commerce_id);
        }else{
            dscs = MyApplication.db.getAllCommercesDeals(hasCardLoyalty);
        }

        // An empty result shows the shared no-info view and hides the list instead of setting an
        // empty adapter.
        if(dscs.length > 0) {
            Methods.hideNoInfo(context, rootView);
            rv_places.setVisibility(View.VISIBLE);
            rv_places.setItemAnimator(new FadeInAnimator());
            AllDealsAdapter deals = new AllDealsAdapter(context, R.layout.item_commerce_all_deals, dscs, mListenerClick,hasCardLoyalty,hasLoyaltyActive);
            // Wraps the deals adapter twice so rows both fade and scale in; setFirstOnly(true)
            // animates a row only the first time it appears, not when it is rebound after
            // scrolling.
            AlphaInAnimationAdapter alphaCharlieAdapter = new AlphaInAnimationAdapter(deals);
            scaleAdapter = new ScaleInAnimationAdapter(alphaCharlieAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_places.setAdapter(scaleAdapter);
        }else{
            Methods.showNoInfo(rootView,1);
            rv_places.setVisibility(View.GONE);
        }
    }

    @Override
    public void clickElement(final int action, final String id_element, final int position) {
        final Bundle args = getArguments();
        // Saves the current toolbar title in a shared static before this screen is replaced.
        MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();
        // Each known action writes the tapped id, fragment_back "detail_commerce", current_page 1
        // and the list position; an action matching no case does nothing.
        switch (action){
            case DealsSuperClass.TYPE_DEAL:
                Fragment fragment = new DetailDealFragment();
                // When arguments exist, this is the same Bundle object, so the keys are also
                // written into this fragment's own arguments, and keys it received, such as
                // id_commerce, travel on to the detail screen.
                Bundle dResources = args;
                if(dResources==null) {
                    dResources = new Bundle();
                }
                dResources.putString("fragment_back", "detail_commerce");
                dResources.putString("id_deal", id_element);
                dResources.putInt("current_page", 1);
                dResources.putInt("position_list", position);
                fragment.setArguments(dResources);
                // commitAllowingStateLoss lets the replacement run even after the activity has
                // saved its state, at the cost of that transaction possibly being lost on restore.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "detail_deal").commitAllowingStateLoss();
                break;
            case DealsSuperClass.TYPE_EVENT:
                fragment = new DetailCommEventFragment();
                dResources = args;
                if(dResources==null) {
                    dResources = new Bundle();
                }
                dResources.putString("id_event", id_element);
                dResources.putString("fragment_back", "detail_commerce");
                dResources.putInt("current_page", 1);
                dResources.putInt("position_list", position);
                fragment.setArguments(dResources);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "detail_comm_event").commitAllowingStateLoss();
                break;
            case DealsSuperClass.TYPE_PROMO:
                Bundle params = args;
                if(params==null) {
                    params = new Bundle();
                }
                params.putString("id_deal", id_element);
                // Only promotions also get the loyalty-menu flag computed in loadDeals.
                params.putBoolean("hasLoyaltyActivated", hasLoyaltyActive);
                fragment = new DetailPromoFidFragment();
                params.putString("fragment_back", "detail_commerce");
                params.putInt("current_page", 1);
                params.putInt("position_list", position);
                fragment.setArguments(params);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "detail_promo_all").commitAllowingStateLoss();
                break;
        }
    }
}
