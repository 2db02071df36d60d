/*
 * Plain View subclass that can be inflated from layout XML and adds no drawing of its own.
 */
package app.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PreviewView extends View {
    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
