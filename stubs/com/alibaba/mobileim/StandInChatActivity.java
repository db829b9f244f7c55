// Stand-in for the Alibaba OpenIM SDK's group chat screen (opened through
// YWIMKit.getTribeChattingActivityIntent): a plain screen built in code that shows "群聊 <id>".
// There is no IM server, so no messages are shown or sent. Must be declared in the app's
// manifest. Written from the app's callers.
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StandInChatActivity extends Activity {
    public static final String EXTRA_TRIBE_ID = "tribeId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long tribeId = getIntent().getLongExtra(EXTRA_TRIBE_ID, 0);
        setTitle("群聊 " + tribeId);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("群聊 " + tribeId);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        layout.addView(title);

        TextView empty = new TextView(this);
        empty.setText("暂无消息");
        empty.setPadding(0, padding, 0, 0);
        layout.addView(empty);

        setContentView(layout);
    }
}
