/*
 * Provides access to a prebuilt SQLite file of books, verses, notes and extra tables. loadDatabase
 * either marks the file ready at once or runs a background task that copies it out of the app
 * assets or applies bless.sql, and both paths record flags in shared preferences. All methods
 * share one SQLiteDatabase handle in database, which openDatabase and releaseDatabase open and
 * close under a reference count, and most query methods assume it is already open. Book numbers,
 * ids, names and chapter counts are cached in shared preferences under a key per argument. Verse,
 * book-name, commentary and subheading text is passed through appSettings.decodeText with
 * QuarrelTruth.textKey before it is returned.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import catholic.bible.book.QuarrelTruth;
import catholic.bible.book.R;
import catholic.bible.book.sobaihoppet.AppSettings;
import catholic.bible.book.sobaihoppet.Analytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class BibleDatabase extends SQLiteOpenHelper {

    private static final String DB_NAME = "bible.db";
    private static final int DB_VERSION = 1;
    /**
     * The constructor replaces this default with the parent of context.getDatabasePath, with a
     * trailing slash so that DB_PATH + DB_NAME joins directly.
     */
    private String DB_PATH = "data/data/catholic.bible.book/databases/";

    private static final String TABLE_BOOKS = "libros";
    private static final String TABLE_NOTES = "notas";
    private static final String TABLE_VERSE = "versiculos";
    private static final String COMMENTARIES_TABLE = "comentarios";
    private static final String SUBHEADINGS_TABLE = "cabezales";

    private static final String KEY_ID = "_id";
    private static final String VERSE_ID = "_id";
    private static final String NOMBRE = "nombre";

    private static final String COL_VERSE = "numero";
    private static final String COL_CHAPTER = "capitulo";
    private static final String COL_BOOK_ID = "libro";
    private static final String COL_TEXT = "texto";
    private static final String COL_BOOK_MARK = "bis";
    private static final String COL_MARKED = "mark";
    private static final String COL_NOTE = "notas";
    private static final String COL_DATE = "date";

    /**
     * These hold the same strings as the COL_ constants above, so the verse queries can mix the
     * two sets freely.
     */
    private static final String VERSE_COLS = "numero";
    private static final String CHAPTER_COLS = "capitulo";
    private static final String BOOK_COLS = "libro";
    private static final String TEXT_COLS = "texto";
    private static final String MARKED_BOOK = "bis";
    private static final String MARKED = "mark";
    private static final String DISTINCT_CHAPTERS = "capitulo";
    private static final String VERSE_DATE = "date";

    /**
     * Column names of the notas table, which differ from the verse table's names even where they
     * mean the same thing.
     */
    private static final String NOTE_BOOK_ID = "book_number";
    private static final String NOTE_CHAPTER = "chapter";
    private static final String NOTE_VERSE = "verse";
    private static final String NOTE_TEXT = "text";
    private static final String NOTE_DATE = "date";

    private static final String QUERY_BOOK_COUNT = "SELECT count(DISTINCT _id) FROM libros";

    /**
     * Holds the helper handed out by getInstance. The constructor is public as well, so callers
     * can still build separate instances.
     */
    private static BibleDatabase instance;
    /**
     * Stays null until an openDatabase call succeeds. releaseDatabase and close only close it and
     * never null it, so callers test isOpen as well as null.
     */
    private SQLiteDatabase database;
    private final AppSettings appSettings = AppSettings.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;

    private Context context;
    private SharedPreferences prefs;

    /**
     * Mirrors the "isUpgraded" preference. upgradeDatabase and getBlessing read it again because
     * UpgradeTask may set the preference after this object was built.
     */
    private boolean upgraded;
    /**
     * Counts openDatabase calls not yet matched by releaseDatabase. The handle is opened when the
     * count goes from 0 to 1 and closed when it comes back to 0.
     */
    private AtomicInteger openCount = new AtomicInteger();

    /**
     * Decodes the whole stream as UTF-8 into one String, in chunks of up to 2048 chars. The stream
     * is closed even when a read throws.
     */
    private static String readStream(InputStream stream) throws IOException {
        Writer writer = new StringWriter();

        char[] buffer = new char[2048];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(stream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } finally {
            stream.close();
        }
        return writer.toString();
    }

    /**
     * Synchronized so that two threads cannot both see null and each build a helper.
     */
    public static synchronized BibleDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new BibleDatabase(context);
        }
        return instance;
    }

    /**
     * Reads the upgrade flag and the text key from preferences. QuarrelTruth.textKey is static, so
     * building another instance overwrites it for every caller.
     */
    public BibleDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
        prefs = appSettings.getPreferences(context);
        upgraded = prefs.getBoolean("isUpgraded", false);
        QuarrelTruth.textKey = prefs.getString("uleprosyBrass", "DEFAULT");
        final File databasePath = context.getDatabasePath(DB_NAME);
        if (databasePath != null) {
            // Creates the databases directory so that copyDatabaseFromAssets can create the file
            // there on first run.
            databasePath.getParentFile().mkdirs();
            DB_PATH = databasePath.getParent() + "/";
        }
    }

    /**
     * Returns true only if the file exists, is not a directory and opens read-write. An open
     * failure is logged and reported as false. As a side effect, the probe sets the locale and
     * writes DB_VERSION as the file's user version.
     */
    private boolean databaseExists() {
        SQLiteDatabase checkDb = null;
        try {
            final File dbFile = new File(DB_PATH + DB_NAME);
            if (dbFile.exists() && !dbFile.isDirectory()) {
                checkDb = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
                checkDb.setLocale(Locale.getDefault());
                checkDb.setLockingEnabled(true);
                checkDb.setVersion(DB_VERSION);
            } else {
                return false;
            }
        } catch (SQLiteException ex) {
            analytics.logEvent(context, "DB Helper", "Db exists?", "Error: " + ex);
        }
        // The return value depends only on whether the probe handle was obtained, so closing it
        // first does not change the result.
        if (checkDb != null) {
            checkDb.close();
        }
        return (checkDb != null);
    }

    /**
     * Takes the fast path only when the file exists and the upgrade flag is already true, and then
     * sets the ready state right away. Otherwise UpgradeTask sets the same state later, in
     * onPostExecute on the main thread.
     */
    public void loadDatabase() {
        if (databaseExists() && upgraded) {
            // This is the same preference that onPostExecute writes, so both paths leave the same
            // stored state.
            prefs.edit().putBoolean("lcoveriWrough", true).apply();
            QuarrelTruth.databaseReady = true;
        } else {
            new UpgradeTask(this).execute();
        }
    }

    /**
     * Copies the asset byte for byte in 1 KB chunks over any existing file at DB_PATH + DB_NAME.
     * An IOException is logged and then rethrown as an Error, which no IOException handler
     * catches, so the background task ends there.
     */
    private void copyDatabaseFromAssets() {
        try {
            final InputStream assetDatabase = context.getAssets().open(DB_NAME);
            final OutputStream internalDatabaseFile = new FileOutputStream(DB_PATH + DB_NAME);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = assetDatabase.read(buffer)) > 0) {
                internalDatabaseFile.write(buffer, 0, length);
            }
            internalDatabaseFile.flush();
            internalDatabaseFile.close();
            assetDatabase.close();
        } catch (IOException e) {
            analytics.logEvent(context, "DB Helper", "Copy db file", "Error: " + e);
            throw new Error("Problem copying database from resource file: " + e.getMessage());
        }
    }

    /**
     * Runs once, controlled by the preference. It takes a counted reference through openDatabase
     * and executes each line of bless.sql inside one transaction.
     */
    private void upgradeDatabase() {
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (!upgraded) {
            try {
                openDatabase();
                // This starts an IMMEDIATE transaction. Because openDatabase switches the file to
                // WAL, other connections can still read while it runs.
                database.beginTransactionNonExclusive();
                // check if bless table exists and create it if not.
                database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
                String insertBlessings = readStream(context.getResources().getAssets().open("bless.sql"));
                Scanner scanner = new Scanner(insertBlessings);
                while (scanner.hasNextLine()) {
                    // execSQL runs a single statement, so each line of bless.sql must hold one
                    // complete statement.
                    final String s = scanner.nextLine();
                    database.execSQL(s);
                }
                scanner.close();
            } catch (IOException e) {
                analytics.logEvent(context, "DB Helper", "Add update", "Error: " + e);
                e.printStackTrace();
            } finally {
                database.setTransactionSuccessful();
                database.endTransaction();
                releaseDatabase();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            }
        }
    }

    /**
     * Only the caller that moves the count from 0 to 1 opens the file; later callers just add to
     * the count. If the open fails, the failure is logged, the count stays raised and database
     * keeps its previous value.
     */
    public void openDatabase() {
        if (openCount.incrementAndGet() == 1) {
            try {
                database = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
                // The WAL journal mode is stored in the file, and it is set again on each real
                // open.
                database.execSQL("PRAGMA journal_mode=WAL;");
            } catch (SQLiteException sqle) {
                analytics.logEvent(context, "DB Helper", "Open db", "Error: " + sqle);
            }

        }
    }

    /**
     * Each call must match an earlier openDatabase. The handle is closed only when the count
     * returns to 0.
     */
    public void releaseDatabase() {
        if (openCount.decrementAndGet() == 0) {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * The schema comes from the bundled asset file and from explicit CREATE TABLE IF NOT EXISTS
     * statements, so the helper callbacks do nothing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // do nothing
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

    /**
     * Closes the shared handle no matter what openCount holds, and does not reset the count.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Counts distinct book ids. It does not open the database itself and returns 0 when the handle
     * is null, so onPostExecute wraps it in openDatabase/releaseDatabase.
     */
    public int getBookTotal() {
        int count = 0;
        if (database != null) {
            Cursor bookCount = database.rawQuery(QUERY_BOOK_COUNT, null);
            if (bookCount != null && bookCount.moveToFirst()) {
                count = bookCount.getInt(0);
            }
            if (bookCount != null) {
                bookCount.close();
            }
        }
        return count;
    }

    /**
     * Maps a books-table _id to its book_number. Because 0 means "not cached", an id with no row,
     * or a book whose number is 0, is queried again on every call.
     */
    public int getBookNumber(int id) {
        int result = prefs.getInt("dsimeonSolomon_" + id, 0);
        if (result == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String bookNumberQuery = "SELECT book_number FROM " + TABLE_BOOKS + " WHERE _id = " + id;
                Cursor c = database.rawQuery(bookNumberQuery, null);
                if (c != null && c.moveToFirst()) {
                    result = c.getInt(0);
                    prefs.edit().putInt("dsimeonSolomon_" + id, result).apply();
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * The inverse of getBookNumber. getVerse uses it to turn a book_number into the verse table's
     * libro value.
     */
    public int getBookId(int book_number) {
        int result = prefs.getInt("hbringetSaved_" + book_number, 0);
        if (result == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String bookIdQuery = "SELECT _id FROM " + TABLE_BOOKS + " WHERE book_number = " + book_number;
                Cursor c = database.rawQuery(bookIdQuery, null);
                if (c != null && c.moveToFirst()) {
                    result = c.getInt(0);
                    prefs.edit().putInt("hbringetSaved_" + book_number, result).apply();
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        return result;
    }

    /**
     * Returns 0 when no note exists for the verse, and saveNote treats 0 as the signal to insert
     * instead of update.
     */
    public int getNoteId(int book_number, int chapter, int verse) {
        int id = 0;
        String noteIdQuery = "SELECT _id FROM notas WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse;
        Cursor c = database.rawQuery(noteIdQuery, null);
        if (c != null && c.moveToFirst()) {
            id = c.getInt(0);
        }
        if (c != null) {
            c.close();
        }
        return id;
    }

    /**
     * For each note, in _id order, this finds the verse through getVerse (which maps book_number
     * to book id) and combines the verse columns with the note text and a date in parentheses. The
     * verse text is copied as stored and is not decoded here.
     */
    public Cursor getNotes() {
        MatrixCursor globalNotes = new MatrixCursor(new String[]{KEY_ID, COL_VERSE, COL_CHAPTER, COL_BOOK_ID, COL_TEXT, COL_BOOK_MARK, COL_MARKED, COL_NOTE, COL_DATE});
        Cursor vc = null;
        final String[] COLS = new String[]{VERSE_ID, NOTE_BOOK_ID, NOTE_CHAPTER, NOTE_VERSE, NOTE_TEXT, NOTE_DATE};
        Cursor c = database.query(TABLE_NOTES, COLS, null, null, null, null, KEY_ID);
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                int nbook = c.getInt(c.getColumnIndexOrThrow(NOTE_BOOK_ID));
                int nchap = c.getInt(c.getColumnIndexOrThrow(NOTE_CHAPTER));
                int vid = c.getInt(c.getColumnIndexOrThrow(NOTE_VERSE));
                vc = getVerse(nbook, nchap, vid);
                // getVerse has already moved to the first row. Each note must therefore point at
                // an existing verse, or these reads fail on an empty cursor.
                int id = vc.getInt(vc.getColumnIndexOrThrow(KEY_ID));
                int verse = vc.getInt(vc.getColumnIndexOrThrow(COL_VERSE));
                int chapter = vc.getInt(vc.getColumnIndexOrThrow(COL_CHAPTER));
                int book = vc.getInt(vc.getColumnIndexOrThrow(COL_BOOK_ID));
                String text = vc.getString(vc.getColumnIndexOrThrow(COL_TEXT));
                int bisMark = vc.getInt(vc.getColumnIndexOrThrow(COL_BOOK_MARK));
                int marked = vc.getInt(vc.getColumnIndexOrThrow(COL_MARKED));
                vc.close();
                // VERSE_DATE and NOTE_DATE are both "date", so this reads the note's own
                // timestamp. For example, a formatted value F becomes "(F)".
                String date = appSettings.formatDate(c.getString(c.getColumnIndexOrThrow(VERSE_DATE)));
                date = "(" + date + ")";
                String note = c.getString(c.getColumnIndexOrThrow(NOTE_TEXT));
                globalNotes.addRow(new Object[]{id, verse, chapter, book, text, bisMark, marked, note, date});
                c.moveToNext();
            }
            c.close();
        }
        if (vc != null) {
            vc.close();
        }
        return globalNotes;
    }

    /**
     * Returns "text|date|id". For example, a note "Amen" stored with _id 7 gives "Amen|<date>|7".
     * It returns null when there is no note. A caller that splits on | gets extra parts if the
     * note text itself contains |.
     */
    public String getNoteText(int book_number, int chapter, int verse) {
        final String noteTextQuery = "SELECT _id,text,date FROM notas WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse;
        Cursor c = database.rawQuery(noteTextQuery, null);
        String note = null;
        if (c != null && c.moveToFirst()) {
            note = c.getString(1) + "|" + c.getString(2) + "|" + c.getString(0);
        }
        if (c != null) {
            c.close();
        }
        return note;
    }

    /**
     * Does not include the mark column and returns the text undecoded, unlike getChapterVerses.
     */
    public Cursor getVerseById(int idVerse) {
        final String[] COLS = new String[]{VERSE_ID, VERSE_COLS, CHAPTER_COLS, BOOK_COLS, TEXT_COLS, MARKED_BOOK};
        Cursor c = database.query(TABLE_VERSE, COLS, KEY_ID + " = " + idVerse, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * idBook is the verse table's libro value, not a book_number. Each row is copied into a
     * MatrixCursor with its text decoded, so the result no longer depends on the database handle.
     */
    public Cursor getChapterVerses(int idBook, int idChapter) {
        prefs = appSettings.getPreferences(context);
        MatrixCursor verses = new MatrixCursor(new String[]{VERSE_ID, VERSE_COLS, CHAPTER_COLS, BOOK_COLS, TEXT_COLS, MARKED_BOOK, MARKED});
        final String[] COLS = new String[]{VERSE_ID, VERSE_COLS, CHAPTER_COLS, BOOK_COLS, TEXT_COLS, MARKED_BOOK, MARKED};

        Cursor cursor = database.query(TABLE_VERSE, COLS, BOOK_COLS + " = " + idBook + " AND " + CHAPTER_COLS + " = " + idChapter, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final String text = appSettings.decodeText(cursor.getString(cursor.getColumnIndexOrThrow(TEXT_COLS)), QuarrelTruth.textKey);
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
                int verse = cursor.getInt(cursor.getColumnIndexOrThrow(VERSE_COLS));
                int chapter = cursor.getInt(cursor.getColumnIndexOrThrow(CHAPTER_COLS));
                int book = cursor.getInt(cursor.getColumnIndexOrThrow(BOOK_COLS));
                int bisMark = cursor.getInt(cursor.getColumnIndexOrThrow(MARKED_BOOK));
                int marked = cursor.getInt(cursor.getColumnIndexOrThrow(MARKED));

                verses.addRow(new Object[]{id, verse, chapter, book, text, bisMark, marked});
                cursor.moveToNext();
            }
            cursor.close();
        }
        return verses;
    }

    /**
     * Inserts or updates the note for one verse, stamping the current time as yyyy-MM-dd HH:mm:ss.
     * The first argument is stored as book_number, and getNotes later maps that value through
     * getBookId, so callers must pass a book_number. Saving the same verse twice updates the
     * existing row's text and date.
     */
    public void saveNote(int book_id, int chapter, int verse, String note) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date currenTime = new Date();
        int noteId = getNoteId(book_id, chapter, verse);

        ContentValues values = new ContentValues();
        values.put(NOTE_BOOK_ID, book_id);
        values.put(NOTE_CHAPTER, chapter);
        values.put(NOTE_VERSE, verse);
        values.put(NOTE_TEXT, note);
        values.put(NOTE_DATE, sdf.format(currenTime));
        if (noteId == 0) {
            try {
                database.beginTransaction();
                database.insert(TABLE_NOTES, null, values);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } else {
            try {
                database.beginTransaction();
                database.update(TABLE_NOTES, values, KEY_ID + " = " + noteId, null);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Uses a bound argument for the id. A missing row reads as not marked.
     */
    public boolean isMarked(String verseId) {
        final String[] COLS = new String[]{MARKED};
        final String[] ARGS = new String[]{verseId};
        boolean marked = false;
        final Cursor mark = database.query(TABLE_VERSE, COLS, KEY_ID + " = ?", ARGS, null, null, null);
        if (mark != null) {
            if (mark.moveToFirst()) {
                marked = mark.getInt(0) != 0;
            }
            mark.close();
        }
        return marked;
    }

    /**
     * Stores value when the verse does not read as marked, otherwise resets it to 0. Returns the
     * new state. isMarked, like getMarkedVerses, treats any non-zero value as marked.
     */
    public boolean toggleMark(String verseId, int value) {
        // When the verse is unmarked and value is 0, this stores 0 but still returns true, and the
        // next isMarked call reads false.
        boolean marked = isMarked(verseId);
        ContentValues values = new ContentValues();
        if (!marked) {
            values.put(MARKED, value);
            marked = true;
        } else {
            values.put(MARKED, "0");
            marked = false;
        }
        final String[] ARGS = new String[]{verseId};
        try {
            database.beginTransaction();
            database.update(TABLE_VERSE, values, KEY_ID + " = ?", ARGS);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return marked;
    }

    /**
     * Only a stored value whose text is "1" counts as bookmarked, which matches the = 1 filter in
     * getBookmarkedVerses.
     */
    public boolean isBookmarked(String verseId) {
        final String[] COLS = new String[]{MARKED_BOOK};
        final String[] ARGS = new String[]{verseId};
        boolean marked = false;
        final Cursor mark = database.query(TABLE_VERSE, COLS, KEY_ID + " = ?", ARGS, null, null, null);
        if (mark != null) {
            if (mark.moveToFirst()) {
                marked = mark.getString(0).equals("1");
            }
            mark.close();
        }
        return marked;
    }

    /**
     * Flips the bis column between "1" and "0" and returns the state it wrote.
     */
    public boolean toggleBookmark(String verseId) {
        boolean marked = isBookmarked(verseId);
        ContentValues values = new ContentValues();
        if (!marked) {
            values.put(MARKED_BOOK, "1");
            marked = true;
        } else {
            values.put(MARKED_BOOK, "0");
            marked = false;
        }
        final String[] ARGS = new String[]{verseId};
        try {
            database.beginTransaction();
            database.update(TABLE_VERSE, values, KEY_ID + " = ?", ARGS);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return marked;
    }

    /**
     * idBook is a book_number and is converted through getBookId before the query. The cursor may
     * be empty; the result of moveToFirst is ignored, so callers must check it.
     */
    public Cursor getVerse(int idBook, int idChapter, int idVerse) {
        final int bookid = getBookId(idBook);
        final String[] COLS = new String[]{VERSE_ID, VERSE_COLS, CHAPTER_COLS, BOOK_COLS, TEXT_COLS, MARKED_BOOK, MARKED};
        Cursor cursor = database.query(TABLE_VERSE, COLS, BOOK_COLS + " = " + bookid + " AND " + CHAPTER_COLS + " = " + idChapter + " AND " + VERSE_COLS + " = " + idVerse, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Counts distinct chapters for a libro value and caches the count. An unknown book yields 0,
     * which is not treated as cached, so it is queried again each time.
     */
    public int getChapterCount(int idBook) {
        int count = prefs.getInt("wfindReckoni_" + idBook, 0);
        if (count == 0) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String query = "SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + idBook;
                Cursor c = database.rawQuery(query, null);
                if (c != null && c.moveToFirst()) {
                    count = c.getInt(0);
                    prefs.edit().putInt("wfindReckoni_" + idBook, count).apply();
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        return count;
    }

    /**
     * Returns the cursor already moved to its first row. The caller must close it.
     */
    public Cursor getBookmarkedVerses() {
        final String[] cols = new String[]{VERSE_ID, VERSE_COLS, CHAPTER_COLS, BOOK_COLS, TEXT_COLS, MARKED_BOOK, MARKED};
        Cursor cursor = database.query(TABLE_VERSE, cols, MARKED_BOOK + " = 1", null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Matches any non-zero mark value that toggleMark stored.
     */
    public Cursor getMarkedVerses() {
        final String[] cols = new String[]{VERSE_ID, VERSE_COLS, CHAPTER_COLS, BOOK_COLS, TEXT_COLS, MARKED_BOOK, MARKED};
        Cursor cursor = database.query(TABLE_VERSE, cols, MARKED + " != 0", null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Expects a notas _id, such as the third part of getNoteText's result or the value from
     * getNoteId.
     */
    public void deleteNote(int id) {
        try {
            database.beginTransaction();
            database.delete(TABLE_NOTES, KEY_ID + " = " + id, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Tests for a table by counting sqlite_master rows with that name. It is only called here with
     * fixed names.
     */
    public boolean tableExists(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"
                + table + "'", null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks a commentary up by book_number and the chapter and verse where it starts. It returns
     * the first match decoded, or null when the table is missing or has no row.
     */
    public String getCommentary(int book, int chapter, int verse) {
        String result = null;
        boolean commentaries = tableExists(database, COMMENTARIES_TABLE);
        if (commentaries) {
            String commentaryQuery = "SELECT text FROM " + COMMENTARIES_TABLE + " WHERE book_number = " + book + " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse;
            Cursor c = database.rawQuery(commentaryQuery, null);
            if (c != null && c.moveToFirst()) {
                result = appSettings.decodeText(c.getString(0), QuarrelTruth.textKey);
            }
            if (c != null) {
                c.close();
            }
        }
        return result;
    }

    /**
     * Picks a verse from the bless table, preferring the least sent ones, and returns its
     * verse number, book id, chapter, book name and text. Creates the bless table if it is missing.
     */
    public ArrayList<String> getBlessing() {
        Cursor cursor = null;
        Cursor verse = null;
        ArrayList<String> data = new ArrayList<>();
        // Read again because UpgradeTask may set the flag after this object was built.
        upgraded = prefs.getBoolean("isUpgraded", false);
        if (database != null) {
            if (upgraded && tableExists(database, "bless")) {
                try {
                    // ORDER BY sent and a random row each time progressing the sent field by 1 each time it is used.
                    cursor = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // The bless columns are read by position as laid out in upgradeDatabase's
                        // CREATE TABLE: 0 id, 1 book, 2 chapter, 3 verse, 4 sent. The book value
                        // is treated as a book_number because getVerse maps it.
                        verse = getVerse(cursor.getInt(1), cursor.getInt(2), cursor.getInt(3));
                        // getVerse may return an empty cursor. In that case nothing is added and
                        // the retry below runs.
                        if (verse != null && verse.moveToFirst()) {
                            data.add(verse.getString(verse.getColumnIndexOrThrow(COL_VERSE)));
                            data.add(verse.getString(verse.getColumnIndexOrThrow(COL_BOOK_ID)));
                            data.add(verse.getString(verse.getColumnIndexOrThrow(COL_CHAPTER)));
                            // The list order is verse number, book id, chapter, book name and
                            // decoded text, all as strings.
                            String bookName = getBookName(Integer.parseInt(verse.getString(verse.getColumnIndexOrThrow(COL_BOOK_ID))));
                            data.add(bookName);
                            String text = appSettings.decodeText(verse.getString(verse.getColumnIndexOrThrow(COL_TEXT)), QuarrelTruth.textKey);
                            data.add(text);
                            ContentValues values = new ContentValues();
                            // Raises sent so this row sorts after rows that were used less. For
                            // example, with sent 0 it becomes 1, and the next call picks randomly
                            // among rows still at 0.
                            values.put("sent", cursor.getInt(4) + 1);
                            final String[] ARGS = {String.valueOf(cursor.getInt(0))};
                            try {
                                database.beginTransaction();
                                database.update("bless", values, "id=?", ARGS);
                                database.setTransactionSuccessful();
                            } finally {
                                database.endTransaction();
                            }
                        }
                    }
                    if (verse != null) {
                        verse.close();
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // Retries by recursion when nothing was found. QuarrelTruth.blessingRetries is
                // static and is only ever increased in this class, so after 10 empty results in
                // total, later calls return an empty list without retrying.
                if (data.isEmpty()) {
                    QuarrelTruth.blessingRetries++;
                    if (QuarrelTruth.blessingRetries < 10) {
                        data = getBlessing();
                    }
                }
            } else if (!tableExists(database, "bless")) {
                upgradeDatabase();
            }
        }
        return data;
    }

    /**
     * Groups by capitulo, giving one row per chapter. SQLite fills the non-grouped _id from one
     * row of that group.
     */
    public Cursor getChapters(int idBook) {
        final String[] COLS = new String[]{VERSE_ID, DISTINCT_CHAPTERS};
        Cursor cursor = database.query(TABLE_VERSE, COLS, BOOK_COLS + " = " + idBook, null, DISTINCT_CHAPTERS, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * BETWEEN includes both ends, so (1, 3) returns ids 1, 2 and 3. Names are returned undecoded,
     * and the result is null if the handle cannot be opened.
     */
    public Cursor getBooksBetween(int start, int end) {
        Cursor cursor = null;
        final String[] COLS = new String[]{KEY_ID, NOMBRE};
        if (database == null || !database.isOpen()) {
            openDatabase();
        }
        if (database != null && database.isOpen()) {
            cursor = database.query(TABLE_BOOKS, COLS, KEY_ID + " BETWEEN " + start + " AND " + end, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
        }
        return cursor;
    }

    /**
     * Searches one chapter and returns only the verses that contain queryWord, with every match
     * wrapped in highlight HTML.
     */
    public Cursor searchVerses(int idBook, int idChapter, String queryWord) {
        // The mask drops alpha and keeps RGB. For example, 0xFF336699 becomes 0x336699, which is
        // written as "336699".
        final int textColor = 0xffffff & ContextCompat.getColor(context, R.color.cswornCnfd);
        final int backgroundColor = 0xffffff & ContextCompat.getColor(context, R.color.ejhkzNone);
        String textHex = Integer.toHexString(textColor);
        String backgroundHex = Integer.toHexString(backgroundColor);

        final MatrixCursor verses = new MatrixCursor(new String[]{KEY_ID, COL_VERSE, COL_CHAPTER, COL_BOOK_ID, COL_TEXT, COL_BOOK_MARK, COL_MARKED});
        int foundCount = 0;
        Cursor cursor = getChapterVerses(idBook, idChapter);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                final String content = cursor.getString(cursor.getColumnIndexOrThrow(COL_TEXT));
                // (?i) with Pattern.quote matches the word literally and ignores case, and $0 puts
                // back the matched text with its original case. An empty queryWord matches at
                // every position, so every non-empty verse is returned.
                final String modified = content.replaceAll("(?i)" + Pattern.quote(queryWord), "<span style='background-color: #" + backgroundHex + "'><font color='#" + textHex + "'>$0</font></span>");
                int id = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_ID));
                int verse = cursor.getInt(cursor.getColumnIndexOrThrow(VERSE_COLS));
                int chapter = cursor.getInt(cursor.getColumnIndexOrThrow(CHAPTER_COLS));
                int book = cursor.getInt(cursor.getColumnIndexOrThrow(BOOK_COLS));
                int bisMark = cursor.getInt(cursor.getColumnIndexOrThrow(MARKED_BOOK));
                int marked = cursor.getInt(cursor.getColumnIndexOrThrow(MARKED));
                // A row is kept only when the replacement changed the text, which means there was
                // at least one match.
                if (!modified.equals(content)) {
                    verses.addRow(new Object[]{id, verse, chapter, book, modified, bisMark, marked});
                    foundCount++;
                }
                cursor.moveToNext();
            }
            // When nothing matched, the caller receives an empty cursor that is already closed.
            if (foundCount == 0) {
                verses.close();
            }
        }
        return verses;
    }

    /**
     * Looks a book up by _id and caches the decoded name. The cache key differs from the one used
     * in getBookNameByNumber, so the two caches never collide.
     */
    public String getBookName(int id) {
        String bookName = prefs.getString("haccessOipkr_" + id, null);
        if (bookName == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String bookNameQuery = "SELECT nombre FROM " + TABLE_BOOKS + " WHERE _id = " + id;
                Cursor c = database.rawQuery(bookNameQuery, null);
                if (c != null && c.moveToFirst()) {
                    bookName = appSettings.decodeText(c.getString(0), QuarrelTruth.textKey);
                    prefs.edit().putString("haccessOipkr_" + id, bookName).apply();
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        return bookName;
    }

    /**
     * Same as getBookName, but keyed by book_number.
     */
    public String getBookNameByNumber(int number) {
        String bookname = prefs.getString("xletterIpxzo_" + number, null);
        if (bookname == null) {
            if (database == null || !database.isOpen()) {
                openDatabase();
            }
            if (database != null && database.isOpen()) {
                String bookNameQuery = "SELECT nombre FROM " + TABLE_BOOKS + " WHERE book_number = " + number;
                Cursor c = database.rawQuery(bookNameQuery, null);
                if (c != null && c.moveToFirst()) {
                    bookname = appSettings.decodeText(c.getString(0), QuarrelTruth.textKey);
                    prefs.edit().putString("xletterIpxzo_" + number, bookname).apply();
                }
                if (c != null) {
                    c.close();
                }
            }
        }
        return bookname;
    }

    public String getSubheading(int book_number, int chapter, int verse) {
        String subheading = null;
        // Creates the table when it is missing, so the SELECT below works on files that lack it
        // and then simply returns null.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + SUBHEADINGS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");
        String query = "SELECT subheading FROM " + SUBHEADINGS_TABLE + " WHERE book_number = " + book_number + " AND chapter = " + chapter + " AND verse = " + verse;
        Cursor c = database.rawQuery(query, null);
        if (c != null && c.moveToFirst()) {
            subheading = appSettings.decodeText(c.getString(0), QuarrelTruth.textKey);
        }
        if (c != null) {
            c.close();
        }
        return subheading;
    }

    public boolean isDatabaseOpen() {
        return database != null && database.isOpen();
    }

    /**
     * As an inner class, this uses the outer helper's fields and methods directly.
     */
    private class UpgradeTask extends AsyncTask<Void, Void, Void> {
        UpgradeTask(BibleDatabase bibleDatabase) {
            new WeakReference<BibleDatabase>(bibleDatabase);
        }

        /**
         * Runs off the main thread. After a fresh copy, the flag is set without running bless.sql;
         * otherwise upgradeDatabase runs, and it returns at once if the flag is already set.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            if (!databaseExists()) {
                copyDatabaseFromAssets();
                prefs.edit().putBoolean("isUpgraded", true).apply();
            } else {
                upgradeDatabase();
            }
            return null;
        }

        /**
         * Runs on the main thread after the background work. It sets the ready state, then on
         * first use counts the books, taking and dropping a reference because getBookTotal does
         * not open the database. A stored total of 0 makes the count run again next time.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            prefs.edit().putBoolean("lcoveriWrough", true).apply();
            QuarrelTruth.databaseReady = true;
            if (prefs.getInt("bookTotal", 0) == 0) {
                openDatabase();
                prefs.edit().putInt("bookTotal", getBookTotal()).apply();
                releaseDatabase();
            }
        }
    }
}
