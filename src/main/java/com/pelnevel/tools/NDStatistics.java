/*
 * Copies the game's saved solitaire statistics and some derived figures into the Return SDK's
 * integer slots, addressed by position. initUtils initialises the SDK and sets its group from
 * WinDealDB. activityOnResume pushes fresh data through freshData before calling Return.onResume.
 * Every public entry point stores the given activity in the static mActivity, which freshData
 * needs for SharedPreferences, so one of them must run before freshData is called directly.
 */
package com.pelnevel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.little.tools.VBTool;
import com.red.redreturnsdk.Return;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive;
import com.pelnevel.solitaire.Solitaire;
import com.pelnevel.solitaire.Statistics;
import com.pelnevel.solitaire.WinDealDB;

public class NDStatistics {
    static Activity mActivity;
    public static void initUtils(Activity act){
        mActivity = act;
        Return.init(mActivity);
        Return.setGroup1_10(WinDealDB.instance().getDayMinutesType());
    }
    public static void activityOnResume(Activity act){
        mActivity = act;
        freshData();
        Return.onResume();
    }

    public static void activityOnPause(Activity act){

    }
    public static void setIntSpareListForIndex(Activity act,int index,int score){
        mActivity = act;
        Return.setIntSpareListForIndex(index,score);
    }

    /**
     * Returns without pushing anything until the app instance, its view and its Statistics object
     * exist. Slots 0 to 38 receive the raw preference values in key order, and slots 39 to 44
     * receive derived figures. Slot 45 receives the deal type. Slots 4 and 5 are then overwritten
     * by the win-deal level type and by the random-deal type plus one.
     */
    public static void freshData(){
        if(Solitaire.appInstance==null)return;
        if(Solitaire.mwview==null)return;
        if(Solitaire.appInstance.mwview.stats==null)return;
        Statistics stats = Solitaire.appInstance.mwview.stats;
        SharedPreferences settings = mActivity.getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE);
        // A key's array position is its slot number, and positions 2, 3, 6 and 7 are read back as
        // draw-1/draw-3 losses and wins. Inserting a key therefore shifts every slot and breaks
        // those picks. A missing key reads as 0.
        String[] szKeys = {
                "win1NoUndos",
                "win3NoUndos",
                "draw1Loses",
                "draw3Loses",
                "replay1Games",
                "replay3Games",
                "draw1Wins",
                "draw3Wins",
                "most1WinningMoves",
                "fewest1WinningMoves",
                "shortest1WinTime",
                "longest1WinTime",
                "most3WinningMoves",
                "fewest3WinningMoves",
                "tot1WinMoves",
                "tot3WinMoves",
                "shortest3WinTime",
                "longest3WinTime",
                "tot1Time",
                "tot3Time",
                "tot1WinTime",
                "tot3WinTime",
                "highStd1Score",
                "highStd3Score",
                "highVegas1Score",
                "highVegas3Score",
                "hints",
                "undos",
                "curr1Streak",
                "high1Streak",
                "curr3Streak",
                "high3Streak",
                "currWinStreak",
                "multiConfirmedWins",
                "multiWinsTimesUp",
                "multiWinsForfeit",
                "multiTies",
                "multiLosses",
                "winsNoHints",
        };
        int draw1win = 0;
        int draw1lose = 0;
        int draw3win = 0;
        int draw3lose = 0;
        for (int i = 0; i < szKeys.length; i ++) {
            int val = settings.getInt(szKeys[i], 0);
            if(i==6){
                draw1win = val;
            }
            if(i==7){
                draw3win = val;
            }
            if(i==2){
                draw1lose = val;
            }
            if(i==3){
                draw3lose = val;
            }
            setIntSpareListForIndex(mActivity,i,val);
        }
        int index = szKeys.length;
        // Win share per mille. For example, 3 wins and 1 loss give 3000/4.0 = 750. With no games
        // the double division gives NaN, which the int cast turns into 0.
        int draw1 = (int) ((draw1win*1000)/(double)(draw1win+draw1lose));
        setIntSpareListForIndex(mActivity,index,draw1);
        index++;
        int draw3 = (int) ((draw3win*1000)/(double)(draw3win+draw3lose));
        setIntSpareListForIndex(mActivity,index,draw3);
        index++;
        int crowns = DailyChallengeArchive.instance().getNumDaysWonTotal();
        setIntSpareListForIndex(mActivity,index,crowns);
        index++;
        int trophies = DailyChallengeArchive.instance().getNumTrophiesTotal();
        setIntSpareListForIndex(mActivity,index,trophies);
        index++;
        // Same per-mille ratio, taken from the live Statistics counters and not from preferences;
        // it goes to slot 43 here and slot 44 just below.
        int draw1WinPer = (int) ((stats.redWin1Win*1000)/(double)(stats.redWin1Win+stats.redWin1Lost));
        setIntSpareListForIndex(mActivity,index,draw1WinPer);
        index++;
        int draw1RandomPer = (int) ((stats.redRandom1Win*1000)/(double)(stats.redRandom1Win+stats.redRandom1Lost));
        setIntSpareListForIndex(mActivity,index,draw1RandomPer);
        // These writes go to fixed slots 4 and 5, replacing the replay counts the loop stored
        // there. index is not advanced here, so the next index++ moves to 45 for the deal type.
        int winType = WinDealDB.instance().getCurWDLvlType();
        setIntSpareListForIndex(mActivity,4,winType);
        int randomType = WinDealDB.instance().getRandomDealLogType();
        setIntSpareListForIndex(mActivity,5,randomType+1);
        index++;
        int dealType = WinDealDB.instance().getDealLogType();
        int testType = 1;
        // A non-empty testType config value is parsed. Any exception, including a non-numeric
        // value, is printed and leaves testType at 1. Only 0 changes the result, forcing dealType
        // to 1, the same rule NDListAlert applies.
        try {
            String strTestType = VBTool.GetUMConfig("testType");
            if(!strTestType.isEmpty()){
                testType = Integer.parseInt(strTestType);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if(testType == 0){
            dealType=1;
        }
        setIntSpareListForIndex(mActivity,index,dealType);
    }
}
