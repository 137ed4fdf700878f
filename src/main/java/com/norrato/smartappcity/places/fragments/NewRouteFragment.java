/*
 * Shows the first step of creating a route. It inflates that step's layout, finds its labels, the
 * name and description inputs and the next button, and applies the app's regular and light
 * typefaces to them. No listeners or input handling are attached in this class.
 */
package com.norrato.smartappcity.places.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.utils.MyApplication;

public class NewRouteFragment extends Fragment {


    private TextView tv_etiq_paso;
    private TextView tv_desc_paso;
    private TextView tv_etiq_nombre;
    private TextView tv_etiq_desc;
    private EditText et_name;
    private EditText et_descripcion;
    private Button btn_next;

    private Context context;
    private View rootView;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the application context is kept.
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_route_step1, container, false);
        getArguments();
        rootView = view;
        // loadElements runs after rootView is assigned because it looks up every view from it.
        loadElements();
        return view;
    }


    private void loadElements() {
        tv_etiq_paso = rootView.findViewById(R.id.tv_etiq_paso);
        tv_desc_paso  = rootView.findViewById(R.id.tv_desc_paso);
        tv_etiq_nombre = rootView.findViewById(R.id.tv_etiq_nombre);
        tv_etiq_desc = rootView.findViewById(R.id.tv_etiq_desc);
        et_name = rootView.findViewById(R.id.et_name);
        et_descripcion = rootView.findViewById(R.id.et_descripcion);
        btn_next = rootView.findViewById(R.id.btn_next);

        // The step, name and description labels get the regular font, while the step description,
        // both inputs and the button get the light one.
        tv_etiq_paso.setTypeface(MyApplication.font_regular);
        tv_desc_paso.setTypeface(MyApplication.font_light);
        tv_etiq_nombre.setTypeface(MyApplication.font_regular);
        tv_etiq_desc.setTypeface(MyApplication.font_regular);
        et_name.setTypeface(MyApplication.font_light);
        et_descripcion.setTypeface(MyApplication.font_light);
        btn_next.setTypeface(MyApplication.font_light);


    }
}
