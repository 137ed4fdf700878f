/*
 * Shows the comments stored in the local database for one element, lets the user pull down to sync
 * them from the server, and lets them post a new comment with a name, text and star rating. The
 * element is set by the fragment arguments, and each resume binds the views and reads the
 * database. A swipe runs UpdateDataTask, whose DataSynchronization call reports back through
 * onTaskFinished and then onTaskCompleted, which rebuilds the list. The host activity's floating
 * button opens a dialog whose input attempData checks and sends through PostRequest.
 * onTaskFinishedSend then saves the comment the server returns and reloads the list.
 */
package com.norrato.smartappcity.commerces.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.commerces.adapter.CommentsAdapter;
import com.norrato.smartappcity.emojis.listener.OnAsyncTaskPostListener;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.models.Comment;
import com.norrato.smartappcity.general.tasks.PostRequest;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.json.JSONObject;

/**
 * Implements all three listener interfaces so that one instance receives the sync, post and
 * progress callbacks that it hands out through the mListener fields.
 */
public class CommentsFragment extends Fragment implements OnAsyncTaskPostListener, OnAsyncTaskListener, TaskProgressEvents {
    /**
     * Application context, set in onCreate; used for resources and for the adapter, so it does not
     * hold on to the activity.
     */
    private Context context;
    private View rootView;
    private AppCompatActivity activity;
    private TextView tv_no_comments;
    private LinearLayout ll_no_comments;
    private RecyclerView rv_comments;
    /**
     * Belongs to the host activity's layout, not to this fragment's view; it is shown in
     * loadElements and hidden again in onDestroy.
     */
    FloatingActionButton fab;
    MyApplication app;
    Dialog customDialog;
    /**
     * Shown while a comment upload is running and dismissed at the start of onTaskFinishedSend.
     */
    ProgressDialog pd;
    /**
     * Error icon for the dialog's text fields; loadElements gives it bounds so setError can draw
     * it.
     */
    private Drawable warning;
    private ArrayList<Comment> comments;
    /**
     * All three point at this fragment once onCreate has run.
     */
    OnAsyncTaskPostListener mListenerPost;
    OnAsyncTaskListener mListenerRefresh;
    TaskProgressEvents mListenerProgress;

    /**
     * Keys read from the "result" object of the server's reply to a sent comment.
     */
    final String P_ID = "id";
    final String P_CONTROLLER_TYPE = "controller_type";
    final String P_ID_ELEMENT = "id_element";
    final String P_NICK = "user_name";
    final String P_TEXT = "text_comment";
    final String P_RATING = "rating";
    final String P_DATE = "date";

    /**
     * Both come from the fragment arguments and are used as the database filter, in the outgoing
     * comment and in statistics.
     */
    private String controller_type;
    private String id_element;
    SwipeRefreshLayout swipe_refresh;

    /**
     * Sync callbacks counted since the last UpdateDataTask was built. With TOTAL_REFRESH at 1, the
     * first callback takes it from 0 to 1 and completes the refresh.
     */
    int count_refresh = 0;
    final int TOTAL_REFRESH = 1;
    public CommentsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        // The cast requires the application class to be MyApplication, or this line throws.
        app = (MyApplication) getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        mListenerPost = this;
        mListenerRefresh = this;
        mListenerProgress = this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comments, container,false);

        // With no arguments both fields stay null; a bundle that lacks a key yields "" through the
        // default.
        Bundle bOfertas = getArguments();
        if(bOfertas != null) {
            id_element = bOfertas.getString("id_element","");
            controller_type = bOfertas.getString("controller_type","");
        }

        // Kept so the views can be looked up later in onResume rather than here.
        rootView = v;
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle params = new Bundle();
        params.putString("item_id", id_element);
        Methods.sendStatistics("Comentarios", params);

        // loadElements must run first, because loadData uses ll_no_comments and rv_comments, which
        // only it looks up.
        loadElements();
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The button lives in the activity and outlives this fragment, so it is hidden to keep it
        // off other screens.
        if(fab != null)
            fab.setVisibility(View.GONE);
    }

    private void loadElements(){
        warning = getResources().getDrawable(R.drawable.error);
        // setError(CharSequence, Drawable) draws the icon at the drawable's bounds, so these must
        // be set first.
        warning.setBounds(0,0,warning.getIntrinsicWidth(),warning.getIntrinsicHeight());

        ll_no_comments = (LinearLayout)rootView.findViewById(R.id.ll_no_comments);

        tv_no_comments = (TextView)rootView.findViewById(R.id.tv_no_comments);

        rv_comments = (RecyclerView) rootView.findViewById(R.id.rv_comments);

        rv_comments.setBackgroundColor(context.getResources().getColor(R.color.gris_button));

        rv_comments.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_comments.setLayoutManager(llm);

        tv_no_comments.setTypeface(MyApplication.font_light);

        // Runs on every resume, so the click listener is reassigned and always opens this
        // fragment's dialog.
        fab = (FloatingActionButton)activity.findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDialogAddComment();
            }
        });

        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById((R.id.swipe_refresh));
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task is built for each swipe, and its constructor resets count_refresh
                // before the sync starts.
                new UpdateDataTask().execute();
            }
        });
    }

    @Override
    public void onTaskFinished(String data, String type) {
        // When the app-wide update flag is set, the forced-update dialog is shown instead and the
        // callback is not counted.
        if(!MyApplication.hayQueActualizarApp) {
            // No se continua hasta que hayan finalizado todos los procesos de refresco
            count_refresh++;
            if(count_refresh == TOTAL_REFRESH)
                mListenerProgress.onTaskCompleted();
        }else
            MyApplication.showDialogForcedUpdateApp(activity, context);
    }

    @Override
    public void onTaskCompleted() {
        // Este evento salta cuando ha sido refrescados todos los datos, una vez han sido insertados y actualizados,
        // entonces se procede a cargar la información por pantalla
        // los datos ya se han insertado en la base de datos por lo tanto se cargan los datos
        loadData();
        // Stops the swipe spinner only after the list has been rebuilt from the freshly synced
        // data.
        swipe_refresh.setRefreshing(false);
    }

    @Override
    public void onProgressUpdate(int percent, String nombreComercio) {
        // No se implementa este diálogo
    }

    // Asynchtask es la clase que controla el comportamiento del spinner
    class UpdateDataTask extends AsyncTask<Void,Integer,String>
    {
        public UpdateDataTask(){
            // Resets the counter on the thread that builds the task, before any background work
            // can call back.
            count_refresh = 0;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs the sync off the main thread. The outcome arrives through mListenerRefresh in
            // onTaskFinished, so the null result and onPostExecute add nothing.
            downLoadComments();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private void downLoadComments(){
        // Passes this fragment as the listener and "get_comments" as the tag of the request.
        DataSynchronization dataSynchronization = new DataSynchronization(app, mListenerRefresh,"get_comments");
        dataSynchronization.getComments();
    }

    private void loadDialogAddComment(){
        // A new dialog is built on each button tap and replaces the one in customDialog, which the
        // buttons and attempData later dismiss.
        customDialog = new Dialog(getActivity());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.fragment_add_comment);

        // Copies the window's current attributes and widens both sizes to MATCH_PARENT so the
        // dialog fills the screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = customDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);


        final RatingBar rb_rating = (RatingBar)customDialog.findViewById(R.id.rb_rating);

        TextView tv_opinion = (TextView)customDialog.findViewById(R.id.tv_etiq_opinion);
        TextView tv_rating = (TextView)customDialog.findViewById(R.id.tv_etiq_rating);
        TextView tv_nombre = (TextView)customDialog.findViewById(R.id.tv_etiq_nombre);
        TextView tv_etiq_comment = (TextView)customDialog.findViewById(R.id.tv_etiq_comment);

        final EditText et_nombre = (EditText)customDialog.findViewById(R.id.et_nombre);
        final EditText et_comentario = (EditText)customDialog.findViewById(R.id.et_comentario);

        Button btn_cancelar = (Button)customDialog.findViewById(R.id.btn_cancelar);
        Button btn_comentar = (Button)customDialog.findViewById(R.id.btn_comentar);

        tv_opinion.setTypeface(MyApplication.font_regular);
        tv_rating.setTypeface(MyApplication.font_regular);
        tv_nombre.setTypeface(MyApplication.font_regular);
        tv_etiq_comment.setTypeface(MyApplication.font_regular);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_comentar.setTypeface(MyApplication.font_regular);

        et_nombre.setTypeface(MyApplication.font_light);
        et_nombre.setError(null);
        et_nombre.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                // Submits when the editor action is IME_NULL, as with a hardware Enter key, or
                // equals the field's id. Returning true consumes the event.
                if (id == R.id.et_nombre || id == EditorInfo.IME_NULL) {
                    attempData(et_nombre,et_comentario,rb_rating);
                    return true;
                }
                return false;
            }
        });

        et_comentario.setTypeface(MyApplication.font_light);
        et_comentario.setError(null);
        et_comentario.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == R.id.et_comentario || id == EditorInfo.IME_NULL) {
                    attempData(et_nombre,et_comentario,rb_rating);
                    return true;
                }
                return false;
            }
        });

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        // The same check and send path as the two editor actions.
        btn_comentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attempData(et_nombre,et_comentario,rb_rating);
            }
        });

        customDialog.show();
    }

    /**
     * Each failing check marks its field, and focusView keeps the last failure in the order name,
     * comment, rating. If the name and the rating both fail, focus goes to the rating bar.
     */
    private void attempData(EditText et_nombre, EditText et_comentario, RatingBar rb_rating){
        String snombre = et_nombre.getText().toString();
        String scomentario = et_comentario.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Reset errors.
        et_nombre.setError(null);
        et_comentario.setError(null);

        // Together the two branches reject an empty name and one made only of spaces; "   " passes
        // the first test and fails isNameValid.
        if (!TextUtils.isEmpty(snombre) && !isNameValid(snombre)) {
            et_nombre.setError(getString(R.string.error_nombre),warning);
            focusView = et_nombre;
            cancel = true;
        }else if(TextUtils.isEmpty(snombre)){
            et_nombre.setError(getString(R.string.error_nombre),warning);
            focusView = et_nombre;
            cancel = true;
        }

        if(!TextUtils.isEmpty(scomentario) && !isCommentValid(scomentario)){
            et_comentario.setError(getString(R.string.error_comentario),warning);
            focusView = et_comentario;
            cancel = true;
        }else if(TextUtils.isEmpty(scomentario)){
            et_comentario.setError(getString(R.string.error_comentario),warning);
            focusView = et_comentario;
            cancel = true;
        }

        // A rating of 0 means no star was picked, and the bar shakes instead of showing error
        // text.
        if(rb_rating.getRating() == 0) {
            rb_rating.startAnimation(MyApplication.shakeAnimationOne);
            focusView = rb_rating;
            cancel = true;
        }

        if(cancel){
            focusView.requestFocus();
        }else{
            // Enviamos el comentario
            // Enviamos las estadisticas
            Bundle params = new Bundle();
            params.putString("item_id", id_element);
            Methods.sendStatistics("Comentarios_Send", params);

            final String nombre = et_nombre.getText().toString();
            final String comentario = et_comentario.getText().toString();
            // The bar may report half stars, which are rounded to an int; 3.5 becomes 4.
            final int rating = Math.round(rb_rating.getRating());

            Comment comment = new Comment(controller_type,id_element,nombre,comentario,rating);

            PostRequest postRequest = new PostRequest(app, "send_comment");
            // The server's reply comes back in onTaskFinishedSend through mListenerPost.
            postRequest.sendComment(mListenerPost, comment);

            // The dialog closes before the reply arrives, and because each tap builds a new
            // dialog, the typed text is not kept for a retry.
            customDialog.dismiss();

            pd = new ProgressDialog(activity);
            pd.setMessage(getString(R.string.uploading_comment));
            pd.show();
        }
    }

    private boolean isNameValid(String nombre) {
        // Only the space character is stripped, so a name holding just a tab or newline counts as
        // filled.
        if(nombre.replace(" ","").equalsIgnoreCase(""))
            return false;
        else
            return true;
    }

    private boolean isCommentValid(String comentario) {
        if(comentario.replace(" ","").equalsIgnoreCase(""))
            return false;
        else
            return true;
    }

    private void loadData(){
        // Reads only the local database; server data reaches it through the sync or a successful
        // send.
        comments = MyApplication.db.getCommentsByElement(controller_type,id_element);

        if(comments.size() > 0){
            ll_no_comments.setVisibility(View.GONE);
            rv_comments.setItemAnimator(new FadeInAnimator());

            // The alpha wrapper sits inside the scale wrapper. setFirstOnly(true) animates each
            // row only the first time it appears, with an overshoot on the scale.
            CommentsAdapter commentsAdapter = new CommentsAdapter(context,R.layout.item_comment_list,comments);
            AlphaInAnimationAdapter alphaCommentsAdapter = new AlphaInAnimationAdapter(commentsAdapter);
            ScaleInAnimationAdapter scaleAdapterListener = new ScaleInAnimationAdapter(alphaCommentsAdapter);
            scaleAdapterListener.setFirstOnly(true);
            scaleAdapterListener.setInterpolator(new OvershootInterpolator());
            rv_comments.setAdapter(scaleAdapterListener);
        }else{
            // An empty result only shows the placeholder; the adapter set on the list is left as
            // it is.
            ll_no_comments.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onTaskFinishedSend(String response, String tag) {
        // Dismissed first so the spinner goes away whatever the outcome.
        if(pd != null && pd.isShowing())
            pd.dismiss();

        // A null or empty reply is reported as not sent.
        if (response != null && !response.equalsIgnoreCase("")) {
            try {
                JSONObject json_response = new JSONObject(response);
                // getBoolean throws when "success" is missing, which the catch below turns into
                // the not-sent message.
                if (json_response.getBoolean("success")) {

                    JSONObject json_data = json_response.getJSONObject("result");

                    // Solo un valor presente y nulo se toma como null; un campo ausente lanza una excepción
                    String id = null;
                    if (!json_data.has(P_ID) || !json_data.isNull(P_ID)) {
                        id = json_data.getString(P_ID);
                    }

                    // These locals shadow the fields of the same name, so the fragment's own
                    // element and type stay unchanged.
                    String controller_type = null;
                    if (!json_data.has(P_CONTROLLER_TYPE) || !json_data.isNull(P_CONTROLLER_TYPE)) {
                        controller_type = json_data.getString(P_CONTROLLER_TYPE);
                    }

                    String id_element = null;
                    if (!json_data.has(P_ID_ELEMENT) || !json_data.isNull(P_ID_ELEMENT)) {
                        id_element = json_data.getString(P_ID_ELEMENT);
                    }

                    String nick = null;
                    if (!json_data.has(P_NICK) || !json_data.isNull(P_NICK)) {
                        nick = json_data.getString(P_NICK);
                    }

                    String text_comment = null;
                    if (!json_data.has(P_TEXT) || !json_data.isNull(P_TEXT)) {
                        text_comment = json_data.getString(P_TEXT);
                    }

                    // Boxed so that a rating sent as JSON null can be stored as null.
                    Integer rating = null;
                    if (!json_data.has(P_RATING) || !json_data.isNull(P_RATING)) {
                        rating = json_data.getInt(P_RATING);
                    }


                    String date = null;
                    if (!json_data.has(P_DATE) || !json_data.isNull(P_DATE)) {
                        date = json_data.getString(P_DATE);
                    }

                    Comment comment = new Comment(id,controller_type,id_element,"",nick,"",text_comment,rating,1,date);

                    // Updates the row when the id already exists, for example after a sync has
                    // fetched it, so no duplicate is added.
                    if(MyApplication.db.existeComment(id))
                        MyApplication.db.updateComment(comment);
                    else
                        MyApplication.db.addComment(comment);

                    // Shows the confirmation and then reloads, so the new comment appears from the
                    // database.
                    sendMessage();
                    // Refrescamos los datos
                    loadData();
                }else{
                    noSendMessage();
                }
            }catch(Exception e){
                // Any parse error, including a missing field, ends as the not-sent message.
                e.printStackTrace();
                noSendMessage();
            }
        }else{
            noSendMessage();
        }
    }

    @Override
    public void onTaskFinishedShare(String result, String tag) {
        // No se implementa pero no se elimina ya que es un evento obligatorio
    }


    private void noSendMessage(){
        // The snackbar is anchored on the activity's coordinator layout and not on this fragment's
        // view; sendMessage differs only in its text.
        CoordinatorLayout cl_coordinator = (CoordinatorLayout)activity.findViewById(R.id.cl_coordinator);

        Snackbar snackbar = Snackbar.make(cl_coordinator, context.getResources().getText(R.string.sb_comment_no_sent), Snackbar.LENGTH_LONG);

        View view = snackbar.getView();
        view.setBackgroundColor(context.getResources().getColor((R.color.colorPrimaryCity)));

        // Restyles the support library's own snackbar text view, looked up by its design-library
        // id.
        TextView textView = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        textView.setTypeface(MyApplication.font_light);

        snackbar.show();
    }

    private void sendMessage(){
        CoordinatorLayout cl_coordinator = (CoordinatorLayout)activity.findViewById(R.id.cl_coordinator);

        Snackbar snackbar = Snackbar.make(cl_coordinator, context.getResources().getText(R.string.sb_comment_sent), Snackbar.LENGTH_LONG);

        View view = snackbar.getView();
        view.setBackgroundColor(context.getResources().getColor((R.color.colorPrimaryCity)));

        TextView textView = (TextView) view.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        textView.setTypeface(MyApplication.font_light);

        snackbar.show();
    }

    private boolean isRatingValid(int rating) {
        if(rating < 1)
            return true;
        else
            return false;
    }
}
