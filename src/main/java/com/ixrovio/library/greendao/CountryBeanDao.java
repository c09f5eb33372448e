/*
 * Maps CountryBean objects to the COUNTRY table for greenDAO, keyed by the text column CODE rather
 * than by a row id. createTable, both bindValues overloads and readEntity share the column order
 * code, name, isHot, latitude, longitude, which the Properties ordinals mirror. Because the key is
 * a string, the row id SQLite assigns on insert plays no part in identity.
 */
package com.ixrovio.library.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrovio.library.model.CountryBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "COUNTRY" of the shipped region database (res/raw/goe_global_cities).
 */
public class CountryBeanDao extends AbstractDao<CountryBean, String> {

    public static final String TABLENAME = "COUNTRY";

    /**
     * Properties of entity CountryBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Code = new Property(0, String.class, "code", true, "CODE");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property IsHot = new Property(2, int.class, "isHot", false, "IS_HOT");
        public final static Property Latitude = new Property(3, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, double.class, "longitude", false, "LONGITUDE");
    }


    public CountryBeanDao(DaoConfig config) {
        super(config);
    }

    public CountryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CODE is TEXT PRIMARY KEY NOT NULL, so an entity without a code cannot be inserted, and a
        // repeated code conflicts with the existing row.
        db.execSQL("CREATE TABLE " + constraint + "\"COUNTRY\" (" +
                "\"CODE\" TEXT PRIMARY KEY NOT NULL ," + // 0: code
                "\"NAME\" TEXT," + // 1: name
                "\"IS_HOT\" INTEGER NOT NULL ," + // 2: isHot
                "\"LATITUDE\" REAL NOT NULL ," + // 3: latitude
                "\"LONGITUDE\" REAL NOT NULL );"); // 4: longitude
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CountryBean entity) {
        // Clearing first leaves a null code or name unbound, that is NULL, instead of carrying
        // over the previous entity's value.
        stmt.clearBindings();

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(1, code);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // isHot, latitude and longitude are primitives and are always bound.
        stmt.bindLong(3, entity.getIsHot());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CountryBean entity) {
        // Same binding for the plain SQLiteStatement path; keep it in step with the column order.
        stmt.clearBindings();

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(1, code);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getIsHot());
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // A NULL code reads as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public CountryBean readEntity(Cursor cursor, int offset) {
        CountryBean entity = new CountryBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CountryBean entity, int offset) {
        // Reads the columns in the order createTable defines, shifted by the offset where this
        // entity's columns start in the row.
        entity.setCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // getInt on a NOT NULL INTEGER column needs no null check.
        entity.setIsHot(cursor.getInt(offset + 2));
        entity.setLatitude(cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.getDouble(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(CountryBean entity, long rowId) {
        // The row id is ignored: the key is the code the entity already holds.
        return entity.getCode();
    }

    @Override
    public String getKey(CountryBean entity) {
        if (entity != null) {
            // A null entity gives null; otherwise the code is returned, and it may itself be null.
            return entity.getCode();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CountryBean entity) {
        // An entity counts as keyed once its code is set.
        return entity.getCode() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
