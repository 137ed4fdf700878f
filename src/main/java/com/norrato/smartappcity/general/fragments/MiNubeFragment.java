/*
 * Shows the user's Mi Nube menu: on every resume it reads the entries from MyApplication.db, lists
 * them in a RecyclerView with fade and scale animations, and sets the toolbar title. The fragment
 * passes itself to MiNubeAdapter as the ClickItemMenuListener, so a tapped row calls back into
 * onClickMenu, which maps the menu id to a section fragment and swaps it into R.id.container with
 * a show_favorites flag. Before swapping it records the new tag in
 * MyApplication.TAG_ACTIVE_FRAGMENT and, for most sections, the current toolbar title in
 * TAG_FRAGMENT_BACK_NAME, state shared with the rest of the app. Lifecycle order matters: onCreate
 * stores the activity, onCreateView keeps the root view, and onResume builds the list from both.
 */
package com.norrato.smartappcity.general.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.bus.fragments.MyFavoritesStopsFragment;
import com.norrato.smartappcity.commerces.fragments.AllDealsFragment;
import com.norrato.smartappcity.commerces.fragments.CommercesFragment;
import com.norrato.smartappcity.events.fragments.EventsFragment;
import com.norrato.smartappcity.front.listener.AddHighlightItem;
import com.norrato.smartappcity.gas_stations.fragments.GasStationsFragment;
import com.norrato.smartappcity.general.adapters.MiNubeAdapter;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.navigation_menu.listener.ClickItemMenuListener;
import com.norrato.smartappcity.general.utils.DividerItemDecoration;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.news.fragments.NewsFragment;
import com.norrato.smartappcity.parkings.fragments.ParkingsFragment;
import com.norrato.smartappcity.paseos_saludables.fragments.RoutesFragment;
import com.norrato.smartappcity.pharmacies.fragments.PharmaciesFragment;
import com.norrato.smartappcity.places.fragments.PlacesFragment;
import com.norrato.smartappcity.suggestions.fragments.MySuggestionsListFragment;
import com.norrato.smartappcity.tourist_routes.fragments.TouristRoutesFragment;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

/**
 * Fragment "Mi Cloud"
 */
public class MiNubeFragment extends Fragment implements ClickItemMenuListener {

    /**
     * Set in onCreateView and read by loadElements, which runs from onResume after the view
     * exists.
     */
    private View rootView;
    /**
     * Application context taken in onCreate, used for resources and the toolbar title.
     */
    private Context context;
    /**
     * Host activity cast in onCreate; onClickMenu uses its support FragmentManager, so the host
     * must be an AppCompatActivity whose layout holds R.id.container.
     */
    private AppCompatActivity activity;
    private RecyclerView rv_lista;
    /**
     * Replaced by a fresh list from the database on every loadData call.
     */
    ArrayList<ApplicationMenuEntry> menus;
    /**
     * Set to this fragment in onCreate and handed to the adapter so row taps reach onClickMenu.
     */
    private ClickItemMenuListener mListenerMenu;

    // ------------------ METHODS INIT ---------------------------------------------------------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        mListenerMenu = this;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The divider is added here, once per view, rather than in loadElements: that method runs
        // on every resume and would stack one more divider each time.
        View view = inflater.inflate(R.layout.dialog_lista, container, false);
        ((RecyclerView) view.findViewById(R.id.rv_lista)).addItemDecoration(new DividerItemDecoration(activity, LinearLayoutManager.VERTICAL));
        getArguments();
        rootView = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sends a statistics hit each time the screen resumes, including when the user comes back
        // to it from a section.
        Methods.sendStatistics("MiNube", null);

        // The list is rebuilt on every resume, so changes made in a section opened from here show
        // up on return.
        loadElements();
    }

    private void loadElements() {
        // Looked up again from rootView on each load, so it always refers to the current view.
        rv_lista = (RecyclerView) rootView.findViewById(R.id.rv_lista);

        // Cambiar título del toolbar
        Methods.changeToolbarTitle(context, context.getResources().getString(R.string.mi_nube));

        // Fixed size tells the RecyclerView that adapter changes do not alter its own size, so it
        // can skip re-measuring itself.
        rv_lista.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv_lista.setLayoutManager(llm);

        loadData();
    }

    private void loadData() {
        // Datos
        menus = MyApplication.db.getMenusMiNube();

        // With no entries the adapter is removed, and the list stays blank.
        if (menus.size() > 0) {
            // FadeInAnimator covers item add and remove animations, while the adapter wrappers
            // below animate rows as they are bound.
            rv_lista.setItemAnimator(new FadeInAnimator());
            // Animación
            MiNubeAdapter adapter = new MiNubeAdapter(activity.getApplicationContext(), R.layout.item_submenu, menus, mListenerMenu);
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(adapter);
            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            // Rows animate only the first time they appear, not again when scrolled back into
            // view; the overshoot interpolator lets the scale pass slightly beyond full size
            // before settling.
            scaleInAnimationAdapter.setFirstOnly(true);
            scaleInAnimationAdapter.setInterpolator(new OvershootInterpolator());
            rv_lista.setAdapter(scaleInAnimationAdapter);
        } else {
            rv_lista.setAdapter(null);
        }
    }

    // ------------------ LISTENERS -------------------------------------------------------------------------

    /**
     * Abre la sección de favoritos correspondiente al menú pulsado, salvo que ya esté visible
     */
    @Override
    public void onClickMenu(String title, String id_menu, String url) {
        // A new Bundle per tap, so keys added for one section, such as param_from_my_cloud for
        // suggestions, never reach another; every section that receives it opens in favorites
        // mode.
        Bundle argumentos = new Bundle();
        argumentos.putBoolean("show_favorites", true);

        // Menu ids are matched as strings; an id that matches no case does nothing.
        switch (id_menu) {
            case "20": // EVENTOS
                // Each case follows one pattern: look the section up by its tag and replace only
                // if it is absent or not visible, so tapping the section already on screen creates
                // no duplicate.
                EventsFragment fragment = (EventsFragment) activity.getSupportFragmentManager().findFragmentByTag("events");
                if (fragment == null || !fragment.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "events";

                    EventsFragment fragmentEventos = new EventsFragment();
                    fragmentEventos.setArguments(argumentos);
                    // commitAllowingStateLoss lets the replace go through even after the activity
                    // has saved its state, at the cost that the change can be lost if the activity
                    // is later restored from that state.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentEventos, "events").commitAllowingStateLoss();
                }
                break;
            case "11": // PARKINGS
                ParkingsFragment fragment11 = (ParkingsFragment) activity.getSupportFragmentManager().findFragmentByTag("parkings_list");
                if (fragment11 == null || !fragment11.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "parkings_list";

                    ParkingsFragment fragmentParkings = new ParkingsFragment();
                    fragmentParkings.setArguments(argumentos);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentParkings, "parkings_list").commitAllowingStateLoss();
                }
                break;
            case "1": // NEWS
                NewsFragment fragment1 = (NewsFragment) activity.getSupportFragmentManager().findFragmentByTag("news");
                if (fragment1 == null || !fragment1.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "news";

                    NewsFragment newsFragment = new NewsFragment();
                    newsFragment.setArguments(argumentos);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, newsFragment, "news").commitAllowingStateLoss();
                }
                break;
            case "19": // COMERCIOS
                CommercesFragment fragment19 = (CommercesFragment) activity.getSupportFragmentManager().findFragmentByTag("commerces");
                if (fragment19 == null || !fragment19.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "commerces";
                    // Unlike events, parkings, news and gas stations, this case and every case
                    // from suggestions on also store the current toolbar title as the back name
                    // before the new section changes it.
                    MyApplication.TAG_FRAGMENT_BACK_NAME=MyApplication.toolbar_title.getText().toString();

                    CommercesFragment commercesFragment = new CommercesFragment();
                    commercesFragment.setArguments(argumentos);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, commercesFragment, "commerces").commitAllowingStateLoss();
                }
                break;
            case "9": // GAS STATIONS
                // Looks up its own tag, gas_stations_favorite, so a gas stations screen added
                // under another tag counts as not shown and gets replaced.
                GasStationsFragment fragment9 = (GasStationsFragment) activity.getSupportFragmentManager().findFragmentByTag("gas_stations_favorite");
                if (fragment9 == null || !fragment9.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "gas_stations_favorite";

                    GasStationsFragment fragmentGasStations = new GasStationsFragment();
                    fragmentGasStations.setArguments(argumentos);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentGasStations, "gas_stations_favorite").commitAllowingStateLoss();
                }
                break;
            case "30": // sugerencies
                MySuggestionsListFragment fragment30 = (MySuggestionsListFragment) activity.getSupportFragmentManager().findFragmentByTag("suggestions_list");
                if (fragment30 == null || !fragment30.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "suggestions_list";
                    MyApplication.TAG_FRAGMENT_BACK_NAME=MyApplication.toolbar_title.getText().toString();

                    MySuggestionsListFragment fragmentSuggestions = new MySuggestionsListFragment();
                    // Suggestions get two arguments on top of show_favorites: param_from_my_cloud
                    // set to true and refresh set to 1.
                    argumentos.putBoolean("param_from_my_cloud", true);
                    argumentos.putInt("refresh", 1);
                    fragmentSuggestions.setArguments(argumentos);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentSuggestions, "suggestions_list").commitAllowingStateLoss();
                }
                break;
            case "6": //FAVORITOS TRANSPORTES
                MyFavoritesStopsFragment fragment6 = (MyFavoritesStopsFragment) activity.getSupportFragmentManager().findFragmentByTag("favorites_stops");
                if (fragment6 == null || !fragment6.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "favorites_stops";
                    MyApplication.TAG_FRAGMENT_BACK_NAME=MyApplication.toolbar_title.getText().toString();

                    MyFavoritesStopsFragment favoritesFragment = new MyFavoritesStopsFragment();
                    favoritesFragment.setArguments(argumentos);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, favoritesFragment, "favorites_stops").commitAllowingStateLoss();
                }
                break;
            case "95": // rutas turisticas
                TouristRoutesFragment fragment95 = (TouristRoutesFragment) activity.getSupportFragmentManager().findFragmentByTag("list_tourist_routes_routes");
                if (fragment95 == null || !fragment95.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "list_tourist_routes_routes";
                    MyApplication.TAG_FRAGMENT_BACK_NAME=MyApplication.toolbar_title.getText().toString();

                    // Built through newInstance(-1, true) instead of with argumentos, so
                    // show_favorites is not passed here; whatever arguments the screen gets come
                    // from newInstance.
                    TouristRoutesFragment touristRoutesFragment = TouristRoutesFragment.newInstance(-1, true);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, touristRoutesFragment, "list_tourist_routes_routes").commitAllowingStateLoss();
                }
                break;
            // Ids 18 and 17 both open the same deals screen under one tag.
            case "18": // OFERTAS
            case "17": // OFERTAS
                AllDealsFragment fragmentDeals = (AllDealsFragment) activity.getSupportFragmentManager().findFragmentByTag("deals");
                if (fragmentDeals == null || !fragmentDeals.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "deals";
                    MyApplication.TAG_FRAGMENT_BACK_NAME=MyApplication.toolbar_title.getText().toString();

                    AllDealsFragment dealsFragment = new AllDealsFragment();
                    dealsFragment.setArguments(argumentos);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, dealsFragment, "deals").commitAllowingStateLoss();
                }
                break;
            case "15": // TEMÁTICA PUNTOS DE INTERÉS
                PlacesFragment fragment15 = (PlacesFragment) activity.getSupportFragmentManager().findFragmentByTag("places");
                if (fragment15 == null || !fragment15.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "thematics_places";
                    MyApplication.TAG_FRAGMENT_BACK_NAME=MyApplication.toolbar_title.getText().toString();

                    PlacesFragment gotItFragment = new PlacesFragment();
                    // Besides show_favorites, the places list receives id_thematic as the string
                    // "-1".
                    argumentos.putString("id_thematic", "-1");
                    gotItFragment.setArguments(argumentos);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, gotItFragment, "places").commitAllowingStateLoss();
                }
                break;
            case "23":// PASEOS SALUDABLES
                RoutesFragment fragmentP = (RoutesFragment) activity.getSupportFragmentManager().findFragmentByTag("paseos_saludables_routes");
                if (fragmentP == null || !fragmentP.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "paseos_saludables_routes";
                    MyApplication.TAG_FRAGMENT_BACK_NAME=MyApplication.toolbar_title.getText().toString();

                    // Same approach as tourist routes: newInstance(-1, true) and no argumentos
                    // bundle.
                    RoutesFragment routesFragment = RoutesFragment.newInstance(-1, true);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, routesFragment, "paseos_saludables_routes").commitAllowingStateLoss();
                }
                break;
            case "7": //FARMACIAS
                PharmaciesFragment fragment7 = (PharmaciesFragment) activity.getSupportFragmentManager().findFragmentByTag("pharmacies");
                if (fragment7 == null || !fragment7.isVisible()) {
                    MyApplication.TAG_ACTIVE_FRAGMENT = "pharmacies";
                    MyApplication.TAG_FRAGMENT_BACK_NAME=MyApplication.toolbar_title.getText().toString();

                    PharmaciesFragment pharmaciesFragment = new PharmaciesFragment();
                    pharmaciesFragment.setArguments(argumentos);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, pharmaciesFragment, "pharmacies").commitAllowingStateLoss();
                }
                break;
        }
    }

    /**
     * Required by ClickItemMenuListener but left empty, so highlight-menu callbacks have no effect
     * on this screen.
     */
    @Override
    public void onClickHighlightMenu(String title, String id_menu, String url, String text) {
    }

    /**
     * Also empty, so taps on highlight items are ignored here.
     */
    @Override
    public void onClickHighlightMenuItem(String source, String code, String id, String texto, int modo, int id_parent, boolean fromHome, AddHighlightItem addHighlightItem, int position) {
    }


}
