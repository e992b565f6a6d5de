/*
 * Rescales RelativeLayout sizes and margins authored for a density of 2 to the current screen,
 * optionally also fitting them to a background image. Both constructors read SOTool.self.scale, so
 * SOTool.InitWhenOnCreate must run first. resetViewLayout then multiplies a view's params by
 * factor in place.
 */
package com.pelnevel.tools;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class NDTools {
    float DENSITY = 2f;
    float imgWidth;
    float imgHeight;
    float myScale;
    float factor;

    String TAG = "Test";
    Boolean isHeightBigger;
    public  NDTools(float w,float h){
        imgWidth = w;
        imgHeight = h;
        factor = DENSITY/SOTool.self.scale;
    }

    /**
     * Uses the smaller of the two view-to-image ratios so the image fits. For a 1080x1800 view and
     * a 540x960 image, 1.875 < 2, so myScale = 1.875, and at density 3 factor = 2*1.875/3 = 1.25.
     * An unmeasured view gives factor 0.
     */
    public NDTools(ImageView bg, float w, float h) {
        imgWidth = w;
        imgHeight = h;
        isHeightBigger = bg.getHeight()/h > bg.getWidth()/w;
        myScale = (isHeightBigger ? bg.getWidth()/w:bg.getHeight()/h);
        factor = DENSITY*myScale/SOTool.self.scale;
    }

    public void resetViewLayout(View view){
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
        resetLayout(lp);
        view.setLayoutParams(lp);
    }
    /**
     * Only positive sizes are scaled, so MATCH_PARENT, WRAP_CONTENT and 0 stay unchanged. Margins
     * are always scaled, truncated toward zero. Calling this twice on the same params scales them
     * twice.
     */
    void resetLayout(RelativeLayout.LayoutParams lp){
        if(lp.width>0) {
            lp.width =   pxWidth(lp);
        }
        if(lp.height>0){
            lp.height =  pxHeight(lp);
        }
        lp.setMargins(pxLeft(lp),pxTop(lp),pxRight(lp),pxBottom(lp));
    }
    int pxLeft(RelativeLayout.LayoutParams lp){
        return (int)(lp.leftMargin*factor);
    }
    int pxTop(RelativeLayout.LayoutParams lp){
        return (int)(lp.topMargin*factor);
    }
    int pxRight(RelativeLayout.LayoutParams lp){
        return (int)(lp.rightMargin*factor);
    }
    int pxBottom(RelativeLayout.LayoutParams lp){
        return (int)(lp.bottomMargin*factor);
    }
    int pxWidth(RelativeLayout.LayoutParams lp){
        return (int)(lp.width*factor);
    }
    int pxHeight(RelativeLayout.LayoutParams lp){
       return (int)(lp.height*factor);
    }
}
