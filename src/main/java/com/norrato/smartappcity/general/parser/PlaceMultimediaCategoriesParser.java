/*
 * Reads a sync payload of multimedia categories and writes it to the local database through
 * DatabaseHelper. Each entry of the modified array becomes a MultimediaCategories row. Its
 * multimedia items are stored per category, and every item is linked to every place listed in that
 * category's places array. The categories are saved together after the loop, and only then are the
 * ids in the deleted array removed in one comma-separated call. Any exception stops the run and is
 * only printed, so writes made before it stay in the database.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.Multimedia;
import com.norrato.smartappcity.general.models.MultimediaCategories;
import com.norrato.smartappcity.general.models.MultimediaCategoriesElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaceMultimediaCategoriesParser {

    /**
     * Root keys are modified and deleted; multimedia and places are read from inside each category
     * entry.
     */
    static final String P_ARRAY_MODIFIED = "modified";
    static final String P_ARRAY_DELETED = "deleted";
    static final String P_ARRAY_MULTIMEDIA = "multimedia";
    static final String P_ARRAY_PLACES = "places";

    /**
     * Field keys shared by category entries, their multimedia items and their place entries, so id
     * and visible are read at more than one level.
     */
    static final String P_ID = "id";
    static final String P_TITLE = "title";
    static final String P_DESCRIPTION = "description";
    static final String P_VISIBLE = "visible";
    static final String P_URL_IMAGE = "url_image";
    static final String P_MULTIMEDIA_TYPE_ID = "multimedia_type_id";
    static final String P_MIME_TYPE = "mime_type";
    static final String P_FILE_SIZE = "file_size";
    static final String P_NAME = "name";
    static final String P_URL_FILE = "url_file";



    /**
     * Needs both root arrays. If modified is absent, getJSONArray throws and nothing is stored. If
     * only deleted is absent, the modifications are stored but no deletion runs.
     */
    public static void parser(Context context, JSONObject jsonObject) {
        try {

            DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
            //ELEMENTOS CATEGORIAS
            ArrayList<MultimediaCategories> multimediaCategories = new ArrayList<>();
            //PARSEO ELEMENTOS ACTUALIZADOS
            JSONArray modifiedArray = jsonObject.getJSONArray(P_ARRAY_MODIFIED);
            int length = modifiedArray.length();
            // These locals are declared outside the loop, but the branches below assign each of
            // them on every pass, so no value carries over from one category to the next. Missing
            // fields fall back to -1, empty string or 0.
            int id = -1;
            String title= "";
            String description= "";
            int visible = 0;
            String url_image= "";

            for (int i = 0; i < length; i++) {
                JSONObject object = modifiedArray.getJSONObject(i);

                if (object.has(P_ID) && !object.isNull(P_ID)) {
                    id = object.getInt(P_ID);
                } else {
                    id = -1;
                }

                if (object.has(P_TITLE) && !object.isNull(P_TITLE)) {
                    title = object.getString(P_TITLE);
                } else {
                    title = "";
                }

                if (object.has(P_DESCRIPTION) && !object.isNull(P_DESCRIPTION)) {
                    description = object.getString(P_DESCRIPTION);
                } else {
                    description = "";
                }

                // The JSON boolean is stored as an int: true gives 1, and false, a missing key or
                // a null value gives 0.
                if (object.has(P_VISIBLE) && !object.isNull(P_VISIBLE)) {
                    if(object.getBoolean(P_VISIBLE)){
                        visible = 1;
                    }else{
                        visible = 0;
                    }
                } else {
                    visible = 0;
                }

                if (object.has(P_URL_IMAGE) && !object.isNull(P_URL_IMAGE)) {
                    url_image = object.getString(P_URL_IMAGE);
                } else {
                    url_image = "";
                }
                multimediaCategories.add(new MultimediaCategories(id, title, description, visible, url_image));


                JSONArray places;
                JSONObject objectPlaces;


                                /*Relación entre la categoría multimedia y el lugar*/
                if (object.has(P_ARRAY_PLACES) && !object.isNull(P_ARRAY_PLACES)) {
                    places = object.getJSONArray(P_ARRAY_PLACES);
                } else {
                    // A missing places array becomes empty, so the category's multimedia is still
                    // stored but gets no place links.
                    places = new JSONArray();
                }

                //contamos el número de elementos que venga dentro de lugares
                int lengthPlaces = places.length();
                // Place ids are gathered first because each multimedia item below is linked to all
                // of them; a place entry without id records -1.
                int[] arrayIdPlace = new int[lengthPlaces];

                for (int j = 0; j < lengthPlaces; j++) {
                    objectPlaces = places.getJSONObject(j);
                    int idPlace = objectPlaces.has(P_ID) && !objectPlaces.isNull(P_ID) ? objectPlaces.getInt(P_ID) : -1;
                    arrayIdPlace[j] = idPlace;//guardamos los id que trae el json


                }

                                /*Multimedia*/
                //PARSEO ELEMENTOS MULTIMEDIA
                JSONArray arrayMultimedia;
                if (object.has(P_ARRAY_MULTIMEDIA) && !object.isNull(P_ARRAY_MULTIMEDIA)) {
                    arrayMultimedia = object.getJSONArray(P_ARRAY_MULTIMEDIA);
                } else {
                    arrayMultimedia = new JSONArray();
                }


                int mLength = arrayMultimedia.length();

                String place_id = "";

                JSONObject mObject;


                // A fresh list for each category, written with addMultimedias as soon as this
                // category's items are parsed and before the next category starts.
                ArrayList<Multimedia> multimediaAll = new ArrayList<Multimedia>();

                for (int j = 0; j < mLength; j++) {
                    mObject = arrayMultimedia.getJSONObject(j);


                    int idMultimedia;
                    if (mObject.has(P_ID) && !mObject.isNull(P_ID)) {
                        idMultimedia = mObject.getInt(P_ID);

                    } else {
                        idMultimedia = -1;
                    }

                    int idMultimediaType;
                    if (mObject.has(P_MULTIMEDIA_TYPE_ID) && !mObject.isNull(P_MULTIMEDIA_TYPE_ID)) {
                        idMultimediaType = mObject.getInt(P_MULTIMEDIA_TYPE_ID);
                    } else {
                        idMultimediaType = -1;
                    }

                    String mime_type;
                    if (mObject.has(P_MIME_TYPE) && !mObject.isNull(P_MIME_TYPE)) {
                        mime_type = mObject.getString(P_MIME_TYPE);
                    } else {
                        mime_type = "";
                    }

                    int fileSize;
                    if (mObject.has(P_FILE_SIZE) && !mObject.isNull(P_FILE_SIZE)) {
                        fileSize = mObject.getInt(P_FILE_SIZE);
                    } else {
                        fileSize = -1;
                    }

                    // Unlike the other fields of an item, a missing name stays null rather than
                    // becoming empty or -1.
                    String nameFile = null;
                    if (mObject.has(P_NAME) && !mObject.isNull(P_NAME)) {
                        nameFile = mObject.getString(P_NAME);
                    }

                    int visibleMultimedia;
                    if (mObject.has(P_VISIBLE) && !mObject.isNull(P_VISIBLE)) {
                        visibleMultimedia = mObject.getBoolean(P_VISIBLE) ? 1 : 0;
                    } else {
                        visibleMultimedia = 0;
                    }

                    String urlFile;
                    if (mObject.has(P_URL_FILE) && !mObject.isNull(P_URL_FILE)) {
                        urlFile = mObject.getString(P_URL_FILE);
                    } else {
                        urlFile = "";
                    }


                    multimediaAll.add(new Multimedia(idMultimedia, idMultimediaType, mime_type, fileSize, nameFile,
                            visibleMultimedia, urlFile));

                    // Writes one link row per place for this item, so a category with 3 items and
                    // 2 places writes 6 rows. The key prefixes the place id with "place", so place
                    // 12 gives "place12", and the element type is "place".
                    for (int k = 0; k < lengthPlaces; k++) {
                        place_id = "place" + arrayIdPlace[k];
                        databaseHelper.addElementMultimediaCategory(new MultimediaCategoriesElement(place_id, idMultimedia, id, "place"));

                    }
                }

                databaseHelper.addMultimedias(multimediaAll);


            }

            // Categories are written in one call after every entry is parsed, so the multimedia
            // and link rows above reach the database first.
            databaseHelper.addMultimediaCategories(multimediaCategories);

            /*Elementos Eliminados*/
            JSONArray deletedArray = jsonObject.getJSONArray(P_ARRAY_DELETED);
            length = deletedArray.length();
            String deleteIds = "";

            for (int i = 0; i < length; i++) {
                // Builds the id list with a trailing comma, e.g. ["3","7"] gives "3,7,".
                deleteIds += deletedArray.getString(i) + ",";
            }

            // The list is empty only when deleted is empty, and then no call is made. Otherwise
            // the trailing comma is cut, turning "3,7," into "3,7", before the single delete call.
            if (!TextUtils.isEmpty(deleteIds)) {
                deleteIds = deleteIds.substring(0, deleteIds.lastIndexOf(","));
                databaseHelper.deleteVariousMultimediaCategory(deleteIds);

            }


        } catch (Exception ex) {
            // The error ends the parse apart from the printed trace; nothing here undoes the
            // writes already made.
            ex.printStackTrace();
        }
    }



}
