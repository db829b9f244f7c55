/*
 * Checks the local cart and train tables that DBManager keeps. Adding a goods that is already in
 * the cart updates its count instead of adding a row, and rows come back in insert order with
 * their cart image first. Train numbers are matched by prefix. db() calls getInstance each time,
 * and closeDB runs after each test.
 */
package com.selterex.db;

import static org.junit.Assert.assertEquals;

import com.selterex.bean.ImageBean;
import com.selterex.bean.MealGoodsBean;
import com.selterex.bean.TrainInfoBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private DBManager db() {
        return DBManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        db().closeDB();
    }

    /**
     * Builds a goods with two images, type 2 for the list and type 3 for the cart; only the id and
     * the buy count vary between calls.
     */
    private static MealGoodsBean goods(String id, int count) {
        MealGoodsBean bean = new MealGoodsBean();
        bean.setGoodsId(id);
        bean.setTrainGoodsId("t" + id);
        bean.setGoodsName("饭" + id);
        bean.setShopPrice("12.50");
        bean.setSurplus(5);
        bean.setGoodsBuyNumer(count);
        ImageBean list = new ImageBean();
        list.setType("2");
        list.setImageUrl("http://x/list.png");
        ImageBean cart = new ImageBean();
        cart.setType("3");
        cart.setImageUrl("http://x/cart.png");
        bean.setImages(new ArrayList<ImageBean>(Arrays.asList(list, cart)));
        return bean;
    }

    @Test
    public void cartAddsUpdatesDeletesAndClears() {
        db().updateGoodsBeanCount(goods("1", 1));
        db().updateGoodsBeanCount(goods("2", 2));
        // The same id 1 again: its count becomes 3, and the cart still holds two entries.
        db().updateGoodsBeanCount(goods("1", 3));

        List<MealGoodsBean> cart = db().queryAllGoodsBean();
        assertEquals(2, cart.size());
        MealGoodsBean first = cart.get(0);
        assertEquals("1", first.getGoodsId());
        assertEquals(3, first.getGoodsBuyNumer());
        // The first image read back is the type-3 cart image, even though the list image was added
        // first.
        assertEquals("http://x/cart.png", first.getImages().get(0).getImageUrl());
        assertEquals(5, first.getSurplus());

        db().deleteGoodsForId("1");
        assertEquals(1, db().queryAllGoodsBean().size());
        db().cleanAllmealList();
        assertEquals(0, db().queryAllGoodsBean().size());

        // A batch add keeps the given order, with 3 before 4.
        db().addGoodsBean(Arrays.asList(goods("3", 1), goods("4", 1)));
        cart = db().queryAllGoodsBean();
        assertEquals(2, cart.size());
        assertEquals("3", cart.get(0).getGoodsId());
        assertEquals("4", cart.get(1).getGoodsId());
    }

    @Test
    public void trainNumbersMatchByPrefix() {
        List<TrainInfoBean> trains = new ArrayList<TrainInfoBean>();
        for (String no : new String[]{"G101", "G1023", "D301"}) {
            TrainInfoBean bean = new TrainInfoBean();
            bean.setTrainNumbers(no);
            trains.add(bean);
        }
        db().addAllTrainInfo(trains);
        // G10 matches G101 and G1023 but not D301; an empty prefix would match every stored row,
        // so the 0 below shows the table was emptied.
        assertEquals(2, db().queryTrainInfo("G10").size());
        assertEquals(1, db().queryTrainInfo("D").size());
        db().cleanAllTrainInfo();
        assertEquals(0, db().queryTrainInfo("").size());
    }
}
