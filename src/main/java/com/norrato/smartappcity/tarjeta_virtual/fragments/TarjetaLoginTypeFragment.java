/*
 * First screen of the card flow: it asks whether the user already has an account and routes the
 * answer. Yes replaces this fragment with TarjetaLoginUserFragment in user mode. No, and the
 * underlined link, open browser URLs read from the settings table. Behind the content, two stacked
 * background images cross-fade once. A delayed fade-out of the first image triggers, through its
 * animation listener, the loading and fade-in of the second, and the first image is hidden and
 * released when its fade-out ends. The toolbar reuses the card menu with the add item hidden and
 * the list item turned into an info button.
 */
package com.norrato.smartappcity.tarjeta_virtual.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class TarjetaLoginTypeFragment extends Fragment {

    private AppCompatActivity activity;
    private View rootView;
    private Context context;
    private TextView tv_bienvenido;
    private TextView tv_no_cuenta;
    private TextView tv_mensaje_alta;
    private Button btn_usuario;
    private Button btn_abonado;
    private ImageView iv_background_image;
    private ImageView iv_background_image2;
    private ImageView iv_icono;

    /**
     * Loaded in loadAnimationBackground. fadeOut's listener drives the switch to the second image.
     */
    Animation fadeIn;
    Animation fadeOut;

    MenuItem menuList;
    MenuItem menuAdd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();

        // Shared dialog rebuilt for this activity. onPause dismisses it if it is showing, and
        // onDestroy sets it to null.
        MyApplication.customDialog = new Dialog(activity);
        MyApplication.customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.customDialog.setContentView(R.layout.dialog_download_info);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApplication.customDialog = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tarjeta_login_type, container, false);

        this.getArguments();
        rootView = view;

        // Required for the framework to call onCreateOptionsMenu.
        setHasOptionsMenu(true);

        loadElements();

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            menu.clear();
        }
        inflater.inflate(R.menu.tarjeta_logro, menu);

        menuList = menu.findItem(R.id.action_list);
        menuAdd = menu.findItem(R.id.action_add);
        // Adding a card is not offered here. The list item is kept but given the info icon, and
        // onOptionsItemSelected maps it to the info dialog.
        menuAdd.setVisible(false);
        menuList.setIcon(context.getResources().getDrawable(R.drawable.ic_info));
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Closes the shared dialog when the fragment pauses, so it is not left showing over the
        // next screen.
        if (MyApplication.customDialog != null && MyApplication.customDialog.isShowing()) {
            MyApplication.customDialog.dismiss();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_list:
                MyApplication.showDialogInfoTarjeta(activity);
                break;

            default:
                break;

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        super.onResume();

    }


    // Cargar elementos de la vista
    private void loadElements() {

        iv_background_image = (ImageView) rootView.findViewById(R.id.iv_background_image);
        iv_background_image2 = (ImageView) rootView.findViewById(R.id.iv_background_image2);
        // Both background views must be assigned before this call, because the posted runnables
        // and the listener use them.
        loadAnimationBackground();

        iv_icono = (ImageView) rootView.findViewById(R.id.iv_icono);
        // SRC_ATOP paints white only over the icon's opaque pixels, keeping its shape and
        // transparency.
        iv_icono.setColorFilter(context.getResources().getColor(android.R.color.white), PorterDuff.Mode.SRC_ATOP);

        tv_bienvenido = (TextView) rootView.findViewById(R.id.tv_bienvenido);
        tv_mensaje_alta = (TextView) rootView.findViewById(R.id.tv_mensaje_alta);
        btn_usuario = (Button) rootView.findViewById(R.id.btn_usuario);
        btn_abonado = (Button) rootView.findViewById(R.id.btn_abonado);
        tv_no_cuenta = (TextView) rootView.findViewById(R.id.tv_no_cuenta);

        //Set fonts
        tv_bienvenido.setTypeface(MyApplication.font_regular);
        tv_mensaje_alta.setTypeface(MyApplication.font_regular);
        btn_usuario.setTypeface(MyApplication.font_light);
        // The two buttons answer the welcome question: btn_usuario is labelled yes, btn_abonado
        // no.
        btn_usuario.setText(context.getResources().getString(R.string.si));
        btn_abonado.setTypeface(MyApplication.font_light);
        btn_abonado.setText(context.getResources().getString(R.string.no));
        tv_no_cuenta.setTypeface(MyApplication.font_light);
        // The OR keeps the existing paint flags and adds the underline.
        tv_no_cuenta.setPaintFlags(tv_no_cuenta.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Listeners
        tv_no_cuenta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the URL stored under LogDepURLForgotPassword in an external app.
                String url = MyApplication.db.getUrlSettings("LogDepURLForgotPassword");
                // Any failure while building or launching the intent, such as no app able to view
                // the URL, is caught and reported with an error snackbar.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    activity.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    Methods.showSnackInfo(activity, activity.getString(R.string.sb_error));
                }
            }
        });

        btn_usuario.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MyApplication.TAG_ACTIVE_FRAGMENT = "tarjeta_logro_login_user";
                Bundle bundle = new Bundle();
                // Only the login type is passed; the add-user flag that the pager sends is absent
                // here.
                bundle.putString("tarjeta_type_login", "user");
                Fragment TarjetaLoginUserFragment = new TarjetaLoginUserFragment();
                TarjetaLoginUserFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, TarjetaLoginUserFragment,
                                "tarjeta_logro_login_user")
                        .commitAllowingStateLoss();

            }
        });

        btn_abonado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern as the link above, using the URL stored under LogDepURLAdd.
                String url = MyApplication.db.getUrlSettings("LogDepURLAdd");
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    activity.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                    Methods.showSnackInfo(activity, activity.getString(R.string.sb_error));
                }
            }
        });

    }

    // Método para cargar la animación del background
    private void loadAnimationBackground() {

        // fade_scale is applied to the incoming image and fade_out_slow to the outgoing one.
        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_scale);
        fadeOut = AnimationUtils.loadAnimation(activity, R.anim.fade_out_slow);

        // Animaciones
        final Handler handlerfadeOut = new Handler();
        Runnable rannableFO = new Runnable() {
            @Override
            public void run() {

                iv_background_image.startAnimation(fadeOut);

            }

        };
        // The Handler is created on the main thread, so the runnable runs there 500 ms after the
        // view is built and starts the fade-out.
        handlerfadeOut.postDelayed(rannableFO, 500);

        // Listener del fade out
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // Animaciones - con un pequeño delay antes de mostrar el nuevo fondo
                final Handler handler = new Handler();
                Runnable rannable = new Runnable() {
                    @Override
                    public void run() {

                        // Made visible before loading, because fit() waits until the view has been
                        // measured before resizing the drawable.
                        iv_background_image2.setVisibility(View.VISIBLE);

                        // Picasso
                        Picasso.with(context).load(R.drawable.fondo2).fit().fit().into(iv_background_image2, new Callback() {
                                    // fadeIn starts only once fondo2 is actually in the view. On
                                    // error the second image stays visible without animating.
                                    @Override
                                    public void onSuccess() {
                                        //Iniciamos el fade at scale
                                        iv_background_image2.startAnimation(fadeIn);
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                }

                        );
                    }

                };
                // The second image appears 300 ms after the fade-out starts, so the two images
                // overlap during the transition.
                handler.postDelayed(rannable, 300);
            }

            // When the fade-out finishes, the first image is removed from layout and its bitmap
            // reference is dropped, leaving only the second background.
            @Override
            public void onAnimationEnd(Animation animation) {

                // Eliminamos el antiguo fondo
                iv_background_image.setVisibility(View.GONE);
                iv_background_image.setImageBitmap(null);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

}
