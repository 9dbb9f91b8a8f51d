package listener;

/**
 * A listener that ListenerHolder keeps a weak reference to.
 */
public interface ValueListener {
}
