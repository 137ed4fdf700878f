/*
 * Parses a JSON array of loyalty promotions into LoyaltyPromo and LoyaltyPrize objects and stores
 * them through LoyaltyDatabaseHelper. Each promo object may carry a nested "comm_prizes" array of
 * prizes and an "autoriza" array of commerce ids. While each row is read, promo-commerce link rows
 * are upserted for the promo's own comercio_id, unless owner is "1", and for every "autoriza"
 * entry, with each commerce name looked up through MyApplication.db. Promos and prizes are
 * collected in two lists and written in two batch calls only after every row has been read. Any
 * exception stops the parse, and addLoyaltyPromos and addLoyaltyPrizes are then never reached.
 */
package com.norrato.smartappcity.loyalty.parser;

import android.content.Context;

import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.loyalty.db_helper.LoyaltyDatabaseHelper;
import com.norrato.smartappcity.loyalty.models.LoyaltyPrize;
import com.norrato.smartappcity.loyalty.models.LoyaltyPromo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromosParser {
	/**
	 * JSON keys read from each promo object. id, name, description, type, points, start_at,
	 * finish_at, url_image, active, created, modified and deleted are also read from nested prize
	 * objects.
	 */
	public static String PARAM_ID = "id";
	public static String PARAM_ASOCIACION_ID = "asociacion_id";
	public static String PARAM_COMERCIO_ID = "comercio_id";
	public static String PARAM_NAME = "name";
	public static String PARAM_DESCRIPTION = "description";
	public static String PARAM_URL_IMAGE = "url_image";
	public static String PARAM_OWNER = "owner";
	public static String PARAM_TYPE = "type";
	public static String PARAM_EURO_TO_POINT = "euro_to_point";
	public static String PARAM_ORDER_TO_POINT = "order_to_point";
	public static String PARAM_PARTICIPATION = "participation";
	public static String PARAM_SCANS_USER = "scans_user";
	public static String PARAM_SCANS_USER_DAY = "scans_user_day";
	public static String PARAM_SCANS_COMERCIO = "scans_comercio";
	public static String PARAM_START_AT = "start_at";
	public static String PARAM_FINISH_AT = "finish_at";
	public static String PARAM_PRIVATE = "private";
	public static String PARAM_ACTIVE = "active";
	public static String PARAM_POINTS = "points";
	public static String PARAM_SCANS = "scans";
	public static String PARAM_MONEY = "money";
	public static String PARAM_CREATED = "created";
	public static String PARAM_MODIFIED = "modified";
	public static String PARAM_DELETED = "deleted";
	public static String PARAM_APPLICATION_MENU_ENTRY_ID = "application_menu_entry_id";
	
	/**
	 * promo_id, participations and url_web are read only from prize objects.
	 */
	public static String PARAM_PROMO_ID = "promo_id";
	public static String PARAM_DESCRIPCION = "descripcion";
	public static String PARAM_PARTICIPATIONS = "participations";
	public static String PARAM_URL_WEB = "url_web";
	
	/**
	 * comercios and publication_date are read from each promo object.
	 */
	public static String PARAM_NOMBRE_PUBLICO = "nombre_publico";
	public static String PARAM_COMERCIOS = "comercios";
	public static String PARAM_PUBLICATION_DATE = "publication_date";
	public static String PARAM_USER_ID = "user_id";
	
	/**
	 * Key for the value stored in promo.url_negocios.
	 */
	public static final String P_URL_NEGOCIOS = "web";
	
	/**
	 * Returns nothing and signals no failure. cntxt is used only to obtain the helper, and a null
	 * jArray throws inside the try, so nothing is stored.
	 */
	public static void parser(Context cntxt, JSONArray jArray){
		ArrayList<LoyaltyPromo> promos = new ArrayList();
		ArrayList<LoyaltyPrize> prizes = new ArrayList();
		
		try{
			int numItems = jArray.length();
			// One helper serves the per-row link upserts inside the loop and the two batch writes
			// after it.
			LoyaltyDatabaseHelper helper = LoyaltyDatabaseHelper.getHelper(cntxt);
			for(int i=0; i<numItems; i++){
				JSONObject row = jArray.getJSONObject(i);
				// Numeric fields are kept as text because getString converts numbers, so 5 becomes
				// "5" and 2.5 becomes "2.5".
				String id, asociacion_id, comercio_id, name, description, url_image, owner, type, euro_to_point, order_to_point, start_at, finish_at, publication_date, points, money, created, modified, deleted, scans_user, scans_user_day, scans_comercio, scans, comercios, application_menu_entry_id;
				int participation, private_promo, active;
				
				// A key that is missing or set to JSON null yields "", so the model never receives
				// null for these fields.
				id = (row.has(PARAM_ID) && !row.isNull(PARAM_ID))? row.getString(PARAM_ID):"";
				asociacion_id = (row.has(PARAM_ASOCIACION_ID) && !row.isNull(PARAM_ASOCIACION_ID))? row.getString(PARAM_ASOCIACION_ID):"";
				comercio_id = (row.has(PARAM_COMERCIO_ID) && !row.isNull(PARAM_COMERCIO_ID))? row.getString(PARAM_COMERCIO_ID):"";
				name = (row.has(PARAM_NAME) && !row.isNull(PARAM_NAME))? row.getString(PARAM_NAME):"";
				description = (row.has(PARAM_DESCRIPTION) && !row.isNull(PARAM_DESCRIPTION))? row.getString(PARAM_DESCRIPTION):"";
				url_image = (row.has(PARAM_URL_IMAGE) && !row.isNull(PARAM_URL_IMAGE))? row.getString(PARAM_URL_IMAGE):"";
				owner = (row.has(PARAM_OWNER) && !row.isNull(PARAM_OWNER))? row.getString(PARAM_OWNER):"";
				type = (row.has(PARAM_TYPE) && !row.isNull(PARAM_TYPE))? row.getString(PARAM_TYPE):"";
				euro_to_point = (row.has(PARAM_EURO_TO_POINT) && !row.isNull(PARAM_EURO_TO_POINT))? row.getString(PARAM_EURO_TO_POINT):"";
				order_to_point = (row.has(PARAM_ORDER_TO_POINT) && !row.isNull(PARAM_ORDER_TO_POINT))? row.getString(PARAM_ORDER_TO_POINT):"";
				// getBoolean accepts true/false or the strings "true"/"false". A value such as 1
				// throws JSONException, which ends the whole parse. A missing key or null stores
				// 0.
				participation = (row.has(PARAM_PARTICIPATION) && !row.isNull(PARAM_PARTICIPATION))? (row.getBoolean(PARAM_PARTICIPATION))?1:0 :0;//JSON OBject a Int de tipo bit
				scans_user = (row.has(PARAM_SCANS_USER) && !row.isNull(PARAM_SCANS_USER))? row.getString(PARAM_SCANS_USER):"";
				scans_user_day = (row.has(PARAM_SCANS_USER_DAY) && !row.isNull(PARAM_SCANS_USER_DAY))? row.getString(PARAM_SCANS_USER_DAY):"";
				scans_comercio = (row.has(PARAM_SCANS_COMERCIO) && !row.isNull(PARAM_SCANS_COMERCIO))? row.getString(PARAM_SCANS_COMERCIO):"";
				start_at = (row.has(PARAM_START_AT) && !row.isNull(PARAM_START_AT))? row.getString(PARAM_START_AT):"";
				finish_at = (row.has(PARAM_FINISH_AT) && !row.isNull(PARAM_FINISH_AT))? row.getString(PARAM_FINISH_AT):"";
				publication_date = (row.has(PARAM_PUBLICATION_DATE) && !row.isNull(PARAM_PUBLICATION_DATE))? row.getString(PARAM_PUBLICATION_DATE):"";
				private_promo = (row.has(PARAM_PRIVATE) && !row.isNull(PARAM_PRIVATE))? (row.getBoolean(PARAM_PRIVATE))?1:0 :0;//JSON OBject a Int de tipo bit
				active = (row.has(PARAM_ACTIVE) && !row.isNull(PARAM_ACTIVE))? (row.getBoolean(PARAM_ACTIVE))?1:0 :0;//JSON OBject a Int de tipo bit
				points = (row.has(PARAM_POINTS) && !row.isNull(PARAM_POINTS))? row.getString(PARAM_POINTS):"";
				money = (row.has(PARAM_MONEY) && !row.isNull(PARAM_MONEY))? row.getString(PARAM_MONEY):"";
				scans = (row.has(PARAM_SCANS) && !row.isNull(PARAM_SCANS))? row.getString(PARAM_SCANS):"";
				comercios = (row.has(PARAM_COMERCIOS) && !row.isNull(PARAM_COMERCIOS))? row.getString(PARAM_COMERCIOS):"";
				created = (row.has(PARAM_CREATED) && !row.isNull(PARAM_CREATED))? row.getString(PARAM_CREATED):"";
				modified = (row.has(PARAM_MODIFIED) && !row.isNull(PARAM_MODIFIED))? row.getString(PARAM_MODIFIED):"";
				deleted = (row.has(PARAM_DELETED) && !row.isNull(PARAM_DELETED))? row.getString(PARAM_DELETED):"";
				application_menu_entry_id = (row.has(PARAM_APPLICATION_MENU_ENTRY_ID) && !row.isNull(PARAM_APPLICATION_MENU_ENTRY_ID))? row.getString(PARAM_APPLICATION_MENU_ENTRY_ID):"";
				// Unlike the fields above, a missing or null "web" leaves url_negocios as null
				// rather than "".
				String url_negocios = (row.has(P_URL_NEGOCIOS) && !row.isNull(P_URL_NEGOCIOS))? row.getString(P_URL_NEGOCIOS):null;
				
				LoyaltyPromo promo = new LoyaltyPromo(id, asociacion_id, comercio_id, name, description, url_image, owner, type, euro_to_point, order_to_point, participation, scans_user, scans_user_day, scans_comercio, start_at, finish_at, publication_date, private_promo, active, points, money, scans, comercios, created, modified, deleted);
				// These two values are not constructor arguments, so they are assigned on the new
				// object before it is added to the list.
				promo.application_menu_entry_id = application_menu_entry_id;
				promo.url_negocios = url_negocios;
				promos.add(promo);
				
				//COLOCAR EN LA COLUMNA DE LA PROMOCION LAS TIENDAS DONDE GANARSELAS (si owner es "1", esto no se hace)
				if(!owner.equalsIgnoreCase("1")){
					// A missing owner is "", which does not match "1", so the link is still
					// written, possibly with comercio_id "".
					String nombre_comercio = MyApplication.db.getCommerceName(comercio_id);
					// Checking first and then updating or adding keeps a single row per promo id
					// and commerce id. If the promo's own comercio_id also appears in "autoriza",
					// the second visit updates that row.
					if(helper.existeLoyaltyPromoComercio(id, comercio_id))
						helper.updateLoyaltyPromoComercio(id, comercio_id, nombre_comercio);
					else
						helper.addLoyaltyPromoComercio(id, comercio_id, nombre_comercio);
				}
				
				//PARSEO DE PRIZES
				JSONArray comm_prizes = (row.has("comm_prizes") && !row.isNull("comm_prizes"))? row.getJSONArray("comm_prizes"):new JSONArray();
				// A missing or null "comm_prizes" becomes an empty array, so the prize loop does
				// not run for that promo.
				int numItemsPrize = comm_prizes.length();
				if(numItemsPrize > 0) {
					for(int j=0; j<numItemsPrize; j++){
						JSONObject rowPrize = comm_prizes.getJSONObject(j);
						String prize_id, prize_promo_id, prize_name, prize_description, prize_start_at, prize_finish_at, prize_url_image, prize_url_web, prize_created, prize_modified, prize_deleted, prize_points;
						int type_prize, participations, prize_active;
					
						// Prizes use the same missing-or-null-to-"" rule as promos and are
						// collected across all promos into one list.
						prize_id = (rowPrize.has(PARAM_ID) && !rowPrize.isNull(PARAM_ID))? rowPrize.getString(PARAM_ID):"";
						prize_promo_id = (rowPrize.has(PARAM_PROMO_ID) && !rowPrize.isNull(PARAM_PROMO_ID))? rowPrize.getString(PARAM_PROMO_ID):"";
						prize_name = (rowPrize.has(PARAM_NAME) && !rowPrize.isNull(PARAM_NAME))? rowPrize.getString(PARAM_NAME):"";
						prize_description = (rowPrize.has(PARAM_DESCRIPTION) && !rowPrize.isNull(PARAM_DESCRIPTION))? rowPrize.getString(PARAM_DESCRIPTION):"";
						// type is read as text and parsed, so "3" or 3 gives 3. A value of "" or
						// 3.5 throws NumberFormatException and ends the whole parse.
						type_prize = (rowPrize.has(PARAM_TYPE) && !rowPrize.isNull(PARAM_TYPE))? Integer.parseInt(rowPrize.getString(PARAM_TYPE)):0;
						prize_points = (rowPrize.has(PARAM_POINTS) && !rowPrize.isNull(PARAM_POINTS))? rowPrize.getString(PARAM_POINTS):"";
						// getInt also accepts numeric strings and drops any fraction, so "4" gives
						// 4 and 4.9 gives 4.
						participations = (rowPrize.has(PARAM_PARTICIPATIONS) && !rowPrize.isNull(PARAM_PARTICIPATIONS))? ((Integer)rowPrize.getInt(PARAM_PARTICIPATIONS)):0;
						prize_start_at = (rowPrize.has(PARAM_START_AT) && !rowPrize.isNull(PARAM_START_AT))? rowPrize.getString(PARAM_START_AT):"";
						prize_finish_at = (rowPrize.has(PARAM_FINISH_AT) && !rowPrize.isNull(PARAM_FINISH_AT))? rowPrize.getString(PARAM_FINISH_AT):"";
						prize_url_image = (rowPrize.has(PARAM_URL_IMAGE) && !rowPrize.isNull(PARAM_URL_IMAGE))? rowPrize.getString(PARAM_URL_IMAGE):"";
						prize_url_web = (rowPrize.has(PARAM_URL_WEB) && !rowPrize.isNull(PARAM_URL_WEB))? rowPrize.getString(PARAM_URL_WEB):"";
						prize_active = (rowPrize.has(PARAM_ACTIVE) && !rowPrize.isNull(PARAM_ACTIVE))? (rowPrize.getBoolean(PARAM_ACTIVE))?1:0 :0;//JSON OBject a Int de tipo bit
						prize_created = (rowPrize.has(PARAM_CREATED) && !rowPrize.isNull(PARAM_CREATED))? rowPrize.getString(PARAM_CREATED):"";
						prize_modified = (rowPrize.has(PARAM_MODIFIED) && !rowPrize.isNull(PARAM_MODIFIED))? rowPrize.getString(PARAM_MODIFIED):"";
						prize_deleted = (rowPrize.has(PARAM_DELETED) && !rowPrize.isNull(PARAM_DELETED))? rowPrize.getString(PARAM_DELETED):"";
						
						// The promo id for a prize comes from the prize's own promo_id key, not
						// from the enclosing promo's id.
						LoyaltyPrize prize = new LoyaltyPrize(prize_id, prize_promo_id, prize_name, prize_description, type_prize, prize_points, participations, prize_start_at, prize_finish_at, prize_url_image, prize_url_web, prize_active, prize_created, prize_modified, prize_deleted);
						prizes.add(prize);
					}
				}
				
				//PARSEO DE AUTORIZA
				JSONArray autoriza = (row.has("autoriza") && !row.isNull("autoriza"))? row.getJSONArray("autoriza"):new JSONArray();
				int numItemsAutoriza = autoriza.length();
				if(numItemsAutoriza > 0) {
					for(int k=0; k<numItemsAutoriza; k++){
						JSONObject rowAutoriza = autoriza.getJSONObject(k);
						String id_comercio;
					
						// Only the presence of the key is checked here, not a null value, unlike
						// every other field.
						id_comercio = (rowAutoriza.has(PARAM_ID))? rowAutoriza.getString(PARAM_ID):"";
						// Each authorized commerce is linked to the enclosing promo id with the
						// same exists-then-update-or-add rule as the owner link.
						String nombre_comercio = MyApplication.db.getCommerceName(id_comercio);
						if(helper.existeLoyaltyPromoComercio(id, id_comercio))
							helper.updateLoyaltyPromoComercio(id, id_comercio, nombre_comercio);
						else
							helper.addLoyaltyPromoComercio(id, id_comercio, nombre_comercio);
					}
				}
			}
			
			// Written only after the loop finishes, so a failure on any row means no promos or
			// prizes from this array are stored by these calls.
			helper.addLoyaltyPromos(promos);
			helper.addLoyaltyPrizes(prizes);
		}catch(Exception e){
			// The exception is only printed, so callers cannot tell a partial parse from a
			// complete one.
			e.printStackTrace();
		}
	}
	
	
}
