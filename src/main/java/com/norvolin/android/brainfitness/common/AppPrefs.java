/*
 * Reads and writes the app's persisted settings through SharedPreferences: sound and vibration
 * flags, the coin count, and a per-game lock expiry time. Each setting lives in its own private
 * preferences file, and every value is stored as a string and parsed back on read, so a stored
 * value that is not numeric makes the getter throw NumberFormatException. Setters use commit(),
 * which writes synchronously before returning, so a following get in another component sees the
 * new value.
 */
package com.norvolin.android.brainfitness.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

public class AppPrefs {

	public static boolean isSoundOn(Context context) {
		int level = getSoundLevel(context);
		// Only level 1 counts as on; 2, or any other stored number, reads as off.
		return level == 1;
	}

	public static int getSoundLevel(Context context) {
		// With nothing stored yet, sound defaults to level 1, meaning on.
		String defaultValue = String.valueOf(1);
        SharedPreferences pref = context.getSharedPreferences("pref_sound", Context.MODE_PRIVATE);
        return Integer.valueOf(pref.getString("sound", defaultValue));
	}

	public static void setSoundLevel(Context context, int level) {
        SharedPreferences pref = context.getSharedPreferences("pref_sound", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("sound", String.valueOf(level));
        editor.commit();        
	}

	public static void setSoundEnabled(Context context, boolean isSoundOn) {
        // 1: オン, 2: オフ
        int soundLevel = 2;
        if(isSoundOn){
            soundLevel = 1;
        }	    
        setSoundLevel(context, soundLevel);
	}

	public static boolean isVibrationOn(Context context) {
		int level = getVibrationLevel(context);
		return level == 1;
	}

	public static int getVibrationLevel(Context context) {
		String defaultValue = String.valueOf(1);
        SharedPreferences pref = context.getSharedPreferences("pref_vibration", Context.MODE_PRIVATE);
        return Integer.valueOf(pref.getString("vibration", defaultValue));
	}

	public static void setVibrationLevel(Context context, int level) {
        SharedPreferences pref = context.getSharedPreferences("pref_vibration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("vibration", String.valueOf(level));
        editor.commit();        
	}

	public static void setVibrationEnabled(Context context, boolean isVibrationOn) {
	    // 1: オン, 2: オフ
	    int vibrationLevel = 2;
	    if(isVibrationOn){
	        vibrationLevel = 1;
	    }	    
	    setVibrationLevel(context, vibrationLevel);
	}

	public static int getCoinCount(Context context) {
	    // Coins start at 0 before the first save, and the value may be negative since nothing here
	    // clamps it.
	    String defaultValue = String.valueOf(0);
        SharedPreferences pref = context.getSharedPreferences("pref_coin", Context.MODE_PRIVATE);
        return Integer.valueOf(pref.getString("coin_num", defaultValue));
	}
	
	public static void setCoinCount(Context context, int coin_number) {
        SharedPreferences pref = context.getSharedPreferences("pref_coin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("coin_num", String.valueOf(coin_number));
        editor.commit();
	}
	
	public static long getGameExpiry(Context context, int gameId) {
	    // A missing expiry reads as 0, a time already past, so a game that was never locked counts
	    // as expired.
	    String defaultValue = String.valueOf(0);
	    // Locale.US keeps the digits ASCII on any device locale; game 9 maps to key
	    // game_expired_unix_time_game_id_9.
	    String key = String.format(Locale.US, "game_expired_unix_time_game_id_%d", gameId);
        SharedPreferences pref = context.getSharedPreferences("pref_game_lock", Context.MODE_PRIVATE);
        return Long.valueOf(pref.getString(key, defaultValue));
	}
    
    public static void setGameExpiry(Context context, int gameId, long value) {
        String key = String.format(Locale.US, "game_expired_unix_time_game_id_%d", gameId);
        SharedPreferences pref = context.getSharedPreferences("pref_game_lock", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, String.valueOf(value));
        editor.commit();
    }
    
}
