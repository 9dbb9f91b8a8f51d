/*
 * The intents the launcher records drive the run. If the launcher started the intro, the test
 * clicks through its pages until the intro starts the launcher again. It then reads the book list,
 * and the notification from the service intent that the first launch sent.
 */
package catholic.bible.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import catholic.bible.book.leaviendang.SacrifBlessed;
import catholic.bible.book.sobaihoppet.AppearSacrifi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as the device would: Robolectric creates QuarrelTruth, the
 * launcher is opened, and each screen and service the app starts is run in turn. Prints what the
 * screens show and the toolbar notification's buttons. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, so openWhenReady has already been called once.
        BlaspWounde launcher = Robolectric.buildActivity(BlaspWounde.class).setup().get();
        AppTest.waitForDatabase();
        System.out.println("Database ready: " + QuarrelTruth.databaseReady);

        // Both queues are read once here; getNextStartedActivity removes what it returns.
        Intent next = shadowOf(app).getNextStartedActivity();
        Intent service = shadowOf(app).getNextStartedService();
        // No started activity means the intro was already marked shown and the list is filled.
        if (next != null && next.getComponent().getClassName().equals(SacrifBlessed.class.getName())) {
            SacrifBlessed intro = Robolectric.buildActivity(SacrifBlessed.class, next).setup().get();
            Button button = intro.findViewById(R.id.button);
            while ((next = shadowOf(app).getNextStartedActivity()) == null) {
                // Idling lets the pager finish the page change from the last click before the page
                // is read.
                shadowOf(Looper.getMainLooper()).idle();
                for (Fragment page : intro.getSupportFragmentManager().getFragments()) {
                    // Only a resumed fragment is printed, taken as the page on screen.
                    if (page.isResumed()) {
                        System.out.println("Intro: " + ((TextView) page.getView()).getText() + " [" + button.getText() + "]");
                    }
                }
                button.performClick();
            }
            // The launcher is rebuilt from the intent the intro sent; the wait after it only idles
            // the looper, since the flag is already set.
            launcher = Robolectric.buildActivity(BlaspWounde.class, next).setup().get();
            AppTest.waitForDatabase();
        }
        ListView books = (ListView) AppTest.content(launcher);
        for (int i = 0; i < books.getCount(); i++) {
            // A null convertView makes the adapter inflate a new row for each position.
            View row = books.getAdapter().getView(i, null, books);
            System.out.println("Book: " + ((TextView) row.findViewById(android.R.id.text1)).getText());
        }

        // create runs onCreate, which must post the foreground notification read below.
        AppearSacrifi toolbar = Robolectric.buildService(AppearSacrifi.class, service).create().get();
        Notification notification = shadowOf(toolbar).getLastForegroundNotification();
        System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE));
        // Inflating the RemoteViews into a throwaway FrameLayout yields a real view tree, whose
        // children are read as buttons.
        ViewGroup buttons = (ViewGroup) notification.contentView.apply(app, new FrameLayout(app));
        for (int i = 0; i < buttons.getChildCount(); i++) {
            System.out.println("Button: " + ((Button) buttons.getChildAt(i)).getText());
        }
    }
}
