/*
 * Serves a wheel picker from a fixed array: each row is a single-line, centred 16sp TextView
 * showing the item's toString, and blank rows come from the same factory. A passed-in view is
 * reused only when it is already a TextView; anything else is replaced by a fresh one.
 */
package com.selterex.adapter.area;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 数组滚轮适配器：每一行是显示 items[i].toString() 的 TextView
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private Context _context;
    private T[] _items;
    private List<DataSetObserver> _observers = new ArrayList<DataSetObserver>();

    public ArrayWheelAdapter(Context context, T[] items) {
        this._context = context;
        this._items = items;
    }

    @Override
    public int getItemsCount() {
        return _items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes return null instead of throwing, and a null element shows as an
        // empty row.
        if (index < 0 || index >= _items.length) {
            return null;
        }
        TextView view = getTextView(convertView);
        view.setText(_items[index] == null ? "" : _items[index].toString());
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView view = getTextView(convertView);
        view.setText("");
        return view;
    }

    private TextView getTextView(View convertView) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(_context);
        // Converts 8dp to pixels for the screen's density; rows get that much above and below and
        // half of it on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, _context.getResources().getDisplayMetrics());
        view.setPadding(padding / 2, padding, padding / 2, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(0xff333333);
        view.setLines(1);
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        _observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        _observers.remove(observer);
    }
}
