/*
 * Shows one traffic camera: its number and address from the local database, a marker at its
 * coordinates on an embedded map, and the latest camera image with its update time from a
 * "get_traffic_cam" request. onCreateView reads id_cam from the arguments and requests the map;
 * onMapReady later places the marker on its own. Each onResume calls loadElements, which binds the
 * views and calls onRefresh, which goes through downloadImage to getTrafficCamData. The raw
 * response comes back in onTaskFinished(String, String), is parsed, and is passed to
 * onTaskFinished(String, Bitmap), which updates the screen. onCreate must run first because it
 * points mListener, mTaskListener and onRefreshListener at this same instance, and every callback
 * is routed through them.
 */
package com.norrato.smartappcity.traffic_cams.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.traffic_cams.listeners.TrafficCamsListener;
import com.norrato.smartappcity.traffic_cams.models.TrafficCam;

import java.io.File;

import org.json.JSONObject;

public class DetailTrafficCamFragment extends Fragment implements OnMapReadyCallback, TrafficCamsListener, SwipeRefreshLayout.OnRefreshListener, OnAsyncTaskListener {

    Bundle bundle;
    View rootView;
    Context context;
    MyApplication app;
    String uri, path;
    File file_image;
    private AppCompatActivity activity;
    Button btn_reintentar;

    ProgressBar pb_loading;

    TextView tv_num_cam, tv_address, tv_etiq_situacion, tv_date_update;
    ImageView iv_traffic_cam;

    SwipeRefreshLayout swipe_refresh;
    OnAsyncTaskListener mTaskListener;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;

    // Id de la camara que le viene
    String id_cam;

    // Mapa
    SupportMapFragment mMap;

    GoogleMap googleMap;
    String lat, lng;
    LatLngBounds.Builder builder;

    TrafficCamsListener mListener;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // The application context is used for resources, strings, the map style and bitmap
        // decoding, while activity is kept for the banner and the snackbar.
        context = getActivity().getApplicationContext();
        activity = (AppCompatActivity) getActivity();
        // The cast assumes the application object is a MyApplication; anything else throws
        // ClassCastException here.
        app = (MyApplication) activity.getApplicationContext();
        // These three references all point back to this fragment, so the request callback, the
        // result callback and the refresh gesture are all handled by methods of this class.
        mListener = this;
        mTaskListener = this;
        onRefreshListener = this;
    }

    /**
     * Turns a zero-based pager position into a one-based camera id string, e.g. position 0 gives
     * "1" and position 4 gives "5"; PagerTrafficCamFragment subtracts the same 1 to get back a
     * page index.
     */
    public static DetailTrafficCamFragment newInstance(int position) {

        DetailTrafficCamFragment myFragment = new DetailTrafficCamFragment();
        Bundle args = new Bundle();
        position += 1;
        args.putString("id_cam", position + "");

        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_detail_traffic_cam, container, false);

        // Obtenemos los datos recibidos
        bundle = this.getArguments();

        // Comprobamos que los datos no lleguen vacios
        if (bundle != null) {
            // Without arguments id_cam stays null, and with arguments but no "id_cam" key it
            // becomes the empty string.
            id_cam = bundle.getString("id_cam", "");
        }

        app.loadBanner(activity, id_cam, MyApplication.application_menu_entry_selected, false);

        this.rootView = rootView;

        // The layout must hold a SupportMapFragment with id R.id.map, looked up through the child
        // fragment manager because it is nested inside this fragment.
        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));

        // onMapReady runs later, independently of the image download started from onResume, so the
        // marker and the image can appear in either order.
        mMap.getMapAsync(DetailTrafficCamFragment.this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A statistics event is sent on every resume, with the camera id as item_id.
        Bundle params = new Bundle();
        params.putString("item_id", id_cam);
        Methods.sendStatistics("Camara", params);
        // Runs on each resume, so views are rebound and a new image request starts every time the
        // fragment comes back to the front.
        loadElements();
    }

    private void loadElements() {

        // Obtenemos elementos de la vista
        btn_reintentar = (Button) rootView.findViewById(R.id.btn_reintentar);
        pb_loading = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        // Tints the indeterminate spinner with the city colour; the spinner stays visible until a
        // result arrives.
        pb_loading.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryCity), android.graphics.PorterDuff.Mode.SRC_ATOP);
        pb_loading.setVisibility(View.VISIBLE);
        iv_traffic_cam = (ImageView) rootView.findViewById(R.id.iv_traffic_cam);
        tv_num_cam = (TextView) rootView.findViewById(R.id.tv_num_cam);
        tv_num_cam.setTypeface(MyApplication.font_num_regular);
        tv_etiq_situacion = (TextView) rootView.findViewById(R.id.tv_etiq_situacion);
        tv_etiq_situacion.setTypeface(MyApplication.font_regular);
        tv_address = (TextView) rootView.findViewById(R.id.tv_address);
        tv_address.setTypeface(MyApplication.font_num_light);
        tv_date_update = (TextView) rootView.findViewById(R.id.tv_date_update);
        tv_date_update.setTypeface(MyApplication.font_num_light_italic);
        btn_reintentar.setTypeface(MyApplication.font_light);

        // The retry button runs the same path as a pull-to-refresh, filling the text from the
        // database and sending a new request.
        btn_reintentar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadImage();
            }
        });

        // Obtenemos el swipe_refresh de la vista
        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);

        // Ponemos los listener del swipe_refresh
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // Una simulación de onRefresh() para que empiece cargando
        swipe_refresh.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI queue, so the indicator is switched on after this method
                // returns, while the request below has already started.
                swipe_refresh.setRefreshing(true);
            }
        });
        // Calling setRefreshing(true) from code does not notify the refresh listener, so onRefresh
        // is called directly to start the first load.
        onRefreshListener.onRefresh();
    }

    private void downloadImage() {
        // Number and address are filled at once from the local database; the image and date only
        // arrive later through onTaskFinished.
        TrafficCam trafficCam = MyApplication.db.getTrafficCamById(id_cam);
        tv_num_cam.setText(id_cam);
        tv_address.setText(trafficCam.address);

        getTrafficCamData(id_cam);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * ******************************************************************************************************************************************+
     * * FUNCIONES DEL MAPA
     *
     * @param googleMap
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored so that loadTrafficCam can add the marker and move the camera.
        this.googleMap = googleMap;

        // Habilitamos la capa del mapa
        try {
            // Throws SecurityException when location permission is missing; it is caught so the
            // map still loads without the own-location layer.
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }

        try {
            // Aplicamos nuestro estilo al mapa
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.styles_map));

            if (!success) {
                Log.e("MapsActivityRaw", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Log.e("MapsActivityRaw", "Can't find style.", e);
        }

        // Mostramos la camara en el mapa
        loadTrafficCam();
    }

    /**
     * Last step of a load: the old image is cleared, the refresh indicator is stopped and the date
     * text is set in every case, while the image, spinner and retry button change only when
     * activity is not null.
     */
    @Override
    public void onTaskFinished(String lastUpdate, Bitmap bitmap) {
        iv_traffic_cam.setImageBitmap(null);
        swipe_refresh.setRefreshing(false);
        tv_date_update.setText(lastUpdate);
        if (activity != null) {
            if (bitmap != null) {
                iv_traffic_cam.setImageBitmap(bitmap);
                pb_loading.setVisibility(View.GONE);
                btn_reintentar.setVisibility(View.GONE);
            } else {
                // A null bitmap means the request, the parsing or the date check failed, so an
                // error snackbar is shown and the retry button is revealed.
                Methods.showSnackInfo(activity, activity.getString(R.string.an_error_has_ocurred));
                btn_reintentar.setVisibility(View.VISIBLE);
                iv_traffic_cam.setImageDrawable(null);
                pb_loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Places a marker for the camera and zooms to it, reading the coordinates from the same
     * database row used by downloadImage.
     */
    private void loadTrafficCam() {

        TrafficCam trafficCam = MyApplication.db.getTrafficCamById(id_cam);

        if (trafficCam != null) {
            builder = LatLngBounds.builder();

            lat = trafficCam.latitude;
            lng = trafficCam.longitude;

            // Coordinates are stored as strings, and the marker is skipped when either one is
            // empty.
            if (!lat.equalsIgnoreCase("") && !lng.equalsIgnoreCase("")) {
                LatLng location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));

                BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.location_map_black);

                MarkerOptions bar_opt = new MarkerOptions()
                        .position(location)
                        .icon(icon);

                Marker marcador = this.googleMap.addMarker(bar_opt);

                // Centres on the camera at zoom level 14 with an animated move.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 14));

                builder.include(marcador.getPosition());
            }
        }
    }

    /**
     * ******************************************************************************************************************************************+
     * * FUNCIONES SendRequest
     */

    @Override
    public void onRefresh() {
        // Both the pull gesture and loadElements start a load through here.
        downloadImage();
    }

    @Override
    public void clickTrafficCam(String id_cam) {

    }

    /**
     * Receives the raw response of the "get_traffic_cam" request. The image and date are only
     * shown when success is true and result is present; otherwise the error state is shown.
     */
    @Override
    public void onTaskFinished(String response, String descargados) {

        if (response != null && !response.equalsIgnoreCase("")) {
            try {
                JSONObject jObj = new JSONObject(response);
                // A missing or null "success" counts as false and falls through to the error call
                // at the end.
                boolean success = jObj.has("success") && !jObj.isNull("success") ? jObj.getBoolean("success") : false;

                if (success) {
                    JSONObject jsonResult = jObj.has("result") && !jObj.isNull("result") ? jObj.getJSONObject("result") : null;

                    if (jsonResult != null) {
                        String last_update = jsonResult.has("last_update") && !jsonResult.isNull("last_update") ? jsonResult.getString("last_update") : "";
                        String image_data = jsonResult.has("image_data") && !jsonResult.isNull("image_data") ? jsonResult.getString("image_data") : "";

                        byte[] imgData = null;
                        Bitmap bmp = null;
                        // The image arrives as a Base64 string; it is decoded to bytes and then
                        // turned into a bitmap by Methods.getBitmap.
                        if (image_data != null && !image_data.equalsIgnoreCase("")) {
                            imgData = Base64.decode(image_data, Base64.DEFAULT);
                            bmp = Methods.getBitmap(context, imgData);
                        }
                        String string_fecha = "";
                        if (last_update != null && !last_update.equalsIgnoreCase("")) {
                            // The date text is a fixed label followed by the server date formatted
                            // by Methods.formatFechaWSTrafficNew.
                            string_fecha = context.getString(R.string.last_cam_update) + Methods.formatFechaWSTrafficNew(context, last_update);
                        } else {
                            // An empty last_update discards any decoded image, e.g. a result with
                            // image data but last_update "" shows the no-service text together
                            // with the error snackbar and the retry button.
                            bmp = null;
                            string_fecha = context.getString(R.string.no_cam_service);
                        }

                        mListener.onTaskFinished(string_fecha, bmp);
                        // The return keeps the error call below from running after a successful
                        // result.
                        return;
                    }

                }

            } catch (Exception e) {
                // Any JSON or decoding exception is only printed, and the method then falls
                // through to the error call.
                e.printStackTrace();
            }
        }
        // Reached for an empty or null response, success false, a missing result, or an exception;
        // the empty date and null bitmap produce the error state.
        mListener.onTaskFinished("", null);
    }

    @Override
    public void onProgressUpdate(int progress, String images_descargadas) {

    }

    /**
     * ******************************************************************************************************************************************
     */
    private void getTrafficCamData(String id_cam) {

        // This fragment is passed as the listener, so the response of this "get_traffic_cam"
        // request comes back in onTaskFinished(String, String).
        DataSynchronization sync = new DataSynchronization(app, mTaskListener, "get_traffic_cam");
        sync.getTrafficCam(id_cam);
    }

}
