/*
 * Sends screen views and custom events to Firebase Analytics and Facebook App Events behind one
 * shared instance, each only when AppSettings allows analytics. initFirebase and initFacebook must
 * run first; until then the matching backend is skipped without error.
 */
package catholic.bible.book.sobaihoppet;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum Analytics {
    INSTANCE;
    /**
     * Static, while the Firebase handle is an instance field; with one enum constant, both exist
     * once per process.
     */
    private static AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logScreenView(Activity activity, String name) {
        if (firebaseAnalytics != null && AppSettings.INSTANCE.isAnalyticsAllowed(activity)) {
            Bundle bundle = new Bundle();

            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    public void logEvent(Context context, String category, String action, String label) {
        if (AppSettings.INSTANCE.isAnalyticsAllowed(context)) {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();

                bundle.putString("Action", action);
                bundle.putString("Label", label);

                // Firebase gets the category with spaces turned into underscores, so "Facebook
                // Ads" becomes "Facebook_Ads", plus Action and Label parameters.
                firebaseAnalytics.logEvent(category.replaceAll(" ", "_"), bundle);
            }

            if (facebookLogger != null) {
                Bundle params = new Bundle();
                // Facebook gets the raw category as the event name, with the action as the
                // parameter key and the label as its value.
                params.putString(action, label);

                facebookLogger.logEvent(category, params);
            }
        }
    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }
}
