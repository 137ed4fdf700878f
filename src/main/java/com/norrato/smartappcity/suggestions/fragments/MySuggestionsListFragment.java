/*
 * Lists suggestions from the local database in a RecyclerView and, when public suggestions are
 * enabled and the arguments ask for a refresh, first syncs them from the server. Arguments read in
 * onCreateView choose between the user's own or all suggestions, a plain or filtered query, and an
 * optional suggestion to open from a notification. A refresh can be started by a swipe, by
 * downloadData or by the snackbar's retry; it launches two DataSynchronization tasks whose results
 * both come back through onTaskFinished. Only after the second result does it stop the spinner,
 * record the sync or show an error, follow a pending notification and reload the list.
 */
package com.norrato.smartappcity.suggestions.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.suggestions.adapter.MySuggestionsAdapter;
import com.norrato.smartappcity.suggestions.listener.MySuggestionsListener;
import com.norrato.smartappcity.suggestions.models.Suggestion;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.json.JSONObject;

public class MySuggestionsListFragment extends Fragment implements MySuggestionsListener, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener {

    private Context context;
    private AppCompatActivity activity;
    private View rootView;
    private RecyclerView rv_suggestions;
    private String notificationId;
    private String search_text;
    private String search_sectors;
    private boolean is_search;
    /**
     * True lists only the user's own suggestions; false, as sent by the send confirmation step,
     * lists all of them.
     */
    private boolean onlyMySuggestions = true;

    private SwipeRefreshLayout swipe_refresh;
    private OnAsyncTaskListener mOnAsyncTaskListener;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private MySuggestionsListener mListener;

    private boolean loadRemoteSuggestions = false;
    /**
     * A value of 1 means the arguments asked for a server sync before the list is shown; it only
     * takes effect when loadRemoteSuggestions is also true.
     */
    private int refresh_menu = 0;
    private boolean showSuggestionsFilter = false;


    /**
     * Number of DataSynchronization tasks started by donwloadSuggestions, one for suggestions and
     * one for request states; onTaskFinished waits for this many results.
     */
    public final int TOTAL_CALLS = 2;
    /**
     * Results received so far in the current refresh; reset to 0 when a refresh starts.
     */
    public int count_refresh = 0;
    /**
     * Stays true only if every result in the current refresh parsed as JSON; any failure turns it
     * false until the next refresh resets it.
     */
    public boolean refreshModified = true;

    public MySuggestionsListFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity().getApplicationContext();
        this.activity = ( AppCompatActivity ) getActivity();
        // The fragment is its own adapter click listener, task listener and refresh listener;
        // these fields let loadElements, downloadData and loadSuggestions pass it on.
        mListener = this;
        mOnAsyncTaskListener = this;
        onRefreshListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bus_stops, container, false);
        if (getArguments() != null) {
            onlyMySuggestions = getArguments().getBoolean("param_load_my_suggestions",true);
            refresh_menu = getArguments().getInt("refresh",0);
            notificationId = getArguments().getString("param_go_to_suggestion_detail",null);
            search_text = getArguments().getString("search_text","");
            search_sectors = getArguments().getString("search_sectors","");
            is_search = getArguments().getBoolean("is_search",false);

            // Clearing the key in the arguments bundle means a later onCreateView on the same
            // bundle, or a fragment that is handed this bundle, no longer sees the notification
            // target; notificationId keeps the value for onTaskFinished.
            getArguments().putString("param_go_to_suggestion_detail",null);
        }
        //Obtener si tenemos que cargar los suggestions remotos
        Setting s = MyApplication.db.getSettingByKeyName("ShowPublicSuggestions");
        // The setting counts as on only when its stored value is exactly "1"; when no row exists
        // the application default applies.
        loadRemoteSuggestions = s != null ? s.value.equals("1") : MyApplication.SETTING_SUGGESTIONS_LOAD_REMOTE_SUGGESTIONS_DEFAULT;

        //Obtener el filtro mostrar suggestions o incidencias
        Setting sSuggestionType = MyApplication.db.getSettingByKeyName("SuggestionsIncidentsType");
        int suggestions_or_incidents = sSuggestionType != null ? Integer.parseInt(sSuggestionType.value) : MyApplication.SETTING_SUGGESTIONS_OR_INCIDENT_DEFAULT;

        // The search action is shown only when the type setting is 3; when no setting is stored,
        // the application default is compared instead.
        showSuggestionsFilter = (suggestions_or_incidents == 3)  ? true : false;

        rootView = v;
        setHasOptionsMenu(true);

        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {

        if(menu != null){
            // Clearing first keeps items that are already in the menu from appearing twice when
            // this fragment's menu is inflated.
            menu.clear();
        }

        inflater.inflate(R.menu.suggestion_list, menu);

        if(menu != null){
            for(int i = 0; i < menu.size(); i++){
                MenuItem item = menu.getItem(i);
                if(item.getItemId() == R.id.action_search){
                    item.setVisible(showSuggestionsFilter);
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {

            BuscadorSuggestionsFragment nextFrag= new BuscadorSuggestionsFragment();
            if(! is_search) {
                // Opening search from a plain list wipes the static search state kept on
                // BuscadorSuggestionsFragment; when this list already shows search results, that
                // state is left as is.
                BuscadorSuggestionsFragment.types_busqueda = new HashMap<>();
                BuscadorSuggestionsFragment.types_selec = 0;
            }
            // The search screen gets this fragment's own arguments bundle, so the list mode and
            // the search values travel with it.
            nextFrag.setArguments(getArguments());
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, nextFrag, "buscador_suggestions").commitAllowingStateLoss();
        }
        return super.onOptionsItemSelected(item);
    }

    private void downloadData(){
        // Setting the refresh indicator from code does not call the listener, so the sync is
        // started directly; the indicator change is posted so that it still applies when this runs
        // right after the views are bound.
        onRefreshListener.onRefresh();

        swipe_refresh.post(new Runnable() {
            @Override
            public void run() {
                swipe_refresh.setRefreshing(true);
            }
        });
    }

    /**
     * Se carga la lista cada vez que el fragment vuelve al estado RESUME.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up again on each resume, and loadElements rebinds the refresh listener
        // before loading.
        loadElements();
    }

    private void loadElements()
    {
        rv_suggestions = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        rv_suggestions.setBackgroundColor( context.getResources().getColor(R.color.gris_button) );
        rv_suggestions.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_suggestions.setLayoutManager(llm);


        /*Antes de cargar los datos, si se cargan las sugerencias remotas y se ha pedido refrescar,
          se lanza la actualización de datos; si no, se cargan las sugerencias locales.
         */
        if(loadRemoteSuggestions && refresh_menu == 1){
            // refresh_menu is read only in onCreateView, so as long as the arguments carry 1,
            // every resume starts a new sync.
            downloadData();
        }else{
            loadSuggestions();
        }

    }

    private void loadSuggestions()
    {

        ArrayList<Suggestion> suggestions;
        // Search mode filters by the text and sectors from the arguments; both default to "" when
        // absent.
        if(! is_search)
            suggestions = MyApplication.db.getParentSuggestions(onlyMySuggestions);
        else
            suggestions = MyApplication.db.getParentSuggestionsFiltered(onlyMySuggestions, search_text,search_sectors);

        if(suggestions.size() > 0){

            rv_suggestions.setItemAnimator(new FadeInAnimator());
            MySuggestionsAdapter adapter = new MySuggestionsAdapter(context, R.layout.item_list_suggestion, suggestions, mListener);

            // The adapter is wrapped twice so that rows fade in and scale with an overshoot;
            // setFirstOnly limits the animation to the first time each position is shown.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());

            rv_suggestions.setAdapter( scaleAdapter );

            Methods.hideNoInfo(context, rootView);
        }else {
            // Dropping the adapter clears any rows left from an earlier load before the empty
            // message is shown.
            rv_suggestions.setAdapter(null);
            Methods.showNoInfo(context, rootView, 1);
        }
    }

    @Override
    public void clickSuggestion(String id)
    {
        Bundle args;
        if(getArguments() != null){
            // getArguments() returns this fragment's own bundle, so writing id_element and refresh
            // 0 into it changes this fragment's arguments as well.
            args = getArguments();
        }else {
            args = new Bundle();
        }
        args.putString("id_element", id);
        args.putInt("refresh", 0);

        DetailMySuggestionFragment nextFrag= new DetailMySuggestionFragment();
        nextFrag.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, nextFrag, "detail_suggestion").commitAllowingStateLoss();
    }

    @Override
    public void onProgressUpdate(int porcentaje, String accion) {

    }

    @Override
    public void onTaskFinished(String result, String action) {

        // When the app must be updated, results are not counted, so the spinner stays on and only
        // the forced update dialog is shown.
        if (! MyApplication.hayQueActualizarApp) {


            // Each of the two tasks calls back here once; with TOTAL_CALLS at 2, the first call
            // only counts and the second one finishes the refresh.
            count_refresh++;

            try {
                // The result is parsed only to check that it is valid JSON; a null, empty or
                // malformed result marks the whole refresh as failed.
                JSONObject json = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
                refreshModified = false;
            }

            //Una vez llegados todos, se comprueba si se ha actualizado cada uno de los datos correctamente.
            if (count_refresh == TOTAL_CALLS) {

                // Example: suggestions return valid JSON but request states return a non-JSON
                // body; the count reaches 2 with refreshModified false, so no last modified mark
                // is saved and the retry snackbar appears.
                swipe_refresh.setRefreshing(false);

                if(refreshModified){
                    Methods.saveLastModifiedEntity(context, Suggestion.class.getSimpleName());
                }
                else {
                    showSnackBarError();
                }


                //Ahora ver si viene una notificación , para entrar en el detalle del suggestion.
                if ( !TextUtils.isEmpty(notificationId) ) {
                    // notificationId came from the arguments in onCreateView; both goTo methods
                    // clear it so this jump happens only once.
                    Suggestion suggestion = MyApplication.db.getSuggestionById(notificationId);
                    if (suggestion != null) {
                        if (suggestion.parent_id.equals("0")) {
                            //Si la sugerencia padre tiene varios hijos se entra en el detalle del grupo; si no, directamente en el detalle de la sugerencia.
                            ArrayList<Suggestion> properties = MyApplication.db.getChildSuggestions(false, suggestion.id);
                            // A parent with at least two children opens the group view; with zero
                            // or one child it opens its own detail.
                            if (properties != null && properties.size() > 1) {
                                goToSuggestionChildDetail(suggestion.id);
                            } else {
                                goToSuggestionDetail(suggestion.id);
                            }
                        }
                        else{
                            // For a child suggestion, the parent's group view is opened; if the
                            // parent is not stored locally, no navigation happens.
                            Suggestion s = MyApplication.db.getSuggestionById(suggestion.parent_id);
                            if(s != null)
                                goToSuggestionChildDetail(s.id);
                        }
                    }
                }

                // The list reloads even after a navigation call, because the replace transaction
                // is scheduled rather than run at once and this fragment's views still exist.
                loadSuggestions();

            }
        }
        else{
            //Se muestra el diálogo de actualización obligatoria
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }


    private void showSnackBarError(){

        // The snackbar is anchored on the activity's coordinator layout; its retry calls
        // downloadData, which starts a fresh refresh with reset counters.
        Snackbar sb = Snackbar.make((CoordinatorLayout) activity.findViewById(R.id.cl_coordinator), context.getResources().getText(R.string.sb_error), Snackbar.LENGTH_LONG).setAction(
                     context.getResources().getText(R.string.reintentar),
                     new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                                    downloadData();
                         }
                     }
             );

        View sbView = sb.getView();
        sbView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        // snackbar_text and snackbar_action are the design library's own view ids, restyled here
        // with the app's colors and fonts.
        TextView tvSb = sbView.findViewById(android.support.design.R.id.snackbar_text);
        tvSb.setTextColor(context.getResources().getColor(R.color.textColorPrimary));
        tvSb.setTypeface(MyApplication.font_light);

        TextView tvSbAction = sbView.findViewById(android.support.design.R.id.snackbar_action);
        tvSbAction.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
        tvSbAction.setTypeface(MyApplication.font_regular);

        sb.show();
    }


    /**
     * Navega hacia al detalle de un grupo de suggestions, teniendo que pasarle el id de la sugerencia padre.
     * @param pID id de la sugerencia padre
     */
    private void goToSuggestionChildDetail(String pID) {
        // Assumes the fragment has arguments; the same bundle is handed to the group view with the
        // parent id and back target added.
        Bundle args = getArguments();
        notificationId = null;
        args.putString("suggestion_id",  pID);
        args.putString("fragment_back",  "detail_suggestion");

        DetailChildSuggestionsFragment nextFrag= new DetailChildSuggestionsFragment();
        nextFrag.setArguments(args);

        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, nextFrag, "detail_child_suggestion").commitAllowingStateLoss();
    }

    /**
     * Navega hacia al detalle de la sugerencia.
     * @param pId id de la sugerencia
     */
    private void goToSuggestionDetail(String pId) {
        Bundle args = getArguments();
        // As in goToSuggestionChildDetail, clearing notificationId keeps a later refresh from
        // opening the same target again, and the shared arguments bundle is passed on.
        notificationId = null;
        args.putString("id_element", pId);

        DetailMySuggestionFragment nextFrag= new DetailMySuggestionFragment();
        nextFrag.setArguments(args);

        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, nextFrag, "detail_suggestion").commitAllowingStateLoss();
    }

    private void donwloadSuggestions(){

        // Resetting before the tasks start means each refresh counts from 0 and begins in the
        // success state.
        count_refresh = 0;
        refreshModified = true;

        // Both tasks report to this fragment; their action strings differ, but onTaskFinished only
        // counts the results and does not tell them apart.
        DataSynchronization mDataAsync = new DataSynchronization((MyApplication) activity.getApplicationContext(), this, "get_suggestions");
        mDataAsync.getSuggestions();

        mDataAsync = new DataSynchronization((MyApplication) activity.getApplicationContext(), this, "get_request_states");
        mDataAsync.getRequestStates();
    }


    @Override
    public void onRefresh() {
          donwloadSuggestions();
    }

}
