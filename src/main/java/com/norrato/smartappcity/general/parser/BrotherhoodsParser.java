/*
 * Turns a brotherhood sync response into database rows: each entry of the "modified" array becomes
 * a Brotherhood with its multimedia and its processions, and each procession brings its own
 * multimedia, route polylines and route points. Parsing fills in-memory lists first. Only after
 * the whole array has been read does the code delete and re-insert child rows per owner id, then
 * store processions, brotherhood–procession links and brotherhoods, and finally delete the
 * brotherhoods listed under "deleted". The static processionsArrayList is reset at the start of
 * each successful parse and is what isInProcessions searches, so a procession shared by several
 * brotherhoods is built once and only linked again. Any exception is caught and printed, which
 * ends the parse wherever it happened.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.Brotherhood;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.BrotherhoodMultimedia;
import com.norrato.smartappcity.semana_santa.models.Brotherhood.BrotherhoodProcessionRelation;
import com.norrato.smartappcity.semana_santa.models.Procession.Procession;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionMultimedia;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionPoint;
import com.norrato.smartappcity.semana_santa.models.Procession.ProcessionPolyline;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrotherhoodsParser {

    /* PARENT */
    static final String P_SUCCESS = "success";
    /**
     * Top-level keys: "modified" holds full brotherhood objects to store, and "deleted" holds only
     * ids, which are joined into one comma-separated string at the end of parser.
     */
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";

    /* BROTHERHOOD */
    static final String BR_ID = "id";
    static final String BR_NAME = "name";
    static final String BR_DESCRIPTION = "description";
    static final String BR_ADDRESS = "address";
    static final String BR_WEB = "web";
    static final String BR_PHONE = "phone";
    /**
     * Latitude and longitude are read with getString, so they are kept as strings exactly as the
     * response gives them.
     */
    static final String BR_LAT = "lat";
    static final String BR_LONG = "lng";
    static final String BR_VISIBLE = "visible";
    static final String BR_URL_IMAGE = "url_image";
    static final String BR_PROCESSIONS_ARRAY = "processions";
    /**
     * Nested arrays inside each brotherhood entry; each procession inside "processions" carries
     * its own nested arrays under the PR_ keys below.
     */
    static final String BR_MULTIMEDIA_ARRAY = "multimedia";

    /* BROTHERHOOD MULTIMEDIA */
    static final String BR_MULT_ID = "id";
    static final String BR_MULT_ID_BROTHERHOOD = "id_brotherhood";
    static final String BR_MULT_NAME = "name";
    static final String BR_MULT_URL_FILE = "url_file";
    /**
     * Holds the plain "visible" key; the parser turns its boolean into 1 or 0, or leaves null when
     * the key is absent or null.
     */
    static final String BR_MULT_URL_VISIBLE = "visible";

    /* PROCESSION */
    static final String PR_ID = "id";
    static final String PR_TITLE = "title";
    static final String PR_DESCRIPTION = "description";
    /**
     * Its value stands in for the procession description when the description is missing or empty.
     */
    static final String PR_ORGANIZES = "organizes";
    static final String PR_START_DATE = "start_date";
    static final String PR_FINISH_DATE = "finish_date";
    static final String PR_LINK = "link";
    static final String PR_VISIBLE = "visible";
    static final String PR_POINTS_ARRAY = "procession_points";
    static final String PR_POLYLINES_ARRAY = "procession_polylines";
    static final String PR_MULTIMEDIA_ARRAY = "multimedia";
    static final String PR_URL_IMAGE = "url_image";
    /**
     * Only the length of this array is used: a non-empty array marks the procession as live.
     */
    static final String PR_LIVE_ARRAY = "procession_live";

    /* PROCESSION POINTS */
    static final String PR_POINT_LAT = "lat";
    static final String PR_POINT_LNG = "lng";
    static final String PR_POINT_ID = "id";
    static final String PR_POINT_PROCESSION_ID = "procession_id";
    static final String PR_POINT_ORDER = "order_point";
    static final String PR_POINT_ORDER_LIVE = "order_live";
    static final String PR_POINT_NAME = "name";

    /* PROCESSION POLYLINES */
    static final String PR_POLYLINE_ID = "id";
    static final String PR_POLYLINE_PROCESSION_ID = "procession_id";
    static final String PR_POLYLINE_ORDER = "order_polyline";
    static final String PR_POLYLINE_POLYLINE = "polyline";

    /* PROCESSION MULTIMEDIA */
    static final String PR_MULT_ID = "id";
    static final String PR_MULT_ID_PROCESSION = "id_procession";
    static final String PR_MULT_NAME = "name";
    static final String PR_MULT_URL_FILE = "url_file";
    static final String PR_MULT_URL_VISIBLE = "visible";

    /**
     * Processions built during the current parse, searched by isInProcessions so that a procession
     * appearing under several brotherhoods is built only once. Every Brotherhood created in the
     * loop is handed this same list, which at that moment holds the processions of all
     * brotherhoods read so far.
     */
    static ArrayList<Procession> processionsArrayList;
    /**
     * Returns nothing and writes through DatabaseHelper. If "success" is false the response is
     * ignored; if the key is missing, getBoolean throws and the catch swallows it.
     */
    public static void parser(Context context, JSONObject response) {

        ArrayList<Brotherhood> brotherhoods = new ArrayList<>();

        try{

            if(response.getBoolean(P_SUCCESS)){

                DatabaseHelper helper = DatabaseHelper.getHelper(context);

                // A missing "modified" array throws here, before anything is parsed or written.
                JSONArray modified = response.getJSONArray(P_ARRAY_MODIFIED);
                int length = modified.length();

                //necesitamos crear todo o nada para meter en la base de datos si fallara algo
                ArrayList<BrotherhoodMultimedia> brotherhoodMultimedia = new ArrayList<>();
                // Ids whose existing child rows are deleted just before the new rows of that kind
                // are inserted, one list per child table, with brotherhood ids here and procession
                // ids in the next three.
                ArrayList<String> brotherhoodMultimediaToDelete = new ArrayList<>();
                ArrayList<String> processionMultimediaToDelete = new ArrayList<>();
                ArrayList<String> processionPolylinesToDelete = new ArrayList<>();
                ArrayList<String> processionPointsToDelete = new ArrayList<>();
                // Reset here so each response starts its duplicate check empty and does not carry
                // processions from a previous call.
                processionsArrayList = new ArrayList<>();
                // One pair of brotherhood id and procession id per procession entry, including
                // entries skipped as duplicates.
                ArrayList<BrotherhoodProcessionRelation> brotherhoodProcessionRelation = new ArrayList<>();
                ArrayList<ProcessionMultimedia> processionMultimediaArrayList = new ArrayList<>();
                ArrayList<ProcessionPolyline> processionPolylineArrayList = new ArrayList<>();
                ArrayList<ProcessionPoint> processionPointArrayList = new ArrayList<>();
                // Never filled in this method; it is only passed to each Procession as its live
                // point list, so that list is always empty.
                ArrayList<ProcessionPoint> processionPointLiveArrayList = new ArrayList<>();


                for(int i = 0 ; i < length ; i++) {

                    JSONObject object = modified.getJSONObject(i);

                    // Each field defaults to null (visible to false) and keeps that value when its
                    // key is absent or null.
                    String id = null;
                    String name = null;
                    String description = null;
                    String address = null;
                    String web = null;
                    String phone = null;
                    String urlImage = null;
                    String latitude = null;
                    String longitud = null;
                    boolean visible = false;
                    JSONArray multimedia = null;
                    JSONArray processions = null;


                    if((object.has(BR_ID)) && !object.isNull(BR_ID)) id = object.getString(BR_ID);
                    if((object.has(BR_NAME)) && !object.isNull(BR_NAME)) name = object.getString(BR_NAME);
                    if((object.has(BR_DESCRIPTION)) && !object.isNull(BR_DESCRIPTION)) description = object.getString(BR_DESCRIPTION);
                    if((object.has(BR_ADDRESS)) && !object.isNull(BR_ADDRESS)) address = object.getString(BR_ADDRESS);
                    if((object.has(BR_LAT)) && !object.isNull(BR_LAT)) latitude = object.getString(BR_LAT);
                    if((object.has(BR_LONG)) && !object.isNull(BR_LONG)) longitud = object.getString(BR_LONG);
                    if((object.has(BR_WEB)) && !object.isNull(BR_WEB)) web = object.getString(BR_WEB);
                    if((object.has(BR_PHONE)) && !object.isNull(BR_PHONE)) phone = object.getString(BR_PHONE);
                    if((object.has(BR_URL_IMAGE)) && !object.isNull(BR_URL_IMAGE)) urlImage = object.getString(BR_URL_IMAGE);
                    // The value is not null-checked: a present but null or non-boolean value makes
                    // getBoolean throw, which aborts the parse before any database write.
                    if((object.has(BR_VISIBLE)) && (object.getBoolean(BR_VISIBLE))) visible = true;
                    if((object.has(BR_MULTIMEDIA_ARRAY)) && !object.isNull(BR_MULTIMEDIA_ARRAY)) multimedia = object.getJSONArray(BR_MULTIMEDIA_ARRAY);
                    if((object.has(BR_PROCESSIONS_ARRAY)) && !object.isNull(BR_PROCESSIONS_ARRAY)) processions = object.getJSONArray(BR_PROCESSIONS_ARRAY);

                    //multimedia
                    if(multimedia != null){

                        int length_multi = multimedia.length();
                        for(int j = 0; j < length_multi ; j++){

                            JSONObject multiObject = multimedia.getJSONObject(j);

                            String multi_id = null;
                            String multi_name = null;
                            String multi_urlFile = null;
                            Integer multi_visible = null;

                            if((multiObject.has(BR_MULT_ID)) && !multiObject.isNull(BR_MULT_ID)) multi_id = multiObject.getString(BR_MULT_ID);
                            if((multiObject.has(BR_MULT_NAME)) && !multiObject.isNull(BR_MULT_NAME)) multi_name = multiObject.getString(BR_MULT_NAME);
                            if((multiObject.has(BR_MULT_URL_FILE)) && !multiObject.isNull(BR_MULT_URL_FILE)) multi_urlFile = multiObject.getString(BR_MULT_URL_FILE);
                            // Stored as 1 or 0, and left null when the key is absent or null.
                            if((multiObject.has(BR_MULT_URL_VISIBLE)) && !multiObject.isNull(BR_MULT_URL_VISIBLE)) multi_visible = multiObject.getBoolean(BR_MULT_URL_VISIBLE) ? 1 : 0;

                            // Each item is tied to the current brotherhood's id rather than to any
                            // id inside the item; this one list collects the items of all
                            // brotherhoods in the response, and its size check below is on that
                            // running total.
                            brotherhoodMultimedia.add(new BrotherhoodMultimedia(multi_id, id, multi_name, multi_urlFile, multi_visible));
                        }
                        //borramos todas las de la base de datos porque ya tenemos junto las nuevas y evitamos duplicados
                        //se borran después del bucle, junto antes de insertar las nuevas
                        if(brotherhoodMultimedia.size() > 0) brotherhoodMultimediaToDelete.add(id);
                    }

                    //procesiones
                    if(processions != null){

                        int length_processions = processions.length();
                        for(int j = 0; j < length_processions; j++){

                            JSONObject processionObject = processions.getJSONObject(j);

                            String p_id = null;
                            String p_title = null;
                            String p_description = null;
                            String p_organize = null;
                            String p_startDate = null;
                            String p_finishDate = null;
                            String p_link = null;
                            String p_urlImage = null;
                            boolean p_visible = false;
                            JSONArray p_points = null;
                            JSONArray p_polyline = null;
                            JSONArray p_multimedia = null;
                            JSONArray p_live = null;


                            // The id is read before the duplicate check because the relation added
                            // after this block needs it even when the procession is skipped.
                            if((processionObject.has(PR_ID)) && !processionObject.isNull(PR_ID)) p_id = processionObject.getString(PR_ID);

                            // When this id was already built earlier in the response, all other
                            // fields and nested arrays are skipped, so only the first occurrence's
                            // data is stored; the link to this brotherhood is still recorded.
                            if(!isInProcessions(p_id)){//sino está tenemos que buscar el resto
                                if((processionObject.has(PR_TITLE)) && !processionObject.isNull(PR_TITLE)) p_title = processionObject.getString(PR_TITLE);
                                if((processionObject.has(PR_DESCRIPTION)) && !processionObject.isNull(PR_DESCRIPTION)) p_description = processionObject.getString(PR_DESCRIPTION);
                                if((processionObject.has(PR_ORGANIZES)) && !processionObject.isNull(PR_ORGANIZES)) p_organize = processionObject.getString(PR_ORGANIZES);
                                if((processionObject.has(PR_START_DATE)) && !processionObject.isNull(PR_START_DATE)) p_startDate = processionObject.getString(PR_START_DATE);
                                if((processionObject.has(PR_FINISH_DATE)) && !processionObject.isNull(PR_FINISH_DATE)) p_finishDate = processionObject.getString(PR_FINISH_DATE);
                                if((processionObject.has(PR_LINK)) && !processionObject.isNull(PR_LINK)) p_link = processionObject.getString(PR_LINK);
                                if((processionObject.has(PR_URL_IMAGE)) && !processionObject.isNull(PR_URL_IMAGE)) p_urlImage = processionObject.getString(PR_URL_IMAGE);
                                // As with the brotherhood flag, a present but null value here
                                // throws and ends the parse.
                                if((processionObject.has(PR_VISIBLE)) && (processionObject.getBoolean(PR_VISIBLE))) p_visible = true;

                                // TextUtils.isEmpty treats null and "" alike, so with description
                                // null and organizes "A" the stored description becomes "A".
                                if(TextUtils.isEmpty(p_description)) p_description = p_organize;

                                if((processionObject.has(PR_MULTIMEDIA_ARRAY)) && !processionObject.isNull(PR_MULTIMEDIA_ARRAY)) p_multimedia = processionObject.getJSONArray(PR_MULTIMEDIA_ARRAY);

                                if(p_multimedia != null){

                                    int length_proc_multi = p_multimedia.length();
                                    for(int k = 0; k < length_proc_multi ; k++){

                                        JSONObject multiObject = p_multimedia.getJSONObject(k);

                                        String proc_multi_id = null;
                                        String proc_multi_name = null;
                                        String proc_multi_urlFile = null;
                                        Integer proc_multi_visible = null;

                                        if((multiObject.has(PR_MULT_ID)) && !multiObject.isNull(PR_MULT_ID)) proc_multi_id = multiObject.getString(PR_MULT_ID);
                                        if((multiObject.has(PR_MULT_NAME)) && !multiObject.isNull(PR_MULT_NAME)) proc_multi_name = multiObject.getString(PR_MULT_NAME);
                                        if((multiObject.has(PR_MULT_URL_FILE)) && !multiObject.isNull(PR_MULT_URL_FILE)) proc_multi_urlFile = multiObject.getString(PR_MULT_URL_FILE);
                                        // Converted to 1 or 0, or left null when the key is absent
                                        // or null.
                                        if((multiObject.has(PR_MULT_URL_VISIBLE)) && !multiObject.isNull(PR_MULT_URL_VISIBLE)) proc_multi_visible = multiObject.getBoolean(PR_MULT_URL_VISIBLE) ? 1 : 0;


                                        // Tied to the enclosing procession's p_id, not to an id
                                        // read from the item.
                                        processionMultimediaArrayList.add(new ProcessionMultimedia(proc_multi_id, p_id, proc_multi_name, proc_multi_urlFile, proc_multi_visible));

                                    }
                                    //borramos todas las de la base de datos porque ya tenemos junto las nuevas y evitamos duplicados
                                    if(processionMultimediaArrayList.size() > 0)  processionMultimediaToDelete.add(p_id);
                                }

                                if((processionObject.has(PR_POLYLINES_ARRAY)) && !processionObject.isNull(PR_POLYLINES_ARRAY)) p_polyline = processionObject.getJSONArray(PR_POLYLINES_ARRAY);

                                if(p_polyline != null){

                                    int length_proc_poly = p_polyline.length();
                                    for(int k = 0; k < length_proc_poly ; k++){

                                        JSONObject polyObj = p_polyline.getJSONObject(k);

                                        String proc_poly_id = null;
                                        String proc_poly_procId = null;
                                        String proc_poly_polyline = null;
                                        // Stays -1 when the key is absent; a present but null or
                                        // non-numeric value makes getInt throw and ends the parse.
                                        int proc_poly_order = -1;

                                        if((polyObj.has(PR_POLYLINE_ID)) && !polyObj.isNull(PR_POLYLINE_ID)) proc_poly_id = polyObj.getString(PR_POLYLINE_ID);
                                        // Unlike multimedia, the procession id here is taken from
                                        // the item itself, not from p_id.
                                        if((polyObj.has(PR_POLYLINE_PROCESSION_ID)) && !polyObj.isNull(PR_POLYLINE_PROCESSION_ID)) proc_poly_procId = polyObj.getString(PR_POLYLINE_PROCESSION_ID);
                                        if((polyObj.has(PR_POLYLINE_POLYLINE)) && !polyObj.isNull(PR_POLYLINE_POLYLINE)) proc_poly_polyline = polyObj.getString(PR_POLYLINE_POLYLINE);
                                        if((polyObj.has(PR_POLYLINE_ORDER))) proc_poly_order = polyObj.getInt(PR_POLYLINE_ORDER);

                                        processionPolylineArrayList.add(new ProcessionPolyline(proc_poly_id, proc_poly_procId, proc_poly_order, proc_poly_polyline));

                                    }

                                    //borramos todas las de la base de datos porque ya tenemos junto las nuevas y evitamos duplicados
                                    if(processionPolylineArrayList.size() > 0) processionPolylinesToDelete.add(p_id);
                                }

                                if((processionObject.has(PR_POINTS_ARRAY)) && !processionObject.isNull(PR_POINTS_ARRAY)) p_points = processionObject.getJSONArray(PR_POINTS_ARRAY);

                                if(p_points != null){

                                    int length_proc_point = p_points.length();
                                    for(int k = 0; k < length_proc_point; k++){

                                        JSONObject pointObject = p_points.getJSONObject(k);

                                        String proc_point_id = null;
                                        String proc_point_procId = null;
                                        String proc_point_name = null;
                                        String proc_point_latitude = null;
                                        String proc_point_longitud = null;
                                        // Same rule as the polyline order: -1 when absent, and a
                                        // null or non-numeric value throws.
                                        int proc_point_order = -1;

                                        if((pointObject.has(PR_POINT_ID)) && !pointObject.isNull(PR_POINT_ID)) proc_point_id = pointObject.getString(PR_POINT_ID);
                                        if((pointObject.has(PR_POINT_PROCESSION_ID)) && !pointObject.isNull(PR_POINT_PROCESSION_ID)) proc_point_procId = pointObject.getString(PR_POINT_PROCESSION_ID);
                                        if((pointObject.has(PR_POINT_NAME)) && !pointObject.isNull(PR_POINT_NAME)) proc_point_name = pointObject.getString(PR_POINT_NAME);
                                        if((pointObject.has(PR_POINT_LAT)) && !pointObject.isNull(PR_POINT_LAT)) proc_point_latitude = pointObject.getString(PR_POINT_LAT);
                                        if((pointObject.has(PR_POINT_LNG)) && !pointObject.isNull(PR_POINT_LNG)) proc_point_longitud = pointObject.getString(PR_POINT_LNG);
                                        if((pointObject.has(PR_POINT_ORDER))) proc_point_order = pointObject.getInt(PR_POINT_ORDER);

                                        // The address argument is the enclosing brotherhood's
                                        // address, not a value read from the point item.
                                        processionPointArrayList.add(new ProcessionPoint(proc_point_id, proc_point_procId, proc_point_name, proc_point_order, address, proc_point_latitude, proc_point_longitud));

                                    }

                                    //borramos todas las de la base de datos porque ya tenemos junto las nuevas y evitamos duplicados
                                    if(processionPointArrayList.size() > 0) processionPointsToDelete.add(p_id);

                                }

                                if((processionObject.has(PR_LIVE_ARRAY)) && !processionObject.isNull(PR_LIVE_ARRAY)) p_live = processionObject.getJSONArray(PR_LIVE_ARRAY);

                                //TODO parsear los puntos live cuando esté implementado
                                int processionsLiveLength = 0;
                                if(p_live != null) processionsLiveLength = p_live.length();
                                // isLive is true only when the live array exists and has at least
                                // one element; its contents are not read.
                                boolean isLive = processionsLiveLength > 0;

                                // The point, polyline, multimedia and live lists passed here are
                                // the shared ones declared before the loop, so every Procession
                                // refers to items of all processions in the response, not only its
                                // own.
                                processionsArrayList.add(new Procession(p_id, isLive, p_organize, p_title, p_description, p_startDate, p_finishDate, p_link, p_urlImage, processionPointArrayList, processionPointLiveArrayList, processionPolylineArrayList, processionMultimediaArrayList, p_visible));

                            }

                            //meter las relaciones en el otro array
                            brotherhoodProcessionRelation.add(new BrotherhoodProcessionRelation(id, p_id));


                        }
                    }

                    // The processions list given here is the static one and the multimedia list is
                    // the shared one, both spanning the whole response rather than this
                    // brotherhood alone.
                    brotherhoods.add(new Brotherhood(id, address, longitud, web, phone, name, description, latitude, urlImage, processionsArrayList, brotherhoodMultimedia, visible));

                }

                //ahora insertamos en la base de datos
                //BrotherHood Multimedia
                for(String deleteId : brotherhoodMultimediaToDelete) helper.deleteBrotherhoodMultimedia(deleteId);
                // Inserts of a kind run after all deletes of that kind, so a brotherhood's rows
                // are replaced rather than added next to the old ones.
                if(brotherhoodMultimedia.size() > 0) helper.addBrotherhoodMultimedias(brotherhoodMultimedia);
                //Procession Multimedia
                for(String deleteId : processionMultimediaToDelete) helper.deleteProcessionMultimedia(deleteId);
                // Procession child tables follow the same delete-then-insert pattern, keyed by
                // procession id.
                if(processionMultimediaArrayList.size() > 0) helper.addProcessionMultimedias(processionMultimediaArrayList);
                //Procession Polyline
                for(String deleteId : processionPolylinesToDelete) helper.deleteProcessionPolylines(deleteId);
                if(processionPolylineArrayList.size() > 0) helper.addProcessionPolylines(processionPolylineArrayList);
                //Procession Point
                for(String deleteId : processionPointsToDelete) helper.deleteProcessionPoints(deleteId);
                if(processionPointArrayList.size() > 0) helper.addProcessionPoints(processionPointArrayList);
                //processions
                if(processionsArrayList.size() > 0) helper.addProcessions(processionsArrayList);
                //relation

                if(brotherhoodProcessionRelation.size() > 0) helper.addBrotherHoodProcession(brotherhoodProcessionRelation);
                //brotherhood
                if(brotherhoods.size() > 0)  helper.addBrotherhoods(brotherhoods);

                //borrar las que ya no tienen sentido

                JSONArray arrayDeleted = response.getJSONArray(P_ARRAY_DELETED);
                // Reached only if "deleted" exists; a missing array throws on the line above,
                // after all the modified data has already been written.
                int lengthDeleted = arrayDeleted.length();
                String ids = "";

                for(int i = 0; i < lengthDeleted; i++){
                    ids += arrayDeleted.getString(i) + ",";
                }

                // An empty "deleted" array leaves ids as "", so no delete call is made.
                if(!TextUtils.isEmpty(ids)) {
                    // Example: ["4","9"] builds "4,9,", and cutting at the last comma gives "4,9".
                    helper.deleteVariousBrotherhood(ids.substring(0, ids.lastIndexOf(",")));
                }

            }

        }catch (Exception e){
            // Errors are only printed; the caller gets no signal, and database writes made before
            // the failure stay in place.
            e.printStackTrace();
        }
    }

    /**
     * Linear search by id through the processions built so far in this parse. A null id, or an
     * empty or unset list, gives false, so a procession without an id is always parsed in full and
     * never deduplicated.
     */
    private static boolean isInProcessions(String id){

        if((processionsArrayList != null) && (processionsArrayList.size() > 0)){
            if(id != null){
                for(Procession p : processionsArrayList){
                    if(p!= null){
                        // compareTo returning 0 means the two strings are equal.
                        if(p.id.compareTo(id) == 0){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }



}
