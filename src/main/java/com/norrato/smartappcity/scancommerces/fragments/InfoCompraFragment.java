/*
 * Shows a scanned customer and the chosen promotion, previews the points and tickets the purchase
 * earns, and sends the scan to the server. onCreateView copies the arguments into string fields
 * and keeps the root view. onResume then loads the Promo for promo_id from the local database and
 * calls loadElements, which binds the views and listeners and ends with loadData, so promo and
 * rootView must be set before it runs. Type "1" promotions need an amount, which attempCantidad
 * checks and formats; other types send "0.00". The reply returns through onTaskFinished under the
 * "addScan" tag and is shown in a result dialog.
 */
package com.norrato.smartappcity.scancommerces.fragments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.MyProgressDialog;
import com.norrato.smartappcity.scancommerces.db_helper.NegociosDatabaseHelper;
import com.norrato.smartappcity.scancommerces.models.Promo;
import com.norrato.smartappcity.scancommerces.tasks.Request;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * Acts as its own OnAsyncTaskListener, so the Request it starts reports back to onTaskFinished and
 * onProgressUpdate below.
 */
public class InfoCompraFragment extends Fragment implements OnAsyncTaskListener{

    AppCompatActivity hostActivity;
    /**
     * Set to this in onCreate; it is the listener handed to each Request.
     */
    OnAsyncTaskListener mListener;

    MyApplication app;
    View rootView;
    Context appContext;
    Dialog customDialog;
    /**
     * Created anew for each send; onTaskFinished and showDialogError dismiss it if it is still
     * showing.
     */
    MyProgressDialog progress;

    TextView tv_inicial, tv_nombre, tv_apellidos, tv_etiq_importe, tv_etiq_puntos_ticket, tv_puntos,
            tv_etiq_puntos, tv_tickets, tv_etiq_tickets, tv_etiq_promocion, tv_nombre_promocion;
    LinearLayout ll_importe, ll_circulo_puntos, ll_circulo_tickets;
    EditText et_cantidad;
    TextInputLayout til_cantidad;
    Button btn_validar;

    /**
     * Filled from the arguments in onCreateView, each falling back to an empty string when its key
     * is missing; they stay null if there are no arguments at all.
     */
    String comercio_id, user_token, user_name, user_lastname, promo_id, promo_name, token_scan;
    Drawable warning;
    /**
     * Reloaded in every onResume; loadElements and the text watcher read type, participation,
     * order_to_point and euro_to_point from it.
     */
    Promo promo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        hostActivity = (AppCompatActivity) getActivity();
        mListener 		= this;
        appContext = getActivity().getApplicationContext();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts a new dialog tied to this activity into the shared MyApplication field each time
        // the fragment resumes.
        MyApplication.customDialog = new Dialog( hostActivity );

        // promo_id was set in onCreateView, which runs before onResume, so the lookup uses this
        // screen's arguments.
        promo = new NegociosDatabaseHelper(appContext).getPromoById(promo_id);

        // The views and listeners are bound here instead of in onCreateView because they depend on
        // promo; since this runs on every resume, each resume also adds another text watcher to
        // et_cantidad.
        loadElements();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_compra, container, false);

        Bundle extras = getArguments();
        if(extras != null){
            this.comercio_id 	= extras.getString("COMERCIO_ID", "");
            this.promo_id 	    = extras.getString("promo_id", "");
            this.promo_name 	= extras.getString("promo_name", "");
            this.token_scan 	= extras.getString("token_scan", "");
            this.user_token     = extras.getString("USER_TOKEN", "");
            this.user_name      = extras.getString("USER_NAME", "");
            this.user_lastname  = extras.getString("USER_LASTNAME", "");
        }

        // Kept so that loadElements, which runs later from onResume, can find the views.
        this.rootView = view;
        return view;
    }

    private void loadElements() {
        tv_inicial                  = (TextView) rootView.findViewById(R.id.tv_inicial);
        tv_nombre                   = (TextView) rootView.findViewById(R.id.tv_nombre);
        tv_apellidos                = (TextView) rootView.findViewById(R.id.tv_apellidos);
        tv_etiq_importe             = (TextView) rootView.findViewById(R.id.tv_etiq_importe);
        tv_etiq_puntos_ticket       = (TextView) rootView.findViewById(R.id.tv_etiq_puntos_ticket);
        tv_puntos                   = (TextView) rootView.findViewById(R.id.tv_puntos);
        tv_etiq_puntos              = (TextView) rootView.findViewById(R.id.tv_etiq_puntos);
        tv_tickets                  = (TextView) rootView.findViewById(R.id.tv_tickets);
        tv_etiq_tickets             = (TextView) rootView.findViewById(R.id.tv_etiq_tickets);
        tv_etiq_promocion           = (TextView) rootView.findViewById(R.id.tv_etiq_promocion);
        tv_nombre_promocion         = (TextView) rootView.findViewById(R.id.tv_nombre_promocion);
        ll_importe                  = (LinearLayout) rootView.findViewById(R.id.ll_importe);

        // Picks one of the MyApplication.colors_user backgrounds at random for the initial, so it
        // can change on each resume.
        Random r            = new Random();
        int random_number = r.nextInt(MyApplication.colors_user.length);
        tv_inicial.setBackgroundResource(MyApplication.colors_user[random_number]);

        ll_circulo_puntos           = (LinearLayout) rootView.findViewById(R.id.ll_circulo_puntos);
        ll_circulo_tickets          = (LinearLayout) rootView.findViewById(R.id.ll_circulo_tickets);
        // Both circles start in the no-points style; the branches below switch on the ones this
        // promotion earns.
        ll_circulo_puntos.setBackgroundResource(R.drawable.circulo_no_puntos);
        ll_circulo_tickets.setBackgroundResource(R.drawable.circulo_no_puntos);
        et_cantidad                 = (EditText) rootView.findViewById(R.id.et_cantidad);

        // Type "1" asks for an amount, so the amount row shows and points appear only once the
        // watcher sees input; type "0" hides the row and shows the fixed order_to_point reward at
        // once; any other type earns only the ticket.
        if(promo.type.equalsIgnoreCase("1")){
            ll_importe.setVisibility(View.VISIBLE);
        }else if(promo.type.equalsIgnoreCase("0")){
            ll_importe.setVisibility(View.GONE);

            // A participation of zero earns points only; any other value also earns one ticket,
            // shown as "+1".
            if(promo.participation == 0){
                ll_circulo_puntos.setBackgroundResource(R.drawable.circulo_puntos);
                ll_circulo_tickets.setBackgroundResource(R.drawable.circulo_no_puntos);

                tv_puntos.setText("+"+promo.order_to_point);
            }else{
                ll_circulo_puntos.setBackgroundResource(R.drawable.circulo_puntos);
                ll_circulo_tickets.setBackgroundResource(R.drawable.circulo_tickets);

                tv_tickets.setText("+1");
                tv_puntos.setText("+"+promo.order_to_point);
            }

        }else{
            ll_importe.setVisibility(View.GONE);
            ll_circulo_puntos.setBackgroundResource(R.drawable.circulo_no_puntos);
            ll_circulo_tickets.setBackgroundResource(R.drawable.circulo_tickets);
            tv_tickets.setText("+1");
        }


        // Recomputes the preview on each edit of the amount, following the same type and
        // participation rules as the setup above.
        et_cantidad.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if(promo.participation == 0){
                    switch(promo.type){
                        case "0":
                            ll_circulo_puntos.setBackgroundResource(R.drawable.circulo_puntos);
                            ll_circulo_tickets.setBackgroundResource(R.drawable.circulo_no_puntos);
                            tv_puntos.setText("+"+promo.order_to_point);
                        break;

                        case "1":
                            ll_circulo_puntos.setBackgroundResource(R.drawable.circulo_puntos);
                            ll_circulo_tickets.setBackgroundResource(R.drawable.circulo_no_puntos);

                            // Points are the amount divided by euro_to_point, cut to a whole
                            // number toward zero: with a rate of "10", typing "25.5" gives 2.55
                            // and shows "+2".
                            float point = Float.parseFloat(promo.euro_to_point);
                            String importe = et_cantidad.getText().toString();
                            if(point > 0 && importe != null && !importe.equalsIgnoreCase("")){
                                float pay = parseImporte(importe);
                                float calc = pay / point;

                                tv_puntos.setText("+"+(int) calc);
                            }else{
                                // An empty field, or a rate of zero or below, previews zero
                                // points.
                                tv_puntos.setText("+0");
                            }



                        break;

                        // Type "2" earns no points and, in this branch, no ticket, so both circles
                        // go to the no-points style.
                        case "2":
                            ll_circulo_puntos.setBackgroundResource(R.drawable.circulo_no_puntos);
                            ll_circulo_tickets.setBackgroundResource(R.drawable.circulo_no_puntos);
                        break;

                    }
                }else{
                    // With a nonzero participation the ticket circle stays on, and the switch
                    // below only decides the points circle.
                    ll_circulo_puntos.setBackgroundResource(R.drawable.circulo_no_puntos);
                    ll_circulo_tickets.setBackgroundResource(R.drawable.circulo_tickets);
                    tv_tickets.setText("+1");

                    switch(promo.type){
                        case "0":
                            ll_circulo_puntos.setBackgroundResource(R.drawable.circulo_puntos);
                            tv_puntos.setText("+"+promo.order_to_point);
                        break;

                        case "1":

                            ll_circulo_puntos.setBackgroundResource(R.drawable.circulo_puntos);

                            float point = Float.parseFloat(promo.euro_to_point);

                            // Same rule as the branch above, checked in two steps: a rate of zero
                            // or below, or an empty field, shows "+0".
                            if(point > 0){
                                String importe = et_cantidad.getText().toString();

                                if(importe != null && !importe.equalsIgnoreCase("")){
                                    float pay = parseImporte(importe);
                                    float calc = pay / point;

                                    tv_puntos.setText("+"+(int) calc);
                                }else{
                                    tv_puntos.setText("+0");
                                }
                            }else{
                                tv_puntos.setText("+0");
                            }

                        break;

                        // Type "2" keeps the ticket but earns no points.
                        case "2":
                            ll_circulo_puntos.setBackgroundResource(R.drawable.circulo_no_puntos);
                        break;

                    }
                }
            }
        });

        btn_validar                 = (Button) rootView.findViewById(R.id.btn_validar);

        tv_inicial.setTypeface(MyApplication.font_light);
        tv_nombre.setTypeface(MyApplication.font_light);
        tv_apellidos.setTypeface(MyApplication.font_light);
        tv_etiq_importe.setTypeface(MyApplication.font_light);
        tv_etiq_puntos_ticket.setTypeface(MyApplication.font_light);
        tv_puntos.setTypeface(MyApplication.font_light);
        tv_etiq_puntos.setTypeface(MyApplication.font_light);
        tv_tickets.setTypeface(MyApplication.font_light);
        tv_etiq_tickets.setTypeface(MyApplication.font_light);
        tv_etiq_promocion.setTypeface(MyApplication.font_light);
        tv_nombre_promocion.setTypeface(MyApplication.font_regular);

        // Icon passed to setError on the amount field; its bounds have to be set before the field
        // can draw it.
        warning = getResources().getDrawable(R.drawable.error);
        warning.setBounds(0, 0, warning.getIntrinsicWidth(), warning.getIntrinsicHeight());

        et_cantidad.setTypeface(MyApplication.font_light);
        et_cantidad.setError(null);
        et_cantidad.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Submitting from the keyboard, by the field's own IME action or a plain Enter,
                // runs the same check as the button; returning true consumes the event.
                if (id == R.id.cantidad || id == EditorInfo.IME_NULL) {
                    attempCantidad();
                    return true;
                }
                return false;
            }
        });

        til_cantidad = (TextInputLayout) rootView.findViewById(R.id.til_cantidad);
        til_cantidad.setTypeface(MyApplication.font_light);

        btn_validar.setTypeface(MyApplication.font_light);
        btn_validar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only type "1" needs an amount; every other type sends the scan at once with an
                // amount of "0.00".
                if(promo.type.equalsIgnoreCase("1")){
                    attempCantidad();
                }else{
                    progress = new MyProgressDialog(getActivity());
                    progress.setCancelable(false);
                    // A transparent window background leaves only the dialog's own layout visible.
                    progress.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                    Window window = progress.getWindow();
                    lp.copyFrom(window.getAttributes());
                    //This makes the dialog take up the full width
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);

                    progress.show();

                    DecimalFormat mDecimalFormat = new DecimalFormat("#.00");
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setDecimalSeparator('.');
                    mDecimalFormat.setDecimalFormatSymbols(symbols);
                    String importe = "0.00";

                    // "addScan" is the tag that onTaskFinished switches on to handle the reply.
                    Request task = new Request(app, mListener, "addScan");
                    task.saveScan(importe, promo_id, user_token, comercio_id, token_scan);
                }


            }
        });

        loadData();
    }

    /**
     * Validates the typed amount and, if accepted, sends the scan. Only an empty or unparsable
     * field is rejected. It gets an error icon and takes the focus.
     */
    private void attempCantidad() {

        String cantidad = et_cantidad.getText().toString();

        boolean cancel = false;
        View focusView = null;


        // An empty or parsable string passes the outer test, and the inner check then rejects the
        // empty one; a non-empty string that does not parse falls to the else branch. So only a
        // non-empty, parsable amount reaches the send.
        if (TextUtils.isEmpty(cantidad) || isCantidadValid(cantidad)) {
            if (TextUtils.isEmpty(cantidad)) {
                et_cantidad.setError(getString(R.string.error_invalid_cantidad), warning);
                focusView = et_cantidad;
                cancel = true;
            }

        } else {
            et_cantidad.setError(getString(R.string.error_invalid_cantidad), warning);
            focusView = et_cantidad;
            cancel = true;
        }

        if (cancel) {
            // Only one field is checked, so focusView is always et_cantidad when cancel is set.
            focusView.requestFocus();
        } else {

            progress = new MyProgressDialog(getActivity());
            // Not cancellable, so the user cannot leave it before the reply dismisses it.
            progress.setCancelable(false);

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = progress.getWindow();
            lp.copyFrom(window.getAttributes());
            //This makes the dialog take up the full width
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);

            progress.show();

            // Uses '.' as the separator whatever the device locale, with two decimals and no
            // grouping: "12.3" becomes "12.30", and "0.5" becomes ".50" because '#' allows no
            // integer digit.
            DecimalFormat mDecimalFormat = new DecimalFormat("#.00");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            mDecimalFormat.setDecimalFormatSymbols(symbols);
            String importe = mDecimalFormat.format(Double.valueOf(cantidad));

            Request task = new Request(app, mListener, "addScan");
            task.saveScan(importe, promo_id, user_token, comercio_id, token_scan);
        }

    }

    /**
     * Accepts whatever Double.valueOf parses, including surrounding spaces and exponent forms such
     * as "1e3", which attempCantidad then sends as "1000.00".
     */
    private boolean isCantidadValid(String cantidad){
        try {
            Double.valueOf(cantidad);
        } catch (NumberFormatException e) {
            return false;
        }
        return cantidad.length() > 0;
    }

    /**
     * Lets the live preview treat text that is not yet a number, such as "." or "-", as zero
     * instead of throwing.
     */
    private float parseImporte(String importe){
        try {
            return Float.parseFloat(importe);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Fills the texts from the argument fields; the initial is the first letter of user_name
     * upper-cased in the device locale, or "-" when the name is empty or null.
     */
    private void loadData(){
        tv_nombre_promocion.setText(promo_name);
        tv_nombre.setText(user_name);
        tv_apellidos.setText(user_lastname);


        if(user_name != null && !user_name.equalsIgnoreCase("")){
            tv_inicial.setText(user_name.substring(0, 1).toUpperCase(Locale.getDefault()));
        }else{
            tv_inicial.setText("-");
        }

    }

    /**
     * While MyApplication.hayQueActualizarApp is set, any reply only opens the forced-update
     * dialog.
     */
    @Override
    public void onTaskFinished(String data, String TAG) {
        if(!MyApplication.hayQueActualizarApp) {
            switch (TAG) {
                case "addScan":
                    try {
                        // The reply counts as a success only if it parses as JSON with a "result"
                        // key; otherwise getString or the constructor throws, and the catch shows
                        // the retry message.
                        JSONObject object = new JSONObject(data);
                        object.getString("result");

                        showDialogError(appContext.getString(R.string.data_send_successfully), true);

                        if(progress != null && progress.isShowing()){
                            progress.dismiss();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showDialogError(appContext.getString(R.string.info_error_retry), false);
                    }finally {
                        if(progress != null && progress.isShowing()){
                            progress.dismiss();
                        }
                    }
                    break;
            }
        }else{
            MyApplication.showDialogForcedUpdateApp(hostActivity, appContext);
        }
    }

    /**
     * Shows both the success and the failure message; fromSendData is true only on success, and
     * then accepting opens OptionsFragment.
     */
    private void showDialogError(String message, final boolean fromSendData) {
        if(progress != null && progress.isShowing()){
            progress.dismiss();
        }

        // Stops once the fragment is detached, because the dialog needs an activity; the progress
        // dialog has already been dismissed above.
        if(getActivity() == null){
            return;
        }

        customDialog = new Dialog( getActivity() );
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_download_file);
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = customDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        customDialog.show();

        TextView tv_mensaje_publica     = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(message);
        tv_mensaje_publica.setTypeface(MyApplication.font_light);

        Button btn_aceptar              = (Button) customDialog.findViewById(R.id.btn_aceptar);

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                if(fromSendData){
                    OptionsFragment fragment = new OptionsFragment();
                    // commitAllowingStateLoss lets the replacement go ahead even after the
                    // activity has saved its state, where commit would throw.
                    hostActivity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "options").commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    public void onProgressUpdate(int progress, String TAG) {

    }

}
