/*
 * Checks the contracts of the ants library pieces under Robolectric: Record's typed getters over
 * JSON parsed by Nutz, FilePool's eviction when a size budget is exceeded, ItemCacheImpl's
 * trimming at its item limit, and CookieStore's persisted session cookie. Each test builds its own
 * object from the shared application, so the tests share nothing beyond the app's cache directory
 * and storage.
 */
package com.telnonix.ants;

import android.app.Application;

import com.telnonix.ants.cache.disk.FilePool;
import com.telnonix.ants.cache.impl.ItemCacheImpl;
import com.telnonix.ants.http.CookieStore;
import com.telnonix.ants.response.Record;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nutz.json.Json;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** Rules of the Ants caches, the cookie store and Record. */
@RunWith(RobolectricTestRunner.class)
public class CacheRulesTest {

	/**
	 * Robolectric gives each test one Application; its cache dir holds the FilePool directory, and
	 * a second CookieStore built on it reads what the first one saved.
	 */
	Application app = RuntimeEnvironment.getApplication();

	/** Record casts: numbers, booleans and dates from JSON text, defaults for null or absent keys, nested records and lists. */
	@Test
	public void recordCasts() {
		// The JSON mixes quoted and bare values, a null, a nested object and a list holding the
		// non-object 'x', so every getter's conversion and fallback is exercised.
		Record r = Json.fromJson(Record.class, "{id:'12',price:9.5,ok:'true',n:3,none:null,at:'2014-05-01 10:20:30',"
				+ "addr:{lxr:'张三'},rows:[{id:1},'x',{id:2}],nums:['1','2']}");
		assertEquals(12, r.getInt("id"));
		assertEquals(9.5, r.getDouble("price"), 0);
		assertTrue(r.getBoolean("ok"));
		assertEquals("3", r.getString("n"));
		// A JSON null reads as the empty string, while an absent key takes the given default
		// instead.
		assertEquals("", r.getString("none"));
		assertEquals("无", r.getString("missing", "无"));
		// GregorianCalendar months count from zero, so 4 is May, matching the 2014-05-01 text.
		assertEquals(new GregorianCalendar(2014, 4, 1, 10, 20, 30).getTime(), r.getDateStr("at"));
		assertEquals("张三", r.getRecord("addr").getString("lxr"));
		// n holds a number, not an object, so getRecord gives null rather than failing.
		assertNull(r.getRecord("n"));
		List<Record> rows = r.getRecordList("rows");
		// The 'x' string in rows is skipped, leaving the two objects; index 1 is the one with id
		// 2.
		assertEquals(2, rows.size());
		assertEquals(2, rows.get(1).getInt("id"));
		// Each string element is converted to Integer; a key whose value is not a list gives null.
		assertEquals(Arrays.asList(1, 2), r.getEntityList("nums", Integer.class));
		assertNull(r.getEntityList("n", Integer.class));
	}

	/** FilePool: past its budget it frees about 40% of it, oldest files first; a used file counts as new. */
	@Test
	public void filePoolEvictsOldestFiles() throws IOException {
		FilePool pool = new FilePool(new File(app.getCacheDir(), "pool"), 1000);
		long now = System.currentTimeMillis();
		for (int i = 1; i <= 4; i++) {
			if (i == 4) {
				// Touching f1 just before f4 is written marks it as recently used, so the eviction
				// below passes over it.
				pool.upateFile("f1");
			}
			File f = pool.newFile("f" + i);
			Files.write(f.toPath(), new byte[300]);
			// Back-dates each file 10 s per step: f1 is 30 s old, f2 20 s, f3 10 s, f4 current.
			f.setLastModified(now - 10000 * (4 - i));
			// Three 300-byte files make 900, under the 1000 budget; the fourth makes 1200, so
			// files go oldest first until about 400 (40% of 1000) is freed: f2 and f3 are removed,
			// f1 survives because it was just used.
			pool.checkDiskSize(f);
		}
		assertTrue(pool.exists("f1") && pool.exists("f4") && pool.exists(".nomedia"));
		assertFalse(pool.exists("f2") || pool.exists("f3"));
		// f1 and f4 give 600 bytes; the .nomedia file adds nothing to that total.
		assertEquals(600, pool.size());
	}

	/** ItemCacheImpl: a put at the item limit first drops a tenth of the entries. */
	@Test
	public void itemCacheTrimsATenthAtItsLimit() {
		ItemCacheImpl<String, Integer> cache = new ItemCacheImpl<String, Integer>(20);
		for (int i = 0; i < 20; i++) {
			cache.put("k" + i, i);
		}
		assertEquals(20, cache.keys().size());
		// At 20 entries the put first drops a tenth (2 of 20), then adds the new key, giving 19.
		cache.put("new", 99);
		assertEquals(19, cache.keys().size());
		assertEquals(Integer.valueOf(99), cache.get("new"));
	}

	/** CookieStore: keeps only the JSESSIONID pair (any case), ignores other or blank headers, and persists it. */
	@Test
	public void cookieStoreKeepsSessionId() {
		CookieStore store = new CookieStore(app);
		// A fresh store has no cookie and returns null, not an empty string.
		assertNull(store.cookies());
		// Only the name=value pair is kept; attributes such as Path and HttpOnly are dropped.
		store.save(app, "JSESSIONID=abc; Path=/; HttpOnly");
		assertEquals("JSESSIONID=abc", store.cookies());
		store.save(app, "theme=dark; Path=/");
		store.save(app, " ");
		assertEquals("JSESSIONID=abc", store.cookies());
		// The name matches in any case and the pair keeps the case it came in; a new store on the
		// same app reads it back, so the value was persisted.
		store.save(app, "jsessionid=def; Path=/");
		assertEquals("jsessionid=def", new CookieStore(app).cookies());
		// A header with several pairs still yields only the JSESSIONID one.
		store.save(app, "lang=zh; JSESSIONID=ghi; Path=/");
		assertEquals("JSESSIONID=ghi", store.cookies());
	}
}
