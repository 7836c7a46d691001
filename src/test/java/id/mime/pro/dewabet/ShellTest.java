/*
 * Runs the screens that share BaseActivity under Robolectric and checks the shell around them. The
 * tests cover which page the launcher shows, the right drawer, the arrow and bottom panel, the
 * deposit, chat, notification and settings buttons, the unread badge and the settings form.
 * Preferences are written straight through PreferenceConnector and notifications through
 * StoresTest.addNotif. Screens are then built with setup and driven by clicks followed by idling
 * the main looper, and results are read from views, shadow web views and started intents.
 */
package id.mime.pro.dewabet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.livechatinc.inappchat.ChatWindowActivity;

import id.mime.pro.dewabet.settingActivity.SettingsActivity;
import id.mime.pro.dewabet.storage.StoresTest;
import id.mime.pro.dewabet.utils.PreferenceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * Matches NavigationDb.SITE, so home's URL is this string and every other page's URL is this
     * string plus the page name.
     */
    private static final String SITE = "https://www.site.example/";
    private final Context context = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T launch(Class<T> screen) {
        // setup runs the activity through create, start and resume, so onCreate and onResume have
        // both run when it returns.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private void store(String key, String value) {
        PreferenceConnector.writeString(context, key, value);
    }

    private static String shown(BrowseActivity browse) {
        // The screen's web view is the content frame's first child, where BrowseActivity adds it.
        WebView webView = (WebView) ((FrameLayout) browse.findViewById(R.id.layout_content)).getChildAt(0);
        // Robolectric's shadow records the last loadUrl argument; nothing is fetched.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling runs the work the click posted, such as snackbars, before the test reads the
        // views.
        shadowOf(screen.getMainLooper()).idle();
    }

    /** Robolectric draws no frames, so the drawer's slide is run to its end by hand. */
    private static void settle(Activity screen, DrawerLayout drawer) {
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(screen.getMainLooper()).idle();
    }

    private static Intent started(Activity screen) {
        // Returns and removes the next recorded start, or null if there is none, so each started
        // intent is checked once.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int arrow(Activity screen) {
        // Reads the resource id the arrow's drawable was made from, to tell the up icon from the
        // down one.
        return shadowOf(((ImageView) screen.findViewById(R.id.img_arrow)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherShowsStoredPageElseHome() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(BrowseActivity.class.getName(), launch.getComponent().getClassName());
        BrowseActivity browse = Robolectric.buildActivity(BrowseActivity.class, launch).setup().get();
        // No CURRENT_PAGE is stored yet, so home's URL is shown.
        assertEquals(SITE, shown(browse));
        // Starting a screen stores its simple class name under ACTIVITY.
        assertEquals("BrowseActivity", PreferenceConnector.readString(context, "ACTIVITY", ""));
        assertEquals(View.GONE, browse.findViewById(R.id.layout_bottom_menu).getVisibility());

        store("CURRENT_PAGE", SITE + "history");
        // A new launch shows the stored page instead of home.
        assertEquals(SITE + "history", shown(launch(BrowseActivity.class)));
    }

    @Test
    public void drawerTapReloadsBrowseInPlaceElseStartsIt() {
        BrowseActivity browse = launch(BrowseActivity.class);
        DrawerLayout drawer = browse.findViewById(R.id.layout_drawer);
        // The arrow first shows the bottom panel, so the check below proves that opening the
        // drawer hides the panel again.
        tap(browse, R.id.img_arrow);
        tap(browse, R.id.menu_hamburg);
        settle(browse, drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        assertEquals(View.GONE, browse.findViewById(R.id.layout_bottom_menu).getVisibility());
        ListView list = browse.findViewById(R.id.right_drawer);
        // Position 3 is promotion, the fourth page in NavigationDb's order, capitalised by
        // CustomDrawerAdapter.
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("Promotion", ((TextView) row).getText().toString());
        list.performItemClick(row, 3, 3);
        // On BrowseActivity a drawer tap loads the page in the same web view and starts no screen.
        assertEquals(SITE + "promotion", shown(browse));
        assertNull(started(browse));
        settle(browse, drawer);
        // The drawer closes itself after the tap.
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));

        NotifActivity notif = launch(NotifActivity.class);
        ListView notifDrawer = notif.findViewById(R.id.right_drawer);
        // Position 1 is deposit. On NotifActivity the tap stores it as CURRENT_PAGE and starts
        // BrowseActivity to show it, and it works without a row view.
        notifDrawer.performItemClick(null, 1, 1);
        assertEquals(SITE + "deposit", PreferenceConnector.readString(context, "CURRENT_PAGE", ""));
        assertEquals(BrowseActivity.class.getName(), started(notif).getComponent().getClassName());
    }

    @Test
    public void arrowShowsAndHidesThePanel() {
        BrowseActivity browse = launch(BrowseActivity.class);
        View panel = browse.findViewById(R.id.layout_bottom_menu);
        // A hidden panel shows the up arrow, and a visible panel shows the down arrow.
        assertEquals(R.drawable.ic_keyboard_arrow_up_white_36dp, arrow(browse));
        tap(browse, R.id.img_arrow);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(R.drawable.ic_keyboard_arrow_down_white_36dp, arrow(browse));
        tap(browse, R.id.img_arrow);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(R.drawable.ic_keyboard_arrow_up_white_36dp, arrow(browse));
    }

    @Test
    public void storedSlotShowsItsLabelAndOpensItsPage() {
        store("BOTTOM_TWO", "withdraw");
        // gone-entry names no navigation row, so slot three shows an empty label.
        store("BOTTOM_THREE", "gone-entry");
        BrowseActivity browse = launch(BrowseActivity.class);
        assertEquals("Withdraw", text(browse, R.id.txt_navi_2));
        assertEquals(View.VISIBLE, browse.findViewById(R.id.bottom_navi_2).getVisibility());
        // Slot one has no stored item, so it is laid out but invisible.
        assertEquals(View.INVISIBLE, browse.findViewById(R.id.bottom_navi_1).getVisibility());
        assertEquals(View.VISIBLE, browse.findViewById(R.id.txt_navi_3).getVisibility());
        assertEquals("", text(browse, R.id.txt_navi_3));

        tap(browse, R.id.img_arrow);
        // Tapping the invisible slot one leaves the web view on home.
        tap(browse, R.id.bottom_navi_1);
        assertEquals(SITE, shown(browse));
        tap(browse, R.id.bottom_navi_2);
        assertEquals(SITE + "withdraw", shown(browse));
        // A slot tap also hides the panel again.
        assertEquals(View.GONE, browse.findViewById(R.id.layout_bottom_menu).getVisibility());
    }

    @Test
    public void depositOpensTheDepositPage() {
        BrowseActivity browse = launch(BrowseActivity.class);
        tap(browse, R.id.menu_deposit);
        assertEquals(SITE + "deposit", shown(browse));

        // Resetting CURRENT_PAGE to home means the check below can only pass if the Settings tap
        // wrote deposit.
        store("CURRENT_PAGE", SITE);
        SettingsActivity settings = launch(SettingsActivity.class);
        tap(settings, R.id.menu_deposit);
        assertEquals(SITE + "deposit", PreferenceConnector.readString(context, "CURRENT_PAGE", ""));
        // Settings has no web view, so it hands the page to BrowseActivity.
        assertEquals(BrowseActivity.class.getName(), started(settings).getComponent().getClassName());
    }

    @Test
    public void buttonsOpenChatNotificationsAndSettings() {
        store("USERNAME", "budi");
        BrowseActivity browse = launch(BrowseActivity.class);
        tap(browse, R.id.menu_chat);
        Intent chat = started(browse);
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets the stored username as the visitor name, and group 0.
        assertEquals("budi", chat.getStringExtra("KEY_VISITOR_NAME"));
        assertEquals("0", chat.getStringExtra("KEY_GROUP_ID"));
        tap(browse, R.id.menu_notif);
        assertEquals(NotifActivity.class.getName(), started(browse).getComponent().getClassName());
        // Opening notifications keeps BrowseActivity running.
        assertFalse(browse.isFinishing());

        NotifActivity notif = launch(NotifActivity.class);
        tap(notif, R.id.menu_setting);
        assertEquals(SettingsActivity.class.getName(), started(notif).getComponent().getClassName());
        // Opening settings from NotifActivity finishes it, unlike opening notifications from
        // BrowseActivity.
        assertTrue(notif.isFinishing());
    }

    @Test
    public void badgeCountsUnreadAndDropsWhenOneIsRead() {
        store("USERNAME", "budi");
        StoresTest.addNotif(context, "budi", "older", 0, "2026-01-01 10:00:00");
        StoresTest.addNotif(context, "budi", "newer", 0, "2026-01-02 10:00:00");
        StoresTest.addNotif(context, "budi", "seen", 1, "2026-01-03 10:00:00");
        StoresTest.addNotif(context, "ani", "hers", 0, "2026-01-04 10:00:00");
        BrowseActivity browse = launch(BrowseActivity.class);
        // The stored user has two unread rows; that user's read row and another user's unread row
        // are not counted.
        assertEquals("2", text(browse, R.id.txt_badge));
        assertEquals(View.VISIBLE, browse.findViewById(R.id.txt_badge).getVisibility());

        Intent notNew = new Intent("NewNotif");
        notNew.putExtra("isNew", false);
        StoresTest.addNotif(context, "budi", "newest", 0, "2026-01-05 10:00:00");
        // A NewNotif broadcast with isNew false leaves the badge at 2, although a third unread row
        // now exists.
        LocalBroadcastManager.getInstance(context).sendBroadcast(notNew);
        shadowOf(browse.getMainLooper()).idle();
        assertEquals("2", text(browse, R.id.txt_badge));

        NotifActivity notif = launch(NotifActivity.class);
        ListView list = (ListView) ((FrameLayout) notif.findViewById(R.id.layout_content)).getChildAt(0);
        // NotifActivity lists the stored user's four rows and leaves out the other user's row.
        assertEquals(4, list.getAdapter().getCount());
        // A newly created screen counts afresh, so its badge reads 3.
        assertEquals("3", text(notif, R.id.txt_badge));
        // Sorted newest first the rows are newest, seen, newer and older, so position 3 is older,
        // an unread row; marking it read drops the count from 3 to 2.
        list.performItemClick(null, 3, 3);
        shadowOf(notif.getMainLooper()).idle();
        assertEquals("2", text(notif, R.id.txt_badge));
        // BrowseActivity, still running, also reads 2 after the broadcast that the tap sent.
        assertEquals("2", text(browse, R.id.txt_badge));

        store("USERNAME", "nobody");
        // A user with no rows gets no badge at all: the view is gone rather than showing 0.
        assertEquals(View.GONE, launch(BrowseActivity.class).findViewById(R.id.txt_badge).getVisibility());

        BrowseActivity closed = Robolectric.buildActivity(BrowseActivity.class).setup().pause().stop().destroy().get();
        StoresTest.addNotif(context, "nobody", "late", 0, "2026-01-06 10:00:00");
        Intent isNew = new Intent("NewNotif");
        isNew.putExtra("isNew", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(isNew);
        shadowOf(closed.getMainLooper()).idle();
        // A destroyed screen does not react to the broadcast, so its badge stays gone.
        assertEquals(View.GONE, closed.findViewById(R.id.txt_badge).getVisibility());
    }

    @Test
    public void settingsSaveRelabelsSlotsAndLogoutForgetsTheUser() {
        store("USERNAME", "budi");
        SettingsActivity settings = launch(SettingsActivity.class);
        // The form's children alternate label and spinner, so child 1 is slot one's spinner and
        // child 7 is slot four's; selection 1 is deposit and selection 5 is contact, in
        // NavigationDb's order.
        ViewGroup form = (ViewGroup) ((FrameLayout) settings.findViewById(R.id.layout_content)).getChildAt(0);
        ((Spinner) form.getChildAt(1)).setSelection(1);
        ((Spinner) form.getChildAt(7)).setSelection(5);
        Button save = (Button) form.getChildAt(8);
        save.performClick();
        shadowOf(settings.getMainLooper()).idle();
        assertEquals("deposit", PreferenceConnector.readString(context, "BOTTOM_ONE", ""));
        // Slot two was left on its first entry, home, and is saved that way.
        assertEquals("home", PreferenceConnector.readString(context, "BOTTOM_TWO", ""));
        assertEquals("Deposit", text(settings, R.id.txt_navi_1));
        // Saving redraws the bottom labels, capitalised.
        assertEquals("Contact", text(settings, R.id.txt_navi_4));
        assertEquals("Settings saved", text(settings, R.id.snackbar_text));

        form.getChildAt(9).performClick();
        // Log out, the tenth child, removes USERNAME, so a read returns the given default of null.
        assertNull(PreferenceConnector.readString(context, "USERNAME", null));
    }

    @Test
    public void shellCallsForScreens() {
        BrowseActivity browse = launch(BrowseActivity.class);
        // The key is given in lower case but stored as CURRENT_PAGE, so updateSharedPref
        // upper-cases keys.
        browse.updateSharedPref("current_page", SITE + "contact");
        assertEquals(SITE + "contact", PreferenceConnector.readString(context, "CURRENT_PAGE", ""));

        browse.disableButton();
        // A tap does not re-enable a disabled arrow; only enableButton does.
        tap(browse, R.id.img_arrow);
        assertFalse(browse.findViewById(R.id.img_arrow).isEnabled());
        browse.enableButton();
        assertTrue(browse.findViewById(R.id.img_arrow).isEnabled());

        browse.responseErrSnack(browse.findViewById(R.id.layout_content), R.string.logout);
        shadowOf(browse.getMainLooper()).idle();
        TextView snack = browse.findViewById(R.id.snackbar_text);
        assertEquals("Log out", snack.getText().toString());
        // The error snackbar shows its message text in colorAccent.
        assertEquals(browse.getResources().getColor(R.color.colorAccent), snack.getCurrentTextColor());
    }
}
