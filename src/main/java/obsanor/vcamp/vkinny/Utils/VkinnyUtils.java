/*
 * Gathers static helpers for toasts, trimmed text, numeric spans, date and duration strings,
 * number and file-size formats, screen measures, a login-id input filter, a Wi-Fi check and video
 * file paths. MultiLogin ends a session by clearing stored preferences and restarting at the intro
 * screen, and getGlideRedirectHeader builds image headers from the stored login tokens.
 * BlodNumber, highLightNumber and BlodHighLightNumber all find their range through firstNumber, so
 * they mark the same first number. The date helpers go through secToDate, which formats
 * milliseconds in the device's default locale and time zone.
 */
package obsanor.vcamp.vkinny.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.model.LazyHeaders;

import obsanor.vcamp.vkinny.Define.VkinnyPreference;
import obsanor.vcamp.vkinny.Intro.IntroActivity;
import obsanor.vcamp.vkinny.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by every screen: toasts, text, dates, numbers, sizes, files and the
 * forced logout of code 1500.
 */
public class VkinnyUtils {

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static String trim(TextView textView) {
        return textView.getText().toString().trim();
    }

    /**
     * Code 1500: the account logged in on another device. Tells the user, clears the stored
     * login and starts the app again from the intro screen in a new task.
     */
    public static void MultiLogin(Activity activity) {
        // A Toast outlives the activity that shows it, so the message stays visible after finish
        // and over the intro screen.
        toast(activity, R.string.account_multi_login);
        VkinnyPreference.deleteAll(activity);
        Intent intent = IntroActivity.newIntent(activity);
        // CLEAR_TASK only takes effect with NEW_TASK; together they drop every activity in the
        // task, so Back cannot return to a screen of the logged-out account.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static float dipToPixels(Context context, float dipValue) {
        // Scales by the display density: 16 dp at density 2.0 gives 32.0 px, and the result is not
        // rounded.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Headers for image requests: the stored login cookies, as the API client sends them.
     */
    public static LazyHeaders getGlideRedirectHeader(Context context) {
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        // Each stored token becomes its own Cookie header because addHeader appends; an empty
        // token list sends no Cookie header, while setHeader replaces any User-Agent value.
        for (String token : VkinnyPreference.getUserLoginToken(context)) {
            builder.addHeader("Cookie", token);
        }
        builder.setHeader("User-Agent", "Android");
        return builder.build();
    }

    public static String convertTimeStampToDateTime(Context context, long timeStamp) {
        // The time pattern is appended to the localized date pattern, giving the date followed by
        // 24-hour hours and minutes.
        return secToDate(timeStamp, context.getString(R.string.common_date_format) + " HH:mm");
    }

    public static String convertTimeStampToDate(Context context, long timeStamp) {
        return secToDate(timeStamp, context.getString(R.string.common_date_format));
    }

    /**
     * File name stamp; MainPresenter.getDeviceList parses it back with yyyyMMddHHmmss.
     */
    public static String convertTimeStampToDateTimeSec(long timeStamp) {
        return secToDate(timeStamp, "yyyyMMddHHmmss");
    }

    public static CharSequence CreateDateFormat(Context context, long timeStamp) {
        // With minute resolution, times less than a minute apart are still given in minutes rather
        // than seconds.
        return DateUtils.getRelativeTimeSpanString(timeStamp, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    /**
     * Time left until the expiry date, e.g. "In 3 days".
     */
    public static CharSequence SpanTimeCheck(Context context, long expiryDate) {
        return DateUtils.getRelativeTimeSpanString(expiryDate, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    public static String secToDate(long timeStamp, String pattern) {
        // timeStamp is milliseconds since the epoch, as Date takes it; a new SimpleDateFormat per
        // call avoids sharing that non-thread-safe class.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeStamp));
    }

    /**
     * Despite the name, takes milliseconds: "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String convertSecondsToHMmSs(long millis) {
        // Example: 3,725,000 ms is 3725 s, so s = 5, m = 2, h = 1 and the result is "1:02:05";
        // 65,000 ms gives "01:05". Hours are not wrapped, so 90,000 s shows as "25:00:00".
        long seconds = millis / 1000;
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = seconds / 3600;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Duration of a local video file in the given pattern (hours counted from 0); empty when the
     * file gives none.
     */
    public static String setToDuringTime(Context context, Uri uri, String pattern) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            // A file with no duration gives null here, which makes parseLong throw
            // NumberFormatException; as a RuntimeException it lands in the catch and yields the
            // empty string.
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
            // 'h' is the 1-12 clock hour and would print 12 for a short video, while 'H' counts
            // from 0; with UTC, 2,700,000 ms in "hh:mm:ss" becomes "00:45:00" with no offset
            // added.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern.replace('h', 'H'), Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(new Date(duration));
        } catch (RuntimeException | IOException e) {
            return "";
        }
    }

    public static String NumberDot(int number) {
        // Groups by thousands with the grouping sign of the default locale, e.g. 1234567 becomes
        // "1,234,567" in an English locale.
        return new DecimalFormat("#,##0").format(number);
    }

    /**
     * format takes the separated number as a string (%s).
     */
    public static String NumberDot(int number, String format) {
        return String.format(format, NumberDot(number));
    }

    public static CharSequence BlodNumber(String text) {
        SpannableString span = new SpannableString(text);
        int[] range = firstNumber(text);
        if (range != null) {
            span.setSpan(new StyleSpan(Typeface.BOLD), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static CharSequence highLightNumber(Context context, String text) {
        return highLightNumber(context, text, R.color.colorFF7000);
    }

    public static CharSequence highLightNumber(Context context, String text, int colorRes) {
        SpannableString span = new SpannableString(text);
        int[] range = firstNumber(text);
        if (range != null) {
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static CharSequence BlodHighLightNumber(Context context, String text) {
        SpannableString span = new SpannableString(text);
        int[] range = firstNumber(text);
        if (range != null) {
            span.setSpan(new StyleSpan(Typeface.BOLD), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorFF7000)), range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * "score / distribution": the score is bold.
     */
    public static CharSequence BlodEvaluate(Context context, String text) {
        SpannableString span = new SpannableString(text);
        int end = text.indexOf(" / ");
        // Bold runs up to the separator, so "4.5 / 12" bolds "4.5"; without " / " the whole text
        // is bold.
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, end < 0 ? text.length() : end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Shows part (group and grade) inside text in grey.
     */
    public static CharSequence highLightText(Context context, String text, String part) {
        SpannableString span = new SpannableString(text);
        // lastIndexOf tints only the last match, so a part that also appears earlier stays plain
        // there; no match leaves the whole text plain.
        int start = text.lastIndexOf(part);
        if (start >= 0) {
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorFF7F7F7F)), start, start + part.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Start and end of the first run of digits (with thousands separators), or null.
     */
    private static int[] firstNumber(String text) {
        int start = -1;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                start = i;
                break;
            }
        }
        if (start < 0) return null;
        int end = start;
        // A comma joins the run only when a digit follows it. Example: "Total 1,234 views" gives
        // {6, 11}, end exclusive as setSpan takes it; "3.5" marks only "3", and "12, 3" marks
        // "12".
        while (end < text.length() && (Character.isDigit(text.charAt(end)) || (text.charAt(end) == ',' && end + 1 < text.length() && Character.isDigit(text.charAt(end + 1))))) {
            end++;
        }
        return new int[]{start, end};
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Keeps the ratio: the other side that goes with target when side becomes target.
     */
    public static int getRatioValue(int side, int otherSide, int target) {
        // The long product keeps otherSide * target from overflowing before the division, which
        // truncates. Example: 1920 x 1080 scaled to side 1280 gives 1080 * 1280 / 1920 = 720. A
        // side of 0 throws ArithmeticException.
        return (int) ((long) otherSide * target / side);
    }

    public static boolean checkTabletDeviceWithScreenSize(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and extra-large screen layouts both count as a tablet; small and normal do not.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isValidLength(String text, int min, int max) {
        return text.length() >= min && text.length() <= max;
    }

    /**
     * Login id filter: keeps letters, digits and the characters of an e-mail address, drops the
     * rest.
     */
    public static InputFilter specialCharacterFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                // Only ASCII letters pass, so accented and non-Latin letters are dropped along
                // with spaces and any symbol other than @ . _ - +.
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "@._-+".indexOf(c) >= 0) {
                    kept.append(c);
                }
            }
            // Per the InputFilter contract, null keeps the typed text unchanged; otherwise the
            // shortened text replaces it, so pasting "a b!" enters "ab".
            return kept.length() == end - start ? null : kept.toString();
        }
    };

    public static boolean isWifiOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False with no active network, while it is still connecting, or when the active network
        // is not Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Bytes as B, KB, MB or GB.
     */
    public static String formatFileSize(double size) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until below 1024 or at GB: 1536 gives "1.5KB", and 3 x 1024^4 bytes
        // stays in GB as "3,072GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // At most one decimal, dropped when zero, with no space before the unit: 1024 gives "1KB".
        return new DecimalFormat("#,##0.#").format(size) + units[unit];
    }

    /**
     * Directory of the recorded videos, ending with a separator.
     */
    public static String getSaveDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        // getExternalFilesDir returns null when shared storage is unavailable, so internal storage
        // is used instead; neither directory is created here.
        if (dir == null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_MOVIES);
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getRealPathFromUriForVideo(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        // A provider that returns no cursor falls back to the URI's own path, as does an empty
        // result below.
        if (cursor == null) return uri.getPath();
        try {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
                // DATA column; the finally block still closes the cursor on every return.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            return uri.getPath();
        } finally {
            cursor.close();
        }
    }

    public static Uri getUriFromPath(Context context, String path) {
        return Uri.fromFile(new File(path));
    }
}
