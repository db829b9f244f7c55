package com.selterex.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selterex.R;
import com.selterex.StandIn;
import com.selterex.activity.AddressActivity;
import com.selterex.activity.AddressDetailActivity;
import com.selterex.bean.UserBean;
import com.selterex.constant.Config;
import com.selterex.view.AreaSelectDialog;
import com.selterex.widget.CustomTitle;
import com.selterex.widget.area.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The address list and the address screen: add, list, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Starts or reuses the shared server and resets the static Config.user, so a user from an
     * earlier test doesn't carry into the login below.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.server();
        Config.user = new UserBean();
    }

    /**
     * Sets the text directly on the field; the cast fails if the id is not an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads any TextView's text, so it also covers the read-only region label.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Only for saves that must be refused: the form's own checks show their toast at once, with no
     * wait, and the form stays open.
     */
    static void save(Activity detail, String toast) {
        detail.findViewById(R.id.btn_activity_address_save).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Wheel positions are indexes from 0. For example, 2, 0, 2 gives the region label shown in the
     * test below once the confirm button writes the choice back.
     */
    static void pickRegion(Activity detail, int province, int city, int district) {
        detail.findViewById(R.id.tv_province_city_area_click).performClick();
        // The newest dialog is taken to be the area dialog that the click just opened; any other
        // dialog would fail the cast.
        AreaSelectDialog area = (AreaSelectDialog) ShadowDialog.getLatestDialog();
        ((WheelView) area.findViewById(R.id.id_province)).setCurrentItem(province);
        ((WheelView) area.findViewById(R.id.id_city)).setCurrentItem(city);
        ((WheelView) area.findViewById(R.id.id_district)).setCurrentItem(district);
        area.findViewById(R.id.btn_confirm).performClick();
    }

    /** Saves the screen's form and waits for the stand-in's answer that closes it. */
    static void saved(Activity detail, String toast) throws Exception {
        detail.findViewById(R.id.btn_activity_address_save).performClick();
        StandIn.await(detail::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The rows' address texts, once the list's query (its loading dialog) is answered with n rows. */
    static String rows(AddressActivity list, int n) throws Exception {
        ListView view = (ListView) list.findViewById(R.id.lv_address_activity_history_address);
        // The loading dialog is taken before the wait. Waiting for it to close and for the count
        // to reach n keeps an older adapter that already has n rows from passing too early.
        Dialog loading = ShadowDialog.getLatestDialog();
        StandIn.await(() -> !loading.isShowing() && view.getAdapter().getCount() == n);
        // populateItems makes the ListView create its row views; each row's visible texts are then
        // added as one bracketed list and a newline, for example "[甲, 13700082000, ...]\n".
        shadowOf(view).populateItems();
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            out.append(StandIn.texts(view.getChildAt(i))).append('\n');
        }
        return out.toString();
    }

    static AddressDetailActivity add(AddressActivity list) throws Exception {
        // The add row starts the form as a new screen, which follow builds and returns.
        list.findViewById(R.id.rl_address_activity_add_address).performClick();
        return StandIn.follow(AddressDetailActivity.class);
    }

    /** Opens a row of the list and waits for its fields (findAddrInfo). */
    static AddressDetailActivity open(AddressActivity list, int row, String name) throws Exception {
        // Rows are counted from 0, in the list's order, where the default address comes first.
        shadowOf((ListView) list.findViewById(R.id.lv_address_activity_history_address)).performItemClick(row);
        AddressDetailActivity detail = StandIn.follow(AddressDetailActivity.class);
        // The form fills its fields from a request of its own, so waiting for the expected name
        // shows that the right row has loaded.
        StandIn.await(() -> name.equals(text(detail, R.id.et_activity_address_name)));
        return detail;
    }

    @Test
    public void addsListsEditsAndDeletes() throws Exception {
        String userId = StandIn.login("13700080004");
        ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class).setup().visible();
        AddressActivity list = controller.get();
        // Waiting for 0 rows shows that the new user starts with an empty list and that the first
        // query has finished before any add.
        rows(list, 0);

        AddressDetailActivity detail = add(list);
        // The checks come in this order: name, phone present, region, then phone format. A
        // ten-digit phone gets past presence and is refused for its format only once a region is
        // picked.
        save(detail, "请输入联系人!");
        type(detail, R.id.et_activity_address_name, "张三");
        save(detail, "请输入手机号码!");
        type(detail, R.id.et_activity_address_phone, "1370008100");
        save(detail, "请输入您的地址!");
        pickRegion(detail, 2, 0, 2);
        assertEquals("上海市-上海市-徐汇区", text(detail, R.id.tv_province_city_area));
        save(detail, "请输入正确的手机号码！"); // ten digits
        type(detail, R.id.et_activity_address_phone, "13700081001");
        type(detail, R.id.et_activity_address_detail_address, "漕溪北路1号");
        saved(detail, "成功增加收货地址!");

        // Resuming makes the list query again, which it does before each add and each read below.
        controller.pause().resume();
        detail = add(list);
        type(detail, R.id.et_activity_address_name, "李四");
        type(detail, R.id.et_activity_address_phone, "13700081002");
        pickRegion(detail, 0, 0, 7);
        type(detail, R.id.et_activity_address_detail_address, "中关村大街2号");
        // Ticking the box saves 李四 as the default, so it is listed first even though it was added
        // second.
        detail.findViewById(R.id.cb_address_detail_check_box).performClick();
        saved(detail, "成功增加收货地址!");

        controller.pause().resume();
        assertEquals("[李四, 13700081002, 北京市北京市海淀区中关村大街2号[默认]]\n"
                + "[张三, 13700081001, 上海市上海市徐汇区漕溪北路1号]\n", rows(list, 2));

        // 张三 is at row 1 because the default is listed first.
        detail = open(list, 1, "张三");
        assertEquals("13700081001|上海市-上海市-徐汇区|漕溪北路1号", text(detail, R.id.et_activity_address_phone) + "|"
                + text(detail, R.id.tv_province_city_area) + "|" + text(detail, R.id.et_activity_address_detail_address));
        type(detail, R.id.et_activity_address_detail_address, "漕溪北路9号");
        saved(detail, "成功修改收货地址!");
        List<JSONObject> stored = StandIn.server().store().addresses.get(userId);
        assertEquals("漕溪北路9号", stored.get(0).getString("detailAddress"));

        controller.pause().resume();
        rows(list, 2);
        // The title bar's right button deletes the open address; the form then finishes with the
        // delete toast.
        detail = open(list, 1, "张三");
        ((CustomTitle) detail.findViewById(R.id.ct_detail_address_activity_title)).getRightBtn().performClick();
        StandIn.await(detail::isFinishing);
        assertEquals("成功删除收货地址!", ShadowToast.getTextOfLatestToast());
        controller.pause().resume();
        assertEquals("[李四, 13700081002, 北京市北京市海淀区中关村大街2号[默认]]\n", rows(list, 1));
        assertEquals("李四", stored.get(0).getString("consignee"));
        assertEquals(1, stored.size());
    }
}
