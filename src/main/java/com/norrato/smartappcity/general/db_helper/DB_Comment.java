/*
 * Static helpers for a Comments table keyed by a string comment id, with each row tied to an
 * element through a controller type and an element id. Callers pass in the open database, and
 * every method except createTableComments does nothing, or returns an empty list, false, 0 or
 * null, when it is null. Writes run inside their own transaction and log errors instead of
 * throwing. addComments acts as an upsert: it inserts each comment and falls back to updating the
 * row with the same id. The list and count readers keep only rows whose visible flag is 1, newest
 * date first, while existeComment and getCommentById ignore that flag.
 */
package com.norrato.smartappcity.general.db_helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.norrato.smartappcity.general.models.Comment;

import java.util.ArrayList;
import java.util.Collections;

public class DB_Comment
{
    public static final String  TABLE_COMMENTS = "Comments";

    public static final String  KEY_COMMENTS_ID                 = "comment_id";
    public static final String  KEY_COMMENTS_CONTROLLER_TYPE    = "comment_controller_type";
    public static final String  KEY_COMMENTS_ID_ELEMENT         = "comment_id_element";
    public static final String  KEY_COMMENTS_EMAIL              = "comment_email";
    public static final String  KEY_COMMENTS_NICK               = "comment_nick";
    public static final String  KEY_COMMENTS_NAME               = "comment_name";
    public static final String  KEY_COMMENTS_TEXT               = "comment_text";
    public static final String  KEY_COMMENTS_VISIBLE            = "comment_visible";
    public static final String  KEY_COMMENTS_RATING             = "comment_rating";
    public static final String  KEY_COMMENTS_DATE               = "comment_date";

    public static void createTableComments(SQLiteDatabase DB)
    {
        // There is no IF NOT EXISTS, so calling this when the table already exists makes execSQL
        // throw. The readers sort by the stored date value, so the date format decides the order.
        String tbl_sql = "CREATE TABLE " + TABLE_COMMENTS + "(" + KEY_COMMENTS_ID + " VARCHAR PRIMARY KEY, " +
                KEY_COMMENTS_CONTROLLER_TYPE + " VARCHAR, " + KEY_COMMENTS_ID_ELEMENT + " VARCHAR, " + KEY_COMMENTS_EMAIL + " VARCHAR" +
                ", " + KEY_COMMENTS_NICK + " VARCHAR, " + KEY_COMMENTS_NAME + " VARCHAR, " + KEY_COMMENTS_TEXT + " TEXT" +
                ", " + KEY_COMMENTS_RATING + " INTEGER, " + KEY_COMMENTS_VISIBLE + " INTEGER, " + KEY_COMMENTS_DATE + " DATETIME )";
        DB.execSQL(tbl_sql);
    }

    /**
     * A null comment throws inside the try and is only logged. An id that is already stored breaks
     * the primary key, insertOrThrow throws, and the insert is rolled back; use addComments or
     * updateComment for existing ids.
     */
    public static void addComment(Comment comment, SQLiteDatabase DB)
    {
        if(DB != null)
        {
            DB.beginTransaction();
            try
            {
                ContentValues cv = new ContentValues();
                cv.put(KEY_COMMENTS_ID,                 comment.id);
                cv.put(KEY_COMMENTS_CONTROLLER_TYPE,    comment.controller_type);
                cv.put(KEY_COMMENTS_ID_ELEMENT,         comment.id_element);
                cv.put(KEY_COMMENTS_EMAIL,              comment.email);
                cv.put(KEY_COMMENTS_NICK,               comment.nick);
                cv.put(KEY_COMMENTS_NAME,               comment.name);
                cv.put(KEY_COMMENTS_TEXT,               comment.text);
                cv.put(KEY_COMMENTS_RATING,             comment.rating);
                cv.put(KEY_COMMENTS_VISIBLE,            comment.visible);
                cv.put(KEY_COMMENTS_DATE,               comment.date);

                DB.insertOrThrow(TABLE_COMMENTS, null, cv);
                DB.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                Log.d("Error comments", "Error while trying to add comments to database");
            }
            finally
            {
                DB.endTransaction();
            }
        }
    }

    public static void addComments(ArrayList<Comment> listComments, SQLiteDatabase DB)
    {
        if(DB != null)
        {
            DB.beginTransaction();
            try
            {

                // One ContentValues is reused for every comment. Each pass overwrites all ten
                // keys, so no value carries over from the previous comment.
                ContentValues cv = new ContentValues();
                for (Comment comment : listComments)
                {
                    cv.put(KEY_COMMENTS_ID,                 comment.id);
                    cv.put(KEY_COMMENTS_CONTROLLER_TYPE,    comment.controller_type);
                    cv.put(KEY_COMMENTS_ID_ELEMENT,         comment.id_element);
                    cv.put(KEY_COMMENTS_EMAIL,              comment.email);
                    cv.put(KEY_COMMENTS_NICK,               comment.nick);
                    cv.put(KEY_COMMENTS_NAME,               comment.name);
                    cv.put(KEY_COMMENTS_TEXT,               comment.text);
                    cv.put(KEY_COMMENTS_RATING,             comment.rating);
                    cv.put(KEY_COMMENTS_VISIBLE,            comment.visible);
                    cv.put(KEY_COMMENTS_DATE,               comment.date);

                    try
                    {
                        // A duplicate id normally throws SQLException and lands in the catch
                        // below. The -1 check covers a failure reported by return value instead.
                        long id = DB.insertOrThrow(TABLE_COMMENTS, null, cv);
                        if(id == -1)
                        {
                            // Do an update instead
                            DB.update(TABLE_COMMENTS,
                                    cv,
                                    KEY_COMMENTS_ID + " = ? ", new String[]{comment.id});
                        }
                    }
                    catch (SQLException e)
                    {
                        // The update rewrites every column of the existing row, including visible.
                        // For example, a list with a new id "a" and a stored id "b" inserts "a"
                        // and updates "b", and both are committed together.
                        e.printStackTrace();
                        // Do an update instead
                        DB.update(TABLE_COMMENTS,
                                cv,
                                KEY_COMMENTS_ID + " = ? ", new String[]{comment.id});
                    }
                }
                // Any other exception, such as a null list or a null element, skips this line, so
                // the whole batch rolls back.
                DB.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                Log.d("Error addComments", "Error while trying to add a comments to database");
            }
            finally
            {
                DB.endTransaction();
            }
        }
    }

    public static void updateComment(Comment comment, SQLiteDatabase DB)
    {
        if(DB != null)
        {
            DB.beginTransaction();
            try
            {
                ContentValues cv = new ContentValues();
                cv.put(KEY_COMMENTS_ID,                 comment.id);
                cv.put(KEY_COMMENTS_CONTROLLER_TYPE,    comment.controller_type);
                cv.put(KEY_COMMENTS_ID_ELEMENT,         comment.id_element);
                cv.put(KEY_COMMENTS_EMAIL,              comment.email);
                cv.put(KEY_COMMENTS_NICK,               comment.nick);
                cv.put(KEY_COMMENTS_NAME,               comment.name);
                cv.put(KEY_COMMENTS_TEXT,               comment.text);
                cv.put(KEY_COMMENTS_RATING,             comment.rating);
                cv.put(KEY_COMMENTS_VISIBLE,            comment.visible);
                cv.put(KEY_COMMENTS_DATE,               comment.date);

                // Matches on the id only. An id not in the table changes nothing and inserts
                // nothing.
                DB.update(TABLE_COMMENTS, cv, KEY_COMMENTS_ID + " = ?", new String[]{comment.id});
                DB.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d("Error c", "Error while trying to add comments to database");
            }
            finally
            {
                DB.endTransaction();
            }
        }
    }

    public static void deleteComment(String idComment, SQLiteDatabase DB)
    {
        if(DB != null)
        {
            DB.beginTransaction();
            try
            {
                DB.delete(TABLE_COMMENTS, KEY_COMMENTS_ID + " = ? ",new String[]{idComment});
                DB.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d("Error id_comment", "Error while trying to delete id_comment to database");
            }
            finally
            {
                DB.endTransaction();
            }
        }
    }

    public static void deleteVariousComment(String idComments, SQLiteDatabase DB)
    {
        if(DB != null)
        {
            DB.beginTransaction();
            try
            {
                // The input is split on commas, ignoring whitespace around them. For example, "a,
                // b ,c" gives three ids, nCopies builds "?,?,?" and each id is bound to one
                // placeholder. A null input throws here and is only logged.
                String[] ids = idComments.trim().split("\\s*,\\s*");
                DB.delete(TABLE_COMMENTS, KEY_COMMENTS_ID + " IN (" + TextUtils.join(",", Collections.nCopies(ids.length, "?")) + ") ", ids);
                DB.setTransactionSuccessful();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.d("Error id_comment", "Error while trying to delete id_comment to database");
            }
            finally
            {
                DB.endTransaction();
            }
        }
    }

    /**
     * Returns whether any row has this id, whether or not it is visible. A null database gives
     * false.
     */
    public static boolean existeComment(String idComment, SQLiteDatabase DB)
    {
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_COMMENTS, KEY_COMMENTS_ID);

        if (DB != null)
        {
            // String.valueOf turns a null id into the text "null", which is then searched for as
            // an id.
            Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(idComment)});
            // The count is read before the cursor is closed, so closing it does not affect the
            // result.
            int count = cursor.getCount();
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            return count > 0;
        }
        else
            return false;
    }

    public static ArrayList<Comment> getComments(SQLiteDatabase DB)
    {
        ArrayList<Comment> listComments = new ArrayList<>();
        // Only rows whose visible flag is exactly 1 are returned; rows with 0 or any other value
        // are left out.
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = 1 ORDER BY %s DESC", TABLE_COMMENTS, KEY_COMMENTS_VISIBLE, KEY_COMMENTS_DATE);

        if (DB != null)
        {
            Cursor cursor = DB.rawQuery(selectQuery, null);
            try
            {
                // If no rows match, the loop is skipped and the returned list is empty.
                if (cursor.moveToFirst())
                {
                    do
                    {
                        String id              = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_ID));
                        String controller_type = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_CONTROLLER_TYPE));
                        String id_element      = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_ID_ELEMENT));
                        String email           = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_EMAIL));
                        String nick            = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_NICK));
                        String name            = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_NAME));
                        String text            = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_TEXT));
                        int rating             = cursor.getInt(cursor.getColumnIndex(KEY_COMMENTS_RATING));
                        int visible            = cursor.getInt(cursor.getColumnIndex(KEY_COMMENTS_VISIBLE));
                        String date            = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_DATE));

                        Comment comment = new Comment(id, controller_type, id_element, email, nick, name, text, rating, visible, date);
                        listComments.add(comment);
                    }
                    while (cursor.moveToNext());
                }
            }
            catch (Exception e)
            {
                // An error partway through returns the comments already read.
                Log.e("Error SQL_COMMENTS", "Error getComments");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        return listComments;
    }

    public static ArrayList<Comment> getCommentsByElement(String controller_type, String id_element, SQLiteDatabase DB)
    {
        ArrayList<Comment> listComments = new ArrayList<>();
        // Same visibility filter and order as getComments, narrowed to one controller type and
        // element id, both bound as arguments. A null argument becomes the text "null".
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = ? AND %s = ? ORDER BY %s DESC", TABLE_COMMENTS, KEY_COMMENTS_VISIBLE, KEY_COMMENTS_CONTROLLER_TYPE, KEY_COMMENTS_ID_ELEMENT, KEY_COMMENTS_DATE);

        if (DB != null)
        {
            Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(controller_type), String.valueOf(id_element)});
            try
            {
                if (cursor.moveToFirst())
                {
                    do
                    {
                        String id              = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_ID));
                        String controller_type_1 = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_CONTROLLER_TYPE));
                        String id_element_1 = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_ID_ELEMENT));
                        String email           = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_EMAIL));
                        String nick            = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_NICK));
                        String name            = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_NAME));
                        String text            = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_TEXT));
                        int rating             = cursor.getInt(cursor.getColumnIndex(KEY_COMMENTS_RATING));
                        int visible            = cursor.getInt(cursor.getColumnIndex(KEY_COMMENTS_VISIBLE));
                        String date            = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_DATE));

                        Comment comment = new Comment(id, controller_type_1, id_element_1, email, nick, name, text, rating, visible, date);
                        listComments.add(comment);
                    }
                    while (cursor.moveToNext());
                }
            }
            catch (Exception e)
            {
                Log.e("Error SQL_COMMENTS", "Error getComments");
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }
        return listComments;
    }

    public static int getNumCommentsByElement(String controller_type, String id_element, SQLiteDatabase DB)
    {
        ArrayList<Comment> listComments = new ArrayList<>();
        // Uses the same filter as getCommentsByElement, so the count equals the size of the list
        // that method would return. The ORDER BY does not change the count.
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = 1 AND %s = ? AND %s = ? ORDER BY %s DESC", TABLE_COMMENTS, KEY_COMMENTS_VISIBLE, KEY_COMMENTS_CONTROLLER_TYPE, KEY_COMMENTS_ID_ELEMENT, KEY_COMMENTS_DATE);

        int count = 0;
        if (DB != null)
        {
            Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(controller_type), String.valueOf(id_element)});
            // getCount makes SQLite run the whole query and count the matching rows.
            count = cursor.getCount();
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return count;
    }

    /**
     * Returns the row with this id, ignoring the visible flag. It returns null when the database
     * is null, no row matches, or reading fails. Because the id is the primary key, at most one
     * row can match.
     */
    public static Comment getCommentById(String idComment, SQLiteDatabase DB)
    {
        String selectQuery = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_COMMENTS, KEY_COMMENTS_ID);


        if (DB != null)
        {
            Cursor cursor = DB.rawQuery(selectQuery, new String[]{String.valueOf(idComment)});
            try
            {
                if (cursor.moveToFirst())
                {
                    String id              = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_ID));
                    String controller_type = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_CONTROLLER_TYPE));
                    String id_element      = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_ID_ELEMENT));
                    String email           = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_EMAIL));
                    String nick            = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_NICK));
                    String name            = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_NAME));
                    String text            = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_TEXT));
                    int rating             = cursor.getInt(cursor.getColumnIndex(KEY_COMMENTS_RATING));
                    int visible            = cursor.getInt(cursor.getColumnIndex(KEY_COMMENTS_VISIBLE));
                    String date            = cursor.getString(cursor.getColumnIndex(KEY_COMMENTS_DATE));

                    // Returning from inside the try still runs the finally block, so the cursor is
                    // closed.
                    return new Comment(id, controller_type, id_element, email, nick, name, text, rating, visible, date);
                }
            }
            catch (Exception e)
            {
                Log.e("Error SQL_COMMENTS", "Error getCommentById");
                e.printStackTrace();

            }
            finally
            {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
            }
        }

        return null;
    }
}
