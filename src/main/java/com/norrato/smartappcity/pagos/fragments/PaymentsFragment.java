/*
 * Hosts the four-step payment flow in a pager that cannot be swiped, fed by StepsPaymentsAdapter.
 * It acts as the OnChangeFragmentPosition listener the steps call to go forward, go back or open
 * the scanner. Page changes go through changeToPage, which ignores targets outside 0 to count-1.
 * The info menu item is shown only on page index 2 and opens that step's dialog through the
 * adapter. Scanner results that reach onActivityResult with SCANNER_REQUEST_CODE are passed on to
 * that same step.
 */
package com.norrato.smartappcity.pagos.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.ScannerActivity;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.ViewPagerNotSwipe;
import com.norrato.smartappcity.pagos.adapter.StepsPaymentsAdapter;
import com.norrato.smartappcity.pagos.listener.OnChangeFragmentPosition;
import com.norrato.smartappcity.pagos.models.Payment;

public class PaymentsFragment extends Fragment implements OnChangeFragmentPosition {


    StepsPaymentsAdapter adapter;
    public ViewPagerNotSwipe pager;
    Context context;
    Dialog customDialog;
    AppCompatActivity activity;
    MenuItem menu_edit;
    MenuItem menu_more;
    MyApplication app;

    /**
     * Static, so it is shared by every instance; onDestroy clears it only if it still belongs to
     * this fragment's activity, so a newer instance's value is not wiped.
     */
    static FragmentManager manager;
    /**
     * Static and replaced with a fresh Payment on every onCreateView.
     */
    static Payment payment;

    /**
     * The request code that onActivityResult checks for scanner results.
     */
    public static final int SCANNER_REQUEST_CODE = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (AppCompatActivity) getActivity();
        // Taken in onCreate, before any view exists; onDestroy compares it with the activity's
        // manager.
        manager = getActivity().getSupportFragmentManager();
        context = getActivity().getApplicationContext();
        app = (MyApplication) getActivity().getApplication();

    }

    public static PaymentsFragment newInstance() {
        PaymentsFragment fragment = new PaymentsFragment();
        Bundle args = new Bundle();
        // The empty Bundle becomes the shared argument bundle handed to every step.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the R.id.pager view that loadElements looks up.
        View view = inflater.inflate(R.layout.fragment_suggestions, container, false);
        Bundle bundle = getArguments(); // para recuperar los datos
        loadElements(view);

        // A new Payment is created each time the view is built, so values held in the previous one
        // are not carried over.
        payment = new Payment();

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check keeps a manager set by another instance's onCreate from being
        // cleared.
        if (activity != null && manager == activity.getSupportFragmentManager()) {
            manager = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            menu.clear();
        }
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main, menu);
        // Both items start hidden because the pager opens on page 0; onPageSelected later shows
        // the edit item only on page 2.
        menu_edit = menu.findItem(R.id.action_edit);
        menu_more = menu.findItem(R.id.action_more);
        // The edit action is shown with an info icon and serves as the info button.
        menu_edit.setIcon(R.drawable.ic_info);
        menu_edit.setVisible(false);
        menu_more.setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_edit) {
            // Opens step three's own info dialog through the adapter, not this class's
            // loadDialogInfo.
            if (adapter != null)
                adapter.showDialogInfo();
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadDialogInfo() {
        // Builds a cancelable full-screen dialog with no title from dialog_info_pagos; both the
        // close icon and the accept button only dismiss it.
        customDialog = new Dialog(activity);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialog_info_pagos);

        Methods.styleHeaderDialog(context, customDialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = customDialog.getWindow();
        // The current attributes are copied first so that only width and height change.
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width and height
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        Button aceptar = (Button) customDialog.findViewById(R.id.btn_aceptar);
        aceptar.setTypeface(MyApplication.font_regular);

        ImageView close = (ImageView) customDialog.findViewById(R.id.iv_close);

        TextView tv_num_uno = (TextView) customDialog.findViewById(R.id.tv_num_uno);
        TextView tv_info_uno = (TextView) customDialog.findViewById(R.id.tv_info_uno);

        TextView tv_etiq_tipo = (TextView) customDialog.findViewById(R.id.tv_etiq_tipo);
        TextView tv_etiq_ano = (TextView) customDialog.findViewById(R.id.tv_etiq_ano);
        TextView tv_etiq_num = (TextView) customDialog.findViewById(R.id.tv_etiq_num);

        TextView tv_tipo = (TextView) customDialog.findViewById(R.id.tv_tipo);
        TextView tv_ano = (TextView) customDialog.findViewById(R.id.tv_ano);
        TextView tv_num = (TextView) customDialog.findViewById(R.id.tv_num);


        TextView tv_num_dos = (TextView) customDialog.findViewById(R.id.tv_num_dos);
        TextView tv_info_dos = (TextView) customDialog.findViewById(R.id.tv_info_dos);
        TextView tv_etiq_importe = (TextView) customDialog.findViewById(R.id.tv_etiq_importe);
        TextView tv_importe = (TextView) customDialog.findViewById(R.id.tv_importe);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });
        // Step numbers use font_num_light, labels font_regular and values font_light.
        tv_num_uno.setTypeface(MyApplication.font_num_light);
        tv_info_uno.setTypeface(MyApplication.font_regular);

        tv_num_dos.setTypeface(MyApplication.font_num_light);
        tv_info_dos.setTypeface(MyApplication.font_regular);

        tv_etiq_tipo.setTypeface(MyApplication.font_regular);
        tv_etiq_ano.setTypeface(MyApplication.font_regular);
        tv_etiq_num.setTypeface(MyApplication.font_regular);
        tv_etiq_importe.setTypeface(MyApplication.font_regular);

        tv_tipo.setTypeface(MyApplication.font_light);
        tv_ano.setTypeface(MyApplication.font_light);
        tv_num.setTypeface(MyApplication.font_light);
        tv_importe.setTypeface(MyApplication.font_light);

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or a result without data is ignored.
        if (requestCode == PaymentsFragment.SCANNER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {

            if (adapter != null && pager != null)
                adapter.updateScannerData(data);
        }
    }

    private void loadElements(View view) {

        pager = (ViewPagerNotSwipe) view.findViewById(R.id.pager);
        // With swiping off, pages change only through changeToPage and its callers.
        pager.setPagingEnabled(false);
        // Pages are managed by this fragment's child FragmentManager and receive this fragment's
        // arguments.
        adapter = new StepsPaymentsAdapter(getChildFragmentManager(), getArguments(), this);
        pager.setAdapter(adapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The edit item exists only after onCreateOptionsMenu has run; before that no
                // visibility change is made.
                if (menu_edit != null)
                    menu_edit.setVisible(position == 2);

                if (adapter != null) {
                    // The adapter forwards this only when position is 2.
                    adapter.checkDialogInfo(position);
                }
            }
        });
    }

    @Override
    public void onNextChange() {
        if (pager != null) {
            // At the last page, index 3, the target 4 is rejected by changeToPage, so the pager
            // stays put.
            changeToPage(pager.getCurrentItem() + 1);
        }
    }

    @Override
    public void onBackChange() {
        if (pager != null) {
            changeToPage(pager.getCurrentItem() - 1);
        }
    }

    @Override
    public void onScannerChange() {
        if (activity != null) {
            Intent intent = new Intent(context, ScannerActivity.class);
            // The request is started on the activity, not the fragment, so this fragment's
            // onActivityResult sees the result only if the host activity passes it along.
            activity.startActivityForResult(intent, SCANNER_REQUEST_CODE);
        }
    }

    private void changeToPage(int position) {
        // Relies on adapter being set together with pager in loadElements. With 4 pages, targets 0
        // to 3 are accepted and -1 or 4 are ignored.
        if (pager != null && position >= 0 && position < adapter.getCount()) {
            pager.setCurrentItem(position);
        }
    }

    /**
     * For back handling: on any page after the first it steps back and returns true; on page 0, or
     * before the view exists, it returns false.
     */
    public boolean canGoBack() {
        if (pager != null) {
            if (pager.getCurrentItem() > 0) {
                changeToPage(pager.getCurrentItem() - 1);
                return true;
            }
        }
        return false;
    }


}
