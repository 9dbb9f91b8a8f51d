/*
 * Runs as a foreground service whose notification has a custom layout of six buttons. Each button
 * starts ShephHandma with its own action string, and tapping the notification body opens
 * BlaspWounde. Both onCreate and onStartCommand call showNotification, and the started flag makes
 * it build and post the notification only until startForeground succeeds once. After that success
 * it marks the service running in AppSettings and stops SavourMiracl; onDestroy and onTaskRemoved
 * clear the running flag again.
 */
package catholic.bible.book.sobaihoppet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import catholic.bible.book.BlaspWounde;
import catholic.bible.book.R;

public class AppearSacrifi extends Service {
    /**
     * Set inside showNotification before createChannel reads it, so createChannel depends on being
     * called after this assignment.
     */
    public String channelId;
    private final AppSettings settings = AppSettings.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * Guards showNotification; it stays false after a failed startForeground, so a later
     * onStartCommand tries again.
     */
    private boolean started = false;

    private void showNotification(Context context) {
        if (!started) {
            channelId = getPackageName() + ".toolbarService";
            createChannel();

            Intent appIntent = new Intent(context, BlaspWounde.class);

            // Get notification content view
            int layout;
            // The layout is chosen by platform level: one for Android 12 and up, one for 5.0
            // through 11, and one for older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layout = R.layout.enduret_trouble;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layout = R.layout.keepin_justice;
            } else {
                layout = R.layout.stone_christ;
            }
            RemoteViews normalView = new RemoteViews(context.getPackageName(), layout);

            Intent bible = new Intent(this, ShephHandma.class);
            Intent favorites = new Intent(this, ShephHandma.class);
            Intent notes = new Intent(this, ShephHandma.class);
            Intent daily = new Intent(this, ShephHandma.class);
            Intent random = new Intent(this, ShephHandma.class);
            Intent settingsIntent = new Intent(this, ShephHandma.class);

            // ShephHandma switches on these action strings, so they must match its case labels
            // exactly.
            bible.setAction("Bible");
            favorites.setAction("Favorites");
            notes.setAction("Notes");
            daily.setAction("Daily");
            random.setAction("Random");
            settingsIntent.setAction("Settings");

            int pendingFlags;
            // From Android 12 a PendingIntent must declare its mutability; FLAG_UPDATE_CURRENT
            // refreshes an existing matching PendingIntent instead of keeping the old one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // Request codes 0 to 5 keep the six service PendingIntents as separate entries.
            normalView.setOnClickPendingIntent(R.id.khosannaHim, PendingIntent.getService(this, 0, bible, pendingFlags));
            normalView.setOnClickPendingIntent(R.id.rskbcmBound, PendingIntent.getService(this, 1, favorites, pendingFlags));
            normalView.setOnClickPendingIntent(R.id.qkeeperRapine, PendingIntent.getService(this, 2, notes, pendingFlags));
            normalView.setOnClickPendingIntent(R.id.jgthwiFill, PendingIntent.getService(this, 3, daily, pendingFlags));
            normalView.setOnClickPendingIntent(R.id.vshakingJoints, PendingIntent.getService(this, 4, random, pendingFlags));
            normalView.setOnClickPendingIntent(R.id.himmutabObserva, PendingIntent.getService(this, 5, settingsIntent, pendingFlags));

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                // Below Android 12 flags 0 is accepted, since the mutability flags are required
                // only from 12 on.
                pendingIntent = PendingIntent.getActivity(context, 0, appIntent, 0);
            }

            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.zbehovetRebuked))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(pendingIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(normalView)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.zbehovetRebuked)))
                    .setContentIntent(pendingIntent)
                    .build();
            // Giving the expanded view the same RemoteViews makes the expanded notification show
            // the same buttons.
            notification.bigContentView = normalView;

            // Notification id 1. On failure the exception is only logged, the running flag stays
            // unset and SavourMiracl keeps running.
            try{
                startForeground(1, notification);
                started = true;
            } catch(Exception e){
                analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
            }

            if (started) {
                // Set service running
                settings.setServiceRunning(getApplicationContext(), true);

                // Stop SavourMiracl service
                stopService(new Intent(this, SavourMiracl.class));
            }
        }
    }

    /**
     * Registers a low-importance channel named after the package. This only runs on Android 8.0
     * and up, where channels exist, and registering an existing channel id again has no effect.
     */
    public void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        showNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Set service not running
        settings.setServiceRunning(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showNotification(this);
        // A sticky service receives a null intent when the system restarts it, so such a restart
        // returns START_NOT_STICKY and the system does not restart it again after a further kill.
        if (intent == null) {
            return Service.START_NOT_STICKY;
        } else {
            return Service.START_STICKY;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Set service not running and remove restarting after task is removed
        settings.setServiceRunning(getApplicationContext(), false);
        // Only the stored flags change here; this method does not stop the service.
        settings.setRestartOnTaskRemoved(getApplicationContext(), false);
    }
}
