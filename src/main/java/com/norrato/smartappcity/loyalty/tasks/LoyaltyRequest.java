/*
 * Sends the loyalty app's HTTP requests to the server on background AsyncTasks and hands each raw
 * JSON reply to an OnAsyncTaskCommListener on the main thread. A public method builds the endpoint
 * URL from URL_REQUEST and a path constant. One of three execute helpers then starts a task whose
 * doInBackground calls a private request method and, for some tags, parses the reply into the
 * local database, SharedPreferences or the static MyApplication.user_fidelizacion. The instance
 * tag given at construction selects that parsing and is echoed to the listener, so a tag-specific
 * call needs an instance built with the matching tag. Credentials are read once from the
 * "preferences_user" file in the constructor and are sent as HTTP Basic auth when both are
 * non-empty.
 */
package com.norrato.smartappcity.loyalty.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.listener.OnAsyncTaskCommListener;
import com.norrato.smartappcity.loyalty.models.LoyaltyUser;
import com.norrato.smartappcity.loyalty.parser.InfoScansParser;
import com.norrato.smartappcity.loyalty.parser.PromosParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clase que simula el APIREST para la comunicación con el SERVIDOR
 */
public class LoyaltyRequest {

	/**
	 * Base address that each request starts from; path constants are concatenated to it with no
	 * separator added, so any slash between them must already be part of this value.
	 */
	private final String URL_REQUEST = MyApplication.URL_SERVER_FIDELIZACION;

	/**
	 * Suffix appended after an id in the per-user paths, e.g. userScans/ + 42 + .json gives
	 * userScans/42.json.
	 */
	private final String PARAM_JSON = ".json";

	/**
	 * Endpoint path fragments; those ending in '/' are completed with a token or id by the caller.
	 * The add-user and Facebook add-user paths hold the same value, so the two requests differ
	 * only in the "type" parameter that addUser and addUserFacebook store before sending.
	 */
	private final String O_GET_USER_INFO = "userByToken/";
	private final String O_GET_USER_INFO_SCANS = "userScans/";
	private final String O_GET_PROMOS_ACTIVAS = "userPromotions.json";
	private final String O_ADD_USER = "userSignup.json";
	private final String O_EDIT_USER = "users/edit/";
	private final String O_ADD_FACEBOOK_USER = "userSignup.json";
	private final String O_LOGIN_USER = "userLogin.json";

	/**
	 * Application used for SharedPreferences, the package manager and the database helper.
	 */
	MyApplication app;
	/**
	 * Echoed to the listener with each result and used by RequestAsyncTask to choose how the reply
	 * is parsed.
	 */
	String tag;
	/**
	 * Receives each task's result on the main thread.
	 */
	OnAsyncTaskCommListener listener;

	//Datos para la autentificación
	String user;
	/**
	 * Basic-auth credentials copied from preferences once, in the constructor; later changes to
	 * the stored email or password are not seen by this instance, so a new instance is needed to
	 * pick them up.
	 */
	String pass;

	/**
	 * El listener recogerá las respuestas que la clase se verá obligada a dar. El TAG sirve
	 * para poner un identificativo a cada tarea asincrona que utilicemos, es decir, si se
	 * ejecutan varias de estas tareas, la identificaremos con el TAG.
	 */
	public LoyaltyRequest(MyApplication app, OnAsyncTaskCommListener listener, String tag) {
		this.app = app;
		this.tag = tag;
		this.listener = listener;

		// Missing keys fall back to "", which disables the Authorization header in the request
		// methods.
		SharedPreferences sharedPref = app.getSharedPreferences(
				"preferences_user", Context.MODE_PRIVATE);

		user = sharedPref.getString("preferences_comm_user_email", "");
		pass = sharedPref.getString("preferences_comm_user_password", "");
	}

	/**
	 * Obtiene la información del usuario a través del TOKEN.
	 */
	public void getUserInfo(String token){
		// E.g. token abc gives URL_REQUEST + userByToken/abc.json; the reply is stored as the
		// current user only if this instance's tag is "info_comm_user".
		String peticion = URL_REQUEST + O_GET_USER_INFO + token + PARAM_JSON;

		//Parametros
		HashMap<String,String> parametros = new HashMap<>();
		// Sent as query parameters by getJSON_Get, in addition to the Basic header built from the
		// same fields.
		parametros.put("username", user);
		parametros.put("password", pass);

		executeTask(listener, peticion,parametros);
	}

	/**
	 * Obtiene los ticket del usuario
	 */
	public void getUserInfoScans(String user_id){
		// The reply reaches InfoScansParser only when this instance's tag is
		// "info_comm_user_scans".
		String peticion = URL_REQUEST + O_GET_USER_INFO_SCANS + user_id + PARAM_JSON;

		//Parametros
		HashMap<String,String> parametros = new HashMap<>();
		parametros.put("username", user);
		parametros.put("password", pass);

		executeTask(listener, peticion,parametros);
	}

	/**
	 * Obtiene las promociones activas
	 */
	public void getPromosInfo(){
		// No per-user path here; PromosParser runs on the reply only for tag
		// "info_comm_user_promos".
		String peticion = URL_REQUEST + O_GET_PROMOS_ACTIVAS;

		//Parametros
		HashMap<String,String> parametros = null;

		// A null map makes getJSON_Get skip the parameter loop, so the query starts directly with
		// ?last_modified=.
		executeTask(listener, peticion,parametros);
	}

	/**
	 * Log in del usuario mediante correo y contraseña
	 */
	public void loginUser(String email, String password){
		// The given email and password go out as query parameters, but the Authorization header
		// still comes from the credentials read in the constructor.
		String peticion = URL_REQUEST + O_LOGIN_USER;

		//Parametros
		HashMap<String,String> parametros = new HashMap<>();
		parametros.put("username", email);
		parametros.put("password", password);

		executeTask(listener, peticion,parametros);
	}

	/**
	 * Añade un nuevo usuario y recoge el ID que le devuelve el servicio
	 */
	public void addUser(){
		String peticion = URL_REQUEST + O_ADD_USER;

		// apply() updates the in-memory preferences at once, so the background task started next
		// already reads this type in getJSON_PostUser even before the disk write completes.
		SharedPreferences sharedPref = app.getApplicationContext().getSharedPreferences(
				"preferences_user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("preferences_comm_user_type", "email");
		editor.apply();

		// Sign-up data is read from the profile preference keys inside getJSON_PostUser, so those
		// keys must be stored before this call.
		executeTaskUserId(listener, peticion);
	}

	/**
	 * Añade un nuevo usuario de Facebook y recoge el ID que le devuelve el servicio
	 */
	public void addUserFacebook(){
		String peticion = URL_REQUEST + O_ADD_FACEBOOK_USER;

		SharedPreferences sharedPref = app.getApplicationContext().getSharedPreferences(
				"preferences_user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The only difference from addUser is the stored type value.
		editor.putString("preferences_comm_user_type", "facebook");
		editor.apply();

		executeTaskUserId(listener, peticion);
	}


	/**
	 * Edita un usuario existente
	 */
	public void editUser(String token){
		// E.g. token abc gives URL_REQUEST + users/edit/abc/1; no .json suffix is added to this
		// path.
		String peticion = URL_REQUEST + O_EDIT_USER + token + "/1";
		Log.e("URL EDIT",peticion);
		// The edited values are taken from the preferences_comm_user_edit_* keys inside the task,
		// so they must be saved before this call.
		executeTaskUserEdit(listener, peticion);
	}

	/*
	 * THREADS Y TAREAS ASINCRONAS: INICIA LA TAREA
	 */

	private void executeTaskUserEdit(OnAsyncTaskCommListener listener, String peticion) {
		// From API 11 the parallel thread pool is requested explicitly, so this request does not
		// wait behind other AsyncTasks on the default executor; older versions use execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new UserEditAsyncTask(listener,peticion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new UserEditAsyncTask(listener, peticion).execute();
	}

	private void executeTask(OnAsyncTaskCommListener listener, String peticion, HashMap<String,String> parametros) {
		// Same executor choice as executeTaskUserEdit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new RequestAsyncTask(listener,peticion,parametros).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new RequestAsyncTask(listener, peticion,parametros).execute();
	}

	private void executeTaskUserId(OnAsyncTaskCommListener listener, String peticion) {
		// Same executor choice as executeTaskUserEdit.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new UserIdAsyncTask(listener,peticion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			new UserIdAsyncTask(listener, peticion).execute();
	}

	/*
	 * PETICIONES AL SERVICIO
	 */

	/**
	 * Devuelve la información de la ruta mediante una petición GET
	 */
	private JSONObject getJSON_Get(String peticion, HashMap<String, String> parametros) {
		// Stays null unless the status is 200 and the body parses as a JSON object; callers treat
		// null as a failed request.
		JSONObject jObj = null;
		String json = "";
		HttpURLConnection urlConnection = null;
		InputStream in = null;
		try{
			// URL sin parametros, para no dejar credenciales en el log
			String urlBase = peticion;
			// Builds ?k1=v1&k2=v2& and then the substring drops the trailing &. HashMap iteration
			// gives no fixed order, so {username=a, password=b} may yield ?password=b&username=a.
			if(parametros != null){
				if(parametros.size()>0){
					peticion+="?";
					for (Map.Entry<String, String> parametro : parametros.entrySet() ){
						peticion+= Uri.encode(parametro.getKey())+ "=" + Uri.encode(parametro.getValue())+"&";
					}
					peticion=peticion.substring(0,peticion.lastIndexOf("&"));
				}
			}

			// Joined with & when a query already exists and with ? otherwise. These two values are
			// not passed through Uri.encode, which is why spaces are replaced before the URL is
			// built.
			peticion+=(peticion.contains("?") ? "&" : "?")+"last_modified="+ Methods.getLastModified(app.getApplicationContext());
			peticion+="&user_id="+MyApplication.USER_ID;
			// Logs urlBase, captured before any query was added.
			Log.e("PETICION",urlBase);

			URL url = new URL(peticion.replace(" ", "%20"));
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("accept-charset", "UTF-8");
			urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");

			// Methods.setHeaders returns the connection to keep using, so its result replaces the
			// local reference.
			urlConnection = Methods.setHeaders(app, urlConnection);

			// Basic auth is added only when both stored values are non-empty; the value is "Basic
			// " plus the NO_WRAP Base64 of user:pass, so no line break ends up inside the header.
			if (!user.equalsIgnoreCase("")
					&& !pass.equalsIgnoreCase("")) {
				String header = "Basic "
						+ new String(Base64.encode(
								(user + ":" + pass).getBytes(),
								Base64.NO_WRAP));
				urlConnection.setRequestProperty("Authorization", header);
			}

			// Timeouts in milliseconds: 10 s for reads and 15 s to connect.
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(15000);
			int responseCode=urlConnection.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK){
				// Response headers are passed to Methods.checkHeaders only for 200 replies.
				Methods.checkHeaders(app, urlConnection);

				in = new BufferedInputStream(urlConnection.getInputStream());

				// The body is decoded as ISO-8859-1 here, while getJSON_PostUserEdit uses UTF-8;
				// readLine strips line terminators, so a newline is re-added after each line.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);
				
				// getContentLength returns -1 when the length is unknown, so the buffer is
				// presized only for a known length; the read loop runs in both cases.
				int total = urlConnection.getContentLength();

				StringBuffer sb = new StringBuffer();
				if (total > -1)
				sb = new StringBuffer(total);
				    String line = "";
				    while ((line = reader.readLine()) != null) {
				      sb.append(line + "\n");
				    }
			
				in.close();
				json = sb.toString();
				Log.e("sb", sb.toString());
				// try parse the string to a JSON object
				try{
					// A body that is not a JSON object leaves jObj null.
					jObj = new JSONObject(json);
				}catch(Exception e){

				}
			}else if(responseCode == 409){
				// A 409 sets the static MyApplication.hayQueActualizarApp flag, and the method
				// returns null.
				MyApplication.hayQueActualizarApp = true;
			}else{
				Log.e("statusCode",responseCode+"-"+urlBase);
			}

			return jObj;
		}catch(Exception e){
			Log.e("JSON Parser2", " - Error parsing data2");
			e.printStackTrace();
			return null;
		}finally{
			// Runs on both the success and the exception path, closing the stream and
			// disconnecting.
			if (in != null) {
				try { in.close(); } catch (Exception e) { }
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * Devuelve la información de la ruta mediante una petición POST
	 */
	private JSONObject getJSON_Post(String peticion, HashMap<String, String> parametros) {
		// Same flow as getJSON_Get, but parameters travel in a form-encoded POST body and no
		// last_modified or user_id is added.
		JSONObject jObj = null;
		String json = "";

		try{
			URL url = new URL(peticion);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Accept", "application/json");

			connection = Methods.setHeaders(app, connection);

			if (!user.equalsIgnoreCase("")
					&& !pass.equalsIgnoreCase("")) {
				String header = "Basic "
						+ new String(Base64.encode(
								(user + ":" + pass).getBytes(),
								Base64.NO_WRAP));
				connection.setRequestProperty("Authorization", header);
			}

			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);
			// Output must be enabled before getOutputStream is used to write the body.
			connection.setDoInput(true);
			connection.setDoOutput(true);

			// Uri.Builder percent-encodes each key and value, and getEncodedQuery yields
			// k1=v1&k2=v2 without a leading ?.
			Uri.Builder builder = new Uri.Builder();

			if (parametros != null) {
				if (parametros.size() > 0) {
					for (Map.Entry<String, String> entry : parametros.entrySet()) {
						builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
					}
				}

			}
			String query = builder.build().getEncodedQuery();
			// The body is written before getResponseCode, which then sends the request and reads
			// the reply; writeBytes keeps only the low byte of each char, which suffices because
			// the encoded query is ASCII.
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(query);
			wr.flush();
			wr.close();


			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) { // 200
				Methods.checkHeaders(app, connection);

				InputStream in = new BufferedInputStream(connection.getInputStream());

				BufferedReader reader = new BufferedReader(new InputStreamReader(in,"iso-8859-1"), 8);

				int total = connection.getContentLength();

				StringBuffer sb = new StringBuffer();
			if (total > -1)
					sb = new StringBuffer(total);
					String line = "";
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
				
				in.close();
				json = sb.toString();
				Log.e("JSON",json + "-");
				// try parse the string to a JSON object
				try {
					jObj = new JSONObject(json);
				} catch (Exception e) {
					e.printStackTrace();

				}
			}else if(responseCode == 409){
				MyApplication.hayQueActualizarApp = true;
			}

		}catch (Exception e) {
			e.printStackTrace();
		}

		return jObj;
	}

	/**
	 * Petición GET que registra al usuario y crea un perfil con sus datos
	 */
	private JSONObject getJSON_PostUser(String peticion) {

		// Builds the sign-up query from the stored profile plus device data and sends it as GET,
		// returning the parsed reply or null.
		SharedPreferences sharedPref = app.getSharedPreferences(
				"preferences_user", Context.MODE_PRIVATE);

		String email = sharedPref.getString("preferences_comm_user_email", "");
		String password = sharedPref.getString("preferences_comm_user_password", "");
		String name = sharedPref.getString("preferences_comm_user_name", "");
		String lastname = sharedPref.getString("preferences_comm_user_lastname", "");
		String phone = sharedPref.getString("preferences_comm_user_phone", "");
		String token = sharedPref.getString("preferences_comm_user_token", "");
		// Defaults to email when neither addUser nor addUserFacebook has stored a type.
		String type = sharedPref.getString("preferences_comm_user_type","email");

		//Rellenamos los datos
		JSONObject jObj = null;
		String json = "";
		PackageInfo pInfo = null;


		try {
			// Refreshes the shared push token before it is sent; if this or the package lookup
			// throws, the method continues with whatever values are present.
			MyApplication.TOKEN = FirebaseInstanceId.getInstance().getToken();
			pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		} catch (Exception e){
			e.printStackTrace();
		}

		// Empty version when the package lookup failed.
		String version = (pInfo != null) ? pInfo.versionName : "";
		String uuid_device = Methods.getDeviceId(app);

		HashMap<String, String> parametros = new HashMap<>();
		// Each profile field and device descriptor becomes a query parameter; Build.MANUFACTURER
		// and Build.MODEL are joined by a space into device_type.
		parametros.put("uuid", uuid_device);
		parametros.put("os", "Android");
		parametros.put("os_version",Build.VERSION.RELEASE);
		parametros.put("app_version",version);
		parametros.put("push_token",MyApplication.TOKEN);
		parametros.put("email",email);
		parametros.put("password",password);
		parametros.put("name",name);
		parametros.put("phone",phone);
		parametros.put("type",type);
		parametros.put("lastname", lastname);
		parametros.put("device_type", Build.MANUFACTURER + " " + Build.MODEL);

		// URL sin parametros, para no dejar credenciales en el log
		String urlBase = peticion;
		try{
			if(parametros != null){
				if(parametros.size()>0){
					// Same query assembly as getJSON_Get, but without last_modified or user_id.
					peticion+="?";
					for (Map.Entry<String, String> parametro : parametros.entrySet() ){
						peticion+= Uri.encode(parametro.getKey())+ "=" + Uri.encode(parametro.getValue())+"&";
					}
					peticion=peticion.substring(0,peticion.lastIndexOf("&"));
				}
			}


			// Only the URL without parameters is logged.
			Log.e("PETICION",urlBase);

			URL url = new URL(peticion.replace(" ", "%20"));
			HttpURLConnection urlConnection2 = (HttpURLConnection) url.openConnection();
			urlConnection2.setRequestMethod("GET");
			urlConnection2.setRequestProperty("accept-charset", "UTF-8");
			urlConnection2.setRequestProperty("content-type", "application/x-www-form-urlencoded; charset=utf-8");

			urlConnection2 = Methods.setHeaders(app, urlConnection2);

			if (!user.equalsIgnoreCase("")
					&& !pass.equalsIgnoreCase("")) {
				String header = "Basic "
						+ new String(Base64.encode(
								(user + ":" + pass).getBytes(),
								Base64.NO_WRAP));
				urlConnection2.setRequestProperty("Authorization", header);
			}

			urlConnection2.setReadTimeout(10000);
			urlConnection2.setConnectTimeout(15000);
			// Status handling matches getJSON_Get: a 200 reply is parsed, 409 sets the update
			// flag, and other codes are logged with urlBase.
			int responseCode=urlConnection2.getResponseCode();
			if(responseCode == HttpURLConnection.HTTP_OK){
				Methods.checkHeaders(app, urlConnection2);

				InputStream in = new BufferedInputStream(urlConnection2.getInputStream());

				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);

				int total = urlConnection2.getContentLength();

				StringBuffer sb = new StringBuffer();
				if (total > -1)
					sb = new StringBuffer(total);
				String line = "";
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				in.close();
				json = sb.toString();
				Log.e("JSON",json + "-");
				// try parse the string to a JSON object
				try{
					jObj = new JSONObject(json);
				}catch(Exception e){
					e.printStackTrace();
					Log.e("JSON Parser", urlBase + " - Error parsing data ");

				}
			}else if(responseCode == 409){
				MyApplication.hayQueActualizarApp = true;
			}else{
				Log.e("statusCode",responseCode+"-"+urlBase);
			}
		}catch(Exception e){
			Log.e("JSON Parser2", " - Error parsing data2");
			e.printStackTrace();
		}
		return jObj;
	}

	/**
	 * Petición POST que edita un usuario ya creado a través del TOKEN
	 */
	private JSONObject getJSON_PostUserEdit(String peticion) {

		// Reads the pending edit from the preferences_comm_user_edit_* keys, not the current
		// profile keys, and posts it as a UTF-8 form body.
		SharedPreferences sharedPref = app.getSharedPreferences(
				"preferences_user", Context.MODE_PRIVATE);

		String email = sharedPref.getString(
				"preferences_comm_user_edit_email", "");
		String password = sharedPref.getString(
				"preferences_comm_user_edit_password", "");
		String name = sharedPref.getString(
				"preferences_comm_user_edit_name", "");
		String phone = sharedPref.getString(
				"preferences_comm_user_edit_phone", "");
		String lastname = sharedPref.getString(
				"preferences_comm_user_edit_lastname", "");
		String token = sharedPref.getString(
				"preferences_comm_user_edit_token", "");

		// The stored user id comes from the regular profile key, not from an edit key.
		String id = sharedPref.getString(
				"preferences_comm_user_id", "");

		//Rellenamos los datos
		JSONObject jObj = null;
		String json = "";
		PackageInfo pInfo = null;

		try {
			MyApplication.TOKEN = FirebaseInstanceId.getInstance().getToken();
			pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String version = (pInfo != null) ? pInfo.versionName : "";
		String uuid_device = Methods.getDeviceId(app);

		HashMap<String, String> parametros = new HashMap<>();

		parametros.put("uuid", uuid_device);
		parametros.put("os", "Android");
		parametros.put("os_version", Build.VERSION.RELEASE);
		parametros.put("app_version", version);
		// A null push token is sent as an empty value.
		parametros.put("push_token", MyApplication.TOKEN != null ? MyApplication.TOKEN : "");
		parametros.put("email", email);
		parametros.put("password", password);
		parametros.put("name", name);
		parametros.put("phone", phone);
		parametros.put("lastname", lastname);
		parametros.put("device_type", Build.MANUFACTURER + " " + Build.MODEL);


		// id is included only when one has been stored; otherwise the body carries no id field.
		if(!id.equalsIgnoreCase("")){
			parametros.put("id",id);
			Log.e("USER_ID",id + "---");
		}


		try {
			URL url = new URL(peticion);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			// The charset declared here matches the UTF-8 reader used for the reply below.
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			connection.setRequestProperty("Accept", "application/json");

			connection = Methods.setHeaders(app, connection);

			if (!user.equalsIgnoreCase("")
					&& !pass.equalsIgnoreCase("")) {
				String header = "Basic "
						+ new String(Base64.encode(
						(user + ":" + pass).getBytes(),
						Base64.NO_WRAP));
				connection.setRequestProperty("Authorization", header);
			}

			connection.setReadTimeout(10000);
			connection.setConnectTimeout(15000);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			Uri.Builder builder = new Uri.Builder();

			// parametros holds at least the device fields at this point, so the encoded body is
			// never empty.
			if (parametros.size() > 0) {
				for (Map.Entry<String, String> entry : parametros.entrySet()) {
					builder.appendQueryParameter(entry.getKey().toString(), entry.getValue().toString());
				}
			}

			String query = builder.build().getEncodedQuery();

			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			wr.writeBytes(query);
			wr.flush();
			wr.close();

			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) { // 200
				Methods.checkHeaders(app, connection);

				InputStream in = new BufferedInputStream(connection.getInputStream());

				// Reply decoded as UTF-8.
				BufferedReader reader = new BufferedReader(new InputStreamReader(in,"utf-8"), 8);

				int total = connection.getContentLength();

				StringBuffer sb = new StringBuffer();
				if (total > -1)
				sb = new StringBuffer(total);
				String line = "";
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}

				in.close();
				json = sb.toString();
				Log.e("JSON",json + "-");
				// try parse the string to a JSON object
				try {
					jObj = new JSONObject(json);
				} catch (Exception e) {
					e.printStackTrace();
					// peticion holds no query parameters here, because the data went in the body.
					Log.e("JSON Parser", peticion + " - Error parsing data ");
				}
			}else if(responseCode == 409){
				MyApplication.hayQueActualizarApp = true;
			}else{
				Log.e("statusCode",responseCode+"-"+peticion);
			}
		}catch(Exception e){
			Log.e("JSON Parser2", " - Error parsing data2");
			e.printStackTrace();
		}

		return jObj;
	}

	/*
	 * TAREAS ASINCRONAS
	 */

	/**
	 * TAREA ASINCRONA QUE OBTIENE INFO DE LA PETICION GET
	 */
	class RequestAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs getJSON_Get off the main thread, then stores parsed data according to the outer tag
		 * before onPostExecute reports the raw JSON.
		 */
		String peticion = null;
		HashMap<String, String> parametros = null;

		OnAsyncTaskCommListener listener;

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible on the main thread.
		 */
		JSONObject json;

		public RequestAsyncTask(OnAsyncTaskCommListener listener, String peticion, HashMap<String, String> parametros) {
			this.peticion = peticion;
			this.listener = listener;
			this.parametros = parametros;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// json is null on any failure; the parsing branches then throw inside their try and
			// only log it, so the listener is still called with an empty string.
			json = getJSON_Get(peticion,parametros);

			// A switch on a String throws NullPointerException when tag is null, so the instance
			// needs a non-null tag; tags not listed skip parsing.
			switch (tag) {
				//INFO USUARIO----------------------------------------------------------------------------------------INFO USUARIO
				case "info_comm_user":
					// Each field is read with getString, so one missing key aborts the whole
					// branch and nothing is stored.
					try{
						JSONObject result = json.getJSONObject("result");
						JSONObject User = result.getJSONObject("User");

						String id = User.getString("id");
						String email = User.getString("email");
						String name = User.getString("name");
						String phone = User.getString("phone");
						String lastname = User.getString("lastname");

						String points = User.getString("points");
						String scans = User.getString("scans");
						String participations = User.getString("participations");

						String comercios = User.getString("comercios");
						String token = User.getString("token");
						String push_token = User.getString("push_token");

						MyApplication.user_fidelizacion = new LoyaltyUser(id, name, lastname, email, phone,
								points, participations, scans, comercios, token, push_token);

						// Updates when existeLoyaltyUser finds the id and adds otherwise, so this
						// code does not add the same id twice.
						LoyaltyDatabaseHelper userDataSource =  LoyaltyDatabaseHelper.getHelper(app.getApplicationContext());

						if(userDataSource.existeLoyaltyUser(id)){
							userDataSource.updateLoyaltyUser(MyApplication.user_fidelizacion);
						}else{
							userDataSource.addLoyaltyUser(MyApplication.user_fidelizacion);
						}

					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case "info_comm_user_scans":
					try{

						// Scans and promos replies carry result as a JSON array rather than an
						// object; the parsers receive it unchanged.
						JSONArray result = json.getJSONArray("result");

						InfoScansParser.parser(app.getApplicationContext(), result);

					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				case "info_comm_user_promos":
					try{

						JSONArray result = json.getJSONArray("result");

						PromosParser.parser(app.getApplicationContext(), result);

					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				default:
					break;
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread; a failed request is reported as "" rather than null,
			// together with the outer tag.
			String jsonString = "";
			if (json != null) {
				jsonString = json.toString();
				// Dropping the reference lets the parsed object be collected while the task object
				// remains reachable.
				json = null;
			}
			listener.onTaskFinished(jsonString, tag);
		}
	}

	/**
	 *
	 * Tarea asincrona para añadir un nuevo usuario y recibir su ID
	 */
	class UserIdAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Performs the sign-up with no parsing of its own; the listener gets the raw reply and
		 * must extract the new user id itself.
		 */
		String peticion;
		OnAsyncTaskCommListener listener;

		JSONObject json;

		public UserIdAsyncTask(OnAsyncTaskCommListener listener, String peticion) {
			this.peticion = peticion;
			this.listener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {

			json = getJSON_PostUser(peticion);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			String jsonString = "";
			if (json != null) {
				jsonString = json.toString();
				json = null;
			}
			listener.onTaskFinished(jsonString, tag);
		}
	}

	/**
	 *
	 * Tarea asincrona para editar a un usuario existente mediante su TOKEN
	 */
	class UserEditAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Posts the pending edit, then syncs local state from the reply.
		 */
		String peticion;
		OnAsyncTaskCommListener listener;

		JSONObject json;

		public UserEditAsyncTask(OnAsyncTaskCommListener listener, String peticion) {
			this.peticion = peticion;
			this.listener = listener;
		}

		@Override
		protected Void doInBackground(Void... params) {

			Log.e("Peticion",peticion);
			json = getJSON_PostUserEdit(peticion);

			/*
			 * Hacemos la logica del parseo del usuario
			 */
			try {
				// If the request failed, json is null and this call throws, so the catch below
				// skips every preference and database change.
				Log.e("json",json.toString(2));

				JSONObject result = null;
				// The has and isNull checks accept a missing or JSON-null result without throwing.
				if(json.has("result") && !json.isNull("result")) {
					result = json.getJSONObject("result");
				}

				if(result != null){
					JSONObject User = null;
					if(result.has("User") && !result.isNull("User")) {
						User = result.getJSONObject("User");
					}
					//Hacemos el parser del usuario

					if(User != null){
						// Same getString reads as in RequestAsyncTask; a missing key aborts before
						// any write.
						String id = User.getString("id");
						String email = User.getString("email");
						String name = User.getString("name");
						String lastname = User.getString("lastname");
						String phone = User.getString("phone");
						String points = User.getString("points");
						String scans = User.getString("scans");
						String participations = User.getString("participations");
						String comercios = User.getString("comercios");
						String token = User.getString("token");
						String push_token = User.getString("push_token");

						SharedPreferences sharedPref = app.getApplicationContext().getSharedPreferences(
								"preferences_user", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						// The returned profile overwrites the regular profile keys. participations
						// and push_token go only into the LoyaltyUser, and the edit keys are left
						// as they were.
						editor.putString("preferences_comm_user_id", id);
						editor.putString("preferences_comm_user_email", email);
						editor.putString("preferences_comm_user_name", name);
						editor.putString("preferences_comm_user_lastname", lastname);
						editor.putString("preferences_comm_user_phone", phone);
						editor.putString("preferences_comm_user_token", token);
						editor.putString("preferences_comm_user_scans", scans);
						editor.putString("preferences_comm_user_points", points);
						editor.putString("preferences_comm_user_comercios", comercios);
						editor.apply();

						// Replaces the shared in-memory user, then adds or updates it by id, as in
						// the info_comm_user branch.
						MyApplication.user_fidelizacion = new LoyaltyUser(id,name, lastname, email, phone,
								points, participations, scans, comercios, token, push_token);

						LoyaltyDatabaseHelper userDataSource =  LoyaltyDatabaseHelper.getHelper(app.getApplicationContext());

						if(userDataSource.existeLoyaltyUser(id)){
							userDataSource.updateLoyaltyUser(MyApplication.user_fidelizacion);
						}else{
							userDataSource.addLoyaltyUser(MyApplication.user_fidelizacion);
						}
					}else{
						// A reply without a User clears the pending edit fields; the edit token
						// key is not among those cleared.
						SharedPreferences sharedPref = app.getApplicationContext().getSharedPreferences(
								"preferences_user", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString("preferences_comm_user_edit_email","");
						editor.putString("preferences_comm_user_edit_password","");
						editor.putString("preferences_comm_user_edit_name", "");
						editor.putString("preferences_comm_user_edit_lastname", "");
						editor.putString("preferences_comm_user_edit_phone", "");
						editor.apply();



					}

				}else{
					// Same clearing when result is missing or null.
					SharedPreferences sharedPref = app.getApplicationContext().getSharedPreferences(
							"preferences_user", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("preferences_comm_user_edit_email","");
					editor.putString("preferences_comm_user_edit_password","");
					editor.putString("preferences_comm_user_edit_name", "");
					editor.putString("preferences_comm_user_edit_lastname", "");
					editor.putString("preferences_comm_user_edit_phone", "");
					editor.apply();
				}




			}catch(Exception e){
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Reports the raw reply, or "" on failure, with the outer tag, whether or not the
			// parsing above succeeded.
			String jsonString = "";
			if (json != null) {
				jsonString = json.toString();
				json = null;
			}
			listener.onTaskFinished(jsonString, tag);
		}
	}
}
