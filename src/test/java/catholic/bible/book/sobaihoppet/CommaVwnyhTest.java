/*
 * Queries each content URI of CommaVwnyh through the app's ContentResolver against the test
 * database and checks row counts and first values. The bookmark, highlight and note paths are
 * filled through BibleDatabase first, and an unknown path must give a null cursor.
 */
package catholic.bible.book.sobaihoppet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.net.Uri;

import app.database.BibleDatabase;
import catholic.bible.book.AppTest;

import org.junit.Test;

public class CommaVwnyhTest extends AppTest {
    private final CommaVwnyh uris = CommaVwnyh.getInstance();

    private Cursor query(Uri uri, String selection, String sortOrder) {
        return app.getContentResolver().query(uri, null, selection, null, sortOrder);
    }

    /**
     * Reads the named column of the first row; on an empty cursor moveToFirst fails and the read
     * throws, so a missing row fails the test.
     */
    private String first(Cursor cursor, String column) {
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Test
    public void eachPathReadsItsPartOfTheDatabase() {
        assertEquals(3, query(uris.booksUri, null, null).getCount());
        assertEquals(2, query(uris.booksOldUri, null, null).getCount());
        assertEquals("Matthew", first(query(uris.booksNewUri, null, null), "nombre"));
        // The "1" passed as sort order picks the book whose chapters are counted.
        assertEquals(2, query(uris.chapsUri, null, "1").getCount());
        // the chapter comes as the selection, the book id as the sort order
        Cursor verses = query(uris.versUri, "1", "2");
        assertEquals(2, verses.getCount());
        assertEquals("A sample line about a long walk through dry land.", first(verses, "texto"));

        BibleDatabase database = BibleDatabase.getInstance(app);
        database.toggleBookmark("8");
        database.toggleMark("9", 2);
        database.saveNote(470, 1, 1, "shepherd");
        // Each write is read back as the first row of its path: the bookmark id, the highlighted
        // id and the note text.
        assertEquals("8", first(query(uris.favsUri, null, null), "_id"));
        assertEquals("9", first(query(uris.highUri, null, null), "_id"));
        assertEquals("shepherd", first(query(uris.notsUri, null, null), "notas"));

        assertNull(query(Uri.parse("content://catholic.bible.book/psalms"), null, null));
    }
}
