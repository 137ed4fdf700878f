/*
 * Runs the second step of a payment flow. The user picks a document type with two checkboxes that
 * act as a mutually exclusive pair, types a document number, and on "next" the number and type are
 * sent for remote validation through DataSynchronization. The reply comes back through the
 * OnAsyncTaskListener callback onTaskFinished. Views are looked up in onResume from the view
 * inflated in onCreateView, so inflation must happen first. The last number and type are restored
 * from the "preferences_payments" store and written back only after a valid reply, which also
 * fills the shared PaymentsFragment.payment and moves the flow forward.
 */
package com.norrato.smartappcity.pagos.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.pagos.listener.OnChangeFragmentPosition;

import org.json.JSONException;
import org.json.JSONObject;

public class StepTwoPaymentsFragment extends Fragment implements OnAsyncTaskListener {
    /**
     * Receives onNextChange and onBackChange. Every call is null-checked, so without a listener
     * the fragment still validates but never changes step.
     */
    private OnChangeFragmentPosition listener;

    private Context context;
    private AppCompatActivity activity;
    private MyApplication app;
    private ProgressDialog pd;

    // GUI
    public Button btn_next, btn_back;
    private View rootView;
    private Drawable warning;
    private TextView tv_etiq_deudor,
            tv_etiq_deudor_text,
            tv_etiq_introduce_num,
            tv_nif,
            tv_passport;
    private EditText et_doc_number;
    private CheckBox cb_nif, cb_passport;
    /**
     * True means NIF, false means passport. It defaults to true, matching the preference default,
     * and selects NIF_TYPE or PASSPORT_TYPE when sending and storing.
     */
    private boolean nifSelected = true;
    /**
     * Holds the number restored from preferences, then the field text read at submit time, which
     * is what gets saved after a valid reply.
     */
    private String docSelected = null;
    private LinearLayout ll_nif_container, ll_passport_container;

    /**
     * Type codes sent to the validation request and stored in the payment: NIF_TYPE when
     * nifSelected is true, PASSPORT_TYPE otherwise.
     */
    public static final String NIF_TYPE = "1";
    public static final String PASSPORT_TYPE = "2";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the fragment to be attached, because getActivity() is dereferenced directly here.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) getActivity().getApplication();
    }

    public StepTwoPaymentsFragment() {
    }

    public static StepTwoPaymentsFragment newInstance() {
        StepTwoPaymentsFragment fragment = new StepTwoPaymentsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_step_2, container, false);
        getArguments();

        // Kept so that loadElements, which runs later in onResume, can find the child views.
        rootView = view;

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so views, listeners and saved preferences are reloaded each time.
        // A saved non-empty number replaces whatever the user had typed but not yet validated.
        loadElements();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setListener(OnChangeFragmentPosition listener) {
        this.listener = listener;
    }

    private void loadElements() {
        warning = getResources().getDrawable(R.drawable.error);
        // setError with a custom drawable uses the drawable's existing bounds, so they are set to
        // its intrinsic size here.
        warning.setBounds(0, 0, warning.getIntrinsicWidth(), warning.getIntrinsicHeight());
        tv_etiq_deudor = rootView.findViewById(R.id.tv_etiq_deudor);
        tv_etiq_deudor_text = rootView.findViewById(R.id.tv_etiq_deudor_text);
        tv_etiq_introduce_num = rootView.findViewById(R.id.tv_etiq_introduce_num);
        tv_nif = rootView.findViewById(R.id.tv_nif);
        tv_passport = rootView.findViewById(R.id.tv_passport);
        et_doc_number = rootView.findViewById(R.id.et_doc_number);
        cb_nif = rootView.findViewById(R.id.cb_nif);
        cb_passport = rootView.findViewById(R.id.cb_passport);
        ll_nif_container = rootView.findViewById(R.id.ll_nif_container);
        ll_passport_container = rootView.findViewById(R.id.ll_passport_container);
        cb_nif.setButtonDrawable(R.drawable.checkbox_button);
        cb_passport.setButtonDrawable(R.drawable.checkbox_button);
        btn_next = rootView.findViewById(R.id.btn_next);
        btn_back = rootView.findViewById(R.id.btn_back);

        // Typeface
        tv_etiq_introduce_num.setTypeface(MyApplication.font_light);
        tv_nif.setTypeface(MyApplication.font_regular);
        tv_passport.setTypeface(MyApplication.font_regular);
        tv_etiq_deudor.setTypeface(MyApplication.font_regular);
        tv_etiq_deudor_text.setTypeface(MyApplication.font_light);

        // Listeners are removed before restoring the saved state. Otherwise setChecked would run
        // the exclusivity handler while the pair is only half restored.
        cb_nif.setOnCheckedChangeListener(null);
        cb_passport.setOnCheckedChangeListener(null);
        SharedPreferences preferences = activity.getSharedPreferences(
                "preferences_payments", Context.MODE_PRIVATE);
        docSelected = preferences.getString("preferences_payments_doc_number", null);
        nifSelected = preferences.getBoolean("preferences_payments_doc_type", true);
        cb_nif.setChecked(nifSelected);
        cb_passport.setChecked(!nifSelected);
        cb_nif.setOnCheckedChangeListener(onCheckedChangeListener);
        cb_passport.setOnCheckedChangeListener(onCheckedChangeListener);
        // Only a non-empty saved number is written, so a missing preference leaves the field as it
        // is.
        if (!TextUtils.isEmpty(docSelected))
            et_doc_number.setText(docSelected);

        // Construimos estilos de botones
        btn_next.setTypeface(MyApplication.font_light);
        btn_back.setTypeface(MyApplication.font_light);

        // botón siguiente
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateFields();
            }
        });

        // botón volver
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any validation error so it does not stay on the field when the user comes
                // back.
                if (et_doc_number != null)
                    et_doc_number.setError(null);
                if (listener != null)
                    listener.onBackChange();
            }
        });

        ll_nif_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // performClick lets a tap anywhere on the row toggle the checkbox, and the
                // checked-change handler still runs.
                cb_nif.performClick();
            }
        });

        ll_passport_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_passport.performClick();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void validateFields() {
        // Only emptiness is checked locally. For example, "  " has length 2 and is sent to the
        // server.
        docSelected = et_doc_number.getText().toString();
        if (TextUtils.isEmpty(docSelected)) {
            et_doc_number.setError(activity.getString(R.string.error_payment_nif_number), warning);
            et_doc_number.requestFocus();
        } else {
            // The dialog is reused if one was already created.
            if (pd != null)
                pd.show();
            else
                pd = ProgressDialog.show(getContext(), null, context.getString(R.string.please_wait), true, false);

            // A new task is needed on each submit because an AsyncTask instance can be executed
            // only once.
            UpdateDataTask updateDataTask = new UpdateDataTask();
            updateDataTask.execute();
        }
    }

    @Override
    public void onTaskFinished(String result, String action) {
        // The dialog is dismissed first, whatever the outcome.
        if (pd != null)
            pd.dismiss();

        // When the app must be updated, the reply is ignored and only the forced-update dialog is
        // shown.
        if (!MyApplication.hayQueActualizarApp) {
            boolean isValidNIF = false;
            String message = null;
            try {
                // If the reply is malformed, the JSONException is caught and isValidNIF stays
                // false, so the reply counts as invalid unless the connection or empty check below
                // applies.
                JSONObject jsonObject = new JSONObject(result);
                // Only the "validate_nif" action is read. Any other action leaves isValidNIF
                // false.
                switch (action) {
                    case "validate_nif":
                        try {
                            if (jsonObject.has("valid"))
                                isValidNIF = jsonObject.getBoolean("valid");
                            // An "error" key holding JSON null is skipped, so no dialog is shown
                            // for it.
                            if (jsonObject.has("error") && !jsonObject.isNull("error"))
                                message = jsonObject.getString("error");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With no connection or an empty reply, a retry snackbar is shown instead of a field
            // error.
            if (!Methods.checkConnection(context) || TextUtils.isEmpty(result))
                showSnackBarError();
            else {
                // A server message is shown even when the number is valid. An invalid number gets
                // both the dialog and the field error.
                if (!TextUtils.isEmpty(message))
                    Methods.loadDialogInfo(activity, message);
                if (!isValidNIF) {
                    et_doc_number.setError(activity.getString(R.string.error_payment_nif_number), warning);
                    et_doc_number.requestFocus();
                } else {
                    // Without a listener, nothing is saved and the step does not advance.
                    if (listener != null) {
                        // guardamos número y tipo de documento en sharedPreferences
                        SharedPreferences.Editor editor = activity.getSharedPreferences(
                                "preferences_payments", Context.MODE_PRIVATE).edit();
                        editor.putString("preferences_payments_doc_number", docSelected);
                        editor.putBoolean("preferences_payments_doc_type", nifSelected);
                        editor.apply();

                        // guardar documento en variable estática de clase PaymentsFragment
                        PaymentsFragment.payment.nifPassPortNumber = et_doc_number.getText().toString();
                        // For example, with passport chosen nifSelected is false, so "2" is
                        // stored.
                        PaymentsFragment.payment.nifPassPortType = nifSelected ? NIF_TYPE : PASSPORT_TYPE;
                        listener.onNextChange();
                    }
                }
            }
        } else
            MyApplication.showDialogForcedUpdateApp(activity, context);
    }

    @Override
    public void onProgressUpdate(int percent, String action) {
    }

    private void showSnackBarError() {
        Context contextApp = activity.getApplicationContext();
        // Requires the host activity's layout to contain a CoordinatorLayout with id
        // cl_coordinator.
        Snackbar mSnackBar = Snackbar.make(((CoordinatorLayout) activity.findViewById(R.id.cl_coordinator)),
                contextApp.getResources().getText(R.string.sb_error),
                Snackbar.LENGTH_LONG)
                .setAction(contextApp.getResources().getText(R.string.reintentar), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry runs the full submit again, including the empty check and the
                        // progress dialog.
                        validateFields();
                    }
                });
        View sbView = mSnackBar.getView();
        sbView.setBackgroundColor(contextApp.getResources().getColor(R.color.gris_button));
        // Restyles the design library's internal snackbar text and action views, found by their
        // library ids.
        TextView mTextView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        mTextView.setTextColor(contextApp.getResources().getColor(R.color.textColorDark));
        mTextView.setTypeface(MyApplication.font_light);
        TextView mTextAction = sbView.findViewById(android.support.design.R.id.snackbar_action);
        mTextAction.setTextColor(contextApp.getResources().getColor(R.color.colorPrimaryCity));
        mTextAction.setTypeface(MyApplication.font_regular);
        mSnackBar.show();
    }

    /**
     * Makes the two boxes behave like radio buttons. Checking one silently unchecks the other, and
     * unchecking the checked one re-checks it, so exactly one stays checked. For example, tapping
     * a checked cb_nif makes it false, this handler sets it true again, and nifSelected is
     * unchanged.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cb_nif:
                    if (isChecked) {
                        nifSelected = true;
                        // Detached while changing the other box. Otherwise its change would
                        // re-enter this handler, and the "unchecked" branch would check it again
                        // right away.
                        cb_passport.setOnCheckedChangeListener(null);
                        cb_passport.setChecked(!isChecked);
                        cb_passport.setOnCheckedChangeListener(onCheckedChangeListener);
                    } else {
                        // Re-checked with the listener off so that setChecked does not call this
                        // handler recursively.
                        cb_nif.setOnCheckedChangeListener(null);
                        cb_nif.setChecked(true);
                        cb_nif.setOnCheckedChangeListener(onCheckedChangeListener);
                    }
                    break;
                case R.id.cb_passport:
                    if (isChecked) {
                        nifSelected = false;
                        cb_nif.setOnCheckedChangeListener(null);
                        // Mirror of the NIF case: the NIF box is unchecked without firing this
                        // handler.
                        cb_nif.setChecked(!isChecked);
                        cb_nif.setOnCheckedChangeListener(onCheckedChangeListener);
                    } else {
                        cb_passport.setOnCheckedChangeListener(null);
                        cb_passport.setChecked(true);
                        cb_passport.setOnCheckedChangeListener(onCheckedChangeListener);
                    }
                    break;
            }
        }
    };

    private void validateNIFData() {
        // Number and type are read from the UI when the task runs, not when the button is pressed.
        String docNumber = et_doc_number.getText().toString();
        String docType = nifSelected ? NIF_TYPE : PASSPORT_TYPE;

        // The "validate_nif" action tag is what onTaskFinished matches to read the validity and
        // error fields.
        DataSynchronization dataSynchronization = new DataSynchronization(app, this, "validate_nif");
        dataSynchronization.getNifValidation(docNumber, docType);
    }

    /**
     * Only starts the validation request. It returns null, and the real result arrives through
     * onTaskFinished, not onPostExecute.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... voids) {
            validateNIFData();
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
