package com.norvolin.android.brainfitness.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.AppException;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shared base for the table DAOs. It holds the table name and opens databases through its own
 * DatabaseHelper. Methods take the db handle from the caller, who owns opening, transactions and
 * closing.
 */
public class BaseDao {

	
	/***
	 * 存放从数据库访问对象，防止线程异常
	 */
	public static Object LOCK = new Object(); 
	
	private DatabaseHelper dbHelper;
	private Context context;
	private String tableName;
	
	
	/**
	 * 构造方法
	 * 赋予对应的数据库操作对象，数据库表名
	 * @param c context
	 * @param tn table name
	 */
	public BaseDao(Context c, String tn)
	{
		this.context = c;
		this.tableName = tn;
		this.dbHelper = new DatabaseHelper(c);
	}
	
	/**
	 * 取得可写的数据库对象
	 * @return
	 * @throws AppException
	 */
	public SQLiteDatabase openWritable() throws AppException
	{
		SQLiteDatabase db = null;
		
		try
		{
			db = this.dbHelper.getWritableDatabase();
		}
		catch (SQLiteException e)
		{
			// The SQLiteException is replaced by an AppException with a localized message, and e
			// itself is not passed on.
			throw new AppException(this.context, AppException.ERROR_DB, this.context.getString(R.string.err_msg_get_database));
		}
        
        return db;
	}
	
	/**
	 * 取得只能读取的数据库对象
	 * @return
	 * @throws AppException
	 */
	public SQLiteDatabase openReadable() throws AppException
	{
		SQLiteDatabase db = null;
		
		try
		{
			db = this.dbHelper.getReadableDatabase();
		}
		catch (SQLiteException e)
		{
			throw new AppException(this.context, AppException.ERROR_DB, this.context.getString(R.string.err_msg_get_database));
		}
        
		return db;
	}
	
	/**
	 * 插入数据库表，并返回id
	 * @param db
	 * @param v
	 * @return
	 */
	protected long insert(SQLiteDatabase db, ContentValues v)
	{
		// SQLiteDatabase.insert returns the new row id, or -1 if the row could not be inserted.
		return db.insert(this.tableName, null, v);
	}
	
	/**
	 * 更新数据库表
	 * @param db
	 * @param v
	 * @param whereClause
	 * @param whereArgs
	 */
	protected void update(SQLiteDatabase db, ContentValues v, String whereClause, String[] whereArgs)
	{
		db.update(this.tableName, v, whereClause, whereArgs);
	}
	
	/**
	 * 查询是否存在该条记录
	 * @param db database
	 * @param selection condition
	 * @param selectionArgs param
	 * @param groupBy group by column
	 * @param having having condition
	 * @param orderBy order by column
	 * @return true : exists; false: not exists
	 */
	protected boolean exists(SQLiteDatabase db, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
	{
		return (this.count(db, selection, selectionArgs, groupBy, having, orderBy) > 0 );
	}
	
	/**
	 * 查询符合条件的结果数
	 * @param db database
	 * @param selection condition
	 * @param selectionArgs param
	 * @param groupBy group by column
	 * @param having having condition
	 * @param orderBy order by column
	 * @return rows amount
	 */
	protected int count(SQLiteDatabase db, String selection, String[] selectionArgs, String groupBy, String having, String orderBy)
	{
		Cursor cur = null;
		try
		{
			// Without groupBy this yields exactly one row. With groupBy, only the first group's
			// count is returned.
			String[] columns = new String[]{"count(*)"};
			
			cur  = db.query(this.tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
			// A query that returns no row at all is reported as 0.
			if(!cur.moveToFirst())
			{
				return 0;
			}
			else
			{
				return cur.getInt(0);
			}

		}
		finally
		{
			if(cur != null)
			{
				cur.close();
			}
		}
		
	}
	
	/**
	 * SQL执行
	 * @param db 
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	protected ArrayList<HashMap<String, String>> queryList(SQLiteDatabase db, String sql, String[] selectionArgs)
	{
		ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String,String>>();
		Cursor cur = null;

		try
		{
			cur = db.rawQuery(sql, selectionArgs);
			int rowCount = cur.getCount();
			// On an empty result rowCount is 0, so the loop never reads from the cursor.
			cur.moveToFirst();
			
			for(int i=0; i<rowCount; i++)
			{
				HashMap<String, String> map = new HashMap<String, String>();
				
				for(int j=0; j<cur.getColumnCount(); j++)
				{
					String key = cur.getColumnName(j);
					// Every column is read as text, so callers parse numbers themselves. If two
					// columns share a name, the later value wins.
					String value = cur.getString(j);
					map.put(key, value);
				}
				resultList.add(map);
				
				cur.moveToNext();
			}
			return resultList;
		}
		finally
		{
			if(cur != null)
			{
				cur.close();
			}
		}
	}
	
	/**
	 * execute sql
	 * @param db
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	protected HashMap<String, String> queryMap(SQLiteDatabase db, String sql, String[] selectionArgs)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cur = null;

		try
		{
			cur = db.rawQuery(sql, selectionArgs);
			// Returns null, not an empty map, when nothing matches. When several rows match, only
			// the first is read.
			if(!cur.moveToFirst())
			{
				return null;
			}
			else
			{
				for(int i=0; i<cur.getColumnCount(); i++)
				{
					String key = cur.getColumnName(i);
					String value = cur.getString(i);
					map.put(key, value);
				}
			}
		}
		finally
		{
			if(cur != null)
			{
				cur.close();
			}
		}
		
		return map;
	}
	
}
