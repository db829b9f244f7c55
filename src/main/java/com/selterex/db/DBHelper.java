/*
 * Creates and migrates the local SQLite file holding a meal table of cart goods and a train_info
 * table of train numbers. New installs get both tables at version 2 from onCreate, and a version-1
 * file reaches the same shape through onUpgrade.
 */
package com.selterex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "kzl_client.db";
	/**
	 * 版本升级
	 */
	private static final int DATABASE_VERSION = 2;

	public DBHelper(Context context) {
		// CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String meal = "CREATE TABLE IF NOT EXISTS meal(_id INTEGER PRIMARY KEY AUTOINCREMENT, goodsId VARCHAR, goodsName VARCHAR, shopPrice VARCHAR, goodsBuyNumer INTEGER," +
				"imageUrl VARCHAR, surplus INTEGER, packageId VARCHAR, trainGoodsId VARCHAR)";
		db.execSQL(meal);

		String trainInfo = "CREATE TABLE IF NOT EXISTS train_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, trainNumbers VARCHAR)";
		db.execSQL(trainInfo);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 is handled; any other pair of versions leaves the tables as
		// they are.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("ALTER TABLE meal ADD COLUMN imageUrl VARCHAR");
			db.execSQL("ALTER TABLE meal ADD COLUMN surplus INTEGER");
			db.execSQL("ALTER TABLE meal ADD COLUMN packageId VARCHAR");
			db.execSQL("ALTER TABLE meal ADD COLUMN trainGoodsId VARCHAR");
			String trainInfo = "CREATE TABLE IF NOT EXISTS train_info(_id INTEGER PRIMARY KEY AUTOINCREMENT, trainNumbers VARCHAR)";
			db.execSQL(trainInfo);
		}
	}

}
