package com.norvolin.android.brainfitness.common;

import android.content.Context;

/**
 * コインの取得、加算、減算を管理するクラス
 */
public class CoinManager {
	
	/**
	 * コインの枚数を取得する
	 * @param context コンテキスト
	 * @return コインの枚数
	 */
	public static int getCoins(Context context) {
		return AppPrefs.getCoinCount(context);
	}
	
	/**
	 * コインを加算する
	 * @param context コンテキスト
	 * @param value 加算するコイン枚数
	 */
	public static void addCoins(Context context, int value) {
		// No check against the balance, so callers must verify coins before subtracting.
		int before = getCoins(context);
		AppPrefs.setCoinCount(context, before + value);
	}
	
	/**
	 * コインを 10 枚加算する
	 * @param context コンテキスト
	 */
	public static void addTenCoins(Context context) {
		int before = getCoins(context);
		AppPrefs.setCoinCount(context, before + 10);
	}
	
	/**
	 * コインを 30 枚加算する
	 * @param context コンテキスト
	 */
	public static void addThirtyCoins(Context context) {
		int before = getCoins(context);
		AppPrefs.setCoinCount(context, before + 30);
	}	
	
	/**
	 * コインを 100 枚減算する
	 * @param context コンテキスト
	 */
	public static void subtractHundredCoins(Context context) {
		int before = getCoins(context);
		// The count can be stored below zero.
		AppPrefs.setCoinCount(context, before - 100);
	}
}
