package com.norvolin.android.brainfitness.observe;

/**
 * 成績ペア
 */
public class ScorePair {

  private Integer difficultyId = null;
  private Integer score = null;

  /**
   * Both values are stored as given; neither is checked, so either may be null.
   */
  public ScorePair(Integer difficultyId, Integer score) {
    this.difficultyId = difficultyId;
    this.score = score;
  }

  public Integer getDifficultyId() {
    return difficultyId;
  }

  public Integer getScore() {
    return score;
  }
}
