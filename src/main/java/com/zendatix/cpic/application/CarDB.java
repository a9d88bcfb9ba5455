/*
 * Stores records in one SQLite table whose text key is sid, with a text sdetail column, using a
 * helper obtained from SQLDBHlper. getCarInfoDB hands out one shared instance, built with the
 * context of the first call; contexts passed later are ignored. Each method fetches the database
 * again into the shared db field. getAllCar returns every row as a map with "sid" and "sdetail"
 * keys, while deleteCar and updateCar match one row by sid.
 */
package com.zendatix.cpic.application;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 *操作数据库
 */
public class CarDB {
	public static final String TBL_NAME ="carTbl";//表名
	public static final String CREATE_TBL= "create table "+ TBL_NAME+"("
	        + "sid text primary key,"
			+"sdetail text)";//创建表的语句
	private SQLDBHlper mDBHlper;//数据库帮助类
	private SQLiteDatabase db;//数据库操作对象
	public CarDB(Context context){
		mDBHlper = SQLDBHlper.getSQLDBHlper(context);
	}
	
	private static CarDB sInstance = null;
	/**
	 * 单例模式
	 */
	public static CarDB getCarInfoDB(Context context){
		if(sInstance==null){
			sInstance = new CarDB(context);
		}
		return sInstance;
	}
	
	/**
	 * 插入一条记录
	 */
	private void insertCar(String... parms){
		
		db = mDBHlper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sid", parms[0]);
		values.put("sdetail", parms[1]);
		//执行插入操作
		try{
		db.insert(TBL_NAME, null, values);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 查找所有的车辆信息
	 */
	public List<HashMap<String, Object>> getAllCar(){
		
		// The single string "sid,sdetail" lands in the SELECT list as written, so the cursor still
		// has two columns, read by index 0 and 1 below.
		String[] columns = new String[]{"sid,sdetail"};
		db = mDBHlper.getReadableDatabase();
		Cursor c = db.query(TBL_NAME, columns, null, null, null, null, null, null);
		String sid,sdetail;
		List<HashMap<String, Object>> mData= new ArrayList<HashMap<String, Object>>();
		// On an empty table isAfterLast is already true, so the loop is skipped and an empty list
		// is returned.
		c.moveToFirst();
		HashMap<String, Object> map;
		while(!c.isAfterLast()){
			sid = c.getString(0);
			sdetail = c.getString(1);
			
			map = new HashMap<String, Object>();
			map.put("sid", sid);
			map.put("sdetail", sdetail);
			mData.add(map);

			c.moveToNext();
		}
		c.close();
		return mData;
	}

	/**
	 * 删除该一条记录; false when the database raised an error.
	 */
	public boolean deleteCar(String sid){
		db = mDBHlper.getWritableDatabase();
		try {
			// The deleted-row count is ignored, so a sid matching no row still returns true; false
			// comes only from an SQLException.
			db.delete(TBL_NAME, "sid=?", new String[] { sid });
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 更新该一条记录; false when the database raised an error.
	 */
	public boolean updateCar(String sid,String sdetail){
		
		db = mDBHlper.getReadableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("sdetail", sdetail);
		
		try {
			// As with delete, true means no SQLException was thrown, not that a row with this sid
			// existed.
			db.update(TBL_NAME, values, "sid=?", new String[]{sid});
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		
	}
	
}
