// Stand-in for a library internal that this project only names (DispatchTask kinds 0-6); nothing here constructs it.
package menu;

public interface MenuCallback {
    void onMenuModeChange(MenuModel menu);
}
