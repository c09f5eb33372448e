/*
 * Manages two databases behind an eagerly created singleton. The constructor starts an AsyncTask
 * that copies a bundled raw SQLite file into the app's files directory. It then synchronously
 * opens an app-wide greenDAO database and creates any missing tables. getDaoSession works right
 * away. getDatabase returns null until the copy task reports "ok" and opens the copied file on the
 * task's completion callback. A cache flag marks a finished copy, so later starts skip the copy as
 * long as the file still exists.
 */
package com.ixrovio.library.greendao.helper;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.greendao.DaoMaster;
import com.ixrovio.library.greendao.DaoSession;
import com.ixrovio.library.greendao.LibrarySQLiteOpenHelper;
import com.ixrovio.library.utils.PackageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>使用GreenDao时获取DaoSession的总仓库。</p>
 * <p>以异步方式从raw资源拷贝数据库文件到应用files目录；</p>
 * <p>打开数据库：SQLiteDatabase.openOrCreateDatabase(getDefaultDBInstallDir() + File.separator + DB_NAME, null);</p>
 */
public class GlobalDBManager {

    /**
     * Name of the copied file inside the files directory, and also the name used to reopen it.
     */
    private static final String DB_NAME = "goe_global_cities.sqlite";

    /**
     * ACache key that is set to "true" only after a full copy has been written and closed.
     */
    private static final String CACHE_KEY_DB_INSTALLED = "db_installed";

    /**
     * Stays null until onPostExecute opens the copied file, and stays null for good if the copy
     * failed.
     */
    private SQLiteDatabase mDatabase = null;

    private static GlobalDBManager instance;

    private DaoSession daoSession;

    static {
        // Built in the static initializer, so the copy and the database opening run the first time
        // the class is used.
        instance = new GlobalDBManager();
    }

    private GlobalDBManager() {
        DataBaseSyncTask dataBaseSyncTask = new DataBaseSyncTask(
                getDefaultDBInstallDir(),
                DB_NAME);
        // doInBackground never reads the 0 argument.
        dataBaseSyncTask.execute(0);

        // The database name is the package name with dots turned into underscores plus ".db". For
        // example, "a.b.c" gives "a_b_c.db".
        LibrarySQLiteOpenHelper mHelper = new LibrarySQLiteOpenHelper(BaseApp.getInstance(),
                PackageUtils.getPackageName().replace(".", "_") + ".db",
                null);

        DaoMaster daoMaster = new DaoMaster(mHelper.getWritableDb());
        // With true, tables are created only if absent, so existing rows survive a restart.
        DaoMaster.createAllTables(daoMaster.getDatabase(),true);
        daoSession = daoMaster.newSession();
    }

    public static GlobalDBManager getInstance() {
        return instance;
    }


    private String getDefaultDBInstallDir() {
        return BaseApp.getInstance().getFilesDir().getAbsolutePath();
    }

    /**
     * 以异步方式将raw中的数据库文件拷贝到应用files目录下
     */
    public class DataBaseSyncTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Directory and file name chosen by the outer class, handed over so the background method
         * does not read outer state.
         */
        private String dbDir;
        private String dbName;

        public DataBaseSyncTask(String dbDir, String dbName) {
            this.dbDir = dbDir;
            this.dbName = dbName;

        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                // Any exception that escapes the copy becomes "-1", which onPostExecute treats as
                // failure.
                return flushDbToSDCard(dbDir, dbName);
            } catch (Exception e) {
                return "-1";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            // The whole condition holds only when the result is exactly "ok". Both "-1" and
            // "failed" leave mDatabase null.
            if (!"-1".equals(result) && !TextUtils.isEmpty(result) && "ok".equals(result)) {
                mDatabase = SQLiteDatabase.openOrCreateDatabase(getDefaultDBInstallDir() + File.separator + DB_NAME, null);
            }
        }

        /**
         * 将raw中的数据库文件拷贝到指定目录，已安装且文件存在时直接返回"ok"，失败返回"failed"
         */
        private synchronized String flushDbToSDCard(String dbDir, String dbName) {
            File dbFile = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            String status = "ok";

            try {
                dbFile = new File(dbDir, dbName);
                ACache aCache = ACache.get(BaseApp.getInstance());
                String installed = aCache.getAsString(CACHE_KEY_DB_INSTALLED);
                // Skips the copy only when both the flag and the file are present. A deleted file
                // with a stale flag triggers a fresh copy.
                if(null != installed && "true".equals(installed)
                        && dbFile.exists()){
                    return status;
                }
                inputStream = BaseApp.getInstance().getResources().openRawResource(R.raw.goe_global_cities);
                // Opening the stream truncates any partial file left by an earlier failed copy.
                outputStream = new FileOutputStream(dbFile);

                byte[] bytes = new byte[512];
                int count;
                // Copies in 512-byte chunks until read returns -1 at the end of the resource.
                while ((count = inputStream.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // The flag is written last, so a failure anywhere above leaves it unset and the
                // next start retries the copy.
                aCache.put(CACHE_KEY_DB_INSTALLED, "true");
            } catch (Exception e) {
                e.printStackTrace();
                // The caught exception turns the result into "failed", so the database is not
                // opened.
                status = "failed";
            } finally {
                // Closes whatever streams were opened, which covers the failure paths that skip
                // the closes in the try block.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            return status;
        }
    }

    public DaoSession getDaoSession(){
        return daoSession;
    }

    /**
     * Callers must expect null while the copy is still running or after it has failed.
     */
    public SQLiteDatabase getDatabase(){
        return mDatabase;
    }

}
