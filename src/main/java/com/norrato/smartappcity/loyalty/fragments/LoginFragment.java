/*
 * Runs a loyalty-program sign-in screen with two routes. One checks an email and password locally
 * and sends them through LoyaltyRequest. The other runs a Facebook login, saves the Graph profile
 * and registers it through LoyaltyRequest. Both routes show the shared progress dialog pd and end
 * in onTaskFinished, which receives the server JSON tagged with the task name passed to
 * LoyaltyRequest ("login_comm_user" or "add_facebok_comm_user"). On success the response's user
 * fields go into the "preferences_user" shared preferences and the container switches to
 * LoyaltyCardFragment; on failure loadDialogError blanks the stored user keys and shows a message.
 */
package com.norrato.smartappcity.loyalty.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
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

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskPostFidelizacionListener;
import com.norrato.smartappcity.loyalty.models.LoyaltyUser;
import com.norrato.smartappcity.loyalty.parser.JsonUserFbParser;
import com.norrato.smartappcity.loyalty.tasks.LoyaltyRequest;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Implements both completion listeners itself, so every LoyaltyRequest started here reports back
 * to onTaskFinished on this same instance.
 */
public class LoginFragment extends Fragment implements OnAsyncTaskPostFidelizacionListener, OnAsyncTaskCommListener {

    MyApplication app;

    private AppCompatActivity activity;
    private View v;
    /**
     * Holds the application context, used for resources and strings; dialogs and fragment
     * transactions go through activity instead, because a Dialog needs an activity window.
     */
    private Context context;
    /**
     * Created once in onCreate, given to the Facebook button's registerCallback, and fed by
     * onActivityResult; without that forwarding the login callbacks never fire.
     */
    private CallbackManager callbackManager;
    /**
     * One progress dialog shared by both login routes. Each new attempt replaces it, and every
     * exit path checks that it is non-null and showing before dismissing it.
     */
    ProgressDialog pd;
    /**
     * Both are set to this fragment in onCreate; mCommListener is the callback handed to each
     * LoyaltyRequest.
     */
    OnAsyncTaskPostFidelizacionListener mListener;
    OnAsyncTaskCommListener mCommListener;

    private TextView tv_etiq_negocios, tv_etiq_tarjeta, tv_texto_login, tv_texto_entra_con, tv_recupera_pass, tv_registrar;
    private EditText et_user, et_pass;
    private Button btn_entrar;
    /**
     * Error icon attached to field errors; its bounds are fixed once in loadElements and it is
     * reused for every error.
     */
    Drawable warning;

    /**
     * Filled by the Graph profile callback and read later by the batch callback; it stays null if
     * the profile could not be parsed on the first attempt.
     */
    LoyaltyUser perfil;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        callbackManager = CallbackManager.Factory.create();
        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
        mListener = this;
        mCommListener = this;
        // Pan mode shifts the window so that the focused email or password field stays visible
        // above the soft keyboard.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container. It is stored in v before loadElements runs,
        // because every findViewById there goes through v.
        v = inflater.inflate(R.layout.fragment_card_points_login, container, false);
        getArguments();

        loadElements();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so returning to this screen logs the
        // "Fidelizacion" event again.
        Methods.sendStatistics("Fidelizacion", null);
    }

    private void loadElements() {

        // setError with an icon needs the drawable's bounds already set, so they are fixed here to
        // the intrinsic size before any field error is shown.
        warning = context.getResources().getDrawable(R.drawable.error);
        warning.setBounds(0, 0, warning.getIntrinsicWidth(), warning.getIntrinsicHeight());

        tv_etiq_negocios = (TextView) v.findViewById(R.id.tv_etiq_negocios);
        tv_etiq_tarjeta = (TextView) v.findViewById(R.id.tv_etiq_tarjeta);
        tv_texto_login = (TextView) v.findViewById(R.id.tv_texto_login);
        tv_texto_entra_con = (TextView) v.findViewById(R.id.tv_texto_entra_con);
        tv_recupera_pass = (TextView) v.findViewById(R.id.tv_recupera_pass);
        tv_registrar = (TextView) v.findViewById(R.id.tv_registrar);

        et_user = (EditText) v.findViewById(R.id.et_user);
        et_user.setError(null);
        et_user.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Starts a login on an action id equal to this field's resource id or on IME_NULL,
                // which a hardware Enter key produces. Returning true consumes the event; other
                // actions, such as Next, fall through to default handling.
                if (id == R.id.et_user || id == EditorInfo.IME_NULL) {
                    attempLogin();
                    return true;
                }
                return false;
            }
        });

        et_pass = (EditText) v.findViewById(R.id.et_pass);
        et_pass.setError(null);
        et_pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Same trigger rule as the email field, so pressing Enter in either field runs the
                // same validation.
                if (id == R.id.et_pass || id == EditorInfo.IME_NULL) {
                    attempLogin();
                    return true;
                }
                return false;
            }
        });

        btn_entrar = (Button) v.findViewById(R.id.btn_entrar);

        tv_etiq_negocios.setTypeface(MyApplication.font_regular);
        tv_etiq_tarjeta.setTypeface(MyApplication.font_regular);
        tv_texto_login.setTypeface(MyApplication.font_light);
        tv_texto_entra_con.setTypeface(MyApplication.font_light);
        tv_recupera_pass.setTypeface(MyApplication.font_light);
        tv_registrar.setTypeface(MyApplication.font_light);
        et_user.setTypeface(MyApplication.font_light);
        et_pass.setTypeface(MyApplication.font_light);
        btn_entrar.setTypeface(MyApplication.font_light);

        btn_entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attempLogin();
            }
        });

        // The Facebook button's default icon and padding are cleared, leaving only its text.
        LoginButton btnFacebook = (LoginButton) v.findViewById(R.id.login_button);
        btnFacebook.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        btnFacebook.setCompoundDrawablePadding(0);
        // Binding the button to this fragment sends the Facebook result to this fragment's
        // onActivityResult, which forwards it to callbackManager.
        btnFacebook.setFragment(this);
        btnFacebook.setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        // The email permission is requested because the batch callback stores perfil.email as the
        // user's login email.
        btnFacebook.setReadPermissions(Arrays.asList("public_profile", "email"));
        btnFacebook.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Graph request starts asynchronously before the dialog is created. The dialog
                // stays up until the batch callback's failure branch or onTaskFinished dismisses
                // it.
                registrarInfoUsuarioFb(loginResult.getAccessToken());
                pd = new ProgressDialog(activity);
                pd.setCancelable(false);
                pd.setMessage(getString(R.string.login_cheking_data));
                pd.show();
            }

            @Override
            public void onCancel() {
                // No dialog is created on this path, so this only dismisses one left over from an
                // earlier attempt; the user gets no message on cancel.
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                // Failures are only logged; apart from dismissing pd, the screen stays unchanged.
                exception.printStackTrace();
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                Log.e("Facebook", "Error");
            }
        });


        tv_registrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up a RegisterFragment by tag "mi_nube" and opens a new one unless that
                // lookup finds a visible instance.
                RegisterFragment registro = (RegisterFragment) activity.getSupportFragmentManager().findFragmentByTag("mi_nube");
                if (registro == null || (registro != null && !registro.isVisible())) {
                    // The active-fragment tag is set before the transaction and matches the tag
                    // used in replace.
                    MyApplication.TAG_ACTIVE_FRAGMENT = "register_fidelizacion";
                    RegisterFragment fragment_register = new RegisterFragment();
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment_register, "register_fidelizacion")
                            .commitAllowingStateLoss();
                }
            }
        });
    }

    private boolean isEmailValid(String email) {
        // The only check is for an "@": "a@" passes, "abc" fails.
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        // Counts characters only: "12345" fails and "123456" passes.
        return password.length() >= 6;
    }

    /**
     * Validates both fields, marks each invalid one with an error and the warning icon, and either
     * focuses a failing field or stores the credentials and starts the server login.
     */
    private void attempLogin() {

        String user = et_user.getText().toString();
        String password = et_pass.getText().toString();

        View focusView = null;
        // Errors from the previous attempt are cleared first, so only current problems stay
        // marked.
        et_user.setError(null);
        et_pass.setError(null);

        boolean cancel = false;

        // Empty and malformed input show the same message, so both branches end in the same state.
        // For example, user "abc" with password "123" marks both fields, and focus ends on et_pass
        // because the password checks run last.
        if (!TextUtils.isEmpty(user) && !isEmailValid(user)) {
            et_user.setError(getString(R.string.loyalty_error_email), warning);
            focusView = et_user;
            cancel = true;
        } else if (TextUtils.isEmpty(user)) {
            et_user.setError(getString(R.string.loyalty_error_email), warning);
            focusView = et_user;
            cancel = true;
        }

        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            et_pass.setError(getString(R.string.loyalty_error_password), warning);
            focusView = et_pass;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            et_pass.setError(getString(R.string.loyalty_error_password), warning);
            focusView = et_pass;
            cancel = true;
        }

        // focusView is never null here, because every branch that sets cancel also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // The credentials are saved before the request is sent. If the server rejects them,
            // loadDialogError blanks these keys again.
            SharedPreferences.Editor editor = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).edit();
            editor.putString("preferences_comm_user_email", user);
            editor.putString("preferences_comm_user_password", password);
            editor.apply();

            // Not cancelable, so the user cannot dismiss it while the request runs; onTaskFinished
            // closes it.
            pd = new ProgressDialog(activity);
            pd.setCancelable(false);
            pd.setMessage(context.getString(R.string.login_cheking_data));
            pd.show();

            // The task name given here is the switch key that onTaskFinished uses to pick the
            // parsing branch.
            LoyaltyRequest loyaltyRequest = new LoyaltyRequest(app, mCommListener, "login_comm_user");
            loyaltyRequest.loginUser(user, password);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes Facebook login results to the CallbackManager; without this the LoginButton
        // callback never runs.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetches the Facebook profile for the token, stores it in the "preferences_user" keys, and
     * then asks the loyalty server to register the Facebook user. On a missing profile it shows an
     * error and logs the user out of Facebook.
     */
    private void registrarInfoUsuarioFb(final AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    // A parse failure is only logged and leaves perfil unchanged, so the batch
                    // callback decides success by whether perfil is null.
                    perfil = JsonUserFbParser.parser_perfil(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        Bundle parameters = new Bundle();
        // Limits the Graph response to these profile fields.
        parameters.putString("fields", "id, last_name, first_name, email");
        request.setParameters(parameters);

        // The placeholder request is replaced by the profile request before execution.
        GraphRequestBatch batch = new GraphRequestBatch(
                GraphRequest.newMeRequest(
                        accessToken,
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                            }
                        })
        );
        // The batch callback runs after the requests in the batch have finished, so the profile
        // callback has already had its chance to set perfil.
        batch.addCallback(new GraphRequestBatch.Callback() {
            @Override
            public void onBatchCompleted(GraphRequestBatch graphRequests) {

                // A non-null profile continues to server registration; a null one ends the attempt
                // here.
                if (perfil != null) {
                    SharedPreferences.Editor editor = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).edit();
                    editor.putString("preferences_comm_user_email", perfil.email);
                    // The Facebook id is stored under the password key.
                    editor.putString("preferences_comm_user_password", perfil.id);
                    editor.putString("preferences_comm_user_name", perfil.name);
                    editor.putString("preferences_comm_user_lastname", perfil.lastname);
                    editor.putString("preferences_comm_user_phone", perfil.phone);
                    // The token is blanked; onTaskFinished writes the server's token once
                    // registration succeeds.
                    editor.putString("preferences_comm_user_token", "");
                    editor.apply();

                    // Created after apply, so the saved profile values are already in the
                    // preferences editor's in-memory state when the request starts.
                    LoyaltyRequest loyaltyRequest = new LoyaltyRequest(app, mCommListener, "add_facebok_comm_user");
                    loyaltyRequest.addUserFacebook();

                } else {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                    loadDialogError(context.getString(R.string.login_login_error));
                    // Logging out of Facebook means the next button tap starts a fresh Facebook
                    // login instead of reusing the failed session.
                    LoginManager.getInstance().logOut();
                }
            }
        });

        batch.set(0, request);
        // Returns at once; all further work happens in the callbacks above.
        batch.executeAsync();
    }

    /**
     * Blanks the stored user keys and shows msg in a one-button dialog. Any exception is logged
     * instead of propagated.
     */
    private void loadDialogError(String msg) {
        try {

            // Resets six keys to empty strings; id, scans, points and comercios are left as they
            // were.
            SharedPreferences.Editor e = getActivity().getSharedPreferences("preferences_user", Context.MODE_PRIVATE).edit();
            e.putString("preferences_comm_user_email", "");
            e.putString("preferences_comm_user_password", "");
            e.putString("preferences_comm_user_name", "");
            e.putString("preferences_comm_user_lastname", "");
            e.putString("preferences_comm_user_phone", "");
            e.putString("preferences_comm_user_token", "");
            e.apply();

            final Dialog d_error = new Dialog(activity);
            d_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_error.setCancelable(true);
            d_error.setContentView(R.layout.dialog_download_file);

            TextView tv_mensaje_publica = (TextView) d_error.findViewById(R.id.tv_mensaje_publica);
            tv_mensaje_publica.setTypeface(MyApplication.font_light);
            // msg is rendered as HTML, and LinkMovementMethod makes any links in it tappable.
            tv_mensaje_publica.setText(Methods.fromHtml(msg));
            tv_mensaje_publica.setMovementMethod(LinkMovementMethod.getInstance());

            Button btn_aceptar = (Button) d_error.findViewById(R.id.btn_aceptar);

            Button btn_cancelar = (Button) d_error.findViewById(R.id.btn_cancelar);
            // The shared dialog layout has two buttons; hiding cancel leaves only the accept
            // button, which just closes the dialog.
            btn_cancelar.setVisibility(View.GONE);

            btn_aceptar.setTypeface(MyApplication.font_light);
            btn_aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d_error.dismiss();
                }
            });
            d_error.show();

        } catch (Exception e) {
            // If getActivity() returns null after the fragment is detached, the
            // NullPointerException lands here and no dialog appears.
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskFinished(String content, String task) {
        // The progress dialog is closed before anything else, so the user is never left with it
        // open, whatever the outcome.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        // If the app-wide update flag is set, the response is ignored and the forced-update dialog
        // is shown instead.
        if (!MyApplication.hayQueActualizarApp) {

            // One editor serves both branches, and its changes are applied only on the success
            // paths.
            SharedPreferences.Editor editor = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE).edit();

            // A task string matching neither case falls through with no further action.
            switch (task) {
                case "add_facebok_comm_user":
                    try {
                        JSONObject response = new JSONObject(content);

                    // A missing or null "success" counts as false. getBoolean also accepts the
                    // string "true", so {"success":"true"} takes the success path.
                    boolean success = response.has("success") && !response.isNull("success") ? response.getBoolean("success") : false;
                    if (success) {
                        JSONObject user = null;
                        if (response.has("user") && !response.isNull("user")) {
                            user = response.getJSONObject("user");
                        }

                        JSONObject result = null;
                        if (response.has("result") && !response.isNull("result")) {
                            result = response.getJSONObject("result");
                        }

                        // The result must contain both "id" and "token". If either is missing,
                        // getString throws and the catch below shows the generic login error.
                        if (result != null) {

                            String user_id = result.getString("id");
                            String user_token = result.getString("token");

                            editor.putString("preferences_comm_user_id", user_id);
                            editor.putString("preferences_comm_user_token", user_token);
                            editor.apply();

                            // commitAllowingStateLoss lets the switch to the card screen go
                            // through even if the activity has already saved its state.
                            LoyaltyCardFragment fragment_card = new LoyaltyCardFragment();
                            activity.getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.container, fragment_card, "card_fidelizacion")
                                    .commitAllowingStateLoss();
                        } else {
                            String error = context.getString(R.string.login_register_error);
                            // The server's "error" text replaces the default message only when it
                            // is present, non-null and non-empty.
                            if (response.has("error") && !response.isNull("error") && !response.getString("error").equalsIgnoreCase("")) {
                                error = response.getString("error");
                            }
                            loadDialogError(error);
                            // Facebook logout follows every failed registration, so the next
                            // attempt starts a new Facebook session.
                            LoginManager.getInstance().logOut();
                        }
                    } else {
                        String error = context.getString(R.string.login_register_error);
                        if (response.has("error") && !response.isNull("error") && !response.getString("error").equalsIgnoreCase("")) {
                            error = response.getString("error");
                        }
                        loadDialogError(error);
                        LoginManager.getInstance().logOut();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Malformed JSON or missing keys end here with the generic login error and a
                    // Facebook logout.
                    loadDialogError(context.getString(R.string.login_login_error));
                    LoginManager.getInstance().logOut();
                }
                    break;

                case "login_comm_user":
                    try {

                        JSONObject response = new JSONObject(content);

                        boolean success = response.has("success") && !response.isNull("success") ? response.getBoolean("success") : false;
                        if (success) {
                            JSONObject user = null;
                            // The user record is nested as result.User; if either level is
                            // missing, us stays null and the error branch runs.
                            if (response.has("result") && !response.isNull("result")) {
                                user = response.getJSONObject("result");
                            }

                            JSONObject us = null;
                            if (user != null) {
                                if (user.has("User") && !user.isNull("User")) {
                                    us = user.getJSONObject("User");
                                }
                            }

                            if (us != null) {
                                String user_id = us.getString("id");
                                String user_email = us.getString("email");
                                String user_name = us.getString("name");
                                String user_lastname = us.getString("lastname");
                                String user_phone = us.getString("phone");
                                String user_token = us.getString("token");
                                // The password comes from the input field at response time, not
                                // from a server field.
                                String user_pass = et_pass.getText().toString();
                                String user_activations = us.getString("scans");
                                String user_points = us.getString("points");
                                String user_comercios = us.getString("comercios");

                                editor.putString("preferences_comm_user_id", user_id);
                                editor.putString("preferences_comm_user_email", user_email);
                                editor.putString("preferences_comm_user_password", user_pass);
                                editor.putString("preferences_comm_user_name", user_name);
                                editor.putString("preferences_comm_user_lastname", user_lastname);
                                editor.putString("preferences_comm_user_phone", user_phone);
                                editor.putString("preferences_comm_user_token", user_token);
                                editor.putString("preferences_comm_user_scans", user_activations);
                                editor.putString("preferences_comm_user_points", user_points);
                                editor.putString("preferences_comm_user_comercios", user_comercios);
                                // All ten values are applied together; the earlier email and
                                // password entries are overwritten with the server's email and the
                                // field's password.
                                editor.apply();

                                Bundle bundle = new Bundle();
                                bundle.putString("card_points_user_id", user_id);
                                // The statistics event carries the server-side user id under the
                                // key "card_points_user_id".
                                Methods.sendStatistics("Fidelizacion_login_email", bundle);

                                LoyaltyCardFragment fragment_card = new LoyaltyCardFragment();
                                activity.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, fragment_card, "card_fidelizacion")
                                        .commitAllowingStateLoss();
                            } else {
                                String error = context.getString(R.string.login_register_error);
                                if (response.has("error") && !response.isNull("error") && !response.getString("error").equalsIgnoreCase("")) {
                                    error = response.getString("error");
                                }
                                // The email route has no Facebook session, so unlike the Facebook
                                // branch it does not call logOut.
                                loadDialogError(error);
                            }
                        } else {
                            String error = context.getString(R.string.login_register_error);
                            if (response.has("error") && !response.isNull("error") && !response.getString("error").equalsIgnoreCase("")) {
                                error = response.getString("error");
                            }
                            loadDialogError(error);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Besides the dialog, both input fields are marked, because a parse
                        // failure here is reported as invalid credentials.
                        loadDialogError(context.getString(R.string.login_register_error));
                        et_user.setError(context.getString(R.string.email_pass_not_valid), warning);
                        et_pass.setError(context.getString(R.string.email_pass_not_valid), warning);
                    }
                    break;
            }
        } else {
            // The response is discarded; only the forced-update dialog runs.
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }
}
