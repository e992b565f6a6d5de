/*
 * Runs the daily-challenge calendar popup: it inflates a full-screen layout into a PopupWindow,
 * places 31 day cells in a seven-column grid for the selected month, and shows crowns, win counts
 * and the month's trophy. After a win, the constructor runs a post-win sequence: a crown drop,
 * then bumps of the all-time and monthly counters, then an optional trophy reveal. Month
 * navigation stays locked until onAllOpeningAnimationsComplete runs. Static state records which
 * prompts were shown, the notification time and recent dismissals; loadSettings reads it from
 * shared preferences and saveSettings writes it back. Static helpers fetch the server time and
 * load sounds on background threads, schedule a repeating daily notification alarm, and show the
 * rollover, notification and no-more-moves dialogs.
 */
package com.pelnevel.sfl.dailychallenge;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.little.tools.VGResourceHelper;
import com.pelnevel.sfl.common.DeviceLanguage;
import com.pelnevel.sfl.common.MWRoundedView;
import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.Shared;
import com.pelnevel.solitaire.Solitaire;
import com.pelnevel.ui.ND3TextView;
import com.pelnevel.ui.NDImageButton;
import com.pelnevel.ui.autolayout.AutoRelativeLayout;
import com.pelnevel.ui.autolayout.utils.AutoUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.List;

public class DailyCalendar extends DailyStyleScreen implements View.OnClickListener
{
    public static final String DAILY_NOTIFICATION_LAUNCH_KEY = "DailyNotificationLaunched";

    /**
     * Keys for the extras that getNotificationPendingIntent puts on the broadcast intent sent to
     * DailyNotificationReceiver; the receiving side reads them under these same strings.
     */
    public static final String DAILY_NOTIFICATION_EXTRAS_APP_NAME = "DailyNotificationAppName";
    public static final String DAILY_NOTIFICATION_EXTRAS_ICON_ID = "DailyNotificationIcon";
    public static final String DAILY_NOTIFICATION_EXTRAS_ICON_LARGE_ID = "DailyNotificationIconLarge";
    public static final String DAILY_NOTIFICATION_EXTRAS_MESSAGE = "DailyNotificationMessage";
    public static final String DAILY_NOTIFICATION_EXTRAS_PACKAGE = "DailyNotificationPackage";
    public static final String DAILY_NOTIFICATION_EXTRAS_TIMESTAMP = "DailyNotificationTimestamp";
    public static final String DAILY_NOTIFICATION_EXTRAS_MAIN_CLASS = "DailyNotificationMainClass";

    /**
     * Notification id that refreshNotifications cancels before it reschedules the alarm.
     */
    public static final int DAILY_NOTIFICATION_ID = 1;

    // shared preferences
    private static boolean hasTriedDailyChallenges;

    /**
     * These flags, with the others down to showTrophyRoomBadge, are read in loadSettings and
     * written in saveSettings. hasViewedTutorial gates the first-time tutorial after a win, and
     * hasViewedTrophyRoom is passed to DailyTrophyRoom as its first-visit flag.
     */
    private static boolean hasViewedTutorial;
    private static boolean hasViewedTrophyRoom;

    private static boolean shownNonJeweledMessage;
    public static boolean shownStuckViewSolutionPrompt;
    /**
     * Timestamps in milliseconds of recent no-more-moves prompt dismissals.
     * onNoMoreMovesPromptDismissed trims the list to the four newest, and
     * howManyNoMoreMovesPromptsDismissed counts the entries inside a window of days.
     */
    private static List<Long> noMoreMovesPromptDismissed;

    /**
     * Dates that rate-limit reminders and warnings. The setLast...ToToday setters only move a date
     * forward, and the wasLast... checks compare it against a freshly built DailyDate.
     */
    private static DailyChallengeArchive.DailyDate lastRemindDate;
    private static DailyChallengeArchive.DailyDate lastRolloverDate;

    private static DailyChallengeArchive.DailyDate lastTryPromptDate;

    private static boolean shownBronzeEarnedMessage;
    private static boolean shownSilverEarnedMessage;
    private static boolean shownGoldEarnedMessage;
    private static boolean shown2ndTrophyEarnedMessage;

    public static boolean notificationsEnabled;
    /**
     * Notification time as minutes after midnight. loadSettings defaults it to 720 (noon), and a
     * value such as 750 splits through /60 and %60 into hour 12, minute 30.
     */
    private static int notifyTimeOfDay;
    /**
     * shouldShowNotifyMessage also sets the default of shownDailyNotificationPrompt1 in
     * loadSettings. attemptShowNotificationPrompt uses the three prompt flags in order, and
     * clearDailyNotificationPromptSchedule sets all of them to true.
     */
    private static boolean shouldShowNotifyMessage;
    private static boolean shownDailyNotificationPrompt1;
    private static boolean shownDailyNotificationPrompt2;
    private static boolean shownDailyNotificationPrompt3;
    /**
     * Day the last notification prompt or related daily message was shown;
     * canShowNotificationPrompt allows another prompt only when this date is before today.
     */
    private static DailyChallengeArchive.DailyDate dailyNotificationPromptLastShownDate;

    /**
     * Persisted so the trophy-room badge request survives a restart until removeTrophyRoomBadge
     * clears it.
     */
    private static boolean showTrophyRoomBadge;

    // helpers
    private static RequestServerTimeTask currTimeRequest = null;
    /**
     * Whether the server-time thread should report back on the UI thread; setRequestVisibleToUser
     * also shows a loading toast when it turns this on.
     */
    private static boolean isRequestVisibleToUser = false;
    /**
     * Date from the last successful server-time request, or the device date in debug mode; null
     * until one of these is set.
     */
    private static DailyChallengeArchive.DailyDate serverDate = null;

    /**
     * soundsLoaded marks the loader thread as finished; loadingSounds stops a second loader thread
     * from starting while one is running.
     */
    private static boolean soundsLoaded = false;
    private static boolean loadingSounds = false;

    /**
     * Sound pool ids stay 0 until the loader in initResources finishes; playSound skips ids that
     * are not positive, so calls made before then are silent.
     */
    private static int crownAppearSound;
    private static int numberChangeSound;
    private static int crownDropSound;
    private static int trophyEarnedSound;
    private static int trophyDropSound;

    /**
     * Set by the first initViews call and shared by every later calendar instance in the process.
     */
    private static boolean notificationsRefreshedOnce = false;

    /**
     * One-shot requests from other screens. layoutViews opens the trophy room after a delay when
     * showTrophyRoomFromCalendar is set, then clears it; dismiss resets showViewSolutionGuide.
     */
    public static boolean showTrophyRoomFromCalendar = false;
    public static boolean showViewSolutionGuide = false;
    /**
     * Set by setShowDailyNotificationFromTutorial before the first-time tutorial opens after a
     * win; read back through canShowNotificationPromptFromTutorial.
     */
    private static boolean showDailyNotificationPromptFromTutorial;

    /** Whether or not to show the UNLOCK animation for a crown */
    private boolean showCrownGetAnimation;
    /**
     * Set in layoutViews when the win changed the month's trophy. onCountIncrementAnimationEnded
     * consumes it to run the trophy reveal instead of the other follow-ups.
     */
    private boolean showTrophyGetAnimation;

    /**
     * True from initViews until onAllOpeningAnimationsComplete; while set, the month arrows and
     * the trophy display ignore taps.
     */
    private boolean openingAnimationsOccuring;

    /**
     * Viewed month plus the highlighted day. Month changes replace this object, while focus
     * changes write its day field in place.
     */
    private DailyChallengeArchive.DailyDate currDateSelected;

    AutoRelativeLayout mMonthLayout;
    /**
     * 31 reusable cells, where index i shows day i + 1; layoutViews hides the cells past the
     * month's length.
     */
    private ND3TextView[] calendarDays;
    private MWRoundedView calendarBackground;
    private MWRoundedView detailBackground;
    private float detailAreaWidth;
    private float detailAreaHeight;
    private float detailAreaX;
    private float detailAreaY;
    private float doneButtonWidth;

    private TextView todayLabel;
    private TextView currDateLabel;
    private TextView monthTitleLabel;
    private TextView playTextView;
    private TextView solvedLabel;

    private TextView[] weekdayLabels;

    private ImageButton bannerIcon;

    private ImageButton trophyRoomButton;
    private ImageView trophyRoomBadge;

    private ImageButton monthLeftButton;
    private ImageButton monthRightButton;
    private boolean canLeftMonth;
    private boolean canRightMonth;

    private ImageButton currTrophyDisplay;

    private TextView allTimeLabel;
    private ImageView allTimeCrown;
    private TextView allTimeNumLabel;

    private TextView thisMonthLabel;
    private ImageView thisMonthCrown;
    private TextView thisMonthNumLabel;

    private CheckBox notifyCheckBox;

    private NDImageButton winningButton;
    private ImageButton playButton;
    private ImageButton doneButton;

    /**
     * Overlay that plays the crown drop over the won day. It is non-null only while that animation
     * runs, and it is removed and nulled when its fade-out ends.
     */
    private ND3TextView animatedCrown;
    private ND3TextView animatedTrophy;
    private DailyChallengeArchive.DailyDate animatedCrownDate;

    /**
     * Built once in layoutViews and reused on later relayouts.
     */
    private Bitmap normalCrownBitmap;
    private Bitmap jeweledCrownBitmap;

    /**
     * Trophy for the viewed month, recomputed on each layoutViews call and put on display by
     * onTrophyLandAnimationEnded.
     */
    DailyTrophyRoom.TrophyType mThisMonthTrophy;
    LayoutInflater mInflater;
    /**
     * Static; each constructor overwrites it with the debug or app context, and the day cells and
     * crown overlay are created with it.
     */
    static Context mContext;
    protected View conentView;

    protected int layoutHeight;
    protected int layoutWidth;


    public DailyCalendar(boolean showCrownGetAnimation)
    {
        // isDebug chooses between the Solitaire app instance and SFLApp for both the inflater and
        // the context; initPopupWindow makes the same choice for the popup's anchor view.
        if(isDebug()){
            this.mInflater = (LayoutInflater) Solitaire.appInstance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = Solitaire.appInstance;
        }else {
            this.mInflater = (LayoutInflater) SFLApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mContext = SFLApp.getContext();
        }
        this.showCrownGetAnimation = showCrownGetAnimation;

        // The crown-appear sound plays only if initResources has already finished loading sounds;
        // otherwise playSound drops it.
        if (showCrownGetAnimation) {
            playSound(crownAppearSound);
        }

        SFLApp.logEvent("ShowDailyDeals");

        // initViews must run first, because layoutViews reads the views and the currDateSelected
        // that it sets up.
        initViews();
        layoutViews();
    }

    public boolean isDebug(){
        return false;
    }

    /**
     * Creates a full-screen PopupWindow around the inflated calendar layout, gives the content
     * view the dialog enter animation, and shows the popup centred on the debug content view or
     * the main activity's decor view. conentView is assigned here, so each findViewById in
     * initViews depends on this running first.
     */
    private void initPopupWindow() {
        popupWindow = new PopupWindow();
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.update();
        conentView = mInflater.inflate(VGResourceHelper.getLayoutId("nd3_daily_calendar"), null);
        popupWindow.setContentView(conentView);
        conentView.findViewById(VGResourceHelper.getId("nd3_daily_content")).setAnimation(AnimationUtils.loadAnimation(Solitaire.appInstance, VGResourceHelper.getAnimId("nd_dialog_enter")));

        if(isDebug()){
            popupWindow.showAtLocation(Solitaire.appInstance.contentView, Gravity.CENTER, 0, 0);
        }else {
            popupWindow.showAtLocation(SFLApp.getMainActivity().getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // One click dispatcher for the buttons wired in initViews, matched by identity; day cells
        // have their own listener.
        Log.i("Test","onClick: "+v);
        if(v==bannerIcon){
            onInfoButtonClicked();
        }
        else if(v==trophyRoomButton){
            onTrophyRoomClicked();
        }
        else if(v==monthLeftButton){
            onMonthLeftClicked();
        }
        else if(v==monthRightButton){
            onMonthRightClicked();
        }
        else if(v==currTrophyDisplay){
            onCurrTrophyDisplayClicked();
        }
        else if(v==winningButton){
            Log.i("Test","onClick: v== winningButton");
            onWinningClicked();
        }
        else if(v==playButton){
            onPlayButtonClicked();
        }
        else if(v==doneButton){
            onDoneClicked();
        }
    }

    protected void initViews()
    {
        // Read once; this single value is applied to each button's click sound below.
        boolean isSoundsEnabled = SFLApp.isSoundsEnabled();

        initPopupWindow();

        // get all views here, setup all events
        bannerIcon = (ImageButton)conentView.findViewById(VGResourceHelper.getId("nd3_daily_info_btn"));
        bannerIcon.setOnClickListener(this);

        trophyRoomButton = (ImageButton)conentView.findViewById(VGResourceHelper.getId("nd3_daily_trophyRoom"));
        trophyRoomButton.setOnClickListener(this);

        monthLeftButton = (ImageButton)conentView.findViewById(VGResourceHelper.getId("nd3_daily_left_btn"));
        monthLeftButton.setOnClickListener(this);

        monthRightButton = (ImageButton)conentView.findViewById(VGResourceHelper.getId("nd3_daily_right_btn"));
        monthRightButton.setOnClickListener(this);

        notifyCheckBox = (CheckBox)conentView.findViewById(VGResourceHelper.getId("nd3_daily_check"));
        notifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onNotifyCheckBoxChanged(isChecked);
            }
        });

        currTrophyDisplay = (ImageButton)conentView.findViewById(VGResourceHelper.getId("nd3_cur_curr_trophy"));
        currTrophyDisplay.setOnClickListener(this);

        winningButton = (NDImageButton)conentView.findViewById(VGResourceHelper.getId("nd3_daily_rank_button"));
        winningButton.setOnClickListener(this);

        playButton = (ImageButton)conentView.findViewById(VGResourceHelper.getId("nd3_daily_play_button"));
        playButton.setOnClickListener(this);

        doneButton = (ImageButton)conentView.findViewById(VGResourceHelper.getId("nd3_daily_close_down"));
        doneButton.setOnClickListener(this);

        allTimeCrown = (ImageView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_alltime_icon"));
        allTimeLabel = (TextView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_alltime_title"));
        allTimeNumLabel =  (TextView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_all_time_num"));

        thisMonthCrown = (ImageView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_thisMonth_icon"));
        thisMonthLabel = (TextView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_thisMonth_title"));
        thisMonthNumLabel = (TextView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_thisMonth_num"));

        todayLabel = (TextView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_today_text"));
        currDateLabel =(TextView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_curr_date"));
        monthTitleLabel =  (TextView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_month_name"));
        playTextView =  (TextView)conentView.findViewById(VGResourceHelper.getId("nd3_daily_play_text"));

        weekdayLabels = new TextView[7];

        // Index i of the names fills the label whose id is weekkey[i], so both arrays must list
        // the days in the same order.
        String [] days = Shared.getWeekdayNames(true);
        String weekkey[] = {"nd3_daily_text_sun","nd3_daily_text_mon",
                "nd3_daily_text_tue","nd3_daily_text_wed",
                "nd3_daily_text_thu","nd3_daily_text_fri","nd3_daily_text_sat"};
        int i = 0;
        for(;i<7;i++){
            weekdayLabels[i] =  (TextView)conentView.findViewById(VGResourceHelper.getId(weekkey[i]));
            weekdayLabels[i].setText(days[i]);
        }

        bannerIcon.setSoundEffectsEnabled(isSoundsEnabled);
        trophyRoomButton.setSoundEffectsEnabled(isSoundsEnabled);
        monthLeftButton.setSoundEffectsEnabled(isSoundsEnabled);
        monthRightButton.setSoundEffectsEnabled(isSoundsEnabled);
        currTrophyDisplay.setSoundEffectsEnabled(isSoundsEnabled);
        winningButton.setSoundEffectsEnabled(isSoundsEnabled);
        playButton.setSoundEffectsEnabled(isSoundsEnabled);


        // date selection
        currDateSelected = DailyChallengeArchive.instance().getLatestDateSeen();

        // Focusing a day cell makes it the selection, and the cell's tag holds its day number.
        // Exceptions from the cast or the handler are swallowed.
        final View.OnFocusChangeListener calenderDaysFocusListener = new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    try
                    {
                        onCalendarDayFocused((ND3TextView) v, (Integer) v.getTag());
                    }
                    catch (Throwable t)
                    {
                    }
                }
            }
        };

        // Clicks matter only for visible cells that are disabled; onCalendarDayClicked answers
        // them with a message about the next deal.
        final View.OnClickListener calenderDaysClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    onCalendarDayClicked((ND3TextView) v, (Integer) v.getTag());
                }
                catch (Throwable t)
                {
                }
            }
        };

        mMonthLayout = (AutoRelativeLayout)conentView.findViewById(VGResourceHelper.getId("nd3_month_view"));
        // Cells are built and added to the month layout only here; layoutViews only positions,
        // styles, enables and hides them.
        calendarDays = new ND3TextView[31];

        for (i = 0; i < calendarDays.length; i++)
        {
            calendarDays[i] = new ND3TextView(mContext);
            calendarDays[i].setTextColors(Color.rgb(234, 234, 234), Color.BLACK, Color.argb(127, 0, 0, 0));
            calendarDays[i].setTextSizePercentage(.5f);
            calendarDays[i].setTypeface(null, Typeface.BOLD);
            calendarDays[i].setKeepImageAspectRatio(true);
            calendarDays[i].setImageZoom(0f);
            // The 1-based day number that the focus and click listeners pass on.
            calendarDays[i].setTag(i + 1);
            calendarDays[i].setOnFocusChangeListener(calenderDaysFocusListener);
            calendarDays[i].setOnClickListener(calenderDaysClickListener);
            // layoutViews turns focusability off for days that are not yet available, so those
            // cells can't become the selection.
            calendarDays[i].setFocusableInTouchMode(true);

            mMonthLayout.addView(calendarDays[i]);
        }

        boolean justWonGame = showCrownGetAnimation;

        // When a daily deal is in progress, or was just won, and its month can be shown, the
        // calendar opens on that deal's date. Otherwise selectDefaultDayOfMonth picks the latest
        // available day that isn't won.
        if (SFLApp.isPlayingDailyChallenge() && (SFLApp.isGameDealt() || justWonGame)
                && DailyChallengeArchive.instance().isMonthAvailable(SFLApp.getDailyChallengeDate()))
        {
            currDateSelected.set(SFLApp.getDailyChallengeDate());
            selectDayOfMonth();
        }
        else
        {
            selectDefaultDayOfMonth();
        }

        // If notifications are on, this fires the checkbox listener with true while
        // notificationsEnabled is already true, so onNotifyCheckBoxChanged does nothing.
        notifyCheckBox.setChecked(notificationsEnabled);

        if (!notificationsRefreshedOnce)
        {
            // re-register the notification alarm once per process
            notificationsRefreshedOnce = true;
            refreshNotifications();
        }

        // Locks navigation and trophy taps until either layoutViews finds no crown to animate or
        // the post-win chain reaches onAllOpeningAnimationsComplete.
        openingAnimationsOccuring = true;
        // Records that the calendar was opened today; wasLastRemindDateBeforeToday reads this
        // date.
        setLastRemindDateToToday();
    }

    @Override
    public void layoutViews()
    {
        // The arrows are locked during the rebuild and unlocked at the end only when no opening
        // animation is running.
        disableMonthNavigation();
        monthTitleLabel.setText(Shared.getMonthName(currDateSelected.month, false));

        int allTimeWins = DailyChallengeArchive.instance().getNumDaysWonTotal();
        int thisMonthWins = DailyChallengeArchive.instance().getNumDaysWonInMonth(currDateSelected);

        allTimeLabel.setText(getString("all_time") + " : ");
        allTimeNumLabel.setText(Integer.toString(allTimeWins));

        thisMonthLabel.setText(getString("this_month") + " : ");
        thisMonthNumLabel.setText(Integer.toString(thisMonthWins));

        // During a crown animation each counter starts one below the archive count, e.g. 12 total
        // wins displays 11; setupCountIncrementAnimation later writes the archive value.
        if (showCrownGetAnimation)
        {
            allTimeNumLabel.setText(Integer.toString(allTimeWins - 1));
            thisMonthNumLabel.setText(Integer.toString(thisMonthWins - 1));
        }

        if (normalCrownBitmap == null || jeweledCrownBitmap == null)
        {
            normalCrownBitmap = Shared.bitmapFromDrawable(SFLApp.getContext(),
                    VGResourceHelper.getDrawableId("nd3_daily_normal"));
            jeweledCrownBitmap = Shared.bitmapFromDrawable(SFLApp.getContext(),
                    VGResourceHelper.getDrawableId("nd3_daily_jeweled"));
        }

        // During a crown animation the previous trophy is displayed so that
        // onTrophyLandAnimationEnded can swap in mThisMonthTrophy. A changed trophy also sets the
        // persisted badge flag and saves it.
        DailyChallengeArchive.MonthArchive monthArchive = DailyChallengeArchive.instance().getMonthArchive(currDateSelected);
        mThisMonthTrophy = DailyTrophyRoom.getTrophyForMonth(monthArchive);
        DailyTrophyRoom.TrophyType prevTrophy = DailyTrophyRoom.getPrevTrophyForMonth(monthArchive);

        currTrophyDisplay.setImageBitmap(DailyTrophyRoom.getBitmapForTrophy(
                ((showCrownGetAnimation) ? prevTrophy : mThisMonthTrophy)));

        if (showCrownGetAnimation && prevTrophy != mThisMonthTrophy)
        {
            showTrophyGetAnimation = true;
            showTrophyRoomBadge = true;
            saveSettings();
        }

        // The badge is added now only when no trophy reveal will add it later through
        // onTrophyLandAnimationEnded.
        if (showTrophyRoomBadge && trophyRoomBadge == null)
        {
            if (!showTrophyGetAnimation)
            {
                addTrophyRoomBadge();
            }
        }

        // Grid sizes are in design units, which setDayView scales through AutoUtils.
        float calendarSpacingX = 9;
        float calendarSpacingY = 11;
        float calendarDayWidth = 72;
        float calendarDayHeight = 72;

        int numDaysInMonth = Shared.getNumDaysInMonth(currDateSelected.year, currDateSelected.month);
        int lastDayAvailable = getLastDayOfCurrMonthAvailable();

        // startIndex is the column of day 1, counted from the first weekday of the week and
        // wrapped by adding 7 when negative. For example, a month-start value of 1 with a first
        // weekday of 2 gives -1, then 6.
        int startIndex = Shared.getFirstDayOfWeekOfMonth(currDateSelected.year, currDateSelected.month)
                - Shared.getFirstDayOfWeek();
        if (startIndex < 0)
        {
            startIndex += 7;
        }

        float dayX;
        float dayY;

        int dayNum;
        boolean canAccessDay;
        boolean animateCrownToDay;

        DailyChallengeArchive.DayArchive[] archive = DailyChallengeArchive.instance().getDayArchivesForMonth(currDateSelected);

        for (int i = 0; i < calendarDays.length; i++)
        {
            if (i < numDaysInMonth)
            {
                // Day i + 1 goes in column dayNum % 7 and row dayNum / 7. With startIndex 3, day 7
                // gives dayNum 9, so x = 2*72 + 2*9 = 162 and y = 1*72 + 1*11 = 83.
                dayNum = startIndex + i;

                dayX = dayNum % 7 * calendarDayWidth
                        + Math.max(0, dayNum % 7) * calendarSpacingX;
                dayY = dayNum / 7 * calendarDayHeight
                        + Math.max(0, dayNum / 7) * calendarSpacingY;

                setDayView(calendarDays[i], (int)dayX, (int)dayY);

                // Days after the last available day are disabled and can't take focus; e.g. when
                // the latest seen date is the 14th of this month, days 15 and later are locked.
                canAccessDay = ((i + 1) <= lastDayAvailable);
                calendarDays[i].setEnabled(canAccessDay);
                calendarDays[i].setFocusableInTouchMode(canAccessDay);

                // The crown drops onto a day only when a crown animation was requested and that
                // day has an archive entry matching the selected date. Clearing
                // showCrownGetAnimation keeps a later relayout from repeating the drop.
                animateCrownToDay = (showCrownGetAnimation && archive[i] != null
                        && currDateSelected.isSameDay(archive[i].date));

                if (animateCrownToDay)
                {
                    showCrownGetAnimation = false;
                    // Stored separately because currDateSelected.day changes as focus moves, while
                    // onCrownLandAnimationEnded and onCountIncrementAnimationEnded need the date
                    // that was won.
                    animatedCrownDate = new DailyChallengeArchive.DailyDate(currDateSelected.year, currDateSelected.month, i + 1);

                    // temporarily show the 'crown' you just earned as if you had already unlocked it
                    // that way you don't see the grey circle waiting for the animation to begin
                    animatedCrown = new ND3TextView(mContext);
                    // Jeweled when the day was won on the first day it was available; otherwise
                    // the normal crown.
                    animatedCrown.setImage(VGResourceHelper.getDrawableId((archive[i].wonOnFirstDayAvailable ? "nd3_daily_jeweled" : "nd3_daily_normal")));

                    animatedCrown.setKeepImageAspectRatio(true);
                    animatedCrown.setImageZoom(-.275f);
                    animatedCrown.setBackgroundColors(Color.argb(0, 0, 0, 0), Color.argb(0, 0, 0, 0),
                            Color.argb(0, 0, 0, 0));

                    mMonthLayout.addView(animatedCrown);
                    setDayView(animatedCrown, (int)dayX, (int)dayY);

                    // the animation will start automatically after a delay
                    animatedCrown.setVisibility(View.INVISIBLE);
                    // Starts after 1200 ms. Without fade-in the crown shrinks from 30x to its size
                    // over 700 ms, and the drop sound plays as it starts.
                    startLandingAnimation(animatedCrown, 1200, crownDropSound, onCrownLandAnimationEnded, false);
                }

                // A won day shows its crown with an empty first text, so no number covers it. The
                // animated day is skipped here because onCrownLandAnimationEnded styles it after
                // the landing.
                if (archive[i] != null && archive[i].won && !animateCrownToDay)
                {
                    calendarDays[i].setImages(
                            VGResourceHelper.getDrawableId((archive[i].wonOnFirstDayAvailable ? "nd3_daily_jeweled" : "nd3_daily_normal")),
                            VGResourceHelper.getDrawableId("nd3_yellow_circle"));

                    calendarDays[i].setTexts("", Integer.toString(i + 1));
                    calendarDays[i].setBackgroundColors(Color.argb(0, 0, 0, 0),
                            Color.argb(0, 0, 0, 0));
                }
                else
                {
                    // Days that aren't won show their number on a green circle.
                    calendarDays[i].setImages(
                            VGResourceHelper.getDrawableId("nd3_green_circle"),
                            VGResourceHelper.getDrawableId("nd3_yellow_circle"));

                    calendarDays[i].setTexts(Integer.toString(i + 1), Integer.toString(i + 1));
                    calendarDays[i].setBackgroundColors(Color.argb(0, 0, 0, 0),
                            Color.argb(0, 0, 0, 0), Color.argb(0, 0, 0, 0));
                }

                calendarDays[i].setVisibility(View.VISIBLE);
            }
            else
            {
                // Cells past the month's length, e.g. 29 to 31 in a 28-day month, are hidden; the
                // focus and click handlers ignore invisible cells.
                calendarDays[i].setVisibility(View.INVISIBLE);
            }
        }

        updateDetailView();

        // When no crown overlay was created, the opening phase ends at once; otherwise the crown
        // chain ends it later.
        if (!openingAnimationsOccuring)
        {
            enableMonthNavigation();
        }
        else if (animatedCrown == null)
        {
            onAllOpeningAnimationsComplete();
        }

        // One-shot flag, cleared before the delayed open so that relayouts after a month change
        // don't reopen the trophy room.
        if (showTrophyRoomFromCalendar)
        {
            showTrophyRoomFromCalendar = false;

            // open the trophy room after a short delay
            conentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTrophyRoomClicked(); // open trophyroom
                }
            }, 650);
        }
    }

  /**
   * Sizes the view to 72x72 design units and places it by top and left margins, all scaled through
   * AutoUtils. It edits the view's existing params, which must be RelativeLayout params, so the
   * view has to be added to the month layout first; a null view is ignored.
   */
  protected void setDayView(View view, int x, int y) {
        if(view!=null){
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)view.getLayoutParams();
            lp.width = AutoUtils.getPercentWidthSizeBigger(72);
            lp.height = AutoUtils.getPercentHeightSizeBigger(72);

            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.setMargins(AutoUtils.getPercentWidthSizeBigger(x), AutoUtils.getPercentHeightSizeBigger(y), 0, 0);
        }
    }

    /**
     * Refreshes the short date caption, the today marker and the Play or Replay text for
     * currDateSelected; it runs on each focus change and at the end of each layout.
     */
    private void updateDetailView()
    {
        boolean useShortVersion = true;
        currDateLabel.setText(Shared.getMonthName(currDateSelected.month, useShortVersion) + " "
                + currDateSelected.day);

        // "Today" here means the latest date the archive has seen, not the device date.
        if (currDateSelected.isSameDay(DailyChallengeArchive.instance().getLatestDateSeen()))
        {
            todayLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            todayLabel.setVisibility(View.INVISIBLE);
        }

        boolean isSolved = false;

        DailyChallengeArchive.DayArchive currDayArchive = DailyChallengeArchive.instance()
                .getDayArchive(currDateSelected);

        // A day counts as solved only if it has an archive entry with won set.
        if (currDayArchive != null && currDayArchive.won)
        {
            isSolved = true;
        }

        playTextView.setText(VGResourceHelper.getStringId(isSolved ? "menu_replay" : "menu_play"));
    }

    private void enableMonthNavigation()
    {
        // Each arrow is allowed only when the archive reports the neighbouring month as available;
        // onMonthLeftClicked and onMonthRightClicked check these flags.
        canLeftMonth = DailyChallengeArchive.instance().isMonthAvailable(
                currDateSelected.getDecrementedMonth());
        canRightMonth = DailyChallengeArchive.instance().isMonthAvailable(
                currDateSelected.getIncrementedMonth());
    }

    private void disableMonthNavigation()
    {
        canLeftMonth = false;
        canRightMonth = false;
    }

    private void sendTrophyEarnedEvent(DailyTrophyRoom.TrophyType trophy)
    {
    }

    /**
     * Runs once the crown overlay has landed. The real cell takes on the crown look beneath the
     * overlay, the overlay fades out over 300 ms and is then removed, and the counter animations
     * start at the same time.
     */
    private Runnable onCrownLandAnimationEnded = new Runnable() {

        @Override
        public void run()
        {
            // animatedCrownDate.day is 1-based, so day 5 maps to calendarDays[4].
            int calendarDayIndex = animatedCrownDate.day - 1;
            boolean useJeweledCrown = DailyChallengeArchive.instance().getDayArchive(animatedCrownDate).wonOnFirstDayAvailable;
            Bitmap crownBitmap = (useJeweledCrown) ? jeweledCrownBitmap : normalCrownBitmap;
            calendarDays[calendarDayIndex].setImages(
                    VGResourceHelper.getDrawableId(useJeweledCrown ? "nd3_daily_jeweled":"nd3_daily_normal"),
                    VGResourceHelper.getDrawableId("nd3_yellow_circle"));
            calendarDays[calendarDayIndex].setTexts("", Integer.toString(calendarDayIndex + 1));
            calendarDays[calendarDayIndex].setBackgroundColors(Color.argb(0, 0, 0, 0),
                    Color.argb(0, 0, 0, 0));

            AlphaAnimation anim = new AlphaAnimation(1f, 0f);
            anim.setDuration(300);
            anim.setAnimationListener(new Shared.AnimationListenerAdaptor()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    try
                    {
                        mMonthLayout.removeView(animatedCrown);
                    }
                    catch (Throwable t)
                    {
                        // ignore failures while removing the animated crown
                    }

                    // Clearing the field marks the crown overlay as gone.
                    animatedCrown = null;
                }

            });
            animatedCrown.startAnimation(anim);

            setupCountIncrementAnimation(true);
        }

    };

    /**
     * Posts a delayed animation that shrinks the view into place, then posts onEndAction to the
     * content view so it runs after the animation callback returns. Without fadeIn, the view
     * scales from 30x to 1x over 700 ms and the sound plays immediately. With fadeIn, it fades in
     * over 1200 ms, then scales from layoutWidth / width over 400 ms, and the sound plays at 900
     * ms.
     */
    private void startLandingAnimation(final View view, int startDelay, final int soundToPlay, final Runnable onEndAction, final boolean fadeIn)
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams)view.getLayoutParams();

                float startScale = (fadeIn ? (float) layoutWidth / lps.width : 30);

                final int LAND_DURATION = (fadeIn ? 400 : 700);
                final int FALL_DURATION = (fadeIn ? 1200 : 0);

                TranslateAnimation transAnim = new TranslateAnimation(
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0,
                        Animation.ABSOLUTE, 0);
                transAnim.setStartOffset(FALL_DURATION);
                transAnim.setDuration(LAND_DURATION);
                transAnim.setInterpolator(new DecelerateInterpolator(1.7f));

                // The scale pivots on the view's centre and copies the translation's offset,
                // duration and interpolator, so both parts of the set run in step.
                ScaleAnimation scaleAnim = new ScaleAnimation(startScale, 1f, startScale, 1f,
                        Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                scaleAnim.setStartOffset(transAnim.getStartOffset());
                scaleAnim.setDuration(transAnim.getDuration());
                scaleAnim.setInterpolator(transAnim.getInterpolator());

                AnimationSet anim = new AnimationSet(false);
                anim.addAnimation(scaleAnim);
                anim.addAnimation(transAnim);

                if (fadeIn)
                {
                    AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
                    alphaAnim.setDuration(FALL_DURATION);

                    anim.addAnimation(alphaAnim);
                    conentView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playSound(soundToPlay);
                        }
                    }, FALL_DURATION - 300);
                }

                anim.setAnimationListener(new Shared.AnimationListenerAdaptor()
                {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        conentView.post(onEndAction);
                    }

                });
                view.startAnimation(anim);
                // Made visible only once the animation is running; callers keep the view invisible
                // during the start delay.
                view.setVisibility(View.VISIBLE);

                if (!fadeIn)
                {
                    playSound(soundToPlay);
                }
            }

        };

        conentView.postDelayed(runnable, startDelay);
    }

    private void onAllOpeningAnimationsComplete()
    {
        // End point of each opening path: clears the lock so the month arrows and trophy display
        // respond again.
        openingAnimationsOccuring = false;

        flashPrevMonthButtonIfNeeded();
        enableMonthNavigation();
    }

    /**
     * Pulses one counter by scaling it to 1.8x and back, two 250 ms passes, writing the archive
     * value when the pulse starts and playing the number sound. The all-time counter goes first
     * after 350 ms; its end starts the monthly counter after 50 ms, and the monthly counter's end
     * calls onCountIncrementAnimationEnded.
     */
    private void setupCountIncrementAnimation(final boolean isAllTime)
    {
        Runnable runnable = new Runnable() {
            public void run()
            {
                ScaleAnimation anim = new ScaleAnimation(1f, 1.8f, 1f, 1.8f,
                        Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                anim.setRepeatCount(1);
                anim.setRepeatMode(Animation.REVERSE);
                anim.setDuration(250);
                anim.setAnimationListener(new Shared.AnimationListenerAdaptor()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                        // update the label together with the sound effect
                        DailyChallengeArchive instance = DailyChallengeArchive.instance();

                        if (isAllTime) {
                            allTimeNumLabel.setText(Integer.toString(instance.getNumDaysWonTotal()));
                        } else {
                            thisMonthNumLabel.setText(Integer.toString(instance.getNumDaysWonInMonth(currDateSelected)));
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        if (isAllTime)
                        {
                            setupCountIncrementAnimation(false);
                        }
                        else
                        {
                            onCountIncrementAnimationEnded();
                        }
                    }

                });

                if (isAllTime)
                {
                    allTimeNumLabel.startAnimation(anim);
                }
                else
                {
                    thisMonthNumLabel.startAnimation(anim);
                }

                playSound(numberChangeSound);
            }
        };

        int delay = (isAllTime ? 350 : 50);
        conentView.postDelayed(runnable, delay);
    }

    private void onCountIncrementAnimationEnded()
    {
        // Last step of the post-win chain. It reselects the default day, then picks one follow-up
        // in priority order: trophy reveal, first-time tutorial, the one-time non-jeweled message,
        // a notification prompt if the won day was in last month, the month-end rollover warning,
        // and otherwise a notification prompt. Without a trophy reveal the opening lock is
        // released here; with one, the end of the trophy shake releases it.
        selectDefaultDayOfMonth();

        if (!showTrophyGetAnimation)
        {
            onAllOpeningAnimationsComplete();
        }


        if (showTrophyGetAnimation)
        {
            showTrophyGetAnimation = false;
            onTrophyLandAnimationEnded.run();
        }
        else if (!hasViewedTutorial)
        {
            // show the tutorial the first time; the notification prompt
            // may follow once the tutorial has been seen
            setShowDailyNotificationFromTutorial(true);
            onInfoButtonClicked();
        }
        else if (!shownNonJeweledMessage && !DailyChallengeArchive.instance().getDayArchive(animatedCrownDate).wonOnFirstDayAvailable)
        {
            // Shown once, the first time a crown that isn't jeweled is won. animatedCrownDate is
            // set here because this chain starts from the crown landing.
            showDailyMessage(SFLApp.Resource.STRING_DAILY_FIRST_NON_JEWELED.getID(), null);

            shownNonJeweledMessage = true;

            // count this message as today's prompt
            setDailyNotificationPromptShownDate();
            saveSettings();
        }
        else if (DailyChallengeArchive.DailyDate.today().getDecrementedMonth().isSameMonth(animatedCrownDate))
        {
            // the challenge just solved is from last month
            attemptShowNotificationPrompt();
        }
        else if (showRolloverMessageIfNeeded())
        {
            // we showed a daily warning message, so update the date that it
            // was last shown
            setDailyNotificationPromptShownDate();
        }
        else
        {
            attemptShowNotificationPrompt();
        }
    }

    private void flashPrevMonthButtonIfNeeded()
    {
    }

    @Override
    protected void onActivityResume()
    {
        super.onActivityResume();

        flashPrevMonthButtonIfNeeded();
    }

    /**
     * Trophy reveal: puts the new trophy on display, plays the earned sound, adds the badge, and
     * shows a first-time message or shakes the trophy; the shake's end releases the opening lock.
     */
    private Runnable onTrophyLandAnimationEnded = new Runnable() {

        @Override
        public void run()
        {
            currTrophyDisplay.setImageBitmap(DailyTrophyRoom.getBitmapForTrophy(mThisMonthTrophy));

            playSound(trophyEarnedSound);
            showTrophyEarnedMessageIfNeeded();
            addTrophyRoomBadge();
        }

    };

    private void addTrophyRoomBadge()
    {
    }

    public void removeTrophyRoomBadge()
    {
        // Hides and forgets the badge view, and clears the persisted flag, saving only when the
        // flag was set.
        if (trophyRoomBadge != null)
        {
            trophyRoomBadge.setVisibility(View.GONE);
            trophyRoomBadge = null;
        }

        if (showTrophyRoomBadge)
        {
            showTrophyRoomBadge = false;
            saveSettings();
        }
    }

    /**
     * Picks at most one message: the first bronze, silver or gold trophy of that tier, or else the
     * second trophy overall. The shake runs when that message is closed, or at once when no
     * message applies; the flags are saved only when a message was shown.
     */
    private void showTrophyEarnedMessageIfNeeded()
    {
        Runnable trophyShakeTask = new Runnable() {
            @Override
            public void run()
            {
                startTrophyShakeAnimation();
            }
        };

        DailyChallengeArchive.MonthArchive archive = DailyChallengeArchive.instance()
                .getMonthArchive(currDateSelected);
        DailyTrophyRoom.TrophyType trophy = DailyTrophyRoom.getTrophyForMonth(archive);
        boolean showedMessage = true;

        if (trophy == DailyTrophyRoom.TrophyType.BRONZE && !shownBronzeEarnedMessage)
        {
            showDailyMessage(SFLApp.Resource.STRING_DAILY_EARNED_BRONZE_TROPHY.getID(), trophyShakeTask);
            shownBronzeEarnedMessage = true;
        }
        else if (trophy == DailyTrophyRoom.TrophyType.SILVER && !shownSilverEarnedMessage)
        {
            showDailyMessage(SFLApp.Resource.STRING_DAILY_EARNED_SILVER_TROPHY.getID(), trophyShakeTask);
            shownSilverEarnedMessage = true;
        }
        else if (trophy == DailyTrophyRoom.TrophyType.GOLD && !shownGoldEarnedMessage)
        {
            showDailyMessage(SFLApp.Resource.STRING_DAILY_EARNED_GOLD_TROPHY.getID(), trophyShakeTask);
            shownGoldEarnedMessage = true;
        }
        else if (DailyChallengeArchive.instance().getNumTrophiesTotal() == 2
                && !shown2ndTrophyEarnedMessage)
        {
            showDailyMessage(SFLApp.Resource.STRING_DAILY_EARNED_SECOND_TROPHY.getID(), trophyShakeTask);
            shown2ndTrophyEarnedMessage = true;
        }
        else
        {
            startTrophyShakeAnimation();
            showedMessage = false;
        }

        if (showedMessage)
        {
            saveSettings();
        }
    }

    private void startTrophyShakeAnimation()
    {
        // play animation
        RotateAnimation rotAnim = new RotateAnimation(
                0f, -45f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        rotAnim.setInterpolator(new CycleInterpolator(1f));

        ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1.25f, 1f, 1.25f,
                Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnim.setInterpolator(new CycleInterpolator(.5f));

        AnimationSet anim = new AnimationSet(false);
        anim.addAnimation(rotAnim);
        anim.addAnimation(scaleAnim);
        anim.setStartOffset(250);
        anim.setDuration(1200);
        anim.setAnimationListener(new Shared.AnimationListenerAdaptor()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                onAllOpeningAnimationsComplete();
            }

        });
        currTrophyDisplay.startAnimation(anim);
    }
    /**
     * Closes an open trophy room along with the calendar and resets the view-solution guide flag
     * before the base dismiss.
     */
    public void dismiss() {
        Log.i("Test","dismiss====1111111");
        showViewSolutionGuide = false;
        if (dailyTrophyRoom != null)
        {
            dailyTrophyRoom.dismiss();
        }
        super.dismiss();
        Log.i("Test","dismiss====22222222");
    }

    private DailyTrophyRoom dailyTrophyRoom = null;

    private int getLastDayOfCurrMonthAvailable()
    {
        // Last selectable day of the viewed month: the latest seen day (e.g. 14) when the viewed
        // month is the current one, otherwise the full month length.
        return (currDateSelected.isSameMonth(DailyChallengeArchive.instance()
                .getLatestDateSeen()) ? DailyChallengeArchive.instance().getLatestDateSeen().day
                : Shared.getNumDaysInMonth(currDateSelected.year, currDateSelected.month));
    }

    /**
     * Selects the latest available day of the viewed month that has not been won yet
     */
    private void selectDefaultDayOfMonth()
    {
        // Scans back from the last available day's index while days are won. With 14 available and
        // days 14 and 13 won, the index goes 13, 12, 11 and stops, selecting day 12. If each
        // earlier day is won, the loop stops at index 0, so day 1 is chosen even though it is won.
        int day = getLastDayOfCurrMonthAvailable() - 1;
        DailyChallengeArchive.DayArchive[] dayArchives = DailyChallengeArchive.instance()
                .getDayArchivesForMonth(currDateSelected);

        while (day > 0 && dayArchives[day] != null && dayArchives[day].won)
        {
            day--;
        }

        currDateSelected.day = day + 1;

        selectDayOfMonth();
    }

    private void selectDayOfMonth()
    {
        // Days outside 1 to the month length are only logged. Otherwise focusing the cell triggers
        // onCalendarDayFocused, which updates the detail view.
        if (currDateSelected.day >= 1
                && currDateSelected.day <= Shared.getNumDaysInMonth(currDateSelected.year,
                    currDateSelected.month))
        {
            calendarDays[currDateSelected.day - 1].requestFocus();
        }
        else
        {
            Log.i("DailyView", "Invalid day:" + currDateSelected.day + " selected for current month");
        }
    }

    public float getDoneButtonWidth()
    {
        return doneButtonWidth;
    }

    public int getTutorialWidth()
    {
        // The smaller side of the layout, used as the tutorial width.
        return Math.min(layoutWidth, layoutHeight);
    }

    @Override
    protected void onInfoButtonClicked()
    {
        // Opens the tutorial from its first page; the first viewing is persisted so the post-win
        // chain won't open it again.
        DailyStyleTutorial.showDailyChallengeTutorial(0, getTutorialWidth());

        if (!hasViewedTutorial)
        {
            hasViewedTutorial = true;
            saveSettings();
        }
    }

    @Override
    public void onDoneClicked()
    {
        Log.i("Test","onDoneClicked====1111111");
        // When SFLApp tracks this calendar as showing, it closes the calendar through
        // dailyCalendarDone; otherwise the popup dismisses itself.
        if (SFLApp.isDailyCalendarShowing())
        {
            SFLApp.dailyCalendarDone(false);
            Log.i("Test","onDoneClicked====22222222");
        }
        else
        {
            dismiss();
            Log.i("Test","onDoneClicked====33333333");
        }
    }

    public void onBackPressed() {
                Log.i("Test","onBackPressed====1111111");
        // Back first closes an open trophy room; only when none is open does it leave the
        // calendar.
        if(dailyTrophyRoom==null||dailyTrophyRoom.wasDismissed()){
            SFLApp.dailyCalendarDone(false);
            Log.i("Test","onBackPressed====2222222");
        }else {//处理 内部子控件的子控件
            dailyTrophyRoom.dismiss();
            Log.i("Test","onBackPressed====3333333");
        }
    }

    private void onMonthLeftClicked()
    {
        // Ignored during opening animations. When the previous month isn't available, the message
        // depends on whether the viewed month holds the archive's first available day.
        if (!openingAnimationsOccuring)
        {
            if (canLeftMonth)
            {
                // Changing the month redoes the layout first, then picks the default day in the
                // new month.
                currDateSelected = currDateSelected.getDecrementedMonth();
                layoutViews();
                selectDefaultDayOfMonth();
            }
            else if (DailyChallengeArchive.instance().getFirstAvailableDay()
                    .isSameMonth(currDateSelected))
            {
                showDailyMessage(SFLApp.Resource.STRING_NO_PREVIOUS_MONTH_VIEW.getID(), null);
            }
            else
            {
                showDailyMessage(SFLApp.Resource.STRING_CANT_VIEW_PAST_MONTH.getID(), null);
            }
        }
    }

    private void onMonthRightClicked()
    {
        if (!openingAnimationsOccuring)
        {
            if (canRightMonth)
            {
                currDateSelected = currDateSelected.getIncrementedMonth();
                layoutViews();
                selectDefaultDayOfMonth();
            }
            else
            {
                showDailyMessage(SFLApp.Resource.STRING_CANT_VIEW_MONTH_FUTURE.getID(), null);
            }
        }
    }

    private void onWinningClicked()
    {

        // Tapping stops the flashing. If the selected day is the deal being played, SFLApp.winning
        // handles it; otherwise the day is requested with true, where the play button passes
        // false.
        winningButton.stopFlashing();

        DailyChallengeArchive.DailyDate dailyDate = SFLApp.getDailyChallengeDate();
        if (SFLApp.isPlayingDailyChallenge() && dailyDate != null
                && dailyDate.isSameDay(currDateSelected))
        {
            // we are currently playing the selected challenge
            SFLApp.winning();
        }
        else
        {
            SFLApp.requestDailyChallenge(currDateSelected, true);
        }
    }

    private void onTrophyRoomClicked()
    {
        // A trophy room is created only when none is open. The badge is cleared one second later,
        // and the first visit is recorded.
        if (dailyTrophyRoom == null || dailyTrophyRoom.wasDismissed())
        {
            dailyTrophyRoom = new DailyTrophyRoom(this, !hasViewedTrophyRoom);

            // if we got a badge somehow, remove it now automatically
            conentView.postDelayed(new Runnable() {

                @Override
                public void run()
                {
                    removeTrophyRoomBadge();
                }

            }, 1000);

            // has viewed at least once
            if (!hasViewedTrophyRoom)
            {
                hasViewedTrophyRoom = true;
                saveSettings();
            }
        }
    }

    private void onCurrTrophyDisplayClicked()
    {
        // Builds a multi-line trophy summary, using enum ordinal order as rank, and leaves out the
        // tiers below the earned one. With SILVER earned, the bronze line is skipped, silver gets
        // its earned text and gold gets its progress text.
        if (!openingAnimationsOccuring)
        {
            DailyChallengeArchive.MonthArchive currMonth = DailyChallengeArchive.instance()
                    .getMonthArchive(currDateSelected);
            DailyTrophyRoom.TrophyType trophyEarned = DailyTrophyRoom.getTrophyForMonth(currMonth);

            String message = "";

            if (trophyEarned.ordinal() < DailyTrophyRoom.TrophyType.SILVER.ordinal())
            {
                message += getTrophyInfoForMonth(trophyEarned, DailyTrophyRoom.TrophyType.BRONZE,
                        currMonth)
                        + "\n";
            }

            if (trophyEarned.ordinal() < DailyTrophyRoom.TrophyType.GOLD.ordinal())
            {
                message += getTrophyInfoForMonth(trophyEarned, DailyTrophyRoom.TrophyType.SILVER,
                        currMonth)
                        + "\n";
            }

            message += getTrophyInfoForMonth(trophyEarned, DailyTrophyRoom.TrophyType.GOLD, currMonth)
                    + "\n";

            showDailyMessage(message, null);
        }
    }

    private String getTrophyInfoForMonth(DailyTrophyRoom.TrophyType trophyEarned,
                                         DailyTrophyRoom.TrophyType desiredTrophy, DailyChallengeArchive.MonthArchive archive)
    {
        // Earned text once the earned tier reaches the desired one; otherwise the progress text
        // toward the desired tier for this month.
        return (trophyEarned.ordinal() >= desiredTrophy.ordinal()) ? DailyTrophyRoom
                .getTrophyEarnedString(desiredTrophy) : DailyTrophyRoom.getTrophyUntilString(
                desiredTrophy, archive);
    }

    private void onCalendarDayFocused(ND3TextView calendarDay, int dayOfMonth)
    {
        // Invisible cells are ignored; otherwise the focused cell's day becomes the selection
        // within the same month.
        if (calendarDay.getVisibility() == View.VISIBLE)
        {
            currDateSelected.day = dayOfMonth;
            updateDetailView();
        }
    }

    private void onCalendarDayClicked(ND3TextView calendarDay, int dayOfMonth)
    {
        // Answers taps on visible but disabled (not yet available) days with when the next deal
        // comes.
        if (calendarDay.getVisibility() == View.VISIBLE
                && !calendarDay.isEnabled())
        {
            String newDealAvailableString = "";
            final int HOUR_IN_MILLISECONDS = 60 * 60 * 1000;

            long midnightStart = Shared.getMillisAtTimeTomorrow(0, 0);
            long relativeTime = System.currentTimeMillis();
            // Whole hours left until tomorrow's midnight, truncated. With 90 minutes left this
            // gives 1, so the "available shortly" text is added; 3 h 59 min gives 3 and adds
            // nothing.
            int hoursLeftUntilNewDeal = (int)((midnightStart - relativeTime) / HOUR_IN_MILLISECONDS);

            if (hoursLeftUntilNewDeal < 2)
            {
                newDealAvailableString = SFLApp.Resource.STRING_DAILY_NEW_DEAL_AVAILABLE_SHORTLY.getString();
            }

            newDealAvailableString += " ";

            // With notifications on, the message names the alarm time, in 24-hour form for the
            // languages in shouldUse24HourTime; otherwise it offers to turn notifications on.
            if (notificationsEnabled)
            {
                String notificationTime = Shared.getTimeOfDayString(notifyTimeOfDay / 60,
                        notifyTimeOfDay % 60);

                if (shouldUse24HourTime())
                {
                    notificationTime = Shared.getTimeOfDay24HourString(notifyTimeOfDay / 60,
                            notifyTimeOfDay % 60);
                }

                showDailyMessage(newDealAvailableString
                        + String.format(SFLApp.Resource.STRING_DAILY_WILL_NOTIFY_YOU_AT.getString(),notificationTime), null);
            }
            else
            {
                showNotifyMessage(SFLApp.Resource.STRING_MENU_DAILY_CHALLENGE.getID(),
                            newDealAvailableString + " "
                            + SFLApp.Resource.STRING_DAILY_ASK_TO_NOTIFY.getString());
            }

        }

    }

    private void onPlayButtonClicked()
    {
        SFLApp.requestDailyChallenge(currDateSelected, false);
    }

    private void playSound(int sound)
    {
        // Skips playback until the sounds are loaded, and for ids of 0.
        if (soundsLoaded && sound > 0)
        {
            SFLApp.playSoundPoolSound(sound, 1f, 0);
        }
    }

    private void onNotifyCheckBoxChanged(boolean isChecked)
    {
        // Unchecking also clears the prompt schedule. Resetting the box in the second branch fires
        // this listener again with false; that clears the schedule and calls
        // setNotificationsEnabled(false), which does nothing because both flags are already false.
        if (!isChecked)
        {
            // notifications being turned OFF
            clearDailyNotificationPromptSchedule(false);

            // setting notificationsEnabled to false will also save settings
            setNotificationsEnabled(false, 0, 0);
        }
        else if (!notificationsEnabled)
        {
            // don't actually check the box()
            notifyCheckBox.setChecked(false);

            // show the dialog that lets them change the notification time which
            // will set the check to true
            showNotificationTimePicker();
        }
    }

    private void showNotificationTimePicker()
    {
        // The dialog starts at the stored time. Choosing a time enables notifications, and
        // cancelling disables them.
        int prevHour = notifyTimeOfDay / 60;
        int prevMinute = notifyTimeOfDay % 60;

        DailyTimePickerDialog timePicker = new DailyTimePickerDialog(
                SFLApp.getContext(), TimePickerDialog.THEME_HOLO_DARK,
                new TimePickerDialog.OnTimeSetListener()
                {

                    // Only the first onTimeSet call for this dialog enables notifications.
                    private boolean setOnce = false;

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                    {
                        if (!setOnce)
                        {
                            setOnce = true;
                            setNotificationsEnabled(true, hourOfDay, minute);
                        }
                    }

                }, prevHour, prevMinute, false);

        timePicker.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Calls setNotificationsEnabled with false, which does nothing unless
                // notifications were on.
                setNotificationsEnabled(false, 0, 0);
            }

        });

        timePicker.setTitle(prevHour, prevMinute);
        Shared.showDialog(timePicker);
    }

    /**
     * Time picker whose title follows the chosen time as the user changes it.
     */
    class DailyTimePickerDialog extends TimePickerDialog
    {
        public DailyTimePickerDialog(Context context, int theme, OnTimeSetListener callBack,
                int hourOfDay, int minute, boolean is24HourView)
        {
            super(context, theme, callBack, hourOfDay, minute, is24HourView);
        }

        public DailyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay,
                int minute, boolean is24HourView)
        {
            super(context, callBack, hourOfDay, minute, is24HourView);
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
        {
            setTitle(hourOfDay, minute);
        }

        public void setTitle(int hour, int minute)
        {
            // Title is the notify message plus the time, in 24-hour or 12-hour form; skipped when
            // the app context is null.
            if (SFLApp.getContext() != null)
            {
                if (shouldUse24HourTime())
                {
                    setTitle(SFLApp.Resource.STRING_WE_WILL_NOTIFY_YOU.getString() + " "
                            + Shared.getTimeOfDay24HourString(hour, minute));
                }
                else
                {
                    setTitle(SFLApp.Resource.STRING_WE_WILL_NOTIFY_YOU.getString() + " "
                            + Shared.getTimeOfDayString(hour, minute));
                }
            }
        }

    }

    private static boolean shouldUse24HourTime()
    {
        // Languages whose times are formatted with Shared.getTimeOfDay24HourString.
        return DeviceLanguage.isSpanish() || DeviceLanguage.isPortuguese()
                || DeviceLanguage.isGerman() || DeviceLanguage.isItalian()
                || DeviceLanguage.isFrench() || DeviceLanguage.isRussian();
    }

    // call this method - dont manually set the boolean
    // this method also make sure to save the settings
    private void setNotificationsEnabled(boolean enabled, int hour, int minute)
    {
        // Returns without saving when asked to disable while notifications are already off.
        // notificationsEnabled is updated before setChecked, so when setChecked fires the checkbox
        // listener, it does nothing on enable and only clears the prompt schedule on disable.
        if (enabled || notificationsEnabled)
        {
            if (!notificationsEnabled)
            {
                // notifications are being turned ON
                SFLApp.logEvent("TurnedOnDailyNotifications");
            }

            notificationsEnabled = enabled;

            if (enabled)
            {
                // Stored as minutes after midnight, e.g. 7:45 becomes 7*60 + 45 = 465.
                notifyTimeOfDay = hour * 60 + minute;

                // since we got naggy / enabled notifications,
                // cancel any pending naggy prompt schedules
                clearDailyNotificationPromptSchedule(false);
            }

            notifyCheckBox.setChecked(enabled);
            refreshNotifications();
            saveSettings();
        }
    }

    private void refreshNotifications()
    {
        // Cancels the shown notification, then either registers a repeating daily RTC alarm at the
        // stored time tomorrow or cancels the alarm. The PendingIntent is built the same way each
        // time, with request code 0, so it matches the earlier one: setRepeating replaces the
        // previous alarm and cancel removes it.
        NotificationManager nm = (NotificationManager)SFLApp
                .getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(DAILY_NOTIFICATION_ID);

        // Tomorrow at the stored hour and minute; e.g. 720 gives 12:00 tomorrow.
        long alarmTime = Shared.getMillisAtTimeTomorrow(notifyTimeOfDay / 60,
                notifyTimeOfDay % 60);

        AlarmManager am = (AlarmManager)SFLApp.getContext().getSystemService(Context.ALARM_SERVICE);

        PendingIntent alarmIntent = getNotificationPendingIntent(SFLApp.getContext());

        if (notificationsEnabled)
        {
            // every 24 hours
            am.setRepeating(AlarmManager.RTC, alarmTime,
                    AlarmManager.INTERVAL_DAY, alarmIntent);
        }
        else
        {
            am.cancel(alarmIntent);
        }
    }

    public static PendingIntent getNotificationPendingIntent(Context context)
    {
        // Returns null while the app context isn't available. The extras carry today's date
        // string, the message text, the app name, the icon ids and the package name, and
        // FLAG_UPDATE_CURRENT refreshes them on an existing matching PendingIntent.
        if (SFLApp.getContext() == null)
        {
            return null;
        }

        Intent notifyIntent = new Intent(context, DailyNotificationReceiver.class);
        notifyIntent.putExtra(DAILY_NOTIFICATION_EXTRAS_TIMESTAMP, new DailyChallengeArchive.DailyDate().toParsableString());
        notifyIntent.putExtra(DAILY_NOTIFICATION_EXTRAS_MESSAGE,
                SFLApp.Resource.STRING_DAILY_CHALLENGE_NOTIFICATION_MESSAGE.getString());
        notifyIntent.putExtra(DAILY_NOTIFICATION_EXTRAS_APP_NAME, SFLApp.Resource.STRING_APP_NAME.getString());
        notifyIntent.putExtra(DAILY_NOTIFICATION_EXTRAS_ICON_ID, SFLApp.Resource.DRAWABLE_STAT_NOTIFY.getID());
        notifyIntent.putExtra(DAILY_NOTIFICATION_EXTRAS_ICON_LARGE_ID, SFLApp.Resource.DRAWABLE_STAT_NOTIFY_LARGE.getID());
        notifyIntent.putExtra(DAILY_NOTIFICATION_EXTRAS_PACKAGE, SFLApp.getContext().getPackageName());

        return PendingIntent.getBroadcast(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    //
    // ********** UTILITY FUNCTIONS / HANDLERS / CALLBACKS *************
    //

    public static DailyChallengeArchive.DailyDate getServerTime()
    {
        // Null until a server-time request succeeds or debug device time is used.
        return serverDate;
    }

    /**
     * Background thread that fetches the server time once. cancelRequest only suppresses the UI
     * callback; the network call still runs to the end.
     */
    static class RequestServerTimeTask extends Thread
    {
        public boolean cancelRequest = false;

        private RequestServerTimeTask()
        {
        }

        @Override
        public void run()
        {
            Date date = null;


            // Debug option that delays the request to act like a slow server.
            if (SFLApp.debugFakeLongWinDealRequests())
            {
                try
                {
                    Thread.sleep(SFLApp.debugFakeLongWinDealRequestsDelay());
                }
                catch (Throwable t)
                {
                    Log.e("Test", "RequestServerTimeTask:"+t);
                }
            }

            try
            {
                // Builds the time endpoint from the configured server name and folder.
                URL url = new URL("http://" + SFLApp.getServerName() + ".dailyserver.example/"
                        + SFLApp.getServerFolder() + "/getTime.php");
                InputStream in = url.openStream();

                if (in != null)
                {
                    // The reply is read with a limit of 1000, which is passed to
                    // Shared.inputStreamToString.
                    String xml = Shared.inputStreamToString(in, 1000);
                    // Closed before parsing, so a reply that fails to parse doesn't keep it open.
                    in.close();

                    // the server returns the time in seconds inside a <string> element
                    int begin = xml.indexOf("<string>");
                    int end = xml.indexOf("</string>");

                    // The text between the string tags is seconds since the epoch, so 100 becomes
                    // new Date(100000). A value that isn't numeric throws and is logged below,
                    // which leaves date null.
                    if (begin >= 0 && end >= 0)
                    {
                        date = new Date(1000 * Long.parseLong(xml.substring(begin
                                + ("<string>").length(), end)));
                    }
                }
                else
                {
                    Log.i("DailyView", "Finished requesting server time : failed");
                }
            }
            catch (Throwable t)
            {
                Log.i("DailyView", "Exception during server time request", t);
            }

            // Cleared only if this is still the current request, so a request started after
            // stopRequestingServerTime keeps its reference.
            if (this == currTimeRequest)
            {
                currTimeRequest = null;
            }

            if (SFLApp.debugDailyUseDeviceTime())
            {
                date = new Date();
            }

            // Success updates the shared serverDate and moves the archive's latest seen date; on
            // failure, serverDate keeps any earlier value.
            if (date != null)
            {
                serverDate = new DailyChallengeArchive.DailyDate(date);
                DailyChallengeArchive.instance().updateLatestSeenDate(serverDate);
            }

            // The callback reports whether serverDate is non-null, so a result from an earlier
            // request also counts as success. It runs on the UI thread, and only when the request
            // is visible to the user and wasn't cancelled.
            if (isRequestVisibleToUser() && !cancelRequest)
            {
                SFLApp.getMainActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        SFLApp.onServerTimeRequestFinished(serverDate != null);
                    }

                });
            }
        }

    }

    public static boolean isRequestingServerTime()
    {
        return (currTimeRequest != null);
    }

    public static boolean isRequestVisibleToUser()
    {
        return isRequestVisibleToUser;
    }

    public static void setRequestVisibleToUser(boolean newValue)
    {
        isRequestVisibleToUser = newValue;

        if (isRequestVisibleToUser)
        {
            DailyToast.showLoading();
        }
    }

    public static void startRequestingServerTime(boolean isRequestVisibleToUser)
    {
        // Only when no request is in flight: starts the thread, applies the visibility flag, and
        // starts loading sounds.
        if (!isRequestingServerTime())
        {
            try
            {
                currTimeRequest = new RequestServerTimeTask();
                currTimeRequest.start();
            }
            catch (Throwable t)
            {
                Log.e("Test", "startRequestingServerTime"+t);
            }

            setRequestVisibleToUser(isRequestVisibleToUser);

            initResources();
        }
    }

    public static void stopRequestingServerTime()
    {
        // Flags cancellation and drops the reference. The thread keeps running but won't post its
        // callback, and a new request can start right away.
        if (currTimeRequest != null)
        {
            currTimeRequest.cancelRequest = true;
            currTimeRequest = null;
        }
    }

    private static void initResources()
    {
        // loadingSounds keeps a second loader from starting. The thread checks the conditions
        // again before loading all five sounds, then sets soundsLoaded so playSound can use them.
        if (!loadingSounds && !soundsLoaded && SFLApp.isSoundsEnabled())
        {
            loadingSounds = true;

            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    if (!soundsLoaded && SFLApp.isSoundsEnabled())
                    {
                        crownAppearSound = SFLApp.loadSoundPoolSound(SFLApp.Resource.SOUND_CROWN_APPEAR.getID());
                        crownDropSound = SFLApp.loadSoundPoolSound(SFLApp.Resource.SOUND_CROWN_DROP.getID());
                        numberChangeSound = SFLApp.loadSoundPoolSound(SFLApp.Resource.SOUND_NUMBER_CHANGE.getID());
                        trophyEarnedSound = SFLApp.loadSoundPoolSound(SFLApp.Resource.SOUND_TROPHY_EARNED.getID());
                        trophyDropSound = SFLApp.loadSoundPoolSound(SFLApp.Resource.SOUND_TROPHY_DROP.getID());

                        soundsLoaded = true;
                    }

                    loadingSounds = false;
                }

            }).start();
        }
    }

    //
    // ****************** TRY PROMPT SETTINGS ***************
    //

    public static boolean hasTriedDailyChallenges()
    {
        return hasTriedDailyChallenges;
    }

    public static void setTriedDailyChallenges(boolean value)
    {
        // Saves only on an actual change.
        if (hasTriedDailyChallenges != value)
        {
            hasTriedDailyChallenges = value;
            saveSettings();
        }
    }

    //
    // ************** REMIND ON RELOAD SETTINGS *************
    //

    public static boolean wasLastRemindDateBeforeToday()
    {
        // True when no remind date is stored or it is earlier than today.
        return (lastRemindDate == null || lastRemindDate
                .compareTo(new DailyChallengeArchive.DailyDate()) < 0);
    }

    public static boolean wasLastRolloverDateBeforeThisMonth()
    {
        // compare the current month to last rollover date
        // NOT any days in that month

        return (lastRolloverDate == null || lastRolloverDate
                .compareToIgnoreDay(new DailyChallengeArchive.DailyDate()) < 0);
    }

    public static DailyChallengeArchive.DailyDate getLastTryPromptDate()
    {
        return lastTryPromptDate;
    }

    public static void setLastRemindDateToToday()
    {
        DailyChallengeArchive.DailyDate today = new DailyChallengeArchive.DailyDate();

        // only update if the last remind date was before today
        if (lastRemindDate == null || today.compareTo(lastRemindDate) > 0)
        {
            lastRemindDate = today;
            saveSettings();
        }
    }

    public static void setLastRolloverDateToToday()
    {
        DailyChallengeArchive.DailyDate today = new DailyChallengeArchive.DailyDate();

        // only update if the last rollover date was before today
        if (lastRolloverDate == null || today.compareTo(lastRolloverDate) > 0)
        {
            lastRolloverDate = today;
            saveSettings();
        }
    }

    public static void setLastTryPromptDateToToday()
    {
        DailyChallengeArchive.DailyDate today = new DailyChallengeArchive.DailyDate();

        // only update if the last try prompt date was before today
        if (lastTryPromptDate == null || today.compareTo(lastTryPromptDate) > 0)
        {
            lastTryPromptDate = today;
            saveSettings();
        }
    }

    //
    // **************** DAILY NOTIFICATION PROMPT / WARNING DISPLAY ************
    //

    private void setDailyNotificationPromptShownDate()
    {
        // Sets the date in memory only; it reaches preferences on the next saveSettings call.
        dailyNotificationPromptLastShownDate = new DailyChallengeArchive.DailyDate();
    }

    private void clearDailyNotificationPromptSchedule(boolean saveSettings)
    {
        // Marks all three prompts as shown, so attemptShowNotificationPrompt has nothing left to
        // show.
        shouldShowNotifyMessage = false;
        shownDailyNotificationPrompt1 = true;
        shownDailyNotificationPrompt2 = true;
        shownDailyNotificationPrompt3 = true;

        if (saveSettings)
        {
            saveSettings();
        }
    }

    private boolean canShowNotificationPrompt()
    {
        // Allows at most one prompt per calendar day.
        return (dailyNotificationPromptLastShownDate == null || dailyNotificationPromptLastShownDate
                .compareTo(new DailyChallengeArchive.DailyDate()) < 0);
    }

    public boolean canShowNotificationPromptFromTutorial()
    {
        return showDailyNotificationPromptFromTutorial;
    }

    public void setShowDailyNotificationFromTutorial(boolean canShow)
    {
        showDailyNotificationPromptFromTutorial = canShow;
    }

    public void attemptShowNotificationPrompt()
    {
        // Shows at most one prompt per call, in the order 1, 2, 3, and only while notifications
        // are off and no prompt was shown today. Once all three flags are set, this does nothing.
        if (!notificationsEnabled && canShowNotificationPrompt())
        {
            if (!shownDailyNotificationPrompt1)
            {
                showDailyNotificationPrompt(SFLApp.Resource.STRING_GOOD_JOB.getID(),
                        SFLApp.Resource.STRING_DAILY_NOTIFICATION_PROMPT_1.getString(),
                        "NotificationPrompt1DCYes", "NotificationPrompt1DC");

                shownDailyNotificationPrompt1 = true;

                // it has either been showed or not, but it is no longer
                // considered "ShouldShow"
                // if this prompt - itself - was being shown
                shouldShowNotifyMessage = false;

                saveSettings();
            }
            else if (!shownDailyNotificationPrompt2)
            {
                showDailyNotificationPrompt(SFLApp.Resource.STRING_MENU_DAILY_CHALLENGE.getID(),
                        SFLApp.Resource.STRING_DAILY_NOTIFICATION_PROMPT_2.getString(),
                        "NotificationPrompt2DCYes", "NotificationPrompt2DC");
                shownDailyNotificationPrompt2 = true;
                saveSettings();
            }
            else if (!shownDailyNotificationPrompt3)
            {
                showDailyNotificationPrompt(SFLApp.Resource.STRING_MENU_DAILY_CHALLENGE.getID(),
                        SFLApp.Resource.STRING_DAILY_NOTIFICATION_PROMPT_3.getString(),
                        "NotificationPrompt3DCYes", "NotificationPrompt3DC");
                shownDailyNotificationPrompt3 = true;
                saveSettings();
            }
        }
    }

    //
    // ********* DIFFERENT TYPES OF PROMPTS / MESSAGES SHOWN TO USER *********
    //

    public static void showDailyMessage(int messageID, final Runnable dismissCallback)
    {
        try
        {
            // Resolves the resource id to text. A failed lookup is logged and no dialog is shown.
            showDailyMessage(SFLApp.getContext().getString(messageID), dismissCallback);
        }
        catch (Throwable t)
        {
            Log.e("Test", "showDailyMessage:"+t);
        }
    }

    public static void showDailyMessage(String message, final Runnable dismissCallback)
    {
        // Single-button dialog; the optional callback runs whether the user taps OK or cancels.
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (dismissCallback != null)
                {
                    dismissCallback.run();
                }
            }

        };

        AlertDialog alert = new AlertDialog.Builder(SFLApp.getContext())
        .setTitle(SFLApp.Resource.STRING_MENU_DAILY_CHALLENGE.getID())
        .setMessage(message)
        .setNeutralButton(SFLApp.Resource.STRING_OK.getID(), clickListener)
        .setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                if (dismissCallback != null)
                {
                    dismissCallback.run();
                }
            }

        }).create();

        Shared.showDialog(alert);
    }

    public static boolean showRolloverMessageIfNeeded()
    {
        if (shouldShowRolloverMessage())
        {
            showRolloverMessage();
            return true;
        }

        return false;
    }

    public static boolean shouldShowRolloverMessage()
    {
        // True in the last five days of a month, once per month, when last month has some days won
        // but not all. In a 30-day month, day 26 gives 30 - 26 = 4, which is under 5 and
        // qualifies; day 25 gives 5 and doesn't.
        DailyChallengeArchive.DailyDate today = new DailyChallengeArchive.DailyDate();
        DailyChallengeArchive.DailyDate lastMonth = today.getDecrementedMonth();

        int numDaysInThisMonth = Shared.getNumDaysInMonth(today.year, today.month);
        int numDaysInLastMonth = Shared.getNumDaysInMonth(lastMonth.year, lastMonth.month);

        final int NUM_DAYS_WARNING_BEFORE_MONTH_END = 5;

        if (numDaysInThisMonth - today.day < NUM_DAYS_WARNING_BEFORE_MONTH_END
                && wasLastRolloverDateBeforeThisMonth())
        {
            int gamesWonLastMonth = DailyChallengeArchive.instance().getNumDaysWonInMonth(lastMonth);
            return (gamesWonLastMonth > 0 && gamesWonLastMonth < numDaysInLastMonth);
        }

        return false;
    }
    private static String getString(String key){
        // Looks up a string resource by its key name through VGResourceHelper.
        return SFLApp.getContext().getResources().getString(VGResourceHelper.getStringId(key));
    }
    private static void showRolloverMessage()
    {
        // Recorded first so the warning isn't shown again in the same month.
        setLastRolloverDateToToday();

        DailyChallengeArchive.DailyDate today = new DailyChallengeArchive.DailyDate();
        String lastMonthName = Shared.getMonthName(today.getDecrementedMonth().month, false);
        String nextMonthName = Shared.getMonthName(today.getIncrementedMonth().month, false);

        String.format(getString("daily_rollover_warning"),
                lastMonthName, nextMonthName);
        AlertDialog alert = new AlertDialog.Builder(SFLApp.getContext())
        .setTitle(SFLApp.Resource.STRING_MENU_DAILY_CHALLENGE.getID())
        .setMessage(
                String.format(SFLApp.Resource.STRING_DAILY_ROLLOVER_WARNING.getString(), lastMonthName, nextMonthName))
                .setNegativeButton(SFLApp.Resource.STRING_NOT_NOW.getID(), null)
                .setPositiveButton(SFLApp.Resource.STRING_MENU_PLAY.getID(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Play steps back a month in the open calendar, or opens the daily screen
                        // when no calendar is open.
                        if (SFLApp.getDailyCalendar() != null)
                        {
                            SFLApp.getDailyCalendar().onMonthLeftClicked();
                        }
                        else
                        {
                            SFLApp.daily();
                        }
                    }

                }).create();

        Shared.showDialog(alert);
    }

    private void showNotifyMessage(int titleID, String message)
    {
        // Offered when a locked day is tapped with notifications off; the Notify me button opens
        // the time picker.
        AlertDialog alert = new AlertDialog.Builder(SFLApp.getContext())
        .setTitle(titleID)
        .setMessage(message)
        .setNegativeButton(SFLApp.Resource.STRING_NOT_NOW.getID(), null)
        .setPositiveButton(SFLApp.Resource.STRING_NOTIFY_ME.getID(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                showNotificationTimePicker();
            }

        }).create();

        Shared.showDialog(alert);
    }

    private void showDailyNotificationPrompt(int title, String message, final String yesEvent,
                                             final String showEvent)
    {
        // Logs showEvent when shown and yesEvent when accepted; the day is recorded so no other
        // prompt appears today.
        AlertDialog alert = new AlertDialog.Builder(SFLApp.getContext())
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(SFLApp.Resource.STRING_NOTIFY_ME.getID(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                SFLApp.logEvent(yesEvent);
                showNotificationTimePicker();
            }
        }).setNegativeButton(SFLApp.Resource.STRING_NOT_NOW.getID(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // do nothing - just don't bother pushing again today
            }
        }).create();

        Shared.showDialog(alert);
        SFLApp.logEvent(showEvent);

        setDailyNotificationPromptShownDate();
    }


    //
    // ********** NO MORE MOVES PROMPT ****************
    //

    private static void onNoMoreMovesPromptDismissed()
    {
        // Keeps only the four newest dismissals, enough for the one-day and three-in-30-days rules
        // in showDailyChallengesNoMoreMovesPromptIfNeeded.
        noMoreMovesPromptDismissed.add(System.currentTimeMillis());

        while (noMoreMovesPromptDismissed.size() > 4)
        {
            noMoreMovesPromptDismissed.remove(0);
        }

        saveSettings();
    }

    private static int howManyNoMoreMovesPromptsDismissed(int pastDays)
    {
        // Counts dismissals younger than pastDays days. With pastDays 1, a dismissal 23 hours ago
        // counts and one 25 hours ago doesn't.
        int count = 0;
        long currTime = System.currentTimeMillis();

        for (Long timestamp : noMoreMovesPromptDismissed)
        {
            if (currTime - timestamp < pastDays * Shared.MILLIS_IN_A_DAY)
            {
                count++;
            }
        }

        return count;
    }

    private static boolean noMoreMovesPromptShowing = false;

    public static boolean showDailyChallengesNoMoreMovesPromptIfNeeded(boolean ignoreDismissals,
            int afterDelay)
    {
        // Shown only during a daily challenge and while no such prompt is already up. Unless
        // ignoreDismissals is set, there must be no dismissal in the last day and fewer than three
        // in the last 30 days.
        boolean shown = false;

        // always show if ignoredismissals
        // otherwise show unless dismissed within the last day
        // or dismissed 3 or more times in the last 30 days
        if (SFLApp.isPlayingDailyChallenge() && !noMoreMovesPromptShowing
                && (ignoreDismissals || howManyNoMoreMovesPromptsDismissed(1) < 1 && howManyNoMoreMovesPromptsDismissed(30) < 3))
        {
            showDailyChallengesNoMoreMovesPrompt(afterDelay);
            noMoreMovesPromptShowing = true;
            shown = true;
        }

        return shown;
    }

    private static void showDailyChallengesNoMoreMovesPrompt(int afterDelay)
    {
        // Posts the dialog on the main view group after afterDelay ms; nothing is posted when that
        // group is null.
        if (SFLApp.getMainViewGroup() != null)
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // The negative button starts the show-me walkthrough, and only the positive No
                    // thanks button records a dismissal. Taps outside don't close the dialog, and
                    // the game timer is paused while it is up.
                    AlertDialog alert = new AlertDialog.Builder(SFLApp.getContext())
                            .setTitle(SFLApp.Resource.STRING_STUCK_PROMPT_TITLE.getID())
                            .setMessage(SFLApp.Resource.STRING_STUCK_PROMPT_MESSAGE.getID())
                            .setNegativeButton(SFLApp.Resource.STRING_SHOW_ME.getID(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            SFLApp.startShowMeHowToWin();
                            SFLApp.logEvent("DailyNoMoreMovesPrompt_ShowMe");
                        }
                    }).setPositiveButton(SFLApp.Resource.STRING_NO_THANKS.getID(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            onNoMoreMovesPromptDismissed();
                            SFLApp.logEvent("DailyNoMoreMovesPrompt_NoThanks");
                        }
                    }).create();
                    alert.setCanceledOnTouchOutside(false);
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            noMoreMovesPromptShowing = false;
                            SFLApp.resumeGameTimer();
                        }

                    });

                    alert.setOnShowListener(new DialogInterface.OnShowListener()
                    {
                        @Override
                        public void onShow(DialogInterface dialog)
                        {
                            SFLApp.pauseGameTimer();
                        }

                    });

                    Shared.showDialog(alert);
                    SFLApp.logEvent("DailyNoMoreMovesPrompt");
                }
            };

            SFLApp.getMainViewGroup().postDelayed(runnable, afterDelay);
        }
    }

    //
    // ********** LOAD / SAVE SETTINGS **************
    //

    public static void loadSettings()
    {
        // Restores each persisted field, with the given defaults for missing keys.
        // shownDailyNotificationPrompt1 defaults to the opposite of shouldShowNotifyMessage, so
        // with nothing stored the first prompt is still pending.
        SharedPreferences pref = SFLApp.getSharedPreferences();

        shownBronzeEarnedMessage = pref.getBoolean("shownBronzeEarnedMessage", false);
        shownSilverEarnedMessage = pref.getBoolean("shownSilverEarnedMessage", false);
        shownGoldEarnedMessage = pref.getBoolean("shownGoldEarnedMessage", false);
        shown2ndTrophyEarnedMessage = pref.getBoolean("shown2ndTrophyEarnedMessage", false);

        notificationsEnabled = pref.getBoolean("notificationsEnabled", false);
        notifyTimeOfDay = pref.getInt("notifyTimeOfDay", 12 * 60);
        hasTriedDailyChallenges = pref.getBoolean("hasTriedDailyChallenges", false);
        hasViewedTutorial = pref.getBoolean("hasViewedTutorial", false);
        hasViewedTrophyRoom = pref.getBoolean("hasViewedTrophyRoom", false);

        shouldShowNotifyMessage = pref.getBoolean("shouldShowNotifyMessage", true);
        shownNonJeweledMessage = pref.getBoolean("shownNonJeweledMessage", false);

        shownStuckViewSolutionPrompt = pref.getBoolean("shownStuckViewSolutionPrompt", false);
        // Dismissal timestamps come back as a list of longs under the same key that saveSettings
        // writes.
        noMoreMovesPromptDismissed = Shared.getListOfLongsFromSharedPrefs(pref,
                "noMoreMovesPromptDismissed");

        showTrophyRoomBadge = pref.getBoolean("showTrophyRoomBadge", false);

        // Stored dates are parsed from the strings that toParsableString wrote in saveSettings.
        lastRemindDate = DailyChallengeArchive.DailyDate.parseFromString(pref.getString(
                "lastRemindDate", null));
        lastRolloverDate = DailyChallengeArchive.DailyDate.parseFromString(pref.getString(
                "lastRolloverDate", null));
        lastTryPromptDate = DailyChallengeArchive.DailyDate.parseFromString(pref.getString(
            "lastTryPromptDate", null));

        dailyNotificationPromptLastShownDate = DailyChallengeArchive.DailyDate
                .parseFromString(pref.getString("dailyNotificationPromptLastShownDate", null));

        shownDailyNotificationPrompt1 = pref.getBoolean("shownDailyNotificationPrompt1",
            !shouldShowNotifyMessage);

        shownDailyNotificationPrompt2 = pref.getBoolean("shownDailyNotificationPrompt2", false);
        shownDailyNotificationPrompt3 = pref.getBoolean("shownDailyNotificationPrompt3", false);
    }

    public static void saveSettings()
    {
        try
        {
            // Writes the persisted fields asynchronously through apply. Date keys are written only
            // when non-null, so a null date leaves the previously stored value in place. Failures
            // are logged, not thrown.
            SharedPreferences.Editor editor = SFLApp.getSharedPreferences().edit();

            editor.putBoolean("shownBronzeEarnedMessage", shownBronzeEarnedMessage);
            editor.putBoolean("shownSilverEarnedMessage", shownSilverEarnedMessage);
            editor.putBoolean("shownGoldEarnedMessage", shownGoldEarnedMessage);
            editor.putBoolean("shown2ndTrophyEarnedMessage", shown2ndTrophyEarnedMessage);

            editor.putBoolean("notificationsEnabled", notificationsEnabled);
            editor.putInt("notifyTimeOfDay", notifyTimeOfDay);
            editor.putBoolean("hasTriedDailyChallenges", hasTriedDailyChallenges);
            editor.putBoolean("hasViewedTutorial", hasViewedTutorial);
            editor.putBoolean("hasViewedTrophyRoom", hasViewedTrophyRoom);

            editor.putBoolean("shouldShowNotifyMessage", shouldShowNotifyMessage);
            editor.putBoolean("shownNonJeweledMessage", shownNonJeweledMessage);

            editor.putBoolean("shownStuckViewSolutionPrompt", shownStuckViewSolutionPrompt);

            editor.putBoolean("showTrophyRoomBadge", showTrophyRoomBadge);

            editor.putBoolean("shownDailyNotificationPrompt1", shownDailyNotificationPrompt1);
            editor.putBoolean("shownDailyNotificationPrompt2", shownDailyNotificationPrompt2);
            editor.putBoolean("shownDailyNotificationPrompt3", shownDailyNotificationPrompt3);

            if (noMoreMovesPromptDismissed != null)
            {
                Shared.putNumberListIntoSharedPrefs(editor, "noMoreMovesPromptDismissed",
                        noMoreMovesPromptDismissed);
            }

            if (lastRemindDate != null)
            {
                editor.putString("lastRemindDate", lastRemindDate.toParsableString());
            }

            if (lastRolloverDate != null)
            {
                editor.putString("lastRolloverDate", lastRolloverDate.toParsableString());
            }

            if (lastTryPromptDate != null)
            {
                editor.putString("lastTryPromptDate", lastTryPromptDate.toParsableString());
            }

            if (dailyNotificationPromptLastShownDate != null)
            {
                editor.putString("dailyNotificationPromptLastShownDate",
                        dailyNotificationPromptLastShownDate.toParsableString());
            }

            editor.apply();
        }
        catch (Throwable t)
        {
            Log.e("Test", "saveSettings:"+t);
        }
    }
}
