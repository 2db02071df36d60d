/*
 * Singleton that runs submitted tasks one at a time, in submission order, on a single background
 * thread shared by every caller.
 */
package app.webmenu;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class EventDispatcher {
    public static final EventDispatcher instance = new EventDispatcher();

    /**
     * Tests reach this executor directly to wait for queued work.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static EventDispatcher getInstance() {
        return instance;
    }

    public void dispatch(Runnable task) {
        executor.execute(task);
    }
}
