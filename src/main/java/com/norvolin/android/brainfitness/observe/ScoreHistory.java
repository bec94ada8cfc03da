package com.norvolin.android.brainfitness.observe;

import android.content.Context;

import java.util.ArrayList;

/**
 * ボールビューのコレクション
 */
public class ScoreHistory {

  private Context context = null;

  /**
   * Daily and best records are separate lists; adding to one never touches the other.
   */
  private ArrayList<BallView> dailyRecords = null;

  private ArrayList<BallView> bestRecords = null;

  public ScoreHistory(Context context) {

    this.context = context;

    // コレクション作成
    dailyRecords = new ArrayList<BallView>();
    bestRecords = new ArrayList<BallView>();
  }

  /**
   * This returns the live list, not a copy, so a caller's changes show here.
   */
  public ArrayList<BallView> getDailyRecords() {
    return this.dailyRecords;
  }

  public void addDailyRecord(BallView record) {
    this.dailyRecords.add(record);
  }

  public ArrayList<BallView> getBestRecords() {
    return this.bestRecords;
  }

  public void addBestRecord(BallView record) {
    this.bestRecords.add(record);
  }
}
