// Stand-in for the Alibaba OpenIM SDK's conversation list (YWIMKit.getConversationFragment): a
// plain list built in code under the title "会话列表", one row "群聊 <id>" per group the kit has
// joined; tapping a row opens that group's chat. Written from the app's callers.
package com.alibaba.mobileim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StandInConversationFragment extends Fragment {
    static final String ARG_USER_ID = "userId";

    private YWIMKit kit;
    private List<Long> tribeIds = new ArrayList<Long>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kit = YWAPI.findIMKit(getArguments() == null ? null : getArguments().getString(ARG_USER_ID));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(getActivity());
        title.setText("会话列表");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setPadding(padding, padding, padding, padding);
        layout.addView(title);

        emptyView = new TextView(getActivity());
        emptyView.setText("暂无会话");
        emptyView.setPadding(padding, 0, padding, padding);
        layout.addView(emptyView);

        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(kit.getTribeChattingActivityIntent(tribeIds.get(position)));
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /** Groups may have been joined meanwhile, so the list is refreshed each time it shows. */
    @Override
    public void onResume() {
        super.onResume();
        tribeIds = kit == null ? new ArrayList<Long>() : kit.getJoinedTribeIds();
        adapter.clear();
        for (Long tribeId : tribeIds) {
            adapter.add("群聊 " + tribeId);
        }
        emptyView.setVisibility(tribeIds.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
