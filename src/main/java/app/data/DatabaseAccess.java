package app.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.RequestDatabase;

/**
 * Base class for data access components that use the ContentValues and Cursor approach
 *
 * Uses RequestDatabase to retrieve the database connection
 */
public abstract class DatabaseAccess {

    /**
     * Wrappers around the rawQuery() and execSQL() methods
     */

    protected void execute(String sql) {
        this.getWritableDb().execSQL(sql);
    }
    protected void executeWithArgs(String sql, Object[] args) {
        this.getWritableDb().execSQL(sql, args);
    }
    protected Cursor query(String sql, String[] args) {
        return this.getReadableDb().rawQuery(sql, args);
    }
    /**
     * This behaves exactly like query.
     */
    protected Cursor rawQuery(String sql, String[] args) {
        return this.getReadableDb().rawQuery(sql, args);
    }

    protected void insert(ContentValues values, String tableName) {
        // With a null column hack, the row id returned by insert is not passed on to the caller.
        this.getWritableDb().insert(tableName, null, values);
    }

    /**
     * Readable and writable access both return the same shared connection from RequestDatabase.
     */
    protected SQLiteDatabase getReadableDb() {
        return RequestDatabase.getDatabase();
    }

    protected SQLiteDatabase getWritableDb() {
        return RequestDatabase.getDatabase();
    }
}
