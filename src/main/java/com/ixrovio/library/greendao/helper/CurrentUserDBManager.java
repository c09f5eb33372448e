/*
 * Opens a greenDAO database private to the signed-in profile and hands out its DaoSession through
 * a lazily created, double-checked singleton. The constructor reads the current profile from
 * BaseApp; when there is none, it returns early and every field stays null, so getDaoSession
 * returns null. clearLastUser clears the session's cache and closes the database and helper.
 * destroyInstance drops the singleton, so the next getInstance builds a manager for whoever is
 * signed in at that moment.
 */
package com.ixrovio.library.greendao.helper;

import android.database.sqlite.SQLiteDatabase;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.greendao.DaoMaster;
import com.ixrovio.library.greendao.DaoSession;
import com.ixrovio.library.greendao.LibrarySQLiteOpenHelper;
import com.ixrovio.library.model.ProfileBean;

public class CurrentUserDBManager {

    private LibrarySQLiteOpenHelper mHelper;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private SQLiteDatabase db;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built manager to other
     * threads.
     */
    private static volatile CurrentUserDBManager mInstance;

    public static CurrentUserDBManager getInstance() {
        if (mInstance == null) {
            synchronized (CurrentUserDBManager.class) {
                if (mInstance == null) {
                    mInstance = new CurrentUserDBManager();
                }
            }
        }
        return mInstance;
    }

    private CurrentUserDBManager() {
        ProfileBean myProfileBean = BaseApp.getInstance().getMyProfile();
        if (myProfileBean == null)
            return;

        // The database file is named after the profile id as decimal text, so id 42 opens a
        // database called "42" and each user keeps separate data.
        mHelper = new LibrarySQLiteOpenHelper(BaseApp.getInstance(), myProfileBean.getId() + "", null);
        db = mHelper.getWritableDatabase();
        // 注意：该数据库连接属于DaoMaster，所以多个 Session 指的是相同的数据库连接。
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
        // Passing true creates tables only when they are missing, so reopening a user's existing
        // database keeps its rows.
        DaoMaster.createAllTables(mDaoMaster.getDatabase(), true);
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public static void destroyInstance() {
        mInstance = null;
    }

    public void clearLastUser() {
        mDaoSession.clear();
        mDaoSession = null;
        db.close();
        db = null;
        mDaoMaster = null;
        mHelper.close();
        mHelper = null;
    }

}
