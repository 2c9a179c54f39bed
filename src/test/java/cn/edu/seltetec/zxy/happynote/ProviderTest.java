/*
 * Exercises the note provider through the app's ContentResolver: the seeded data, the default
 * values filled in on insert, the plain and id URI forms, and the errors it throws. It also covers
 * the helpers that read from the provider, which are category counts, latest notes, title lookup
 * and backup restore. The resolver, withId and row helpers are shared by every test, and each test
 * expects to start from the seeded database of one category and two notes.
 */
package cn.edu.seltetec.zxy.happynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.edu.seltetec.zxy.happynote.model.CatalogInfo;
import cn.edu.seltetec.zxy.happynote.model.NoteInfo;
import cn.edu.seltetec.zxy.happynote.provider.NoteProvider;
import cn.edu.seltetec.zxy.happynote.test.testProvider;
import cn.edu.seltetec.zxy.happynote.tools.CommonFunc;
import cn.edu.seltetec.zxy.happynote.tools.StaticStrings;
import cn.edu.seltetec.zxy.happynote.tools.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The content provider and its test screen; the data rules the screens rest on. */
public class ProviderTest extends AppTestCase {

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Builds the single-row form of a URI by appending the id as the last path segment.
	 */
	static Uri withId(Uri uri, int id) {
		return Uri.withAppendedPath(uri, "" + id);
	}

	/**
	 * Reads the first row of a query into ContentValues, with every column stored as a string. The
	 * test fails if no row matches. Later getAsInteger and getAsLong calls parse those strings
	 * back.
	 */
	static ContentValues row(Uri uri, String selection) {
		Cursor c = query(uri, selection);
		assertTrue(c.moveToFirst());
		ContentValues values = new ContentValues();
		for (int i = 0; i < c.getColumnCount(); i++) {
			values.put(c.getColumnName(i), c.getString(i));
		}
		c.close();
		return values;
	}

	@Test
	public void newDatabaseHoldsCategoryOneWithTheTwoSeededNotes() {
		ContentValues cat = row(NoteProvider.CATALLOG_URI, null);
		assertEquals(1, count(NoteProvider.CATALLOG_URI, null));
		assertEquals("1", cat.getAsString("_id"));
		assertEquals("默认类别", cat.getAsString("title"));
		assertEquals(R.drawable.catalog_bg_green, (int) cat.getAsInteger("bg_color"));
		assertEquals(2, count(NoteProvider.NOTE_URI, "catalog_id=1"));
		assertEquals(2, count(NoteProvider.NOTE_URI, null));
	}

	@Test
	public void insertFillsDefaultsForNotesAndCatalogs() {
		// Taken before any insert, so it is a lower bound that every filled-in created time must
		// reach.
		long before = System.currentTimeMillis();
		// An insert with empty values still yields a complete note in the default category 1, with
		// the same time used for created and modified.
		Uri note = resolver().insert(NoteProvider.NOTE_URI, new ContentValues());
		ContentValues n = row(note, null);
		assertEquals("", n.getAsString("content"));
		assertEquals("", n.getAsString("password"));
		assertEquals("无标题便签", n.getAsString("title"));
		assertEquals("1", n.getAsString("catalog_id"));
		assertEquals("默认类别", n.getAsString("catalog_name"));
		assertEquals("0", n.getAsString("motiontime"));
		assertTrue(n.getAsLong("created") >= before);
		assertEquals(n.getAsLong("created"), n.getAsLong("modified"));

		ContentValues titled = new ContentValues();
		titled.put("title", "有标题");
		assertTrue(row(resolver().insert(NoteProvider.NOTE_URI, titled), null)
				.getAsLong("created") >= before);
		// An _id alone does not change the timestamps; created is still the current time.
		ContentValues withId = new ContentValues();
		withId.put("_id", 98);
		assertTrue(row(resolver().insert(NoteProvider.NOTE_URI, withId), null)
				.getAsLong("created") >= before);
		// When both an _id and a modified time are given, that modified time becomes created. For
		// example, 1500000000000 in gives "1500000000000" out.
		ContentValues restored = new ContentValues();
		restored.put("_id", 99);
		restored.put("modified", 1500000000000L);
		assertEquals("1500000000000",
				row(resolver().insert(NoteProvider.NOTE_URI, restored), null).getAsString("created"));

		// A catalog insert with null values is accepted and filled with defaults, including the
		// violet background.
		Uri cat = resolver().insert(NoteProvider.CATALLOG_URI, null);
		ContentValues c = row(cat, null);
		assertEquals("", c.getAsString("desc"));
		assertEquals("未命名类别", c.getAsString("title"));
		assertEquals(R.drawable.catalog_bg_violet, (int) c.getAsInteger("bg_color"));
		assertTrue(c.getAsLong("created") >= before);
		assertEquals(c.getAsLong("created"), c.getAsLong("modified"));
		assertEquals("", c.getAsString("password"));
	}

	@Test
	public void eachUriFormQueriesUpdatesAndDeletesItsRows() {
		int work = insertCatalog("工作", R.drawable.catalog_bg_red);
		int a = insertNote(work, "甲", 0);
		int b = insertNote(work, "乙", 1);
		assertEquals(2, count(NoteProvider.NOTE_URI, "catalog_id=" + work));
		assertEquals(1, count(withId(NoteProvider.NOTE_URI, a), null));
		// On an id URI, an extra selection can only narrow the result. Here _id=b on note a's URI
		// matches nothing.
		assertEquals(0, count(withId(NoteProvider.NOTE_URI, a), "_id=" + b));
		assertEquals(1, count(withId(NoteProvider.CATALLOG_URI, work), null));
		assertEquals(2, count(NoteProvider.CATALLOG_URI, null));

		ContentValues values = new ContentValues();
		values.put("title", "改");
		// Even with OR 1=1 in the selection, the id URI updates only one row. So the selection is
		// combined as a whole with the id condition and cannot widen the match.
		assertEquals(1, resolver().update(withId(NoteProvider.NOTE_URI, a), values,
				"_id=" + b + " OR 1=1", null));
		assertEquals(0, resolver().update(withId(NoteProvider.NOTE_URI, a), values, "_id=" + b,
				null));
		// On the plain URI the selection is used as given. title='改' now matches a, and _id=b
		// matches b, so 2 rows are updated.
		assertEquals(2, resolver().update(NoteProvider.NOTE_URI, values, "title='改' OR _id=" + b,
				null));
		assertEquals(1, resolver().update(withId(NoteProvider.CATALLOG_URI, work), values, null,
				null));
		assertEquals(2, resolver().update(NoteProvider.CATALLOG_URI, values, null, null));
		assertEquals(2, count(NoteProvider.CATALLOG_URI, "title='改'"));

		// Delete follows the same rules as update. After the id delete and the plain delete, the
		// work category goes by id and the default one goes with a null selection, leaving no
		// catalogs.
		assertEquals(0, resolver().delete(withId(NoteProvider.NOTE_URI, a), "_id=" + b, null));
		assertEquals(1, resolver().delete(withId(NoteProvider.NOTE_URI, a), "_id=" + b + " OR 1=1",
				null));
		assertEquals(1, resolver().delete(NoteProvider.NOTE_URI, "_id=" + b, null));
		assertEquals(1, resolver().delete(withId(NoteProvider.CATALLOG_URI, work), null, null));
		assertEquals(1, resolver().delete(NoteProvider.CATALLOG_URI, null, null));
		assertEquals(0, count(NoteProvider.CATALLOG_URI, null));
	}

	@Test
	public void insertOnAnIdUriAndUpdateOrDeleteOnAnUnknownUriThrow() {
		Uri unknown = Uri.parse("content://cn.edu.seltetec.zxy.happynote/unknown");
		// Each of the three calls must throw IllegalArgumentException: an insert on an id URI, and
		// an update or a delete on a path the provider does not match.
		Runnable[] calls = {
				() -> resolver().insert(withId(NoteProvider.NOTE_URI, 1), new ContentValues()),
				() -> resolver().update(unknown, new ContentValues(), null, null),
				() -> resolver().delete(unknown, null, null) };
		for (Runnable call : calls) {
			try {
				call.run();
				fail("no exception");
			} catch (IllegalArgumentException expected) {
			}
		}
		// The rejected insert added nothing, so only the two seeded notes remain.
		assertEquals(2, count(NoteProvider.NOTE_URI, null));
	}

	@Test
	public void catalogRowsCarryTheirNoteCountAndLatestNoteTime() {
		// The new category has no notes and an explicit modified time of 1000, so its reported
		// latest time can be told apart from any note time.
		ContentValues values = new ContentValues();
		values.put("title", "空");
		values.put("modified", 1000L);
		int empty = Integer.parseInt(resolver().insert(NoteProvider.CATALLOG_URI, values)
				.getLastPathSegment());
		Cursor c = resolver().query(NoteProvider.CATALLOG_URI, StaticStrings.catalogProjection,
				null, null, null);
		ArrayList<CatalogInfo> list = CommonFunc.initCatalogList(
				RuntimeEnvironment.getApplication(), c);
		assertEquals(2, list.size());
		for (CatalogInfo info : list) {
			// The empty category reports a size of 0 and its own modified time, 1000. The default
			// category reports 2 notes and the modified time of the first note the provider
			// returns.
			assertEquals(info.id == empty ? 0 : 2, info.size);
			assertEquals(info.id == empty ? 1000L : row(NoteProvider.NOTE_URI, null)
					.getAsLong("modified"), (long) info.noteLastModfied);
		}
	}

	@Test
	public void latestNotesComeNewestFirstAtMostTenAndNullWhenNone() {
		for (int i = 0; i < 12; i++) {
			ContentValues values = new ContentValues();
			values.put("content", "n" + i);
			values.put("title", "n" + i);
			values.put("catalog_id", 1);
			// Since 7 and 12 share no factor, i * 7 % 12 visits each of 0 to 11 once in a
			// scrambled order (0, 7, 2, 9, …). The twelve notes therefore get distinct times from
			// 5000 to 5011 but are not inserted in time order.
			values.put("modified", 5000L + (i * 7 % 12));
			resolver().insert(NoteProvider.NOTE_URI, values);
		}
		ArrayList<NoteInfo> latest = CommonFunc.getLatestNotes(RuntimeEnvironment.getApplication());
		// Fourteen notes exist at this point, counting the seeded two, yet the result is cut to
		// 10, ordered by modified time from newest to oldest.
		assertEquals(10, latest.size());
		for (int i = 1; i < latest.size(); i++) {
			assertTrue(latest.get(i - 1).MODIFIED >= latest.get(i).MODIFIED);
		}
		resolver().delete(NoteProvider.NOTE_URI, null, null);
		// With no notes left, the method returns null rather than an empty list.
		assertNull(CommonFunc.getLatestNotes(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void checkIsHaveMatchesExactTitlesOnly() {
		insertCatalog("工作", R.drawable.catalog_bg_red);
		assertTrue(CommonFunc.checkIsHave(RuntimeEnvironment.getApplication(), "工作"));
		assertFalse(CommonFunc.checkIsHave(RuntimeEnvironment.getApplication(), "工"));
		assertFalse(CommonFunc.checkIsHave(RuntimeEnvironment.getApplication(), "工作 "));
		// A lone "%" finds nothing, so titles are compared exactly rather than as LIKE patterns.
		assertFalse(CommonFunc.checkIsHave(RuntimeEnvironment.getApplication(), "%"));
	}

	@Test
	public void restoreFailsOnMissingFilesAndOnFilesWithoutItems() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		try {
			// A missing backup file throws FileNotFoundException, and the counts checked
			// afterwards show nothing changed.
			Tools.restoreNote(RuntimeEnvironment.getApplication(), new File(dir, "none").getPath());
			fail("no exception");
		} catch (FileNotFoundException expected) {
		}
		assertEquals(2, count(NoteProvider.NOTE_URI, null));
		// Three bad files: an empty one, one with notes but no catalogItems, and one whose note
		// key is misspelled. Each must throw JSONException.
		String[] broken = { "", "{\"noteItems\":[{\"title\":\"x\"}]}",
				"{\"catalogItems\":[],\"noteItemz\":[]}" };
		for (String json : broken) {
			// The same file is overwritten on each pass of the loop.
			File file = new File(dir, "broken");
			FileWriter writer = new FileWriter(file);
			writer.write(json);
			writer.close();
			try {
				Tools.restoreNote(RuntimeEnvironment.getApplication(), file.getPath());
				fail("no exception");
			} catch (JSONException expected) {
			}
			// After every failed restore the seeded counts are intact, so a failing file changes
			// neither notes nor catalogs.
			assertEquals(2, count(NoteProvider.NOTE_URI, null));
			assertEquals(1, count(NoteProvider.CATALLOG_URI, null));
		}
	}

	@Test
	public void providerTestScreenOpensWithItsTabBarAndLogsItsQuery() {
		testProvider screen = start(testProvider.class);
		assertNotNull(screen.findViewById(R.id.buttomTaBbARtabbar));
		boolean logged = false;
		// Scans every log line under the "test" tag, since the query message need not be the only
		// one or the first.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test")) {
			logged |= item.msg.startsWith("test query note count");
		}
		assertTrue(logged);
	}
}
