/*
 * Maps CityBean objects to the CITY table for greenDAO: createTable defines the columns,
 * bindValues writes an entity into an insert or update statement, and readEntity fills one from a
 * cursor row. All three rely on the same column order (id, name, country, region, latitude,
 * longitude), so a change to one must be made in all of them, including the Properties ordinals.
 * The key is the primitive long _id, which SQLite uses as the rowid.
 */
package com.ixrovio.library.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrovio.library.model.CityBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CITY" of the shipped region database (res/raw/goe_global_cities).
 */
public class CityBeanDao extends AbstractDao<CityBean, Long> {

    public static final String TABLENAME = "CITY";

    /**
     * Properties of entity CityBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position that readEntity adds to the cursor offset.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Country = new Property(2, String.class, "country", false, "COUNTRY");
        public final static Property Region = new Property(3, String.class, "region", false, "REGION");
        public final static Property Latitude = new Property(4, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(5, double.class, "longitude", false, "LONGITUDE");
    }


    public CityBeanDao(DaoConfig config) {
        super(config);
    }

    public CityBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, creating the table a second time fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"COUNTRY\" TEXT," + // 2: country
                "\"REGION\" TEXT," + // 3: region
                "\"LATITUDE\" REAL NOT NULL ," + // 4: latitude
                "\"LONGITUDE\" REAL NOT NULL );"); // 5: longitude
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CityBean entity) {
        // Statements are reused, so stale bindings are cleared; an unbound parameter then stays
        // NULL, which is how a null name, country or region is stored.
        stmt.clearBindings();
        // Statement parameters are 1-based: column position n binds at n+1.
        stmt.bindLong(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, country);
        }

        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(4, region);
        }
        stmt.bindDouble(5, entity.getLatitude());
        stmt.bindDouble(6, entity.getLongitude());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CityBean entity) {
        // Same binding for the plain SQLiteStatement path; keep both overloads in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, country);
        }

        String region = entity.getRegion();
        if (region != null) {
            stmt.bindString(4, region);
        }
        stmt.bindDouble(5, entity.getLatitude());
        stmt.bindDouble(6, entity.getLongitude());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public CityBean readEntity(Cursor cursor, int offset) {
        CityBean entity = new CityBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CityBean entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        // isNull keeps SQL NULL as null rather than whatever getString would return.
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountry(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRegion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Latitude and longitude are NOT NULL, so they are read without a null check.
        entity.setLatitude(cursor.getDouble(offset + 4));
        entity.setLongitude(cursor.getDouble(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(CityBean entity, long rowId) {
        // _id is an alias for the rowid, so the returned rowId is the key itself.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CityBean entity) {
        // A non-null entity always yields a boxed id; only a null entity gives null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CityBean entity) {
        // A primitive long id can never be absent, so it cannot tell whether an entity is stored;
        // this method throws instead of answering.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update rows in place by key.
        return true;
    }

}
