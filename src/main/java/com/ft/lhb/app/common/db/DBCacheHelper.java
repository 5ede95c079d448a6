/*
 * Lazily created singleton around a greenDAO session on the cache database, offering typed
 * queries, inserts, updates and deletes by entity class. close shuts the open helper and clears
 * the instance, so the next getInstance opens the database again with a new session.
 */
package com.ft.lhb.app.common.db;

import com.ft.lhb.MyApplication;
import com.ft.lhb.app.common.db.bean.DaoMaster;
import com.ft.lhb.app.common.db.bean.DaoSession;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 缓存数据库的封装
 */
public class DBCacheHelper {

    private DBCacheHelper() {
        // Field initializers run before this constructor body, so openHelper already exists here
        // even though it is declared below.
        Database db = openHelper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();
    }

    private static DBCacheHelper instance;

    public static DBCacheHelper getInstance() {
        if (instance == null) {
            instance = new DBCacheHelper();
        }
        return instance;
    }

    private DaoMaster.OpenHelper openHelper
            = new DaoMaster.OpenHelper(MyApplication.getInstance(), "LHDS_CACHE") {
    };

    private DaoSession daoSession;

    /**
     * 根据缓存类型获取数据
     *
     * @param key         缓存类型
     * @param condition   查询条件
     * @return 第一条符合条件的数据，没有则为null
     */
    public <T> T queryFirst(Class<T> key, WhereCondition condition) {
        List<T> list = daoSession.queryBuilder(key).where(condition).list();
        T first;
        if (list != null && list.size() > 0) {
            first = list.get(0);
        } else {
            first = null;
        }
        return first;
    }


    public <T> long insert(T t) {
        return daoSession.insertOrReplace(t);
    }

    /**
     * The where clause and the strings pass through unchanged; the strings fill the ? placeholders
     * in order.
     */
    public <T> List<T> queryRaw(Class<T> cls, String where, String[] strings) {
        return daoSession.queryRaw(cls, where, strings);
    }

    /**
     * 判断有无数据
     *
     * @param key 缓存类型
     * @return 是否有记录
     */
    public boolean hasData(Class<?> key) {
        List list = daoSession.loadAll(key);
        // A null list counts the same as an empty one.
        return list != null && list.size() != 0;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void deleteAll(Class<?> key) {
        daoSession.deleteAll(key);
    }

    public <T> void update(T t) {
        daoSession.update(t);
    }

    public void close() {
        try {
            openHelper.close();
        } catch (Exception e) {
        }
        // Cleared even when closing threw, so the next getInstance always builds a new helper and
        // session.
        instance = null;
    }
}
