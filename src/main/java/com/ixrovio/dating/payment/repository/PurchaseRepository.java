package com.ixrovio.dating.payment.repository;

import android.database.Cursor;

import com.ixrovio.dating.payment.model.PurchaseDbBean;
import com.ixrovio.library.greendao.helper.CurrentUserDBManager;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the purchases waiting for the server's confirmation, kept in the current
 * user's database (table PURCHASE_DB_BEAN). Every call needs a signed-in profile.
 */
public class PurchaseRepository {

    private static final String TABLE = "PURCHASE_DB_BEAN";
    private static final String COLUMNS = "_id, M_ORDER_ID, M_ORIGINAL_JSON, CONFIRMED";

    /**
     * Returns null when no row has this order id.
     */
    public static PurchaseDbBean getByOrderId(String orderId) {
        List<PurchaseDbBean> beans = query("SELECT " + COLUMNS + " FROM " + TABLE + " WHERE M_ORDER_ID = ?",
                new String[]{orderId});
        return beans.isEmpty() ? null : beans.get(0);
    }

    /**
     * Inserts a bean without id as a new row, replaces the row of a bean with id; returns the row id.
     */
    public static long insertOrUpdate(PurchaseDbBean bean) {
        DatabaseStatement statement = getDatabase().compileStatement(
                "INSERT OR REPLACE INTO " + TABLE + " (" + COLUMNS + ") VALUES (?, ?, ?, ?)");
        try {
            if (bean.getId() != null) {
                statement.bindLong(1, bean.getId());
            } else {
                statement.bindNull(1);
            }
            bindString(statement, 2, bean.getMOrderId());
            bindString(statement, 3, bean.getmOriginalJson());
            statement.bindLong(4, bean.getConfirmed() ? 1 : 0);
            long id = statement.executeInsert();
            bean.setId(id);
            return id;
        } finally {
            statement.close();
        }
    }

    public static void deleteById(long id) {
        getDatabase().execSQL("DELETE FROM " + TABLE + " WHERE _id = ?", new Object[]{id});
    }

    public static List<PurchaseDbBean> getAll() {
        return query("SELECT " + COLUMNS + " FROM " + TABLE + " ORDER BY _id", null);
    }

    private static void bindString(DatabaseStatement statement, int index, String value) {
        if (value != null) {
            statement.bindString(index, value);
        } else {
            statement.bindNull(index);
        }
    }

    private static List<PurchaseDbBean> query(String sql, String[] args) {
        List<PurchaseDbBean> beans = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                PurchaseDbBean bean = new PurchaseDbBean();
                bean.setId(cursor.getLong(0));
                bean.setMOrderId(cursor.getString(1));
                bean.setMOriginalJson(cursor.getString(2));
                bean.setConfirmed(cursor.getInt(3) != 0);
                beans.add(bean);
            }
        } finally {
            cursor.close();
        }
        return beans;
    }

    private static Database getDatabase() {
        Database db = CurrentUserDBManager.getInstance().getDaoSession().getDatabase();
        // the table lives beside the library's tables in the same user file
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "M_ORDER_ID TEXT, M_ORIGINAL_JSON TEXT, CONFIRMED INTEGER NOT NULL)");
        return db;
    }
}
