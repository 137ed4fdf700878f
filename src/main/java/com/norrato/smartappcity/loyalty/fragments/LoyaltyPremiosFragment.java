/*
 * Lists the user's active prizes from the local loyalty database, with pull-to-refresh that
 * downloads the profile, scans and promos again. When its view is created, it starts a download
 * round, turns on the spinner and fills the RecyclerView from what is already stored. After all
 * three replies are counted, onTaskCompleted reloads the list from the database and stops the
 * spinner. The fragment is its own request, refresh and completion listener, and the token from
 * its arguments goes to the list adapter.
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
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.adapters.LoyaltyPremiosAdapter;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.loyalty.listener.TaskProgressEvents;
import com.norrato.smartappcity.loyalty.models.LoyaltyPrize;
import com.norrato.smartappcity.loyalty.tasks.LoyaltyRequest;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class LoyaltyPremiosFragment extends Fragment implements OnAsyncTaskCommListener, SwipeRefreshLayout.OnRefreshListener, TaskProgressEvents {
    private View rootView;

    AppCompatActivity activity;
    MyApplication app;
    Context context;

    SwipeRefreshLayout swipe_premios;
    RecyclerView rv_premios;

    OnAsyncTaskCommListener mCommListener;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    TaskProgressEvents mListenerCompleted;

    //Token del usuario
    String user_token;

    //1-Perfil, 2-Scans, 3-Promos
    final int TOTAL_DOWNLOAD = 3;
    /**
     * Counts the replies of the current round. It is reset in onRefresh and onTaskCompleted and
     * compared with TOTAL_DOWNLOAD, which must match the three requests in descargaDatos.
     */
    int count_downloads = 0;

    public LoyaltyPremiosFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
        context = getActivity().getApplicationContext();

        mCommListener = this;
        onRefreshListener = this;
        mListenerCompleted = this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premios_user, container, false);

        //Obtenemos los datos
        Bundle bundle = getArguments();

        if(bundle != null) {
            // The "USER_TOKEN" argument is handed to the list adapter; it stays null when the
            // fragment is opened without arguments, as the card screen's prizes button does.
            user_token = bundle.getString("USER_TOKEN");
        }

        rootView = view;

        loadElements();

        return view;
    }


    private void loadElements() {
        //Hacemos la descarga de la información
        swipe_premios = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_premios);
        swipe_premios.setOnRefreshListener(onRefreshListener);

        // Calling onRefresh directly starts a download at once, by the same path a swipe gesture
        // takes.
        onRefreshListener.onRefresh();

        // The spinner is switched on in a posted runnable, so it runs after the view is attached;
        // the download has already started.
        swipe_premios.post(new Runnable() {
            @Override
            public void run() {
                swipe_premios.setRefreshing(true);
            }
        });

        rv_premios = (RecyclerView) rootView.findViewById(R.id.rv_premios);
        rv_premios.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_premios.setLayoutManager(layoutManager);
        // Shows the prizes already stored while the downloads run; rv_premios and its layout
        // manager must be set before this call.
        loadPremios(); //Cargamos el listado de premios
    }


    private void descargaDatos() {
        //Obtenemos las credenciales del usuario (usuario / token) para realizar la descarga de información
        SharedPreferences preferences2 = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        // This local user_token, read from preferences, shadows the field: the requests use the
        // stored token, while the adapter uses the argument token.
        String user_token = preferences2.getString("preferences_comm_user_token", "");
        String user_id = preferences2.getString("preferences_comm_user_id", "");

        //Descargamos los datos
        //1- Perfil Usuario
        LoyaltyRequest request = new LoyaltyRequest(app, mCommListener, "info_comm_user");
        request.getUserInfo(user_token);

        //2- Últimos Scans
        request = new LoyaltyRequest(app, mCommListener, "info_comm_user_scans");
        request.getUserInfoScans(user_id);

        //3- Promos
        request = new LoyaltyRequest(app, mCommListener, "info_comm_user_promos");
        request.getPromosInfo();
    }


    private void loadPremios() {
        //Obtenemos el listado de premios para mostrarlos en el listado
        LoyaltyDatabaseHelper db = LoyaltyDatabaseHelper.getHelper(context);

        //Nos traemos el listado de premios de la base de datos local del usuario
        ArrayList<LoyaltyPrize> listado_premios = db.getLoyaltyActivePrizes();

        // An empty result shows the no-data view instead of setting an adapter.
        if(listado_premios.size() > 0) {
            //Cargamos el listado de premios
            rv_premios.setItemAnimator(new FadeInAnimator());

            LoyaltyPremiosAdapter adapter = new LoyaltyPremiosAdapter(context, R.layout.item_premio_user, listado_premios, user_token);
            // The real adapter is wrapped twice, alpha and then scale, so items fade and scale in.
            // setFirstOnly(false) repeats the animation each time an item is bound, and
            // OvershootInterpolator makes the scale briefly pass full size.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
            ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            animationAdapter.setFirstOnly(false);
            animationAdapter.setInterpolator(new OvershootInterpolator());
            rv_premios.setAdapter(animationAdapter);
        }
        else {
            //Mostramos "No hay datos"
            Methods.showNoInfo(context, rootView, 1);
        }
    }


    @Override
    public void onTaskFinished(String tag, String result) {
        // Every reply counts, whatever its tag or result, so the count goes 1, 2, 3 and the third
        // reply of a round calls onTaskCompleted.
        count_downloads++;

        //Cuando se hayan realizado todas las descargas, actualizaremos en la vista
        // ** Carga de Información
        if(count_downloads == TOTAL_DOWNLOAD) {
            mListenerCompleted.onTaskCompleted();
        }
    }


    @Override
    public void onProgressUpdate(int progress) { }


    @Override
    public void onRefresh() {
        //Hacemos la descarga de los datos
        count_downloads = 0;

        descargaDatos();
    }


    @Override
    public void onTaskCompleted() {
        // Reloads the list from the database after the round and hides the spinner; the reply
        // contents are not read here.
        loadPremios();
        swipe_premios.setRefreshing(false);

        count_downloads = 0;
    }
}
