/*
 * Keeps two timestamps reported by a wearable, first run and last run, in static fields backed by
 * the MWSolitaire shared preferences. A broadcast with extras loads the stored values, overwrites
 * each one whose key is present in the extras, and writes both back. The getters load lazily from
 * preferences through Solitaire.appInstance when a field still holds the not-loaded marker.
 */
package com.pelnevel.solitaire;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class WearableDataManager extends BroadcastReceiver {
    
    private static final String LAST_RUN_KEY = "wearableLastRunTimestamp";
    private static final long TIME_NEVER = -1;
    /**
     * -2 marks a field not yet loaded and doubles as the extras default, so an extra equal to -2
     * counts as absent; -1 is what a load yields when preferences have no value.
     */
    private static final long TIME_UNINIT = -2;
    private static final String FIRST_RUN_KEY = "wearableFirstRunTimestamp";
    
    private static long wearableFirstRunTimestamp = TIME_UNINIT;
    private static long wearableLastRunTimestamp = TIME_UNINIT;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                // Loading first keeps the stored value of any key this broadcast lacks, since both
                // fields are saved back below.
                loadFromSharedPreferences(context);
                long firstRun = bundle.getLong(FIRST_RUN_KEY, TIME_UNINIT);
                if(firstRun != TIME_UNINIT) {
                    wearableFirstRunTimestamp = firstRun;
                }
                long lastRun = bundle.getLong(LAST_RUN_KEY, TIME_UNINIT);
                if(lastRun != TIME_UNINIT) {
                    wearableLastRunTimestamp = lastRun;
                }
                saveToSharedPreferences(context);
            }
        } catch (Throwable e) {
            // Ignore
        }
    }
    
    private static void saveToSharedPreferences(Context context) {
        if(context != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE);
                
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong(FIRST_RUN_KEY, wearableFirstRunTimestamp);
                editor.putLong(LAST_RUN_KEY, wearableLastRunTimestamp);
                // commit writes synchronously, so both values are persisted before onReceive
                // returns.
                editor.commit();
            } catch(Throwable t) {
                Log.i("WearableDataManager", "Exception", t);
            }
        }
    }
    
    private static void loadFromSharedPreferences(Context context) {
        if(context != null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE);
    
                wearableFirstRunTimestamp = prefs.getLong(FIRST_RUN_KEY, TIME_NEVER);
                wearableLastRunTimestamp = prefs.getLong(LAST_RUN_KEY, TIME_NEVER);
            } catch(Throwable t) {
                Log.i("WearableDataManager", "Exception", t);
            }
        }
    }
    
    public static long getWearableFirstRunTimestamp() {
        // A load fills both fields, so calling either getter also initialises the other.
        if(wearableFirstRunTimestamp == TIME_UNINIT) {
            loadFromSharedPreferences(Solitaire.appInstance);
        }
        return wearableFirstRunTimestamp;
    }
    
    public static long getWearableLastRunTimestamp() {
        if(wearableLastRunTimestamp == TIME_UNINIT) {
            loadFromSharedPreferences(Solitaire.appInstance);
        }
        return wearableLastRunTimestamp;
    }
}
