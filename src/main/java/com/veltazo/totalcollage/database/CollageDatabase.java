/*
 * Keeps one collage and its sets in a single SQLite table, with each object stored as a blob of
 * Java serialization bytes. A caller must open the database with openWritable or openReadable
 * before calling clearItems, loadItems or saveItems, because those methods use the handle those
 * calls set, and should call close afterwards. saveItems inserts the collage first and then each
 * set, one row per object. loadItems reads that layout back, decoding the first row the query
 * returns as the collage and every later row as a set. The inner helper creates the table, and on
 * a version change it drops and recreates it.
 */
package com.veltazo.totalcollage.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class CollageDatabase {

    /**
     * Null until openWritable or openReadable runs; the constructor only builds the helper and
     * does not open anything.
     */
    private SQLiteDatabase database;
    private DataBaseHelper dbHelper;
    /**
     * Index 1 of this projection is the blob column, which is why loadItems reads getBlob(1).
     */
    private String[] columns = {"_id", "collageset"};
    private Context context;
    public static String logTag = "DataBase";


    public CollageDatabase(Context ctx) {
        context = ctx;
        dbHelper = new DataBaseHelper(context);
    }

    public void openWritable() {
        database = dbHelper.getWritableDatabase();
    }

    public void openReadable() {
        database = dbHelper.getReadableDatabase();
    }

    public void clearItems(){
        database.execSQL("DELETE FROM items");
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns nothing; it fills the caller's list and copies into the caller's collage in place.
     * Counter i tells the first row from the rest. If the first row fails to decode, the loop
     * stops with collage and sets untouched. If a later row fails, sets is emptied. For example,
     * rows collage, set, broken end with the collage filled and an empty list. An empty table
     * skips the loop, leaving both as they were.
     */
    public void loadItems(ArrayList<DBSet> sets, DBCollage collage) {
        Cursor cursor = database.query("items", columns, null, null, null, null, null);
        int i = 0;
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()){


                // a row that can't be read: no collage comes back
                if(i > 0){
                    DBSet set = deserializeSet(cursor.getBlob(1));
                    if(set == null){
                        // Clearing drops the sets added before the broken row, so the caller never
                        // gets a partial list.
                        sets.clear();
                        break;
                    }
                    sets.add(set);
                }else{
                    DBCollage c = deserializeCollage(cursor.getBlob(1));
                    if(c == null){
                        break;
                    }
                    collage.copyFrom(c);
                }

                i++;


        }
        // Reached after a break as well, since break only leaves the loop.
        cursor.close();
    }

    /**
     * The collage goes in before the sets because loadItems treats the first row as the collage.
     * Each insertItem commits on its own, so rows written before a failing item stay in the table.
     */
    public void saveItems(DBCollage collage , ArrayList<Serializable> sets){

        insertItem(collage);

        for(int i=0;i<sets.size();i++) {
            insertItem(sets.get(i));
        }
    }


    /**
     * Returns the new row id, or -1 if any step throws or endTransaction fails. The transaction is
     * marked successful only when insert gives a non-negative id. Because SQLiteDatabase.insert
     * returns -1 on error, endTransaction then rolls that row back.
     */
    private long insertItem(Serializable item) {
        long id = -1;

        try {
            database.beginTransaction();
            ContentValues cv = new ContentValues();
            byte[] data = serialize(item);
            cv.put("collageset", data);
            id = database.insert("items", null, cv);
            if(id >= 0){
                database.setTransactionSuccessful();
            }
        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage(), ex);
            id = -1;
        } finally {
            try
            {
                // Placed in finally so the transaction is ended on every path. If ending it
                // throws, -1 replaces whatever id was obtained.
                database.endTransaction();
            }
            catch (Exception x) {
                return -1;
            }
        }

        return id;
    }


    class DataBaseHelper extends SQLiteOpenHelper {
        static final String DATABASE_NAME = "items.db";
        static final int DATABASE_VERSION = 1;
        static final String DATABASE_CREATE = "create table items" +
                "(_id integer primary key autoincrement, " +
                "collageset blob);";

        public DataBaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(DataBaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to "
                            + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS items");
            // Recreates the empty table after the drop, so an upgraded database opens with no
            // saved collage.
            onCreate(db);
        }
    }

    /**
     * Returns the Java serialization bytes of value, or null when writing throws an IOException.
     */
    public static byte[] serialize(Serializable value) {
        byte[] data = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
        } catch (IOException ex) {
            Log.e(logTag, ex.getMessage(), ex);
            return data;
        }

        finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
            }
        }

        // the stream is closed first so that all buffered bytes are in the array
        data = bos.toByteArray();
        Log.d(logTag, "Object " + value.getClass().getSimpleName() + "written to byte[]: " + data.length);

        return data;
    }

    /**
     * Returns null when the bytes cannot be read or hold something other than a DBCollage, since
     * the cast failure is caught too; loadItems treats that null as an unreadable row.
     */
    public static DBCollage deserializeCollage(byte[] data) {
        DBCollage result = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bis);
            result = (DBCollage) ois.readObject();
        }
        // Ignore
        catch (Exception ex) {}

        finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
            }
        }
        return result;
    }

    /**
     * Same contract as deserializeCollage, but for DBSet.
     */
    public static DBSet deserializeSet(byte[] data) {
        DBSet result = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(bis);
            result = (DBSet) ois.readObject();
        }
        // Ignore
        catch (Exception ex) {}

        finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
            }
        }
        return result;
    }



}
