/*
 * greenDAO data access object that maps Stock to the STOCK table with a text primary key ID. It
 * supplies the table's create and drop SQL, binds a Stock's fields to statement parameters 1 to 4
 * for writes, and reads rows back by column offset into new or existing Stock objects. The key is
 * always the id string, never the SQLite row id.
 */
package com.ft.lhb.app.common.db.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "STOCK".
*/
public class StockDao extends AbstractDao<Stock, String> {

    public static final String TABLENAME = "STOCK";

    /**
     * Properties of entity Stock.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 follow the column order in createTable, and readEntity and bindValues
         * rely on that same order.
         */
        public final static Property id = new Property(0, String.class, "id", true, "ID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        public final static Property sName = new Property(2, String.class, "sName", false, "S_NAME");
        public final static Property ignore = new Property(3, boolean.class, "ignore", false, "IGNORE");
    }


    public StockDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL and IGNORE is INTEGER NOT NULL, so a Stock with a null
        // id cannot be inserted, while NAME and S_NAME may hold null.
        db.execSQL("CREATE TABLE " + constraint + "\"STOCK\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"S_NAME\" TEXT," + // 2: sName
                "\"IGNORE\" INTEGER NOT NULL );"); // 3: ignore

    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STOCK\"";
        db.execSQL(sql);
    }

    protected final void bindValues(DatabaseStatement stmt, Stock entity) {
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String sName = entity.getSName();
        if (sName != null) {
            stmt.bindString(3, sName);
        }
        // IGNORE is always bound, as 1 for true and 0 for false.
        stmt.bindLong(4, entity.getIgnore() ? 1L : 0L);
    }

    protected final void bindValues(SQLiteStatement stmt, Stock entity) {
        stmt.clearBindings();
 
        // After clearBindings, a field left unbound is written as NULL; parameters are 1-based, so
        // parameter 1 is the column at cursor offset 0, ID.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String sName = entity.getSName();
        if (sName != null) {
            stmt.bindString(3, sName);
        }
        stmt.bindLong(4, entity.getIgnore() ? 1L: 0L);
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * The row id from the insert is ignored because the key is the id string already held by the
     * entity.
     */
    @Override
    protected final String updateKeyAfterInsert(Stock entity, long rowId) {
        return entity.getId();
    }

    @Override
    public String getKey(Stock entity) {
        return entity != null ? entity.getId() : null;
    }

    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so rows whose columns follow
        // other columns can be read too; with offset 4, ID is read from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    public Stock readEntity(Cursor cursor, int offset) {
        Stock entity = new Stock( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sName
            cursor.getShort(offset + 3) != 0 // ignore
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Stock entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Any non-zero IGNORE value reads back as true.
        entity.setIgnore(cursor.getShort(offset + 3) != 0);
     }
    
    @Override
    public boolean hasKey(Stock entity) {
        // Only a null id counts as having no key.
        return entity.getId() != null;
    }

}
