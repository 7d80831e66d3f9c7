/*
 * Gives each session its own DataCacheDao, built from a copy of the master's DataCacheDao config
 * with the identity scope type chosen in DaoMaster.newSession.
 */
package com.dorridex.marklib.cache.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    // *********************************************
    // DataCache
    // *********************************************
    private DaoConfig dataCacheDaoConfig = null;
    private DataCacheDao dataCacheDao = null;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        
        if( daoConfigMap.get(DataCacheDao.class) != null ) {
            // Cloning keeps initIdentityScope from changing the master's config, so sessions do
            // not share cached entities.
            dataCacheDaoConfig = daoConfigMap.get(DataCacheDao.class).clone();
            dataCacheDaoConfig.initIdentityScope(type);
            dataCacheDao = new DataCacheDao(dataCacheDaoConfig, this);
            registerDao(DataCache.class, dataCacheDao);
        }
    }
    
    public void clear() {
        // Empties this session's identity scope, so later loads read rows afresh from the
        // database.
        dataCacheDaoConfig.getIdentityScope().clear();
    }

    public void clearConfig() {
    }

    /**
     * null when the config map had no DataCacheDao entry.
     */
    public DataCacheDao getDataCacheDao() {
        return dataCacheDao;
    }
}
