/*
 * Drives the first page of a multi-page suggestion form. The user either taps a point on a map or
 * types a street and a municipality, and may choose between two suggestion types. Every result is
 * written into the static SuggestionsFragment.suggestion object, which the other steps share.
 * onResume binds views, settings and listeners through loadElements and then requests the map
 * asynchronously. onMapReady connects map taps to a background reverse-geocoding task that fills
 * both text fields and drops a marker. attempData checks the fields against the database settings
 * and, when they pass, moves the shared pager forward one page.
 */
package com.norrato.smartappcity.suggestions.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.models.Setting;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.general.views.WorkaroundMapFragment;

import java.util.List;
import java.util.Locale;

/**
 * Implements OnMapReadyCallback so that getMapAsync(this) in onResume hands the finished map to
 * onMapReady.
 */
public class StepOneSuggestionFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Application context, used for strings, the geocoder and the map style; the activity is kept
     * separately because dialogs need an activity window.
     */
    private Context context;
    private AppCompatActivity activity;

    private View rootView;

    private EditText et_address;
    private EditText et_city;
    private TextView tv_etiq_calle, tv_etiq_municipio, tv_etiq_localizacion, tv_text_localizacion, tv_etiq_tipo,
            tv_text_tipo;

    private ScrollView sv_suggestion;

    /**
     * Error icon shown beside a field that fails validation; loadElements sets its bounds once so
     * setError can draw it.
     */
    private Drawable warning;

    public Button btn_next;

    /**
     * Whether street and municipality must be filled in; read from settings in loadElements and
     * enforced by attempData.
     */
    private boolean addressRequired, cityRequired;

    // Google Map
    Geocoder geoCoder;
    /**
     * Recreated on each map tap and given the new marker's position in GetLocationClick.
     */
    LatLngBounds.Builder builder;
    /**
     * Set by onMapReady and cleared in onPause, so a geocoding result that arrives after a pause
     * skips adding the marker.
     */
    GoogleMap googleMap;
    SupportMapFragment mMap;

    /**
     * Last tapped coordinates as strings; GetLocationClick parses them back to place its marker.
     */
    String latitude, longitude;

    private TabLayout tl_suggestion_type;
    private CardView cv_suggestion_type;

    public StepOneSuggestionFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this.getActivity().getApplicationContext();
        activity = (AppCompatActivity) this.getActivity();

        // Uses the device's default locale, so returned addresses and locality names follow the
        // device language.
        geoCoder = new Geocoder(context, Locale.getDefault());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_suggestion_step_1, container, false);
        getArguments();

        rootView = view;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Views, settings and listeners are bound on every resume rather than in onCreateView, so
        // the required-field and type settings are read again each time the page comes back.
        loadElements();

        // The map is nested in this fragment's layout, so it is looked up through the child
        // fragment manager, not the activity's.
        mMap = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mMap.getMapAsync(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Dropping both map references stops a late GetLocationClick result from drawing on a map
        // that is no longer shown.
        mMap = null;
        googleMap = null;
    }

    private void loadElements() {
        // Load the drawable that will be used by the error requirements
        warning = getResources().getDrawable(R.drawable.error);
        // setError with a drawable only draws an icon that already has bounds, so the intrinsic
        // size is applied here first.
        warning.setBounds(0, 0, warning.getIntrinsicWidth(), warning.getIntrinsicHeight());

        sv_suggestion = (ScrollView) rootView.findViewById(R.id.sv_suggestion);

        tl_suggestion_type = (TabLayout) rootView.findViewById(R.id.tl_suggestion_type);

        cv_suggestion_type = (CardView) rootView.findViewById(R.id.cv_suggestion_type);

        WorkaroundMapFragment mapFragment = (WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // While a finger is on the map, the scroll view is told not to intercept touches, so drags
        // pan the map instead of scrolling the form.
        mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                sv_suggestion.requestDisallowInterceptTouchEvent(true);
            }
        });

        tv_etiq_localizacion = (TextView) rootView.findViewById(R.id.tv_etiq_localizacion);
        tv_text_localizacion = (TextView) rootView.findViewById(R.id.tv_text_localizacion);
        tv_etiq_calle = (TextView) rootView.findViewById(R.id.tv_etiq_calle);
        tv_etiq_municipio = (TextView) rootView.findViewById(R.id.tv_etiq_municipio);
        tv_etiq_tipo = (TextView) rootView.findViewById(R.id.tv_etiq_tipo);
        tv_text_tipo = (TextView) rootView.findViewById(R.id.tv_text_tipo);

        // Get all the elements from the fragment
        et_address = (EditText) rootView.findViewById(R.id.et_address);
        et_address.setError(null);
        et_address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Either the matching action id or IME_NULL (a hardware Enter key) submits the
                // form through attempData; any other action falls through to default handling.
                if ((id == R.id.et_address) || (id == EditorInfo.IME_NULL)) {
                    attempData();
                    return true;
                }
                return false;
            }
        });

        et_city = (EditText) rootView.findViewById(R.id.et_city);
        et_city.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if ((id == R.id.et_city) || (id == EditorInfo.IME_NULL)) {
                    attempData();
                    return true;
                }
                return false;
            }
        });

        btn_next = (Button) rootView.findViewById(R.id.btn_next);

        // Set the text font of the current fonts
        tv_etiq_localizacion.setTypeface(MyApplication.font_regular);
        tv_text_localizacion.setTypeface(MyApplication.font_light);
        tv_etiq_calle.setTypeface(MyApplication.font_regular);
        tv_etiq_municipio.setTypeface(MyApplication.font_regular);
        tv_etiq_tipo.setTypeface(MyApplication.font_regular);
        tv_text_tipo.setTypeface(MyApplication.font_light);
        et_address.setTypeface(MyApplication.font_light);
        et_city.setTypeface(MyApplication.font_light);

        btn_next.setTypeface(MyApplication.font_light);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attempData();
            }
        });

        // Gets the settings to know which suggestion types are allowed
        int settingIncidents;
        // A stored value that is not numeric makes parseInt throw NumberFormatException; a missing
        // setting falls back to the application default.
        Setting setting = MyApplication.db.getSettingByKeyName("SuggestionsIncidentsType");
        if (setting != null)
            settingIncidents = Integer.parseInt(setting.value);
        else
            settingIncidents = MyApplication.SETTING_SUGGESTIONS_OR_INCIDENT_DEFAULT;

        // 1 and 2 fix the type and hide the selector, 3 lets the user choose
        if(SuggestionsFragment.suggestion != null)
        {
            // For example, a setting of 2 forces type 2 and hides the selector, while 3 turns an
            // unset type (-1) into 1 and shows the selector. Any other value leaves both the type
            // and the selector untouched.
            switch(settingIncidents)
            {
                case 1:
                    SuggestionsFragment.suggestion.type = 1;
                    cv_suggestion_type.setVisibility(View.GONE);
                    break;

                case 2:
                    SuggestionsFragment.suggestion.type = 2;
                    cv_suggestion_type.setVisibility(View.GONE);
                    break;

                case 3:
                    if(SuggestionsFragment.suggestion != null && SuggestionsFragment.suggestion.type == -1)
                        SuggestionsFragment.suggestion.type = 1;
                    cv_suggestion_type.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // Gets the settings to know if the address is required or not
        Setting settingAddress = MyApplication.db.getSettingByKeyName("SuggestionAddressRequired");
        Setting settingCity = MyApplication.db.getSettingByKeyName("SuggestionCityRequired");

        // Only the exact string "1" makes a field required; any other stored value, such as
        // "true", leaves it optional.
        if (settingAddress != null)
            addressRequired = settingAddress.value.equals("1");
        else
            addressRequired = MyApplication.SETTING_SUGGESTIONS_ADDRESS_REQUIRED_DEFAULT;

        if (settingCity != null)
            cityRequired = settingCity.value.equals("1");
        else
            cityRequired = MyApplication.SETTING_SUGGESTIONS_CITY_REQUIRED_DEFAULT;

        // If the address is not required show that to the user
        if (!addressRequired)
            tv_etiq_calle.setText(context.getString(R.string.etiq_calle) + " " + context.getString
                    (R.string.etiq_optional));

        // If the city is not required show that to the user
        if (!cityRequired)
            tv_etiq_municipio.setText(context.getString(R.string.etiq_municipio) + " " + context
                    .getString(R.string.etiq_optional));

        // Change typeface to the tabs
        changeTabsTypeface();

        // If the user has a type selected then select that tab
        if (SuggestionsFragment.suggestion != null && SuggestionsFragment.suggestion.type != -1)
        {
            // Maps type 1 to tab 0 and type 2 to tab 1. Selecting happens before the listener
            // below is attached, so restoring the tab does not trigger that listener.
            if(SuggestionsFragment.suggestion.type == 1)
            {
                TabLayout.Tab tab = tl_suggestion_type.getTabAt(0);
                if(tab != null)
                    tab.select();
            }
            else if(SuggestionsFragment.suggestion.type == 2)
            {
                TabLayout.Tab tab = tl_suggestion_type.getTabAt(1);
                if(tab != null)
                    tab.select();
            }
        }

        // Writes the chosen tab back into the shared suggestion using the same mapping, tab 0 to
        // type 1 and tab 1 to type 2.
        tl_suggestion_type.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        SuggestionsFragment.suggestion.type = 1;
                        break;

                    case 1:
                        SuggestionsFragment.suggestion.type = 2;
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Only plain spaces are stripped before the emptiness check, so "   " is invalid and " Main St
     * " is valid; tabs or newlines alone would count as content.
     */
    private boolean isAddressValid(String address) {
        boolean valid = true;

        address = address.replace(" ", "");
        if (address.equalsIgnoreCase(""))
            valid = false;

        return valid;
    }

    /**
     * Same rule as isAddressValid, applied to the municipality.
     */
    private boolean isCityValid(String city) {
        boolean valid = true;

        city = city.replace(" ", "");
        if (city.equalsIgnoreCase(""))
            valid = false;

        return valid;
    }

    /**
     * Reads both fields, clears old errors, then marks each required field that is empty or only
     * spaces. It either focuses the failing field or saves the values and advances the pager.
     */
    private void attempData() {
        String address = et_address.getText().toString();
        String city = et_city.getText().toString();

        boolean cancel = false;
        View focusView = null;

        et_address.setError(null);
        et_city.setError(null);

        // Both branches set the same error, so together they flag an empty string as well as one
        // made only of spaces.
        if (addressRequired) {
            if (!TextUtils.isEmpty(address) && !isAddressValid(address)) {
                et_address.setError(getString(R.string.error_calle), warning);
                focusView = et_address;
                cancel = true;
            } else if (TextUtils.isEmpty(address)) {
                et_address.setError(getString(R.string.error_calle), warning);
                focusView = et_address;
                cancel = true;
            }
        }

        // Runs after the address check, so when both fields fail, focusView ends up on the city
        // field.
        if (cityRequired) {
            if (!TextUtils.isEmpty(city) && !isCityValid(city)) {
                et_city.setError(getString(R.string.error_municipio), warning);
                focusView = et_city;
                cancel = true;
            } else if (TextUtils.isEmpty(city)) {
                et_city.setError(getString(R.string.error_municipio), warning);
                focusView = et_city;
                cancel = true;
            }
        }

        if (cancel)
            focusView.requestFocus();
        else {
            // Values are stored exactly as typed, surrounding spaces included; an optional field
            // may be saved as an empty string.
            SuggestionsFragment.suggestion.address = address;
            SuggestionsFragment.suggestion.city = city;

            // Advances the shared pager one page from wherever it currently is, then has
            // StepFourSuggestionFragment reload its static data so that later summary reflects the
            // new values.
            SuggestionsFragment.pager.setCurrentItem(SuggestionsFragment.pager.getCurrentItem()+1);
            StepFourSuggestionFragment.loadData();
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;

        // setMyLocationEnabled throws SecurityException without location permission; catching it
        // lets the map load without the my-location layer.
        try {
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // Zooms to street level (16) on the last known device position, or to a wider city view
        // (12) on the default city coordinates.
        if (MyApplication.mLastLocation != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(MyApplication.mLastLocation.getLatitude(),
                            MyApplication.mLastLocation.getLongitude()), 16.0f));
        } else {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(MyApplication.LAT_CITY_DEFAULT, MyApplication.LNG_CITY_DEFAULT),
                    12.0f));
        }

        try {
            // setMapStyle returns false when the style JSON cannot be parsed, and
            // loadRawResourceStyle throws NotFoundException when the raw resource is absent; both
            // cases only log.
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle (
                            context, R.raw.styles_map));

            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }

        this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {

                // Clearing first keeps at most one tapped marker on the map at a time.
                googleMap.clear();

                builder = new LatLngBounds.Builder();

                // String concatenation yields the Double.toString form, for example 40.4168
                // becomes "40.4168".
                latitude = point.latitude + "";
                longitude = point.longitude + "";

                // SetPoint values
                SuggestionsFragment.suggestion.latitude = latitude;
                SuggestionsFragment.suggestion.longitude = longitude;

                // On Honeycomb and later the task uses the thread pool, so geocoding lookups from
                // quick successive taps can run concurrently instead of waiting in the serial
                // default queue.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    GetLocationClick task = new GetLocationClick(activity, point);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    GetLocationClick task = new GetLocationClick(activity, point);
                    task.execute();
                }
            }
        });
    }

    /**
     * Inner class, so it reads the fragment's geocoder, coordinate strings, fields and map
     * directly. It shows a progress dialog on the UI thread, geocodes in the background, then
     * fills the form or reports failure.
     */
    class GetLocationClick extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;
        LatLng latLng;
        boolean hasPosition = false;
        String municipio = "";
        String direccion = "";

        /**
         * The ProgressDialog is built on the activity because it needs an activity window to show.
         */
        public GetLocationClick(Activity activity, LatLng latLng) {
            this.latLng = latLng;
            this.pd = new ProgressDialog(activity);
            this.pd.setMessage(context.getString(R.string.retrieving_position));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The first lookup asks for at most one result and keeps only its locality.
                List<Address> location = geoCoder.getFromLocation(latLng.latitude, latLng.longitude,
                        1);
                Address address = location.get(0);
                municipio = address.getLocality();

                // The second lookup asks for up to five results but uses only the first one's
                // first address line.
                location = geoCoder.getFromLocation(latLng.latitude, latLng.longitude, 5);
                address = location.get(0);

                direccion = address.getAddressLine(0);

                hasPosition = true;
            } catch (Exception e) {
                e.printStackTrace();
                hasPosition = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed before either branch runs, so it never stays up after the
            // task completes.
            if (this.pd != null)
                if (this.pd.isShowing())
                    this.pd.dismiss();

            if(hasPosition) {
                try {
                    // The point is rebuilt from the fragment's latitude and longitude strings
                    // rather than from this task's own latLng.
                    LatLng newPoint = new LatLng(Double.parseDouble(latitude),
                            Double.parseDouble(longitude));

                    BitmapDescriptor bitmapMarker = BitmapDescriptorFactory
                            .fromResource(R.drawable.location_map_red);

                    MarkerOptions options = new MarkerOptions().position(newPoint)
                            .icon(bitmapMarker);

                    // The fields are filled even when the map has been released; a null locality
                    // or address line shows as empty text.
                    et_address.setText(direccion);
                    et_city.setText(municipio);

                    // Skips the marker and camera move if onPause has nulled the map in the
                    // meantime.
                    if (googleMap != null) {
                        Marker marker = googleMap.addMarker(options);

                        builder.include(marker.getPosition());

                        builder.build();

                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(newPoint, 16.0f));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Shown only when geocoding failed; the tapped coordinates stay stored in the
                // suggestion.
                loadDialogNoPosition();
            }
        }
    }

    /**
     * Reuses a generic dialog layout as a single-button notice: the cancel button is hidden and
     * accept only dismisses.
     */
    private void loadDialogNoPosition() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_download_file);

        Methods.styleHeaderDialog(context, dialog);

        Button btn_cancelar = (Button) dialog.findViewById(R.id.btn_cancelar);
        Button btn_aceptar = (Button) dialog.findViewById(R.id.btn_aceptar);

        TextView tv_mensaje_publica = (TextView) dialog.findViewById(R.id.tv_mensaje_publica);
        tv_mensaje_publica.setText(context.getResources().getText(R.string.no_position));
        tv_mensaje_publica.setTypeface(MyApplication.font_light);

        btn_cancelar.setTypeface(MyApplication.font_regular);
        btn_aceptar.setTypeface(MyApplication.font_regular);

        // INVISIBLE rather than GONE keeps the button's space, so the layout of the accept button
        // does not shift.
        btn_cancelar.setVisibility(View.INVISIBLE);

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Applies the regular font to each text label inside the tabs by walking the TabLayout's view
     * tree.
     */
    private void changeTabsTypeface() {
        if (tl_suggestion_type != null) {
            if (tl_suggestion_type.getTabCount() > 0) {
                // Relies on the TabLayout's first child being the strip that holds one ViewGroup
                // per tab, each of which contains the tab's TextView.
                ViewGroup vg = (ViewGroup) tl_suggestion_type.getChildAt(0);
                int tabsCount = vg.getChildCount();
                for (int j = 0; j < tabsCount; j++) {
                    ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                    int tabChildsCount = vgTab.getChildCount();
                    for (int i = 0; i < tabChildsCount; i++) {
                        View tabViewChild = vgTab.getChildAt(i);
                        if (tabViewChild instanceof TextView) {
                            ((TextView) tabViewChild).setTypeface(MyApplication.font_regular);
                        }
                    }
                }
            }
        }
    }
}
