/*
 * Gives the app one shared SQLite database for stored user requests, attachments, archive markers,
 * push registration, resend keys and reference values. init stores a static open helper and must
 * run before getDatabase, which asks that helper for a writable database. A fresh install runs
 * onCreate, which builds all six tables and seeds the reference rows. An existing file at an older
 * version runs onUpgrade instead, which migrates data step by step according to the old version
 * number.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class RequestDatabase {

    /**
     * Static and set only by init; getDatabase dereferences it, so calling getDatabase before init
     * fails with a NullPointerException.
     */
    private static RequestDbHelper helper;

    public static void init(Context context) {

        // Calling init again replaces the helper with a new one for the given context.
        helper = new RequestDbHelper(context);

    }

    public static SQLiteDatabase getDatabase() {

        // On the first call SQLiteOpenHelper opens the file and runs onCreate if no database
        // exists, or onUpgrade if the stored version is lower than DATABASE_VERSION.
        SQLiteDatabase db = helper.getWritableDatabase();

        return db;

    }

    private static class RequestDbHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "UserRequest.db";

        /**
         * Raising this number makes the next open of an existing file call onUpgrade with the old
         * and new numbers.
         */
        private static final int DATABASE_VERSION = 18;

        RequestDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Each Archive row holds an archive id, a last-updated text and a total row count.
         */
        private void createArchiveTable(SQLiteDatabase db) {
            Log.i("DBAdapter", "Creating database for version " + DATABASE_VERSION);
            db.execSQL("CREATE TABLE Archive (archiveId Integer , dateLastUpdated text, totalRows Integer)");

        }

        private void seedReferenceValues(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE ReferenceValue(code text,description text,source text)");
            // One ContentValues is reused, and each block overwrites the same three keys, so every
            // insert writes exactly one row, sixteen in all.
            ContentValues values = new ContentValues();
            values.put("code", "BuildingPermits");
            values.put("description", "Building Permits");
            // The integer 1 goes into a text column, where SQLite's text affinity stores it as the
            // text '1'.
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "CommunityFacilities");
            values.put("description", "Community Facilities");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "FireStations");
            values.put("description", "Fire Stations");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "Graffiti");
            values.put("description", "Graffiti");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "Jobs");
            values.put("description", "Jobs");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "ParkingTickets");
            values.put("description", "Parking Citations-payment options");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "UtilityBill");
            values.put("description", "Pay your Utility Bill");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "PoliceServices");
            values.put("description", "Police Services");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "StreetSweeping");
            values.put("description", "Street Sweeping");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "TrashPickup");
            values.put("description", "Trash Pickup");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "TreeTrimming");
            values.put("description", "Tree Trimming");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "Yard");
            values.put("description", "Yard & Property Maintenance");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "Parks");
            values.put("description", "Park Locations");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "LibraryLoc");
            values.put("description", "Library Locations");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "AnaheimAlert");
            values.put("description", "Anaheim Alert");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

            values.put("code", "Volunteer");
            values.put("description", "Volunteer Opportunities");
            values.put("source", 1);
            db.insert("ReferenceValue", null, values);

        }

        private void createPushMessageTable(SQLiteDatabase db) {
            Log.i("DBAdapter", "Creating database for version " + DATABASE_VERSION);
            // regId and regVerCode match the two fields of Choice; Choice's constructor accepts a
            // lastUpdated value but does not keep it.
            db.execSQL("CREATE TABLE PushMessageRegistration (regId String, regVerCode Integer, dateLastUpdated text)");

        }

        private void createResendKeyTable(SQLiteDatabase db) {
            Log.i("DBAdapter", "Creating database for version " + DATABASE_VERSION);
            db.execSQL("CREATE TABLE UserRequestResendKey (id Integer , dateLastUpdated text)");

        }

        private void createAttachmentTable(SQLiteDatabase db) {
            Log.i("DBAdapter", "Creating database for version " + DATABASE_VERSION);
            // The migration below fills parentId from the old RequestId, the same value it copies
            // into UserRequest.requestId.
            db.execSQL("CREATE TABLE UserRequestAttachment (id INTEGER PRIMARY KEY AUTOINCREMENT, parentId Integer, img Blob)");
        }

        private void createUserRequestTable(SQLiteDatabase db) {

            // ref1 to ref3 are the newest columns; the migration for versions 14 to 16 rebuilds
            // the table to add them.
            String sql = "CREATE TABLE UserRequest (id INTEGER PRIMARY KEY AUTOINCREMENT, requestId Integer, requestType text"
                    + ",name text,phone text,email text,homeAddress text,latitude text,longitude text,address text,description text"
                    + ",requestDtlType text, status text, requestDate text, ref1 text, ref2 text, ref3 text)";
            db.execSQL(sql);
        }

        /**
         * Runs only when no database file exists yet, so an upgrade never passes through here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            createUserRequestTable(db);
            createAttachmentTable(db);
            createArchiveTable(db);
            createPushMessageTable(db);
            createResendKeyTable(db);
            seedReferenceValues(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("DBAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");

            // Builds the new tables, then moves each RequestTable row into UserRequest and its
            // image into UserRequestAttachment, mapping issueType to requestType and mediaType to
            // requestDtlType.
            if (oldVersion < 14) {
                createUserRequestTable(db);
                createAttachmentTable(db);
                createArchiveTable(db);
                createPushMessageTable(db);
                createResendKeyTable(db);

                try {
                    db.execSQL("BEGIN TRANSACTION;");
                    String qry1 = "INSERT INTO UserRequest(requestId, requestType"
                            + ", name, phone, email, homeAddress, latitude, longitude";
                    qry1 += ", address, description, requestDtlType, requestDate, ref1, ref2, ref3) ";
                    qry1 += " SELECT  RequestId, issueType";
                    qry1 += ", name, phone, email, homeAddress, latitude, longitude";
                    qry1 += ", address, description, mediaType, RequestDate, null, null, null ";
                    qry1 += "FROM RequestTable; ";
                    db.execSQL(qry1);
                    String qry2 = "INSERT INTO UserRequestAttachment (parentId, img) ";
                    qry2 += "SELECT RequestId, img ";
                    qry2 += "FROM RequestTable; ";
                    db.execSQL(qry2);
                    // Every migrated request gets status 'Open', since the copy above leaves
                    // status empty.
                    db.execSQL("Update UserRequest set status = 'Open'; ");
                    String qry3 = "DROP TABLE RequestTable; ";
                    db.execSQL(qry3);
                    db.execSQL("COMMIT;");

                }
                catch (Exception e) {
                    // On any failure the copy is rolled back and RequestTable is dropped anyway,
                    // so its rows are not kept.
                    db.execSQL("ROLLBACK;");
                    String qry3 = "DROP TABLE RequestTable; ";
                    db.execSQL(qry3);

                }
            }

            // Also runs for versions below 14, so an upgrade from 10 executes this block after the
            // one above.
            if (oldVersion < 16) {
                try {
                    // The table is dropped and rebuilt rather than updated, so once this block
                    // succeeds its rows are exactly those that seedReferenceValues inserts.
                    String sql2 = "DROP TABLE ReferenceValue;";
                    db.execSQL(sql2);

                    db.execSQL("BEGIN TRANSACTION;");
                    seedReferenceValues(db);

                    db.execSQL("COMMIT;");

                }
                catch (Exception e) {
                    db.execSQL("ROLLBACK;");
                    String sql2 = "DROP TABLE ReferenceValue;";
                    db.execSQL(sql2);

                }
            }

            // Versions 14 to 16 already have UserRequest without ref1 to ref3. The table is copied
            // to a temporary table, recreated with the new columns and refilled, with the ref
            // columns set to null. An upgrade from 15 runs this block and the one above, and an
            // upgrade from 17 runs none of the blocks.
            if (oldVersion >= 14 && oldVersion < 17) {
                try {

                    db.execSQL("BEGIN TRANSACTION;");

                    // The temporary table has the same columns as the old UserRequest, so the
                    // INSERT below copies column for column.
                    String sql = "CREATE TABLE UserRequestTEMP (id INTEGER PRIMARY KEY AUTOINCREMENT, requestId Integer, requestType text"
                            + ",name text,phone text,email text,homeAddress text,latitude text,longitude text,address text,description text"
                            + ",requestDtlType text, status text, requestDate text)";
                    db.execSQL(sql);

                    String qry1 = "INSERT INTO UserRequestTEMP(requestId, requestType"
                            + ", name, phone, email, homeAddress, latitude, longitude";
                    qry1 += ", address, description, requestDtlType, status, requestDate) ";
                    qry1 += " SELECT  requestId, requestType,name, phone, email, homeAddress, latitude, longitude";
                    qry1 += ", address, description, requestDtlType, status, requestDate ";
                    qry1 += " FROM UserRequest; ";
                    db.execSQL(qry1);

                    String qry2 = "DROP TABLE UserRequest;";
                    db.execSQL(qry2);

                    // Recreating through createUserRequestTable keeps the schema the same as a
                    // fresh install's.
                    createUserRequestTable(db);

                    String qry3 = "INSERT INTO UserRequest(requestId, requestType"
                            + ", name, phone, email, homeAddress, latitude, longitude";
                    qry3 += ", address, description, requestDtlType, status, requestDate, ref1, ref2, ref3) ";
                    qry3 += " SELECT  requestId, requestType,name, phone, email, homeAddress, latitude, longitude";
                    qry3 += ", address, description, requestDtlType, status, requestDate, null, null, null ";
                    qry3 += " FROM UserRequestTEMP; ";
                    db.execSQL(qry3);

                    String qry4 = "DROP TABLE UserRequestTEMP;";
                    db.execSQL(qry4);

                    db.execSQL("COMMIT;");

                }
                catch (Exception e) {
                    // On failure only a rollback runs, which undoes the drop and leaves the old
                    // UserRequest in place.
                    db.execSQL("ROLLBACK;");
                }
            }
        }
    }

}
