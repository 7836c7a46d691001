package id.mime.pro.dewabet.storage.notification;

import android.database.sqlite.SQLiteDatabase;

/**
 * The notification table of DatabaseHelper's database: each user's messages and whether they are
 * read (is_read 0 or 1).
 */
public class NotificationDb {

    public static final String TABLE = "notification";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE + " (" +
                "_id integer primary key autoincrement, " +
                "username text not null, " +
                "title text, " +
                "message text, " +
                "is_read integer not null default 0, " +
                "date text not null default CURRENT_TIMESTAMP)");
    }

    /**
     * Runs only if DatabaseHelper's version is raised. The stored messages are kept as they are.
     */
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
