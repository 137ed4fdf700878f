/*
 * Asks for a card's activation code and, on submit, activates the card and signs the user in
 * before opening the card pager. The card number and holder name come from the arguments.
 * attempPin rejects an empty code, shows a non-cancellable progress dialog and sends an activation
 * request with this fragment as listener. onTaskFinished receives both replies. A successful
 * activation starts a login with the number and birthdate stored for the card, and a successful
 * login replaces this fragment with PagerTarjetasDatosFragment. A failed reply shows an error and
 * deactivates the stored user.
 */
package com.norrato.smartappcity.tarjeta_virtual.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.tarjeta_virtual.models.LogroUser;
import com.norrato.smartappcity.tarjeta_virtual.tasks.LogroDeporteRequest;

import org.json.JSONObject;

public class TarjetaActivationCodeFragment extends Fragment implements OnAsyncTaskListener {

    private View rootView;
    private AppCompatActivity activity;
    private MyApplication app;
    private Context context;
    private Button btn_download_tva;
    private EditText et_activation_code;
    private TextView tv_name_user;
    private TextView tv_etiq_activation_code;
    /**
     * Points to this fragment. It is passed to every LogroDeporteRequest, so both the activation
     * and the login replies arrive in onTaskFinished.
     */
    OnAsyncTaskListener mListener;
    /**
     * Opened in attempPin and kept open across the chained login. The success, failure, exception
     * and forced-update paths of onTaskFinished all dismiss it.
     */
    ProgressDialog progressDialog;

    /**
     * Error icon for setError, prepared in loadElements.
     */
    Drawable warning;

    //datos de la tarjeta para pasar al siguiente fragment
    String card_number;
    String name;
    String pin_code;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();

        // Pan mode shifts the window so the focused code field stays above the keyboard, instead
        // of resizing the layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        mListener = this;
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tarjeta_code, container, false);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Missing keys become empty strings. card_number is used by the activation request,
            // the database lookups and the next fragment.
            card_number = bundle.getString("tarjeta_number", "");
            name = bundle.getString("tarjeta_name", "");
            pin_code = bundle.getString("tarjeta_pin", "");
        }

        rootView = view;

        setHasOptionsMenu(false);

        // Called after the arguments are read, because it writes name into tv_name_user.
        loadElements();

        return view;
    }

    // Inflar menu superior
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            menu.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Comprobamos la conexion
        MyApplication.checkConnectionTarjetaLogro(context,
                (MainActivity) activity);
    }

    // Cargar elementos de la vista
    private void loadElements() {

        // Cargamos imagenes
        warning = context.getResources().getDrawable(R.drawable.error);
        // setError(CharSequence, Drawable) requires the icon to have bounds already set, so the
        // intrinsic size is applied here.
        warning.setBounds(0, 0, warning.getIntrinsicWidth(), warning.getIntrinsicHeight());

        tv_name_user = (TextView) rootView.findViewById(R.id.tv_name_user);
        tv_name_user.setText(name);
        tv_etiq_activation_code = (TextView) rootView.findViewById(R.id.tv_etiq_activation_code);
        et_activation_code = (EditText) rootView.findViewById(R.id.et_activation_code);
        et_activation_code.setError(null);
        et_activation_code.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                                                         @Override
                                                         public boolean onEditorAction(TextView v, int actionId,
                                                                                       KeyEvent event) {
                                                             // A hardware Enter key reports IME_NULL. The other
                                                             // test compares the action id with the field's own
                                                             // resource id. Returning true consumes the event.
                                                             if ((actionId == R.id.et_activation_code) ||
                                                                     (actionId == EditorInfo.IME_NULL)) {
                                                                 attempPin();
                                                                 return true;
                                                             }
                                                             return false;
                                                         }
                                                     }

        );

        btn_download_tva = (Button) rootView.findViewById(R.id.btn_download_tva);

        //Set Fonts
        tv_name_user.setTypeface(MyApplication.font_regular);
        tv_etiq_activation_code.setTypeface(MyApplication.font_bold);
        et_activation_code.setTypeface(MyApplication.font_num_regular);
        btn_download_tva.setTypeface(MyApplication.font_regular);

        // Listeners
        btn_download_tva.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {

                // The button and the keyboard action both go through attempPin, so validation and
                // sending happen in one place.
                attempPin();

            }
        });

    }


    /**
     * Metodo que valida si el pin introducido es correcto
     */
    private boolean isPinValid(String pin) {

        boolean pin_valid = false;

        // Any non-empty string counts as valid; no length or digit rule is applied.
        if (!TextUtils.isEmpty(pin)) pin_valid = true;

        return pin_valid;

    }

    /**
     * Metodo que intenta verificar el codigo introducido por el usuario
     */
    private void attempPin() {

        String pin = et_activation_code.getText().toString();

        // Reseteamos el error
        boolean cancel = false;
        View focusView = null;
        et_activation_code.setError(null);

        // Comprobamos el codigo
        if (!TextUtils.isEmpty(pin) && !isPinValid(pin)) {
            et_activation_code.setError(getString(R.string.tarjeta_logro_error_password), warning);
            focusView = et_activation_code;
            cancel = true;
        } else if (TextUtils.isEmpty(pin)) {
            et_activation_code.setError(getString(R.string.tarjeta_logro_error_password), warning);
            focusView = et_activation_code;
            cancel = true;
        }

        // focusView is set in every branch that sets cancel, so it is not null when requestFocus
        // is called.
        if (cancel) {
            // There was an error; don't attempt activation and focus the field with an error.
            focusView.requestFocus();

        } else {

            // Ocultamos el teclado
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard before the blocking progress dialog appears.
            inputManager.hideSoftInputFromWindow(et_activation_code.getWindowToken(), 0);

            progressDialog = new ProgressDialog(activity);
            // Not cancellable, so the user cannot dismiss it while the request runs; only
            // onTaskFinished closes it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.activating_card));
            progressDialog.show();

            //Creamos un objeto LogroDeporteRequest para realizar el request
            LogroDeporteRequest modelLogroDeporte = new LogroDeporteRequest(app, mListener, "tarjeta_activate");

            // Activamos la tarjeta
            modelLogroDeporte.activate(card_number, pin);

        }

    }

    @Override
    public void onProgressUpdate(int progress, String message) {

    }

    @Override
    public void onTaskFinished(String response, String requestType) {

        Log.e("RESPONSE ACTIVATE", response);

        // When the app is flagged for a forced update, the response is ignored and the update
        // dialog is shown instead.
        if (!MyApplication.hayQueActualizarApp) {

            try {

                JSONObject jsonObject = new JSONObject(response);
                // True only when the key exists, is not JSON null and holds true.
                // {"success":false}, {"success":null} or a missing key all go to the error branch.
                boolean success = (jsonObject.has("success") &&
                        !jsonObject.isNull("success")) &&
                        jsonObject.getBoolean("success");

                if (success) {

                    // The request type tells the two replies apart. "tarjeta_activate" chains a
                    // login request typed "tarjeta_login" using the stored user's number and
                    // birthdate; any other type finishes the flow.
                    if (requestType.equalsIgnoreCase("tarjeta_activate")) {

                        // Recogemos los datos guardados previamente en BBDD
                        LogroUser logroUser = MyApplication.db.getLogroUser(card_number);

                        //Creamos un objeto LogroDeporteRequest para realizar el request
                        LogroDeporteRequest modelLogroDeporte = new LogroDeporteRequest(app, mListener, "tarjeta_login");
                        // Logueamos al usuario
                        modelLogroDeporte.loginSuscriber(logroUser.number, logroUser.birthdate);

                    } else {
                        // Reached only for a non-activation reply, so the dialog opened in
                        // attempPin closes here once the login succeeds.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // STATISTICS Enviamos estadistica
                        Bundle bundle = new Bundle();
                        // The statistics event carries the activated card number as item_id.
                        bundle.putString("item_id", card_number);
                        Methods.sendStatistics("ActivarTarjetaLogroDeporte", bundle);

                        // Cargamos el pager
                        MyApplication.TAG_ACTIVE_FRAGMENT = "tarjeta_logro_pager";
                        Bundle bundle1 = new Bundle();
                        // The pager receives the card number, so it opens on the card just
                        // activated.
                        bundle1.putString("tarjeta_number", card_number);
                        bundle1.putInt("refresh", 1);
                        PagerTarjetasDatosFragment pagerFragment = new PagerTarjetasDatosFragment();
                        pagerFragment.setArguments(bundle1);
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, pagerFragment,
                                        "tarjeta_logro_pager")
                                .commitAllowingStateLoss();

                    }

                } else {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    String error;

                    // Uses the server's error text when present, and falls back to the generic
                    // activation error when the key is missing or null.
                    if (jsonObject.has("error") &&
                            !jsonObject.isNull("error")) {

                        error = jsonObject.getString("error");

                    } else {
                        error = context.getString(R.string.card_activation_error);
                    }

                    // Shows the message in its own dialog, then deactivates the stored user. This
                    // happens when either the activation reply or the login reply fails.
                    loadDialogError(error);
                    Log.e("Error", error);

                    // Desactivamos usuario
                    MyApplication.db.deactiveLogroUser(card_number);

                }

            } catch (Exception e) {
                // Malformed JSON, or a card with no stored user during the chained login, ends
                // here. The dialog is closed but no message is shown.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }

        } else {

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            MyApplication.showDialogForcedUpdateApp(activity, context);

        }

    }

    // Mostrar dialog de error
    private void loadDialogError(final String error) {

        // A local dialog with the same layout as the shared one; each error builds a new instance.
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_info);

        // Estilo de header
        Methods.styleHeaderDialog(context, customDialog);

        // Elementos del layout
        Button btn_aceptar;
        TextView tv_message_publica;

        // Asignacion de elementos y fuentes
        btn_aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        tv_message_publica = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);

        tv_message_publica.setText(error);
        tv_message_publica.setTypeface(MyApplication.font_light);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        // Cerramos el dialog al aceptar
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only closes the dialog, leaving the user on this screen to retry.
                customDialog.dismiss();


            }
        });

        // Mostramos el dialog
        customDialog.show();

    }

}
