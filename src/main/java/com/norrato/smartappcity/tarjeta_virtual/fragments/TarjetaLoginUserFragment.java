/*
 * Shows a login form for the Logro card: two text fields and a button collect credentials, check
 * them locally, then start a LogroDeporteRequest whose answer returns through onTaskFinished.
 * Every onResume runs loadElements, which looks up the views and wires them for email and password
 * through loadElementsUser; loadElementsSuscriber wires the same views for a subscriber number
 * plus a birth date picked in a DatePickerDialog. On success the entered credentials and login
 * type go to the "preferences_user" SharedPreferences and the fragment is replaced by
 * TarjetasListFragment; on failure a dialog shows the server's message. The static
 * MyApplication.customDialog is created in onCreate, dismissed in onPause and set to null in
 * onDestroy.
 */
package com.norrato.smartappcity.tarjeta_virtual.fragments;

import android.app.DatePickerDialog;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.tarjeta_virtual.models.LogroUser;
import com.norrato.smartappcity.tarjeta_virtual.tasks.LogroDeporteRequest;

import java.util.ArrayList;

import org.json.JSONObject;

public class TarjetaLoginUserFragment extends Fragment implements OnAsyncTaskListener{

    /**
     * context holds the application context and is used for resources and strings; dialogs and the
     * soft keyboard use activity, because a Dialog needs an activity context to get a window.
     */
    private Context context;
    private AppCompatActivity activity;
    private MyApplication app;
    private View rootView;
    private EditText et_user,et_password;
    private Button btn_obtener_codigo;
    private TextView tv_no_cuenta,tv_etiq_user,tv_etiq_password;

    /**
     * Always this fragment; it is handed to LogroDeporteRequest so the login response arrives in
     * onTaskFinished.
     */
    OnAsyncTaskListener mListener;
    /**
     * A new ProgressDialog is created for each login attempt and dismissed when onTaskFinished
     * runs.
     */
    ProgressDialog progressDialog;
    Drawable warning;
    /**
     * type_login and isAddUser come from the fragment arguments; type_login picks which
     * credentials are saved after a successful login, and isAddUser prefills the fields and sets
     * the list fragment's arguments.
     */
    String type_login;
    boolean isAddUser;
    MenuItem menuAdd,menuList;
    /**
     * Starting date for the DatePickerDialog; mMonth is zero-based like DatePicker, so these
     * values open on 1 January 1940.
     */
    int mYear=1940, mMonth=0, mDay=1;
    /**
     * Birth date sent to the server and saved on success in subscriber mode; it stays empty until
     * a date is picked.
     */
    String date_formatted="";

    /**
     * Stores the picked date and builds two strings. Picking 5 March 1980 gives month 2, so
     * date_formatted becomes "1980-3-5" with no zero padding, and the field shows "5 - 3 - 1980",
     * 12 characters, which passes isBirthdateValid's 10-character minimum for any date.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // month is zero-based
            mYear=year;
            mMonth=month;
            mDay=dayOfMonth;

            date_formatted=mYear+"-"+(mMonth+1)+"-"+mDay;
            view.updateDate(year,month,dayOfMonth);
            et_password.setText(dayOfMonth+" - "+(month+1)+" - "+year);
        }
    };

    /**
     * number is the first active user's number and number_short its prefix up to the last '-';
     * email, password and number_login hold the values read at attempt time so onTaskFinished can
     * save them.
     */
    String number="",number_short="",email="",password="",number_login="";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app=(MyApplication) activity.getApplication();

        // SOFT_INPUT_ADJUST_PAN pans the window so the focused field stays visible above the
        // keyboard.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mListener=this;

        // The shared static dialog is created on the activity here; onPause dismisses it and
        // onDestroy sets it to null, so the static field stops holding this activity's dialog.
        MyApplication.customDialog=new Dialog(activity);
        MyApplication.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.customDialog.setContentView(R.layout.dialog_download_info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_tarjeta_login_user,container,false);

        // The caller's arguments choose the mode; with no bundle both fields keep their defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            type_login=bundle.getString("tarjeta_type_login","");
            isAddUser=bundle.getBoolean("tarjeta_is_add_user",false);
        }

        // Kept because loadElements looks up the views in onResume, after this method has
        // returned.
        rootView=view;

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        return  view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first removes items added by the activity or other fragments, so only the
        // tarjeta_logro menu is shown.
        if (menu != null) {
            menu.clear();
        }

        inflater.inflate(R.menu.tarjeta_logro, menu);

        menuList   = menu.findItem(R.id.action_list);
        menuAdd    = menu.findItem(R.id.action_add);
        // The add action stays hidden; the list action is reused as an info button with the
        // ic_info icon, handled in onOptionsItemSelected.
        menuAdd.setVisible(false);
        menuList.setIcon(context.getResources().getDrawable(R.drawable.ic_info));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissed while paused, because the dialog is bound to this activity's window.
        if(MyApplication.customDialog!=null && MyApplication.customDialog.isShowing()){
            MyApplication.customDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.customDialog=null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //handle item selection
        switch (item.getItemId()) {
            // Opens the info dialog; the call still falls through to super, which returns false
            // for a Fragment.
            case R.id.action_list:
                MyApplication.showDialogInfoTarjeta(activity);
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the listeners and, in add-user mode, the prefill from
        // preferences are applied again each time the fragment comes back to the foreground.
        loadElements();

        // The result is ignored here; in onTaskFinished the same check decides whether to
        // navigate.
        MyApplication.checkConnectionTarjetaLogro(context,(MainActivity) activity);

        Methods.sendStatistics("LoginTarjetaLogronoDeporte",null);
    }

    private void loadElements() {

        // With no active users stored, the info dialog opens on its own.
        if (MyApplication.db.getLogroUsersActive().size() <= 0) {
            MyApplication.showDialogInfoTarjeta(activity);
        }

        // setError with a Drawable draws it using the drawable's bounds, so they are set to its
        // intrinsic size once here.
        warning = context.getResources().getDrawable(R.drawable.error);
        warning.setBounds(0, 0, warning.getIntrinsicWidth(), warning.getIntrinsicHeight());

        tv_no_cuenta=(TextView) rootView.findViewById(R.id.tv_no_cuenta);
        tv_etiq_user=(TextView) rootView.findViewById(R.id.tv_etiq_user);
        tv_etiq_password=(TextView) rootView.findViewById(R.id.tv_etiq_password);

        et_user=(EditText) rootView.findViewById(R.id.et_user);
        // An empty field uses a light 12dip font; onTextChanged switches to 18dip regular as soon
        // as there is text and back when it is cleared.
        et_user.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        et_user.setTypeface(MyApplication.font_num_light);
        et_user.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(et_user.getText().length()>0){
                    et_user.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    et_user.setTypeface(MyApplication.font_num_regular);
                }else{
                    et_user.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    et_user.setTypeface(MyApplication.font_num_light);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        et_password=(EditText) rootView.findViewById(R.id.et_password);
        et_password.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        et_password.setTypeface(MyApplication.font_num_light);
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(et_password.getText().length()>0){
                    et_password.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
                    et_password.setTypeface(MyApplication.font_num_regular);
                }else{
                    et_password.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
                    et_password.setTypeface(MyApplication.font_num_light);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // In add-user mode both fields are prefilled with the credentials saved by the last
        // successful login.
        if(isAddUser){
            SharedPreferences userPrefs = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
            et_user.setText(userPrefs.getString("preferences_tarjeta_user",""));
            et_password.setText(userPrefs.getString("preferences_tarjeta_password",""));
        }

        btn_obtener_codigo=(Button)rootView.findViewById(R.id.btn_obtener_codigo);

        tv_etiq_user.setTypeface(MyApplication.font_bold);
        tv_etiq_password.setTypeface(MyApplication.font_bold);
        tv_no_cuenta.setTypeface(MyApplication.font_light);

        // The underline makes the text look like a link; a click opens the URL stored under
        // "LogDepURLForgotPassword", and any exception from parsing or starting the intent shows
        // an error snackbar.
        tv_no_cuenta.setPaintFlags(tv_no_cuenta.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_no_cuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url_forgot_password= MyApplication.db.getUrlSettings("LogDepURLForgotPassword");

                try{
                    Intent urlIntent = new Intent(android.content.Intent.ACTION_VIEW);
                    urlIntent.setData(Uri.parse(url_forgot_password));
                    activity.startActivity(urlIntent);
                }catch (Exception e){
                    e.printStackTrace();
                    Methods.showSnackInfo(activity,activity.getString(R.string.sb_error));
                }
            }
        });

        et_user.requestFocus();

        loadElementsUser();
    }

    private void loadElementsUser(){

        // Email keyboard for the user field and a masked password field.
        et_user.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        et_password.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);

        et_user.setError(null);
        et_user.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // An action id equal to the field's own id, or IME_NULL from the Enter key, starts
                // the login; other actions return false and keep their default handling.
                if (id == R.id.et_user || id == EditorInfo.IME_NULL) {
                    attempLoginUser();
                    return true;
                }
                return false;
            }
        });

        et_password.setError(null);
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == R.id.et_password || id == EditorInfo.IME_NULL) {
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
     * Subscriber wiring: a phone keyboard for the number, and a birth date field that can only be
     * filled through the date picker and myDateListener.
     */
    private void loadElementsSuscriber() {

        et_password.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        et_user.setInputType(InputType.TYPE_CLASS_PHONE);

        tv_etiq_user.setText(context.getResources().getString(R.string.etiq_num_abonado));
        tv_etiq_password.setText(context.getResources().getString(R.string.etiq_fecha_nac));

        et_user.setError(null);

        ArrayList<LogroUser> list_users=MyApplication.db.getLogroUsersActive();

        // Prefills the prefix of the first active user's number. For "123-45", lastIndexOf gives
        // 3, so number_short is "123-" and the cursor sits after it; a number without '-' gives -1
        // and an empty prefix, so isNumberValid enforces no prefix.
        if(list_users.size()>0) {
            number = list_users.get(0).number;
            number_short = number.substring(0, number.lastIndexOf("-")+1);

            et_user.setText(number_short);
            et_user.setSelection(number_short.length());
        }
        et_user.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == R.id.et_user || id == EditorInfo.IME_NULL) {
                    attempLoginSuscriber();
                    return true;
                }
                return false;
            }
        });

        // Not focusable, so tapping it never opens the keyboard; the tap goes to the click
        // listener below.
        et_password.setFocusable(false);
        et_password.setClickable(true);
        et_password.setError(null);
        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == R.id.et_password || id == EditorInfo.IME_NULL) {
                    attempLoginSuscriber();
                    return true;
                }
                return false;
            }
        });

        btn_obtener_codigo.setTypeface(MyApplication.font_regular);
        btn_obtener_codigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attempLoginSuscriber();
            }
        });

        et_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard left open by et_user, then opens the picker on the last
                // picked date (1 January 1940 at first).
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_user.getWindowToken(), 0);

                new DatePickerDialog(activity, myDateListener, mYear, mMonth, mDay).show();
            }
        });
    }

    /**
     * Accepts any non-empty string; the text is not checked for an email format.
     */
    private boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email);
    }

    /**
     * Requires at least 8 characters.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 8;
    }

    /**
     * Reads both fields, clears old errors and checks each one. The password check runs second and
     * overwrites focusView, so when both fields fail the password field gets focus. Only when both
     * pass is the request started.
     */
    private void attempLoginUser() {

        // Store values at the time of the login attempt.
        email = et_user.getText().toString();
        password = et_password.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Reset errors.
        et_user.setError(null);
        et_password.setError(null);

        if (!TextUtils.isEmpty(email) && !isEmailValid(email)) {
            et_user.setError(getString(R.string.tarjeta_logro_error_user),warning);
            focusView = et_user;
            cancel = true;
        }else if(TextUtils.isEmpty(email)){
            et_user.setError(getString(R.string.tarjeta_logro_error_user),warning);
            focusView = et_user;
            cancel = true;
        }

        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            et_password.setError(getString(R.string.tarjeta_logro_error_password),warning);
            focusView = et_password;
            cancel = true;
        }else if(TextUtils.isEmpty(password)){
            et_password.setError(getString(R.string.tarjeta_logro_error_password),warning);
            focusView = et_password;
            cancel = true;
        }

        if (cancel) {
            // Error; We requires focus for the field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to perform the user login attempt.

            progressDialog=new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.card_login_checking_info));
            progressDialog.show();

            // When no active users are stored, every LogroUser row is deleted before the login
            // request.
            boolean hay_usuarios_en_bd=MyApplication.db.getNumLogroUsersActive()>0?true:false;
            if(!hay_usuarios_en_bd){
                MyApplication.db.deleteAllLogroUser();
            }

            // The tag "tarjeta_login" goes with the request; the response comes back through
            // mListener to onTaskFinished.
            LogroDeporteRequest logro=new LogroDeporteRequest(app,mListener,"tarjeta_login");
            logro.loginUser(email,password);

        }
    }

    /**
     * Needs at least 8 characters containing '-', plus the stored prefix when there is one. With
     * number_short "123-", "123-4567" passes and "124-5678" fails.
     */
    private boolean isNumberValid(String number) {
        if(number_short.equalsIgnoreCase("")){
            return (number.length()>=8) && number.contains("-");
        }else{
            return (number.length()>=8) && number.contains("-") && number.startsWith(number_short);
        }
    }

    /**
     * Checks the displayed text, not date_formatted; any picked date gives at least 12 characters.
     */
    private boolean isBirthdateValid(String birthdate) {
        return birthdate.length()>=10;
    }

    /**
     * Validates the number and the displayed birth date like attempLoginUser, but sends
     * date_formatted, the date in year-month-day form, rather than the displayed text.
     */
    private void attempLoginSuscriber() {

        // Store values at the time of the login attempt.
        number_login = et_user.getText().toString();
        String birthdate = et_password.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Reset errors.
        et_user.setError(null);
        et_password.setError(null);

        if (!TextUtils.isEmpty(number_login) && !isNumberValid(number_login)) {
            et_user.setError(getString(R.string.tarjeta_logro_error_user_family),warning);
            focusView = et_user;
            cancel = true;
        }else if(TextUtils.isEmpty(number_login)){
            et_user.setError(getString(R.string.tarjeta_logro_error_user_family),warning);
            focusView = et_user;
            cancel = true;
        }

        if (!TextUtils.isEmpty(birthdate) && !isBirthdateValid(birthdate)) {
            et_password.setError(getString(R.string.tarjeta_logro_error_user_birthdate),warning);
            // A birth date that is too short moves focus to rootView rather than to the field.
            focusView = rootView;
            cancel = true;
        }else if(TextUtils.isEmpty(birthdate)){
            et_password.setError(getString(R.string.tarjeta_logro_error_user_birthdate),warning);
            focusView = et_password;
            cancel = true;
        }

        if (cancel) {
            // Error; We requires focus for the field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to perform the user login attempt.

            progressDialog=new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(context.getString(R.string.card_login_checking_info));
            progressDialog.show();

            LogroDeporteRequest logro=new LogroDeporteRequest(app,mListener,"tarjeta_login");
            logro.loginSuscriber(number_login,date_formatted);
        }
    }

    @Override
    public void onTaskFinished(String result,String tag) {
        // The full response is logged at error level.
        Log.e("RESPONSE LOGIN USER",result);

        // The spinner is dismissed first, whatever the outcome.
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        // When the app must be updated, the response is ignored and the forced-update dialog is
        // shown.
        if(!MyApplication.hayQueActualizarApp) {

            try {

                JSONObject obj = new JSONObject(result);

                // A missing or null "success" counts as failure.
                boolean success=obj.has("success") && !obj.isNull("success")?obj.getBoolean("success"):false;

                if (success) {
                    // Guardamos preferencias para el usuario
                    if(type_login.equalsIgnoreCase("suscriber")){

                        SharedPreferences.Editor userPrefs = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).edit();
                        userPrefs.putString("preferences_tarjeta_user", number_login);
                        userPrefs.putString("preferences_tarjeta_password", date_formatted);
                        userPrefs.putString("preferences_tarjeta_login_type", "suscriber");
                        userPrefs.apply();

                    }else{
                        SharedPreferences.Editor userPrefs = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).edit();
                        userPrefs.putString("preferences_tarjeta_user", email);
                        userPrefs.putString("preferences_tarjeta_password", password);
                        userPrefs.putString("preferences_tarjeta_login_type", "user");
                        userPrefs.apply();
                    }

                    // The active-fragment tag is set before the connection check, whether or not
                    // navigation follows.
                    MyApplication.TAG_ACTIVE_FRAGMENT="tarjeta_logro_list";

                    boolean check=MyApplication.checkConnectionTarjetaLogro(context,(MainActivity) activity);
                    Log.e("Check",check+"");

                    // Navigates only when the check passes. is_login is true for a first login and
                    // tarjeta_add for add-user mode; commitAllowingStateLoss lets the replace run
                    // even if the response arrives after the activity's state was saved, though
                    // the transaction can then be lost on restore.
                    if(check) {
                        Bundle args=new Bundle();
                        args.putBoolean("is_login",!isAddUser);
                        args.putBoolean("tarjeta_add",isAddUser);
                        args.putInt("refresh",1);

                        TarjetasListFragment frag=new TarjetasListFragment();
                        frag.setArguments(args);
                        activity.getSupportFragmentManager().beginTransaction().
                                replace(R.id.container, frag, "tarjeta_logro_list").commitAllowingStateLoss();
                    }

                } else {

                    // Uses the server's "error" text when present and not null, otherwise the
                    // generic activation error.
                    String error_message=obj.has("error") && !obj.isNull("error")?obj.getString("error"):context.getString(R.string.card_activation_error);

                    loadDialogError(error_message);

                    Log.e("Error",error_message);
                }

            } catch (Exception e) {
                // Any exception, such as a malformed response or a field of the wrong type, shows
                // the generic error dialog.
                e.printStackTrace();
                loadDialogError(context.getString(R.string.card_activation_error));
            }
        }else{
            MyApplication.showDialogForcedUpdateApp(activity,context);
        }
    }

    /**
     * Builds a new Dialog from the same layout as customDialog, so the shared static dialog is
     * left untouched; the accept button only dismisses it.
     */
    private void loadDialogError(String error_message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_info);
        Methods.styleHeaderDialog(context,dialog);

        Button btn_aceptar=(Button)dialog. findViewById(R.id.btn_aceptar);

        TextView tv_dialog_mensaje=(TextView)dialog.findViewById(R.id.tv_mensaje_publica);
        tv_dialog_mensaje.setText(error_message);
        tv_dialog_mensaje.setTypeface(MyApplication.font_light);

        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onProgressUpdate(int progress,String tag) {

    }
}
