/*
 * Sets the process-wide default night mode, which AppCompat applies to all of its activities.
 */
package mode;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Applies a stored mode type, an AppCompatDelegate night mode (1 is MODE_NIGHT_NO).
 */
public class ModeManager {
    public static void setMode(int modType) {
        AppCompatDelegate.setDefaultNightMode(modType);
    }
}
