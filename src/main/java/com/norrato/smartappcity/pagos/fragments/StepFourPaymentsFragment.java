/*
 * Fourth step of a payment flow: it collects a credit card in a form whose entries are mirrored on
 * a card preview, sends the payment for validation and, once it is accepted, offers the receipt as
 * a PDF. Data moves through the static PaymentsFragment.payment record. validateFields stores the
 * card there, and the TYPE_PAYMENT task sends it with the category, year and document number.
 * onTaskFinished then stores the returned nrc, which the TYPE_DOCUMENT task later sends to fetch
 * the receipt. Both requests report back through onTaskFinished, keyed by the identifier each one
 * gives DataSynchronization, and the success and progress dialogs are fields so later callbacks
 * and the retry action can reach them.
 */
package com.norrato.smartappcity.pagos.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cooltechworks.creditcarddesign.CreditCardView;
import com.devmarvel.creditcardentry.fields.CreditEntryFieldBase;
import com.devmarvel.creditcardentry.fields.SecurityCodeText;
import com.devmarvel.creditcardentry.library.CardType;
import com.devmarvel.creditcardentry.library.CardValidCallback;
import com.devmarvel.creditcardentry.library.CreditCard;
import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.MyCreditCardForm;
import com.norrato.smartappcity.pagos.listener.OnChangeFragmentPosition;
import com.norrato.smartappcity.pagos.listener.OnCreditCardChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own card-form listener and as the listener for both server requests.
 */
public class StepFourPaymentsFragment extends Fragment implements OnAsyncTaskListener, OnCreditCardChangeListener {

    /**
     * Application context, used for resources, files and the FileProvider; the dialogs are built
     * on the activity instead, since a dialog needs a window.
     */
    private Context context;
    private AppCompatActivity activity;
    private MyApplication app;
    private View rootView;
    private RelativeLayout mMainView;
    public Button btn_next, btn_back;
    private TextView tv_etiq_document_data, tv_etiq_document_data_text;
    private FrameLayout fl_card_number;
    private Dialog customDialog;

    /**
     * Created on the first request and reused afterwards; onTaskFinished dismisses it.
     */
    private ProgressDialog pd;

    private OnChangeFragmentPosition listener;

    private CreditCardView creditCardView;
    /**
     * Tracks which side of the preview is showing so a tap flips to the other; every call that
     * flips the preview updates it.
     */
    private boolean showBack;
    private MyCreditCardForm creditCardForm;

    /**
     * Points at this fragment; it is set in onCreate and handed to the card form as its change
     * listener.
     */
    OnCreditCardChangeListener listenerCard;

    /**
     * Request kinds for UpdateDataTask: TYPE_PAYMENT validates the payment, TYPE_DOCUMENT fetches
     * the receipt.
     */
    private static final int TYPE_PAYMENT = 0;
    private static final int TYPE_DOCUMENT = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dereferences getActivity(), so the fragment must already be attached when it is created.
        this.context = this.getActivity().getApplicationContext();
        activity = (AppCompatActivity) this.getActivity();
        app = (MyApplication) this.getActivity().getApplication();

        listenerCard = this;

        setHasOptionsMenu(false);
    }

    /**
     * Builds the fragment with an empty argument bundle; the same factory supplies the instance
     * handed to MyApplication.getBundleFragmentBack when the flow ends.
     */
    public static StepFourPaymentsFragment newInstance() {

        Bundle paramentros = new Bundle();

        StepFourPaymentsFragment fragmentobj = new StepFourPaymentsFragment();
        fragmentobj.setArguments(paramentros);

        return fragmentobj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_payment_step_4, container,
                false);

        Bundle parametros = this.getArguments();

        rootView = view;

        mMainView = (RelativeLayout) rootView.findViewById(R.id.main_view);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up and listeners set on every resume; setting a listener again replaces
        // the previous one, so clicks are not handled twice.
        loadElements();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setListener(OnChangeFragmentPosition listener) {
        this.listener = listener;
    }


    /**
     * Needs rootView from onCreateView. Looks up the preview, labels and buttons, applies the
     * shared fonts and wires the clicks: next validates and pays, back asks the step listener to
     * move back, and a fully valid card resets the preview to its front.
     */
    private void loadElements() {

        creditCardView = (CreditCardView) rootView.findViewById(R.id.credit_card);

        // The form lookup and its card listener are done on the first resume and again whenever the
        // view was recreated. Other resumes keep the same form reference.
        if(creditCardForm == null || creditCardForm != rootView.findViewById(R.id.credit_card_form)){
            creditCardForm = (MyCreditCardForm) rootView.findViewById(R.id.credit_card_form);
            creditCardForm.setCardListener(listenerCard);
        }


        // A tap flips the preview: with showBack false it shows the back and sets showBack true,
        // and the next tap shows the front again.
        creditCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!showBack){
                    creditCardView.showBack();
                    showBack = true;
                }else{
                    creditCardView.showFront();
                    showBack = false;
                }
            }
        });

        tv_etiq_document_data = (TextView) rootView.findViewById(R.id.tv_etiq_document_data);
        tv_etiq_document_data_text = (TextView) rootView.findViewById(R.id.tv_etiq_document_data_text);

        tv_etiq_document_data.setTypeface(MyApplication.font_regular);
        tv_etiq_document_data_text.setTypeface(MyApplication.font_light);

        btn_next = (Button) rootView.findViewById(R.id.btn_next);
        btn_back = (Button) rootView.findViewById(R.id.btn_back);

        btn_next.setTypeface(MyApplication.font_light);
        btn_back.setTypeface(MyApplication.font_light);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateFields();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the host set no listener, the back button does nothing.
                if (listener != null) {
                    listener.onBackChange();
                }
            }
        });

        creditCardForm.setOnCardValidCallback(new CardValidCallback() {
            @Override
            public void cardValid(CreditCard card) {
                //aquí está una tarjeta válida
                creditCardView.showFront();
                showBack = false;
            }
        });
    }

    /**
     * Only a valid card starts the request; otherwise a snackbar asks for a correct card. The
     * progress dialog stays up until onTaskFinished dismisses it.
     */
    private void validateFields(){

        if(creditCardForm.isCreditCardValid()){

            if(pd != null) {
                pd.show();
            }else {
                // Indeterminate and not cancelable, so the user waits for the response; it is
                // built on getContext(), the activity, rather than the application context.
                pd = ProgressDialog.show(getContext(), null, context.getString(R.string.please_wait), true, false);
            }

            // The card must be stored before the task starts, because validatePaymentData reads it
            // from the shared payment record.
            PaymentsFragment.payment.creditCard = creditCardForm.getCreditCard();
            new UpdateDataTask(TYPE_PAYMENT).execute();

        }else{

            Methods.showSnackInfo(activity, activity.getString(R.string.payments_step_four_error_credit_card));

        }

    }

    /**
     * Dismisses the progress dialog, then, unless MyApplication.hayQueActualizarApp asks for a
     * forced update, parses the JSON reply by identifier. For validate_payment with no error the
     * nrc is saved and the success dialog opens; for document_payment a non-empty document is
     * opened as a PDF. Afterwards no connection or an empty result shows the retry snackbar, and
     * otherwise any server error text is shown in a dialog.
     */
    @Override
    public void onTaskFinished(String result, String identifier) {
        if(pd != null) {
            pd.dismiss();
        }
        if(!MyApplication.hayQueActualizarApp) {
            String str_error = null;

            try {
                JSONObject json_response = new JSONObject(result);

                switch (identifier) {

                    case "validate_payment":

                        try {

                            String nrc = null;

                            // A missing key or a JSON null leaves nrc null; it is still saved on
                            // success.
                            if(json_response.has("nrc") && !json_response.isNull("nrc")){
                                nrc = json_response.getString("nrc");
                            }

                            if(json_response.has("error") && !json_response.isNull("error")){
                                str_error = json_response.getString("error");
                            }

                            // The success path needs empty error text; an error skips the dialog
                            // and is reported below instead.
                            if(TextUtils.isEmpty(str_error)) {

                                PaymentsFragment.payment.nrc = nrc;

                                loadDialogPaymentOk(nrc);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    case "document_payment":

                        try {

                            String str_docu = null;

                            if(json_response.has("document") && !json_response.isNull("document")){
                                str_docu = json_response.getString("document");
                            }

                            if(json_response.has("error") && !json_response.isNull("error")){
                                str_error = json_response.getString("error");
                            }

                            // Error text does not stop a document from opening, so both the viewer
                            // and the error dialog can appear.
                            if (!TextUtils.isEmpty(str_docu)) {
                                showDocument(str_docu, customDialog);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;


                }
            } catch (JSONException e) {
                // An empty or non-JSON reply lands here, and the checks below still run.
                e.printStackTrace();
            }

            boolean isConnect = Methods.checkConnection(context);

            // Checked after parsing, so a lost connection or an empty reply ends in the retry
            // snackbar rather than an error dialog.
            if (!isConnect || TextUtils.isEmpty(result)) {
                showSnackBarError();
            } else {
                if(!TextUtils.isEmpty(str_error)){
                    Methods.loadDialogInfo(activity, str_error);
                }
            }
        }else{
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    /**
     * Decodes the Base64 receipt, writes it as a PDF in the payments folder under the app's
     * private files directory, and opens it in a PDF viewer through a FileProvider URI. dialogInfo
     * is the success dialog, closed once a viewer starts.
     */
    private void showDocument(String str_docu, Dialog dialogInfo) {
        byte[] pdfAsBytes = Base64.decode(str_docu, Base64.DEFAULT);

        File folder = new File(context.getFilesDir() + File.separator + MyApplication.FOLDER_PAYMENTS);

        if(!folder.exists()){
            folder.mkdir();
        }

        // The millisecond timestamp gives each receipt its own file instead of overwriting an
        // earlier one.
        File file = new File(folder, "payment_"  + Calendar.getInstance().getTimeInMillis() + ".pdf");
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file.getAbsolutePath());
            os.write(pdfAsBytes);
            os.close();

        } catch (IOException ioe) {
            ioe.printStackTrace();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A partly written file is removed so no broken PDF remains, and the method stops
            // here.
            file.delete();
            Methods.showSnackInfo(activity, activity.getString(R.string.sb_error));
            return;
        }

        // If the write failed, nothing is opened.
        if (file.exists()) {
            Uri path = Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The viewer gets a content URI built with the app's authority string, since the file
            // sits in private storage.
            Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.authority), file);
            context.grantUriPermission(activity.getApplicationContext().getPackageName(), uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("application/pdf");
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // On API 19 and below, each activity that can handle the PDF is granted read access
            // directly instead of relying only on the intent's grant flag.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }

            // setType clears the data and setData clears the type, so both are set together here
            // for the viewer to receive the URI and the PDF type.
            intent.setDataAndType(uri, "application/pdf");
            try {
                // Only after a viewer starts is the success dialog closed and the flow left; with
                // no PDF viewer a snackbar reports it and the dialog stays open.
                startActivity(intent);
                if(dialogInfo !=null){
                    dialogInfo.dismiss();
                }
                MyApplication.getBundleFragmentBack(StepFourPaymentsFragment.newInstance(), ((MainActivity) activity), context);
            } catch (ActivityNotFoundException e) {
                Methods.showSnackInfo(activity, activity.getString(R.string.sb_error_open_pdf));
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }

    /**
     * Shows a long error snackbar in the activity's cl_coordinator layout, styled with the app
     * colors and fonts, whose retry action repeats whichever request failed.
     */
    private void showSnackBarError() {

        Context context = activity.getApplicationContext();

        Snackbar snackbar = Snackbar
                .make((CoordinatorLayout) activity.findViewById(R.id.cl_coordinator), context.getResources().getText(R.string.sb_error), Snackbar.LENGTH_LONG)
                .setAction(context.getResources().getText(R.string.reintentar), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // While the success dialog is showing the payment is done, so retry
                        // requests the receipt again. Otherwise it re-runs the payment validation.
                        if (customDialog != null && customDialog.isShowing()) {
                            customDialog.findViewById(R.id.btn_see_payment).performClick();
                        } else {
                            validateFields();
                        }

                    }
                });

        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(context.getResources().getColor(R.color.gris_button));

        // The text and action views are reached through the support library's own ids to restyle
        // them.
        TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(context.getResources().getColor(R.color.textColorDark));
        textView.setTypeface(MyApplication.font_light);

        TextView textAction = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_action);
        textAction.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
        textAction.setTypeface(MyApplication.font_regular);

        snackbar.show();

    }

    /**
     * Builds and shows the success dialog. It is not cancelable, so the user leaves it only
     * through its buttons: go home closes it and leaves the flow, and see payment requests the
     * receipt for the saved nrc. It is kept in customDialog so the retry action and showDocument
     * can reach it.
     */
    public void loadDialogPaymentOk(String nrc) {

        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_payment_complete);
        customDialog.setCancelable(false);

        Methods.styleHeaderDialog(context, customDialog);

        Button buttonClose = (Button) customDialog.findViewById(R.id.btn_see_payment);
        Button btn_go_home = (Button) customDialog.findViewById(R.id.btn_go_home);

        TextView tv_mensaje_publica = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);

        // Filled from the payment record: amount, category, year and document number, in the order
        // the payment_result_ok format string expects.
        tv_mensaje_publica.setText("" + context.getString(R.string.payment_result_ok, PaymentsFragment.payment.docAmount, PaymentsFragment.payment.category, PaymentsFragment.payment.year, PaymentsFragment.payment.docNumber));

        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        buttonClose.setTypeface(MyApplication.font_regular);
        btn_go_home.setTypeface(MyApplication.font_regular);

        buttonClose.setText(context.getResources().getText(R.string.see_payment_doc));
        btn_go_home.setText(context.getResources().getText(R.string.go_to_home));

        btn_go_home.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                customDialog.dismiss();
                MyApplication.getBundleFragmentBack(StepFourPaymentsFragment.newInstance(), ((MainActivity) activity), context);
            }

        });

        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if(pd != null) {
                    pd.show();
                }else {
                    pd = ProgressDialog.show(getContext(), null, context.getString(R.string.please_wait), true, false);
                }

                // Relies on PaymentsFragment.payment.nrc, which onTaskFinished saved before this
                // dialog opened.
                new UpdateDataTask(TYPE_DOCUMENT).execute();

            }

        });

        customDialog.show();

    }

    /**
     * Called by the form once the full card number is valid, to show it on the preview.
     */
    @Override
    public void onCreditCardNumberValid(String cardNumber) {
        if(creditCardView != null){
            creditCardView.setCardNumber(cardNumber);
        }
    }

    /**
     * After a valid expiry the preview flips to its back, where the security code is entered next.
     */
    @Override
    public void onExpirationDateValid(String expirationDate) {
        if(creditCardView != null){
            creditCardView.setCardExpiry(expirationDate);
        }

        if(creditCardView != null){
            creditCardView.showBack();
            showBack = true;
        }
    }

    @Override
    public void onSecurityCodeValid(String securityCode) {
        if(creditCardView != null){
            creditCardView.setCVV(securityCode);
        }
    }

    /**
     * Shows the back of the preview while the security code field has focus and the front for any
     * other field, keeping showBack in step.
     */
    @Override
    public void focusOnField(CreditEntryFieldBase field, String fieldName) {
        if (!(field instanceof SecurityCodeText)) {
            if (creditCardView != null) {
                creditCardView.showFront();
                showBack = false;
            }
        }else{
            if (creditCardView != null) {
                creditCardView.showBack();
                showBack = true;
            }
        }
    }

    @Override
    public void focusOnPreviousField(CreditEntryFieldBase field) {

    }

    @Override
    public void onBadInput(EditText edit) {

    }

    @Override
    public void onProgressUpdate(int progress, String complete) {

    }

    /**
     * Call listener in card type changes.
     *
     * @param cardType identifies the card that spotted
     */
    @Override
    public void onCardTypeChange(CardType cardType) {

    }

    /**
     * Change callbacks mirror each edit on the preview as the user types, before the value is
     * complete or valid.
     */
    @Override
    public void onCreditCardNumberChange(String cardNumber) {
        if(creditCardView != null){
            creditCardView.setCardNumber(cardNumber);
        }
    }

    @Override
    public void onExpDateChange(String expDate) {
        if(creditCardView != null){
            creditCardView.setCardExpiry(expDate);
        }

    }

    @Override
    public void onSecurityCodeChange(String securityCode) {
        if(creditCardView != null){
            creditCardView.setCVV(securityCode);
        }
    }

    /**
     * Runs one request chosen by type in doInBackground. The reply arrives through onTaskFinished,
     * not through this task's result, which is always null.
     */
    class UpdateDataTask extends AsyncTask<Void, Integer, String> {

        private int type;

        public UpdateDataTask(int type){
            this.type = type;
        }

        @Override
        protected String doInBackground(Void... voids) {

            // Any other type sends nothing.
            if(type == TYPE_PAYMENT){
                validatePaymentData();

            }else if(type == TYPE_DOCUMENT){

                validatePaymentDocument();

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Sends the card with the category, year and document number; the validate_payment identifier
     * selects the matching branch in onTaskFinished.
     */
    private void validatePaymentData() {
        new DataSynchronization(this.app, this, "validate_payment").getPaymentValidation(PaymentsFragment.payment.creditCard, PaymentsFragment.payment.category, PaymentsFragment.payment.year, PaymentsFragment.payment.docNumber);
    }

    /**
     * Fetches the receipt for the saved nrc under the document_payment identifier.
     */
    private void validatePaymentDocument() {
        new DataSynchronization(this.app, this, "document_payment").getPaymentDocument(PaymentsFragment.payment.nrc);
    }
}
