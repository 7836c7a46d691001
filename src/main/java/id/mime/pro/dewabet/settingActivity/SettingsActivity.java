/*
 * Builds a form in the shell's content frame: for each bottom slot a numbered label and a spinner
 * of all navigation names, then Save and Log out buttons. Each spinner starts on its slot's stored
 * name. Save writes each spinner's choice under its slot's preference key, redraws the bottom
 * panel and confirms with a snackbar.
 */
package id.mime.pro.dewabet.settingActivity;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import id.mime.pro.dewabet.BaseActivity;
import id.mime.pro.dewabet.R;
import id.mime.pro.dewabet.enumCol.BottomNaviKey;
import id.mime.pro.dewabet.storage.navigation.NavigationDataSource;
import id.mime.pro.dewabet.utils.PreferenceConnector;

import java.util.ArrayList;

/**
 * Chooses the navigation entry of each bottom slot, and logs the user out.
 */
public class SettingsActivity extends BaseActivity {
    private ArrayList<Spinner> spinners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContext(this);
        super.onCreate(savedInstanceState);
        NavigationDataSource navigationDataSource = new NavigationDataSource(mContext);
        navigationDataSource.open();
        ArrayList<String> names = navigationDataSource.getNavigationName();
        navigationDataSource.close();

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        // Children are added as label then spinner for each slot, so slot n's spinner sits at
        // index 2n-1, and Save and Log out follow at 8 and 9, the positions ShellTest reads.
        for (BottomNaviKey key : BottomNaviKey.values()) {
            TextView label = new TextView(this);
            // ordinal is zero-based, so BOTTOM_ONE is labelled 1 and BOTTOM_FOUR 4.
            label.setText(getString(R.string.slot_label, key.ordinal() + 1));
            form.addView(label);
            Spinner spinner = new Spinner(this);
            spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
            // A slot with no stored item starts on the first entry.
            spinner.setSelection(Math.max(0, names.indexOf(PreferenceConnector.readString(mContext, key.toString(), ""))));
            form.addView(spinner);
            // The list is filled in ordinal order, which Save relies on to pair each key with its
            // spinner.
            spinners.add(spinner);
        }
        Button save = new Button(this);
        save.setText(R.string.save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (BottomNaviKey key : BottomNaviKey.values()) {
                    // With no navigation entries the spinner has no selected item and null is
                    // written, which removes the slot's key.
                    updateSharedPref(key.toString(), (String) spinners.get(key.ordinal()).getSelectedItem());
                }
                // Redraws the bottom slots from the values just written, so the panel shows the
                // new names at once.
                setBottomNaviMenu();
                responseSnack(view, R.string.settings_saved);
            }
        });
        form.addView(save);
        Button logout = new Button(this);
        logout.setText(R.string.logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
        form.addView(logout);
        FrameLayout content = findViewById(R.id.layout_content);
        content.addView(form);
    }

    @Override
    protected void logout() {
        updateSharedPref("USERNAME", null);
        CookieManager.getInstance().removeAllCookies(null);
    }

    @Override
    protected void updateWebview() {
        startBrowserActivity();
    }
}
