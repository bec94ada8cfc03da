/*
 * Wraps a failure with one of the integer category codes declared below and maps that code to a
 * user-facing string resource. When the app is debuggable, the constructor also logs the message
 * and stack trace.
 */
package com.norvolin.android.brainfitness;

import android.content.Context;
import android.util.Log;

import com.norvolin.android.brainfitness.util.AppDebugUtils;

public class AppException extends Exception {
    public static int ERROR_NETWORK = 1;
    public static int ERROR_DB = 2;
    public static int ERROR_HTTP = 3;
    public static int ERROR_FILE = 4;
    public static int ERROR_SD_FILE = 5;
    public static int ERROR_OTHER = 100;

    private int errorType;

    public AppException(Context context, int errorType, String msg){
        super(msg);
        this.errorType = errorType;
        // Logging happens at construction, so an instance is logged even if it is never thrown.
        if (AppDebugUtils.isDebuggable(context)) {
            Log.e(BrainFitnessCommon.LOG_TAG, msg, this);
        }
    }


    /**
     * Any code other than the five listed categories, including ERROR_OTHER or an unknown number,
     * falls through to err_view_msg_other.
     */
    public String getErrorMessage(Context context){
        return context.getString(
        		(this.errorType == AppException.ERROR_NETWORK) ? 
        						R.string.err_view_msg_network : 
        		(this.errorType == AppException.ERROR_DB) ? 
        						R.string.err_view_msg_db : 
        		(this.errorType == AppException.ERROR_HTTP) ?
        						R.string.err_view_msg_http :
        		(this.errorType == AppException.ERROR_FILE) ?
        		        		R.string.err_view_msg_file :
        		(this.errorType == AppException.ERROR_SD_FILE) ?
        		        		R.string.err_view_msg_sd_file :
        						R.string.err_view_msg_other);
    }
}
