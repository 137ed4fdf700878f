/*
 * Shows the user's loyalty card as three tabs in a ViewPager, with a prizes badge and a logout
 * entry in the options menu. Each onResume sends three server requests and rebuilds the tabs at
 * once. Each request reports back through onTaskFinished, which counts the replies; the third
 * reply calls onTaskCompleted, which refreshes the pager adapter and resets the counter. The
 * fragment is its own request listener and completion listener, through mCommListener and
 * mListener. Logout blanks the saved credentials, deletes the local scan and user rows, logs out
 * of Facebook and swaps in the login screen.
 */
package com.norrato.smartappcity.loyalty.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.adapters.TabsLoyaltyAdapter;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.loyalty.tasks.LoyaltyRequest;

public class LoyaltyCardFragment extends Fragment implements OnAsyncTaskCommListener, TaskProgressEvents {
    private View rootView;

    private AppCompatActivity activity;
    private Context context;
    MyApplication app;
    OnAsyncTaskCommListener mCommListener;
    TaskProgressEvents mListener;

    LoyaltyDatabaseHelper db;

    TabLayout tab_layout;
    ViewPager pager;
    TabsLoyaltyAdapter adapter;

    TextView tv_etiq_tarjeta, tv_etiq_negocios;

    //1-Perfil, 2-Scans, 3-Promos
    final int TOTAL_DOWNLOAD = 3;
    /**
     * Replies received in the current download round. It is compared with TOTAL_DOWNLOAD, which
     * must equal the number of requests sent in descargaDatos, and it is reset to 0 only in
     * onTaskCompleted.
     */
    int count_downloads = 0;

    ProgressDialog pd;
    /**
     * Selected tab index, read from the "current_page" argument and updated on each tab selection
     * so loadElements and updateData can select it again; 0 is the first tab, which the pager
     * shows by default.
     */
    int current_page = 0;
    int num_prizes;
    private MenuItem menu_premios;

    public LoyaltyCardFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application context serves resources and the database helper, while the activity
        // reference is needed for dialogs, preferences and fragment transactions.
        context = getActivity().getApplicationContext();
        app = (MyApplication) getActivity().getApplication();
        activity = (AppCompatActivity) getActivity();

        // Both listener fields point to this fragment: requests report through mCommListener, and
        // the completion step runs through mListener.
        mCommListener = this;
        mListener = this;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or by earlier fragments, so only the
        // loyalty menu shows.
        if (menu != null) menu.clear();
        inflater.inflate(R.menu.loyalty_user, menu);

        menu_premios = menu.findItem(R.id.action_premios);
        MenuItem item = menu.findItem(R.id.action_premios);
        // The prizes item gets a custom action view, so taps reach the click listener set below
        // rather than onOptionsItemSelected.
        MenuItemCompat.setActionView(item, R.layout.menu_item_prize);
        RelativeLayout relativeLayout = (RelativeLayout) MenuItemCompat.getActionView(item);

        TextView tv_num = (TextView) relativeLayout.findViewById(R.id.tv_num_prizes);
        tv_num.setTypeface(MyApplication.font_num_light);

        // This callback can run before onResume has set db, so the helper is fetched here while db
        // is still null.
        if(db == null) {
            db = LoyaltyDatabaseHelper.getHelper(context);
        }

        // The badge count comes only from the local database, so it shows the last stored data;
        // for example 2 shows "2", while 0 or less hides the badge.
        num_prizes = db.getLoyaltyNumPrizesUsuario();

        if(num_prizes > 0) {
            tv_num.setText(""+num_prizes);
        } else {
            tv_num.setVisibility(View.GONE);
        }

        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Mostramos todos los premios obtenidos
                Fragment fragment = new LoyaltyPremiosFragment();
                // The prizes screen replaces the whole container and gets no arguments.
                // commitAllowingStateLoss lets the commit go ahead after the activity state is
                // saved, at the risk of the change being lost on restore.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "premios_fidelizacion").commitAllowingStateLoss();
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the logout item is handled here; every other id falls through to the default
        // handling.
        switch (item.getItemId()) {

            case R.id.action_logout:
                loadDialogLogout();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadDialogLogout() {
        //Mostramos el custom dialog
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);

        Methods.styleHeaderDialog(context, dialog);

        Button btn_cancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);

        TextView tv_mensaje = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje.setText(context.getResources().getText(R.string.loyalty_logout));
        tv_mensaje.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        btn_aceptar.setText(context.getResources().getText(R.string.si));
        btn_cancelar.setText(context.getResources().getText(R.string.no));

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                //Borramos los datos guardados de Usuario y desconectamos
                SharedPreferences preferences = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("preferences_comm_user_email", "");
                editor.putString("preferences_comm_user_password", "");
                editor.putString("preferences_comm_user_token", "");
                editor.putString("preferences_comm_user_id", "");
                editor.apply();

                //Borramos tambien los scans y el usuario de la base de datos
                LoyaltyDatabaseHelper helper = LoyaltyDatabaseHelper.getHelper(context);

                helper.deleteAllLoyaltyScan();
                helper.deleteAllLoyaltyUser();

                // Global tags mark the login fragment as active and keep the current toolbar title
                // as the back name, both set before the transaction runs.
                MyApplication.TAG_ACTIVE_FRAGMENT = "login_fidelizacion";
                MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                //desconectamos de facebook
                LoginManager.getInstance().logOut();

                Fragment fragment = new LoginFragment();
                Bundle bundle = new Bundle();
                // An empty bundle is attached, so the login fragment gets non-null arguments.
                fragment.setArguments(bundle);

                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "login_fidelizacion").commitAllowingStateLoss();
            }
        });

        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_points_tabs, container, false);

        //Recuperamos la página en la que estamos
        Bundle bundle = getArguments();

        // Without arguments the fragment opens on the first tab.
        if(bundle != null) {
            current_page = bundle.getInt("current_page", 0);
        }

        //Guardamos la vista
        rootView = view;

        // Turns on onCreateOptionsMenu for this fragment; without this call the prizes badge and
        // the logout item never appear.
        setHasOptionsMenu(true);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen. It logs a statistics event, starts a new round of
        // three downloads and rebuilds the tabs right away without waiting for the replies, which
        // refresh the adapter later through onTaskCompleted.
        Methods.sendStatistics("Fidelizacion", null);

        //Establecemos la referencia a la base de datos
        db = LoyaltyDatabaseHelper.getHelper(context);

        //Descargamos los datos
        descargaDatos();

        //Cargamos los elementos y la información guardada
        loadElements();
    }


    private void loadElements() {

        //Estilo
        tv_etiq_negocios = (TextView) rootView.findViewById(R.id.tv_etiq_negocios);
        tv_etiq_tarjeta = (TextView) rootView.findViewById(R.id.tv_etiq_tarjeta);

        tv_etiq_negocios.setTypeface(MyApplication.font_regular);
        tv_etiq_tarjeta.setTypeface(MyApplication.font_light);

        //TabLayout / ViewPager
        tab_layout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        pager = (ViewPager) rootView.findViewById(R.id.pager);

        // Tabs and pager children are cleared because loadElements runs on every resume; without
        // this each resume would add three more tabs.
        tab_layout.removeAllTabs();
        pager.removeAllViews();

        //Añadir los tabs a la barra
        tab_layout.addTab(tab_layout.newTab().setText(context.getResources().getString(R.string.loyalty_codigo)));

        // Reaches into TabLayout's own view tree: its first child is the tab strip, each strip
        // child is one tab view, and child 1 of a tab view is cast to the title text. Each tab
        // must be added before its view is looked up, and these casts depend on that internal
        // layout.
        ViewGroup vg0 = (ViewGroup) tab_layout.getChildAt(0);
        ViewGroup tabContainer = (ViewGroup) vg0.getChildAt(0);

        //Título del Tab
        AppCompatTextView tab0 = (AppCompatTextView) tabContainer.getChildAt(1);
        tab0.setTypeface(MyApplication.font_num_light);
        tab0.setSingleLine();
        // setTextSize(float) uses sp units, so the titles are 10sp.
        tab0.setTextSize(10);

        tab_layout.addTab(tab_layout.newTab().setText(context.getResources().getString(R.string.loyalty_puntos)));

        //Título del Tab
        tabContainer = (ViewGroup) vg0.getChildAt(1);
        AppCompatTextView tab1 = (AppCompatTextView) tabContainer.getChildAt(1);
        tab1.setTypeface(MyApplication.font_num_light);
        tab1.setSingleLine();
        tab1.setTextSize(10);

        tab_layout.addTab(tab_layout.newTab().setText(context.getResources().getString(R.string.loyalty_promociones)));

        //Título del Tab
        tabContainer = (ViewGroup) vg0.getChildAt(2);
        AppCompatTextView tab2 = (AppCompatTextView) tabContainer.getChildAt(1);
        tab2.setTypeface(MyApplication.font_num_light);
        tab2.setSingleLine();
        tab2.setTextSize(10);

        //Establecemos el adaptador con los fragment dentro del viewpager
        adapter = new TabsLoyaltyAdapter(getChildFragmentManager(), tab_layout.getTabCount());
        pager.setAdapter(adapter);

        // Old listeners are removed first, so repeated resumes do not stack duplicate handlers.
        tab_layout.clearOnTabSelectedListeners();
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e("Position", "" + tab.getPosition());
                // Selecting a tab moves the pager and stores the index for later reselection.
                pager.setCurrentItem(tab.getPosition());
                current_page = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.e("Position", "" + tab.getPosition());
            }
        });

        pager.clearOnPageChangeListeners();
        // Syncs the other way: swiping the pager selects the matching tab.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));

        if(current_page != 0) {
            pager.setCurrentItem(current_page);
        }
    }


    private void updateData() {
        if(adapter != null) {
            // Makes the pager rebuild its pages once all downloads finish, then reapplies the
            // remembered tab.
            adapter.notifyDataSetChanged();
        }
        if(current_page != 0) {
            pager.setCurrentItem(current_page);
        }
    }


    /**
     * Sends three separate tagged requests, each reporting to onTaskFinished. A missing preference
     * gives an empty token or id. The number of requests here must stay equal to TOTAL_DOWNLOAD.
     */
    private void descargaDatos() {

        //Obtenemos las credenciales del usuario (usuario / token) para realizar la descarga de información
        SharedPreferences preferences2 = activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        String user_token = preferences2.getString("preferences_comm_user_token", "");
        String user_id = preferences2.getString("preferences_comm_user_id", "");

        //Descargamos los datos
        //1- Perfil Usuario
        LoyaltyRequest request = new LoyaltyRequest(app, mCommListener, "info_comm_user");
        request.getUserInfo(user_token);

        //2- Últimos Scans
        request = new LoyaltyRequest(app, mCommListener, "info_comm_user_scans");
        request.getUserInfoScans(user_id);

        //3- Promos
        request = new LoyaltyRequest(app, mCommListener, "info_comm_user_promos");
        request.getPromosInfo();
    }


    @Override
    public void onTaskFinished(String tag, String result) {
        //Vamos actualizando los elementos en la vista según la descarga que se haya
        //realizado
        if (!MyApplication.hayQueActualizarApp) {
            count_downloads++;

            //Cuando se hayan realizado todas las descargas, actualizaremos en la vista
            // ** Carga de Información
            if (count_downloads == TOTAL_DOWNLOAD) {
                mListener.onTaskCompleted();
            }
        }
        else {
            //La versión de la aplicación actual no es la válida por lo que habrá que actualizar
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }


    @Override
    public void onTaskCompleted() {
        updateData();
        count_downloads = 0;
    }
}
