/*
 * Static debugging and storage helpers sharing class-wide state. log() gathers messages per key in
 * recordMap, and print() writes them as one JSON object to a private file named by lvlStr, then
 * clears the map. Other methods write text to external storage on a background thread or store and
 * read ints in shared preferences. activity must be set before print() is called with a non-empty
 * lvlStr, and before putIntForKey or getIntForKey.
 */
package com.pelnevel.solitaire;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds only static members.
 */
public class taoRecord {
    /**
     * Context for the private files and preferences used below.
     */
    public static Activity activity = null;
    public static String TAG = "taoRecord";
    public static HashMap<String,String> recordMap = new HashMap<String, String>();
    public static String lvlStr = "";
    /**
     * Name of the shared preferences file used by putIntForKey and getIntForKey.
     */
    public static String settingName = "cPrefsFiles";

    /**
     * Appends "#" plus info to the key's record, so values always begin with "#". Example:
     * log("a","x") then log("a","y") leaves "#x#y".
     */
    public static void log(String key, String info){
        Log.v(key, info);
        if(!recordMap.containsKey(key)){
            recordMap.put(key,"");
        }
        String v = recordMap.get(key);
        v = v + "#" + info;
        recordMap.put(key, v);
    }

    /**
     * Writes to logcat only, not to recordMap. Example: 1, 2 logs "1,2,".
     */
    public static void logInts(String key, int ...ints){
        String log = "";
        for(int i=0; i< ints.length; i++){
            log = log + ints[i] +",";
        }
        Log.v(key,log);
    }

    /**
     * Prints the current stack trace without throwing.
     */
    public static void outTrackInfo(){
        Exception e = new Exception("outTrackInfo");
        e.printStackTrace();
    }

    public static void print(){
        Log.v(TAG,"print");
        JSONObject jo = new JSONObject();
        try
        {
            for (String key : recordMap.keySet())
            {
                String value = recordMap.get(key);
                Log.v(key, value);
                jo.put(key, value);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Records are saved only when lvlStr names a file; it is then reset, so the next save
        // needs a new name. The map is cleared either way.
        if(!"".equals(lvlStr)){
            saveFile(activity,jo.toString(),lvlStr);
            lvlStr = "";
        }
        recordMap.clear();
    }

    /**
     * Writes the text as UTF-8; failures are printed, not thrown.
     */
    public static void saveFile(Context context, final String text, String fileName) {
        try {
            Log.v("taoRecord --- saveFile",fileName);
            InputStream in = new ByteArrayInputStream(text.getBytes("UTF-8"));
            saveFile(context, in, fileName);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveFile(Context context, InputStream in, String fileName) throws Exception
    {
        // MODE_PRIVATE replaces any existing file of that name; the copy runs in 1024-byte chunks
        // until read returns -1.
        FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        out.close();
    }
    public static void saveTxt2File(final Activity activity, final String text, final String dir, final String name) {
        // Runs on a new thread, so the caller returns before the file is written.
        new Thread(new Runnable(){
            public void run(){
                try {
                    InputStream in = new ByteArrayInputStream(text.getBytes("UTF-8"));
                    // Creates the directory under the external storage root when it is missing; an
                    // existing file is overwritten.
                    File destDir = new File(Environment.getExternalStorageDirectory(), dir);
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    File file = new File(destDir, name);
                    FileOutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public static void putIntForKey(String key,int value){
        SharedPreferences settings = activity.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        // commit() writes synchronously on the calling thread.
        editor.commit();
    }

    public static int getIntForKey(String key){
        SharedPreferences settings = activity.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        // Returns 0 when the key has never been stored.
        return settings.getInt(key, 0);
    }

}
