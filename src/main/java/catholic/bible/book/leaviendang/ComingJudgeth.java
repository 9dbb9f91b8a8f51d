/*
 * Chooses its text source by whether the intent carries "v_text". It then shows a "Book
 * chapter:verse" heading with the verse below it in a boxed text view.
 */
package catholic.bible.book.leaviendang;

import android.os.Bundle;

import app.database.BibleDatabase;
import catholic.bible.book.BaseActivity;
import catholic.bible.book.sobaihoppet.BoxedTextView;

import java.util.ArrayList;

/**
 * Shows one verse: the one in the extras (the daily verse), or else one that getBlessing picks.
 */
public class ComingJudgeth extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BoxedTextView verseView = new BoxedTextView(this, null);
        setContentView(verseView);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("v_text")) {
            verseView.setText(extras.getString("b_name") + " " + extras.getInt("c_number") + ":"
                    + extras.getInt("v_number") + "\n" + extras.getString("v_text"));
        } else {
            BibleDatabase database = BibleDatabase.getInstance(this);
            // Opened for this one read and released right after it.
            database.openDatabase();
            // verse number, book id, chapter, book name, text
            ArrayList<String> blessing = database.getBlessing();
            database.releaseDatabase();
            // An empty list leaves the view blank.
            if (!blessing.isEmpty()) {
                // With the list ("2", "1", "1", "Genesis", text), this shows "Genesis 1:2" with
                // the text on the next line.
                verseView.setText(blessing.get(3) + " " + blessing.get(2) + ":" + blessing.get(0) + "\n" + blessing.get(4));
            }
        }
    }
}
