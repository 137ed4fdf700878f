/*
 * Stores links between an element, a multimedia item and a multimedia category in one SQLite
 * table, where a row is identified by the three ids together and type_element is the only non-key
 * column. Every method is static and works on a SQLiteDatabase the caller has already opened. The
 * table must first be created with createTableElementMultimediaCategories. Each writer runs in its
 * own transaction, and an exception reaching a writer's outer catch is logged, not rethrown, and
 * leaves that call's changes rolled back. Lookups and single deletes match all three key columns,
 * while the bulk deletes match just one of them.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrato.smartappcity.general.models.MultimediaCategoriesElement;

import java.util.ArrayList;

public class DB_MultimediaCategoryElement {

    /**
     * These column names are shared by the DDL, the ContentValues keys and the WHERE clauses
     * below; renaming one here affects only tables created afterwards, not a table that already
     * exists.
     */
    public static final String KEY_ELEMENT_MULTIMEDIA_CATEGORIES_ELEMENT_ID = "emc_element_id";
    public static final String KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_ID = "emc_multimedia_id";
    public static final String KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID = "emc_multimedia_category_id";
    public static final String KEY_ELEMENT_MULTIMEDIA_CATEGORIES_TYPE_ELEMENT = "emc_type_element";

    public static final String TABLE_ELEMENT_MULTIMEDIA_CATEGORIES = "ElementMultimediaCategories";

    /**
     * Runs a plain CREATE TABLE without IF NOT EXISTS, so calling it when the table already exists
     * throws to the caller. With the composite primary key, two rows may share one or two of the
     * ids but never all three; element_id is text while the other two key columns are integers.
     */
    public static void createTableElementMultimediaCategories(SQLiteDatabase sqLiteDatabase) {
        String createTable = "CREATE TABLE "
                + TABLE_ELEMENT_MULTIMEDIA_CATEGORIES
                + "("
                + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_ELEMENT_ID + " VARCHAR, "
                + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_ID + " INTEGER, "
                + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID + " INTEGER, "
                + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_TYPE_ELEMENT + " VARCHAR, "
                + "PRIMARY KEY ("
                + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_ELEMENT_ID + ", "
                + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_ID + ", "
                + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID
                + ")"
                + ")";
        sqLiteDatabase.execSQL(createTable);
    }

    /**
     * Inserts one link and never updates. A second insert of the same three ids, e.g. ("e1", 4,
     * 7), makes insertOrThrow throw; the catch then logs, setTransactionSuccessful is skipped, and
     * endTransaction rolls back, so the existing row is unchanged and the caller gets no signal.
     */
    public static void addElementMultimediaCategory(MultimediaCategoriesElement multimediaCategoriesElement, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ELEMENT_MULTIMEDIA_CATEGORIES_ELEMENT_ID, multimediaCategoriesElement.element_id);
            values.put(KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID, multimediaCategoriesElement.multimedia_category_id);
            values.put(KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_ID, multimediaCategoriesElement.multimedia_id);
            values.put(KEY_ELEMENT_MULTIMEDIA_CATEGORIES_TYPE_ELEMENT, multimediaCategoriesElement.type_element);
            sqLiteDatabase.insertOrThrow(TABLE_ELEMENT_MULTIMEDIA_CATEGORIES, null, values);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("addElemMultCategory", "Error while trying to add MultimediaCategoriesElement to database");
        }

        finally {
            // In finally so the transaction is closed on both the success and the error path;
            // otherwise the connection would stay inside an open transaction for later calls on
            // this thread.
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Upserts a whole list inside one transaction, so the batch commits once and is atomic. Each
     * item is inserted, and if that fails it is written over the row with the same three ids. An
     * empty list commits nothing.
     */
    public static void addElementMultimediaCategories(ArrayList<MultimediaCategoriesElement> arrayList, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values;
            for (MultimediaCategoriesElement multimediaCategoriesElement : arrayList) {
                values = new ContentValues();
                values.put(KEY_ELEMENT_MULTIMEDIA_CATEGORIES_ELEMENT_ID, multimediaCategoriesElement.element_id);
                values.put(KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID, multimediaCategoriesElement.multimedia_category_id);
                values.put(KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_ID, multimediaCategoriesElement.multimedia_id);
                values.put(KEY_ELEMENT_MULTIMEDIA_CATEGORIES_TYPE_ELEMENT, multimediaCategoriesElement.type_element);
                // Insert, falling back to an update when the row already exists
                try {
                    if(sqLiteDatabase.insertOrThrow(TABLE_ELEMENT_MULTIMEDIA_CATEGORIES, null, values) == -1L) {
                        // The update finds the existing row by all three key columns and rewrites
                        // them with the same values, so only type_element can change. The ids are
                        // bound as text through "" + id, and SQLite applies the INTEGER affinity
                        // of the numeric columns to them, so "7" still matches a stored 7.
                        sqLiteDatabase
                                .update(
                                        TABLE_ELEMENT_MULTIMEDIA_CATEGORIES,
                                        values,
                                        KEY_ELEMENT_MULTIMEDIA_CATEGORIES_ELEMENT_ID + " = ? AND " + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID + " = ? AND " + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_ID + " = ?",
                                        new String[]{"" + multimediaCategoriesElement.element_id, "" + multimediaCategoriesElement.multimedia_category_id, "" + multimediaCategoriesElement.multimedia_id}
                                );
                    }
                } catch (SQLException e) {
                    // A primary-key clash on insert ends up here and becomes an update. If this
                    // update throws as well, the exception escapes to the outer catch,
                    // setTransactionSuccessful is skipped, and every row of the batch, including
                    // rows already written, is rolled back.
                    e.printStackTrace();
                    sqLiteDatabase
                            .update(
                                    TABLE_ELEMENT_MULTIMEDIA_CATEGORIES,
                                    values,
                                    KEY_ELEMENT_MULTIMEDIA_CATEGORIES_ELEMENT_ID + " = ? AND " + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID + " = ? AND " + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_ID + " = ?",
                                    new String[]{"" + multimediaCategoriesElement.element_id, "" + multimediaCategoriesElement.multimedia_category_id, "" + multimediaCategoriesElement.multimedia_id}
                            );
                }
            }
            // Reached only when no item let an exception out of its own handling; this marks the
            // whole list for commit at endTransaction.
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("addElemMultCategories", "Error while trying to add addElementMultimediaCategories array to database");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Overwrites type_element of the row whose three ids match the given object, rewriting the key
     * columns with identical values. When no such link exists, update touches zero rows, which is
     * not an exception, so the call still commits and logs nothing.
     */
    public static void updateElementMultimediaCategories(MultimediaCategoriesElement multimediaCategoriesElement, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ELEMENT_MULTIMEDIA_CATEGORIES_ELEMENT_ID, multimediaCategoriesElement.element_id);
            values.put(KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID, multimediaCategoriesElement.multimedia_category_id);
            values.put(KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_ID, multimediaCategoriesElement.multimedia_id);
            values.put(KEY_ELEMENT_MULTIMEDIA_CATEGORIES_TYPE_ELEMENT, multimediaCategoriesElement.type_element);
            sqLiteDatabase
                    .update(
                            TABLE_ELEMENT_MULTIMEDIA_CATEGORIES,
                            values,
                            KEY_ELEMENT_MULTIMEDIA_CATEGORIES_ELEMENT_ID + " = ? AND " + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID + " = ? AND " + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_ID + " = ?",
                            new String[]{"" + multimediaCategoriesElement.element_id, "" + multimediaCategoriesElement.multimedia_category_id, "" + multimediaCategoriesElement.multimedia_id}
                    );
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("updElemMultCategories", "Error while trying to update MultimediaCategoriesElement to database");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Removes at most one row, the one matching all three ids; deleting a link that is absent is a
     * no-op that still commits.
     */
    public static void deleteElementMultimediaCategories(MultimediaCategoriesElement multimediaCategoriesElement, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.delete(
                    TABLE_ELEMENT_MULTIMEDIA_CATEGORIES,
                    KEY_ELEMENT_MULTIMEDIA_CATEGORIES_ELEMENT_ID + " = ? AND " + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID + " = ? AND " + KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_ID + " = ?",
                    new String[]{"" + multimediaCategoriesElement.element_id, "" + multimediaCategoriesElement.multimedia_category_id, "" + multimediaCategoriesElement.multimedia_id}
            );
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("delElemMultCategories", "Error while trying to delete MultimediaCategoriesElement to database");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Reports whether this exact link exists by counting the rows of a SELECT on the three key
     * columns; because they form the primary key, the count is 0 or 1. The count is read first and
     * then the cursor is closed, since nothing else from it is needed.
     */
    public static boolean existeElementMultimediaCategories(MultimediaCategoriesElement multimediaCategoriesElement, SQLiteDatabase sqLiteDatabase) {
        // Only the table and column names are formatted into the SQL text; the id values go in
        // through the ? placeholders.
        String statement = "SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ?";
        Cursor cursor = sqLiteDatabase.rawQuery(
                String.format(
                        statement,
                        TABLE_ELEMENT_MULTIMEDIA_CATEGORIES,
                        KEY_ELEMENT_MULTIMEDIA_CATEGORIES_ELEMENT_ID,
                        KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID,
                        KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_ID
                ),
                new String[]{"" + multimediaCategoriesElement.element_id, "" + multimediaCategoriesElement.multimedia_category_id, "" + multimediaCategoriesElement.multimedia_id}
        );
        int count = cursor.getCount();
        if (cursor != null && ! cursor.isClosed()){
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Removes every link of one element across all multimedia items and categories, e.g. every row
     * whose element_id is "e1".
     */
    public static void deleteElementMultimediaCategoriesByElement(String element_id, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.delete(
                    TABLE_ELEMENT_MULTIMEDIA_CATEGORIES,
                    KEY_ELEMENT_MULTIMEDIA_CATEGORIES_ELEMENT_ID + " = ?",
                    new String[]{element_id}
            );
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("delElemMultCatByElem", "Error while trying to delete deleteElementMultimediaCategoriesByElement to database");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Removes every link to one category, whatever element or multimedia item it belongs to.
     */
    public static void deleteElementMultimediaCategoriesByCategory(int multimedia_category_id, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.delete(
                    TABLE_ELEMENT_MULTIMEDIA_CATEGORIES,
                    KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID + " = ?",
                    new String[]{"" + multimedia_category_id}
            );
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("delElemMultCatByCat", "Error while trying to delete deleteElementMultimediaCategoriesByCategory to database");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Deletes the links of several categories given as one comma-separated string. Each piece is
     * trimmed and bound to its own placeholder, e.g. "3, 5,8" becomes ["3","5","8"] with the
     * clause emc_multimedia_category_id IN (?, ?, ?).
     */
    public static void deleteVariousElementMultimediaCategoriesByCategory(String ids, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            String[] idArray = ids.split(",");
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < idArray.length; i++) {
                idArray[i] = idArray[i].trim();
                // Only the first placeholder has no leading comma, which keeps the list valid SQL;
                // the placeholder count equals idArray.length, which delete needs so that every
                // argument is bound.
                placeholders.append(i == 0 ? "?" : ", ?");
            }
            sqLiteDatabase.delete(
                    TABLE_ELEMENT_MULTIMEDIA_CATEGORIES,
                    KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_CATEGORY_ID + " IN (" + placeholders + ")",
                    idArray
            );
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("delElemMultCatByCat", "Error while trying to delete deleteElementMultimediaCategoriesByCategory to database");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Removes every link to one multimedia item across all elements and categories.
     */
    public static void deleteElementMultimediaCategoriesByMultimedia(int multimedia_id, SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.beginTransaction();
        try {
            sqLiteDatabase.delete(
                    TABLE_ELEMENT_MULTIMEDIA_CATEGORIES,
                    KEY_ELEMENT_MULTIMEDIA_CATEGORIES_MULTIMEDIA_ID + " = ?",
                    new String[]{"" + multimedia_id}
            );
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("delElemMultCatByMult", "Error while trying to delete deleteElementMultimediaCategoriesByMultimedia to database");
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

}
