/*
 * Tracks user-acquisition events. A table maps event indices to names, a boolean array records
 * which events are enabled, and retention checks use shared settings to remember whether the day-1
 * and day-7 events are still due. checkForDayXRetention reads the install timestamp and calls
 * sendEvent inside the window. It clears the due flag on success, or once the window can no longer
 * be met. Most failures are caught and either logged or turned into false.
 */
package com.pelnevel.solitaire;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class UAEventTracking {
    /**
     * Each of these constants picks its value by Solitaire.STORE, with 0 selecting the first
     * branch.
     */
    private static final String KOCHAVA_APP_ID = (Solitaire.STORE == 0) ? "YOUR_KOCHAVA_APP_ID_GOOGLE" : "YOUR_KOCHAVA_APP_ID_AMAZON";
    private static final int KOCHAVA_MIN_ANDROID_SDK = 9;    
    private static final String KOCHAVA_ADPARAM_KEY = (Solitaire.STORE == 0) ? "Kochava" : "Kochava";
    private static final boolean KOCHAVA_ADPARAM_DEFAULT = (Solitaire.STORE == 0) ? true : true;
    private static final String KOCHAVA_EVENTS_ADPARAM_KEY = (Solitaire.STORE == 0) ? "KEvents" : "KEvents";
    // Boolean flags for which events to send, one character per event index.
    private static final String KOCHAVA_EVENTS_ADPARAM_DEFAULT = (Solitaire.STORE == 0) ? "1001100" : "0000000";    
    /**
     * Event indices double as positions in EVENT_NAMES, eventFlags and the flags string; index 0
     * has no name, and NUM_EVENT_FLAGS is 7.
     */
    private static final int EVENT_ALL = 0;    
    public static final int EVENT_GAMES_COMPLETED_1 = 1;    
    public static final int EVENT_GAMES_COMPLETED_100 = 2;    
    public static final int EVENT_FIRST_DAY_RETENTION = 3;    
    public static final int EVENT_SEVEN_DAY_RETENTION = 4;    
    public static final int EVENT_APP_RATED = 5;    
    public static final int EVENT_TELL_A_FRIEND = 6;    
    private static final int NUM_EVENT_FLAGS = EVENT_TELL_A_FRIEND + 1;    
    
    /**
     * A settings key is this prefix plus the event name, e.g. ShouldSendfirstDayRetention.
     */
    private static final String SHOULD_SEND_PREFIX = "ShouldSend";
    private static String[] EVENT_NAMES;
    private static boolean[] eventFlags = null;
    
    static {
        EVENT_NAMES = new String[NUM_EVENT_FLAGS];
        EVENT_NAMES[EVENT_GAMES_COMPLETED_1] = "gamesCompleted1";
        EVENT_NAMES[EVENT_GAMES_COMPLETED_100] = "gamesCompleted100";
        EVENT_NAMES[EVENT_FIRST_DAY_RETENTION] = "firstDayRetention";
        EVENT_NAMES[EVENT_SEVEN_DAY_RETENTION] = "sevenDayRetention";
        EVENT_NAMES[EVENT_APP_RATED] = "appRated";
        EVENT_NAMES[EVENT_TELL_A_FRIEND] = "TAFStarted_";
        eventFlags = new boolean[NUM_EVENT_FLAGS];
    }

    /**
     * Fills eventFlags from ad parameters when they are available, otherwise from the built-in
     * default string.
     */
    public static void connect(final Context context) {
        try {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk >= KOCHAVA_MIN_ANDROID_SDK && sdk == 0 && context != null && (Solitaire.getAdParams() == null || Solitaire.getAdParams().getBool(KOCHAVA_ADPARAM_KEY, KOCHAVA_ADPARAM_DEFAULT)) ) {
                String flags = KOCHAVA_EVENTS_ADPARAM_DEFAULT;
                if (Solitaire.getAdParams() != null) {
                    flags = Solitaire.getAdParams().getString(KOCHAVA_EVENTS_ADPARAM_KEY, KOCHAVA_EVENTS_ADPARAM_DEFAULT);
                }
                final String appGuid = KOCHAVA_APP_ID;
                // A '1' at character i enables event i. A flags string shorter than 7 characters
                // throws inside this loop, which is caught and logged with the earlier flags
                // already set.
                for (int i=0; i < eventFlags.length; i++) {
                    eventFlags[i] = flags.charAt(i) == '1';
                }
            }
        } catch (Throwable e) {
            Log.i("UAEventTracking", "EXCEPTION connect() : " + e.toString());
        }
    }
    public static boolean isConnected() {
        return true;
    }
    /**
     * A missing key counts as still due. Any failure, for example settings not yet available,
     * returns false, so nothing is sent.
     */
    private static boolean shouldSendRetentionEvent(int tracker) {
        try {
            return Solitaire.settings.getBoolean(SHOULD_SEND_PREFIX + EVENT_NAMES[tracker], true);
        } catch (Throwable t) {
            return false;
        }
    }
    /**
     * commit writes synchronously, so the new flag is stored before the next check reads it.
     */
    private static void setShouldSendRetentionEvent(int tracker, boolean shouldSend) {
        try {
            Solitaire.settings.edit().putBoolean(SHOULD_SEND_PREFIX + EVENT_NAMES[tracker], shouldSend).commit();
        } catch (Throwable t) {}
    }
    /**
     * The window opens one full period after install and closes one day later. For the first-day
     * event that is strictly between 24 and 48 hours; for any other tracker it is between 7 and 8
     * days. A check at 30 hours sends the event. A check before 24 hours does nothing and leaves
     * the event due. Past the window, or with no install timestamp, the event is marked as never
     * due. The due flag is cleared after sending only when sendEvent reports success.
     */
    public static void checkForDayXRetention(int tracker) {
        try {
            if (shouldSendRetentionEvent(tracker)) {
                long newInstallTimestamp = Solitaire.settings.getLong("NewInstallTimestamp", -1);
                long timeSinceNewInstall = System.currentTimeMillis() - newInstallTimestamp;
                int days = (tracker == EVENT_FIRST_DAY_RETENTION) ? 1 : 7;
                // 86,400,000 ms is 24 hours; holding it as a long keeps (days+1)*dayInMillis in
                // long arithmetic.
                long dayInMillis = 86400000;
                if (newInstallTimestamp >= 0 && timeSinceNewInstall <= (days+1)*dayInMillis) {
                    if (timeSinceNewInstall > days*dayInMillis && timeSinceNewInstall < (days+1)*dayInMillis) {
                        if (sendEvent(tracker)) {
                            setShouldSendRetentionEvent(tracker, false);
                        }
                    }
                } else {   // no install timestamp or the window has passed: never send this event
                    setShouldSendRetentionEvent(tracker, false);
                }
            }
        } catch (Throwable t) {
            Log.i("UAEventTracking", "EXCEPTION checkForDayXRetention() : " + t.toString());
        }
    }
        
    /**
     * Both public entry points route to the private two-argument sendEvent; this one passes an
     * empty extra.
     */
    public static boolean sendEvent(int tracker) {
        return sendEvent(tracker, "");
    }
    public static boolean sendEventExtra(int tracker, String extra) {
        return sendEvent(tracker, extra);
    }
    

    private static boolean sendEvent(String name) {
        return false;
    }

    private static boolean sendEvent(int tracker, String extra) {
        return false;
    }

}
