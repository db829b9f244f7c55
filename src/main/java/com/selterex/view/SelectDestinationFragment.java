/*
 * Dialog that lists destination strings; tapping one passes it to the EndSelect callback and
 * closes the dialog. The caller must set both the list (set_list) and the callback (set_endSelect)
 * before the view is created, because onCreateView reads both and bails out if either is missing.
 */
package com.selterex.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selterex.R;

import java.util.List;

/**
 *  选择行程终点
*/
public class SelectDestinationFragment extends DialogFragment {
    /**
     * Rows are shown in list order, so a row's position indexes straight into this list.
     */
    private List<String> _list;
    ListView _listView;

    public void set_list(List<String> _list) {
        this._list = _list;
    }

    public interface EndSelect{
        void onSelectAfter(String destination);
    }

    private EndSelect _endSelect;

    public void set_endSelect(EndSelect _endSelect) {
        this._endSelect = _endSelect;
    }

    @Override
    public View onCreateView(LayoutInflater inflater ,ViewGroup container,Bundle savedInstanceState){
        // Rebuilt by the system (after a rotation, say), the dialog has lost its list and its
        // callback, so it removes itself unshown; the screen opens a new one on the next tap.
        if (_list == null || _endSelect == null) {
            // With dialog mode switched off and a null view returned, the fragment has nothing to
            // display, and dismiss removes it.
            setShowsDialog(false);
            dismiss();
            return null;
        }
        // 获得布局对象
        View view;
        view = inflater.inflate(R.layout.activity_endstation , null);
        _listView = (ListView) view.findViewById(R.id.list_view);
        //设置dialog无标题
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Each string appears in the tv_list_item_endtation text view of one item_destination row.
        ArrayAdapter<String> arr = new ArrayAdapter<String>(getActivity(),R.layout.item_destination,R.id.tv_list_item_endtation,_list);
        _listView.setAdapter(arr);
        //设置list监听器
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback runs before dismiss, so the caller receives the choice while the
                // dialog is still attached.
                _endSelect.onSelectAfter(_list.get(position));
                dismiss();
            }
        });

        return view;
    }
}
