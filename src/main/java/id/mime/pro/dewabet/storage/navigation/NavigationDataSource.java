/*
 * Wraps the navigation table in an open, query, close cycle: open takes a database from
 * DatabaseHelper, the getters query it, and close releases the helper. getNavigation returns
 * entries in _id order, which is insertion order. The by-name lookups read one column of the
 * single row whose unique name matches.
 */
package id.mime.pro.dewabet.storage.navigation;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import id.mime.pro.dewabet.storage.DatabaseHelper;

import java.util.ArrayList;

/**
 * Reads the navigation entries. Open before use and close after, as BaseActivity does.
 */
public class NavigationDataSource {
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    public NavigationDataSource(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    public void open() {
        // A writable handle is taken although every method here only reads.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public ArrayList<Navigation> getNavigation() {
        ArrayList<Navigation> items = new ArrayList<>();
        // Sorting on _id keeps the drawer and the settings spinners in the order NavigationDb
        // inserted the pages, home first.
        Cursor cursor = database.query(NavigationDb.TABLE, new String[]{"name", "url"}, null, null, null, null, "_id");
        while (cursor.moveToNext()) {
            items.add(new Navigation(cursor.getString(0), cursor.getString(1)));
        }
        cursor.close();
        return items;
    }

    public ArrayList<String> getNavigationName() {
        ArrayList<String> names = new ArrayList<>();
        for (Navigation navigation : getNavigation()) {
            names.add(navigation.getName());
        }
        return names;
    }

    public String getIconUrlByName(String name) {
        return getByName("icon_url", name);
    }

    public String getUrlByName(String name) {
        return getByName("url", name);
    }

    /**
     * Null when no entry has this name.
     */
    private String getByName(String column, String name) {
        Cursor cursor = database.query(NavigationDb.TABLE, new String[]{column}, "name = ?", new String[]{name}, null, null, null);
        // Names are unique in the table, so at most one row comes back and the first is the only
        // one.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }
}
