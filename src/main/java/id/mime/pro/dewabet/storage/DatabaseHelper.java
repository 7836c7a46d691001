/*
 * Opens dewabet.db at version 1 and hands table creation and upgrades to the static hooks of
 * NotificationDb and NavigationDb, always notification first.
 */
package id.mime.pro.dewabet.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import id.mime.pro.dewabet.storage.navigation.NavigationDb;
import id.mime.pro.dewabet.storage.notification.NotificationDb;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "dewabet.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Both hooks run on the same handle during the helper's first creation of the file.
        NotificationDb.onCreate(sqLiteDatabase);
        NavigationDb.onCreate(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Both hooks receive the same old and new version numbers.
        NotificationDb.onUpdate(sqLiteDatabase, oldVersion , newVersion);
        NavigationDb.onUpdate(sqLiteDatabase, oldVersion, newVersion);
    }
}
