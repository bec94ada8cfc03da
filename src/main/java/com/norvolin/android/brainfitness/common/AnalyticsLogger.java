/*
 * Logs a Firebase SELECT_CONTENT event describing which difficulty a screen chose: the numeric
 * difficulty becomes the item id, the difficulty key from BrainFitnessCommon becomes the item
 * name, and the activity's simple class name becomes the content type.
 */
package com.norvolin.android.brainfitness.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvolin.android.brainfitness.BrainFitnessCommon;

public class AnalyticsLogger {	
    private FirebaseAnalytics analytics = null; 
    
    public AnalyticsLogger(Context context){
        analytics = FirebaseAnalytics.getInstance(context);    
    }
    
    public void logContentSelect(AppCompatActivity screen, Integer difficulty){
        // Content type is taken from the runtime class, so a subclass of an activity reports its
        // own name.
        String contentType = screen.getClass().getSimpleName();
        String itemName = BrainFitnessCommon.getDifficultyKey(difficulty);
        String itemId = String.valueOf(difficulty);
        	
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
