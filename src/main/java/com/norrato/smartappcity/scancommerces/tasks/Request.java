/*
 * Wraps the commerce endpoints of the loyalty server. Each public method builds a URL from
 * URL_REQUEST, an endpoint segment, path ids and the ".json" suffix. It puts the stored email and
 * password, and for saveScan the scan fields too, in a parameter map and starts an AsyncTask.
 * RequestAsyncTask calls getJSON_Get and RequestPostAsyncTask calls getJSON_Post. Both append the
 * map as a query string, send a GET with a Basic Authorization header built from the same
 * credentials, and return parsed JSON or null. The listener gets the JSON text, or "" on failure,
 * plus the constructor tag.
 */
package com.norrato.smartappcity.scancommerces.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Request 
{
 	private final String URL_REQUEST = MyApplication.URL_SERVER_FIDELIZACION;
 	
 	/**
 	 * Endpoint segments end in "/" because ids are appended to them in the path.
 	 */
 	private final String O_GET_TOKEN_SCAN  = "commerceScanTokenPromotion/";
 	private final String O_ADD_SCAN 	   = "commerceScanPromotion/";
 	private final String O_GET_USER_INFO   = "commerceUserByToken/";
 	private final String O_GET_PROMOS_COMERCIO = "commercePromotions/";
 	private final String O_GET_PRIZES_BY_USER_COMERCIO	= "commercePrizes/";
 	private final String O_AWARD_USER			= "commerceAward/";
 	
 	private final String   PARAM_REQ_MONEY 		= "money";
 	private final String   PARAM_REQ_PROMO_ID 	= "promo_id";
 	private final String   PARAM_REQ_USER_TOKEN = "user_token";
 	private final String   PARAM_REQ_COMERCIO_ID= "comercio_id";
 	private final String   PARAM_REQ_TOKEN_SCAN= "token";
 	
 	
 	private final String   PARAM_USERNAME = "username";
	private final String   PARAM_PASSWORD = "password";
	
	private final String   PARAM_JSON 	  = ".json";
 	
 	MyApplication app;
 	/**
 	 * Loaded once in the constructor and reused both as query parameters and for the Authorization
 	 * header.
 	 */
 	String user, pass, tag;
 	OnAsyncTaskListener listener;
 	
	public Request(MyApplication app, OnAsyncTaskListener listener, String tag) 
	{
		super();
		this.app  = app;
		this.listener  = listener;
		this.tag      = tag;
		
		SharedPreferences prefs = app.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
	    user = prefs.getString("preferences_commerce_user_email", "");
	    pass = prefs.getString("preferences_commerce_user_password", "");
		
	}
	
	public void getUserInfo(String token)
	{
		// For example, token "abc" gives URL_REQUEST + "commerceUserByToken/abc.json".
		String request = URL_REQUEST + O_GET_USER_INFO + token + PARAM_JSON;
		HashMap<String, String> parametros = new HashMap<String, String>();
		parametros.put(PARAM_USERNAME, user);
		parametros.put(PARAM_PASSWORD, pass);
		
		executeTask(listener, request, parametros);
	}
	
	public void getPromosComercio(String id)
	{
		String request = URL_REQUEST + O_GET_PROMOS_COMERCIO + id + PARAM_JSON;
		HashMap<String, String> parametros = new HashMap<String, String>();
		parametros.put(PARAM_USERNAME, user);
		parametros.put(PARAM_PASSWORD, pass);
		
		executeTask(listener, request, parametros);
	}
	
	public void getTokenScan(String id)
	{
		String request = URL_REQUEST + O_GET_TOKEN_SCAN + id + PARAM_JSON;
		HashMap<String, String> parametros = new HashMap<String, String>();
		parametros.put(PARAM_USERNAME, user);
		parametros.put(PARAM_PASSWORD, pass);
		
		executeTask(listener, request, parametros);
	}
	

	public void getPrizesByUserComercio(String user_token, String commerce_id)
	{
		// Path order is user token first, then commerce id.
		String request = URL_REQUEST + O_GET_PRIZES_BY_USER_COMERCIO + user_token + "/" + commerce_id + PARAM_JSON;
		HashMap<String, String> parametros = new HashMap<String, String>();
		parametros.put(PARAM_USERNAME, user);
		parametros.put(PARAM_PASSWORD, pass);
		
		executeTask(listener, request, parametros);
	}
	
	public void award_user(String user_token, String prize_id)
	{
		// Path order is prize_id then user_token, the reverse of the argument order.
		String request = URL_REQUEST + O_AWARD_USER + prize_id + "/" + user_token + PARAM_JSON;
		HashMap<String, String> parametros = new HashMap<String, String>();
		parametros.put(PARAM_USERNAME, user);
		parametros.put(PARAM_PASSWORD, pass);
		
		executeTask(listener, request, parametros);
	}
	
	public void saveScan(String money, String promo_id, String user_token, String comercio_id, String token_scan)
	{
		// promo_id goes both into the path and into the query string.
		String request = URL_REQUEST + O_ADD_SCAN + promo_id + PARAM_JSON;
		
		HashMap<String, String> parametros = new HashMap<String, String>();
		parametros.put(PARAM_REQ_MONEY, 	 money);
		parametros.put(PARAM_REQ_PROMO_ID,   promo_id);
		parametros.put(PARAM_REQ_USER_TOKEN, user_token);
		parametros.put(PARAM_REQ_COMERCIO_ID, comercio_id);
		parametros.put(PARAM_REQ_TOKEN_SCAN, token_scan);
		parametros.put(PARAM_USERNAME, user);
		parametros.put(PARAM_PASSWORD, pass);
		
		executePostTask(listener, request, parametros);
	}
	
	private void executeTask(OnAsyncTaskListener listener, String request, HashMap<String, String> parametros)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			new RequestAsyncTask(listener, request, parametros).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} 
		else
		{
			new RequestAsyncTask(listener, request, parametros).execute(new Void[0]);
		}
	}
	
	private void executePostTask(OnAsyncTaskListener listener, String request, HashMap<String, String> parametros)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			new RequestPostAsyncTask(listener, request, parametros).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} 
		else
		{
			new RequestPostAsyncTask(listener, request, parametros).execute(new Void[0]);
		}
	}
	
	/**
	 * When parametros is null or empty, the URL is used unchanged.
	 */
	private JSONObject getJSON_Get(String url, HashMap<String, String> parametros)
	{
		JSONObject obj = null;
		InputStream it = null;
        HttpURLConnection connection = null;  
        
		// Se registra sin credenciales
		String urlLog = url;
        
		try
		{
			// Solo en el caso de GET
			if(parametros != null && parametros.size() > 0)
			{
				// Trace: {username=a, password=b} builds "...?username=a&password=b&", and the
				// trim below removes the final "&". HashMap iteration order is not defined, so the
				// parameter order can vary.
				url += "?";
				
				for(Map.Entry<String, String> p : parametros.entrySet())
				{
					// A null value makes URLEncoder.encode throw, which the outer catch turns into
					// a null result; for example, saveScan called with a null money.
					String param = p.getKey() + "=" + URLEncoder.encode(p.getValue(), "UTF-8") + "&";
					url += param;
				}
				
				// Quitamos el último '&'
				url = url.substring(0, url.lastIndexOf("&"));
			}
			
			// Logs urlLog, the URL as it was before the parameters were appended.
			Log.e("PETICION", urlLog);
			
		    // Only raw spaces from path ids are affected, because URLEncoder has already turned
		    // spaces in values into "+".
		    connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
		    
            connection.setRequestMethod("GET");
            connection.setRequestProperty("accept-charset","UTF-8");
            connection.setRequestProperty("X-Origin", "comercios");
            String author = user + ":" + pass;
        	// NO_WRAP keeps the Base64 text on one line, which a header value requires; getBytes
        	// uses the platform default charset.
        	String authorization_enc = new String( Base64.encode(author.getBytes(), Base64.NO_WRAP));
        	connection.setRequestProperty("Authorization", "Basic " + authorization_enc);
	        
	        connection.setReadTimeout(10000);
		    connection.setConnectTimeout(15000);
		        
		    // Must run before getResponseCode, since that call sends the request and later header
		    // changes are not applied.
		    connection = Methods.setHeaders(app, connection);
		    
		    int statusCode = connection.getResponseCode(); 
		    if (statusCode ==  200)
		    {
		    	Methods.checkHeaders(app, connection);
		    	
		    	it = new BufferedInputStream(connection.getInputStream());
		        // The body is decoded as ISO-8859-1 whatever charset the server declares.
		        BufferedReader reader = new BufferedReader(new InputStreamReader(it, "iso-8859-1"),8);
		        String line;
		        StringBuffer sb = new StringBuffer();
		        int tamano = connection.getContentLength();
		        if (tamano > -1)
		            sb = new StringBuffer(tamano);
	            while ((line = reader.readLine()) != null)
	            	sb.append(line+"\n");
	            it.close();
		     
	            String json = sb.toString();
	            
	            Log.e("sb", sb.toString());
	            
		        try{
		        	obj = new JSONObject(json);
		        	Log.e("JSON", obj.toString());
		        }
		        catch(Exception e)
		        {
		            Log.e("JSON Parser", urlLog + " - Error parsing data ");
		        }
		    }
		    else
		    {
		    	// A 409 sets the shared flag; every other status is only logged and null is
		    	// returned.
		    	if(statusCode == 409)
		    		MyApplication.hayQueActualizarApp = true;
		    	else
		    		Log.e("statusCode", statusCode + "-" + urlLog);
		    }
		} 
		catch (Exception e) 
		{
			Log.e("JSON Parser2", " - Error parsing data2");
			
			e.printStackTrace();
		}
		finally
		{
			// Closes the stream if an exception cut the read short, then always releases the
			// connection.
			if (it != null)
			{
				try { it.close(); } catch (IOException e) { }
			}
			if (connection != null)
				connection.disconnect();
		}
		
        return obj;
    } 
	
	/**
	 * Builds the same query string and also sends a GET. It differs from getJSON_Get in sending
	 * Accept: application/json instead of accept-charset, setting doInput/doOutput, and printing
	 * the stack trace when the JSON fails to parse.
	 */
	private JSONObject getJSON_Post(String url, HashMap<String, String> parametros)
	{
		JSONObject obj = null;
		InputStream it = null;
        HttpURLConnection connection = null;  
        
		// Se registra sin credenciales
		String urlLog = url;
        
		try
		{
			// Solo en el caso de GET
			if(parametros != null && parametros.size() > 0)
			{
				url += "?";
			
				for(Map.Entry<String, String> p : parametros.entrySet())
				{
					String param = p.getKey() + "=" + URLEncoder.encode(p.getValue(), "UTF-8") + "&";
					url += param;
				}
			
				// Quitamos el último '&'
				url = url.substring(0, url.lastIndexOf("&"));
			}
			
		    connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
		 		    		    
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("X-Origin", "comercios");
            String author = user + ":" + pass;
        	String authorization_enc = new String( Base64.encode(author.getBytes(), Base64.NO_WRAP));
        	connection.setRequestProperty("Authorization", "Basic " + authorization_enc);
	        
	        connection.setReadTimeout(10000);
		    connection.setConnectTimeout(15000);
		    
		    // No request body is written; every value travels in the query string.
		    connection.setDoInput(true); // Allow Inputs
	        connection.setDoOutput(true); // Allow Outputs
	        
		    connection = Methods.setHeaders(app, connection);
		    
		    int statusCode = connection.getResponseCode(); 
		    if (statusCode ==  200)
		    {
		    	Methods.checkHeaders(app, connection);
		    	
		    	it = new BufferedInputStream(connection.getInputStream());
		        BufferedReader reader = new BufferedReader(new InputStreamReader(it, "iso-8859-1"),8);
		        String line;
		        StringBuffer sb = new StringBuffer();
		        int tamano = connection.getContentLength();
		        if (tamano > -1)
		            sb = new StringBuffer(tamano);
	            while ((line = reader.readLine()) != null)
	            	sb.append(line+"\n");
	            it.close();
		     
	            String json = sb.toString();
	            
	            // Logs the raw body with a trailing "-" so its end is visible in the log.
	            Log.e("JSON", json + "-");
	            
		        try{
		        	obj = new JSONObject(json);
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		            Log.e("JSON Parser", urlLog + " - Error parsing data ");
		        }
		    }
		    else
		    {
		    	if(statusCode == 409)
		    		MyApplication.hayQueActualizarApp = true;
		    	else
		    		Log.e("statusCode", statusCode + "-" + urlLog);
		    }
		} 
		catch (Exception e) 
		{
			Log.e("JSON Parser2", " - Error parsing data2");
			
			e.printStackTrace();
		}
		finally
		{
			if (it != null)
			{
				try { it.close(); } catch (IOException e) { }
			}
			if (connection != null)
				connection.disconnect();
		}
		
        return obj;
    } 
	
	/**
	 * Worker used only by saveScan. It stores its own listener and map, and reads the tag from the
	 * enclosing Request.
	 */
	class RequestPostAsyncTask extends AsyncTask<Void, Void, Void>
	{
		JSONObject json;
		String peticion;
		OnAsyncTaskListener listener;
		HashMap<String, String> parametros;
		
		public RequestPostAsyncTask(OnAsyncTaskListener listener, String request, HashMap<String, String> parametros)
		{
			super();
			
			this.peticion = request;
			this.listener  = listener;
			this.parametros = parametros;
			
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			json = getJSON_Post(peticion, parametros);
			
			return null;
		}	
		
		@Override
		  protected void onPostExecute(Void unused) 
		  {
			String result = "";
			
			if(json != null)
			{
				result = json.toString();
				json = null;
			}
			
			// The listener gets "" when getJSON_Post returned null.
			listener.onTaskFinished(result, tag);
		}
	}
	
	/**
	 * Worker for every GET endpoint except saveScan; the result is handed over the same way as in
	 * the worker above.
	 */
	class RequestAsyncTask extends AsyncTask<Void, Void, Void>
	{
		JSONObject json;
		String peticion;
		OnAsyncTaskListener listener;
		HashMap<String, String> parametros;
		
		public RequestAsyncTask(OnAsyncTaskListener listener, String request, HashMap<String, String> parametros)
		{
			super();
			
			this.peticion = request;
			this.listener  = listener;
			this.parametros = parametros;
			
			
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			json = getJSON_Get(peticion, parametros);
			
			return null;
		}	
		
		@Override
		  protected void onPostExecute(Void unused) 
		  {
			String result = "";
			
			if(json != null)
			{
				result = json.toString();
				json = null;
			}
			
			listener.onTaskFinished(result, tag);
		}
	}
}
