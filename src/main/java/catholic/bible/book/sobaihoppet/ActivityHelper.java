/*
 * Holds one stateless enum instance; each method acts only on what it is passed.
 */
package catholic.bible.book.sobaihoppet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Window;

import androidx.core.content.ContextCompat;

import catholic.bible.book.BlaspWounde;
import catholic.bible.book.R;

/**
 * Window, font and navigation helpers that BaseActivity hands to its subclasses.
 */
public enum ActivityHelper {
    INSTANCE;

    public void applyWindow(Context context, Window window) {
        window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
    }

    /** Applies the font scale to the app's resources. */
    public void applyFontScale(Activity activity, Configuration configuration, float scale) {
        // Changes the passed configuration, then pushes it into the activity's resources with the
        // current display metrics.
        configuration.fontScale = scale;
        activity.getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
    }

    /**
     * Opens the launcher when a screen ends; the intro ("IntroActivity") is stored as shown
     * first.
     */
    public void openActivity(Context context, String from) {
        // The literal comes first, so a null from is simply no match.
        if ("IntroActivity".equals(from)) {
            AppSettings.INSTANCE.setIntroShown(context, true);
        }
        Intent intent = new Intent(context, BlaspWounde.class);
        // CLEAR_TASK with NEW_TASK removes every activity in the task and leaves the launcher as
        // the only screen; NEW_TASK also lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
