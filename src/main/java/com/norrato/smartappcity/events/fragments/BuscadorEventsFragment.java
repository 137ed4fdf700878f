/*
 * Lets the user enter a free text and pick event thematics, then opens EventsFragment in search
 * mode with them. Thematics for the selected controller type and menu entry are read from the
 * database and paged through a ViewPager with a dot indicator. An "all" checkbox rebuilds the
 * pager adapter in an all-selected or none-selected state. Selection state lives in public static
 * fields, so it lasts across instances and can be read from outside this class, while the static
 * views are cleared in onDestroyView. On search, the keys of thematics_busqueda whose value is 1
 * become a quoted, comma-separated sector string passed in the arguments.
 */
package com.norrato.smartappcity.events.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.norrato.smartappcity.events.adapter.PagerSearchThematicsAdapter;
import com.norrato.smartappcity.general.models.Thematic;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class BuscadorEventsFragment extends Fragment {

    private AppCompatActivity activity;
    MyApplication app;
    Context context;
    ArrayList<Thematic> thematics;

    CirclePageIndicator cpi_pages;
    Button btn_search;
    TextView tv_etiq_buscador;
    EditText et_search_text;
    PagerSearchThematicsAdapter adapter_thematics;
    ViewPager pager_thematics;
    MenuItem menu_edit, menu_more;
    View rootView;
    /**
     * Maps a thematic key to 1 when it is picked; only entries equal to 1 reach the search, so
     * other values count as unselected. It is static, so it outlives this fragment, and it is
     * replaced with an empty map whenever the "all" checkbox is clicked.
     */
    public static HashMap<String, Integer> thematics_busqueda = new HashMap<>();
    public static TextView tv_seleccionados;
    /**
     * Count of selected thematics; when it equals the number of loaded thematics, the "all"
     * checkbox starts checked.
     */
    public static int thematics_selec;
    public static CheckBox checkbox_all;
    /**
     * Prefill for the search box, taken from the "search_text" argument; it stays empty when no
     * arguments are given.
     */
    String texto_busqueda = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application, application context and activity are cached here because the click
        // listeners and the menu handler use them after creation.
        app = (MyApplication)getActivity().getApplication();
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buscador, container, false);

        Bundle b = this.getArguments();
        if(b != null){
            texto_busqueda = b.getString("search_text","");
        }

        // rootView must be set before loadElements, which looks up every view through it.
        rootView = view;
        setHasOptionsMenu(true);
        loadElements();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These static views point into this fragment's layout, and clearing them stops them from
        // outliving the view.
        tv_seleccionados = null;
        checkbox_all = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            // Clearing first drops items added by another fragment, so only this screen's menu
            // items show.
            menu.clear();
        }

        inflater.inflate(R.menu.main, menu);

        menu_edit = menu.findItem(R.id.action_edit);
        menu_more = menu.findItem(R.id.action_more);

        // The edit item is reused as a close button and the overflow item is hidden; selecting the
        // edit item leaves the search screen.
        menu_edit.setIcon(R.drawable.close);
        menu_more.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_edit){
            // Sets the active-fragment tag before swapping in the thematics screen under the same
            // tag.
            MyApplication.TAG_ACTIVE_FRAGMENT = "thematics_events";
            ThematicsEventsFragment selectThematics_fr = new ThematicsEventsFragment();
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, selectThematics_fr, "thematics_events").commitAllowingStateLoss();
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadElements() {
        // Thematics are filtered by the globally selected controller type and menu entry, with
        // "type_events" as the third filter value.
        thematics = MyApplication.db.getThematicsByControllerType(MyApplication.controller_type_selected, MyApplication.application_menu_entry_selected, "type_events");

        tv_seleccionados = (TextView)rootView.findViewById(R.id.tv_seleccionados);
        tv_seleccionados.setTypeface(MyApplication.font_light_italic);

        tv_etiq_buscador = (TextView)rootView.findViewById(R.id.tv_etiq_buscador);
        tv_etiq_buscador.setTypeface(MyApplication.font_regular);

        checkbox_all = (CheckBox)rootView.findViewById(R.id.checkbox_all);
        checkbox_all.setButtonDrawable(R.drawable.checkbox_button);

        checkbox_all.setChecked(false);

        checkbox_all.setTypeface(MyApplication.font_regular);

        et_search_text = (EditText)rootView.findViewById(R.id.et_search_text);
        et_search_text.setText(texto_busqueda);
        btn_search = (Button)rootView.findViewById(R.id.btn_search);

        et_search_text.setTypeface(MyApplication.font_light);
        btn_search.setTypeface(MyApplication.font_light);

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventsFragment events_fr = new EventsFragment();

                // Example: {"4"→1, "9"→0, "12"→1} gives "'4','12',", and the trailing comma is
                // then cut to leave "'4','12'". The order follows HashMap iteration, not selection
                // order. With nothing selected, the string stays empty and nothing is cut.
                String sectors="";
                for (String key : thematics_busqueda.keySet()) {
                    if(thematics_busqueda.get(key) == 1){
                        sectors += "'"+key+"',";
                    }
                }
                if(!sectors.equalsIgnoreCase("")){
                    sectors = sectors.substring(0, sectors.length()-1);
                }

                Bundle bundle = new Bundle();
                bundle.putString("texto_busqueda",et_search_text.getText().toString());
                Methods.sendStatistics("EventosBuscador", bundle);

                // This fragment's own argument bundle is reused when present and handed to
                // EventsFragment with the new keys added, so any keys it already holds travel
                // along. A refresh value of 0 makes EventsFragment load straight away instead of
                // syncing first. Setting is_search to true makes it run the filtered load and hide
                // its menu.
                Bundle args = getArguments();
                if(args == null){
                    args = new Bundle();
                }
                args.putString("search_text", et_search_text.getText().toString());
                args.putString("search_sectors", sectors);
                args.putBoolean("is_search", true);
                args.putInt("refresh", 0);

                events_fr.setArguments(args);

                // The current toolbar title is stored as the back target before the screen
                // changes.
                MyApplication.TAG_FRAGMENT_BACK_SUBMENU = MyApplication.toolbar_title.getText().toString();
                MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                // The fragment created just above is not yet added, so isVisible is false and the
                // replace runs on every click.
                if(events_fr == null || !events_fr.isVisible()){
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, events_fr, "events").commitAllowingStateLoss();
                }
            }
        });

        //<editor-fold desc="ViewPager y CirclePageIndicator">
        pager_thematics = (ViewPager)rootView.findViewById(R.id.pager_sectors);
        cpi_pages = (CirclePageIndicator)rootView.findViewById(R.id.cpi_pages);

        // Set before the change listener is attached, so the label is set by hand on the next
        // line.
        checkbox_all.setChecked(thematics.size() == thematics_selec);
        checkbox_all.setText(checkbox_all.isChecked() ? R.string.deselect_all : R.string.select_all);

        checkbox_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles its checked state before calling the click listener, so
                // isChecked here is already the new value. The counter jumps to all or zero, the
                // picks map is emptied, and a new adapter is built so every page redraws in the
                // chosen state.
                thematics_selec = checkbox_all.isChecked() ? thematics.size() : 0;
                tv_seleccionados.setText(thematics_selec+" "+context.getString(R.string.selected));

                thematics_busqueda = new HashMap<>();

                adapter_thematics = new PagerSearchThematicsAdapter(context, thematics, checkbox_all.isChecked());
                pager_thematics.setAdapter(adapter_thematics);
            }
        });

        // Fires on every checked change made after this point, including changes made in code, and
        // keeps the label and the current adapter's isAllSelect flag in step with the box.
        checkbox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(checkbox_all.isChecked()){
                    checkbox_all.setText(R.string.deselect_all);
                }
                else{
                    checkbox_all.setText(R.string.select_all);
                }

                if (adapter_thematics != null){
                    adapter_thematics.isAllSelect = checkbox_all.isChecked();
                }
            }
        });

        // The initial adapter reflects the restored checkbox state, and the indicator is bound
        // only after the pager has its adapter.
        adapter_thematics = new PagerSearchThematicsAdapter(context, thematics, checkbox_all.isChecked());
        pager_thematics.setAdapter(adapter_thematics);
        cpi_pages.setViewPager(pager_thematics);

        //</editor-fold>
    }
}
