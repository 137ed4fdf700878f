/*
 * Shows the prizes held in the local database as a vertical list and lets the user award one of
 * them. The adapter reports a tapped prize back through `onClick`. `onClick` sends an "awardUser"
 * request with the user token taken from the fragment arguments and blocks the screen with a
 * progress dialog. The reply comes back in `onTaskFinished`, which reads its "success" flag,
 * closes the progress dialog and shows a result dialog. On success, pressing accept replaces the
 * container with `OptionsFragment`. While `MyApplication.hayQueActualizarApp` is set, the
 * forced-update dialog is shown instead.
 */
package com.norrato.smartappcity.scancommerces.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.MyProgressDialog;
import com.norrato.smartappcity.scancommerces.adapters.PremiosAdapter;
import com.norrato.smartappcity.scancommerces.db_helper.NegociosDatabaseHelper;
import com.norrato.smartappcity.scancommerces.listener.ClickPremioListener;
import com.norrato.smartappcity.scancommerces.models.Prize;
import com.norrato.smartappcity.scancommerces.tasks.Request;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.json.JSONObject;

public class ListaPremiosFragment extends Fragment implements ClickPremioListener, OnAsyncTaskListener {
    Context context;
    AppCompatActivity activity;
    MyApplication app;
    /**
     * Both listeners point at this fragment itself. They are set in `onCreate` and handed to
     * `Request` and to the adapter, so their callbacks return here.
     */
    OnAsyncTaskListener mListener;
    ClickPremioListener mListenerClick;

    RecyclerView rv_premios;

    /**
     * Filled from the "USER_TOKEN" argument and stays null when there are no arguments. It is
     * passed as is to the adapter, which hands a token back in `onClick`.
     */
    String user_token;

    MyProgressDialog progress;

    /**
     * Read twice: once to choose the message and again when accept is pressed. If the reply cannot
     * be parsed, the assignment is skipped and the previous value (initially false) is kept.
     */
    boolean isSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListenerClick = this;
        mListener = this;
        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();
        // The application context is used for the database helper and the adapter. Dialogs use
        // `activity` instead, because a `Dialog` needs an activity context.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_premios_commerce, container, false);
        // Arguments are read before `loadElements` so that `user_token` is already set when
        // `loadPremios` builds the adapter.
        Bundle args = getArguments();
        if (args != null) {
            user_token = args.getString("USER_TOKEN");
        }
        loadElements(rootView);
        return rootView;
    }

    private void loadElements(View view) {
        rv_premios = view.findViewById(R.id.rv_premios);
        rv_premios.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_premios.setLayoutManager(llm);

        loadPremios();
    }

    /**
     * Reads every prize synchronously from the local database. With an empty result no adapter is
     * set, so the list simply stays blank.
     */
    private void loadPremios() {
        NegociosDatabaseHelper negociosDatabaseHelper = new NegociosDatabaseHelper(context);
        ArrayList<Prize> premios = negociosDatabaseHelper.getAllPrizes();
        if (premios.size() > 0) {
            rv_premios.setItemAnimator(new FadeInAnimator());
            PremiosAdapter premiosAdapter = new PremiosAdapter(context, R.layout.item_premio_listado, premios, user_token, mListenerClick);
            // The real adapter is wrapped twice, fade and then scale. With `setFirstOnly(false)`
            // the animation runs each time an item is bound, not only on its first appearance.
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(premiosAdapter);
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(false);
            scaleAdapter.setInterpolator(new OvershootInterpolator());
            rv_premios.setAdapter(scaleAdapter);
        }
    }

    @Override
    public void onClick(String user_token, String prize_id) {
        // The progress dialog is not cancelable, so no other prize can be tapped until
        // `onTaskFinished` dismisses it.
        new Request(app, mListener, "awardUser").award_user(user_token, prize_id);
        progress = new MyProgressDialog(getActivity());
        progress.setCancelable(false);
        progress.show();
    }

    @Override
    public void onTaskFinished(String data, String tipo) {
        // When the app must be updated, the award reply is ignored and only the forced-update
        // dialog is shown.
        if (!MyApplication.hayQueActualizarApp) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                isSent = jsonObject.getBoolean("success");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Guards against the progress dialog never having been created or already being
            // closed.
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            final Dialog customDialog = new Dialog(activity);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setCancelable(true);
            customDialog.setContentView(R.layout.dialog_download_info);
            customDialog.show();
            TextView mensaje_info = customDialog.findViewById(R.id.tv_mensaje_publica);
            mensaje_info.setTypeface(MyApplication.font_light);
            if (!isSent) {
                mensaje_info.setText(R.string.prize_change_error);
            } else {
                mensaje_info.setText(R.string.prize_change_ok);
            }
            Button btn_aceptar = customDialog.findViewById(R.id.btn_aceptar);
            btn_aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss(); // cerramos el cuadro de diálogo
                    // Navigation happens only for a successful award. On failure, accept just
                    // closes the dialog and leaves the list in place.
                    if (isSent) {
                        OptionsFragment optionsFragment = new OptionsFragment();
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, optionsFragment, "options").commit();
                    }
                }
            });
        } else {
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    /**
     * Progress updates from the request are ignored.
     */
    @Override
    public void onProgressUpdate(int progress, String tipo) {

    }
}
