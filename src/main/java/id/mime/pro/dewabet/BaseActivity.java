/*
 * Shared base for app screens that puts a bottom navigation bar, a right-side drawer and a top
 * menu row around each screen. The drawer list and the four bottom slots are filled from
 * NavigationDataSource, and the bottom slots use names stored in preferences under the
 * BottomNaviKey names. Selecting an entry stores its URL under CURRENT_PAGE. It then starts
 * BrowseActivity, or calls the subclass's updateWebview when the ACTIVITY preference already names
 * BrowseActivity. An unread-notification badge is filled at creation and again when a local
 * "NewNotif" broadcast carries isNew true. Subclasses must call setContext before super.onCreate,
 * because onCreate hands mContext to LayoutInflater.from and the data sources.
 */
package id.mime.pro.dewabet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ahmadrosid.svgloader.SvgLoader;
import com.livechatinc.inappchat.ChatWindowActivity;

import id.mime.pro.dewabet.adapter.CustomDrawerAdapter;
import id.mime.pro.dewabet.enumCol.BottomNaviKey;
import id.mime.pro.dewabet.settingActivity.SettingsActivity;
import id.mime.pro.dewabet.storage.navigation.Navigation;
import id.mime.pro.dewabet.storage.navigation.NavigationDataSource;
import id.mime.pro.dewabet.storage.notification.NotificationDataSource;
import id.mime.pro.dewabet.utils.PreferenceConnector;

import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The bar the arrow toggles; handleBottomNavi only acts when it is GONE or VISIBLE.
     */
    private ConstraintLayout bottomNaviMenu;
    /**
     * Its icon points down while the bar is shown and up while it is hidden.
     */
    private ImageView imgArrow;
    private TextView txtNotifCount;
    // drawer menu
    private DrawerLayout drawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Stays null until a subclass calls setContext, and every preference and data-source call here
     * reads it.
     */
    public Context mContext;

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver only refreshes the badge. Each start replaces the earlier registration, and
        // onDestroy drops it, so a screen behind another still refreshes its badge.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("NewNotif"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen in front; onClick and the drawer read it back.
        updateSharedPref("ACTIVITY", getClass().getSimpleName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        // LayoutInflater.from needs a non-null context, so setContext must already have run.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated with no parent, so the ListView sizes it once it is added as a footer.
        final View footerView = inflater.inflate(R.layout.list_footer, null);

        txtNotifCount = findViewById(R.id.txt_badge);
        RelativeLayout menuDeposit = findViewById(R.id.menu_deposit);
        RelativeLayout menuChat = findViewById(R.id.menu_chat);
        RelativeLayout menuNotif = findViewById(R.id.menu_notif);
        RelativeLayout menuSetting = findViewById(R.id.menu_setting);
        RelativeLayout menuHamburg = findViewById(R.id.menu_hamburg);
        bottomNaviMenu = findViewById(R.id.layout_bottom_menu);
        imgArrow = findViewById(R.id.img_arrow);
        ImageView bottomNavi1 = findViewById(R.id.bottom_navi_1);
        ImageView bottomNavi2 = findViewById(R.id.bottom_navi_2);
        ImageView bottomNavi3 = findViewById(R.id.bottom_navi_3);
        ImageView bottomNavi4 = findViewById(R.id.bottom_navi_4);
        // right drawer menu
        drawerLayout = findViewById(R.id.layout_drawer);
        mDrawerList = findViewById(R.id.right_drawer);
        // Passing false makes the footer unselectable, so item clicks only ever reach data rows.
        // Adding it before setAdapter matches what older Android versions require.
        mDrawerList.addFooterView(footerView, null, false);
        // The source is opened only for one read and closed at once; the adapter keeps the
        // returned list.
        NavigationDataSource navigationDataSource = new NavigationDataSource(mContext);
        navigationDataSource.open();
        ArrayList<Navigation> items = navigationDataSource.getNavigation();
        navigationDataSource.close();
        CustomDrawerAdapter adapter = new CustomDrawerAdapter(this, items, drawerLayout);
        mDrawerList.setAdapter(adapter);
        // No toolbar is given, so the toggle only tracks drawer open and close state; onPostCreate
        // syncs it.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.drawer_open, R.string.drawer_closed);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads through the parent's adapter, which is the list's wrapper once a footer is
                // added, so the position lines up with the rows shown.
                Navigation navigation = (Navigation) parent.getAdapter().getItem(position);
                // ACTIVITY is read before CURRENT_PAGE is written. When BrowseActivity is in front
                // it reloads in place; any other screen starts it.
                String activityName = PreferenceConnector.readString(mContext, "ACTIVITY", "");
                updateSharedPref("CURRENT_PAGE", navigation.getUrl());
                if (!activityName.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    startBrowserActivity();
                } else {
                    updateWebview();
                }
                drawerLayout.closeDrawers();
            }
        });
        // end drawer menu
        imgArrow.setOnClickListener(this);
        bottomNavi1.setOnClickListener(this);
        bottomNavi2.setOnClickListener(this);
        bottomNavi3.setOnClickListener(this);
        bottomNavi4.setOnClickListener(this);
        menuDeposit.setOnClickListener(this);
        menuChat.setOnClickListener(this);
        menuNotif.setOnClickListener(this);
        menuSetting.setOnClickListener(this);
        menuHamburg.setOnClickListener(this);

        // Fills the badge once here; later changes come only through mMessageReceiver.
        displayNotifCount();

        setBottomNaviMenu();
    }

    public void setBottomNaviMenu() {
        // get four update to bottom navigation
        for (BottomNaviKey key : BottomNaviKey.values()) {
            // An empty value means the slot was never configured, so its views keep their layout
            // defaults.
            String naviName = PreferenceConnector.readString(mContext, key.toString(), "");
            if (!"".equals(naviName)) {
                setResourceId(key, naviName);
            }
        }
    }

    /**
     * Maps each key to its icon and label view ids; a key outside these four cases changes
     * nothing.
     */
    private void setResourceId(BottomNaviKey naviKey, String naviItem) {
        switch (naviKey) {
            case BOTTOM_ONE:
                setNaviItem(R.id.bottom_navi_1, R.id.txt_navi_1, naviItem);
                break;
            case BOTTOM_TWO:
                setNaviItem(R.id.bottom_navi_2, R.id.txt_navi_2, naviItem);
                break;
            case BOTTOM_THREE:
                setNaviItem(R.id.bottom_navi_3, R.id.txt_navi_3, naviItem);
                break;
            case BOTTOM_FOUR:
                setNaviItem(R.id.bottom_navi_4, R.id.txt_navi_4, naviItem);
                break;
        }
    }

    /**
     * Shows both views, then scans every stored navigation name for an exact match. Each match
     * loads its SVG icon, with the launcher icon as placeholder and error image, and sets the
     * label. When no name matches, the views are shown with their layout defaults.
     */
    private void setNaviItem(int imgId, int txtId, String naviItem) {
        ImageView img = findViewById(imgId);
        TextView txt = findViewById(txtId);
        img.setVisibility(View.VISIBLE);
        txt.setVisibility(View.VISIBLE);
        NavigationDataSource navigationDataSource = new NavigationDataSource(mContext);
        navigationDataSource.open();
        ArrayList<String> arrName = navigationDataSource.getNavigationName();
        for (String name : arrName) {
            if (naviItem.equals(name)) {
                String iconUrl = navigationDataSource.getIconUrlByName(name);
                SvgLoader.pluck()
                        .with(this)
                        .setPlaceHolder(R.mipmap.ic_launcher, R.mipmap.ic_launcher)
                        .load(iconUrl, img);
                // The name is non-empty here because naviItem was checked against "" in
                // setBottomNaviMenu; for example, "deposit" becomes "Deposit".
                String naviName = Character.toUpperCase(name.charAt(0)) + name.substring(1);
                txt.setText(naviName);
            }
        }
        navigationDataSource.close();
    }

    public void updateSharedPref(String key, String value) {
        // Keys are upper-cased, so "current_page" and "CURRENT_PAGE" write the same entry, and
        // readers here use the upper-case literals.
        PreferenceConnector.writeString(mContext, key.toUpperCase(), value);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    // broadcast receiver untuk cek notif
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getBoolean returns false when isNew is absent, so only broadcasts that set it to
            // true trigger a recount.
            boolean isNew = intent.getExtras().getBoolean("isNew");
            if (isNew) {
                displayNotifCount();
            }
        }
    };

    // get notif count
    private void displayNotifCount() {
        // Counts unread rows for the stored USERNAME, then narrows the long result to int.
        String currentUserName = PreferenceConnector.readString(mContext, "USERNAME", "");
        NotificationDataSource notificationDataSource = new NotificationDataSource(this);
        notificationDataSource.open();
        int count = (int) notificationDataSource.countAllUnreadNotif(currentUserName);
        notificationDataSource.close();
        txtNotifCount.setText(String.valueOf(count));
        // A count of 0 hides the badge, and 3 shows "3".
        txtNotifCount.setVisibility(count < 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore, so the toggle matches a drawer that was restored open.
        actionBarDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void handleDrawer() {
        // Opening the drawer also hides the bottom bar, and showBottomNavi closes the drawer, so
        // the two are not left open together through these paths.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            drawerLayout.openDrawer(GravityCompat.END);
            hideBottomNavi();
        }
    }

    private void handleBottomNavi() {
        // An INVISIBLE bar matches neither branch and is left as it is.
        if (bottomNaviMenu.getVisibility() == View.GONE) {
            showBottomNavi();
        } else if (bottomNaviMenu.getVisibility() == View.VISIBLE) {
            hideBottomNavi();
        }
    }

    private void showBottomNavi() {
        drawerLayout.closeDrawer(GravityCompat.END);
        bottomNaviMenu.setVisibility(View.VISIBLE);
        imgArrow.setImageResource(R.drawable.ic_keyboard_arrow_down_white_36dp);
    }

    private void hideBottomNavi() {
        bottomNaviMenu.setVisibility(View.GONE);
        imgArrow.setImageResource(R.drawable.ic_keyboard_arrow_up_white_36dp);
    }

    public void disableButton() {
        // Looks the arrow up again on each call rather than relying on the field.
        imgArrow = findViewById(R.id.img_arrow);
        imgArrow.setEnabled(false);
    }

    public void enableButton() {
        imgArrow = findViewById(R.id.img_arrow);
        imgArrow.setEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // ACTIVITY is read once before the switch. naviItem stays "" in every case but the four
        // bottom slots, so the block after the switch runs only for those slots.
        String activityName = PreferenceConnector.readString(mContext, "ACTIVITY", "");
        String naviItem = "";
        switch (view.getId()) {
            case R.id.img_arrow:
                handleBottomNavi();
                // The arrow toggles the bar and always closes the drawer, even when the bar is
                // being hidden.
                drawerLayout.closeDrawer(GravityCompat.END);
                break;
            case R.id.bottom_navi_1:
                naviItem = PreferenceConnector.readString(mContext, "BOTTOM_ONE", "");
                break;
            case R.id.bottom_navi_2:
                naviItem = PreferenceConnector.readString(mContext, "BOTTOM_TWO", "");
                break;
            case R.id.bottom_navi_3:
                naviItem = PreferenceConnector.readString(mContext, "BOTTOM_THREE", "");
                break;
            case R.id.bottom_navi_4:
                naviItem = PreferenceConnector.readString(mContext, "BOTTOM_FOUR", "");
                break;
            case R.id.menu_deposit:
                NavigationDataSource nds = new NavigationDataSource(mContext);
                nds.open();
                // The deposit button finds its page by the fixed name "deposit" rather than by a
                // preference.
                updateSharedPref("CURRENT_PAGE", nds.getUrlByName("deposit"));
                nds.close();
                if (!activityName.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    startBrowserActivity();
                } else {
                    updateWebview();
                }
                break;
            case R.id.menu_chat:
                // Chat, notifications and settings finish the current screen unless it is
                // BrowseActivity, so BrowseActivity stays in the back stack beneath the new
                // screen.
                if (!activityName.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    finish();
                }
                startChatActivity();
                break;
            case R.id.menu_notif:
                if (!activityName.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    finish();
                }
                startNotifActivity();
                break;
            case R.id.menu_setting:
                if (!activityName.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                    finish();
                }
                startSettingActivity();
                break;
            case R.id.menu_hamburg:
                handleDrawer();
                break;
            default:
                break;
        }

        // For a bottom slot, stores that slot's URL, toggles the bar (hiding it, since it was
        // visible to be tapped), then reloads or starts BrowseActivity.
        if (view.getId() != R.id.img_arrow && !"".equalsIgnoreCase(naviItem)) {
            NavigationDataSource nds = new NavigationDataSource(mContext);
            nds.open();
            updateSharedPref("CURRENT_PAGE", nds.getUrlByName(naviItem));
            nds.close();
            handleBottomNavi();
            if (!activityName.equalsIgnoreCase(BrowseActivity.class.getSimpleName())) {
                startBrowserActivity();
            } else {
                updateWebview();
            }
        }

    }

    protected void startBrowserActivity() {
        Intent intent = new Intent(mContext, BrowseActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing BrowseActivity forward, delivering the
        // intent through onNewIntent and removing screens above it, instead of stacking a new
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onPostResume() {
        // Every resume leaves the drawer closed and the bottom bar hidden, whatever state the
        // screen was left in.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END);
        }
        hideBottomNavi();
        super.onPostResume();
    }

    public void startChatActivity() {
        Intent chatIntent = new Intent(this, ChatWindowActivity.class);
        String username = PreferenceConnector.readString(mContext, "USERNAME", "");
        chatIntent.putExtra("KEY_GROUP_ID", "0");
        // Extras are read by the chat library's ChatWindowActivity; the visitor name comes from
        // the stored USERNAME.
        chatIntent.putExtra("KEY_LICENCE_NUMBER", "YOUR_LICENCE_NUMBER");
        chatIntent.putExtra("KEY_VISITOR_NAME", username);
        chatIntent.putExtra("dewabet", "Android App");
        chatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(chatIntent);
    }
    /**
     * Subclass hooks; only updateWebview is called here, when BrowseActivity is the screen in
     * front.
     */
    protected abstract void logout();
    protected abstract void updateWebview();

    private void startNotifActivity() {
        Intent intent = new Intent(mContext, NotifActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void startSettingActivity() {
        Intent intent = new Intent(mContext, SettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    protected void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * message is a string resource id. Both snackbars share the orange background; this one uses
     * green text.
     */
    public void responseSnack(View view, int message) {
        Snackbar snack = Snackbar.make(view, getResources().getString(message), Snackbar.LENGTH_SHORT);
        View snackView = snack.getView();
        snackView.setBackgroundColor(getResources().getColor(R.color.orange));
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.green));
        snack.show();
    }

    public void responseErrSnack(View view, int message) {
        // Same as responseSnack, except the text uses colorAccent.
        Snackbar snack = Snackbar.make(view, getResources().getString(message), Snackbar.LENGTH_SHORT);
        View snackView = snack.getView();
        snackView.setBackgroundColor(getResources().getColor(R.color.orange));
        TextView textView = snackView.findViewById(R.id.snackbar_text);
        textView.setTextColor(getResources().getColor(R.color.colorAccent));
        snack.show();
    }
}
