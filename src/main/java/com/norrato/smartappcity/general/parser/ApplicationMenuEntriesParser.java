/*
 * Applies one menu-entry sync payload to the shared database. Each object in the modified array is
 * read field by field, built into an ApplicationMenuEntry and then inserted or updated by id.
 * After that, the ids in the deleted array are removed in one call. Absent and JSON-null fields
 * become null, except citizen and show_in_cloud, which default to 1. Writes happen entry by entry,
 * so an exception part way through leaves the earlier entries written and skips the rest,
 * deletions included.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.ApplicationMenuEntry;
import com.norrato.smartappcity.general.utils.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationMenuEntriesParser {

	static final String P_ID = "id";
	static final String P_PARENT_ID = "parent_id";
	static final String P_CONTROLLER_TYPE = "controller_type_id";
	static final String P_URL = "url";
	static final String P_URL_MENU_ICON = "url_menu_icon";
	static final String P_URL_HOME_ICON = "url_home_icon";
	static final String P_ORDER_HOME = "order_home";
	static final String P_ORDER_INFO = "order_info";
	static final String P_ORDER_SECTION = "order_section";
	static final String P_SHOW_IN_HOME = "show_in_home";
	static final String P_VISIBLE = "visible_for_android";
	static final String P_HIGHLIGHT_MENU = "highlight_menu";
	static final String P_LANGUAGE_ID = "language_id";
	static final String P_TOURISM_MENU = "tourism";
	static final String P_CITIZEN_MENU = "citizen";
	static final String P_MI_NUBE = "show_in_cloud";
	static final String P_APPLICATION_MENU_SECTION = "application_menu_section";
	static final String P_NAME = "name";

	static final String P_ARRAY_MODIFIED = "modified";
	static final String P_ARRAY_DELETED = "deleted";

	/**
	 * Both the modified and the deleted array are required. A missing one throws and the catch at
	 * the end swallows it; a missing modified array means nothing is written.
	 */
	public static void parser(Context context, JSONObject json) {
		JSONArray jArray_modified;
		try {
			DatabaseHelper db = MyApplication.db;
			jArray_modified = json.getJSONArray(P_ARRAY_MODIFIED);
			int count_elementos_modified = jArray_modified.length();
			for (int i = 0; i < count_elementos_modified; i++) {
				JSONObject jobject = jArray_modified.getJSONObject(i);

				String id = null;
				String parent_id = null;
				String controller_type_id = null;
				String url = null;
				Integer order_home = null;
				Integer order_info = null;
				Integer order_section = null;
				String url_menu_icon = null;
				String url_home_icon = null;
				Boolean show_in_home = null;
				Boolean visible_for_android = null;
				Integer highlight_menu = null;
				Integer tourism = null;
				int citizen = 1;
				int mi_nube = 1;
				String application_menu_section_id = null;
				String name = null;

				// Each field is read only when the key exists and is not JSON null; otherwise the
				// variable keeps its default from above.
				if (jobject.has(P_ID) && !jobject.isNull(P_ID)) {
					id = jobject.getString(P_ID);
				}
				if (jobject.has(P_PARENT_ID) && !jobject.isNull(P_PARENT_ID)) {
					parent_id = jobject.getString(P_PARENT_ID);
				}
				if (jobject.has(P_CONTROLLER_TYPE) && !jobject.isNull(P_CONTROLLER_TYPE)) {
					controller_type_id = jobject.getString(P_CONTROLLER_TYPE);
				}
				if (jobject.has(P_URL) && !jobject.isNull(P_URL)) {
					url = jobject.getString(P_URL);
				}
				if (jobject.has(P_ORDER_HOME) && !jobject.isNull(P_ORDER_HOME)) {
					// Order values go through getString and Integer.parseInt, so both 3 and "3"
					// give 3. Text that is not a whole number throws NumberFormatException and
					// ends the whole parse.
					order_home = Integer.parseInt(jobject.getString(P_ORDER_HOME));
				}
				if (jobject.has(P_ORDER_INFO) && !jobject.isNull(P_ORDER_INFO)) {
					order_info = Integer.parseInt(jobject.getString(P_ORDER_INFO));
				}
				if (jobject.has(P_ORDER_SECTION) && !jobject.isNull(P_ORDER_SECTION)) {
					order_section = Integer.parseInt(jobject.getString(P_ORDER_SECTION));
				}

				if (jobject.has(P_URL_MENU_ICON) && !jobject.isNull(P_URL_MENU_ICON)) {
					url_menu_icon = jobject.getString(P_URL_MENU_ICON);
				}
				if (jobject.has(P_URL_HOME_ICON) && !jobject.isNull(P_URL_HOME_ICON)) {
					url_home_icon = jobject.getString(P_URL_HOME_ICON);
				}
				if (jobject.has(P_SHOW_IN_HOME) && !jobject.isNull(P_SHOW_IN_HOME)) {
					show_in_home = jobject.getBoolean(P_SHOW_IN_HOME);
				}
				if (jobject.has(P_VISIBLE) && !jobject.isNull(P_VISIBLE)) {
					visible_for_android = jobject.getBoolean(P_VISIBLE);
				}
				if (jobject.has(P_HIGHLIGHT_MENU) && !jobject.isNull(P_HIGHLIGHT_MENU)) {
					highlight_menu = Integer.parseInt(jobject.getString(P_HIGHLIGHT_MENU));
				}
				if (jobject.has(P_TOURISM_MENU) && !jobject.isNull(P_TOURISM_MENU)) {
					// These flags arrive as JSON booleans and are stored as 1 or 0. Tourism stays
					// null when absent, while citizen and show_in_cloud keep 1.
					tourism = jobject.getBoolean(P_TOURISM_MENU) ? 1 : 0;
				}
				if (jobject.has(P_CITIZEN_MENU) && !jobject.isNull(P_CITIZEN_MENU)) {
					citizen = jobject.getBoolean(P_CITIZEN_MENU) ? 1 : 0;
				}
				if (jobject.has(P_MI_NUBE) && !jobject.isNull(P_MI_NUBE)) {
					mi_nube = jobject.getBoolean(P_MI_NUBE) ? 1 : 0;
				}
				if (jobject.has(P_NAME) && !jobject.isNull(P_NAME)) {
					name = jobject.getString(P_NAME);
				}

				// Starting from an empty object lets the nested id lookup below run without a null
				// check. For example {"application_menu_section":{"id":"12"}} yields "12", and a
				// missing or null section leaves the id null.
				JSONObject application_menu_section = new JSONObject();
				if (jobject.has(P_APPLICATION_MENU_SECTION) && !jobject.isNull(P_APPLICATION_MENU_SECTION)) {
					application_menu_section = jobject.getJSONObject(P_APPLICATION_MENU_SECTION);
				}

				if (application_menu_section.has(P_ID) && !application_menu_section.isNull(P_ID)) {
					application_menu_section_id = application_menu_section.getString(P_ID);
				}

				ApplicationMenuEntry applicationMenuEntry = new ApplicationMenuEntry(
						id, parent_id, controller_type_id, url_menu_icon,
						url_home_icon, order_home, order_info, order_section, show_in_home, visible_for_android, highlight_menu,
						tourism, citizen, mi_nube, application_menu_section_id, name);

				// The constructor takes no url, so url is set on the field after construction.
				applicationMenuEntry.url=url;

				// An existing id is updated together with its personal order, taken from
				// order_home. A new id is added, followed by an addPersonalOrder call with
				// order_home and the constants -1 and 0.
				if (db.existeMenuEntry(id)) {
					db.updateMenuEntry(applicationMenuEntry);
					db.updatePersonalOrder(id, order_home);
				}
				else {
					db.addMenuEntry(applicationMenuEntry);
					db.addPersonalOrder(id, order_home, -1, 0);
				}
			}
			jArray_modified = json.getJSONArray(P_ARRAY_DELETED);
			int count_elementos_delete = jArray_modified.length();
			// Deleted ids are joined with commas and the trailing comma is cut at its last index:
			// ["3","7","9"] gives "3,7,9," and then "3,7,9". An empty array leaves the string
			// empty, and no delete call is made.
			String elementos_id="";
			for (int i = 0; i < count_elementos_delete; i++) {
				elementos_id += jArray_modified.getString(i)+",";
			}
			if(!TextUtils.isEmpty(elementos_id))
				db.deleteVariousMenuEntry(elementos_id.substring(0, elementos_id.lastIndexOf(",")));
		} catch (Exception e) {
			// Any failure is only printed; the method returns normally and the caller is not told.
			e.printStackTrace();
		}
	}
}
