/*
 * Reads a server JSON payload of highlight entries and stores both their content and the highlight
 * records in the local databases. For each object in the "modified" array it reads the display
 * fields and checks that the entry's menu controller type is enabled. It then picks exactly one
 * content kind by priority: news, places, events, loyalty promotions, commerce deals and events
 * together, then healthy walks. The chosen branch saves the content rows through DatabaseHelper or
 * LoyaltyDatabaseHelper, collects one relation per content item and builds one main item with a
 * resolved controller type and menu name. Only after every entry has been processed are all stored
 * highlights and relations deleted and replaced by the collected lists.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.commerces.models.CommEvents;
import com.norrato.smartappcity.commerces.models.Deals;
import com.norrato.smartappcity.events.models.Event;
import com.norrato.smartappcity.events.models.EventMultimedia;
import com.norrato.smartappcity.events.models.EventSchedules;
import com.norrato.smartappcity.front.models.HighLightMenuMainItem;
import com.norrato.smartappcity.front.models.HighLightMenuRelation;
import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.models.LoyaltyPrize;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromo;
import com.norrato.smartappcity.loyalty.parser.PromosParser;
import com.norrato.smartappcity.news.models.New;
import com.norrato.smartappcity.paseos_saludables.models.Route;
import com.norrato.smartappcity.paseos_saludables.models.RoutePoint;
import com.norrato.smartappcity.paseos_saludables.models.RoutePolyline;
import com.norrato.smartappcity.places.models.Place;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state; all work happens in the static parser method, and the constants are JSON keys
 * and relation type codes.
 */
public class HighLightContentParser {
	
	/**
	 * Keys of the content arrays inside each modified entry; which branch runs depends on which of
	 * these arrays is non-empty.
	 */
	static final String P_ARRAY_MODIFIED = "modified", P_ARRAY_DELETED = "deleted", 
	P_EVENTS = "events", P_NEWS = "news", P_PLACES = "places", 
	P_DEALS = "comm_deals", P_COMM_PROMOTIONS = "comm_promotions", P_COMM_EVENTS = "comm_events",
	P_WALKS = "healthy_walks";
	/**
	 * Per-entry display keys; each is optional and is read as null when missing or JSON null,
	 * except "order", which falls back to 0.
	 */
	static final String P_ID_HIGHLIGHT = "id", P_TITLE_HIGHLIGHT = "title", 
	P_BG_COLOR = "background_color", P_TITLE_COLOR = "title_color", 
	P_BUTTON_COLOR = "button_color", P_BUTTON_TEXT = "button_title", 
	P_APPLICATION_MENU_ENTRY_HIGHLIGHT = "application_menu_entry_id", 
	P_ORDER = "order";
	
	/**
	 * Codes stored as the third value of every HighLightMenuRelation, telling which kind of
	 * content the related id belongs to; they are public so other code can compare stored relation
	 * types against them.
	 */
	public static final int RELATION_EVENT = 0, 
			RELATION_COMM_DEAL = 1, RELATION_COMM_EVENT = 2, 
			RELATION_NEW = 3, RELATION_PLACE = 4,
			RELATION_HEALTHY_WALK = 5, RELATION_COMM_PROMOTION = 6;

	/**
	 * Returns nothing; every result is written to the databases. Any exception thrown inside is
	 * caught at the end and only printed.
	 */
	public static void parser(Context context,JSONObject json){
		
		// Any JSONException, NumberFormatException or database error stops the rest of the loop.
		// Content already saved for earlier entries stays in the database, but the highlight
		// tables are left as they were, because their replacement only runs after the loop.
		try {
			
			// This helper handles every general-content write and every menu lookup in the
			// branches below.
			DatabaseHelper db = DatabaseHelper.getHelper(context);
			
			// getJSONArray throws when "modified" is missing or is not an array, which ends the
			// method through the catch with nothing written.
			JSONArray modified_data = json.getJSONArray(P_ARRAY_MODIFIED);
			
			// The count controls both the loop and the final replacement step.
			int sizeModified = modified_data.length();
			
			// Gets one main item per entry whose chosen content array is non-empty; an entry with
			// no usable content adds nothing here.
			ArrayList<HighLightMenuMainItem> items = new ArrayList<HighLightMenuMainItem>();
			// Gets one row per content item across all entries, linking the highlight id to the
			// content id and its RELATION_ type.
			ArrayList<HighLightMenuRelation> relations = new ArrayList<HighLightMenuRelation>();
			
			for(int i=0;i<sizeModified;i++){
				
				JSONObject data = modified_data.getJSONObject(i);
				
				// A missing key or JSON null gives null, so id may be null and is then passed on
				// to every relation and content row of the entry.
				String id = (data.has(P_ID_HIGHLIGHT) && !data.isNull(P_ID_HIGHLIGHT)) ? data.getString(P_ID_HIGHLIGHT) : null;
				String title = (data.has(P_TITLE_HIGHLIGHT) && !data.isNull(P_TITLE_HIGHLIGHT)) ? data.getString(P_TITLE_HIGHLIGHT) : null;
				String idMenu = (data.has(P_APPLICATION_MENU_ENTRY_HIGHLIGHT) && !data.isNull(P_APPLICATION_MENU_ENTRY_HIGHLIGHT)) ? data.getString(P_APPLICATION_MENU_ENTRY_HIGHLIGHT) : null;
				String titleColor = (data.has(P_TITLE_COLOR) && !data.isNull(P_TITLE_COLOR)) ? data.getString(P_TITLE_COLOR) : null;
				String background = (data.has(P_BG_COLOR) && !data.isNull(P_BG_COLOR)) ? data.getString(P_BG_COLOR) : null;
				String buttonColor = (data.has(P_BUTTON_COLOR) && !data.isNull(P_BUTTON_COLOR)) ? data.getString(P_BUTTON_COLOR) : null;
				String buttonName = (data.has(P_BUTTON_TEXT) && !data.isNull(P_BUTTON_TEXT)) ? data.getString(P_BUTTON_TEXT) : null;
				// getInt also accepts numeric strings; a value that cannot be converted throws and
				// ends the parse.
				int order = (data.has(P_ORDER) && !data.isNull(P_ORDER)) ? data.getInt(P_ORDER) : 0;
								
				//obtengo el id del controllertype por idmenu
				String controllerTypeIdByMenu = (!TextUtils.isEmpty(idMenu)) ? MyApplication.db.getControllerTypeByMenuId(idMenu) : null;
				
				// Each content array is used only when its key holds a non-null value and the
				// menu's controller type is listed in MyApplication.controllers; otherwise a new
				// empty array is used. An entry whose controller is not listed therefore falls
				// through every branch and produces no main item and no relations.
				JSONArray news = (data.has(P_NEWS) && !data.isNull(P_NEWS) && 
						MyApplication.controllers.contains(controllerTypeIdByMenu)) ? 
								data.getJSONArray(P_NEWS) : new JSONArray();
				JSONArray places = (data.has(P_PLACES) && !data.isNull(P_PLACES) && 
						MyApplication.controllers.contains(controllerTypeIdByMenu)) ? 
								data.getJSONArray(P_PLACES) : new JSONArray();
				JSONArray events = (data.has(P_EVENTS) && !data.isNull(P_EVENTS) && 
						MyApplication.controllers.contains(controllerTypeIdByMenu)) ? 
								data.getJSONArray(P_EVENTS) : new JSONArray();
				JSONArray deals = (data.has(P_DEALS) && !data.isNull(P_DEALS) && 
						MyApplication.controllers.contains(controllerTypeIdByMenu)) ? 
								data.getJSONArray(P_DEALS) : new JSONArray();
				JSONArray promotions = (data.has(P_COMM_PROMOTIONS) && !data.isNull(P_COMM_PROMOTIONS) && 
						MyApplication.controllers.contains(controllerTypeIdByMenu)) ? 
								data.getJSONArray(P_COMM_PROMOTIONS) : new JSONArray();
				JSONArray commEvents = (data.has(P_COMM_EVENTS) && !data.isNull(P_COMM_EVENTS) && 
						MyApplication.controllers.contains(controllerTypeIdByMenu)) ? 
								data.getJSONArray(P_COMM_EVENTS) : new JSONArray();
				JSONArray healthyWalks = (data.has(P_WALKS) && !data.isNull(P_WALKS) && 
						MyApplication.controllers.contains(controllerTypeIdByMenu)) ? 
								data.getJSONArray(P_WALKS) : new JSONArray();
								
				// These sizes drive the if/else chain below. Only the first non-empty kind in the
				// order news, places, events, promotions, deals or commerce events, walks is
				// stored, so an entry that carries both news and places keeps just its news.
				int sizeNews = news.length();
				int sizePlaces = places.length();
				int sizeEvents = events.length();
				int sizeDeals = deals.length();
				int sizePromotions = promotions.length();
				int sizeCommEvents = commEvents.length();
				int sizeHealthyWalks = healthyWalks.length();
								
				if(sizeNews>0){
					
					// Collects every news item of this entry so they can be written in one call.
					ArrayList<New> arrNews = new ArrayList<New>();
					
					for(int n=0;n<sizeNews;n++){
						
						JSONObject _data = news.getJSONObject(n);
						
						// News fields that are missing or null become null, and "visible" defaults
						// to false before it is stored as 1 or 0.
						String _id = (_data.has("id") && !_data.isNull("id")) ? _data.getString("id") : null;
						String _title = (_data.has("title") && !_data.isNull("title")) ? _data.getString("title") : null;
						String _text = (_data.has("text") && !_data.isNull("text")) ? _data.getString("text") : null;
						String _urlImage = (_data.has("url_image") && !_data.isNull("url_image")) ? _data.getString("url_image") : null;
						String _link = (_data.has("link") && !_data.isNull("link")) ? _data.getString("link") : null;
						String _dateNew = (_data.has("date_new") && !_data.isNull("date_new")) ? _data.getString("date_new") : null;
						String _lat = (_data.has("lat") && !_data.isNull("lat")) ? _data.getString("lat") : null;
						String _lng = (_data.has("lng") && !_data.isNull("lng")) ? _data.getString("lng") : null;
						boolean _visible = (_data.has("visible") && !_data.isNull("visible")) ? _data.getBoolean("visible") : false;
						
						// The highlight id is passed as the last argument, which ties the saved
						// news row to this entry.
						New obj = new New(_id, _title, _text, _urlImage, _link, _dateNew, _lat, _lng, _visible ? 1 : 0, id);
						arrNews.add(obj);
						
						// Relation rows are only collected here; they are written at the end,
						// after the old relations are deleted.
						HighLightMenuRelation ent = new HighLightMenuRelation(id, _id, RELATION_NEW);
						relations.add(ent);
					}
					
					// All news of the entry are saved before the main item is built.
					db.addNews(arrNews);
					
					String ctrlType = null;
					String menuName = null;
					
					//obtengo el tipo de controlador, por defecto es noticias
					if(!TextUtils.isEmpty(idMenu)){
						
						// Controller type and menu name come from the entry's own menu. When that
						// menu has no controller type, the lookup gives null and the fallback
						// below applies.
						ctrlType = db.getControllerTypeByMenuId(idMenu);						
						
						//obtengo el nombre del menu
						menuName = db.getMenuName(idMenu);
						
					}
					
					// When no controller type was found, news falls back to "1". The menu name is
					// looked up through a menu found by that controller type only when the entry
					// sent no menu id at all; with a menu id, menuName keeps whatever the direct
					// lookup returned.
					if(ctrlType==null){
						
						ctrlType = "1";
						
						if(idMenu==null){
							String idmenu = db.getMenuIdByControllerTypeId(String.valueOf(ctrlType));
							
							menuName = db.getMenuName(idmenu);
						}
						
					}
					
					// hasMenu records whether the server sent a menu id, not whether that menu was
					// found in the database.
					boolean hasMenu = (idMenu!=null);
					
					// Arguments are the entry id, controller type, title, menu id and name,
					// hasMenu, the three colors, button text and order. Every branch builds the
					// same shape and differs only in its fallback type and in the content flag it
					// sets next.
					HighLightMenuMainItem ent = new HighLightMenuMainItem(id, 
							String.valueOf(ctrlType), 
							title, 
							idMenu, 
							menuName, 
							hasMenu, 
							titleColor, 
							background, 
							buttonColor, 
							buttonName, 
							order);
					
					// The flag marks which kind of content this main item carries.
					ent.setHasNews(true);
					
					items.add(ent);
					
				}
				else if(sizePlaces>0){
					
					ArrayList<Place> arrPlaces = new ArrayList<Place>();
					
					for(int p=0;p<sizePlaces;p++){
						
						JSONObject _data = places.getJSONObject(p);
						
						// PlacesParser.parsePlaceMainData builds the Place, and its id then keys
						// the relation and the bus lines.
						Place place = PlacesParser.parsePlaceMainData(_data);
						
						String _id = place.id;
						arrPlaces.add(place);
						
						HighLightMenuRelation ent = new HighLightMenuRelation(id, _id, RELATION_PLACE);
						relations.add(ent);
						
						//obtengo los busLines
						JSONArray busLines = (_data.has("bus_lines") && !_data.isNull("bus_lines")) ? _data.getJSONArray("bus_lines") : null;
						
						// A missing or null "bus_lines" gives a count of 0, so the loop below is
						// skipped.
						int sizeBusLines = (busLines != null) ? busLines.length() : 0;
						
						// The place's stored bus lines are deleted first, even when none arrive,
						// so a place sent without "bus_lines" ends up with no stored lines. The
						// loop then adds the new set.
						db.deletePlaceBusLines(_id);
						
						for(int x=0;x<sizeBusLines;x++){
							
							JSONObject _dataBusLine = busLines.getJSONObject(x);
							
							// A bus line without an "id" is added with a null id.
							String busLineId = (_dataBusLine.has("id") && !_dataBusLine.isNull("id")) ? _dataBusLine.getString("id") : null;
							
							db.addPlaceBusLine(_id, busLineId);
							
						}
						
					}
					
					// Places are written after their bus lines have been stored.
					db.addPlaces(arrPlaces);
					
					String ctrlType = null;
					String menuName = null;
					
					//obtengo el tipo de controlador
					if(!TextUtils.isEmpty(idMenu)){
						
						ctrlType = db.getControllerTypeByMenuId(idMenu);						
						
						//obtengo el nombre del menu
						menuName = db.getMenuName(idMenu);
						
					}
					
					if(ctrlType==null){
						
						// Fallback controller type for places when the menu gives none.
						ctrlType = "15";
						
						if(idMenu==null){
							String idmenu = db.getMenuIdByControllerTypeId(String.valueOf(ctrlType));
							
							menuName = db.getMenuName(idmenu);
						}
						
					}
					
					boolean hasMenu = (idMenu!=null);
					
					HighLightMenuMainItem ent = new HighLightMenuMainItem(id, 
							String.valueOf(ctrlType), 
							title, 
							idMenu, 
							menuName, 
							hasMenu, 
							titleColor, 
							background, 
							buttonColor, 
							buttonName, 
							order);
					
					// The places flag is set on the single main item of this entry.
					ent.setHasPlaces(true);
					
					items.add(ent);
					
				}
				else if(sizeEvents>0){
					
					ArrayList<Event> arrEvents = new ArrayList<Event>();
					
					for(int e=0;e<sizeEvents;e++){
						
						JSONObject _data = events.getJSONObject(e);
						
						// Event fields that are missing or null become null; the event's own
						// "application_menu_entry_id" is kept apart from the entry's idMenu.
						String _id = (_data.has("id") && !_data.isNull("id")) ? _data.getString("id") : null;
						String _idPlace = (_data.has("place_id") && !_data.isNull("place_id")) ? _data.getString("place_id") : null;
						String _place = (_data.has("place") && !_data.isNull("place")) ? _data.getString("place") : null;
						String _idThematic = (_data.has("thematic_id") && !_data.isNull("thematic_id")) ? _data.getString("thematic_id") : null;
						String _idEventMenu = (_data.has("application_menu_entry_id") && !_data.isNull("application_menu_entry_id")) ? _data.getString("application_menu_entry_id") : null;
						String _title = (_data.has("title") && !_data.isNull("title")) ? _data.getString("title") : null;
						String _text = (_data.has("text") && !_data.isNull("text")) ? _data.getString("text") : null;
						String _publicationDate = (_data.has("publication_date") && !_data.isNull("publication_date")) ? _data.getString("publication_date") : null;
						String _urlImage = (_data.has("url_image") && !_data.isNull("url_image")) ? _data.getString("url_image") : null;
						String _idLanguage = (_data.has("language_id") && !_data.isNull("language_id")) ? _data.getString("language_id") : null;
						String _link = (_data.has("link") && !_data.isNull("link")) ? _data.getString("link") : null;
						String _address = (_data.has("address") && !_data.isNull("address")) ? _data.getString("address") : null;
						String _lat = (_data.has("lat") && !_data.isNull("lat")) ? _data.getString("lat") : null;
						String _lng = (_data.has("lng") && !_data.isNull("lng")) ? _data.getString("lng") : null;
						
						boolean _visible = ((_data.has("visible") && !_data.isNull("visible"))) ? _data.getBoolean("visible") : false;
						
						// As with news, the highlight id is the last argument, and visibility is
						// stored as 1 or 0.
						Event obj = new Event(_id, _idPlace, _place, _idThematic, _idEventMenu, _title, _text, _publicationDate, _urlImage, _idLanguage, _link, _address, _lat, _lng, (_visible) ? 1 : 0, id);						
						arrEvents.add(obj);
						
						HighLightMenuRelation ent = new HighLightMenuRelation(id, _id, RELATION_EVENT);
						relations.add(ent);
						
						//obtengo la multimedia del evento
						JSONArray multimedia = _data.getJSONArray("multimedia");
						// "multimedia" is read with getJSONArray, not through the optional-field
						// pattern, so an event without it throws and ends the whole parse through
						// the outer catch.
						int sizeMultimedia = multimedia.length();
						
						ArrayList<EventMultimedia> arrMultimedia = new ArrayList<EventMultimedia>();
						
						for(int m=0;m<sizeMultimedia;m++){
							
							JSONObject datam = multimedia.getJSONObject(m);
							
							String _idm = (datam.has("id") && !datam.isNull("id")) ? datam.getString("id") : null;
							String _namem = (datam.has("name") && !datam.isNull("name")) ? datam.getString("name") : null;
							String _urlFilem = (datam.has("url_file") && !datam.isNull("url_file")) ? datam.getString("url_file") : null;
							boolean _visiblem = ((datam.has("visible") && !datam.isNull("visible"))) ? datam.getBoolean("visible") : false;
							
							// Each multimedia row is stored with the event id _id as its owner.
							EventMultimedia objm = new EventMultimedia(_idm, _id, _namem, _urlFilem, (_visiblem) ? 1 : 0);
							
							arrMultimedia.add(objm);
							
						}
						
						// Multimedia and schedules are written once per event inside the loop,
						// while the events themselves are saved together after it.
						db.addEventMultimedias(arrMultimedia);
						
						//obtengo los horarios del evento
						JSONArray schedules = _data.getJSONArray("schedules");
						// "schedules" is also required: a missing key throws just as "multimedia"
						// does.
						ArrayList<EventSchedules> arrSchedules = new ArrayList<EventSchedules>();
						int sizeSchedules = schedules.length();
						
						for(int s=0;s<sizeSchedules;s++){
							
							JSONObject datas = schedules.getJSONObject(s);
							
							String _ids = (datas.has("id") && !datas.isNull("id")) ? datas.getString("id") : null;
							String _startDate = (datas.has("start_date") && !datas.isNull("start_date")) ? datas.getString("start_date") : null;
							String _finishDate = (datas.has("finish_date") && !datas.isNull("finish_date")) ? datas.getString("finish_date") : null;
							String _startTime = (datas.has("start_time") && !datas.isNull("start_time")) ? datas.getString("start_time") : null;
							String _finishTime = (datas.has("finish_time") && !datas.isNull("finish_time")) ? datas.getString("finish_time") : null;
							String _start = (datas.has("start") && !datas.isNull("start")) ? datas.getString("start") : null;
							String _finish = (datas.has("finish") && !datas.isNull("finish")) ? datas.getString("finish") : null;
							// Both time flags default to false when missing or null.
							boolean _noStartTime = ((datas.has("no_start_time") && !datas.isNull("no_start_time"))) ? datas.getBoolean("no_start_time") : false;
							boolean _noFinishTime = ((datas.has("no_finish_time") && !datas.isNull("no_finish_time"))) ? datas.getBoolean("no_finish_time") : false;
							
							// Each schedule row is keyed to its event through _id.
							EventSchedules objs = new EventSchedules(_ids, _id, _startDate, _finishDate, _startTime, _finishTime, _start, _finish, _noStartTime, _noFinishTime);
							
							arrSchedules.add(objs);
							
						}
						
						db.addEventSchedules(arrSchedules);
						
					}
					
					// Events of the entry are written in one call after their multimedia and
					// schedules.
					db.addEvents(arrEvents);
					
					String ctrlType = null;
					String menuName = null;
					
					//obtengo el tipo de controlador
					if(!TextUtils.isEmpty(idMenu)){
						
						ctrlType = db.getControllerTypeByMenuId(idMenu);						
						
						//obtengo el nombre del menu
						menuName = db.getMenuName(idMenu);
						
					}
					
					if(ctrlType==null){
						
						// Fallback controller type for events.
						ctrlType = "20";
						
						if(idMenu==null){
							String idmenu = db.getMenuIdByControllerTypeId(String.valueOf(ctrlType));
							
							menuName = db.getMenuName(idmenu);
						}
						
					}
					
					boolean hasMenu = (idMenu!=null);
					
					HighLightMenuMainItem ent = new HighLightMenuMainItem(id, 
							String.valueOf(ctrlType), 
							title, 
							idMenu, 
							menuName, 
							hasMenu, 
							titleColor, 
							background, 
							buttonColor, 
							buttonName, 
							order);
					
					ent.setHasEvents(true);
					
					items.add(ent);
					
				}
				else if(sizePromotions>0){
					
					// Promotions and prizes go to the loyalty database, while menu lookups and
					// commerce names still come from the general helpers.
					LoyaltyDatabaseHelper dbLoyalty = LoyaltyDatabaseHelper.getHelper(context);
					
					ArrayList<LoyaltyPromo> arrPromos = new ArrayList<LoyaltyPromo>();
					ArrayList<LoyaltyPrize> arrPrizes = new ArrayList<LoyaltyPrize>();
					
					for(int n=0;n<sizePromotions;n++){
						
						JSONObject objdata = promotions.getJSONObject(n);
						
						// Unlike the other branches, promotion fields default to "" rather than
						// null; every key name comes from PromosParser.
						String myId = (objdata.has(PromosParser.PARAM_ID) && !objdata.isNull(PromosParser.PARAM_ID)) ? objdata.getString(PromosParser.PARAM_ID) : "",
				    			myIdAsociacion = (objdata.has(PromosParser.PARAM_ASOCIACION_ID) && !objdata.isNull(PromosParser.PARAM_ASOCIACION_ID)) ? objdata.getString(PromosParser.PARAM_ASOCIACION_ID) : "",
								myIdComercio = (objdata.has(PromosParser.PARAM_COMERCIO_ID) && !objdata.isNull(PromosParser.PARAM_COMERCIO_ID)) ? objdata.getString(PromosParser.PARAM_COMERCIO_ID) : "",
								myName = (objdata.has(PromosParser.PARAM_NAME) && !objdata.isNull(PromosParser.PARAM_NAME)) ? objdata.getString(PromosParser.PARAM_NAME) : "",
								myDescription = (objdata.has(PromosParser.PARAM_DESCRIPTION) && !objdata.isNull(PromosParser.PARAM_DESCRIPTION)) ? objdata.getString(PromosParser.PARAM_DESCRIPTION) : "",
								myUrlImage = (objdata.has(PromosParser.PARAM_URL_IMAGE) && !objdata.isNull(PromosParser.PARAM_URL_IMAGE)) ? objdata.getString(PromosParser.PARAM_URL_IMAGE) : "",
								myOwner = (objdata.has(PromosParser.PARAM_OWNER) && !objdata.isNull(PromosParser.PARAM_OWNER)) ? objdata.getString(PromosParser.PARAM_OWNER) : "",
								myType = (objdata.has(PromosParser.PARAM_TYPE) && !objdata.isNull(PromosParser.PARAM_TYPE)) ? objdata.getString(PromosParser.PARAM_TYPE) : "",
								myEuroToPoint = (objdata.has(PromosParser.PARAM_EURO_TO_POINT) && !objdata.isNull(PromosParser.PARAM_EURO_TO_POINT)) ? objdata.getString(PromosParser.PARAM_EURO_TO_POINT) : "",
								myOrderToPoint = (objdata.has(PromosParser.PARAM_ORDER_TO_POINT) && !objdata.isNull(PromosParser.PARAM_ORDER_TO_POINT)) ? objdata.getString(PromosParser.PARAM_ORDER_TO_POINT) : "";
		        		// A flag is stored as 1 only when its key is present, non-null and true;
		        		// every other case gives 0.
		        		int myParticipation = (objdata.has(PromosParser.PARAM_PARTICIPATION) && !objdata.isNull(PromosParser.PARAM_PARTICIPATION) && objdata.getBoolean(PromosParser.PARAM_PARTICIPATION)) ? 1 : 0;
		        		String myScansUser = (objdata.has(PromosParser.PARAM_SCANS_USER) && !objdata.isNull(PromosParser.PARAM_SCANS_USER)) ? objdata.getString(PromosParser.PARAM_SCANS_USER) : "",
		        				myScansUserDay = (objdata.has(PromosParser.PARAM_SCANS_USER_DAY) && !objdata.isNull(PromosParser.PARAM_SCANS_USER_DAY)) ? objdata.getString(PromosParser.PARAM_SCANS_USER_DAY) : "",
		        				myScansComercio = (objdata.has(PromosParser.PARAM_SCANS_COMERCIO) && !objdata.isNull(PromosParser.PARAM_SCANS_COMERCIO)) ? objdata.getString(PromosParser.PARAM_SCANS_COMERCIO) : "",
		        				myStartAt = (objdata.has(PromosParser.PARAM_START_AT) && !objdata.isNull(PromosParser.PARAM_START_AT)) ? objdata.getString(PromosParser.PARAM_START_AT) : "",
		        				myFinishAt = (objdata.has(PromosParser.PARAM_FINISH_AT) && !objdata.isNull(PromosParser.PARAM_FINISH_AT)) ? objdata.getString(PromosParser.PARAM_FINISH_AT) : "",
		        				myPublicationDate = (objdata.has(PromosParser.PARAM_PUBLICATION_DATE) && !objdata.isNull(PromosParser.PARAM_PUBLICATION_DATE)) ? objdata.getString(PromosParser.PARAM_PUBLICATION_DATE) : "";
		        		int myPrivate = (objdata.has(PromosParser.PARAM_PRIVATE) && !objdata.isNull(PromosParser.PARAM_PRIVATE) && objdata.getBoolean(PromosParser.PARAM_PRIVATE)) ? 1 : 0;
		        		int myActive = (objdata.has(PromosParser.PARAM_ACTIVE) && !objdata.isNull(PromosParser.PARAM_ACTIVE) && objdata.getBoolean(PromosParser.PARAM_ACTIVE)) ? 1 : 0;
		        		String myPoints = (objdata.has(PromosParser.PARAM_POINTS) && !objdata.isNull(PromosParser.PARAM_POINTS)) ? objdata.getString(PromosParser.PARAM_POINTS) : "",
		        				myMoney = (objdata.has(PromosParser.PARAM_MONEY) && !objdata.isNull(PromosParser.PARAM_MONEY)) ? objdata.getString(PromosParser.PARAM_MONEY) : "",
		        				myScans = (objdata.has(PromosParser.PARAM_SCANS) && !objdata.isNull(PromosParser.PARAM_SCANS)) ? objdata.getString(PromosParser.PARAM_SCANS) : "",
		        				myComercios = (objdata.has(PromosParser.PARAM_COMERCIOS) && !objdata.isNull(PromosParser.PARAM_COMERCIOS)) ? objdata.getString(PromosParser.PARAM_COMERCIOS) : "";
		        		
		        		String myCreated = (objdata.has(PromosParser.PARAM_CREATED) && !objdata.isNull(PromosParser.PARAM_CREATED)) ? objdata.getString(PromosParser.PARAM_CREATED) : "",
		        				myModified = (objdata.has(PromosParser.PARAM_MODIFIED) && !objdata.isNull(PromosParser.PARAM_MODIFIED)) ? objdata.getString(PromosParser.PARAM_MODIFIED) : "";
		        		
		        		String myDeleted = (objdata.has(PromosParser.PARAM_DELETED) && !objdata.isNull(PromosParser.PARAM_DELETED)) ? objdata.getString(PromosParser.PARAM_DELETED) : "";
		        		
		        		String myIdApplicationMenuEntry = (objdata.has(PromosParser.PARAM_APPLICATION_MENU_ENTRY_ID) && !objdata.isNull(PromosParser.PARAM_APPLICATION_MENU_ENTRY_ID)) ? objdata.getString(PromosParser.PARAM_APPLICATION_MENU_ENTRY_ID) : "";
		        		
		        		// "web" is the one promotion field that defaults to null. It is set on
		        		// url_negocios after construction, together with the menu entry id.
		        		String myUrl = (objdata.has("web") && !objdata.isNull("web")) ? objdata.getString("web") : null;
		        		
		        		LoyaltyPromo objPromo = new LoyaltyPromo(myId, myIdAsociacion, myIdComercio, myName, myDescription, myUrlImage, myOwner, myType, myEuroToPoint, myOrderToPoint, myParticipation, myScansUser, myScansUserDay, myScansComercio, myStartAt, myFinishAt, myPublicationDate, myPrivate, myActive, myPoints, myMoney, myScans, myComercios, myCreated, myModified, myDeleted);
		        		objPromo.application_menu_entry_id = myIdApplicationMenuEntry;
		        		objPromo.url_negocios = myUrl;
		        		
		        		arrPromos.add(objPromo);
		        		
		        		// When the owner is not "1" (compared ignoring case), the promotion is
		        		// linked to its own commerce by updating the link if it exists and
		        		// inserting it otherwise, with the commerce name looked up by id. For
		        		// example, owner "2" with commerce "14" ensures the pair (myId, "14").
		        		if(!myOwner.equalsIgnoreCase("1")){
			        		
			        		String myNameComercio = MyApplication.db.getCommerceName(myIdComercio);
			        		
			        		boolean existeComercio = dbLoyalty.existeLoyaltyPromoComercio(myId, myIdComercio);
			        		
			        		if(existeComercio){
				        		dbLoyalty.updateLoyaltyPromoComercio(myId, myIdComercio, myNameComercio);
			        		}
			        		else{
				        		dbLoyalty.addLoyaltyPromoComercio(myId, myIdComercio, myNameComercio);
				        		
			        		}
			        		
		        		}
		        		
		        		// A missing or null "comm_prizes" gives an empty array, so this promotion
		        		// adds no prizes.
		        		JSONArray prizes = (objdata.has("comm_prizes") && !objdata.isNull("comm_prizes")) ? objdata.getJSONArray("comm_prizes") : new JSONArray();
		        		int sizePrizes = prizes.length();
		        		
		        		if(sizePrizes>0){
		        			
		        			for(int s=0;s<sizePrizes;s++){
		        				
		        				JSONObject prizesdata = prizes.getJSONObject(s);
		        				
		                		String idPrice = (prizesdata.has(PromosParser.PARAM_ID) && !prizesdata.isNull(PromosParser.PARAM_ID)) ? prizesdata.getString(PromosParser.PARAM_ID) : "", 
		                				myIdPromo = (prizesdata.has(PromosParser.PARAM_PROMO_ID) && !prizesdata.isNull(PromosParser.PARAM_PROMO_ID)) ? prizesdata.getString(PromosParser.PARAM_PROMO_ID) : "",
		                				myNamePrice = (prizesdata.has(PromosParser.PARAM_NAME) && !prizesdata.isNull(PromosParser.PARAM_NAME)) ? prizesdata.getString(PromosParser.PARAM_NAME) : "", 
		                				myDescriptionPrice = (prizesdata.has(PromosParser.PARAM_DESCRIPTION) && !prizesdata.isNull(PromosParser.PARAM_DESCRIPTION)) ? prizesdata.getString(PromosParser.PARAM_DESCRIPTION) : "";
		                		// The type is read as a string and then parsed. A non-numeric
		                		// value throws NumberFormatException, and the outer catch ends the
		                		// parse.
		                		int myTypePrice = (prizesdata.has(PromosParser.PARAM_TYPE) && !prizesdata.isNull(PromosParser.PARAM_TYPE)) ? Integer.parseInt(prizesdata.getString(PromosParser.PARAM_TYPE)) : 0;
		                		String myPointsPrice = (prizesdata.has(PromosParser.PARAM_POINTS) && !prizesdata.isNull(PromosParser.PARAM_POINTS)) ? prizesdata.getString(PromosParser.PARAM_POINTS) : "";
		                		int myParticipations = (prizesdata.has(PromosParser.PARAM_PARTICIPATIONS) && !prizesdata.isNull(PromosParser.PARAM_PARTICIPATIONS)) ? prizesdata.getInt(PromosParser.PARAM_PARTICIPATIONS) : 0;
		                		String myStartAtPrice = (prizesdata.has(PromosParser.PARAM_START_AT) && !prizesdata.isNull(PromosParser.PARAM_START_AT)) ? prizesdata.getString(PromosParser.PARAM_START_AT) : "";
		                		String myFinishAtPrice = (prizesdata.has(PromosParser.PARAM_FINISH_AT) && !prizesdata.isNull(PromosParser.PARAM_FINISH_AT)) ? prizesdata.getString(PromosParser.PARAM_FINISH_AT) : "";
		                		String myUrlImagePrice = (prizesdata.has(PromosParser.PARAM_URL_IMAGE) && !prizesdata.isNull(PromosParser.PARAM_URL_IMAGE)) ? prizesdata.getString(PromosParser.PARAM_URL_IMAGE) : "", 
										myUrlWeb = (prizesdata.has(PromosParser.PARAM_URL_WEB) && !prizesdata.isNull(PromosParser.PARAM_URL_WEB)) ? prizesdata.getString(PromosParser.PARAM_URL_WEB) : "";
		                		int myActivePrice = (prizesdata.has(PromosParser.PARAM_ACTIVE) && !prizesdata.isNull(PromosParser.PARAM_ACTIVE) && prizesdata.getBoolean(PromosParser.PARAM_ACTIVE)) ? 1 : 0;
		                		String myCreatedPrice = (prizesdata.has(PromosParser.PARAM_CREATED) && !prizesdata.isNull(PromosParser.PARAM_CREATED)) ? prizesdata.getString(PromosParser.PARAM_CREATED) : "", 
		                				myModifiedPrice = (prizesdata.has(PromosParser.PARAM_MODIFIED) && !prizesdata.isNull(PromosParser.PARAM_MODIFIED)) ? prizesdata.getString(PromosParser.PARAM_MODIFIED) : "";
		                		String myDeletedPrice = (prizesdata.has(PromosParser.PARAM_DELETED) && !prizesdata.isNull(PromosParser.PARAM_DELETED)) ? prizesdata.getString(PromosParser.PARAM_DELETED) : "";		            		
		                		
		                		// Prizes of every promotion of the entry build up in arrPrizes and
		                		// are written once after the loop.
		                		arrPrizes.add(new LoyaltyPrize(idPrice, myIdPromo, myNamePrice, myDescriptionPrice, myTypePrice, myPointsPrice, myParticipations, myStartAtPrice, myFinishAtPrice, myUrlImagePrice, myUrlWeb, myActivePrice, myCreatedPrice, myModifiedPrice, myDeletedPrice));
		                		
		        			}
		        			
		        		}
		        		
		        		// Each "autoriza" object names a further commerce that is linked to the
		        		// promotion by the same update-or-insert step as above.
		        		JSONArray prizesAutoriza = (objdata.has("autoriza") && !objdata.isNull("autoriza")) ? objdata.getJSONArray("autoriza") : new JSONArray();
		        		int sizeprizesAutoriza = prizesAutoriza.length();
		        		
		        		if(sizeprizesAutoriza>0){
		        			
		        			for(int a=0;a<sizeprizesAutoriza;a++){
		        				
		        				JSONObject prizesAutorizaData = prizesAutoriza.getJSONObject(a);
		        				
		        				// Only the presence of the id key is checked here; a missing key
		        				// gives "".
		        				String idComercio = (prizesAutorizaData.has(PromosParser.PARAM_ID)) ? prizesAutorizaData.getString(PromosParser.PARAM_ID) : "";
		        				
		        				String myNameComercio = MyApplication.db.getCommerceName(idComercio);

		    	        		boolean existeComercio = dbLoyalty.existeLoyaltyPromoComercio(myId, idComercio);
		    	        		
		    	        		if(existeComercio){
		    		        		dbLoyalty.updateLoyaltyPromoComercio(myId, idComercio, myNameComercio);
		    	        		}
		    	        		else{
		    		        		dbLoyalty.addLoyaltyPromoComercio(myId, idComercio, myNameComercio);
		    		        		
		    	        		}
		        				
		        			}
		        			
		        		}
												
						// The relation uses myId, which is "" when the promotion has no id.
						HighLightMenuRelation ent = new HighLightMenuRelation(id, myId, RELATION_COMM_PROMOTION);
						relations.add(ent);
						
					}
					
					// Both lists are written once, after every promotion of the entry has been
					// read.
					dbLoyalty.addLoyaltyPromos(arrPromos);
					dbLoyalty.addLoyaltyPrizes(arrPrizes);
					
					String ctrlType = null;
					String menuName = null;
					
					//obtengo el tipo de controlador
					if(!TextUtils.isEmpty(idMenu)){
						
						ctrlType = db.getControllerTypeByMenuId(idMenu);						
						
						//obtengo el nombre del menu
						menuName = db.getMenuName(idMenu);
						
					}
					
					if(ctrlType==null){
						
						// Fallback controller type for promotions.
						ctrlType = "77";
						
						if(idMenu==null){
							String idmenu = db.getMenuIdByControllerTypeId(String.valueOf(ctrlType));
							
							menuName = db.getMenuName(idmenu);
						}
						
					}
					
					boolean hasMenu = (idMenu!=null);
					
					HighLightMenuMainItem ent = new HighLightMenuMainItem(id, 
							String.valueOf(ctrlType), 
							title, 
							idMenu, 
							menuName, 
							hasMenu, 
							titleColor, 
							background, 
							buttonColor, 
							buttonName, 
							order);
					
					// Promotions are marked with setHasDeals; this method sets no separate
					// promotion flag.
					if(sizePromotions>0){
						ent.setHasDeals(true);
					}
					
					items.add(ent);
					
				}
				else if(sizeDeals>0 || sizeCommEvents>0){
					
					// Deals and commerce events share one branch and one main item, so a single
					// entry can store both kinds.
					if(sizeDeals>0){
						
						ArrayList<Deals> arrDeals = new ArrayList<Deals>();
						
						for(int z=0;z<sizeDeals;z++){
							
							JSONObject _data = deals.getJSONObject(z);
							
							String _id = (_data.has("id") && !_data.isNull("id")) ? _data.getString("id") : null;
							String _title = (_data.has("title") && !_data.isNull("title")) ? _data.getString("title") : null;
							String _idApplicationMenuEntry = (_data.has("application_menu_entry_id") && !_data.isNull("application_menu_entry_id")) ? _data.getString("application_menu_entry_id") : null;
							String _text = (_data.has("text") && !_data.isNull("text")) ? _data.getString("text") : null;
							String _validationCode = (_data.has("validation_code") && !_data.isNull("validation_code")) ? _data.getString("validation_code") : null;
							String _uses = (_data.has("uses") && !_data.isNull("uses")) ? _data.getString("uses") : null;
							String _urlImage = (_data.has("url_image") && !_data.isNull("url_image")) ? _data.getString("url_image") : null;
							String _conditions = (_data.has("conditions") && !_data.isNull("conditions")) ? _data.getString("conditions") : null;
							String _useDescription = (_data.has("use_description") && !_data.isNull("use_description")) ? _data.getString("use_description") : null;
							String _highlight = (_data.has("highlight") && !_data.isNull("highlight")) ? _data.getString("highlight") : null;
							boolean _visible = (_data.has("visible") && !_data.isNull("visible")) ? _data.getBoolean("visible") : false;
							String _startAt = (_data.has("start_at") && !_data.isNull("start_at")) ? _data.getString("start_at") : null;
							String _finishAt = (_data.has("finish_at") && !_data.isNull("finish_at")) ? _data.getString("finish_at") : null;
							String _useStartAt = (_data.has("use_start_at") && !_data.isNull("use_start_at")) ? _data.getString("use_start_at") : null;
							String _useFinishAt = (_data.has("use_finish_at") && !_data.isNull("use_finish_at")) ? _data.getString("use_finish_at") : null;
							// Deal fields that are missing or null become null, and "visible"
							// becomes 1 or 0 in the constructor call.
							String _publicationDate = (_data.has("publication_date") && !_data.isNull("publication_date")) ? _data.getString("publication_date") : null;
							
							String _idTmp = "";
							
							//guardo los comercios a los que pertenece
							JSONArray comercios = _data.getJSONArray("comm_comerces");
							// "comm_comerces" is required; each element is read as a commerce id
							// string, and a missing key throws.
							int sizeComercios = comercios.length();
							
							for(int r=0;r<sizeComercios;r++){
								
								String _idComercio = comercios.getString(r);
								
								// _idTmp keeps the commerce id only when exactly one is listed:
								// ["7"] gives "7", while [] or ["7","9"] leave it "". Every listed
								// commerce still gets its link row.
								if(sizeComercios==1){
									_idTmp = _idComercio;
								}
								
								// The deal-to-commerce link is updated when it already exists and
								// inserted otherwise.
								boolean exists = db.existeDealToCommerce(_idComercio, _id);
								
								if(exists){
									db.updateDealToCommerce(_idComercio, _id);
								}
								else{
									db.addDealToCommerce(_idComercio, _id);
								}
								
							}
							
							// The single commerce id and the highlight id go in as the last two
							// arguments; the deal's menu entry id is set after construction.
							Deals ent = new Deals(_id, _title, _text, _validationCode, _uses, _urlImage, _conditions, _useDescription, _highlight, (_visible) ? 1 : 0, _startAt, _finishAt, _useStartAt, _useFinishAt, _publicationDate, _idTmp, id);
							ent.application_menu_entry_id = _idApplicationMenuEntry;
							
							arrDeals.add(ent);
							
							HighLightMenuRelation ent2 = new HighLightMenuRelation(id, _id, RELATION_COMM_DEAL);
							relations.add(ent2);
							
						}
						
						// The entry's deals are written after all their commerce links.
						db.addCommDeals(arrDeals);
						
					}
					
					if(sizeCommEvents>0){
						
						ArrayList<CommEvents> arrCommEvents = new ArrayList<CommEvents>();
						
						for(int y=0;y<sizeCommEvents;y++){
							
							JSONObject _data = commEvents.getJSONObject(y);
							
							String _id = (_data.has("id") && !_data.isNull("id")) ? _data.getString("id") : null;
							String _title = (_data.has("title") && !_data.isNull("title")) ? _data.getString("title") : null;
							String _text = (_data.has("text") && !_data.isNull("text")) ? _data.getString("text") : null;
							String _validationCode = (_data.has("validation_code") && !_data.isNull("validation_code")) ? _data.getString("validation_code") : null;
							String _uses = (_data.has("uses") && !_data.isNull("uses")) ? _data.getString("uses") : null;
							String _urlImage = (_data.has("url_image") && !_data.isNull("url_image")) ? _data.getString("url_image") : null;
							String _conditions = (_data.has("conditions") && !_data.isNull("conditions")) ? _data.getString("conditions") : null;
							String _useDescription = (_data.has("use_description") && !_data.isNull("use_description")) ? _data.getString("use_description") : null;
							boolean _visible = (_data.has("visible") && !_data.isNull("visible")) ? _data.getBoolean("visible") : false;
							String _startAt = (_data.has("start_at") && !_data.isNull("start_at")) ? _data.getString("start_at") : null;
							String _finishAt = (_data.has("finish_at") && !_data.isNull("finish_at")) ? _data.getString("finish_at") : null;
							String _useStartAt = (_data.has("use_start_at") && !_data.isNull("use_start_at")) ? _data.getString("use_start_at") : null;
							String _useFinishAt = (_data.has("use_finish_at") && !_data.isNull("use_finish_at")) ? _data.getString("use_finish_at") : null;
							String _publicationDate = (_data.has("publication_date") && !_data.isNull("publication_date")) ? _data.getString("publication_date") : null;
							String _address = (_data.has("address") && !_data.isNull("address")) ? _data.getString("address") : null;
							String _url = (_data.has("url") && !_data.isNull("url")) ? _data.getString("url") : null;
							String _lat = (_data.has("lat") && !_data.isNull("lat")) ? _data.getString("lat") : null;
							String _lng = (_data.has("lng") && !_data.isNull("lng")) ? _data.getString("lng") : null;
							
							String _idTmp = "";
							
							//guardo los comercios a los que pertenece
							JSONArray comercios = _data.getJSONArray("comm_comerces");
							// As for deals, "comm_comerces" is required and each element is a
							// commerce id.
							int sizeComercios = comercios.length();
							
							for(int s=0;s<sizeComercios;s++){
								
								String _idComercio = comercios.getString(s);
								
								// The same single-commerce rule applies: one id fills _idTmp,
								// while zero or several leave it "".
								if(sizeComercios==1){
									_idTmp = _idComercio;
								}
								
								// The event-to-commerce link is updated when present and inserted
								// otherwise.
								boolean exists = db.existeEventToCommerce(_idComercio, _id);
								
								if(exists){
									db.updateEventToCommerce(_idComercio, _id);
								}
								else{
									db.addEventToCommerce(_idComercio, _id);
								}
								
							}
							
							// "highlight" is read after the commerce links, and CommEvents
							// receives no highlight id.
							String _highlight = (_data.has("highlight") && !_data.isNull("highlight")) ? _data.getString("highlight") : null;
							
							CommEvents ent = new CommEvents(_id, _title, _text, _publicationDate, _validationCode, _uses, _address, _urlImage, _url, _lat, _lng, _conditions, _useDescription, (_visible) ? 1 : 0, _startAt, _finishAt, _useStartAt, _useFinishAt, _idTmp, _highlight);
							
							arrCommEvents.add(ent);
							
							HighLightMenuRelation ent2 = new HighLightMenuRelation(id, _id, RELATION_COMM_EVENT);
							relations.add(ent2);
							
						}
						
						// Commerce events are written in one call after their links.
						db.addCommEvents(arrCommEvents);
						
					}
					
					String ctrlType = null;
					String menuName = null;
					
					//obtengo el tipo de controlador
					if(!TextUtils.isEmpty(idMenu)){
						
						ctrlType = db.getControllerTypeByMenuId(idMenu);						
						
						//obtengo el nombre del menu
						menuName = db.getMenuName(idMenu);
						
					}
					
					if(ctrlType==null){
						
						// Fallback controller type for the deals and commerce events branch.
						ctrlType = "17";
						
						if(idMenu==null){
							String idmenu = db.getMenuIdByControllerTypeId(String.valueOf(ctrlType));
							
							menuName = db.getMenuName(idmenu);
						}
						
					}
					
					boolean hasMenu = (idMenu!=null);
					
					HighLightMenuMainItem ent = new HighLightMenuMainItem(id, 
							String.valueOf(ctrlType), 
							title, 
							idMenu, 
							menuName, 
							hasMenu, 
							titleColor, 
							background, 
							buttonColor, 
							buttonName, 
							order);
					
					// Both flags can be set on one item; for example, an entry with 2 deals and 1
					// commerce event gets both.
					if(sizeCommEvents>0){
						ent.setHasCommEvents(true);
					}
					
					if(sizeDeals>0){
						ent.setHasDeals(true);
					}
					
					items.add(ent);
					
				}
				else if(sizeHealthyWalks > 0){
					
					ArrayList<Route> arr = new ArrayList<Route>();
					
					for(int e=0;e<sizeHealthyWalks;e++){
						
						JSONObject data2 = healthyWalks.getJSONObject(e);
						
						// The route id comes from "healthy_walks_id" and keys the points, the
						// polylines and the relation.
						String idRoute = (data2.has("healthy_walks_id") && !data2.isNull("healthy_walks_id")) ? data2.getString("healthy_walks_id") : null; 
						String titleRoute = (data2.has("title") && !data2.isNull("title")) ? data2.getString("title") : null; 
						String textRoute = (data2.has("text") && !data2.isNull("text")) ? data2.getString("text") : null; 
						// type, exercise and order_walk fall back to 0 only when the key is
						// absent; a present value must convert to int, or getInt throws.
						int typeRoute = (!data2.has("type")) ? 0 : data2.getInt("type");
						int exerciseRoute = (!data2.has("exercise")) ? 0 : data2.getInt("exercise");
						String kmRoute = (data2.has("distance") && !data2.isNull("distance")) ? data2.getString("distance") : null; 
						String hoursRoute = (data2.has("time") && !data2.isNull("time")) ? data2.getString("time") : null; 
						String desnivelRoute = (data2.has("desnivel") && !data2.isNull("desnivel")) ? data2.getString("desnivel") : null; 
						String startAddressRoute = (data2.has("start_address") && !data2.isNull("start_address")) ? data2.getString("start_address") : null;
						String finishAddressRoute = (data2.has("finish_address") && !data2.isNull("finish_address")) ? data2.getString("finish_address") : null;
						int orderRoute = (!data2.has("order_walk")) ? 0 : data2.getInt("order_walk");
						String imageRoute = (data2.has("image") && !data2.isNull("image")) ? data2.getString("image") : null; 
						boolean visibleRoute = false; 
						
						// Visibility is read as 1 or 0, turned into a boolean and then converted
						// back to 1 or 0 for the Route.
						int visibilityR = (data2.has("visible") && data2.getBoolean("visible")) ? 1 : 0;
						
						visibleRoute = (visibilityR==1) ? true : false;
						
						JSONArray pointsRoute = (data2.has("points") && !data2.isNull("points")) ? data2.getJSONArray("points") : null;
						
						ArrayList<RoutePoint> points = new ArrayList<RoutePoint>();
						
						if(pointsRoute!=null){
							
							int sizePoints = pointsRoute.length();
							
							for(int p=0;p<sizePoints;p++){
								
								JSONObject data3 = pointsRoute.getJSONObject(p);
								
								String idPoint = (data3.has("walk_point_id") && !data3.isNull("walk_point_id")) ? data3.getString("walk_point_id") : null;
								String addressPoint = (data3.has("address") && !data3.isNull("address")) ? data3.getString("address") : null;
								String latPoint = (data3.has("lat") && !data3.isNull("lat")) ? data3.getString("lat") : null;
								String lngPoint = (data3.has("lng") && !data3.isNull("lng")) ? data3.getString("lng") : null;
								// A missing "order_points" gives -1 before the adjustment below.
								int orderPoint = (!data3.has("order_points")) ? -1 : data3.getInt("order_points");
								
								// The stored order is one lower than the server's, so
								// "order_points" 1 becomes 0; the third argument is always "".
								points.add(new RoutePoint(idPoint, idRoute, "", orderPoint-1, addressPoint, latPoint, lngPoint));
								
							}
							
							// The route's stored points are replaced only when at least one new
							// point arrived, so an empty "points" array keeps what was already
							// stored.
							if(points.size()>0){
								db.deleteHealthyRoutePoints(idRoute);
								db.addHealthyRoutePoints(points);
							}
							
						}
						
						//obtengo los polylines
						JSONArray polylinesRoute = (data2.has("polylines") && !data2.isNull("polylines")) ? data2.getJSONArray("polylines") : null;
						
						ArrayList<RoutePolyline> polylines = new ArrayList<RoutePolyline>();
						
						if(polylinesRoute!=null){
							
							int sizePolylines = polylinesRoute.length();
							
							for(int p=0;p<sizePolylines;p++){
								
								JSONObject data4 = polylinesRoute.getJSONObject(p);
								
								String idPolyline = (data4.has("walk_polyline_id") && !data4.isNull("walk_polyline_id")) ? data4.getString("walk_polyline_id") : null;
								String polyline = (data4.has("polyline") && !data4.isNull("polyline")) ? data4.getString("polyline") : null;
								
								// Polyline order is stored as sent, or as -1 when the key is
								// absent.
								int orderPolyline = (!data4.has("order_polyline")) ? -1 : data4.getInt("order_polyline");
								
								polylines.add(new RoutePolyline(idPolyline, idRoute, orderPolyline, polyline));
								
							}
							
							// The same rule holds here: old polylines are replaced only when the
							// new list is non-empty.
							if(polylines.size()>0){
								db.deleteHealthyRoutePolylines(idRoute);
								db.addHealthyRoutePolylines(polylines);
							}
							
						}
						
						// The distance may be a whole or decimal number string. A missing distance
						// gives a null value below, as in HealthyRoutesParser.
						float meters = (kmRoute != null) ? Float.parseFloat(kmRoute) : 0;
						// The factor is applied as given: a distance of "1000" gives 1000 × 1.3123
						// = 1312.3.
						float miles = 1.3123f;
						
						// The cast truncates toward zero, so 1312.3 becomes 1312.
						long metersMiles = (long) (meters * miles);
						
						// The product is stored as a whole-number string such as "1312".
						String metersMilesString = (kmRoute != null) ? String.valueOf(metersMiles) : null;
						
						// The Route gets empty point and polyline lists because those were saved
						// separately above; the raw distance string is kept alongside the derived
						// one.
						Route ent = new Route(idRoute, titleRoute, textRoute, kmRoute, hoursRoute, metersMilesString, startAddressRoute, finishAddressRoute, new ArrayList<RoutePolyline>(), new ArrayList<RoutePoint>(), orderRoute, typeRoute, exerciseRoute, "", "", imageRoute, desnivelRoute, visibleRoute ? 1 : 0, null);
						arr.add(ent);
						
						// The relation is added even when idRoute is null.
						HighLightMenuRelation ent2 = new HighLightMenuRelation(id, idRoute, RELATION_HEALTHY_WALK);
						
						relations.add(ent2);
						
					}
					
					if(arr.size()>0){
						db.addHealthyRoutes(arr);
					}
					
					String ctrlType = null;
					String menuName = null;
					
					//obtengo el tipo de controlador
					if(!TextUtils.isEmpty(idMenu)){
						
						ctrlType = db.getControllerTypeByMenuId(idMenu);						
						
						//obtengo el nombre del menu
						menuName = db.getMenuName(idMenu);
						
					}
					
					if(ctrlType==null){
						
						// Fallback controller type for healthy walks.
						ctrlType = "23";
						
						if(idMenu==null){
							String idmenu = db.getMenuIdByControllerTypeId(String.valueOf(ctrlType));
							
							menuName = db.getMenuName(idmenu);
						}
						
					}
					
					boolean hasMenu = (idMenu!=null);
					
					HighLightMenuMainItem ent = new HighLightMenuMainItem(id, 
							String.valueOf(ctrlType), 
							title, 
							idMenu, 
							menuName, 
							hasMenu, 
							titleColor, 
							background, 
							buttonColor, 
							buttonName, 
							order);
					
					// The walks flag is set on the entry's single main item.
					ent.setHasWalks(true);
					
					items.add(ent);
					
				}
				
			}
			
			// Replacement only happens when "modified" holds at least one object, so an empty
			// array leaves the existing highlights in place. When entries are present, every old
			// highlight and relation is deleted even if no entry yielded content, which leaves the
			// highlight tables empty.
			if(sizeModified>0){
				db.deleteAllHighLightContent();
				db.deleteAllHighLightContentRelations();
				// Main items are inserted before relations, and both come only from this payload.
				db.addHighLightContent(items);
				db.addHighLightContentRelations(relations);
			}
							
		} catch (Exception e) {
			// The failure is only printed; the caller gets no sign that parsing stopped.
			e.printStackTrace();
		}
		
	}
	
}
