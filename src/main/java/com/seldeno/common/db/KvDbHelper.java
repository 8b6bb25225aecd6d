/*
 * Stores string keys mapped to byte arrays in one SQLite table named simpleKV, inside a database
 * file named by the caller. The table is created in onCreate the first time the database opens.
 * Reads go through getReadableDatabase and writes through getWritableDatabase, which open the
 * database on first use. put replaces any row with the same key, getAll copies every row into a
 * map, getCount returns the row count and clear deletes every row.
 */
package com.seldeno.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

public class KvDbHelper extends SQLiteOpenHelper {

    private final String tableName;

    KvDbHelper(Context context, String name) {
        // Schema version 1 is fixed, so the empty onUpgrade is not called until that number
        // changes.
        super(context.getApplicationContext(), name, null, 1);
        tableName ="simpleKV";
    }

    public int getCount(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(1) from " + tableName, null);
        try{
            if(cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        }finally {
            cursor.close();
        }
        // Reached only when the count query returns no row.
        return 0;
    }

    /**
     * Fills the given map, or a new HashMap when map is null, and returns it; a key already in the
     * map is overwritten by the stored value.
     */
    public Map<String,byte[]> getAll(Map<String,byte[]> map){
        if(map == null) map = new HashMap<String, byte[]>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery("select key_name,value_name from " + tableName,null);
        try{
            while(cursor.moveToNext()){
                final String key = cursor.getString(0);
                final byte[] data = cursor.getBlob(1);
                map.put(key, data);
            }
        }finally {
            cursor.close();
        }
        return map;
    }

    public void put(String key, byte[] data){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("key_name", key);
        values.put("value_name", data);

        // CONFLICT_REPLACE removes the row holding the same key_name and inserts this one, so a
        // repeated key keeps only the latest data.
        db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clear(){
        SQLiteDatabase db = getWritableDatabase();
        db.delete(tableName, null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key_name being the primary key is what lets put replace rows instead of adding
        // duplicates.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName +
                "(key_name text primary key, value_name blob)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }



}
