// Stand-in for a library internal that this project only names (DispatchTask kinds 0-6); nothing here constructs it.
package jobs;

import java.util.Set;

public class JobTracker {
    public JobTracker owner;
    public Object handler;
    public Set<Integer> activeIds;
}
