/*
 * Sets a bare ListView as the whole content, starts the toolbar service, then checks
 * QuarrelTruth.databaseReady every 100 ms on the main thread. Once the flag is set, it either
 * hands over to the intro and finishes, or fills the list from the books content URI with the
 * "nombre" column of each row. onDestroy drops any check still queued.
 */
package catholic.bible.book;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.core.content.ContextCompat;

import catholic.bible.book.leaviendang.SacrifBlessed;
import catholic.bible.book.sobaihoppet.AppSettings;
import catholic.bible.book.sobaihoppet.AppearSacrifi;
import catholic.bible.book.sobaihoppet.CommaVwnyh;

/**
 * Launcher. Starts the toolbar notification, waits until the database is ready, then opens the
 * intro when it was never shown, else lists the books.
 */
public class BlaspWounde extends BaseActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ListView bookList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookList = new ListView(this);
        setContentView(bookList);

        // Started on every launch; as a foreground service it must post its notification soon
        // after starting.
        ContextCompat.startForegroundService(this, new Intent(this, AppearSacrifi.class));
        openWhenReady();
    }

    private void openWhenReady() {
        if (!QuarrelTruth.databaseReady) {
            // The first start copies the database in the background; nothing may open it before.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openWhenReady();
                }
            }, 100);
        } else if (!AppSettings.INSTANCE.isIntroShown(this)) {
            startActivity(new Intent(this, SacrifBlessed.class));
            // Finishing takes the empty list off the back stack; the intro opens a fresh launcher
            // when it ends.
            finish();
        } else {
            Cursor books = getContentResolver().query(CommaVwnyh.getInstance().booksUri, null, null, null, null);
            bookList.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, books,
                    new String[]{"nombre"}, new int[]{android.R.id.text1}, 0));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a queued check from running openWhenReady on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
