/*
 * Session for the cache schema: it takes StockDao's configuration, sets its identity scope and
 * registers the resulting StockDao for Stock, so generic session calls given a Stock or
 * Stock.class reach that DAO.
 */
package com.ft.lhb.app.common.db.bean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * @see org.greenrobot.greendao.AbstractDaoSession
  */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig stockDaoConfig;

    private final StockDao stockDao;


    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        stockDaoConfig = daoConfigMap.get(StockDao.class).clone();
        // The scope type passed in from DaoMaster.newSession decides how loaded Stock objects are
        // cached by key.
        stockDaoConfig.initIdentityScope(type);

        stockDao = new StockDao(stockDaoConfig, this);

        registerDao(Stock.class, stockDao);
    }
}
