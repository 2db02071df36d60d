// Stand-in for a library internal that this project only names (DispatchTask kinds 0-6); nothing here constructs it.
package store;

import java.util.HashMap;
import java.util.LinkedList;

import androidx.fragment.app.u_2;
import bus.Event;

public class Registry {
    public final Object entries = new HashMap();
    public final LinkedList<Event> pending;

    public Registry(int capacity) {
        pending = new LinkedList<>();
    }

    public Event next() {
        return pending.poll();
    }

    public static void deliver(LinkedList list, u_2 fragment) {
        list.clear();
    }
}
