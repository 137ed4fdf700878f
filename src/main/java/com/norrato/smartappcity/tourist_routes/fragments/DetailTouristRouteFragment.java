/*
 * Shows one tourist route from MyApplication.db with its figures, start and end places, a favorite
 * toggle and a two-tab pager from TabsDetailTouristRouteAdapter. onCreateView reads the route id,
 * type and start page from the arguments, then runs loadElements, loadData and loadPager in that
 * order, since listeners use the views bound first and later steps use touristRoute. Sharing is a
 * callback chain: the share icon asks the adapter for a snapshot, onSnapShotTaken shortens the
 * directions URL, and onURLShortenedListener builds the text and opens the chooser. The do-route
 * button opens the same directions URL in Google Maps, and a one-time tooltip points at it.
 */
package com.norrato.smartappcity.tourist_routes.fragments;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.listener.OnSnapShotTaken;
import com.norrato.smartappcity.general.listener.OnURLShortenedListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.utils.ToolTipHelper;
import com.norrato.smartappcity.general.utils.URLShortener;
import com.norrato.smartappcity.general.views.WrapContentHeightViewPager;
import com.norrato.smartappcity.tourist_routes.adapter.TabsDetailTouristRouteAdapter;
import com.norrato.smartappcity.tourist_routes.models.TouristRoute;
import com.norrato.smartappcity.tourist_routes.models.TouristRoutePoint;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class DetailTouristRouteFragment extends Fragment implements OnSnapShotTaken, OnURLShortenedListener {

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    public static final String ROUTE_ID = "ROUTE_ID";
    public static final String ROUTE_TYPE = "ROUTE_TYPE";

    private Context context;
    private AppCompatActivity activity;
    private MyApplication app;
    /**
     * The arguments bundle kept from onCreateView; the edit action adds a flag to this same object
     * and passes it on as the new fragment's arguments.
     */
    private Bundle bundle;
    private String route_id;
    /**
     * current_page picks the pager page shown first; route_type defaults to -1 when the argument
     * is missing and decides whether the edit item is shown.
     */
    private int current_page = 0, route_type;

    private View rootView;
    private ScrollView sv_main;
    /**
     * Progress dialog handed over with the snapshot; kept until the share text is ready so
     * onURLShortenedListener can close it.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout rl_image_main_detail, rl_container_image;
    private TabLayout tab_layout;
    private TabsDetailTouristRouteAdapter adapter;
    private WrapContentHeightViewPager pager;
    private TextView route_title, tv_time, tv_steps, tv_distance_value, tv_distance_unit, tv_etiq_start, tv_text_start, tv_etiq_finish, tv_text_finish;
    private ImageView iv_share, iv_favorite, iv_walk;
    private Button bt_do_route;

    /**
     * Tooltip prompt currently on screen, or null; set in loadRouteDoRouteTooltip and cleared on
     * dismissal or by canDestroyTooltip.
     */
    private MaterialTapTargetPrompt target;

    /**
     * Route loaded in loadData; null when the id is not in the database, in which case the detail
     * views keep their layout defaults.
     */
    private TouristRoute touristRoute;

    private MenuItem menu_edit;
    private ProgressBar pb_loading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();

        app = (MyApplication) activity.getApplication();

        //Activamos menu//
        setHasOptionsMenu(true);
    }

    /**
     * Only route id, type and "show_favorites" are stored; a caller wanting a start page other
     * than the first must add "current_page" itself, since onCreateView reads it with default 0.
     */
    public static DetailTouristRouteFragment newInstance(String routeID, int route_type, boolean show_favorites){
        DetailTouristRouteFragment route = new DetailTouristRouteFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ROUTE_ID, routeID);
        bundle.putInt(ROUTE_TYPE, route_type);
        bundle.putBoolean("show_favorites", show_favorites);
        route.setArguments(bundle);
        return route;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        //Esborra menu existente//
        if(menu != null){
            // Clearing first removes items already added by the activity or other fragments, so
            // only this screen's menu remains.
            menu.clear();
        }

        //Indiquem que carregui el fitxer del menu//
        inflater.inflate(R.menu.detail_route, menu);
        // route_type comes from the arguments in onCreateView; type 1 hides the edit item, and any
        // other value, including the -1 default, shows it.
        menu_edit = menu.findItem(R.id.action_edit);

        //OPCIONES//
        menu_edit.setVisible(route_type != 1);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        if(item.getItemId() == R.id.action_edit){

            //Opcions si edita//
            Fragment fragment = new NewTouristRouteFragment();
            // bundle is this fragment's own arguments, so the new fragment gets the same route id
            // and type plus DISCARD=false, and this fragment's arguments now hold DISCARD too.
            // Committing with state loss allowed lets the swap go ahead even after the activity
            // has saved its state.
            bundle.putBoolean("DISCARD", false);

            //Canviem títol//
            Methods.changeToolbarTitle(context, MyApplication.TAG_FRAGMENT_BACK_NAME);

            fragment.setArguments(bundle);
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment, "add_tourist_route");
            ft.commitAllowingStateLoss();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        canDestroyTooltip(true);
        super.onPause();
    }

    /**
     * Closes the tooltip if one is open, calling dismiss() when destroy is false and finish() when
     * true, then drops the reference. Returns true only when a prompt was open; onPause passes
     * true.
     */
    public boolean canDestroyTooltip(boolean destroy) {

        //Si esta activo
        if (target != null) {

            //Fin cerrar tootltip//
            if (!destroy) {
                target.dismiss();
            } else {
                target.finish();
            }

            target = null;

            return true;
        }

        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_detail_route, container, false);

        bundle = getArguments();

        // With no arguments, route_id stays null and route_type keeps its 0 default; with
        // arguments, a missing id becomes "" and a missing type -1.
        if (bundle != null) {

            route_id = bundle.getString(ROUTE_ID, "");
            current_page = bundle.getInt("current_page", 0);
            route_type = bundle.getInt(ROUTE_TYPE, -1);
        }

        //Cargamos banner//
        app.loadBanner(activity, route_id, MyApplication.application_menu_entry_selected, false);

        //Root//
        rootView = view;

        //Load elements//
        loadElements();

        //Load data//
        loadData();

        //Load tabs//
        loadPager();

        return view;
    }

    /**
     * Load elements
     */
    private void loadElements(){

        iv_share = (ImageView) rootView.findViewById(R.id.iv_share);
        iv_favorite = (ImageView) rootView.findViewById(R.id.iv_favorite);


        rl_image_main_detail = (RelativeLayout) rootView.findViewById(R.id.rl_image_main_detail);
        sv_main = (ScrollView) rootView.findViewById(R.id.sv_main);

        route_title = (TextView) rootView.findViewById(R.id.route_title);
        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        tv_steps = (TextView) rootView.findViewById(R.id.tv_steps);
        tv_distance_value = (TextView) rootView.findViewById(R.id.tv_distance_value);
        tv_distance_unit = (TextView) rootView.findViewById(R.id.tv_distance_unit);
        tv_text_start = (TextView) rootView.findViewById(R.id.tv_text_start);
        tv_text_finish = (TextView) rootView.findViewById(R.id.tv_text_finish);
        tv_etiq_start = (TextView) rootView.findViewById(R.id.tv_etiq_start);
        tv_etiq_finish = (TextView) rootView.findViewById(R.id.tv_etiq_finish);

        iv_walk = (ImageView) rootView.findViewById(R.id.iv_walk);

        bt_do_route = (Button) rootView.findViewById(R.id.btn_do_route);

        route_title.setTypeface(MyApplication.font_regular);
        tv_time.setTypeface(MyApplication.font_num_light);
        tv_steps.setTypeface(MyApplication.font_num_light);
        tv_distance_value.setTypeface(MyApplication.font_num_light);
        tv_distance_unit.setTypeface(MyApplication.font_num_light);
        tv_text_start.setTypeface(MyApplication.font_num_light);
        tv_text_finish.setTypeface(MyApplication.font_num_light);
        tv_etiq_start.setTypeface(MyApplication.font_regular);
        tv_etiq_finish.setTypeface(MyApplication.font_regular);

        tab_layout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        pager = (WrapContentHeightViewPager) rootView.findViewById(R.id.pager);

        // Logs a statistics event, then opens the directions URL with ACTION_VIEW restricted to
        // the Google Maps package; if that app is not installed startActivity throws, and the
        // catch only prints the trace, so nothing opens.
        bt_do_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle params = new Bundle();
                params.putString("item_id", route_id);
                Methods.sendStatistics("Paseos_do_route", params);

                //Abrir mapa ruta//
                final Uri gmmIntentUri = Uri.parse(generateToUrl());
                final Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                try {

                    //Open application//
                    startActivity(mapIntent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Does nothing until loadPager has created the adapter. Otherwise it logs a statistic,
        // switches to page 1, the route tab, and asks the adapter for a snapshot; this fragment,
        // passed to the adapter as its listener, receives the result in onSnapShotTaken.
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Cargamos adaptador del mapa//
                if(adapter != null){

                    Bundle params = new Bundle();
                    params.putString("item_id", route_id);
                    Methods.sendStatistics("Paseos_do_share", params);

                    //Activar pager//
                    pager.setCurrentItem(1);

                    adapter.takeSnapShot();
                }

            }
        });

        iv_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The favorite state is read from the database on every tap, so the icon tint and
                // the stored favorite flip together; is_favorite keeps the old state and the
                // snackbar gets its negation, the new state. Statistics are sent only when adding.
                boolean fav = MyApplication.db.existeFavorite(route_id, "TouristRoutes");
                boolean is_favorite = fav;

                if (fav) {

                    iv_favorite.clearColorFilter();

                    //Eliminamos de favoritos//
                    MyApplication.db.deleteFavorite(route_id, "TouristRoutes");
                } else {

                    Bundle params = new Bundle();
                    params.putString("item_id", route_id);
                    Methods.sendStatistics("Paseos_favorite", params);

                    iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);

                    //Agregar a favoritos//
                    MyApplication.db.addFavorite(route_id, "TouristRoutes");
                }

                Methods.showSnackBarFavorites(activity, !is_favorite);

            }
        });


        initTooltip();
    }

    /**
     * Generated url with coordinates
     *
     * @return String
     */
    private String generateToUrl() {

        StringBuilder initUrl = new StringBuilder();
        initUrl.append("https://www.google.es/maps/dir/");

        //Add destination if neccesary//
        if (touristRoute != null && touristRoute.touristRoutePoints != null) {
            for (TouristRoutePoint touristRoutePoint : touristRoute.touristRoutePoints) {

                initUrl.append(touristRoutePoint.latitude + "," + touristRoutePoint.longitude);
                initUrl.append("/");
            }
        }

        return initUrl.toString();
    }

    /**
     * Acorta la url de la ruta y muestra las opciones de compartir
     *
     * @param path
     */
    private void shortGeneratedUrl(String path) {

        // Hands the snapshot path and directions URL to URLShortener with this fragment as its
        // OnURLShortenedListener, so the share sheet is built in onURLShortenedListener. An empty
        // URL calls the listener directly with a null short URL, which makes it fall back to the
        // long URL.
        String directionUrl = generateToUrl();

        if (!TextUtils.isEmpty(directionUrl)) {

            URLShortener shortener = new URLShortener(path, directionUrl, this);
            shortener.execute();

        } else {

            onURLShortenedListener(path, null);
        }
    }

    private void loadData(){

        touristRoute = MyApplication.db.getTouristRouteById(route_id);
        boolean isFavorite = MyApplication.db.existeFavorite(route_id, "TouristRoutes");

        if(touristRoute != null){

            Methods.changeToolbarTitle(context, touristRoute.name);

            //Tamaño de la imagen//
            int width = context.getResources().getDisplayMetrics().widthPixels;
            // Integer division happens before the 1.2 scale: a 1080-pixel-wide screen gives 1080 /
            // 3 = 360, times 1.2 = 432, and 1081 also gives 432. Width is set equal to height, so
            // the image box is square.
            rl_image_main_detail.getLayoutParams().height = (int) (width / 3 * 1.2);
            rl_image_main_detail.getLayoutParams().width = rl_image_main_detail.getLayoutParams().height;
            iv_walk.setImageResource(R.drawable.icono_caminar);

            route_title.setText(touristRoute.name.toUpperCase());
            tv_time.setText(touristRoute.getDurationFormatted(context));
            tv_steps.setText(touristRoute.steps);
            tv_distance_value.setText(touristRoute.getDistanceFormatted(context, false));
            // A non-empty distance may be a decimal string. Values under 1000 use the meter
            // unit, and an empty distance falls through to the kilometer unit.
            tv_distance_unit.setText(!TextUtils.isEmpty(touristRoute.distance) && Double.parseDouble(touristRoute.distance) < 1000 ? context.getString(R.string.meter_unit) : context.getString(R.string.kilometer_unit));
            tv_text_start.setText(touristRoute.getTouristRoutePlaceName(touristRoute.start_id));
            tv_text_finish.setText(touristRoute.getTouristRoutePlaceName(touristRoute.finish_id));

            if(isFavorite){
                iv_favorite.setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), PorterDuff.Mode.SRC_ATOP);
            }else{

                iv_favorite.clearColorFilter();
            }

        }
    }

    private void loadPager(){

        // Tab titles get the app font by reaching into TabLayout's own views: child 0 of the
        // layout is the tab strip, child i of the strip is tab i, and child 1 of a tab view is
        // cast to AppCompatTextView. This relies on the support library keeping that view
        // structure.
        TabLayout.Tab tabInfo = tab_layout.newTab();
        tab_layout.addTab(tabInfo.setText(context.getResources().getString(R.string.tab_info)));
        ViewGroup vg = (ViewGroup) tab_layout.getChildAt(0);
        ViewGroup vgTab = (ViewGroup) vg.getChildAt(0);
        ((AppCompatTextView) vgTab.getChildAt(1)).setTypeface(MyApplication.font_regular);

        TabLayout.Tab tabCalendar = tab_layout.newTab();
        tab_layout.addTab(tabCalendar.setText(context.getResources().getString(R.string.tab_recorrido)));
        vg = (ViewGroup) tab_layout.getChildAt(0);
        vgTab = (ViewGroup) vg.getChildAt(1);
        ((AppCompatTextView) vgTab.getChildAt(1)).setTypeface(MyApplication.font_regular);

        // This fragment is passed as the adapter's snapshot listener, which the share icon depends
        // on.
        adapter = new TabsDetailTouristRouteAdapter(getChildFragmentManager(), getArguments(), route_id, this);
        pager.setAdapter(adapter);
        // Selecting a tab switches the page and then animates the main ScrollView to its bottom
        // over one second; the scroll is posted so it runs on a later pass of the main thread,
        // after the page change.
        tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {

                //Pasar página seleccionada//
                pager.setCurrentItem(tab.getPosition());

                //Bajar scroll//
                sv_main.post(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator.ofInt(sv_main, "scrollY", sv_main.getBottom()).setDuration(1000).start();
                    }
                });
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting only re-syncs the page, without the scroll.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                //Pasar página seleccionada//
                pager.setCurrentItem(tab.getPosition());
            }
        });

        // Keeps the selected tab in step when the user swipes the pager instead of tapping a tab.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab_layout));

        // Set last so the listeners above are already attached and the tab follows the starting
        // page.
        pager.setCurrentItem(current_page);
    }

    /**
     * Second step of the share chain: the dialog is stored so onURLShortenedListener can dismiss
     * it, and only the snapshot path is passed on.
     */
    @Override
    public void onSnapShotTaken(String path, Bitmap bitmap, ProgressDialog progressDialog) {

        //Guardar diálogo de progreso//
        this.progressDialog = progressDialog;

        //Shorten Url//
        shortGeneratedUrl(path);
    }

    /**
     * Tooltip include
     */
    public void initTooltip() {

        //Tooltip del botón de ruta//
        loadRouteDoRouteTooltip(bt_do_route);
    }

    /**
     * RouteMap Tootip
     */
    private void loadRouteDoRouteTooltip(final View anchorFirst) {

        // Only inside MainActivity. The Timer fires once after ToolTipHelper.TOOLTIP_DELAY on its
        // own thread and cancels itself so that thread ends; the prompt is then built on the UI
        // thread.
        if (activity != null && activity instanceof MainActivity) {

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();

                    //Mostrar tooltip en el hilo principal//
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Skips the prompt if the fragment was detached during the delay or
                            // the TOOLTIP_ROUTES_DO_ROUTE flag is already saved.
                            if(getContext() != null && !Methods.readTooltip(activity.getApplicationContext(), "TOOLTIP_ROUTES_DO_ROUTE")){

                                MaterialTapTargetPrompt.Builder builderMenu = ToolTipHelper.generateNewTooltip(activity, anchorFirst, activity.getString(R.string.tooltip_routes_do_route_main_text), activity.getString(R.string.tooltip_routes_do_route_secondary_text), new MaterialTapTargetPrompt.PromptStateChangeListener() {

                                    @Override
                                    public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {

                                        // When the prompt reports STATE_DISMISSED, the reference is
                                        // dropped and the flag is saved, so readTooltip stops this
                                        // prompt from showing again.
                                        if (state == MaterialTapTargetPrompt.STATE_DISMISSED) {

                                            target = null;

                                            Methods.saveTooltip(context, "TOOLTIP_ROUTES_DO_ROUTE", true);
                                        }
                                    }
                                });

                                // The focal radius is 75 passed through Methods.convertToPixels;
                                // the shown prompt is kept in target so canDestroyTooltip can
                                // close it on pause.
                                builderMenu.setFocalRadius((float) Methods.convertToPixels(context, 75));
                                target = builderMenu.show();
                            }
                        }
                    });
                }
            }, ToolTipHelper.TOOLTIP_DELAY);
        }
    }

    /**
     * Last step of the share chain, reached with the snapshot path and a short URL that may be
     * null. If no file exists at path, only the progress dialog is closed and nothing is shared.
     * Otherwise the text is the app credit, a line chosen by route type (type_id 2 uses the
     * new-route string, any other the recommendation), distance and time, an invitation, then the
     * short URL or, when it is empty, the full directions URL.
     */
    @Override
    public void onURLShortenedListener(String path, String shortUrl) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");

        final File photoFile = new File(path);

        if (photoFile.exists()) {

            StringBuilder mensaje = new StringBuilder();
            mensaje.append(context.getString(R.string.shared_from))
                    .append(activity.getResources().getString(R.string.app_name))
                    .append("\n\n");

            //Texto según el tipo de ruta//
            if (touristRoute.type_id == 2) {

                mensaje.append(context.getString(R.string.new_route_create))
                        .append(touristRoute.name)
                        .append("\".")
                        .append("\n");

            } else {

                mensaje.append(getString(R.string.recommend_route))
                        .append(touristRoute.name)
                        .append("\".")
                        .append("\n\n");
            }

            //Generamos información del recorrido//
            mensaje.append(context.getString(R.string.share_route_distance))
                    .append(touristRoute.getDistanceFormatted(context))
                    .append("\n")
                    .append(context.getString(R.string.share_route_time))
                    .append(touristRoute.getDurationFormatted(context))
                    .append("\n\n")
                    .append(context.getString(R.string.share_route_do_yourself))
                    .append("\n\n");


            if (!TextUtils.isEmpty(shortUrl)) {
                mensaje.append(shortUrl);
            } else {
                mensaje.append(generateToUrl());
            }

            // The dialog is closed before the chooser starts; exceptions from attaching the file
            // or starting the chooser are caught and only printed.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            try {

                //Share//
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photoFile));
                share.putExtra(Intent.EXTRA_TEXT, mensaje.toString());

                //Generamos titulo de compartir//
                startActivity(Intent.createChooser(share, activity.getResources().getString(R.string.app_name)));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
