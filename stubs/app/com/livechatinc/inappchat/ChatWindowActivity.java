package com.livechatinc.inappchat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the chat library's window, which no package registry here serves; the chat service
 * itself is not rebuilt. It shows which visitor and group the window was opened for.
 */
public class ChatWindowActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("Chat\nVisitor: " + getIntent().getStringExtra("KEY_VISITOR_NAME")
                + "\nGroup: " + getIntent().getStringExtra("KEY_GROUP_ID"));
        setContentView(text);
    }
}
