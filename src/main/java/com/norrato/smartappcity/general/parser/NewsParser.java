/*
 * Syncs news items and their media from a server response into the local database. For each object
 * of the modified array it builds a New and saves that item's media list right away. The news
 * items themselves are saved together after the loop. Ids from the deleted array are then removed
 * in one call as a comma-separated list. No success flag is checked and the one catch only prints,
 * so an exception midway leaves the media of earlier items saved but none of the news items.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.events.models.EventMultimedia;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.news.models.New;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsParser {
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ID = "id";
    static final String P_TITLE = "title";
    static final String P_TEXT = "text";
    static final String P_URL_IMAGE = "url_image";
    static final String P_LINK = "link";
    static final String P_DATE_NEW = "date_new";
    static final String P_LATITUDE = "lat";
    static final String P_LONGITUDE = "lng";
    static final String P_VISIBLE = "visible";

    static final String P_ARRAY_MULTIMEDIA = "multimedia";
    static final String P_NAME = "name";
    static final String P_URL_FILE = "url_file";

    public static void parser(Context context, JSONObject jsonObject){
            try {
                DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);

                JSONArray newsJSONArray = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
                JSONObject dataJSONObject;

                int i = newsJSONArray.length();
                ArrayList<New> newArrayList = new ArrayList<>();
                for (int o = 0; o < i; o++) {

                    dataJSONObject = newsJSONArray.getJSONObject(o);

                    String id = (!dataJSONObject.has(P_ID) || dataJSONObject.isNull(P_ID)) ? null : dataJSONObject.getString(P_ID);
                    String title = (!dataJSONObject.has(P_TITLE) || dataJSONObject.isNull(P_TITLE)) ? null : dataJSONObject.getString(P_TITLE);
                    String text = (!dataJSONObject.has(P_TEXT) || dataJSONObject.isNull(P_TEXT)) ? null : dataJSONObject.getString(P_TEXT);
                    String urlImage = (!dataJSONObject.has(P_URL_IMAGE) || dataJSONObject.isNull(P_URL_IMAGE)) ? null : dataJSONObject.getString(P_URL_IMAGE);
                    String link = (!dataJSONObject.has(P_LINK) || dataJSONObject.isNull(P_LINK)) ? null : dataJSONObject.getString(P_LINK);
                    String dateNew = (!dataJSONObject.has(P_DATE_NEW) || dataJSONObject.isNull(P_DATE_NEW)) ? null : dataJSONObject.getString(P_DATE_NEW);
                    String lat = (!dataJSONObject.has(P_LATITUDE) || dataJSONObject.isNull(P_LATITUDE)) ? null : dataJSONObject.getString(P_LATITUDE);
                    String lng = (!dataJSONObject.has(P_LONGITUDE) || dataJSONObject.isNull(P_LONGITUDE)) ? null : dataJSONObject.getString(P_LONGITUDE);

                    // Visibility becomes 1 only for a true value, and 0 for false, missing or JSON
                    // null.
                    int visible = (!dataJSONObject.has(P_VISIBLE) || dataJSONObject.isNull(P_VISIBLE)) ? 0 : ((dataJSONObject.getBoolean(P_VISIBLE)) ? 1 : 0);

                    New news = new New(id, title, text, urlImage, link, dateNew, lat, lng, visible);

                    newArrayList.add(news);

                    // A missing or null multimedia key yields an empty array, so the item gets no
                    // media rows, but the save below still runs with an empty list.
                    JSONArray multimediaJSONArray = (!dataJSONObject.has(P_ARRAY_MULTIMEDIA) || dataJSONObject.isNull(P_ARRAY_MULTIMEDIA)) ? new JSONArray() : dataJSONObject.getJSONArray(P_ARRAY_MULTIMEDIA);
                    JSONObject multimediaJSONObject;

                    int p = multimediaJSONArray.length();
                    ArrayList<EventMultimedia> multimediaArrayList = new ArrayList<>();
                    for (int j = 0; j < p; j++) {
                        multimediaJSONObject = multimediaJSONArray.getJSONObject(j);

                        // Media ids and their parent ids get the "New" prefix, so media 12 of news
                        // 5 is stored as "New12" under "New5"; a null news id gives the parent
                        // "Newnull" by string concatenation.
                        String eventMultimediaId = (!multimediaJSONObject.has(P_ID) || multimediaJSONObject.isNull(P_ID)) ? null : "New" + multimediaJSONObject.getString(P_ID);
                        String eventMultimediaName = (!multimediaJSONObject.has(P_NAME) || multimediaJSONObject.isNull(P_NAME)) ? null : multimediaJSONObject.getString(P_NAME);
                        String eventMultimediaURL = (!multimediaJSONObject.has(P_URL_FILE) || multimediaJSONObject.isNull(P_URL_FILE)) ? null : multimediaJSONObject.getString(P_URL_FILE);
                        // Media visibility stays null when missing, unlike the news item's own
                        // flag, which falls back to 0.
                        Integer eventMultimediaVisible = (!multimediaJSONObject.has(P_VISIBLE) || multimediaJSONObject.isNull(P_VISIBLE)) ? null : multimediaJSONObject.getBoolean(P_VISIBLE) ? 1 : 0;

                        EventMultimedia multimedia = new EventMultimedia(eventMultimediaId, "New" + id, eventMultimediaName, eventMultimediaURL, eventMultimediaVisible);

                        multimediaArrayList.add(multimedia);
                    }

                    // Called once per news item, including items with no media, and before any
                    // news item itself is written.
                    databaseHelper.addEventMultimedias(multimediaArrayList);
                }

                // All news items go in one call, after every item's media has been saved.
                databaseHelper.addNews(newArrayList);

                // Deletes run after the inserts, so an id in both arrays ends up deleted; only the
                // plain news ids are passed, without the "New" prefix used for media.
                newsJSONArray  = jsonObject.getJSONArray(P_ARRAY_DELETED);

                i = newsJSONArray.length();

                String ids = "";

                for (int o = 0; o < i; o++) {

                    ids += newsJSONArray.getString(o) + ",";
                }

                // An empty deleted array skips the call; otherwise the trailing comma is trimmed,
                // as in "3,8," to "3,8".
                if (!TextUtils.isEmpty(ids)){
                    databaseHelper.deleteVariousNew(ids.substring(0, ids.lastIndexOf(",")));
                }

            }catch (Exception e){
                e.printStackTrace();
            }
    }
}
