/*
 * Runs each score read or write on its own database handle. Each call takes the shared lock, opens
 * a handle through ScoreDao, calls one DAO method, and closes the handle in finally. Writes run in
 * a transaction that commits only when save returns normally. listScores and saveScore turn
 * IllegalStateException into AppException, and a failed open already throws AppException.
 */
package com.norvolin.android.brainfitness.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvolin.android.brainfitness.R;
import com.norvolin.android.brainfitness.AppException;

import java.util.ArrayList;

public class ScoreService {
	
	/***
	 * 存放从数据库访问对象，防止线程异常
	 */
	public static Object LOCK = new Object(); 

	private Context context;
	
	private ScoreDao dao;

	
	/**
	 * 构造方法
	 * @param c context
	 */
	public ScoreService(Context c)
	{
		this.context = c;
		this.dao = new ScoreDao(this.context);
	}
	
	/**
	 * 查询
	 * @param gameId
	 * @param difficultyId
	 * @param scoreDate
	 * @return
	 * @throws AppException
	 */
	public Score findScore(Integer gameId, Integer difficultyId, String scoreDate) throws AppException 
	{
		Score score = null;
		
		// ScoreDao.LOCK is the static BaseDao.LOCK, the same object BestScoreService locks on, so
		// score and best score calls never run at the same time.
		synchronized(ScoreDao.LOCK)
		{
			SQLiteDatabase db = null;
			
			try
			{
				db = this.dao.openReadable();
				score = this.dao.findByGameDifficultyDate(db, gameId, difficultyId, scoreDate);
			}
			finally
			{
				if(db != null)
				{
					db.close();
				}
			}
		}
		
		return score;
	}
	
	/**
	 * 获取一定时间内的游戏分数
	 * @param gameId
	 * @param difficultyId
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws AppException
	 */
	public ArrayList<Score> listScores(Integer gameId, Integer difficultyId, String startDate, String endDate) throws AppException 
	{
		// Starts empty and is replaced by the DAO's list, which is itself empty when nothing
		// matches.
		ArrayList<Score> scoreList = new ArrayList<Score>(); 
		
		synchronized(ScoreDao.LOCK)
		{
			SQLiteDatabase db = null;
			
			try
			{
				try
				{
					db = this.dao.openReadable();
					scoreList = this.dao.listByGameDifficultyDateRange(
							db, gameId, difficultyId, startDate, endDate);
				} catch (IllegalStateException e) 
				{
					throw new AppException(this.context, AppException.ERROR_DB,
							this.context.getString(R.string.err_msg_read_db));
				}
			}
			finally
			{
				if(db != null)
				{
					db.close();
				}
			}
		}
		return scoreList;
	}
	
	/**
	 * 更新或者保存数据
	 * @param score
	 * @throws AppException
	 */
	public void saveScore(Score score) throws AppException {
		
		synchronized(ScoreDao.LOCK)
		{
			SQLiteDatabase db = null;
			
			try
			{
				try
				{
					db = this.dao.openWritable();
					
					try
					{
						db.beginTransaction();
						this.dao.save(db, score);
						db.setTransactionSuccessful();
					}
					finally
					{
						// Rolls back unless setTransactionSuccessful ran, so a failed save leaves
						// the table unchanged.
						db.endTransaction();
					}
				}
				catch(IllegalStateException  e)
				{
					throw new AppException(this.context, AppException.ERROR_DB,
							this.context.getString(R.string.err_msg_write_db));
				}
			}
			finally
			{
				// The handle is closed even after a failure; if opening failed, db is still null
				// and nothing is closed.
				if(db != null)
				{
					db.close();
				}
			}
		}
	}


	
}
