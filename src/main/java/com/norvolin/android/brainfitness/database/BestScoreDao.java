/*
 * Maps BestScore objects to and from the best_score table. A lookup runs a query on game and
 * difficulty, turns the first row into a column map, and turns that map into an object. save
 * checks for a row with the object's id, then inserts or updates it, setting GMT time strings and
 * any new id on the object passed in. Methods that touch the database take an open handle from the
 * caller and leave closing it to the caller.
 */
package com.norvolin.android.brainfitness.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvolin.android.brainfitness.util.DateUtils;

import java.util.HashMap;
import java.util.Locale;

public class BestScoreDao extends BaseDao {

	/**
	 * 构造函数
	 * @param c context
	 */
	public BestScoreDao(Context c) {
		super(c, "best_score");
	}

	/**
	 * bestscoreDO转换到values
	 * @param poBestScore
	 * @return
	 */
	protected ContentValues toValues(BestScore poBestScore)
	{
		// Keys are the column names; a null field is put as null, so it writes NULL to that
		// column.
		ContentValues values = new ContentValues();
		
		values.put("id", poBestScore.getId());
		values.put("game_id", poBestScore.getGameId());
		values.put("difficulty_id", poBestScore.getDifficultyId());
		values.put("score", poBestScore.getScore());
		values.put("score_date", poBestScore.getScoreDate());
		values.put("gmt_created_at", poBestScore.getCreatedAt());
		values.put("gmt_updated_at", poBestScore.getUpdatedAt());
		
		return values;
	}
	
	/**
	 * 查询bestscore
	 * @param db
	 * @param gameID
	 * @param difficultyID
	 * @return
	 */
	public BestScore findByGameAndDifficulty(SQLiteDatabase db, Integer gameID, Integer difficultyID) 
	{
		
		// If either id is missing, no query runs, and the caller gets null just as when no row
		// matches.
		if(gameID == null || difficultyID == null)
		{
			return null;
		}
		
		
		// The ids are inlined with %d under Locale.US, so game 3 and difficulty 2 give "select *
		// from best_score where game_id=3 and difficulty_id=2"; only the first matching row is
		// read.
		String sql = String.format(Locale.US, "select * from %s where game_id=%d and difficulty_id=%d", 
				"best_score", gameID, difficultyID);

		return mapToBestScore(queryMap(db, sql, null));
		
	}
	
	
	/**
	 * map to bestscore
	 * @param rowMap
	 * @return
	 */
	protected BestScore mapToBestScore(HashMap<String, String> rowMap)
	{
		// queryMap returns null when the query found no row, and that null is passed on unchanged.
		if(rowMap == null)
		{
			return null;
		}
		
		BestScore bestScore = new BestScore();
		
		if(rowMap.get("id") == null)
		{
			bestScore.setId(null);
		}
		else
		{
			bestScore.setId(Long.valueOf(rowMap.get("id")));
		}
		
		if(rowMap.get("game_id") == null)
		{
			bestScore.setGameId(null);
		}
		else
		{
			bestScore.setGameId(Integer.valueOf(rowMap.get("game_id")));
		}

		if(rowMap.get("difficulty_id") == null)
		{
			bestScore.setDifficultyId(null);
		}
		else
		{
			bestScore.setDifficultyId(Integer.valueOf(rowMap.get("difficulty_id")));
		}
		
		// A missing score becomes 0 instead of null, unlike the id columns; a stored "12.5" parses
		// to 12.5f.
		if(rowMap.get("score") == null)
		{
			bestScore.setScore(0f);
		}
		else
		{
			bestScore.setScore(Float.valueOf(rowMap.get("score")));
		}

		
		bestScore.setScoreDate(rowMap.get("score_date"));
		
		bestScore.setCreatedAt(rowMap.get("gmt_created_at"));

		bestScore.setUpdatedAt(rowMap.get("gmt_updated_at"));
		
		return bestScore;
	}
	
	/**
	 * 存储或者更新
	 * @param db
	 * @param bestScore
	 */
	public void save(SQLiteDatabase db, BestScore bestScore)
	{
		// When no row has this id, the object is inserted and receives its new id; otherwise its
		// row is overwritten with all current field values.
		if(!existsById(db, bestScore.getId()))
		{
			insertBestScore(db, bestScore);
		}
		else
		{
			updateBestScore(db, bestScore);
		}
	}
	
	
	/**
	 * 查询best_score表中是否存在指定id的纪录
	 * @param db
	 * @param id
	 * @return
	 */
	public boolean existsById(SQLiteDatabase db, Long id)
	{
		return this.exists(db, "id=?", new String[]{String.valueOf(id)}	, null, null, null);
	}
	
	/**
	 * 在数据库中插入bestscore表
	 * @param db
	 * @param bestScore
	 * @return
	 */
	public long insertBestScore(SQLiteDatabase db, BestScore bestScore)
	{
		long id = 0;
		
		String gmtDateTime = DateUtils.formatGmtNow("yyyy-MM-dd HH:mm:ss");
		
		bestScore.setCreatedAt(gmtDateTime);
		bestScore.setUpdatedAt(gmtDateTime);
		
		// Android's insert returns -1 on failure, and that value is then stored as the id.
		id = this.insert(db, this.toValues(bestScore));

		bestScore.setId(id);
		
		return id;
	}
	
	/**
	 * 更新数据库
	 * @param db
	 * @param bestScore
	 */
	public void updateBestScore(SQLiteDatabase db, BestScore bestScore)
	{
		// Only updatedAt is refreshed; createdAt is written back as the object holds it, so an
		// object whose createdAt is null sets that column to NULL.
		String gmtDateTime = DateUtils.formatGmtNow("yyyy-MM-dd HH:mm:ss");
		
		bestScore.setUpdatedAt(gmtDateTime);
		
		this.update(db, this.toValues(bestScore), "id=?", new String[]{String.valueOf(bestScore.getId())});
	}

	
}
