/*
 * Shows a list of address strings in a title-less dialog, reports the tapped entry and its index
 * through a callback, and then closes. Build it with the list, then set the callback and the
 * highlighted position. Only then call initDialog, because that is where the position is copied
 * into the adapter and the view is built.
 */
package com.selterex.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.selterex.R;
import com.selterex.adapter.AddressAdapter;

import java.util.List;

/**
 * 展示通用用车乘坐地点,目的地 弹出框
 *
 */
public class AddressDialog extends Dialog {

    private Context _context;
    IListItemOnClick _callBack;// 回调函数
    private List<String> _list;// 数据源
    private ListView _listView;// 选项
    /**
     * Read only in initDialog, so changing it after the dialog is built does not move the
     * highlight.
     */
    private int selectedPotion;


    public AddressDialog(Context context, List<String> list) {
        super(context);
        this._context = context;
        this._list = list;
    }

    // 设置列表项点击回调
    public void setCallBack(IListItemOnClick callBack) {
        this._callBack = callBack;
    }

    /**
     * 列表项点击回调接口
     */
    public interface IListItemOnClick {
        void afterOclick(String str, int position);
    }

    public int getSelectedPotion() {
        return selectedPotion;
    }

    public void setSelectedPotion(int selectedPotion) {
        this.selectedPotion = selectedPotion;
    }

    public void initDialog() {
        // requestWindowFeature has to run before setContentView, because window features cannot be
        // changed once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_endstation);
        // 初始化
        _listView = (ListView) findViewById(R.id.list_view);
        AddressAdapter _addressAdapter=new AddressAdapter(_context,  _list);
        _addressAdapter.setSelectedPotion(selectedPotion);
        _listView.setAdapter(_addressAdapter);
        // 给list的子选项添加监听事件
        _listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The callback is invoked without a null check, so setCallBack must come before
                // the user can tap an item.
                _callBack.afterOclick(_list.get(position), position);
                dismiss();
            }
        });
    }

}
