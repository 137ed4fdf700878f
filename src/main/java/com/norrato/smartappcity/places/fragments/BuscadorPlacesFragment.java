/*
 * A search form for places with a text field, a pager of selectable thematics, a select-all box
 * and a button that opens PlacesFragment with the chosen filters. The selection lives in the
 * public static thematics_selec and thematics_busqueda, which ThematicsPlacesSearchAdapter writes
 * and the search button reads. Both outlast this fragment, so a previous selection carries into
 * the next visit. loadElements assigns the views before it sets the pager adapter, because that
 * row adapter reaches them through static references on this class. The menu's edit item acts as a
 * close button back to TabsPlacesFragment.
 */
package com.norrato.smartappcity.places.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.SearchFragment;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.CirclePageIndicator;
import com.norrato.smartappcity.places.adapter.PagerSearchPlacesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@SuppressWarnings("ConstantConditions")
public class BuscadorPlacesFragment extends SearchFragment {

    View rootView;
    Context context;

    MyApplication app;
    private AppCompatActivity activity;
    /**
     * Filled from the "search_text" argument; it stays empty when there are no arguments.
     */
    String texto_busqueda = "";

    ViewPager pager_thematics;
    Button btn_search;
    CirclePageIndicator cpi_pages;
    PagerSearchPlacesAdapter adapter_thematics;

    ArrayList<Thematic> thematics;

    /**
     * Counts rows checked while select-all is off. It is compared with the number of thematics to
     * set the select-all box's starting state.
     */
    public static int thematics_selec = 0;
    /**
     * Maps a thematic id to 1 (selected) or 0 (cleared); the search sends only keys mapped to 1.
     * Each select-all click replaces it with a new empty map.
     */
    public static HashMap<String,Integer> thematics_busqueda = new HashMap<>();

    //Menú
    MenuItem menu_close, menu_more;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Aplicación
        app = (MyApplication) getActivity().getApplication();
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Parámetros
        Bundle bundle = getArguments();
        if (bundle != null) {
            texto_busqueda = bundle.getString("search_text", "");
        }

        rootView = inflater.inflate(R.layout.fragment_buscador,container,false);

        setHasOptionsMenu(true);

        loadElements();
        return rootView;
    }

    /** ********************
     * ***** MENÚ BAR ******
     * ******************** **/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the items from R.menu.main.
        if (menu != null) {
            menu.clear();
        }

        inflater.inflate(R.menu.main, menu);

        // The edit item is reused as a close button with the close icon, and the more item is
        // hidden.
        this.menu_close = menu.findItem(R.id.action_edit);
        this.menu_more = menu.findItem(R.id.action_more);

        this.menu_close.setIcon(R.drawable.close);
        this.menu_more.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.action_edit) {
            MyApplication.TAG_ACTIVE_FRAGMENT = "thematics_places";
            TabsPlacesFragment tabs = new TabsPlacesFragment();
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, tabs, "thematics_places")
                    .commitAllowingStateLoss();
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadElements() {
        tv_seleccionados = (TextView) rootView.findViewById(R.id.tv_seleccionados);
        tv_seleccionados.setTypeface(MyApplication.font_light_italic);

        tv_etiq_buscador = (TextView) rootView.findViewById(R.id.tv_etiq_buscador);
        tv_etiq_buscador.setTypeface(MyApplication.font_regular);
        
        checkbox_all = (CheckBox) rootView.findViewById(R.id.checkbox_all);
        checkbox_all.setButtonDrawable(R.drawable.checkbox_button);
        checkbox_all.setChecked(false);
        checkbox_all.setTypeface(MyApplication.font_regular);

        et_search_text = (EditText) rootView.findViewById(R.id.et_search_text);
        et_search_text.setText(texto_busqueda);
        
        btn_search = (Button)rootView.findViewById(R.id.btn_search);

        et_search_text.setTypeface(MyApplication.font_light);
        btn_search.setTypeface(MyApplication.font_light);

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PlacesFragment places_fragment = new PlacesFragment();

                String sectores = "";

                // Builds a quoted, comma-joined id list from the entries set to 1, in HashMap
                // iteration order. For example, {a=1, b=0, c=1} gives "'a','c'" once the trailing
                // comma is cut, in either order, and no selection leaves "".
                Iterator<String> it = thematics_busqueda.keySet().iterator();
                while(it.hasNext()){

                    String key = it.next();
                    int i= thematics_busqueda.get(key);

                    if(i== 1){
                        sectores =sectores+"'"+key+"',";
                    }
                }

                if(!sectores.equalsIgnoreCase("")){
                    sectores = sectores.substring(0,sectores.length()-1);
                }

                // The fragment's own arguments are reused when present, so keys it received pass
                // on to the results. Every search sends "-1" as id_thematic and the all_places
                // title.
                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                }

                args.putString("search_text", et_search_text.getText().toString());
                args.putString("search_sectors", sectores);
                args.putBoolean("is_search", true);
                args.putString("id_thematic", "-1");
                args.putString("title_thematic", context.getString(R.string.all_places));
                args.putInt("refresh", 0);

                places_fragment.setArguments(args);


                // The current toolbar title is stored under both back keys before the results
                // replace this screen.
                TextView toolbar_title =(TextView)activity.findViewById(R.id.toolbar_title);
                MyApplication.TAG_FRAGMENT_BACK_SUBMENU=toolbar_title.getText().toString();
                MyApplication.TAG_FRAGMENT_BACK_NAME=toolbar_title.getText().toString();



                if (places_fragment !=null&&!places_fragment.isVisible()){

                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, places_fragment, "places")
                            .commitAllowingStateLoss();
                }
                
            }
        });        
        
        pager_thematics = (ViewPager)rootView.findViewById(R.id.pager_sectors);
        cpi_pages = (CirclePageIndicator) rootView.findViewById(R.id.cpi_pages);
        
        thematics = MyApplication.db.getThematicsByControllerType(MyApplication.controller_type_selected, MyApplication.application_menu_entry_selected, "type_place_thematic");
        
        // Set before any listener is attached, so no change callback runs and the label is set by
        // hand below. With 8 thematics and a counter of 8 the box starts checked, and so does an
        // empty list with a counter of 0.
        checkbox_all.setChecked(thematics.size() == BuscadorPlacesFragment.thematics_selec);
        
        checkbox_all.setText(checkbox_all.isChecked() ? R.string.deselect_all : R.string.select_all);
        
        // A click first toggles the box, which runs the change listener below, and then runs this
        // handler. The handler zeroes the counter, swaps in an empty map and rebuilds the pager
        // adapter from the box's new state.
        checkbox_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BuscadorPlacesFragment.thematics_selec = 0;
                // Unlike the row adapter's label, this one puts a space between the number and the
                // selected string.
                tv_seleccionados.setText(thematics_selec + " " + context.getString(R.string.selected));
                BuscadorPlacesFragment.thematics_busqueda = new HashMap<>();

                adapter_thematics = new PagerSearchPlacesAdapter(context, thematics, checkbox_all.isChecked());
                pager_thematics.setAdapter(adapter_thematics);
            }
        });
        
        checkbox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (checkbox_all.isChecked()) {
                    checkbox_all.setText(R.string.deselect_all);
                } else {
                    checkbox_all.setText(R.string.select_all);
                }

                // The null check covers changes before the pager adapter is first created at the
                // end of this method. After that it keeps the adapter's isAllSelect in step with
                // the box, including when a row unchecks it.
                if(adapter_thematics != null) {
                    adapter_thematics.isAllSelect = checkbox_all.isChecked();
                }
            }
        });


        adapter_thematics = new PagerSearchPlacesAdapter(context, thematics, checkbox_all.isChecked());
        pager_thematics.setAdapter(adapter_thematics);
        cpi_pages.setViewPager(pager_thematics);

    }
    
    
}
