/*
 * Reads the saved commerce email and password from the "preferences_user" shared preferences when
 * it is built. loginComercio then starts a background task that sends them as query parameters in
 * a GET request to the login endpoint. The worker parses a 200 response body as JSON. On 409 it
 * sets MyApplication.hayQueActualizarApp; any other status or exception is only logged and yields
 * null. On the UI thread the listener receives the JSON text, or an empty string when nothing was
 * parsed, plus the tag given to the constructor.
 */
package com.norrato.smartappcity.scancommerces.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.norrato.smartappcity.general.listener.OnAsyncTaskListener;
import com.norrato.smartappcity.general.utils.Methods;
import com.norrato.smartappcity.general.utils.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Login 
{
 	private final String URL_REQUEST = MyApplication.URL_SERVER_FIDELIZACION;
 	
 	private final String O_COMERCIOS_LOGIN = "commerceLogin.json";
 	
 	MyApplication app;
 	String user, pass, tag;
 	OnAsyncTaskListener listener;
 	
	public Login(MyApplication app, OnAsyncTaskListener listener, String tag) 
	{
		super();
		this.app  = app;
		this.listener  = listener;
		this.tag      = tag;
		
		// Credentials are read only once, here, so a Login built before they are stored sends the
		// empty-string defaults.
		SharedPreferences prefs = app.getSharedPreferences("preferences_user", Context.MODE_PRIVATE);
	    user = prefs.getString("preferences_commerce_user_email", "");
	    pass = prefs.getString("preferences_commerce_user_password", "");
		
	}
	
	public void loginComercio()
	{
		String request = URL_REQUEST + O_COMERCIOS_LOGIN ;
		
		executeTask(listener, request);
	}
	
	private void executeTask(OnAsyncTaskListener listener, String request)
	{
		// From Honeycomb on, the task goes to the shared thread pool so several requests can run
		// at once; older versions use plain execute.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			new RequestAsyncTask(listener, request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} 
		else
		{
			new RequestAsyncTask(listener, request).execute(new Void[0]);
		}
	}
	
	/**
	 * Returns null on a non-200 status, on a body that is not a JSON object, or on any exception,
	 * so callers cannot tell these cases apart.
	 */
	private JSONObject getJSON_Get(String url)
	{
		JSONObject obj = null;
        HttpURLConnection connection = null;  
        InputStream it = null;
        
		try
		{
			// Solo en el caso de GET
		    String request = url + "?username=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(pass, "UTF-8");
		    
			// Se registra sin credenciales
			Log.e("PETICION", url);
			
		    connection = (HttpURLConnection) new URL(request).openConnection();
		    
		    connection.setRequestMethod("GET");
		    connection.setRequestProperty("accept-charset","UTF-8");
	        connection.setRequestProperty("content-type","application/x-www-form-urlencoded; charset=utf-8");
	        
	        // Read limit is 10 s and connect limit 15 s; a timeout throws into the outer catch and
	        // the method returns null.
	        connection.setReadTimeout(10000);
		    connection.setConnectTimeout(15000);
		        
		    // The returned connection replaces the local one, and headers must be set before
		    // getResponseCode, which sends the request.
		    connection = Methods.setHeaders(app, connection);
		    
		    int statusCode = connection.getResponseCode(); 
		    if (statusCode ==  200)
		    {
		    	Methods.checkHeaders(app, connection);
		    	
		    	it = new BufferedInputStream(connection.getInputStream());
		        // The body is decoded as ISO-8859-1 whatever charset the server declares; the
		        // reader's buffer is only 8 chars.
		        BufferedReader reader = new BufferedReader(new InputStreamReader(it, "iso-8859-1"),8);
		        String line;
		        StringBuffer sb = new StringBuffer();
		        // getContentLength gives -1 when the length is unknown; otherwise the buffer is
		        // pre-sized, e.g. a length of 512 gives capacity 512.
		        int tamano = connection.getContentLength();
		        if (tamano > -1)
		            sb = new StringBuffer(tamano);
	            // readLine drops line terminators, so "\n" is re-added and a non-empty body always
	            // ends with a newline.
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
		            Log.e("JSON Parser", url + " - Error parsing data ");
		        }
		    }
		    else
		    {
		    	if(statusCode == 409)
		    		MyApplication.hayQueActualizarApp = true;
		    	else
		    		Log.e("statusCode", statusCode + "-" + url);
		    }
		} 
		catch (Exception e) 
		{
			Log.e("JSON Parser2", " - Error parsing data2");
			
			e.printStackTrace();
		}
		finally
		{
			// Covers exceptions thrown before the close inside the try; a second close on an
			// already closed stream is harmless.
			try { if (it != null) it.close(); } catch (Exception e) { }
			if (connection != null) connection.disconnect();
		}
		
        return obj;
    } 
	
	/**
	 * Carries the parsed result from the background thread to onPostExecute on the UI thread.
	 */
	class RequestAsyncTask extends AsyncTask<Void, Void, Void>
	{
		JSONObject json;
		String peticion;
		OnAsyncTaskListener listener;
		
		public RequestAsyncTask(OnAsyncTaskListener listener, String request)
		{
			super();
			
			this.peticion = request;
			this.listener  = listener;
			
			
		}

		@Override
		protected Void doInBackground(Void... arg0) 
		{
			json = getJSON_Get(peticion);
			
			return null;
		}	
		
		@Override
		  protected void onPostExecute(Void unused) 
		  {
			// An empty string tells the listener the request failed; the JSON is cleared once
			// converted.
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
