/*
 * Stateless static helpers used across the app; the only shared state is one Random. The request
 * fields and the user agent both draw on getVersionName and getInstallChannel, so a build's
 * channel meta-data shows up in both. The file helpers create missing parent directories and log
 * IOExceptions through SwitchLogger. They report failure as false or null instead of throwing, and
 * close their streams in finally.
 */
package com.obrabex.apps.guimiquan.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.IdUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * App-wide helpers: sizes, number and date formats, soft input, files, the install channel, the
 * user agent and the standard fields of every request.
 */
public class GmqUtil {

	private static final String TAG = "GmqUtil";

	private static final Random RANDOM = new Random();

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the truncating cast rounds to nearest for positive values. For
		// example, 11 dp at density 1.5 is 16.5, plus 0.5 is 17.0, which gives 17 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dp(Context context, float px) {
		// Same rounding in reverse: 17 px at density 1.5 is 11.33, plus 0.5 is 11.83, which gives
		// 11 dp.
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Counts of 1000 and more are shown in thousands with one decimal, e.g. 12345 as "12.3k". */
	public static String convertNumberToThousand(long number) {
		if (number < 1000) {
			return String.valueOf(number);
		}
		// The integer division drops digits before the decimal step, so the value truncates rather
		// than rounds. For example, 1999 becomes 19 / 10.0 = 1.9k. The "0.#" pattern hides a zero
		// decimal, so 5000 shows as 5k.
		return new DecimalFormat("0.#").format(number / 100 / 10.0) + "k";
	}

	/** Counts of 10000 and more are shown in ten thousands with one decimal, e.g. 12345 as "1.2万". */
	public static String convertNumberToString(long number) {
		if (number < 10000) {
			return String.valueOf(number);
		}
		// Truncates the same way: 19999 gives 19 / 10.0 = 1.9万, and 10000 gives 1万.
		return new DecimalFormat("0.#").format(number / 1000 / 10.0) + "万";
	}

	public static void listviewScrollToTop(ListView listView) {
		absListViewScrollToTop(listView);
	}

	public static void gridViewScrollToTop(GridView gridView) {
		absListViewScrollToTop(gridView);
	}

	private static void absListViewScrollToTop(AbsListView listView) {
		if (listView == null) {
			return;
		}
		// Selection 0 jumps straight to the first item, with no smooth scroll.
		listView.setSelection(0);
	}

	public static void scrollViewScrollToTop(ScrollView scrollView) {
		if (scrollView == null) {
			return;
		}
		scrollView.scrollTo(0, 0);
	}

	/** The channel the package was built for (meta-data UMENG_CHANNEL), "" when it has none. */
	public static String getInstallChannel(Context context) {
		Object channel = ActivityUtil.getMetaValue(context, "UMENG_CHANNEL");
		// Any non-null meta value is turned into a string, so a value the manifest parses as a
		// number still comes back as text.
		return channel == null ? "" : channel.toString();
	}

	public static String getVersionName(Context context) {
		return ActivityUtil.getCurrentVersionName(context);
	}

	public static int getVersionCode(Context context) {
		try {
			// Reads versionCode from the package's own info. It falls back to 0 when the package
			// can't be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static void hideSoftInput(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view only supplies the window token; the keyboard of that window is hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showSoftInput(Activity activity, View view) {
		// Focus must be on the view before the request, because showSoftInput acts on the view
		// that has input focus.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	/** Puts the text on the clipboard. */
	public static void copy(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/** Colours the characters from start to end (exclusive) of the text view's text. */
	public static void setTextColor(TextView textView, int color, int start, int end) {
		SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
		// start and end index into the current text, and out-of-range values make setSpan throw.
		// Spans already on the text are carried over by the builder.
		builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(builder);
	}

	public static String getUserAgent(Context context) {
		// Gives Android/<release> (<model>) version/<versionName> channel/<channel>, with the
		// channel empty when the package has no channel meta-data.
		return "Android/" + DeviceInfo.getVersionRelease() + " (" + DeviceInfo.getDeviceModel() + ") version/"
				+ getVersionName(context) + " channel/" + getInstallChannel(context);
	}

	/**
	 * Adds the fields every app request carries (device id, platform, os, version, channel) to the
	 * form; a null form gets a new map. Fields the caller set are kept.
	 */
	public static Map<String, String> appendStandardParam(Context context, Map<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		// The passed map itself is changed and returned. Because of putIfAbsent, a form that
		// already has "version" keeps its own value.
		putIfAbsent(params, "did", IdUtil.getDeviceUniqueId(context));
		putIfAbsent(params, "platform", "Android");
		putIfAbsent(params, "os", DeviceInfo.getVersionRelease());
		putIfAbsent(params, "version", getVersionName(context));
		putIfAbsent(params, "channel", getInstallChannel(context));
		return params;
	}

	private static void putIfAbsent(Map<String, String> params, String key, String value) {
		// This is a containsKey test, not a null test, so a key already mapped to null counts as
		// present and is left alone.
		if (!params.containsKey(key)) {
			params.put(key, value);
		}
	}

	public static boolean copyFile(File from, String toPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File to = new File(toPath);
			// getParentFile is null for a bare file name. A failed mkdirs is not checked here and
			// shows up as an IOException when the output stream opens.
			if (to.getParentFile() != null) {
				to.getParentFile().mkdirs();
			}
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			// Copies in 8 KB chunks. Only the len bytes actually read are written, so the last,
			// partial chunk is not padded.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			SwitchLogger.e(e);
			return false;
		} finally {
			// Both streams are closed however the copy ends; close skips null streams and ignores
			// close errors.
			close(in);
			close(out);
		}
	}

	public static boolean delFile(String path) {
		if (path == null) {
			return false;
		}
		// Also false when the file is missing or can't be deleted; a directory is only removed
		// when empty.
		return new File(path).delete();
	}

	/** Writes the bitmap as a PNG to the path. */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		OutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality 100 has no effect. The result is compress's own
			// success flag.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			SwitchLogger.e(e);
			return false;
		} finally {
			close(out);
		}
	}

	/** The date dayOffset days from today as yyyy-MM-dd, so dates sort as strings. */
	public static String getDate(int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_YEAR rolls over months and years, so -1 on January 1 gives December 31
		// of the year before.
		calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
	}

	/** Formats a time given in seconds. */
	public static String formatTime(String pattern, long seconds) {
		// Turns seconds into the milliseconds Date expects; the default time zone and locale
		// apply.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(seconds * 1000));
	}

	/** The whole text of an asset file, null when it can't be read. */
	public static String getStringFromAssetsFile(Context context, String fileName) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line breaks and they are not put back, so a multi-line file
				// comes back as one joined line.
				builder.append(line);
			}
			return builder.toString();
		} catch (IOException e) {
			SwitchLogger.e(e);
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** A short bounce of the view: grows and shrinks back. */
	public static void startScaleAnimation(View view) {
		// Scales both axes up to 1.3 times about the view's centre.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(150);
		// One repeat in REVERSE mode plays the growth backwards as a shrink, 300 ms in all, so the
		// view ends at its normal size.
		animation.setRepeatCount(1);
		animation.setRepeatMode(ScaleAnimation.REVERSE);
		view.startAnimation(animation);
	}

	/** A random whole number from 0 to bound - 1. */
	public static int getRandomDiscrete(int bound) {
		// bound must be positive; nextInt throws for 0 or less.
		return RANDOM.nextInt(bound);
	}

	private static void close(java.io.Closeable closeable) {
		// Close failures are swallowed so cleanup never masks the caller's result.
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
