/*
 * Each method fetches the default preferences anew and reads or writes a single key. Readers
 * default to false or empty when the key is missing. Writers use apply, which updates memory at
 * once and writes to disk in the background.
 */
package catholic.bible.book.sobaihoppet;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stored settings. Everything lives in the default shared preferences, the store the settings
 * screen writes.
 */
public enum AppSettings {
    INSTANCE;

    public SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Turns a stored "yyyy-MM-dd HH:mm:ss" date into the local date-time text. Text that does not
     * parse is returned as it is.
     */
    public String formatDate(String date) {
        try {
            // A new formatter per call shares no parse state between threads, since
            // SimpleDateFormat is not thread-safe.
            SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The output uses a medium date and a short time in the device's locale.
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault()).format(stored.parse(date));
        } catch (ParseException e) {
            // Only a ParseException is caught, for example text that lacks its time part.
            return date;
        }
    }

    /**
     * Hands the text back as it is: no decoder for the hidden database text is written here, and
     * the shipped database holds plain text.
     */
    public String decodeText(String text, String key) {
        return text;
    }

    /** The user's consent from the settings switch; off until the user allows it. */
    public boolean isAnalyticsAllowed(Context context) {
        return getPreferences(context).getBoolean("analytics", false);
    }

    /** Stands for the ad-free purchase, which the app cannot make, so nothing in it sets this. */
    public boolean isAdsDisabled(Context context) {
        return getPreferences(context).getBoolean("adsDisabled", false);
    }

    public void setLastAdTag(Context context, String tag) {
        getPreferences(context).edit().putString("lastAdTag", tag).apply();
    }

    public void setServiceRunning(Context context, boolean running) {
        getPreferences(context).edit().putBoolean("serviceRunning", running).apply();
    }

    public void setRestartOnTaskRemoved(Context context, boolean restart) {
        getPreferences(context).edit().putBoolean("restartOnTaskRemoved", restart).apply();
    }

    public boolean isLocked(Context context) {
        return getPreferences(context).getBoolean("locked", false);
    }

    public boolean isIntroShown(Context context) {
        // False on a fresh install, so the launcher opens the intro until setIntroShown stores
        // true.
        return getPreferences(context).getBoolean("introShown", false);
    }

    public void setIntroShown(Context context, boolean shown) {
        getPreferences(context).edit().putBoolean("introShown", shown).apply();
    }

    /**
     * The stored daily verse split at '|' into chapter count, text, book id, book name, verse,
     * chapter, date and background; empty when none is stored.
     */
    public ArrayList<String> getDailyVerseParts(Context context) {
        // A missing key reads as empty text, which the next check turns into an empty list.
        String dailyVerse = getPreferences(context).getString("dailyVerse", "");
        if (dailyVerse.isEmpty()) {
            return new ArrayList<>();
        }
        // The bar is escaped because split takes a regex, and trailing empty fields are dropped,
        // so "a|b||" gives two parts. The copy into an ArrayList makes the list resizable.
        return new ArrayList<>(Arrays.asList(dailyVerse.split("\\|")));
    }
}
