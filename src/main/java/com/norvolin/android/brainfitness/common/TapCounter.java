/*
 * Lazily created process-wide counter: callers increment it, reset it to 0, or cap it back to 1,
 * and isActive reports whether it has reached 2.
 */
package com.norvolin.android.brainfitness.common;

/**
 * 回数をカウントするシングルトンクラス
 */
public class TapCounter {
	/** シングルトンのインスタンス */
	private static TapCounter instance = null;
	/** カウント */
	private int count = 0;

    /**
     * コンストラクタ
     */
    private TapCounter() {
        count = 0;
    }

	/**
	 * 本クラスのインスタンスを取得する
	 * 
	 * @return 本クラスのインスタンス
	 */
	public static synchronized TapCounter getInstance() {
		// getInstance is synchronized, so two threads calling it at once cannot create two
		// instances.
		if (instance == null) {
			instance = new TapCounter();
		}
		return instance;
	}

	/**
     * カウントをインクリメントする
     */
    public synchronized void increment() {
    	++count;
    }

    /**
     * カウントが2以上の場合に1に戻す
     */
    public synchronized void resetToOne() {
        // Counts of 0 or 1 are left as they are.
        if (count >= 2) {
            count = 1;
        }
    }

    /**
     * カウントをリセットする
     */
    public synchronized void reset() {
        count = 0;
    }
    
    /**
     * カウントが2以上の場合にtrueを返す
     * @return カウントが2以上の場合はtrue
     */
    public synchronized boolean isActive() {
        return count >= 2;
    }
}
