package id.mime.pro.dewabet.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import id.mime.pro.dewabet.storage.navigation.Navigation;
import id.mime.pro.dewabet.storage.navigation.NavigationDataSource;
import id.mime.pro.dewabet.storage.notification.NotificationDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A row in DatabaseHelper's notification table, as the app's push side would write it. */
    public static long addNotif(Context context, String username, String title, int isRead, String date) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("title", title);
        values.put("message", title + " body");
        values.put("is_read", isRead);
        values.put("date", date);
        DatabaseHelper helper = new DatabaseHelper(context);
        long id = helper.getWritableDatabase().insert("notification", null, values);
        helper.close();
        return id;
    }

    @Test
    public void navigationAnswersByNameInTableOrder() {
        NavigationDataSource source = new NavigationDataSource(context);
        source.open();
        ArrayList<Navigation> items = source.getNavigation();
        assertEquals("home", items.get(0).getName());
        assertEquals(items.size(), source.getNavigationName().size());
        assertTrue(items.size() >= 5);
        assertEquals("https://www.site.example/deposit", source.getUrlByName("deposit"));
        assertEquals(source.getUrlByName("deposit"), items.get(source.getNavigationName().indexOf("deposit")).getUrl());
        assertEquals("https://www.site.example/icons/deposit.svg", source.getIconUrlByName("deposit"));
        assertNull(source.getUrlByName("nowhere"));
        assertNull(source.getUrlByName("Deposit"));
        source.close();
    }

    @Test
    public void unreadCountAndListAreTheUsersOwn() {
        long old = addNotif(context, "budi", "old", 0, "2026-01-01 10:00:00");
        addNotif(context, "budi", "new", 0, "2026-02-01 10:00:00");
        addNotif(context, "budi", "seen", 1, "2026-03-01 10:00:00");
        addNotif(context, "ani", "hers", 0, "2026-04-01 10:00:00");
        NotificationDataSource source = new NotificationDataSource(context);
        source.open();
        assertEquals(2, source.countAllUnreadNotif("budi"));
        assertEquals(0, source.countAllUnreadNotif("nobody"));
        List<HashMap<String, String>> list = source.getNotifications("budi");
        assertEquals(3, list.size());
        assertEquals("seen", list.get(0).get("title"));
        assertEquals("old", list.get(2).get("title"));
        assertEquals("old body", list.get(2).get("message"));
        source.markRead(old);
        assertEquals(1, source.countAllUnreadNotif("budi"));
        assertEquals("1", source.getNotifications("budi").get(2).get("is_read"));
        assertEquals(1, source.countAllUnreadNotif("ani"));
        assertTrue(source.getNotifications("nobody").isEmpty());
        source.close();
    }

    @Test
    public void perUserTablesCountPageLoadAndMarkRead() throws Exception {
        DWBTDB db = new DWBTDB(context);
        db.CreateNotifDb(context, "budi");
        db.CreateNotifDb(context, "budi");
        assertTrue(db.isNotifEmpty(context, "budi"));
        assertEquals(0, db.getlastidnotif(context, "budi"));
        for (int id = 1; id <= 3; id++) {
            db.InsertNotif(context, "budi", id, "t" + id, "c" + id, "1", "https://www.site.example/" + id, "m" + id);
        }
        assertFalse(db.isNotifEmpty(context, "budi"));
        assertEquals(3, db.getlastidnotif(context, "budi"));
        assertEquals(3, db.CountNotif(context, "budi"));
        assertEquals(3, db.CountAllNotif(context, "budi"));

        List<String[]> first = db.readNotif(context, "budi", 2);
        assertEquals(2, first.size());
        assertEquals("3", first.get(0)[0]);
        assertEquals("t3", first.get(0)[1]);
        assertEquals("0", first.get(0)[5]);
        List<String[]> next = db.nextNotif(context, "budi", 2, 2);
        assertEquals(1, next.size());
        assertEquals("1", next.get(0)[0]);
        assertTrue(db.nextNotif(context, "budi", 2, 4).isEmpty());

        String[] loaded = db.loadnotif(context, "budi", 2);
        assertEquals("t2", loaded[0]);
        assertEquals("https://www.site.example/2", loaded[3]);
        db.readednotif(context, "budi", 2);
        db.readednotif(context, "budi", 99);
        assertEquals(2, db.CountNotif(context, "budi"));
        assertEquals(3, db.CountAllNotif(context, "budi"));

        try {
            db.InsertNotif(context, "budi", 4, "t", "c", "0", "", "m1");
            throw new AssertionError("a repeated messageID was stored");
        } catch (android.database.SQLException expected) {
        }
    }

    @Test
    public void notificationDbKeepsNotificationsCountsUsersAndFingerprints() {
        DWBTDB db = new DWBTDB(context);
        long mine = db.insertData("m1", "budi", "Hi", "Body", "<p>Body</p>", "0", "", "info", "https://www.site.example/i.svg", "msg", "0", "2026-01-02");
        db.insertData("m2", "", "All", "Everyone", "", "0", "", "info", "", "", "0", "2026-01-03");
        long theirs = db.insertData("m3", "ani", "Hers", "", "", "0", "", "info", "", "", "0", "2026-01-04");
        DWBTDB.setUser("Budi");
        Cursor data = db.getData();
        assertEquals(2, data.getCount());
        data.moveToFirst();
        assertEquals("All", data.getString(data.getColumnIndex("title")));
        data.close();

        ContentValues one = db.get(mine);
        assertEquals(mine, (long) one.getAsLong("id"));
        assertEquals("Hi", one.getAsString("title"));
        assertEquals("Body", one.getAsString("message"));
        assertEquals("https://www.site.example/i.svg", one.getAsString("imageurl"));
        assertEquals("2026-01-02", one.getAsString("date"));
        assertEquals(0, db.get(999).size());

        assertEquals(1, db.readnotification(mine, "1"));
        assertEquals(0, db.readnotification(999, "1"));
        Cursor loaded = db.loadnotification(mine);
        loaded.moveToFirst();
        assertEquals("1", loaded.getString(loaded.getColumnIndex("isRead")));
        loaded.close();
        assertEquals(3, db.readallnotification("1"));
        db.delete(theirs);
        assertEquals(0, db.get(theirs).size());
        db.deleteAll();
        assertEquals(0, db.get(mine).size());

        long count = db.insertCount(4, "Budi");
        assertEquals(1, db.updateCount(count, 7, "budi"));
        assertEquals(0, db.updateCount(count, 9, "ani"));
        Cursor counts = db.getCount();
        counts.moveToFirst();
        assertEquals(7, counts.getInt(counts.getColumnIndex("count")));
        counts.close();
        db.insertCount(1, "");
        assertEquals(1, db.getCountNull().getCount());

        db.insertUser("BUDI");
        db.insertUser("ani");
        assertEquals(1, db.getUser().getCount());
        assertEquals(2, db.getAllUser().getCount());

        long print = db.insertFingerprint("Budi", "secret", "off", "phone");
        assertEquals(0, db.updateFingerprint((int) print, "ani", "on"));
        assertEquals(1, db.updateFingerprint((int) print, "BUDI", "on"));
        Cursor prints = db.getUserFingerPrint("budi");
        prints.moveToFirst();
        assertEquals("on", prints.getString(prints.getColumnIndex("status")));
        prints.close();
    }
}
