/*
 * Wraps the notification table in the same open, query, close cycle as the navigation reader. The
 * badge count and the list both filter on username, so neither shows another user's rows. markRead
 * flips is_read on a single row chosen by _id.
 */
package id.mime.pro.dewabet.storage.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import id.mime.pro.dewabet.storage.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads a user's notifications and marks them read. Open before use and close after.
 */
public class NotificationDataSource {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public NotificationDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public long countAllUnreadNotif(String username) {
        // Counts only this user's rows with is_read 0, so read rows and other users' rows do not
        // raise the badge.
        return DatabaseUtils.queryNumEntries(database, NotificationDb.TABLE,
                "username = ? AND is_read = 0", new String[]{username});
    }

    /**
     * The user's notifications, newest first, each with the keys _id, title, message, is_read and
     * date.
     */
    public ArrayList<HashMap<String, String>> getNotifications(String username) {
        ArrayList<HashMap<String, String>> items = new ArrayList<>();
        Cursor cursor = database.query(NotificationDb.TABLE,
                new String[]{"_id", "title", "message", "is_read", "date"},
                "username = ?", new String[]{username}, null, null, "date DESC, _id DESC");
        while (cursor.moveToNext()) {
            HashMap<String, String> item = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Every value, is_read included, is read as a string and keyed by its column name.
                item.put(cursor.getColumnName(i), cursor.getString(i));
            }
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public void markRead(long id) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        // An _id that matches no row updates nothing, and marking a row that is already read
        // changes nothing.
        database.update(NotificationDb.TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
