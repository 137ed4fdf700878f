/*
 * Shows the confirmation screen at the end of sending a suggestion, with the sent code taken from
 * the "SentCode" argument. The static view references let loadSentCode fill the code in from
 * SuggestionsFragment.suggestion while a view exists, and onDestroyView clears them. The accept
 * button either resets the shared draft suggestion and goes back, or, when public suggestions are
 * shown, opens the full list with a refresh request.
 */
package com.norrato.smartappcity.suggestions.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.norrato.smartappcity.MainActivity;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.suggestions.models.Suggestion;

public class StepFiveSuggestionFragment extends Fragment{

    private AppCompatActivity activity;
    private Context context;
    private String sent_code;

    /**
     * Both fields are static so that loadSentCode can reach the view without an instance. They
     * hold the most recently created view until that view is destroyed.
     */
    private static View rootView;
    private static TextView tv_sent_code;
    private TextView tv_suggestion_send;
    private Button btn_aceptar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity().getApplicationContext();
        this.activity = ( AppCompatActivity ) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_suggestion_step_5, container, false);

        if (getArguments() != null) {
            sent_code = getArguments().getString("SentCode");
        }
        rootView = v;

        loadElements();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The static references are cleared only when they still point at this instance's view; if
        // a newer instance has replaced them, they are left for that instance.
        if (rootView == getView()) {
            rootView = null;
            tv_sent_code = null;
        }
    }

    private void loadElements(){

        tv_sent_code = rootView.findViewById(R.id.tv_sent_code);
        tv_sent_code.setTypeface(MyApplication.font_num_regular);

        tv_suggestion_send = rootView.findViewById(R.id.tv_suggestion_send);
        tv_suggestion_send.setTypeface(MyApplication.font_light);

        btn_aceptar = rootView.findViewById(R.id.btn_aceptar);
        btn_aceptar.setTypeface(MyApplication.font_light);
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Obtener si tenemos que cargar los suggestions remotos
                Setting s = MyApplication.db.getSettingByKeyName("ShowPublicSuggestions");
                // Same rule as in the list screen: remote loading is on only when the stored value
                // is "1", with the application default when no setting exists.
                boolean loadRemoteSuggestions = s != null ? s.value.equals("1") : MyApplication.SETTING_SUGGESTIONS_LOAD_REMOTE_SUGGESTIONS_DEFAULT;

                if(! loadRemoteSuggestions) {
                    // A new empty Suggestion replaces the shared static draft before going back,
                    // so the next suggestion starts empty.
                    SuggestionsFragment.suggestion = new Suggestion();
                    MyApplication.onBackPressed((MainActivity) activity, getContext());
                }else{
                    //ir a la lista de incidencias con la actualización en caso de que sea necesaria
                    MySuggestionsListFragment nextFrag= new MySuggestionsListFragment();
                    Bundle args = new Bundle();
                    // Passing false lists all suggestions, and refresh 1 makes
                    // MySuggestionsListFragment sync from the server before showing them, since
                    // remote loading is on in this branch.
                    args.putBoolean("param_load_my_suggestions", false);
                    args.putInt("refresh", 1);
                    nextFrag.setArguments(args);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, nextFrag, "suggestions_list").commitAllowingStateLoss();
                }
            }
        });

        // Without a code in the arguments, the text keeps its layout value until loadSentCode sets
        // it.
        if(!TextUtils.isEmpty(sent_code)) {
            tv_sent_code.setText(sent_code);
        }
    }

    public static void loadSentCode(){
        // Because this method is static, it does nothing while no view exists, for example before
        // onCreateView or after onDestroyView.
        if (rootView == null) {
            return;
        }
        // The text view is looked up again from rootView rather than taken from the cached field.
        tv_sent_code = rootView.findViewById(R.id.tv_sent_code);
        tv_sent_code.setText( SuggestionsFragment.suggestion.sent_code);
    }
}
