/*
 * Checks CacheFactory against a FinalDb on the Robolectric application. Saving a type replaces
 * that type's rows and leaves other types alone, and reading a type with no rows gives null.
 */
package com.lorvara.android.zface.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheFactoryTest {

	@Test
	public void savingATypeReplacesOnlyThatTypesRows() {
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		CacheFactory.saveCache(db, "cities-old", CacheFactory.CACHE_TYPE_CITYLIST);
		CacheFactory.saveCache(db, "experts", CacheFactory.CACHE_TYPE_EXPERT);
		CacheFactory.saveCache(db, "cities-new", CacheFactory.CACHE_TYPE_CITYLIST);

		// Two saves of the city type leave one row, holding the later data; getCacheData() and the
		// cacheData field agree.
		assertEquals(1, db.findAllByWhere(CacheData.class, "cachetype=" + CacheFactory.CACHE_TYPE_CITYLIST).size());
		assertEquals("cities-new", CacheFactory.getCache(db, CacheFactory.CACHE_TYPE_CITYLIST).getCacheData());
		assertEquals("experts", CacheFactory.getCache(db, CacheFactory.CACHE_TYPE_EXPERT).cacheData);
	}

	@Test
	public void aTypeWithNoRowsGivesNull() {
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		CacheFactory.saveCache(db, "experts", CacheFactory.CACHE_TYPE_EXPERT);

		assertNull(CacheFactory.getCache(db, CacheFactory.CACHE_TYPE_US));
	}
}
