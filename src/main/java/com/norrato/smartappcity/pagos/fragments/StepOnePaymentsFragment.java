/*
 * First step of the payment flow: it shows an introductory label and text in the app fonts, and a
 * next button that asks the host, through the step listener, to move on to the following step.
 */
package com.norrato.smartappcity.pagos.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.pagos.listener.OnChangeFragmentPosition;

public class StepOnePaymentsFragment extends Fragment {

    private Context context;
    private AppCompatActivity activity;
    private View rootView;

    public Button btn_next;
    private TextView tv_etiq_payment, tv_etiq_payment_text;

    /**
     * Set by the host through setListener; without it the next button does nothing.
     */
    private OnChangeFragmentPosition listener;

    private Drawable warning;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() is dereferenced, so the fragment must be attached when it is created.
        this.context = this.getActivity().getApplicationContext();
        activity = (AppCompatActivity) this.getActivity();

    }

    public static StepOnePaymentsFragment newInstance() {

        Bundle paramentros = new Bundle();

        StepOnePaymentsFragment fragmentobj = new StepOnePaymentsFragment();
        fragmentobj.setArguments(paramentros);

        return fragmentobj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_payment_step_1, container,
                false);

        Bundle parametros = this.getArguments();

        rootView = view;

        return view;
    }

    public void setListener(OnChangeFragmentPosition listener) {
        this.listener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up on every resume, so rootView from onCreateView must already exist;
        // setting the click listener again replaces the previous one.
        loadElements();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Applies the regular font to the title and the light font to the body text and button, then
     * wires the button to the step listener's onNextChange.
     */
    private void loadElements() {

        tv_etiq_payment = (TextView) rootView.findViewById(R.id.tv_etiq_payment);
        tv_etiq_payment_text = (TextView) rootView.findViewById(R.id.tv_etiq_payment_text);

        btn_next = (Button) rootView.findViewById(R.id.btn_next);

        tv_etiq_payment.setTypeface(MyApplication.font_regular);
        tv_etiq_payment_text.setTypeface(MyApplication.font_light);

        btn_next.setTypeface(MyApplication.font_light);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextChange();
                }
            }
        });

    }
}
