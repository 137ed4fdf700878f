/*
 * Shows a login form for a sport card and passes the result on. The user and password fields are
 * filled from saved preferences, and a login is started from the keyboard action or the button.
 * attempLoginUser checks that both fields are non-empty, shows a progress dialog, and sends a
 * SportCardRequest with this fragment as listener. onTaskFinished closes that dialog and parses
 * the JSON reply. It then either replaces the container with SportCardCardDataFragment or shows an
 * error dialog whose button navigates back. Views are bound in onResume, so onCreateView must
 * already have stored rootView.
 */
package com.norrato.smartappcity.sport_card.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.sport_card.tasks.SportCardRequest;

import org.json.JSONObject;

public class SportCardLoginFragment extends Fragment implements OnAsyncTaskListener{

    /**
     * Stored by onCreateView so that loadElements, run from onResume, can look up the child views.
     */
    private View rootView;
    private Context context;
    private AppCompatActivity activity;
    private MyApplication app;
    private TextView tv_no_cuenta, tv_etiq_user, tv_etiq_password;
    private EditText et_user, et_password;
    private Button btn_obtener_codigo;
    /**
     * Bounds are set in loadElements because setError(CharSequence, Drawable) draws the icon only
     * when its bounds are set.
     */
    Drawable warning;
    /**
     * Set to this in onCreate and handed to SportCardRequest, so the reply arrives in
     * onTaskFinished.
     */
    OnAsyncTaskListener mListener;
    String username, password;

    /**
     * Created anew for each login attempt and dismissed in onTaskFinished; it stays null until the
     * first attempt, hence the null check there.
     */
    ProgressDialog pd;

    /**
     * Keys read from the JSON login reply in onTaskFinished.
     */
    private final String PARAM_SUCCESS = "success";
    private final String PARAM_CODE = "code";
    private final String PARAM_STATUS = "status";
    private final String PARAM_MSG = "msg";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Strings and resources come from the application context, while the activity is kept for
        // dialogs and fragment transactions, which need an activity.
        this.context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();
        // Pans the window so that the focused field stays visible when the keyboard opens, instead
        // of resizing the layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mListener = this;
        // Shared static dialog built here; onPause dismisses it if it is showing, and onDestroy
        // clears the reference.
        MyApplication.customDialog = new Dialog(activity);
        MyApplication.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.customDialog.setContentView(R.layout.dialog_download_info);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.customDialog = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sport_card_login, container, false);
        getArguments();
        this.rootView = rootView;
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (MyApplication.customDialog != null && MyApplication.customDialog.isShowing())
            MyApplication.customDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are rebound on every resume, so the fields are refilled from saved preferences
        // each time the fragment returns to the foreground.
        loadElements();
        Methods.sendStatistics("LoginTarjetaDeportiva",null);
    }

    private void loadElements() {
        warning = context.getResources().getDrawable(R.drawable.error);
        warning.setBounds(0,0,warning.getIntrinsicWidth(), warning.getIntrinsicHeight());

        tv_no_cuenta = (TextView) rootView.findViewById(R.id.tv_no_cuenta);
        tv_etiq_user = (TextView) rootView.findViewById(R.id.tv_etiq_user);
        tv_etiq_password = (TextView) rootView.findViewById(R.id.tv_etiq_password);

        // Saved credentials; the empty default leaves a field blank when nothing has been stored.
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String pref_sport_card_user = prefs.getString("pref_sport_card_user", "");
        String pref_sport_card_password = prefs.getString("pref_sport_card_password", "");

        et_user = (EditText) rootView.findViewById(R.id.et_user);
        et_user.setText(pref_sport_card_user);
        // The field starts at 12dp with a light font; the watcher switches it to 18dp regular when
        // text is present. Typing one character gives 18dp, and deleting it gives 12dp again.
        et_user.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        et_user.setTypeface(MyApplication.font_num_light);
        et_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the field's current length rather than the callback arguments, so the
                // style always matches the whole text.
                if(et_user.getText().length() > 0){
                    et_user.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    et_user.setTypeface(MyApplication.font_num_regular);
                } else{
                    et_user.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    et_user.setTypeface(MyApplication.font_num_light);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        et_password = (EditText) rootView.findViewById(R.id.et_password);
        et_password.setText(pref_sport_card_password);
        et_password.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        et_password.setTypeface(MyApplication.font_num_light);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(et_password.getText().length() > 0){
                    et_password.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    et_password.setTypeface(MyApplication.font_num_regular);
                } else{
                    et_password.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    et_password.setTypeface(MyApplication.font_num_light);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_obtener_codigo = (Button) rootView.findViewById(R.id.btn_obtener_codigo);

        tv_etiq_user.setTypeface(MyApplication.font_bold);
        tv_etiq_password.setTypeface(MyApplication.font_bold);
        tv_no_cuenta.setTypeface(MyApplication.font_light);

        // OR-ing in the underline flag keeps the paint flags already set.
        tv_no_cuenta.setPaintFlags(tv_no_cuenta.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_no_cuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure in parsing the URL or starting the view intent, such as having no
                // app to open it, is caught and shown as a snackbar.
                String url = MyApplication.db.getUrlSettings("SportCardURLForgotPassword");
                try{
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    activity.startActivity(i);
                }catch (Exception e){
                    e.printStackTrace();
                    Methods.showSnackInfo(activity, activity.getString(R.string.sb_error));
                }
            }
        });

        et_user.requestFocus();
        loadElementsUser();
    }

    private void loadElementsUser(){
        // The password variation masks the typed characters; the user field gets plain text
        // without suggestions.
        et_user.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);


        et_user.setError(null);
        et_user.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The action id is compared with the view's own id or IME_NULL, which a hardware
                // Enter key sends; returning true consumes the action.
                if (i == R.id.et_user || i == EditorInfo.IME_NULL){
                    attempLoginUser();
                    return true;
                }

                return false;
            }
        });


        et_password.setError(null);
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == R.id.et_password || i == EditorInfo.IME_NULL){
                    attempLoginUser();
                    return true;
                }

                return false;
            }
        });

        btn_obtener_codigo.setTypeface(MyApplication.font_regular);

        btn_obtener_codigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attempLoginUser();
            }
        });
    }

    /**
     * Reads both fields and clears old errors, then marks each empty one. Because the password is
     * checked last, focus goes to the password field when both are empty. The request is sent only
     * when neither is empty.
     */
    private void attempLoginUser() {
        username = et_user.getText().toString();
        password = et_password.getText().toString();

        et_user.setError(null);
        et_password.setError(null);

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(username)) {
            et_user.setError(getString(R.string.tarjeta_logro_error_user), warning);
            focusView = et_user;
            cancel = true;
        }

        if (TextUtils.isEmpty(password)){
            // The empty message shows only the warning icon on the password field.
            et_password.setError("", warning);
            focusView = et_password;
            cancel = true;
        }

        // focusView is always set when cancel is true, since each branch that sets cancel also
        // sets it.
        if (cancel) {
            focusView.requestFocus();
        } else {
            pd = new ProgressDialog(activity);
            // Not cancelable, so it stays on screen until onTaskFinished dismisses it.
            pd.setCancelable(false);
            pd.setMessage(context.getString(R.string.card_login_checking_info));
            pd.show();
            // The "sport_card_login" tag comes back as tipo in onTaskFinished, which does not
            // check it.
            new SportCardRequest(app, mListener, "sport_card_login").loginUser(username, password);
        }
    }

    @Override
    public void onProgressUpdate(int progress, String message) {

    }

    @Override
    public void onTaskFinished(String resultado, String tipo) {
        Log.e("RESPONSE LOGIN USER", resultado);

        if (pd != null && pd.isShowing())
            pd.dismiss();

        // When the app-wide forced-update flag is set, the reply is not parsed and only the forced
        // update dialog is shown.
        if(!MyApplication.hayQueActualizarApp) {

            try {
                JSONObject jResponse = new JSONObject(resultado);

                // A missing or null success key counts as false and leads to the error branch.
                Boolean success = jResponse.has(PARAM_SUCCESS) && !jResponse.isNull(PARAM_SUCCESS)
                        ? jResponse.getBoolean(PARAM_SUCCESS) : false;

                if (success){

                    String code = jResponse.has(PARAM_CODE) && !jResponse.isNull(PARAM_CODE)
                            ? jResponse.getString(PARAM_CODE) : "";

                    String status = jResponse.has(PARAM_STATUS) && !jResponse.isNull(PARAM_STATUS)
                            ? jResponse.getString(PARAM_STATUS) : "";

                    String msg = context.getString(R.string.card_activation_error);

                    // Order of checks: a "deleted" code or "invalid" status comes first, then
                    // "bloqued", then "disabled", all case-insensitive. Any other status,
                    // including an empty one, opens the card data screen; for example, "Disabled"
                    // shows the disabled message.
                    if (code.equalsIgnoreCase("deleted") || status.equalsIgnoreCase("invalid")) {
                        loadDialogErrorAndDelete(context.getString(R.string.card_invalid_card));
                    } else if (status.equalsIgnoreCase("bloqued")) {
                        loadDialogError(context.getString(R.string.sport_card_blocked));
                    } else if (status.equalsIgnoreCase("disabled")) {
                        loadDialogError(context.getString(R.string.sport_card_disabled));
                    } else {
                        Fragment sport_card_data_fragment = new SportCardCardDataFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("fromLogin", false);
                        sport_card_data_fragment.setArguments(args);
                        // commitAllowingStateLoss lets the replace go through even if the reply
                        // arrives after the activity saved its state, where commit would throw.
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, sport_card_data_fragment, "sport_card_data")
                                .commitAllowingStateLoss();
                    }
                } else {
                    // The server's msg is shown when present; otherwise a generic activation error
                    // is shown.
                    String msg = jResponse.has(PARAM_MSG) && !jResponse.isNull(PARAM_MSG)
                            ? jResponse.getString(PARAM_MSG) : context.getString(R.string.card_activation_error);

                    loadDialogError(msg);

                    Log.e("Error", msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                loadDialogError(context.getString(R.string.card_activation_error));
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }


    /**
     * Same dialog as loadDialogError, except that accepting also resets the stored sport card
     * before navigating back.
     */
    private void loadDialogErrorAndDelete(String textMsg) {
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_info);

        Methods.styleHeaderDialog(context,customDialog);

        Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publica = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(textMsg);

        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                MyApplication.resetSportCard(context);
                // The cast requires the host activity to be MainActivity.
                MyApplication.onBackPressed((MainActivity) activity, context);
            }
        });

        customDialog.show();
    }

    /**
     * One-button error dialog; accepting dismisses it and navigates back through
     * MyApplication.onBackPressed, so every error leaves the login screen.
     */
    private void loadDialogError(String textMsg) {
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_info);

        Methods.styleHeaderDialog(context,customDialog);

        Button btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publica = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(textMsg);

        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                MyApplication.onBackPressed((MainActivity) activity, context);
            }
        });

        customDialog.show();

    }
}
