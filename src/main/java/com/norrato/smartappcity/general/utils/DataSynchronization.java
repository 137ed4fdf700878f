package com.norrato.smartappcity.general.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.devmarvel.creditcardentry.library.CreditCard;
import com.google.firebase.iid.FirebaseInstanceId;
import com.norrato.smartappcity.bus.fragments.TabsLineStopsFragment;
import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.parser.ApplicationMenuEntriesParser;
import com.norrato.smartappcity.general.parser.ApplicationMenuSectionsParser;
import com.norrato.smartappcity.general.parser.BannersParser;
import com.norrato.smartappcity.general.parser.BrotherhoodsParser;
import com.norrato.smartappcity.general.parser.BusLineTimeParser;
import com.norrato.smartappcity.general.parser.BusLinesParser;
import com.norrato.smartappcity.general.parser.BusLocationParser;
import com.norrato.smartappcity.general.parser.BusRoutesParser;
import com.norrato.smartappcity.general.parser.BusStopsParser;
import com.norrato.smartappcity.general.parser.CommEventsParser;
import com.norrato.smartappcity.general.parser.CommentsParser;
import com.norrato.smartappcity.general.parser.CommercesParser;
import com.norrato.smartappcity.general.parser.CommercesSectorsParser;
import com.norrato.smartappcity.general.parser.DealsParser;
import com.norrato.smartappcity.general.parser.EmergenciesParser;
import com.norrato.smartappcity.general.parser.EmojisParser;
import com.norrato.smartappcity.general.parser.EventsParser;
import com.norrato.smartappcity.general.parser.ExternalLinkParser;
import com.norrato.smartappcity.general.parser.GasStationsParser;
import com.norrato.smartappcity.general.parser.GasTypesParser;
import com.norrato.smartappcity.general.parser.HealthyRoutesExercisesParser;
import com.norrato.smartappcity.general.parser.HealthyRoutesParser;
import com.norrato.smartappcity.general.parser.HealthyRoutesTypesParser;
import com.norrato.smartappcity.general.parser.HighLightContentParser;
import com.norrato.smartappcity.general.parser.IlluminationSensorsParser;
import com.norrato.smartappcity.general.parser.InfoDataParser;
import com.norrato.smartappcity.general.parser.NewsParser;
import com.norrato.smartappcity.general.parser.NoticesParser;
import com.norrato.smartappcity.general.parser.NotificationsParser;
import com.norrato.smartappcity.general.parser.ParkingsParser;
import com.norrato.smartappcity.general.parser.PharmaciesParser;
import com.norrato.smartappcity.general.parser.PlaceMultimediaCategoriesParser;
import com.norrato.smartappcity.general.parser.PlacesParser;
import com.norrato.smartappcity.general.parser.PublicationsParser;
import com.norrato.smartappcity.general.parser.RadarsParser;
import com.norrato.smartappcity.general.parser.RequestStatesParser;
import com.norrato.smartappcity.general.parser.ScreensIntroParser;
import com.norrato.smartappcity.general.parser.SensorGreenTicParser;
import com.norrato.smartappcity.general.parser.SettingsParser;
import com.norrato.smartappcity.general.parser.SuggestionsParser;
import com.norrato.smartappcity.general.parser.ThematicsParser;
import com.norrato.smartappcity.general.parser.ThematicsTypesParser;
import com.norrato.smartappcity.general.parser.TouristRoutesParser;
import com.norrato.smartappcity.general.parser.TouristRoutesTypesParser;
import com.norrato.smartappcity.general.parser.TrafficCamsParser;
import com.norrato.smartappcity.general.parser.WeatherParser;
import com.norrato.smartappcity.general.parser.WifiZonesParser;
import com.norrato.smartappcity.image_recognition.parser.ImageRecognitionParser;
import com.norrato.smartappcity.objects_3d.parser.Object3DParser;
import com.norrato.smartappcity.polls.parser.PollQuestionTypesParser;
import com.norrato.smartappcity.polls.parser.PollQuestionsParser;
import com.norrato.smartappcity.polls.parser.PollsParser;
import com.norrato.smartappcity.suggestions.models.Suggestion;
import com.norrato.smartappcity.virtual_visits.parser.VirtualVisitsParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DataSynchronization {

    protected final String URL_REQUEST=MyApplication.URL_SERVER;
    private final String O_USER_ID="users";
    private final String O_APPLICATION_MENU_ENTRIES="application_menu_entries";
    private final String O_APPLICATION_MENU_SECTIONS="application_menu_sections";
    private final String O_GAS_STATIONS="gas_stations";
    private final String O_GAS_TYPES="gas_types";
    private final String O_PUBLICATIONS="publications";
    private final String O_WEATHER="weather";
    private final String O_NEWS="news";
    private final String O_BUS_LINES="bus_lines";
    private final String O_BUS_STOPS="bus_stops";
    private final String O_BUS_ROUTES="bus_routes";
    private final String O_EMOJIS="emojis";
    private final String O_THEMATICS="thematics";
    private final String O_THEMATICS_TYPES="thematics_types";
    private final String O_EMERGENCIES="emergencies";
    private final String O_RADARS="radars";
    private final String O_TRAFFIC_CAMS="traffic_cams";
    private final String O_PLACES="places";
    private final String O_BUS_LINE_TIME="bus_lines/getTiempoReal";
    private final String O_BUS_LOCATION="bus_lines/getLocalizacionAutobus";
    private final String O_NOTIFICATIONS="notifications";
    private final String O_INFO="info_controller_types";
    private final String O_WIFI_ZONES="wifi_zones";
    private final String O_NOTICES="notices";
    private final String O_EVENTS="events";
    private final String O_COMMERCES_SECTORS="comm_sectors";
    private final String O_COMMERCES="comm_comerces";
    private final String O_SENSORS_GREEN_TICS="sensors";
    private final String O_INTELLIGENT_SENSORS="radar_sensors";
    private final String O_PHARMACIES="pharmacies";
    private final String O_COMMENTS="comments";
    private final String O_BANNERS="banners";
    private final String O_SCREENS_INTRO="screens_intro";
    private final String O_SETTINGS="settings";
    private final String O_HIGHLIGHT_CONTENT="cover_pages";
    private final String O_EXTERNAL_LINKS="recommended_apps";
    private final String O_HEALTHY_ROUTES="healthy_walks";
    private final String O_TOURIST_ROUTES="tourist_routes";
    private final String O_HEALTHY_ROUTE_TYPES="healthy_walks_types";
    private final String O_TOURIST_ROUTE_TYPES="tourist_route_types";
    private final String O_HEALTHY_ROUTE_EXERCISES="healthy_walks_exercises";
    private final String O_PARKINGS="parkings";
    private final String O_NIF_VALIDATION="payments/validate";
    private final String O_NIF_VALIDATION_DOCUMENT="payments/validateDocument";
    private final String O_PAYMENT_VALIDATION="payments/payDocument";
    private final String O_DOCUMENT_PAYMENT="payments/document";
    private final String O_DOC_TYPE="payments/documentType";
    private final String O_BROTHERHOODS="brotherhoods";
    private final String O_PROCESSIONS_LIVE="processions/view";
    private final String O_GET_TRAFFIC_CAM="traffic_cams/getCamInfo/";
    private final String O_GET_SUGGESTIONS="suggestions";
    private final String O_GET_REQUEST_STATES="request_states";
    private final String O_GET_POLLS="polls";
    private final String O_GET_POLL_QUESTION_TYPES="poll_question_types";
    private final String O_GET_POLL_QUESTIONS="poll_questions";
    private final String O_GET_IMAGE_RECOGNITION="image_recognitions";
    private final String O_GET_OBJECTS_3D="mesh_players";
    private final String O_GET_VIRTUAL_VISITS="virtual_visits";
    private final String O_GET_PLACE_MULTIMEDIA_CATEGORIES="place_multimedia_categories";

    public String tag;
    protected MyApplication app; //Variable donde guardamos el contexto
    protected OnAsyncTaskListener listener;

    public DataSynchronization(MyApplication app,OnAsyncTaskListener listener,String tag){
        this.app=app;
        this.tag=tag;
        this.listener=listener;
    }

    //Obtener USER_ID del servidor y actualizar el token
    public void getUserId() {
        String url=URL_REQUEST+O_USER_ID;
        PackageInfo info=null;

        try{
            //Obtener version de la aplicacion
            info=app.getPackageManager().getPackageInfo(app.getPackageName(),0);

            //Actualizar token del usuario
            MyApplication.TOKEN = FirebaseInstanceId.getInstance().getToken();
        }catch(Exception e){
            e.printStackTrace();
        }

        String app_version=info.versionName;
        String uuid=Methods.getDeviceId(app);

        SharedPreferences sharedpreferences=app.getApplicationContext().getSharedPreferences("preferences_user",Context.MODE_PRIVATE);
        int notifications_commerces=sharedpreferences.getInt("Notifications_commerces",1);

        HashMap<String,String> parametros=new HashMap<>();
        parametros.put("uuid",uuid); //Identificador del dispositivo
        parametros.put("os","Android");
        parametros.put("os_version",android.os.Build.VERSION.RELEASE); //Versión de Android
        parametros.put("app_version",app_version); //Versión de la aplicación
        parametros.put("token",MyApplication.TOKEN); //Token de tipo FCM.

        parametros.put("name","Android"); //Sistema operativo AndroidApp
        parametros.put("push",String.valueOf(notifications_commerces));
        parametros.put("device_type",android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL); //Fabricante del dispositivo

        executeTaskUserId(listener, url,parametros);
    }

    //Método para obtener las secciones del menú
    public void getMenuSections() {
        String url=URL_REQUEST+O_APPLICATION_MENU_SECTIONS;
        executeTask(listener, url,null);
    }

    //Método para obtener las entradas del menú
    public void getMenuEntries() {
        String url=URL_REQUEST+O_APPLICATION_MENU_ENTRIES;
        executeTask(listener, url,null);
    }

    //Método para obtener las gasolineras
    public void getGasStations() {
        String url=URL_REQUEST+O_GAS_STATIONS;
        executeTask(listener, url,null);
    }

    //Método para obtener los tipos de gasolina
    public void getGasTypes() {
        String url=URL_REQUEST+O_GAS_TYPES;
        executeTask(listener, url,null);
    }

    //Método para obtener las noticias (publicaciones)
    public void getPublications() {
        String url=URL_REQUEST+O_PUBLICATIONS;
        executeTask(listener, url,null);
    }

    //Método para obtener el tiempo
    public void getWeather() {
        String url=URL_REQUEST+O_WEATHER;
        executeTask(listener, url,null);
    }

    //Método para obtener noticias extra
    public void getNews() {
        String url=URL_REQUEST+O_NEWS;
        executeTask(listener, url,null);
    }

    //Método para obtener todas las líneas de bus
    public void getBusLines() {
        String url=URL_REQUEST+O_BUS_LINES;
        executeTask(listener, url,null);
    }

    //Método para obtener todas las paradas de bus
    public void getBusStops() {
        String url=URL_REQUEST+O_BUS_STOPS;
        executeTask(listener, url,null);
    }

    //Método para obtener todas las rutas de los buses
    public void getBusRoutes() {
        String url=URL_REQUEST+O_BUS_ROUTES;
        executeTask(listener, url,null);
    }

    //Método para obtener los emojis
    public void getEmojis() {
        String url=URL_REQUEST+O_EMOJIS;
        executeTask(listener, url,null);
    }

    //Método para obtener los contenidos sobre las temáticas
    public void getThematics() {
        String url=URL_REQUEST+O_THEMATICS;
        executeTask(listener, url,null);
    }

    //Método para obtener los tipos de temáticas
    public void getThematicsTypes() {
        String url=URL_REQUEST+O_THEMATICS_TYPES;
        executeTask(listener, url,null);
    }

    //Método para obtener las emergencias
    public void getEmergencies() {
        String url=URL_REQUEST+O_EMERGENCIES;
        executeTask(listener, url,null);
    }

    //Método para obtener los radares
    public void getRadars() {
        String url=URL_REQUEST+O_RADARS;
        executeTask(listener, url,null);
    }

    //Método para obtener los traffic cams
    public void getTrafficCams() {
        String url=URL_REQUEST+O_TRAFFIC_CAMS;
        executeTask(listener, url,null);
    }

    //Método para obtener los lugares
    public void getPlaces() {
        String url=URL_REQUEST+O_PLACES;
        executeTask(listener, url,null);
    }

    //Método para obtener las notificaciones
    public void getNotifications() {
        String url=URL_REQUEST+O_NOTIFICATIONS;
        executeTask(listener, url,null);
    }

    //Método para obtener las zonas wifi
    public void getWifiZones() {
        String url=URL_REQUEST+O_WIFI_ZONES;
        executeTask(listener, url,null);
    }

    //Método para obtener los servicios
    public void getInfoData() {
        String url=URL_REQUEST+O_INFO;
        executeTask(listener, url,null);
    }

    //Método para obtener los notices
    public void getNotices() {
        String url=URL_REQUEST+O_NOTICES;
        executeTask(listener, url,null);
    }

    //Método para obtener los eventos
    public void getEvents() {
        String url=URL_REQUEST+O_EVENTS;
        executeTask(listener, url,null);
    }

    //Método para obtener los sectores de comercios
    public void getCommerceSectors() {
        String url=URL_REQUEST+O_COMMERCES_SECTORS;
        executeTask(listener, url,null);
    }

    //Método para obtener los comercios
    public void getCommerces() {
        String url=URL_REQUEST+O_COMMERCES;
        executeTask(listener, url,null,true);
    }

    //Método para obtener los aparcamientos
    public void getParkings() {
        String url=URL_REQUEST+O_PARKINGS;
        executeTask(listener, url,null);
    }

    //Método para obtener información sobre una cámara
    public void getTrafficCam(String code) {
        String url=URL_REQUEST+O_GET_TRAFFIC_CAM+code;
        executeTask(listener, url,null);
    }

    //Método para obtener el tiempo de parada de un autobus en una parada
    public void getBusLineTimeStop(String code_lina,String code_stop) {
        String url=URL_REQUEST+O_BUS_LINE_TIME;
        HashMap<String,String> parametros=new HashMap<>();
        parametros.put("code_stop",code_stop);

        executeTask(listener,url,parametros);
    }

    //Método para obtener localizaciones de autobuses con parada en la parada seleccionada
    //Si code_route = "" entonces obtiene todas las paradas de esa línea
    public void getBusLineLocation(String code_line) {
        String url= URL_REQUEST+O_BUS_LOCATION;
        HashMap<String,String> parametros=new HashMap<>();
        parametros.put("code_line",code_line);
        parametros.put("code_route","");

        executeTask(listener, url,parametros);
    }

    //Método para obtener los sensores green tic
    public void getSensorGreenTics() {
        String url=URL_REQUEST+O_SENSORS_GREEN_TICS;
        executeTask(listener, url,null);
    }

    //Método para obtener los sensores inteligentes
    public void getIntelligentSensors() {
        String url=URL_REQUEST+O_INTELLIGENT_SENSORS;
        executeTask(listener, url,null);
    }

    //Método para obtener las farmacias
    public void getPharmacies() {
        String url=URL_REQUEST+O_PHARMACIES;
        executeTask(listener, url,null);
    }

    //Método para obtener los comentarios
    public void getComments() {
        String url=URL_REQUEST+O_COMMENTS;
        executeTask(listener, url,null);
    }

    //Método para obtener los banners
    public void getBanners() {
        String url=URL_REQUEST+O_BANNERS;
        executeTask(listener, url,null);
    }

    //Método para obtener las pantallas de bienvenida
    public void getScreensIntro() {
        String url=URL_REQUEST+O_SCREENS_INTRO;
        executeTask(listener, url,null);
    }

    //Método para obtener las configuraciones
    public void getSettings() {
        String url=URL_REQUEST+O_SETTINGS;
        executeTask(listener, url,null);
    }

    //Método para obtener el contenido destacado
    public void getHighLightContent() {
        String url=URL_REQUEST+O_HIGHLIGHT_CONTENT;
        executeTask(listener, url,null);
    }

    //Método para obtener los enlaces externos
    public void getExternalLinks() {
        String url=URL_REQUEST+O_EXTERNAL_LINKS;
        executeTask(listener, url,null);
    }

    //Método para obtener las rutas
    public void getHealthyRoutes() {
        String url=URL_REQUEST+O_HEALTHY_ROUTES;
        executeTask(listener, url,null);
    }

    //Método para obtener los tipos de rutas
    public void getHealthyRouteTypes() {
        String url=URL_REQUEST+O_HEALTHY_ROUTE_TYPES;
        executeTask(listener, url,null);
    }

    //Método para obtener los ejercicios de las rutas
    public void getHealthyRouteExercises() {
        String url=URL_REQUEST+O_HEALTHY_ROUTE_EXERCISES;
        executeTask(listener, url,null);
    }

    //Método para obtener las rutas de turistas
    public void getTouristRoutes() {
        String url=URL_REQUEST+O_TOURIST_ROUTES;
        executeTask(listener, url,null);
    }

    //Método para obtener los tipos de rutas de turistas
    public void getTouristRouteTypes() {
        String url=URL_REQUEST+O_TOURIST_ROUTE_TYPES;
        executeTask(listener, url,null);
    }

    //Validación del nif
    public void getNifValidation(String nif, String amount) {
        String url=URL_REQUEST+O_NIF_VALIDATION;
        executeTask(listener, url+ File.separator+nif+File.separator+amount,null);
    }

    //Validación del documento (factura/recibo)
    public void getDocumentValidation(String nif, String type, String documentNumber, String year, String amount) {
        String url=URL_REQUEST+O_NIF_VALIDATION_DOCUMENT;
        executeTask(listener, url+File.separator+Uri.encode(nif)+File.separator+type+File.separator+Uri.encode(documentNumber)+File.separator+Uri.encode(year)+File.separator+amount.replace('.',','),null);
    }

    //Obtencion del tipo de documento de pago
    public void getDocType(String documentNumber) {
        String url=URL_REQUEST+O_DOC_TYPE;
        executeTask(listener, url+File.separator+documentNumber,null);
    }

    //Realizamos el pago del documento con la tarjeta
    public void getPaymentValidation(CreditCard cc,String nif, String documentNumber, String amount) {
        String url=URL_REQUEST+O_PAYMENT_VALIDATION;
        executeTask(listener, url+File.separator+cc.getCardNumber().replaceAll("\\s+","")+File.separator+cc.getExpDate().replace("/","")+File.separator+cc.getSecurityCode()+File.separator+nif+File.separator+documentNumber+File.separator+amount,null,true);
    }

    //Obtenemos el documento para poder descargarse
    public void getPaymentDocument(String documentNumber) {
        String url=URL_REQUEST+O_DOCUMENT_PAYMENT;
        executeTask(listener, url+File.separator+documentNumber,null,true);
    }

    //Obtenemos información sobre las hermandades
    public void getBrotherhoods() {
        String url=URL_REQUEST+O_BROTHERHOODS;
        executeTask(listener, url,null);
    }

    //Obtenemos información sobre una proceión
    public void getProcessionLive(String process_id) {
        String url=URL_REQUEST+O_PROCESSIONS_LIVE;
        executeTask(listener, url+File.separator+process_id,null);
    }

    /*=================CIUDADANO EN ACCION=================*/
    public void getSuggestions(){
        String url=URL_REQUEST+O_GET_SUGGESTIONS;
        executeTask(listener, url,null);
    }

    public void getRequestStates(){
        String url=URL_REQUEST+O_GET_REQUEST_STATES;
        executeTask(listener, url,null);
    }

    public void getPolls(){
        String url=URL_REQUEST+O_GET_POLLS;
        executeTask(listener, url,null);
    }

    public void getPollQuestionTypes(){
        String url=URL_REQUEST+O_GET_POLL_QUESTION_TYPES;
        executeTask(listener, url,null);
    }

    public void getPollQuestions(){
        String url=URL_REQUEST+O_GET_POLL_QUESTIONS;
        executeTask(listener, url,null);
    }

    /*=================REALIDAD AUMENTADA=================*/
    public void getImageRecognitions(){
        String url=URL_REQUEST+O_GET_IMAGE_RECOGNITION;
        executeTask(listener, url,null);
    }

    public void getObjects3Ds(){
        String url=URL_REQUEST+O_GET_OBJECTS_3D;
        executeTask(listener, url,null);
    }

    public void getVirtualVisits(){
        String url=URL_REQUEST+O_GET_VIRTUAL_VISITS;
        executeTask(listener, url,null);
    }

    /*=================MULTIMEDIA DE LAS SECCIONES=================*/
    public void getPlaceMultimediaCategories(){
        String url=URL_REQUEST+O_GET_PLACE_MULTIMEDIA_CATEGORIES;
        executeTask(listener, url,null);
    }

    //Método para lanzar la tarea
    protected void executeTask(OnAsyncTaskListener listener, String url,HashMap<String,String> parametros){
        executeTask(listener, url, parametros, false);
    }

    //Método para lanzar la tarea
    protected void executeTask(OnAsyncTaskListener listener, String url,HashMap<String,String> parametros,boolean extraTimeOut){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            new RequestAsyncTask(listener,url,parametros, extraTimeOut).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
        }else{
            new RequestAsyncTask(listener,url,parametros, extraTimeOut).execute(new Void[0]);
        }
    }

    //Parser de la información obtenida
    private JSONObject getJSON(String url, HashMap<String,String> parametros, boolean extraTimeOut) {
        JSONObject json=null;

        try {
            if (tag!=null){
                //Si se piden las hermandades, no mostrar el stamp
                if (tag.compareTo("get_brotherhoods")==0){
                    url+="?last_modified=1970-12-03%2000:00:00"+"&user_id="+ MyApplication.USER_ID;
                }else if (tag.compareTo("get_suggestions")==0 || tag.compareTo("get_request_states")==0){
                    //Obtener solamente las sugerencias con su estado actualizado
                    url+="?last_modified="+Methods.getLastModifiedEntity(app.getApplicationContext(), Suggestion.class.getSimpleName())+"&user_id="+ MyApplication.USER_ID;
                }else{
                    url+="?last_modified="+Methods.getLastModified(app.getApplicationContext())+"&user_id="+ MyApplication.USER_ID;
                }
            }

            //La URL puede contener datos de pago, no se registra
            Log.e("PETICION", String.valueOf(tag));

            //Setear variables
            if (parametros!=null && parametros.size()>0){
                for (Map.Entry<String, String> entry : parametros.entrySet()) {
                    url+="&"+entry.getKey()+"="+entry.getValue();
                }
            }

            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

            //Métodos utilizados
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("accept-charset", "UTF-8");
            urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");

            //Establecer la cabecera de la petición
            urlConnection = Methods.setHeaders(app, urlConnection);

            int tourist = Integer.parseInt(app.getApplicationContext().getSharedPreferences("preferences_user", Context.MODE_PRIVATE).getString("preferences_is_tourist", "0"));
            if (tourist == 1) {
                //Indicamos que es un usuario turista
                urlConnection.setRequestProperty("tourist", "1");
            }

            //Timeout mayor para las peticiones que tardan más en devolver los datos
            if (extraTimeOut){
                urlConnection.setReadTimeout(50 * 1000);
                urlConnection.setConnectTimeout(50 * 1000);
            }else{
                urlConnection.setReadTimeout(15 * 1000);
                urlConnection.setConnectTimeout(8 * 1000);
            }

            int statusCode = urlConnection.getResponseCode();

            /* 200 represents HTTP OK */
            if (statusCode == HttpURLConnection.HTTP_OK) {

                //Comprobar los headers recibidos
                Methods.checkHeaders(app, urlConnection);

                //Lectura del cuerpo del mensaje
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                StringBuffer sb = new StringBuffer();
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);

                    int content_length = urlConnection.getContentLength();
                    if (content_length > -1) {
                        sb = new StringBuffer(content_length);
                    }
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                } finally {
                    in.close();
                    urlConnection.disconnect();
                }

                String result = sb.toString();

                // try parse the string to a JSON object
                try {
                    json = new JSONObject(result);
                    if ("production".compareTo("development")==0) {
                        Log.e("JSON",json.toString());
                    }
                } catch (Exception e) {
                    Log.e("JSON Parser", tag + " - Error parsing data ");
                }
            }else if (statusCode==409) {
                //La aplicación está desfasada, actualizar
                MyApplication.hayQueActualizarApp = true;
            }else{
                Log.e("statusCode", statusCode+"-"+tag);
            }
        } catch(Exception e) {
            Log.e("JSON Parser2", " - Error parsing data2");
            e.printStackTrace();
        }

        return json;
    }

    //Método para lanzar la tarea de obtención del USER_ID
    private void executeTaskUserId(OnAsyncTaskListener listener, String url,HashMap<String,String> parametros){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            new UserIdAsyncTask(listener,url,parametros).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new Void[0]);
        }else{
            new UserIdAsyncTask(listener,url,parametros).execute(new Void[0]);
        }
    }

    //Tarea que realiza la petición y analiza el JSON según el tag
    public class RequestAsyncTask extends AsyncTask<Void, Void, Void> {
        protected JSONObject json;
        String peticion;
        OnAsyncTaskListener listener;
        HashMap<String,String> parametros;
        boolean extraTimeOut;

        public RequestAsyncTask(OnAsyncTaskListener listener,String peticion,HashMap<String,String> parametros, boolean extraTimeOut){
            this.peticion=peticion;
            this.listener=listener;
            this.parametros=parametros;
            this.extraTimeOut = extraTimeOut;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            json= getJSON(peticion,parametros, extraTimeOut);

            switch (tag){
                case "get_menu_entries":
                    ApplicationMenuEntriesParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y actualizamos el menu entries
                    break;
                case "get_menu_sections": //Analizamos el JSON y actualizamos el menú sections
                    ApplicationMenuSectionsParser.parser(app.getApplicationContext(),json);
                    break;
                case "get_gas_stations":
                    GasStationsParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y actualizamos las gasolineras
                    break;
                case "get_gas_types":
                    GasTypesParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y actualizamos los tipos de gasolina
                    break;
                case "get_publications":
                    PublicationsParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y actualizamos las noticias
                    break;
                case "get_weather":
                    MyApplication.weather= WeatherParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y actualizamos el tiempo
                    break;
                case "get_news":
                    NewsParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y actualizamos las noticias extra
                    break;
                case "get_bus_lines":
                    BusLinesParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y actualizamos las líneas de buses
                    break;
                case "get_bus_stops":
                    BusStopsParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y actualizamos las paradas de los buses
                    break;
                case "get_bus_routes":
                    BusRoutesParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y actualizamos las rutas de los buses
                    break;
                case "get_emojis":
                    EmojisParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y obtenemos el contenido de los emojis
                    break;
                case "get_thematics":
                    ThematicsParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y obtenemos el contenido de las diferentes temáticas
                    break;
                case "get_thematics_types":
                    ThematicsTypesParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y obtenemos los tipos de temáticas
                    break;
                case "get_radars":
                    RadarsParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y actualizamos los radares
                    break;
                case "get_emergencies":
                    EmergenciesParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y actualizamos las emergencies
                    break;
                case "get_traffic_cams":
                    TrafficCamsParser.parser(app.getApplicationContext(),json);	//Analizamos el JSON y actualizamos los traffic cams
                    break;
                case "get_places":
                    PlacesParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los places
                    break;
                case "get_time_bus":
                    TabsLineStopsFragment.busLineTimes = BusLineTimeParser.parser(app.getApplicationContext(), json); //Analizamos el JSON y actualizamos el tiempo de las paradas de bus
                    break;
                case "get_location_bus":
                    TabsLineStopsFragment.busLocation = BusLocationParser.parser(app.getApplicationContext(), json); //Analizamos el JSON y actualizamos las paradas en las que estarán los autobuses
                    break;
                case "get_notifications":
                    NotificationsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos las notificaciones
                    break;
                case "get_info_controller_types":
                    InfoDataParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los servicios
                    break;
                case "get_wifi_zones":
                    WifiZonesParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos las zonas wifi
                    break;
                case "get_notices":
                    NoticesParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los notices
                    break;
                case "get_events":
                    EventsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los eventos
                    break;
                case "get_commerce_sectors":
                    CommercesSectorsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los sectores de comercios
                    break;
                case "get_commerces":
                    CommercesParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los comercios
                    break;
                case "get_deals":
                    DealsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos las ofertas de comercios
                    break;
                case "get_comm_events":
                    CommEventsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los eventos de comercios
                    break;
                case "get_sensors_green_tic":
                    MyApplication.sensorGreenTic = SensorGreenTicParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los sensores de eficiencia energética
                    break;
                case "get_illumination_sensors":
                    MyApplication.intelligentSensor = IlluminationSensorsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los sensores inteligentes
                    break;
                case "get_pharmacies":
                    PharmaciesParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos las farmacias
                    break;
                case "get_comments":
                    CommentsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los comentarios
                    break;
                case "get_banners":
                    BannersParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los banners
                    break;
                case "get_intro":
                    ScreensIntroParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos las pantallas de bienvenida
                    break;
                case "get_settings":
                    SettingsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos las configuraciones
                    break;
                case "highlight_content":
                    HighLightContentParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos el contenido destacado
                    break;
                case "external_links":
                    ExternalLinkParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los links externos
                    break;
                case "parkings":
                    ParkingsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los parkings
                    break;
                case "healthy_routes":
                    HealthyRoutesParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos las rutas
                    break;
                case "healthy_route_types":
                    HealthyRoutesTypesParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los tipos de rutas
                    break;
                case "healthy_route_exercises":
                    HealthyRoutesExercisesParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los ejercicios de las rutas
                    break;
                case "get_brotherhoods":
                    BrotherhoodsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos las hermandades
                    break;
                case "get_suggestions":
                    //Insertar las sugerencias que vienen del servidor
                    SuggestionsParser.parser(app.getApplicationContext(), json);
                    break;
                case "get_request_states":
                    //Insertar los estados de las peticiones que vienen del servidor
                    RequestStatesParser.parser(app.getApplicationContext(), json);
                    break;
                case "tourist_routes":
                    TouristRoutesParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos las rutas
                    break;
                case "tourist_route_types":
                    TouristRoutesTypesParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los tipos de rutas
                    break;
                case "get_polls":
                    PollsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos las encuestas
                    break;
                case "get_poll_question_types":
                    PollQuestionTypesParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los tipos de preguntas de encuestas
                    break;
                case "get_poll_questions":
                    PollQuestionsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos las preguntas de encuestas
                    break;
                case "get_image_recognitions":
                    ImageRecognitionParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los reconocimientos de imágenes
                    break;
                case "get_objects3D":
                    Object3DParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los objetos
                    break;
                case "get_virtual_visits":
                    VirtualVisitsParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos las visitas virtuales
                    break;
                case "get_place_multimedia_categories":
                    PlaceMultimediaCategoriesParser.parser(app.getApplicationContext(),json); //Analizamos el JSON y actualizamos los tipos de multimedia de los lugares
                    break;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            String jsonString="";

            if (json!=null){
                jsonString=json.toString();
                json=null;
            }

            if (listener!=null){
                listener.onTaskFinished(jsonString,tag); // Avisamos al listener
            }
        }
    }

    //Obtención y actualización del USER_ID (token)
    class UserIdAsyncTask extends AsyncTask<Void, Void, Void> {
        String peticion;
        OnAsyncTaskListener listener;
        HashMap<String,String> parametros;
        JSONObject json;
        int pushState = -1; //Estado de las notificaciones

        public UserIdAsyncTask(OnAsyncTaskListener listener,String peticion,HashMap<String,String> parametros){
            this.peticion=peticion;
            this.listener=listener;
            this.parametros=parametros;
        }

        @Override
        protected void onPostExecute(Void param) {
            String jsonString="";

            if (json!=null){
                jsonString=json.toString();
                json=null;
            }

            listener.onTaskFinished(jsonString, tag); // Avisamos al listener
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                json= getJSONPost(peticion,parametros);
                if (json!=null){
                    MyApplication.USER_ID =json.getJSONObject("result").getString("id");
                    //Estado de las notificaciones devuelto por el servidor
                    pushState = json.getJSONObject("result").getBoolean("push") ? 1 : 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }finally{

                //Insertar el user_id en las preferences
                SharedPreferences sharedpreferences = app.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
                if (!sharedpreferences.getString("preferences_user_id", "").equalsIgnoreCase("") &&
                        (MyApplication.USER_ID==null || MyApplication.USER_ID.equalsIgnoreCase("") || !sharedpreferences.getString("preferences_user_id", "").equalsIgnoreCase(MyApplication.USER_ID))) {
                    MyApplication.USER_ID=sharedpreferences.getString("preferences_user_id", "");
                }else{
                    SharedPreferences.Editor editor = sharedpreferences.edit();
                    editor.putString("preferences_user_id", MyApplication.USER_ID);
                    if (pushState != -1) {
                        //Guardar el estado de las notificaciones
                        editor.putInt("Notifications_commerces", pushState);
                    }
                    editor.apply();
                }
            }

            return null;
        }
    }

    //Parser de la información obtenida
    private JSONObject getJSONPost(String url, HashMap<String,String> parametros) {
        JSONObject json=null;

        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();

            //Métodos utilizados
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setRequestProperty("accept-charset", "UTF-8");
            urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");

            //Establecer la cabecera de la petición
            urlConnection = Methods.setHeaders(app, urlConnection);

            urlConnection.setReadTimeout(15 * 1000);
            urlConnection.setConnectTimeout(8 * 1000);

            //Para indicar que se envían datos post
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            //Añadir los datos post
            Uri.Builder builder = new Uri.Builder();

            if (parametros != null && parametros.size() > 0) {
                for (Map.Entry<String, String> entry : parametros.entrySet()) {
                    builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
                }
            }

            //Obtener los datos post
            String query = builder.build().getEncodedQuery();

            //Para enviar al servidor
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(query);
            wr.flush();
            wr.close();

            int statusCode = urlConnection.getResponseCode();

            /* 200 represents HTTP OK */
            if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_CREATED) {

                //Comprobar los headers recibidos
                Methods.checkHeaders(app, urlConnection);

                //Lectura del cuerpo del mensaje
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);
                StringBuffer sb = new StringBuffer();

                int content_length = urlConnection.getContentLength();
                if (content_length > -1) {
                    sb = new StringBuffer(content_length);
                }
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                in.close();

                String result = sb.toString();
                Log.e("JSON", result + "-");

                // try parse the string to a JSON object
                try {
                    json = new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("JSON Parser", url + " - Error parsing data ");
                }
            } else if (statusCode == 409) {
                //Version antigua
                MyApplication.hayQueActualizarApp = true;
            } else {
                Log.e("statusCode", statusCode + "-" + url);
            }
        } catch(Exception e) {
            Log.e("JSON Parser2", " - Error parsing data2");
            e.printStackTrace();
        }

        return json;
    }
}
