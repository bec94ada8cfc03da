/*
 * Serializable holder for one best_score row; BestScoreDao builds it from a query row, writes its
 * fields back as column values, and sets its id and time strings itself.
 */
package com.norvolin.android.brainfitness.database;

import java.io.Serializable;

public class BestScore implements Serializable{

	/**
	 * Stays null until insertBestScore stores the row id that the insert returned; save uses this
	 * id to choose between insert and update.
	 */
	private Long id = null;
	private Integer gameId = null;
	private Integer difficultyId = null;
	/**
	 * A row whose score column is null is read back as 0 rather than null.
	 */
	private Float score = null;
	private String scoreDate = null;
	/**
	 * GMT text in yyyy-MM-dd HH:mm:ss form, set by the DAO on insert; an update refreshes only
	 * updatedAt.
	 */
	private String createdAt = null;
	private String updatedAt = null;
	
	public BestScore() {
		super();
	}
	
	
	public BestScore(Integer gameId, Integer difficultyId, Float score,
			String scoreDate) {
		super();
		this.gameId = gameId;
		this.difficultyId = difficultyId;
		this.score = score;
		this.scoreDate = scoreDate;
		this.createdAt = null;
		this.updatedAt = null;
	}


	public Long getId() {
		return id;
	}


	public void setId(Long id) {
		this.id = id;
	}


	public Integer getGameId() {
		return gameId;
	}


	public void setGameId(Integer gameId) {
		this.gameId = gameId;
	}


	public Integer getDifficultyId() {
		return difficultyId;
	}


	public void setDifficultyId(Integer difficultyId) {
		this.difficultyId = difficultyId;
	}


	public Float getScore() {
		return score;
	}


	public void setScore(Float score) {
		this.score = score;
	}


	public String getScoreDate() {
		return scoreDate;
	}


	public void setScoreDate(String scoreDate) {
		this.scoreDate = scoreDate;
	}


	public String getCreatedAt() {
		return createdAt;
	}


	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}


	public String getUpdatedAt() {
		return updatedAt;
	}


	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	
}
