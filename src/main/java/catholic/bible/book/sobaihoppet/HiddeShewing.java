/*
 * Puts a PreferenceFragmentCompat straight into the window's content frame. The fragment writes
 * each preference to the default shared preferences that AppSettings reads.
 */
package catholic.bible.book.sobaihoppet;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import catholic.bible.book.BaseActivity;
import catholic.bible.book.R;

/**
 * Settings screen, inflated from the settings XML.
 */
public class HiddeShewing extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // A null rootKey shows the whole preference tree.
            setPreferencesFromResource(R.xml.settings, rootKey);
        }
    }
}
