/*
 * Checks BibleDatabase against the small database copied at start, which holds three books:
 * Genesis, Exodus and Matthew. Most tests open the shared instance and call it directly. count
 * reads the file through a separate SQLite connection to see exactly what was written.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import catholic.bible.book.AppTest;
import catholic.bible.book.QuarrelTruth;
import catholic.bible.book.sobaihoppet.AppSettings;

import org.junit.Test;

import java.util.Arrays;

public class BibleDatabaseTest extends AppTest {
    /**
     * Genesis 1:2, expected from getBlessing, the notes list and getVerseById.
     */
    private static final String VERSE_1_2 = "A second sample line speaks of light over the quiet water.";

    private long count(String sql) {
        // Uses a connection of its own, closed right after, so the check does not depend on the
        // instance under test.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("bible.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        long count = DatabaseUtils.longForQuery(file, sql, null);
        file.close();
        return count;
    }

    private BibleDatabase openDatabase() {
        BibleDatabase database = BibleDatabase.getInstance(app);
        database.openDatabase();
        return database;
    }

    @Test
    public void firstStartCopiesTheDatabaseFromAssets() {
        assertTrue(QuarrelTruth.databaseReady);
        assertTrue(app.getDatabasePath("bible.db").isFile());
        assertTrue(prefs.getBoolean("isUpgraded", false));
        assertEquals(3, prefs.getInt("bookTotal", 0));
    }

    @Test
    public void oldCopyGetsBlessSqlOnceThenStartsTakeTheFastPath() throws InterruptedException {
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("bible.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Dropping bless and clearing isUpgraded makes the file look like a copy from before the
        // bless table existed.
        file.execSQL("DROP TABLE bless");
        file.close();
        prefs.edit().putBoolean("isUpgraded", false).commit();

        QuarrelTruth.databaseReady = false;
        // A new instance reruns the load; the upgrade runs in the background, hence the wait.
        new BibleDatabase(app).loadDatabase();
        waitForDatabase();
        assertEquals(3, count("SELECT count(*) FROM bless"));

        QuarrelTruth.databaseReady = false;
        // With isUpgraded now stored, the load sets databaseReady before returning, and bless
        // still holds 3 rows, not 6.
        new BibleDatabase(app).loadDatabase();
        assertTrue(QuarrelTruth.databaseReady);
        assertEquals(3, count("SELECT count(*) FROM bless"));
    }

    @Test
    public void notesAreSavedOncePerVerseListedWithTheirVerseAndDeleted() {
        BibleDatabase database = openDatabase();
        database.saveNote(10, 1, 2, "first");
        // A second save on the same verse replaces the first rather than adding a row.
        database.saveNote(10, 1, 2, "second");

        int id = database.getNoteId(10, 1, 2);
        // The note comes back as text, date and id joined by '|'.
        String[] note = database.getNoteText(10, 1, 2).split("\\|");
        assertEquals("second", note[0]);
        assertEquals(String.valueOf(id), note[2]);

        Cursor notes = database.getNotes();
        assertEquals(1, notes.getCount());
        notes.moveToFirst();
        assertEquals("second", notes.getString(notes.getColumnIndexOrThrow("notas")));
        assertEquals(VERSE_1_2, notes.getString(notes.getColumnIndexOrThrow("texto")));
        assertEquals("(" + AppSettings.INSTANCE.formatDate(note[1]) + ")", notes.getString(notes.getColumnIndexOrThrow("date")));

        database.deleteNote(id);
        // After deletion, the id reads 0 and the text reads null.
        assertEquals(0, database.getNoteId(10, 1, 2));
        assertNull(database.getNoteText(10, 1, 2));
    }

    @Test
    public void bookmarksAndHighlightsToggleOnAndOff() {
        BibleDatabase database = openDatabase();
        // Toggling returns the new state: true when added, false when removed.
        assertTrue(database.toggleBookmark("2"));
        assertTrue(database.isBookmarked("2"));
        // getInt works without moveToFirst, so the cursor comes back already on its first row.
        assertEquals(2, database.getBookmarkedVerses().getInt(0));
        assertFalse(database.toggleBookmark("2"));
        assertEquals(0, database.getBookmarkedVerses().getCount());

        assertTrue(database.toggleMark("3", 3));
        assertTrue(database.isMarked("3"));
        Cursor marked = database.getMarkedVerses();
        assertEquals(3, marked.getInt(marked.getColumnIndexOrThrow("mark")));
        assertFalse(database.toggleMark("3", 3));
        assertFalse(database.isMarked("3"));
        assertEquals(0, database.getMarkedVerses().getCount());
    }

    @Test
    public void searchWrapsLiteralCaseInsensitiveHitsInTheColourMarkup() {
        BibleDatabase database = openDatabase();
        // Upper-case LIGHT still finds the lower-case word, and the markup keeps the verse's own
        // case.
        Cursor hits = database.searchVerses(1, 1, "LIGHT");
        assertEquals(1, hits.getCount());
        hits.moveToFirst();
        assertEquals("A second sample line speaks of <span style='background-color: #ffeb3b'><font color='#3e2723'>light</font></span> over the quiet water.",
                hits.getString(hits.getColumnIndexOrThrow("texto")));

        // A parenthesis is matched as a literal character, not as part of a pattern.
        assertEquals(1, database.searchVerses(1, 1, "(with").getCount());
        // With no hit, the method returns an already closed cursor, not an open empty one.
        assertTrue(database.searchVerses(1, 1, "nowhere").isClosed());
    }

    @Test
    public void blessingTakesALeastSentVerseAndRaisesItsCount() {
        // The picked verse comes back as verse, book id, chapter, book name and text.
        assertEquals(Arrays.asList("2", "1", "1", "Genesis", VERSE_1_2), openDatabase().getBlessing());
        // Afterwards all three rows are at sent 1, so the picked verse was the one below the
        // others.
        assertEquals(3, count("SELECT count(*) FROM bless WHERE sent = 1"));
    }

    @Test
    public void lookUpsMapIdsNumbersAndNames() {
        BibleDatabase database = openDatabase();
        // Book ids and book numbers differ: id 47 is number 470, and each maps back to the other.
        assertEquals("Matthew", database.getBookName(47));
        assertEquals("Exodus", database.getBookNameByNumber(20));
        assertEquals(470, database.getBookNumber(47));
        assertEquals(47, database.getBookId(470));
        assertEquals(2, database.getChapterCount(1));
        assertEquals(3, database.getBookTotal());
        // Some look-ups take a book number such as 10 or 20; others take a book id such as 1.
        assertEquals(7, database.getVerse(20, 1, 2).getInt(0));
        assertEquals(VERSE_1_2, database.getVerseById(2).getString(4));
        assertEquals(2, database.getChapterVerses(1, 2).getCount());
        assertEquals(2, database.getChapters(1).getCount());
        assertEquals("A sample commentary on the opening verse.", database.getCommentary(10, 1, 1));
        assertNull(database.getCommentary(10, 1, 2));
        assertEquals("The beginning", database.getSubheading(10, 1, 1));
    }
}
