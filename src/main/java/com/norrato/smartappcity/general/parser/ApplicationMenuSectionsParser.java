/*
 * Applies one menu-section sync payload. Each object in the modified array becomes an
 * ApplicationMenuSection that is added or updated by id. The ids listed in deleted are then
 * removed with a single comma-joined call. Fields are read only when present and not null; citizen
 * defaults to 1 and every other field to null.
 */
package com.norrato.smartappcity.general.parser;

import android.content.Context;
import android.text.TextUtils;

import com.norrato.smartappcity.general.db_helper.DatabaseHelper;
import com.norrato.smartappcity.general.models.ApplicationMenuSection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationMenuSectionsParser {

	static final String P_ID = "id";
	static final String P_NAME = "name";
	static final String P_ORDER = "section_order";
	static final String P_VISIBLE = "visible";
	static final String P_TOURISM = "tourism";
	static final String P_CITIZEN = "citizen";
	static final String P_LANGUAGE_ID = "language_id";

	static final String P_ARRAY_MODIFIED = "modified";
	static final String P_ARRAY_DELETED = "deleted";

	static final String P_APPLICATION_MENU_SECTION_ID = "application_menu_section_id";

	public static void parser(Context context, JSONObject json) {
		JSONArray jArray_modified;
		try {
			// The helper comes from DatabaseHelper.getHelper with the given context rather than
			// from the shared application field.
			DatabaseHelper db = DatabaseHelper.getHelper(context);

			jArray_modified = json.getJSONArray(P_ARRAY_MODIFIED);

			int count_elementos_modified = jArray_modified.length();
			for (int i = 0; i < count_elementos_modified; i++) {
				JSONObject jobject = jArray_modified.getJSONObject(i);
				String id = null;
				String name = null;
				Integer section_order = null;
				Boolean visible = null;
				Integer tourism = null;
				int citizen = 1;
				if (jobject.has(P_ID) && !jobject.isNull(P_ID)) {
					id = jobject.getString(P_ID);
				}

				if (jobject.has(P_VISIBLE) && !jobject.isNull(P_VISIBLE)) {
					visible = jobject.getBoolean(P_VISIBLE);
				}
				if (jobject.has(P_ORDER) && !jobject.isNull(P_ORDER)) {
					// A section_order that is not a whole number throws NumberFormatException,
					// which ends the parse with the earlier sections already written.
					section_order = Integer.parseInt(jobject.getString(P_ORDER));
				}
				if (jobject.has(P_TOURISM) && !jobject.isNull(P_TOURISM)) {
					tourism = jobject.getBoolean(P_TOURISM) ? 1 : 0;
				}
				if (jobject.has(P_CITIZEN) && !jobject.isNull(P_CITIZEN)) {
					citizen = jobject.getBoolean(P_CITIZEN) ? 1 : 0;
				}
				if (jobject.has(P_NAME) && !jobject.isNull(P_NAME)) {
					name = jobject.getString(P_NAME);
				}

				ApplicationMenuSection applicationMenuSection = new ApplicationMenuSection(id, visible, section_order, tourism, citizen, name);
				if (db.existeMenuSection(id))
					db.updateMenuSection(applicationMenuSection);
				else {
					db.addMenuSection(applicationMenuSection);
				}

			}
			jArray_modified = json.getJSONArray(P_ARRAY_DELETED);
			int count_elementos_delete = jArray_modified.length();
			// Ids are joined the same way as in the entry parser: ["4","5"] becomes "4,5," and is
			// trimmed to "4,5" before deleteVariousMenuSection; an empty array makes no call.
			String elementos_id="";
			for (int i = 0; i < count_elementos_delete; i++) {
				elementos_id += jArray_modified.getString(i)+",";
			}
			if(!TextUtils.isEmpty(elementos_id))
				db.deleteVariousMenuSection(elementos_id.substring(0, elementos_id.lastIndexOf(",")));

		} catch (Exception e) {
			// Errors, including a missing modified or deleted array, are printed and not rethrown.
			e.printStackTrace();
		}
	}
}
