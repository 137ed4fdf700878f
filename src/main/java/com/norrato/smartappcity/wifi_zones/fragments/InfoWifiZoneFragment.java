/*
 * Shows a descriptive text for the wifi zones section, taken from the record returned by
 * getInfoByControllerType and rendered as HTML with tappable links. If that record is null, the
 * layout is returned with the text view left unchanged.
 */
package com.norrato.smartappcity.wifi_zones.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.InfoData;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

public class InfoWifiZoneFragment extends Fragment {

    private Context context;
    private View v;
    private TextView tv_info;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_info, container, false);

        getArguments();

        this.v = v;

        loadElements();

        return v;
    }

    private void loadElements() {
        InfoData info_controller_type = MyApplication.db.getInfoByControllerType();

        if (info_controller_type != null) {
            tv_info = (TextView) v.findViewById(R.id.tv_info);
            tv_info.setTypeface(MyApplication.font_light);
            // Stored text marks line breaks as a backslash followed by the letter n; each such
            // pair becomes a br tag before HTML parsing, so "Line one", backslash, n, "Line two"
            // becomes Line one<br>Line two.
            tv_info.setText(Methods.fromHtml(info_controller_type.description.replace("\\n",
                    "<br>")));
            // Lets links in the parsed HTML respond to taps.
            tv_info.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
