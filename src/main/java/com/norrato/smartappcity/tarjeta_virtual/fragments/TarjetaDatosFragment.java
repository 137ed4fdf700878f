/*
 * Shows one stored virtual card with a front face (photo, role, name, QR code and an expiry
 * countdown) and a back face (card details, info text and an unlink button), and flips between
 * them with animator sets. Each onResume either sends the user to the card list when no card
 * number was given, or binds the views and, when the refresh flag is 1, starts UpdateDataTask,
 * which logs in through LogroDeporteRequest with the card's number and birthdate. Replies come
 * back to onTaskFinished. A refresh reply is counted, and then onTaskCompleted reloads the card
 * from the local database through loadData. An unlink reply swaps in the next screen. The fields
 * user, timer, target and es_favorita are shared between these callbacks, the click listeners and
 * the countdown.
 */
package com.norrato.smartappcity.tarjeta_virtual.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.general.views.CircleTransformation;
import com.norrato.smartappcity.tarjeta_virtual.models.LogroUser;
import com.norrato.smartappcity.tarjeta_virtual.tasks.LogroDeporteRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Acts as its own swipe-refresh listener, task-progress listener and async-task listener. The
 * three listener fields below point back at this instance, so request objects and the refresh
 * overlay call into this same fragment.
 */
public class TarjetaDatosFragment extends Fragment implements TaskProgressEvents, OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener {

    MyApplication app;
    private Context context;
    private AppCompatActivity activity;
    TaskProgressEvents mListenerProgress;
    OnAsyncTaskListener mListenerRefresh;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    /**
     * Tooltip prompt now on screen, or null. The tooltip loaders set it, and a dismissal or
     * canDestroyTooltip clears it.
     */
    private MaterialTapTargetPrompt target;
    private SwipeRefreshLayout swipe_refresh;
    private ImageView iv_favorito,iv_foto,iv_codigo_tarjeta,iv_refresh_code;
    private LinearLayout ll_tarjeta,ll_tarjeta_back;
    private RelativeLayout rl_favorito,rl_info,rl_code,rl_refresh_code,rl_info_back;
    private ProgressBar pb_refresh_code;
    private TextView tv_date,tv_abonado,tv_nombre,tv_num_abonado_back,tv_title_info,tv_info,tv_time,tv_abonado_back,tv_name_back,tv_etiq_info,tv_etiq_num_abonado_back,tv_etiq_name_back,tv_refresh_code;
    private ScrollView scroll_info;
    private Button btn_desvincular;
    private View rootView;
    /**
     * Kept so that a later loadElementsBack call can unregister the previous listener before it
     * adds a new one.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;
    /**
     * Card number taken from the arguments. An empty value makes onResume redirect to the card
     * list instead of showing a card.
     */
    String card_number = "";
    private AnimatorSet mSetRightOut,mSetLeftIn;
    /**
     * True while the back face is showing. flipCard reads it to choose the animation targets and
     * then toggles it.
     */
    private boolean mIsBackVisible = false;
    /**
     * Card row loaded from the local database by card_number. onRefresh, loadData and
     * UpdateDataTask reload it, and the click listeners read its number.
     */
    LogroUser user;
    /**
     * Mirrors whether this card is stored as the favorite of type "LogroDeporte". It drives the
     * star tint and decides which branch a tap on the star takes.
     */
    boolean es_favorita = false;
    /**
     * When 1, loadElements starts a server refresh; any other value loads straight from the
     * database. onTaskFinished sets it back to 1 after each refresh reply.
     */
    int refresh_menu = 1;
    Timer timer;
    ProgressDialog pd;
    /**
     * Login replies received in the current refresh round. Each new UpdateDataTask resets it to 0,
     * and onTaskFinished compares it with TOTAL_REFRESH.
     */
    int count_refresh = 0;
    final int TOTAL_REFRESH = 1;
    /**
     * Milliseconds left until expirate, recomputed on every countdown tick.
     */
    long time = 0;
    /**
     * Expiry date string of the loaded card, handed to Methods.getMillisecondsDifference on every
     * tick.
     */
    private String expirate;

    /**
     * Caches the application context, the activity and the application object, and points the
     * listener fields at this fragment. It also prepares the shared static
     * MyApplication.customDialog with the download-info layout and no title bar; onDestroy sets
     * that static back to null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /* Contexto */
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) getActivity().getApplication();
        onRefreshListener = this;
        mListenerRefresh = this;
        mListenerProgress = this;

        MyApplication.customDialog = new Dialog(activity);
        MyApplication.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.customDialog.setContentView(R.layout.dialog_download_info);
    }

    /**
     * Builds the fragment with the card number and refresh=1, so its first onResume runs a server
     * refresh before the card data is shown.
     */
    public static TarjetaDatosFragment newInstance(String tarjeta_number) {
        TarjetaDatosFragment fragment = new TarjetaDatosFragment();
        Bundle args = new Bundle();
        args.putString("tarjeta_number", tarjeta_number);
        args.putInt("refresh", 1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only inflates the layout and reads the arguments, defaulting to an empty card number and
     * refresh 1. View lookup is left to loadElements, which runs from onResume and uses the stored
     * rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tarjeta_datos, container, false);
        Bundle arguments = getArguments();
        if(arguments != null) {
            card_number = arguments.getString("tarjeta_number", "");
            refresh_menu = arguments.getInt("refresh",1);
        }
        rootView = view;
        return view;
    }

    /**
     * Runs on every return to the foreground, so binding and refreshing repeat each time. With no
     * card number it replaces the container with TarjetasListFragment (tag "tarjeta_logro_list",
     * refresh 1, show_list true); otherwise it calls loadElements.
     */
    @Override
    public void onResume() {
        super.onResume();
        onRefreshListener = this;
        mListenerRefresh = this;
        mListenerProgress = this;
        Log.e("Onresume", "onresume"+card_number);
        if(card_number.equalsIgnoreCase("")){
            Bundle args = new Bundle();
            args.putInt("refresh", 1);
            args.putString("tarjeta_number", card_number);
            args.putBoolean("show_list", true);
            TarjetasListFragment fragment = new TarjetasListFragment();
            fragment.setArguments(args);
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "tarjeta_logro_list").commitAllowingStateLoss();
        }else{
            loadElements();
        }

    }

    /* ----------------------- METODOS FUNCIONALIDAD ------------------- */

    private void loadElements(){
        // Looks up and styles the front-face views, sizes them from the screen height, and wires
        // the swipe refresh and both flip buttons. It then either starts a refresh or loads from
        // the database, depending on refresh_menu.
        scroll_info = (ScrollView) rootView.findViewById(R.id.scroll_info);
        tv_date = (TextView) rootView.findViewById(R.id.tv_date);
        tv_date.setTypeface(MyApplication.font_num_regular);
        tv_abonado = (TextView) rootView.findViewById(R.id.tv_abonado);
        tv_nombre = (TextView) rootView.findViewById(R.id.tv_nombre);
        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        tv_abonado.setTypeface(MyApplication.font_regular);
        tv_nombre.setTypeface(MyApplication.font_regular);
        tv_time.setTypeface(MyApplication.font_regular);
        iv_favorito = (ImageView) rootView.findViewById(R.id.iv_favorito);
        iv_foto = (ImageView) rootView.findViewById(R.id.iv_foto);
        iv_codigo_tarjeta = (ImageView) rootView.findViewById(R.id.iv_codigo_tarjeta);
        rl_code = (RelativeLayout) rootView.findViewById(R.id.rl_code);
        rl_refresh_code = (RelativeLayout) rootView.findViewById(R.id.rl_refresh_code);
        iv_refresh_code = (ImageView) rootView.findViewById(R.id.iv_refresh_code);
        pb_refresh_code = (ProgressBar) rootView.findViewById(R.id.pb_refresh_code);
        tv_refresh_code = (TextView) rootView.findViewById(R.id.tv_refresh_code);
        tv_refresh_code.setTypeface(MyApplication.font_regular);

        // Starting state: the refresh icon is ready but the whole refresh overlay is hidden, so
        // only the QR code shows until the countdown reaches zero.
        iv_refresh_code.setVisibility(View.VISIBLE);
        rl_refresh_code.setVisibility(View.GONE);
        pb_refresh_code.setVisibility(View.GONE);
        tv_refresh_code.setVisibility(View.GONE);

        rl_favorito = (RelativeLayout) rootView.findViewById(R.id.rl_favorito);
        rl_info = (RelativeLayout) rootView.findViewById(R.id.rl_info);
        ll_tarjeta = (LinearLayout) rootView.findViewById(R.id.ll_tarjeta);
        ll_tarjeta_back = (LinearLayout) rootView.findViewById(R.id.ll_tarjeta_back);

        // Sizes come from a third of the screen height, and h/3 is integer division done before
        // widening to double. For example, h=1920 gives alto=640. The photo is then 371×371
        // (640×0.58=371.2, truncated), and the QR image, code box and refresh overlay are 704×704
        // (640×1.1).
        int h = context.getResources().getDisplayMetrics().heightPixels;
        double alto = h/3;
        iv_foto.getLayoutParams().width = new Double(alto*0.58).intValue();
        iv_foto.getLayoutParams().height = new Double(alto*0.58).intValue();

        iv_codigo_tarjeta.getLayoutParams().width = new Double(alto*1.1).intValue();
        iv_codigo_tarjeta.getLayoutParams().height = new Double(alto*1.1).intValue();

        rl_code.getLayoutParams().width = new Double(alto*1.1).intValue();
        rl_code.getLayoutParams().height = new Double(alto*1.1).intValue();

        rl_refresh_code.getLayoutParams().width = new Double(alto*1.1).intValue();
        rl_refresh_code.getLayoutParams().height = new Double(alto*1.1).intValue();

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        /* Cargamos trasera */
        loadElementsBack();

        // Distancia de cámara para la rotación
        changeCameraDistance();
        // Both faces' info buttons call flipCard, which makes them unclickable while the rotation
        // plays.
        rl_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });
        rl_info_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipCard();
            }
        });

        // For a refresh, onRefresh starts UpdateDataTask at once, and a posted Runnable shows the
        // spinner. The card is drawn later, by onTaskCompleted, after the login reply arrives.
        // Otherwise loadData draws the stored card right away.
        if (refresh_menu == 1) {
            onRefreshListener.onRefresh();
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
        }else{
            loadData();
        }
    }

    /**
     * Looks up and styles the back-face views, ties the swipe gesture to the info scroll position,
     * fills the info texts from stored settings and hooks the unlink button to the password
     * dialog. It relies on swipe_refresh already being assigned by loadElements.
     */
    private void loadElementsBack(){
        tv_abonado_back = (TextView) rootView.findViewById(R.id.tv_abonado_back);
        tv_etiq_name_back = (TextView) rootView.findViewById(R.id.tv_etiq_name_back);
        tv_name_back = (TextView) rootView.findViewById(R.id.tv_name_back);
        tv_etiq_num_abonado_back = (TextView) rootView.findViewById(R.id.tv_etiq_num_abonado_back);
        tv_num_abonado_back = (TextView) rootView.findViewById(R.id.tv_num_abonado_back);
        tv_etiq_info = (TextView) rootView.findViewById(R.id.tv_etiq_info);
        tv_title_info = (TextView) rootView.findViewById(R.id.tv_title_info);
        tv_info = (TextView) rootView.findViewById(R.id.tv_info);
        btn_desvincular = (Button) rootView.findViewById(R.id.btn_desvincular);
        rl_info_back = (RelativeLayout) rootView.findViewById(R.id.rl_info_back);

        tv_abonado_back.setTypeface(MyApplication.font_regular);
        tv_etiq_name_back.setTypeface(MyApplication.font_regular);
        tv_name_back.setTypeface(MyApplication.font_regular);
        tv_etiq_num_abonado_back.setTypeface(MyApplication.font_regular);
        tv_num_abonado_back.setTypeface(MyApplication.font_num_regular);
        tv_etiq_info.setTypeface(MyApplication.font_regular);
        tv_title_info.setTypeface(MyApplication.font_regular);
        tv_info.setTypeface(MyApplication.font_light);
        btn_desvincular.setTypeface(MyApplication.font_regular);

        // loadElements runs on every resume, so the previous listener is removed first to keep
        // only one registered on the tree observer.
        if (mOnScrollChangedListener != null) {
            swipe_refresh.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
        }
        mOnScrollChangedListener =  new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                // Pull-to-refresh stays enabled only while scroll_info is at the very top. Any
                // scroll offset disables it, so dragging the info text back up does not trigger a
                // refresh.
                int scrollY = scroll_info.getScrollY(); //for verticalScrollView
                if(scrollY == 0) {
                    swipe_refresh.setEnabled(true);
                }
                else
                    swipe_refresh.setEnabled(false);
            }
        };

        swipe_refresh.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);

        /* Cargamos info */

        Setting title_info_setting = MyApplication.db.getSettingByKeyName("LogDepCardInfoTitle");
        // The title and description come from settings with the keys "LogDepCardInfoTitle" and
        // "LogDepCardInfoDescription". A missing setting leaves the layout's text unchanged.
        Setting info_setting = MyApplication.db.getSettingByKeyName("LogDepCardInfoDescription");
        if(title_info_setting != null)
            tv_title_info.setText(title_info_setting.value);
        if(info_setting != null)
            tv_info.setText(info_setting.value);

        btn_desvincular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDialogPassword();
            }
        });
    }

    /* Dialogo de error */
    private void loadDialogError(String mensaje){
        // Shows a one-button dialog with the given message. Accept only closes it, and nothing is
        // shown when the fragment has no activity.
        if(activity != null) {
            final Dialog customDialog = new Dialog(activity);
            if(customDialog != null) {
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.setContentView(R.layout.dialog_download_info);

                /* Header del dialog */
                Methods.styleHeaderDialog(context, customDialog);

                Button btnAccept = (Button) customDialog.findViewById(R.id.btn_aceptar);
                TextView tvMessage = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
                tvMessage.setText(mensaje);
                tvMessage.setTypeface(MyApplication.font_light);
                btnAccept.setTypeface(MyApplication.font_regular);

                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                customDialog.show();
            }
        }
    }

    /* Dialogo error, no existe su tarjeta */
    private void loadDialogNoCard(){
        // Tells the user the card is not active. On accept it closes the dialog and replaces the
        // container with the card list. Any exception while building the dialog is only printed.
        try{
            if(activity != null) {
                final Dialog customDialog = new Dialog(activity);
                if(customDialog != null) {
                    customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    customDialog.setContentView(R.layout.dialog_download_info);

                    /* Header del dialog */
                    Methods.styleHeaderDialog(context, customDialog);

                    Button btnAccept = (Button) customDialog.findViewById(R.id.btn_aceptar);
                    String mensaje = context.getString(R.string.card_not_active_error);
                    TextView tvMessage = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
                    tvMessage.setText(mensaje);
                    tvMessage.setTypeface(MyApplication.font_light);
                    btnAccept.setTypeface(MyApplication.font_regular);

                    btnAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                            // The app-wide active-fragment tag is set to the same tag used by the
                            // replace below, so it matches the fragment now shown.
                            MyApplication.TAG_ACTIVE_FRAGMENT = "tarjeta_logro_list";
                            Bundle args = new Bundle();
                            args.putBoolean("is_login", false);
                            TarjetasListFragment fragment = new TarjetasListFragment();
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "tarjeta_logro_list").commitAllowingStateLoss();
                        }
                    });
                    customDialog.show();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /* Dialogo confirmar desactivar tarjeta con contraseña */
    private void loadDialogPassword(){
        // Asks for the account password before unlinking this card. Valid input closes the dialog
        // and sends the unlink request, whose reply is handled in onTaskFinished.
        if(activity != null) {
            final Dialog customDialog = new Dialog(activity);
            if(customDialog != null) {
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.setContentView(R.layout.dialog_enter_password);

                /* Header del dialog */
                Methods.styleHeaderDialog(context, customDialog);


                Button btnAccept = (Button) customDialog.findViewById(R.id.btn_aceptar);
                TextView tvMessage = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
                tvMessage.setText(R.string.card_deactivate);
                final EditText et_password = (EditText) customDialog.findViewById(R.id.et_password);
                et_password.setTypeface(MyApplication.font_num_regular);
                tvMessage.setTypeface(MyApplication.font_light);
                btnAccept.setTypeface(MyApplication.font_regular);

                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String pass = et_password.getText().toString();
                        // The password must have at least 8 characters. Shorter input shows the
                        // card_set_user_pass error and sends nothing. For example, "1234567" (7
                        // characters) is rejected, while "12345678" is sent.
                        if(!pass.equalsIgnoreCase("") && pass.length() >= 8){ // contraseñas mayor 8
                            customDialog.dismiss();
                            // This progress dialog cannot be cancelled by the user. It is
                            // dismissed in onTaskFinished, either when the "tarjeta_deactivate"
                            // reply arrives or when an app update is pending.
                            pd = new ProgressDialog(activity);
                            pd.setCancelable(false);
                            pd.setMessage(getString(R.string.card_deactivating));
                            pd.show();
                            // The task name "tarjeta_deactivate" selects the unlink branch in
                            // onTaskFinished.
                            LogroDeporteRequest deportes = new LogroDeporteRequest(app, mListenerRefresh, "tarjeta_deactivate");
                            deportes.deactivate(user.number, pass);
                        }else{
                            loadDialogError(context.getString(R.string.card_set_user_pass));
                        }
                    }
                });
                customDialog.show();
            }
        }
    }

    /* Cargar datos de la tarjeta */
    private void loadData(){

        // Draws the card from the local database only when the connection check passes, then
        // branches on the card state. Any state other than null, "null", "", "inactive" or
        // "locked" counts as active and shows the card. "locked" shows an error and the card list.
        // Every other state, or no stored card, shows the not-active dialog.
        if(MyApplication.checkConnectionTarjetaLogro(context, (MainActivity) activity)){
            user = MyApplication.db.getLogroUser(card_number);
            if(user != null) {
                expirate = user.expiration_date;
                Log.e("User", user.number);

                // Schedules the first-time info tooltip as soon as a card row exists, before its
                // state is checked.
                initTooltipInfo();

                String state =  user.state;
                Log.e("user state", state+"-");
                if(state != null && !state.equalsIgnoreCase("null") && !state.equalsIgnoreCase("") && !state.equalsIgnoreCase("inactive") && !state.equalsIgnoreCase("locked")){

                    /* Comprobar si tenemos la tarjeta en favorita*/
                    es_favorita = MyApplication.db.existeFavorite(user.number, "LogroDeporte");
                    // A white star marks the favorite card, and the brand color marks a card that
                    // is not the favorite.
                    if(es_favorita){
                        iv_favorito.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }else{
                        iv_favorito.setColorFilter(context.getResources().getColor(R.color.colorLogrono), PorterDuff.Mode.SRC_ATOP);
                    }

                    // Only one favorite card per type "LogroDeporte" is kept. Removing deletes
                    // just this card. Adding either asks to replace an existing favorite, or
                    // clears the type and adds this card.
                    rl_favorito.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(es_favorita){ // Eliminar de favorita
                                MyApplication.db.deleteFavorite(user.number, "LogroDeporte");
                                iv_favorito.setColorFilter(context.getResources().getColor(R.color.colorLogrono), PorterDuff.Mode.SRC_ATOP);

                            }else{ // Poner en favorito
                                /* Primero comprobar si tenemos alguna tarjeta en favorito para preguntar */
                                if(MyApplication.db.getFavoritesByType("LogroDeporte").size() > 0) {
                                    loadDialogHayTarjetaFavorita(user.number);
                                    // The return skips the toggle below.
                                    // loadDialogHayTarjetaFavorita sets es_favorita itself, and
                                    // only if the user accepts.
                                    return;
                                }else{
                                    /* Añadimos tarjeta en favorita */
                                    /* Primero borramos todas las tarjetas de este tipo que estén en FAVORITAS para actualizar*/
                                    MyApplication.db.deleteAllFavoriteType("LogroDeporte");

                                    MyApplication.db.addFavorite(user.number, "LogroDeporte");
                                    iv_favorito.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                                }
                            }
                            // Flips the flag after both the remove and the direct-add paths, so
                            // the next tap takes the opposite branch.
                            es_favorita = !es_favorita;
                        }
                    });

                    // Resets the code area to show the QR code and hide the overlay before the
                    // countdown starts.
                    iv_codigo_tarjeta.setVisibility(View.VISIBLE);
                    rl_refresh_code.setVisibility(View.GONE);
                    pb_refresh_code.setVisibility(View.GONE);
                    tv_refresh_code.setVisibility(View.GONE);
                    iv_refresh_code.setVisibility(View.VISIBLE);

                    // Restarts the one-second countdown against the expirate value just read from
                    // the card.
                    runExpirationTime();

                    // Tapping the overlay shown at expiry swaps the icon for a tinted spinner and
                    // runs the same refresh as pull-to-refresh. The reply path then calls loadData
                    // again.
                    rl_refresh_code.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            iv_refresh_code.setVisibility(View.GONE);
                            tv_refresh_code.setVisibility(View.GONE);

                            pb_refresh_code.setVisibility(View.VISIBLE);
                            pb_refresh_code.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorLogrono), PorterDuff.Mode.SRC_ATOP);
                            onRefreshListener.onRefresh();
                            swipe_refresh.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipe_refresh.setRefreshing(true);
                                }
                            });
                        }
                    });

                    // Shows today's date, taken in GMT0 and formatted without the time.
                    tv_date.setText(Methods.formatFechaSinHoraEvent(context, Methods.getDateTodayGMT0(), false));
                    tv_abonado.setText(user.rol.toLowerCase(Locale.getDefault()));
                    tv_abonado_back.setText(user.rol.toLowerCase(Locale.getDefault()));
                    String nombre = user.name + " " + user.surnames;
                    // The whole string is lowered and then only its first character is
                    // upper-cased. For example, "AAA BBB" becomes "Aaa bbb".
                    nombre = StringUtils.capitalize(nombre.toLowerCase(Locale.getDefault()));
                    tv_nombre.setText(nombre);
                    tv_name_back.setText(nombre);
                    tv_num_abonado_back.setText(user.number);

                    /* Loading user image with Picasso*/
                    iv_foto = (ImageView) rootView.findViewById(R.id.iv_foto);
                    // A non-empty image URL is loaded, center-cropped into a circle. A failed
                    // load, or no URL at all, falls back to the placeholder drawable, tinted white
                    // on a red circle background.
                    final String image_url = user.image;
                    if(image_url != null && !image_url.equalsIgnoreCase("")) {
                        Picasso.with(context).load(image_url).fit().centerCrop()
                                .transform(new CircleTransformation())
                                .into(iv_foto, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        // On success, clears any white tint left from an earlier
                                        // placeholder and gives the photo a white circle
                                        // background.
                                        iv_foto.clearColorFilter();
                                        iv_foto.setBackgroundResource(R.drawable.circulo_blanco);
                                    }

                                    @Override
                                    public void onError() {
                                        Picasso.with(context).load(R.drawable.ph_user).fit()
                                                .centerCrop()
                                                .transform(new CircleTransformation())
                                                .into(iv_foto);
                                        iv_foto.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                                        iv_foto.setBackgroundResource(R.drawable.circulo_rojo_logrono);
                                    }
                                });
                    }else{
                        Picasso.with(context).load(R.drawable.ph_user).fit()
                                .centerCrop()
                                .transform(new CircleTransformation())
                                .into(iv_foto);
                        iv_foto.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                        iv_foto.setBackgroundResource(R.drawable.circulo_rojo_logrono);
                    }

                    // The QR bitmap encodes user.code. With no code, the image view keeps whatever
                    // it showed before.
                    if(user.code != null)
                        iv_codigo_tarjeta.setImageBitmap(Methods.generateQR(user.code));
                }else if(state != null && state.equalsIgnoreCase("locked")){

                    /* Tarjeta bloqueada por intentos, mostramos error y mostramos lista tarjetas */
                    loadDialogError(context.getResources().getString(R.string.tarjeta_bloqueada));
                    // Opens the card list with refresh 1, is_login true and show_list true, after
                    // the blocked-card error dialog has been shown.
                    Bundle args = new Bundle();
                    args.putInt("refresh", 1);
                    args.putBoolean("is_login",true);
                    args.putBoolean("show_list", true);
                    TarjetasListFragment fragment = new TarjetasListFragment();
                    fragment.setArguments(args);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "tarjeta_logro_list").commitAllowingStateLoss();
                }
                else{
                    loadDialogNoCard();
                }
            }else{
                loadDialogNoCard();
            }


        }

    }

    /**
     * Cancels any earlier countdown and starts a Timer that fires at once and then every 1000 ms,
     * posting each tick to tv_time's UI thread. Each tick recomputes the remaining milliseconds
     * from expirate and shows them. At zero or below it shows "00:00:00", reveals the refresh
     * overlay and its text, and stops the timer.
     */
    private void runExpirationTime() {
        if (timer != null) {
            timer.cancel();
        }
        final Timer current = new Timer();
        timer = current;
        rl_refresh_code.setVisibility(View.GONE);
        iv_codigo_tarjeta.setVisibility(View.VISIBLE);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                tv_time.post(new Runnable() {
                    @Override
                    public void run() {
                        // A tick posted by a timer that has since been replaced is dropped, and
                        // that old timer is cancelled. This way only the latest countdown writes
                        // to the views.
                        if (timer != current) {
                            current.cancel();
                            return;
                        }
                        time = Methods.getMillisecondsDifference(expirate);
                        if(time > 0) {
                            tv_time.setText(Methods.formatDateFromMilliseconds(time));
                        }
                        else {
                            // Once expired, the countdown never resumes by itself; only a new
                            // runExpirationTime call, from loadData, restarts it.
                            tv_time.setText("00:00:00");
                            rl_refresh_code.setVisibility(View.VISIBLE);
                            tv_refresh_code.setVisibility(View.VISIBLE);
                            if (timer != null) {
                                timer.purge();
                                timer.cancel();
                                timer = null;
                            }
                        }
                    }
                });
            }
        },0,1000);
    }

    /* Dialogo ya existe una favorita */
    private void loadDialogHayTarjetaFavorita(final String card_number){
        // Asks whether to replace the existing favorite. Yes clears every "LogroDeporte" favorite,
        // adds the given card, sets es_favorita and tints the star white. No just closes the
        // dialog.
        if(activity != null) {
            final Dialog customDialog = new Dialog(activity);
            if (customDialog != null) {
                String subject = context.getString(R.string.card_exists_favorite_card);
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.setContentView(R.layout.dialog_download_file);

                /* Header del dialog */
                Methods.styleHeaderDialog(context, customDialog);

                Button btnAccept = (Button) customDialog.findViewById(R.id.btn_aceptar);
                btnAccept.setText(R.string.si);
                Button btnCancel = (Button) customDialog.findViewById(R.id.btn_cancelar);
                btnCancel.setText(R.string.no);
                TextView tvMessage = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
                tvMessage.setText(subject);
                tvMessage.setTypeface(MyApplication.font_light);
                btnAccept.setTypeface(MyApplication.font_regular);
                btnCancel.setTypeface(MyApplication.font_regular);

                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                        /* Borramos todas las tarjetas FAVORITOS de este tipo y añadimos esta */
                        MyApplication.db.deleteAllFavoriteType("LogroDeporte");
                        MyApplication.db.addFavorite(card_number, "LogroDeporte");
                        es_favorita = true;
                        iv_favorito.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });

                customDialog.show();
            }
        }
    }

    /* ------------------- FUNCTION ROTACION -------------------*/
    private void flipCard() {

        // Inflates fresh out and in animator sets on each call and plays them together on the two
        // faces. Which face goes out depends on mIsBackVisible. Both info buttons become
        // unclickable when either set starts and clickable again when the in set ends, so taps
        // during the rotation are ignored.
        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.out_animation);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.in_animation);

        mSetRightOut.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rl_info.setClickable(false);
                rl_info_back.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        mSetLeftIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rl_info.setClickable(false);
                rl_info_back.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rl_info.setClickable(true);
                rl_info_back.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        if (!mIsBackVisible) {
            mSetRightOut.setTarget(ll_tarjeta);
            mSetLeftIn.setTarget(ll_tarjeta_back);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = true;

            // Turning to the back face schedules the unlink-button tooltip, which shows only until
            // the user has dismissed it once.
            initTooltipDeactivate();

        } else {
            mSetRightOut.setTarget(ll_tarjeta_back);
            mSetLeftIn.setTarget(ll_tarjeta);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = false;

        }
    }

    public void initTooltipDeactivate() {
        loadDeactivateTooltip(btn_desvincular);
    }

    public void initTooltipInfo() {

        loadInfoTooltip(rl_info);
    }

    /**
     * Removes the current prompt and clears target. It calls finish() when waitForAnimations is
     * true and dismiss() otherwise. It returns true if there was a prompt, and false if target was
     * already null.
     */
    public boolean canDestroyTooltip(boolean waitForAnimations) {
        if (target != null) {
            if (!waitForAnimations) {
                target.dismiss();
            } else {
                target.finish();
            }
            target = null;
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        // Removes any prompt still on screen, letting its closing animation finish, before the
        // fragment pauses.
        canDestroyTooltip(true);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Stops the countdown so no more ticks post text or visibility changes to the views being
        // torn down.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static dialog that onCreate set up.
        MyApplication.customDialog = null;
    }

    /**
     * After ToolTipHelper.TOOLTIP_DELAY, a one-shot Timer hops to the UI thread. If the fragment
     * still has a context and the "TOOLTIP_DESVINCULAR_TARJETA" flag is not saved, it shows a
     * prompt on the given view and stores it in target. Only MainActivity hosts get the prompt.
     */
    private void loadDeactivateTooltip(final View mView) {

        if(activity != null && activity instanceof MainActivity) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The timer cancels itself on its first run, so the delayed task runs only
                    // once.
                    timer.cancel();
                    //Update your interface with your results here
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getContext() != null && !Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_DESVINCULAR_TARJETA")) {
                                MaterialTapTargetPrompt.Builder t = ToolTipHelper.generateNewTooltip(activity, mView,
                                        activity.getString(R.string.tooltip_desvincular_main_text),
                                        activity.getString(R.string.tooltip_desvincular_secondary_text),
                                        new MaterialTapTargetPrompt.PromptStateChangeListener() {

                                            @Override
                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                                                // Only STATE_DISMISSED clears target and stores the flag, so
                                                // the prompt is not offered again after that.
                                                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                                    target = null;
                                                    Methods.saveTooltip(context, "TOOLTIP_DESVINCULAR_TARJETA",true);
                                                }
                                            }

                                        });

                                t.setIcon(R.drawable.tarjeta_virtual);
                                t.setIconDrawableColourFilter(context.getResources().getColor(android.R.color.white));
                                target = t.show();
                            }
                        }
                    });
                }
            },ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    /**
     * Follows the same delayed flow as the unlink tooltip, but points at the info button and uses
     * its own saved flag, "TOOLTIP_DESVINCULAR_TARJETA_INFO", and the info icon. Before showing,
     * it checks the cached context rather than getContext().
     */
    private void loadInfoTooltip(final View mView) {

        if(activity != null && activity instanceof MainActivity) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    //Update your interface with your results here
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && !Methods.readTooltip(context, "TOOLTIP_DESVINCULAR_TARJETA_INFO")) {
                                MaterialTapTargetPrompt.Builder t = ToolTipHelper.generateNewTooltip(activity, mView,
                                        activity.getString(R.string.tooltip_desvincular_main_text),
                                        activity.getString(R.string.tooltip_desvincular_info_text),
                                        new MaterialTapTargetPrompt.PromptStateChangeListener() {

                                            @Override
                                            public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                                                // Only a dismissal clears target and saves the flag,
                                                // so this prompt is not scheduled to show again
                                                // after that.
                                                if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                                    target = null;
                                                    Methods.saveTooltip(context, "TOOLTIP_DESVINCULAR_TARJETA_INFO",true);
                                                }
                                            }

                                        });

                                t.setIcon(R.drawable.ic_info);
                                t.setIconDrawableColourFilter(context.getResources().getColor(android.R.color.white));
                                target = t.show();
                            }
                        }
                    });
                }
            },ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    /**
     * Sets the camera distance on both faces, which controls how strong the perspective is during
     * the rotation. The distance is scaled by screen density; for example, density 2.0 gives
     * 2.0×8000=16000.
     */
    private void changeCameraDistance() {
        int distance = 8000;
        float scale = context.getResources().getDisplayMetrics().density * distance;
        ll_tarjeta.setCameraDistance(scale);
        ll_tarjeta_back.setCameraDistance(scale);
    }

    /**
     * Login LogroDeporte
     */
    private void loginSuscriber(String email_nombre_b, String password_numero){
        // Sends a login request. The reply comes back to onTaskFinished with task "tarjeta_login",
        // which falls into the refresh-counting branch.
        LogroDeporteRequest deportes = new LogroDeporteRequest(app, mListenerRefresh,"tarjeta_login");
        deportes.loginSuscriber(email_nombre_b, password_numero);
    }

    /**
     * Reloads the card from the database and starts UpdateDataTask. Constructing the task resets
     * count_refresh before the request is sent.
     */
    @Override
    public void onRefresh() {
        user = MyApplication.db.getLogroUser(card_number);
        UpdateDataTask task = new UpdateDataTask();
        task.execute();
    }

    /**
     * Ignores the reply while the activity is finishing. When an app update is required, it only
     * closes the progress dialog and shows the forced-update dialog. Otherwise it handles either
     * the unlink reply or a refresh reply.
     */
    @Override
    public void onTaskFinished(String response, String task) {
        if( !MyApplication.hayQueActualizarApp && !activity.isFinishing()) {
            if (task.equalsIgnoreCase("tarjeta_deactivate")) {
                if (pd != null && pd.isShowing())
                    pd.dismiss();

                try {
                    JSONObject json = new JSONObject(response);
                    // A missing or null "success" field is treated as a failure.
                    boolean success = json.has("success") && !json.isNull("success") ? json.getBoolean("success") : false;
                    if (success) {

                        /* Enviar estadisticas*/
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", card_number);
                        // Statistics are sent before the local database changes, and carry the
                        // card number as "item_id".
                        Methods.sendStatistics("DesvincularTarjetaLogroDeporte", bundle);

                        /* Marcar tarjeta en la bd como inactiva */
                        MyApplication.db.deactiveLogroUser(card_number);
                        // Eliminamos las inactivas
                        MyApplication.db.deleteLogroUserInactive();

                        /* Comprobar si tenemos otras activas, si no mostrar login */
                        boolean active_log = MyApplication.db.getNumLogroUsersActive() > 0;
                        // After the inactive cards are removed, if no active card is left the
                        // login-type screen is shown. Otherwise the pager opens on the first
                        // active card with refresh=1.
                        if (!active_log) {
                            // Eliminamos las asociadas que tenga, ya que no tiene ninguna más tarjeta de login
                            MyApplication.db.deleteLogroUserInactive();

                            /* Mostrar a fragment tarjeta login */
                            MyApplication.TAG_ACTIVE_FRAGMENT = "tarjeta_logro_type_login";

                            TarjetaLoginTypeFragment fragment = new TarjetaLoginTypeFragment();
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "tarjeta_logro_type_login").commitAllowingStateLoss();
                        } else {
                            MyApplication.TAG_ACTIVE_FRAGMENT = "tarjeta_logro_pager";
                            // This local variable hides the field, which still holds the card that
                            // was just unlinked.
                            LogroUser user = MyApplication.db.getLogroUsersActive().get(0);
                            Bundle args = new Bundle();
                            args.putInt("refresh", 1);
                            args.putString("tarjeta_number", user.number);
                            PagerTarjetasDatosFragment fragment = new PagerTarjetasDatosFragment();
                            fragment.setArguments(args);
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "tarjeta_logro_pager").commitAllowingStateLoss();
                        }
                    } else { // Error
                        // Uses the server's "error" text when present and not null, and otherwise
                        // the generic card_activation_error string. A JSON parse failure also ends
                        // in the generic message.
                        String message = "";
                        if (json.has("error") && !json.isNull("error"))
                            message = json.getString("error");
                        else
                            message = context.getString(R.string.card_activation_error);
                        loadDialogError(message);
                        Log.e("Error", message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    loadDialogError(context.getString(R.string.card_activation_error));
                }
            } else {
                // Any non-empty reply counts toward TOTAL_REFRESH. With TOTAL_REFRESH at 1, the
                // first reply calls onTaskCompleted. An empty reply, which UpdateDataTask also
                // sends when no card is stored, redirects to the card list.
                if (response != null && !response.equalsIgnoreCase("")) {
                    count_refresh++;
                    refresh_menu = 1;
                    if (count_refresh == TOTAL_REFRESH) {
                        mListenerProgress.onTaskCompleted();
                    }
                } else {
                    Bundle args = new Bundle();
                    args.putInt("refresh", 1);
                    args.putString("tarjeta_number", card_number);
                    args.putBoolean("show_list", true);
                    TarjetasListFragment fragment = new TarjetasListFragment();
                    fragment.setArguments(args);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "tarjeta_logro_list").commitAllowingStateLoss();
                }

            }
        }else if(MyApplication.hayQueActualizarApp){
            if (pd != null && pd.isShowing())
                pd.dismiss();
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    /**
     * Reads the card from the database again and redraws it, including the QR code and countdown,
     * and then stops the swipe spinner.
     */
    @Override
    public void onTaskCompleted() {
        loadData();
        swipe_refresh.setRefreshing(false);
    }

    /**
     * No progress is shown for these requests; the method only satisfies TaskProgressEvents.
     */
    @Override
    public void onProgressUpdate(int progress, String type) {

    }

    /**
     * Runs the refresh login away from the UI thread. Its result does not travel back through
     * onPostExecute; it reaches the fragment through the listener callbacks.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        public UpdateDataTask() {
            // The constructor runs on the thread that creates the task, so the reply count is
            // reset before doInBackground sends anything.
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // user can still be null if onRefresh found no stored card, so it is looked up once
            // more here.
            if(user == null)
                user = MyApplication.db.getLogroUser(card_number);
            if (user != null) {
                // Passes the card number and the stored birthdate as the two login arguments.
                loginSuscriber(user.number, user.birthdate);
           }else{
                // With no stored card, an empty "tarjeta_login" reply is delivered directly, so
                // onTaskFinished sends the user to the card list.
                mListenerRefresh.onTaskFinished("", "tarjeta_login");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

}
