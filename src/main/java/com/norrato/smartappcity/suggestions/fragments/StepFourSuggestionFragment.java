/*
 * Shows the last review page of a paged suggestion form and sends the shared
 * SuggestionsFragment.suggestion to the server. onCreate keeps the activity, the application
 * context and the fragment itself as the send listener. onCreateView inflates the layout and binds
 * every view through loadElements, so the static loadData can refresh the summary whenever the
 * suggestion changes. The send button saves the suggestion to the local database if its id is new,
 * then starts SendSuggestionRequest. onTaskFinishedSend parses the reply: on success it records
 * the server code and preview URL, updates the database, refreshes step five and moves the pager
 * forward; otherwise it shows a snackbar.
 */
package com.norrato.smartappcity.suggestions.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.emojis.listener.OnAsyncTaskPostListener;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.tasks.SendSuggestionRequest;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONObject;

import static com.norrato.smartappcity.general.utils.MyApplication.db;
import static com.norrato.smartappcity.general.utils.MyApplication.font_light;
import static com.norrato.smartappcity.general.utils.MyApplication.font_num_regular;
import static com.norrato.smartappcity.general.utils.MyApplication.font_regular;

/**
 * Step four of the suggestion pager shows a summary of the shared SuggestionsFragment.suggestion
 * and sends it. The views are static so that the static loadData can fill them. They hold the
 * most recently created view until that view is destroyed.
 */
public class StepFourSuggestionFragment  extends Fragment implements OnAsyncTaskPostListener {
    AppCompatActivity activity;
    /**
     * Static because the static loadData needs it for resources, date formatting and Picasso; it
     * holds the application context, not the activity.
     */
    private static Context context;
    private MyApplication app;
    /**
     * A null value means no summary view is bound, and loadData returns early in that case.
     */
    private static View rootView;

    private static TextView tv_etiq_resumen;
    private static TextView tv_etiq_email;
    private static TextView tv_etiq_nombre;
    private static TextView tv_etiq_telefono;
    private static TextView tv_etiq_categoria;
    private static TextView tv_etiq_asunto;
    private static TextView tv_etiq_descripcion;
    private static TextView tv_etiq_lugar;
    private static TextView tv_etiq_type;
    private static TextView tv_etiq_apellidos;
    private static TextView tv_etiq_dni;

    private static TextView tv_nombre;
    private static TextView tv_date;

    private static TextView tv_email;
    private static TextView tv_telefono;
    private static TextView tv_categoria;
    private static TextView tv_asunto;
    private static TextView tv_descripcion;
    private static TextView tv_lugar;
    private static TextView tv_type;
    private static TextView tv_apellidos;
    private static TextView tv_dni;

    private static LinearLayout ll_type;
    private static LinearLayout ll_email;
    private static LinearLayout ll_telefono;
    private static LinearLayout ll_nombre;
    private static LinearLayout ll_codigo;
    private static LinearLayout ll_asunto;
    private static LinearLayout ll_categoria;
    private static LinearLayout ll_lugar;
    private static LinearLayout ll_descripcion;
    private static LinearLayout ll_apellidos;
    private static LinearLayout ll_dni;

    private static ImageView iv_file;

    private Button btn_next;
    private Button btn_previous;
    /**
     * Set to this fragment in onCreate and handed to SendSuggestionRequest, so the request's
     * result comes back to onTaskFinishedSend.
     */
    private OnAsyncTaskPostListener mListener;

    /**
     * Keys read from the server's JSON reply: a top-level success flag, then ws_id, id and
     * url_preview inside the result object.
     */
    private final String PARAM_SUCCESS = "success";
    private final String PARAM_RESULT = "result";
    private final String PARAM_WS_ID = "ws_id";
    private final String PARAM_ID = "id";
    private final String PARAM_URL = "url_preview";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because loadElements reads the button text through this
        // context. The cast on the next lines requires the application class to be MyApplication.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) getActivity().getApplicationContext();
        mListener = this;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_suggestion_step_4, container, false);
        getArguments();
        // Assigned before loadElements, which finds every view through rootView.
        rootView = v;
        loadElements();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fields are cleared only if they still point at this instance's view. If a newer instance
        // has already bound its own view, rootView no longer equals getView(), and its bindings
        // are left intact.
        if (rootView == getView()) {
            rootView = null;
            tv_etiq_resumen = tv_etiq_email = tv_etiq_nombre = tv_etiq_telefono = tv_etiq_categoria = tv_etiq_asunto = null;
            tv_etiq_descripcion = tv_etiq_lugar = tv_etiq_type = tv_etiq_apellidos = tv_etiq_dni = null;
            tv_nombre = tv_date = tv_email = tv_telefono = tv_categoria = tv_asunto = tv_descripcion = null;
            tv_lugar = tv_type = tv_apellidos = tv_dni = null;
            ll_type = ll_email = ll_telefono = ll_nombre = ll_codigo = ll_asunto = null;
            ll_categoria = ll_lugar = ll_descripcion = ll_apellidos = ll_dni = null;
            iv_file = null;
        }
    }

    /**
     * Binds every summary view into the static fields, applies the app fonts and wires both
     * buttons. Each id must exist in fragment_suggestion_step_4, because findViewById returns null
     * for a missing id and the setTypeface calls below would then throw.
     */
    private void loadElements(){
        ll_email = (LinearLayout)rootView.findViewById(R.id.ll_email);
        ll_telefono = (LinearLayout)rootView.findViewById(R.id.ll_telefono);
        ll_codigo = (LinearLayout)rootView.findViewById(R.id.ll_codigo);
        ll_type = (LinearLayout)rootView.findViewById(R.id.ll_type);
        ll_categoria = (LinearLayout)rootView.findViewById(R.id.ll_categoria);
        ll_asunto = (LinearLayout)rootView.findViewById(R.id.ll_asunto);
        ll_descripcion = (LinearLayout)rootView.findViewById(R.id.ll_descripcion);
        ll_lugar = (LinearLayout)rootView.findViewById(R.id.ll_lugar);
        ll_nombre = (LinearLayout)rootView.findViewById(R.id.ll_nombre);
        ll_apellidos = (LinearLayout)rootView.findViewById(R.id.ll_apellidos);
        ll_dni = (LinearLayout)rootView.findViewById(R.id.ll_dni);

        iv_file = (ImageView)rootView.findViewById(R.id.iv_file);

        tv_etiq_resumen = (TextView)rootView.findViewById(R.id.tv_etiq_resumen);
        tv_etiq_nombre = (TextView)rootView.findViewById(R.id.tv_etiq_nombre);
        tv_date = (TextView)rootView.findViewById(R.id.tv_date);
        tv_nombre = (TextView)rootView.findViewById(R.id.tv_nombre);
        tv_etiq_email = (TextView)rootView.findViewById(R.id.tv_etiq_email);
        tv_email = (TextView)rootView.findViewById(R.id.tv_email);
        tv_etiq_telefono = (TextView)rootView.findViewById(R.id.tv_etiq_telefono);
        tv_telefono = (TextView)rootView.findViewById(R.id.tv_telefono);
        tv_etiq_categoria = (TextView)rootView.findViewById(R.id.tv_etiq_categoria);
        tv_categoria = (TextView)rootView.findViewById(R.id.tv_categoria);
        tv_etiq_asunto = (TextView)rootView.findViewById(R.id.tv_etiq_asunto);
        tv_asunto = (TextView)rootView.findViewById(R.id.tv_asunto);
        tv_etiq_descripcion = (TextView)rootView.findViewById(R.id.tv_etiq_descripcion);
        tv_descripcion = (TextView)rootView.findViewById(R.id.tv_descripcion);
        tv_etiq_lugar = (TextView)rootView.findViewById(R.id.tv_etiq_lugar);
        tv_lugar = (TextView)rootView.findViewById(R.id.tv_lugar);
        tv_etiq_type = (TextView)rootView.findViewById(R.id.tv_etiq_type);
        tv_type = (TextView)rootView.findViewById(R.id.tv_type);
        tv_etiq_apellidos = (TextView)rootView.findViewById(R.id.tv_etiq_apellidos);
        tv_apellidos = (TextView)rootView.findViewById(R.id.tv_apellidos);
        tv_etiq_dni = (TextView)rootView.findViewById(R.id.tv_etiq_dni);
        tv_dni = (TextView)rootView.findViewById(R.id.tv_dni);

        btn_next = (Button)rootView.findViewById(R.id.btn_next);
        btn_previous = (Button)rootView.findViewById(R.id.btn_previous);

        tv_etiq_resumen.setTypeface(font_regular);
        tv_etiq_nombre.setTypeface(font_regular);
        tv_etiq_email.setTypeface(font_regular);
        tv_etiq_telefono.setTypeface(font_regular);
        tv_etiq_categoria.setTypeface(font_regular);
        tv_etiq_asunto.setTypeface(font_regular);
        tv_etiq_descripcion.setTypeface(font_regular);
        tv_etiq_lugar.setTypeface(font_regular);
        tv_etiq_type.setTypeface(font_regular);
        tv_etiq_apellidos.setTypeface(font_regular);
        tv_etiq_dni.setTypeface(font_regular);

        tv_date.setTypeface(font_num_regular);
        tv_nombre.setTypeface(font_light);
        tv_email.setTypeface(font_light);
        tv_telefono.setTypeface(font_light);
        tv_categoria.setTypeface(font_light);
        tv_asunto.setTypeface(font_light);
        tv_descripcion.setTypeface(font_light);
        tv_lugar.setTypeface(font_light);
        tv_type.setTypeface(font_light);
        tv_apellidos.setTypeface(font_light);
        tv_dni.setTypeface(font_light);

        btn_next.setTypeface(font_light);
        btn_previous.setTypeface(font_light);
        // On this last page the forward button is relabelled as the send action.
        btn_next.setText(context.getResources().getText(R.string.btn_enviar));
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The suggestion is stored only when no row with its id exists yet, so pressing
                // send again after a failed attempt does not add a duplicate. The send itself runs
                // either way.
                if(!db.existeSuggestion(SuggestionsFragment.suggestion.id)) // si no existe la sugerencia, la guardo
                    db.addSuggestion(SuggestionsFragment.suggestion);
                sendSuggestion();

            }
        });

        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the pager one page back, from the summary to the previous step.
                SuggestionsFragment.pager.setCurrentItem(SuggestionsFragment.pager.getCurrentItem()-1);
            }
        });
    }


    /**
     * Refills every summary row from SuggestionsFragment.suggestion. It does nothing while no
     * view is bound. Each row is hidden when its value is empty, and its text is set either way.
     */
    public static void loadData() {
        if (rootView == null) {
            return;
        }
        // Shows only the date part of the suggestion's timestamp.
        tv_date.setText(Methods.formatFechaSinHora(context, SuggestionsFragment.suggestion.date_suggestion));

        String url_file = SuggestionsFragment.suggestion.url_file;
        // type_file: 1 photo, 2 video, 3 audio
        if( SuggestionsFragment.suggestion.type_file == 1){
            // A photo path is tried as a local file first and decoded directly. Otherwise the
            // string is parsed as a URI for Picasso, which covers the preview URL stored after a
            // successful send, and falls back to the no-files placeholder if loading fails.
            File f = new File(url_file);
            if(f.exists()) {
                Bitmap myBitmap = MyApplication.decodeFile(url_file);
                iv_file.setImageBitmap(myBitmap);
            }else {
                // When url_file is empty, nothing is loaded and iv_file keeps whatever image it
                // already showed.
                if(!TextUtils.isEmpty(url_file)) {

                    Picasso.with(context)
                            .load(Uri.parse(url_file))
                            .fit()
                            .centerCrop()
                            .error(R.drawable.ph_no_files)
                            .into(iv_file);

                }
            }
        }else if( SuggestionsFragment.suggestion.type_file == 3){
            // Audio and video get fixed placeholder drawables instead of a preview of the file
            // itself.
            Picasso.with(context)
                    .load(R.drawable.ph_audio)
                    .fit()
                    .centerCrop()
                    .into(iv_file);
        }else if( SuggestionsFragment.suggestion.type_file == 2){
            Picasso.with(context)
                    .load(R.drawable.ph_video)
                    .fit()
                    .centerCrop()
                    .into(iv_file);
        }else{
            // Any type_file value other than 1, 2 or 3 shows the no-files placeholder.
            Picasso.with(context)
                    .load(R.drawable.ph_no_files)
                    .fit()
                    .centerCrop()
                    .into(iv_file);
        }

        // The suggestions/incidents mode comes from the stored setting "SuggestionsIncidentsType",
        // parsed as an integer, and falls back to the application default when the setting is
        // absent.
        int type = MyApplication.SETTING_SUGGESTIONS_OR_INCIDENT_DEFAULT;
        Setting setting = db.getSettingByKeyName("SuggestionsIncidentsType");
        if(setting!=null)
            type = Integer.parseInt(setting.value);
        else
            type = MyApplication.SETTING_SUGGESTIONS_OR_INCIDENT_DEFAULT;

        // The type row appears only when the mode is 3 and the suggestion's type is not -1. Type 2
        // is labelled as an incidence and any other type as a suggestion. For example, mode 3 with
        // type 1 shows the suggestion label, while mode 1 hides the row whatever the type.
        if(SuggestionsFragment.suggestion.type!=-1 && type==3){
            ll_type.setVisibility(View.VISIBLE);
            String substype = SuggestionsFragment.suggestion.type == 2 ? context.getString(R.string.suggestion_type_incidence) : context.getString(R.string.suggestion_type_suggestion);
            tv_type.setText(substype);
        }
        else
            ll_type.setVisibility(View.GONE);

        tv_nombre.setText(SuggestionsFragment.suggestion.name_user);
        // A null or empty email hides the row; the text is still assigned on the next line.
        if( SuggestionsFragment.suggestion.email_user != null && !SuggestionsFragment.suggestion.email_user.equalsIgnoreCase("")){
            ll_email.setVisibility(View.VISIBLE);
        }else
            ll_email.setVisibility(View.GONE);
        tv_email.setText(SuggestionsFragment.suggestion.email_user);
        if(TextUtils.isEmpty(SuggestionsFragment.suggestion.surnames_user))
            ll_apellidos.setVisibility(View.GONE);
        else
            ll_apellidos.setVisibility(View.VISIBLE);
        tv_apellidos.setText(SuggestionsFragment.suggestion.surnames_user);

        if(TextUtils.isEmpty(SuggestionsFragment.suggestion.dni_user))
            ll_dni.setVisibility(View.GONE);
        else
            ll_dni.setVisibility(View.VISIBLE);
        tv_dni.setText(SuggestionsFragment.suggestion.dni_user);

        // The formatted phone is written only when a number exists. With no number, tv_telefono
        // keeps its old text, but the row is hidden just below.
        if( SuggestionsFragment.suggestion.phone_user != null && !SuggestionsFragment.suggestion.phone_user.equalsIgnoreCase(""))
            tv_telefono.setText(Methods.formatPhone(SuggestionsFragment.suggestion.phone_user));

        if( SuggestionsFragment.suggestion.phone_user != null && !SuggestionsFragment.suggestion.phone_user.equalsIgnoreCase(""))
            ll_telefono.setVisibility(View.VISIBLE);
        else
            ll_telefono.setVisibility(View.GONE);

        ll_categoria.setVisibility(TextUtils.isEmpty(SuggestionsFragment.suggestion.thematic_name) ? View.GONE : View.VISIBLE);
        ll_nombre.setVisibility(TextUtils.isEmpty(SuggestionsFragment.suggestion.name_user) ? View.GONE : View.VISIBLE);
        ll_descripcion.setVisibility(TextUtils.isEmpty(SuggestionsFragment.suggestion.text) ? View.GONE : View.VISIBLE);
        ll_asunto.setVisibility(TextUtils.isEmpty(SuggestionsFragment.suggestion.subject) ? View.GONE : View.VISIBLE);
        // The place row is hidden only when both address and city are empty; one of them is enough
        // to show it.
        ll_lugar.setVisibility( TextUtils.isEmpty(SuggestionsFragment.suggestion.address) && TextUtils.isEmpty(SuggestionsFragment.suggestion.city) ? View.GONE : View.VISIBLE);

        tv_categoria.setText(SuggestionsFragment.suggestion.thematic_name);
        tv_asunto.setText(SuggestionsFragment.suggestion.subject);
        tv_descripcion.setText(SuggestionsFragment.suggestion.text);
        // Address and city are shown on two lines in one text view.
        tv_lugar.setText(SuggestionsFragment.suggestion.address+"\n"+SuggestionsFragment.suggestion.city);

    }

    /**
     * Starts the "post_suggestion" request for the shared suggestion; its reply arrives in
     * onTaskFinishedSend through mListener.
     */
    private void sendSuggestion(){
        new SendSuggestionRequest(app,"post_suggestion", mListener).sendSuggestion(activity, SuggestionsFragment.suggestion);
    }

    @Override
    public void onTaskFinishedSend(String result, String url) {
        // The trailing dash makes an empty reply visible in the log.
        Log.e("response",result+"-");
        // A null or empty reply skips parsing and goes straight to the empty-response snackbar in
        // the else branch.
        if(result != null && !result.equalsIgnoreCase("")) {
            try {
                JSONObject jsnobject = new JSONObject(result);
                // getBoolean throws if the key is missing, which lands in the same catch as a
                // rejected suggestion.
                boolean success  = jsnobject.getBoolean(PARAM_SUCCESS);
                // A false success flag is turned into an exception on purpose, so a rejection
                // shares the catch block's snackbar with parse errors.
                if(success){
                    String correspondence = jsnobject.getJSONObject(PARAM_RESULT).getString(PARAM_WS_ID);
                    String idAPI = jsnobject.getJSONObject(PARAM_RESULT).getString(PARAM_ID);
                    String urlPreview = jsnobject.getJSONObject(PARAM_RESULT).getString(PARAM_URL);
                    // Both values are written to the shared suggestion before the database update
                    // and loadSentCode, so those calls see the server's code and preview URL. The
                    // pager moves only after step five has been refreshed.
                    SuggestionsFragment.suggestion.sent_code = correspondence;
                    SuggestionsFragment.suggestion.url_file = urlPreview;
                    Bundle bundle = new Bundle();
                    // Reports the add event to statistics, with the suggestion's thematic id as
                    // its category.
                    bundle.putString("category", SuggestionsFragment.suggestion.thematic_id);
                    Methods.sendStatistics("Sugerencias_add",bundle);
                    // Stores the sent state locally together with the id the server assigned.
                    db.updateSuggestionSent(SuggestionsFragment.suggestion, idAPI);
                    StepFiveSuggestionFragment.loadSentCode();
                    SuggestionsFragment.pager.setCurrentItem(SuggestionsFragment.pager.getCurrentItem()+1);
                    Methods.showSnackBarFavorites(activity);
                }else
                    throw new Exception("Suggestion not accepted");

            }
            catch (Exception e) {
                e.printStackTrace();
                // This snackbar covers a response that failed to parse or was not a success. It uses a grey background,
                // unlike the empty-response one below.
                Snackbar snackbar = Snackbar
                        .make((CoordinatorLayout) activity.findViewById(R.id.cl_coordinator),context.getResources().getText(R.string.sb_suggestion_no_sent), Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(context.getResources().getColor(R.color.gris_button));
                // Restyles the snackbar by looking up its internal text and action views through
                // the design library's resource ids.
                TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                textView.setTextColor(context.getResources().getColor(R.color.textColorDark));
                textView.setTypeface(font_light);
                TextView textViewAction = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_action);
                textViewAction.setTextColor(context.getResources().getColor(R.color.colorPrimaryCity));
                textViewAction.setTypeface(font_regular);
                snackbar.show();
            }
        }else{
            // Shown when the reply is null or empty. This snackbar uses the city colour as its
            // background and styles only its text view, not an action.
            Snackbar snackbar = Snackbar
                    .make((CoordinatorLayout) activity.findViewById(R.id.cl_coordinator),context.getResources().getText(R.string.sb_suggestion_no_sent), Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryCity));
            TextView textView = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            textView.setTypeface(font_light);
            snackbar.show();
        }
    }

    @Override
    public void onTaskFinishedShare(String result, String url) {

    }
}
