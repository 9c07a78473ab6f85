package events;

/**
 * A one-time result a view model hands its screen: whether the request succeeded, and its data.
 * shouldHandle() answers true once, so a screen that observes again does not act twice.
 */
public class Event<T> {
    private final boolean success;
    private final T data;
    private boolean handled = false;

    public Event(boolean success, T data) {
        this.success = success;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public boolean shouldHandle() {
        if (handled) return false;
        handled = true;
        return true;
    }
}
