/*
 * Holds a single SOTool built by InitWhenOnCreate from the activity's display metrics, plus the
 * activity used for toasts. Until that call, self is null and ShowToastKey has no context.
 */
package com.pelnevel.tools;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.little.tools.VGResourceHelper;

public class SOTool {

    final static float designWidth = 720;
    final static float designHeight = 1280;
    private static Activity mMainActivity;
    public static SOTool self;
    public DisplayMetrics mDisMetrics;
    public int screenWidth;
    public int screenHeight;
    public int densityDpi;
    public float scale;
    public float fontScale;
    public float factor;  //设计稿与该设备屏幕的换算率


    public static void InitWhenOnCreate(Activity act) {
        self = new SOTool(act);
    }
    private SOTool(Activity act) {
        mMainActivity = act;
        mDisMetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(mDisMetrics);

        //屏幕信息
        screenWidth = mDisMetrics.widthPixels;
        screenHeight = mDisMetrics.heightPixels;
        densityDpi = mDisMetrics.densityDpi;
        scale = mDisMetrics.density;
        fontScale = mDisMetrics.scaledDensity;

        //缩放比例
        factor = Math.min(screenWidth / designWidth, screenHeight / designHeight);
    }

    public String DisplayInfo()
    {
        return mDisMetrics.toString();
    }

    public static void ShowToastKey(String strKey)
    {
        // Resolves the string resource id from its key name through VGResourceHelper and shows it
        // briefly.
        Toast toast = Toast.makeText(mMainActivity, VGResourceHelper.getStringId(strKey),
                Toast.LENGTH_SHORT);
        toast.show();
    }
}
