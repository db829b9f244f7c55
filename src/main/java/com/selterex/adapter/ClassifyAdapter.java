/*
 * Lists category names in a RecyclerView, showing the focused one in green and the rest in gray,
 * and reports a tap on a name through OnItemClickLitener with that row's position.
 */
package com.selterex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.bean.CategoryBean;

import java.util.List;

public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ViewHolder> {

    private OnItemClickLitener mOnItemClickLitener;
    private LayoutInflater mInflater;
    private List<CategoryBean> classifyList;
    /**
     * Defaults to 0, so the first category shows as focused until setFocusPostion is called; the
     * setter does not rebind rows itself.
     */
    private int focusPostion;

    public ClassifyAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setFocusPostion(int focusPostion) {
        this.focusPostion = focusPostion;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View _view = mInflater.inflate(R.layout.item_meal_classify, viewGroup, false);
        ViewHolder _viewHolder = new ViewHolder(_view);
        // The TextView is looked up once per holder, so onBindViewHolder only sets the text,
        // colour and listener.
        _viewHolder.classifyName = (TextView) _view.findViewById(R.id.tv_meal_classify_name);
        return _viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        CategoryBean _categoryBean = classifyList.get(position);
        viewHolder.classifyName.setText(_categoryBean.getCatName());
        // Both branches set a colour because a recycled holder would otherwise keep the green of a
        // previously focused row.
        if (focusPostion == position) {
            viewHolder.classifyName.setTextColor(Color.parseColor("#2ca63e"));
        } else {
            viewHolder.classifyName.setTextColor(Color.parseColor("#636363"));
        }
        // A click listener is attached only to rows bound after setmOnItemClickLitener was called,
        // and it passes the position from bind time.
        if (mOnItemClickLitener != null) {
            viewHolder.classifyName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(viewHolder.classifyName, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return classifyList == null ? 0 : classifyList.size();
    }

    public void setmOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Held by reference and null at first, which gives a count of 0 until it is set.
     */
    public void setClassifyList(List<CategoryBean> classifyList) {
        this.classifyList = classifyList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView classifyName;

        public ViewHolder(View arg0) {
            super(arg0);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
