/*
 * Wraps one writable SQLite connection, opened through DBHelper, behind a process-wide singleton
 * that offers meal-cart and train-number operations. Public methods build ContentValues or
 * selections and pass them to private insert, delete, update and query helpers, which all share
 * the single db field. Cart items are keyed by goodsId: updateGoodsBeanCount inserts or replaces a
 * row, and queryAllGoodsBean maps rows back to beans, keeping one image URL per item. closeDB must
 * be the last call on an instance, because it closes db and drops the singleton so the next
 * getInstance opens a fresh connection.
 */
package com.selterex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selterex.bean.ImageBean;
import com.selterex.bean.MealGoodsBean;
import com.selterex.bean.TrainInfoBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	/**
	 * Shared instance; closeDB resets it to null so getInstance builds a new connection.
	 */
	private static DBManager dbManager;

	private DBManager(Context context) {
		helper = new DBHelper(context);
		// 因为getWritableDatabase内部调用了mContext.openOrCreateDatabase(mName, 0,
		// mFactory);
		// 所以要确保context已初始化,我们可以把实例化DBManager的步骤放在Activity的onCreate里
		db = helper.getWritableDatabase();
	}

	/**
	 * Lazy creation without locking; only the first caller's Context reaches DBHelper, and later
	 * calls ignore their context argument.
	 */
	public static DBManager getInstance(Context context) {
		if (dbManager == null) {
			dbManager = new DBManager(context);
		}
		return dbManager;
	}

	/**
	 * insert a row into the given table inside a transaction
	 * 
	 * @param tableName
	 * @param cValues
	 */
	private void insert(String tableName, ContentValues cValues) {
		// Each call commits on its own, so a batch of inserts costs one transaction per row.
		db.beginTransaction(); // 手动设置开始事务
		try {
			db.insert(tableName, null, cValues);
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
	}

	/**
	 * delete information
	 * 
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
	 */
	private void delete(String tableName, String whereClause, String[] whereArgs) {
		db.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * update information
	 * 
	 * @param tableName
	 * @param cValues
	 * @param whereClause
	 * @param whereArgs
	 */
	private void update(String tableName, ContentValues cValues,
			String whereClause, String[] whereArgs) {
		db.update(tableName, cValues, whereClause, whereArgs);
	}

	/**
	 * query with all query arguments, return cursor
	 * 
	 * @return Cursor
	 */
	private Cursor queryTheCursor(String tableName, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		return db.query(tableName, columns, selection, selectionArgs, groupBy,
				having, orderBy, limit);
	}

	/**
	 * query all columns matching the selection, return cursor
	 * 
	 * @return Cursor
	 */
	private Cursor queryTheCursor(String tableName, String selection,
			String[] selectionArgs) {
		return db.query(tableName, null, selection, selectionArgs, null, null,
				null, null);
	}
	
	public void addGoodsBean(List<MealGoodsBean> mealGoodsBeanList) {
		MealGoodsBean mMealGoodsBean = null;
		ContentValues cValues = new ContentValues();
		Iterator<MealGoodsBean> iterator = mealGoodsBeanList.iterator();
		while (iterator.hasNext()) {
			mMealGoodsBean = iterator.next();
			cValues.put("goodsId", mMealGoodsBean.getGoodsId());
			insert("meal", cValues);
		}
	}

	/**
	 * update the row with the same goodsId, or insert it if none exists
	 * 
	 * @param mMealGoodsBean
	 */
	public void updateGoodsBeanCount(MealGoodsBean mMealGoodsBean) {
		// Fills every column the meal table holds, so the same values serve both the update branch
		// and the insert branch.
		ContentValues cValues = new ContentValues();
		cValues.put("packageId", mMealGoodsBean.getPackageId());
		cValues.put("goodsId", mMealGoodsBean.getGoodsId());
		cValues.put("trainGoodsId", mMealGoodsBean.getTrainGoodsId());
		cValues.put("goodsName", mMealGoodsBean.getGoodsName());
		cValues.put("goodsBuyNumer", mMealGoodsBean.getGoodsBuyNumer());
		cValues.put("shopPrice", mMealGoodsBean.getShopPrice());
		// Only one image URL per item is stored; getImage decides which one.
		cValues.put("imageUrl", getImage(mMealGoodsBean.getImages()));
		cValues.put("surplus", mMealGoodsBean.getSurplus());
		// A row already present for this goodsId is overwritten in place: a second call with
		// goodsBuyNumer 3 replaces the old count instead of adding a second row.
		Cursor c = queryTheCursor("meal", "goodsId = ?", new String[] { mMealGoodsBean.getGoodsId() });
		if (c.moveToFirst()) {
			update("meal", cValues, "goodsId = ?", new String[] { mMealGoodsBean.getGoodsId() });
		} else {
			insert("meal", cValues);
		}
		c.close();
	}
	
	/**
	 * Returns the URL of the last image whose type is "3", or an empty string when none matches or
	 * the list is empty; a null type throws.
	 */
	private String getImage(List<ImageBean> images){
		String url = "";
		for(int i = 0; i < images.size(); i++){
			if(images.get(i).getType().equals("3")){
				url = images.get(i).getImageUrl();
			}
		}
		return url;
	}
	
	/**
	 * Rebuilds a one-element image list tagged type "3" from the stored URL, the reverse of
	 * getImage, so readers of the bean find the image the same way; the cursor must already sit on
	 * a row.
	 */
	private List<ImageBean> getSmallImage(Cursor c){
		List<ImageBean> imageList = new ArrayList<ImageBean>();
		ImageBean image = new ImageBean();
		image.setImageUrl(c.getString(c.getColumnIndex("imageUrl")));
		image.setType("3");
		imageList.add(image);
		return imageList;
	}

	public List<MealGoodsBean> queryAllGoodsBean() {
		MealGoodsBean mMealGoodsBean;
		ArrayList<MealGoodsBean> mealGoodsBeanList = new ArrayList<MealGoodsBean>();
		// A null selection returns every row, in the order SQLite yields them.
		Cursor c = queryTheCursor("meal", null, null);
		while (c.moveToNext()) {
			mMealGoodsBean = new MealGoodsBean();
			mMealGoodsBean.setPackageId(c.getString(c.getColumnIndex("packageId")));
			mMealGoodsBean.setGoodsId(c.getString(c.getColumnIndex("goodsId")));
			mMealGoodsBean.setTrainGoodsId(c.getString(c.getColumnIndex("trainGoodsId")));
			mMealGoodsBean.setGoodsName(c.getString(c.getColumnIndex("goodsName")));
			mMealGoodsBean.setGoodsBuyNumer(c.getInt(c.getColumnIndex("goodsBuyNumer")));
			mMealGoodsBean.setShopPrice(c.getString(c.getColumnIndex("shopPrice")));
			mMealGoodsBean.setImages(getSmallImage(c));
			mMealGoodsBean.setSurplus(c.getInt(c.getColumnIndex("surplus")));
			mealGoodsBeanList.add(mMealGoodsBean);
		}
		c.close();
		return mealGoodsBeanList;
	}

	/**
	 * delete by goodsId
	 * 
	 * @param goodsId
	 */
	public void deleteGoodsForId(String goodsId) {
		delete("meal", "goodsId = ?", new String[] { goodsId });
	}

	public void cleanAllmealList() {
		delete("meal", null, null);
	}

	/**
	 * One ContentValues is reused: each put replaces the previous trainNumbers value, and each
	 * bean is inserted before the next overwrites it, giving one row per bean.
	 */
	public void addAllTrainInfo(List<TrainInfoBean> trainNoList) {
		ContentValues cValues = new ContentValues();
		TrainInfoBean trainInfo = null;
		Iterator<TrainInfoBean> iterator = trainNoList.iterator();
		while (iterator.hasNext()) {
			trainInfo = iterator.next();
			cValues.put("trainNumbers", trainInfo.getTrainNumbers());
			insert("train_info", cValues);
		}
	}

	/**
	 * clean train list
	 */
	public void cleanAllTrainInfo() {
		delete("train_info", null, null);
	}

	/**
	 * query train numbers starting with the given prefix
	 * 
	 * @param where
	 * @return
	 */
	public List<TrainInfoBean> queryTrainInfo(String where) {
		List<TrainInfoBean> trainInfoList = new ArrayList<TrainInfoBean>();
		// Prefix match through LIKE: a where of "G1" becomes "G1%", which matches G1 and G10
		// alike; any % or _ inside where also acts as a wildcard.
		Cursor cursor = queryTheCursor("train_info", "trainNumbers like ?", new String[] { where + "%" });
		while (cursor.moveToNext()) {
			TrainInfoBean tib = new TrainInfoBean();
			tib.setTrainNumbers(cursor.getString(cursor.getColumnIndex("trainNumbers")));
			trainInfoList.add(tib);
		}
		cursor.close();
		return trainInfoList;
	}

	/**
	 * close database
	 */
	public void closeDB() {
		// After this, db is closed while this instance may still be referenced, so callers must
		// get a fresh one from getInstance.
		db.close();
		dbManager = null;
	}
}
