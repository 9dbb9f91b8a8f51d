/*
 * Queries the notes content URI once and binds each row's note to the first line and its verse to
 * the second.
 */
package catholic.bible.book.leaviendang;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import catholic.bible.book.BaseActivity;
import catholic.bible.book.sobaihoppet.CommaVwnyh;

/**
 * Lists the notes, each with its verse.
 */
public class HearetDistres extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView noteList = new ListView(this);
        setContentView(noteList);

        Cursor notes = getContentResolver().query(CommaVwnyh.getInstance().notsUri, null, null, null, null);
        // Flags 0 registers no content observer, so the list does not refresh when notes change
        // while it is open.
        noteList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, notes,
                new String[]{"notas", "texto"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }
}
