/*
 * Shows alert dialogs, custom-layout toasts and one shared loading dialog. The loading dialog and
 * its owning Activity live in static fields, so every instance works on the same pair.
 * Constructing with an Activity sets it, openLoadingDialog creates and shows a dialog through
 * DialogFactory, and closeLoadingDialog dismisses it and drops the reference. The toast helpers
 * inflate R.layout.toast_view and put the text in its tv_toast view.
 */
package com.jaltalor.ding.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalor.ding.R;

/**
 * Dialog相关的工具类.
 *
 */
public class DialogUtils {

    /**
     * Shared by all instances; the no-argument constructor keeps whatever Activity an earlier
     * instance set.
     */
    private static Activity activity;

    /**
     * Holds only the most recent loading dialog. A second open replaces the reference without
     * dismissing the first dialog.
     */
    private static Dialog loadingDialog;

    private static boolean isOpen = false;

    public DialogUtils(Activity activity) {
        DialogUtils.activity = activity;
    }

    public DialogUtils() {
    }



    /**
     * 显示失败对话框.
     *
     * @param msg 错误信息
     */
    public static void showFailedDialog(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The positive button has a null listener, so tapping it only closes the dialog.
        builder.setMessage(msg).setTitle("提示")
                .setPositiveButton("确定", null).create().show();
    }



    /**
     * 自定义Toast.
     *
     * @param text     结果.
     * @param duration 显示时长.
     */
    public void showToast(final Context context, final String text, final int duration) {
        // context must be an Activity, because it is cast in order to post the work onto the UI
        // thread. A null context shows nothing.
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, text, duration);
                    View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
                    TextView tv_toast = (TextView) view.findViewById(R.id.tv_toast);
                    toast.setView(view);
                    tv_toast.setTextSize(16);
                    tv_toast.setText(text);
                    toast.show();
                }
            });
        }
    }
    
    /**
     * 在屏幕顶部显示的提醒
     * @param context
     * @param text
     * @param duration
     */
    public void showRemind(final Context context, final String text, final int duration) {
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(context, text, duration);
                    View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
                    TextView tv_toast = (TextView) view.findViewById(R.id.tv_toast);
                    tv_toast.setText(text);
                    toast.setView(view);
                    // Anchors the toast to the top of the screen, 100 pixels down, instead of the
                    // default bottom position.
                    toast.setGravity(Gravity.TOP ,0 , 100);
                    toast.show();
                }
            });
        }
    }
    
    public static void showLocal(Context context, String text, int duration){
    	// Unlike showRemind, this builds the toast on the calling thread, so it must be called
    	// from a thread with a Looper, normally the UI thread. Any Context works here, not only an
    	// Activity.
    	if (context != null) {
			Toast toast = Toast.makeText(context, text, duration);
			View view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
			TextView tv_toast = (TextView) view.findViewById(R.id.tv_toast);
			tv_toast.setText(text);
			toast.setView(view);
			toast.setGravity(Gravity.TOP ,0 , 100);
			toast.show();
        }
    }


    public void openLoadingDialog() {
        if (activity != null) {
            // Skips showing when the Activity is finishing, since a dialog cannot be shown on a
            // window that is going away.
            if (!activity.isFinishing()) {
                Logger.d("   ", "openLoadingDialog");
                loadingDialog = DialogFactory.createLoadingDialog(activity);
                loadingDialog.show();
            }
        }
    }

    public void closeLoadingDialog() {
        if (loadingDialog != null) {
            // The reference is cleared even when dismiss is skipped, so a second close call does
            // nothing.
            if (!activity.isFinishing())
                loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
