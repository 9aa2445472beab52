/*
 * Stores geofences in one SQLite table through a private SQLiteOpenHelper, keeping the name,
 * centre coordinates and radius as text columns. open must run before any other method, because it
 * creates the helper and the writable database that they all use; close releases them. Reading
 * parses the text back into GeofenceInstance objects, and deleting rebuilds the table from a full
 * read.
 */
package com.solverex.findme.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.solverex.findme.model.GeofenceInstance;

import java.util.ArrayList;

public class FindMeDatabase {

    private static final String DATABASE_NAME    = "FIND_ME_DATABASE";
    private static final String TABLE_NAME       = "GEOFENCE_TABLE";
    private static final int DATABASE_VERSION     = 1;

    public static final String KEY_ROWID        = "_id";
    public static final String GEOFENCE_NAME  = "geofence_name";
    public static final String LATITUDE     = "latutude";
    public static final String LONGTITUDE     = "longtitude";
    /**
     * Column names are stored exactly as spelled here and must match those in existing databases,
     * since onCreate only runs for a new one.
     */
    public static final String RADIUS= "start_lang";

    private DbHelper dbHelper;
    private final Context context;
    private SQLiteDatabase database;


    public FindMeDatabase(Context c)
    {
        context = c;
    }

    public FindMeDatabase open() {
        dbHelper = new DbHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close()
    {
        dbHelper.close();
    }

    public void insertRecord(GeofenceInstance instance) {
        ContentValues values = new ContentValues();
        values.put(GEOFENCE_NAME, instance.getName());
        values.put(LATITUDE, instance.getOrigin().latitude);
        values.put(LONGTITUDE, instance.getOrigin().longitude);
        values.put(RADIUS,instance.getRadius());
        // The numbers go into TEXT columns, so SQLite keeps their text form, which getAllGeofences
        // parses back.
        database.insert(TABLE_NAME, null, values);
    }

    public ArrayList<GeofenceInstance> getAllGeofences() {
        ArrayList<GeofenceInstance> instances = new ArrayList<>();
        String[] columns = new String[]{KEY_ROWID, GEOFENCE_NAME, LATITUDE, LONGTITUDE, RADIUS};
        Cursor cursor = database.query(TABLE_NAME, columns, null, null, null, null, null);

        int geofenceName = cursor.getColumnIndex(GEOFENCE_NAME);
        int latitude = cursor.getColumnIndex(LATITUDE);
        int longtitude = cursor.getColumnIndex(LONGTITUDE);
        int radius = cursor.getColumnIndex(RADIUS);

        // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false)
        {
            String name = cursor.getString(geofenceName);
            String lat = cursor.getString(latitude);
            String lon = cursor.getString(longtitude);
            String rad = cursor.getString(radius);
            double gLat = Double.parseDouble(lat);
            double gLon = Double.parseDouble(lon);
            // A stored value that does not parse throws NumberFormatException and stops the whole
            // read.
            Float rad1 = Float.parseFloat(rad);
            instances.add(new GeofenceInstance(new LatLng(gLat,gLon),rad1,name));
            cursor.moveToNext();
        }
        cursor.close();
        return instances;
    }

    public void deleteAllGeofences() {
        database.execSQL("DELETE FROM GEOFENCE_TABLE");
    }

    /**
     * Every row whose origin equals the given one by latitude and longitude is dropped, whatever
     * its name or radius. For rows at (1,2), (3,4) and (1,2), deleting origin (1,2) leaves only
     * (3,4). The surviving rows are reinserted, so they get new _id values. The result is true
     * whenever no exception is thrown.
     */
    public boolean delete(GeofenceInstance geofenceInstance) {
        Log.e("dele","Before");
        ArrayList<GeofenceInstance> instances = getAllGeofences();
        deleteAllGeofences();
        for(GeofenceInstance val:instances)
        {
            if(!val.getOrigin().equals(geofenceInstance.getOrigin()))
                insertRecord(val);
        }
        return true;
    }


    private class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (" +
                    KEY_ROWID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    GEOFENCE_NAME + " TEXT NOT NULL, " +
                    LATITUDE+ " TEXT NOT NULL, " +
                    LONGTITUDE+ " TEXT NOT NULL, "+
                    RADIUS +" TEXT NOT NULL);"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Raising DATABASE_VERSION drops the table, so all stored geofences are lost on
            // upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
