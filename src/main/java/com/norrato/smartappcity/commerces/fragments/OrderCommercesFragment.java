/*
 * Lets the user pick one sort order for the commerce list from four checkboxes, saves the choice
 * as an integer in the "preferences_user" shared preferences, and then swaps the container back to
 * a CommercesFragment. onCreate caches the activity and application, onCreateView reads the
 * optional search arguments and opens the preferences, and loadElements binds the views,
 * pre-checks the saved choice and wires the listeners. The checkboxes act like a radio group:
 * checking one clears the others, unchecking one erases the saved order at once, and the order
 * button writes the final value. The order button passes the search state on, so a filtered list
 * comes back still filtered.
 */
package com.norrato.smartappcity.commerces.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;

public class OrderCommercesFragment extends Fragment {

    private AppCompatActivity activity;
    MyApplication app;
    Context context;
    MenuItem menu_close, menu_more;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    View rootView;
    /**
     * search_text, search_sectors and is_search are copied from the arguments in onCreateView and
     * handed on to CommercesFragment by the order button; without arguments they stay null, null
     * and false.
     */
    String search_text;
    String search_sectors;
    boolean is_search;

    TextView tv_etiq_orden;
    CheckBox checkbox_alfa, checkbox_sectors, checkbox_prox, checkbox_with_deals;

    Button btn_order;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (MyApplication) getActivity().getApplication();
        this.context = getActivity().getApplicationContext();
        this.activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_order, container, false);
        Bundle args = getArguments();
        // Arguments are optional; when they are absent, is_search stays false and the order button
        // takes the non-search branch.
        if(args != null){
            this.search_text = args.getString("search_text","");
            this.search_sectors = args.getString("search_sectors","");
            this.is_search = args.getBoolean("is_search",false);
        }

        // The view goes into the field before loadElements runs, because loadElements finds every
        // widget through this.rootView rather than the local variable.
        this.rootView=rootView;

        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the close item
        // would not appear.
        setHasOptionsMenu(true);

        // prefs and editor must exist before loadElements, which reads the saved order and whose
        // listeners write through this editor.
        prefs =  activity.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
        editor = prefs.edit();

        loadElements();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater){
        // Clearing first drops items added by the activity or other fragments; action_edit is then
        // reused as a close button and action_more is hidden.
        if (menu != null) {menu.clear();}
        inflater.inflate(R.menu.main, menu);
        menu_close = menu.findItem(R.id.action_edit);
        menu_more = menu.findItem(R.id.action_more);
        menu_close.setIcon(R.drawable.close);
        menu_more.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case R.id.action_edit:
                // Closing writes no order value itself, so only an earlier uncheck (which saves
                // -1) changes what is stored; the "commerces" tag set here matches the tag used
                // for the transaction.
                MyApplication.TAG_ACTIVE_FRAGMENT = "commerces";
                CommercesFragment commerces_fragment = new CommercesFragment();
                // commitAllowingStateLoss lets the replacement go through even after the activity
                // has saved its state, at the cost of the change being lost if that saved state is
                // restored.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, commerces_fragment, "commerces").commitAllowingStateLoss();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    private void loadElements() {
        tv_etiq_orden = (TextView)rootView.findViewById(R.id.tv_etiq_orden);
        tv_etiq_orden.setTypeface(MyApplication.font_regular);

        checkbox_alfa = (CheckBox)rootView.findViewById(R.id.checkbox_alfa);
        checkbox_sectors = (CheckBox)rootView.findViewById(R.id.checkbox_sectors);
        checkbox_prox = (CheckBox)rootView.findViewById(R.id.checkbox_prox);
        checkbox_with_deals = (CheckBox)rootView.findViewById(R.id.checkbox_with_deals);

        // Every box starts unchecked, and the switch below re-checks at most one of them from the
        // saved preference.
        checkbox_alfa.setButtonDrawable(R.drawable.checkbox_button);
        checkbox_alfa.setChecked(false);
        checkbox_alfa.setTypeface(MyApplication.font_regular);
        checkbox_sectors.setButtonDrawable(R.drawable.checkbox_button);
        checkbox_sectors.setChecked(false);
        checkbox_sectors.setTypeface(MyApplication.font_regular);
        checkbox_prox.setButtonDrawable(R.drawable.checkbox_button);
        checkbox_prox.setChecked(false);
        checkbox_prox.setTypeface(MyApplication.font_regular);
        checkbox_with_deals.setButtonDrawable(R.drawable.checkbox_button);
        checkbox_with_deals.setChecked(false);
        checkbox_with_deals.setTypeface(MyApplication.font_regular);


        // 0 = alphabetical, 1 = sectors, 2 = proximity, 3 = with deals, -1 = none
        switch(prefs.getInt("preferences_user_order_commerces", -1)){
            case 0:
                checkbox_alfa.setChecked(true);
                break;
            case 1:
                checkbox_sectors.setChecked(true);
                break;
            case 2:
                checkbox_prox.setChecked(true);
                break;
            case 3:
                checkbox_with_deals.setChecked(true);
                break;
            // Any other stored value, including -1 when nothing has been saved yet, leaves all
            // four boxes unchecked.
            default:
                checkbox_alfa.setChecked(false);
                checkbox_sectors.setChecked(false);
                checkbox_prox.setChecked(false);
                checkbox_with_deals.setChecked(false);
                break;
        }

        checkbox_alfa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox toggles before onClick runs, so isChecked() gives the new state.
                // Checking clears the other three but saves nothing until the order button is
                // pressed. Unchecking writes -1 at once, so the saved order is erased even if the
                // user then closes instead of ordering. The three listeners below follow the same
                // pattern.
                if(checkbox_alfa.isChecked()){
                    checkbox_sectors.setChecked(false);
                    checkbox_prox.setChecked(false);
                    checkbox_with_deals.setChecked(false);
                }else{
                    editor.putInt("preferences_user_order_commerces", -1);
                    editor.apply();
                }
            }
        });

        checkbox_sectors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkbox_sectors.isChecked()){
                    checkbox_alfa.setChecked(false);
                    checkbox_with_deals.setChecked(false);
                    checkbox_prox.setChecked(false);
                }else{
                    editor.putInt("preferences_user_order_commerces", -1);
                    editor.apply();
                }
            }
        });

        checkbox_prox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkbox_prox.isChecked()){
                    checkbox_alfa.setChecked(false);
                    checkbox_sectors.setChecked(false);
                    checkbox_with_deals.setChecked(false);
                }else{
                    editor.putInt("preferences_user_order_commerces", -1);
                    editor.apply();
                }
            }
        });

        checkbox_with_deals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkbox_with_deals.isChecked()){
                    checkbox_alfa.setChecked(false);
                    checkbox_sectors.setChecked(false);
                    checkbox_prox.setChecked(false);
                }else{
                    editor.putInt("preferences_user_order_commerces", -1);
                    editor.apply();
                }
            }
        });

        btn_order = (Button)rootView.findViewById(R.id.btn_order);
        btn_order.setTypeface(MyApplication.font_light);
        btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The boxes are tested in the order alfa, sectors, prox, deals; because the
                // listeners keep at most one checked, the checked box's code is stored, or -1 if
                // none is. Example: with only checkbox_prox checked, 2 is saved.
                if(checkbox_alfa.isChecked()){
                    editor.putInt("preferences_user_order_commerces", 0);
                    editor.apply();
                }
                else if(checkbox_sectors.isChecked()){
                    editor.putInt("preferences_user_order_commerces", 1);
                    editor.apply();
                }
                else if(checkbox_prox.isChecked()){
                    editor.putInt("preferences_user_order_commerces", 2);
                    editor.apply();
                }
                else if(checkbox_with_deals.isChecked()){
                    editor.putInt("preferences_user_order_commerces", 3);
                    editor.apply();
                }else{
                    editor.putInt("preferences_user_order_commerces", -1);
                    editor.apply();
                }

                // The search branch starts from this fragment's own arguments bundle (or a new one
                // if there are none), puts back the search text and sectors, sets is_search to
                // true and refresh to 0, then hands the bundle to the new CommercesFragment.
                if(is_search) {
                    CommercesFragment commercesFragment = new CommercesFragment();
                    Bundle add_search_args = getArguments();
                    if (add_search_args == null) add_search_args = new Bundle();
                    add_search_args.putString("search_text", search_text);
                    add_search_args.putString("search_sectors", search_sectors);
                    add_search_args.putBoolean("is_search", true);
                    add_search_args.putInt("refresh", 0);
                    commercesFragment.setArguments(add_search_args);

                    if (commercesFragment == null || !commercesFragment.isVisible())
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, commercesFragment, "commerces").commitAllowingStateLoss();
                }else {
                    // The non-search branch sets only is_search to false and refresh to 0; any
                    // other keys already in this fragment's arguments stay in the bundle.
                    CommercesFragment commercesFragment = new CommercesFragment();
                    Bundle args = getArguments();
                    if (args == null) args = new Bundle();
                    args.putBoolean("is_search", false);
                    args.putInt("refresh", 0);
                    commercesFragment.setArguments(args);

                    if (commercesFragment == null || !commercesFragment.isVisible())
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, commercesFragment, "commerces").commitAllowingStateLoss();
                }


            }
        });
    }


}
