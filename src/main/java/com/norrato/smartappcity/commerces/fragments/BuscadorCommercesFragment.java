/*
 * Search screen for commerces. It fills the inherited search widgets and shows the commerce
 * sectors from the database in a ViewPager with a dot indicator. The search button replaces the
 * container with an OrderCommercesFragment that carries the typed text and the selected sectors.
 * Sector selection is kept in two public static fields, so it outlives any one instance. The
 * select-all box resets that state and rebuilds the pager adapter, and the close menu item returns
 * to CommercesFragment without searching.
 */
package com.norrato.smartappcity.commerces.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import com.norrato.smartappcity.commerces.adapter.PagerSearchSectorsAdapter;
import com.norrato.smartappcity.commerces.models.CommerceSector;
import com.norrato.smartappcity.general.fragments.SearchFragment;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class BuscadorCommercesFragment extends SearchFragment {

	View rootView;
	ViewPager pager_sectors;
	PagerSearchSectorsAdapter adapter_sectors;
	CirclePageIndicator cpi_pages;
	Context context;
	ArrayList<CommerceSector> sectors;
	Button btn_search;
    String texto_busqueda = "";
	MenuItem menu_close;
	MenuItem menu_more;

	MyApplication app;

	/**
	 * Count of sectors taken as selected. loadElements ticks the select-all box only when this
	 * equals the sector count, and the select-all click resets it to zero.
	 */
	public static int sectores_selec = 0;
	// Hashmap para control de tipos seleccionados en el buscador
	public static HashMap<String, Integer> sectores_busqueda = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		app = (MyApplication) getActivity().getApplication();

		context = getActivity().getApplicationContext();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_buscador, container, false);
        // With no arguments or no search_text key, the box stays empty.
        Bundle args = this.getArguments();
        if(args!=null){
            texto_busqueda = args.getString("search_text","");
        }
		this.rootView = rootView;

		// Without this, onCreateOptionsMenu is never called for this fragment.
		setHasOptionsMenu(true);

		loadElements();

		return rootView;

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
		// action_edit is repurposed as the close button, and its tap is handled in
		// onOptionsItemSelected.
		menu_close.setIcon(R.drawable.close);
		menu_more.setVisible(false);


		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Close swaps the container back to CommercesFragment and keeps TAG_ACTIVE_FRAGMENT in
		// step with the tag. commitAllowingStateLoss lets this run after the activity saved its
		// state, but the change is then lost if that state is restored.
		if (id == R.id.action_edit) {
			MyApplication.TAG_ACTIVE_FRAGMENT = "commerces";
			CommercesFragment fragment = new CommercesFragment();
			activity.getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, fragment, "commerces").commitAllowingStateLoss();
		}

		return super.onOptionsItemSelected(item);
	}

	private void loadElements() {

		sectors = MyApplication.db.getCommerceSectors();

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
				OrderCommercesFragment fragment = new OrderCommercesFragment();
				String sectores = "";

				// Keys whose value is 1 are quoted and comma-joined, and the trailing comma is cut
				// below. For example, {A=1, B=0, C=1} gives 'A','C'. The order follows the
				// HashMap, so A and C may swap. With nothing selected, the string stays empty.
				for (String key : sectores_busqueda.keySet()) {
					if(sectores_busqueda.get(key) == 1) {
						sectores += "'" + key + "',";
					}
				}

				if(!sectores.equalsIgnoreCase(""))
					sectores = sectores.substring(0, sectores.length()-1);

				Bundle bundle = new Bundle();
				bundle.putString("texto_busqueda", et_search_text.getText().toString());
				Methods.sendStatistics("ComerciosBuscador", bundle);

				// The Bundle from getArguments is updated and handed on, so keys it already holds
				// reach OrderCommercesFragment. A new Bundle is made only when there were no
				// arguments.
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
							.replace(R.id.container, fragment, "order_commerces").commitAllowingStateLoss();
				}

			}
		});

		pager_sectors = (ViewPager) rootView.findViewById(R.id.pager_sectors);
		cpi_pages = (CirclePageIndicator) rootView.findViewById(R.id.cpi_pages);

		// por si recargamos el fragment comprobaremos los seleccionados
		checkbox_all.setChecked(sectors.size() == sectores_selec);
		// setChecked ran before any listener was attached, so the label is set here by hand.
		checkbox_all.setText(checkbox_all.isChecked() ? R.string.deselect_all : R.string.select_all);

		// CompoundButton toggles before calling onClick, so isChecked() is already the new state.
		// The count and map are cleared, and a new adapter redraws every sector in that state.
		checkbox_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sectores_selec = 0;
				tv_seleccionados.setText(sectores_selec + " " +  context.getString(R.string.selected));
				// cada vez que cambiamos reseteamos los seleccionados
				sectores_busqueda = new HashMap<>();
				// si ha cambiado entonces recargamos
				adapter_sectors = new PagerSearchSectorsAdapter(context, sectors, checkbox_all.isChecked());
				pager_sectors.setAdapter(adapter_sectors);
			}
		});

		// Runs on every checked change, including a click, where it runs before onClick. It only
		// relabels the box and updates isAllSelect on the current adapter, without rebuilding the
		// pages.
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

		// The first adapter starts from the select-all state computed above, and the indicator is
		// bound to the pager only here.
		adapter_sectors = new PagerSearchSectorsAdapter(context, sectors, checkbox_all.isChecked());
		pager_sectors.setAdapter(adapter_sectors);
		cpi_pages.setViewPager(pager_sectors);

	}

}
