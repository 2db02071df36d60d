// Stand-in for a library internal that this project only names (DispatchTask kinds 0-6); nothing here constructs it.
package androidx.fragment.app;

public class u_2 {
}
