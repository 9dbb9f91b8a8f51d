/*
 * Acts as a pass-through screen. It shows the interstitial, maps the "Action" extra to an activity
 * class, starts that class with no extras and always finishes itself.
 */
package catholic.bible.book.leaviendang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import catholic.bible.book.BlaspWounde;
import catholic.bible.book.sobaihoppet.AdManager;
import catholic.bible.book.sobaihoppet.HiddeShewing;

/**
 * Shows the interstitial, then opens the screen for the toolbar button in its "Action" extra.
 */
public class MorniGlass extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.INSTANCE.showInterstitial(this);

        // Null when the extra is absent; a switch on a null String would throw, so the check comes
        // first.
        String action = getIntent().getStringExtra("Action");
        Class<?> screen = null;
        if (action != null) {
            switch (action) {
                case "Bible":
                    screen = BlaspWounde.class;
                    break;
                case "Daily":
                // Daily and Random open the same screen; with no verse extras, that screen falls
                // back to getBlessing.
                case "Random":
                    screen = ComingJudgeth.class;
                    break;
                case "Notes":
                    screen = HearetDistres.class;
                    break;
                case "Favorites":
                    screen = NehemiSpiritu.class;
                    break;
                case "Settings":
                    screen = HiddeShewing.class;
                    break;
            }
        }
        // A missing or unknown action starts nothing and only closes this screen.
        if (screen != null) {
            startActivity(new Intent(this, screen));
        }
        finish();
    }
}
