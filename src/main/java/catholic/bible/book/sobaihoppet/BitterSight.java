/*
 * Opened from the notification's settings path, this activity applies the stored display mode,
 * logs the open and launches HiddeShewing without keeping it in history.
 */
package catholic.bible.book.sobaihoppet;

import android.content.Intent;
import android.os.Bundle;

import catholic.bible.book.BaseActivity;
import mode.ModeManager;

public class BitterSight extends BaseActivity {
    int modType;

    @Override
    public void onBackPressed() {
        // Back finishes this activity directly, because onCreate never finishes it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // modType defaults to 1 when unset; prefs must be non-null here.
        modType = prefs.getInt("modType", 1);
        ModeManager.setMode(modType);

        Analytics.INSTANCE.logEvent(this, "Settings", "Open", "From notification");

        Intent settingsIntent = new Intent(this, HiddeShewing.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(settingsIntent);
    }
}
