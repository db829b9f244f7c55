/*
 * Shows the meal categories in a RecyclerView. The row at the focus position gets dark text and a
 * visible background image; every other row gets lighter text with the background hidden. Tapping
 * a name reports the view and position through OnItemClickLitener. The adapter never moves focus
 * itself, so the caller sets it with setFocusPosition and then notifies.
 */
package com.selterex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selterex.R;
import com.selterex.bean.ClassifyBean;

import java.util.List;

/***********************************餐饮列表的分类适配器****************************************/
public class MealListClassifyAdapter extends RecyclerView.Adapter<MealListClassifyAdapter.ViewHolder> {

    private Context _context;//上下文对象
    private List<ClassifyBean> _classifyList;//分类数据集合
    /**
     * -1 matches no index, so no row is drawn as selected until a focus is set.
     */
    private int FocusPosition = -1;//选中的分类下标，与集合下标对应，-1表示未选中
    private OnItemClickLitener mOnItemClickLitener;//设置Item点击事件

    public MealListClassifyAdapter(Context context){this._context = context;}

    public void setClassifyList(List<ClassifyBean> classifyList) {
        this._classifyList = classifyList;
    }

    public void setFocusPosition(int _focusPosition){
        this.FocusPosition = _focusPosition;
    }

    //创建新View
    @Override
    public  MealListClassifyAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null root, and the holder's fields are filled here rather than in the
        // ViewHolder constructor.
        View _view = LayoutInflater.from(_context).inflate(R.layout.item_meal_list_classify,null);
        ViewHolder _viewHolder = new ViewHolder(_view);
        _viewHolder.classifyName = (TextView) _view.findViewById(R.id.tv_item_activity_meal_list_classify_name);
        _viewHolder.classifyBackGround = (ImageView) _view.findViewById(R.id.iv_item_activity_meal_list_classify_background);
        return _viewHolder;
    }

    //绑定数据到View
    @Override
    public void onBindViewHolder(final MealListClassifyAdapter.ViewHolder viewHolder, final int i)
    {
        String _classifyName = _classifyList.get(i).getName();
        viewHolder.classifyName.setText(_classifyName);
        // For example, with focus 2, row 2 turns dark with its background shown and rows 0, 1 and
        // 3 turn light. INVISIBLE keeps the background's space, so rows do not change size.
        if (i == FocusPosition) {
            viewHolder.classifyName.setTextColor(Color.parseColor("#7c4c0b"));
            viewHolder.classifyBackGround.setVisibility(View.VISIBLE);
        }else {
            viewHolder.classifyName.setTextColor(Color.parseColor("#c79e66"));
            viewHolder.classifyBackGround.setVisibility(View.INVISIBLE);
        }
        // The listener is attached only if one is set at bind time; rows bound earlier keep
        // whatever listener they had until they are bound again.
        if(mOnItemClickLitener != null) {
           viewHolder.classifyName.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view){
                   // Reports the index captured at bind time, not the holder's current adapter
                   // position.
                   mOnItemClickLitener.onItemClick(viewHolder.classifyName,i);
               }
           });
        }
    }

    //返回数据集合大小
    @Override
    public int getItemCount() {
        // A null category list means zero rows.
        return _classifyList == null? 0 : _classifyList.size();
    }

    //自定义ViewHolder，得到每个Item中的控件对象
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView classifyName;
        ImageView classifyBackGround;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    //定义回调接口
    public interface OnItemClickLitener{
        void onItemClick(View view, int position);
    }
    //设置点击接口
    public void setmOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

}
