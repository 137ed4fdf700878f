/*
 * Shows the user's active cards one per page in a swipeable pager with a dot indicator, and keeps
 * the toolbar menu in step with the card on screen. The card number to open on comes from the
 * fragment arguments. Each resume reloads the active users from the database, finds that card's
 * index, builds the adapter and moves the pager there. A page listener then rewrites card_number
 * and invalidates the menu, so onCreateOptionsMenu recomputes which items to show for the new
 * card. The shared MyApplication.customDialog is created in onCreate and set to null in onDestroy.
 */
package com.norrato.smartappcity.tarjeta_virtual.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.view.Window;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.CirclePageIndicator;
import com.norrato.smartappcity.tarjeta_virtual.adapters.TarjetasDatosAdapter;
import com.norrato.smartappcity.tarjeta_virtual.models.LogroUser;

import java.util.ArrayList;

public class PagerTarjetasDatosFragment extends Fragment {

    ViewPager pager;
    TarjetasDatosAdapter adapter;
    CirclePageIndicator cpi_tarjetas;
    View rootView;
    Context context;
    private AppCompatActivity activity;
    Bundle bundle;
    /**
     * Number of the card currently shown. It picks the starting page, then follows page changes
     * and decides whether the add item is visible.
     */
    private String card_number;
    MenuItem menuList;
    MenuItem menuAdd;
    /**
     * Kept so the next loadElements call can detach it before attaching a new one.
     */
    private ViewPager.OnPageChangeListener cardListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();

        // Replaces the app-wide dialog with one bound to this activity; onDestroy sets it back to
        // null.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pager_tarjetas, container, false);

        bundle = this.getArguments();
        if (bundle != null) {
            // A missing key gives an empty string, which loadElements treats as no card and starts
            // at page 0. With no arguments at all card_number stays null, which is handled the
            // same way.
            card_number = bundle.getString("tarjeta_number", "");
        }

        rootView = view;

        // Without this call the framework never invokes onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so changes to the active cards show up when
        // returning here.
        loadElements();
        Methods.sendStatistics("DetalleTarjetaLogroDeporte", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items left by the activity or by a previous fragment before this
        // fragment's menu is inflated.
        if (menu != null) {
            menu.clear();
        }
        inflater.inflate(R.menu.tarjeta_logro, menu);

        menuList = menu.findItem(R.id.action_list);
        menuAdd = menu.findItem(R.id.action_add);
        // The list item appears only with two or more active cards: one active card hides it,
        // three show it.
        menuList.setVisible((MyApplication.db.getNumLogroUsersActive() > 1));
        LogroUser logroUser = MyApplication.db.getLogroUser(card_number);
        // Depends on the card on screen. It is hidden when the database has no user for
        // card_number or when that user's family flag is false.
        menuAdd.setVisible((logroUser != null && logroUser.family));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_list:
                MyApplication.TAG_ACTIVE_FRAGMENT = "tarjeta_logro_list";
                Bundle bundle = new Bundle();
                bundle.putInt("refresh", 1);
                bundle.putBoolean("show_list", true);
                Fragment TarjetasListFragment = new TarjetasListFragment();
                TarjetasListFragment.setArguments(bundle);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, TarjetasListFragment,
                                "tarjeta_logro_list")
                        .commitAllowingStateLoss();
                break;
            case R.id.action_add:
                SharedPreferences preferences = activity.getSharedPreferences("preferences_user",
                        Context.MODE_PRIVATE);
                String type = preferences.getString("preferences_tarjeta_login_type", "");
                MyApplication.TAG_ACTIVE_FRAGMENT = "tarjeta_logro_login_user";
                Bundle bundle1 = new Bundle();
                // Opens the login form in add-user mode. TarjetaLoginTypeFragment opens the same
                // form passing only the login type.
                bundle1.putString("tarjeta_type_login", "user");
                bundle1.putBoolean("tarjeta_is_add_user", true);
                Fragment TarjetaLoginUserFragment = new TarjetaLoginUserFragment();
                TarjetaLoginUserFragment.setArguments(bundle1);
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, TarjetaLoginUserFragment,
                                "tarjeta_logro_login_user")
                        .commitAllowingStateLoss();
            default:
                break;

        }
        return super.onOptionsItemSelected(item);

    }

    // Cargar elementos de la vista
    private void loadElements() {

        if (MyApplication.checkConnectionTarjetaLogro(context, (MainActivity) activity)) {

            final ArrayList<LogroUser> users = MyApplication.db.getLogroUsersActive();

            int num_users = users.size();
            int position = 0;
            //miramos si nos ha llegado el id del usuarios a mostrar
            if (card_number != null && !card_number.equalsIgnoreCase("")) {

                // Case-insensitive match: with users numbered A, B, C and card_number "b", the
                // loop stops at i = 1. No match leaves position at 0.
                for (int i = 0; i < num_users; i++) {

                    if (users.get(i).number.equalsIgnoreCase(card_number)) {
                        position = i;
                        break;
                    }
                }
            }


            // Elementos
            pager = (ViewPager) rootView.findViewById(R.id.pager);
            cpi_tarjetas = (CirclePageIndicator) rootView.findViewById(R.id.cpi_tarjetas);

            if (num_users > 0) {

                adapter = new TarjetasDatosAdapter(getChildFragmentManager(), num_users, users);
                pager.setAdapter(adapter);
                cpi_tarjetas.setViewPager(pager);

                pager.setCurrentItem(position);

                // The menu follows the shown card, both initially and after each swipe.
                card_number = users.get(position).number;
                // loadElements runs on each resume against the same pager, so the previous
                // listener is detached first. Otherwise every resume would add another one and
                // refresh the menu several times per swipe.
                pager.removeOnPageChangeListener(cardListener);
                cardListener = new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int i) {
                        // users is the list captured on this load and backs the adapter, so page
                        // index i maps directly to it.
                        card_number = users.get(i).number;
                        activity.supportInvalidateOptionsMenu();
                    }
                };
                pager.addOnPageChangeListener(cardListener);
                // Needed for the starting page: setCurrentItem ran before the listener was
                // attached, so onPageSelected was not called for it.
                activity.supportInvalidateOptionsMenu();

            } else {
                // With no active cards the pager gets no adapter, and a no-info view is shown
                // instead.
                Methods.showNoInfo(context, rootView, 1);
            }
            // Applied in both branches, so the indicator is disabled and not clickable whether or
            // not there are cards.
            cpi_tarjetas.setEnabled(false);
            cpi_tarjetas.setClickable(false);

        } else {
            // Without a connection the pager is not built, and MyApplication.getBundleFragmentBack
            // handles navigation instead.
            MyApplication.getBundleFragmentBack(null, (MainActivity) activity, context);
        }

    }


}
