/*
 * Runs step three of the suggestion wizard, which collects the user's name, surnames, DNI, email
 * and phone. It prefills the fields from the "preferences_suggestions" file and reads the required
 * and visible flags from the settings database, falling back to MyApplication defaults. The Next
 * button and the keyboard action both call attempData, which validates the fields. On success it
 * copies the values into the shared SuggestionsFragment.suggestion, saves the non-empty ones back
 * to preferences, advances the pager and refreshes step four. onCreate must run before
 * onCreateView, because loadElements uses context and activity.
 */
package com.norrato.smartappcity.suggestions.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

public class StepThreeSuggestionFragment extends Fragment {

    /**
     * Application context, used for resources and label strings in loadElements.
     */
    private Context context;
    private AppCompatActivity activity;
    private View rootView;
    private TextView tv_text_datos_personales, tv_etiq_datos_personales, tv_etiq_nombre, tv_etiq_email, tv_etiq_telefono, tv_etiq_apellidos, tv_etiq_dni;
    private LinearLayout ll_apellidos, ll_dni;
    private EditText et_nombre, et_email, et_telefono, et_apellidos, et_dni;
    private Button btn_next, btn_previous;
    private Drawable warning;
    /**
     * Set once in loadElements and read by attempData, so validation follows the settings as they
     * were when the view was created.
     */
    boolean nameRequired,phoneRequired,mailRequired,surnamesRequired,dniRequired,dniVisible,surnamesVisible;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before onCreateView, because loadElements reads resources through this
        // context.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mFragment = inflater.inflate(R.layout.fragment_suggestion_step_3, container, false);
        getArguments();

        rootView = mFragment;

        loadElements();

        return mFragment;
    }

    private void loadElements() {
        // setError(CharSequence, Drawable) draws the icon only if its bounds are already set, so
        // the bounds are fixed here to the intrinsic size.
        warning = context.getResources().getDrawable(R.drawable.error);
        warning.setBounds(0, 0, warning.getIntrinsicWidth(), warning.getIntrinsicHeight());
        ll_apellidos=(LinearLayout) rootView.findViewById(R.id.ll_apellidos);
        ll_dni=(LinearLayout) rootView.findViewById(R.id.ll_dni);
        tv_etiq_datos_personales = (TextView) rootView.findViewById(R.id.tv_etiq_datos_personales);
        tv_text_datos_personales = (TextView) rootView.findViewById(R.id.tv_text_datos_personales);
        tv_etiq_nombre=(TextView) rootView.findViewById(R.id.tv_etiq_nombre);
        tv_etiq_email=(TextView) rootView.findViewById(R.id.tv_etiq_email);
        tv_etiq_telefono=(TextView) rootView.findViewById(R.id.tv_etiq_telefono);
        tv_etiq_apellidos=(TextView) rootView.findViewById(R.id.tv_etiq_apellidos);
        tv_etiq_dni=(TextView) rootView.findViewById(R.id.tv_etiq_dni);
        tv_etiq_datos_personales.setTypeface(MyApplication.font_regular);
        tv_etiq_nombre.setTypeface(MyApplication.font_regular);
        tv_etiq_email.setTypeface(MyApplication.font_regular);
        tv_etiq_telefono.setTypeface(MyApplication.font_regular);
        tv_etiq_apellidos.setTypeface(MyApplication.font_regular);
        tv_etiq_dni.setTypeface(MyApplication.font_regular);
        tv_text_datos_personales.setTypeface(MyApplication.font_light);

        et_nombre = (EditText) rootView.findViewById(R.id.et_nombre);
        et_email = (EditText) rootView.findViewById(R.id.et_email);
        et_telefono = (EditText) rootView.findViewById(R.id.et_telefono);
        et_apellidos = (EditText) rootView.findViewById(R.id.et_apellidos);
        et_dni = (EditText) rootView.findViewById(R.id.et_dni);
        // Uses the same file and keys that attempData writes. A missing key yields an empty
        // string, so the fields start blank on first use.
        SharedPreferences preferences = activity.getSharedPreferences("preferences_suggestions", Context.MODE_PRIVATE);
        String pref_nombre = preferences.getString("preferences_user_name", "");
        String pref_mail = preferences.getString("preferences_user_email", "");
        String pref_telefono = preferences.getString("preferences_user_phone", "");
        String pref_dni = preferences.getString("preferences_user_dni", "");
        String pref_apellidos = preferences.getString("preferences_user_surname", "");

        et_nombre.setText(pref_nombre);
        et_email.setText(pref_mail);
        et_telefono.setText(pref_telefono);
        et_apellidos.setText(pref_apellidos);
        et_dni.setText(pref_dni);

        et_nombre.setTypeface(MyApplication.font_light);
        et_nombre.setError(null);
        // The same listener pattern repeats for every field. It submits when the action id equals
        // the field's own view id or is IME_NULL (hardware Enter), and returns true to consume it.
        // Any other IME action returns false, so the default behaviour, such as moving to the next
        // field, still happens.
        et_nombre.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.et_nombre || id == EditorInfo.IME_NULL) {
                    attempData();
                    return true;
                }
                return false;
            }
        });
        et_email.setTypeface(MyApplication.font_light);
        et_email.setError(null);
        et_email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.et_email || id == EditorInfo.IME_NULL) {
                    attempData();
                    return true;
                }
                return false;
            }
        });
        et_telefono.setTypeface(MyApplication.font_light);
        et_telefono.setError(null);
        et_telefono.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.et_telefono || id == EditorInfo.IME_NULL) {
                    attempData();
                    return true;
                }
                return false;
            }
        });

        et_apellidos.setTypeface(MyApplication.font_light);
        et_apellidos.setError(null);
        et_apellidos.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.et_apellidos || id == EditorInfo.IME_NULL) {
                    attempData();
                    return true;
                }
                return false;
            }
        });

        et_dni.setTypeface(MyApplication.font_light);
        et_dni.setError(null);
        et_dni.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.et_dni || id == EditorInfo.IME_NULL) {
                    attempData();
                    return true;
                }
                return false;
            }
        });


        btn_next = (Button) rootView.findViewById(R.id.btn_next);
        btn_previous= (Button) rootView.findViewById(R.id.btn_previous);
        btn_next.setTypeface(MyApplication.font_light);
        btn_previous.setTypeface(MyApplication.font_light);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attempData();
            }
        });
        btn_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swiping is disabled on the pager, so this button and the forward step in
                // attempData are the only ways to change pages from here.
                int current_step = SuggestionsFragment.pager.getCurrentItem();
                SuggestionsFragment.pager.setCurrentItem(current_step - 1);
            }
        });

        //Diferentes vistas y obligatoriedades de alguno de los campos
        Setting setting_name_required = MyApplication.db.getSettingByKeyName("SuggestionNameRequired");
        Setting setting_email_required=MyApplication.db.getSettingByKeyName("SuggestionEmailRequired");
        Setting setting_phone_required=MyApplication.db.getSettingByKeyName("SuggestionPhoneRequired");
        Setting setting_surnames_required=MyApplication.db.getSettingByKeyName("SuggestionSurnamesRequired");
        Setting setting_dni_required=MyApplication.db.getSettingByKeyName("SuggestionDNIRequired");
        Setting setting_dni_visible=MyApplication.db.getSettingByKeyName("SuggestionDNIVisible");
        Setting setting_surnames_visible=MyApplication.db.getSettingByKeyName("SuggestionSurnamesVisible");
        // Each flag follows the same rule. When the setting row exists, only the exact value "1"
        // means true, so "true" or "yes" count as false. When the row is absent, the MyApplication
        // default applies.
        nameRequired = (setting_name_required!=null?(setting_name_required.value.equals("1")):
                MyApplication.SETTING_SUGGESTIONS_NAME_REQUIRED_DEFAULT);
        mailRequired = (setting_email_required!=null?(setting_email_required.value.equals("1")):
                MyApplication.SETTING_SUGGESTIONS_EMAIL_REQUIRED_DEFAULT);
        phoneRequired = (setting_phone_required!=null?(setting_phone_required.value.equals("1")):
                MyApplication.SETTING_SUGGESTIONS_PHONE_REQUIRED_DEFAULT);
        surnamesRequired = (setting_surnames_required!=null?(setting_surnames_required.value.equals("1")):
                MyApplication.SETTING_SUGGESTIONS_SURNAMES_REQUIRED_DEFAULT);
        dniRequired = (setting_dni_required!=null?(setting_dni_required.value.equals("1")):
                MyApplication.SETTING_SUGGESTIONS_DNI_REQUIRED_DEFAULT);
        dniVisible = (setting_dni_visible!=null?(setting_dni_visible.value.equals("1")):
                MyApplication.SETTING_SUGGESTIONS_DNI_VISIBLE_DEFAULT);
        surnamesVisible = (setting_surnames_visible!=null?(setting_surnames_visible.value.equals("1")):
                MyApplication.SETTING_SUGGESTIONS_SURNAMES_VISIBLE_DEFAULT);

        // Required fields keep their layout label. Optional fields get the optional suffix
        // appended, for example "Name" plus " " plus the optional text.
        if (!nameRequired) {
            tv_etiq_nombre.setText(context.getString(R.string.etiq_nombre) + " " + context.getString(R.string.etiq_optional));
        }
        if (!mailRequired) {
            tv_etiq_email.setText(context.getString(R.string.etiq_email) + " " + context.getString(R.string.etiq_optional));
        }
        if (!phoneRequired) {
            tv_etiq_telefono.setText(context.getString(R.string.etiq_telefono) + " " + context.getString(R.string.etiq_optional));
        }
        if (!surnamesRequired) {
            tv_etiq_apellidos.setText(context.getString(R.string.etiq_surnames) + " " + context.getString(R.string.etiq_optional));
        }
        if (!dniRequired) {
            tv_etiq_dni.setText(context.getString(R.string.etiq_dni) + " " + context.getString(R.string.etiq_optional));
        }
        // Hiding a row only removes it from view. The EditText keeps its prefilled text, which
        // attempData still reads, stores and saves.
        if(!dniVisible){
            ll_dni.setVisibility(View.GONE);
        }
        if(!surnamesVisible){
            ll_apellidos.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the old errors, then checks the fields in a fixed order: name, surnames, DNI, email,
     * phone. Each failure overwrites focusView, so the last failing field gets focus. For example,
     * if both name and phone fail, both show errors but phone is focused.
     */
    private void attempData() {
        String nombre = et_nombre.getText().toString();
        String mail = et_email.getText().toString();
        String telefono = et_telefono.getText().toString();
        String dni = et_dni.getText().toString();
        String apellidos= et_apellidos.getText().toString();

        et_nombre.setError(null);
        et_email.setError(null);
        et_telefono.setError(null);
        et_dni.setError(null);
        et_apellidos.setError(null);

        View focusView = null;
        boolean cancel = false;

        // Check for a valid name
        if(nameRequired) {
            // A required text field fails when it is empty or contains only spaces. For example, "
            // " is non-empty but isDataValid returns false, and "" reaches the second branch. Both
            // cases show the same error. Optional fields are not checked at all.
            if (!TextUtils.isEmpty(nombre) && !isDataValid(nombre)) {
                et_nombre.setError(getString(R.string.error_nombre), warning);
                focusView = et_nombre;
                cancel = true;
            } else if (TextUtils.isEmpty(nombre)) {
                et_nombre.setError(getString(R.string.error_nombre), warning);
                focusView = et_nombre;
                cancel = true;
            }
        }
        // Check for a valid surnames.
        if (surnamesRequired) {
            if (!TextUtils.isEmpty(apellidos) && !isDataValid(apellidos)) {
                et_apellidos.setError(getString(R.string.error_apellidos), warning);
                focusView = et_apellidos;
                cancel = true;
            } else if (TextUtils.isEmpty(apellidos)) {
                et_apellidos.setError(getString(R.string.error_apellidos), warning);
                focusView = et_apellidos;
                cancel = true;
            }
        }
        // Check for a valid DNI.
        if (dniRequired) {
            if (!TextUtils.isEmpty(dni) && !isDataValid(dni)) {
                et_dni.setError(getString(R.string.error_dni), warning);
                focusView = et_dni;
                cancel = true;
            } else if (TextUtils.isEmpty(dni)) {
                et_dni.setError(getString(R.string.error_dni), warning);
                focusView = et_dni;
                cancel = true;
            }
        }


        // Check for a valid mail address
        if (!TextUtils.isEmpty(mail) && !Methods.isValidEmail(mail) || (mailRequired && !Methods.isValidEmail(mail))) {
            et_email.setError(getString(R.string.error_email_telefono), warning);
            focusView = et_email;
            cancel = true;
        }
        // Check for a valid phone
        if (!TextUtils.isEmpty(telefono) && !Methods.isValidPhone(telefono) || (phoneRequired && !Methods.isValidPhone(telefono))) {
            et_telefono.setError(getString(R.string.error_telefono), warning);
            focusView = et_telefono;
            cancel = true;
        }
        // cancel is set only together with focusView, so focusView is non-null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // Writes into the static suggestion shared by the wizard steps.
            // SuggestionsFragment.onCreate replaces that object, so values written before the host
            // is recreated are lost.
            SuggestionsFragment.suggestion.name_user = nombre;
            SuggestionsFragment.suggestion.email_user = mail;
            SuggestionsFragment.suggestion.phone_user = telefono;
            SuggestionsFragment.suggestion.dni_user = dni;
            SuggestionsFragment.suggestion.surnames_user = apellidos;

            SharedPreferences preferences = activity.getSharedPreferences("preferences_suggestions", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Only non-empty values are saved. Clearing a field therefore leaves the older stored
            // value, which prefills the field again next time.
            if (!nombre.equalsIgnoreCase("")) {
                editor.putString("preferences_user_name", nombre);
            }
            if (!mail.equalsIgnoreCase("")) {
                editor.putString("preferences_user_email", mail);
            }
            if (!telefono.equalsIgnoreCase("")) {
                editor.putString("preferences_user_phone", telefono);
            }
            if (!dni.equalsIgnoreCase("")) {
                editor.putString("preferences_user_dni", dni);
            }
            if (!apellidos.equalsIgnoreCase("")) {
                editor.putString("preferences_user_surname", apellidos);
            }
            // apply() writes to disk asynchronously; the in-memory preferences are updated at
            // once.
            editor.apply();

            int current_step = SuggestionsFragment.pager.getCurrentItem();
            // Advances the pager first, then refreshes step four's summary from the suggestion
            // just filled in. SuggestionsFragment keeps every page alive with an offscreen limit
            // of 4.
            SuggestionsFragment.pager.setCurrentItem(current_step + 1);

            StepFourSuggestionFragment.loadData();
        }
    }


    /**
     * Removes only space characters, not tabs or newlines, before testing for emptiness. For
     * example, "a b" becomes "ab" and is valid, while "  " becomes "" and is invalid.
     */
    private boolean isDataValid(String name) {
        if ((name.replace(" ", "")).equalsIgnoreCase("")) {
            return false;
        } else {
            return true;
        }
    }
}
