/*
 * Maps Score objects to and from the score table. Single lookups by game, difficulty and date, and
 * range lookups over dates, both turn query rows into column-name maps and then into Score
 * objects. save checks for a row with the object's id, then inserts or updates it, setting GMT
 * time strings and any new id on the object passed in. Callers pass an open database and close it
 * themselves.
 */
package com.norvolin.android.brainfitness.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvolin.android.brainfitness.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ScoreDao extends BaseDao {
	
	/**
	 * 构造函数
	 * @param c context
	 */
	public ScoreDao(Context c) {
		super(c, "score");
	}

	/**
	 * scoreDO转换到values
	 * @param poScore
	 * @return
	 */
	protected ContentValues toValues(Score poScore)
	{
		// A null field goes in as null and writes NULL to its column.
		ContentValues values = new ContentValues();
		
		values.put("id", poScore.getId());
		values.put("game_id", poScore.getGameId());
		values.put("difficulty_id", poScore.getDifficultyId());
		values.put("score", poScore.getScore());
		values.put("score_date", poScore.getScoreDate());
		values.put("gmt_created_at", poScore.getCreatedAt());
		values.put("gmt_updated_at", poScore.getUpdatedAt());
		
		return values;
	}
	
	/**
	 * 查询游戏成绩
	 * @param db
	 * @param gameID
	 * @param difficultyID
	 * @param scoreDate
	 * @return
	 */
	public Score findByGameDifficultyDate(SQLiteDatabase db, Integer gameID, Integer difficultyID, String scoreDate) 
	{
		
		// Any missing key returns null without querying, the same result as when no row matches.
		if(gameID == null || difficultyID == null || scoreDate == null)
		{
			return null;
		}
		
		
		// The ids are inlined as decimals while the date is bound as a parameter; game 3 and
		// difficulty 2 give "... where game_id=3 and difficulty_id=2 and score_date=?", and only
		// the first matching row is used.
		String sql = String.format(Locale.US, "select * from %s where game_id=%d and difficulty_id=%d and score_date=?", 
				"score", gameID, difficultyID);

		return mapToScore(queryMap(db, sql, new String[]{scoreDate}));
		
	}
	
	
	/**
	 * map to score
	 * @param rowMap
	 * @return
	 */
	protected Score mapToScore(HashMap<String, String> rowMap)
	{
		if(rowMap == null)
		{
			return null;
		}
		
		Score score = new Score();
		
		if(rowMap.get("id") == null)
		{
			score.setId(null);
		}
		else
		{
			score.setId(Long.valueOf(rowMap.get("id")));
		}
		
		if(rowMap.get("game_id") == null)
		{
			score.setGameId(null);
		}
		else
		{
			score.setGameId(Integer.valueOf(rowMap.get("game_id")));
		}

		if(rowMap.get("difficulty_id") == null)
		{
			score.setDifficultyId(null);
		}
		else
		{
			score.setDifficultyId(Integer.valueOf(rowMap.get("difficulty_id")));
		}
		
		// A null score is read as 0; the other null columns stay null.
		if(rowMap.get("score") == null)
		{
			score.setScore(0f);
		}
		else
		{
			score.setScore(Float.valueOf(rowMap.get("score")));
		}

		
		score.setScoreDate(rowMap.get("score_date"));
		
		score.setCreatedAt(rowMap.get("gmt_created_at"));

		score.setUpdatedAt(rowMap.get("gmt_updated_at"));
		
		return score;
	}
	
	/**
	 * 查询一段时期内的游戏成绩
	 * @param db
	 * @param gameID
	 * @param difficultyID
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public ArrayList<Score> listByGameDifficultyDateRange(SQLiteDatabase db, Integer gameID, Integer difficultyID, String startDate, String endDate)
	{
		ArrayList<Score> scoreList = new ArrayList<Score>();
		
		// Both bounds are inclusive and compared as text, so dates need a form whose text order
		// follows time order; rows come back sorted by ascending score_date.
		String sql = String.format(Locale.US, 
				"select * from %s where game_id=%d and difficulty_id=%d"
				+ " and score_date>=? and score_date<=? order by %s %s", 
				"score", gameID, difficultyID, "score_date", "asc");
		
		ArrayList<HashMap<String, String>> rows = this.queryList(db, sql,
				new String[]{String.valueOf(startDate), String.valueOf(endDate)});
		
		// Each row map becomes a Score in query order; when no rows match, the result is an empty
		// list rather than null.
		for(int i=0; i<rows.size(); i++)
		{
			Score score = this.mapToScore(rows.get(i));
			scoreList.add(score);
		}
		
		return scoreList;
	}

	/**
	 * 存储或者更新
	 * @param db
	 * @param score
	 */
	public void save(SQLiteDatabase db, Score score)
	{
		if(!existsById(db, score.getId()))
		{
			insertScore(db, score);
		}
		else
		{
			updateScore(db, score);
		}
	}
	
	
	/**
	 * 查询score数据库中是否存在指定id的纪录
	 * @param db
	 * @param id
	 * @return
	 */
	public boolean existsById(SQLiteDatabase db, Long id)
	{
		return this.exists(db, "id=?", new String[]{String.valueOf(id)}	, null, null, null);
	}
	
	/**
	 * 在数据库中插入score表
	 * @param db
	 * @param score
	 * @return
	 */
	public long insertScore(SQLiteDatabase db, Score score)
	{
		long id = 0;
		
		String gmtDateTime = DateUtils.formatGmtNow("yyyy-MM-dd HH:mm:ss");
		
		score.setCreatedAt(gmtDateTime);
		score.setUpdatedAt(gmtDateTime);
		
		// Android's insert returns -1 on failure, and that value is then kept as the id.
		id = this.insert(db, this.toValues(score));

		score.setId(id);
		
		return id;
	}
	
	/**
	 * 更新数据库
	 * @param db
	 * @param score
	 */
	public void updateScore(SQLiteDatabase db, Score score)
	{
		// Only updatedAt changes here; createdAt is written back as the object holds it, so a null
		// one clears the column.
		String gmtDateTime = DateUtils.formatGmtNow("yyyy-MM-dd HH:mm:ss");
		
		score.setUpdatedAt(gmtDateTime);
		
		this.update(db, this.toValues(score), "id=?", new String[]{String.valueOf(score.getId())});
	}


}
