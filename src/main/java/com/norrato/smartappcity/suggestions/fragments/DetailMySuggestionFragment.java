/*
 * Shows one stored suggestion, found in the local database by the "id_element" argument, and lets
 * the user open its attachment, delete it, browse its child suggestions or send it if it has not
 * been sent yet. onCreate caches the activity, application and context, and onCreateView reads the
 * id, turns on the options menu and calls loadElements. loadElements binds the views and fonts,
 * then calls loadData to fill them from the database row. Sending goes through
 * SendSuggestionRequest with this fragment as listener, and onTaskFinishedSend parses the JSON
 * reply and either marks the row sent and shows the confirmation fragment or shows a snackbar.
 * Each screen change replaces the fragment in R.id.container and passes along this fragment's own
 * argument bundle with extra keys added.
 */
package com.norrato.smartappcity.suggestions.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.norrato.smartappcity.suggestions.models.Suggestion;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class DetailMySuggestionFragment extends Fragment implements OnAsyncTaskPostListener {

    //DECLARO LAS VARIABLES
    private View rootView;
    /**
     * Static, so one value is shared by every instance of this fragment; onCreate sets it to the
     * application context, and it is then used for resources, strings and Picasso.
     */
    private static Context context;
    /**
     * Points at this fragment itself and is handed to SendSuggestionRequest, so the send reply
     * comes back to onTaskFinishedSend.
     */
    private OnAsyncTaskPostListener mListener;
    private MyApplication app;
    /**
     * Local database key of the shown suggestion; it stays null when the fragment has no
     * arguments, and it feeds every database call here.
     */
    private String suggestion_id;
    /**
     * Row loaded by loadData; the attachment click listener, sendSuggestion and onTaskFinishedSend
     * all read it, and the last one writes sent_code on it.
     */
    Suggestion suggestion;
    AppCompatActivity activity;
    /**
     * Both menu items are assigned in onCreateOptionsMenu and used only there.
     */
    MenuItem menu_delete;
    MenuItem menu_more;

    /**
     * Label views (tv_etiq_*) get the regular font, while the value views on the next line get the
     * light font in loadElements.
     */
    private TextView tv_date, tv_etiq_telefono, tv_etiq_email, tv_etiq_resumen, tv_etiq_categoria, tv_etiq_asunto, tv_etiq_descripcion, tv_etiq_lugar, tv_etiq_codigo, tv_etiq_type;
    private TextView tv_etiq_nombre, tv_nombre, tv_email, tv_telefono, tv_categoria, tv_asunto, tv_descripcion, tv_lugar, tv_codigo, tv_type;
    private Button btn_next;
    private Button btn_previous;

    /**
     * Row containers that loadData hides with GONE when their value is empty, so no blank label is
     * left behind.
     */
    private LinearLayout ll_email,ll_telefono, ll_codigo, ll_type, ll_categoria, ll_asunto, ll_descripcion, ll_lugar, ll_nombre;
    private ImageView iv_file;

    //Params
    private final String PARAM_SUCCESS = "success";
    /**
     * Keys read from the send reply: a boolean under "success" and, inside the "result" object,
     * the server code "ws_id" and the "id" passed to updateSuggestionSent.
     */
    private final String PARAM_RESULT = "result";
    private final String PARAM_WS_ID = "ws_id";
    private final String PARAM_ID = "id";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so context, activity and app are set before
        // loadElements and loadData use them.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        this.app = (MyApplication) this.getActivity().getApplicationContext();
        this.mListener       = this; //LISTENER ASYNC TASK
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_suggestion_step_4, container, false);


        //HAGO EL RECOGIDO DE TODOS LOS PARAMETROS PASADOS DESDE EL SUGGESTION
        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing key yields an empty string rather than null.
            suggestion_id     = bundle.getString("id_element", "");

        }

        //Esto activa el menu de opciones
        setHasOptionsMenu(true);

        rootView = view;

        // Must come after rootView is assigned, because loadElements looks up every view through
        // it.
        loadElements();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(menu != null) {
            // Drops items added by the activity or an earlier fragment, so only this fragment's
            // menu shows.
            menu.clear();
        }
        inflater.inflate(R.menu.suggestion_detail, menu);

        menu_delete = menu.findItem(R.id.action_delete);
        menu_more   = menu.findItem(R.id.action_childs);
        // Set to visible here, but the child-suggestion check below decides its final visibility.
        menu_more.setVisible(true);

        // Delete is shown only when the stored setting value is exactly "1"; with no stored
        // setting the application default constant applies.
        Setting setting = MyApplication.db.getSettingByKeyName("SuggestionAllowDeleteSuggestions");
        boolean allow_delete = MyApplication.SETTING_SUGGESTIONS_ALLOW_DELETE_SUGGESTIONS_DEFAULT;
        if (setting != null) {
            allow_delete = setting.value.equals("1");
        }
        menu_delete.setVisible(allow_delete);

        // "More" appears only with more than one child: a list of size 1 hides it, size 2 shows
        // it, and a null list hides it.
        ArrayList<Suggestion> childSuggestions = MyApplication.db.getChildSuggestions(false, suggestion_id);
        menu_more.setVisible(childSuggestions != null && childSuggestions.size() > 1);

        super.onCreateOptionsMenu(menu, inflater);
    }

    //Acciones que se ejecutaran en el Toolbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_delete) {

            loadDialogDelete();
        }

        if (id == R.id.action_childs) {

            // The same argument bundle is reused and extended, so the child fragment also receives
            // every key this fragment got.
            Bundle bundle = getArguments();

            bundle.putString("suggestion_id", suggestion_id);
            bundle.putString("fragment_back", "detail_suggestion");

            // show the fragment with the child suggestions
            DetailChildSuggestionsFragment detailChildSuggestionsFragment = new DetailChildSuggestionsFragment();
            detailChildSuggestionsFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the swap go through even after the activity has saved
            // its state, at the cost of the change not being restored.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, detailChildSuggestionsFragment, "detail_child_suggestion").commitAllowingStateLoss();

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Carga los datos en los elementos del dialog para permitir borrar la sugerencia
     * ********************************************************************************************************************************************************
     **/
    @SuppressWarnings("ResourceType")
    private void loadDialogDelete() {

        // Builds a yes/no confirmation from the dialog_download_file layout, relabelling its
        // message and buttons for deletion.
        final Dialog dialog_edit_date = new Dialog(activity);
        dialog_edit_date.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_edit_date.setContentView(R.layout.dialog_download_file);
        Methods.styleHeaderDialog(context, dialog_edit_date);
        Button btn_cancelar = (Button) dialog_edit_date.findViewById(R.id.btn_cancelar);
        Button btn_aceptar  = (Button) dialog_edit_date.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje = (TextView) dialog_edit_date.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje.setText(context.getResources().getText(R.string.suggestion_delete));
        tv_mensaje.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setText(context.getResources().getText(R.string.si));
        btn_cancelar.setText(context.getResources().getText(R.string.no));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CERRAR EL POPUP
                dialog_edit_date.dismiss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //CERRAR EL POPUP

                dialog_edit_date.dismiss();
                // Deletion is local to the database, and it happens before the list fragment is
                // created, so that fragment comes after the row is gone.
                MyApplication.db.deleteSuggestion(suggestion_id);
                // go back to the list of suggestions
                MySuggestionsListFragment mySuggestionsListFragment = new MySuggestionsListFragment();
                Bundle bundle = getArguments();
                // Adds param_from_my_cloud and refresh=1 to this fragment's own argument bundle
                // before handing it to the list fragment.
                bundle.putBoolean("param_from_my_cloud", true);
                bundle.putInt("refresh", 1);
                mySuggestionsListFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, mySuggestionsListFragment, "suggestions_list")
                        .commitAllowingStateLoss();
            }
        });

        dialog_edit_date.show();
    }

    /**
     * Carga los elementos de programacion de los elementos gaficos
     * ********************************************************************************************************************************************************
     **/
    private void loadElements() {

        ll_email       = (LinearLayout) rootView.findViewById(R.id.ll_email);
        ll_telefono    = (LinearLayout) rootView.findViewById(R.id.ll_telefono);
        ll_codigo      = (LinearLayout) rootView.findViewById(R.id.ll_codigo);
        ll_type        = (LinearLayout) rootView.findViewById(R.id.ll_type);
        ll_categoria   = (LinearLayout) rootView.findViewById(R.id.ll_categoria);
        ll_asunto      = (LinearLayout) rootView.findViewById(R.id.ll_asunto);
        ll_descripcion = (LinearLayout) rootView.findViewById(R.id.ll_descripcion);
        ll_lugar       = (LinearLayout) rootView.findViewById(R.id.ll_lugar);
        ll_nombre      = (LinearLayout) rootView.findViewById(R.id.ll_nombre);

        iv_file   = (ImageView) rootView.findViewById(R.id.iv_file);

        tv_etiq_resumen    = (TextView) rootView.findViewById(R.id.tv_etiq_resumen);
        tv_etiq_nombre     = (TextView) rootView.findViewById(R.id.tv_etiq_nombre);
        tv_date      = (TextView) rootView.findViewById(R.id.tv_date);

        tv_nombre        = (TextView) rootView.findViewById(R.id.tv_nombre);
        
        tv_etiq_email       = (TextView) rootView.findViewById(R.id.tv_etiq_email);
        tv_email         = (TextView) rootView.findViewById(R.id.tv_email);
        tv_etiq_telefono    = (TextView) rootView.findViewById(R.id.tv_etiq_telefono);
        tv_telefono      = (TextView) rootView.findViewById(R.id.tv_telefono);
        tv_etiq_categoria   = (TextView) rootView.findViewById(R.id.tv_etiq_categoria);
        tv_categoria     = (TextView) rootView.findViewById(R.id.tv_categoria);
        tv_etiq_asunto      = (TextView) rootView.findViewById(R.id.tv_etiq_asunto);
        tv_asunto        = (TextView) rootView.findViewById(R.id.tv_asunto);
        tv_etiq_descripcion = (TextView) rootView.findViewById(R.id.tv_etiq_descripcion);
        tv_descripcion   = (TextView) rootView.findViewById(R.id.tv_descripcion);
        tv_etiq_lugar       = (TextView) rootView.findViewById(R.id.tv_etiq_lugar);
        tv_lugar         = (TextView) rootView.findViewById(R.id.tv_lugar);
        tv_etiq_codigo      = (TextView) rootView.findViewById(R.id.tv_etiq_codigo);
        tv_etiq_type    = (TextView) rootView.findViewById(R.id.tv_etiq_type);
        tv_codigo  = (TextView) rootView.findViewById(R.id.tv_codigo);
        tv_type    = (TextView) rootView.findViewById(R.id.tv_type);
        btn_next        = (Button) rootView.findViewById(R.id.btn_next);
        btn_previous    = (Button) rootView.findViewById(R.id.btn_previous);

        tv_etiq_resumen.setTypeface(MyApplication.font_regular);
        tv_etiq_nombre.setTypeface(MyApplication.font_regular);
        tv_etiq_email.setTypeface(MyApplication.font_regular);
        tv_etiq_telefono.setTypeface(MyApplication.font_regular);
        tv_etiq_categoria.setTypeface(MyApplication.font_regular);
        tv_etiq_asunto.setTypeface(MyApplication.font_regular);
        tv_etiq_descripcion.setTypeface(MyApplication.font_regular);
        tv_etiq_lugar.setTypeface(MyApplication.font_regular);
        tv_etiq_codigo.setTypeface(MyApplication.font_regular);
        tv_etiq_type.setTypeface(MyApplication.font_regular);

        //Aplico la fuente a la fecha
        tv_date.setTypeface(MyApplication.font_num_regular);

        //Aplico la fuente a los TextView principales
        tv_nombre.setTypeface(MyApplication.font_light);
        tv_email.setTypeface(MyApplication.font_light);
        tv_telefono.setTypeface(MyApplication.font_light);
        tv_categoria.setTypeface(MyApplication.font_light);
        tv_asunto.setTypeface(MyApplication.font_light);
        tv_descripcion.setTypeface(MyApplication.font_light);
        tv_lugar.setTypeface(MyApplication.font_light);
        tv_codigo.setTypeface(MyApplication.font_light);
        tv_type.setTypeface(MyApplication.font_light);

        btn_next.setTypeface(MyApplication.font_light);
        btn_previous.setTypeface(MyApplication.font_light);

        // The next button becomes the send button, and the previous button is made INVISIBLE so
        // that it still keeps its place in the layout.
        btn_next.setText(context.getResources().getText(R.string.btn_enviar));

        //DECLARO EL LISTENER PARA CLICK SOBRE EL BOTON NEXT
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendSuggestion();
            }
        });
        btn_previous.setVisibility(View.INVISIBLE);

        // Called last because it writes into every view found above.
        loadData();

    }

    /**
     * Carga los datos
     * ********************************************************************************************************************************************************
     **/
    private void loadData() {

        // With no matching row the method returns early, and the views keep their inflated
        // defaults.
        suggestion = MyApplication.db.getSuggestionById(suggestion_id);
        if (suggestion == null) return;

        // A sent value of 1 hides the send button; any other value shows it.
        if(suggestion.sent == 1){
            btn_next.setVisibility(View.INVISIBLE);
        }else{
            btn_next.setVisibility(View.VISIBLE);
        }
        tv_date.setText(Methods.formatFechaWithYear(context, suggestion.date_suggestion));

        String url_media = suggestion.url_file;

        // type_file 1 is treated as an image: an existing local file is decoded directly,
        // otherwise a non-empty value is loaded as a URL by Picasso with the no-files drawable on
        // error, and an empty value leaves the image unset.
        if (suggestion.type_file == 1) {

            File imagefile = new File(url_media);
            if (imagefile.exists()) {

                //Carga la imagen a partir del fichero local
                Bitmap bitmap = MyApplication.decodeFile(url_media);
                iv_file.setImageBitmap(bitmap);

            }else if (!TextUtils.isEmpty(url_media)){

                //Carga la imagen a partir de una URL a traves de la libreria Picasso
                Picasso.with(context)
                        .load(url_media)
                        .fit()
                        .centerCrop()
                        .error(R.drawable.ph_no_files)
                        .into(iv_file);

            }

        } else if (suggestion.type_file == 3) {

            //Carga el icono de audio a traves de la libreria Picasso
            Picasso.with(context)
                    .load(R.drawable.ph_audio)
                    .fit()
                    .centerCrop()
                    .into(iv_file);

        } else if (suggestion.type_file == 2) {

            //Carga el icono de video a traves de la libreria Picasso
            Picasso.with(context)
                    .load(R.drawable.ph_video)
                    .fit()
                    .centerCrop()
                    .into(iv_file);
        } else {

            //Carga el icono de sin fichero a traves de la libreria Picasso
            Picasso.with(context)
                    .load(R.drawable.ph_no_files)
                    .fit()
                    .centerCrop()
                    .into(iv_file);
        }

        // The tap handler is attached only when the attachment path is non-empty, whatever its
        // type_file.
        if (!TextUtils.isEmpty(url_media)) {
            //Declaro el listener para abrir el fichero adjunto al pulsar sobre la imagen
            iv_file.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Uri path = null;
                    // An existing local file is opened through a file Uri; otherwise the value is
                    // treated as a web address.
                    File file = new File(suggestion.url_file);
                    if (file != null && file.exists()) {

                        path = Uri.fromFile(file);

                    } else {

                        boolean hasValidScheme = suggestion.url_file.startsWith("http://") || suggestion.url_file.startsWith("https://");
                        String uri = "";
                        if (!hasValidScheme) {

                            uri = "http://";
                        }
                        uri += suggestion.url_file;
                        path = Uri.parse(uri);
                    }
                    if (path != null) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(path);
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Methods.showSnackInfo(activity, activity.getString(R.string.an_error_has_ocurred));
                        }
                    }
                }
            });
        }
        // The code row appears only when sent_code is non-null and non-empty, which
        // onTaskFinishedSend sets after a successful send.
        if(suggestion.sent_code != null && !suggestion.sent_code.equalsIgnoreCase("")) {
            ll_codigo.setVisibility(View.VISIBLE);
            tv_codigo.setText(suggestion.sent_code);
        }else{
            ll_codigo.setVisibility(View.GONE);
        }

        //GET TYPE DEFAULT PROPERTY
        Setting setting = MyApplication.db.getSettingByKeyName("SuggestionsIncidentsType");
        int type = MyApplication.SETTING_SUGGESTIONS_OR_INCIDENT_DEFAULT;
        if (setting != null) {
            type = Integer.parseInt(setting.value);
        }
        //Show or hide the type of suggestion depending on the parameter
        if (suggestion.type != -1 && type == 3) {
            ll_type.setVisibility(View.VISIBLE);

            String text_type = suggestion.type == 2 ? context.getString(R.string.suggestion_type_incidence) : context.getString(R.string.suggestion_type_suggestion);
            tv_type.setText(text_type);
        }else{
            ll_type.setVisibility(View.GONE);
        }


        tv_nombre.setText(suggestion.name_user);

        // An empty or null email hides the row, but the text is still set, so a null email clears
        // the view.
        if(suggestion.email_user != null && !suggestion.email_user.equalsIgnoreCase("")) {
            ll_email.setVisibility(View.VISIBLE);
        }else{
            ll_email.setVisibility(View.GONE);
        }
        tv_email.setText(suggestion.email_user);

        // The phone is formatted only when present; otherwise the view keeps its inflated text,
        // and the check below hides the row.
        if(suggestion.phone_user != null && !suggestion.phone_user.equalsIgnoreCase("")) {
            tv_telefono.setText(Methods.formatPhone(suggestion.phone_user));
        }

        if(suggestion.phone_user != null && !suggestion.phone_user.equalsIgnoreCase("")) {
            ll_telefono.setVisibility(View.VISIBLE);
        }else{
            ll_telefono.setVisibility(View.GONE);
        }
        tv_categoria.setText(suggestion.thematic_name);
        // Each row is hidden when its value is null or empty according to TextUtils.isEmpty.
        ll_categoria.setVisibility(TextUtils.isEmpty(suggestion.thematic_name) ? View.GONE : View.VISIBLE);
        ll_nombre.setVisibility(TextUtils.isEmpty(suggestion.name_user) ? View.GONE : View.VISIBLE);
        ll_descripcion.setVisibility(TextUtils.isEmpty(suggestion.text) ? View.GONE : View.VISIBLE);
        ll_asunto.setVisibility(TextUtils.isEmpty(suggestion.subject) ? View.GONE : View.VISIBLE);

        // The place row shows when either the address or the city is non-empty, and both are
        // written on separate lines below.
        ll_lugar.setVisibility(TextUtils.isEmpty(suggestion.address) && TextUtils.isEmpty(suggestion.city) ? View.GONE : View.VISIBLE);
        tv_asunto.setText(suggestion.subject);
        tv_descripcion.setText(suggestion.text);
        tv_lugar.setText(suggestion.address+"\n"+suggestion.city);
    }

    /**
     * Builds a request tagged "post_suggestion" with this fragment as listener; the reply is
     * handled in onTaskFinishedSend.
     */
    private void sendSuggestion(){
        //Manager async task for post suggestion
        SendSuggestionRequest sendSuggestionRequest = new SendSuggestionRequest(app, "post_suggestion", mListener);
        sendSuggestionRequest.sendSuggestion(activity, suggestion);
    }

    @Override
    public void onTaskFinishedSend(String result, String wsMethod) {

        // The "-" suffix keeps an empty reply visible in the log.
        Log.e("response", result + "-");

        // A null or empty reply goes straight to the failure snackbar in the final else.
        if (result != null && !result.equalsIgnoreCase("")) {
            try {
                //cargo el response en el objeto JSONObject
                JSONObject json = new JSONObject(result);
                // getBoolean throws when the key is missing or not a boolean, which lands in the
                // catch block below.
                boolean success = json.getBoolean(PARAM_SUCCESS);

                if (success) {

                    // For a reply like {"success":true,"result":{"ws_id":"A1","id":"7"}},
                    // sent_code becomes "A1", updateSuggestionSent gets "7", and the next fragment
                    // receives SentCode "A1".
                    String ws_id =  json.getJSONObject(PARAM_RESULT).getString(PARAM_WS_ID);
                    String id =  json.getJSONObject(PARAM_RESULT).getString(PARAM_ID);
                    // The in-memory row gets the server code before the database update, so
                    // updateSuggestionSent receives it along with the server id.
                    suggestion.sent_code = ws_id;
                    MyApplication.db.updateSuggestionSent(suggestion, id);
                    StepFiveSuggestionFragment stepFiveSuggestionFragment = new StepFiveSuggestionFragment(); //Realizo la carga del fragmento que confirma el envio de la sugerencia
                    Bundle bundle = getArguments();
                    // The confirmation fragment gets this fragment's argument bundle plus the
                    // server code under "SentCode".
                    bundle.putString("SentCode", ws_id);
                    stepFiveSuggestionFragment.setArguments(bundle);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, stepFiveSuggestionFragment, "sent_suggestion").commitAllowingStateLoss();

                }else {

                    // The failure snackbar is anchored to the activity's cl_coordinator layout,
                    // with a colorPrimaryCity background and colorPrimary light-font text; the
                    // same block repeats for a parse error and for an empty reply.
                    Snackbar snackbar = Snackbar.make((CoordinatorLayout) activity.findViewById(R.id.cl_coordinator), context.getResources().getText(R.string.sb_suggestion_no_sent), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryCity));
                    TextView txt = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                    txt.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                    txt.setTypeface(MyApplication.font_light);
                    snackbar.show();
                }
            } catch (Exception e) {
                // Catches any exception from parsing or reading keys, such as malformed JSON or a
                // missing "result" object, and shows the same failure message.
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make((CoordinatorLayout) activity.findViewById(R.id.cl_coordinator), context.getResources().getText(R.string.sb_suggestion_no_sent), Snackbar.LENGTH_LONG);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryCity));
                TextView txt = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
                txt.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                txt.setTypeface(MyApplication.font_light);
                snackbar.show();
            }
        }else {

            Snackbar snackbar = Snackbar.make((CoordinatorLayout) activity.findViewById(R.id.cl_coordinator), context.getResources().getText(R.string.sb_suggestion_no_sent), Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryCity));
            TextView txt = (TextView) sbView.findViewById(android.support.design.R.id.snackbar_text);
            txt.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            txt.setTypeface(MyApplication.font_light);
            snackbar.show();
        }
    
    }

    /**
     * The share callback does nothing here, since this fragment only starts send requests.
     */
    @Override
    public void onTaskFinishedShare(String result, String wsMethod) {

    }
}
