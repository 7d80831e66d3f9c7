/*
 * Exercises DataCacheDao on a SQLite database under Robolectric: insert, query by content key,
 * load, update and delete. It then calls DevOpenHelper's upgrade, after which the table is empty
 * but still accepts rows.
 */
package com.dorridex.marklib.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.dorridex.marklib.cache.greendao.DaoMaster;
import com.dorridex.marklib.cache.greendao.DataCache;
import com.dorridex.marklib.cache.greendao.DataCacheDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCacheDaoTest {

    @Test
    public void rowsGoInAndOutAndAnUpgradeStartsAfresh() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "cache.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DataCacheDao dao = new DaoMaster(db).newSession().getDataCacheDao();

        // A null id lets the database assign the key, which insert returns.
        long id = dao.insert(new DataCache(null, "d1", "exam", "key1", "{}", 1L, null, null));
        assertEquals(Long.valueOf(id), dao.queryBuilder().where(DataCacheDao.Properties.ContentKey.eq("key1")).unique().getId());

        // Loading through a new session checks what the database holds rather than the object the
        // first session already has.
        DataCache row = new DaoMaster(db).newSession().getDataCacheDao().load(id);
        assertEquals("{}", row.getContent());
        // A column stored as null comes back null, not zero.
        assertNull(row.getUpdateTime());
        row.setContent("[1]");
        row.setUpdateTime(2L);
        dao.update(row);
        DataCache updated = new DaoMaster(db).newSession().getDataCacheDao().load(id);
        assertEquals("[1]", updated.getContent());
        assertEquals(Long.valueOf(2L), updated.getUpdateTime());

        dao.deleteByKey(id);
        assertNull(dao.load(id));

        dao.insert(new DataCache(null, "d2", "exam", "key2", null, null, null, null));
        // Upgrading from the previous schema version leaves no rows, as the count of 0 shows. The
        // insert and load after it prove the table exists again.
        helper.onUpgrade(db, DaoMaster.SCHEMA_VERSION - 1, DaoMaster.SCHEMA_VERSION);
        assertEquals(0, dao.count());
        assertNotNull(dao.load(dao.insert(new DataCache(null, "d3", "exam", "key3", null, null, null, null))));
        helper.close();
    }
}
