/*
 * Shows a saved sport card on a two-faced view, checks it again with the server, and lets the user
 * unlink it. onCreate reads the saved credentials, and each onResume runs loadElements. That
 * method binds and sizes the views, sets up the flip and pull-to-refresh, then either sends a
 * login request or, when offline, shows cached data while the expiration date is still valid. The
 * server reply arrives in onTaskFinished, which reads the JSON and either fills both faces through
 * loadData or opens an error dialog. The fragment and MyApplication share the card through the
 * static MyApplication.SPORT_CARD, which loadData reads and the unlink path sets to null.
 */
package com.norrato.smartappcity.sport_card.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.CircleTransformation;
import com.norrato.smartappcity.sport_card.tasks.SportCardRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Acts as its own async-task listener, so login replies come back to onTaskFinished. It is also
 * its own pull-to-refresh listener, so a swipe runs onRefresh.
 */
public class SportCardCardDataFragment extends Fragment implements OnAsyncTaskListener, SwipeRefreshLayout.OnRefreshListener {

    private View rootView;
    private Context context;
    private AppCompatActivity activity;
    private MyApplication app;

    private ScrollView scroll_info;

    private RelativeLayout rl_info;
    private RelativeLayout rl_info_back;
    private RelativeLayout rl_code;
    private RelativeLayout rl_favorito;

    /**
     * Set from the "fromLogin" argument in onCreateView and read by loadElements to choose which
     * startup branch runs.
     */
    public boolean fromLogin = false;
    /**
     * Tracks which face flipCard treats as showing. It starts on the front, and each flip toggles
     * it.
     */
    private boolean mIsBackVisible = false;

    // TEXTVIEWS
    private TextView tv_date;
    private TextView tv_time;
    private TextView tv_nombre;
    private TextView tv_info;
    private TextView tv_abonado;
    private TextView tv_name_back;
    private TextView tv_num_abonado_back;
    private TextView tv_etiq_name_back;
    private TextView tv_etiq_num_abonado_back;
    private TextView tv_etiq_info;
    private TextView tv_title_info;
    private TextView tv_abonado_back;

    private TextView tv_etiq_birthdate;
    private TextView tv_birthdate;
    private TextView tv_etiq_level_access;
    private TextView tv_level_access;

    // IMAGES
    private ImageView iv_foto;
    private ImageView iv_codigo_tarjeta;
    private ImageView iv_refresh_code;

    private Button btn_desvincular;

    // SHARED PREFERENCES
    SharedPreferences prefs;
    ProgressDialog pd;

    private SwipeRefreshLayout swipe_refresh;
    /**
     * Assigned in onCreate and again in onResume, then handed to swipe_refresh in loadElements.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    OnAsyncTaskListener mListener;
    /**
     * Created in loadElementsBack and removed in onPause. A non-null value therefore means
     * swipe_refresh has already been bound.
     */
    private ViewTreeObserver.OnScrollChangedListener mOnScrollChangedListener;

    /**
     * Both animator sets are rebuilt on every flip, so they only hold the animation that is
     * running now.
     */
    private AnimatorSet mSetRightOut;
    private AnimatorSet mSetLeftIn;

    /**
     * Read from the "refresh" argument in onCreateView, defaulting to 1.
     */
    int refresh_menu = 1;

    // PREFERENCES USER
    String username_saved = "";
    /**
     * Filled from "preferences_user" in onCreate. Each login request sends them, and
     * loadDialogPassword compares against the saved password.
     */
    String password_saved = "";

    private LinearLayout ll_tarjeta_back;
    private LinearLayout ll_tarjeta;

    private RelativeLayout rl_refresh_code;
    private ProgressBar pb_refresh_code;
    private TextView tv_refresh_code;

    /**
     * JSON keys that onTaskFinished looks for in the login reply.
     */
    private final String PARAM_SUCCESS = "success";
    private final String PARAM_CODE = "code";
    private final String PARAM_STATUS = "status";
    private final String PARAM_MSG = "msg";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context is used for resources and preferences. The casts that follow
        // require the host to be an AppCompatActivity whose Application is MyApplication,
        // otherwise they throw ClassCastException.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();

        // The empty-string defaults mean no saved card, and those empty values are still what the
        // login request sends.
        prefs = app.getApplicationContext().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        username_saved = prefs.getString("pref_sport_card_user", "");
        password_saved = prefs.getString("pref_sport_card_password", "");

        // Pan mode moves the window so the focused field stays visible when the keyboard opens
        // instead of resizing the layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mListener = this;
        onRefreshListener = this;

        // Replaces the dialog held in the static MyApplication field. onPause dismisses it and
        // onDestroy sets it to null, so no dialog outlives this fragment.
        MyApplication.customDialog = new Dialog(activity);
        MyApplication.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.customDialog.setContentView(R.layout.dialog_download_info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View vi = inflater.inflate(R.layout.fragment_sport_card_data, container, false);

        // When no arguments are given, fromLogin stays false and refresh_menu stays 1.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            fromLogin = bundle.getBoolean("fromLogin", false);
            refresh_menu = bundle.getInt("refresh", 1);
        }

        // The view is kept because every view lookup happens later, in loadElements during
        // onResume, not here.
        rootView = vi;

        setHasOptionsMenu(true);

        return vi;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Open dialogs are closed when the fragment leaves the foreground, so none is left
        // attached to a window that is going away.
        if (MyApplication.customDialog != null && MyApplication.customDialog.isShowing())
            MyApplication.customDialog.dismiss();

        if (pd != null && pd.isShowing())
            pd.dismiss();

        // Unregistering here pairs with the registration made during each onResume, so returning
        // to the fragment does not stack duplicate listeners.
        if (mOnScrollChangedListener != null)
            swipe_refresh.getViewTreeObserver().removeOnScrollChangedListener(mOnScrollChangedListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MyApplication.customDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        onRefreshListener = this;
        mListener = this;

        // Runs on every resume, so coming back to the fragment rebinds the views and checks the
        // card with the server again.
        loadElements();

        Methods.sendStatistics("DatosTarjetaDeportiva", null);
    }

    private void loadElements() {
        scroll_info = (ScrollView) rootView.findViewById(R.id.scroll_info);

        tv_date = (TextView) rootView.findViewById(R.id.tv_date);
        tv_date.setTypeface(MyApplication.font_num_regular);
        tv_abonado = (TextView) rootView.findViewById(R.id.tv_abonado);
        tv_nombre = (TextView) rootView.findViewById(R.id.tv_nombre);
        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        tv_abonado.setTypeface(MyApplication.font_regular);
        tv_nombre.setTypeface(MyApplication.font_regular);
        tv_time.setTypeface(MyApplication.font_regular);

        iv_foto = (ImageView) rootView.findViewById(R.id.iv_foto);
        iv_codigo_tarjeta = (ImageView) rootView.findViewById(R.id.iv_codigo_tarjeta);
        rl_code = (RelativeLayout) rootView.findViewById(R.id.rl_code);

        rl_refresh_code = (RelativeLayout) rootView.findViewById(R.id.rl_refresh_code);
        iv_refresh_code = (ImageView) rootView.findViewById(R.id.iv_refresh_code);
        pb_refresh_code = (ProgressBar) rootView.findViewById(R.id.pb_refresh_code);
        tv_refresh_code = (TextView) rootView.findViewById(R.id.tv_refresh_code);
        tv_refresh_code.setTypeface(MyApplication.font_regular);

        // The refresh overlay starts hidden with only its icon set visible, and each resume
        // returns to this state.
        iv_refresh_code.setVisibility(View.VISIBLE);
        rl_refresh_code.setVisibility(View.GONE);
        pb_refresh_code.setVisibility(View.GONE);
        tv_refresh_code.setVisibility(View.GONE);

        rl_favorito = (RelativeLayout) rootView.findViewById(R.id.rl_favorito);
        rl_info = (RelativeLayout) rootView.findViewById(R.id.rl_info);

        ll_tarjeta = (LinearLayout) rootView.findViewById(R.id.ll_tarjeta);
        ll_tarjeta_back = (LinearLayout) rootView.findViewById(R.id.ll_tarjeta_back);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int height = displayMetrics.heightPixels;

        // The division is integer division done before the conversion to double. For example, a
        // 1920-pixel screen gives 640, so the photo becomes 371 by 371 (640 × 0.58 = 371.2,
        // truncated) and the QR area becomes 704 by 704 (640 × 1.1).
        double altura_foto = (height / 3);

        double width = altura_foto * 0.58;
        double height_foto = altura_foto * 0.58;

        iv_foto.getLayoutParams().width = new Double(width).intValue();
        iv_foto.getLayoutParams().height = new Double(height_foto).intValue();

        width = altura_foto * 1.1;
        height_foto = altura_foto * 1.1;

        iv_codigo_tarjeta.getLayoutParams().width = new Double(width).intValue();
        iv_codigo_tarjeta.getLayoutParams().height = new Double(height_foto).intValue();

        rl_code.getLayoutParams().width = new Double(width).intValue();
        rl_code.getLayoutParams().height = new Double(height_foto).intValue();

        rl_refresh_code.getLayoutParams().width = new Double(width).intValue();
        rl_refresh_code.getLayoutParams().height = new Double(height_foto).intValue();

        // swipe_refresh must be bound before loadElementsBack runs, because that method registers
        // the scroll listener on it.
        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // Must run before the click listener below, because it binds rl_info_back.
        loadElementsBack();

        changeCameraDistance();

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

        // The stored expiration date only decides the offline branch. When connected, the server
        // reply decides what is shown.
        SharedPreferences prefs = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String expiration_date = prefs.getString("pref_sport_card_expiration_date", "");
        boolean validDate = Methods.isValidExpirationDateSportCard(expiration_date);
        Log.e("isvalid", validDate + " - " + expiration_date);

        // When connected, a blocking progress dialog is shown while the login request runs, and
        // onTaskFinished closes it. When offline, cached card data is loaded only if the
        // expiration date is valid. Otherwise an error dialog appears, and accepting it leaves the
        // screen.
        if (!fromLogin) {
            if (Methods.checkConnection(context)) {
                pd = new ProgressDialog(activity);
                pd.setCancelable(false);
                pd.setMessage(context.getString(R.string.card_login_checking_info));
                pd.show();

                SportCardRequest loginUser = new SportCardRequest(app, mListener, "sport_card_login");
                loginUser.loginUser(username_saved, password_saved);
            }else {
                if(validDate) {
                    MyApplication.getDataSportCardFromPreferences(context);
                    loadData();
                }else {
                    loadDialogError(context.getString(R.string.card_no_connection_and_expired));
                }

            }
        } else {
            if (Methods.checkConnection(context)) {
                pd = new ProgressDialog(activity);
                pd.setCancelable(false);
                pd.setMessage(context.getString(R.string.card_login_checking_info));
                pd.show();

                SportCardRequest loginUser = new SportCardRequest(app, mListener, "sport_card_login");
                loginUser.loginUser(username_saved, password_saved);
            } else {
                if(validDate) {
                    MyApplication.getDataSportCardFromPreferences(context);
                    loadData();
                }else {
                    loadDialogError(context.getString(R.string.card_no_connection_and_expired));
                }
            }

        }
    }

    // region FLIP ANIMATION

    private void flipCard() {
        // The animators are loaded fresh on each tap, and which face they target is chosen below
        // from mIsBackVisible.
        mSetRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.out_animation);
        mSetLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(activity, R.animator.in_animation);

        // The outgoing animation turns off taps on both faces as soon as it starts, so a tap
        // during a flip cannot start a second flip.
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
        // Only the incoming animation turns taps back on, when it ends. This assumes it finishes
        // no earlier than the outgoing one.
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

        // Both sets start together, so one face turns away while the other turns in, and then the
        // flag is flipped to match.
        if (!mIsBackVisible) {
            mSetRightOut.setTarget(ll_tarjeta);
            mSetLeftIn.setTarget(ll_tarjeta_back);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = true;
        } else {
            mSetRightOut.setTarget(ll_tarjeta_back);
            mSetLeftIn.setTarget(ll_tarjeta);
            mSetRightOut.start();
            mSetLeftIn.start();
            mIsBackVisible = false;
        }
    }

    private void changeCameraDistance() {
        // The camera distance scales with screen density. For example, a density of 3.0 gives
        // 24000. A larger distance keeps the 3D rotation from looking stretched or being clipped
        // as the card turns.
        int distance = 8000;
        float scale = context.getResources().getDisplayMetrics().density * distance;
        ll_tarjeta.setCameraDistance(scale);
        ll_tarjeta_back.setCameraDistance(scale);
    }

    // endregion

    private void loadElementsBack() {
        tv_abonado_back = (TextView) rootView.findViewById(R.id.tv_abonado_back);

        tv_etiq_name_back = (TextView) rootView.findViewById(R.id.tv_etiq_name_back);
        tv_name_back = (TextView) rootView.findViewById(R.id.tv_name_back);
        tv_etiq_num_abonado_back = (TextView) rootView.findViewById(R.id.tv_etiq_num_abonado_back);
        tv_num_abonado_back = (TextView) rootView.findViewById(R.id.tv_num_abonado_back);
        tv_etiq_info = (TextView) rootView.findViewById(R.id.tv_etiq_info);
        tv_title_info = (TextView) rootView.findViewById(R.id.tv_title_info);
        tv_info = (TextView) rootView.findViewById(R.id.tv_info);

        tv_etiq_birthdate = (TextView) rootView.findViewById(R.id.tv_etiq_birthdate);
        tv_birthdate = (TextView) rootView.findViewById(R.id.tv_birthdate);
        tv_etiq_level_access = (TextView) rootView.findViewById(R.id.tv_etiq_level_access);
        tv_level_access = (TextView) rootView.findViewById(R.id.tv_level_access);

        btn_desvincular = (Button) rootView.findViewById(R.id.btn_desvincular);

        rl_info_back = (RelativeLayout) rootView.findViewById(R.id.rl_info_back);

        tv_abonado_back.setTypeface(MyApplication.font_regular);
        tv_etiq_name_back.setTypeface(MyApplication.font_regular);
        tv_name_back.setTypeface(MyApplication.font_regular);
        tv_etiq_num_abonado_back.setTypeface(MyApplication.font_regular);
        tv_num_abonado_back.setTypeface(MyApplication.font_num_regular);
        tv_etiq_birthdate.setTypeface(MyApplication.font_regular);
        tv_birthdate.setTypeface(MyApplication.font_regular);
        tv_etiq_level_access.setTypeface(MyApplication.font_regular);
        tv_level_access.setTypeface(MyApplication.font_regular);
        tv_etiq_info.setTypeface(MyApplication.font_regular);
        tv_title_info.setTypeface(MyApplication.font_regular);
        tv_info.setTypeface(MyApplication.font_light);

        btn_desvincular.setTypeface(MyApplication.font_regular);

        // The info title and description come from settings stored in the local database, not from
        // the card data.
        Setting setting_title = MyApplication.db.getSettingByKeyName("SportCardInfoTitle");
        Setting setting_info = MyApplication.db.getSettingByKeyName("SportCardInfoDescription");

        // Each text view is shown only when its setting exists and has a non-empty value.
        if (setting_title != null && !TextUtils.isEmpty(setting_title.value)) {
            tv_title_info.setText(setting_title.value);
            tv_title_info.setVisibility(View.VISIBLE);
        } else {
            tv_title_info.setVisibility(View.GONE);
        }

        if (setting_info != null && !TextUtils.isEmpty(setting_info.value)) {
            tv_info.setText(setting_info.value);
            tv_info.setVisibility(View.VISIBLE);
        } else {
            tv_info.setVisibility(View.GONE);
        }

        // The info label only appears when both the title and the description are present. If
        // either is missing, it is hidden.
        if (setting_info != null && !TextUtils.isEmpty(setting_info.value) &&
                setting_title != null && !TextUtils.isEmpty(setting_title.value))
            tv_etiq_info.setVisibility(View.VISIBLE);
        else
            tv_etiq_info.setVisibility(View.GONE);

        // Pull-to-refresh is allowed only while scroll_info is at the very top. For example, at
        // scrollY 120 it is disabled, so scrolling back up through the content does not trigger a
        // refresh.
        mOnScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

            public void onScrollChanged() {
                if (scroll_info.getScrollY() == 0)
                    swipe_refresh.setEnabled(true);
                else
                    swipe_refresh.setEnabled(false);

            }
        };

        swipe_refresh.getViewTreeObserver().addOnScrollChangedListener(mOnScrollChangedListener);

        // Unlinking asks for the saved password first, through loadDialogPassword.
        btn_desvincular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDialogPassword();
            }
        });
    }

    private void loadData() {
        // With no card loaded, nothing is filled and the views keep their current content.
        if (MyApplication.SPORT_CARD != null) {
            String fecha = Methods.getDateTodayGMT0();
            String fecha_formatted = Methods.formatFechaSinHoraEvent(context, fecha, false);
            tv_date.setText(fecha_formatted);

            // type_subscriber must not be null, because lowercasing it would throw.
            tv_abonado.setText(MyApplication.SPORT_CARD.type_subscriber.toLowerCase(Locale.getDefault()));
            tv_abonado_back.setText(MyApplication.SPORT_CARD.type_subscriber.toLowerCase(Locale.getDefault()));

            // The full name is lowercased and then only its first character is capitalised. For
            // example, "ABC DEF" becomes "Abc def".
            String name = MyApplication.SPORT_CARD.name + " " + MyApplication.SPORT_CARD.surname;
            name = name.toLowerCase(Locale.getDefault());
            name = StringUtils.capitalize(name);

            tv_nombre.setText(name);
            tv_name_back.setText(name);

            tv_num_abonado_back.setText(MyApplication.SPORT_CARD.dni);
            tv_birthdate.setText(Methods.formatDateBirthdate(MyApplication.SPORT_CARD.birthdate));
            tv_level_access.setText(MyApplication.SPORT_CARD.level_access);

            // iv_foto is looked up again here before Picasso loads into it.
            iv_foto = (ImageView) rootView.findViewById(R.id.iv_foto);
            String url_imagen = MyApplication.SPORT_CARD.image;

            // A non-empty image URL is loaded, cropped into a circle. On success any earlier tint
            // is cleared. On failure, or when there is no URL, a placeholder is shown with a white
            // tint over a white circle background.
            if (url_imagen != null && !url_imagen.equalsIgnoreCase("")) {
                Picasso.with(context)
                        .load(url_imagen)
                        .fit()
                        .centerCrop()
                        .transform(new CircleTransformation())
                        .into(iv_foto, new Callback() {

                            @Override
                            public void onSuccess() {
                                iv_foto.clearColorFilter();
                                iv_foto.setBackgroundResource(R.drawable.circulo_blanco);
                            }

                            @Override
                            public void onError() {
                                Picasso.with(context)
                                        .load(R.drawable.logo_precarga)
                                        .fit()
                                        .centerCrop()
                                        .transform(new CircleTransformation())
                                        .into(iv_foto);
                                iv_foto.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                                iv_foto.setBackgroundResource(R.drawable.circulo_blanco);
                            }
                        });
            } else {
                Picasso.with(context)
                        .load(R.drawable.logo_precarga)
                        .fit()
                        .centerCrop()
                        .transform(new CircleTransformation())
                        .into(iv_foto);
                iv_foto.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);
                iv_foto.setBackgroundResource(R.drawable.circulo_blanco);
            }

            // The QR bitmap is generated locally from the card's qr_code text. When that text is
            // null, the previous image is left as it is.
            String url = MyApplication.SPORT_CARD.qr_code;
            if (url != null) {
                Bitmap QrImg = Methods.generateQR(url);
                iv_codigo_tarjeta.setImageBitmap(QrImg);
            }
        }
    }

    /**
     * Nothing happens if the fragment no longer has an activity.
     */
    private void loadDialogPassword() {
        if (activity != null) {
            final Dialog customDialog = new Dialog(activity);
            if (customDialog != null) {
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.setContentView(R.layout.dialog_enter_password);
                Methods.styleHeaderDialog(context, customDialog);

                final Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
                final TextView tv_mensaje_publica = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
                tv_mensaje_publica.setText(R.string.sport_card_deactivate);

                final EditText et_password = (EditText) customDialog.findViewById(R.id.et_password);
                et_password.setTypeface(MyApplication.font_num_regular);

                tv_mensaje_publica.setTypeface(MyApplication.font_light);
                btn_aceptar.setTypeface(MyApplication.font_regular);

                btn_aceptar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String pass = et_password.getText().toString();
                        // The entered text must be non-empty and match the saved password exactly.
                        // On a match, the saved credentials are cleared, the shared card is set to
                        // null, and the login fragment replaces this one. A wrong or empty entry
                        // shows an error dialog, and accepting it navigates back.
                        if (!TextUtils.isEmpty(pass) && pass.equals(password_saved)) {
                            customDialog.dismiss();

                            SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("pref_sport_card_user", "");
                            editor.putString("pref_sport_card_password", "");
                            editor.apply();

                            MyApplication.SPORT_CARD = null;

                            SportCardLoginFragment cardFragment = new SportCardLoginFragment();
                            // commitAllowingStateLoss lets the replacement go through even if the
                            // activity has already saved its state.
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, cardFragment, "sport_card_login").commitAllowingStateLoss();
                        } else {
                            customDialog.dismiss();
                            loadDialogError(context.getString(R.string.error_incorrect_password));
                        }
                    }
                });
                customDialog.show();
            }
        }
    }

    @Override
    public void onTaskFinished(String result, String tag_json) {
        boolean success = false;
        Log.e("RESPONSE LOGIN USER", result);
        // The progress dialog and the swipe spinner are both stopped first, so every outcome below
        // starts from an idle screen.
        if (pd != null && pd.isShowing())
            pd.dismiss();

        swipe_refresh.setRefreshing(false);

        // A pending forced app update takes priority over the reply, and only the update dialog is
        // shown.
        if (!MyApplication.hayQueActualizarApp) {
            try {
                JSONObject json = new JSONObject(result);

                // success stays false when the key is missing or null, so such replies fall into
                // the error branch.
                if (json.has(PARAM_SUCCESS) && !json.isNull(PARAM_SUCCESS))
                    success = json.getBoolean(PARAM_SUCCESS);

                if (success) {
                    String code = "";
                    String status = "";

                    if (json.has(PARAM_CODE) && !json.isNull(PARAM_CODE))
                        code = json.getString(PARAM_CODE);

                    if (json.has(PARAM_STATUS) && !json.isNull(PARAM_STATUS))
                        status = json.getString(PARAM_STATUS);

                    String error_default = context.getString(R.string.card_activation_error);
                    // A "deleted" code or an "invalid" status opens a dialog that also resets the
                    // stored card. Blocked and disabled statuses only show a message. Any other
                    // status fills the card through loadData.
                    if(code.equalsIgnoreCase("deleted") || status.equalsIgnoreCase("invalid")) {
                        loadDialogErrorAndDelete(context.getString(R.string.card_invalid_card));
                    }else {
                        if(status.equalsIgnoreCase("bloqued")) {
                            loadDialogError(context.getString(R.string.sport_card_blocked));
                        }else if(status.equalsIgnoreCase("disabled")) {
                            loadDialogError(context.getString(R.string.sport_card_disabled));
                        }else {
                            loadData();
                        }

                    }
                } else {
                    // The server's msg is shown when present, otherwise a generic activation error
                    // is used.
                    String msg = context.getString(R.string.card_activation_error);

                    if (json.has(PARAM_MSG) && !json.isNull(PARAM_MSG))
                        msg = json.getString(PARAM_MSG);

                    loadDialogError(msg);
                    Log.e("Error", msg);
                }
            } catch (Exception e) {
                e.printStackTrace();

                loadDialogError(context.getString(R.string.card_activation_error));
            }
        } else
            MyApplication.showDialogForcedUpdateApp(activity, context);
    }

    /**
     * Builds a new dialog on each call. Accepting it dismisses the dialog and then navigates back
     * through MyApplication.onBackPressed, which requires the host activity to be a MainActivity.
     */
    private void loadDialogError(String msg) {
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_info);

        Methods.styleHeaderDialog(context, customDialog);

        final Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        final TextView tv_mensaje = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje.setText(msg);

        tv_mensaje.setTypeface(MyApplication.font_light);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

                MyApplication.onBackPressed((MainActivity) activity, context);
            }
        });
        customDialog.show();
    }

    /**
     * Works like loadDialogError, but also calls MyApplication.resetSportCard before navigating
     * back, so the invalid card is removed before leaving the screen.
     */
    private void loadDialogErrorAndDelete(String msg) {
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_info);

        Methods.styleHeaderDialog(context, customDialog);

        final Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        final TextView tv_mensaje = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje.setText(msg);

        tv_mensaje.setTypeface(MyApplication.font_light);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

                MyApplication.resetSportCard(context);

                MyApplication.onBackPressed((MainActivity) activity, context);
            }
        });
        customDialog.show();
    }

    @Override
    public void onRefresh() {
        pd = new ProgressDialog(activity);
        pd.setCancelable(false);
        pd.setMessage(context.getString(R.string.card_login_checking_info));
        pd.show();

        SportCardRequest loginUser = new SportCardRequest(app, mListener, "sport_card_login");
        loginUser.loginUser(username_saved, password_saved);
    }

    /**
     * Progress updates are ignored, and only the final result in onTaskFinished is used.
     */
    @Override
    public void onProgressUpdate(int progress, String tag_json) {

    }
}
