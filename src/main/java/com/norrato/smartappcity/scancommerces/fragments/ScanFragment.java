/*
 * Runs a ZBar camera scanner and sends each decoded code to the server, either to look up the
 * scanned user or to fetch that user's prizes at the stored commerce, depending on the isScan
 * argument. The camera starts in onResume and stops in onPause, and handleResult re-enables
 * scanning 2000 ms after each code. Server replies come back through onTaskFinished, keyed by the
 * request type string, and either replace R.id.container with InfoCompraFragment or
 * ListaPremiosFragment, or show an error dialog whose OK button leads to OptionsFragment. The
 * user_token and progress fields carry state from the request to its callback.
 */
package com.norrato.smartappcity.scancommerces.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.MyProgressDialog;
import com.norrato.smartappcity.scancommerces.parser.PrizesUserParser;
import com.norrato.smartappcity.scancommerces.tasks.Request;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanFragment extends Fragment implements ZBarScannerView.ResultHandler, OnAsyncTaskListener {

    /**
     * Reloaded from preferences on every onResume and empty if nothing was stored; it is forwarded
     * to InfoCompraFragment as COMERCIO_ID.
     */
    private String comercio_id = "";

    private AppCompatActivity activity;
    private FragmentManager fragmentManager;
    Context context;
    private ZBarScannerView mScannerView;

    Dialog customDialog;
    String token_scan, promo_id, promo_name;
    /**
     * Chooses the request in showAlertDialog: true asks for user info, false asks for the user's
     * prizes at the commerce; it stays true when the fragment has no arguments.
     */
    boolean isScan = true;

    MyApplication app;
    OnAsyncTaskListener mListener;
    ZBarScannerView.ResultHandler listenerCamera;
    /**
     * Only shown in prize mode and closed when the getPrizesByUserComercio reply arrives; kept in
     * a field so a later scan can close a dialog that is still open.
     */
    MyProgressDialog progress;
    /**
     * Holds the contents of the most recent scan, which onTaskFinished passes on as USER_TOKEN.
     */
    private String user_token = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = (AppCompatActivity) getActivity();
        context = activity.getBaseContext();
        app = (MyApplication) activity.getApplication();

        fragmentManager = activity.getSupportFragmentManager();

        mListener = this;

        // Listener para la camara acciones dependiendo de la tarea a realizar, Promo o pedir premio
        listenerCamera = ScanFragment.this;

        // Built once per fragment instance; onCreateView returns this same view, and the camera
        // itself is only opened and closed by onResume and onPause.
        mScannerView = new ZBarScannerView(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            token_scan = bundle.getString("token_scan", "");
            promo_id = bundle.getString("promo_id", "");
            promo_name = bundle.getString("promo_name", "");
            // Missing keys fall back to empty strings and scan mode, so a fragment with incomplete
            // arguments still runs in user-info mode.
            isScan = bundle.getBoolean("promo_is_scan", true);
        }

        return mScannerView;
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences prefs_user = context.getSharedPreferences(
                "preferences_user", Context.MODE_PRIVATE);
        // Read here rather than once in onCreate, so a commerce id saved while the fragment was
        // paused is picked up.
        comercio_id = prefs_user.getString("preferences_commerce_id", "");

        // Register ourselves as a handler for scan results.
        mScannerView.setResultHandler(listenerCamera);
        // Start camera on resume
        mScannerView.startCamera();
    }

    /**
     * After delivering a result, ZBar reports no further codes until resumeCameraPreview is
     * called, so the delayed call below sets a 2000 ms gap between scans.
     */
    @Override
    public void handleResult(Result rawResult) {
        String token_scan = rawResult.getContents();

        showAlertDialog(token_scan);
        new GetQRTask(token_scan).execute();

        // Wait 2 seconds to resume the preview.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(ScanFragment.this);
            }
        }, 2000);
    }

    class GetQRTask extends AsyncTask<Void, Integer, String> {
        String token_scan;

        public GetQRTask(String token_scan) {
            this.token_scan = token_scan;
        }

        @Override
        protected String doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    // Pide la informacion del usuario escaneado o sus premios en el comercio, segun el modo
    private void showAlertDialog(String token_scan) {
        if(isScan){
            new Request(app, mListener, "getUserInfo").getUserInfo(token_scan);
        } else{
            SharedPreferences prefs_user = context.getSharedPreferences(
                    "preferences_user", Context.MODE_PRIVATE);
            String commerce_id = prefs_user.getString("preferences_commerce_id", "");
            // Scanning resumes after two seconds, so a second code can arrive before the first
            // reply; closing the old dialog keeps dialogs from stacking.
            if (progress != null && progress.isShowing()) progress.dismiss();
            progress = new MyProgressDialog(activity, false, true);
            // Not cancelable, so it stays up until the prize reply closes it in onTaskFinished.
            progress.setCancelable(false);
            progress.show();
            new Request(app, mListener, "getPrizesByUserComercio").getPrizesByUserComercio(token_scan, commerce_id);
        }
        this.user_token = token_scan;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with startCamera in onResume; the camera is released whenever the fragment leaves
        // the foreground.
        mScannerView.stopCamera();
    }

    @Override
    public void onProgressUpdate(int progress, String mensaje) {

    }

    @Override
    public void onTaskFinished(String result, final String tipo) {
        // While this flag is set, every reply is ignored whatever its type, and the forced update
        // dialog is shown instead.
        if (!MyApplication.hayQueActualizarApp) {
            switch (tipo) {
                case "getUserInfo":
                    try {
                        JSONObject objResult = new JSONObject(result);
                        // Expects {"result":{"User":{"name":...,"lastname":...}}}; bad JSON or any
                        // missing key throws and ends in the wrong_user error dialog.
                        JSONObject user_user = objResult.getJSONObject("result").getJSONObject("User");

                        String user_name = user_user.getString("name");
                        String user_lastname = user_user.getString("lastname");

                        Bundle args = new Bundle();
                        // This is the token_scan field taken from the arguments, not the scanned
                        // contents, which travel as USER_TOKEN.
                        args.putString("token_scan", token_scan);
                        args.putString("COMERCIO_ID", comercio_id);
                        args.putString("promo_id", promo_id);
                        args.putString("promo_name", promo_name);
                        args.putString("USER_TOKEN", user_token);
                        args.putString("USER_NAME", user_name);
                        args.putString("USER_LASTNAME", user_lastname);
                        InfoCompraFragment fragment = new InfoCompraFragment();
                        fragment.setArguments(args);
                        // The reply can arrive after the activity has saved its state, when a
                        // plain commit would throw IllegalStateException.
                        activity.getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, fragment, "info_compra").commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showDialogError(context.getString(R.string.wrong_user));
                    }

                    break;
                case "addScan":
                    String result_message = "";
                    try {
                        JSONObject objResult = new JSONObject(result);
                        // If parsing fails, result_message stays empty and an empty toast is
                        // shown.
                        result_message = objResult.getString("result");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(activity, result_message, Toast.LENGTH_LONG).show();
                    break;
                case "getPrizesByUserComercio":
                    // Dismissed before parsing so every outcome, including a parse error, closes
                    // the progress dialog.
                    if (progress != null && progress.isShowing()) progress.dismiss();
                    try {
                        JSONObject objResult = new JSONObject(result);
                        // A missing or non-array "result" throws and shows not_able_to_get_prizes;
                        // an empty array shows no_prizes_to_change instead.
                        JSONArray jsonArray = objResult.getJSONArray("result");

                        if(jsonArray.length() > 0){
                            // The parser consumes the array before ListaPremiosFragment is
                            // created; the new fragment only receives the user token as an
                            // argument.
                            PrizesUserParser.parser(context, jsonArray);
                            Bundle args= new Bundle();
                            args.putString("USER_TOKEN", user_token);
                            ListaPremiosFragment fragment = new ListaPremiosFragment();
                            fragment.setArguments(args);
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "prizes").commitAllowingStateLoss();
                        } else {
                            showDialogError(context.getString(R.string.no_prizes_to_change));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showDialogError(context.getString(R.string.not_able_to_get_prizes));
                    }
                    break;
            }
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    /**
     * Each call builds a new Dialog into customDialog; OK navigates to OptionsFragment, while
     * cancelling with the back key only closes the dialog and leaves the scanner showing.
     */
    private void showDialogError(String texto) {
        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_download_info);
        customDialog.show();

        TextView tv_mensaje = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje.setText(texto);
        tv_mensaje.setTypeface(MyApplication.font_light);
        Button boton_ok = (Button) customDialog.findViewById(R.id.btn_aceptar);
        boton_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
                // Set before the replace, so the tag matches the fragment being shown.
                MyApplication.TAG_ACTIVE_FRAGMENT = "options";
                OptionsFragment fragment = new OptionsFragment();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "options").commitAllowingStateLoss();
            }
        });
    }
}
