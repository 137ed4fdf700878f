/*
 * Shows the commerce home menu with the stored name and image, and four tiles that each replace
 * the fragment in R.id.container. The tiles open the promotion list, the QR scanner (after a
 * camera permission check) or the new-promotion page. The action bar offers logout, which clears
 * the stored credentials and local commerce rows before showing login. It also offers a switch to
 * the commerce list when the database holds several commerces. The activity field drives
 * transactions and dialogs, and the application context is used for preferences, the database and
 * Picasso.
 */
package com.norrato.smartappcity.scancommerces.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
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
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.scancommerces.db_helper.NegociosDatabaseHelper;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OptionsFragment extends Fragment {

    AppCompatActivity activity;
    Context context;

    LinearLayout ll_scanner, ll_canjear, ll_promos, ll_nueva_promo;
    TextView tv_scanner, tv_canjear, tv_promos, tv_nueva_promo, tv_nombre_comercio;
    ImageView iv_scan_promo, iv_change_points, iv_show_promos, iv_new_promo, iv_imagen_comercio;

    /**
     * Kept as fields so onCreateOptionsMenu can set their icons and visibility after inflating.
     */
    private MenuItem menu_edit, menu_logout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        // This is the application context, which lives longer than the activity and is used where
        // no activity is needed.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_negocio_options, container, false);
        getArguments();

        // Without this call the fragment never receives onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        loadElements(rootView);
        return rootView;
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by the activity or an earlier fragment, so the action
        // bar shows only the loyalty menu.
        if (menu != null) {
            menu.clear();
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.loyalty, menu);

        // findItem returns null for ids the menu lacks, so the calls below rely on R.menu.loyalty
        // defining both items.
        menu_edit = menu.findItem(R.id.action_edit_user);
        menu_logout = menu.findItem(R.id.action_delete);


        menu_edit.setIcon(R.drawable.change_comm_user);
        menu_logout.setIcon(R.drawable.logout_toolbar);

        menu_logout.setVisible(true);

        NegociosDatabaseHelper db = new NegociosDatabaseHelper(context);

        boolean hayVariosComercios = db.hayVariosComercios();

        // The edit item, which opens the commerce list, appears only when hayVariosComercios
        // returns true. With a single stored commerce it stays hidden.
        menu_edit.setVisible(hayVariosComercios);

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Both branches fall through to the superclass return value, which is false for the base
        // Fragment, even after the item is handled.
        if (id == R.id.action_delete) {


            loadDialogLogout();
        } else if (id == R.id.action_edit_user) {
            ListaComerciosFragment listaComercios = new ListaComerciosFragment();
            // commitAllowingStateLoss lets the swap run after the activity has saved its state, at
            // the risk of losing the transaction if the activity is then recreated.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, listaComercios, "comercios").commitAllowingStateLoss();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a yes/no confirmation dialog from the shared dialog_download_file layout. Only the
     * "yes" button logs out; "no" just dismisses.
     */
    private void loadDialogLogout() {
        // custom dialog
        final Dialog customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setContentView(R.layout.dialog_download_file);
        // set the custom dialog components - text, image and buttons
        Methods.styleHeaderDialog(context, customDialog);
        // Definim boto OK
        Button btn_cancelar = (Button) customDialog.findViewById(R.id.btn_cancelar);
        final Button btn_continuar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        TextView tv_mensaje_publica = (TextView) customDialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(context.getResources().getText(R.string.loyalty_logout));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);
        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_continuar.setTypeface(MyApplication.font_regular);
        btn_continuar.setText(context.getResources().getText(R.string.si));
        btn_cancelar.setText(context.getResources().getText(R.string.no));
        btn_cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        btn_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is: dismiss, clear credentials, delete the local commerce rows, then
                // show login. Because clearing comes first, the next login screen and any new
                // NewPromoFragment read empty values.
                customDialog.dismiss();

                //Borramos las credenciales del comercio
                SharedPreferences sp_user = context.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor_user = sp_user.edit();
                // Keys are overwritten with "" instead of removed. Readers use "" as their
                // default, so both look the same to them. The name and image keys are not touched.
                editor_user.putString("preferences_commerce_user_email", "");
                editor_user.putString("preferences_commerce_user_password", "");
                editor_user.putString("preferences_commerce_id", "");
                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so later reads in this process see the cleared values.
                editor_user.apply();

                //Hacemos un delete de la base de datos
                NegociosDatabaseHelper db = new NegociosDatabaseHelper(context);
                db.deleteAllComercios();

                //Llevar al login
                MyApplication.TAG_ACTIVE_FRAGMENT = "scan_commerces_login";
                LoginNegocioFragment loginNegocioFragment = new LoginNegocioFragment();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, loginNegocioFragment, "scan_commerces_login").commitAllowingStateLoss();
            }
        });

        customDialog.show();
    }

    /**
     * Reads the commerce name and image URL from preferences and fills the header. It tints the
     * four tile icons, sets fonts, and attaches one click listener per tile, each swapping in its
     * own fragment.
     */
    private void loadElements(View rootView) {

        //shared preferences
        SharedPreferences sp_user = getActivity().getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        // The "" default means a missing key gives an empty name and sends the image down the
        // placeholder branch.
        String commerce_name = sp_user.getString("preferences_commerce_name", "");
        String commerce_image = sp_user.getString("preferences_commerce_image", "");

        iv_scan_promo = (ImageView) rootView.findViewById(R.id.iv_scan_promo);
        iv_change_points = (ImageView) rootView.findViewById(R.id.iv_change_points);
        iv_show_promos = (ImageView) rootView.findViewById(R.id.iv_show_promos);
        iv_new_promo = (ImageView) rootView.findViewById(R.id.iv_new_promo);

        // SRC_ATOP paints textColorDark only over the icon's opaque pixels, keeping its shape
        // while recolouring it.
        iv_scan_promo.setColorFilter(getResources().getColor(R.color.textColorDark), android.graphics.PorterDuff.Mode.SRC_ATOP);
        iv_change_points.setColorFilter(getResources().getColor(R.color.textColorDark), android.graphics.PorterDuff.Mode.SRC_ATOP);
        iv_show_promos.setColorFilter(getResources().getColor(R.color.textColorDark), android.graphics.PorterDuff.Mode.SRC_ATOP);
        iv_new_promo.setColorFilter(getResources().getColor(R.color.textColorDark), android.graphics.PorterDuff.Mode.SRC_ATOP);

        //imatge del negoci
        iv_imagen_comercio = (ImageView) rootView.findViewById(R.id.iv_imagen_comercio);

        if (commerce_image == null || commerce_image.equalsIgnoreCase("")) {
            //Carga la imagen desde recursos
            Picasso.with(context).load(R.drawable.ph_ofertas).fit().fit().placeholder(R.drawable.ph_ofertas).into(iv_imagen_comercio);
        } else {

            // fit() defers loading until the ImageView is measured and scales to its bounds. The
            // placeholder shows while the download runs.
            Picasso.with(context).load(commerce_image).fit().fit().placeholder(R.drawable.ph_ofertas).into(iv_imagen_comercio, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    // If the download fails, the placeholder drawable is loaded as the final
                    // image, so a bad URL still shows the default picture.
                    Picasso.with(context).load(R.drawable.ph_ofertas).fit().fit().into(iv_imagen_comercio);
                }
            });
        }

        //nom del negoci
        tv_nombre_comercio = (TextView) rootView.findViewById(R.id.tv_nombre_comercio);
        tv_nombre_comercio.setTypeface(MyApplication.font_regular);
        // Case conversion follows the device language; under a Turkish locale, for example, "i"
        // becomes "İ".
        tv_nombre_comercio.setText(commerce_name.toUpperCase(Locale.getDefault()));

        //ScannerNegocioClick
        ll_scanner = (LinearLayout) rootView.findViewById(R.id.ll_scanner);
        tv_scanner = (TextView) rootView.findViewById(R.id.tv_scanner);
        tv_scanner.setTypeface(MyApplication.font_light);
        //CanjearPromos
        ll_canjear = (LinearLayout) rootView.findViewById(R.id.ll_canjear);
        tv_canjear = (TextView) rootView.findViewById(R.id.tv_canjear);
        tv_canjear.setTypeface(MyApplication.font_light);
        //LlistarPromoClick
        ll_promos = (LinearLayout) rootView.findViewById(R.id.ll_promos);
        tv_promos = (TextView) rootView.findViewById(R.id.tv_promos);
        tv_promos.setTypeface(MyApplication.font_light);
        //NovaPromos
        ll_nueva_promo = (LinearLayout) rootView.findViewById(R.id.ll_nueva_promo);
        tv_nueva_promo = (TextView) rootView.findViewById(R.id.tv_nueva_promo);
        tv_nueva_promo.setTypeface(MyApplication.font_light);


        //scanner
        ll_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same fragment and tag as the ll_promos tile, but with no arguments.
                // The other tile differs only by passing PROMOS_CLICK=false.
                ListaPromosFragment scanPromoFragment = new ListaPromosFragment();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, scanPromoFragment, "scan_commerces_promos").commitAllowingStateLoss();
            }
        });

        ll_promos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arg_promos = new Bundle();
                arg_promos.putBoolean("PROMOS_CLICK", false);
                ListaPromosFragment scanPromoFragment = new ListaPromosFragment();
                scanPromoFragment.setArguments(arg_promos);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, scanPromoFragment, "scan_commerces_promos").commitAllowingStateLoss();
            }
        });

        ll_canjear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // CAMERA goes into the list only when it is not granted, so flatPermission below
                // is then a one-element array.
                int hasCamaraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                boolean booleanPermisos;
                List<String> permissions = new ArrayList<String>();

                if (hasCamaraPermission == PackageManager.PERMISSION_GRANTED) {
                    //Permisos concedidos
                    booleanPermisos = true;
                } else {
                    booleanPermisos = false;
                    permissions.add(Manifest.permission.CAMERA);
                }

                if (booleanPermisos) {
                    Bundle arg_promo = new Bundle();
                    // ScanFragment receives promo_is_scan=false from this entry point.
                    arg_promo.putBoolean("promo_is_scan", false);

                    ScanFragment scanFragment = new ScanFragment();
                    scanFragment.setArguments(arg_promo);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, scanFragment, "scan_commerces_scan_qr").commitAllowingStateLoss();

                } else {
                    String[] flatPermission = permissions.toArray(new String[permissions.size()]);

                    Methods.showSnackInfo(activity, activity.getString(R.string.camera_permission_message));
                    // The result goes to the activity's onRequestPermissionsResult with request
                    // code 0, and this handler does not navigate afterwards. After granting, a
                    // second tap passes the check and opens the scanner.
                    ActivityCompat.requestPermissions(getActivity(), flatPermission, 0);
                }
            }
        });


        //NovaPromo
        ll_nueva_promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewPromoFragment newPromoFragment = new NewPromoFragment();
                // Unlike the other transactions here, plain commit() throws IllegalStateException
                // if it runs after the activity has saved its state.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, newPromoFragment, "scan_new_promo").commit();
            }
        });


    }


}
