/*
 * Shows the user's stored cards in a swipe-to-refresh list and runs the actions offered on each
 * card: open, activate, favorite and unlink. A refresh starts UpdateDataTask, which sends
 * LogroDeporteRequest calls. Each reply comes back through onTaskFinished with a tag naming the
 * request, and onTaskFinished chooses the next step from that tag, counts replies and calls
 * onTaskCompleted, which rebuilds the list from the database. The fields card_number and
 * progressDialog carry the selected card and its open spinner from the request that starts an
 * action to the reply that ends it, so one card action is expected to be pending at a time. The
 * fragment arguments "refresh", "is_login", "show_list" and "tarjeta_add" decide whether a network
 * refresh runs, which cards are listed and which menu items appear.
 */
package com.norrato.smartappcity.tarjeta_virtual.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.front.listener.OnToolipLoaded;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.tarjeta_virtual.adapters.TarjetasListAdapter;
import com.norrato.smartappcity.tarjeta_virtual.listeners.TarjetasListListener;
import com.norrato.smartappcity.tarjeta_virtual.models.LogroUser;
import com.norrato.smartappcity.tarjeta_virtual.tasks.LogroDeporteRequest;

import java.util.ArrayList;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class TarjetasListFragment extends Fragment implements TarjetasListListener, TaskProgressEvents, OnAsyncTaskListener,SwipeRefreshLayout.OnRefreshListener,
OnToolipLoaded{
    /**
     * These listener fields all point back to this fragment once onCreate has run, and they are
     * what the requests and the refresh layout are given. Replies and swipe gestures therefore
     * always land in this instance's methods.
     */
    TaskProgressEvents mListenerProgress;
    OnAsyncTaskListener mListenerRefresh;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    TarjetasListListener mListener;
    MyApplication app;
    /**
     * Taken from the "refresh" argument, defaulting to 1. With 1, loadElements starts a network
     * refresh on every resume; any other value only reads the local database.
     */
    int refresh_menu;
    Context context;
    View rootView;
    AppCompatActivity activity;
    RecyclerView rv_tarjetas;

    MenuItem menuList;
    MenuItem menuAdd;

    ScaleInAnimationAdapter scaleAdapter;
    SwipeRefreshLayout swipe_refresh;

    /**
     * Reset to zero by the UpdateDataTask constructor before any request goes out, so counts from
     * an earlier refresh never leak into a new one.
     */
    private  int count_refresh = 0;
    private  int count_check_card = 0;
    /**
     * The stored-credentials path in UpdateDataTask sends exactly one login request, so the first
     * uncounted reply is enough to finish the refresh.
     */
    final int TOTAL_REFRESH = 1;
    /**
     * Set by UpdateDataTask to the number of active cards it is about to check; onTaskFinished
     * compares count_check_card against it.
     */
    int TOTAL_CHECK_CARD = 0;

    /**
     * Shared by the click, activate and deactivate flows. Each flow replaces it with a new
     * non-cancelable dialog, and onTaskFinished or loadCardData dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * isLogin lists every stored card, showList lists only active ones, and with neither set
     * loadTarjetas lists the inactive ones. addTarjeta makes onTaskCompleted check whether any
     * inactive card is left to add.
     */
    private boolean isLogin = false;
    private boolean showList = false;
    private boolean addTarjeta = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        app=(MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
        mListenerRefresh=this;
        mListenerProgress=this;
        onRefreshListener=this;
        mListenerRefresh=this;
        mListener=this;
        MyApplication.customDialog = new Dialog(activity);
        MyApplication.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.customDialog.setContentView(R.layout.dialog_download_info);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static field stops it from keeping a dialog built on this fragment's
        // activity after the fragment is gone.
        MyApplication.customDialog = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the fragment_bus_stops layout; loadElements expects its rv_bus_stops and
        // swipe_refresh views.
        View rootView = inflater.inflate(R.layout.fragment_bus_stops, container, false);
        Bundle bundle = getArguments();
        if(bundle!=null){
            // Arguments are read here, before onResume calls loadElements, so the flags are set by
            // the time the list and the menu are built.
            refresh_menu = bundle.getInt("refresh",1);
            isLogin = bundle.getBoolean("is_login",false);
            showList = bundle.getBoolean("show_list",false);
            addTarjeta = bundle.getBoolean("tarjeta_add",false);
        }
        this.rootView = rootView;
        // The options menu appears only in the all-cards or active-cards mode; the inactive-card
        // list gets no menu.
        this.setHasOptionsMenu(isLogin||showList);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items contributed by the activity or other fragments out of this
        // screen's menu.
        if(menu!=null)
            menu.clear();
        inflater.inflate(R.menu.tarjeta_logro,menu);
        menuList = menu.findItem(R.id.action_list);
        menuAdd = menu.findItem(R.id.action_add);
        // In login mode the add item is hidden and the list item becomes an info button. Otherwise
        // the list item is hidden and add shows only when the first active card has its family
        // flag set; an empty list hides it.
        if(isLogin){
            menuAdd.setVisible(false);
            menuList.setIcon(context.getResources().getDrawable(R.drawable.ic_info));
        }
        else{
            try{
                ArrayList<LogroUser> users = MyApplication.db.getLogroUsersActive();
                menuAdd.setVisible(users.size()>0&&users.get(0)!=null&&users.get(0).family);
                menuList.setVisible(false);
            }catch (Exception e){
                // If the first query throws, the database helper is fetched again and the same
                // query is tried once more; a second failure propagates.
                MyApplication.db = DatabaseHelper.getHelper(context);
                ArrayList<LogroUser> users = MyApplication.db.getLogroUsersActive();
                menuAdd.setVisible(users.size()>0&&users.get(0)!=null&&users.get(0).family);
                menuList.setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu,inflater) ;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(MyApplication.customDialog!=null && MyApplication.customDialog.isShowing())
            MyApplication.customDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_list) {
            MyApplication.showDialogInfoTarjeta(activity);
        }
        else if (id == R.id.action_add) {
            MyApplication.TAG_ACTIVE_FRAGMENT = "tarjeta_logro_login_user";
            Bundle args = new Bundle();
            args.putString("tarjeta_type_login", "user");
            args.putBoolean("tarjeta_is_add_user", true);
            TarjetaLoginUserFragment tarjetaLoginUserFragment = new TarjetaLoginUserFragment();
            tarjetaLoginUserFragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, tarjetaLoginUserFragment, "tarjeta_logro_login_user").commitAllowingStateLoss();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        Methods.sendStatistics("ListaTarjetasLogroDeporte",null);
        // Runs on every resume, so the list is rebuilt, and refreshed when refresh_menu is 1, each
        // time the user comes back to this screen.
        loadElements();
    }

    /**
     * Binds the recycler view and the refresh layout from rootView. When refresh_menu is 1 it
     * starts a refresh through the listener and posts setRefreshing(true), which shows the spinner
     * once the layout has been laid out. Otherwise it only fills the list from the database.
     */
    private void loadElements(){
        rv_tarjetas = (RecyclerView) rootView.findViewById(R.id.rv_bus_stops);
        rv_tarjetas.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
        rv_tarjetas.setHasFixedSize(true);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getActivity());
        horizontalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_tarjetas.setLayoutManager(horizontalLayoutManager);
        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);
        if(refresh_menu==1) {
            onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        }
        else
            loadTarjetas();
    }

    /**
     * Does nothing with the list when checkConnectionTarjetaLogro reports no connection, and sends
     * the user back through getBundleFragmentBack instead. For example, with isLogin false and
     * showList true it lists getLogroUsersActive().
     */
    private void loadTarjetas(){
        boolean isConnected = MyApplication.checkConnectionTarjetaLogro(context,(MainActivity)activity);
        if(isConnected) {
            ArrayList<LogroUser> tarjetas = isLogin?MyApplication.db.getLogroUsers():
                    (showList?
                            MyApplication.db.getLogroUsersActive():
                            MyApplication.db.getLogroUsersInactive());
            if (tarjetas.size() > 0) {
                Methods.hideNoInfo(context,rootView);
                // The card adapter is wrapped in an alpha adapter and then a scale adapter.
                // scaleAdapter is kept as a field because the favorite actions call
                // notifyDataSetChanged on it to redraw the rows.
                rv_tarjetas.setItemAnimator(new FadeInAnimator());
                TarjetasListAdapter adapter = new TarjetasListAdapter(context, R.layout.item_list_tarjeta_logro, tarjetas, mListener,this);
                AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(adapter);
                scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
                // Animates each row only the first time it appears, not every time it is scrolled
                // back into view.
                scaleAdapter.setFirstOnly(true);
                scaleAdapter.setInterpolator(new OvershootInterpolator());
                rv_tarjetas.setAdapter(scaleAdapter);
            }
            else {
                // Removing the adapter clears rows left from an earlier load before the
                // empty-state view is shown.
                rv_tarjetas.setAdapter(null);
                Methods.showNoInfo(context,rootView, 1);
            }
        }
        else {
            MyApplication.getBundleFragmentBack(null,(MainActivity) activity,context);
        }
    }

    @Override
    public void onRefresh()
    {
        new UpdateDataTask().execute();
    }

    /**
     * The parameter receives the card's PIN from clickActionCard; the card itself is taken from
     * the card_number field. The reply, tagged "tarjeta_activate", chains into a subscriber login,
     * and the spinner opened here stays up until loadCardData closes it.
     */
    private void activateCard(String card_number){
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.activating_card));
        progressDialog.show();
        new LogroDeporteRequest(app, mListenerRefresh, "tarjeta_activate")
                .activate(this.card_number,card_number);
    }

    /**
     * Runs after the click-login reply has been handled and the list reloaded, and decides from
     * the stored state of the selected card. An active card registered to this device opens its
     * data and one active elsewhere offers the portal. An inactive card is activated with its PIN,
     * or an empty string when the PIN is null. A locked card shows an error and a null state shows
     * the inactive message. Any other state string does nothing.
     */
    private void clickActionCard(){
        LogroUser tarjeta = MyApplication.db.getLogroUser(card_number);
        if(tarjeta!=null){
            String state = tarjeta.state;
            String pin = tarjeta.pin!=null?tarjeta.pin:"";
            if(state!=null){
                switch (state){
                    case "active":
                        if(tarjeta.uuid!=null&&tarjeta.uuid.equalsIgnoreCase(MyApplication.TARJETA_UUID))
                            loadCardData(card_number);
                        else
                            loadDialogActiveCard(context.getResources().getString(R.string.tarjeta_active_other));
                        break;
                    case "inactive":
                        activateCard(pin);
                        break;
                    case "locked" :
                        loadDialogError(context.getResources().getString(R.string.tarjeta_bloqueada));
                        break;
                }
            }
            else{
                loadDialogActiveCard(context.getResources().getString(R.string.tarjeta_inactiva));
            }
        }
    }

    /**
     * The card targeted by the pending click, activate or deactivate request. An empty string
     * means none is pending, and onTaskFinished uses a non-empty value to route replies with other
     * tags to its card-login branch.
     */
    private String card_number = "";
    @Override
    public void clickTarjeta(String card_number) {
        this.card_number = card_number;
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.card_list_checking_cards));
        progressDialog.show();
        LogroUser tarjeta = MyApplication.db.getLogroUser(card_number);
        new LogroDeporteRequest(app, mListenerRefresh, "tarjeta_login_click_card")
                .loginSuscriber(tarjeta.number,tarjeta.birthdate);
    }

    /**
     * Single-button message dialog. It is shown only while the activity is alive and not
     * finishing, because showing a dialog on a finishing activity can throw.
     */
    private void loadDialogError(String message){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_info);
        Methods.styleHeaderDialog(context,dialog);
        Button btn_aceptar = (Button)dialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publica = (TextView)dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(message);
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (activity != null && !activity.isFinishing())
        {
            dialog.show();
        }
    }

    /**
     * Two-button dialog whose accept button closes it and opens the web portal; the cancel button
     * only closes it.
     */
    private void loadDialogActiveCard(String message){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(context,dialog);
        Button btn_aceptar = (Button)dialog.findViewById(R.id.btn_aceptar);
        btn_aceptar.setText(R.string.ir_portal);
        Button btn_cancelar = (Button)dialog.findViewById(R.id.btn_cancelar);
        btn_cancelar.setText(R.string.ahora_no);
        TextView tv_mensaje_publica = (TextView)dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(message);
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                goToPortal();
            }
        });
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (activity != null && !activity.isFinishing())
        {
            dialog.show();
        }
    }

    /**
     * The portal address comes from the stored setting "LogDepURLLogin" and opens in whatever app
     * handles ACTION_VIEW. Any exception, for example no app able to open it, is logged and shown
     * as a snackbar.
     */
    private void goToPortal(){
        String url = MyApplication.db.getUrlSettings("LogDepURLLogin");
        try {
            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            activity.startActivity(viewIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Methods.showSnackInfo(activity,activity.getString(R.string.sb_error));
        }
    }

    /**
     * Reuses this fragment's own argument bundle when there is one, so its flags travel to the
     * activation-code screen together with the card number, name and PIN; the bundle is changed in
     * place.
     */
    private void loadActivationCodeFragment(String card_name,String card_number,String pin){
        MyApplication.TAG_ACTIVE_FRAGMENT = "tarjeta_logro_activation_code";
        Bundle args = getArguments();
        if(args==null)
            args = new Bundle();
        args.putString("tarjeta_number", card_number);
        args.putString("tarjeta_name", card_name);
        args.putString("tarjeta_pin", pin);
        TarjetaActivationCodeFragment tarjetaActivationCodeFragment = new TarjetaActivationCodeFragment();
        tarjetaActivationCodeFragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, tarjetaActivationCodeFragment, "tarjeta_logro_activation_code").commitAllowingStateLoss();
    }

    /**
     * Opens the card detail pager with refresh 0 and then closes any open spinner; this is where
     * the activation chain ends.
     */
    private void loadCardData(String card_number){
        MyApplication.TAG_ACTIVE_FRAGMENT = "tarjeta_logro_pager";
        Bundle args = new Bundle();
        args.putString("tarjeta_number",card_number);
        args.putInt("refresh",0);
        PagerTarjetasDatosFragment logroDetailPagerFragment = new PagerTarjetasDatosFragment();
        logroDetailPagerFragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, logroDetailPagerFragment,"tarjeta_logro_pager").commitAllowingStateLoss();
        if(progressDialog!=null&&progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void addFavorite(String card_number) {
        DatabaseHelper db = DatabaseHelper.getHelper(context);
        if(db.existeFavorite(card_number, "LogroDeporte")){
            MyApplication.db.deleteFavorite(card_number,"LogroDeporte");
        }
        else{
            if(MyApplication.db.getFavoritesByType("LogroDeporte").size()>0){
                loadDialogHayTarjetaFavorita(card_number);
            }
            else{
                MyApplication.db.deleteAllFavoriteType("LogroDeporte");
                MyApplication.db.addFavorite(card_number,"LogroDeporte");
            }
        }
        // Redraws the rows so the favorite marks match the database straight away; the replace
        // dialog redraws again after the user answers.
        scaleAdapter.notifyDataSetChanged();
    }

    @Override
    public void desvincularTarjeta(final String card_number) {
        this.card_number = card_number;
        loadDialogPassword(card_number);
    }

    /**
     * The dialog has no cancel button. The accept button sends the typed text as is, even when
     * empty, and shows a spinner until the reply arrives.
     */
    private void loadDialogPassword(final String card_number){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_enter_password);
        Methods.styleHeaderDialog(context,dialog);
        Button btn_aceptar = (Button)dialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publica = (TextView)dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(R.string.card_deactivate);
        final EditText et_password = (EditText)dialog.findViewById(R.id.et_password);
        et_password.setTypeface(MyApplication.font_num_regular);
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String password = et_password.getText().toString();
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(context.getString(R.string.card_deactivating));
                progressDialog.show();
                new LogroDeporteRequest(app, mListenerRefresh, "tarjeta_deactivate")
                        .deactivate(card_number,password);
            }
        });
        if (activity != null && !activity.isFinishing())
        {
            dialog.show();
        }
    }

    /**
     * Confirmation dialog for replacing the existing favorite. Only "yes" changes the database;
     * "no" just closes it.
     */
    private void loadDialogHayTarjetaFavorita(final String card_number){
        String message = context.getString(R.string.card_already_favorite);
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(context,dialog);
        Button btn_aceptar = (Button)dialog.findViewById(R.id.btn_aceptar);
        btn_aceptar.setText(R.string.si);
        Button btn_cancelar = (Button)dialog.findViewById(R.id.btn_cancelar);
        btn_cancelar.setText(R.string.no);
        TextView tv_mensaje_publica = (TextView)dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(message);
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyApplication.db.deleteAllFavoriteType("LogroDeporte");
                MyApplication.db.addFavorite(card_number,"LogroDeporte");
                scaleAdapter.notifyDataSetChanged();
            }
        });
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if (activity != null && !activity.isFinishing())
        {
            dialog.show();
        }
    }

    /**
     * Tagged "tarjeta_login", a tag onTaskFinished has no branch for. With no card selected its
     * reply is counted by count_refresh, which finishes the refresh.
     */
    private void loginUser(String user,String password){
        new LogroDeporteRequest(app, mListenerRefresh, "tarjeta_login")
                .loginUser(user,password);
    }
    /**
     * Each reply tagged "tarjeta_check_card" increments count_check_card in onTaskFinished.
     */
    private void loginSuscriber(String card_number,String id){
        new LogroDeporteRequest(app, mListenerRefresh, "tarjeta_check_card")
                .loginSuscriber(card_number,id);
    }
    /**
     * Sends the same request with the same tag as loginSuscriber.
     */
    private void loginSuscriberCheck(String card_number,String id){
        new LogroDeporteRequest(app, mListenerRefresh, "tarjeta_check_card")
                .loginSuscriber(card_number,id);
    }

    @Override
    public void onTaskFinished(String response, String nameFunction) {
        try{
            // The progress dialog stays open for "tarjeta_activate" and "tarjeta_login_activate"
            // because activation chains two requests: activate, then a fresh subscriber login.
            // Only loadCardData, at the end of that chain, or a forced update dismisses it.
            if(progressDialog!=null&&progressDialog.isShowing()&&(!nameFunction.equalsIgnoreCase("tarjeta_login_activate")&&
                    !nameFunction.equalsIgnoreCase("tarjeta_activate")))
                progressDialog.dismiss();
        }catch (Exception e){e.printStackTrace();}
        // When an app update is required, no reply is handled: the spinner is closed and the
        // forced-update dialog shown instead.
        if(!MyApplication.hayQueActualizarApp) {
            // UpdateDataTask sends one "tarjeta_check_card" request per active card. Completion
            // fires once the count reaches the number sent: with 3 active cards it fires on the
            // third reply, whatever order they arrive in.
            if (nameFunction.equalsIgnoreCase("tarjeta_check_card")) {
                count_check_card++;
                if (count_check_card == TOTAL_CHECK_CARD) {
                    mListenerProgress.onTaskCompleted();
                }
            }
            else if (nameFunction.equalsIgnoreCase("tarjeta_deactivate")) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Success only when the key is present, not null and true; a missing or null
                    // value counts as failure.
                    boolean success = json.has("success") && !json.isNull("success") && json.getBoolean("success");
                    if (success) {
                        // After deactivation the inactive records are purged. With no active card
                        // left the user goes back to the login type screen. Otherwise the pager
                        // opens on the first remaining active card with refresh 1.
                        MyApplication.db.deactiveLogroUser(card_number);
                        MyApplication.db.deleteLogroUserInactive();
                        boolean hayTarjetasActivas = MyApplication.db.getNumLogroUsersActive() > 0;
                        if (!hayTarjetasActivas){
                            MyApplication.db.deleteLogroUserInactive();
                            MyApplication.TAG_ACTIVE_FRAGMENT="tarjeta_logro_type_login";
                            TarjetaLoginTypeFragment tarjetaFragment = new TarjetaLoginTypeFragment();
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, tarjetaFragment,"tarjeta_logro_type_login").commitAllowingStateLoss();
                        }
                        else{
                            MyApplication.TAG_ACTIVE_FRAGMENT="tarjeta_logro_pager";
                            LogroUser user = MyApplication.db.getLogroUsersActive().get(0);
                            Bundle args = new Bundle();
                            args.putInt("refresh", 1);
                            args.putString("tarjeta_number",user.number);
                            PagerTarjetasDatosFragment logroDetailPagerFragment = new PagerTarjetasDatosFragment();
                            logroDetailPagerFragment.setArguments(args);
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, logroDetailPagerFragment,"tarjeta_logro_pager").commitAllowingStateLoss();
                        }
                        loadTarjetas();
                    } else {
                        // Uses the server's "error" text when there is one and falls back to the
                        // generic activation error message.
                        String error_message = json.has("error") && !json.isNull("error") ? json.getString("error"): context.getString(R.string.card_activation_error);
                        loadDialogError(error_message);
                        Log.e("Error",error_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDialogError(context.getString(R.string.card_activation_error));
                }
                finally {
                    // Clears the selection whatever the outcome, including a parse failure, so
                    // later replies are not routed to this card.
                    card_number = "";
                }
            }
            else if(nameFunction.equalsIgnoreCase("tarjeta_login_click_card")){
                // The list is reloaded before clickActionCard so the decision and the visible rows
                // both use the data after the login.
                loadTarjetas();
                clickActionCard();
                // clickActionCard leaves a spinner showing only when it has started activateCard.
                // The selection is kept in that case because the activate reply still needs it,
                // and cleared in every other case.
                if(progressDialog==null||!progressDialog.isShowing())
                    card_number = "";
            }
            else if(nameFunction.equalsIgnoreCase("tarjeta_login_activate")){
                // Last step of the activation chain; loadCardData closes the spinner that was kept
                // open through the chain.
                loadCardData(card_number);
            }
            else if(nameFunction.equalsIgnoreCase("tarjeta_activate")){
                // Reads the card that was just activated and logs it in again with its number and
                // birthdate, tagged "tarjeta_login_activate", keeping the spinner open.
                LogroUser tarjeta = MyApplication.db.getLogroUser(card_number);
                new LogroDeporteRequest(app, mListenerRefresh, "tarjeta_login_activate")
                        .loginSuscriber(tarjeta.number,tarjeta.birthdate);
            }
            else if(!card_number.equalsIgnoreCase("")) {
                try {
                    JSONObject json = new JSONObject(response);
                    boolean success = json.has("success") && !json.isNull("success") && json.getBoolean("success");
                    if (success) {
                        LogroUser tarjeta = MyApplication.db.getLogroUser(card_number);
                        loadTarjetas();
                        if(tarjeta!=null){
                            String state = tarjeta.state;
                            if(state==null)
                                loadDialogActiveCard(context.getResources().getString(R.string.tarjeta_inactiva));
                            else if(state!=null) {
                                switch (state){
                                    case "active":
                                        if(tarjeta.uuid!=null&&tarjeta.uuid.equalsIgnoreCase(MyApplication.TARJETA_UUID))
                                            loadCardData(card_number);
                                        else
                                            loadDialogActiveCard(context.getResources().getString(R.string.tarjeta_active_other));
                                        break;
                                    case "inactive":
                                        String pin = tarjeta.pin;
                                        String nombre = tarjeta.name+" "+tarjeta.surnames;
                                        // The full name is lowercased and then only its first
                                        // letter is capitalized: "AB" and "CD EF" become "Ab cd
                                        // ef".
                                        nombre = StringUtils.capitalize(nombre.toLowerCase(Locale.getDefault()));
                                        loadActivationCodeFragment(nombre,card_number,pin);
                                        break;
                                    case "locked" :
                                        loadDialogError(context.getResources().getString(R.string.tarjeta_bloqueada));
                                        break;
                                }
                            }
                            else{
                                loadDialogActiveCard(context.getResources().getString(R.string.tarjeta_inactiva));
                            }
                        }
                    } else {
                        String error_message = json.has("error") && !json.isNull("error") ? json.getString("error"): context.getString(R.string.card_activation_error);
                        loadDialogError(error_message);
                        Log.e("Error",error_message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    loadDialogError(context.getString(R.string.card_activation_error));
                }
                finally {
                    card_number = "";
                }
            }
            else {
                // With TOTAL_REFRESH at 1, the first reply that reaches this branch completes the
                // refresh.
                count_refresh++;
                if (count_refresh == TOTAL_REFRESH) {
                    mListenerProgress.onTaskCompleted();
                }
            }
        }
        else{
            if(progressDialog!=null&&progressDialog.isShowing())
                progressDialog.dismiss();
            MyApplication.showDialogForcedUpdateApp(activity,context);
        }
    }

    @Override
    public void onProgressUpdate(int percent, String nameFunction) {

    }

    @Override
    public void onTaskCompleted() {
        swipe_refresh.setRefreshing(false);
        Log.e("ontaskcompleted",""+count_refresh);
        if(addTarjeta&&MyApplication.db.getNumLogroUsersInactive()==0){
            loadDialogNoMasTarjetas();
        }
        else{
            loadTarjetas();
        }
    }

    @Override
    public void onTooltipLoaded() {

    }
    /**
     * Pressing accept switches the screen to the active-card list, turns the options menu on and
     * reloads the list in place.
     */
    private void loadDialogNoMasTarjetas(){
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_info);
        Methods.styleHeaderDialog(context,dialog);
        Button btn_aceptar = (Button)dialog.findViewById(R.id.btn_aceptar);
        String message = context.getResources().getString(R.string.tarjeta_all_active);
        TextView tv_mensaje_publica = (TextView)dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(message);
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showList = true;
                TarjetasListFragment.this.setHasOptionsMenu(true);
                loadTarjetas();
            }
        });
        if (activity != null && !activity.isFinishing())
        {
            dialog.show();
        }
    }

    /**
     * Background task that refreshes the card data, either by checking every
     * active card or by logging the stored user in again
     * */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        /**
         * Snapshot of the active cards taken when the task is built; it stays empty in the
         * stored-credentials mode.
         */
        private ArrayList<LogroUser> users;
        /**
         * Runs on the thread that creates the task, before execute, so the counters are reset and
         * TOTAL_CHECK_CARD is set before any reply can arrive. With three active cards,
         * TOTAL_CHECK_CARD becomes 3.
         */
        public UpdateDataTask(){
            count_refresh = 0;
            count_check_card = 0;
            users = new ArrayList<>();
            if(!isLogin&&showList) {
                users = MyApplication.db.getLogroUsersActive();
                TOTAL_CHECK_CARD = users.size();
            }
        }
        @Override
        protected String doInBackground(Void... args) {
            if(!isLogin&&showList) {
                for(LogroUser user:users){
                    loginSuscriber(user.number,user.birthdate);
                }
            }
            else {
                SharedPreferences sharedPreferences = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                String user = sharedPreferences.getString("preferences_tarjeta_user", "");
                String password = sharedPreferences.getString("preferences_tarjeta_password", "");
                sharedPreferences.getString("preferences_tarjeta_login_type", "");
                loginUser(user,password);
            }
            return null;
        }

        /**
         * This method is called when the background task is finished
         * @param message
         */
        @Override
        protected void onPostExecute(String message) {
            // Nothing is done here, since onTaskFinished and onTaskCompleted finish the refresh
            // once all replies are counted.
            super.onPostExecute(message);

        }
    }
}
