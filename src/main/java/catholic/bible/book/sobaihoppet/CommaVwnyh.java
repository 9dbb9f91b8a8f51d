/*
 * Serves Bible data from BibleDatabase as a read-only content provider under the
 * catholic.bible.book authority. The constructor builds public URIs for books, chapters, verses,
 * favorites, notes, highlights and the two book ranges, and registers a matching code for each
 * with the UriMatcher. query maps each code to one database call. delete, update, insert and
 * getType do nothing and return 0 or null.
 */
package catholic.bible.book.sobaihoppet;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import catholic.bible.book.QuarrelTruth;
import catholic.bible.book.R;
import app.database.BibleDatabase;

public class CommaVwnyh extends ContentProvider {
    /**
     * Set only by getInstance. An instance made there has no database until onCreate is called on
     * it, because the system calls onCreate only on providers it creates itself, and query returns
     * null while database is null.
     */
    private static CommaVwnyh instance;
    /**
     * Static and rewritten on every query, so other code sees the value from the latest query.
     */
    public static int chapterCount;
    BibleDatabase database;
    public final Uri booksUri;
    public final Uri chapsUri;
    public final Uri versUri;
    public final Uri favsUri;
    public final Uri notsUri;
    public final Uri highUri;
    public final Uri booksOldUri;
    public final Uri booksNewUri;
    private final UriMatcher uriMatcher;

    public CommaVwnyh() {
        this.booksUri = Uri.parse("content://catholic.bible.book/books");
        this.chapsUri = Uri.parse("content://catholic.bible.book/chaps");
        this.versUri = Uri.parse("content://catholic.bible.book/vers");
        this.favsUri = Uri.parse("content://catholic.bible.book/favs");
        this.notsUri = Uri.parse("content://catholic.bible.book/nots");
        this.highUri = Uri.parse("content://catholic.bible.book/high");
        this.booksOldUri = Uri.parse("content://catholic.bible.book/books_old");
        this.booksNewUri = Uri.parse("content://catholic.bible.book/books_new");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        this.uriMatcher.addURI("catholic.bible.book", "books", 1);
        this.uriMatcher.addURI("catholic.bible.book", "chaps", 2);
        this.uriMatcher.addURI("catholic.bible.book", "vers", 3);
        this.uriMatcher.addURI("catholic.bible.book", "favs", 4);
        this.uriMatcher.addURI("catholic.bible.book", "nots", 5);
        // high takes code 8 while books_old and books_new take 6 and 7; query tests the codes
        // themselves, so the order of registration does not matter.
        this.uriMatcher.addURI("catholic.bible.book", "high", 8);
        this.uriMatcher.addURI("catholic.bible.book", "books_old", 6);
        this.uriMatcher.addURI("catholic.bible.book", "books_new", 7);
    }

    public static synchronized CommaVwnyh getInstance() {
        if (instance == null) {
            instance = new CommaVwnyh();
        }
        return instance;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        return null;
    }

    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    public boolean onCreate() {
        this.database = BibleDatabase.getInstance(getContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = uriMatcher.match(uri);

        // Read from resources on each query. It splits books_old, which calls getBooksBetween(0, N),
        // from books_new, which calls getBooksBetween(N + 1, 100).
        chapterCount = Integer.parseInt(QuarrelTruth.getInstance().getString(R.string.fantiocThrough));
        // An existing but closed database is reopened before use.
        if (this.database != null && !this.database.isDatabaseOpen()) {
            this.database.openDatabase();
        }
        if (this.database == null) {
            return null;
        }
        if (match == 1) {
            return this.database.getBooksBetween(0, 100);
        }
        if (match == 2) {
            // chaps and vers pass numbers through sortOrder and selection instead of
            // selectionArgs. Both are parsed with Integer.parseInt, so a null or non-numeric value
            // throws NumberFormatException.
            return this.database.getChapters(Integer.parseInt(sortOrder));
        }
        if (match == 3) {
            return this.database.getChapterVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));
        }
        if (match == 4) {
            return this.database.getBookmarkedVerses();
        }
        if (match == 8) {
            return this.database.getMarkedVerses();
        }
        if (match == 5) {
            return this.database.getNotes();
        }
        if (match == 6) {
            return this.database.getBooksBetween(0, chapterCount);
        }
        // A URI that matches nothing gets NO_MATCH, which is -1, and returns null.
        if (match != 7) {
            return null;
        }
        return this.database.getBooksBetween(chapterCount + 1, 100);
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
