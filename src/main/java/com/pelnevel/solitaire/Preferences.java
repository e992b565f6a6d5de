/*
 * A settings screen for the solitaire game that loads its preference list from a layout resource
 * and stores each choice in the private "MWSolitaire" shared preferences, calling
 * Solitaire.newSettings after most writes. The background, card back and card face entries open
 * NDListPreferenceActivity, and the public change methods take the chosen value and icon, update
 * the icon and save the choice. Picking a custom image goes through getImage, then
 * onActivityResult, then CropActivity, and a cancelled picker reopens the matching list. The
 * static flags are read in onResume to reopen a list or report a failed crop, and onCreate must
 * set instance and settings before anything reads them.
 */
package com.pelnevel.solitaire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.little.tools.VGEvent;
import com.little.tools.VGResourceHelper;
import com.pelnevel.sfl.common.MWImage;
import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.SFLBannerAdManager;
import com.pelnevel.sfl.common.Shared;
import com.pelnevel.sfl.tools.CropActivity;

import java.util.ArrayList;
import java.util.List;

public class Preferences extends PreferenceActivity {

	private static final String ADMOB_BANNER_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	/** Preference screen categories */
	private static final String PREF_CATEGORY_MODE = "preferenceCategoryMode";
	private static final String PREF_CATEGORY_VISUAL = "preferenceCategoryVisual";
	private static final String PREF_CATEGORY_INFO = "preferenceCategoryInfo";

	/** Preference screen, keys */
	public static final String ANIMATIONS_AND_SOUNDS_PREF = "animationsAndSoundsPref";
	private static final String PREF_CATEGORY_PREFS = "preferenceCategoryPrefs";
	private static final String SOUNDS_CHECKBOX = "soundsCheckBox";
	private static final String BACKUNDO_CHECKBOX = "backundoCheckBox";
	private static final String RIGHT_HAND_CHECKBOX = "rightHandCheckBox";
	public static final String AUTO_HINTS_CHECKBOX = "autoHintsCheckBox";
	private static final String DRAW_THREE_CHECKBOX = "drawThreeCheckBox";
	private static final String GAMING_SCREEN = "gamingScreen";
	private static final String CONGRATS_CHECKBOX = "congratsCheckBox";
	private static final String CUMULATIVE_CHECKBOX = "cumulativeCheckBox";
	private static final String TIME_MOVES_CHECKBOX = "timeMovesCheckBox";
	private static final String TAP_MOVE_CHECKBOX = "tapMoveCheckBox";
	private static final String PRIVACY_PREF = "privacyPref";
	private static final String STATS_SCREEN = "statsScreen";
	private static final String RULES_PREF = "rulesPref";
	private static final String ALIAS_PREF = "aliasPref";
	private static final String PREF_CATEGORY_SOCIAL = "preferenceCategorySocial";
	private static final String FACEBOOK_PREF = "facebookPref";
	private static final String TWITTER_PREF = "twitterPref";
	private static final String TELL_FRIEND_PREF = "tellFriendPref";
	private static final String SUPPORT_EMAIL_PREF = "supportEmailPref";
	private static final String WHATS_NEW_PREF = "whatsNewPref";
	private static final String FAQ_PREF = "faqPref";
	private static final String SCORE_PREF = "scorePref";
	private static final String COPYRIGHT_PREF = "copyrightPref";
	private static final String PREF_SCREEN_KEY = "preferenceScreen";
	public static final String CARDBACK_PREF = "cbPref";
	public static final String BACKGROUND_PREF = "bgPref";
	private static final String CARDFACE_PREF = "cfPref";
	public static final String FULLSCREEN_LIST = "fullscreenList";
	public static final String FULLSCREEN_CHECKBOX = "fullscreenCheckBox";
	public static final String FULLSCREEN_LIST_OFF = "0";
	public static final String FULLSCREEN_LIST_ON = "1";
	public static final String FULLSCREEN_LIST_HIDE_STATUS_ONLY = "2";
	private static final String ORIENTATION_PREF = "orPref";

	/** For request code in onActivityResult */
	public static final int REQ_CODE_PICK_IMAGE_BG = 0;
	/**
	 * Request codes for the image picker; onActivityResult uses them to pick the branch, and
	 * finish passes a pending one to finishActivity.
	 */
	public static final int REQ_CODE_PICK_IMAGE_CB = 1;

	/** Temp file name for a custom card back */
	public static final String TEMP_PHOTO_FILE_CB = "/customCB.png";

	/** When set, the background list is reopened on resume */
	public static boolean openBackgroundList = false;

	/** When set, the card back list is reopened on resume */
	public static boolean openCardBackList = false;

	/** When set, a crop failure dialog is shown on resume */
	public static boolean showCropFailedMessage = false;

	/** Current instance, used by other activities */
	public static Preferences instance = null;
	/**
	 * Static store assigned in onCreate; getPrefIconId, the click handlers and the change methods
	 * all read it, so none of them work before the first onCreate.
	 */
	public static SharedPreferences settings;

	ListView list_view;
	ImageButton btn_close;
	ImageView img_setting_bg;
	Preference pref_background, pref_cardback, pref_cardface;
	View view_title;

	private String subjectText;
	private String problemText;
	private String sendMail;

	/**
	 * Set by getImage just before the picker starts and cleared in onActivityResult; while it is
	 * non-null, finish closes the picker still open for that code.
	 */
	private Integer waitingOnRequestCode = null;

	private String supportEmails;

	/**
	 * Builds two entries, each pairing a banner image prefix and sizes with an application id and
	 * a tracking link template whose %s is left for a value to be substituted later.
	 */
	private List<SFLBannerAdManager.InternalBannerAdInfo> getInternalBannerAdInfoList() {
		List<SFLBannerAdManager.InternalBannerAdInfo> internalBannerAdInfoList = new ArrayList<SFLBannerAdManager.InternalBannerAdInfo>();

		// Each entry holds the banner image, the advertised application id
		// and its tracking link.
		internalBannerAdInfoList.add(new SFLBannerAdManager.InternalBannerAdInfo(
			new MWImage(
				"ad_banner_spider_",
				320,
				640,
				1280),
			"com.mobilityware.spider",
			"https://control.kochava.com/v1/cpi/click?campaign_id=CAMPAIGN_ID_PLACEHOLDER_1" +
			"&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"));

		internalBannerAdInfoList.add(new SFLBannerAdManager.InternalBannerAdInfo(
			new MWImage(
				"ad_banner_freecell_",
				320,
				640,
				1280),
			"com.mobilityware.freecell",
			"https://control.kochava.com/v1/cpi/click?campaign_id=CAMPAIGN_ID_PLACEHOLDER_2" +
			"&network_id=69&device_id=%s&site_id=none-provided&append_app_conv_trk_params=1"));

        return internalBannerAdInfoList;
    }

	/** Load up the layout */
	void setContentViewEnd() {
		// Must run after setContentView, because the findViewById calls below need the inflated
		// layout; the window is stretched to full size and gets the same dialog animations that
		// finish uses.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		overridePendingTransition(VGResourceHelper.getAnimId("nd_dialog_enter"), VGResourceHelper.getAnimId("nd_dialog_exit"));
		list_view = (ListView)findViewById(android.R.id.list);
		list_view.setVerticalScrollBarEnabled(false);
		btn_close = (ImageButton)findViewById(VGResourceHelper.getId("settings_done"));
	}

	/** @return the drawable id of the icon for the current value of a preference */
	private int getPrefIconId(int prefCategory) {
		// Category 1 is background, 2 card back, 3 card face; any other number returns 0, and
		// callers only set an icon when the result is above 0.
		String[] szImgs, szVals; String szSearch, szResult;
		String stringValue = "";
		int returnValue = 0;
		switch (prefCategory) {
			case 1:
				szImgs = getResources().getStringArray(VGResourceHelper.getArrayId("background_images"));
				szVals = getResources().getStringArray(VGResourceHelper.getArrayId("background_values"));
				// Stored values are zero-based but list values are one-based strings, capped at
				// 10: a stored 3 becomes "4" and a stored 12 becomes "10".
				stringValue = Integer.toString(Math.min(10, settings.getInt("Background", 0) + 1));
				break;
			case 2:
				szImgs = getResources().getStringArray(VGResourceHelper.getArrayId("cardback_images"));
				szVals = getResources().getStringArray(VGResourceHelper.getArrayId("cardback_values"));
				int n = settings.getInt("CardBacks", 0);
				// Values below CB_CUSTOM are shifted to one-based; a custom card back keeps its
				// stored number unchanged.
				if (n < ImageManager.CB_CUSTOM) {n++;}
				stringValue = Integer.toString(n);
				break;
			case 3:
				szImgs = getResources().getStringArray(VGResourceHelper.getArrayId("cardface_images"));
				szVals = getResources().getStringArray(VGResourceHelper.getArrayId("cardface_values"));
				stringValue = settings.getString("cfValue", "STD_BOLD");
				break;
			default:
				return 0;
		}
		int len = szVals.length;
		boolean found = false;
		for (int i = 0; i < len; ++i) {
			if (szVals[i].equals(stringValue)) {
				szResult = szImgs[i];
				// The image entry is cut to the text after its first '/' and before its last '.',
				// e.g. "drawable/bg1.png" gives "bg1", which is looked up as a drawable name.
				szSearch = szResult.substring(szResult.indexOf('/') + 1, szResult.lastIndexOf('.'));
				returnValue = VGResourceHelper.getDrawableId(szSearch);
				found = true;
				break;
			}
		}
		// When no value matches, the first image is used; with an empty image array the result
		// stays 0.
		if (!found && szImgs.length > 0) {//couldn't find icon for stringValue so get the 1st icon in the list of icons
			szResult = szImgs[0];
			szSearch = szResult.substring(szResult.indexOf('/') + 1, szResult.lastIndexOf('.'));
			returnValue = VGResourceHelper.getDrawableId(szSearch);
		}
		return returnValue;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before setContentView; any failure is ignored so
		// the screen still opens.
		try {requestWindowFeature(Window.FEATURE_NO_TITLE);} catch(Throwable t) {}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// On API 16 and later the layout-stable flag keeps the content size fixed while system
			// bars show or hide.
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
		super.onCreate(savedInstanceState);
		// Both statics are set before getPrefIconId runs, since it reads settings.
		instance = this; settings = getSharedPreferences("MWSolitaire", Context.MODE_PRIVATE);
		setContentView(VGResourceHelper.getLayoutId("nd1_toolbar"));
		setContentViewEnd();
		int pRes = VGResourceHelper.getLayoutId("preferences");
		addPreferencesFromResource(pRes);
		// Set up the preference screen and general settings
		if(com.pelnevel.sfl.common.SFLApp.getListener() == null) {
			// A listener is installed only when none is registered, so one set elsewhere is kept.
			com.pelnevel.sfl.common.SFLApp.setListener(new SFLAppListener());
		}
		pref_background = findPreference(BACKGROUND_PREF);
		int resId = getPrefIconId(1);
		if (resId > 0) {pref_background.setIcon(resId);}
		pref_background.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(getBaseContext(), NDListPreferenceActivity.class);
				i.putExtra("prefType", 1);
				i.putExtra("prefTitle", preference.getTitle());
				// The current value is sent in the same one-based, capped form that getPrefIconId
				// case 1 builds, so the icon and the list agree.
				i.putExtra("defValue", Integer.toString(Math.min(10, settings.getInt("Background", 0) + 1)));
				startActivity(i);
				return true;
			}
		});
		pref_cardback = findPreference(CARDBACK_PREF);
		resId = getPrefIconId(2);
		if (resId > 0) {pref_cardback.setIcon(resId);}
		pref_cardback.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(getBaseContext(), NDListPreferenceActivity.class);
				i.putExtra("prefType", 2);
				i.putExtra("prefTitle", preference.getTitle());
				int n = settings.getInt("CardBacks", 0);
				if (n < ImageManager.CB_CUSTOM) {n++;}
				// Same conversion as getPrefIconId case 2, so a custom card back is sent with its
				// stored number.
				i.putExtra("defValue", Integer.toString(n));
				startActivity(i);
				return true;
			}
		});
		pref_cardface = findPreference(CARDFACE_PREF);
		resId = getPrefIconId(3);
		if (resId > 0) {pref_cardface.setIcon(resId);}
		pref_cardface.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(getBaseContext(), NDListPreferenceActivity.class);
				i.putExtra("prefType", 3);
				i.putExtra("prefTitle", preference.getTitle());
				String oldVal = settings.getString("cfValue", "STD_BOLD");
				i.putExtra("defValue", oldVal);
				startActivity(i);
				return true;
			}
		});
		findPreference(SOUNDS_CHECKBOX).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// After saving, the sound-effects flag from MWView.sounds is applied to the list
				// and the close button, but only while the game view exists.
				saveBooleanSetting("Sounds", ((CheckBoxPreference) preference).isChecked());
				try {if (Solitaire.mwview != null) {
					((ListView)findViewById(android.R.id.list)).setSoundEffectsEnabled(MWView.sounds);
					((ImageButton)findViewById(VGResourceHelper.getId("settings_done"))).setSoundEffectsEnabled(MWView.sounds);
				}} catch (Throwable t) {}
				return true;
			}
		});
		findPreference(BACKUNDO_CHECKBOX).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				saveBooleanSetting("BackUndo", ((CheckBoxPreference) preference).isChecked());
				return true;
			}
		});
		findPreference(RIGHT_HAND_CHECKBOX).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				saveBooleanSetting("RightHand", ((CheckBoxPreference)preference).isChecked());
				return true;
			}
		});
		findPreference(DRAW_THREE_CHECKBOX).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				final CheckBoxPreference cb = (CheckBoxPreference) preference;
				try {
					// The checkbox has already toggled when this runs, so toggling it back
					// restores the old state, and the early return skips saving; if the
					// multiplayer check throws, the change is saved normally.
					if (Solitaire.isMultiplayer()) {// draw three can't be changed in multiplayer, revert the click
						Toast t = Toast.makeText(getApplicationContext(), VGResourceHelper.getStringId("multi_nodraw3change"), Toast.LENGTH_SHORT);
						t.setGravity(Gravity.TOP, 0, 0); t.show(); cb.setChecked(!cb.isChecked());
						return true;
					}
				} catch (Throwable t) {}
				saveBooleanSetting("DrawThree", cb.isChecked());
				return true;
			}
		});
		findPreference(STATS_SCREEN).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(getBaseContext(), Statistics.class)); return true;
			}
		});
		findPreference(RULES_PREF).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(getBaseContext(), Rules.class)); return true;
			}
		});
		findPreference(ALIAS_PREF).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The static flag is set before the alias screen starts, since it is handed over
				// outside the intent.
				AliasConfig.fromSettings = true;
                Intent intent = new Intent(getBaseContext(), AliasConfig.class);
                startActivity(intent);
				return true;
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the overridden finish, so a pending picker is closed as well.
				finish();
			}
		});

		findPreference(TELL_FRIEND_PREF).setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				subjectText = getString(VGResourceHelper.getStringId("friendEmailSubject"));
				sendMail = getString(VGResourceHelper.getStringId("tellFriend"));

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				// The body is formatted from a string resource with the app name and a store link;
				// the recipient list is empty so the user picks who to send to.
				String bodyText = getString(VGResourceHelper.getStringId("friendEmailBody"), getString(VGResourceHelper.getStringId("app_name")), "https://play.google.com/store/apps/details?id=com.littlegame.solitaire");
				emailIntent.setType("text/plain");
				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
				emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
				// The achievement unlock is skipped when play services are not set up.
				if (Solitaire.playServices != null) Solitaire.playServices.unlockAchievement(VGResourceHelper.getStringId("achievement_shoutitout"));

				try {
					// The counter and the temporary timeout factor of 3 are set before leaving the
					// app for the chooser; if the chooser can't start, the error is ignored and
					// the counter stays raised.
					Solitaire.tafs++;
					Solitaire.setProcessKillTempTimeoutFactor(3);
					startActivity(Intent.createChooser(emailIntent, sendMail));
				}
				catch(Throwable t) {

				}

				return true;
			}
		});

		// Applies the current sound flag once setup is done; errors are ignored.
		try {
			((ListView)findViewById(android.R.id.list)).setSoundEffectsEnabled(MWView.sounds);
			btn_close.setSoundEffectsEnabled(MWView.sounds);
		} catch (Throwable e) {}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// Cleared first because the picker has returned, so finish must no longer try to close it.
		waitingOnRequestCode = null;

		switch (requestCode) {
			case REQ_CODE_PICK_IMAGE_BG:
				if (resultCode == RESULT_OK)
					accessImageAndLaunchCropActivity(imageReturnedIntent, false);
				else {try {clickPreference(BACKGROUND_PREF);} catch (Throwable t) {}}
				break;

			case REQ_CODE_PICK_IMAGE_CB:
				// A cancelled pick reopens the card back list; an OK result with a null intent
				// does nothing.
				if (resultCode != RESULT_OK) {try {clickPreference(CARDBACK_PREF);} catch (Throwable t) {}} else if (imageReturnedIntent != null) {
					int width = 104, height = 145;
					// Falls back to 104 by 145 when ImageManager throws or reports a size that is
					// not positive.
					try {width = ImageManager.getCardW(); height = ImageManager.getCardH();}	catch (Throwable t) {}
					if (width <= 0 || height <= 0) {width = 104; height = 145;}
					String imageName = "cardbackoverlay";
					// The overlay is chosen by card width: 104 or more adds "104", 72 to 103 adds
					// "72", 65 to 71 adds "2x", and below 65 the plain name stays; e.g. width 80
					// gives "cardbackoverlay72".
					if (width >= 104) {imageName += "104";} else if (width >= 72) {imageName += "72";} else if (width >= 65) {imageName += "2x";}
					// Looked up by name at run time; getIdentifier returns 0 when no such drawable
					// exists.
					CropActivity.setCardBackVariables(getResources().getIdentifier("drawable/"+imageName, null, getPackageName()), width, height);
					accessImageAndLaunchCropActivity(imageReturnedIntent, true);}
				break;

			default:
				break;
		}
	}

	/**
	 * Writes both flags with a synchronous commit, then applies the mode to the game's main
	 * activity.
	 */
	private void saveFullscreenSetting(boolean enabled, boolean immersive) {
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean("Fullscreen", enabled);
		ed.putBoolean("FullscreenImmersive", immersive);
		ed.commit();
		Shared.setFullscreenModeEnabled(com.pelnevel.solitaire.Solitaire.appInstance, enabled, immersive);
	}

	private void saveBooleanSetting(String settingName, boolean settingValue) {
		try {
			// commit writes synchronously, so newSettings reads the new value; any exception,
			// including a null settings, is swallowed and nothing is saved.
			settings.edit().putBoolean(settingName, settingValue).commit(); Solitaire.newSettings();
		} catch (Throwable t) {}
	}

	private void accessImageAndLaunchCropActivity(Intent imageReturnedIntent, boolean cardbackCropMode) {
		try {
			// A null intent does nothing; the image URI and crop mode go through CropActivity's
			// static fields instead of intent extras, so they must be set before the activity
			// starts.
			if (imageReturnedIntent != null) {
				Uri selectedImage = imageReturnedIntent.getData();
				CropActivity.imageUri = selectedImage;
				if (cardbackCropMode) {CropActivity.enableCardBackCropping();} else {CropActivity.enableBackgroundCropping();}
				startActivity(new Intent(getBaseContext(), CropActivity.class));
			}
		} catch (Throwable t) {showToast(VGResourceHelper.getStringId("unableselimg"));}
	}

	/**
	 * Integer version of saveBooleanSetting, with the same commit, notify and swallow behaviour.
	 */
	private void saveIntSetting(String settingName, int settingValue) {
		try {
			settings.edit().putInt(settingName, settingValue).commit(); Solitaire.newSettings();
		} catch (Throwable t) {}
	}

	private void getImage(int requestCode) {
		try {
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			photoPickerIntent.setType("image/*");
			// On API 11 and later, when the game view reports no network, the picker is asked for
			// local images only.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Solitaire.mwview != null && !Solitaire.mwview.isNetAvail()) {
				photoPickerIntent.putExtra("android.intent.extra.LOCAL_ONLY", true);
			}
			// The code is recorded before launching so finish can close the picker; any failure
			// shows the "unable to select image" toast.
			waitingOnRequestCode = requestCode; Solitaire.setProcessKillTempTimeoutFactor(3); startActivityForResult(photoPickerIntent, requestCode);
		} catch (Throwable t) {showToast(VGResourceHelper.getStringId("unableselimg"));}
	}

	/** Removes preference from the relevant group */
	private void removePreferenceFromGroup(Preference preference, String groupName) {
		// A missing group or a key that is not a group is ignored.
		try {((PreferenceGroup)findPreference(groupName)).removePreference(preference);} catch (Throwable t) {}
	}

	private void showToast(int message) {
		Context context = getApplicationContext();
		// Long toast, centred on screen, from a string resource id.
		Toast toast = Toast.makeText(context, context.getString(message), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** Closes a pending image picker before finishing */
	@Override
	public void finish() {
		// finishActivity closes the picker that was started with that request code, so it does not
		// outlive this screen.
		if (waitingOnRequestCode != null) {
			finishActivity(waitingOnRequestCode);
			waitingOnRequestCode = null;
		}
		super.finish();
        // Applies the same dialog animations as on open, after super.finish.
        overridePendingTransition(VGResourceHelper.getAnimId("nd_dialog_enter"), VGResourceHelper.getAnimId("nd_dialog_exit"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		VGEvent.onResume(this);

		// Closes this screen when the trophy room is to be shown; the rest of onResume still runs.
		if(Solitaire.showTrophyRoomFromStats == true) {
			finish();
		}

		// Only one case runs per resume, in this order: a failed crop shows its dialog, otherwise
		// a pending background list, otherwise a pending card back list. Each flag is cleared
		// before its action, so it fires once; open-list flags left set during a failed crop are
		// handled on a later resume.
		if (showCropFailedMessage) {displayCropFailedDialog();} else if (openBackgroundList) {openBackgroundList = false; try {clickPreference(BACKGROUND_PREF);} catch (Throwable t) {}} else if (openCardBackList) {openCardBackList = false; try {clickPreference(CARDBACK_PREF);} catch (Throwable t) {}}
        // The promo tray is hidden 250 ms later through the game view's message queue.
        if(Solitaire.mwview != null && Solitaire.mwview.getCrossPromoTray() != null)
        	Solitaire.mwview.postDelayed(new Runnable() { public void run() { MWView.hideCrossPromoTray(); } }, 250);

	}

	@Override
	protected void onPause() {
		super.onPause();
		VGEvent.onPause(this);
		// Errors from syncing the game size are ignored so pausing always finishes.
		try {Solitaire.syncSize();} catch (Throwable tt) {}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VGEvent.onDestroy();
		// Clears the static reference once this screen is destroyed.
		instance = null;
	}

	private void displayCropFailedDialog() {
		// Cleared before showing, so the message appears once even if building the dialog fails.
		showCropFailedMessage = false;
		try {
			new AlertDialog.Builder(this).setMessage(VGResourceHelper.getStringId("cropFailedMessage")).setNeutralButton(VGResourceHelper.getStringId("ok"), null).create().show();
		} catch (Throwable t) {}
	}

	private int findPreferencePosition(String key) {
		// Walks the root adapter's flat list, which also holds category headers, and returns the
		// index whose item equals the preference, or -1 when it is not there.
		PreferenceScreen prefs = (PreferenceScreen)findPreference(PREF_SCREEN_KEY);
		ListAdapter a = prefs.getRootAdapter(); Preference preference = findPreference(key);
		for (int i = 0; i < a.getCount(); ++i) {if (a.getItem(i).equals(preference)) return i;}
		return -1;
	}

	private void clickPreference(String key) {
		// Simulates a tap: the position found is passed to the screen's onItemClick with null
		// views, which runs that preference's click listener; all errors are ignored.
		try {clickPreference(findPreferencePosition(key));} catch (Throwable t) {}
	}

	private void clickPreference(int position) {
		try {PreferenceScreen prefs = (PreferenceScreen)findPreference(PREF_SCREEN_KEY);
		prefs.onItemClick(null, null, position, 0);} catch (Throwable t) {}
	}

	public void changeBackGround(String value, int resId) {
		// The icon is set before saving, so it already shows the choice even when the custom
		// picker opens.
		pref_background.setIcon(resId);
		int n = settings.getInt("Background", 0);
		int m = n;
		// The one-based value becomes zero-based, never below 0: "3" gives 2; an unparsable value
		// keeps the current setting.
		try {m = Math.max(0, Integer.parseInt(value) - 1);} catch (Throwable t) {}
		// The custom background starts the picker and nothing is saved here; any other value is
		// saved only when it differs from the stored one.
		if (m == ImageManager.BG_CUSTOM) {getImage(Preferences.REQ_CODE_PICK_IMAGE_BG);} else
		if (m != n || m == ImageManager.BG_CUSTOM) {saveIntSetting("Background", m);}
	}

	public void changeCardBack(String value, int resId) {
		pref_cardback.setIcon(resId);
		int n = settings.getInt("CardBacks", 0), m = n, val = 0;
		try {val = Integer.parseInt(value);} catch (Throwable t) {}
		// Values below 999 map to a zero-based card back, e.g. "4" gives 3; 999 starts the
		// card-back picker and returns without saving; values above 999 leave the setting
		// unchanged.
		if (val < 999) {m = val - 1;} else if (val == 999) {getImage(Preferences.REQ_CODE_PICK_IMAGE_CB); return;}
		if (m != n) {saveIntSetting("CardBacks", m);}
	}

	public void changeCardFace(String value, int resId) {
		pref_cardface.setIcon(resId);
		// Nothing happens when the same face is chosen again; otherwise the face is applied, each
		// of the 52 cards is refreshed in its own try so one failing card does not stop the rest,
		// and newSettings runs afterwards.
		String oldVal = settings.getString("cfValue", "STD_BOLD");
		if (!oldVal.equals(value)) {
			Solitaire.setCardFace(value, true);
			for (int i = 0; i < 52; ++i) {
				try {//ALREADY CHANGED, MUST UPDATE CARDS BEHIND PREFS SCREEN
					Solitaire.mwview.deck.cards[i].updateCardImages();
				} catch (Throwable t) {}
			}
			try {Solitaire.newSettings();} catch (Throwable t) {}
		}
	}
}
