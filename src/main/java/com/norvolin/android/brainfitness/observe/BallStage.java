/*
 * Keeps an ordered list of BallStep entries for one stage; it starts empty and grows in call
 * order.
 */
package com.norvolin.android.brainfitness.observe;

import java.util.ArrayList;

/**
 * ボールの増減ペアのリスト（1ステージ分）
 */
public class BallStage {

  private ArrayList<BallStep> entries = null;

  public BallStage() {
    entries = new ArrayList<>();
  }

  /**
   * This returns the live list, not a copy, so caller changes alter this object.
   */
  public ArrayList<BallStep> getEntries() {
    return entries;
  }

  /**
   * Entries keep the order they were added in; nothing here checks or removes them.
   */
  public void addEntry(BallStep entry) {
    entries.add(entry);
  }
}
