/*
 * Every subclass inherits a ready application and its preferences. Teardown resets the
 * BibleDatabase singleton through reflection, because the class keeps it in a static field named
 * instance.
 */
package catholic.bible.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import app.database.BibleDatabase;
import catholic.bible.book.sobaihoppet.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Robolectric creates QuarrelTruth from the manifest for each test, and the host waits for its
 * database load. The process-wide state the app keeps in statics is cleared after each test, as a
 * new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected SharedPreferences prefs;

    @Before
    public void startApp() throws InterruptedException {
        app = RuntimeEnvironment.getApplication();
        prefs = AppSettings.INSTANCE.getPreferences(app);
        // Each test therefore starts only after the database is ready.
        waitForDatabase();
    }

    @After
    public void endProcess() throws ReflectiveOperationException {
        Field instance = BibleDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((BibleDatabase) instance.get(null)).close();
        // With the field null, the next getInstance creates a fresh object.
        instance.set(null, null);
        QuarrelTruth.databaseReady = false;
        QuarrelTruth.blessingRetries = 0;
        QuarrelTruth.interstitialLoaded = false;
        QuarrelTruth.interstitialErrorCount = 0;
    }

    /** The view an activity set as its content. */
    public static View content(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Runs the main thread until the background database load is done. */
    public static void waitForDatabase() throws InterruptedException {
        // Runs at most 500 rounds of a 10 ms sleep, about 5 s of real time. The sleep lets the
        // background load progress, and idleFor runs main-thread tasks due within the next 100 ms
        // of virtual time.
        for (int i = 0; i < 500 && !QuarrelTruth.databaseReady; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // One more idle runs tasks posted just as the flag flipped, such as BlaspWounde's 100 ms
        // retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
