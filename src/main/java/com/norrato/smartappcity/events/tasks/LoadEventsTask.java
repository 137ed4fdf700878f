/*
 * Loads a list of events from the app-wide database off the main thread and hands it to a
 * listener. The constructor stores the filter flags and texts. doInBackground picks one database
 * query from them. onPostExecute passes the returned list to OnEventLoadedListener.onEventsLoaded
 * on the main thread. A cancelled task goes to onCancelled instead and never reaches the listener.
 */
package com.norrato.smartappcity.events.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.external_links.listener.OnEventLoadedListener;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.util.ArrayList;

/**
 * Cargar eventos
 */
public class LoadEventsTask extends AsyncTask<Void, Void, ArrayList<Event>> {

    private Context mContext;
    private boolean isSearch, showFavorites;
    private String searchText, categoryText;
    private OnEventLoadedListener mListener;

    public LoadEventsTask(
            Context context,
            OnEventLoadedListener listener,
            boolean isSearch,
            boolean showFavorites,
            String searchText,
            String categoryText) {

        this.mContext = context;
        this.mListener = listener;
        this.isSearch = isSearch;
        this.showFavorites = showFavorites;
        this.searchText = searchText;
        this.categoryText = categoryText;
    }

    @Override
    protected ArrayList<Event> doInBackground(Void... voids) {

        // Favorites take priority: when showFavorites is set, isSearch, searchText and
        // categoryText are all ignored.
        if (showFavorites) {
            return MyApplication.db.getEventsFavorites();
        } else {
            if (!isSearch) {
                // Outside search mode, a non-empty search text still goes through the filtered
                // query, together with the category.
                if (!TextUtils.isEmpty(searchText))
                    return MyApplication.db.getEventsFiltered(searchText, categoryText);
                else {
                    // With no search text, the literal "-1" (compared ignoring case) selects every
                    // event. For example, categoryText "-1" returns getEvents(), while "7" returns
                    // getEventsByThematic("7"). categoryText must be non-null here because
                    // equalsIgnoreCase is called on it.
                    if (categoryText.equalsIgnoreCase("-1"))
                        return MyApplication.db.getEvents();
                    else {
                        // An empty category with empty search text falls back to the filtered
                        // query, with both values empty.
                        if (TextUtils.isEmpty(categoryText))
                            return MyApplication.db.getEventsFiltered(searchText, categoryText);
                        else
                            return MyApplication.db.getEventsByThematic(categoryText);
                    }
                }
            } else
                return MyApplication.db.getEventsFiltered(searchText, categoryText);
        }

    }

    @Override
    protected void onPostExecute(ArrayList<Event> listEvents) {
        super.onPostExecute(listEvents);

        mListener.onEventsLoaded(listEvents);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
