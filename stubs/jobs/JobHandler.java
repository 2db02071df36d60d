// Stand-in for a library internal that this project only names (DispatchTask kinds 0-6); nothing here constructs it.
package jobs;

public abstract class JobHandler {
    public abstract void finish(Job job);
}
