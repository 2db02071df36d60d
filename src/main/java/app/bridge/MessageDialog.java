/*
 * A two-button message dialog. The caller fills the public fields (title, plain or HTML message,
 * button texts and listeners) before showing it, and onCreate reads them to build the layout. Both
 * constructors set the window width from a dimension resource and the height to wrap content. The
 * one-argument constructor makes the dialog non-cancelable; the themed one makes it cancelable,
 * including by an outside touch. Setup errors open a separate error alert instead of propagating,
 * show refuses to run for a finishing or destroyed activity, and dismiss swallows exceptions.
 */
package app.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.main.R;

public final class MessageDialog extends Dialog {
	// 参数
	//配置Dialog宽，默认值为0
	public int dialogWidth = 0;
	//配置Dialog高，默认值为300
	public int dialogHeight = 300;
	//标题
	public String title = null;
	//提示消息
	public CharSequence message = null;
	//html提示消息
	public String htmlMessage = null;
	// 按钮右
	public String rightButtonText = null;
	// 按钮左
	public String leftButtonText = null;
	// 左侧按钮监听
	public OnClickListener leftClickListener = null;
	// 右侧按钮监听
	public OnClickListener rightClickListener = null;
	//上下文
	public final Context context;

	public MessageDialog(Context context) {
		super(context, R.style.message_dialog);
		this.context = context;
		// A failure while reading the dimension or the window attributes is reported through
		// showErrorDialog, and the fields keep whatever values they had reached.
		try {
			Resources rs = context.getResources();
			Window w = getWindow();
			//从资源读取弹出界面宽度
            dialogWidth = rs.getDimensionPixelSize(R.dimen.message_dialog_width);
			//设定高度
			dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
			// On success the stored 300 default is replaced by WRAP_CONTENT, so onCreate later
			// lays out the content at the resource width and content height.
			WindowManager.LayoutParams params = w.getAttributes();
			params.width = dialogWidth;
			params.height = dialogHeight;
			w.setAttributes(params);
			
			// 设置弹窗属性
			this.setCanceledOnTouchOutside(false);
			this.setCancelable(false);
		}catch (Exception e) {
			showErrorDialog(context,e.getLocalizedMessage());
		}
	}

    /**
     * Does nothing when the context is null; the OK button uses DismissClickListener.
     */
    public static void showErrorDialog(Context owner,String errorMessage) {
        if (owner == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(owner)
                .setTitle(owner.getString(R.string.error_title))
                .setMessage(errorMessage)
                .setIcon(R.drawable.error_icon)
                .setPositiveButton(owner.getString(R.string.ok),new DismissClickListener());

        AlertDialog dialog = builder.create();
        // The window type is set before show(), so the alert is shown as a system-alert window
        // rather than as an ordinary activity dialog.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

	@Override
	public void dismiss() {
		// Exceptions from dismissing, for example when the window is no longer attached, are
		// caught and dropped so that callers never see them.
		try {
			super.dismiss();
		} catch (Exception ignored) {
		}
	}

	/**
	 * 初始化Dialog
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// 提示窗口
		View layout = View.inflate(context, R.layout.message_dialog, null);
		// 取得控件
		View leftButton = layout.findViewById(R.id.left_button);
		TextView messageView = (TextView) layout.findViewById(R.id.message_text);
		View rightButton = layout.findViewById(R.id.right_button);
		TextView htmlTextView = (TextView) layout.findViewById(R.id.html_text);
		//显示html
        if (htmlMessage != null)
            htmlTextView.setText(Html.fromHtml(htmlMessage));
		setTitle(title);
		messageView.setText(message);
		// 设置监听
		leftButton.setOnClickListener(new ButtonClickListener(this, 0));
		rightButton.setOnClickListener(new ButtonClickListener(this, 1));
		// 设置按钮名字
		((TextView) leftButton).setText(leftButtonText);
		((TextView) rightButton).setText(rightButtonText);
		// The layout is added using the width and height worked out in the constructor.
		addContentView(layout, new ViewGroup.LayoutParams(dialogWidth, dialogHeight));
	}

	/*
	 * 显示
	 */
	@Override
	public void show() {
		// The context must be an Activity for this cast to succeed; showing is skipped while that
		// activity is finishing or destroyed.
		Activity activity = (Activity) context;
		if(activity!=null){
			if(activity.isFinishing())return;
			if (activity.isDestroyed()) return;
		}
		super.show();
	}

	/**
	 * Themed variant; unlike the one-argument constructor, it lets back and an outside touch
	 * cancel the dialog.
	 */
	public MessageDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		try {
            Resources rs = context.getResources();
            Window w = getWindow();
            //从资源读取弹出界面宽度
            dialogWidth = rs.getDimensionPixelSize(R.dimen.message_dialog_width);
            dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams params = w.getAttributes();
            params.width = dialogWidth;
            params.height = dialogHeight;
            w.setAttributes(params);

            //设置弹窗属性
            this.setCanceledOnTouchOutside(true);
            this.setCancelable(true);
		}catch (Exception e) {
			showErrorDialog(context,e.getLocalizedMessage());
		}
	}
}
