/*
 * Static SQLite helper for the bus data. It defines five tables: lines, stops, routes, the ordered
 * stops of each line route, and place-to-line links. It creates them and offers insert, upsert,
 * update, delete, existence and query methods for each. Every method works on an open
 * SQLiteDatabase supplied by the caller and keeps no state of its own. Each write runs in its own
 * transaction, which commits only when the body reaches setTransactionSuccessful; exceptions are
 * logged and swallowed, so a failed write rolls back without telling the caller. Reads build model
 * objects from cursor columns looked up by name, and the stop queries join the stop-sequence table
 * to stops and routes by their codes.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.bus.models.BusLine;
import com.norrato.smartappcity.bus.models.BusRoute;
import com.norrato.smartappcity.bus.models.BusStop;
import com.norrato.smartappcity.bus.models.BusStopsLine;

import java.util.ArrayList;

/**
 * Holds only constants and static methods. Every column name carries a per-table prefix, so after
 * a SELECT * over joined tables each getColumnIndex lookup finds exactly one column.
 */
public class DB_Bus
{
	/**
	 * Bus lines table. bus_line_id is the primary key, while lookups by code use
	 * bus_line_code_line; bus_line_visible and bus_line_order decide which lines the listing
	 * queries return and in what order.
	 */
	public static final String TABLE_BUS_LINES = "BusLines";
	public static final String KEY_BUS_LINE_ID = "bus_line_id";
	public static final String KEY_BUS_LINE_COD_LINE = "bus_line_code_line";
	public static final String KEY_BUS_LINE_SMALL_NAME = "bus_line_small_name";
	public static final String KEY_BUS_LINE_BIG_NAME = "bus_line_big_name";
	public static final String KEY_BUS_LINE_COLOR = "bus_line_color";
	public static final String KEY_BUS_LINE_ORDER = "bus_line_order";
	public static final String KEY_BUS_LINE_VISIBLE = "bus_line_visible";

	/**
	 * Bus stops table. The stop-sequence queries join to it on bus_stop_cod_stop rather than on
	 * the id, and latitude and longitude are kept as text.
	 */
	public static final String TABLE_BUS_STOPS = "BusStops";
	public static final String KEY_BUS_STOPS_ID = "bus_stop_id";
	public static final String KEY_BUS_STOPS_COD_STOP = "bus_stop_cod_stop";
	public static final String KEY_BUS_STOPS_SMALL_TEXT = "bus_stop_small_text";
	public static final String KEY_BUS_STOPS_BIG_TEXT = "bus_stop_big_text";
	public static final String KEY_BUS_STOPS_LATITUDE = "bus_stop_latitude";
	public static final String KEY_BUS_STOPS_LONGITUDE = "bus_stop_longitude";
	public static final String KEY_BUS_STOPS_VISIBLE = "bus_stop_visible";

	/**
	 * Routes table. Deletes, existence checks and stop joins match a route by the pair of its line
	 * code and route code, while bus_route_way orders and filters the per-line queries.
	 */
	public static final String TABLE_BUS_ROUTE = "BusRoute";
	public static final String KEY_BUS_ROUTE_ID = "bus_route_id";
	public static final String KEY_BUS_ROUTE_CODE_LINE = "bus_route_code_line";
	public static final String KEY_BUS_ROUTE_CODE_ROUTE = "bus_route_code_route";
	public static final String KEY_BUS_ROUTE_BIG_TEXT = "bus_route_big_text";
	public static final String KEY_BUS_ROUTE_SMALL_TEXT = "bus_route_small_text";
	public static final String KEY_BUS_ROUTE_WAY = "bus_route_way";
	public static final String KEY_BUS_ROUTE_COLOR_CODE = "bus_route_color_code";
	public static final String KEY_BUS_ROUTE_VISIBLE = "bus_route_visible";

	/**
	 * Ordered stops of a line route. Each row places the stop with bus_sl_codigo_parada at
	 * position bus_sl_orden on the route given by the line code and itinerary code. bus_sl_id is
	 * the row key used by the upsert and update methods.
	 */
	public static final String TABLE_BUS_LINE_ROUTE_STOPS = "BusLineRouteStops";
	public static final String KEY_BUS_SL_ID = "bus_sl_id";
	public static final String KEY_BUS_SL_CODIGO_LINEA = "bus_sl_cod_linea";
	public static final String KEY_BUS_SL_CODIGO_ITINERARIO = "bus_sl_cod_itinerario";
	public static final String KEY_BUS_SL_ORDEN = "bus_sl_orden";
	public static final String KEY_BUS_SL_CODIGO_PARADA = "bus_sl_codigo_parada";

	//Tabla para saber a que places está vinculada una linea de autobuses
	public static final String TABLE_PLACES_BUS_LINES = "PlacesBusLines";
	/**
	 * The two link columns together form a composite primary key. One place can list many lines
	 * and one line many places, but each pair can be stored only once.
	 */
	public static final String KEY_PLACE_BL_ID_LINE = "id_line";
	public static final String KEY_PLACE_BL_ID = "id_place";


	/**
	 * Creates all five tables with plain CREATE TABLE, so it must run on a database that has none
	 * of them. If any table already exists, execSQL throws, the exception reaches the caller and
	 * the tables later in the sequence are not created. No table declares foreign keys, so the
	 * order of these calls carries no dependency.
	 */
	public static void
	createTablesBuses(SQLiteDatabase db)
	{
		createTableBusLines(db);
		createTableBusStops(db);
		createTableBusRoutes(db);
		createTableBusStopsLine(db);

		createTablePlacesBusLines(db);
	}


	public static void
	createTableBusLines(SQLiteDatabase db)
	{
		StringBuilder sb = new StringBuilder();
		// The id is a text primary key. A second insert with the same id fails with a constraint
		// error, and the list upsert methods rely on that error to switch to an update.
		sb.append("CREATE TABLE ").append(TABLE_BUS_LINES)
				.append("(").append(KEY_BUS_LINE_ID).append(" VARCHAR PRIMARY KEY, ")
				.append(KEY_BUS_LINE_COD_LINE).append(" VARCHAR, ")
				.append(KEY_BUS_LINE_SMALL_NAME).append(" VARCHAR, ")
				.append(KEY_BUS_LINE_BIG_NAME).append(" VARCHAR, ")
				.append(KEY_BUS_LINE_COLOR).append(" VARCHAR, ")
				.append(KEY_BUS_LINE_ORDER).append(" INTEGER, ")
				.append(KEY_BUS_LINE_VISIBLE).append(" INTEGER)");

		// execSQL runs one statement without bind arguments, so every name is concatenated into
		// the SQL text; all of them come from the constants above.
		db.execSQL(sb.toString());
	}

	public static void
	createTableBusStops(SQLiteDatabase db)
	{

		StringBuilder sb = new StringBuilder();
		// Coordinates are declared VARCHAR, matching the String latitude and longitude that the
		// readers pass straight to BusStop.
		sb.append("CREATE TABLE ").append(TABLE_BUS_STOPS)
				.append("(").append(KEY_BUS_STOPS_ID).append(" VARCHAR PRIMARY KEY, ")
				.append(KEY_BUS_STOPS_COD_STOP).append(" VARCHAR, ")
				.append(KEY_BUS_STOPS_SMALL_TEXT).append(" VARCHAR, ")
				.append(KEY_BUS_STOPS_BIG_TEXT).append(" VARCHAR, ")
				.append(KEY_BUS_STOPS_LATITUDE).append(" VARCHAR, ")
				.append(KEY_BUS_STOPS_LONGITUDE).append(" VARCHAR, ")
				.append(KEY_BUS_STOPS_VISIBLE).append(" INTEGER)");

		db.execSQL(sb.toString());
	}

	public static void
	createTableBusStopsLine(SQLiteDatabase db)
	{
		StringBuilder sb = new StringBuilder();
		// bus_sl_orden is the only INTEGER column here. The stop queries sort on it, so integer
		// values order 9 before 10 rather than comparing them as text.
		sb.append("CREATE TABLE ").append(TABLE_BUS_LINE_ROUTE_STOPS)
				.append("(").append(KEY_BUS_SL_ID).append(" VARCHAR PRIMARY KEY, ")
				.append(KEY_BUS_SL_CODIGO_LINEA).append(" VARCHAR, ")
				.append(KEY_BUS_SL_CODIGO_ITINERARIO).append(" VARCHAR, ")
				.append(KEY_BUS_SL_ORDEN).append(" INTEGER, ")
				.append(KEY_BUS_SL_CODIGO_PARADA).append(" VARCHAR)");

		db.execSQL(sb.toString());
	}

	public static void
	createTableBusRoutes(SQLiteDatabase db)
	{
		StringBuilder sb = new StringBuilder();
		// Route rows have their own id key besides the line/route code pair. The schema does not
		// make the pair unique, so the existence check counts matching rows rather than expecting
		// exactly one.
		sb.append("CREATE TABLE ").append(TABLE_BUS_ROUTE)
				.append("(").append(KEY_BUS_ROUTE_ID).append(" VARCHAR PRIMARY KEY, ")
				.append(KEY_BUS_ROUTE_CODE_LINE).append(" VARCHAR, ")
				.append(KEY_BUS_ROUTE_CODE_ROUTE).append(" VARCHAR, ")
				.append(KEY_BUS_ROUTE_BIG_TEXT).append(" VARCHAR, ")
				.append(KEY_BUS_ROUTE_SMALL_TEXT).append(" VARCHAR, ")
				.append(KEY_BUS_ROUTE_WAY).append(" VARCHAR, ")
				.append(KEY_BUS_ROUTE_COLOR_CODE).append(" VARCHAR, ")
				.append(KEY_BUS_ROUTE_VISIBLE).append(" INTEGER)");

		db.execSQL(sb.toString());
	}


	public static void
	createTablePlacesBusLines(SQLiteDatabase db)
	{
		// Composite primary key on (id_place, id_line): inserting a pair that is already present
		// makes insertOrThrow throw.
		String sql = "CREATE TABLE " + TABLE_PLACES_BUS_LINES + "("
				+ KEY_PLACE_BL_ID + " VARCHAR" + ", "
				+ KEY_PLACE_BL_ID_LINE + " VARCHAR" + ", "
				+ "PRIMARY KEY (" + KEY_PLACE_BL_ID + ", " + KEY_PLACE_BL_ID_LINE + ")" + " )";

		db.execSQL(sql);

	}


	//<editor-fold desc="--->Places API | Bus">
	public static void
	addPlaceBusLine(String places_id, String lines_id, SQLiteDatabase db)
	{
		// Links one place to one line inside its own transaction. A repeated pair breaks the
		// composite key, so insertOrThrow throws, the catch logs it and the transaction ends
		// without the success mark. Nothing changes and the caller is not told. Nothing checks
		// that the line id exists in BusLines.
		db.beginTransaction();

		try
		{
			ContentValues values = new ContentValues();
			values.put(KEY_PLACE_BL_ID, places_id);
			values.put(KEY_PLACE_BL_ID_LINE, lines_id);

			// insert row
			db.insertOrThrow(TABLE_PLACES_BUS_LINES, null, values);
			// Success is marked only after the insert, so endTransaction commits. Any exception
			// skips this line, and endTransaction then rolls back.
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// Logged at debug level without the exception itself, so a duplicate link and any
			// other failure look the same in the log.
			Log.d("Error places", "Error while trying to addPlaceBusLine to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	deletePlaceBusLines(String places_id, SQLiteDatabase db)
	{
		// Removes every line link of the place in one statement. A place without links deletes
		// zero rows and still commits, and the BusLines rows themselves stay.
		db.beginTransaction();

		try
		{
			// eliminamos las líneas vinculadas a ese place
			String where = KEY_PLACE_BL_ID + " = ?";
			// The place id is a bound parameter. A null places_id makes the delete throw, and the
			// catch only logs it.
			db.delete(TABLE_PLACES_BUS_LINES, where, new String[]{places_id});
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error places", "Error while trying to deletePlaceBusLines to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Returns the visible lines linked to a place, sorted by bus_line_order. An unknown place, or
	 * one linked only to hidden lines, yields an empty list, never null. If reading fails midway,
	 * the rows read so far are returned.
	 */
	public static ArrayList<BusLine>
	getBusLinesByPlaceId(String place_id, SQLiteDatabase db)
	{
		// Lineas de autobús q se devolverán
		ArrayList<BusLine> buses_list = new ArrayList<>();
		// The place filter and the visible = 1 test sit in the JOIN condition, which for an inner
		// join filters the same way a WHERE would. The link columns id_line and id_place come back
		// as well but are not read.
		String BUS_LINES_SELECT_QUERY = String.format(
				"SELECT * FROM %s " +
						"JOIN %s ON %s = %s AND %s = ? AND %s = 1 " +
						" ORDER BY %s",
				TABLE_BUS_LINES, TABLE_PLACES_BUS_LINES,
				KEY_PLACE_BL_ID_LINE, KEY_BUS_LINE_ID,
				KEY_PLACE_BL_ID,
				KEY_BUS_LINE_VISIBLE, KEY_BUS_LINE_ORDER);
		// String.valueOf on a null place_id binds the text "null", so a null id finds no links
		// instead of failing on a null bind value.
		Cursor cursor = db.rawQuery(BUS_LINES_SELECT_QUERY, new String[]{String.valueOf(place_id)});

		try
		{
			// Se tendría que encontrar un resultado si es todo correcto
			if (cursor.moveToFirst())
			{
				// Each row is mapped by column name rather than position, because SELECT * over
				// the join puts the link columns after the line columns.
				do
				{
					//Obtenemos todos los campos de la base de datos de la línea de autobuses
					String id = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_ID));
					String line_code = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_COD_LINE));
					String small_name = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_SMALL_NAME));
					String big_name = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_BIG_NAME));
					String color_code = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_COLOR));
					int order = cursor.getInt(cursor.getColumnIndex(KEY_BUS_LINE_ORDER));
					// The BusLine constructor takes order before color_code, the reverse of the
					// reads above. visible is always 1 here because of the filter in the query.
					int visible = cursor.getInt(cursor.getColumnIndex(KEY_BUS_LINE_VISIBLE));

					// Creamos un objeto de linea de autobuses con los datos obtenidos
					BusLine line = new BusLine(id, line_code, small_name, big_name, order, color_code, visible);
					// Añadimos la línea de autobuses tmp a la lista de líneas de autobuses
					buses_list.add(line);

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e("Error bus lines", "Error getBusLines");
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the cursor on both the normal and the exception path. An
			// exception thrown by rawQuery itself happens before the try and reaches the caller.
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return buses_list;
	}
	//</editor-fold>


	//<editor-fold desc="--->Bus Lines">
	public static void
	addBusLine(BusLine line, SQLiteDatabase db)
	{
		// Plain insert of one line. A line whose id already exists makes insertOrThrow throw; the
		// error is logged and the stored row is left unchanged, unlike addBusLines, which
		// overwrites it.
		db.beginTransaction();

		try
		{
			ContentValues values = new ContentValues();
			values.put(KEY_BUS_LINE_ID, line.id);
			values.put(KEY_BUS_LINE_COD_LINE, line.line_code);
			values.put(KEY_BUS_LINE_SMALL_NAME, line.small_name);
			values.put(KEY_BUS_LINE_BIG_NAME, line.big_name);
			values.put(KEY_BUS_LINE_ORDER, line.order);
			values.put(KEY_BUS_LINE_COLOR, line.color_code);
			values.put(KEY_BUS_LINE_VISIBLE, line.visible);

			// insert row
			db.insertOrThrow(TABLE_BUS_LINES, null, values);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.d("Error Bus Line", "Error while trying to add bus line to database");
		}
		finally
		{
			db.endTransaction();
		}
	}


	public static void
	addBusLines(ArrayList<BusLine> mList, SQLiteDatabase db)
	{

		// Upserts a whole list in one transaction. Each element first tries an insert; when its id
		// is taken, the constraint SQLException is caught and the same values update the row with
		// that id. For example, a list holding new id A and existing id B inserts A and rewrites
		// every column of B. If anything escapes the inner catch, such as a failing update or a
		// null element, setTransactionSuccessful is skipped and the whole list rolls back.
		db.beginTransaction();

		try
		{
			// One ContentValues is reused for all elements. This works because every iteration
			// puts all seven keys again, overwriting the previous element's values.
			ContentValues values = new ContentValues();
			for (BusLine line : mList)
			{
				values.put(KEY_BUS_LINE_ID, line.id);
				values.put(KEY_BUS_LINE_COD_LINE, line.line_code);
				values.put(KEY_BUS_LINE_SMALL_NAME, line.small_name);
				values.put(KEY_BUS_LINE_BIG_NAME, line.big_name);
				values.put(KEY_BUS_LINE_ORDER, line.order);
				values.put(KEY_BUS_LINE_COLOR, line.color_code);
				values.put(KEY_BUS_LINE_VISIBLE, line.visible);

				try
				{
					// insert row
					long id = db.insertOrThrow(TABLE_BUS_LINES, null, values);


					// Handles an insert that reports -1 instead of throwing by taking the same
					// update path as the catch below.
					if (id == -1)
					{
						db.update(TABLE_BUS_LINES, values, KEY_BUS_LINE_ID + " = ? ", new String[]{line.id});
					}
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					// Updates by primary key. The id also present in values is the same one, so
					// the key itself does not change.
					db.update(TABLE_BUS_LINES, values, KEY_BUS_LINE_ID + " = ? ", new String[]{line.id});
				}
			}

			// Reached only when every element was inserted or updated. A null mList makes the loop
			// throw before any write, so the outer catch logs and nothing is committed.
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.d("Error Bus Line", "Error while trying to add bus line to database");
		}
		finally
		{
			db.endTransaction();
		}
	}


	public static void
	updateBusLine(BusLine line, SQLiteDatabase db)
	{
		// Rewrites all columns of the row whose id equals line.id. When no row has that id, update
		// affects zero rows and the method still commits without inserting anything.
		db.beginTransaction();

		try
		{
			ContentValues values = new ContentValues();
			values.put(KEY_BUS_LINE_ID, line.id);
			values.put(KEY_BUS_LINE_COD_LINE, line.line_code);
			values.put(KEY_BUS_LINE_SMALL_NAME, line.small_name);
			values.put(KEY_BUS_LINE_BIG_NAME, line.big_name);
			values.put(KEY_BUS_LINE_ORDER, line.order);
			values.put(KEY_BUS_LINE_COLOR, line.color_code);
			values.put(KEY_BUS_LINE_VISIBLE, line.visible);

			String where = KEY_BUS_LINE_ID + " = ?";
			db.update(TABLE_BUS_LINES, values, where, new String[]{line.id});
			db.setTransactionSuccessful();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus line", "Error while trying to update bus line to database");
		}
		finally
		{
			db.endTransaction();
		}
	}


	public static void
	deleteBusLine(String id_bus_line, SQLiteDatabase db)
	{
		// Deletes by primary key only; rows in the route, stop-sequence and place-link tables are
		// left untouched.
		db.beginTransaction();

		try
		{
			// eliminamos el bus line
			String where = KEY_BUS_LINE_ID + " = ?";
			db.delete(TABLE_BUS_LINES, where, new String[]{id_bus_line});
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus line", "Error while trying to delete bus line like to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	deleteVariousBusLine(String id_various_bus_line, SQLiteDatabase db)
	{
		// Takes ids joined by commas. For "L1,L2,L3", split gives three strings,
		// DB_Commerce.placeholders receives 3, and the same array supplies the three bind values
		// for the IN list. Parts are not trimmed, so "L1, L2" binds " L2" and misses L2. split
		// drops trailing empty parts, so "L1,L2," still gives two ids. A null argument throws
		// inside the try and is only logged.
		db.beginTransaction();

		try
		{
			// eliminamos el bus line
			String[] ids = id_various_bus_line.split(",");
			// The IN list gets one placeholder per id, so every id is passed as a bound value
			// rather than written into the SQL.
			String where = KEY_BUS_LINE_ID + " IN (" + DB_Commerce.placeholders(ids.length) + ")";
			db.delete(TABLE_BUS_LINES, where, ids);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus line", "Error while trying to delete bus line like to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Counts rows with the given id, closes the cursor before returning, and reports true for one
	 * or more rows. A null id is bound as the text "null".
	 */
	public static boolean
	existeBusLine(String bus_line_id, SQLiteDatabase db)
	{
		boolean existe = false;
		String BUS_LINES_SELECT_QUERY =
				String.format("SELECT * FROM %s WHERE %s = ?",
						TABLE_BUS_LINES, KEY_BUS_LINE_ID);
		Cursor cursor = db.rawQuery(BUS_LINES_SELECT_QUERY, new String[]{String.valueOf(bus_line_id)});
		// getCount runs the query and walks the result; for a primary-key lookup that is at most
		// one row.
		int resultados = cursor.getCount();

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		if (resultados > 0)
		{
			existe = true;
		}

		return existe;
	}


	/**
	 * Same count test on bus_line_code_line, which has no unique constraint, so several lines may
	 * share a code. Hidden lines count here too, unlike in getBusLineByCodeLine, which only sees
	 * visible ones.
	 */
	public static boolean
	existeBusLineByCodeLine(String code_line, SQLiteDatabase db)
	{
		boolean existe = false;
		String BUS_LINES_SELECT_QUERY =
				String.format("SELECT * FROM %s WHERE %s = ?",
						TABLE_BUS_LINES, KEY_BUS_LINE_COD_LINE);
		Cursor cursor = db.rawQuery(BUS_LINES_SELECT_QUERY, new String[]{String.valueOf(code_line)});
		int resultados = cursor.getCount();

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		if (resultados > 0)
		{
			existe = true;
		}

		return existe;
	}

	/**
	 * Returns all visible lines sorted by bus_line_order ascending; lines with equal order come
	 * back in no defined order. When nothing matches, the result is an empty list rather than
	 * null.
	 */
	public static ArrayList<BusLine>
	getBusLines(SQLiteDatabase db)
	{
		// Lineas de autobús q se devolverán
		ArrayList<BusLine> buses_list = new ArrayList<>();
		String BUS_LINES_SELECT_QUERY = String.format(
				"SELECT * FROM %s WHERE %s = 1 ORDER BY %s",
				TABLE_BUS_LINES, KEY_BUS_LINE_VISIBLE, KEY_BUS_LINE_ORDER);
		// The query has no placeholders, so null is passed for the bind arguments.
		Cursor cursor = db.rawQuery(BUS_LINES_SELECT_QUERY, null);

		try
		{
			// Se tendría que encontrar un resultado si es todo correcto
			if (cursor.moveToFirst())
			{
				do
				{
					//Obtenemos todos los campos de la base de datos de la línea de autobuses
					String id = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_ID));
					String line_code = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_COD_LINE));
					String small_name = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_SMALL_NAME));
					String big_name = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_BIG_NAME));
					String color_code = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_COLOR));
					int order = cursor.getInt(cursor.getColumnIndex(KEY_BUS_LINE_ORDER));
					int visible = cursor.getInt(cursor.getColumnIndex(KEY_BUS_LINE_VISIBLE));

					// Creamos un objeto de linea de autobuses con los datos obtenidos
					BusLine line = new BusLine(id, line_code, small_name, big_name, order, color_code, visible);
					// Añadimos la línea de autobuses tmp a la lista de líneas de autobuses
					buses_list.add(line);

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e("Error bus lines", "Error getBusLines");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return buses_list;
	}


	/**
	 * Returns the first visible line with that code in bus_line_order, or null when none exists or
	 * reading fails. The do-while runs at most once because its body returns, and the finally
	 * block still closes the cursor before that return completes.
	 */
	public static BusLine
	getBusLineByCodeLine(String code_line, SQLiteDatabase db)
	{
		// Linea de autobús a devolver
		BusLine line = null;
		String BUS_LINES_SELECT_QUERY = String.format(
				"SELECT * FROM %s WHERE %s = ? AND %s = 1 " +
						" ORDER BY %s",
				TABLE_BUS_LINES, KEY_BUS_LINE_COD_LINE, KEY_BUS_LINE_VISIBLE, KEY_BUS_LINE_ORDER);
		Cursor cursor = db.rawQuery(BUS_LINES_SELECT_QUERY, new String[]{String.valueOf(code_line)});

		try
		{
			// Se tendría que encontrar un resultado si es todo correcto
			if (cursor.moveToFirst())
			{
				do
				{
					//Obtenemos todos los campos de la base de datos de la línea de autobuses
					String id = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_ID));
					String line_code = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_COD_LINE));
					String small_name = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_SMALL_NAME));
					String big_name = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_BIG_NAME));
					String color_code = cursor.getString(cursor.getColumnIndex(KEY_BUS_LINE_COLOR));
					int order = cursor.getInt(cursor.getColumnIndex(KEY_BUS_LINE_ORDER));
					int visible = cursor.getInt(cursor.getColumnIndex(KEY_BUS_LINE_VISIBLE));

					// Creamos un objeto de linea de autobuses con los datos obtenidos
					line = new BusLine(id, line_code, small_name, big_name, order, color_code, visible);
					return line;

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e("Error bus lines", "Error getBusLines");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		// Reached only when no row matched or an exception occurred; in both cases line is still
		// null.
		return line;
	}
	//</editor-fold>


	//<editor-fold desc="--->Bus Routes">
	public static void
	addBusRoute(BusRoute route, SQLiteDatabase db)
	{
		// Single insert of a route. A duplicate id throws, is logged and leaves the stored route
		// unchanged, unlike the upsert in addBusRoutes.
		db.beginTransaction();

		try
		{
			ContentValues values = new ContentValues();
			values.put(KEY_BUS_ROUTE_ID, route.id);
			values.put(KEY_BUS_ROUTE_CODE_LINE, route.code_line);
			values.put(KEY_BUS_ROUTE_CODE_ROUTE, route.code_route);
			values.put(KEY_BUS_ROUTE_BIG_TEXT, route.big_text);
			values.put(KEY_BUS_ROUTE_SMALL_TEXT, route.small_text);
			values.put(KEY_BUS_ROUTE_WAY, route.way);
			values.put(KEY_BUS_ROUTE_COLOR_CODE, route.color_code);
			values.put(KEY_BUS_ROUTE_VISIBLE, route.visible);

			// insert row
			db.insertOrThrow(TABLE_BUS_ROUTE, null, values);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.d("Error Bus TouristRoute", "Error while trying to add bus route to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	addBusRoutes(ArrayList<BusRoute> mList, SQLiteDatabase db)
	{

		// Same insert-or-update loop as addBusLines, keyed on bus_route_id. A taken id turns the
		// insert into an update of all eight columns, and any failure outside the per-row catch
		// rolls back the entire list.
		db.beginTransaction();

		try
		{
			// Reused across elements; all eight keys are put on each pass, so no value carries
			// over from one route to the next.
			ContentValues values = new ContentValues();
			for (BusRoute route : mList)
			{
				values.put(KEY_BUS_ROUTE_ID, route.id);
				values.put(KEY_BUS_ROUTE_CODE_LINE, route.code_line);
				values.put(KEY_BUS_ROUTE_CODE_ROUTE, route.code_route);
				values.put(KEY_BUS_ROUTE_BIG_TEXT, route.big_text);
				values.put(KEY_BUS_ROUTE_SMALL_TEXT, route.small_text);
				values.put(KEY_BUS_ROUTE_WAY, route.way);
				values.put(KEY_BUS_ROUTE_COLOR_CODE, route.color_code);
				values.put(KEY_BUS_ROUTE_VISIBLE, route.visible);

				try
				{
					// insert row
					long id = db.insertOrThrow(TABLE_BUS_ROUTE, null, values);

					if (id == -1)
					{
						db.update(TABLE_BUS_ROUTE, values, KEY_BUS_ROUTE_ID + " = ? ", new String[]{route.id});
					}
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					db.update(TABLE_BUS_ROUTE, values, KEY_BUS_ROUTE_ID + " = ? ", new String[]{route.id});
				}
			}

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.d("Error Bus TouristRoute", "Error while trying to add bus route to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	updateBusRoute(BusRoute route, SQLiteDatabase db)
	{
		// Full overwrite by route id, which may also change the route's line code and route code.
		// A missing id updates nothing but still commits.
		db.beginTransaction();

		try
		{
			ContentValues values = new ContentValues();
			values.put(KEY_BUS_ROUTE_ID, route.id);
			values.put(KEY_BUS_ROUTE_CODE_LINE, route.code_line);
			values.put(KEY_BUS_ROUTE_CODE_ROUTE, route.code_route);
			values.put(KEY_BUS_ROUTE_BIG_TEXT, route.big_text);
			values.put(KEY_BUS_ROUTE_SMALL_TEXT, route.small_text);
			values.put(KEY_BUS_ROUTE_WAY, route.way);
			values.put(KEY_BUS_ROUTE_COLOR_CODE, route.color_code);
			values.put(KEY_BUS_ROUTE_VISIBLE, route.visible);

			String where = KEY_BUS_ROUTE_ID + " = ?";
			db.update(TABLE_BUS_ROUTE, values, where, new String[]{route.id});
			db.setTransactionSuccessful();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus route", "Error while trying to update bus route to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	deleteBusRoute(String code_line, String code_route, SQLiteDatabase db)
	{
		// Deletes every route row with this line code and route code, whatever its id. The route's
		// stop-sequence rows stay, whereas deleteBusRouteFromBusLineAndRoute removes both.
		db.beginTransaction();

		try
		{
			// eliminamos el bus route
			String where = KEY_BUS_ROUTE_CODE_LINE + " = ?" + " AND " + KEY_BUS_ROUTE_CODE_ROUTE + " = ?";
			db.delete(TABLE_BUS_ROUTE, where, new String[]{code_line, code_route});
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus route", "Error while trying to delete bus route like to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	deleteBusRoute(String id_route, SQLiteDatabase db)
	{
		// Overload that deletes by the route's primary key instead of the code pair; stop-sequence
		// rows are not touched.
		db.beginTransaction();

		try
		{
			// eliminamos el bus route
			String where = KEY_BUS_ROUTE_ID + " = ?";
			db.delete(TABLE_BUS_ROUTE, where, new String[]{id_route});
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus route", "Error while trying to delete bus route like to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	deleteVariousBusRoute(String id_various_route, SQLiteDatabase db)
	{
		// Handles comma-separated route ids like deleteVariousBusLine: "R1,R2" becomes two
		// placeholders and two bind values, without trimming spaces.
		db.beginTransaction();

		try
		{
			// eliminamos el bus route
			String[] ids = id_various_route.split(",");
			String where = KEY_BUS_ROUTE_ID + " IN (" + DB_Commerce.placeholders(ids.length) + ")";
			db.delete(TABLE_BUS_ROUTE, where, ids);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus route", "Error while trying to delete bus route like to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	deleteAllBusRoutesFromBusLine(String code_line, SQLiteDatabase db)
	{
		// Clears a line's routes and its stop sequences together. Both deletes share one
		// transaction, so an error in the second also undoes the first. The line row and the stops
		// table are kept.
		db.beginTransaction();

		try
		{
			// eliminamos todas las busRoute
			String where1 = KEY_BUS_ROUTE_CODE_LINE + " = ?";
			db.delete(TABLE_BUS_ROUTE, where1, new String[]{code_line});

			// Eliminamos todas las busLineStops de esa linea
			String where2 = KEY_BUS_SL_CODIGO_LINEA + " = ?";
			db.delete(TABLE_BUS_LINE_ROUTE_STOPS, where2, new String[]{code_line});

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus route", "Error while trying to delete bus route like to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	deleteAllBusRoutesFromVariousBusLine(String code_various_lines, SQLiteDatabase db)
	{
		// Multi-line version: "C1,C2" is split once, and the same array feeds the IN lists of both
		// deletes, so both statements target exactly the same line codes.
		db.beginTransaction();

		try
		{
			// eliminamos todas las busRoute
			String[] codes = code_various_lines.split(",");
			String where1 = KEY_BUS_ROUTE_CODE_LINE + " IN (" + DB_Commerce.placeholders(codes.length) + ")";
			db.delete(TABLE_BUS_ROUTE, where1, codes);

			// Eliminamos todas las busLineStops de esa linea
			String where2 = KEY_BUS_SL_CODIGO_LINEA + " IN (" + DB_Commerce.placeholders(codes.length) + ")";
			db.delete(TABLE_BUS_LINE_ROUTE_STOPS, where2, codes);

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus route", "Error while trying to delete bus route like to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	deleteBusRouteFromBusLineAndRoute(String code_line, String code_route, SQLiteDatabase db)
	{
		// Removes one route by its code pair plus its ordered stops, in one transaction. The stops
		// are matched on the same line code and on the itinerary column holding the route code.
		db.beginTransaction();

		try
		{
			// eliminamos el bus route que coincida
			String where = KEY_BUS_ROUTE_CODE_LINE + " = ?" + " AND " + KEY_BUS_ROUTE_CODE_ROUTE + " = ?";
			db.delete(TABLE_BUS_ROUTE, where, new String[]{code_line, code_route});

			// Eliminamos las busLineStops asociadas
			String where2 = KEY_BUS_SL_CODIGO_LINEA + " = ?" + " AND " + KEY_BUS_SL_CODIGO_ITINERARIO + " = ?";
			db.delete(TABLE_BUS_LINE_ROUTE_STOPS, where2, new String[]{code_line, code_route});

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus route", "Error while trying to delete bus route like to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	deleteAllBusLineRouteStopsFromBusLine(String code_line, SQLiteDatabase db)
	{
		// Only empties the stop sequences of a line and keeps its routes, so the stop queries
		// return nothing for that line until new sequences are added.
		db.beginTransaction();

		try
		{
			// Eliminamos todas las busLineStops de esa linea
			String where2 = KEY_BUS_SL_CODIGO_LINEA + " = ?";
			db.delete(TABLE_BUS_LINE_ROUTE_STOPS, where2, new String[]{code_line});

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus route", "Error while trying to delete bus route like to database");
		}
		finally
		{
			db.endTransaction();
		}
	}


	/**
	 * True when at least one route row has this line code and route code. Hidden routes count as
	 * well, since visible is not tested.
	 */
	public static boolean
	existeBusRoute(String code_line, String code_route, SQLiteDatabase db)
	{
		boolean existe = false;
		String BUS_ROUTE_SELECT_QUERY =
				String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
						TABLE_BUS_ROUTE, KEY_BUS_ROUTE_CODE_LINE, KEY_BUS_ROUTE_CODE_ROUTE);
		Cursor cursor = db.rawQuery(BUS_ROUTE_SELECT_QUERY,
				new String[]{String.valueOf(code_line), String.valueOf(code_route)});
		int resultados = cursor.getCount();

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		if (resultados > 0)
		{
			existe = true;
		}

		return existe;
	}

	/**
	 * Lists the visible routes of a line code, sorted by lower(way) so that the direction text
	 * sorts without regard to case, with "A" and "a" comparing equal. Returns an empty list when
	 * the line has no visible routes.
	 */
	public static ArrayList<BusRoute>
	getBusRoutes(String code_line, SQLiteDatabase db)
	{
		// Itinerarios que se devolverán
		ArrayList<BusRoute> routes_list = new ArrayList<>();
		String BUS_ROUTES_SELECT_QUERY =
				String.format("SELECT * FROM %s WHERE %s = ? AND %s = 1 ORDER BY lower(%s)",
						TABLE_BUS_ROUTE, KEY_BUS_ROUTE_CODE_LINE, KEY_BUS_ROUTE_VISIBLE, KEY_BUS_ROUTE_WAY);
		Cursor cursor = db.rawQuery(BUS_ROUTES_SELECT_QUERY, new String[]{String.valueOf(code_line)});

		try
		{
			// Se tendría que encontrar un resultado si es todo correcto
			if (cursor.moveToFirst())
			{
				do
				{
					//Obtenemos todos los campos de la base de datos del itinerario
					String id = cursor.getString(cursor.getColumnIndex(KEY_BUS_ROUTE_ID));
					String r_code_line = cursor.getString(cursor.getColumnIndex(KEY_BUS_ROUTE_CODE_LINE));
					String r_code_route = cursor.getString(cursor.getColumnIndex(KEY_BUS_ROUTE_CODE_ROUTE));
					String big_text = cursor.getString(cursor.getColumnIndex(KEY_BUS_ROUTE_BIG_TEXT));
					String small_text = cursor.getString(cursor.getColumnIndex(KEY_BUS_ROUTE_SMALL_TEXT));
					String way = cursor.getString(cursor.getColumnIndex(KEY_BUS_ROUTE_WAY));
					String color_code = cursor.getString(cursor.getColumnIndex(KEY_BUS_ROUTE_COLOR_CODE));
					// The BusRoute constructor takes small_text before big_text, the reverse of
					// the column reads above, so keep that argument order when editing.
					int visible = cursor.getInt(cursor.getColumnIndex(KEY_BUS_ROUTE_VISIBLE));

					// Creamos un objeto de itinerario con los datos obtenidos
					BusRoute route = new BusRoute(id, r_code_line, r_code_route, small_text, big_text, way, color_code, visible);
					// Añadimos el itinerario a la lista de itinerarios
					routes_list.add(route);

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e("Error bus routes", "Error getBusRoutes");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
			// Logs the list size on every call, at error level, whether or not the read succeeded.
			Log.e("getBusRoutes", routes_list.size() + "-");
		}

		return routes_list;
	}
	//</editor-fold>


	//<editor-fold desc="--->Bus Stops">
	public static void
	addBusStop(BusStop stop, SQLiteDatabase db)
	{
		// Single insert. A stop id that already exists throws, is logged, and the stored stop
		// stays as it was.
		db.beginTransaction();

		try
		{
			ContentValues values = new ContentValues();
			values.put(KEY_BUS_STOPS_ID, stop.id);
			values.put(KEY_BUS_STOPS_COD_STOP, stop.stop_code);
			values.put(KEY_BUS_STOPS_SMALL_TEXT, stop.small_text);
			values.put(KEY_BUS_STOPS_BIG_TEXT, stop.big_text);
			values.put(KEY_BUS_STOPS_LATITUDE, stop.latitude);
			values.put(KEY_BUS_STOPS_LONGITUDE, stop.longitude);
			values.put(KEY_BUS_STOPS_VISIBLE, stop.visible);

			// insert row
			db.insertOrThrow(TABLE_BUS_STOPS, null, values);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.d("Error Bus Stop", "Error while trying to add bus stop to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	addBusStops(ArrayList<BusStop> mList, SQLiteDatabase db)
	{

		// Insert-or-update loop keyed on bus_stop_id, as in addBusLines. The whole list commits or
		// rolls back together, and an outer failure is logged at error level rather than debug.
		db.beginTransaction();

		try
		{
			// Shared across elements; each pass puts all seven keys, so the previous stop's values
			// are always overwritten.
			ContentValues values = new ContentValues();
			for (BusStop stop : mList)
			{
				values.put(KEY_BUS_STOPS_ID, stop.id);
				values.put(KEY_BUS_STOPS_COD_STOP, stop.stop_code);
				values.put(KEY_BUS_STOPS_SMALL_TEXT, stop.small_text);
				values.put(KEY_BUS_STOPS_BIG_TEXT, stop.big_text);
				values.put(KEY_BUS_STOPS_LATITUDE, stop.latitude);
				values.put(KEY_BUS_STOPS_LONGITUDE, stop.longitude);
				values.put(KEY_BUS_STOPS_VISIBLE, stop.visible);

				try
				{
					// insert row
					long id = db.insertOrThrow(TABLE_BUS_STOPS, null, values);

					if (id == -1)
					{
						db.update(TABLE_BUS_STOPS, values, KEY_BUS_STOPS_ID + " = ? ", new String[]{stop.id});
					}
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					db.update(TABLE_BUS_STOPS, values, KEY_BUS_STOPS_ID + " = ? ", new String[]{stop.id});
				}
			}

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.e("Error Bus Stop", "Error while trying to add bus stop to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	updateBusStop(BusStop stop, SQLiteDatabase db)
	{
		// Overwrites every column of the stop with stop.id, including its code. A changed code no
		// longer matches stop-sequence rows that join on the old code.
		db.beginTransaction();

		try
		{
			ContentValues values = new ContentValues();
			values.put(KEY_BUS_STOPS_ID, stop.id);
			values.put(KEY_BUS_STOPS_COD_STOP, stop.stop_code);
			values.put(KEY_BUS_STOPS_SMALL_TEXT, stop.small_text);
			values.put(KEY_BUS_STOPS_BIG_TEXT, stop.big_text);
			values.put(KEY_BUS_STOPS_LATITUDE, stop.latitude);
			values.put(KEY_BUS_STOPS_LONGITUDE, stop.longitude);
			values.put(KEY_BUS_STOPS_VISIBLE, stop.visible);

			String where = KEY_BUS_STOPS_ID + " = ?";
			db.update(TABLE_BUS_STOPS, values, where, new String[]{stop.id});
			db.setTransactionSuccessful();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus stop", "Error while trying to update bus stop to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	deleteBusStop(String id_line, SQLiteDatabase db)
	{
		// id_line is compared with the stop's primary key column. Stop-sequence rows that refer to
		// the stop's code remain and simply drop out of the joined stop queries.
		db.beginTransaction();

		try
		{
			// eliminamos el bus stop
			String where = KEY_BUS_STOPS_ID + " = ?";
			db.delete(TABLE_BUS_STOPS, where, new String[]{id_line});
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus stop", "Error while trying to delete bus stop like to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	deleteVariousBusStop(String id_various_stops, SQLiteDatabase db)
	{
		// Comma-separated stop ids, split and bound the same way as in deleteVariousBusLine.
		db.beginTransaction();

		try
		{
			// eliminamos el bus stop
			String[] ids = id_various_stops.split(",");
			String where = KEY_BUS_STOPS_ID + " IN (" + DB_Commerce.placeholders(ids.length) + ")";
			db.delete(TABLE_BUS_STOPS, where, ids);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus stop", "Error while trying to delete bus stop like to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Looks up by stop id, visible or not, and closes the cursor before returning.
	 */
	public static boolean
	existeBusStop(String stop_id, SQLiteDatabase db)
	{
		boolean existe = false;
		String BUS_LINES_SELECT_QUERY =
				String.format("SELECT * FROM %s WHERE %s = ?",
						TABLE_BUS_STOPS, KEY_BUS_STOPS_ID);
		Cursor cursor = db.rawQuery(BUS_LINES_SELECT_QUERY, new String[]{String.valueOf(stop_id)});
		int resultados = cursor.getCount();

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		if (resultados > 0)
		{
			existe = true;
		}

		return existe;
	}

	/**
	 * Returns every visible stop. There is no ORDER BY, so the order is whatever SQLite returns.
	 */
	public static ArrayList<BusStop>
	getBusStops(SQLiteDatabase db)
	{
		ArrayList<BusStop> stops_list = new ArrayList<>();
		String BUS_STOPS_SELECT_QUERY =
				String.format("SELECT * FROM %s WHERE %s = 1",
						TABLE_BUS_STOPS, KEY_BUS_STOPS_VISIBLE);
		// No placeholders in the query, so null is passed for the bind arguments.
		Cursor cursor = db.rawQuery(BUS_STOPS_SELECT_QUERY, null);

		try
		{
			// Se tendría que encontrar un resultado si es todo correcto
			if (cursor.moveToFirst())
			{
				do
				{
					//Obtenemos todos los campos de la base de datos de la parada de autobuses
					String id = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_ID));
					String stop_code = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_COD_STOP));
					String small_text = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_SMALL_TEXT));
					String big_text = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_BIG_TEXT));
					String latitude = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_LATITUDE));
					String longitude = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_LONGITUDE));
					int visible = cursor.getInt(cursor.getColumnIndex(KEY_BUS_STOPS_VISIBLE));

					// Creamos un objeto de parada de autobuses con los datos obtenidos
					BusStop stop =
							new BusStop(id, stop_code, small_text, big_text, latitude, longitude, visible);
					// Añadimos la parada de autobuses tmp a la lista de paradas de autobuses
					stops_list.add(stop);

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e("Error bus stops", "Error getBusStops");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return stops_list;
	}

	/**
	 * Returns a visible stop with this code, or null when none exists or reading fails. With
	 * several matches and no ORDER BY, which one is returned is not defined.
	 */
	public static BusStop
	getBusStopByCodeStop(String code_stop, SQLiteDatabase db)
	{
		BusStop stop = null;
		String BUS_STOPS_SELECT_QUERY =
				String.format("SELECT * FROM %s WHERE %s = ? AND %s = 1",
						TABLE_BUS_STOPS, KEY_BUS_STOPS_COD_STOP, KEY_BUS_STOPS_VISIBLE);
		Cursor cursor = db.rawQuery(BUS_STOPS_SELECT_QUERY, new String[]{String.valueOf(code_stop)});

		try
		{
			// Only the first row is read; the early return still runs the finally block, which
			// closes the cursor.
			if (cursor.moveToFirst())
			{
				//Obtenemos todos los campos de la base de datos de la parada de autobuses
				String id = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_ID));
				String stop_code = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_COD_STOP));
				String small_text = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_SMALL_TEXT));
				String big_text = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_BIG_TEXT));
				String latitude = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_LATITUDE));
				String longitude = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_LONGITUDE));
				int visible = cursor.getInt(cursor.getColumnIndex(KEY_BUS_STOPS_VISIBLE));

				// Creamos un objeto de parada de autobuses con los datos obtenidos
				stop =
						new BusStop(id, stop_code, small_text, big_text, latitude, longitude, visible);
				return stop;

			}
		}
		catch (Exception e)
		{
			Log.e("Error bus stops", "Error getBusStops");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return stop;
	}
	//</editor-fold>


	//<editor-fold desc="--->Bus Stops Line">
	public static void
	addBusStopsLine(BusStopsLine line, SQLiteDatabase db)
	{
		// Inserts one stop-sequence row. A duplicate bus_sl_id throws and is only logged, and
		// nothing checks that the line, route or stop codes exist.
		db.beginTransaction();

		try
		{
			ContentValues values = new ContentValues();
			values.put(KEY_BUS_SL_ID, line.id);
			values.put(KEY_BUS_SL_CODIGO_LINEA, line.code_line);
			values.put(KEY_BUS_SL_CODIGO_ITINERARIO, line.code_route);
			values.put(KEY_BUS_SL_ORDEN, line.order);
			values.put(KEY_BUS_SL_CODIGO_PARADA, line.code_stop);

			// insert row
			db.insertOrThrow(TABLE_BUS_LINE_ROUTE_STOPS, null, values);
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.d("Error Bus Stop Line", "Error while trying to add bus stop line to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	addBusStopsLine(ArrayList<BusStopsLine> mList, SQLiteDatabase db)
	{

		// Upserts a list of stop-sequence rows on bus_sl_id in one transaction, as addBusLines
		// does. Rows with the same line, route and stop codes but different ids are stored side by
		// side.
		db.beginTransaction();

		try
		{
			// All five keys are put for every element, so the shared ContentValues carries nothing
			// over.
			ContentValues values = new ContentValues();
			for (BusStopsLine line : mList)
			{
				values.put(KEY_BUS_SL_ID, line.id);
				values.put(KEY_BUS_SL_CODIGO_LINEA, line.code_line);
				values.put(KEY_BUS_SL_CODIGO_ITINERARIO, line.code_route);
				values.put(KEY_BUS_SL_ORDEN, line.order);
				values.put(KEY_BUS_SL_CODIGO_PARADA, line.code_stop);

				try
				{
					// insert row
					long id = db.insertOrThrow(TABLE_BUS_LINE_ROUTE_STOPS, null, values);

					if (id == -1)
					{
						db.update(TABLE_BUS_LINE_ROUTE_STOPS, values, KEY_BUS_SL_ID + " = ? ", new String[]{line.id});
					}
				}
				catch (SQLException e)
				{
					e.printStackTrace();
					db.update(TABLE_BUS_LINE_ROUTE_STOPS, values, KEY_BUS_SL_ID + " = ? ", new String[]{line.id});
				}
			}

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.d("Error Bus Stop Line", "Error while trying to add bus stop line to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	updateBusStopsLine(BusStopsLine line, SQLiteDatabase db)
	{
		// Overwrites the row with line.id, including its position in bus_sl_orden. Zero matching
		// rows still commits without inserting.
		db.beginTransaction();

		try
		{
			ContentValues values = new ContentValues();
			values.put(KEY_BUS_SL_ID, line.id);
			values.put(KEY_BUS_SL_CODIGO_LINEA, line.code_line);
			values.put(KEY_BUS_SL_CODIGO_ITINERARIO, line.code_route);
			values.put(KEY_BUS_SL_ORDEN, line.order);
			values.put(KEY_BUS_SL_CODIGO_PARADA, line.code_stop);

			String where = KEY_BUS_SL_ID + " = ?";
			db.update(TABLE_BUS_LINE_ROUTE_STOPS, values, where, new String[]{line.id});
			db.setTransactionSuccessful();

		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus stop Line", "Error while trying to update bus stop line to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	public static void
	deleteBusStopsLine(String id_line, String id_route, String id_stop, SQLiteDatabase db)
	{
		// Deletes by the three codes, not by id, so every row placing that stop on that line and
		// route is removed, at any position. The remaining orden values are not renumbered.
		db.beginTransaction();

		try
		{
			// eliminamos el bus stop line
			String where = KEY_BUS_SL_CODIGO_LINEA + " = ?" + " AND "
					+ KEY_BUS_SL_CODIGO_ITINERARIO + " = ?" + " AND "
					+ KEY_BUS_SL_CODIGO_PARADA + " = ?";
			db.delete(TABLE_BUS_LINE_ROUTE_STOPS, where, new String[]{id_line, id_route, id_stop});
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log.d("Error Bus stop Line", "Error while trying to delete bus stop line like to database");
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * True when the stop appears at least once on that line and route, at any position.
	 */
	public static boolean
	existeBusStopLine(String code_line, String code_route, String code_stop, SQLiteDatabase db)
	{
		boolean existe = false;
		String BUS_LINES_SELECT_QUERY =
				String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ?",
						TABLE_BUS_LINE_ROUTE_STOPS, KEY_BUS_SL_CODIGO_LINEA, KEY_BUS_SL_CODIGO_ITINERARIO, KEY_BUS_SL_CODIGO_PARADA);
		Cursor cursor = db.rawQuery(BUS_LINES_SELECT_QUERY,
				new String[]{String.valueOf(code_line), String.valueOf(code_route), String.valueOf(code_stop)});
		int resultados = cursor.getCount();

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		if (resultados > 0)
		{
			existe = true;
		}

		return existe;
	}

	/**
	 * Returns the ordered stops of every route of a line, with each stop's big text and
	 * coordinates taken from BusStops. Only visible stops are kept, and route visibility is not
	 * tested. Rows whose stop code or route code pair has no match are dropped by the inner joins.
	 * Sorting by way and then bus_sl_orden lists all stops of one direction in sequence 1, 2, 3
	 * before those of the next direction.
	 */
	public static ArrayList<BusStopsLine>
	getBusStopsLine(String line_code, SQLiteDatabase db)
	{
		ArrayList<BusStopsLine> stops_list = new ArrayList<>();
		// The second JOIN matches the route on both line code and route code and also carries the
		// visible and line filters; the only placeholder is the line code.
		String BUS_STOPS_SELECT_LINE_QUERY =
				String.format("SELECT * FROM %s " +
								"JOIN %s ON %s = %s " +
								"JOIN %s ON %s = %s AND %s = %s AND %s = 1 AND %s = ? " +
								"ORDER BY %s, %s",
						TABLE_BUS_LINE_ROUTE_STOPS, TABLE_BUS_STOPS,
						KEY_BUS_SL_CODIGO_PARADA, KEY_BUS_STOPS_COD_STOP,
						TABLE_BUS_ROUTE,
						KEY_BUS_ROUTE_CODE_LINE, KEY_BUS_SL_CODIGO_LINEA,
						KEY_BUS_SL_CODIGO_ITINERARIO, KEY_BUS_ROUTE_CODE_ROUTE,
						KEY_BUS_STOPS_VISIBLE,
						KEY_BUS_SL_CODIGO_LINEA,
						KEY_BUS_ROUTE_WAY, KEY_BUS_SL_ORDEN);
		Cursor cursor = db.rawQuery(BUS_STOPS_SELECT_LINE_QUERY, new String[]{String.valueOf(line_code)});

		try
		{
			// Se tendría que encontrar un resultado si es todo correcto
			if (cursor.moveToFirst())
			{
				do
				{
					//Obtenemos todos los campos de la parada de la línea y sus datos de parada
					String id = cursor.getString(cursor.getColumnIndex(KEY_BUS_SL_ID));
					String code_line = cursor.getString(cursor.getColumnIndex(KEY_BUS_SL_CODIGO_LINEA));
					String code_route = cursor.getString(cursor.getColumnIndex(KEY_BUS_SL_CODIGO_ITINERARIO));
					int order = cursor.getInt(cursor.getColumnIndex(KEY_BUS_SL_ORDEN));
					String code_stop = cursor.getString(cursor.getColumnIndex(KEY_BUS_SL_CODIGO_PARADA));
					String big_text = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_BIG_TEXT));
					String latitude = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_LATITUDE));
					String longitude = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_LONGITUDE));

					// Creamos un objeto de parada de la línea con los datos obtenidos
					BusStopsLine stop =
							new BusStopsLine(id, code_line, code_route, order, code_stop, big_text, latitude, longitude);
					// Añadimos la parada de autobuses tmp a la lista de paradas de autobuses
					stops_list.add(stop);

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e("Error bus stops line", "Error getBusStopsLine with codeLine");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return stops_list;
	}


	/**
	 * Same joins, restricted to routes whose way equals the given text. Both sides are compared
	 * after lower(), so "North" matches "north". Sorting by way then leaves bus_sl_orden as the
	 * effective order.
	 */
	public static ArrayList<BusStopsLine>
	getBusStopsLine(String line_code, String way, SQLiteDatabase db)
	{
		ArrayList<BusStopsLine> stops_list = new ArrayList<>();
		String BUS_STOPS_SELECT_LINE_QUERY =
				String.format("SELECT * FROM %s " +
								"JOIN %s ON %s = %s " +
								"JOIN %s ON %s = %s AND %s = %s AND lower(%s) = lower(?)" +
								" AND %s = ? AND %s = 1 " +
								"ORDER BY %s, %s",
						TABLE_BUS_LINE_ROUTE_STOPS, TABLE_BUS_STOPS,
						KEY_BUS_SL_CODIGO_PARADA, KEY_BUS_STOPS_COD_STOP,
						TABLE_BUS_ROUTE,
						KEY_BUS_ROUTE_CODE_LINE, KEY_BUS_SL_CODIGO_LINEA,
						KEY_BUS_SL_CODIGO_ITINERARIO, KEY_BUS_ROUTE_CODE_ROUTE,
						KEY_BUS_ROUTE_WAY,
						KEY_BUS_SL_CODIGO_LINEA, KEY_BUS_STOPS_VISIBLE,
						KEY_BUS_ROUTE_WAY, KEY_BUS_SL_ORDEN);
		// Bind order follows the placeholders in the SQL: way comes first in the route JOIN, then
		// the line code. Swapping them would compare each value with the other column.
		Cursor cursor = db.rawQuery(BUS_STOPS_SELECT_LINE_QUERY,
				new String[]{String.valueOf(way), String.valueOf(line_code)});

		try
		{
			// Se tendría que encontrar un resultado si es todo correcto
			if (cursor.moveToFirst())
			{
				do
				{
					//Obtenemos todos los campos de la parada de la línea y sus datos de parada
					String id = cursor.getString(cursor.getColumnIndex(KEY_BUS_SL_ID));
					String code_line = cursor.getString(cursor.getColumnIndex(KEY_BUS_SL_CODIGO_LINEA));
					String code_route = cursor.getString(cursor.getColumnIndex(KEY_BUS_SL_CODIGO_ITINERARIO));
					int order = cursor.getInt(cursor.getColumnIndex(KEY_BUS_SL_ORDEN));
					String code_stop = cursor.getString(cursor.getColumnIndex(KEY_BUS_SL_CODIGO_PARADA));
					String big_text = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_BIG_TEXT));
					String latitude = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_LATITUDE));
					String longitude = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_LONGITUDE));

					// Creamos un objeto de parada de la línea con los datos obtenidos
					BusStopsLine stop =
							new BusStopsLine(id, code_line, code_route, order, code_stop, big_text, latitude, longitude);
					// Añadimos la parada de autobuses tmp a la lista de paradas de autobuses
					stops_list.add(stop);

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e("Error bus stops line", "Error getBusStopsLine with codeLine");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return stops_list;
	}


	/**
	 * Ordered stops of one route of one line, sorted by bus_sl_orden alone. It joins only
	 * BusStops, so it returns rows even when no route row exists for the codes, and it ignores
	 * route way and visibility.
	 */
	public static ArrayList<BusStopsLine>
	getBusStopsLineRoute(String line_code, String route_code, SQLiteDatabase db)
	{
		ArrayList<BusStopsLine> stops_list = new ArrayList<>();
		String BUS_STOPS_SELECT_LINE_ROUTE_QUERY =
				String.format("SELECT * FROM %s " +
								"JOIN %s ON %s = %s " +
								"AND %s = ?" +
								" AND %s = ?" +
								" AND %s = 1" +
								" ORDER BY %s",
						TABLE_BUS_LINE_ROUTE_STOPS, TABLE_BUS_STOPS,
						KEY_BUS_SL_CODIGO_PARADA, KEY_BUS_STOPS_COD_STOP,
						KEY_BUS_SL_CODIGO_LINEA, KEY_BUS_SL_CODIGO_ITINERARIO,
						KEY_BUS_STOPS_VISIBLE,
						KEY_BUS_SL_ORDEN);
		// Bind order is line code, then route code, matching the two placeholders in the JOIN
		// condition.
		Cursor cursor = db.rawQuery(BUS_STOPS_SELECT_LINE_ROUTE_QUERY,
				new String[]{String.valueOf(line_code), String.valueOf(route_code)});

		try
		{
			// Se tendría que encontrar un resultado si es todo correcto
			if (cursor.moveToFirst())
			{
				do
				{
					//Obtenemos todos los campos de la parada de la línea y sus datos de parada
					String id = cursor.getString(cursor.getColumnIndex(KEY_BUS_SL_ID));
					String code_line = cursor.getString(cursor.getColumnIndex(KEY_BUS_SL_CODIGO_LINEA));
					String code_route = cursor.getString(cursor.getColumnIndex(KEY_BUS_SL_CODIGO_ITINERARIO));
					int order = cursor.getInt(cursor.getColumnIndex(KEY_BUS_SL_ORDEN));
					String code_stop = cursor.getString(cursor.getColumnIndex(KEY_BUS_SL_CODIGO_PARADA));
					String big_text = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_BIG_TEXT));
					String latitude = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_LATITUDE));
					String longitude = cursor.getString(cursor.getColumnIndex(KEY_BUS_STOPS_LONGITUDE));

					// Creamos un objeto de parada de la línea con los datos obtenidos
					BusStopsLine stop =
							new BusStopsLine(id, code_line, code_route, order, code_stop, big_text, latitude, longitude);
					// Añadimos la parada de autobuses tmp a la lista de paradas de autobuses
					stops_list.add(stop);

				}
				while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			Log.e("Error bus stops line", "Error getBusStopsLine with codeLine and codeRoute");
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		}

		return stops_list;
	}
	//</editor-fold>
}
