/*
 * Opens the local SQLite database car.db at version 1 through one shared helper, and creates
 * CarDB's table when the file is first made.
 */
package com.zendatix.cpic.application;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database, holding CarDB's table (CarDB.CREATE_TBL).
 */
public class SQLDBHlper extends SQLiteOpenHelper {

    private static final String DB_NAME = "car.db";
    private static final int DB_VERSION = 1;
    private static SQLDBHlper sInstance;

    private SQLDBHlper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The method is synchronized, so threads share one instance, and it keeps the application
     * context rather than the caller's.
     */
    public static synchronized SQLDBHlper getSQLDBHlper(Context context) {
        if (sInstance == null) {
            sInstance = new SQLDBHlper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when car.db does not exist yet; onUpgrade changes nothing, so raising
        // DB_VERSION alone leaves the existing table as it is.
        db.execSQL(CarDB.CREATE_TBL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
