/*
 * Runs once per process before any activity. It keeps itself in a static for getInstance, then
 * starts analytics, the database load and the first interstitial, in that order. loadDatabase
 * returns at once, and screens wait on databaseReady.
 */
package catholic.bible.book;

import android.app.Application;

import app.database.BibleDatabase;
import catholic.bible.book.sobaihoppet.AdManager;
import catholic.bible.book.sobaihoppet.Analytics;

import com.facebook.FacebookSdk;

/**
 * The Application. It starts analytics, loads the database in the background and loads the first
 * interstitial. The static fields are process-wide state shared by the database and the ads.
 */
public class QuarrelTruth extends Application {
    private static QuarrelTruth instance;
    /** Key for AppSettings.decodeText, set by BibleDatabase from the stored value. */
    public static String textKey;
    /** Set once the database is copied or upgraded and may be opened. */
    public static boolean databaseReady = false;
    /**
     * Counters and flags that nothing here resets; they last as long as the process.
     */
    public static int blessingRetries = 0;
    public static boolean interstitialLoaded = false;
    public static int interstitialErrorCount = 0;

    public static QuarrelTruth getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Analytics.INSTANCE.initFirebase(this);
        // The Facebook SDK is initialised before Analytics sets up its Facebook part.
        FacebookSdk.sdkInitialize(this);
        Analytics.INSTANCE.initFacebook(this);

        BibleDatabase.getInstance(this).loadDatabase();
        AdManager.INSTANCE.loadInterstitial(this);
    }
}
