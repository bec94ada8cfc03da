/*
 * Tracks when time-locked games unlock, using millisecond expiry times kept by AppPrefs. The
 * constructor copies the expiry of each id in BrainFitnessCommon.GAME_IDS into an in-memory map,
 * and the queries read only that map. lockGame writes a new expiry and then reloads the map, while
 * writes made elsewhere are seen only after another loadExpiryTimes call.
 */
package com.norvolin.android.brainfitness.common;

import android.content.Context;

import com.norvolin.android.brainfitness.BrainFitnessCommon;

import java.util.HashMap;

public class GameLockTimer {
    private Context context = null;
    private HashMap<Integer, Long> expiryTimes = null;

    public GameLockTimer(Context context) {
        this.context = context;
        loadExpiryTimes();
    }

    public long getRemainingSeconds(int gameId) {
        // 現在時刻
        long currentTime = System.currentTimeMillis();
        // Unboxing the map value throws NullPointerException for an id outside GAME_IDS; the
        // result turns negative once the expiry has passed.
        long remaining = expiryTimes.get(gameId) - currentTime;
        
        // ミリ秒を秒単位に変更
        return remaining /1000L;
    }
    
    public void loadExpiryTimes(){
    	expiryTimes = new HashMap<Integer, Long>();
        for (int i = 0; i < BrainFitnessCommon.GAME_IDS.length; i++) {
            int gameId = BrainFitnessCommon.GAME_IDS[i];
            long expiryTime = AppPrefs.getGameExpiry(context, gameId);
            expiryTimes.put(gameId, expiryTime);
        }
    }
    
    /**
     * ゲーム ID 9, 10, 11 のゲームの解除時刻を過ぎているかどうかを返す
     * @param gameId ゲーム ID
     * @return 解除時刻を過ぎている場合は true、それ以外のゲーム ID は false
     */
    public boolean isUnlocked(int gameId) {
     	if ((gameId == 9) || (gameId == 10) || (gameId == 11)) {  
	         // 現在時刻
	        long currentTime = System.currentTimeMillis();		            	
	        // 解除時刻
	        long expiryTime = expiryTimes.get(gameId);
	        
	            // Integer division truncates toward zero, so up to 999 ms still remaining already
	            // counts as unlocked.
	            if ((expiryTime -currentTime)/1000L <=0L) {
	            	return true;
	            }else{
	            	return false;
	            } 
        } else {
            return false;
        }	
    }
    
    /**
     * 指定されたゲーム ID のゲームを再びロックする
     * @param gameId ゲーム ID
     */
    public void lockGame(int gameId) {
    	// 解除時刻を再度設定する(現時刻＋２時間）
    	long currentTime = System.currentTimeMillis();
    	long expiredTime = currentTime + (3600000L *2);
    	
    	// 新しい解除時刻をSharedPrefに上書き保存する
    	AppPrefs.setGameExpiry(context, gameId, expiredTime);
    	
    	// expiryTimesにSharedPrefから再度取得し戻す
        loadExpiryTimes();
    }    
}
