package com.pelnevel.solitaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.little.tools.VGResourceHelper;
import com.pelnevel.advertising.AdParams2;
import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.SFLBannerAdManager;
import com.pelnevel.sfl.common.SFLCrossPromoActivity;
import com.pelnevel.sfl.common.Shared;
import com.pelnevel.sfl.dailychallenge.DailyCalendar;
import com.pelnevel.sfl.dailychallenge.DailyChallengeArchive;
import com.pelnevel.sfl.dailychallenge.DailyStyleScreen;
import com.pelnevel.tools.NDStatistics;
import com.pelnevel.tools.SOTool;
import com.pelnevel.sfl.dailychallenge.DailyToast;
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
	/** The cross-promo page on the promo host, whose links the page keeps in its WebView. */
	private static final String CROSS_PROMO_URL = "https://www.promo-host.example/crosspromo/solitaire";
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
	private static AdParams2 adParams;

	public View contentView;
	public PopupWindow congratsPopup;
	private WinGame winGame;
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
		ABTestCardFaceDefault.initialize();
		ABTestCrossPromoTray.initialize();
		DailyCalendar.loadSettings();
		setContentView(R.layout.nd1_main);
		contentView = findViewById(R.id.main_view);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		animationManager = new AnimationManager();
		// The deal database binds to this activity.
		WinDealDB.sWinDealDb = null;
		playServices = new PlayServices(this);
		showTrophyRoomFromStats = false;
		SOTool.InitWhenOnCreate(this);
		MWStatistics.init(this);
		MWStatistics.setLogMode(BuildConfig.DEBUG);
		NDStatistics.initUtils(this);
		mwview = (MWView) findViewById(R.id.mwview);
		mwview.init(this, (AbsoluteLayout) contentView, (ViewGroup) findViewById(R.id.nd5_toolbar));
		// The card-face test's new cards are the large print ones; a face the player chose stays.
		if (!settings.contains("cfValue") && ABTestCardFaceDefault.useNewCardFace()) setCardFace("STD_LARGE", true);
		appRater = new AppRater(this, 3, 5, 5);
		appRater.appLaunched();
		showWhatsNewOnNewVersion();
		if (!settings.getBoolean(FTUE_DEALT, false)) {
			settings.edit().putBoolean(FTUE_DEALT, true).commit();
			mwview.dealFTUE();
		} else if (!mwview.restoreGame()) {
			mwview.newRandomGame();
		}
		DailyCalendar.showRolloverMessageIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
		appInstance = this;
		paused = false;
		mwview.resumeTimer();
		MWStatistics.onResume();
		NDStatistics.activityOnResume(this);
		if (isGoogleShowing()) googlePlay.checkForSupport();
		if (showTrophyRoomFromStats) {
			// The Statistics screen's trophy room button: the calendar opens and shows its room.
			showTrophyRoomFromStats = false;
			DailyCalendar.showTrophyRoomFromCalendar = true;
			daily();
		}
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
		if (winGame != null && !winGame.wasDismissed()) winGame.onDoneClicked();
		else if (isDailyCalendarShowing()) dailyCalendar.onBackPressed();
		else if (settings.getBoolean(Settings.BACKUNDO, false)) mwview.undo();
		else super.onBackPressed();
	}

	// ---------------------------------------------------------------- toolbar

	public void undo() { mwview.undo(); }

	public void play() {
		mwview.showDealAlert(this);
	}

	public void hints() { mwview.showHint(); }

	public void settings() {
		setProcessKillTempTimeoutFactor(3);
		startActivity(new Intent(this, Preferences.class));
	}

	public void autoComplete() { mwview.autoComplete(); }

	/** The leaderboards of the winnable or daily deal in play (toolbar and SFLApp.winning). */
	public void winning() {
		if (mwview.deck.playingAWinner && (winGame == null || winGame.wasDismissed())) winGame = new WinGame(mwview.deck);
	}

	public void google() {
		googlePlay = new GooglePlay();
	}

	/** The cross-promo test's web variant opens the promo page, the other toggles the board's tray. */
	public void crossPromo() {
		if (ABTestCrossPromoTray.useWebCrossPromo())
			startActivity(new Intent(this, SFLCrossPromoActivity.class).putExtra(SFLCrossPromoActivity.URL_EXTRAS_KEY, CROSS_PROMO_URL));
		else if (mwview.getCrossPromoTray() != null) mwview.getCrossPromoTray().toggle();
	}

	// ---------------------------------------------------------------- deal menu

	public void onClickItem(int index) {
		switch (index) {
		case 0:
			mwview.newRandomGame();
			break;
		case 1:
			mwview.newWinnableGame(0);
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
		for (int suit = 0; suit < 4; suit++)
			for (int rank = 1; rank <= 13; rank++)
				ImageManager.cardFront[suit * 13 + rank - 1] =
						ImageManager.bitmapFromDrawable(VGResourceHelper.getDrawableId(prefix + "cdhs".charAt(suit) + rank));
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

	/** Shows the new alias in an open leaderboard popup. */
	public static void aliasChanged() {
		for (DailyStyleScreen screen : DailyStyleScreen.getActiveScreens())
			if (screen instanceof WinGame) ((WinGame) screen).onAliasChanged();
	}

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

	/** The query parameters of the launch URL; null when the app was not launched from one. */
	public static Map<String, String> getUrlLaunchParametersMap() {
		Uri uri = appInstance == null ? null : appInstance.getIntent().getData();
		return uri == null ? null : Shared.getUriParameters(uri);
	}

	public static void logEvent(String eventName) {
		logEvent(eventName, null);
	}

	public static void logEvent(String eventName, Map<String, String> parameters) {
		Log.d("Solitaire", "event " + eventName + (parameters == null ? "" : " " + parameters));
	}

	/** Before another activity opens. This app never ends its own process, so there is no timeout to stretch. */
	public static void setProcessKillTempTimeoutFactor(int factor) {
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

	public void showHowToWin() { mwview.showHowToWin(); }

	public boolean isWinningShowing() { return congratsPopup != null && congratsPopup.isShowing(); }

	/** The leaderboards' Done while the congratulations show, or the winning animation's end: both go. */
	public void winGameDone() {
		if (winGame != null) winGame.dismiss();
		winGame = null;
		if (congratsPopup != null) congratsPopup.dismiss();
	}

	/** The leaderboards of a deal loaded only to be shown (a day of the daily calendar). */
	public void onWinDealDataLoaded(WinDeal deal) {
		winGame = new WinGame(deal);
	}

	/** The congratulations over the board while the winning animation runs. */
	void showCongrats() {
		TextView text = new TextView(this);
		text.setText(R.string.congratulations);
		text.setTextColor(Color.YELLOW);
		text.setTextSize(32);
		text.setGravity(Gravity.CENTER);
		congratsPopup = new PopupWindow(text, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		congratsPopup.setTouchable(false);
		congratsPopup.showAtLocation(contentView, Gravity.TOP, 0, height / 3);
	}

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

	/**
	 * The toolbar's Daily button and menu item 2: the calendar opens on the server's date, with
	 * the loading toast up until the server answers.
	 */
	public void daily() {
		if (!isDailyCalendarShowing()) DailyCalendar.startRequestingServerTime(true);
	}

	public void onServerTimeRequestFinished(boolean success) {
		DailyToast.dismiss();
		if (!success) DailyToast.show(getString(R.string.nonet), false);
		else if (!isDailyCalendarShowing()) dailyCalendar = new DailyCalendar(false);
	}

	/** Closes the calendar; no "resuming" toast exists here, so the flag changes nothing. */
	public void dailyCalendarDone(boolean dontShowResumingToast) {
		if (dailyCalendar != null) dailyCalendar.dismiss();
		dailyCalendar = null;
	}

	public DailyCalendar getDailyCalendar() { return dailyCalendar; }

	public boolean isDailyCalendarShowing() { return dailyCalendar != null && !dailyCalendar.wasDismissed(); }

	/** No older archive exists to migrate. */
	public ObjectInputStream getDailyMigrationInputStream() { return null; }

	/** The loading toast's close button: the pending server time or deal request is dropped. */
	public void onDailyToastCancelRequested() {
		DailyCalendar.stopRequestingServerTime();
		mwview.deck.stopLoadingDailyChallenge();
	}

	/** The day's deal, to play or (forDisplayOnly) for its leaderboard; the loading toast shows meanwhile. */
	public void requestDailyChallenge(DailyChallengeArchive.DailyDate date, boolean forDisplayOnly) {
		DailyToast.showLoading();
		mwview.deck.requestDailyChallenge(date, forDisplayOnly);
	}

	/** The requested day's deal arrived: the calendar closes and the board deals it. */
	public void onDailyChallengeLoaded() {
		if (mwview.deck.onDailyChallengeLoaded()) {
			dailyCalendarDone(true);
			DailyCalendar.setTriedDailyChallenges(true);
			mwview.abandonGame();
			mwview.deck.resetTypeLvl();
			mwview.deck.drawThree = settings.getBoolean(Settings.DRAWTHREE, false);
			mwview.startGame(false);
		} else {
			DailyToast.show(getString(R.string.nonet), false);
		}
	}

	/**
	 * A daily deal was won: the archive records the day first, then the calendar opens on it with
	 * the crown drop, the counters and any trophy.
	 */
	public void dailyChallengeWon(DailyChallengeArchive.DailyDate date) {
		DailyChallengeArchive.instance().recordWin(date);
		dailyCalendarDone(true);
		dailyCalendar = new DailyCalendar(true);
	}
}
