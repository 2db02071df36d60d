package ui;

import android.app.Activity;

public class ImageMenuItemListener extends Activity {
}
