/*
 * Generic over the result type, so one interface serves any task.
 */
package callbacks;

/**
 * Result of a background task, delivered on the main thread.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
