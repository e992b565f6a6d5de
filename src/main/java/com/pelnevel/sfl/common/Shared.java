package com.pelnevel.sfl.common;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the SFL library and the game. Months are 0-based (Calendar.JANUARY=0)
 * and weekdays use Calendar numbering (Calendar.SUNDAY=1) throughout.
 */
@SuppressWarnings("deprecation")
public class Shared {

	private static final String TAG = "Shared";

	public static final long MILLIS_IN_A_DAY = 86400000L;

	private Shared() {
	}

	///////////////////////////////////////////////////////////////////
	// Listener adaptors: empty methods, callers override what they need

	public static class AnimatorListenerAdaptor implements Animator.AnimatorListener {
		public void onAnimationStart(Animator animation) { }
		public void onAnimationEnd(Animator animation) { }
		public void onAnimationCancel(Animator animation) { }
		public void onAnimationRepeat(Animator animation) { }
	}

	public static class AnimationListenerAdaptor implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) { }
		public void onAnimationEnd(Animation animation) { }
		public void onAnimationRepeat(Animation animation) { }
	}

	///////////////////////////////////////////////////////////////////
	// Activities, windows and dialogs

	/** First alive activity the app listener knows of, or null. Must not use SFLApp.getContext(), which falls back to this. */
	public static Activity getAnyAliveActivity() {
		List<Activity> activities = SFLApp.getAllAliveActivities();
		if (activities != null) {
			for (Activity activity : activities) {
				if (activity != null && !activity.isFinishing() && !activity.isDestroyed())
					return activity;
			}
		}
		return null;
	}

	/** Sets or clears the fullscreen window flag; immersive also hides the navigation bar (sticky). a may be null. */
	public static void setFullscreenModeEnabled(Activity a, boolean enabled, boolean immersive) {
		if (a == null)
			return;
		Window window = a.getWindow();
		if (enabled)
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		int flags = 0;
		if (enabled && immersive) {
			flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}
		window.getDecorView().setSystemUiVisibility(flags);
	}

	/** Shows the dialog unless its activity is finishing; a bad window token is logged, not thrown. */
	public static void showDialog(Dialog dialog) {
		Context context = dialog.getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity))
			context = ((ContextWrapper) context).getBaseContext();
		if (context instanceof Activity && ((Activity) context).isFinishing())
			return;
		try {
			dialog.show();
		} catch (WindowManager.BadTokenException e) {
			Log.e(TAG, "showDialog", e);
		}
	}

	/** Re-applies the size and position of a showing popup; null or hidden popups are left alone. */
	public static void updatePopupWindow(PopupWindow popupWindow) {
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.update(popupWindow.getWidth(), popupWindow.getHeight());
	}

	public static void postDelayed(Runnable r, int delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
	}

	///////////////////////////////////////////////////////////////////
	// AbsoluteLayout parameters

	public static Rect getAbsParamsRect(View v) {
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
		return new Rect(p.x, p.y, p.x + p.width, p.y + p.height);
	}

	public static int getAbsParamY(View v) {
		return ((AbsoluteLayout.LayoutParams) v.getLayoutParams()).y;
	}

	public static void setAbsParams(View v, Rect r) {
		setAbsParams(v, r.left, r.top, r.width(), r.height());
	}

	public static void setAbsParams(View v, int x, int y, int w, int h) {
		v.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
	}

	public static void offsetAbsLayoutRect(View v, int dx, int dy) {
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
		p.x += dx;
		p.y += dy;
		v.setLayoutParams(p);
	}

	/** Lowers the text size (px) from textSize, one pixel at a time and not below minTextSize, until the text fits maxWidth on one line. */
	public static void shrinkTextToFit(float minTextSize, float textSize, int maxWidth, TextView tv) {
		Paint paint = new Paint(tv.getPaint());
		String text = tv.getText().toString();
		int width = maxWidth - tv.getPaddingLeft() - tv.getPaddingRight();
		float size = textSize;
		paint.setTextSize(size);
		while (size - 1 >= Math.max(minTextSize, 1) && paint.measureText(text) > width)
			paint.setTextSize(--size);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	///////////////////////////////////////////////////////////////////
	// Values

	public static int getIntFromObject(Object o, int defaultValue) {
		if (o instanceof Number)
			return ((Number) o).intValue();
		if (o instanceof String) {
			try {
				return Integer.parseInt(((String) o).trim());
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}

	/** Boolean, "true"/"false" (any case), or a number (non-zero is true); anything else gives defaultValue. */
	public static boolean getBoolFromObject(Object o, boolean defaultValue) {
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o instanceof Number)
			return ((Number) o).doubleValue() != 0;
		if (o instanceof String) {
			String s = ((String) o).trim();
			if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"))
				return Boolean.parseBoolean(s);
			return getIntFromObject(s, defaultValue ? 1 : 0) != 0;
		}
		return defaultValue;
	}

	public static float lerp(float a, float b, float t) {
		return a + (b - a) * t;
	}

	/** Index of the first cumulative ratio above a random number in [0,1), e.g. {.333,.667,1} gives 0, 1 or 2 equally. */
	public static int getRandomIndexFromRatios(float[] cumulativeRatios) {
		double r = Math.random();
		for (int i = 0; i < cumulativeRatios.length; i++) {
			if (r < cumulativeRatios[i])
				return i;
		}
		return cumulativeRatios.length - 1;
	}

	public static String intToRomanNumerals(int n) {
		final int[] values = { 1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1 };
		final String[] numerals = { "M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I" };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			for (; n >= values[i]; n -= values[i])
				sb.append(numerals[i]);
		}
		return sb.toString();
	}

	/** MD5 of the UTF-8 bytes as 32 lowercase hex digits. */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Reads up to maxChars characters as UTF-8; the stream is left open. Null on failure. */
	public static String inputStreamToString(InputStream in, int maxChars) {
		try {
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[4096];
			int n;
			while (sb.length() < maxChars
					&& (n = reader.read(buffer, 0, Math.min(buffer.length, maxChars - sb.length()))) != -1)
				sb.append(buffer, 0, n);
			return sb.toString();
		} catch (Throwable t) {
			Log.e(TAG, "inputStreamToString", t);
			return null;
		}
	}

	public static String normalizeLineEndingsToSlashN(String s) {
		return s.replace("\r\n", "\n").replace('\r', '\n');
	}

	/** Reads a list written by putNumberListIntoSharedPrefs (comma-separated); never null, and mutable. */
	public static List<Long> getListOfLongsFromSharedPrefs(SharedPreferences prefs, String key) {
		List<Long> list = new ArrayList<Long>();
		try {
			for (String part : prefs.getString(key, "").split(",")) {
				if (part.length() > 0)
					list.add(Long.parseLong(part));
			}
		} catch (Throwable t) {
			Log.e(TAG, "getListOfLongsFromSharedPrefs " + key, t);
		}
		return list;
	}

	public static void putNumberListIntoSharedPrefs(SharedPreferences.Editor editor, String key, List<? extends Number> list) {
		StringBuilder sb = new StringBuilder();
		for (Number n : list) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(n.longValue());
		}
		editor.putString(key, sb.toString());
	}

	/** Eases in and out over the first activeFraction of each cycle, then holds at the end value. */
	public static Interpolator getEaseInOutAndPauseInterpolator(final float activeFraction) {
		return new Interpolator() {
			public float getInterpolation(float t) {
				if (t >= activeFraction)
					return 1f;
				return (float) (1 - Math.cos(Math.PI * t / activeFraction)) / 2;
			}
		};
	}

	///////////////////////////////////////////////////////////////////
	// Dates and times

	public static int getNumDaysInMonth(int year, int month) {
		return new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static String getMonthName(int month, boolean shortName) {
		return new SimpleDateFormat(shortName ? "LLL" : "LLLL", Locale.getDefault())
				.format(new GregorianCalendar(2000, month, 1).getTime());
	}

	/** The 7 weekday names starting at the locale's first weekday, the order of the calendar grid's columns. */
	public static String[] getWeekdayNames(boolean shortNames) {
		DateFormatSymbols symbols = DateFormatSymbols.getInstance();
		String[] byCalendarDay = shortNames ? symbols.getShortWeekdays() : symbols.getWeekdays();
		String[] names = new String[7];
		int first = getFirstDayOfWeek();
		for (int i = 0; i < 7; i++)
			names[i] = byCalendarDay[(first - 1 + i) % 7 + 1];
		return names;
	}

	public static int getFirstDayOfWeekOfMonth(int year, int month) {
		return new GregorianCalendar(year, month, 1).get(Calendar.DAY_OF_WEEK);
	}

	public static int getFirstDayOfWeek() {
		return Calendar.getInstance().getFirstDayOfWeek();
	}

	/** Epoch milliseconds of tomorrow at hour:minute local time. */
	public static long getMillisAtTimeTomorrow(int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 12-hour clock, e.g. 18,5 gives "6:05 PM". */
	public static String getTimeOfDayString(int hour, int minute) {
		String[] amPm = DateFormatSymbols.getInstance().getAmPmStrings();
		int h = hour % 12 == 0 ? 12 : hour % 12;
		return String.format("%d:%02d %s", h, minute, amPm[hour < 12 ? 0 : 1]);
	}

	/** 24-hour clock, e.g. 9,5 gives "09:05". */
	public static String getTimeOfDay24HourString(int hour, int minute) {
		return String.format("%02d:%02d", hour, minute);
	}

	///////////////////////////////////////////////////////////////////
	// Drawables

	/** Null when the drawable cannot be loaded. */
	public static Drawable getDrawableFromID(Context context, int id) {
		try {
			return context.getResources().getDrawable(id, context.getTheme());
		} catch (Throwable t) {
			Log.e(TAG, "getDrawableFromID " + id, t);
			return null;
		}
	}

	/**
	 * Decodes a srcWidth x srcHeight image at the largest power-of-two reduction that still covers
	 * dstWidth x dstHeight, e.g. 1600x1600 for a 720x700 screen decodes at 800x800. Null on failure.
	 */
	public static Drawable getDrawableResampleIfNeeded(Context context, int id, int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		int sample = 1;
		while (dstWidth > 0 && dstHeight > 0 && srcWidth / (sample * 2) >= dstWidth && srcHeight / (sample * 2) >= dstHeight)
			sample *= 2;
		if (sample == 1)
			return getDrawableFromID(context, id);
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), id, options));
		} catch (Throwable t) {
			Log.e(TAG, "getDrawableResampleIfNeeded " + id, t);
			return null;
		}
	}

	/** The drawable as a Bitmap (drawn at its intrinsic size unless it is a bitmap already); null on failure. */
	public static Bitmap bitmapFromDrawable(Context context, int drawableId) {
		Drawable d = getDrawableFromID(context, drawableId);
		if (d == null)
			return null;
		if (d instanceof BitmapDrawable)
			return ((BitmapDrawable) d).getBitmap();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		d.draw(canvas);
		return bitmap;
	}

	/**
	 * Id of the drawable prefix+size for the smallest size not below wanted (the largest size when
	 * none is big enough), e.g. sizes {52,82,116,146} and 90 give prefix+"116". 0 when unknown.
	 */
	public static int getDrawableIDBestForSize(Context context, String prefix, int[] sizes, int wanted) {
		int best = -1;
		int largest = -1;
		for (int size : sizes) {
			if (size >= wanted && (best < 0 || size < best))
				best = size;
			largest = Math.max(largest, size);
		}
		return context.getResources().getIdentifier(prefix + (best < 0 ? largest : best), "drawable", context.getPackageName());
	}

	///////////////////////////////////////////////////////////////////
	// Device, packages, network and stores

	public static boolean isAmazonKindle() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isNetworkAvailable() {
		Context context = SFLApp.getContext();
		if (context == null)
			return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The app's own package info, or null. */
	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Throwable t) {
			return null;
		}
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (context == null || packageName == null)
			return false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isPlayStorePresent(Context context) {
		return isAppInstalled(context, "com.android.vending");
	}

	public static void launchApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static void launchAppStorePage(Context context, String packageName, boolean amazon) {
		String url = amazon ? "http://www.amazon.com/gp/mas/dl/android?p=" + packageName : "market://details?id=" + packageName;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "launchAppStorePage " + url, e);
		}
	}

	/** Fires a GET of the tracking link (its %s replaced by advertisingId) on a background thread. */
	public static void triggerKochavaLink(final String advertisingId, final String link) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(String.format(link, advertisingId)).openConnection();
					Log.i(TAG, "Tracking link response " + connection.getResponseCode());
					connection.disconnect();
				} catch (Throwable t) {
					Log.e(TAG, "triggerKochavaLink", t);
				}
			}
		}).start();
	}

	public static Map<String, String> getUriParameters(Uri uri) {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String name : uri.getQueryParameterNames())
			parameters.put(name, uri.getQueryParameter(name));
		return parameters;
	}
}
