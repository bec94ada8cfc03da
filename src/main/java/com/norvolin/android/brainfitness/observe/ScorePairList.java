package com.norvolin.android.brainfitness.observe;

import java.util.ArrayList;

/**
 * 成績ペアリスト
 */
public class ScorePairList {

  private ArrayList<ScorePair> entries = null;

  public ScorePairList() {
    entries = new ArrayList<>();
  }

  /**
   * This returns the live list, not a copy, so caller changes alter this object.
   */
  public ArrayList<ScorePair> getEntries() {
    return entries;
  }

  public void addEntry(ScorePair entry) {
    entries.add(entry);
  }
}
