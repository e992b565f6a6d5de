/*
 * Connects the shared library's SFLApp callbacks to this game's live state, which it reads from
 * static fields on Solitaire (appInstance, mwview, settings, width, height) and on Preferences.
 * Most calls check that the activity or game view exists before using it and fall back to null, 0
 * or false, so the library can call in before the main activity is created or after it is gone.
 * getContext and getSharedPreferences fall back to any alive activity found through Shared.
 * getResourceID maps the library's Resource enum onto this app's generated R identifiers, so
 * library screens can load this game's drawables, layouts, sounds, strings and styles. The
 * remaining members return fixed values such as names, counts, store checks and debug switches.
 */
package com.pelnevel.solitaire;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;

import com.pelnevel.advertising.AdParams2;
import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.Shared;
import com.pelnevel.sfl.dailychallenge.DailyCalendar;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive;
import com.pelnevel.sfl.progression.SFLGoal;

import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

/**
 * Keeps no state of its own: every answer is read from static fields at the moment of the call, so
 * the same call can give different results as the activity and view come and go.
 */
public class SFLAppListener implements SFLApp.SFLAppListener {

    /**
     * Forwards to the main activity only when one exists; with no activity the request is dropped
     * and nothing is queued for later.
     */
    @Override
    public void daily(){
        if(Solitaire.appInstance != null){
            Solitaire.appInstance.daily();
        }
    }

    /**
     * Passes the flag through unchanged; as with daily(), the call does nothing when no main
     * activity exists.
     */
    @Override
    public void dailyCalendarDone(boolean dontShowResumingToast){
        if(Solitaire.appInstance != null){
            Solitaire.appInstance.dailyCalendarDone(dontShowResumingToast);
        }
    }

    @Override
    public AdParams2 getAdParams(){
        return Solitaire.getAdParams();
    }

    @Override
    public String getAdvertisingId(){
        return Solitaire.getDeviceAdvertisingID();
    }

    /**
     * Returns whatever list SolitaireApplication keeps of alive activities; this class does not
     * filter or change it.
     */
    @Override
    public List<Activity> getAllAliveActivities(){
        return SolitaireApplication.getAliveActivityList();
    }

    /**
     * Prefers the main activity and falls back to any alive activity, so the result is null only
     * when neither is available and callers must allow for that.
     */
    @Override
    public Context getContext(){
        Context context = Solitaire.appInstance;
        if(context == null){
            context = Shared.getAnyAliveActivity(); //Fall back to any alive activity
        }
        return context;
    }

    @Override
    public String getCurrGameType(){
        return null;
    }

    /**
     * Returns null while no main activity exists, so callers cannot tell "no activity" apart from
     * a calendar that the activity itself reports as null.
     */
    @Override
    public DailyCalendar getDailyCalendar(){
        if(Solitaire.appInstance != null){
            return Solitaire.appInstance.getDailyCalendar();
        }else{
            return null;
        }
    }

    /**
     * Needs both the game view and its deck; if either is missing the result is null, the same as
     * when the deck has no daily date.
     */
    @Override
    public DailyChallengeArchive.DailyDate getDailyChallengeDate(){
        if(Solitaire.mwview != null && Solitaire.mwview.deck != null){
            return Solitaire.mwview.deck.getDailyChallengeDate();
        }else{
            return null;
        }
    }

    /**
     * Delegates to the activity, or returns null when there is none; any stream returned comes
     * from the activity.
     */
    @Override
    public ObjectInputStream getDailyMigrationInputStream(){
        if(Solitaire.appInstance != null){
            return Solitaire.appInstance.getDailyMigrationInputStream();
        }else{
            return null;
        }
    }

    @Override
    public double getDensity(){
        return Solitaire.calculateDensity();
    }

    /**
     * Reads the static field directly with no fallback, so the value is whatever Solitaire last
     * stored.
     */
    @Override
    public int getHeight(){
        return Solitaire.height;
    }

    /**
     * Reports the number of cards in the chosen foundation pile, so a pile holding three cards
     * gives 3. foundationIndex must be a valid index into the array from getFoundations(), because
     * the index is not range-checked here; with no view or no foundations the result is 0.
     */
    @Override
    public int getHighestRankInFoundation(int foundationIndex){
        if(Solitaire.mwview != null && Solitaire.mwview.getFoundations() != null){
            return Solitaire.mwview.getFoundations()[foundationIndex].size();
        }else{
            return 0;
        }
    }

    /**
     * Can return null, unlike getContext, because there is no fallback to another activity.
     */
    @Override
    public Activity getMainActivity(){
        return Solitaire.appInstance;
    }

    @Override
    public Class<?> getMainActivityClass(){
        return Solitaire.class;
    }

    /**
     * Null when the main activity is absent; otherwise the activity's own view group.
     */
    @Override
    public  ViewGroup getMainViewGroup(){
        if(Solitaire.appInstance != null){
            return Solitaire.appInstance.getViewGroup();
        }else{
            return null;
        }
    }

    @Override
    public SFLGoal getNewGoalFromTypeString(String typeString){
        return null;
    }

    /**
     * Fixed count that the library reads; changing it changes how many daily game types the
     * library expects from this game.
     */
    @Override
    public int getNumDailyGameTypes(){
        return 2;
    }

    @Override
    public String getServerName(){
        return Solitaire.serverName;
    }

    /**
     * Constant folder name, returned alongside the server name taken from Solitaire.serverName.
     */
    @Override
    public String getServerFolder(){
        return "Solitaire";
    }

    /**
     * Uses the settings object that Solitaire has already loaded when there is one; otherwise
     * opens the private preferences file named by getSharedPreferencesName through any alive
     * activity. The result is null only when Solitaire.settings is unset and no activity is alive.
     */
    @Override
    public SharedPreferences getSharedPreferences(){
        SharedPreferences settings = Solitaire.settings;
        if(settings == null){
            //Settings not initialized yet: try to get the preferences through any alive activity.
            Activity anyAliveActivity = Shared.getAnyAliveActivity();
            if(anyAliveActivity != null){
                settings = anyAliveActivity.getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
            }
        }
        return settings;
    }

    /**
     * This name is also the file opened by the fallback path in getSharedPreferences, so both
     * places must keep the same value.
     */
    @Override
    public String getSharedPreferencesName(){
        return "MWSolitaire";
    }

    /**
     * Used for cropping the custom card back.
     *
     * @return String
     */
    @Override
    public String getTempPhotoFileCB(){
        return "/customCB.png";
    }

    /**
     * Returns the height of the toolbar or 0 if not available yet
     *
     * @return int
     */
    @Override
    public int getToolbarHeight(){
        // Both the view and its toolbar must exist before their layout parameters are read. The
        // value returned is the raw layout height, which in Android can be a negative constant
        // such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) rather than a pixel count.
        if(Solitaire.mwview != null && Solitaire.mwview.getToolbar() != null){
            ViewGroup.LayoutParams layoutParams = Solitaire.mwview.getToolbar().getLayoutParams();
            if(layoutParams != null){
                return layoutParams.height;
            }else{
                return 0;
            }
        }else{
            return 0;
        }
    }

    @Override
    public int getWidth(){
        return Solitaire.width;
    }

    /**
     * This flag and the debug hooks below return fixed off values (false or 0), so the library's
     * debug paths are never switched on from this game.
     */
    @Override
    public boolean isDebugOn(){
        return false;
    }

    @Override
    public boolean debugFakeLongWinDealRequests(){
        return false;
    }

    @Override
    public int debugFakeLongWinDealRequestsDelay(){
        return 0;
    }

    @Override
    public boolean debugDailyFakeOldArchives(){
        return false;
    }

    @Override
    public boolean debugDailyFakeLastMonth(){
        return false;
    }

    @Override
    public int debugDailyFakeLastMonthAmount(){
        return 0;
    }

    @Override
    public boolean debugDailyUseDeviceTime(){
        return false;
    }

    /**
     * False both when no game view exists and when the view says no game is dealt.
     */
    @Override
    public boolean isGameDealt(){
        return Solitaire.mwview != null && Solitaire.mwview.isGameDealt();
    }

    /**
     * The && chain short-circuits, so adControl is read only when the activity exists, and
     * getInternalAdShowing is called only when adControl is non-null.
     */
    @Override
    public boolean isInternalAdShowing(){
        return Solitaire.appInstance != null && Solitaire.appInstance.adControl != null && Solitaire.appInstance.adControl.getInternalAdShowing();
    }

    /**
     * The match is on the language code and is case-sensitive, so "EN" returns false. A null
     * language throws, because a switch on a String calls hashCode on it.
     */
    @Override
    public boolean isLanguageSupported(String language, String country){
        switch(language){
            case "de": //ger
                return true;
            case "en": //eng
                return true;
            case "es": //spa
                return true;
            case "fr": //fre
                return true;
            case "it": //ita
                return true;
            case "pt": //por
                return true;
            case "zh": //chi: "zh_CN" and "zh_TW" are supported
                // Only Chinese also checks the country. For example, ("zh", "CN") and ("zh", "TW")
                // return true, while ("zh", "HK"), ("zh", "cn") and ("zh", null) return false;
                // calling equals on the constant keeps a null country from throwing.
                return ("CN".equals(country) || "TW".equals(country));
            case "ja": //jpn
                return true;
            case "ko": //kor
                return true;
            case "ru": //rus
                return true;
            // Any language code not listed above is reported as unsupported, whatever the country.
            default:
                return false;
        }
    }

    /**
     * This check and the fullscreen and immersive checks that follow all report false when no
     * activity exists, rather than throwing.
     */
    @Override
    public boolean isDailyCalendarShowing(){
        return Solitaire.appInstance != null && Solitaire.appInstance.isDailyCalendarShowing();
    }

    @Override
    public boolean isFullscreen(){
        return Solitaire.appInstance != null && Solitaire.appInstance.isFullscreen();
    }

    @Override
    public boolean isFullscreenImmersive(){
        return Solitaire.appInstance != null && Solitaire.appInstance.isFullscreenImmersive();
    }

    /**
     * Returns true if Google Play Game Services is currently showing, false otherwise
     *
     * @return boolean true if Google Play Game Services is showing, false otherwise
     */
    @Override
    public boolean isGamingShowing(){
        // Backs the library's "gaming showing" query with the activity's own isGoogleShowing
        // state.
        return Solitaire.appInstance != null && Solitaire.appInstance.isGoogleShowing();
    }

    @Override
    public boolean isGameNumberBeingPlayed(String gameNumber){
        Log.e("SFLAppListener", "ERROR : isGameNumberBeingPlayed() not yet implemented ********************************");
        //TODO if needed, implement this in game
        return false;
    }

    /**
     * Static call with no null check, because the paused state is held on the Solitaire class and
     * not on the activity instance.
     */
    @Override
    public boolean isPaused(){
        return Solitaire.isPaused();
    }

    /**
     * The deck is consulted only when both the view and the deck exist; otherwise the answer is
     * false.
     */
    @Override
    public boolean isPlayingDailyChallenge(){
        return Solitaire.mwview != null && Solitaire.mwview.deck != null && Solitaire.mwview.deck.isPlayingDailyChallenge();
    }

    @Override
    public boolean isSoundsEnabled(){
        // Sound counts as off while no activity exists, so the library plays nothing before the
        // activity is set up.
        return (Solitaire.appInstance != null && Solitaire.appInstance.isSoundOn());
    }

    @Override
    public boolean isStoreAmazon(){
        // This check and isStoreGoogle compare the same STORE field with different constants, so
        // at most one of the two is true at a time.
        return Solitaire.STORE == 1;
    }

    @Override
    public boolean isStoreGoogle(){
        return Solitaire.STORE == 0;
    }

    /**
     * Returns if winning screen is showing or not
     *
     * @return boolean
     */
    @Override
    public boolean isWinningShowing(){
        return Solitaire.appInstance != null && Solitaire.appInstance.isWinningShowing();
    }

    @Override
    public void logEvent(String eventName, Map<String,String> parameters){
        // Passes the event name and parameter map on unchanged to Solitaire's static logger.
        Solitaire.logEvent(eventName,parameters);
    }

    /**
     * Returns 0 when there is no game view; callers should treat 0 as "no sound loaded".
     */
    @Override
    public int loadSoundPoolSound(int rawResourceID){
        if(Solitaire.mwview != null){
            return Solitaire.mwview.loadSoundPoolSound(rawResourceID);
        }else{
            return 0;
        }
    }

    /**
     * Calls Solitaire.newSettings()
     */
    @Override
    public void newSettings(){
        Solitaire.newSettings();
    }

    @Override
    public void onDailyToastCancelRequested(){
        if(Solitaire.appInstance != null){
            Solitaire.appInstance.onDailyToastCancelRequested();
        }
    }

    /**
     * Passes the success flag on to the activity; the result is dropped if no activity exists.
     */
    @Override
    public void onServerTimeRequestFinished(boolean success){
        if(Solitaire.appInstance != null){
            Solitaire.appInstance.onServerTimeRequestFinished(success);
        }
    }

    @Override
    public void pauseGameTimer(){
        if(Solitaire.mwview != null){
            // Timer control goes to the game view, not the activity; resumeGameTimer below is its
            // counterpart, and both do nothing without a view.
            Solitaire.mwview.pauseTimer();
        }
    }

    /**
     * False means either that there is no view or that the view reported the sound could not be
     * played.
     */
    @Override
    public boolean playSoundPoolSound(int soundID, float volume, int numberOfLoops){
        if(Solitaire.mwview != null){
            return Solitaire.mwview.playSoundPoolSound(soundID,volume,numberOfLoops);
        }else{
            return false;
        }
    }

    @Override
    public void requestDailyChallenge(DailyChallengeArchive.DailyDate date, boolean forDisplayOnly){
        if(Solitaire.appInstance != null){
            // Both the date and the display-only flag are passed on unchanged to the activity.
            Solitaire.appInstance.requestDailyChallenge(date,forDisplayOnly);
        }
    }

    @Override
    public void resumeGameTimer(){
        if(Solitaire.mwview != null){
            Solitaire.mwview.resumeTimer();
        }
    }

    @Override
    public void setPreferencesCropFailedMessageFlag(boolean value){
        // Writes a static flag on Preferences; nothing here reads it back, so its effect depends
        // on when the preferences screen checks it.
        Preferences.showCropFailedMessage = value;
    }

    /**
     * Does nothing without a main activity. When one exists, it records the custom background
     * choice in two places so that both stay in step.
     */
    @Override
    public void setPreferencesCustomBackground(){
        //Applies custom background
        if(Solitaire.appInstance != null){
            // First store: the app's own settings receive the custom constant from ImageManager as
            // an int.
            SharedPreferences.Editor prefsEditor = Solitaire.settings.edit();
            prefsEditor.putInt("Background",ImageManager.BG_CUSTOM);
            prefsEditor.apply();

            // Second store: the default shared preferences, reached through the activity's base
            // context, receive a preference value saved as a string. Each editor's apply() writes
            // to disk asynchronously.
            prefsEditor = PreferenceManager.getDefaultSharedPreferences(Solitaire.appInstance.getBaseContext()).edit();
            prefsEditor.putString("bgPref",Integer.toString(4));
            prefsEditor.apply();
        }
    }

    /**
     * Same two-store update as setPreferencesCustomBackground, but for the card back: an int under
     * "CardBacks" and a string under "cbPref".
     */
    @Override
    public void setPreferencesCustomCardBack(){
        //Applies custom card back
        if(Solitaire.appInstance != null){
            SharedPreferences.Editor prefsEditor = Solitaire.settings.edit();
            prefsEditor.putInt("CardBacks",ImageManager.CB_CUSTOM);
            prefsEditor.apply();

            // The string is stored in the default preferences, separate from the int stored in
            // Solitaire.settings just above.
            prefsEditor = PreferenceManager.getDefaultSharedPreferences(Solitaire.appInstance.getBaseContext()).edit();
            prefsEditor.putString("cbPref",Integer.toString(999));
            prefsEditor.apply();
        }
    }

    /**
     * This setter and setPreferencesOpenCardBackListFlag only set static fields on Preferences;
     * their effect depends on when Preferences reads them.
     */
    @Override
    public void setPreferencesOpenBackgroundListFlag(boolean value){
        Preferences.openBackgroundList = value;
    }

    @Override
    public void setPreferencesOpenCardBackListFlag(boolean value){
        Preferences.openCardBackList = value;
    }

    /**
     * The library's "show me how to win" request is mapped to the activity's showHowToWin and
     * ignored when there is no activity.
     */
    @Override
    public void startShowMeHowToWin(){
        if(Solitaire.appInstance != null){
            Solitaire.appInstance.showHowToWin();
        }
    }

    @Override
    public void winning(){
        // Forwards the library's winning notice to the activity when one exists.
        if(Solitaire.appInstance != null){
            Solitaire.appInstance.winning();
        }
    }

    /**
     * Translates one library Resource constant into this app's generated resource id. The library
     * calls this instead of referring to R directly, so every constant it uses needs a case here.
     */
    @Override
    public int getResourceID(SFLApp.Resource resource){
        int resourceID;
        // A null resource throws here, because a switch on an enum reads its ordinal. The cases
        // are grouped by resource type: drawables, view ids, layouts, raw sounds, strings and
        // styles.
        switch(resource){
            /*DRAWABLES*/
            case DRAWABLE_BADGE_RED_1:
                resourceID = R.drawable.badge_red_1;
                break;
            case DRAWABLE_CLOSE_X_UP:
                resourceID = R.drawable.close_x_up;
                break;
            case DRAWABLE_CONGRATS_CROWN_JEWELED:
                resourceID = R.drawable.congrats_crown_jeweled;
                break;
            case DRAWABLE_CONGRATS_CROWN_PLAIN:
                resourceID = R.drawable.congrats_crown_plain;
                break;
            case DRAWABLE_CONGRATS_SHIELD_NORMAL_P:
                resourceID = R.drawable.congrats_shield_normal_p;
                break;
            case DRAWABLE_CROP_INSTRUCTIONS:
                resourceID = R.drawable.crop_instructions;
                break;
            case DRAWABLE_DAILY_CALENDAR_NORMAL:
                resourceID = R.drawable.daily_calendar_normal;
                break;
            case DRAWABLE_DAILY_CALENDAR_PRESSED:
                resourceID = R.drawable.daily_calendar_pressed;
                break;
            case DRAWABLE_DAILY_INFO_BUTTON_UP:
                resourceID = R.drawable.daily_info_button_up;
                break;
            case DRAWABLE_DAILY_LEADERBOARDS_NORMAL:
                resourceID = R.drawable.daily_leaderboards_normal;
                break;
            case DRAWABLE_DAILY_LEADERBOARDS_PRESSED:
                resourceID = R.drawable.daily_leaderboards_pressed;
                break;
            case DRAWABLE_DAILY_LOAD_ICON_HOURGLASS:
                resourceID = R.drawable.daily_load_icon_hourglass;
                break;
            case DRAWABLE_DAILY_STYLE_TITLE_BAR:
                resourceID = R.drawable.daily_style_title_bar;
                break;
            case DRAWABLE_DAILY_TOOL_100:
                resourceID = R.drawable.dailytool100;
                break;
            case DRAWABLE_DAILY_TROPHY_BRONZE:
                resourceID = R.drawable.daily_trophy_bronze;
                break;
            case DRAWABLE_DAILY_TROPHY_FRAME_GLOW_BG:
                resourceID = R.drawable.daily_trophy_frame_glow_bg;
                break;
            case DRAWABLE_DAILY_TROPHY_FRAME_GLOW_FG:
                resourceID = R.drawable.daily_trophy_frame_glow_fg;
                break;
            case DRAWABLE_DAILY_TROPHY_FRAME_GOLD:
                resourceID = R.drawable.daily_trophy_frame_gold;
                break;
            case DRAWABLE_DAILY_TROPHY_FRAME_GRAY:
                resourceID = R.drawable.daily_trophy_frame_gray;
                break;
            case DRAWABLE_DAILY_TROPHY_GOLD:
                resourceID = R.drawable.daily_trophy_gold;
                break;
            case DRAWABLE_DAILY_TROPHY_NONE:
                resourceID = R.drawable.daily_trophy_none;
                break;
            case DRAWABLE_DAILY_TROPHY_ROOM_NORMAL:
                resourceID = R.drawable.daily_trophy_room_normal;
                break;
            case DRAWABLE_DAILY_TROPHY_ROOM_PRESSED:
                resourceID = R.drawable.daily_trophy_room_pressed;
                break;
            case DRAWABLE_DAILY_TROPHY_SILVER:
                resourceID = R.drawable.daily_trophy_silver;
                break;
            case DRAWABLE_DAILY_TUTORIAL_BACKGROUND:
                resourceID = R.drawable.daily_tutorial_background;
                break;
            case DRAWABLE_DAILY_TUTORIAL_INFO:
                resourceID = R.drawable.daily_tutorial_info;
                break;
            case DRAWABLE_DAILY_TUTORIAL_PAGE1:
                resourceID = R.drawable.daily_tutorial_page1;
                break;
            case DRAWABLE_DAILY_TUTORIAL_PAGE2:
                resourceID = R.drawable.daily_tutorial_page2;
                break;
            case DRAWABLE_DAILY_TUTORIAL_PAGE3:
                resourceID = R.drawable.daily_tutorial_page3;
                break;
            case DRAWABLE_DAILY_TUTORIAL_PAGE4:
                resourceID = R.drawable.daily_tutorial_page4;
                break;
            case DRAWABLE_GREEN_FELT:
                resourceID = R.drawable.greenfelt;
                break;
            case DRAWABLE_IC_LAUNCHER:
                resourceID = R.drawable.ic_launcher_solitaire;
                break;
            case DRAWABLE_MESSAGE_BOX_FRAME_BLACK:
                resourceID = R.drawable.message_box_frame_black;
                break;
            case DRAWABLE_MESSAGE_BOX_FRAME_RED:
                resourceID = R.drawable.message_box_frame_red;
                break;
            case DRAWABLE_STAT_NOTIFY:
                resourceID = R.drawable.ic_stat_notify;
                break;
            case DRAWABLE_STAT_NOTIFY_LARGE:
                resourceID = R.drawable.ic_stat_notify_large;
                break;
            case DRAWABLE_SUIT_CLUB:
                resourceID = R.drawable.clubparticle;
                break;
            case DRAWABLE_SUIT_DIAMOND:
                resourceID = R.drawable.diamondparticle;
                break;
            case DRAWABLE_SUIT_HEART:
                resourceID = R.drawable.heartparticle;
                break;
            case DRAWABLE_SUIT_SPADE:
                resourceID = R.drawable.spadeparticle;
                break;
            /*IDS*/
            case ID_CROP_ACCEPT_BUTTON:
                resourceID = R.id.cropAcceptButton;
                break;
            case ID_CROP_CANCEL_BUTTON:
                resourceID = R.id.cropCancelButton;
                break;
            case ID_CROP_CARD_BACK_OVERLAY_VIEW:
                resourceID = R.id.cardBackOverlayView;
                break;
            case ID_CROP_CARD_BACK_VIEW:
                resourceID = R.id.cardBackView;
                break;
            case ID_CROP_EDIT_BACKGROUND_HEADER:
                resourceID = R.id.editBackgroundHeader;
                break;
            case ID_CROP_LANDSCAPE_CONTAINER:
                resourceID = R.id.landscapeContainer;
                break;
            case ID_CROP_LANDSCAPE_TEXT:
                resourceID = R.id.landscapeText;
                break;
            case ID_CROP_LANDSCAPE_VIEW:
                resourceID = R.id.landscapeView;
                break;
            case ID_CROP_PORTRAIT_CONTAINER:
                resourceID = R.id.portraitContainer;
                break;
            case ID_CROP_PORTRAIT_TEXT:
                resourceID = R.id.portraitText;
                break;
            case ID_CROP_PORTRAIT_VIEW:
                resourceID = R.id.portraitView;
                break;
            case ID_CROP_PROGRESS_BAR:
                resourceID = R.id.cropProgressBar;
                break;
            case ID_CROP_ROOT_VIEW:
                resourceID = R.id.cropRootView;
                break;
            case ID_CROP_VIEW_CANCEL_BUTTON:
                resourceID = R.id.cropViewCancelButton;
                break;
            case ID_CROP_VIEW_DONE_BUTTON:
                resourceID = R.id.cropViewDoneButton;
                break;
            case ID_CROP_VIEW_INSTRUCTIONS:
                resourceID = R.id.cropViewInstructions;
                break;
            case ID_CROP_VIEW_ROTATE_BUTTON:
                resourceID = R.id.cropViewRotateButton;
                break;
            case ID_CROSS_PROMO_WEB_VIEW:
                resourceID = R.id.crossPromoWebView;
                break;
            case ID_DAILY_TOAST_CLOSE_BUTTON:
                resourceID = R.id.dailyToastCloseButton;
                break;
            case ID_DAILY_TOAST_FRAME_LAYOUT:
                resourceID = R.id.dailyToastFrameLayout;
                break;
            case ID_DAILY_TOAST_ICON:
                resourceID = R.id.dailyToastIcon;
                break;
            case ID_DAILY_TOAST_ROOT_LAYOUT:
                resourceID = R.id.dailyToastRootLayout;
                break;
            case ID_DAILY_TOAST_TEXT:
                resourceID = R.id.dailyToastText;
                break;
            /*LAYOUTS*/
            case LAYOUT_CROP:
                resourceID = R.layout.crop;
                break;
            case LAYOUT_CROSS_PROMO:
                resourceID = R.layout.cross_promo;
                break;
            case LAYOUT_DAILY_TOAST:
                resourceID = R.layout.dailytoast;
                break;
            case LAYOUT_TITLE_BAR:
                resourceID = R.layout.title_bar;
                break;
            /*SOUNDS*/
            case SOUND_CROWN_APPEAR:
                resourceID = R.raw.crown_appear;
                break;
            case SOUND_CROWN_DROP:
                resourceID = R.raw.crown_drop;
                break;
            case SOUND_NUMBER_CHANGE:
                resourceID = R.raw.number_change;
                break;
            case SOUND_TROPHY_DROP:
                resourceID = R.raw.trophy_drop;
                break;
            case SOUND_TROPHY_EARNED:
                resourceID = R.raw.trophy_earned;
                break;
            /*STRINGS*/
            case STRING_ALL_TIME:
                resourceID = R.string.all_time;
                break;
            case STRING_APP_NAME:
                resourceID = R.string.app_name;
                break;
            case STRING_BACK:
                resourceID = R.string.back;
                break;
            case STRING_BRONZE_EARNED:
                resourceID = R.string.bronze_earned;
                break;
            case STRING_CANCEL:
                resourceID = R.string.cancel;
                break;
            case STRING_CANT_VIEW_MONTH_FUTURE:
                resourceID = R.string.cant_view_month_future;
                break;
            case STRING_CANT_VIEW_PAST_MONTH:
                resourceID = R.string.cant_view_month_past;
                break;
            case STRING_CLOSE:
                resourceID = R.string.close;
                break;
            case STRING_CROSS_PROMO_TRAY_TITLE:
                resourceID = R.string.cross_promo_tray_title;
                break;
            case STRING_DAILY_ASK_TO_NOTIFY:
                resourceID = R.string.daily_ask_to_notify;
                break;
            case STRING_DAILY_CHALLENGE_NOTIFICATION_MESSAGE:
                resourceID = R.string.daily_challenge_notification_message;
                break;
            case STRING_DAILY_EARNED_BRONZE_TROPHY:
                resourceID = R.string.daily_earned_bronze_trophy;
                break;
            case STRING_DAILY_EARNED_GOLD_TROPHY:
                resourceID = R.string.daily_earned_gold_trophy;
                break;
            case STRING_DAILY_EARNED_SECOND_TROPHY:
                resourceID = R.string.daily_earned_second_trophy;
                break;
            case STRING_DAILY_EARNED_SILVER_TROPHY:
                resourceID = R.string.daily_earned_silver_trophy;
                break;
            case STRING_DAILY_FIRST_NON_JEWELED:
                resourceID = R.string.daily_first_non_jeweled;
                break;
            case STRING_DAILY_NEW_DEAL_AVAILABLE_HOURS:
                resourceID = R.string.daily_new_deal_available_hours;
                break;
            case STRING_DAILY_NEW_DEAL_AVAILABLE_SHORTLY:
                resourceID = R.string.daily_new_deal_available_shortly;
                break;
            case STRING_DAILY_REMIND_MESSAGE:
                resourceID = R.string.daily_remind_message;
                break;
            case STRING_DAILY_ROLLOVER_WARNING:
                resourceID = R.string.daily_rollover_warning;
                break;
            case STRING_DAILY_TUTORIAL_TEXT_PAGE1:
                resourceID = R.string.daily_tutorial_text_page1;
                break;
            case STRING_DAILY_TUTORIAL_TEXT_PAGE2:
                resourceID = R.string.daily_tutorial_text_page2;
                break;
            case STRING_DAILY_TUTORIAL_TEXT_PAGE3:
                resourceID = R.string.daily_tutorial_text_page3;
                break;
            case STRING_DAILY_TUTORIAL_TEXT_PAGE4:
                resourceID = R.string.daily_tutorial_text_page4;
                break;
            case STRING_DAILY_WILL_NOTIFY_YOU_AT:
                resourceID = R.string.daily_will_notify_you_at;
                break;
            case STRING_DONE:
                resourceID = R.string.done;
                break;
            case STRING_GOLD_EARNED:
                resourceID = R.string.gold_earned;
                break;
            case STRING_GOOD_JOB:
                resourceID = R.string.good_job;
                break;
            case STRING_IN_PROGRESS:
                resourceID = R.string.in_progress;
                break;
            case STRING_LOADING:
                resourceID = R.string.loading;
                break;
            case STRING_LOADING_PLEASE_WAIT:
                resourceID = R.string.loading_please_wait;
                break;
            case STRING_MENU_DAILY_CHALLENGE:
                resourceID = R.string.menu_daily_challenge;
                break;
            case STRING_MENU_PLAY:
                resourceID = R.string.menu_play;
                break;
            case STRING_NO:
                resourceID = R.string.no;
                break;
            case STRING_NO_NET:
                resourceID = R.string.nonet;
                break;
            case STRING_NO_PREVIOUS_MONTH_VIEW:
                resourceID = R.string.no_prev_month_view;
                break;
            case STRING_NO_THANKS:
                resourceID = R.string.no_thanks;
                break;
            case STRING_NO_TROPHY:
                resourceID = R.string.no_trophy;
                break;
            case STRING_NO_TROPHY_LOWERCASE:
                resourceID = R.string.no_trophy_lowercase;
                break;
            case STRING_NOT_NOW:
                resourceID = R.string.not_now;
                break;
            case STRING_NOTIFY_ME:
                resourceID = R.string.notify_me;
                break;
            case STRING_NOTIFY_ME_ABOUT:
                resourceID = R.string.notify_me_about;
                break;
            case STRING_OK:
                resourceID = R.string.ok;
                break;
            case STRING_PLAY_NOW:
                resourceID = R.string.play_now;
                break;
            case STRING_RANDOM_DEAL:
                // The enum name and the resource name differ here, as with STRING_WINNING_DEAL and
                // R.string.menu_win further down.
                resourceID = R.string.menu_deal;
                break;
            case STRING_SILVER_EARNED:
                resourceID = R.string.silver_earned;
                break;
            case STRING_MENU_REPLAY:
                resourceID = R.string.menu_replay;
                break;
            case STRING_RESET:
                resourceID = R.string.reset;
                break;
            case STRING_SHOW_ME:
                resourceID = R.string.show_me;
                break;
            case STRING_SOLVED:
                resourceID = R.string.solved;
                break;
            case STRING_SOLVED_X_OUT_OF_X:
                resourceID = R.string.solved_x_out_of_x;
                break;
            case STRING_STATISTICS:
                resourceID = R.string.statistics;
                break;
            case STRING_STUCK_PROMPT_TITLE:
                resourceID = R.string.stuck_prompt_title;
                break;
            case STRING_STUCK_PROMPT_MESSAGE:
                resourceID = R.string.stuck_prompt_message;
                break;
            case STRING_DAILY_NOTIFICATION_PROMPT_1:
                resourceID = R.string.daily_notification_prompt_1;
                break;
            case STRING_DAILY_NOTIFICATION_PROMPT_2:
                resourceID = R.string.daily_notification_prompt_2;
                break;
            case STRING_DAILY_NOTIFICATION_PROMPT_3:
                resourceID = R.string.daily_notification_prompt_3;
                break;
            case STRING_TELL_A_FRIEND:
                resourceID = R.string.tellFriend;
                break;
            case STRING_THIS_MONTH:
                resourceID = R.string.this_month;
                break;
            case STRING_TODAY:
                resourceID = R.string.today;
                break;
            case STRING_TROPHY_ROOM:
                resourceID = R.string.trophy_room;
                break;
            case STRING_UNTIL_BRONZE:
                resourceID = R.string.until_bronze;
                break;
            case STRING_UNTIL_GOLD:
                resourceID = R.string.until_gold;
                break;
            case STRING_UNTIL_SILVER:
                resourceID = R.string.until_silver;
                break;
            case STRING_UNSOLVED:
                resourceID = R.string.unsolved;
                break;
            case STRING_WE_WILL_NOTIFY_YOU:
                resourceID = R.string.we_will_notify_you;
                break;
            case STRING_WINNING_DEAL:
                resourceID = R.string.menu_win;
                break;
            case STRING_YES:
                resourceID = R.string.yes;
                break;
            /*STYLES*/
            case STYLE_DAILY_STYLE_SCREEN_FADE:
                resourceID = R.style.DailyStyleScreenFade;
                break;
            case STYLE_DAILY_STYLE_SCREEN_POPUP:
                resourceID = R.style.DailyStyleScreenPopup;
                break;
            case STYLE_DAILY_TOAST_FADE:
                resourceID = R.style.DailyToastFade;
                break;
            case STYLE_DAILY_TOAST_POPUP:
                resourceID = R.style.DailyToastPopup;
                break;
            case STYLE_THEME_SETTINGS:
                resourceID = R.style.ThemeSettings;
                break;
            /*NONEXISTING*/
            default:
                Log.e("DailyAppListener","Resource: "+resource+" does not have a value yet");
                resourceID = 0;
        }
        // Every case assigns resourceID before breaking, so the value returned is always either a
        // mapped id or the 0 from the default branch.
        return resourceID;
    }

}
