/*
 * One shared instance whose addListener creates a WeakReference to the given ValueListener.
 */
package catholic.bible.book.sobaihoppet;

import java.lang.ref.WeakReference;

import listener.ValueListener;

public enum ListenerHolder {
    INSTANCE;

    public void addListener(ValueListener valueListener) {
        new WeakReference<ValueListener>(valueListener);
    }
}
