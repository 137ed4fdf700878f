/*
 * Lets a signed-in loyalty user edit their profile (name, last name, phone, email, password) and
 * send the changes to the server. loadElements fills the form from the "preferences_user" store.
 * Submitting runs attempRegistro, which validates the fields and writes the edited values under
 * the "..._edit_..." keys. It then shows a blocking progress dialog and starts a LoyaltyRequest
 * tagged "edit_user_info" with this fragment as listener. onTaskFinished parses the JSON reply,
 * copies the server's user record into the main "preferences_comm_user_*" keys, and swaps in
 * LoyaltyCardFragment, or shows an error dialog.
 */
package com.norrato.smartappcity.loyalty.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.loyalty.tasks.LoyaltyRequest;

import org.json.JSONObject;

/**
 * Acts as its own OnAsyncTaskCommListener, so the request result comes back to onTaskFinished on
 * this instance.
 */
public class EditUserFragment extends Fragment implements OnAsyncTaskCommListener {

    AppCompatActivity activity;
    MyApplication app;
    /**
     * Always this fragment. It is handed to LoyaltyRequest so the reply reaches onTaskFinished.
     */
    OnAsyncTaskCommListener mListener;
    ProgressDialog progressDialog;
    /**
     * Error icon passed to setError. It is null until the first onResume, so validation relies on
     * the fragment being resumed before the user can submit.
     */
    Drawable warning;

    TextView tv_etiq_negocios, tv_etiq_tarjeta;
    EditText et_nombre, et_apellidos, et_email, et_password, et_telefono;
    Button btn_entrar;

    Context context;
    View rootView;

    /**
     * Caches the hosting activity, the application and the application context. The context is the
     * application one, so onTaskFinished can still read strings after the fragment has lost its
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (AppCompatActivity) this.getActivity();
        this.app = (MyApplication) this.getActivity().getApplication();
        this.mListener = this;
        this.setHasOptionsMenu(true);
        this.context = this.getActivity().getApplicationContext();
    }

    /**
     * Inflates the shared card/points register layout and repurposes it for editing. loadElements
     * needs rootView, so it must run after the inflate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_card_points_register, container, false);
        this.loadElements();

        return rootView;
    }

    /**
     * setError(CharSequence, Drawable) draws the icon using its existing bounds. The bounds are
     * therefore set to the drawable's intrinsic size here, before any validation can use it.
     */
    @Override
    public void onResume() {
        super.onResume();
        warning = activity.getResources().getDrawable(R.drawable.error);
        warning.setBounds(0, 0, warning.getIntrinsicWidth(), warning.getIntrinsicHeight());
    }

    /**
     * Only reached with non-empty text, where it always holds. In effect, only an empty name is
     * rejected, by the empty-text branch in attempRegistro.
     */
    private boolean isNombreValid(String nombre) {
        return nombre.length()>0;
    }

    private boolean isApellidosValid(String apellidos) {
        return apellidos.length()>0;
    }

    /**
     * A phone number passes with exactly 9 characters or none. For example, "12345678" (8
     * characters) fails, and an empty field is accepted.
     */
    private boolean isTelefonoValid(String telefono) {
        return (telefono.length()==9 || telefono.length()==0);
    }

    /**
     * Only checks for an '@'. For example, "a@b" passes and "ab.com" fails.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * For example, "abc12" (5 characters) fails and "abc123" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 6;
    }

    /**
     * Validates every field in turn and sends the edit request only when none fails. Each failing
     * check overwrites focusView, so focus lands on the last invalid field in check order (name,
     * last name, phone, email, password). For example, with an empty name and a 3-character
     * password, both fields show errors and the password field gets focus.
     */
    private void attempRegistro() {
        String nombre = this.et_nombre.getText().toString();
        String apellidos = this.et_apellidos.getText().toString();
        String telefono = this.et_telefono.getText().toString();
        String email = this.et_email.getText().toString();
        String password = this.et_password.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // An empty name or a name that fails isNombreValid gets the same error. Last name, email
        // and password below follow the same two-branch pattern.
        if (!TextUtils.isEmpty(nombre) &&  !isNombreValid(nombre)) {
            this.et_nombre.setError(this.getString(R.string.loyalty_error_nombre),warning);
            focusView = this.et_nombre;
            cancel = true;
        } else if(TextUtils.isEmpty(nombre)) {
            this.et_nombre.setError(this.getString(R.string.loyalty_error_nombre),warning);
            focusView = this.et_nombre;
            cancel = true;
        }

        if (!TextUtils.isEmpty(apellidos) && !isApellidosValid(apellidos)) {
            this.et_apellidos.setError(this.getString(R.string.loyalty_error_apellidos),warning);
            focusView = this.et_apellidos;
            cancel = true;
        } else if(TextUtils.isEmpty(apellidos)) {
            this.et_apellidos.setError(this.getString(R.string.loyalty_error_apellidos),warning);
            focusView = this.et_apellidos;
            cancel = true;
        }

        // There is no empty-text branch here, so an empty phone is accepted and only a non-empty
        // value of the wrong length is flagged.
        if (!TextUtils.isEmpty(telefono) && !isTelefonoValid(telefono)) {
            this.et_telefono.setError(this.getString(R.string.loyalty_error_telefono),warning);
            focusView = this.et_telefono;
            cancel = true;
        }

        if (!TextUtils.isEmpty(email) && !isEmailValid(email)) {
            this.et_email.setError(this.getString(R.string.loyalty_error_email),warning);
            focusView = this.et_email;
            cancel = true;
        } else if(TextUtils.isEmpty(email)) {
            this.et_email.setError(this.getString(R.string.loyalty_error_email),warning);
            focusView = this.et_email;
            cancel = true;
        }

        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            this.et_password.setError(this.getString(R.string.loyalty_error_password),warning);
            focusView = this.et_password;
            cancel = true;
        } else if(TextUtils.isEmpty(password)) {
            this.et_password.setError(this.getString(R.string.loyalty_error_password),warning);
            focusView = this.et_password;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Edited values go under separate "..._edit_..." keys, so the current profile keys
            // stay untouched until the server confirms the change in onTaskFinished.
            SharedPreferences preferences = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor user = preferences.edit();
            user.putString("preferences_comm_user_edit_email", email);
            user.putString("preferences_comm_user_edit_password", password);
            user.putString("preferences_comm_user_edit_name", nombre);
            user.putString("preferences_comm_user_edit_lastname", apellidos);
            user.putString("preferences_comm_user_edit_phone", telefono);

            user.apply();
            // Not cancelable, so the user cannot interact with the form until onTaskFinished
            // dismisses it.
            this.progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(this.context.getString(R.string.sending_data));
            progressDialog.show();

            // Falls back to an empty string if no user id has been stored.
            String id_user = preferences.getString("preferences_comm_user_id", "");

            // The tag "edit_user_info" must match the case label in onTaskFinished, or the reply
            // is ignored apart from closing the progress dialog.
            LoyaltyRequest loyaltyRequest = new LoyaltyRequest(app, mListener, "edit_user_info");
            loyaltyRequest.editUser(id_user);
        }
    }

    /**
     * Binds every view of rootView, styles it, wires the submit triggers and pre-fills the form
     * from the stored profile keys. The fields are populated only after their listeners are
     * attached and the password visibility is decided.
     */
    private void loadElements() {

        SharedPreferences preferences = this.getActivity().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String email = preferences.getString("preferences_comm_user_email", "");
        String password = preferences.getString("preferences_comm_user_password", "");
        String nombre = preferences.getString("preferences_comm_user_name", "");
        String apellidos = preferences.getString("preferences_comm_user_lastname", "");
        String telefono = preferences.getString("preferences_comm_user_phone", "");
        // A non-null Facebook SDK access token marks a social login. In that case the password
        // field is hidden further down.
        boolean hasLoggedIn = AccessToken.getCurrentAccessToken() != null;

        this.et_nombre = (EditText)rootView.findViewById(R.id.et_name);
        this.et_nombre.setTypeface(MyApplication.font_light);
        this.et_nombre.setError(null);
        this.et_nombre.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Submits when the editor action id equals this view's resource id or IME_NULL
                // (the plain Enter key). Returning true consumes the event. The other fields use
                // the same rule with their own ids.
                if (id == R.id.et_name || id == EditorInfo.IME_NULL) {
                    attempRegistro();
                    return true;
                }
                return false;
            }
        });

        this.et_apellidos = (EditText)rootView.findViewById(R.id.et_lastname);
        this.et_apellidos.setTypeface(MyApplication.font_light);
        this.et_apellidos.setError(null);
        this.et_apellidos.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.et_lastname || id == EditorInfo.IME_NULL) {
                    attempRegistro();
                    return true;
                }
                return false;
            }
        });

        this.et_telefono = (EditText)rootView.findViewById(R.id.et_phone);
        this.et_telefono.setTypeface(MyApplication.font_light);
        this.et_telefono.setError(null);
        this.et_telefono.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.et_phone || id == EditorInfo.IME_NULL) {
                    attempRegistro();
                    return true;
                }
                return false;
            }
        });

        this.et_email = (EditText)rootView.findViewById(R.id.et_email);
        this.et_email.setTypeface(MyApplication.font_light);
        // The email field is hidden, but it is still filled from preferences and still validated
        // in attempRegistro.
        this.et_email.setVisibility(View.GONE);
        this.et_email.setError(null);
        this.et_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.et_email || id == EditorInfo.IME_NULL) {
                    attempRegistro();
                    return true;
                }
                return false;
            }
        });

        this.et_password = (EditText)rootView.findViewById(R.id.et_pass);
        this.et_password.setTypeface(MyApplication.font_light);
        // Replaces the layout's input type with only the no-suggestions flag.
        this.et_password.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.et_password.setError(null);
        this.et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.et_pass || id == EditorInfo.IME_NULL) {
                    attempRegistro();
                    return true;
                }
                return false;
            }
        });

        if (hasLoggedIn){
            this.et_password.setVisibility(View.GONE);
        }

        // Empty strings are used for profile keys that were never stored.
        this.et_email.setText(email);
        this.et_password.setText(password);
        this.et_nombre.setText(nombre);
        this.et_apellidos.setText(apellidos);
        this.et_telefono.setText(telefono);

        this.tv_etiq_negocios = (TextView)rootView.findViewById(R.id.tv_etiq_negocios);
        this.tv_etiq_tarjeta = (TextView)rootView.findViewById(R.id.tv_etiq_tarjeta);
        this.tv_etiq_negocios.setTypeface(MyApplication.font_regular);
        this.tv_etiq_tarjeta.setTypeface(MyApplication.font_regular);

        this.btn_entrar = (Button)rootView.findViewById(R.id.btn_register);
        this.btn_entrar.setTypeface(MyApplication.font_num_light);
        // The register button is relabelled as a save button, and both a click and any field's
        // editor action run the same attempRegistro.
        this.btn_entrar.setText(R.string.btn_guardar);
        this.btn_entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View w) {
                attempRegistro();
            }
        });
    }


    /**
     * Always closes the progress dialog first. When MyApplication.hayQueActualizarApp is set, the
     * forced-update dialog replaces all result handling. Only the "edit_user_info" tag is
     * processed.
     */
    @Override
    public void onTaskFinished(String result, String type_task) {

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        if (MyApplication.hayQueActualizarApp){
            MyApplication.showDialogForcedUpdateApp(activity, context);
        } else {
            switch (type_task) {
                case "edit_user_info":
                    try {
                        boolean success = false;
                        String error = null;
                        JSONObject jsonResultObject = null;
                        // A malformed or null result throws here. The catch below turns that into
                        // the generic update error.
                        JSONObject jsonResult = new JSONObject(result);

                        // A missing or null "success" field leaves success false, so the reply is
                        // treated as a failure.
                        if (jsonResult.has("success") && !jsonResult.isNull("success")){
                            success = jsonResult.getBoolean("success");
                        }

                        // On success the expected shape is
                        // {"success":true,"result":{"User":{...}}}. A missing or null "result" or
                        // "User" object gives the generic update error.
                        if (success) {
                            if (jsonResult.has("result") && !jsonResult.isNull("result")){
                                jsonResultObject = jsonResult.getJSONObject("result");
                            }

                            if (jsonResultObject != null) {
                                JSONObject user = null;

                                if (jsonResultObject.has("User") && !jsonResultObject.isNull("User")) {
                                    user = jsonResultObject.getJSONObject("User");
                                }

                                if (user != null) {
                                    // getString throws if any of these six fields is absent, which
                                    // also ends in the generic error through the catch.
                                    String id_user = user.getString("id");
                                    String email = user.getString("email");
                                    String nombre = user.getString("name");
                                    String apellidos = user.getString("lastname");
                                    String telefono = user.getString("phone");
                                    String token = user.getString("token");
                                    // The server reply carries no password, so the value typed in
                                    // the form is stored instead.
                                    String password = this.et_password.getText().toString();

                                    SharedPreferences preferences = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor user_editor = preferences.edit();
                                    // These keys are the ones loadElements reads, so the confirmed
                                    // server values become the profile shown the next time the
                                    // form opens.
                                    user_editor.putString("preferences_comm_user_email", email);
                                    user_editor.putString("preferences_comm_user_password", password);
                                    user_editor.putString("preferences_comm_user_name", nombre);
                                    user_editor.putString("preferences_comm_user_lastname", apellidos);
                                    user_editor.putString("preferences_comm_user_phone", telefono);
                                    user_editor.putString("preferences_comm_user_token", token);
                                    user_editor.putString("preferences_comm_user_id", id_user);

                                    user_editor.apply();

                                    // The success dialog belongs to the activity, so it stays on
                                    // screen while this fragment is replaced.
                                    // commitAllowingStateLoss lets the replacement go ahead even
                                    // if the activity's state has already been saved by the time
                                    // the async reply arrives.
                                    this.loadDialogMessage(this.context.getString(R.string.your_data_updated_successfully));
                                    LoyaltyCardFragment loyaltyCardFragment = new LoyaltyCardFragment();
                                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container,loyaltyCardFragment,"card_fidelizacion").commitAllowingStateLoss();
                                } else {
                                    this.loadDialogError(this.context.getString(R.string.error_updating_user_data));
                                }
                            }else {
                                this.loadDialogError(this.context.getString(R.string.error_updating_user_data));
                            }
                        } else {
                            // The server's own "error" text is shown only when it is present, not
                            // null and non-empty. For example, {"success":false,"error":"Email in
                            // use"} shows that text, while {"success":false} shows the generic
                            // message.
                            if (jsonResult.has("error") && !jsonResult.isNull("error") && !jsonResult.getString("error").equalsIgnoreCase("")){
                                error = jsonResult.getString("error");
                                this.loadDialogError(error);
                            } else {
                                this.loadDialogError(this.context.getString(R.string.error_updating_user_data));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.loadDialogError(this.context.getString(R.string.error_updating_user_data));
                    }
            }
        }
    }

    /**
     * Builds a one-button, untitled, cancelable dialog from dialog_download_file with the cancel
     * button hidden. Any failure while building or showing it, for example after the activity is
     * gone, is only logged.
     */
    private void loadDialogError(String text) {

        try {
            final Dialog d_error = new Dialog(activity);

            d_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_error.setCancelable(true);
            d_error.setContentView(R.layout.dialog_download_file);

            TextView tv_mensaje = (TextView)d_error.findViewById(R.id.tv_mensaje_publica);
            tv_mensaje.setTypeface(MyApplication.font_light);
            tv_mensaje.setText(text);

            Button btn_cancelar = (Button)d_error.findViewById(R.id.btn_cancelar);
            btn_cancelar.setVisibility(View.GONE);

            Button btn_aceptar = (Button)d_error.findViewById(R.id.btn_aceptar);
            btn_aceptar.setTypeface(MyApplication.font_light);
            btn_aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d_error.dismiss();
                }
            });

            d_error.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog as loadDialogError. It is used for the success message, and the OK button simply
     * dismisses it.
     */
    private void loadDialogMessage(String text) {

        try {
            final Dialog d_error = new Dialog(activity);

            d_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_error.setCancelable(true);
            d_error.setContentView(R.layout.dialog_download_file);

            TextView tv_mensaje = (TextView)d_error.findViewById(R.id.tv_mensaje_publica);
            tv_mensaje.setTypeface(MyApplication.font_light);
            tv_mensaje.setText(text);

            Button btn_cancelar = (Button)d_error.findViewById(R.id.btn_cancelar);
            btn_cancelar.setVisibility(View.GONE);

            Button btn_aceptar = (Button)d_error.findViewById(R.id.btn_aceptar);
            btn_aceptar.setTypeface(MyApplication.font_light);
            btn_aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d_error.dismiss();
                }
            });

            d_error.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
