/*
 * Shows stored traffic cameras in a two-column grid and refreshes each camera's snapshot from the
 * server. onResume reloads the list from MyApplication.db; when the arguments carry refresh=1 it
 * starts onRefresh, otherwise it builds the grid at once. onRefresh sends one DataSynchronization
 * request per camera, tagged with that camera's index. Each reply in onTaskFinished(String,
 * String) writes the date and bitmap into that list entry, then passes through
 * onTaskFinished(String, Bitmap), which counts replies. When the count equals num_cams,
 * onTaskCompleted rebuilds the grid and stops the spinner; trafficCams, num_cams and count_refresh
 * are the state these steps share.
 */
package com.norrato.smartappcity.traffic_cams.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import com.norrato.smartappcity.R;
import com.norrato.smartappcity.general.fragments.IndividualMapFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.listener.TaskProgressEvents;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.traffic_cams.adapters.AllTrafficCamsAdapter;
import com.norrato.smartappcity.traffic_cams.adapters.PagerTrafficCamsAdapter;
import com.norrato.smartappcity.traffic_cams.listeners.TrafficCamsListener;
import com.norrato.smartappcity.traffic_cams.models.TrafficCam;

import java.util.ArrayList;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.json.JSONObject;

public class AllTrafficCamsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TrafficCamsListener, TaskProgressEvents,
        OnAsyncTaskListener{
    private AppCompatActivity activity;

    RecyclerView rv_traffic_cams;
    View rootView;
    ArrayList<TrafficCam> trafficCams;
    SwipeRefreshLayout swipe_refresh;
    SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    MenuItem menu_edit;
    MenuItem menu_more;

    Bundle bundle;

    Context context;
    MyApplication app;

    TrafficCamsListener mListener;
    TaskProgressEvents mListenerProgress;
    OnAsyncTaskListener mTaskListener;

    /**
     * Size of trafficCams at the last load; a refresh sends exactly this many requests and waits
     * for this many replies.
     */
    int num_cams;
    PagerTrafficCamsAdapter adapter;

    /**
     * Only 1 asks for a refresh when the fragment shows; any other value, or no arguments at all,
     * loads without one.
     */
    int refresh_menu;

    /**
     * Replies counted in the current refresh; reset to 0 when a refresh starts.
     */
    int count_refresh = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = ( AppCompatActivity )getActivity();
        app = ((MyApplication) activity.getApplicationContext());
        // The fragment registers itself as each listener, so replies and taps from other objects
        // come back into this class.
        onRefreshListener = this;
        mListener = this;
        mTaskListener = this;
        mListenerProgress = this;
        context = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the bus stop list layout, whose rv_bus_stops and swipe_refresh views hold the
        // camera grid.
        final View view = inflater.inflate(R.layout.fragment_bus_stops, container, false);

        bundle = getArguments();
        if(bundle != null){
            refresh_menu = bundle.getInt("refresh", 0);
        }

        rootView = view;

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            menu.clear();
        }

        inflater.inflate(R.menu.main, menu);

        menu_edit = menu.findItem(R.id.action_edit);
        menu_more = menu.findItem(R.id.action_more);

        // The edit action gets a location icon and opens IndividualMapFragment; the more action is
        // hidden.
        menu_edit.setIcon(R.drawable.location_toolbar);
        menu_more.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_edit) {
            IndividualMapFragment fragment = new IndividualMapFragment();
            Bundle extras = getArguments();
            // Adds type_element to this fragment's own argument Bundle and passes that same Bundle
            // to the map fragment.
            extras.putString("type_element", "type_traffic");
            fragment.setArguments(extras);
            activity.getSupportFragmentManager().beginTransaction().
                    replace(R.id.container, fragment, "traffic").commitAllowingStateLoss();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        loadElements();
    }

    private void loadElements(){
        // Reloads from the database on every resume, so trafficCams and num_cams follow the
        // database each time the fragment returns.
        trafficCams = MyApplication.db.getTrafficCams();

        num_cams = trafficCams.size();

        rv_traffic_cams = (RecyclerView)rootView.findViewById(R.id.rv_bus_stops);
        swipe_refresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);

        rv_traffic_cams.setHasFixedSize(true);
        GridLayoutManager manager= new GridLayoutManager(activity, 2);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        rv_traffic_cams.setLayoutManager(manager);

        swipe_refresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh);
        swipe_refresh.setOnRefreshListener(onRefreshListener);

        // The spinner is switched on through post, so that call waits on the view's message queue
        // while the requests start right away.
        if(refresh_menu == 1){
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    swipe_refresh.setRefreshing(true);
                }
            });
            onRefreshListener.onRefresh();
        } else{
            loadTrafficCams();
        }
    }

    private void loadTrafficCams(){
        // With no cameras, a no-info view takes the place of the grid.
        if(num_cams > 0){
            rv_traffic_cams.setItemAnimator(new FadeInAnimator());

            AllTrafficCamsAdapter trafficCamsAdapter = new AllTrafficCamsAdapter(activity, context, R.layout.item_list_traffic_cam, trafficCams, mListener);
            // The camera adapter is wrapped first in a fade-in adapter and then in a scale-in
            // adapter; setFirstOnly(true) animates each item only the first time it appears.
            AlphaInAnimationAdapter alphaInAnimationAdapter = new AlphaInAnimationAdapter(trafficCamsAdapter);
            ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(alphaInAnimationAdapter);
            scaleInAnimationAdapter.setFirstOnly(true);
            scaleInAnimationAdapter.setInterpolator(new OvershootInterpolator());
            scaleInAnimationAdapter.notifyDataSetChanged();
            rv_traffic_cams.setAdapter(scaleInAnimationAdapter);
        } else {
            Methods.showNoInfo(context, rootView, 1);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting here makes each refresh wait for a fresh, complete set of replies.
        count_refresh = 0;

        if(num_cams == 0) {
            // No request goes out, so the refresh ends once the queued spinner update has run.
            swipe_refresh.post(new Runnable() {
                @Override
                public void run() {
                    mListenerProgress.onTaskCompleted();
                }
            });
        }

        // Index i goes into each request's tag so that each reply can be written to the right list
        // entry.
        for(int i = 0; i < num_cams; i++) {
            getTrafficCamData(trafficCams.get(i).id, i);
        }
    }

    private void getTrafficCamData(String id_cam, int i){
        DataSynchronization dataSynchronization = new DataSynchronization(app, mTaskListener, "get_traffic_cam" + i);
        dataSynchronization.getTrafficCam(id_cam);
    }

    @Override
    public void clickTrafficCam(String id_cam_) {
        PagerTrafficCamFragment pagerTrafficCamFragment = (PagerTrafficCamFragment) activity.getSupportFragmentManager().
                findFragmentByTag("pager_traffic");

        // Skips the switch when the pager is already showing, so repeated taps do not replace it
        // again.
        if ((pagerTrafficCamFragment == null || !pagerTrafficCamFragment.isVisible())) {
            PagerTrafficCamFragment fragment = new PagerTrafficCamFragment();
            // Writes id_cam and fragment_back into this fragment's own argument Bundle, which is
            // then handed to the pager.
            bundle.putString("id_cam", id_cam_);
            bundle.putString("fragment_back", "all_traffic_cams");
            fragment.setArguments(bundle);

            activity.getSupportFragmentManager().beginTransaction().
                    replace(R.id.container, fragment, "pager_traffic").commitAllowingStateLoss();
        }
    }

    @Override
    public void onTaskFinished(String last_date_, Bitmap bmp_img) {
        // Once a 409 has raised hayQueActualizarApp, replies are no longer counted, so
        // onTaskCompleted is not reached and the forced-update dialog is shown for each such
        // reply.
        if(!MyApplication.hayQueActualizarApp){
            count_refresh++;

            // Completion needs a counted reply for every camera. Every reply reaches this point
            // once, whatever its content.
            if(count_refresh == num_cams) {
                // Example: with 4 cameras, the fourth counted reply fires this, whichever camera
                // it belongs to.
                mListenerProgress.onTaskCompleted();
            }
        } else{
            MyApplication.showDialogForcedUpdateApp(activity, context);
        }
    }

    @Override
    public void onTaskCompleted() {
        // Builds a new adapter over trafficCams, which the replies have updated in place.
        loadTrafficCams();
        swipe_refresh.setRefreshing(false);
    }

    @Override
    public void onProgressUpdate(int i, String resultString) {

    }

    /**
     * Handles one camera reply shaped as {success, result: {last_update, image_data}}. A null or
     * empty response, or any other that fails, leaves its camera without date or image and is
     * still counted.
     */
    @Override
    public void onTaskFinished(String serverResponse, String tag) {
        // These defaults are what a failed or empty reply stores: no date and no image.
        String last_date = "";
        Bitmap bmp_img = null;
        boolean counted = false;

        if(serverResponse != null && !serverResponse.equalsIgnoreCase("")) {
            try{
                JSONObject jsonTarget = new JSONObject(serverResponse);
                JSONObject jsonObject = null;

                // A missing or null success field counts as false.
                boolean success = (jsonTarget.has("success") && !jsonTarget.isNull("success"))? jsonTarget.getBoolean("success") : false ;

                if(success){
                    try {
                        jsonObject = (jsonTarget.has("result") && !jsonTarget.isNull("result"))? jsonTarget.getJSONObject("result") : null ;
                        if (jsonObject != null) {
                            last_date = (jsonObject.has("last_update") && !jsonObject.isNull("last_update"))? jsonObject.getString("last_update") : "" ;
                            String image = (jsonObject.has("image_data") && !jsonObject.isNull("image_data"))? jsonObject.getString("image_data") : "" ;

                            if(image != null && !image.equalsIgnoreCase("")) {
                                // image_data is Base64 text, and the decoded bytes go to
                                // Methods.getBitmap.
                                byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
                                bmp_img = Methods.getBitmap(context, decodedString);
                            }

                            // A camera with no last_update gets the no_cam_service text and loses
                            // any image decoded above.
                            if(last_date != null && !last_date.equalsIgnoreCase("")){
                                // AllTrafficCamsAdapter strips this last_cam_update prefix again
                                // when it shows the date.
                                last_date = context.getString(R.string.last_cam_update) + Methods.formatFechaWSTrafficNew(context, last_date);
                            } else{
                                last_date = context.getString(R.string.no_cam_service);
                                bmp_img = null;
                            }

                            // The tag carries the camera's index in trafficCams
                            int count = Integer.parseInt(tag.replace("get_traffic_cam", ""));

                            // Example: the tag get_traffic_cam3 becomes 3, so trafficCams.get(3)
                            // is updated.
                            trafficCams.get(count).bmp = bmp_img;
                            trafficCams.get(count).last_date = last_date;
                            // Marks this reply as delivered so the fallback below does not count
                            // it a second time.
                            counted = true;
                            // mListener is this fragment, so this call reaches the counting
                            // overload.
                            mListener.onTaskFinished(last_date, bmp_img);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }

        // Runs for null, empty, unsuccessful or failed replies. It stores whatever last_date and
        // bmp_img held when processing stopped, which is empty and null if nothing was read, so
        // the reply is still counted.
        if(!counted) {
            int count = Integer.parseInt(tag.replace("get_traffic_cam", ""));
            trafficCams.get(count).bmp = bmp_img;
            trafficCams.get(count).last_date = last_date;
            mListener.onTaskFinished(last_date, bmp_img);
        }
    }

}
