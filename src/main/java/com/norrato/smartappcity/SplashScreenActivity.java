/*
 * Shows a splash screen while it registers the user and preloads the app's data, then opens the
 * main screen. onCreate stores any notification extras, starts the rotating phrases through
 * loadSliderTask and calls initialize, which may start the permission checks; once storage
 * permission is granted, registerUser runs RegisterUserTask. Each DataSynchronization reply
 * arrives in onTaskFinished: the "register_user" reply starts PrecargaTask, which sends one
 * request per data tag, and every later reply adds one to num_tareas_fin. When that counter
 * reaches NUM_TAREAS the activity finishes and starts the intent from getIntentToMain, forwarding
 * the notification extras. Static fields let the static entry points reach the live instance.
 */
package com.norrato.smartappcity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.loyalty.tasks.LoyaltyRequest;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements both listener interfaces so that replies from DataSynchronization and LoyaltyRequest
 * come back to this activity; mListener and mCommListener both hold this same instance.
 */
public class SplashScreenActivity extends AppCompatActivity implements OnAsyncTaskListener, OnAsyncTaskCommListener {
    /**
     * Counts the replies received after registration, not including the "register_user" one;
     * onTaskFinished compares it with NUM_TAREAS to decide when to leave the splash.
     */
    int num_tareas_fin = 0;
    /**
     * Expected number of counted replies: the 42 DataSynchronization requests in PrecargaTask plus
     * info_comm_user_promos and highlight_content make 44. The PrecargaTask constructor subtracts
     * the size of MyApplication.TAGS_NO_TO_CALL, so with two skipped tags the target becomes 42.
     */
    protected int NUM_TAREAS = 44;

    protected TextView tv_mensaje;
    protected TextView tv_version_app;
    protected TextView tv_text_by;

    private ImageView iv_smartappcity;
    private ProgressBar pb_loading;
    private Timer timer;

    /**
     * Static link to the live instance, used by the static initialize, startCheckins and
     * registerUser. onDestroy sets it to null, and initialize then does nothing.
     */
    static SplashScreenActivity currentActivity;
    Context context;
    MyApplication app;

    static DataSynchronization sync_user;

    /**
     * Keeps initialize from starting the permission check more than once. It is reset when the
     * launch intent carries extras and again in onDestroy.
     */
    static boolean permissionCheckDone;

    String [] frases_inicio;
    int num_frase = 0;

    /**
     * Notification data read from the launch extras in onCreate and copied unchanged into the
     * intent for the main screen. A push_id of -1 means there is no notification to cancel.
     */
    int click_notification = 0;
    String controller_type_notification = "";
    String table_item_id_notification = "";
    String application_menu_entry_id = "";
    String notification_id = "";
    int push_id = -1;

    protected OnAsyncTaskListener mListener;
    OnAsyncTaskCommListener mCommListener;
    /**
     * Static so that registerUser can reach it. It is created in onCreate before initialize,
     * because initialize can call registerUser straight away.
     */
    static RegisterUserTask registerTask;
    protected SplashScreenActivity.PrecargaTask precargaTask;

    /**
     * Stays true only while every reply has parsed as JSON. Any failure in onTaskFinished clears
     * it, and the last-modified mark is then not saved at the end.
     */
    boolean refreshDate = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);

        // Both update flags are cleared on each launch. While hayQueActualizarApp is set,
        // onTaskFinished shows the forced-update dialog and does not count the reply.
        MyApplication.hayQueActualizarApp = false;
        MyApplication.hayUpdateApp = false;

        // These are the phrases shown under the logo. loadSlider picks among them with
        // Random.nextInt, which needs at least one entry.
        frases_inicio = getResources().getStringArray(R.array.splash_phrases);

        if(getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // Extras exist only when the launch carried data, such as a tap on a notification. The
            // permission flag is then reset so initialize runs the checks again.
            // click_notification is read with Integer.parseInt, so it must be a decimal string;
            // "0" is used when it is absent.
            if(bundle != null) {

                //Reiniciar el booleano
                permissionCheckDone = false;

                //Guardar datos del click de la notificación
                click_notification = Integer.parseInt(bundle.getString("click_notification", "0"));
                controller_type_notification = bundle.getString("controller_type_id", "");
                table_item_id_notification = bundle.getString("table_item_id", "");
                application_menu_entry_id = bundle.getString("application_menu_entry_id", "");
                notification_id = bundle.getString("notification_id", "");
                // push_id is read as an int extra, unlike the string extras above.
                push_id = bundle.getInt("push_id", -1);

                //Guardar la entrada de menú seleccionada
                MyApplication.application_menu_entry_selected = application_menu_entry_id;

                //Si se ha pulsado sobre una notificación se cancela en el centro de notificaciones
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The tapped notification is removed from the notification shade only when a
                // push_id extra was present.
                if (manager != null && push_id != -1) {
                    manager.cancel(push_id);
                }
            }
        }

        //Configurar aplicación
        app = (MyApplication) getApplication();
        // Fonts are set up here, before the views below and loadSlider read MyApplication's font
        // fields.
        app.setFonts();

        //Variables importantes
        context = this;
        // This must be set before initialize runs, since initialize does nothing while
        // currentActivity is null.
        currentActivity = this;
        // The listeners must be assigned before registerTask runs, because its request reports to
        // mListener.
        mListener = this;
        mCommListener = this;

        //Preparar los mensajes de carga
        new loadSliderTask().execute();

        //Inicializamos la tarea de registro
        registerTask = new RegisterUserTask();

        //Comprobar permisos y registrar el usuario
        initialize();

        //Colocar logo central
        iv_smartappcity = (ImageView) findViewById(R.id.iv_smartappcity);
        // Tints the central logo with highlightIcon; SRC_ATOP keeps the image's own transparent
        // areas.
        iv_smartappcity.setColorFilter(ContextCompat.getColor(context, R.color.highlightIcon), PorterDuff.Mode.SRC_ATOP);
        tv_version_app = (TextView)findViewById(R.id.tv_version_app);
        tv_version_app.setTypeface(MyApplication.font_num_light);
        tv_text_by = (TextView)findViewById(R.id.tv_text_by);
        tv_text_by.setTypeface(MyApplication.font_regular);
        setLogo();

        String versionName = null;
        try {
            // Reads this package's version name for the label. A lookup failure only leaves the
            // version label empty.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tv_version_app.setText(currentActivity.getString(R.string.app_version) + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether the logo block is shown. The project default
     * MyApplication.SETTING_PROJECT_HAS_SMARTAPPCITY_LOGO_DEFAULT applies unless the database
     * holds a ShowSmartAppCityLogoOnInit setting; a value of "1" shows the block and any other
     * value hides it.
     */
    protected void setLogo(){
        boolean hasLogo = MyApplication.SETTING_PROJECT_HAS_SMARTAPPCITY_LOGO_DEFAULT;
        Setting setting = MyApplication.db.getSettingByKeyName("ShowSmartAppCityLogoOnInit");
        if(setting != null){
            hasLogo = setting.value.equals("1");
        }

        LinearLayout ll_logo = (LinearLayout)findViewById(R.id.ll_logo);
        // INVISIBLE keeps the block's space in the layout, so hiding it does not move the other
        // views. A missing ll_logo is skipped.
        if(ll_logo != null)ll_logo.setVisibility((hasLogo)? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // The forced-update dialog is rebuilt on every resume with this activity as its
            // context and stored in MyApplication.customDialogForceUpdate. Errors while creating
            // it are only logged.
            MyApplication.customDialogForceUpdate = new Dialog(currentActivity);
            MyApplication.customDialogForceUpdate.requestWindowFeature(Window.FEATURE_NO_TITLE);
            MyApplication.customDialogForceUpdate.setContentView(R.layout.dialog_update_app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Cerrar dialog si sigue mostrándose
        if(MyApplication.customDialog != null && MyApplication.customDialog.isShowing()) {
            MyApplication.customDialog.dismiss();
        }
    }

    /**
     * Registers the user only if Methods.checkPermission reports write access to storage. The
     * request code 1 matches case 1 in onRequestPermissionsResult, which calls registerUser once
     * the user grants it.
     */
    public static void startCheckins(){
        if (Methods.checkPermission(currentActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)) {
            registerUser();
        }
    }

    /**
     * Loads the saved user token into MyApplication.TOKEN. The permission check starts when there
     * is a Firebase token, when there is no connection, or when a token is saved. With a
     * connection but neither token, for example online before Firebase has issued one, nothing
     * starts here. permissionCheckDone limits the start to once.
     */
    public static void initialize() {
        if(currentActivity != null){
            SharedPreferences settings = currentActivity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
            // An empty value means no token has been saved under preferences_user_token.
            MyApplication.TOKEN = settings.getString("preferences_user_token", "");

            //Comprobar si tengo permisos para registrar el usuario sino se lo solicito
            if ((FirebaseInstanceId.getInstance() != null && FirebaseInstanceId.getInstance().getToken() != null && !FirebaseInstanceId.getInstance().getToken().equalsIgnoreCase("")) || !Methods.checkConnection(currentActivity) ||
                !MyApplication.TOKEN.equalsIgnoreCase("")){

                // The flag is set before startCheckins, so a call that comes in while the checks
                // are running does not start them again.
                if(!permissionCheckDone) {
                    permissionCheckDone = true;
                    startCheckins();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 0 is answered with the read-state message; once that permission is granted,
        // the storage check runs with code 1. Code 1 is the storage permission, and granting it
        // goes straight to registerUser. A denial or an empty result in either case shows
        // showMessagePermissionCheck with the matching text.
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (Methods.checkPermission(currentActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)){
                        registerUser();
                    }

                } else {

                    showMessagePermissionCheck(R.string.message_error_read_state_needed_message);
                    return;
                }
                return;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    registerUser();

                } else {

                    showMessagePermissionCheck(R.string.message_error_read_storage_needed_message);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Shows a dialog after a permission is denied. Retry dismisses it and calls startCheckins
     * again. Cancel finishes the activity. Settings opens this app's page in system settings and
     * also finishes. setCancelable(false) makes the user pick one of the three buttons.
     */
    public void showMessagePermissionCheck(int id){
        new AlertDialog.Builder(this)
                .setTitle(R.string.message_error_permission_request_title)
                .setMessage(id)
                .setPositiveButton(R.string.reintentar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    startCheckins();
                }})
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                }})
                .setNeutralButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // ACTION_APPLICATION_DETAILS_SETTINGS needs a "package:" URI with this
                        // app's package name to open the right page.
                        Uri uri = Uri.fromParts("package", SplashScreenActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        finish();
                    }})
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Executes registerTask unless it is already running. An AsyncTask can execute only once:
     * execute on a finished task throws IllegalStateException, which the catch logs. After the
     * first run has completed, later calls therefore start nothing.
     */
    public static void registerUser(){
        try {

            if (registerTask.getStatus() != AsyncTask.Status.RUNNING) {
                registerTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the registration request on the AsyncTask's background thread. DataSynchronization
     * reports under the "register_user" tag to mListener, and onTaskFinished answers that tag by
     * calling downloadData. The task returns null, and its progress and post-execute hooks only
     * call super.
     */
    class RegisterUserTask extends AsyncTask<Void, Integer, String> {

        public RegisterUserTask() {
        }

        @Override
        protected String doInBackground(Void... voids) {

            new DataSynchronization((MyApplication) getApplicationContext(), mListener, "register_user").getUserId();

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Compares the saved language with Methods.getLocale(). If no language is saved or the two
     * differ, Methods.reiniciarLastModified resets the stored last-modified data before the
     * current language is saved. A language switch therefore resets it once, and the next launch
     * in the same language keeps it.
     */
    protected void checkCurrentLanguage() {
        if(Methods.getCurrentLanguage(context) == null || !Methods.getCurrentLanguage(context).equals(Methods.getLocale())) {
            Methods.reiniciarLastModified(context);
        }

        Methods.saveCurrentLanguage(context);
    }

    /**
     * Called from onTaskFinished for "register_user". The language check runs first, so any reset
     * happens before PrecargaTask sends its requests. Each call builds a new PrecargaTask, and
     * each constructor lowers NUM_TAREAS again.
     */
    protected void downloadData() {
        checkCurrentLanguage();

        precargaTask = new SplashScreenActivity.PrecargaTask();
        precargaTask.execute();
    }

    @Override
    protected void onDestroy() {
        // Clearing currentActivity and permissionCheckDone lets a new instance start fresh.
        // cancel(true) on both tasks may interrupt their threads, and cancelling the timer stops
        // the phrase rotation.
        super.onDestroy();
        currentActivity = null;
        permissionCheckDone = false;

        if(registerTask != null){
            registerTask.cancel(true);
        }
        if(precargaTask != null){
            precargaTask.cancel(true);
        }
        if(timer != null){
            timer.cancel();
        }
    }

    /**
     * Runs loadSlider on a background thread; every view change inside loadSlider is posted to the
     * UI thread.
     */
    class loadSliderTask extends AsyncTask<Void, Void, Void> {

        public loadSliderTask() {}

        @Override
        protected Void doInBackground(Void... arg0) {
            loadSlider();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Sets the progress tint and the message font, picks the first message and schedules the
     * rotating phrases. With no saved "preferences_is_tourist" value, the loading message is shown
     * and rotation starts after 10000 ms. Otherwise a random phrase is shown at once and the first
     * tick comes immediately. Ticks then repeat every 3000 ms: for example at 10, 13 and 16 s on a
     * first launch, and at 0, 3 and 6 s later on.
     */
    private void loadSlider(){
        pb_loading = (ProgressBar)findViewById(R.id.pb_loading);
        tv_mensaje = (TextView) findViewById(R.id.tv_mensaje);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pb_loading != null && pb_loading.getIndeterminateDrawable() != null) {
                    pb_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
                }
                if (tv_mensaje != null) tv_mensaje.setTypeface(MyApplication.font_light);
            }
        });

        Random r = new Random();

        int tiempo_inicial_frases = 10000;

        //Sin valor guardado de "preferences_is_tourist" se muestra el mensaje de carga y las frases empiezan más tarde
        if(getSharedPreferences("preferences_user",Context.MODE_PRIVATE).getString("preferences_is_tourist","").equalsIgnoreCase("")){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_mensaje.setText(R.string.splash_loading_message);
                }
            });
        }else {
            tiempo_inicial_frases = 0;

            // nextInt returns an index from 0 to length minus 1. num_frase is a field because the
            // Runnable reads it later on the UI thread.
            num_frase = r.nextInt(frases_inicio.length);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_mensaje.setText(frases_inicio[num_frase]);
                }
            });
        }

        timer = new Timer();
        final Animation fade_in = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        final Animation fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // Each tick runs on the Timer thread and posts to tv_mensaje's UI thread. It sets the
        // fade-out listener again, replacing the previous one, then starts fade_out. When the
        // fade-out ends, a new random phrase is set and fade_in starts. Each pick is independent,
        // so the same phrase can come up twice in a row.
        TimerTask hourlyTask = new TimerTask () {
            @Override
            public void run () {
                try {
                    if(tv_mensaje != null) {
                        tv_mensaje.post(new Runnable() {
                            public void run() {
                                fade_out.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        Random r = new Random();
                                        num_frase = r.nextInt(frases_inicio.length);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tv_mensaje.setText(frases_inicio[num_frase]);
                                                tv_mensaje.startAnimation(fade_in);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_mensaje.startAnimation(fade_out);
                                    }
                                });
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        // Fixed-rate schedule: the first run comes after tiempo_inicial_frases ms, then one every
        // 3000 ms until onDestroy cancels the timer.
        timer.scheduleAtFixedRate(hourlyTask, tiempo_inicial_frases, 3000);
    }

    @Override
    public void onProgressUpdate(int progress, String result) {

    }

    /**
     * Called for each finished request. While hayQueActualizarApp is set, only the forced-update
     * dialog is shown and nothing is counted. Otherwise, a result that does not parse as JSON
     * clears refreshDate; "register_user" starts the downloads, and every other tag adds one to
     * num_tareas_fin. Example: with NUM_TAREAS at 44, the 44th counted reply saves last-modified
     * if refreshDate is still true, finishes this activity and opens the main screen.
     */
    @Override
    public void onTaskFinished(String result, String tag) {
        if (MyApplication.hayQueActualizarApp) {

            MyApplication.showDialogForcedUpdateApp(currentActivity, context);

        } else {

            try {
                // The object is built only to check that the text parses, and is then discarded.
                new JSONObject(result);

            } catch (Exception e) {
                e.printStackTrace();
                refreshDate = false;
            }

            if (tag.equalsIgnoreCase("register_user")) {

                downloadData();

            } else {

                // highlight_content is requested only after the get_menu_entries reply, and only
                // if it is not listed in TAGS_NO_TO_CALL. Its own reply then counts toward
                // NUM_TAREAS like the others.
                if (tag.equalsIgnoreCase("get_menu_entries") && !MyApplication.TAGS_NO_TO_CALL.contains("highlight_content"))
                    new DataSynchronization((MyApplication) getApplicationContext(), mListener, "highlight_content").getHighLightContent();

                num_tareas_fin++;
                Log.e("NUM TAREA", "TAREAS: " + num_tareas_fin + " | TAG: " + tag);

                // The test is for equality, so the switch to the main screen happens on the reply
                // that brings the count exactly to NUM_TAREAS.
                if (num_tareas_fin == NUM_TAREAS) {
                    if (refreshDate) Methods.saveLastModified(context);
                    finish();

                    Intent intent = getIntentToMain();
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The notification extras go out under the same keys onCreate read them from;
                    // click_notification is turned back into a string.
                    intent.putExtra("click_notification", "" + click_notification);
                    intent.putExtra("controller_type_id", controller_type_notification);
                    intent.putExtra("table_item_id", table_item_id_notification);
                    intent.putExtra("application_menu_entry_id", application_menu_entry_id);
                    intent.putExtra("notification_id", notification_id);
                    MyApplication.application_menu_entry_selected = application_menu_entry_id;
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        }
    }

    /**
     * Gives the target of the final navigation. It is protected so a subclass can return a
     * different intent, and onTaskFinished then adds the category, flags and extras to it.
     */
    protected Intent getIntentToMain(){
        return new Intent(SplashScreenActivity.this, MainActivity.class);
    }

    /**
     * Sends every data request whose tag is not in MyApplication.TAGS_NO_TO_CALL, each tagged so
     * that its reply reaches onTaskFinished and is counted. A DataSynchronization object is built
     * for every tag, even a skipped one; only the request call is guarded. The loyalty promos
     * request reports to mCommListener instead of mListener.
     */
    public class PrecargaTask extends AsyncTask<Void, Integer, String> {

        /**
         * Building the task adjusts NUM_TAREAS, so the target is set before doInBackground sends
         * any request.
         */
        protected PrecargaTask() {
            updateNumTasks();

          }
        //Descuenta las tareas que no se van a lanzar
        protected void updateNumTasks(){
            // Example: 44 minus a set of three tags gives 41. The count stays right only if every
            // entry in TAGS_NO_TO_CALL names one of the counted tags.
            NUM_TAREAS = NUM_TAREAS - MyApplication.TAGS_NO_TO_CALL.size();
        }

        @Override
        protected String doInBackground(Void... voids) {

            DataSynchronization sync_menu_sections = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_menu_sections");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_menu_sections")) sync_menu_sections.getMenuSections();

            DataSynchronization sync_menu_entries = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_menu_entries");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_menu_entries")) sync_menu_entries.getMenuEntries();

            DataSynchronization sync_gas_stations = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_gas_stations");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_gas_stations")) sync_gas_stations.getGasStations();

            DataSynchronization sync_gas_types = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_gas_types");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_gas_types")) sync_gas_types.getGasTypes();

            DataSynchronization sync_publications = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_publications");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_publications")) sync_publications.getPublications();

            DataSynchronization sync_news = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_news");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_news")) sync_news.getNews();

            DataSynchronization sync_bus_lines = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_bus_lines");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_bus_lines")) sync_bus_lines.getBusLines();

            DataSynchronization sync_bus_stops = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_bus_stops");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_bus_stops")) sync_bus_stops.getBusStops();

            DataSynchronization sync_bus_routes = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_bus_routes");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_bus_routes")) sync_bus_routes.getBusRoutes();

            DataSynchronization sync_emojis = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_emojis");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_emojis")) sync_emojis.getEmojis();

            DataSynchronization sync_thematics = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_thematics");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_thematics")) sync_thematics.getThematics();

            DataSynchronization sync_thematics_types = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_thematics_types");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_thematics_types")) sync_thematics_types.getThematicsTypes();

            DataSynchronization sync_emergencies = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_emergencies");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_emergencies")) sync_emergencies.getEmergencies();

            DataSynchronization sync_radars = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_radars");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_radars")) sync_radars.getRadars();

            DataSynchronization sync_cam_traffics = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_traffic_cams");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_traffic_cams")) sync_cam_traffics.getTrafficCams();

            DataSynchronization sync_places = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_places");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_places")) sync_places.getPlaces();

            DataSynchronization sync_notifications = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_notifications");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_notifications")) sync_notifications.getNotifications();

            DataSynchronization sync_controller_types = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_info_controller_types");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_info_controller_types")) sync_controller_types.getInfoData();

            DataSynchronization sync_wifi_zones = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_wifi_zones");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_wifi_zones")) sync_wifi_zones.getWifiZones();

            DataSynchronization sync_notices = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_notices");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_notices")) sync_notices.getNotices();

            DataSynchronization sync_agenda = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_events");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_events")) sync_agenda.getEvents();

            DataSynchronization sync_commerce_sectors = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_commerce_sectors");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_commerce_sectors")) sync_commerce_sectors.getCommerceSectors();

            DataSynchronization sync_commerces = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_commerces");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_commerces")) sync_commerces.getCommerces();

            // LoyaltyRequest receives the app field and mCommListener. Its tag is still checked
            // against TAGS_NO_TO_CALL and is counted in NUM_TAREAS.
            LoyaltyRequest loyaltyRequest = new LoyaltyRequest(app, mCommListener, "info_comm_user_promos");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("info_comm_user_promos")) loyaltyRequest.getPromosInfo();

            DataSynchronization sync_pharmacies = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_pharmacies");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_pharmacies")) sync_pharmacies.getPharmacies();

            DataSynchronization sync_comments_variables = new DataSynchronization((MyApplication) getApplicationContext(),mListener, "get_comments");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_comments")) sync_comments_variables.getComments();

            DataSynchronization sync_banners = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_banners");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_banners")) sync_banners.getBanners();

            DataSynchronization sync_screensIntro = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_intro");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_intro")) sync_screensIntro.getScreensIntro();

            DataSynchronization sync_settings = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_settings");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_settings")) sync_settings.getSettings();

            // highlight_content is requested from onTaskFinished once get_menu_entries is stored:
            // its parser keeps only the content of menu entries it finds in the database.

            DataSynchronization sync_externalLinks = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "external_links");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("external_links")) sync_externalLinks.getExternalLinks();

            DataSynchronization sync_parkings= new DataSynchronization((MyApplication) getApplicationContext(), mListener, "parkings");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("parkings")) sync_parkings.getParkings();

            DataSynchronization sync_healthyRoutes= new DataSynchronization((MyApplication) getApplicationContext(), mListener, "healthy_routes");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("healthy_routes")) sync_healthyRoutes.getHealthyRoutes();

            DataSynchronization sync_healthyRoutesTypes= new DataSynchronization((MyApplication) getApplicationContext(), mListener, "healthy_route_types");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("healthy_route_types")) sync_healthyRoutesTypes.getHealthyRouteTypes();

            DataSynchronization sync_healthyRoutesExercises= new DataSynchronization((MyApplication) getApplicationContext(), mListener, "healthy_route_exercises");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("healthy_route_exercises")) sync_healthyRoutesExercises.getHealthyRouteExercises();

            DataSynchronization sync_touristRoutes= new DataSynchronization((MyApplication) getApplicationContext(), mListener, "tourist_routes");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("tourist_routes")) sync_touristRoutes.getTouristRoutes();

            DataSynchronization sync_touristRouteTypes= new DataSynchronization((MyApplication) getApplicationContext(), mListener, "tourist_route_types");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("tourist_route_types")) sync_touristRouteTypes.getTouristRouteTypes();

            DataSynchronization sync_polls= new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_polls");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_polls")) sync_polls.getPolls();

            DataSynchronization sync_question_types= new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_poll_question_types");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_poll_question_types")) sync_question_types.getPollQuestionTypes();

            DataSynchronization sync_questions= new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_poll_questions");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_poll_questions")) sync_questions.getPollQuestions();

            DataSynchronization sync_image_recognitions= new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_image_recognitions");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_image_recognitions")) sync_image_recognitions.getImageRecognitions();

            DataSynchronization sync_objects3D = new DataSynchronization((MyApplication) getApplicationContext(), mListener, "get_objects3D");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_objects3D")) sync_objects3D.getObjects3Ds();

            DataSynchronization sync_virtualVisits = new DataSynchronization(app, mListener, "get_virtual_visits");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_virtual_visits")) sync_virtualVisits.getVirtualVisits();

            DataSynchronization sync_placeMultimediaCategories = new DataSynchronization(app, mListener, "get_place_multimedia_categories");
            if (!MyApplication.TAGS_NO_TO_CALL.contains("get_place_multimedia_categories")) sync_placeMultimediaCategories.getPlaceMultimediaCategories();

            // Returns null: results arrive only through the listener callbacks, so onPostExecute
            // has nothing to handle.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
