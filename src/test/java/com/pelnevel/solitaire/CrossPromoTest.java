/*
 * Tests which cross-promo screen the app shows. The stored ABVariant_CrossPromoTray value picks
 * the screen: 0 gives the tray on the board, where crossPromo() starts no activity, and 1 gives
 * SFLCrossPromoActivity. Launch URL parameters can override that value for one launch, or store a
 * state that overrides it for good. Before each test, the static chosenVariant is reset by
 * reflection so that each test chooses again. The last test covers the card-face variant, which
 * picks the default face only while the player has chosen none.
 */
package com.pelnevel.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.pelnevel.sfl.common.SFLCrossPromoActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The cross-promo choice between the board's tray and the web page, both screens, and the A/B
 * tests' stored variants.
 */
public class CrossPromoTest extends GameTest {

	/** Each run of the app is a new process, with no chosen variant in memory; these tests share one JVM. */
	@Before
	public void forgetChosenVariant() throws Exception {
		Field chosen = ABTestCrossPromoTray.class.getDeclaredField("chosenVariant");
		chosen.setAccessible(true);
		// The field is static, so the instance argument is null.
		chosen.set(null, null);
	}

	private void startFrom(String launchUrl) {
		prefs().edit().putBoolean("FTUEDealt", true).commit();
		// The launch URL arrives as the data of an ACTION_VIEW intent.
		controller = Robolectric.buildActivity(Solitaire.class, new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl))).setup();
		activity = controller.get();
		board = Solitaire.mwview;
		idle();
	}

	/** The toolbar's cross-promo call, which no toolbar button makes. */
	private Intent crossPromo() {
		((ToolbarListener) activity).crossPromo();
		idle();
		// Null when the tray opened instead of a new activity.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The tray's button for that game, while the tray shows. */
	private View trayGame(String name) {
		// Null means the tray is not showing.
		ArrayList<View> found = new ArrayList<View>();
		activity.findViewById(R.id.main_view).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
		return found.isEmpty() ? null : found.get(0);
	}

	@Test
	public void storedVariantOrLaunchUrlChoosesTrayOrWebPage() {
		prefs().edit().putInt("ABVariant_CrossPromoTray", 0).commit();
		startWithRandomDeal();
		assertNull(crossPromo());
		assertNotNull(trayGame("Spider"));

		prefs().edit().putInt("ABVariant_CrossPromoTray", 1).commit();
		restart();
		// Variant 1 starts the web page activity instead.
		assertEquals(SFLCrossPromoActivity.class.getName(), crossPromo().getComponent().getClassName());

		// A forced variant is used for this launch only.
		controller.pause().stop().destroy();
		startFrom("solitaire://launch?abvariant_crosspromo=0");
		assertNull(crossPromo());
		// The forced variant was not written back: the stored 1 remains.
		assertEquals(1, prefs().getInt("ABVariant_CrossPromoTray", -1));

		// A chosen state is stored once and then beats both the variant and later states.
		controller.pause().stop().destroy();
		startFrom("solitaire://launch?abstate_crosspromo=1");
		controller.pause().stop().destroy();
		startFrom("solitaire://launch?abstate_crosspromo=2&abvariant_crosspromo=1");
		// The state stored by the earlier launch still gives the tray, even though this URL asks
		// for variant 1 and state 2.
		assertNull(crossPromo());
	}

	@Test
	public void trayShowsGamesOpensStoreAndHidesBeforeToolbarSlides() {
		prefs().edit().putInt("ABVariant_CrossPromoTray", 0).commit();
		startWithRandomDeal();
		crossPromo();
		for (String name : new String[] { "Spider", "Tri Peaks", "Jigsaw Puzzle" })
			assertNotNull(name, trayGame(name));

		// A tray button opens that game's store page through an ACTION_VIEW intent.
		trayGame("Tri Peaks").performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.tripeaks", store.getDataString());

		// Hiding the toolbar waits for the tray to slide away first.
		ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.nd5_toolbar);
		int toolbarY = ((AbsoluteLayout.LayoutParams) toolbar.getLayoutParams()).y;
		// The toolbar stays in place until the looper runs, because the tray slides away first.
		board.getToolbar().hide(true);
		assertEquals(toolbarY, ((AbsoluteLayout.LayoutParams) toolbar.getLayoutParams()).y);
		// Two idles are needed: one lets the tray go, the next lets the toolbar slide down, which
		// raises y.
		idle();
		idle();
		assertNull(trayGame("Spider"));
		assertTrue(((AbsoluteLayout.LayoutParams) toolbar.getLayoutParams()).y > toolbarY);
	}

	@Test
	public void toolbarShownAgainWhileTheTrayHidesStaysUp() {
		prefs().edit().putInt("ABVariant_CrossPromoTray", 0).commit();
		startWithRandomDeal();
		crossPromo();
		ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.nd5_toolbar);
		int toolbarY = ((AbsoluteLayout.LayoutParams) toolbar.getLayoutParams()).y;
		// A show() right after hide(): the tray still goes, but the toolbar ends where it started.
		board.getToolbar().hide(true);
		board.getToolbar().show(true);
		idle();
		idle();
		assertNull(trayGame("Spider"));
		assertEquals(toolbarY, ((AbsoluteLayout.LayoutParams) toolbar.getLayoutParams()).y);
	}

	@Test
	public void webPageLoadsTheAppsUrlAndClosesWithErrorWhenLoadingFails() {
		prefs().edit().putInt("ABVariant_CrossPromoTray", 1).commit();
		startWithRandomDeal();
		Intent intent = crossPromo();
		ActivityController<SFLCrossPromoActivity> page = Robolectric.buildActivity(SFLCrossPromoActivity.class, intent).setup();
		WebView web = (WebView) page.get().findViewById(R.id.crossPromoWebView);
		String url = intent.getStringExtra(SFLCrossPromoActivity.URL_EXTRAS_KEY);
		// The page is opened with the URL passed in the intent extra.
		assertEquals("www.promo-host.example", Uri.parse(url).getHost());
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertFalse(page.get().isFinishing());

		// A load error from the WebViewClient finishes the page with RESULT_ERROR and shows the
		// nonet toast.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", url);
		assertTrue(page.get().isFinishing());
		assertEquals(SFLCrossPromoActivity.RESULT_ERROR, shadowOf(page.get()).getResultCode());
		assertEquals(activity.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());

		// A store link on a device with no store: nothing opens it, and the page still closes.
		page = Robolectric.buildActivity(SFLCrossPromoActivity.class, intent).setup();
		web = (WebView) page.get().findViewById(R.id.crossPromoWebView);
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
		// no activity resolves, as on a device without a store.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.example.spider");
		assertTrue(page.get().isFinishing());
	}

	@Test
	public void cardFaceVariantIsKeptAndDecidesTheDefaultFace() {
		startWithRandomDeal();
		// The variant is drawn and stored on first start, and the restart must keep it rather than
		// draw again.
		int variant = prefs().getInt("ABVariant_CardFaceDefault", -1);
		assertTrue(variant >= 0);
		restart();
		assertEquals(variant, prefs().getInt("ABVariant_CardFaceDefault", -1));

		// Removing cfValue clears the player's choice, so the variant decides the face: 1 gives
		// xc1 and 0 gives sc1.
		prefs().edit().putInt("ABVariant_CardFaceDefault", 1).remove("cfValue").commit();
		restart();
		assertEquals("xc1", faceOfAceOfClubs());
		prefs().edit().putInt("ABVariant_CardFaceDefault", 0).remove("cfValue").commit();
		restart();
		assertEquals("sc1", faceOfAceOfClubs());
		// A face the player chose stays.
		prefs().edit().putInt("ABVariant_CardFaceDefault", 1).putString("cfValue", "CLASSIC").commit();
		restart();
		assertEquals("mfc1", faceOfAceOfClubs());
	}

	private String faceOfAceOfClubs() {
		// The resource entry name that cardFront[0]'s bitmap was created from.
		return RuntimeEnvironment.getApplication().getResources()
				.getResourceEntryName(shadowOf(ImageManager.cardFront[0]).getCreatedFromResId());
	}
}
