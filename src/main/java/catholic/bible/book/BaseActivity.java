/*
 * Fills the protected fields once in onCreate, after the super call. Subclasses may use them only
 * after their own super.onCreate has run; before that the fields are null.
 */
package catholic.bible.book;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import catholic.bible.book.sobaihoppet.ActivityHelper;
import catholic.bible.book.sobaihoppet.Analytics;
import catholic.bible.book.sobaihoppet.AppSettings;

/**
 * Activity base that hands its subclasses the stored settings, itself as context, analytics and
 * the window helper.
 */
public class BaseActivity extends AppCompatActivity {
    protected SharedPreferences prefs;
    protected Context context;
    protected Analytics analytics;
    protected ActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        prefs = AppSettings.INSTANCE.getPreferences(this);
        analytics = Analytics.INSTANCE;
        helper = ActivityHelper.INSTANCE;
    }

    /**
     * Returns the AndroidX support manager, which the settings fragment and the pager adapter take
     * rather than the framework one.
     */
    protected FragmentManager fragmentManager() {
        return getSupportFragmentManager();
    }
}
