package com.ixrovio.library.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper of the app's own databases (the global one and each user's). The schema only ever
 * grows, so an upgrade adds the missing tables and keeps the stored rows.
 */
public class LibrarySQLiteOpenHelper extends DaoMaster.OpenHelper {

    public LibrarySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
