/*
 * Maps StateBean objects to rows of the STATE table and back for greenDAO. createTable defines
 * five columns keyed by the text CODE, and Properties gives their ordinals in that same order.
 * Both bind methods and readEntity follow that order: ordinal i is bind index i + 1 and cursor
 * column offset + i. The key is the state's own code rather than a SQLite row id, so an insert
 * leaves it as it was, and an entity without a code has no key.
 */
package com.ixrovio.library.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrovio.library.model.StateBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "STATE" of the shipped region database (res/raw/goe_global_cities).
 */
public class StateBeanDao extends AbstractDao<StateBean, String> {

    public static final String TABLENAME = "STATE";

    /**
     * Properties of entity StateBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal and must match the column order in createTable,
         * bindValues and readEntity. The true marks Code as the primary key.
         */
        public final static Property Code = new Property(0, String.class, "code", true, "CODE");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Country = new Property(2, String.class, "country", false, "COUNTRY");
        public final static Property Latitude = new Property(3, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(4, double.class, "longitude", false, "LONGITUDE");
    }


    public StateBeanDao(DaoConfig config) {
        super(config);
    }

    public StateBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // LATITUDE and LONGITUDE are NOT NULL because the entity holds them as primitive doubles,
        // which are always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"STATE\" (" +
                "\"CODE\" TEXT PRIMARY KEY NOT NULL ," + // 0: code
                "\"NAME\" TEXT," + // 1: name
                "\"COUNTRY\" TEXT," + // 2: country
                "\"LATITUDE\" REAL NOT NULL ," + // 3: latitude
                "\"LONGITUDE\" REAL NOT NULL );"); // 4: longitude
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StateBean entity) {
        // Statements are reused from one entity to the next. Clearing resets every parameter to
        // NULL, so a null string skipped below cannot keep the previous entity's value.
        stmt.clearBindings();

        String code = entity.getCode();
        if (code != null) {
            // A null code leaves parameter 1 NULL, which the NOT NULL primary key rejects on
            // insert.
            stmt.bindString(1, code);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, country);
        }
        // Primitives have no null case; an unset coordinate is stored as 0.0.
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StateBean entity) {
        stmt.clearBindings();

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(1, code);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, country);
        }
        stmt.bindDouble(4, entity.getLatitude());
        stmt.bindDouble(5, entity.getLongitude());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin. For example, with offset
        // 5 the code is read from column 5 and the longitude from column 9.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public StateBean readEntity(Cursor cursor, int offset) {
        StateBean entity = new StateBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StateBean entity, int offset) {
        entity.setCode(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountry(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // No isNull check is needed because the schema forbids NULL in both coordinate columns.
        entity.setLatitude(cursor.getDouble(offset + 3));
        entity.setLongitude(cursor.getDouble(offset + 4));
    }

    @Override
    protected final String updateKeyAfterInsert(StateBean entity, long rowId) {
        return entity.getCode();
    }

    @Override
    public String getKey(StateBean entity) {
        if (entity != null) {
            return entity.getCode();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StateBean entity) {
        // Unlike getKey, this dereferences entity, so callers must not pass null.
        return entity.getCode() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
