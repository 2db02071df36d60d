// Stand-in for a library internal that this project only names (DispatchTask kinds 0-6); nothing here constructs it.
package app.tasks;

import menu.MenuModel;

public class MenuPresenter {
    public MenuModel menu;
    public Object menuView;
    public OverflowPopup overflowPopup;
    public Object pendingOpen;
}
