/*
 * Handles notification button taps on IntentService's worker thread. Below Android 12 it first
 * collapses system dialogs. It then logs the action, stores it in preferences under ExtraData and
 * starts an activity. When the app is locked or the intro has not been shown, the action picks the
 * target activity directly; otherwise MorniGlass starts with the action as an extra.
 */
package catholic.bible.book.sobaihoppet;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import catholic.bible.book.BlaspWounde;
import catholic.bible.book.leaviendang.ComingJudgeth;
import catholic.bible.book.leaviendang.HearetDistres;
import catholic.bible.book.leaviendang.MorniGlass;
import catholic.bible.book.leaviendang.NehemiSpiritu;

import java.util.ArrayList;

public class ShephHandma extends IntentService {
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppSettings settings = AppSettings.INSTANCE;

    public ShephHandma() {
        super("notificationIntentService");
    }

    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();

        // Sending ACTION_CLOSE_SYSTEM_DIALOGS is restricted from Android 12, so it is only tried
        // below that version, and any failure is logged instead of thrown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service", "Close notification", "Error: " + e);
            }
        }

        String action = null;
        if (intent != null) {
            action = intent.getAction();
            analytics.logEvent(context, "Toolbar", "Action", action);
        }
        // With a null intent the action is null, and putString with a null value removes the
        // ExtraData key.
        settings.getPreferences(context).edit().putString("ExtraData", action).apply();

        if (action != null) {
            Intent specificIntent = null;
            if (settings.isLocked(context) || !settings.isIntroShown(context)) {
                switch (action) {
                    case "Bible":
                        specificIntent = new Intent(context, BlaspWounde.class);
                        break;
                    case "Daily": {
                        specificIntent = new Intent(context, ComingJudgeth.class);

                        // A non-empty list needs at least eight entries, numeric at indices 0, 2,
                        // 4, 5 and 7; index 6 is not read. An empty list starts ComingJudgeth with
                        // no extras.
                        ArrayList <String> savedData = settings.getDailyVerseParts(context);
                        if (savedData.size() > 0) {
                            int c_quantity = Integer.parseInt(savedData.get(0));
                            String v_text = savedData.get(1);
                            int b_id = Integer.parseInt(savedData.get(2));
                            String b_name = savedData.get(3);
                            int v_number = Integer.parseInt(savedData.get(4));
                            int c_number = Integer.parseInt(savedData.get(5));
                            int imgBg = Integer.parseInt(savedData.get(7));

                            // Put daily verse info into extras
                            specificIntent.putExtra("ChapQuant", c_quantity);
                            specificIntent.putExtra("v_text", v_text);
                            specificIntent.putExtra("b_name", b_name);
                            specificIntent.putExtra("v_number", v_number);
                            specificIntent.putExtra("c_number", c_number);
                            specificIntent.putExtra("b_id", b_id);
                            specificIntent.putExtra("imgBg", imgBg);
                            specificIntent.putExtra("from", "daily");
                        }
                        break;
                    }
                    case "Random":
                        specificIntent = new Intent(context, ComingJudgeth.class);
                        break;
                    case "Notes":
                        specificIntent = new Intent(context, HearetDistres.class);
                        break;
                    case "Favorites":
                        specificIntent = new Intent(context, NehemiSpiritu.class);
                        break;
                    case "Settings":
                        specificIntent = new Intent(context, HiddeShewing.class);
                        break;
                }
            } else {
                specificIntent = new Intent(context, MorniGlass.class);
                specificIntent.putExtra("Action", action);
            }

            // An unrecognized action leaves specificIntent null, so nothing starts.
            if (specificIntent != null) {
                // NEW_TASK is required to start an activity from a service context; CLEAR_TOP
                // brings an existing instance forward by clearing the activities above it.
                specificIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(specificIntent);
            }
        }
    }
}
