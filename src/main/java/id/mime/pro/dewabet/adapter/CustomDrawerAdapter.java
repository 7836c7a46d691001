package id.mime.pro.dewabet.adapter;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import id.mime.pro.dewabet.storage.navigation.Navigation;

import java.util.ArrayList;

/**
 * One row of the right drawer for each navigation entry, its name capitalised as the bottom slots
 * show it. The drawer itself is closed by BaseActivity after a tap.
 */
public class CustomDrawerAdapter extends ArrayAdapter<Navigation> {

    public CustomDrawerAdapter(Context context, ArrayList<Navigation> items, DrawerLayout drawerLayout) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        String name = getItem(position).getName();
        row.setText(Character.toUpperCase(name.charAt(0)) + name.substring(1));
        return row;
    }
}
