/*
 * Holds one pair of counts, a plus count and a minus count. The constructor sets them once and
 * only getters read them afterwards.
 */
package com.norvolin.android.brainfitness.observe;

/**
 * ボールの増減ペア（1ステップ分）
 */
public class BallStep {

  private Integer plusCount = null;
  private Integer minusCount = null;

  /**
   * Both values are stored as given; neither is checked, so either may be null.
   */
  public BallStep(Integer plusCount, Integer minusCount) {
    this.plusCount = plusCount;
    this.minusCount = minusCount;
  }

  /**
   * Returns the boxed value, so a caller that unboxes it gets a NullPointerException when null was
   * passed in.
   */
  public Integer getPlusCount() {
    return plusCount;
  }

  public Integer getMinusCount() {
    return minusCount;
  }
}
