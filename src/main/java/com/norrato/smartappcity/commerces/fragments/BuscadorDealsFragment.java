/*
 * Search screen for deals, as a plain support Fragment. It fills the search layout and pages the
 * commerce sectors from the database through a ViewPager with a dot indicator. The search button
 * replaces the container with AllDealsFragment, passing the text and the selected sectors. The
 * selected-count label, the select-all box and the selection state are public static, so they can
 * be reached through the class and survive a rebuild. onDestroyView releases the static views only
 * when they still belong to this instance, and the close item goes back to AllDealsFragment with
 * the current arguments.
 */
package com.norrato.smartappcity.commerces.fragments;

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
import com.norrato.smartappcity.commerces.adapter.PagerSearchDealsSectorsAdapter;
import com.norrato.smartappcity.commerces.models.CommerceSector;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class BuscadorDealsFragment extends Fragment {
	
	/**
	 * Set in onCreate and used for every fragment transaction here. The host must be an
	 * AppCompatActivity, or the cast throws.
	 */
	private AppCompatActivity activity;
	View rootView;
	ViewPager pager_sectors;
    PagerSearchDealsSectorsAdapter adapter_sectors;
	CirclePageIndicator cpi_pages;
	Context context;
    ArrayList<CommerceSector> sectors;
	/**
	 * Static, so the views of the most recently loaded instance are reachable through the class.
	 * Each loadElements call overwrites them.
	 */
	public static TextView tv_seleccionados;
    public static CheckBox checkbox_all;
	EditText et_search_text;
    TextView tv_etiq_buscador;
	Button btn_search;
    String texto_busqueda = "";
	MenuItem menu_close;
	MenuItem menu_more;

	MyApplication app;

    /**
     * Count of sectors taken as selected. Compared with the sector count to restore the select-all
     * box, and reset to zero by a select-all click.
     */
    public static int sectores_selec = 0;
    // Hashmap para control de tipos seleccionados en el buscador
    public static HashMap<String, Integer> sectores_busqueda = new HashMap<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);

        app = (MyApplication) getActivity().getApplication();

		context = getActivity().getApplicationContext();

		activity = (AppCompatActivity) getActivity();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
				
		View rootView = inflater.inflate(R.layout.fragment_buscador, container, false);

        Bundle args = this.getArguments();

        if(args!=null){
            texto_busqueda = args.getString("search_text","");
        }

		this.rootView = rootView;
		
		setHasOptionsMenu(true);
		loadElements();

		return rootView;
		
	}

    /**
     * A newer instance may already have stored its own views in the static fields. The reference
     * comparison leaves those alone and clears only this instance's views, so the class does not
     * keep a destroyed hierarchy reachable.
     */
    @Override
    public void onDestroyView() {
        // Only clear the shared views if they still belong to this instance.
        if (rootView != null) {
            if (tv_seleccionados == rootView.findViewById(R.id.tv_seleccionados))
                tv_seleccionados = null;
            if (checkbox_all == rootView.findViewById(R.id.checkbox_all))
                checkbox_all = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clear menu lists.
        if (menu != null)
            menu.clear();

        inflater.inflate(R.menu.main, menu);
        // para que aparezca la x
        menu_close   = menu.findItem(R.id.action_edit);
        // ocultamos la otra opción del menú
        menu_more = menu.findItem(R.id.action_more);
        // The main menu's action_edit becomes a close cross, and its tap is handled in
        // onOptionsItemSelected. The action_more item is hidden.
        menu_close.setIcon(R.drawable.close);
        menu_more.setVisible(false);


        super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();

		// Close hands the arguments this screen was opened with, unchanged, to a new
		// AllDealsFragment, so any search_text it received carries over. The same "deals" tag is
		// used as for a search.
		if (id == R.id.action_edit) {
            MyApplication.TAG_ACTIVE_FRAGMENT = "deals";
            AllDealsFragment fragment = new AllDealsFragment();
            fragment.setArguments(this.getArguments());
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, "deals").commitAllowingStateLoss();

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

        btn_search = (Button) rootView.findViewById(R.id.btn_search);
        et_search_text.setTypeface(MyApplication.font_light);
        btn_search.setTypeface(MyApplication.font_light);

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AllDealsFragment fragment = new AllDealsFragment();
                String sectores = "";

                // Same quoted, comma-joined list as in the commerces search. For example, {A=1,
                // B=0, C=1} becomes 'A','C' once the trailing comma is cut below. Iteration
                // follows HashMap order, and the result is empty when nothing is selected.
                for (String key : sectores_busqueda.keySet()) {
                    if(sectores_busqueda.get(key) == 1) {
                        sectores += "'" + key + "',";
                    }
                }

                if(!sectores.equalsIgnoreCase(""))
                    sectores = sectores.substring(0, sectores.length()-1);

                Bundle bundle = new Bundle();
                bundle.putString("texto_busqueda", et_search_text.getText().toString());
                Methods.sendStatistics("OfertasBuscador", bundle);

                // Keys already in this fragment's arguments travel on with the new search values.
                // A fresh Bundle is created only when there were no arguments.
                Bundle args = getArguments();

                if(args == null)
                    args = new Bundle();

				args.putString("search_text", et_search_text.getText().toString());
				args.putString("search_sectors", sectores);

                args.putBoolean("is_search", true);
                // reseteamos el refresh
				args.putInt("refresh", 0);

                fragment.setArguments(args);

                if (fragment != null && !fragment.isVisible()) {
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, fragment, "deals").commitAllowingStateLoss();
                }

            }
        });

        pager_sectors = (ViewPager) rootView.findViewById(R.id.pager_sectors);
        cpi_pages = (CirclePageIndicator) rootView.findViewById(R.id.cpi_pages);

        // The sectors must be loaded before the select-all comparison and the adapter below, since
        // both use this list.
        sectors = MyApplication.db.getCommerceSectors();

        // por si recargamos el fragment comprobaremos los seleccionados
		checkbox_all.setChecked(sectors.size() == sectores_selec);
		// The label is set by hand because setChecked ran before the change listener existed.
		checkbox_all.setText(checkbox_all.isChecked() ? R.string.deselect_all : R.string.select_all);

		// The box has already toggled when this runs, so the new adapter draws every sector in the
		// new state after the count and map are cleared.
		checkbox_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sectores_selec = 0;
                tv_seleccionados.setText(sectores_selec + " " +  context.getString(R.string.selected));
				// cada vez que cambiamos reseteamos los seleccionados
				sectores_busqueda = new HashMap<>();
				// si ha cambiado entonces recargamos
				adapter_sectors = new PagerSearchDealsSectorsAdapter(context, sectors, checkbox_all.isChecked());
				pager_sectors.setAdapter(adapter_sectors);
			}
		});

        // Also fires during a click, before onClick. It relabels the box and sets isAllSelect on
        // the adapter current at that moment, which onClick then replaces.
        checkbox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(checkbox_all.isChecked()) {
                    checkbox_all.setText(R.string.deselect_all);
                }else{
                    checkbox_all.setText(R.string.select_all);
                }
                if(adapter_sectors != null)
                    adapter_sectors.isAllSelect = checkbox_all.isChecked();
            }
        });

        // The initial adapter follows the restored select-all state, and the indicator is bound to
        // the pager once here.
        adapter_sectors = new PagerSearchDealsSectorsAdapter(context, sectors, checkbox_all.isChecked());
        pager_sectors.setAdapter(adapter_sectors);
        cpi_pages.setViewPager(pager_sectors);

	}

}
