/*
 * Schema root for the cache database at version 20 with one entity table, STOCK. It registers
 * StockDao, creates sessions over its database, and provides open helpers: OpenHelper creates the
 * tables, and DevOpenHelper drops and recreates them on upgrade.
 */
package com.ft.lhb.app.common.db.bean;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 20): knows all DAOs.
*/ 
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 20;

    /** 创建DAO实例 */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(StockDao.class);
    }

    /**
     * ifNotExists adds IF NOT EXISTS to the statement; with false, creating over an existing STOCK
     * table fails.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        StockDao.createTable(db, ifNotExists);
    }
    
    /** 
     * 删除所有表
     */ 
    public static void dropAllTables(Database db, boolean ifExists) {
        StockDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** 升级时删除并重建所有表的帮助类 */
    public static class DevOpenHelper extends OpenHelper {
        protected DevOpenHelper() {
            super(null, null);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Any version change discards every cached row, since the tables are dropped and then
            // rebuilt empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoSession newSession() {
        // Each call builds a new session using a session-scoped identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }


    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
