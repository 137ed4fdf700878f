/*
 * Stores parkings, parking types, services and tariffs in SQLite, plus two link tables that pair a
 * parking id with a service id or a tariff id. The create methods must run on a database before
 * any other call, because every write and read assumes the tables exist. Each write opens its own
 * transaction, then logs and swallows any exception, so a failed write rolls back and the caller
 * gets no error. The parking readers keep only visible rows and, when the shared
 * MyApplication.mLastLocation is set, give each parking a distance in kilometres and return the
 * list nearest first instead of in name order.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.general.utils.MyApplication;
import com.norrato.smartappcity.parkings.models.Parking;
import com.norrato.smartappcity.parkings.models.ParkingService;
import com.norrato.smartappcity.parkings.models.ParkingTarifa;
import com.norrato.smartappcity.parkings.models.ParkingType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Holds only static members, and every method takes the SQLiteDatabase to use, so the caller
 * decides which database is used and is in charge of opening and closing it.
 */
public class DB_Parking {

	//Tables
	public static final String TABLE_PARKINGS = "Parkings";
	/**
	 * Parking type table. Its ids are what getParkingTypesString joins into the literal list that
	 * getParkings and getParkingsByTitle accept as their ids filter.
	 */
	public static final String TABLE_PARKINGS_TYPE = "ParkingTypes";
	/**
	 * Service catalogue. Each service row has its own visible flag, which is separate from the
	 * parking's flag.
	 */
	public static final String TABLE_PARKINGS_SERVICES = "ParkingServices";
	/**
	 * Tariff catalogue. A parking is tied to its tariffs only through TarifasOfParking, never by a
	 * column in the Parkings row.
	 */
	public static final String TABLE_PARKINGS_TARIFA = "ParkingTarifa";
	/**
	 * Link tables. Each row pairs one parking id with one service id or one tariff id, and that
	 * pair is the whole primary key, so a parking can have many services and tariffs but each one
	 * only once.
	 */
	public static final String TABLE_SERVICE_OF_PARKING = "ServicesOfParking";
	public static final String TABLE_TARIFA_OF_PARKING = "TarifasOfParking";
	

	//Columns
	public static final String KEY_PARKING_ID = "parking_id";
	/**
	 * The type id and type name are copied into every parking row. Parking readers therefore never
	 * join the types table, and the type filter in getParkings compares against this column.
	 */
	public static final String KEY_PARKING_ID_TYPE = "parking_id_type";
	public static final String KEY_PARKING_NAME_TYPE = "parking_name_type";
	public static final String KEY_PARKING_NAME = "parking_name";
	public static final String KEY_PARKING_DESCRIPTION = "parking_description";
	public static final String KEY_PARKING_ABOUT_US = "parking_about_us";
	public static final String KEY_PARKING_ADDRESS = "parking_address";
	/**
	 * Coordinates are stored as text. Readers turn them into numbers with Double.parseDouble when
	 * a location is known, so they must hold decimal numbers such as "40.4168".
	 */
	public static final String KEY_PARKING_LATITUDE = "parking_latitude";
	public static final String KEY_PARKING_LONGITUDE = "parking_longitude";
	public static final String KEY_PARKING_PHONE = "parking_phone";
	public static final String KEY_PARKING_WEB = "parking_web";
	public static final String KEY_PARKING_EMAIL = "parking_email";
	public static final String KEY_PARKING_FAX = "parking_fax";
	public static final String KEY_PARKING_MAX_HEIGHT = "parking_max_height";
	public static final String KEY_PARKING_SPACES = "parking_spaces";
	public static final String KEY_PARKING_DISABLED_SPACES = "parking_disabled_spaces";
	public static final String KEY_PARKING_MOTO_SPACES = "parking_moto_spaces";
	public static final String KEY_PARKING_BICI_SPACES = "parking_bici_spaces";
	public static final String KEY_PARKING_ELECTRICAL_SPACES = "parking_electrical_spaces";
	public static final String KEY_PARKING_AVAILABLE_SPACES = "parking_available_spaces";
	/**
	 * Every parking reader, getParkingById included, keeps only rows where this is exactly 1. Any
	 * other value hides the parking.
	 */
	public static final String KEY_PARKING_VISIBLE = "parking_visible";
	public static final String KEY_PARKING_HAS_DETAIL = "parking_has_detail";
	public static final String KEY_PARKING_AVAILABILITY = "parking_availability";
	
	public static final String KEY_PARKING_TYPE_ID = "parking_type_id";
	public static final String KEY_PARKING_TYPE_NAME = "parking_type_name";
	
	/**
	 * getServicesByParking keeps only services whose visible value equals 1.
	 */
	public static final String KEY_PARKING_SERVICE_ID = "parking_service_id";
	public static final String KEY_PARKING_SERVICE_NAME = "parking_service_name";
	public static final String KEY_PARKING_SERVICE_VISIBLE = "parking_service_visible";
	
	public static final String KEY_PARKING_TARIFA_ID = "parking_tarifa_id";
	public static final String KEY_PARKING_TARIFA_NAME = "parking_tarifa_name";
	/**
	 * The price is stored and read back as text and is never parsed, so it comes back exactly as
	 * it was written.
	 */
	public static final String KEY_PARKING_TARIFA_PRICE = "parking_tarifa_price";
	
	/**
	 * Service link columns. ps_id_parking is matched against parking ids and ps_id_service against
	 * KEY_PARKING_SERVICE_ID in the join.
	 */
	public static final String KEY_PS_ID_PARKING = "ps_id_parking";
	public static final String KEY_PS_ID_SERVICE = "ps_id_service";
	
	/**
	 * Tariff link columns. pt_id_tarifa is joined to KEY_PARKING_TARIFA_ID in getTarifasByParking.
	 */
	public static final String KEY_PT_ID_PARKING = "pt_id_parking";
	public static final String KEY_PT_ID_TARIFA = "pt_id_tarifa";
	


	/**
	 * Create all tables for parking
	 * @param db
	 */
	public static void createAllTablesParkings(SQLiteDatabase db)
	{
		// Each create method issues a plain CREATE TABLE without IF NOT EXISTS. On a database that
		// already has one of these tables, that call throws and the tables after it are not
		// created. No table declares foreign keys, so the order of the six calls does not matter.
		createTableParkings(db);
		createTableParkingsServices(db);
		createTableParkingsTarifas(db);
		createTableParkingsTypes(db);
		createTableServicesOfParking(db);
		createTableTarifasOfParking(db);
	}

	/**
	 * Create parkings table
	 * @param db
	 */
	public static void createTableParkings(SQLiteDatabase db){

		// The parking id is a text primary key. The space counts and the visible, has_detail and
		// availability flags are INTEGER columns, while the maximum height is kept as text.
		String sql = "CREATE TABLE "+TABLE_PARKINGS+"("+KEY_PARKING_ID+" VARCHAR PRIMARY KEY, "+KEY_PARKING_ID_TYPE+" VARCHAR, "+KEY_PARKING_NAME_TYPE+" VARCHAR, "
				+KEY_PARKING_NAME+" VARCHAR, "+KEY_PARKING_DESCRIPTION+" TEXT, "+KEY_PARKING_ABOUT_US+" TEXT, "+KEY_PARKING_ADDRESS
				+" VARCHAR, "+KEY_PARKING_LATITUDE+" VARCHAR, "+KEY_PARKING_LONGITUDE+" VARCHAR, "+KEY_PARKING_PHONE+" VARCHAR, "
				+KEY_PARKING_WEB+" VARCHAR, "+KEY_PARKING_EMAIL+" VARCHAR, "+KEY_PARKING_FAX+" VARCHAR, "+KEY_PARKING_MAX_HEIGHT
				+" VARCHAR, "+KEY_PARKING_SPACES+" INTEGER, "+KEY_PARKING_DISABLED_SPACES+" INTEGER, "
				+KEY_PARKING_MOTO_SPACES+" INTEGER, " +KEY_PARKING_BICI_SPACES+" INTEGER, "+KEY_PARKING_ELECTRICAL_SPACES+" INTEGER, "
				+KEY_PARKING_AVAILABLE_SPACES+" INTEGER, "+KEY_PARKING_VISIBLE+" INTEGER, "+KEY_PARKING_HAS_DETAIL+" INTEGER, "+KEY_PARKING_AVAILABILITY+" INTEGER)";

		db.execSQL(sql);
	}

	/**
	 * Create parking type table
	 * @param db
	 */
	public static void createTableParkingsTypes(SQLiteDatabase db){
		// Two columns: a text primary key and a name. getParkingTypes and getParkingTypesString
		// sort by the name.
		String sql = "CREATE TABLE "+TABLE_PARKINGS_TYPE+"("+KEY_PARKING_TYPE_ID+" VARCHAR PRIMARY KEY, "
				+KEY_PARKING_TYPE_NAME+" VARCHAR)";		

		db.execSQL(sql);
	}

	/**
	 * Create table linking parkings and services
	 * @param db
	 */
	public static void createTableServicesOfParking(SQLiteDatabase db){
		// The composite primary key makes a second insert of the same parking/service pair fail.
		// The list form of addServicioOfParking handles that failure by updating the row instead.
		String sql = "CREATE TABLE "+TABLE_SERVICE_OF_PARKING+"("+KEY_PS_ID_PARKING+" VARCHAR, "
				+KEY_PS_ID_SERVICE+" VARCHAR, PRIMARY KEY ("+KEY_PS_ID_PARKING+", "+KEY_PS_ID_SERVICE+"))";		

		db.execSQL(sql);
	}

	/**
	 * Create table linking parkings and tarifas
	 * @param db
	 */
	public static void createTableTarifasOfParking(SQLiteDatabase db){
		// Same shape as the services link table. A duplicate parking/tariff pair violates the
		// composite key.
		String sql = "CREATE TABLE "+TABLE_TARIFA_OF_PARKING+"("+KEY_PT_ID_PARKING+" VARCHAR, "
				+KEY_PT_ID_TARIFA+" VARCHAR, PRIMARY KEY ("+KEY_PT_ID_PARKING+", "+KEY_PT_ID_TARIFA+"))";		

		db.execSQL(sql);
	}
	
	/**
	 * Create table for parking services
	 * @param db
	 */
	public static void createTableParkingsServices(SQLiteDatabase db){

		// The visible column lets a service stay stored but be left out of getServicesByParking.
		String sql = "CREATE TABLE "+TABLE_PARKINGS_SERVICES+"("+KEY_PARKING_SERVICE_ID+" VARCHAR PRIMARY KEY, "
				+KEY_PARKING_SERVICE_NAME+" VARCHAR, " +KEY_PARKING_SERVICE_VISIBLE+" INTEGER)";

		db.execSQL(sql);
	}
	
	/**
	 * Create table for parking tarifas
	 * @param db
	 */
	public static void createTableParkingsTarifas(SQLiteDatabase db){

		// The price column is VARCHAR, so an amount is kept exactly as given, with any currency
		// sign or format it has.
		String sql = "CREATE TABLE "+TABLE_PARKINGS_TARIFA+"("+KEY_PARKING_TARIFA_ID+" VARCHAR PRIMARY KEY, "
				+KEY_PARKING_TARIFA_NAME+" VARCHAR, " +KEY_PARKING_TARIFA_PRICE+" VARCHAR)";

		db.execSQL(sql);
	}


	/**
	 * Add a parking to table
	 * @param emp
	 * @param db
	 */
	public static void addParking(Parking emp, SQLiteDatabase db){

		// Plain insert in its own transaction. If the id already exists, insertOrThrow throws, the
		// catch logs it, setTransactionSuccessful is skipped and endTransaction rolls back. The
		// stored row stays unchanged, so use addParkings or updateParking to overwrite one.
		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			values.put(DB_Parking.KEY_PARKING_ID, emp.id); 
			values.put(DB_Parking.KEY_PARKING_ID_TYPE, emp.parking_type_id); 
			values.put(DB_Parking.KEY_PARKING_NAME_TYPE, emp.parking_type_name); 
			values.put(DB_Parking.KEY_PARKING_NAME, emp.name); 
			values.put(DB_Parking.KEY_PARKING_DESCRIPTION, emp.description);
			values.put(DB_Parking.KEY_PARKING_ABOUT_US, emp.about_us);
			values.put(DB_Parking.KEY_PARKING_ADDRESS, emp.address);
			values.put(DB_Parking.KEY_PARKING_LATITUDE, emp.latitude); 
			values.put(DB_Parking.KEY_PARKING_LONGITUDE, emp.longitude); 
			values.put(DB_Parking.KEY_PARKING_PHONE, emp.phone);
			values.put(DB_Parking.KEY_PARKING_WEB, emp.web);
			values.put(DB_Parking.KEY_PARKING_EMAIL, emp.email);
			values.put(DB_Parking.KEY_PARKING_FAX, emp.fax);
			values.put(DB_Parking.KEY_PARKING_MAX_HEIGHT, emp.max_height);
			values.put(DB_Parking.KEY_PARKING_SPACES, emp.spaces); 
			values.put(DB_Parking.KEY_PARKING_DISABLED_SPACES, emp.disabled_spaces); 
			values.put(DB_Parking.KEY_PARKING_MOTO_SPACES, emp.moto_spaces); 
			values.put(DB_Parking.KEY_PARKING_BICI_SPACES, emp.bici_spaces); 
			values.put(DB_Parking.KEY_PARKING_ELECTRICAL_SPACES, emp.electrical_spaces); 
			values.put(DB_Parking.KEY_PARKING_AVAILABLE_SPACES, emp.available_spaces); 
			values.put(DB_Parking.KEY_PARKING_VISIBLE, emp.visible); 
			values.put(DB_Parking.KEY_PARKING_HAS_DETAIL, emp.has_detail); 
			values.put(DB_Parking.KEY_PARKING_AVAILABILITY, emp.availability); 

			// A constraint failure or missing table jumps straight to the catch, so only a
			// completed insert is committed.
			db.insertOrThrow(DB_Parking.TABLE_PARKINGS, null, values);
			db.setTransactionSuccessful();

		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error Parking", "Error while trying to add parkings to database");
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Add parkings to table
	 * @param list
	 * @param db
	 */
	public static void addParkings(ArrayList<Parking> list, SQLiteDatabase db){

		// Upserts the whole list inside one transaction. All rows are committed together at the
		// end instead of one commit per parking, and an empty list commits nothing.
		db.beginTransaction();
		try{

			// One ContentValues is reused for every parking. This works because each pass puts
			// every column again, so no value from the previous parking carries over.
			ContentValues values = new ContentValues();
			for(Parking emp : list)
			{
				values.put(DB_Parking.KEY_PARKING_ID, emp.id); 
				values.put(DB_Parking.KEY_PARKING_ID_TYPE, emp.parking_type_id); 
				values.put(DB_Parking.KEY_PARKING_NAME_TYPE, emp.parking_type_name); 
				values.put(DB_Parking.KEY_PARKING_NAME, emp.name); 
				values.put(DB_Parking.KEY_PARKING_DESCRIPTION, emp.description);
				values.put(DB_Parking.KEY_PARKING_ABOUT_US, emp.about_us);
				values.put(DB_Parking.KEY_PARKING_ADDRESS, emp.address);
				values.put(DB_Parking.KEY_PARKING_LATITUDE, emp.latitude); 
				values.put(DB_Parking.KEY_PARKING_LONGITUDE, emp.longitude); 
				values.put(DB_Parking.KEY_PARKING_PHONE, emp.phone);
				values.put(DB_Parking.KEY_PARKING_WEB, emp.web);
				values.put(DB_Parking.KEY_PARKING_EMAIL, emp.email);
				values.put(DB_Parking.KEY_PARKING_FAX, emp.fax);
				values.put(DB_Parking.KEY_PARKING_MAX_HEIGHT, emp.max_height);
				values.put(DB_Parking.KEY_PARKING_SPACES, emp.spaces); 
				values.put(DB_Parking.KEY_PARKING_DISABLED_SPACES, emp.disabled_spaces); 
				values.put(DB_Parking.KEY_PARKING_MOTO_SPACES, emp.moto_spaces); 
				values.put(DB_Parking.KEY_PARKING_BICI_SPACES, emp.bici_spaces); 
				values.put(DB_Parking.KEY_PARKING_ELECTRICAL_SPACES, emp.electrical_spaces); 
				values.put(DB_Parking.KEY_PARKING_AVAILABLE_SPACES, emp.available_spaces); 
				values.put(DB_Parking.KEY_PARKING_VISIBLE, emp.visible); 
				values.put(DB_Parking.KEY_PARKING_HAS_DETAIL, emp.has_detail);
				values.put(DB_Parking.KEY_PARKING_AVAILABILITY, emp.availability); 

				// Tries an insert first. When the id already exists, insertOrThrow throws an
				// SQLException and the catch updates the row with that id instead. The -1 check
				// covers an insert that reports failure through its return value. Catching here
				// means one existing row does not stop the loop.
				try {
					long id = db.insertOrThrow(DB_Parking.TABLE_PARKINGS, null, values);
					if(id == -1){						
						db.update(DB_Parking.TABLE_PARKINGS, values, DB_Parking.KEY_PARKING_ID + " = ? ", new String[] { emp.id });
					}						
				}catch (SQLException e) {
					e.printStackTrace();
					// If this update also throws, the exception leaves the loop and reaches the
					// outer catch, which rolls back the whole batch, including rows written before
					// it.
					db.update(DB_Parking.TABLE_PARKINGS, values, DB_Parking.KEY_PARKING_ID + " = ? ", new String[] { emp.id });
				}					
			}				
			// Reached only when no exception escaped the loop. Otherwise endTransaction in the
			// finally block discards every insert and update of this call.
			db.setTransactionSuccessful();

		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error Parkings", "Error while trying to add parkings to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Update a parking
	 * @param emp
	 * @param db
	 */
	public static void updateParking(Parking emp, SQLiteDatabase db){

		// Overwrites every column of the row whose id equals emp.id, writing the id itself with
		// the same value. When no row matches, update changes nothing and no row is inserted.
		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			values.put(KEY_PARKING_ID, emp.id); 
			values.put(KEY_PARKING_ID_TYPE, emp.parking_type_id); 
			values.put(KEY_PARKING_NAME_TYPE, emp.parking_type_name); 
			values.put(KEY_PARKING_NAME, emp.name); 
			values.put(KEY_PARKING_DESCRIPTION, emp.description);
			values.put(KEY_PARKING_ABOUT_US, emp.about_us);
			values.put(KEY_PARKING_ADDRESS, emp.address);
			values.put(KEY_PARKING_LATITUDE, emp.latitude); 
			values.put(KEY_PARKING_LONGITUDE, emp.longitude); 
			values.put(KEY_PARKING_PHONE, emp.phone);
			values.put(KEY_PARKING_WEB, emp.web);
			values.put(KEY_PARKING_EMAIL, emp.email);
			values.put(KEY_PARKING_FAX, emp.fax);
			values.put(KEY_PARKING_MAX_HEIGHT, emp.max_height);
			values.put(KEY_PARKING_SPACES, emp.spaces); 
			values.put(KEY_PARKING_DISABLED_SPACES, emp.disabled_spaces); 
			values.put(KEY_PARKING_MOTO_SPACES, emp.moto_spaces); 
			values.put(KEY_PARKING_BICI_SPACES, emp.bici_spaces); 
			values.put(KEY_PARKING_ELECTRICAL_SPACES, emp.electrical_spaces); 
			values.put(KEY_PARKING_AVAILABLE_SPACES, emp.available_spaces); 
			values.put(KEY_PARKING_VISIBLE, emp.visible); 
			values.put(KEY_PARKING_HAS_DETAIL, emp.has_detail); 
			values.put(KEY_PARKING_AVAILABILITY, emp.availability); 

			// The WHERE id is bound as an argument, so it is matched exactly as given, with no
			// pattern matching.
			db.update(TABLE_PARKINGS, values, DB_Parking.KEY_PARKING_ID + " = ?", new String[] { emp.id });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error parkings", "Error while trying to update parking to database");
		}finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Delete a parking
	 * @param id
	 * @param db
	 */
	public static void deleteParking(String id, SQLiteDatabase db){

		db.beginTransaction();
		try{

			// Removes only the parking row. Link rows that name this parking stay until
			// deleteAllServicesOfParking and deleteAllTarifasOfParking are called.
			db.delete(TABLE_PARKINGS, DB_Parking.KEY_PARKING_ID + " = ?", new String[] { id });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error parkings", "Error while trying to parkings to database");
		}finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Delete various parkings
	 * @param ids
	 * @param db
	 */
	public static void deleteVariousParking(String ids, SQLiteDatabase db){

		db.beginTransaction();
		try{

			// Takes a comma-separated list of raw, unquoted ids and binds each piece as its own
			// argument. Example: "3,7,9" gives three ids and the clause "parking_id IN (?,?,?)".
			// Pieces are not trimmed, so "3, 7" binds " 7" with its leading space. That input is
			// unlike the quoted list that getParkings takes.
			String[] idList = ids.split(",");
			db.delete(TABLE_PARKINGS, DB_Parking.KEY_PARKING_ID + " IN (" + TextUtils.join(",", Collections.nCopies(idList.length, "?")) + ")", idList);
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error parkings", "Error while trying to parkings to database");
		}finally {
			db.endTransaction();
		}
	}		

	/**
	 * Check if a row with id has already exist
	 * @param id
	 * @param db
	 * @return
	 */
	public static boolean existeParking(String id, SQLiteDatabase db)
	{
		int cont = 0;
		String queryCheck = "SELECT * FROM %s WHERE %s = ?";
		// The id goes through String.valueOf before binding, then the query selects every row with
		// that id.
		Cursor cursor = db.rawQuery(String.format(queryCheck, DB_Parking.TABLE_PARKINGS, DB_Parking.KEY_PARKING_ID), new String[] { String.valueOf(id) });

		cont = cursor.getCount();

		if(cursor != null && !cursor.isClosed())
			cursor.close();

		// Because the id is the primary key, the count is 0 or 1, and any positive count returns
		// true. Hidden parkings count as existing here, unlike in getParkingById.
		if(cont > 0)
			return true;
		else
			return false;
	}	

	/**
	 * Get all visible parkings from database, optionally filtered by a list of type ids
	 * @return
	 */
	public static ArrayList<Parking> getParkings(String ids, SQLiteDatabase db)
	{

		ArrayList<Parking> listParks = new ArrayList<Parking>();

		// Both query forms keep only visible rows and order them by name with the UNICODE
		// collation. When a location is known, that order is replaced further down by distance.
		String query = "SELECT * FROM %s WHERE %s = 1 ORDER BY %s COLLATE UNICODE";

		String queryTotal = String.format(query, TABLE_PARKINGS, DB_Parking.KEY_PARKING_VISIBLE, DB_Parking.KEY_PARKING_NAME);

		if(ids != null)
		{
			// ids is pasted into IN (...) as it is, not bound. It must therefore already be a
			// comma-separated list of SQL literals such as getParkingTypesString returns. Example:
			// ids "'1','2'" gives parking_id_type IN ('1','2'). A null ids keeps the unfiltered
			// query.
			String queryFiltered = "SELECT * FROM %s WHERE %s = 1 AND %s IN ("+ids+") ORDER BY %s COLLATE UNICODE";

			queryTotal = String.format(queryFiltered, TABLE_PARKINGS, DB_Parking.KEY_PARKING_VISIBLE, DB_Parking.KEY_PARKING_ID_TYPE, DB_Parking.KEY_PARKING_NAME);
		}		

		Cursor cursor = db.rawQuery(queryTotal, null);

		try {			
			// moveToFirst is false when there are no rows, so an empty result gives an empty list,
			// never null.
			if (cursor.moveToFirst()) {

				do {	

					String id = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ID));
					String parking_type_id = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ID_TYPE));
					String parking_type_name = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_NAME_TYPE));
					String name = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_NAME));
					String description = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_DESCRIPTION));
					String about_us = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ABOUT_US));
					String address = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ADDRESS));
					String latitude = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_LATITUDE));
					String longitude = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_LONGITUDE));
					String phone = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_PHONE));
					String web = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_WEB));
					String email = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_EMAIL));
					String fax = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_FAX));
					String max_height = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_MAX_HEIGHT));
					int spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_SPACES));
					int disabled_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_DISABLED_SPACES));
					int moto_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_MOTO_SPACES));
					int bici_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_BICI_SPACES));
					int electrical_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ELECTRICAL_SPACES));
					int available_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_AVAILABLE_SPACES));
					int visible = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_VISIBLE));
					int has_detail = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_HAS_DETAIL));
					int availability = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_AVAILABILITY));

					// The constructor takes the 23 columns in table order, so a column added to
					// the schema must be read here and passed in the same position.
					Parking emp = new Parking(id, parking_type_id, parking_type_name, name, description, about_us, address, latitude, longitude, phone, web, email, 
							fax, max_height, spaces, disabled_spaces, moto_spaces, bici_spaces, electrical_spaces, available_spaces, visible, has_detail, availability);

					// Distance is computed only when the app-wide last location is set. Otherwise
					// each Parking keeps whatever distance its constructor gives it.
					if(MyApplication.mLastLocation != null)
					{
						Location locationA = new Location("");
						// A latitude or longitude that is null or not a number throws here. The
						// catch below then ends the loop, so the returned list holds only the
						// parkings read before that row.
						locationA.setLatitude(Double.parseDouble(latitude));
						locationA.setLongitude(Double.parseDouble(longitude));

						Location locationB = new Location("");
						locationB.setLatitude(MyApplication.mLastLocation.getLatitude());
						locationB.setLongitude(MyApplication.mLastLocation.getLongitude());

						// distanceTo returns metres between the two points, and dividing by 1000
						// stores kilometres. Example: 2500 m becomes 2.5.
						float distance = locationA.distanceTo(locationB);

						emp.distance = distance/1000;
					}

					listParks.add(emp);

				} while (cursor.moveToNext());

			}
		}
		catch (Exception e){
			// The error is logged and swallowed, and the method still returns the rows it
			// collected before the failure.
			Log.e("Error parkings", "Error getParkings");
			e.printStackTrace();
		}
		finally{

			// The cursor is closed in the finally block, so it is released whether the loop
			// finished or threw.
			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}

		// Re-sorts nearest first, but only when a location is known. Arrays.sort on objects is
		// stable, so parkings at the same distance keep the name order from the query.
		if(MyApplication.mLastLocation != null)
		{
			Parking[] array = new Parking[listParks.size()];
			listParks.toArray(array);

			Arrays.sort(array, new Comparator<Parking>() {
				@Override
				public int compare(Parking m1, Parking m2) {
					// Three-way comparison on the float distance: -1 when m1 is closer, 1 when it
					// is farther, 0 when both are equal.
					return m1.distance == m2.distance ? 0 : m1.distance < m2.distance ? -1 : 1;
				}
			});

			// The sorted array is copied into a new list, which replaces the one the loop built.
			listParks = new ArrayList<Parking>();
			Collections.addAll(listParks, array);
		}

		return listParks;

	}
	
	/**
	 * Filter parkings by favorites
	 * @param db
	 * @return
	 */
	public static ArrayList<Parking> getParkingsFavorite(SQLiteDatabase db)
	{
		ArrayList<Parking> listParks = new ArrayList<Parking>();		

		// Keeps visible parkings whose id appears in Favorites with favorite_type 'Parking'. This
		// class does not create Favorites or its favorite_id and favorite_type columns, so they
		// must exist in the same database. Otherwise rawQuery throws to the caller, because it
		// runs outside the try.
		String query = "SELECT * FROM %s WHERE %s = 1 AND %s IN (SELECT %s FROM %s WHERE %s = 'Parking') ORDER BY %s COLLATE UNICODE";
		
		String queryFiltered = String.format(query, TABLE_PARKINGS, DB_Parking.KEY_PARKING_VISIBLE, DB_Parking.KEY_PARKING_ID, "favorite_id", 
				"Favorites", "favorite_type", DB_Parking.KEY_PARKING_NAME);
		
		Cursor cursor = db.rawQuery(queryFiltered, null);

		try {			
			if (cursor.moveToFirst()) {

				do {	

					String id = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ID));
					String parking_type_id = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ID_TYPE));
					String parking_type_name = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_NAME_TYPE));
					String name = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_NAME));
					String description = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_DESCRIPTION));
					String about_us = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ABOUT_US));
					String address = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ADDRESS));
					String latitude = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_LATITUDE));
					String longitude = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_LONGITUDE));
					String phone = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_PHONE));
					String web = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_WEB));
					String email = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_EMAIL));
					String fax = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_FAX));
					String max_height = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_MAX_HEIGHT));
					int spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_SPACES));
					int disabled_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_DISABLED_SPACES));
					int moto_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_MOTO_SPACES));
					int bici_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_BICI_SPACES));
					int electrical_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ELECTRICAL_SPACES));
					int available_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_AVAILABLE_SPACES));
					int visible = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_VISIBLE));
					int has_detail = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_HAS_DETAIL));
					int availability = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_AVAILABILITY));

					Parking emp = new Parking(id, parking_type_id, parking_type_name, name, description, about_us, address, latitude, longitude, phone, web, email, 
							fax, max_height, spaces, disabled_spaces, moto_spaces, bici_spaces, electrical_spaces, available_spaces, visible, has_detail, availability);

					// Same distance step as getParkings: kilometres from the last known location,
					// computed only when that location is set.
					if(MyApplication.mLastLocation != null)
					{
						Location locationA = new Location("");
						locationA.setLatitude(Double.parseDouble(latitude));
						locationA.setLongitude(Double.parseDouble(longitude));

						Location locationB = new Location("");
						locationB.setLatitude(MyApplication.mLastLocation.getLatitude());
						locationB.setLongitude(MyApplication.mLastLocation.getLongitude());

						float distance = locationA.distanceTo(locationB);

						emp.distance = distance/1000;
					}

					listParks.add(emp);

				} while (cursor.moveToNext());

			}
		}
		catch (Exception e){
			// A failure part way through returns the favorites read so far, still sorted below
			// when a location is known.
			Log.e("Error parkings", "Error getParkingsFavorite");
			e.printStackTrace();
		}
		finally{

			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}

		// Same stable nearest-first sort as getParkings. Without a location the list stays in name
		// order.
		if(MyApplication.mLastLocation != null)
		{
			Parking[] array = new Parking[listParks.size()];
			listParks.toArray(array);

			Arrays.sort(array, new Comparator<Parking>() {
				@Override
				public int compare(Parking m1, Parking m2) {
					return m1.distance == m2.distance ? 0 : m1.distance < m2.distance ? -1 : 1;
				}
			});

			listParks = new ArrayList<Parking>();
			Collections.addAll(listParks, array);
		}

		return listParks;

	}
	
	/**
	 * Search visible parkings whose name or address contains the title,
	 * optionally filtered by a list of type ids
	 * @param title
	 * @param ids
	 * @param db
	 * @return
	 */
	public static ArrayList<Parking> getParkingsByTitle(String title, String ids, SQLiteDatabase db)
	{		
		// An empty or null title returns an empty list without querying, so an empty search
		// matches no parkings rather than all of them.
		if(TextUtils.isEmpty(title))
			return new ArrayList<Parking>();

		// Wraps the title in % so LIKE matches it anywhere in the text, and lower() on both sides
		// ignores letter case. Example: "plaza" matches the name "Parking Plaza Mayor" or an
		// address containing "Plaza". A % or _ in the title acts as a wildcard.
		String filtro = "%"+title+"%";

		ArrayList<Parking> listParks = new ArrayList<Parking>();		

		// A row matches when either its name or its address contains the title. It must also be
		// visible.
		String query = "SELECT * FROM %s WHERE %s = 1 AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) ORDER BY %s COLLATE UNICODE";

		String queryTotal = String.format(query, DB_Parking.TABLE_PARKINGS, DB_Parking.KEY_PARKING_VISIBLE, DB_Parking.KEY_PARKING_NAME, 
				DB_Parking.KEY_PARKING_ADDRESS, DB_Parking.KEY_PARKING_NAME);

		if(ids != null)
		{
			// Same pasted ids list as in getParkings, added as one more AND condition on the
			// parking's type id.
			String queryFiltered = "SELECT * FROM %s WHERE %s = 1 AND (lower(%s) LIKE lower(?) OR lower(%s) LIKE lower(?)) AND %s IN ("+ids+") ORDER BY %s COLLATE UNICODE";

			queryTotal = String.format(queryFiltered, DB_Parking.TABLE_PARKINGS, DB_Parking.KEY_PARKING_VISIBLE, DB_Parking.KEY_PARKING_NAME, 
					DB_Parking.KEY_PARKING_ADDRESS, DB_Parking.KEY_PARKING_ID_TYPE, DB_Parking.KEY_PARKING_NAME);
		}		

		// The same pattern is bound twice, once for the name test and once for the address test,
		// matching the two ? in the query.
		Cursor cursor = db.rawQuery(queryTotal, new String[] { filtro, filtro });

		try {			
			if (cursor.moveToFirst()) {

				do {	

					String id = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ID));
					String parking_type_id = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ID_TYPE));
					String parking_type_name = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_NAME_TYPE));
					String name = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_NAME));
					String description = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_DESCRIPTION));
					String about_us = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ABOUT_US));
					String address = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ADDRESS));
					String latitude = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_LATITUDE));
					String longitude = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_LONGITUDE));
					String phone = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_PHONE));
					String web = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_WEB));
					String email = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_EMAIL));
					String fax = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_FAX));
					String max_height = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_MAX_HEIGHT));
					int spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_SPACES));
					int disabled_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_DISABLED_SPACES));
					int moto_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_MOTO_SPACES));
					int bici_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_BICI_SPACES));
					int electrical_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ELECTRICAL_SPACES));
					int available_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_AVAILABLE_SPACES));
					int visible = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_VISIBLE));
					int has_detail = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_HAS_DETAIL));
					int availability = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_AVAILABILITY));

					Parking emp = new Parking(id, parking_type_id, parking_type_name, name, description, about_us, address, latitude, longitude, phone, web, email, 
							fax, max_height, spaces, disabled_spaces, moto_spaces, bici_spaces, electrical_spaces, available_spaces, visible, has_detail, availability);

					if(MyApplication.mLastLocation != null)
					{
						Location locationA = new Location("");
						locationA.setLatitude(Double.parseDouble(latitude));
						locationA.setLongitude(Double.parseDouble(longitude));

						Location locationB = new Location("");
						locationB.setLatitude(MyApplication.mLastLocation.getLatitude());
						locationB.setLongitude(MyApplication.mLastLocation.getLongitude());

						float distance = locationA.distanceTo(locationB);

						// Kilometres, as in getParkings. A bad coordinate ends the loop through
						// the catch below.
						emp.distance = distance/1000;
					}


					listParks.add(emp);

				} while (cursor.moveToNext());

			}
		}
		catch (Exception e){
			Log.e("Error parkings", "Error getParkingsFiltered");
			e.printStackTrace();
		}
		finally{

			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}

		// Search results are also returned nearest first when a location is known, with matches at
		// equal distance keeping name order.
		if(MyApplication.mLastLocation != null)
		{
			Parking[] array = new Parking[listParks.size()];
			listParks.toArray(array);

			Arrays.sort(array, new Comparator<Parking>() {
				@Override
				public int compare(Parking m1, Parking m2) {
					return m1.distance == m2.distance ? 0 : m1.distance < m2.distance ? -1 : 1;
				}
			});

			listParks = new ArrayList<Parking>();
			Collections.addAll(listParks, array);
		}

		return listParks;
	}

	/**
	 * Get parking by a id
	 * @param id
	 * @param db
	 * @return
	 */
	public static Parking getParkingById(String id, SQLiteDatabase db)
	{			 		

		Parking emp = null;		
		// Requires visible = 1, so a hidden parking returns null just like a missing one.
		String query = "SELECT * FROM %s WHERE %s = 1 AND %s = ?";

		String queryTotal = String.format(query, DB_Parking.TABLE_PARKINGS, DB_Parking.KEY_PARKING_VISIBLE, DB_Parking.KEY_PARKING_ID);		

		Cursor cursor = db.rawQuery(queryTotal, new String[] { String.valueOf(id) });

		try {			
			// Only the first row is read. Since the id is the primary key there is at most one.
			if (cursor.moveToFirst())  {	

				String _id = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ID));
				String parking_type_id = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ID_TYPE));
				String parking_type_name = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_NAME_TYPE));
				String name = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_NAME));
				String description = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_DESCRIPTION));
				String about_us = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ABOUT_US));
				String address = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ADDRESS));
				String latitude = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_LATITUDE));
				String longitude = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_LONGITUDE));
				String phone = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_PHONE));
				String web = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_WEB));
				String email = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_EMAIL));
				String fax = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_FAX));
				String max_height = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_MAX_HEIGHT));
				int spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_SPACES));
				int disabled_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_DISABLED_SPACES));
				int moto_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_MOTO_SPACES));
				int bici_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_BICI_SPACES));
				int electrical_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_ELECTRICAL_SPACES));
				int available_spaces = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_AVAILABLE_SPACES));
				int visible = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_VISIBLE));
				int has_detail = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_HAS_DETAIL));
				int availability = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_AVAILABILITY));

				emp = new Parking(_id, parking_type_id, parking_type_name, name, description, about_us, address, latitude, longitude, phone, web, email, 
						fax, max_height, spaces, disabled_spaces, moto_spaces, bici_spaces, electrical_spaces, available_spaces, visible, has_detail, availability);

				if(MyApplication.mLastLocation != null)
				{
					Location locationA = new Location("");
					locationA.setLatitude(Double.parseDouble(latitude));
					locationA.setLongitude(Double.parseDouble(longitude));

					Location locationB = new Location("");
					locationB.setLatitude(MyApplication.mLastLocation.getLatitude());
					locationB.setLongitude(MyApplication.mLastLocation.getLongitude());

					float distance = locationA.distanceTo(locationB);

					// Unlike the list readers, this single result needs no sorting. The distance
					// is simply left on the object.
					emp.distance = distance/1000;
				}

			}
		}
		catch (Exception e){
			Log.e("Error parking", "Error getParkingById");
			e.printStackTrace();
			// Any failure, including an unparsable coordinate after emp was built, discards the
			// partly filled object and returns null.
			emp = null;
		}
		finally{

			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return emp;

	}

	/**
	 * Add a parking type to database
	 * @param emp
	 * @param db
	 */
	public static void addParkingType(ParkingType emp, SQLiteDatabase db){

		// Single type insert with the same behaviour as addParking: a duplicate id is logged and
		// rolled back, and the stored type is kept.
		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			values.put(DB_Parking.KEY_PARKING_TYPE_ID, emp.id); 
			values.put(DB_Parking.KEY_PARKING_TYPE_NAME, emp.name); 

			db.insertOrThrow(DB_Parking.TABLE_PARKINGS_TYPE, null, values);
			db.setTransactionSuccessful();

		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error type park", "Error while trying to add types parkings to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Add all parking types to database
	 * @param list
	 * @param db
	 */
	public static void addParkingTypes(ArrayList<ParkingType> list, SQLiteDatabase db){

		// Same insert-then-update pattern as addParkings, keyed on the type id, with every type
		// committed together or none.
		db.beginTransaction();
		try{

			// Reused across types, which works because both columns are put again on each pass.
			ContentValues values = new ContentValues();
			for(ParkingType emp : list)
			{
				values.put(DB_Parking.KEY_PARKING_TYPE_ID, emp.id); 
				values.put(DB_Parking.KEY_PARKING_TYPE_NAME, emp.name); 

				try {
					long id = db.insertOrThrow(DB_Parking.TABLE_PARKINGS_TYPE, null, values);
					if(id == -1){						
						db.update(DB_Parking.TABLE_PARKINGS_TYPE, values, DB_Parking.KEY_PARKING_TYPE_ID + " = ? ", new String[] { emp.id });
					}						
				}catch (SQLException e) {
					e.printStackTrace();
					db.update(DB_Parking.TABLE_PARKINGS_TYPE, values, DB_Parking.KEY_PARKING_TYPE_ID + " = ? ", new String[] { emp.id });
				}					
			}				
			db.setTransactionSuccessful();

		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error type park", "Error while trying to add types parkings to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Update a parking type
	 * @param emp
	 * @param db
	 */
	public static void updateParkingType(ParkingType emp, SQLiteDatabase db){

		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			values.put(KEY_PARKING_TYPE_ID, emp.id); 
			values.put(KEY_PARKING_TYPE_NAME, emp.name); 

			// Updates the name of the type with this id. Parkings that copied the old type name
			// into their own row keep it until they are rewritten.
			db.update(TABLE_PARKINGS_TYPE, values, DB_Parking.KEY_PARKING_TYPE_ID + " = ?", new String[] { emp.id });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error type park", "Error while trying to update types parkings to database");
		}finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Delete a parking type
	 * @param id
	 * @param db
	 */
	public static void deleteParkingType(String id, SQLiteDatabase db){

		db.beginTransaction();
		try{

			// Deleting a type leaves the type id and type name already copied into parking rows.
			// Those parkings still match a filter that lists this id.
			db.delete(TABLE_PARKINGS_TYPE, DB_Parking.KEY_PARKING_TYPE_ID + " = ?", new String[] { id });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error type park", "Error while trying to types parkings to database");
		}finally {
			db.endTransaction();
		}
	}		

	/**
	 * Check if a row of parking type with id has already exist
	 * @param id
	 * @param db
	 * @return
	 */
	public static boolean existeParkingType(String id, SQLiteDatabase db)
	{
		int cont = 0;
		String queryCheck = "SELECT * FROM %s WHERE %s = ?";
		Cursor cursor = db.rawQuery(String.format(queryCheck, DB_Parking.TABLE_PARKINGS_TYPE, DB_Parking.KEY_PARKING_TYPE_ID), new String[] { String.valueOf(id) });

		cont = cursor.getCount();

		if(cursor != null && !cursor.isClosed())
			cursor.close();

		if(cont > 0)
			return true;
		else
			return false;
	}

	/**
	 * Get all the parking type ids from database
	 * @param db
	 * @return
	 */
	public static String getParkingTypesString(SQLiteDatabase db)
	{		 		

		// Builds a comma-separated list of every type id as quoted SQL literals, in type-name
		// order, ready to be placed inside IN (...) by getParkings or getParkingsByTitle.
		String typesRes = "";

		String query = "SELECT * FROM %s ORDER BY %s COLLATE UNICODE";

		String queryList = String.format(query, TABLE_PARKINGS_TYPE, DB_Parking.KEY_PARKING_TYPE_NAME);		

		Cursor cursor = db.rawQuery(queryList, null);

		try {			
			if (cursor.moveToFirst()) {

				do {	
					String id = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_TYPE_ID));
					
					// sqlEscapeString wraps each id in single quotes and doubles any quote inside
					// it, so each piece is one SQL string literal. Example: ids A and B build
					// "'A','B',", and the trailing comma is cut below.
					typesRes += DatabaseUtils.sqlEscapeString(id)+",";
					
				} while (cursor.moveToNext());

			}else
				typesRes = "";
		}
		catch (Exception e){
			Log.e("Error parkings", "Error getParkings");
			e.printStackTrace();
		}
		finally{

			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}
		
		// Cuts the final comma. An empty table gives an empty string, and an exception during the
		// loop leaves only the ids read before it.
		if(!typesRes.equalsIgnoreCase(""))
			typesRes = typesRes.substring(0, typesRes.lastIndexOf(","));

		return typesRes;
		
	}
	
	/**
	 * Get all parking types
	 * @param db
	 * @return
	 */
	public static ArrayList<ParkingType> getParkingTypes(SQLiteDatabase db)
	{		 		

		ArrayList<ParkingType> listTypes = new ArrayList<ParkingType>();		

		String query = "SELECT * FROM %s ORDER BY %s COLLATE UNICODE";

		String queryList = String.format(query, TABLE_PARKINGS_TYPE, DB_Parking.KEY_PARKING_TYPE_NAME);		

		// All types in name order, with no visibility filter, since the types table has no such
		// column.
		Cursor cursor = db.rawQuery(queryList, null);

		try {			
			if (cursor.moveToFirst()) {

				do {	
					String id = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_TYPE_ID));
					String name = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_TYPE_NAME));
					
					ParkingType emp = new ParkingType(id, name);
					listTypes.add(emp);

				} while (cursor.moveToNext());

			}
		}
		catch (Exception e){
			Log.e("Error park types", "Error getParkingTypes");
			e.printStackTrace();
		}
		finally{

			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}

		// Returns an empty list when the table is empty or the query fails part way.
		return listTypes;

	}

	/**
	 * Add a service to database
	 * @param emp
	 * @param db
	 */
	public static void addService(ParkingService emp, SQLiteDatabase db){

		// Single service insert. A duplicate id is logged and rolled back, leaving the stored
		// service unchanged.
		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			values.put(DB_Parking.KEY_PARKING_SERVICE_ID, emp.id); 
			values.put(DB_Parking.KEY_PARKING_SERVICE_NAME, emp.name); 
			values.put(DB_Parking.KEY_PARKING_SERVICE_VISIBLE, emp.visible); 

			db.insertOrThrow(DB_Parking.TABLE_PARKINGS_SERVICES, null, values);
			db.setTransactionSuccessful();

		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error Service", "Error while trying to add services to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Add all parking services to database
	 * @param list
	 * @param db
	 */
	public static void addServices(ArrayList<ParkingService> list, SQLiteDatabase db){

		db.beginTransaction();
		try{

			// Reused for every service. Id, name and visible are all put again on each pass, so no
			// earlier values remain.
			ContentValues values = new ContentValues();
			for(ParkingService emp : list)
			{
				values.put(DB_Parking.KEY_PARKING_SERVICE_ID, emp.id); 
				values.put(DB_Parking.KEY_PARKING_SERVICE_NAME, emp.name); 
				values.put(DB_Parking.KEY_PARKING_SERVICE_VISIBLE, emp.visible);

				try {
					// Insert first, and on an existing id the SQLException leads to an update of
					// that service instead. Catching here keeps one duplicate from aborting the
					// rest of the list.
					long id = db.insertOrThrow(DB_Parking.TABLE_PARKINGS_SERVICES, null, values);
					if(id == -1){						
						db.update(DB_Parking.TABLE_PARKINGS_SERVICES, values, DB_Parking.KEY_PARKING_SERVICE_ID + " = ? ", new String[] { emp.id });
					}						
				}catch (SQLException e) {
					e.printStackTrace();
					db.update(DB_Parking.TABLE_PARKINGS_SERVICES, values, DB_Parking.KEY_PARKING_SERVICE_ID + " = ? ", new String[] { emp.id });
				}					
			}				
			// Commits the whole list only if nothing escaped the loop. Any other exception rolls
			// back every service of this call.
			db.setTransactionSuccessful();

		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error Service", "Error while trying to add services to database");
		} finally {
			db.endTransaction();
		}
	}	

	/**
	 * Update a parking service
	 * @param emp
	 * @param db
	 */
	public static void updateService(ParkingService emp, SQLiteDatabase db){

		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			values.put(KEY_PARKING_SERVICE_ID, emp.id); 
			values.put(KEY_PARKING_SERVICE_NAME, emp.name); 
			values.put(KEY_PARKING_SERVICE_VISIBLE, emp.visible); 

			// Rewrites name and visible for the service with this id. Setting visible to a value
			// other than 1 removes it from getServicesByParking for every parking.
			db.update(TABLE_PARKINGS_SERVICES, values, DB_Parking.KEY_PARKING_SERVICE_ID + " = ?", new String[] { emp.id });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error Service", "Error while trying to update services to database");
		}finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Delete a parking service
	 * @param id
	 * @param db
	 */
	public static void deleteService(String id, SQLiteDatabase db){

		db.beginTransaction();
		try{

			// Link rows that name this service stay in place. getServicesByParking then drops
			// them, because its join finds no service row for them.
			db.delete(TABLE_PARKINGS_SERVICES, DB_Parking.KEY_PARKING_SERVICE_ID + " = ?", new String[] { id });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error Service", "Error while trying to services to database");
		}finally {
			db.endTransaction();
		}
	}		

	/**
	 * Delete a variety of parking services
	 * @param ids
	 * @param db
	 */
	public static void deleteVariousService(String ids, SQLiteDatabase db){

		db.beginTransaction();
		try{

			// Same raw comma splitting and one-placeholder-per-id clause as deleteVariousParking.
			// Example: "a,b" gives "parking_service_id IN (?,?)".
			String[] idList = ids.split(",");
			db.delete(TABLE_PARKINGS_SERVICES, DB_Parking.KEY_PARKING_SERVICE_ID + " IN (" + TextUtils.join(",", Collections.nCopies(idList.length, "?")) + ")", idList);
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error Service", "Error while trying to services to database");
		}finally {
			db.endTransaction();
		}
	}


	/**
	 * Check if a row of parking service with id has already exist
	 * @param id
	 * @param db
	 * @return
	 */
	public static boolean existeService(String id, SQLiteDatabase db)
	{
		int cont = 0;
		String queryCheck = "SELECT * FROM %s WHERE %s = ?";
		Cursor cursor = db.rawQuery(String.format(queryCheck, DB_Parking.TABLE_PARKINGS_SERVICES, DB_Parking.KEY_PARKING_SERVICE_ID), new String[] { String.valueOf(id) });

		// The service id is the primary key, so the count is 0 or 1, and any positive count means
		// it exists.
		cont = cursor.getCount();

		if(cursor != null && !cursor.isClosed())
			cursor.close();

		if(cont > 0)
			return true;
		else
			return false;
	}

	/**
	 * Add a tarifa to database
	 * @param emp
	 * @param db
	 */
	public static void addTarifa(ParkingTarifa emp, SQLiteDatabase db){

		// Single tariff insert. A duplicate id is logged and rolled back, leaving the stored
		// tariff as it was.
		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			values.put(DB_Parking.KEY_PARKING_TARIFA_ID, emp.id); 
			values.put(DB_Parking.KEY_PARKING_TARIFA_NAME, emp.name); 
			values.put(DB_Parking.KEY_PARKING_TARIFA_PRICE, emp.price);

			db.insertOrThrow(DB_Parking.TABLE_PARKINGS_TARIFA, null, values);
			db.setTransactionSuccessful();

		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error tarifa", "Error while trying to add tarifa to database");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Add all parking tarifas to database
	 * @param list
	 * @param db
	 */
	public static void addTarifas(ArrayList<ParkingTarifa> list, SQLiteDatabase db){

		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			for(ParkingTarifa emp : list)
			{
				values.put(DB_Parking.KEY_PARKING_TARIFA_ID, emp.id); 
				values.put(DB_Parking.KEY_PARKING_TARIFA_NAME, emp.name); 
				values.put(DB_Parking.KEY_PARKING_TARIFA_PRICE, emp.price);

				try {
					// Insert, or on an existing id update the name and price in place. All tariffs
					// of the list are committed in one transaction.
					long id = db.insertOrThrow(DB_Parking.TABLE_PARKINGS_TARIFA, null, values);
					if(id == -1){						
						db.update(DB_Parking.TABLE_PARKINGS_TARIFA, values, DB_Parking.KEY_PARKING_TARIFA_ID + " = ? ", new String[] { emp.id });
					}						
				}catch (SQLException e) {
					e.printStackTrace();
					db.update(DB_Parking.TABLE_PARKINGS_TARIFA, values, DB_Parking.KEY_PARKING_TARIFA_ID + " = ? ", new String[] { emp.id });
				}					
			}				
			db.setTransactionSuccessful();

		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error tarifa", "Error while trying to add tarifas to database");
		} finally {
			db.endTransaction();
		}
	}	

	/**
	 * Update a parking tarifa
	 * @param emp
	 * @param db
	 */
	public static void updateTarifa(ParkingTarifa emp, SQLiteDatabase db){

		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			values.put(KEY_PARKING_TARIFA_ID, emp.id); 
			values.put(KEY_PARKING_TARIFA_NAME, emp.name); 
			values.put(KEY_PARKING_TARIFA_PRICE, emp.price); 

			// Rewrites name and price for this id. Every parking linked to the tariff sees the new
			// values through the join in getTarifasByParking.
			db.update(TABLE_PARKINGS_TARIFA, values, DB_Parking.KEY_PARKING_TARIFA_ID + " = ?", new String[] { emp.id });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error tarifa", "Error while trying to update tarifas to database");
		}finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Delete a parking tarifa
	 * @param id
	 * @param db
	 */
	public static void deleteTarifa(String id, SQLiteDatabase db){

		db.beginTransaction();
		try{

			// Link rows that name this tariff remain. The inner join in getTarifasByParking skips
			// them, so parkings simply stop listing it.
			db.delete(TABLE_PARKINGS_TARIFA, DB_Parking.KEY_PARKING_TARIFA_ID + " = ?", new String[] { id });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error tarifa", "Error while trying to tarifas to database");
		}finally {
			db.endTransaction();
		}
	}		

	/**
	 * Check if a row of parking tarifa with id has already exist
	 * @param id
	 * @param db
	 * @return
	 */
	public static boolean existeTarifa(String id, SQLiteDatabase db)
	{
		int cont = 0;
		String queryCheck = "SELECT * FROM %s WHERE %s = ?";
		Cursor cursor = db.rawQuery(String.format(queryCheck, DB_Parking.TABLE_PARKINGS_TARIFA, DB_Parking.KEY_PARKING_TARIFA_ID), new String[] { String.valueOf(id) });

		// The tariff id is the primary key, so the count is 0 or 1.
		cont = cursor.getCount();

		if(cursor != null && !cursor.isClosed())
			cursor.close();

		if(cont > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Add parking tarifa
	 * @param id_parking
	 * @param id_tarifa
	 * @param db
	 */
	public static void addTarifaOfParking(String id_parking, String id_tarifa, SQLiteDatabase db){

		// Inserts one parking/tariff pair. If the pair already exists, the composite key makes the
		// insert throw, the catch logs it, and the existing row is kept.
		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			values.put(DB_Parking.KEY_PT_ID_PARKING, id_parking); 
			values.put(DB_Parking.KEY_PT_ID_TARIFA, id_tarifa); 

			db.insertOrThrow(DB_Parking.TABLE_TARIFA_OF_PARKING, null, values);
			db.setTransactionSuccessful();

		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error tarifaparking", "Error while trying to add tarifa of parking to database");
		} finally {
			db.endTransaction();
		}  

	}
	
	/**
	 * Add all tarifa ids of a parking
	 * @param list
	 * @param id_parking
	 * @param db
	 */
	public static void addTarifasOfParking(ArrayList<String> list, String id_parking, SQLiteDatabase db){

		db.beginTransaction();
		try{

			// For each tariff id in the list, inserts the pair with id_parking. A pair already
			// present throws, and the catch rewrites it with the same two values, so a duplicate
			// causes no change. This only adds links: pairs missing from the list are not removed.
			ContentValues values = new ContentValues();
			for(String id_tarifa : list)
			{
				values.put(DB_Parking.KEY_PT_ID_PARKING, id_parking); 
				values.put(DB_Parking.KEY_PT_ID_TARIFA, id_tarifa); 

				try {
					long id = db.insertOrThrow(DB_Parking.TABLE_TARIFA_OF_PARKING, null, values);
					if(id == -1){						
						db.update(DB_Parking.TABLE_TARIFA_OF_PARKING, values, DB_Parking.KEY_PT_ID_PARKING + " = ? AND " + DB_Parking.KEY_PT_ID_TARIFA + " = ? ", new String[] { id_parking, id_tarifa });
					}						
				}catch (SQLException e) {
					e.printStackTrace();
					db.update(DB_Parking.TABLE_TARIFA_OF_PARKING, values, DB_Parking.KEY_PT_ID_PARKING + " = ? AND " + DB_Parking.KEY_PT_ID_TARIFA + " = ? ", new String[] { id_parking, id_tarifa });
				}					
			}				
			// Committed only when the whole loop finished. An exception outside the inner catch
			// rolls back every pair of this call.
			db.setTransactionSuccessful();

		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error tarifaparking", "Error while trying to add tarifas of parking to database");
		} finally {
			db.endTransaction();
		}
	}	
	
	/**
	 * Update a parking tarifa
	 * @param id_parking
	 * @param id_tarifa
	 * @param db
	 */
	public static void updateTarifaOfParking(String id_parking, String id_tarifa, SQLiteDatabase db){

		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			values.put(DB_Parking.KEY_PT_ID_PARKING, id_parking); 
			values.put(DB_Parking.KEY_PT_ID_TARIFA, id_tarifa); 

			// Sets both key columns to the values it matches on, so the row it finds is rewritten
			// unchanged. It cannot move a parking to a different tariff.
			db.update(DB_Parking.TABLE_TARIFA_OF_PARKING, values, DB_Parking.KEY_PT_ID_PARKING + " = ? AND " + DB_Parking.KEY_PT_ID_TARIFA + " = ? ", new String[] { id_parking, id_tarifa });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error tarifaparking", "Error while trying to update tarifas of parking to database");
		}finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Delete all tarifas of a parking
	 * @param id
	 * @param db
	 */
	public static void deleteAllTarifasOfParking(String id, SQLiteDatabase db){

		db.beginTransaction();
		try{

			// Removes every tariff link of the parking and leaves the tariffs themselves in their
			// table. Calling this before addTarifasOfParking replaces a parking's tariff set
			// instead of adding to it.
			db.delete(TABLE_TARIFA_OF_PARKING, DB_Parking.KEY_PT_ID_PARKING + " = ?", new String[] { id });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error parkings", "Error while trying to parkings to database");
		}finally {
			db.endTransaction();
		}
	}

	/**
	 * Delete a parking tarifa
	 * @param id_parking
	 * @param id_tarifa
	 * @param db
	 */
	public static void deleteTarifaOfParking(String id_parking, String id_tarifa, SQLiteDatabase db){

		db.beginTransaction();
		try{

			// Removes just the one pair. Both ids must match, and only the link row is removed,
			// not the tariff.
			db.delete(DB_Parking.TABLE_TARIFA_OF_PARKING, DB_Parking.KEY_PT_ID_PARKING + " = ? AND " + DB_Parking.KEY_PT_ID_TARIFA + " = ? ", new String[] { id_parking, id_tarifa });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error tarifaparking", "Error while trying to tarifas of parking to database");
		}finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Get all tarifas of a parking
	 * @param id_parking
	 * @param db
	 * @return
	 */
	public static ArrayList<ParkingTarifa> getTarifasByParking(String id_parking, SQLiteDatabase db)
	{
		ArrayList<ParkingTarifa> listTar = new ArrayList<ParkingTarifa>();		
		
		// Joins link rows to tariffs on the tariff id, so a link whose tariff row is missing is
		// dropped. SELECT * returns the columns of both tables. Reading them by name works because
		// the two tables share no column name. There is no ORDER BY, so the order of tariffs is
		// not fixed.
		String query = "SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = ?";
		
		String queryFiltered = String.format(query, TABLE_TARIFA_OF_PARKING, TABLE_PARKINGS_TARIFA, DB_Parking.KEY_PT_ID_TARIFA, 
				DB_Parking.KEY_PARKING_TARIFA_ID, DB_Parking.KEY_PT_ID_PARKING);
		
		Cursor cursor = db.rawQuery(queryFiltered, new String[] { String.valueOf(id_parking) });

		try {			
			if (cursor.moveToFirst()) {

				do {	
					String id = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_TARIFA_ID));
					String name = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_TARIFA_NAME));
					String price = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_TARIFA_PRICE));					

					// Builds each tariff from the catalogue columns of the joined row. The link
					// columns are read but not used.
					ParkingTarifa emp = new ParkingTarifa(id, name, price);
					listTar.add(emp);

				} while (cursor.moveToNext());

			}
		}
		catch (Exception e){
			Log.e("Error parkings", "Error getParkingsTarifa");
			e.printStackTrace();
		}
		finally{

			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}

		// An empty or failed query returns an empty list, never null.
		return listTar;
	}
	
	/**
	 * Add parking service
	 * @param id_parking
	 * @param id_serv
	 * @param db
	 */
	public static void addServicioOfParking(String id_parking, String id_serv, SQLiteDatabase db){

		// Inserts one parking/service pair. A pair that already exists makes the insert throw, and
		// it is logged and rolled back.
		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			values.put(DB_Parking.KEY_PS_ID_PARKING, id_parking); 
			values.put(DB_Parking.KEY_PS_ID_SERVICE, id_serv); 

			db.insertOrThrow(DB_Parking.TABLE_SERVICE_OF_PARKING, null, values);
			db.setTransactionSuccessful();

		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error servparking", "Error while trying to add service of parking to database");
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * Add all service ids of a parking
	 * @param list
	 * @param id_parking
	 * @param db
	 */
	public static void addServicioOfParking(ArrayList<String> list, String id_parking, SQLiteDatabase db){

		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			// Same add-only upsert as addTarifasOfParking, for service ids. An existing pair is
			// rewritten with identical values, and services missing from the list stay linked.
			for(String id_serv : list)
			{
				values.put(DB_Parking.KEY_PS_ID_PARKING, id_parking); 
				values.put(DB_Parking.KEY_PS_ID_SERVICE, id_serv); 

				try {
					long id = db.insertOrThrow(DB_Parking.TABLE_SERVICE_OF_PARKING, null, values);
					if(id == -1){						
						db.update(DB_Parking.TABLE_SERVICE_OF_PARKING, values, DB_Parking.KEY_PS_ID_PARKING + " = ? AND " + DB_Parking.KEY_PS_ID_SERVICE + " = ? ", new String[] { id_parking, id_serv });
					}						
				}catch (SQLException e) {
					e.printStackTrace();
					db.update(DB_Parking.TABLE_SERVICE_OF_PARKING, values, DB_Parking.KEY_PS_ID_PARKING + " = ? AND " + DB_Parking.KEY_PS_ID_SERVICE + " = ? ", new String[] { id_parking, id_serv });
				}					
			}				
			// All pairs of the list are committed together, or none if an exception escapes the
			// loop.
			db.setTransactionSuccessful();

		} catch(Exception e){
			e.printStackTrace();
			Log.e("Error servparking", "Error while trying to add service of parking to database");
		} finally {
			db.endTransaction();
		}
	}	

	/**
	 * Update a parking service
	 * @param id_parking
	 * @param id_serv
	 * @param db
	 */
	public static void updateServiceOfParking(String id_parking, String id_serv, SQLiteDatabase db){

		db.beginTransaction();
		try{

			ContentValues values = new ContentValues();
			values.put(DB_Parking.KEY_PS_ID_PARKING, id_parking); 
			values.put(DB_Parking.KEY_PS_ID_SERVICE, id_serv); 

			// Matches the pair and writes the same pair back, so this leaves the row as it was and
			// cannot change which service is linked.
			db.update(DB_Parking.TABLE_SERVICE_OF_PARKING, values, DB_Parking.KEY_PS_ID_PARKING + " = ? AND " + DB_Parking.KEY_PS_ID_SERVICE + " = ? ", new String[] { id_parking, id_serv });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error servparking", "Error while trying to service of parking to database");
		}finally {
			db.endTransaction();
		}
	}

	/**
	 * Delete all services of a parking
	 * @param id
	 * @param db
	 */
	public static void deleteAllServicesOfParking(String id, SQLiteDatabase db){

		db.beginTransaction();
		try{

			// Clears every service link of the parking. Use it before the list form of
			// addServicioOfParking to replace the set rather than extend it.
			db.delete(TABLE_SERVICE_OF_PARKING, DB_Parking.KEY_PS_ID_PARKING + " = ?", new String[] { id });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error servparking", "Error while trying to service of parkings to database");
		}finally {
			db.endTransaction();
		}
	}	

	
	/**
	 * Delete a service of a parking
	 * @param id_parking
	 * @param id_serv
	 * @param db
	 */
	public static void deleteServiceOfParking(String id_parking, String id_serv, SQLiteDatabase db){

		db.beginTransaction();
		try{

			// Deletes only the row matching both ids. The service itself stays in its table.
			db.delete(DB_Parking.TABLE_SERVICE_OF_PARKING, DB_Parking.KEY_PS_ID_PARKING + " = ? AND " + DB_Parking.KEY_PS_ID_SERVICE + " = ? ", new String[] { id_parking, id_serv });
			db.setTransactionSuccessful();

		}catch (Exception e){
			e.printStackTrace();
			Log.d("Error servparking", "Error while trying to service of parking to database");
		}finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Get all visible services of a parking
	 * @param id_parking
	 * @param db
	 * @return
	 */
	public static ArrayList<ParkingService> getServicesByParking(String id_parking, SQLiteDatabase db)
	{
		ArrayList<ParkingService> listServs = new ArrayList<ParkingService>();		
		
		// Joins link rows to services and keeps only services whose visible is 1 for this parking.
		// A linked but hidden service, or a link to a missing service, is left out.
		String query = "SELECT * FROM %s JOIN %s ON %s = %s WHERE %s = ? AND %s = 1";
		
		String queryFiltered = String.format(query, TABLE_SERVICE_OF_PARKING, TABLE_PARKINGS_SERVICES, DB_Parking.KEY_PS_ID_SERVICE, 
				DB_Parking.KEY_PARKING_SERVICE_ID, DB_Parking.KEY_PS_ID_PARKING, DB_Parking.KEY_PARKING_SERVICE_VISIBLE);
		
		Cursor cursor = db.rawQuery(queryFiltered, new String[] { String.valueOf(id_parking) });

		try {			
			if (cursor.moveToFirst()) {

				do {	
					String id = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_SERVICE_ID));
					String name = cursor.getString(cursor.getColumnIndex(DB_Parking.KEY_PARKING_SERVICE_NAME));
					// Always 1 here, because the query keeps only visible services. It is read so
					// the returned object carries the stored value.
					int visible = cursor.getInt(cursor.getColumnIndex(DB_Parking.KEY_PARKING_SERVICE_VISIBLE));					

					ParkingService emp = new ParkingService(id, name, visible);
					listServs.add(emp);

				} while (cursor.moveToNext());

			}
		}
		catch (Exception e){
			Log.e("Error parkings", "Error getParkingsFiltered");
			e.printStackTrace();
		}
		finally{

			if(cursor != null && !cursor.isClosed())
				cursor.close();
		}

		// No ORDER BY, so services come back in no fixed order. An empty or failed query gives an
		// empty list.
		return listServs;
	}

}
