/*
 * Launches BlaspWounde after AppTest has waited for the database, once with the intro unseen and
 * once with it marked shown.
 */
package catholic.bible.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.ListView;

import catholic.bible.book.leaviendang.SacrifBlessed;
import catholic.bible.book.sobaihoppet.AppSettings;
import catholic.bible.book.sobaihoppet.AppearSacrifi;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
    @Test
    public void firstStartOpensTheIntroAndStartsTheToolbar() {
        BlaspWounde launcher = Robolectric.buildActivity(BlaspWounde.class).setup().get();

        // The intro flag is false on a fresh install, so the launcher hands over and finishes.
        assertEquals(SacrifBlessed.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // The toolbar service is started whichever branch is taken.
        assertEquals(AppearSacrifi.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void laterStartListsTheBooksOfTheCopiedDatabase() {
        AppSettings.INSTANCE.setIntroShown(app, true);
        BlaspWounde launcher = Robolectric.buildActivity(BlaspWounde.class).setup().get();

        ListView books = (ListView) content(launcher);
        assertEquals(3, books.getCount());
        // The adapter's item at a position is its cursor moved to that row, so position 2 is the
        // third book.
        Cursor last = (Cursor) books.getItemAtPosition(2);
        assertEquals("Matthew", last.getString(last.getColumnIndexOrThrow("nombre")));
    }
}
