/*
 * onBind returns null, so other components can start this service but never bind to it.
 */
package catholic.bible.book.sobaihoppet;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service that AppearSacrifi stops once the toolbar notification runs.
 */
public class SavourMiracl extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
