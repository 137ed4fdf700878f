/*
 * Lists the loyalty promotions cached in the local database and refreshes them from the server
 * with pull-to-refresh. Every onResume runs loadElements, which sets up the list and immediately
 * triggers onRefresh, and then loadData, which shows whatever is already cached. onRefresh starts
 * three requests in descargaDatos that report back to this fragment; onTaskFinished counts them,
 * and the third completion runs onTaskCompleted, which reloads the list from the database, resets
 * the counter and stops the refresh spinner. Tapping a promotion replaces the container with
 * DetailPromoFragment for that promotion's id.
 */
package com.norrato.smartappcity.loyalty.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.adapters.LoyaltyPromosAdapter;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.listener.LoyaltyPromosListener;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.loyalty.listener.TaskProgressEvents;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromo;
import com.norrato.smartappcity.loyalty.tasks.LoyaltyRequest;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class CardPromotionsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TaskProgressEvents, LoyaltyPromosListener, OnAsyncTaskCommListener {

    RecyclerView rv_promos;
    Context context;
    /**
     * All four listener fields are set to this fragment itself in onCreate, and these are what get
     * handed to the requests, the adapter and the swipe layout.
     */
    LoyaltyPromosListener mListener;
    OnAsyncTaskCommListener mCommListener;
    TaskProgressEvents mListenerProgress;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    SwipeRefreshLayout swipe_refresh;

    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    SharedPreferences prefs;

    private AppCompatActivity activity;
    private View rootView;
    MyApplication app;

    public CardPromotionsFragment() {}

    public static CardPromotionsFragment newInstance() {
        Bundle args = new Bundle();
        CardPromotionsFragment fragment = new CardPromotionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        context = getActivity().getApplicationContext();
        mListener = this;
        mCommListener = this;
        mListenerProgress = this;
        onRefreshListener = this;

        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loyalty_promos, container, false);

        this.rootView = rootView;
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        Methods.sendStatistics("FidelizacionPromociones", null);

        loadElements();
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Starts the user info, user scans and promotions requests, each tagged with its own
     * identifier string, and prefs must already be set by loadElements. These three requests are
     * what TOTAL_DOWNLOAD counts.
     */
    private void descargaDatos() {
        String user_token = prefs.getString("preferences_comm_user_token", "");
        String user_id = prefs.getString("preferences_comm_user_id", "");

        LoyaltyRequest loyaltyResponses = new LoyaltyRequest(app, mCommListener, "info_comm_user");
        loyaltyResponses.getUserInfo(user_token);

        LoyaltyRequest loyaltyPointsResponses = new LoyaltyRequest(app, mCommListener, "info_comm_user_scans");
        loyaltyPointsResponses.getUserInfoScans(user_id);

        LoyaltyRequest loyaltyPromosRequest = new LoyaltyRequest(app, mCommListener, "info_comm_user_promos");
        loyaltyPromosRequest.getPromosInfo();
    }

    private void loadElements() {

        // prefs has to be assigned before onRefresh below, because descargaDatos reads the token
        // and the id from it.
        prefs = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

        swipe_refresh.setOnRefreshListener(onRefreshListener);
        // Calling onRefresh directly starts a download on every resume, not only when the user
        // swipes.
        onRefreshListener.onRefresh();

        // The spinner is switched on through a queued call on the view instead of directly in this
        // method.
        swipe_refresh.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh.setRefreshing(true);
            }
        });

        rv_promos = (RecyclerView) rootView.findViewById(R.id.rv_promos);
        rv_promos.setHasFixedSize(true);
        rv_promos.setNestedScrollingEnabled(false);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_promos.setLayoutManager(layoutManager);
        // loadElements runs on every onResume, so earlier scroll listeners are cleared before a
        // new one is added, keeping them from piling up.
        rv_promos.clearOnScrollListeners();
        rv_promos.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pull-to-refresh only when the list is scrolled to the top
                swipe_refresh.setEnabled((layoutManager.findFirstCompletelyVisibleItemPosition() == 0));
            }
        });
    }

    private void loadData() {
        // Reads only the local database, so the cached promotions show at once; it runs again
        // after all three downloads finish.
        ArrayList<LoyaltyPromo> promosList = LoyaltyDatabaseHelper.getHelper(context).getLoyaltyPromos(context);

        if (promosList.size() > 0) {
            Methods.hideNoInfo(context, rootView);

            rv_promos.setItemAnimator(new FadeInAnimator());

            LoyaltyPromosAdapter adaptador = new LoyaltyPromosAdapter(context, R.layout.item_commerce_deal, promosList, mListener);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adaptador);
            ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            // The adapter is wrapped for a fade and then a scale entry animation with overshoot,
            // played only the first time items appear.
            animationAdapter.setFirstOnly(true);
            animationAdapter.setInterpolator(new OvershootInterpolator());
            rv_promos.setAdapter(animationAdapter);
        }
        else {
            // With no cached promotions no adapter is set and the no-info view is shown instead.
            Methods.showNoInfo(rootView, 1);
        }
    }

    /**
     * Must equal the number of requests started in descargaDatos; onTaskCompleted resets the
     * counter.
     */
    final int TOTAL_DOWNLOAD = 3;
    int count_downloads = 0;

    @Override
    public void onTaskFinished(String identifier, String object) {
        // While the app is flagged as needing an update, a result is not counted and the
        // forced-update dialog is shown instead.
        if (!MyApplication.hayQueActualizarApp) {
            count_downloads++;

            // Only the exact third result triggers completion: after results 1 and 2 nothing
            // happens, and result 3 calls onTaskCompleted.
            if (count_downloads == TOTAL_DOWNLOAD && mListenerProgress != null) {
                mListenerProgress.onTaskCompleted();
            }
        }
        else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onProgressUpdate(int progress) {

    }

    @Override
    public void onTaskCompleted() {
        // The list is reloaded before the counter reset and the spinner stop, so it already holds
        // fresh data when the spinner disappears.
        loadData();
        count_downloads = 0;
        swipe_refresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        descargaDatos();
    }

    @Override
    public void clickPromo(String id) {
        Bundle bundle = new Bundle();
        // "id_deal" is the key DetailPromoFragment reads its promotion id from.
        bundle.putString("id_deal", id);

        DetailPromoFragment detailPromoFragment = new DetailPromoFragment();
        detailPromoFragment.setArguments(bundle);

        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, detailPromoFragment, "detail_promo_fidelizacion");
        // The transaction is not added to the back stack, and commitAllowingStateLoss goes ahead
        // even after the activity's state is saved, though this change may then be lost on
        // restore.
        transaction.commitAllowingStateLoss();
    }

}
