/*
 * Keeps the cache in a single SQLite table where setContent always inserts a new row. One key can
 * therefore hold many rows, and readers choose among them by id, with the newest row having the
 * highest id. Keys are matched exactly or by prefix, and rows can be pruned by prefix or by
 * whether they were stored before local midnight. The database file and table are created on the
 * first call to getReadableDatabase or getWritableDatabase.
 */
package id.go.garledor.simp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The local cache: one table of key, content and the time each row was stored.
 */
public class SqlConnection extends SQLiteOpenHelper {
    private static final String TABLE = "content";
    /**
     * Compares the key's leading characters literally, with the prefix bound twice, so % and _ in
     * a prefix are not LIKE wildcards. For example, prefix "news_" matches "news_1" but not
     * "newsX1".
     */
    private static final String PREFIX = "substr(content_key, 1, length(?)) = ?";

    public SqlConnection(Context context) {
        super(context, "simp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, content_key TEXT NOT NULL, content TEXT, stored INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every cached row and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void setContent(String content, String key) {
        ContentValues values = new ContentValues();
        values.put("content_key", key);
        values.put("content", content);
        values.put("stored", System.currentTimeMillis());
        // Older rows under the same key are kept: getContent picks the newest by id, and
        // removeContentAll clears them all.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** The content stored last under the key, or null. */
    public String getContent(String key) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"content"}, "content_key = ?",
                new String[]{key}, null, null, "id DESC", "1")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The contents of every key that starts with the prefix, in the order stored. */
    public List<String> getContentStartWith(String prefix) {
        List<String> result = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"content"}, PREFIX,
                new String[]{prefix, prefix}, null, null, "id")) {
            while (c.moveToNext()) result.add(c.getString(0));
        }
        return result;
    }

    public void removeContentAll(String key) {
        getWritableDatabase().delete(TABLE, "content_key = ?", new String[]{key});
    }

    public void removeContentAllStartWith(String prefix) {
        getWritableDatabase().delete(TABLE, PREFIX, new String[]{prefix, prefix});
    }

    /** Removes the rows under the prefix that were stored before today began. */
    public void removeContentBeforeCurrentAllStartWith(String prefix) {
        Calendar today = Calendar.getInstance();
        // Midnight today in the device's time zone. A row stored at 23:00 yesterday is removed,
        // while one stored at 00:05 today is kept.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        getWritableDatabase().delete(TABLE, PREFIX + " AND stored < ?",
                new String[]{prefix, prefix, "" + today.getTimeInMillis()});
    }
}
