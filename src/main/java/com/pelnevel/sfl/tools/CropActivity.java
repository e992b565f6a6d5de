package com.pelnevel.sfl.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.pelnevel.sfl.common.SFLApp;
import com.pelnevel.sfl.common.SFLApp.Resource;

import java.io.File;
import java.io.InputStream;

/**
 * Lets the player place a picked photo (imageUri) and saves the crop. Background mode shows a
 * portrait and a landscape crop, each edited alone after a tap, and saves both at screen size as
 * custom_portrait.png and custom_landscape.png. Card-back mode edits one crop behind a card-sized
 * frame and saves the framed part as the custom card back. Cancel asks Preferences to reopen its
 * list; a failed crop leaves the crop-failed flag set for it.
 */
public class CropActivity extends Activity {
	private static final String PORTRAIT_FILE = "custom_portrait.png", LANDSCAPE_FILE = "custom_landscape.png";

	public static Uri imageUri;
	private static boolean cardBackMode = false;
	private static int hollowOverlayId, cardWidth, cardHeight;

	/** Height of a row of text or buttons in the layout, in dp. */
	private static final int ROW_DP = 48;

	private CropView portraitView, landscapeView, editedView;
	private View[] chooserViews, editViews;
	private View progressBar;
	/** Device size with the long side as height: the portrait output size. */
	private int screenW, screenH;

	public static void setCardBackVariables(int hollowOverlayDrawableId, int cardW, int cardH) {
		hollowOverlayId = hollowOverlayDrawableId;
		cardWidth = cardW;
		cardHeight = cardH;
	}

	public static void enableCardBackCropping() { cardBackMode = true; }

	public static void enableBackgroundCropping() { cardBackMode = false; }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(Resource.LAYOUT_CROP.getID());
		portraitView = (CropView)view(Resource.ID_CROP_PORTRAIT_VIEW);
		landscapeView = (CropView)view(Resource.ID_CROP_LANDSCAPE_VIEW);
		progressBar = view(Resource.ID_CROP_PROGRESS_BAR);
		chooserViews = new View[] {view(Resource.ID_CROP_EDIT_BACKGROUND_HEADER), view(Resource.ID_CROP_PORTRAIT_TEXT), view(Resource.ID_CROP_PORTRAIT_CONTAINER),
				view(Resource.ID_CROP_LANDSCAPE_TEXT), view(Resource.ID_CROP_LANDSCAPE_CONTAINER), view(Resource.ID_CROP_CANCEL_BUTTON), view(Resource.ID_CROP_ACCEPT_BUTTON)};
		editViews = new View[] {view(Resource.ID_CROP_VIEW_INSTRUCTIONS), view(Resource.ID_CROP_VIEW_CANCEL_BUTTON), view(Resource.ID_CROP_VIEW_ROTATE_BUTTON), view(Resource.ID_CROP_VIEW_DONE_BUTTON)};
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenW = Math.min(dm.widthPixels, dm.heightPixels);
		screenH = Math.max(dm.widthPixels, dm.heightPixels);

		Bitmap image = loadImage();
		if (image == null) {
			SFLApp.setPreferencesCropFailedMessageFlag(true);
			finish();
			return;
		}
		float rotation = readRotation();
		for (CropView v : new CropView[] {portraitView, landscapeView}) {
			v.setImageDrawable(new BitmapDrawable(getResources(), image));
			v.setOrigImageDrawable(new BitmapDrawable(getResources(), image));
			v.setStartRotationOffset(rotation);
		}
		if (cardBackMode) {
			// The crop fills the screen above the edit buttons, the card's frame at its centre.
			int w = dm.widthPixels, h = dm.heightPixels - 2 * dp(ROW_DP);
			setSize(portraitView, w, h);
			portraitView.initImageMatrix();
			View cardBack = view(Resource.ID_CROP_CARD_BACK_VIEW);
			cardBack.setLayoutParams(new AbsoluteLayout.LayoutParams(cardWidth, cardHeight, (w - cardWidth) / 2, (h - cardHeight) / 2));
			cardBack.setVisibility(View.VISIBLE);
			((ImageView)view(Resource.ID_CROP_CARD_BACK_OVERLAY_VIEW)).setImageResource(hollowOverlayId);
			editedView = portraitView;
			showEditViews(true);
			view(Resource.ID_CROP_PORTRAIT_CONTAINER).setVisibility(View.VISIBLE);
			portraitView.canScale = true;
		} else {
			layoutPreviews();
			portraitView.initImageMatrix();
			landscapeView.initImageMatrix();
		}

		onClick(Resource.ID_CROP_CANCEL_BUTTON, new Runnable() { public void run() { cancel(); } });
		onClick(Resource.ID_CROP_ACCEPT_BUTTON, new Runnable() { public void run() { save(); } });
		onClick(Resource.ID_CROP_PORTRAIT_VIEW, new Runnable() { public void run() { startEditing(portraitView); } });
		onClick(Resource.ID_CROP_LANDSCAPE_VIEW, new Runnable() { public void run() { startEditing(landscapeView); } });
		onClick(Resource.ID_CROP_VIEW_ROTATE_BUTTON, new Runnable() { public void run() { editedView.rotateImage(); } });
		onClick(Resource.ID_CROP_VIEW_CANCEL_BUTTON, new Runnable() { public void run() { stopEditing(false); } });
		onClick(Resource.ID_CROP_VIEW_DONE_BUTTON, new Runnable() { public void run() { if (cardBackMode) {save();} else {stopEditing(true);} } });
	}

	@Override
	public void onBackPressed() {
		if (progressBar.getVisibility() != View.VISIBLE) {stopEditing(false);}
	}

	private View view(Resource id) { return findViewById(id.getID()); }

	private void onClick(Resource id, final Runnable action) {
		view(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { action.run(); }
		});
	}

	private int dp(int value) { return Math.round(value * getResources().getDisplayMetrics().density); }

	private static void setSize(View v, int w, int h) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		lp.width = w;
		lp.height = h;
		v.setLayoutParams(lp);
	}

	/** Sizes both previews alike so that they fit one above the other with the texts and buttons. */
	private void layoutPreviews() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float f = Math.min((dm.heightPixels - 4f * dp(ROW_DP)) / (screenW + screenH), dm.widthPixels * 0.95f / screenH);
		setSize(portraitView, Math.round(screenW * f), Math.round(screenH * f));
		setSize(landscapeView, Math.round(screenH * f), Math.round(screenW * f));
	}

	/** Shows one preview alone, as large as fits above the edit buttons, and lets the player move it. */
	private void startEditing(CropView v) {
		editedView = v;
		v.saveCurrentImageMatrix();
		showEditViews(true);
		((View)v.getParent()).setVisibility(View.VISIBLE);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w = v == portraitView ? screenW : screenH, h = v == portraitView ? screenH : screenW;
		float f = Math.min(dm.widthPixels * 1f / w, (dm.heightPixels - 2f * dp(ROW_DP)) / h);
		setSize(v, Math.round(w * f), Math.round(h * f));
		v.updateImageMatrix();
		v.canScale = true;
	}

	/**
	 * Leaves editing, keeping the change or going back to the crop it started from. Outside editing,
	 * and in card-back mode where editing is the whole screen, this cancels the crop.
	 */
	private void stopEditing(boolean keep) {
		if (cardBackMode || editedView == null) {
			cancel();
			return;
		}
		if (!keep) {editedView.restoreSavedImageMatrix();}
		editedView.canScale = false;
		showEditViews(false);
		layoutPreviews();
		editedView.updateImageMatrix();
		editedView = null;
	}

	private void showEditViews(boolean editing) {
		for (View v : chooserViews) {v.setVisibility(editing ? View.GONE : View.VISIBLE);}
		for (View v : editViews) {v.setVisibility(editing ? View.VISIBLE : View.GONE);}
	}

	private void cancel() {
		if (cardBackMode) {SFLApp.setPreferencesOpenCardBackListFlag(true);} else {SFLApp.setPreferencesOpenBackgroundListFlag(true);}
		finish();
	}

	/** Shows the progress bar, then writes the crop once it is drawn, applies it and closes. */
	private void save() {
		progressBar.setVisibility(View.VISIBLE);
		progressBar.post(new Runnable() {
			public void run() {
				// CropView sets the crop-failed flag when a file can't be written; the choice only
				// changes when the files are there.
				if (cardBackMode) {
					ViewGroup.LayoutParams lp = portraitView.getLayoutParams();
					portraitView.saveCroppedCardBackImage(lp.width, lp.height, (AbsoluteLayout.LayoutParams)view(Resource.ID_CROP_CARD_BACK_VIEW).getLayoutParams(), hollowOverlayId);
					if (new File(getFilesDir() + SFLApp.getTempPhotoFileCB()).exists()) {SFLApp.setPreferencesCustomCardBack();}
				} else {
					portraitView.saveCroppedBackgroundImage(CropActivity.this, screenW, screenH, PORTRAIT_FILE);
					landscapeView.saveCroppedBackgroundImage(CropActivity.this, screenH, screenW, LANDSCAPE_FILE);
					if (getFileStreamPath(PORTRAIT_FILE).exists() && getFileStreamPath(LANDSCAPE_FILE).exists()) {SFLApp.setPreferencesCustomBackground();}
				}
				SFLApp.newSettings();
				finish();
			}
		});
	}

	/** Decodes the photo, halving its size while the longer side stays at least the screen's. */
	private Bitmap loadImage() {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(options);
			int longest = Math.max(options.outWidth, options.outHeight), sample = 1;
			while (longest / (sample * 2) >= screenH) {sample *= 2;}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return decode(options);
		} catch (Throwable t) {
			Log.d("CropActivity", "loadImage() threw an error: ", t);
			return null;
		}
	}

	private Bitmap decode(BitmapFactory.Options options) throws Exception {
		InputStream in = getContentResolver().openInputStream(imageUri);
		try {return BitmapFactory.decodeStream(in, null, options);} finally {in.close();}
	}

	/** The turn, in degrees, that the photo's EXIF orientation asks for; 0 when it has none. */
	private float readRotation() {
		try {
			InputStream in = getContentResolver().openInputStream(imageUri);
			try {
				switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
					case ExifInterface.ORIENTATION_ROTATE_90: return 90f;
					case ExifInterface.ORIENTATION_ROTATE_180: return 180f;
					case ExifInterface.ORIENTATION_ROTATE_270: return 270f;
					default: return 0f;
				}
			} finally {in.close();}
		} catch (Throwable t) {
			return 0f;
		}
	}
}
