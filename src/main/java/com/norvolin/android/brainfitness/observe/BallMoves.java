/*
 * Keeps two ordered lists of BallView, one for entering balls and one for leaving balls. Both
 * start empty in the constructor and are only appended to here. Callers read them through getters
 * that hand out the lists themselves.
 */
package com.norvolin.android.brainfitness.observe;

import android.content.Context;

import java.util.ArrayList;

/**
 * ボールビューのコレクション
 */
public class BallMoves {

  private Context context = null;

  /**
   * Entering and leaving balls are separate lists; adding to one never touches the other.
   */
  private ArrayList<BallView> enteringBalls = null;

  private ArrayList<BallView> leavingBalls = null;

  public BallMoves(Context context) {

    this.context = context;

    // コレクション作成
    enteringBalls = new ArrayList<BallView>();
    leavingBalls = new ArrayList<BallView>();
  }

  /**
   * This returns the live list, not a copy, so a caller's changes show here.
   */
  public ArrayList<BallView> getEnteringBalls() {
    return this.enteringBalls;
  }

  /**
   * Appends without checks, so a null or the same ball added twice are both kept, in call order.
   */
  public void addEnteringBall(BallView ball) {
    this.enteringBalls.add(ball);
  }

  /**
   * Returns the live list, as getEnteringBalls does.
   */
  public ArrayList<BallView> getLeavingBalls() {
    return this.leavingBalls;
  }

  public void addLeavingBall(BallView ball) {
    this.leavingBalls.add(ball);
  }
}
