package tasks;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TaskView extends WebView {
    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
