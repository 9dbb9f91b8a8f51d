/*
 * Exercises the notification toolbar flow: AppearSacrifi posts a foreground notification whose six
 * buttons send actions to the ShephHandma intent service. Depending on the intro and lock
 * preferences, that service either starts a screen itself or passes the intent to MorniGlass. The
 * tests then check the screens those actions reach, the settings screen and its consent switch,
 * the notification-settings entry point and the line boxes BoxedTextView draws. Started activities
 * and services are read from Robolectric's application shadow, and each read consumes one entry,
 * so the order of reads matters.
 */
package catholic.bible.book.sobaihoppet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.database.BibleDatabase;
import catholic.bible.book.AppTest;
import catholic.bible.book.leaviendang.ComingJudgeth;
import catholic.bible.book.leaviendang.HearetDistres;
import catholic.bible.book.leaviendang.MorniGlass;
import catholic.bible.book.leaviendang.NehemiSpiritu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

public class ToolbarTest extends AppTest {
    /**
     * Returns the class name of the next started activity, or null when nothing was started.
     */
    private String nextScreen() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private Intent handle(String action) {
        Intent intent = new Intent(app, ShephHandma.class).setAction(action);
        // Calls onHandleIntent directly on the test thread, so whatever the handler starts is
        // queued before the next line reads it; returns null when the action started no activity.
        Robolectric.buildIntentService(ShephHandma.class, intent).create().get().onHandleIntent(intent);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void servicePostsTheNotificationWithSixButtonsForTheHandler() {
        ServiceController<AppearSacrifi> controller = Robolectric.buildService(AppearSacrifi.class).create();
        // Creating the service must already have put it in the foreground, set serviceRunning and
        // stopped SavourMiracl.
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertTrue(prefs.getBoolean("serviceRunning", false));
        assertEquals(SavourMiracl.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Inflates the notification's RemoteViews into a throwaway parent so the buttons can be
        // clicked like ordinary views.
        ViewGroup buttons = (ViewGroup) notification.contentView.apply(app, new FrameLayout(app));
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        for (int i = 0; i < actions.length; i++) {
            Button button = (Button) buttons.getChildAt(i);
            assertEquals(actions[i], button.getText().toString());
            // Every click must send exactly one service intent to ShephHandma, whose action equals
            // the button's label.
            button.performClick();
            Intent sent = shadowOf(app).getNextStartedService();
            assertEquals(ShephHandma.class.getName(), sent.getComponent().getClassName());
            assertEquals(actions[i], sent.getAction());
        }

        prefs.edit().putBoolean("restartOnTaskRemoved", true).commit();
        // Handling task removal consumes the restartOnTaskRemoved flag, and destroying the service
        // clears serviceRunning.
        controller.get().onTaskRemoved(null);
        assertFalse(prefs.getBoolean("restartOnTaskRemoved", true));
        controller.destroy();
        assertFalse(prefs.getBoolean("serviceRunning", true));
    }

    @Test
    public void handlerOpensScreensDirectlyWhenLockedOrBeforeTheIntro() {
        // Fields are split on "|": the second becomes v_text, the fourth b_name, the sixth
        // c_number 1 and the last imgBg 4.
        prefs.edit().putString("dailyVerse", "2|The travellers rested.|2|Exodus|2|1|2026-12-01|4").commit();
        // The intro has not been marked shown here, so the handler starts ComingJudgeth itself.
        Intent daily = handle("Daily");
        assertEquals(ComingJudgeth.class.getName(), daily.getComponent().getClassName());
        assertEquals("The travellers rested.", daily.getStringExtra("v_text"));
        assertEquals("Exodus", daily.getStringExtra("b_name"));
        assertEquals(1, daily.getIntExtra("c_number", 0));
        assertEquals(4, daily.getIntExtra("imgBg", 0));
        // An action with no matching screen starts nothing.
        assertNull(handle("Psalms"));

        AppSettings.INSTANCE.setIntroShown(app, true);
        // With the intro shown, the lock still makes the handler open the bookmarks screen
        // directly.
        prefs.edit().putBoolean("locked", true).commit();
        assertEquals(NehemiSpiritu.class.getName(), handle("Favorites").getComponent().getClassName());
    }

    @Test
    public void handlerHandsTheActionToMorniGlassWhichOpensItsScreen() {
        AppSettings.INSTANCE.setIntroShown(app, true);
        // Unlocked and past the intro, the handler forwards to MorniGlass with the same intent,
        // and MorniGlass then starts the notes screen for the Notes action.
        Intent intent = handle("Notes");
        assertEquals(MorniGlass.class.getName(), intent.getComponent().getClassName());

        Robolectric.buildActivity(MorniGlass.class, intent).setup();
        assertEquals(HearetDistres.class.getName(), nextScreen());
    }

    @Test
    public void verseScreenShowsTheGivenVerseOrOneFromTheDatabase() {
        Intent daily = new Intent(app, ComingJudgeth.class).putExtra("b_name", "Exodus").putExtra("c_number", 1)
                .putExtra("v_number", 2).putExtra("v_text", "The travellers rested.");
        // Given extras are shown as "book chapter:verse" with the text on the next line.
        TextView given = (TextView) content(Robolectric.buildActivity(ComingJudgeth.class, daily).setup().get());
        assertEquals("Exodus 1:2\nThe travellers rested.", given.getText().toString());

        // Without extras the screen fetches a verse itself; with the test data that is Genesis
        // 1:2.
        TextView picked = (TextView) content(Robolectric.buildActivity(ComingJudgeth.class).setup().get());
        assertEquals("Genesis 1:2\nA second sample line speaks of light over the quiet water.", picked.getText().toString());
    }

    @Test
    public void notesAndBookmarksScreensListWhatTheDatabaseHolds() {
        BibleDatabase database = BibleDatabase.getInstance(app);
        database.openDatabase();
        database.saveNote(20, 1, 1, "a long walk");
        database.toggleBookmark("9");

        ListView notes = (ListView) content(Robolectric.buildActivity(HearetDistres.class).setup().get());
        assertEquals("a long walk", ((TextView) notes.getAdapter().getView(0, null, notes).findViewById(android.R.id.text1)).getText());
        ListView bookmarks = (ListView) content(Robolectric.buildActivity(NehemiSpiritu.class).setup().get());
        // The bookmark row shows the text of verse 9, not its id.
        assertEquals("The last sample verse speaks of peace.",
                ((TextView) bookmarks.getAdapter().getView(0, null, bookmarks).findViewById(android.R.id.text1)).getText());
    }

    @Test
    public void settingsHoldForgedAsiongaAndTheConsentSwitch() {
        HiddeShewing settings = Robolectric.buildActivity(HiddeShewing.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        assertTrue(fragment.findPreference("about") instanceof ForgedAsionga);

        SwitchPreferenceCompat consent = fragment.findPreference("analytics");
        // One click turns the consent switch on, which AppSettings then reports as allowed.
        consent.performClick();
        assertTrue(AppSettings.INSTANCE.isAnalyticsAllowed(app));
    }

    @Test
    public void notificationSettingsLinkAppliesTheNightModeAndOpensSettings() {
        prefs.edit().putInt("modType", AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY).commit();
        Intent link = new Intent(Intent.ACTION_MAIN).addCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES).setPackage(app.getPackageName());
        // The manifest must route the notification-preferences category to BitterSight.
        assertEquals(BitterSight.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Robolectric.buildActivity(BitterSight.class, link).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY, AppCompatDelegate.getDefaultNightMode());
        assertEquals(HiddeShewing.class.getName(), nextScreen());
        // Default night mode is static, so it is reset to keep it from leaking into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void verseViewPaintsABoxBehindEachLine() {
        BoxedTextView view = new BoxedTextView(app, null);
        view.setText("first line\nsecond line\nthird line");
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // Layout is needed so getLayout returns the line positions the boxes are compared with.
        view.layout(0, 0, 400, view.getMeasuredHeight());
        List<Rect> boxes = new ArrayList<>();
        // Records only the drawRect(Rect, Paint) overload, copying each Rect in case the view
        // reuses one object between lines.
        view.draw(new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                boxes.add(new Rect(rect));
            }
        });
        assertEquals(3, boxes.size());
        // The second box must start at the top of the second line.
        assertEquals(view.getLayout().getLineTop(1), boxes.get(1).top);
    }
}
