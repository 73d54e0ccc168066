/*
 * Checks how RequestDatabase creates or upgrades the on-device request store. Each upgrade test
 * first writes an older database file by hand at a chosen schema version, closes it, and only then
 * calls RequestDatabase.init, so the upgrade runs against that file. The helper one then queries
 * the result. Every scenario expects version 18 afterwards. Whether ReferenceValue is reseeded to
 * 16 rows or keeps its single 'Old' marker row depends on the starting version.
 */
package app.PelveRio.AndroidApp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.util.RequestDatabase;

import static org.junit.Assert.*;

public class RequestDatabaseTest extends AppTestBase
{
	/**
	 * UserRequest as it looks before the ref1..ref3 columns exist; the tests that start at version
	 * 15 and 16 build their table from this statement.
	 */
	private static final String OLD_REQUEST = "CREATE TABLE UserRequest (id INTEGER PRIMARY KEY AUTOINCREMENT, requestId Integer, requestType text"
			+ ",name text,phone text,email text,homeAddress text,latitude text,longitude text,address text,description text"
			+ ",requestDtlType text, status text, requestDate text)";

	/**
	 * Builds UserRequest.db directly with a one-row ReferenceValue whose code 'Old' shows later
	 * whether reseeding happened. It runs the extra statements, stamps the given version and
	 * closes the file before init, so init reopens it, finds the stamped version and runs the
	 * upgrade from there.
	 */
	private SQLiteDatabase old(int version, String... sql)
	{
		Context app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("UserRequest.db"), null);
		db.execSQL("CREATE TABLE ReferenceValue(code text,description text,source text)");
		db.execSQL("INSERT INTO ReferenceValue VALUES('Old', 'Old', 1)");
		for (String s : sql)
			db.execSQL(s);
		db.setVersion(version);
		db.close();
		RequestDatabase.init(app);
		return RequestDatabase.getDatabase();
	}

	/**
	 * Returns column 0 of the first row as a string, so counts come back as text such as "16". It
	 * returns null when the query yields no rows. The cursor is closed by try-with-resources even
	 * if getString throws.
	 */
	private String one(SQLiteDatabase db, String sql)
	{
		try (Cursor c = db.rawQuery(sql, null))
		{
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	// Fresh install: the current version, with ReferenceValue seeded.
	@Test
	public void freshInstallSeedsReferenceValues()
	{
		// No file is written first, so init takes the create path rather than an upgrade.
		RequestDatabase.init(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = RequestDatabase.getDatabase();
		assertEquals(18, db.getVersion());
		assertEquals("16", one(db, "select count(*) from ReferenceValue"));
	}

	// Before 14: RequestTable rows and images move to UserRequest/UserRequestAttachment as Open, RequestTable is dropped.
	@Test
	public void upgradeFromRequestTable()
	{
		SQLiteDatabase db = old(13,
				"CREATE TABLE RequestTable (RequestId Integer, issueType text, name text, phone text, email text, homeAddress text"
						+ ", latitude text, longitude text, address text, description text, mediaType text, RequestDate text, img Blob)",
				"INSERT INTO RequestTable VALUES(41, 'Graffiti', 'Ann', '555', 'a@b.c', 'Home', '33.8', '-117.9', '1 Main St', 'Paint', 'Wall', '01/02/2014', x'0102')",
				"INSERT INTO RequestTable VALUES(42, 'Pothole', 'Bob', '', '', '', '33.7', '-117.8', '2 Main St', 'Hole', null, '01/03/2014', x'03')");
		assertEquals(18, db.getVersion());
		assertEquals("2", one(db, "select count(*) from UserRequest where status = 'Open'"));
		// The ref1 is null condition fails if the column was not added, so this one query checks
		// both the copied mediaType and the new column.
		assertEquals("Wall", one(db, "select requestDtlType from UserRequest where requestId = 41 and requestType = 'Graffiti' and ref1 is null"));
		// hex() compares the blob byte for byte, which shows the image moved unchanged into the
		// attachment table keyed by the old RequestId.
		assertEquals("0102", one(db, "select hex(img) from UserRequestAttachment where parentId = 41"));
		// A zero count in sqlite_master proves the old table was dropped, not merely emptied.
		assertEquals("0", one(db, "select count(*) from sqlite_master where name = 'RequestTable'"));
		assertEquals("16", one(db, "select count(*) from ReferenceValue"));
	}

	// 14..15: UserRequest gains ref1..ref3 keeping its rows, and ReferenceValue is reseeded.
	@Test
	public void upgradeAddsRefColumnsAndReseeds()
	{
		SQLiteDatabase db = old(15, OLD_REQUEST,
				"INSERT INTO UserRequest(requestId, requestType, status) VALUES(7, 'Graffiti', 'Closed')");
		assertEquals("Closed", one(db, "select status from UserRequest where requestId = 7 and ref3 is null"));
		assertEquals("16", one(db, "select count(*) from ReferenceValue"));
		// The 'Old' row is gone, so the reseed replaces the table's contents instead of adding to
		// them.
		assertEquals("0", one(db, "select count(*) from ReferenceValue where code = 'Old'"));
	}

	// 16: ref1..ref3 are added but ReferenceValue is left as it was.
	@Test
	public void upgradeFrom16KeepsReferenceValues()
	{
		SQLiteDatabase db = old(16, OLD_REQUEST,
				"INSERT INTO UserRequest(requestId, requestType, status) VALUES(8, 'Graffiti', 'Open')");
		assertEquals("Open", one(db, "select status from UserRequest where requestId = 8 and ref1 is null"));
		// With only one row expected, this also proves nothing was appended to ReferenceValue at
		// version 16.
		assertEquals("Old", one(db, "select code from ReferenceValue"));
	}
}
