/*
 * Shows the detail screen of one brotherhood, looked up by id in the app database. onCreateView
 * reads the id and the starting tab from the fragment arguments and keeps the inflated view. Each
 * onResume then finds the views, fills them from the record and rebuilds the two-tab pager, so
 * loadElements must run before loadData and loadPager. Each action icon either gets a click
 * handler or is greyed out and disabled, depending on which record fields are filled. The
 * multimedia dialog sends item taps back to clickMultimedia, and initTooltip shows up to two
 * first-run prompts in turn, keeping the one on screen in target1 so onPause can close it.
 */
package com.norrato.smartappcity.semana_santa.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.fragments.WebFragment;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.norrato.smartappcity.semana_santa.adapter.BrotherhoodMultimediaDialogAdapter;
import com.norrato.smartappcity.semana_santa.adapter.TabsBrotherhoodDetailAdapter;
import com.norrato.smartappcity.semana_santa.listener.BrotherhoodMultimediaClickListener;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.Brotherhood;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.BrotherhoodMultimedia;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.apache.commons.lang3.StringUtils;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * The fragment is its own multimedia listener, so the dialog adapter can call back into
 * clickMultimedia.
 */
public class DetailBrotherhoodFragment extends Fragment implements BrotherhoodMultimediaClickListener {
    private AppCompatActivity activity;
    /**
     * Set to this in onCreate and handed to the dialog adapter.
     */
    BrotherhoodMultimediaClickListener mListenerMultimedia;
    private TextView tv_name, tv_address;
    private ImageView iv_share, iv_web, iv_favorite, iv_location, iv_phone, iv_multimedia;
    private Context context;
    /**
     * Set from the arguments in onCreateView. It is the key for the database lookup, for the
     * favourite entry "Brotherhood_" + id, for the banner and for the statistics events.
     */
    public String idBrotherhood;
    private View rootView;
    /**
     * A new dialog is built on every showMultimediaDialog call; clickMultimedia dismisses it if it
     * is still showing.
     */
    Dialog customDialog;
    public Brotherhood brotherhood;
    private MyApplication app;
    /**
     * Filled by loadData and read by showMultimediaDialog, which is only reached through the icon
     * handler wired when this list is non-empty.
     */
    ArrayList<BrotherhoodMultimedia> multimedia;
    private RelativeLayout rl_container_image;
    private ImageView iv_place_image;
    private TabsBrotherhoodDetailAdapter adapter;
    private TabLayout tab_layout;
    private WrapContentHeightViewPager pager;
    /**
     * Index of the tab to open first, taken from the arguments (default 0) and applied to the
     * pager in loadPager.
     */
    private int current_page = 0;
    private ProgressBar pb_loading;
    /**
     * The tap-target prompt currently shown, or null when none is. Both prompts' dismiss callbacks
     * and canDestroyTooltip reset it.
     */
    private MaterialTapTargetPrompt target1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources, Picasso and the tooltip preferences use the application context. The host is
        // cast to AppCompatActivity, so any other host would fail here with a ClassCastException.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        app = (MyApplication) activity.getApplication();
        this.mListenerMultimedia = this;

        /** Sin menu en el toolbar **/
        setHasOptionsMenu(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        /** Enviamos estadísticas de uso **/
        Bundle params = new Bundle();
        // idBrotherhood was already set in onCreateView, which runs before onResume; the event is
        // sent on every resume, including returns from the map or web screens.
        params.putString("item_id", this.idBrotherhood);
        Methods.sendStatistics("SemanaSantaHermandad", params);
        // Order matters: loadElements finds the views that loadData and loadPager use. Running all
        // three on each resume refills the content and reattaches every listener.
        loadElements();
        loadData();
        loadPager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        /** Inflamos la vista del fragment de detalle **/
        View rootView = inflater.inflate(R.layout.fragment_detail_brotherhood, container, false);

        /** Obtenemos el argumento con el id del elemento que tendremos que pintar **/
        Bundle b = getArguments();
        if (b != null) {
            // When a key is missing, the defaults "" and 0 are used; with no argument bundle at
            // all, idBrotherhood stays null.
            this.idBrotherhood = b.getString("id_brotherhood", "");
            this.current_page = b.getInt("current_page", 0);
        }

        /** Cargamos el banner **/
        app.loadBanner(activity, idBrotherhood, MyApplication.application_menu_entry_selected, false);

        /** Guardamos la referencia a la vista **/
        this.rootView = rootView;

        // The view is kept in a field because the child views are looked up later, in onResume,
        // rather than here.
        return rootView;
    }

    @Override
    public void onPause() {
        // Passing true makes canDestroyTooltip call finish instead of dismiss, so any prompt is
        // closed before the fragment leaves the foreground.
        canDestroyTooltip(true);
        super.onPause();
    }

    /**
     * Escondemos el/los tooltips si estan mostrados.
     *
     * @return true si habia un tooltip visible, false si no habia ninguno visible
     */
    public boolean canDestroyTooltip(boolean destroyedByUs) {
        // With destroyedByUs false the prompt is dismissed, otherwise finished. The reference is
        // cleared in both cases, so a second call returns false.
        if (target1 != null) {
            if (!destroyedByUs)
                target1.dismiss();
            else
                target1.finish();
            target1 = null;
            return true;
        }

        return false;
    }

    private void loadElements() {
        // Each cast assumes the view type used in fragment_detail_brotherhood; a mismatch fails at
        // runtime.
        this.pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        this.rl_container_image = (RelativeLayout) rootView.findViewById(R.id.rl_container_image);
        this.iv_place_image = (ImageView) rootView.findViewById(R.id.iv_place_image);
        this.iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
        this.iv_location = (ImageView) rootView.findViewById(R.id.iv_location);
        this.iv_web = (ImageView) rootView.findViewById(R.id.iv_web);
        this.iv_favorite = (ImageView) rootView.findViewById(R.id.iv_favorite);
        this.iv_phone = (ImageView) rootView.findViewById(R.id.iv_phone);
        this.iv_multimedia = (ImageView) rootView.findViewById(R.id.iv_multimedia);

        this.tv_name = (TextView) rootView.findViewById(R.id.tv_name);
        this.tv_address = (TextView) rootView.findViewById(R.id.tv_address);
        this.tab_layout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        this.pager = (WrapContentHeightViewPager) rootView.findViewById(R.id.pager);

        /** Aplicamos las fuentes a los textos **/
        this.tv_name.setTypeface(MyApplication.font_regular);
        this.tv_address.setTypeface(MyApplication.font_num_light);
    }

    private void loadData() {
        // When no record matches the id, the whole block is skipped: the views keep their layout
        // defaults and no click listeners are attached.
        this.brotherhood = MyApplication.db.getBrotherhoodById(this.idBrotherhood);
        if (this.brotherhood != null) {
            /** Establecemos el texto del título en el Toolbar **/
            Methods.changeToolbarTitle(context, this.brotherhood.name);

            /** Calculamos el alto de la imagen y lo aplicamos al contenedor y a la imagen interna **/
            int  imageWidth = context.getResources().getDisplayMetrics().widthPixels;
            // The container and the image both get a height of two thirds of the screen width.
            // Dividing first truncates: 1080 px gives 360*2 = 720, and 1000 px gives 333*2 = 666.
            rl_container_image.getLayoutParams().height = iv_place_image.getLayoutParams().height = (imageWidth/3)*2;
            pb_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
            // The spinner is shown before loading, and every branch below hides it again.
            pb_loading.setVisibility(View.VISIBLE);
            if (this.brotherhood.urlImage != null && !this.brotherhood.urlImage.equalsIgnoreCase("")) {
                // fit() makes Picasso scale the image to the ImageView's measured size, so the
                // load waits until the view has been laid out.
                Picasso.with(context).load(this.brotherhood.urlImage).fit().into(iv_place_image, new Callback() {
                    @Override
                    public void onSuccess() {
                        pb_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        // On a failed load the spinner hides and the image is cleared, the same as
                        // the branch for a missing URL.
                        pb_loading.setVisibility(View.GONE);
                        iv_place_image.setImageDrawable(null);
                    }
                });
            } else {
                pb_loading.setVisibility(View.GONE);
                iv_place_image.setImageDrawable(null);
            }

            /** Título **/
            this.tv_name.setText(this.brotherhood.name.toUpperCase(Locale.getDefault()));

            /** Textos **/
            this.tv_address.setText(StringUtils.capitalize(this.brotherhood.address.toLowerCase(Locale.getDefault())));

            /** Mostrar ubicación en el mapa **/
            if (this.brotherhood.lat != null && this.brotherhood.lng != null && !this.brotherhood.lat.equalsIgnoreCase("") && !this.brotherhood.lng.equalsIgnoreCase("")) {
                // The map action is enabled only when both lat and lng are non-null and non-empty.
                this.iv_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IndividualMapFragment map = new IndividualMapFragment();
                        Bundle params = new Bundle();
                        params.putString("item_id", brotherhood.id);
                        Methods.sendStatistics("Hermandades_map", params);

                        // The map fragment gets the bundle returned by getArguments(), with the
                        // element type, this id and the fragment_back value added to it.
                        Bundle b = getArguments();
                        if (!map.isVisible()) {
                            b.putString("type_element", "type_brotherhood");
                            b.putString("id_element", idBrotherhood);
                            b.putString("fragment_back", "detail_brotherhood");
                            // The active-fragment tag is set before the replace so that it already
                            // names the map screen.
                            MyApplication.TAG_ACTIVE_FRAGMENT = "individual_map";
                            map = new IndividualMapFragment();
                            map.setArguments(b);
                            // commitAllowingStateLoss lets the replacement run even after the
                            // activity has saved its state, at the risk of the change being lost
                            // on restore.
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, map, "individual_map").commitAllowingStateLoss();
                        }
                    }
                });
            } else {
                // Missing coordinates grey out the icon and disable it; the phone, web, share and
                // multimedia icons below follow the same pattern.
                iv_location.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_location.setEnabled(false);
                iv_location.setClickable(false);
            }

            /** Llamar por teléfono **/
            if (this.brotherhood.phone != null && !this.brotherhood.phone.equalsIgnoreCase("")) {
                this.iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        params.putString("item_id", brotherhood.id);
                        Methods.sendStatistics("Hermandades_call", params);
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            // Spaces are removed before the tel: URI is built, so "954 12 34 56"
                            // becomes "tel:954123456". A number made only of spaces gives an empty
                            // string, and then no activity is started.
                            String phone = brotherhood.phone.replace(" ", "");
                            // ACTION_DIAL opens the dialer with the number filled in; it does not
                            // place the call.
                            intent.setData(Uri.parse("tel:" + phone));
                            if (!phone.equalsIgnoreCase(""))
                                startActivity(intent);
                        }
                        catch (Exception e) {
                            // A failure to start the dialer, for example when no app handles the
                            // intent, is caught and shown as an error snackbar.
                            e.printStackTrace();
                            Methods.showSnackInfo(activity, context.getResources().getString(R.string.sb_error));
                        }
                    }
                });
            } else {
                iv_phone.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_phone.setEnabled(false);
                iv_phone.setClickable(false);
            }

            /** Pulsar sobre el icono de web  **/
            if (this.brotherhood.web != null && !this.brotherhood.web.equalsIgnoreCase("")) {
                // Web and share use the same condition, because sharing sends the web URL; both
                // are enabled only when web is non-empty.
                this.iv_web.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        params.putString("item_id", brotherhood.id);
                        Methods.sendStatistics("Hermandades_web", params);

                        Bundle b = getArguments();
                        // The URL is added to this fragment's argument bundle, which is then
                        // passed to WebFragment.
                        b.putString("url", brotherhood.web);
                        WebFragment web = new WebFragment();
                        web.setArguments(b);
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, web, "web_brotherhood").commitAllowingStateLoss();
                    }
                });

                this.iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle params = new Bundle();
                        params.putString("item_id", brotherhood.id);
                        Methods.sendStatistics("Hermandades_share", params);
                        // The share content is the brotherhood name plus its web URL.
                        Methods.shareContent(activity, brotherhood.name, brotherhood.web);
                    }
                });
            } else {
                iv_web.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_web.setEnabled(false);
                iv_web.setClickable(false);

                iv_share.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_share.setEnabled(false);
                iv_share.setClickable(false);
            }

            /** En caso de que la hermandad sea favorita destacamos el icono **/
            if (MyApplication.db.existeFavorite("Brotherhood_" + this.idBrotherhood, "Brotherhood"))
                this.iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);

            // Each click reads the stored favourite state from the database, so the toggle follows
            // the database rather than the icon's tint. A statistics event is sent only when a
            // favourite is added.
            this.iv_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /** Controlamos el icono de favoritos y añadimos/eliminamos de BBDD **/
                    if (MyApplication.db.existeFavorite("Brotherhood_" + idBrotherhood, "Brotherhood")) {
                        // Removing a favourite clears the tint and deletes the entry stored under
                        // "Brotherhood_" + id with category "Brotherhood".
                        iv_favorite.clearColorFilter();
                        MyApplication.db.deleteFavorite("Brotherhood_" + idBrotherhood, "Brotherhood");
                    }
                    else {
                        Bundle params = new Bundle();
                        params.putString("item_id", brotherhood.id);
                        Methods.sendStatistics("Hermandades_favorite", params);

                        iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
                        MyApplication.db.addFavorite("Brotherhood_" + idBrotherhood, "Brotherhood");
                    }
                }
            });

            /** Si hay contenido multimedia para este artículo mostramos su icono e interactuamos con el dialog **/
            multimedia = MyApplication.db.getBrotherhoodMultimedia(this.brotherhood.id);
            // The dialog can only be opened when there is at least one media item, so the size
            // check in showMultimediaDialog always passes when reached from here.
            if (multimedia != null && multimedia.size() > 0) {
                this.iv_multimedia.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /** Animamos el icono pulsado **/
                        Methods.animaIcono(context, iv_multimedia);
                        showMultimediaDialog();
                    }
                });
            } else {
                iv_multimedia.setColorFilter(context.getResources().getColor(R.color.gris_button), PorterDuff.Mode.SRC_ATOP);
                iv_multimedia.setEnabled(false);
                iv_multimedia.setClickable(false);
            }
        }
    }

    /**
     * Muestra el dialog con la lista de contenido multimedia
     */
    private void showMultimediaDialog() {
        /** Creamos el dialog con la lista de multimedia **/
        customDialog = new Dialog(getActivity());
        // The title feature is requested before setContentView; Android rejects
        // requestWindowFeature once content has been added.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_multimedia);
        // The window's current attributes are copied, and only width and height are overridden, so
        // the dialog spans the screen width and its height follows its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = customDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        /** Estilizamos la cabecera del dialog **/
        Methods.styleHeaderDialog(context, customDialog);

        // The label and close views come from dialog_multimedia, so the content view must be set
        // before these lookups.
        TextView tv_etiq_multimedia = (TextView) customDialog.findViewById(R.id.tv_etiq_multimedia);
        tv_etiq_multimedia.setTypeface(MyApplication.font_regular);

        ImageView iv_close_multimedia = (ImageView) customDialog.findViewById(R.id.iv_close_multimedia);
        iv_close_multimedia.setVisibility(View.VISIBLE);
        iv_close_multimedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        /** Cargamos la lista con los elementos multimedia **/
        RecyclerView rv_lista = (RecyclerView) customDialog.findViewById(R.id.rv_lista);
        rv_lista.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_lista.setLayoutManager(llm);
        rv_lista.addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));

        if (multimedia.size() > 0) {
            rv_lista.setItemAnimator(new FadeInAnimator());
            // Item taps in the adapter go to mListenerMultimedia, which is this fragment, and end
            // in clickMultimedia.
            BrotherhoodMultimediaDialogAdapter animatedAdapter = new BrotherhoodMultimediaDialogAdapter(activity.getApplicationContext(), R.layout.item_more_menu, multimedia, mListenerMultimedia);
            AlphaInAnimationAdapter alphaAdapter = new AlphaInAnimationAdapter(animatedAdapter);
            // The base adapter is wrapped first in an alpha animation and then in a scale
            // animation. setFirstOnly(true) plays the animation only the first time each item
            // appears, not when it is rebound while scrolling.
            ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(alphaAdapter);
            scaleAdapter.setFirstOnly(true);
            scaleAdapter.setInterpolator(new OvershootInterpolator());

            rv_lista.setAdapter(scaleAdapter);
        }

        /** Mostramos el dialog **/
        customDialog.show();
    }

    private void loadPager() {
        /** Tabs header (INFO / PROCESIONES) **/
        this.tab_layout.removeAllTabs();
        // Removing all tabs first means each resume ends with exactly two tabs instead of adding
        // more.
        TabLayout.Tab tabInfo = this.tab_layout.newTab();
        this.tab_layout.addTab(tabInfo.setText(this.getResources().getString(R.string.tab_detail_brotherhood_info)));
        // This reaches into TabLayout's view tree: child 0 is taken as the strip that holds the
        // tab views, and child 1 of a tab view is cast to its text view. A different layout would
        // make the casts fail.
        ViewGroup vgTab = (ViewGroup) ((ViewGroup) this.tab_layout.getChildAt(0)).getChildAt(0);
        ((AppCompatTextView) vgTab.getChildAt(1)).setTypeface(MyApplication.font_regular);

        TabLayout.Tab tabPost = this.tab_layout.newTab();
        this.tab_layout.addTab(tabPost.setText(this.getResources().getString(R.string.tab_detail_brotherhood_processions)));
        // Same lookup for the second tab, at index 1 of the strip.
        ViewGroup vgTab1 = (ViewGroup) ((ViewGroup) this.tab_layout.getChildAt(0)).getChildAt(1);
        ((AppCompatTextView) vgTab1.getChildAt(1)).setTypeface(MyApplication.font_regular);

        // The child fragment manager nests the page fragments inside this fragment. The adapter
        // gets the same argument bundle, carrying the brotherhood id.
        this.adapter = new TabsBrotherhoodDetailAdapter(this.getChildFragmentManager(), getArguments());
        this.pager.setAdapter(adapter);
        // Opens the page requested by the arguments; the page-change listener added below then
        // selects the matching tab.
        this.pager.setCurrentItem(this.current_page);

        // Old tab listeners are cleared first because loadPager runs on every resume, and they
        // would otherwise stack up.
        this.tab_layout.clearOnTabSelectedListeners();
        this.tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab also moves the pager, in case the page and the tab have
                // drifted apart.
                pager.setCurrentItem(tab.getPosition());
            }
        });

        /** Sincronizamos el pager con las tabs **/
        this.pager.clearOnPageChangeListeners();
        // This listener selects the tab when the user swipes, while the tab listener above moves
        // the pager; together they keep the two in step in both directions.
        this.pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tab_layout));
    }

    public void initTooltip() {
        // Tooltips are only scheduled when the host is a MainActivity.
        if (activity != null && activity instanceof MainActivity) {
            /** Esperamos 500 ms antes de cargar el tooltip **/
            final Timer timer = new Timer();
            // The task runs once after ToolTipHelper.TOOLTIP_DELAY. It cancels its Timer to end
            // the timer thread, then moves to the UI thread because the prompts work with views.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the action-bar tooltip has not been seen yet, it is shown and
                            // chains the tabs tooltip when dismissed; otherwise the tabs tooltip
                            // is tried directly, and it checks its own flag.
                            if (!Methods.readTooltip(context, "TOOLTIP_PLACE_DETAIL_ACTION_BAR"))
                                loadActionBarTooltip();
                            else
                                loadTabsTooltip();
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    /**
     * Cargamos el tap target view con el tooltip segun corresponda al usuario
     */
    private void loadActionBarTooltip() {
        // The null check on getContext() skips the prompt if the fragment is no longer attached
        // when the delayed call arrives. The flag is checked again here because this is also a
        // separate entry point.
        if (getContext() != null && !Methods.readTooltip(context, "TOOLTIP_PLACE_DETAIL_ACTION_BAR")) {
            /** Marcamos como visualizado el tooltip **/
            Methods.saveTooltip(context, "TOOLTIP_PLACE_DETAIL_ACTION_BAR", true);
            // The prompt points at the favourite icon and is stored in target1, so that onPause
            // can finish it.
            this.target1 = ToolTipHelper.generateNewTooltip(activity,
                    iv_favorite,
                    activity.getString(R.string.tooltip_detail_place_action_bar_main_text),
                    getString(R.string.tooltip_detail_place_action_bar_secondary_text),
                    new MaterialTapTargetPrompt.
                            PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            // When the prompt reports STATE_DISMISSED, the reference is dropped so
                            // canDestroyTooltip no longer touches it. The tabs tooltip is then
                            // chained, which means the two prompts never show at the same time.
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                target1 = null;
                                loadTabsTooltip();
                            }
                        }
                    }).show();
        }
    }

    /**
     * Cargamos el tap target view con el tooltip segun corresponda al usuario
     */
    private void loadTabsTooltip() {
        // Same guards as the action-bar tooltip, but with a separate preference key, so each
        // prompt is shown at most once.
        if (getContext() != null && !Methods.readTooltip(context, "TOOLTIP_PLACE_DETAIL_TABS")) {
            /** Marcamos como visualizado el tooltip **/
            Methods.saveTooltip(context, "TOOLTIP_PLACE_DETAIL_TABS", true);

            // The prompt is anchored on the first tab's text view, using the same view-tree path
            // as loadPager, which must have built the tabs first.
            ViewGroup vgTab = (ViewGroup) ((ViewGroup) this.tab_layout.getChildAt(0)).getChildAt(0);
            View prototype = vgTab.getChildAt(1);

            this.target1 = ToolTipHelper.generateNewTooltip(activity,
                    prototype,
                    activity.getString(R.string.tooltip_detail_place_tabs_main_text),
                    activity.getString(R.string.tooltip_detail_place_tabs_secodnary_text),
                    new MaterialTapTargetPrompt.
                            PromptStateChangeListener() {
                        @Override
                        public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                            if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {
                                // Clearing the reference on dismissal makes a later
                                // canDestroyTooltip call return false.
                                target1 = null;
                            }
                        }
                    }).show();
        }
    }

    /**
     * Cargamos un intent en el navegador del dispositivo con la URL del multimedia seleccionado.
     *
     * @param url_multimedia URL del multimedia, se antepone "http://" si no lleva esquema
     */
    @Override
    public void clickMultimedia(String url_multimedia) {
        /** Cerramos el dialog tras la seleccion de un item en la lista **/
        if (customDialog != null && customDialog.isShowing())
            customDialog.dismiss();

        /** Creamos y abrimos el intent correspondiente según lo seleccionado **/
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            String url = url_multimedia;
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url_multimedia;
            intent.setData(Uri.parse(url));
            // A null URL, a URL no app can open or a failed start all land in the catch and show
            // the generic error snackbar.
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
            Methods.showSnackInfo(this.activity, context.getString(R.string.an_error_has_ocurred));
        }
    }
}
