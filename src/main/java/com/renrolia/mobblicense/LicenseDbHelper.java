package com.renrolia.mobblicense;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SQLite store of the license usages that wait to be reported.
 */
public class LicenseDbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mobblicense.db";

    private static final int DATABASE_VERSION = 1;

    public LicenseDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS license_usage (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "license_id TEXT, usage_date TEXT, product_version TEXT, deviceInfo TEXT, success TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS license_usage");
        onCreate(db);
    }

    /**
     * Inserts a row.
     *
     * @return the id of the new row, or -1 on error
     */
    public long writeValues(ContentValues values, String table) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            return db.insert(table, null, values);
        }
    }

    /**
     * Queries rows, each as a JSON object of the columns asked for.
     */
    public JSONArray queryUsages(String table, String[] columns, String selection, String[] selectionArgs,
                                 String groupBy, String having, String orderBy) {
        JSONArray rows = new JSONArray();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.put(row);
            }
        } catch (JSONException e) {
            return null;
        }
        return rows;
    }

    /**
     * Deletes the rows that match the where clause.
     *
     * @return the number of rows deleted
     */
    public int deleteValue(String table, String whereClause, String[] whereArgs) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            return db.delete(table, whereClause, whereArgs);
        }
    }
}
