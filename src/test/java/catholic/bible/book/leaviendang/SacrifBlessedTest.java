/*
 * Opens the intro with chosen intent extras and stored values, then checks the page list, the Next
 * and Finish button and the font scale. pages reads each page's "page" argument from
 * adapter.getItem, which builds a fresh fragment without showing it.
 */
package catholic.bible.book.leaviendang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import adapter.SlidePagerAdapter;
import catholic.bible.book.AppTest;
import catholic.bible.book.BlaspWounde;
import catholic.bible.book.R;
import catholic.bible.book.sobaihoppet.AppSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SacrifBlessedTest extends AppTest {
    /**
     * setup runs the activity through create, start and resume.
     */
    private SacrifBlessed open(Intent intent) {
        return Robolectric.buildActivity(SacrifBlessed.class, intent).setup().get();
    }

    private List<Integer> pages(Intent intent) {
        ViewPager pager = open(intent).findViewById(R.id.qypvuaTempes);
        SlidePagerAdapter adapter = (SlidePagerAdapter) pager.getAdapter();
        List<Integer> pages = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getItem only builds the fragment, so reading its arguments needs no transaction.
            pages.add(adapter.getItem(i).requireArguments().getInt("page"));
        }
        return pages;
    }

    @Test
    public void pagesFollowThePermissionFlagsAndStoredValues() {
        assertEquals(Arrays.asList(0, 1, 2, 3, 6), pages(new Intent(app, SacrifBlessed.class)));
        // Perm_Location removes page 1, and the Is_Chinese and Is_Xiaomi extras together add pages
        // 4 and 5.
        assertEquals(Arrays.asList(0, 2, 3, 6), pages(new Intent(app, SacrifBlessed.class).putExtra("Perm_Location", true)));
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6),
                pages(new Intent(app, SacrifBlessed.class).putExtra("Is_Chinese", true).putExtra("Is_Xiaomi", true)));
        // Storing find and state as 0 leaves only the first and last pages.
        prefs.edit().putInt("find", 0).putInt("state", 0).commit();
        assertEquals(Arrays.asList(0, 6), pages(new Intent(app, SacrifBlessed.class)));
    }

    @Test
    public void nextMovesOnAndTheLastPageFinishesTheIntro() {
        // Only two pages remain, so one click lands on the last page.
        prefs.edit().putInt("find", 0).putInt("state", 0).commit();
        SacrifBlessed intro = open(new Intent(app, SacrifBlessed.class));
        ViewPager pager = intro.findViewById(R.id.qypvuaTempes);
        Button button = intro.findViewById(R.id.button);
        assertEquals("Next", button.getText().toString());

        button.performClick();
        // Idling lets the page change settle before the resumed fragment is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        CharSequence shown = null;
        for (Fragment page : intro.getSupportFragmentManager().getFragments()) {
            if (page.isResumed()) {
                shown = ((TextView) page.getView()).getText();
            }
        }
        assertEquals("You are ready to read.", shown);
        assertEquals("Finish", button.getText().toString());

        // A click on the last page both stores the intro as shown and starts the launcher.
        button.performClick();
        assertTrue(AppSettings.INSTANCE.isIntroShown(app));
        assertEquals(BlaspWounde.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedFontSizeReachesTheConfigurationOnResume() {
        // A stored fontSize of 5 comes out as a scale of 1.5 once setup has resumed the activity.
        prefs.edit().putInt("fontSize", 5).commit();
        SacrifBlessed intro = open(new Intent(app, SacrifBlessed.class));
        assertEquals(1.5f, intro.getResources().getConfiguration().fontScale, 0.001f);
    }
}
