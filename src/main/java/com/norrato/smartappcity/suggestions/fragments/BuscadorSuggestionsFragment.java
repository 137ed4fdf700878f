/*
 * Shows the suggestion search screen: a text field, a pager of the two suggestion types with
 * checkboxes, a select-all box and a search button. Selection state lives in public static fields
 * shared with the row adapters: a map from type id to a 1/0 flag, a selected counter, the counter
 * label and the select-all box. onCreateView reads the initial search text, then loadElements
 * builds the type list, wires the views and installs the pager adapter. The search button turns
 * the flagged ids into a comma-separated string and replaces this screen with the suggestions
 * list, passing the text and ids as arguments.
 */
package com.norrato.smartappcity.suggestions.fragments;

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
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.CirclePageIndicator;
import com.norrato.smartappcity.suggestions.adapter.PagerSearchSuggestionTypesAdapter;
import com.norrato.smartappcity.suggestions.models.SuggestionType;

import java.util.ArrayList;
import java.util.HashMap;

public class BuscadorSuggestionsFragment extends Fragment
{
    private AppCompatActivity activity;
    Context context;
    MyApplication app;
    /**
     * Maps each suggestion type id to 1 when selected or 0 when not; being static, it carries
     * selections into the next visit until select-all replaces it.
     */
    public static HashMap<Integer, Integer> types_busqueda = new HashMap<>();
    public static CheckBox checkbox_all;
    CirclePageIndicator cpi_pages;

    EditText et_search_text;
    Button btn_search;
    TextView tv_etiq_buscador;

    ViewPager pager_thematics;
    ArrayList<SuggestionType> suggestionTypes;

    /**
     * Count of selected types, kept by the row adapters and compared with the type count to decide
     * whether select-all starts checked.
     */
    public static int types_selec = 0;
    PagerSearchSuggestionTypesAdapter adapter_thematics;

    String texto_busqueda = "";

    /**
     * Static so the row adapters can update the counter text; set in loadElements and cleared in
     * onDestroyView.
     */
    public static TextView tv_seleccionados;
    MenuItem menu_close, menu_more;

    View v;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_buscador, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The previous search text, if any, prefills the search field.
            texto_busqueda = bundle.getString("search_text", "");
        }

        // Kept because loadElements looks up every view from this root.
        v = view;

        setHasOptionsMenu(true); // Add menu in toolbar

        loadElements();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the static view references keeps them from holding on to the destroyed view
        // hierarchy.
        tv_seleccionados = null;
        checkbox_all = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Clearing first means the toolbar shows only the items inflated here.
        if (menu != null)
            menu.clear();

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main, menu);

        menu_close = menu.findItem(R.id.action_edit);
        menu_more = menu.findItem(R.id.action_more);

        // The edit item is reused as a close button, and the extra item is hidden on this screen.
        menu_close.setIcon(R.drawable.close);
        menu_more.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Closing returns to the suggestions list with this fragment's own arguments, without
        // starting a search.
        if (id == R.id.action_edit) {
            MyApplication.TAG_ACTIVE_FRAGMENT = "thematics_events";

            Bundle bundle_params = getArguments();

            MySuggestionsListFragment myFragment = new MySuggestionsListFragment();
            myFragment.setArguments(bundle_params);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, myFragment,
                    "suggestions_list").commitAllowingStateLoss();
        }

        return super.onOptionsItemSelected(item);
    }

    // Load data and elements ******************************************************************************
    private void loadElements()
    {
        // The two types are fixed here with ids 1 and 2; these ids are the keys of types_busqueda
        // and the values sent as search sectors.
        suggestionTypes = new ArrayList<>();
        suggestionTypes.add(new SuggestionType(1, context.getString(R.string.suggestion_type_suggestion)));
        suggestionTypes.add(new SuggestionType(2, context.getString(R.string.suggestion_type_incidence)));

        tv_seleccionados = v.findViewById(R.id.tv_seleccionados);
        tv_seleccionados.setTypeface(MyApplication.font_light_italic);

        tv_etiq_buscador = v.findViewById(R.id.tv_etiq_buscador);
        tv_etiq_buscador.setTypeface(MyApplication.font_regular);

        checkbox_all = v.findViewById(R.id.checkbox_all);
        checkbox_all.setButtonDrawable(R.drawable.checkbox_button);
        checkbox_all.setChecked(false);
        checkbox_all.setTypeface(MyApplication.font_regular);

        et_search_text = v.findViewById(R.id.et_search_text);
        et_search_text.setText(texto_busqueda);

        btn_search = v.findViewById(R.id.btn_search);

        et_search_text.setTypeface(MyApplication.font_light);
        btn_search.setTypeface(MyApplication.font_light);

        // Search button
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySuggestionsListFragment myFragment = new MySuggestionsListFragment();

                String etiquetas = "";
                // Builds a comma-separated id list, as the filtered query binds each id as a
                // parameter. For example, ids 1 and 2 selected give "1,2,", and the trailing comma
                // is dropped below to give "1,2". Order follows HashMap iteration.
                for (int sub_tema : types_busqueda.keySet()) {
                    if (types_busqueda.get(sub_tema) == 1)
                        etiquetas += sub_tema + ",";
                }

                if (!etiquetas.equalsIgnoreCase(""))
                    etiquetas = etiquetas.substring(0, etiquetas.length() - 1);

                // Update statistics
                Bundle bundle_events = new Bundle();
                // The typed text is logged as a statistics event before navigating.
                bundle_events.putString("texto_busqueda", et_search_text.getText().toString());
                Methods.sendStatistics("EventosBuscador", bundle_events);

                // This fragment's argument bundle, when present, is filled and handed on as the
                // list's arguments, so both fragments share it; is_search marks the list as
                // showing search results and refresh is set to 0.
                Bundle bundle_params = getArguments();
                if (bundle_params == null)
                    bundle_params = new Bundle();

                bundle_params.putString("search_text", et_search_text.getText().toString());
                bundle_params.putString("search_sectors", etiquetas);
                bundle_params.putBoolean("is_search", true);
                bundle_params.putInt("refresh", 0);
                myFragment.setArguments(bundle_params);

                // The current toolbar title is stored as the back target before the list replaces
                // this screen.
                MyApplication.TAG_FRAGMENT_BACK_SUBMENU = MyApplication.toolbar_title.getText().toString();
                MyApplication.TAG_FRAGMENT_BACK_NAME = MyApplication.toolbar_title.getText().toString();

                if (myFragment == null || !myFragment.isVisible()) {
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.container, myFragment, "suggestions_list")
                            .commitAllowingStateLoss();
                }
            }
        });

        pager_thematics = v.findViewById(R.id.pager_sectors);
        cpi_pages = v.findViewById(R.id.cpi_pages);
        // Select-all starts checked only when the counter equals the type count; with two types,
        // types_selec 2 checks it. This runs before the change listener is set, so the text is set
        // by hand on the next line.
        checkbox_all.setChecked(suggestionTypes.size() == types_selec);
        checkbox_all.setText(checkbox_all.isChecked()? R.string.deselect_all : R.string.select_all);

        // Checkbox seleccionar todo
        checkbox_all.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // The box toggles before its click listener runs, so the checked-change listener
                // has already fired and isChecked is the new state. Resetting the counter and
                // replacing the map forgets every earlier choice, and a fresh pager adapter
                // rebuilds all pages with the new all-selected flag.
                types_selec = 0;
                tv_seleccionados.setText(types_selec + " " + context.getString(R.string.selected));
                types_busqueda = new HashMap<>();
                adapter_thematics = new PagerSearchSuggestionTypesAdapter(context, suggestionTypes, checkbox_all.isChecked());
                pager_thematics.setAdapter(adapter_thematics);
            }
        });

        // Checkbox seleccionar todo change checked
        checkbox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (checkbox_all.isChecked())
                    checkbox_all.setText(R.string.deselect_all);
                else
                    checkbox_all.setText(R.string.select_all);

                // Keeps the current pager adapter's all-selected flag in step with the box,
                // including when a row unchecks it.
                if (adapter_thematics != null)
                    adapter_thematics.isAllSelect = checkbox_all.isChecked();
            }
        });

        // The first pager adapter takes the initial select-all state, and the page indicator then
        // follows this pager.
        adapter_thematics = new PagerSearchSuggestionTypesAdapter(context, suggestionTypes, checkbox_all.isChecked());
        pager_thematics.setAdapter(adapter_thematics);
        cpi_pages.setViewPager(pager_thematics);
    }
    // *****************************************************************************************************
}
