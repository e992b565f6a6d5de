package com.pelnevel.solitaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelnevel.advertising.AdParams2;
import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.SFLBannerAdManager;
import com.pelnevel.sfl.common.Shared;
import com.pelnevel.sfl.dailychallenge.DailyCalendar;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive;
import com.pelnevel.ui.NDListAlert;

import java.io.ObjectInputStream;
import java.util.Map;

/**
 * The main activity: it builds the board (MWView) with its toolbar, deals or restores a game, and
 * answers the toolbar, the deal menu and the SFL library (through SFLAppListener).
 */
public class Solitaire extends Activity implements ToolbarListener, NDListAlert.NDListAlertListener {
	/** 0 = Google Play, 1 = Amazon. */
	public static final int STORE = 0;
	private static final String FTUE_DEALT = "FTUEDealt";
	private static final String LAST_VERSION_CODE = "LastVersionCode";
	private static final String[][] CARD_FACES = { { "STD_BOLD", "s" }, { "STD_LARGE", "x" }, { "CLASSIC", "mf" },
			{ "CLASSIC_LARGE", "mfs" }, { "MODERN", "ls" } };

	public static Solitaire appInstance;
	public static SharedPreferences settings;
	public static MWView mwview;
	public static AnimationManager animationManager;
	public static PlayServices playServices;
	public static String serverName = "solitaire";
	public static int width, height;
	public static boolean showTrophyRoomFromStats;
	public static int tafs;
	private static boolean paused;
	private static int processKillTimeoutFactor = 1;
	private static AdParams2 adParams;

	public View contentView;
	public PopupWindow congratsPopup;
	public SFLBannerAdManager adControl;
	private DailyCalendar dailyCalendar;
	private GooglePlay googlePlay;
	private AppRater appRater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appInstance = this;
		SFLApp.setListener(new SFLAppListener());
		settings = getSharedPreferences(Settings.PREFS_KEY, Context.MODE_PRIVATE);
		setContentView(R.layout.nd1_main);
		contentView = findViewById(R.id.main_view);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		animationManager = new AnimationManager();
		// The deal database binds to this activity.
		WinDealDB.sWinDealDb = null;
		playServices = new PlayServices(this);
		mwview = (MWView) findViewById(R.id.mwview);
		mwview.init(this, (AbsoluteLayout) contentView, (ViewGroup) findViewById(R.id.nd5_toolbar));
		appRater = new AppRater(this, 3, 5, 5);
		appRater.appLaunched();
		showWhatsNewOnNewVersion();
		if (!settings.getBoolean(FTUE_DEALT, false)) {
			settings.edit().putBoolean(FTUE_DEALT, true).commit();
			mwview.dealFTUE();
		} else if (!mwview.restoreGame()) {
			mwview.newRandomGame();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		appInstance = this;
		paused = false;
		mwview.resumeTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
		mwview.pauseTimer();
		mwview.saveGame();
		mwview.stats.save(settings);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (appInstance == this) {
			animationManager.stopAnimations();
			appInstance = null;
			mwview = null;
		}
	}

	@Override
	public void onBackPressed() {
		if (settings.getBoolean(Settings.BACKUNDO, false)) mwview.undo();
		else super.onBackPressed();
	}

	// ---------------------------------------------------------------- toolbar

	public void undo() { mwview.undo(); }

	public void play() {
		mwview.showDealAlert(this);
	}

	public void hints() { }

	public void settings() {
		setProcessKillTempTimeoutFactor(3);
		startActivity(new Intent(this, Preferences.class));
	}

	public void autoComplete() { }

	public void winning() { }

	public void google() {
		googlePlay = new GooglePlay();
	}

	public void crossPromo() {
		if (mwview.getCrossPromoTray() != null) mwview.getCrossPromoTray().toggle();
	}

	// ---------------------------------------------------------------- deal menu

	public void onClickItem(int index) {
		switch (index) {
		case 0:
			mwview.newRandomGame();
			break;
		case 2:
			daily();
			break;
		case 3:
			Toast.makeText(this, R.string.multi_failed_connect, Toast.LENGTH_SHORT).show();
			break;
		case 4:
			mwview.replayGame();
			break;
		default:
			break;
		}
	}

	public void onShow() {
		mwview.getToolbar().stopFlashingPlayButton();
	}

	public void onDismiss() { }

	// ---------------------------------------------------------------- settings

	public static void refreshSettings() {
		Context context = appInstance != null ? appInstance : SFLApp.getContext();
		if (context != null) settings = context.getSharedPreferences(Settings.PREFS_KEY, Context.MODE_PRIVATE);
	}

	/** Applies changed preferences to the running game. */
	public static void newSettings() {
		refreshSettings();
		if (mwview != null) mwview.applySettings();
	}

	/**
	 * Loads the 52 face bitmaps of a card face (for example "STD_BOLD") into ImageManager, and
	 * keeps the choice when save is set.
	 */
	public static void setCardFace(String cfValue, boolean save) {
		String prefix = CARD_FACES[0][1];
		for (String[] face : CARD_FACES) if (face[0].equals(cfValue)) prefix = face[1];
		Context context = appInstance;
		for (int suit = 0; suit < 4; suit++)
			for (int rank = 1; rank <= 13; rank++)
				ImageManager.cardFront[suit * 13 + rank - 1] = ImageManager.bitmapFromDrawable(context.getResources()
						.getIdentifier(prefix + "cdhs".charAt(suit) + rank, "drawable", context.getPackageName()));
		if (save) settings.edit().putString("cfValue", cfValue).commit();
	}

	/**
	 * The what's-new dialog, once on the first run of a version that follows an earlier one; a
	 * first install only notes its version.
	 */
	private void showWhatsNewOnNewVersion() {
		int last = settings.getInt(LAST_VERSION_CODE, 0);
		if (last == BuildConfig.VERSION_CODE) return;
		settings.edit().putInt(LAST_VERSION_CODE, BuildConfig.VERSION_CODE).commit();
		if (last == 0) return;
		MWView.whatsNewDialog = new WhatsNewDialog(this, width, height, false);
		MWView.whatsNewDialog.findViewById(R.id.whatsNewDoneButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MWView.dismissWhatsNew();
			}
		});
		Shared.showDialog(MWView.whatsNewDialog);
	}

	/** A won game counts for the rating prompt, which shows when it is due. */
	public void countWinForRating() {
		if (appRater.newSignificantEvent()) appRater.showRateDialogIfNeeded();
	}

	public static boolean isMultiplayer() { return false; }

	public static void syncSize() {
		if (mwview != null) mwview.layoutBoard();
	}

	public static void aliasChanged() { }

	/** Reloads the game's statistics, after the Statistics screen reset them. */
	public static void refreshStats() {
		if (mwview != null) mwview.stats = new Statistics(settings);
	}

	public static boolean isPaused() { return paused; }

	public static boolean winDealOK() { return true; }

	public static double calculateDensity() {
		return appInstance == null ? 1 : appInstance.getResources().getDisplayMetrics().density;
	}

	public static double calculateScreenDiagonal() {
		DisplayMetrics dm = appInstance.getResources().getDisplayMetrics();
		return Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
	}

	public static AdParams2 getAdParams() {
		if (adParams == null) adParams = new AdParams2();
		return adParams;
	}

	/** No advertising id is read here. */
	public static String getDeviceAdvertisingID() { return ""; }

	public static Map<String, String> getUrlLaunchParametersMap() {
		return Shared.getUriParameters(appInstance == null ? null : appInstance.getIntent().getData());
	}

	public static void logEvent(String eventName) {
		logEvent(eventName, null);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		Log.d("Solitaire", "event " + eventName + (parameters == null ? "" : " " + parameters));
	}

	public static void setProcessKillTempTimeoutFactor(int factor) {
		processKillTimeoutFactor = factor;
	}

	public static void showDialogMessage(int stringResId) {
		if (appInstance != null)
			Shared.showDialog(new AlertDialog.Builder(appInstance).setMessage(stringResId).setPositiveButton(R.string.ok, null).create());
	}

	public ViewGroup getViewGroup() { return (ViewGroup) contentView; }

	public boolean isFullscreen() { return settings.getBoolean(Settings.FULLSCREEN, false); }

	public boolean isFullscreenImmersive() { return settings.getBoolean(Settings.FULLSCREEN_IMMERSIVE, false); }

	public boolean isSoundOn() { return MWView.sounds; }

	// ---------------------------------------------------------------- winning deals and leaderboards

	public void showHowToWin() { }

	public boolean isWinningShowing() { return congratsPopup != null && congratsPopup.isShowing(); }

	public void winGameDone() { }

	public void onWinDealDataLoaded(WinDeal deal) { }

	public void displayAliasConfig(View view) {
		startActivity(new Intent(this, AliasConfig.class));
	}

	// ---------------------------------------------------------------- Google Play

	public void googleDone(boolean animate) {
		if (googlePlay != null) googlePlay.dismiss();
		googlePlay = null;
	}

	public void onSignInFinished(boolean failed) {
		if (googlePlay != null) googlePlay.onSignInFinished(failed, true, false);
		if (!failed) mwview.stats.updateAchievementsAndLeaderboards(true);
	}

	public void onGooglePlayActivityReturn() {
		if (googlePlay != null) googlePlay.onGooglePlayActivityReturn();
	}

	public boolean isGoogleShowing() { return googlePlay != null && !googlePlay.wasDismissed(); }

	// ---------------------------------------------------------------- daily challenge

	public void daily() {
		DailyCalendar.startRequestingServerTime(true);
	}

	public void onServerTimeRequestFinished(boolean success) {
		if (success) dailyCalendar = new DailyCalendar(false);
	}

	public void dailyCalendarDone(boolean dontShowResumingToast) {
		dailyCalendar = null;
	}

	public DailyCalendar getDailyCalendar() { return dailyCalendar; }

	public boolean isDailyCalendarShowing() { return dailyCalendar != null && !dailyCalendar.wasDismissed(); }

	public ObjectInputStream getDailyMigrationInputStream() { return null; }

	public void onDailyToastCancelRequested() {
		DailyCalendar.stopRequestingServerTime();
		mwview.deck.stopLoadingDailyChallenge();
	}

	public void requestDailyChallenge(DailyChallengeArchive.DailyDate date, boolean forDisplayOnly) {
		mwview.deck.requestDailyChallenge(date, forDisplayOnly);
	}

	public void onDailyChallengeLoaded() {
		if (mwview.deck.onDailyChallengeLoaded()) mwview.startGame(false);
	}
}
