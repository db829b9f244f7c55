/*
 * Shows three linked wheels for province, city and district, filled from a shared map keyed by
 * index paths. The key "0" lists provinces, "0_p" lists the cities of province p, and "0_p_c"
 * lists the districts of city c. onCreate preselects the names given to the constructor. A change
 * on one wheel refreshes the wheels below it. The confirm button passes the three chosen names to
 * the PriorityListener and closes the dialog.
 */
package com.selterex.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.selterex.R;
import com.selterex.adapter.area.ArrayWheelAdapter;
import com.selterex.utils.AddressUtil;
import com.selterex.widget.area.OnWheelChangedListener;
import com.selterex.widget.area.WheelView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AreaSelectDialog extends Dialog implements OnClickListener, OnWheelChangedListener {
    public static int theme = R.style.myDialog;
    // 省市区三级联动组件
    private WheelView mViewProvince;
    private WheelView mViewCity;
    private WheelView mViewDistrict;

    //地址
    private String[] mProvinceDatas;
    private String[] cities;
    private String[] areas;

    private PriorityListener priorityListener;// 设置优先级监听器接口
    private Button btn_confirm;// 确定按钮
    /**
     * These indices into mProvinceDatas, cities and areas are shared by every init, update and
     * click method. onClick indexes all three arrays with them.
     */
    private int focusP = 0;// 当前焦点Provice
    private int focusC = 0;// 当前焦点City
    private int focusA = 0;// 当前焦点Area

    private String focusProvice;
    private String focusCity;
    private String focusArea;

    /**
     * Fetched from the AddressUtil instance when each dialog is constructed.
     */
    final Map<String,String[]> _addressMap = AddressUtil.getInstance().getAddressMap();
    private LinearLayout ll_area_select_wheel_top;
    private int height;
    private int width;

    /**
     * The three names must not be null, because the init methods call equals on them. An empty
     * string means no preselection.
     */
    public AreaSelectDialog(Context context, String focusProvice, String focusCity, String focusArea,PriorityListener priorityListener,int height,int width) {
        super(context, theme);
        this.focusProvice = focusProvice;
        this.focusCity = focusCity;
        this.focusArea = focusArea;
        this.priorityListener =priorityListener;
        this.height = height;
        this.width = width;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_area_select);
        setUpViews();
        setUpListener();
        setUpData(focusProvice,focusCity,focusArea);
    }

    private void setUpViews() {
        mViewProvince = (WheelView) findViewById(R.id.id_province);
        mViewCity = (WheelView) findViewById(R.id.id_city);
        mViewDistrict = (WheelView) findViewById(R.id.id_district);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        ll_area_select_wheel_top = (LinearLayout) findViewById(R.id.ll_area_select_wheel_top);
        // The top wheel area takes the given width and fills its parent's height.
        LayoutParams lparams_wheel = new LayoutParams(width, LayoutParams.MATCH_PARENT);

        ll_area_select_wheel_top.setLayoutParams(lparams_wheel);
    }


    private void setUpListener() {
        // 添加change事件
        mViewProvince.addChangingListener(this);
        // 添加change事件
        mViewCity.addChangingListener(this);
        // 添加change事件
        mViewDistrict.addChangingListener(this);
        // 添加onclick事件
        btn_confirm.setOnClickListener(this);
    }

    /**
     * Order matters here: initCity reads the focusP set by initProvice, and initArea reads the
     * focusC set by initCity.
     */
    private void setUpData(String province,String city,String area) {
        mProvinceDatas = _addressMap.get("0");
        initProvice(province);
        initCity(city);
        initArea(area);

    }

    private void initProvice(String province) {
        mViewProvince.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), mProvinceDatas));

        // indexOf gives -1 if the name is not in the list; the wheel then starts at the first entry.
        if (!province.equals("")) {
            List<String> provinceList = Arrays.asList(mProvinceDatas);
            focusP = Math.max(provinceList.indexOf(province), 0);
        }
        mViewProvince.setVisibleItems(7);
        mViewProvince.setCurrentItem(focusP);
    }

    private void initCity(String city) {
        // Example: the province at index 2 gives the key "0_2".
        cities = _addressMap.get("0" + "_" + focusP);
        if (cities == null) {
            // A missing entry becomes a single empty name, so the wheel still shows something and
            // index 0 stays readable on confirm.
            cities = new String[]{""};
        } else {
            if (!city.equals("")) {
                List<String> cityList = Arrays.asList(cities);
                focusC = Math.max(cityList.indexOf(city), 0);
            }
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), cities));
        // focusC stays at its initial 0 when no city name is given or the name is not found.
        mViewCity.setCurrentItem(focusC);
        mViewCity.setVisibleItems(7);
    }

    private void initArea(String area) {
        // Example: focusP 2 and focusC 5 give the key "0_2_5".
        areas = _addressMap.get("0" + "_" + focusP + "_" + focusC);
        if (areas == null) {
            areas = new String[]{""};
        } else {
            if (!area.equals("")) {
                List<String> areaList = Arrays.asList(areas);
                focusA = Math.max(areaList.indexOf(area), 0);
            }
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), areas));
        mViewDistrict.setCurrentItem(focusA);
        mViewDistrict.setVisibleItems(7);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change calls updateCities, which itself calls updateAreas, so both lower
        // wheels are rebuilt.
        if (wheel == mViewProvince) {
            updateCities();
        } else if (wheel == mViewCity) {
            updateAreas();
        } else if (wheel == mViewDistrict) {
            // Only the district wheel copies its new index straight into a focus field.
            focusA = newValue;
        }
    }

    /**
     * 根据选择的City选择Area
     */
    private void updateAreas() {
        // The index is read from the wheel itself rather than from the onChanged arguments.
        focusC = mViewCity.getCurrentItem();
        areas = _addressMap.get("0" + "_" + focusP + "_" + focusC);
        if (areas == null) {
            areas = new String[]{""};
        }
        mViewDistrict.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), areas));
        mViewDistrict.setCurrentItem(0);
    }

    /**
     * 根据选择的Province  选择City
     */
    private void updateCities() {
        // After storing the new province, the city wheel is reset to its first entry and the
        // districts are then rebuilt for it.
        focusP = mViewProvince.getCurrentItem();
        cities = _addressMap.get("0" + "_" + focusP);
        if (cities == null) {
            cities = new String[]{""};
        }
        mViewCity.setViewAdapter(new ArrayWheelAdapter<String>(getContext(), cities));
        mViewCity.setCurrentItem(0);
        updateAreas();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Receives the confirmed province, city and district names.
     */
    public interface PriorityListener {
        void refreshPriorityUI(String province, String city, String area);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Example: focus indices 2, 5 and 0 read mProvinceDatas[2], cities[5] and areas[0]
                // from the arrays currently on the wheels.
                priorityListener.refreshPriorityUI(mProvinceDatas[focusP],cities[focusC],areas[focusA]);
                dismiss();
                break;
            default:
                break;
        }

    }
}
