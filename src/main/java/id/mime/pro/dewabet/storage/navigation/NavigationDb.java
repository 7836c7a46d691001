package id.mime.pro.dewabet.storage.navigation;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * The navigation table of DatabaseHelper's database: the site's pages, in the order the drawer
 * lists them. Names are lower case; "home" is the start page and "deposit" the deposit button's.
 */
public class NavigationDb {

    public static final String TABLE = "navigation";
    public static final String SITE = "https://www.site.example/";
    private static final String[] PAGES = {"home", "deposit", "withdraw", "promotion", "history", "contact"};

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE + " (" +
                "_id integer primary key autoincrement, " +
                "name text not null unique, " +
                "url text, " +
                "icon_url text)");
        for (String page : PAGES) {
            ContentValues values = new ContentValues();
            values.put("name", page);
            values.put("url", "home".equals(page) ? SITE : SITE + page);
            values.put("icon_url", SITE + "icons/" + page + ".svg");
            db.insert(TABLE, null, values);
        }
    }

    /**
     * The entries are the app's own, so an upgrade writes them anew.
     */
    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + TABLE);
        onCreate(db);
    }
}
