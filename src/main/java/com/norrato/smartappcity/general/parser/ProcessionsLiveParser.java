/*
 * Reads a live procession payload into a single Procession object without writing to the database.
 * Only the first entry of the modified array is used. Its scalar fields are read as strings, and
 * its procession_live array becomes the list of ProcessionPoint objects. The result is null when
 * success is false, when modified is empty, or when any read throws, since the exception is only
 * printed.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;

import com.norrato.smartappcity.semana_santa.models.Procession.Procession;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionPoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessionsLiveParser {

    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    /**
     * Procession field keys; the point keys below reuse "id" for each point's own id.
     */
    static final String PR_ID = "id";
    static final String PR_TITLE = "title";
    static final String PR_ORGANIZES = "organizes";
    static final String PR_START_DATE = "start_date";
    static final String PR_FINISH_DATE = "finish_date";
    static final String PR_DESCRIPTION = "description";
    static final String PR_LINK = "link";
    static final String PR_URL_IMAGE = "url_image";
    static final String PR_VISIBLE = "visible";

    static final String PR_POINT_ID = "id";
    static final String PR_POINT_PROCESSION_ID = "procession_id";
    static final String PR_POINT_NAME = "name";
    static final String PR_POINT_ORDER = "order_live";
    static final String PR_POINT_LAT = "lat";
    static final String PR_POINT_LNG = "lng";

    static final String PR_LIVE_ARRAY = "procession_live";
    static final String PR_POINTS_ARRAY = "procession_points";
    static final String PR_POLYLINES_ARRAY = "procession_polylines";
    static final String PR_MULTIMEDIA_ARRAY = "procession_multimedia";


    /**
     * Root flag that must be true before anything is parsed; if it is missing, getBoolean throws
     * and the result is null.
     */
    static final String P_SUCCESS = "success";

    /**
     * Returns a Procession or null, so callers must handle null.
     */
    public static Procession parser(Context context, JSONObject jsonObject) {

        Procession process = null;
        try {

            if (jsonObject.getBoolean(P_SUCCESS)) {

                /*Elementos Actualizados*/
                JSONArray modifiedArray = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
                int length = modifiedArray.length();

                // With several entries, only index 0 is parsed and the rest are ignored.
                if (length > 0) {
                    JSONObject object = modifiedArray.getJSONObject(0);


                    String id;
                    if (object.has(PR_ID) && !object.isNull(PR_ID)) {
                        id = object.getString(PR_ID);
                    } else {
                        id = null;
                    }

                    String title;
                    if (object.has(PR_TITLE) && !object.isNull(PR_TITLE)) {
                        title = object.getString(PR_TITLE);
                    } else {
                        title = null;
                    }

                    String description;
                    if (object.has(PR_DESCRIPTION) && !object.isNull(PR_DESCRIPTION)) {
                        description = object.getString(PR_DESCRIPTION);
                    } else {
                        description = null;
                    }

                    String entity;
                    if (object.has(PR_ORGANIZES) && !object.isNull(PR_ORGANIZES)) {
                        entity = object.getString(PR_ORGANIZES);
                    } else {
                        entity = null;
                    }

                    String startDate;
                    if (object.has(PR_START_DATE) && !object.isNull(PR_START_DATE)) {
                        startDate = object.getString(PR_START_DATE);
                    } else {
                        startDate = null;
                    }

                    String endDate;
                    if (object.has(PR_FINISH_DATE) && !object.isNull(PR_FINISH_DATE)) {
                        endDate = object.getString(PR_FINISH_DATE);
                    } else {
                        endDate = null;
                    }

                    String link;
                    if (object.has(PR_LINK) && !object.isNull(PR_LINK)) {
                        link = object.getString(PR_LINK);
                    } else {
                        link = null;
                    }

                    String urlImage;
                    if (object.has(PR_URL_IMAGE) && !object.isNull(PR_URL_IMAGE)) {
                        urlImage = object.getString(PR_URL_IMAGE);
                    } else {
                        urlImage = null;
                    }

                    // Defaults to false when the key is absent.
                    boolean visible = false;
                    if (object.has(PR_VISIBLE)) {
                        visible = object.getBoolean(PR_VISIBLE);
                    }

                    JSONArray livePointsArray;

                    if (object.has(PR_LIVE_ARRAY) && !object.isNull(PR_LIVE_ARRAY)) {
                        livePointsArray = object.getJSONArray(PR_LIVE_ARRAY);
                    } else {
                        // A missing or null procession_live leaves this null, which yields an
                        // empty point list below.
                        livePointsArray = null;
                    }

                    JSONObject pointObject = null;

                    ArrayList<ProcessionPoint> points = new ArrayList<>();
                    if (livePointsArray != null) {
                        // length is reused for the point count, since the entry count of modified
                        // is no longer needed.
                        length = livePointsArray.length();

                        for (int j = 0; j < length; j ++) {
                            pointObject = livePointsArray.getJSONObject(j);

                            String pointId;
                            if (pointObject.has(PR_POINT_ID) && !pointObject.isNull(PR_POINT_ID)) {
                                pointId = pointObject.getString(PR_POINT_ID);
                            } else {
                                pointId = null;
                            }

                            String pointProcessionId;
                            if (pointObject.has(PR_POINT_PROCESSION_ID) && !pointObject.isNull(PR_POINT_PROCESSION_ID)) {
                                pointProcessionId = pointObject.getString(PR_POINT_PROCESSION_ID);
                            } else {
                                pointProcessionId = null;
                            }

                            String pointName;
                            if (pointObject.has(PR_POINT_NAME) && !pointObject.isNull(PR_POINT_NAME)) {
                                pointName = pointObject.getString(PR_POINT_NAME);
                            } else {
                                pointName = null;
                            }

                            String latitude;
                            if (pointObject.has(PR_POINT_LAT) && !pointObject.isNull(PR_POINT_LAT)) {
                                latitude = pointObject.getString(PR_POINT_LAT);
                            } else {
                                latitude = null;
                            }

                            String longitude;
                            if (pointObject.has(PR_POINT_LNG) && !pointObject.isNull(PR_POINT_LNG)) {
                                longitude = pointObject.getString(PR_POINT_LNG);
                            } else {
                                longitude = null;
                            }

                            // Order stays -1 when order_live is absent; points keep payload order
                            // and are not sorted by it.
                            int order = -1;
                            if (pointObject.has(PR_POINT_ORDER)) {
                                order = pointObject.getInt(PR_POINT_ORDER);
                            }

                            // The fifth argument is always an empty string here, and coordinates
                            // are passed on as strings.
                            points.add(new ProcessionPoint(pointId, pointProcessionId, pointName, order, "", latitude, longitude));
                        }
                    }
                    // The second argument is true only when at least one live point was read. The
                    // three other list arguments are fresh empty lists, so this parser fills only
                    // the points.
                    process = new Procession( id, points.size() > 0, entity, title, description, startDate, endDate, link, urlImage, new ArrayList<>(), points, new ArrayList<>(),
                            new ArrayList<>(), visible);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Null unless success was true and modified had a first entry that parsed without error.
        return process;
    }


}
