/*
 * Refreshes the app's locally held content by issuing one request per content kind on a background
 * thread, each request bound to a tag string. Before anything runs, the set of tags the
 * application says must not be loaded is fetched, and each request is made only if its tag is
 * absent from that set. All requests except one go through a fresh DataSynchronization that
 * reports to the refresh listener; the user promos request goes through LoyaltyRequest and reports
 * to the loyalty listener instead. The task itself hands nothing back: doInBackground returns null
 * and onPostExecute adds no work of its own.
 */
package com.norrato.smartappcity.general.tasks;

import android.os.AsyncTask;

import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.DataSynchronization;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.loyalty.tasks.LoyaltyRequest;

import java.util.HashSet;

/**
 * Represents an asynchronous task to update all the information.
 */
public class UpdateInfoTask extends AsyncTask<Void, Integer, String> {

    /**
     * Base number of update tasks.
     */
    public static int BASE_TASKS = 36;

    /**
     * MyApplication Object.
     */
    protected MyApplication app;

    /**
     * Listener waiting for the result of the loading of the information.
     */
    protected OnAsyncTaskListener mListenerRefresh;

    /**
     * Loyalty listener for user promos.
     */
    OnAsyncTaskCommListener mCommListener;

    /**
     * Update task class constructor.
     *
     * @param app             MyApplication Object.
     * @param listenerRefresh Listener waiting for the result of the loading of the information.
     * @param commListener    Loyalty listener for user promos.
     */
    public UpdateInfoTask(MyApplication app, OnAsyncTaskListener listenerRefresh,
                          OnAsyncTaskCommListener commListener) {
        // The three references are only stored here; they are first used in doInBackground, where
        // each request object receives one of the two listeners.
        this.app = app;
        this.mListenerRefresh = listenerRefresh;
        this.mCommListener = commListener;
    }


    /**
     * Runs off the UI thread, so every request below is started from a worker thread, in exactly
     * the written order.
     */
    @Override
    protected String doInBackground(Void... params) {

        // Each check below tests this same set. An empty set means all 36 requests are made, which
        // is the same number as BASE_TASKS; a tag placed in it skips only the call whose literal
        // string matches.
        HashSet<String> notLoadTagsFront = app.getNotLoadTagsFront();

        // The tag is written twice per pair, once for the constructor and once for the skip check.
        // Both copies must stay identical, or the skip list will stop covering that call while the
        // object still carries the other tag.
        DataSynchronization dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_menu_sections");
        // A new object is built for every tag even when its call is skipped, because each instance
        // is tied to the one tag given at construction and is not reused for the next call.
        if (!notLoadTagsFront.contains("get_menu_sections")) dataSynchronization.getMenuSections();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_menu_entries");
        if (!notLoadTagsFront.contains("get_menu_entries")) dataSynchronization.getMenuEntries();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_gas_types");
        if (!notLoadTagsFront.contains("get_gas_types")) dataSynchronization.getGasTypes();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_publications");
        if (!notLoadTagsFront.contains("get_publications")) dataSynchronization.getPublications();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_news");
        if (!notLoadTagsFront.contains("get_news")) dataSynchronization.getNews();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_bus_lines");
        if (!notLoadTagsFront.contains("get_bus_lines")) dataSynchronization.getBusLines();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_bus_stops");
        if (!notLoadTagsFront.contains("get_bus_stops")) dataSynchronization.getBusStops();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_bus_routes");
        if (!notLoadTagsFront.contains("get_bus_routes")) dataSynchronization.getBusRoutes();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_thematics");
        if (!notLoadTagsFront.contains("get_thematics")) dataSynchronization.getThematics();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_thematics_types");
        if (!notLoadTagsFront.contains("get_thematics_types")) dataSynchronization.getThematicsTypes();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_places");
        if (!notLoadTagsFront.contains("get_places")) dataSynchronization.getPlaces();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_notifications");
        if (!notLoadTagsFront.contains("get_notifications")) dataSynchronization.getNotifications();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_notices");
        if (!notLoadTagsFront.contains("get_notices")) dataSynchronization.getNotices();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_events");
        if (!notLoadTagsFront.contains("get_events")) dataSynchronization.getEvents();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_commerce_sectors");
        if (!notLoadTagsFront.contains("get_commerce_sectors")) dataSynchronization.getCommerceSectors();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_commerces");
        if (!notLoadTagsFront.contains("get_commerces")) dataSynchronization.getCommerces();
        // This is the only request that uses mCommListener rather than mListenerRefresh. It sits
        // between the commerce and pharmacy requests, and its skip tag info_comm_user_promos must
        // match the one passed to LoyaltyRequest.
        LoyaltyRequest loyaltyRequest = new LoyaltyRequest(app, mCommListener, "info_comm_user_promos");
        if (!notLoadTagsFront.contains("info_comm_user_promos")) loyaltyRequest.getPromosInfo();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_pharmacies");
        if (!notLoadTagsFront.contains("get_pharmacies")) dataSynchronization.getPharmacies();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_comments");
        if (!notLoadTagsFront.contains("get_comments")) dataSynchronization.getComments();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_banners");
        if (!notLoadTagsFront.contains("get_banners")) dataSynchronization.getBanners();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_settings");
        if (!notLoadTagsFront.contains("get_settings")) dataSynchronization.getSettings();
        // Tags from here down drop the get_ prefix (highlight_content, external_links, parkings,
        // healthy and tourist route tags), so a skip entry for these must use the bare name, not a
        // get_ form.
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "highlight_content");
        if (!notLoadTagsFront.contains("highlight_content")) dataSynchronization.getHighLightContent();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "external_links");
        if (!notLoadTagsFront.contains("external_links")) dataSynchronization.getExternalLinks();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "parkings");
        if (!notLoadTagsFront.contains("parkings")) dataSynchronization.getParkings();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "healthy_routes");
        if (!notLoadTagsFront.contains("healthy_routes")) dataSynchronization.getHealthyRoutes();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "healthy_route_types");
        if (!notLoadTagsFront.contains("healthy_route_types")) dataSynchronization.getHealthyRouteTypes();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "healthy_route_exercises");
        if (!notLoadTagsFront.contains("healthy_route_exercises")) dataSynchronization.getHealthyRouteExercises();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "tourist_routes");
        if (!notLoadTagsFront.contains("tourist_routes")) dataSynchronization.getTouristRoutes();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "tourist_route_types");
        if (!notLoadTagsFront.contains("tourist_route_types")) dataSynchronization.getTouristRouteTypes();
        // The poll requests keep the get_ prefix again; polls, then question types, then questions
        // are started in this order.
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_polls");
        if (!notLoadTagsFront.contains("get_polls")) dataSynchronization.getPolls();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_poll_question_types");
        if (!notLoadTagsFront.contains("get_poll_question_types")) dataSynchronization.getPollQuestionTypes();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_poll_questions");
        if (!notLoadTagsFront.contains("get_poll_questions")) dataSynchronization.getPollQuestions();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_image_recognitions");
        if (!notLoadTagsFront.contains("get_image_recognitions")) dataSynchronization.getImageRecognitions();
        // The tag is get_objects3D while the method is getObjects3Ds; a skip entry must use the
        // tag string exactly as written here.
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_objects3D");
        if (!notLoadTagsFront.contains("get_objects3D")) dataSynchronization.getObjects3Ds();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_virtual_visits");
        if (!notLoadTagsFront.contains("get_virtual_visits")) dataSynchronization.getVirtualVisits();
        dataSynchronization = new DataSynchronization(app, mListenerRefresh, "get_place_multimedia_categories");
        if (!notLoadTagsFront.contains("get_place_multimedia_categories")) dataSynchronization.getPlaceMultimediaCategories();

        // The String result is always null, so nothing about the success of the requests reaches
        // onPostExecute through this value.
        return null;
    }

    /**
     * Runs on the UI thread once doInBackground returns, that is after all of the calls above have
     * been made.
     */
    @Override
    protected void onPostExecute(String result) {
        // Only the base implementation runs; neither mListenerRefresh nor mCommListener is called
        // from this task itself, only from the request objects that were given them.
        super.onPostExecute(result);
    }
}
