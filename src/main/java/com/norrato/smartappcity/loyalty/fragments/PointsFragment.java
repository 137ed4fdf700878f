/*
 * Shows the user's loyalty totals (points, participations, scans and shops) and a list of promos,
 * and refreshes them from the server behind a pull-to-refresh spinner. Each onResume binds the
 * views, starts a refresh, and at once fills the screen from the values already held in
 * MyApplication.user_fidelizacion and the loyalty database. The refresh fires three LoyaltyRequest
 * calls that all report back to onTaskFinished. After the third callback, onTaskCompleted reloads
 * the screen from those same sources, resets the counter and hides the spinner. Tapping a promo
 * replaces this screen with ScansForPromoFragment for that deal.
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
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.HoloCircularProgressBar;
import com.norrato.smartappcity.loyalty.adapters.LoyaltyPuntosAdapter;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.listener.LoyaltyPromosListener;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.loyalty.listener.TaskProgressEvents;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromoListado;
import com.norrato.smartappcity.loyalty.tasks.LoyaltyRequest;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class PointsFragment extends Fragment implements TaskProgressEvents, LoyaltyPromosListener, OnAsyncTaskCommListener, SwipeRefreshLayout.OnRefreshListener{

    View							        view;
    Context                                 context;
    private AppCompatActivity               activity;
    SharedPreferences                       prefs;
    MyApplication                           app;

    // layout
    HoloCircularProgressBar                 pc_puntos;
    TextView                                tv_puntos, tv_texto_puntos, tv_tickets, tv_texto_tickets, tv_comercios, tv_texto_comercios, tv_scans, tv_texto_scans, tv_puntos_promo;
    RecyclerView                            rv_resumen;
    SwipeRefreshLayout                      swipe_refresh;

    String                                  puntos, participaciones, token, comercios, scans;
    int                                     num_puntos= 0;

    // listener
    OnAsyncTaskCommListener mCommListener;
    TaskProgressEvents mListenerProgress;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    LoyaltyPromosListener mListener;

    /**
     * Must equal the number of requests fired in descargaDatos, because onTaskCompleted runs only
     * when count_downloads reaches exactly this value.
     */
    final int TOTAL_DOWNLOAD= 3;
    /**
     * Counts the callbacks received in the current refresh and is reset to 0 in onTaskCompleted;
     * it counts callbacks, not distinct keys.
     */
    int count_downloads= 0;

    public PointsFragment()
    {

    }

    public static PointsFragment newInstance()
    {
        PointsFragment fragment = new PointsFragment();
        Bundle args = new Bundle();
        // The argument bundle stays empty, and nothing in this class reads arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setHasOptionsMenu( true );
        // The application context serves preferences, resources and the database, while the
        // activity reference is kept for the fragment manager and the divider decoration.
        context= getActivity().getApplicationContext();
        activity= (AppCompatActivity) getActivity();

        app= (MyApplication) getActivity().getApplication();

        // Every listener field points at this fragment, so request results, promo clicks and the
        // swipe gesture all call back into the methods below.
        mListener= this;
        mCommListener= this;
        mListenerProgress= this;
        onRefreshListener= this;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // The inflated view is kept in a field because loadElements runs later, from onResume, and
        // looks up its children there.
        view = inflater.inflate(R.layout.fragment_loyalty_puntos, container, false);

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Methods.sendStatistics( "FidelizacionPuntos", null );
        // The order matters: loadElements sets prefs and the views that loadData then reads from
        // and writes to.
        loadElements();
        loadData();
    }

    /******************************************* LOAD ELEMENTS *********************************************/

    private void loadElements()
    {
        prefs= context.getSharedPreferences( "preferences_user", Context.MODE_PRIVATE );

        swipe_refresh= (SwipeRefreshLayout) view.findViewById( R.id.swipe_refresh );
        swipe_refresh.setOnRefreshListener( onRefreshListener );
        // Calling onRefresh directly makes every resume download fresh data, not only a swipe
        // gesture.
        onRefreshListener.onRefresh();
        // The spinner is shown through post, so it is set from the view's message queue after the
        // current pass instead of in the middle of binding.
        swipe_refresh.post( new Runnable() {
            @Override
            public void run()
            {
                swipe_refresh.setRefreshing( true );
            }
        } );

        pc_puntos= (HoloCircularProgressBar) view.findViewById( R.id.pc_puntos );
        tv_puntos= (TextView) view.findViewById( R.id.tv_puntos );
        tv_texto_puntos= (TextView) view.findViewById( R.id.tv_texto_puntos );
        tv_tickets= (TextView) view.findViewById( R.id.tv_tickets );
        tv_texto_tickets= (TextView) view.findViewById( R.id.tv_texto_tickets );
        tv_comercios= (TextView) view.findViewById( R.id.tv_comercios );
        tv_texto_comercios= (TextView) view.findViewById( R.id.tv_texto_comercios );
        tv_scans= (TextView) view.findViewById( R.id.tv_scans );
        tv_texto_scans= (TextView) view.findViewById( R.id.tv_texto_scans );
        tv_puntos_promo= (TextView) view.findViewById( R.id.tv_puntos_promo );

        tv_puntos.setTypeface( MyApplication.font_num_light );
        tv_texto_puntos.setTypeface( MyApplication.font_num_light );
        tv_tickets.setTypeface( MyApplication.font_num_light );
        tv_texto_tickets.setTypeface( MyApplication.font_num_light );
        tv_comercios.setTypeface( MyApplication.font_num_light );
        tv_texto_comercios.setTypeface( MyApplication.font_num_light );
        tv_scans.setTypeface( MyApplication.font_num_light );
        tv_texto_scans.setTypeface( MyApplication.font_num_light );
        tv_puntos_promo.setTypeface( MyApplication.font_regular );

        // This is true on the first resume and whenever the layout has been recreated with a new
        // RecyclerView. The divider is then added once per RecyclerView, instead of stacking
        // another decoration on every resume.
        boolean nueva_vista= rv_resumen!= view.findViewById( R.id.rv_resumen );
        rv_resumen= (RecyclerView) view.findViewById( R.id.rv_resumen );
        rv_resumen.setHasFixedSize( true );
        rv_resumen.setNestedScrollingEnabled( false );
        LinearLayoutManager layoutManager= new LinearLayoutManager( getActivity() );
        layoutManager.setOrientation( LinearLayoutManager.VERTICAL );
        rv_resumen.setLayoutManager( layoutManager );
        if( nueva_vista )
            rv_resumen.addItemDecoration( new DividerItemDecoration( activity, LinearLayoutManager.VERTICAL ) );
    }

    private void loadData()
    {
        // Each total falls back to "0" when the user object is null, the field is null, or the
        // field is an empty string.
        puntos= (MyApplication.user_fidelizacion!= null && MyApplication.user_fidelizacion.points!= null && !MyApplication.user_fidelizacion.points.equalsIgnoreCase( "" )) ? MyApplication.user_fidelizacion.points : "0";
        participaciones= (MyApplication.user_fidelizacion!= null && MyApplication.user_fidelizacion.participations!= null && !MyApplication.user_fidelizacion.participations.equalsIgnoreCase( "" )) ? MyApplication.user_fidelizacion.participations : "0";
        scans= (MyApplication.user_fidelizacion!= null && MyApplication.user_fidelizacion.scans!= null && !MyApplication.user_fidelizacion.scans.equalsIgnoreCase( "" )) ? MyApplication.user_fidelizacion.scans : "0";
        comercios= (MyApplication.user_fidelizacion!= null && MyApplication.user_fidelizacion.comercios!= null && !MyApplication.user_fidelizacion.comercios.equalsIgnoreCase( "" )) ? MyApplication.user_fidelizacion.comercios : "0";
        token= prefs.getString( "preferences_comm_user_token", "" );

        // puntos must be integer text, or parseInt throws. The label shows the parsed value, so
        // "0042" is displayed as "42".
        num_puntos= Integer.parseInt( puntos );

        tv_tickets.setText( participaciones );
        // The participation count picks the plural form and fills the placeholder; for example,
        // "1" selects the singular form of R.plurals.tickets.
        tv_texto_tickets.setText( context.getResources().getQuantityString( R.plurals.tickets, Integer.parseInt( participaciones ), Integer.parseInt( participaciones ) ) );
        tv_comercios.setText( comercios );
        tv_scans.setText( scans );

        tv_puntos.setText( "" + num_puntos );

        ArrayList<LoyaltyPromoListado> arr_promos= LoyaltyDatabaseHelper.getHelper( context ).getLoyaltyPromosListado( context );
        // An empty result sets the adapter to null, which clears any list shown from an earlier
        // load.
        if( arr_promos.size()> 0 )
        {
            // pongo mi array al adaptador
            rv_resumen.setItemAnimator( new FadeInAnimator() );
            LoyaltyPuntosAdapter resumenAdapter= new LoyaltyPuntosAdapter( context, R.layout.item_promo_resumen, arr_promos, mListener );
            // The adapters are chained: the promo adapter inside alpha fade-in, inside scale-in.
            // setFirstOnly limits the animation to each row's first appearance.
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(resumenAdapter);
            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            scaleInAnimationAdapter.setFirstOnly( true );
            scaleInAnimationAdapter.setInterpolator( new OvershootInterpolator() );
            rv_resumen.setAdapter( scaleInAnimationAdapter );
        }
        else
            rv_resumen.setAdapter( null );
    }

    /***************************************** LISTENER **************************************************/

    @Override
    public void clickPromo( String id_deal )
    {
        Bundle bundle = new Bundle();
        bundle.putString( "item_id", id_deal );
        // The analytics event carries the deal id under "item_id" before navigating.
        Methods.sendStatistics( "Fidelizacion_show_scans_promo", bundle );

        Bundle args = new Bundle();
        args.putString( "id_deal", id_deal );
        Fragment fr = new ScansForPromoFragment();
        fr.setArguments( args );
        // commitAllowingStateLoss lets the replace go through even after the activity has saved
        // its state; in that case the transaction is not kept in the saved state.
        activity.getSupportFragmentManager().beginTransaction().replace( R.id.container, fr, "scans_promo_fidelizacion" ).commitAllowingStateLoss();
    }

    /*********************************** DESCARGA DATOS ****************************************************/

    private void descargaDatos()
    {
        // Both values default to an empty string when preferences hold nothing, and they are
        // passed on unchanged.
        String token= prefs.getString( "preferences_comm_user_token", "" );
        String id_user= prefs.getString( "preferences_comm_user_id", "" );

        // info del usuario
        new LoyaltyRequest( app, mCommListener, "info_comm_user" ).getUserInfo( token );

        // info del scans del usuario
        new LoyaltyRequest( app, mCommListener, "info_comm_user_scans" ).getUserInfoScans( id_user );

        // info det promos
        new LoyaltyRequest( app, mCommListener, "info_comm_user_promos" ).getPromosInfo();
    }

    /********************************** LISTENERS ***********************************************************/

    @Override
    public void onRefresh()
    {
        descargaDatos();
    }

    @Override
    public void onTaskFinished( String data, String keyRequest )
    {
        // While the forced-update flag is set, callbacks are not counted and the update dialog is
        // shown once per callback. The count then never reaches TOTAL_DOWNLOAD, and the spinner is
        // not stopped here.
        if( !MyApplication.hayQueActualizarApp )
        {
            count_downloads++;
            if( count_downloads== TOTAL_DOWNLOAD )
                mListenerProgress.onTaskCompleted();
        }
        else
            MyApplication.showDialogForcedUpdateApp( activity, context );
    }

    @Override
    public void onProgressUpdate( int i )
    {

    }

    @Override
    public void onTaskCompleted()
    {
        // The totals and promo list are re-read from the same in-memory and database sources used
        // at resume. The counter is zeroed so the next refresh starts from 0.
        loadData();
        count_downloads= 0;
        swipe_refresh.setRefreshing( false );
    }

}
