/*
 * Lists the promotions of the commerce whose id is saved in the "preferences_user" preferences
 * under "preferences_commerce_id". Each resume fetches the promotions with a "getPromosComercio"
 * request. `PromosParser` writes the reply into the local database, and `loadPromos` reads it back
 * to fill the list or show the empty view. Pull-to-refresh re-runs the same request. Tapping a
 * promotion first ensures camera permission and then sends "getTokenScan". The returned token,
 * together with the remembered promotion id and name, is passed to a `ScanFragment` that replaces
 * the container. Both replies arrive in `onTaskFinished` and are told apart by their tag.
 */
package com.norrato.smartappcity.scancommerces.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.scancommerces.adapters.PromosAdapter;
import com.norrato.smartappcity.scancommerces.db_helper.NegociosDatabaseHelper;
import com.norrato.smartappcity.scancommerces.listener.ClickScanPromoListener;
import com.norrato.smartappcity.scancommerces.models.Promo;
import com.norrato.smartappcity.scancommerces.parser.PromosParser;
import com.norrato.smartappcity.scancommerces.tasks.Request;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListaPromosFragment extends Fragment implements OnAsyncTaskListener, ClickScanPromoListener, SwipeRefreshLayout.OnRefreshListener {
    Context context;
    AppCompatActivity activity;
    MyApplication app;
    OnAsyncTaskListener mListener;
    ClickScanPromoListener mListenerClick;

    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    Dialog customDialog;

    SwipeRefreshLayout swipe_promos;
    RecyclerView rv_promos;
    TextView tv_no_promos;
    LinearLayout ll_no_info;

    /**
     * The id and name of the last tapped promotion are kept here. Neither the permission callback
     * nor the token reply carries them, yet both need them later.
     */
    String id_promo_click = "";
    String nombre_promo_click = "";
    boolean promos_click = true;
    /**
     * Set to true when a token request is sent and back to false when its reply arrives.
     */
    boolean click_promo = false;
    /**
     * Request code sent with the camera permission request and matched in
     * `onRequestPermissionsResult`.
     */
    final int MY_PERMISSIONS_APP = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListener = this;
        mListenerClick = this;
        onRefreshListener = this;
        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_promos_disponibles, container, false);
        Bundle args = getArguments();
        if (args != null) {
            promos_click = args.getBoolean("PROMOS_CLICK", true);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up and data is fetched on every resume rather than once in
        // `onCreateView`, so returning to this fragment reloads the promotions.
        loadElements(getView());
    }

    private void loadElements(View view) {
        swipe_promos = view.findViewById(R.id.swipe_promos);
        // The first fetch is started by calling `onRefresh` directly. The spinner is switched on
        // in a posted `Runnable`, so it runs once the view has been laid out.
        onRefreshListener.onRefresh();
        swipe_promos.post(new Runnable() {
            @Override
            public void run() {
                swipe_promos.setRefreshing(true);
            }
        });

        swipe_promos.setOnRefreshListener(onRefreshListener);
        ll_no_info = view.findViewById(R.id.ll_no_info);

        // The same preferences file is written by the login screen, which stores the commerce
        // credentials there.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);

        tv_no_promos = view.findViewById(R.id.tv_no_info);
        tv_no_promos.setTypeface(MyApplication.font_light);

        ll_no_info.setVisibility(View.GONE);
        rv_promos = view.findViewById(R.id.rv_promos);
        rv_promos.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_promos.setLayoutManager(llm);

        // An empty string is sent when no commerce id has been stored. Together with the
        // `onRefresh` call above, each resume issues this request twice, and each reply reloads
        // the list.
        String commerce_id = sharedPref.getString("preferences_commerce_id", "");
        new Request(app , mListener, "getPromosComercio").getPromosComercio(commerce_id);

    }

    /**
     * Reads the promotions that `PromosParser` stored and toggles between the list and the "no
     * info" layout. An empty table gives the empty view.
     */
    private void loadPromos() {
        NegociosDatabaseHelper negociosDatabaseHelper = new NegociosDatabaseHelper(context);
        ArrayList<Promo> promos = negociosDatabaseHelper.getPromos();
        if (promos.size() > 0) {
            ll_no_info.setVisibility(View.GONE);
            rv_promos.setVisibility(View.VISIBLE);
            rv_promos.setItemAnimator(new FadeInAnimator());
            PromosAdapter promosAdapter = new PromosAdapter(context , R.layout.item_promo_listado, promos, mListenerClick);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(promosAdapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(false);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_promos.setAdapter(scaleAdapter);
        } else {
            ll_no_info.setVisibility(View.VISIBLE);
            rv_promos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTaskFinished(String data, String tipo) {
        if (!MyApplication.hayQueActualizarApp) {
            // The spinner is stopped for any reply, whatever its tag.
            swipe_promos.setRefreshing(false);
            JSONArray result;
            JSONObject jsonObject;
            switch (tipo) {
                case "getPromosComercio":
                    try {
                        jsonObject = new JSONObject(data);
                        result = jsonObject.getJSONArray("result");
                        // If the reply is not valid JSON or has no "result" array, the `finally`
                        // block still reloads from the database. Promotions stored earlier, or the
                        // empty view, are then shown.
                        PromosParser.parser(context, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        swipe_promos.setRefreshing(false);
                        loadPromos();
                    }
                    break;

                case "getTokenScan":
                    click_promo = false;
                    String token = "";
                    try {
                        jsonObject = new JSONObject(data);
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        // A missing "result" object or "token" string throws. Control then goes to
                        // the error dialog below instead of opening the scanner.
                        token = resultObject.getString("token");

                        Bundle arguments = new Bundle();
                        arguments.putString("token_scan", token);
                        arguments.putString("promo_id", id_promo_click);
                        arguments.putString("promo_name", nombre_promo_click);

                        ScanFragment scanFragment = new ScanFragment();
                        scanFragment.setArguments(arguments);

                        // `commitAllowingStateLoss` lets the replacement go ahead even if the
                        // reply arrives after the activity has saved its state.
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, scanFragment, "scan_commerces_scan_qr").commitAllowingStateLoss();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // `getActivity()` is null once the fragment is detached. The error dialog
                        // is then skipped, because it needs an activity.
                        if (getActivity() == null) break;
                        customDialog = new Dialog(getActivity());
                        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        customDialog.setCancelable(true);
                        customDialog.setContentView(R.layout.dialog_download_file);
                        customDialog.show();
                        TextView mensaje_publicidad = customDialog.findViewById(R.id.tv_mensaje_publica);
                        mensaje_publicidad.setText(context.getString(R.string.info_error_retry));
                        mensaje_publicidad.setTypeface(MyApplication.font_light);

                        Button btn_cancelar = customDialog.findViewById(R.id.btn_cancelar);
                        // The shared dialog layout has two buttons. Cancel is hidden so that only
                        // accept remains, and it just closes the dialog.
                        btn_cancelar.setVisibility(View.GONE);
                        Button btn_aceptar = customDialog.findViewById(R.id.btn_aceptar);
                        btn_aceptar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                customDialog.dismiss(); // cerramos el cuadro de diálogo
                            }
                        });
                    }
                    break;
            }
        } else {
            // While an update is required, neither reply is processed and the spinner is left as
            // it is.
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }

    }

    @Override
    public void onProgressUpdate(int progress, String tipo) {
    }

    @Override
    public void onClick(String id_promo, String promotion_name) {
        boolean permisoCamera = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        this.id_promo_click = id_promo; this.nombre_promo_click = promotion_name;

        ArrayList<String> permisos = new ArrayList<>();
        if (!permisoCamera) {
            permisos.add(Manifest.permission.CAMERA);
        }

        // The camera is the only permission that can be in this list. A toast explains the request
        // before the system dialog opens.
        if (permisos.size() > 0) {
            String permisos_array[] = permisos.toArray(new String[permisos.size()]);
            Toast.makeText(getActivity().getApplicationContext(), R.string.camera_permission_message, Toast.LENGTH_LONG).show();
            // The fragment's own `requestPermissions` is used, so the result is delivered to this
            // fragment's `onRequestPermissionsResult`.
            requestPermissions(permisos_array, MY_PERMISSIONS_APP);
        } else {
            click_promo = true;
            id_promo_click = id_promo;   nombre_promo_click = promotion_name;
            new Request(app, mListener, "getTokenScan").getTokenScan(id_promo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_APP) {
            // An empty results array means the request was interrupted. Index 0 is the camera, the
            // only permission requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                boolean permisoCamera = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                click_promo = true;
                // Uses the id stored in `onClick`, since the permission result carries no
                // promotion.
                new Request(app, mListener, "getTokenScan").getTokenScan(id_promo_click);
            } else {
                Toast.makeText(getActivity().getApplicationContext(), R.string.camera_permission_message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The commerce id is read again on every refresh, so a newly stored id is picked up without
     * recreating the fragment.
     */
    @Override
    public void onRefresh() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String commerce_id = sharedPref.getString("preferences_commerce_id", "");
        new Request(app , mListener, "getPromosComercio").getPromosComercio(commerce_id);
    }
}
