/*
 * Runs the real game through GameTest's start helpers, then drives the Settings screen and the
 * screens it launches, checking what they save to prefs and what the board draws afterwards.
 * Robolectric only records started activities, so openSettings, pick and cropPhoto each build the
 * next screen by hand from the recorded intent. openSettings must run after a start helper and
 * before any helper that uses settingsController or settings. Redraws are checked by drawing views
 * into bitmaps and comparing mean colours or whole pictures. What's new and the rating prompt are
 * triggered through seeded prefs before the game starts.
 */
package com.pelnevel.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnevel.sfl.common.MWRoundedView;
import com.pelnevel.sfl.tools.CropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Settings screen, opened from the toolbar of the running game: its check boxes, the pickers
 * of background, card back and card face, photos cropped into a background or card back, the
 * screens it opens, tell a friend; and what's new with its theme preview, and the rating prompt.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends GameTest {
	/**
	 * Set by openSettings; every helper that uses settings needs openSettings to have run first.
	 */
	private ActivityController<Preferences> settingsController;
	private Preferences settings;

	/**
	 * Pops the next recorded start and checks its target class, so each call uses up one start,
	 * and a test must read starts in the order they happened.
	 */
	private static Intent nextStarted(Class<? extends Activity> expected) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * The toolbar click only records an intent, so Preferences is then built from that same intent
	 * to get its extras.
	 */
	private void openSettings() {
		activity.findViewById(R.id.nd5_tool_btn_set).performClick();
		idle();
		settingsController = Robolectric.buildActivity(Preferences.class, nextStarted(Preferences.class)).setup();
		settings = settingsController.get();
		idle();
	}

	/** Taps the row of the preference with that key. */
	private void click(String key) {
		// Goes through the adapter's rows, skipping any that are not a Preference; the first row
		// whose key matches is clicked.
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Preference && key.equals(((Preference) a.getItem(i)).getKey())) {
				list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
				idle();
				return;
			}
		}
		// Fails instead of returning quietly, so a renamed key shows up at once.
		fail("no preference " + key);
	}

	/** Opens the picker of a preference and picks the choice with that value. */
	private void pick(String key, int valuesArray, String value) {
		click(key);
		Activity picker = Robolectric.buildActivity(NDListPreferenceActivity.class, nextStarted(NDListPreferenceActivity.class)).setup().get();
		// The row is the position of value in the values array, so the picker is taken to list
		// rows in that order; indexOf gives -1 when value is absent.
		int row = Arrays.asList(picker.getResources().getStringArray(valuesArray)).indexOf(value);
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
		// Picking a row must close the picker.
		assertTrue(picker.isFinishing());
	}

	/** Picks the photo entry, answers the image picker with a photo file and opens the crop screen. */
	private CropActivity cropPhoto(String key, int valuesArray, String value, Uri photo) {
		pick(key, valuesArray, value);
		// The photo entry makes settings ask for an image with ACTION_PICK for a result; the test
		// answers it with the photo's uri in place of a gallery app.
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		assertEquals("image/*", request.intent.getType());
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// Settings is paused, as it would be while the crop screen covers it; clickAndReturn later
		// resumes it.
		settingsController.pause();
		CropActivity crop = Robolectric.buildActivity(CropActivity.class, nextStarted(CropActivity.class)).setup().get();
		idle();
		return crop;
	}

	/**
	 * Clicks a button, checks the screen closes, then resumes settings so the work it does on
	 * coming back runs.
	 */
	private void clickAndReturn(Activity screen, int buttonId) {
		screen.findViewById(buttonId).performClick();
		idle();
		assertTrue(screen.isFinishing());
		settingsController.resume();
		idle();
	}

	/**
	 * Writes a 60x90 PNG of one colour to the cache dir, giving a crop a known colour to look for
	 * on the board.
	 */
	private static Uri photo(String name, int color) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(f);
	}

	/** The mean colour of what the view draws. */
	private static int color(View v) {
		Bitmap b = picture(v);
		// n is width times height as a long, and the sums are longs; for example, a 2x1 view of
		// pure red and pure blue gives 255/2 = 127 for red and blue, so rgb(127, 0, 127). Alpha is
		// ignored, so pixels left undrawn read as 0 and pull the mean toward black.
		long r = 0, g = 0, bl = 0, n = (long) b.getWidth() * b.getHeight();
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++) {
				int p = b.getPixel(x, y);
				r += Color.red(p);
				g += Color.green(p);
				bl += Color.blue(p);
			}
		return Color.rgb((int) (r / n), (int) (g / n), (int) (bl / n));
	}

	private static Bitmap picture(View v) {
		// Draws at the view's laid-out size; createBitmap throws if the width or height is zero.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** Checks that every face-down card shows the same back, and returns its colour. */
	private int cardBackColor() {
		// Each face-down card's picture must equal the first one found, pixel for pixel, so a card
		// back change applied to only some cards fails here.
		Bitmap back = null;
		for (CardStack pile : board.getPiles())
			for (int i = 0; i < pile.size(); i++)
				if (!pile.get(i).getShowFront()) {
					Bitmap b = picture(pile.get(i));
					if (back == null) back = b;
					else assertTrue(back.sameAs(b));
				}
		// The colour comes from pile 6's bottom card, which is taken to be face down like the ones
		// compared.
		return color(pile(6).get(0));
	}

	@Test
	public void settingsCloseWithDoneOrBackAndTheBoardIsLaidOutAgain() {
		start();
		// The stock's x is noted first, to check it is restored after settings close.
		int stockX = board.getStock().getStackX();
		openSettings();
		settings.findViewById(R.id.settings_done).performClick();
		assertTrue(settings.isFinishing());
		// Done must also set the dialog enter and exit animations as the pending transition.
		assertEquals(R.anim.nd_dialog_enter, shadowOf(settings).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.nd_dialog_exit, shadowOf(settings).getPendingTransitionExitAnimationResourceId());

		openSettings();
		// The stock is moved away, so the later equality proves the board was laid out again and
		// not just left alone.
		board.getStock().setLocation(0, 0);
		back(settings);
		assertTrue(settings.isFinishing());
		// Pausing settings stands in for the game coming back to the front.
		settingsController.pause();
		assertEquals(stockX, board.getStock().getStackX());
	}

	@Test
	public void checkBoxesAreSavedAndTheBoardFollowsThem() {
		start();
		openSettings();
		// The sounds pref is read with a default of true, so false proves the click wrote it; a
		// stock tap then must play no card sound.
		click("soundsCheckBox");
		assertFalse(prefs().getBoolean(Settings.SOUNDS, true));
		tapStock();
		assertFalse(shadowOf(board.soundPool).wasResourcePlayed(R.raw.flingcard1));

		// With back-undo on, the back key undoes the stock draw, emptying the waste, instead of
		// closing the game.
		click("backundoCheckBox");
		assertTrue(prefs().getBoolean(Settings.BACKUNDO, false));
		back(activity);
		assertEquals(0, pile(MWView.WASTE).size());
		assertFalse(activity.isFinishing());

		// The stock starts to the right of the waste; turning right-hand off moves it to the left
		// at once.
		assertTrue(board.getStock().getStackX() > pile(MWView.WASTE).getStackX());
		click("rightHandCheckBox");
		assertFalse(prefs().getBoolean(Settings.RIGHTHAND, true));
		assertTrue(board.getStock().getStackX() < pile(MWView.WASTE).getStackX());

		// Draw three turned on mid-game: the next tap still draws one card and the board flags the
		// pending change; only after a new deal from the Play menu does a tap draw three.
		click("drawThreeCheckBox");
		assertTrue(prefs().getBoolean(Settings.DRAWTHREE, false));
		tapStock();
		assertEquals(1, pile(MWView.WASTE).size());
		assertTrue(board.wasDrawNumberChanged());
		pickFromDealMenu(R.string.menu_deal);
		tapStock();
		assertEquals(3, pile(MWView.WASTE).size());
		assertFalse(board.wasDrawNumberChanged());
	}

	@Test
	public void backgroundCardBackAndCardFacePicksRedrawTheBoard() {
		start();
		// Defaults: the felt is greener than it is blue and the card back bluer than it is red;
		// pile 0's top face is saved for a later comparison.
		int felt = color(board), back = cardBackColor();
		assertTrue(Color.green(felt) > Color.blue(felt));
		assertTrue(Color.blue(back) > Color.red(back));
		Bitmap face = picture(pile(0).top());
		openSettings();

		// Picker values are the array's strings; "2" must store BG_BLUE and turn the felt bluer
		// than it is green.
		pick("bgPref", R.array.background_values, "2");
		assertEquals(ImageManager.BG_BLUE, prefs().getInt(Settings.BACKGROUND, 0));
		int blue = color(board);
		assertTrue(Color.blue(blue) > Color.green(blue));

		pick("cbPref", R.array.cardback_values, "6");
		assertEquals(ImageManager.CB_CAT_1, prefs().getInt(Settings.CARDBACKS, 0));
		int cat = cardBackColor();
		assertTrue(Color.red(cat) > Color.blue(cat));

		// The card face is stored as a string under cfValue, and pile 0's top card must then draw
		// differently.
		pick("cfPref", R.array.cardface_values, "CLASSIC");
		assertEquals("CLASSIC", prefs().getString("cfValue", ""));
		assertFalse(face.sameAs(picture(pile(0).top())));
	}

	@Test
	public void photosAreCroppedIntoTheBackgroundAndTheCardBack() throws IOException {
		start();
		openSettings();
		// An accepted red crop must be saved as both portrait and landscape files, select
		// BG_CUSTOM, and make the felt's red more than twice its green.
		CropActivity crop = cropPhoto("bgPref", R.array.background_values, "4", photo("red.png", Color.RED));
		clickAndReturn(crop, R.id.cropAcceptButton);
		assertTrue(settings.getFileStreamPath("custom_portrait.png").exists());
		assertTrue(settings.getFileStreamPath("custom_landscape.png").exists());
		assertEquals(ImageManager.BG_CUSTOM, prefs().getInt(Settings.BACKGROUND, 0));
		int red = color(board);
		assertTrue(Color.red(red) > 2 * Color.green(red));

		// A new crop keeps the custom index and still repaints.
		crop = cropPhoto("bgPref", R.array.background_values, "4", photo("blue.png", Color.BLUE));
		clickAndReturn(crop, R.id.cropAcceptButton);
		int blue = color(board);
		assertTrue(Color.blue(blue) > 2 * Color.red(blue));

		// The card back crop is confirmed with cropViewDoneButton and saved as customCB.png in the
		// files dir.
		crop = cropPhoto("cbPref", R.array.cardback_values, "999", photo("green.png", Color.GREEN));
		clickAndReturn(crop, R.id.cropViewDoneButton);
		assertTrue(new File(settings.getFilesDir(), "customCB.png").exists());
		assertEquals(ImageManager.CB_CUSTOM, prefs().getInt(Settings.CARDBACKS, 0));
		int green = cardBackColor();
		assertTrue(Color.green(green) > 2 * Color.red(green));
	}

	@Test
	public void cancelledCropReopensTheListAndAFailedCropSaysSo() throws IOException {
		start();
		openSettings();
		// Cancelling a card back crop starts the list picker again with prefType 2 and leaves the
		// default back stored.
		CropActivity crop = cropPhoto("cbPref", R.array.cardback_values, "999", photo("red.png", Color.RED));
		clickAndReturn(crop, R.id.cropViewCancelButton);
		assertEquals(2, nextStarted(NDListPreferenceActivity.class).getIntExtra("prefType", 0));
		assertEquals(ImageManager.CB_DEFAULT, prefs().getInt(Settings.CARDBACKS, 0));

		// A text file given as the photo: the crop screen finishes at once, and on resume settings
		// shows the crop-failed alert while the background stays BG_GREEN.
		File notAnImage = new File(settings.getCacheDir(), "notes.txt");
		try (FileOutputStream out = new FileOutputStream(notAnImage)) {
			out.write("not a picture".getBytes());
		}
		crop = cropPhoto("bgPref", R.array.background_values, "4", Uri.fromFile(notAnImage));
		assertTrue(crop.isFinishing());
		settingsController.resume();
		idle();
		assertEquals(settings.getString(R.string.cropFailedMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(ImageManager.BG_GREEN, prefs().getInt(Settings.BACKGROUND, 0));
	}

	@Test
	public void rulesStatisticsAndAliasOpenTheirScreensAndTellAFriendShares() {
		// The PlayGames prefs are marked signed in before start; the same prefs are read below for
		// the tell-a-friend achievement.
		RuntimeEnvironment.getApplication().getSharedPreferences("PlayGames", 0).edit().putBoolean("signedIn", true).commit();
		start();
		openSettings();
		click("rulesPref");
		nextStarted(Rules.class);
		// Each click must record a start of its own screen, read in order by nextStarted.
		click("statsScreen");
		nextStarted(Statistics.class);
		click("aliasPref");
		nextStarted(AliasConfig.class);

		// tafs is a static counter on Solitaire, read first to check that tell a friend adds
		// exactly one.
		int tafs = Solitaire.tafs;
		click("tellFriendPref");
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent travels inside the chooser as EXTRA_INTENT and must carry a Play Store
		// link.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));
		assertEquals(tafs + 1, Solitaire.tafs);
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PlayGames", 0)
				.getBoolean("unlocked:" + settings.getString(R.string.achievement_shoutitout), false));
	}

	private Dialog whatsNewOnNewVersion() {
		// A LastVersionCode one below the build's code makes the next start count as a new
		// version; the game is started, or restarted if already running.
		prefs().edit().putInt("LastVersionCode", BuildConfig.VERSION_CODE - 1).commit();
		if (controller == null) start();
		else restart();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof WhatsNewDialog && d.isShowing());
		return d;
	}

	/** Opens the theme preview from what's new, which closes, and taps the preview's Set or Cancel. */
	private void preview(Dialog whatsNew, String button) {
		whatsNew.findViewById(R.id.whatsNewThemesButton).performClick();
		idle();
		assertFalse(whatsNew.isShowing());
		// The themes button closes what's new and opens a popup; its buttons are MWRoundedView
		// children of the content's first child, matched by their text.
		ViewGroup root = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof MWRoundedView && ((TextView) root.getChildAt(i)).getText().toString().equals(button)) {
				root.getChildAt(i).performClick();
				idle();
				return;
			}
		fail("no button " + button);
	}

	@Test
	public void whatsNewShowsOnceOnANewVersionAndPreviewsATheme() {
		start();
		// A plain start shows no dialog; only the lowered LastVersionCode brings up what's new.
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		Dialog whatsNew = whatsNewOnNewVersion();
		whatsNew.findViewById(R.id.whatsNewDoneButton).performClick();
		assertFalse(whatsNew.isShowing());
		restart();
		// After Done, a restart must not show it again, so the count of shown dialogs stays at 1.
		assertEquals(1, ShadowDialog.getShownDialogs().size());

		int felt = color(board);
		// Cancel in the preview shows the change-background message and keeps the green felt
		// unchanged.
		preview(whatsNewOnNewVersion(), activity.getString(R.string.cancel));
		assertEquals(activity.getString(R.string.message_box_message_change_background),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(ImageManager.BG_GREEN, prefs().getInt(Settings.BACKGROUND, 0));
		assertEquals(felt, color(board));

		int back = cardBackColor();
		// Set applies a themed pair: the background index lies from BG_HALLOWEEN to BG_FALL, the
		// card back index is stored as that index plus 27, and both felt and card back must draw
		// differently.
		preview(whatsNewOnNewVersion(), activity.getString(R.string.set));
		int bg = prefs().getInt(Settings.BACKGROUND, 0);
		assertTrue(bg >= ImageManager.BG_HALLOWEEN && bg <= ImageManager.BG_FALL);
		assertEquals(bg + 27, prefs().getInt(Settings.CARDBACKS, 0));
		assertNotEquals(felt, color(board));
		assertNotEquals(back, cardBackColor());
	}

	@Test
	public void ratingPromptShowsWhenDueAfterAWinAndOpensTheStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
		// A fake Play Store package is installed and the apprater prefs are seeded so that no
		// prompt shows at start but one shows after the winning move.
		RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0).edit().putLong("firstLaunch", 1)
				.putInt("launchCount", 4).putInt("sigEvents", 4).commit();
		startOneMoveFromWin();
		assertEquals(0, ShadowDialog.getShownDialogs().size());
		// Tapping the lone king of spades on pile 0 wins the game.
		tap(pile(0).top());
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		String rate = activity.getString(R.string.rate) + " " + activity.getString(R.string.app_name);
		Button rateButton = null;
		// The rate button is matched by its text, the rate string, a space and the app name, among
		// the children of the content's first child.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) prompt.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++)
			if (buttons.getChildAt(i) instanceof Button && ((Button) buttons.getChildAt(i)).getText().toString().equals(rate))
				rateButton = (Button) buttons.getChildAt(i);
		rateButton.performClick();
		Intent storePage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, storePage.getAction());
		assertEquals("market://details?id=" + activity.getPackageName(), storePage.getDataString());
		assertFalse(prompt.isShowing());
	}
}
