/*
 * Fills the shell's content frame with a list of the stored user's notifications, rebuilt from the
 * database on every resume and after every tap. A tap reads the row's _id back out of the
 * adapter's map, marks that row read, broadcasts the change so badges are recounted, and redraws
 * the list. Drawer and button choices go to BrowseActivity, since this screen has no web view of
 * its own.
 */
package id.mime.pro.dewabet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import id.mime.pro.dewabet.storage.notification.NotificationDataSource;
import id.mime.pro.dewabet.utils.PreferenceConnector;

import java.util.HashMap;

/**
 * Lists the stored user's notifications, newest first. Tapping one marks it read and tells the
 * shell, through a "NewNotif" broadcast, to refresh its badge.
 */
public class NotifActivity extends BaseActivity {
    private ListView listNotif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContext(this);
        super.onCreate(savedInstanceState);
        listNotif = new ListView(this);
        FrameLayout content = findViewById(R.id.layout_content);
        content.addView(listNotif);
        listNotif.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row is one of the maps built by getNotifications, whose values are all
                // strings, so _id is parsed back into a long here.
                HashMap<?, ?> item = (HashMap<?, ?>) parent.getItemAtPosition(position);
                NotificationDataSource notificationDataSource = new NotificationDataSource(mContext);
                notificationDataSource.open();
                notificationDataSource.markRead(Long.parseLong((String) item.get("_id")));
                notificationDataSource.close();
                Intent intent = new Intent("NewNotif");
                // With isNew true, listening screens recount their badge; ShellTest shows that a
                // false flag leaves a badge as it was.
                intent.putExtra("isNew", true);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                showNotifications();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        showNotifications();
    }

    private void showNotifications() {
        // With no stored user, the empty default is queried, and no row with a real username
        // matches it.
        String username = PreferenceConnector.readString(mContext, "USERNAME", "");
        NotificationDataSource notificationDataSource = new NotificationDataSource(mContext);
        notificationDataSource.open();
        listNotif.setAdapter(new SimpleAdapter(this, notificationDataSource.getNotifications(username),
                android.R.layout.simple_list_item_2, new String[]{"title", "message"},
                new int[]{android.R.id.text1, android.R.id.text2}));
        // The adapter holds the rows already read out into a list, so closing the database here
        // leaves them on screen.
        notificationDataSource.close();
    }

    @Override
    protected void logout() {
        updateSharedPref("USERNAME", null);
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Override
    protected void updateWebview() {
        // With no web view on this screen, a page choice is shown by starting BrowseActivity.
        startBrowserActivity();
    }
}
