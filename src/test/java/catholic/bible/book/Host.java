package catholic.bible.book;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/**
 * The host's part in tests: runs the main thread until the background database load is done.
 */
public final class Host {
    public static void waitForDatabase() throws InterruptedException {
        for (int i = 0; i < 500 && !QuarrelTruth.databaseReady; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
