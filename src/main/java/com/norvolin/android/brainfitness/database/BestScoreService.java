/*
 * Wraps BestScoreDao so that each call opens a handle, runs, and closes it, all while holding a
 * shared monitor. Reads use a readable handle. Saves run inside one transaction on a writable
 * handle, and a failure to open reaches the caller as AppException.
 */
package com.norvolin.android.brainfitness.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.AppException;

public class BestScoreService {
	
	/***
	 * 存放从数据库访问对象，防止线程异常
	 */
	public static Object LOCK = new Object(); 

	private Context context;
	
	private BestScoreDao dao;

	
	/**
	 * 构造方法
	 * @param c context
	 */
	public BestScoreService(Context c)
	{
		this.context = c;
		this.dao = new BestScoreDao(this.context);
	}
	
	/**
	 * 查询
	 * @param gameId
	 * @param difficultyId
	 * @return
	 * @throws AppException
	 */
	public BestScore findBestScore(Integer gameId, Integer difficultyId) throws AppException 
	{
		
		BestScore bestScore = null;
		
		// BestScoreDao.LOCK and ScoreDao.LOCK both resolve to the static BaseDao.LOCK, so this
		// block excludes every score and best score call in both services.
		synchronized(BestScoreDao.LOCK)
		{
			SQLiteDatabase db = null;
			
			try
			{
				db = this.dao.openReadable();
				bestScore = this.dao.findByGameAndDifficulty(db, gameId, difficultyId);
			}
			finally
			{
				if(db != null)
				{
					db.close();
				}
			}
		}
		
		return bestScore;
	}
		
	/**
	 * 更新或者保存数据
	 * @param bestScore
	 * @throws AppException
	 */
	public void saveBestScore(BestScore bestScore) throws AppException {

		synchronized (ScoreDao.LOCK) {
			
			SQLiteDatabase db = null;
			
			try {
				
				db = this.dao.openWritable();
				
				try {
					db.beginTransaction();
					this.dao.save(db, bestScore);
					db.setTransactionSuccessful();
				}
				finally
				{
					// If setTransactionSuccessful has not run, as when save throws, this rolls
					// back the insert or update.
					db.endTransaction();
				}
			} catch (IllegalStateException e) {
				throw new AppException(this.context, AppException.ERROR_DB,
						this.context.getString(R.string.err_msg_write_db));
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}

}
