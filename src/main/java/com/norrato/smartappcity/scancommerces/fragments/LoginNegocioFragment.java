/*
 * Login screen for commerce accounts. `attemptLogin` checks the email and password fields locally
 * and saves both values to the "preferences_user" preferences. It then starts a "login" task,
 * whose `loginComercio` call takes no arguments. The reply arrives in `onTaskFinished`, where
 * `LoginParser` stores its "result" array. On success the container is replaced by the commerce
 * list when the database holds several commerces, or by the options screen otherwise. A failed or
 * unparsable reply shows an error dialog and clears the saved credentials.
 */
package com.norrato.smartappcity.scancommerces.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.scancommerces.db_helper.NegociosDatabaseHelper;
import com.norrato.smartappcity.scancommerces.parser.LoginParser;
import com.norrato.smartappcity.scancommerces.tasks.Login;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginNegocioFragment extends Fragment implements OnAsyncTaskListener {
    /**
     * The error icon shown next to invalid fields. `setError` with a drawable needs bounds already
     * set, which `onCreate` does using the icon's intrinsic size.
     */
    Drawable warning;
    EditText et_user, et_pass;
    Button btn_entrar;
    MyApplication app;
    ProgressBar pb_loading;
    TextView tv_texto_login;
    OnAsyncTaskListener mListener;
    private TextView tv_etiq_negocios;

    private Context context;
    private AppCompatActivity activity;
    private View rootView;
    private TextView tv_etiq_tarjeta;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();

        warning = getResources().getDrawable(R.drawable.error);
        warning.setBounds(0, 0, warning.getIntrinsicWidth(),
                warning.getIntrinsicHeight());
        mListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_negocio_login, container, false);

        getArguments();

        // Kept in a field because `loadElements` finds every view through `rootView` rather than
        // through a parameter.
        this.rootView = rootView;
        loadElements();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadElements() {
        tv_etiq_negocios = rootView.findViewById(R.id.tv_etiq_negocios);
        tv_etiq_tarjeta = rootView.findViewById(R.id.tv_etiq_tarjeta);
        tv_etiq_tarjeta.setVisibility(View.GONE);
        tv_etiq_negocios.setTypeface(MyApplication.font_regular);
        tv_etiq_tarjeta.setTypeface(MyApplication.font_light);

        pb_loading = rootView.findViewById(R.id.pb_loading);
        // Tints the indeterminate spinner white so it shows on the login background.
        pb_loading.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        tv_texto_login = rootView.findViewById(R.id.tv_texto_login);
        tv_texto_login.setTypeface(MyApplication.font_light);
        et_user = rootView.findViewById(R.id.et_user);
        et_user.setTypeface(MyApplication.font_light);
        et_user.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Login starts when the editor action id equals this field's id or is `IME_NULL`,
                // the value reported for an Enter key. Any other action returns false and is left
                // to default handling.
                if (id == R.id.et_user || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        et_pass = rootView.findViewById(R.id.et_pass);
        et_pass.setTypeface(MyApplication.font_light);
        et_pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.et_pass || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });


        btn_entrar = rootView.findViewById(R.id.btn_entrar);
        btn_entrar.setTypeface(MyApplication.font_light);
        btn_entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown at once, and `attemptLogin` hides it again if validation
                // fails.
                pb_loading.setVisibility(View.VISIBLE);
                attemptLogin();
            }
        });
    }

    private void attemptLogin() {
        // Errors from a previous attempt are cleared first, so only the current problems are
        // marked.
        et_user.setError(null);
        et_pass.setError(null);

        String new_user = et_user.getText().toString();
        String new_pass = et_pass.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // The password is checked before the user field. When both fail, `focusView` ends on
        // `et_user` because its assignment comes last. For example, with both fields empty, both
        // errors show and the email field gets focus.
        if (!isPasswordValid(new_pass)) {
            et_pass.setError(getString(R.string.error_invalid_password), warning);
            focusView = et_pass;
            cancel = true;
        }

        if (TextUtils.isEmpty(new_user)) {
            et_user.setError(getString(R.string.error_field_required), warning);
            focusView = et_user;
            cancel = true;
        } else if (!isEmailValid(new_user)) {
            et_user.setError(getString(R.string.error_invalid_email), warning);
            focusView = et_user;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
            pb_loading.setVisibility(View.INVISIBLE);
        } else {
            pb_loading.setVisibility(View.VISIBLE);
            SharedPreferences preferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("preferences_commerce_user_email", new_user);
            editor.putString("preferences_commerce_user_password", new_pass);
            // `commit` writes synchronously, so the credentials are already stored when
            // `loginComercio` is called without arguments.
            editor.commit();

            new Login(app, mListener, "login").loginComercio();
        }
    }

    /**
     * Only looks for an "@": "a@" passes, while "user" fails.
     */
    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    private boolean isPasswordValid(String password) {
        // Any non-empty text is accepted, including a single space.
        return password.length() > 0;
    }

    @Override
    public void onTaskFinished(String data, String tipo) {
        if (!MyApplication.hayQueActualizarApp) {
            switch (tipo) {
                case "login":
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        boolean success = jsonObject.getBoolean("success");
                        // "success" and "result" are both required. A failure reply without a
                        // "result" array throws, and then the generic login error is shown instead
                        // of the server's message.
                        JSONArray result = jsonObject.getJSONArray("result");
                        // The parser runs before the success check, so it receives the result
                        // array whatever the outcome.
                        LoginParser.parser(context, result);

                        pb_loading.setVisibility(View.INVISIBLE);
                        if (success) {
                            NegociosDatabaseHelper negociosDatabaseHelper = new NegociosDatabaseHelper(context);
                            // The stored commerce count chosen by the parser decides the next
                            // screen: the commerce list when there are several, the options screen
                            // otherwise.
                            if (negociosDatabaseHelper.hayVariosComercios()) {
                                ListaComerciosFragment comerciosFragment = new ListaComerciosFragment();
                                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, comerciosFragment, "comercios").commitAllowingStateLoss();
                            } else {
                                OptionsFragment optionsFragment = new OptionsFragment();
                                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, optionsFragment, "options").commitAllowingStateLoss();
                            }
                        } else {
                            String error = context.getString(R.string.login_register_error);
                            // The server's "error" text is used only if it is present, non-null
                            // and not empty. Otherwise the generic registration error string
                            // stays.
                            if (jsonObject.has("error") && !jsonObject.isNull("error") && !jsonObject.getString("error").equalsIgnoreCase("")) {
                                error = jsonObject.getString("error");
                            }
                            loadDialogError(error);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pb_loading.setVisibility(View.INVISIBLE);
                        loadDialogError(context.getString(R.string.login_login_error));
                    }
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    /**
     * Wipes the saved email and password so a failed login leaves no credentials behind, then
     * shows the message as HTML. `LinkMovementMethod` makes any links in the message clickable.
     */
    private void loadDialogError(String error) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("preferences_commerce_user_email", "");
            editor.putString("preferences_commerce_user_password", "");
            editor.apply();

            final Dialog d_error = new Dialog(activity);
            d_error.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d_error.setCancelable(true);
            d_error.setContentView(R.layout.dialog_download_file);
            TextView mensaje_publicidad = d_error.findViewById(R.id.tv_mensaje_publica);
            mensaje_publicidad.setTypeface(MyApplication.font_light);
            mensaje_publicidad.setText(Methods.fromHtml(error));
            mensaje_publicidad.setMovementMethod(LinkMovementMethod.getInstance());

            Button btn_aceptar = d_error.findViewById(R.id.btn_aceptar);
            Button btn_cancelar = d_error.findViewById(R.id.btn_cancelar);
            btn_cancelar.setVisibility(View.GONE);
            btn_aceptar.setTypeface(MyApplication.font_light);
            btn_aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d_error.dismiss(); // cerramos el cuadro de diálogo
                }
            });
            d_error.show();
        } catch (Exception e) {
            // Any failure while building the dialog is only logged, so the user then sees no error
            // message.
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressUpdate(int progress, String tipo) {
    }
}
