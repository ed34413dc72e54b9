/*
 * Keeps presets in a single table of a version-1 SQLite file, presets.db. open must run before any
 * insert, query or delete, because they all use the database field that open fills. close shuts
 * the helper's connection. Rows are written one bar column at a time and always read back with all
 * twelve columns, and the full list is ordered by _id.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved equalizer presets, in SQLite. Every query returns the columns in one order: 0 the id,
 * 1 to 10 the progress of bars 1 to 10, 11 the name.
 */
public class AudioEffectsInitializer {
    public static final String TABLE = "presets";
    public static final String[] COLUMNS = {"_id", "bar1", "bar2", "bar3", "bar4", "bar5",
            "bar6", "bar7", "bar8", "bar9", "bar10", "name"};

    public SQLiteOpenHelper helper;
    public SQLiteDatabase database;

    public AudioEffectsInitializer(Context context) {
        // The table is created by onCreate the first time getWritableDatabase finds no existing
        // file.
        helper = new SQLiteOpenHelper(context, "presets.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " bar1 INTEGER, bar2 INTEGER, bar3 INTEGER, bar4 INTEGER, bar5 INTEGER,"
                        + " bar6 INTEGER, bar7 INTEGER, bar8 INTEGER, bar9 INTEGER, bar10 INTEGER,"
                        + " name TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * Bar i goes to COLUMNS[i + 1], so ten values fill bar1 to bar10 and fewer values leave the
     * remaining bars null. The return is the new row id, or -1 when SQLite rejects the insert.
     */
    public long insertPreset(String name, int... bars) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < bars.length; i++) {
            values.put(COLUMNS[i + 1], bars[i]);
        }
        values.put("name", name);
        return database.insert(TABLE, null, values);
    }

    public Cursor queryPresets() {
        return database.query(TABLE, COLUMNS, null, null, null, null, "_id");
    }

    // The preset's row, already moved to, so that its columns can be read at once.
    public Cursor queryPreset(Long id) {
        Cursor cursor = database.query(TABLE, COLUMNS, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        // If no row has that id, moveToFirst returns false and the cursor sits on no row, so
        // reading a column then throws.
        cursor.moveToFirst();
        return cursor;
    }

    public void deletePreset(Long id) {
        // An id with no row deletes nothing and raises no error.
        database.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
