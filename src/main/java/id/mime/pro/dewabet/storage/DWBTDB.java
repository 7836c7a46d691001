/*
 * Keeps notification data in two separate SQLite files. The first group of methods, down to
 * readednotif, opens DWBTDB-1.db through Context.openOrCreateDatabase on every call and works on a
 * per-user table named notif_<userid>, so CreateNotifDb must have run for that user first. The
 * nested helper owns notification.db, with tables for notifications, counts, users and fingerprint
 * records, and the methods from getData onward reach it through openHelper. getData, getCount and
 * getUser filter by the static userid, so setUser must be called before them. User names are
 * lowercased before they are written to the fingerprint, count and user tables.
 */
package id.mime.pro.dewabet.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DWBTDB  {

    // Database fields
    private SQLiteDatabase db;
    /**
     * Manages notification.db; the nested helper's onCreate builds its four tables the first time
     * a readable or writable database is requested.
     */
    private SQLiteOpenHelper openHelper;
    public static final String DATABASE_NAME = "DWBTDB-1.db";
    public static final int DATABASE_VERSION = 0;
    /**
     * Static, so every instance shares it; set lowercased by setUser(String) and read by getData,
     * getCount and getUser().
     */
    static String userid;
    /**
     * Set by openDatabase and by the helper's onCreate, and closed by close(), so close() expects
     * openDatabase to have run first.
     */
    SQLiteDatabase dbase;

    public DWBTDB(Context context) {
        // Creating an SQLiteOpenHelper opens no file; notification.db is created or opened on the
        // first get...Database call.
        openHelper = new SimpleSQLiteOpenHelper(context);
    }

    public void openDatabase() {
        dbase = openHelper.getWritableDatabase();
    }

    public void close() {
        dbase.close();
    }

    /**
     * CREATE TABLE IF NOT EXISTS makes repeat calls for the same user harmless. The id values come
     * from the caller as the primary key, messageID is unique, and date fills itself with the
     * insert time.
     */
    public void CreateNotifDb(Context context, String userid) {
        try {
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            String SqlCreate = "CREATE TABLE IF NOT EXISTS `notif_" + userid + "` " +
                    "(" +
                    "`id` int(255), " +
                    "`messageID` VARCHAR(255) not null unique ," +
                    "`title` VARCHAR(255)," +
                    "`content` longtext," +
                    "`isLink` int(2)," +
                    "`LinkURI` longtext, " +
                    "`is_read` int(2)," +
                    "`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                    "PRIMARY KEY (`id`)" +
                    ");";
            db.execSQL(SqlCreate);
            db.close();
        } finally {

        }
    }

    /**
     * Counts unread rows only: InsertNotif stores is_read as '0' and readednotif changes it to
     * '1', so each readednotif call lowers this count by one.
     */
    public int CountNotif(Context context, String userid) {
        int count = 0;

        try {
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            String SelectTb = "SELECT count(*) FROM `notif_" + userid + "` WHERE `is_read` = '0'";

            Cursor cursor = db.rawQuery(SelectTb, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            db.close();
        } finally {

        }

        return count;

    }

    public int CountAllNotif(Context context, String userid) {
        int count = 0;

        try {
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            // WHERE 1 is always true, so every row is counted whatever its read state.
            String SelectTb = "SELECT count(*) FROM `notif_" + userid + "` WHERE 1";

            Cursor cursor = db.rawQuery(SelectTb, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            db.close();
        } finally {

        }

        return count;
    }

    /**
     * Returns true only when the count is zero; any row at all gives false.
     */
    public boolean isNotifEmpty(Context context, String userid) {
        boolean empty = true;

        try {
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            String SelectTb = "SELECT count(*) FROM `notif_" + userid + "`";

            Cursor cursor = db.rawQuery(SelectTb, null);
            cursor.moveToFirst();
            if (cursor.getInt(0) > 0) {
                empty = false;
            }
        } finally {

        }

        return empty;

    }

    /**
     * The first count guards the second query, so on an empty table the method returns 0 without
     * looking for a maximum id.
     */
    public int getlastidnotif(Context context, String userid) {
        int lastId = 0;

        try {
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            String SelectTb = "SELECT count(*) FROM `notif_" + userid + "`";

            Cursor cursor = db.rawQuery(SelectTb, null);
            cursor.moveToFirst();
            if (cursor.getInt(0) > 0) {
                // Newest-first by id with LIMIT 1 yields the largest id stored, e.g. ids 3, 7 and
                // 5 give 7.
                String SelectLst = "SELECT `id` FROM `notif_" + userid + "` WHERE 1 ORDER BY `id` DESC LIMIT 1;";
                Cursor cursor1 = db.rawQuery(SelectLst, null);
                cursor1.moveToFirst();
                if (cursor1 == null) {
                    lastId = 0;
                } else {
                    lastId = cursor1.getInt(0);
                }
            }

        } finally {

        }

        return lastId;

    }

    /**
     * Each value passes through String.valueOf, so a null title or link is stored as the text
     * "null". is_read is fixed at '0', so the new row counts as unread. A repeated id or messageID
     * breaks the table's constraints and execSQL throws.
     */
    public void InsertNotif(Context context, String userid, int id, String title, String content, String isLink, String LinkURI, String messageID) throws Exception {
        try {
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);

            String Insert = "INSERT INTO `notif_" + userid + "` (`id`,`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`) VALUES (?,?,?,?,?,'0',?)";
            db.execSQL(Insert, new Object[]{String.valueOf(id), String.valueOf(title), String.valueOf(content), String.valueOf(isLink), String.valueOf(LinkURI), String.valueOf(messageID)});
            db.close();
        } finally {
        }
    }


    /**
     * Returns the first start rows, newest id first, because LIMIT 0,start skips nothing; with
     * start = 20 you get at most 20 rows.
     */
    public List<String[]> readNotif(Context context, String userid, int start) {
        try {
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            String Query = "SELECT * FROM `notif_" + userid + "` WHERE 1 ORDER BY `id` DESC LIMIT 0," + start + ";";
            Cursor cursor = db.rawQuery(Query, null);
            cursor.moveToFirst();
            List<String[]> retrieve = new ArrayList<String[]>();
            int id_mssg;
            String title_mssg;
            String content_mssg;
            int isLink_mssg;
            String LinkURI_mssg;
            int is_read_mssg;
            String date_mssg;
            String[] data = null;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Column indexes follow the CREATE TABLE order in CreateNotifDb. Index 1
                // (messageID) is skipped, so each array is [id, title, content, isLink, LinkURI,
                // is_read, date].
                id_mssg = cursor.getInt(0);
                title_mssg = cursor.getString(2);
                content_mssg = cursor.getString(3);
                isLink_mssg = cursor.getInt(4);
                LinkURI_mssg = cursor.getString(5);
                is_read_mssg = cursor.getInt(6);
                date_mssg = cursor.getString(7);
                data = new String[]{Integer.toString(id_mssg), title_mssg, content_mssg, Integer.toString(isLink_mssg), LinkURI_mssg, Integer.toString(is_read_mssg), date_mssg};
                retrieve.add(data);
                cursor.moveToNext();
            }
            return retrieve;
        } finally {
        }
    }

    /**
     * LIMIT after,start skips after rows and then takes start. For example, after = 10 and start =
     * 10 returns the 11th to 20th newest rows, in the same array layout as readNotif.
     */
    public List<String[]> nextNotif(Context context, String userid, int start, int after) {
        try {
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            String Query = "SELECT * FROM `notif_" + userid + "` WHERE 1 ORDER BY `id` DESC LIMIT " + after + "," + start + ";";
            Log.d("MIME", Query);
            Cursor cursor = db.rawQuery(Query, null);
            cursor.moveToFirst();
            List<String[]> retrieve = new ArrayList<String[]>();
            int id_mssg;
            String title_mssg;
            String content_mssg;
            int isLink_mssg;
            String LinkURI_mssg;
            int is_read_mssg;
            String date_mssg;
            String[] data = null;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                id_mssg = cursor.getInt(0);
                title_mssg = cursor.getString(2);
                content_mssg = cursor.getString(3);
                isLink_mssg = cursor.getInt(4);
                LinkURI_mssg = cursor.getString(5);
                is_read_mssg = cursor.getInt(6);
                date_mssg = cursor.getString(7);
                data = new String[]{Integer.toString(id_mssg), title_mssg, content_mssg, Integer.toString(isLink_mssg), LinkURI_mssg, Integer.toString(is_read_mssg), date_mssg};
                retrieve.add(data);
                cursor.moveToNext();
            }
            return retrieve;
        } finally {
        }
    }

    /**
     * Returns [title, content, isLink, LinkURI], with isLink read as text. The id must exist,
     * because getString on a cursor that moveToFirst left empty throws.
     */
    public String[] loadnotif(Context context, String userid, int id) {
        try {
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            String Select = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM `notif_" + userid + "` WHERE `id` = " + id;
            Cursor cursor = db.rawQuery(Select, null);
            cursor.moveToFirst();
            String[] notif = new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)};
            db.close();
            return notif;
        } finally {

        }
    }

    public void readednotif(Context context, String userid, int id) {
        try {
            db = context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            // Setting is_read to '1' takes this row out of CountNotif's total.
            String Update = "UPDATE `notif_" + userid + "` SET `is_read` = '1' WHERE `id` = " + id;
            db.execSQL(Update);
        } finally {

        }
    }

    /**
     * Fixed at version 1 with an empty onUpgrade, so onCreate runs only when notification.db does
     * not exist yet.
     */
    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {

        SimpleSQLiteOpenHelper(Context context) {
            super(context, "notification.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // target holds the user a notification is for. getData also matches an empty target,
            // so rows with an empty target are shown to every user.
            final String SQL_CREATE_NOTIFICATION = "create table notification (" +
                    "_id integer primary key autoincrement, " +
                    "messageId text, " +
                    "target text, " +
                    "title text, " +
                    "body text, " +
                    "webbody text, " +
                    "isLink text, " +
                    "LinkURI text, " +
                    "type text, " +
                    "imgntf text, " +
                    "NotifMessage text, " +
                    "isRead text, " +
                    "date text)";
            db.execSQL(SQL_CREATE_NOTIFICATION);

            // Holds a stored count for each user name. updateCount finds the row by both _id and
            // user.
            final String SQL_CREATE_COUNT = "create table count (" +
                    "_id integer primary key autoincrement, " +
                    "count integer, " +
                    "user text)";
            db.execSQL(SQL_CREATE_COUNT);

            final String SQL_CREATE_USER = "create table user (" +
                    "_id integer primary key autoincrement, " +
                    "username text)";
            db.execSQL(SQL_CREATE_USER);

            final String SQL_CREATE_FINGERPRINT = "create table fingerprint (" +
                    "_id integer primary key autoincrement, " +
                    "username text, " +
                    "password text, " +
                    "status text, " +
                    "device text)";
            db.execSQL(SQL_CREATE_FINGERPRINT);

            // Keeps the creating handle on the outer instance, so close() can also close the
            // database opened during creation.
            dbase = db;
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }


    /**
     * Returns rows whose target is the current userid plus rows with an empty target. Because date
     * is a text column, the DESC ordering compares strings. The caller must close the returned
     * cursor.
     */
    public Cursor getData() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db == null) return null;
        String query = "SELECT * FROM notification WHERE target = ? OR target = '' ORDER BY date DESC";
        Log.e("userrrr", userid);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(userid)});
        return cursor;
    }

    /**
     * Matches the lowercased userid set by setUser against user names that insertCount also
     * lowercased.
     */
    public Cursor getCount() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db == null) return null;

        String query = "SELECT * FROM count WHERE user = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(userid)});
        return cursor;
    }

    /**
     * Finds count rows stored with an empty user name, which getCount never returns once a user is
     * set.
     */
    public Cursor getCountNull() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db == null) return null;

        String query = "SELECT * FROM count WHERE user = ''";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    public Cursor getUser() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db == null) return null;

        String query = "SELECT * FROM user WHERE username = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(userid)});
        return cursor;
    }

    public Cursor getAllUser() {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db == null) return null;

        String query = "SELECT * FROM user";
        Cursor cursor = db.rawQuery(query, null);
        return cursor;
    }

    /**
     * Renames columns as it copies them: body goes under "message" and imgntf under "imageurl".
     * When no row has this _id, it returns an empty ContentValues rather than null. It closes the
     * database, and the helper reopens it on the next call.
     */
    public ContentValues get(long id) {
        SQLiteDatabase database = openHelper.getReadableDatabase();

        if (database == null) return null;

        ContentValues contentValues = new ContentValues();

        String query = "select _id, title, body, imgntf, date from notification where _id = ?";

        String[] selectionArgs = new String[]{String.valueOf(id)};

        Cursor cursor = database.rawQuery(query, selectionArgs);

        if (cursor.moveToNext()) {
            contentValues.put("id", cursor.getLong(0));
            contentValues.put("title", cursor.getString(1));
            contentValues.put("message", cursor.getString(2));
            contentValues.put("imageurl", cursor.getString(3));
            contentValues.put("date", cursor.getString(4));
        }

        cursor.close();

        database.close();

        return contentValues;
    }

    public Cursor getUserFingerPrint(String user) {
        SQLiteDatabase db = openHelper.getReadableDatabase();
        if (db == null) return null;

        String query = "SELECT * FROM fingerprint WHERE username=?";
        // Lowercases the name to match the form insertFingerprint stored.
        Cursor cursor = db.rawQuery(query, new String[]{user.toLowerCase()});
        return cursor;
    }

    /**
     * Returns the new row id, or -1 if SQLiteDatabase.insert fails. Returns 0 only when no
     * database handle is obtained.
     */
    public long insertFingerprint(String user, String pass, String status, String device) {
        SQLiteDatabase database = openHelper.getWritableDatabase();

        if (database == null) return 0;

        ContentValues values = new ContentValues();
        values.put("username", user.toLowerCase());
        values.put("password", pass);
        values.put("status", status);
        values.put("device", device);

        long fingerprintid = database.insert("fingerprint", null, values);
        database.close();

        return fingerprintid;
    }

    /**
     * Changes only status, and only in the row where both _id and the lowercased user name match.
     * Returns the number of rows changed, so 0 means no row had that pair.
     */
    public long updateFingerprint(int id, String user, String status) {
        SQLiteDatabase database = openHelper.getWritableDatabase();

        if (database == null) return 0;

        ContentValues values = new ContentValues();
        Log.e("status", status);

        values.put("status", status);

        long res = database.update("fingerprint", values, "_id=" + id + " AND username=?", new String[]{user.toLowerCase()});
        database.close();

        return res;
    }

    /**
     * The "imgNtf" key still fills the imgntf column, because SQLite matches column names without
     * regard to case.
     */
    public long insertData(String messageid, String target, String title, String body, String webbody, String isLink, String linkuri, String type, String imgntf, String notifmessage, String isRead, String date) {
        SQLiteDatabase database = openHelper.getWritableDatabase();

        if (database == null) return 0;

        ContentValues values = new ContentValues();
        values.put("messageId", messageid);
        values.put("target", target);
        values.put("title", title);
        values.put("body", body);
        values.put("webbody", webbody);
        values.put("isLink", isLink);
        values.put("LinkURI", linkuri);
        values.put("type", type);
        values.put("imgNtf", imgntf);
        values.put("NotifMessage", notifmessage);
        values.put("isRead", isRead);
        values.put("date", date);

        long notifId = database.insert("notification", null, values);
        database.close();

        return notifId;
    }

    /**
     * Adds a new count row on every call rather than replacing one. Use updateCount to change an
     * existing row.
     */
    public long insertCount(Integer count, String user) {
        SQLiteDatabase database = openHelper.getWritableDatabase();

        if (database == null) return 0;

        ContentValues values = new ContentValues();
        values.put("count", count);
        values.put("user", user.toLowerCase());

        long countid = database.insert("count", null, values);
        database.close();

        return countid;
    }

    /**
     * Adds one row per call, so inserting the same name twice leaves two rows that getUser both
     * returns.
     */
    public long insertUser(String user) {
        SQLiteDatabase database = openHelper.getWritableDatabase();

        if (database == null) return 0;

        ContentValues values = new ContentValues();
        values.put("username", user.toLowerCase());

        long userRowId = database.insert("user", null, values);
        Log.e("userid", String.valueOf(userRowId));
        database.close();

        return userRowId;
    }

    public long updateCount(long id, long count, String user) {
        SQLiteDatabase database = openHelper.getWritableDatabase();

        if (database == null) return 0;

        ContentValues values = new ContentValues();
        // Writes _id back with its own value, so the row keeps its key while count and user
        // change.
        values.put("_id", id);
        values.put("count", count);
        values.put("user", user.toLowerCase());

        long res = database.update("count", values, "_id=" + id + " AND user=?", new String[]{user.toLowerCase()});
        database.close();

        return res;
    }

    /**
     * Returns every column of the matching row. SQLite turns the quoted id into a number when
     * comparing it with the integer _id, so '5' matches row 5. The caller closes the cursor.
     */
    public Cursor loadnotification(long id) {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db == null) return null;
        String query = "SELECT * FROM notification WHERE _id = '" + id + "'";
        return db.rawQuery(query, null);
    }

    /**
     * isread is stored exactly as given. Since _id is the primary key, the result is 0 or 1 rows.
     */
    public long readnotification(long id, String isread) {
        SQLiteDatabase database = openHelper.getWritableDatabase();

        if (database == null) return 0;

        ContentValues values = new ContentValues();
        values.put("isRead", isread);

        long rows = database.update("notification", values, "_id = ?", new String[]{String.valueOf(id)});
        database.close();

        return rows;
    }

    /**
     * Passing no where clause updates every notification row, whatever its target, so all users'
     * notifications change together.
     */
    public long readallnotification(String isread) {
        SQLiteDatabase database = openHelper.getWritableDatabase();

        if (database == null) return 0;

        ContentValues values = new ContentValues();
        values.put("isRead", isread);

        long rows = database.update("notification", values, null, null);
        database.close();

        return rows;
    }

    /**
     * Deletes at most one row, the one with this _id. An unknown id deletes nothing and raises no
     * error.
     */
    public void delete(long id) {
        SQLiteDatabase database = openHelper.getWritableDatabase();

        if (database == null) return;

        database.delete("notification",
                "_id = ?",
                new String[]{String.valueOf(id)});

        database.close();
    }

    /**
     * Removes every notification row for all targets. The count, user and fingerprint tables are
     * left untouched.
     */
    public void deleteAll() {
        SQLiteDatabase database = openHelper.getWritableDatabase();

        if (database == null) return;

        database.delete("notification",
                null,
                null);

        database.close();
    }

    /**
     * The value is static and shared by all instances, so one call changes the filter used by
     * getData, getCount and getUser everywhere. A null user throws at toLowerCase.
     */
    public static void setUser(String user) {
        userid = user.toLowerCase();
    }
}
