package com.norvolin.android.brainfitness.observe;

import android.os.Bundle;

/** 難易度ID保存・取得用バンドル操作 */
public class DifficultyBundles {

  /** 難易度ID保存・取得用キー */
  private static String difficultyKey = "difficulty_id";

  /**
   * 難易度IDを保存
   * @param difficultyId 難易度ID
   * @return バンドル
   */
  public static Bundle toBundle(Integer difficultyId) {
    Bundle bundle = new Bundle();
    // The ID is stored as Serializable, so a null ID is kept and fromBundle casts it back to
    // Integer.
    bundle.putSerializable(difficultyKey, difficultyId);
    return bundle;
  }

  /**
   * 難易度IDを取得
   * @param bundle バンドル
   * @return 難易度ID
   */
  public static Integer fromBundle(Bundle bundle) {
    // This returns null when the key is absent; a null bundle throws NullPointerException.
    return (Integer)(bundle.getSerializable(difficultyKey));
  }
}
