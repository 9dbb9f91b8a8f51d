/*
 * Queries the favourites content URI once and shows each row's "texto" column as a single-line
 * list item.
 */
package catholic.bible.book.leaviendang;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import catholic.bible.book.BaseActivity;
import catholic.bible.book.sobaihoppet.CommaVwnyh;

/**
 * Lists the bookmarked verses.
 */
public class NehemiSpiritu extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView verseList = new ListView(this);
        setContentView(verseList);

        Cursor verses = getContentResolver().query(CommaVwnyh.getInstance().favsUri, null, null, null, null);
        // Flags 0 means the list keeps the rows as they were queried when the screen opened.
        verseList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, verses,
                new String[]{"texto"}, new int[]{android.R.id.text1}, 0));
    }
}
