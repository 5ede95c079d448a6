/*
 * Keeps one process-wide dialog slot. Each public show method builds a Dialog from a layout
 * resource, fills in its texts and button handlers, and passes it to show(), which first dismisses
 * whatever was showing. A later call therefore always replaces the earlier dialog, and dismiss()
 * or dismissForActivity() clears the slot. Push dialogs also build the Intent that the "look"
 * button starts, choosing the target page from the push type and content.
 */
package com.ft.lhb.app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ft.lhb.R;
import com.ft.lhb.app.common.entity.JsJump;
import com.ft.lhb.push.dao.PushInfo;

/**
 * 对话框管理：同一时间只保存一个对话框(加载框或按钮对话框)，dismiss关闭它；
 * 按钮的点击事件由调用者处理(需要时自行调用dismiss)，传null的按钮只关闭对话框
 */
public class DialogHelper {

    /**
     * Lazily created in getInstance; the synchronized getter keeps two threads from creating
     * separate instances.
     */
    private static DialogHelper instance;
    /**
     * The single dialog currently owned by this helper, or null once it has been dismissed or
     * failed to show.
     */
    private Dialog dialog;

    public static synchronized DialogHelper getInstance() {
        if (instance == null)
            instance = new DialogHelper();
        return instance;
    }

    /**
     * 关闭当前对话框
     */
    public void dismiss() {
        // The slot is cleared even when dismissing throws, for example because the window has
        // already gone, so the next show starts from an empty state.
        if (dialog != null) {
            try {
                if (dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }

    /**
     * 页面销毁时关闭属于它的对话框
     */
    public void dismissForActivity(Activity activity) {
        // Compares by identity with the owner set in show(); a dialog shown from a non-Activity
        // context has no owner and is not closed here.
        if (dialog != null && dialog.getOwnerActivity() == activity) {
            dismiss();
        }
    }

    /**
     * Returns false without storing the dialog when the activity is finishing or show() throws.
     * The old dialog is already dismissed by then, so a failed call still closes the previous one.
     */
    private boolean show(Context context, Dialog newDialog) {
        dismiss();
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing())
                return false;
            // Recording the owner is what lets dismissForActivity match this dialog to its page
            // later.
            newDialog.setOwnerActivity((Activity) context);
        }
        // Stored before show() so that a button handler that fires during or after showing finds
        // this dialog when it calls dismiss().
        dialog = newDialog;
        try {
            dialog.show();
        } catch (Exception e) {
            // 非Activity的Context无法显示对话框
            e.printStackTrace();
            dialog = null;
            return false;
        }
        return true;
    }

    /**
     * 显示加载框
     */
    public void showLoading(Context context) {
        // Same loading layout as showMessage, with the default loading text.
        showMessage(context, context.getString(R.string.dialog_loading));
    }

    /**
     * 显示加载框，按键交给keyListener处理
     */
    public void showLoadingWithKeyListener(Context context, DialogInterface.OnKeyListener keyListener) {
        Dialog loading = createLoading(context, context.getString(R.string.dialog_loading));
        // Needed because the loading dialog is not cancelable; the key listener is the caller's
        // only way to react to Back while it is up.
        loading.setOnKeyListener(keyListener);
        show(context, loading);
    }

    /**
     * 显示带文字的加载框
     */
    public void showMessage(Context context, String message) {
        show(context, createLoading(context, message));
    }

    private Dialog createLoading(Context context, String message) {
        Dialog loading = new Dialog(context, R.style.dialog_notitle);
        loading.setContentView(R.layout.dialog_loading);
        // Not cancelable, so Back and outside touches cannot close a loading dialog; only
        // dismiss() or a key listener can.
        loading.setCancelable(false);
        ((TextView) loading.findViewById(R.id.dialog_loading_text)).setText(message);
        return loading;
    }

    /**
     * 确认对话框：取消关闭对话框，确定交给listener
     */
    public void showConfirmDialog(Context context, String content, View.OnClickListener listener) {
        // Passes null for the cancel button, so cancel just closes the dialog; the result is the
        // same as the three-argument showTwoButtonDialog.
        showTwoButtonDialog(context, content, null, listener);
    }

    public void showTwoButtonDialog(Context context, String content, View.OnClickListener okListener) {
        showTwoButtonDialog(context, content, null, okListener);
    }

    /**
     * 两个按钮的对话框
     *
     * @param cancelListener 取消按钮，null时只关闭对话框
     * @param okListener     确定按钮，null时只关闭对话框
     */
    public void showTwoButtonDialog(Context context, String content, View.OnClickListener cancelListener,
                                    View.OnClickListener okListener) {
        // Two-button dialogs are always cancelable, and no title is shown.
        Dialog d = createButtonDialog(context, true, content, null);
        setButton(d, R.id.dialog_two_cancle, context.getString(R.string.dialog_cancel), cancelListener);
        setButton(d, R.id.dialog_two_yes, context.getString(R.string.dialog_ok), okListener);
        show(context, d);
    }

    public void showOneButtonDialog(Context context, View.OnClickListener listener, boolean cancelable, String content) {
        showOneButtonDialog(context, listener, cancelable, content, null);
    }

    /**
     * 一个按钮(确定)的对话框
     */
    public void showOneButtonDialog(Context context, View.OnClickListener listener, boolean cancelable,
                                    String content, String title) {
        showButtonDialog(context, listener, cancelable, content, title, context.getString(R.string.dialog_ok));
    }

    /**
     * 一个按钮的对话框，按钮文字为buttonName
     */
    public void showButtonDialog(Context context, View.OnClickListener listener, boolean cancelable,
                                 String content, String title, String buttonName) {
        Dialog d = createButtonDialog(context, cancelable, content, title);
        // Reuses the two-button layout and hides the cancel button, leaving a single button.
        d.findViewById(R.id.dialog_two_cancle).setVisibility(View.GONE);
        setButton(d, R.id.dialog_two_yes, buttonName, listener);
        show(context, d);
    }

    /**
     * 推送消息对话框：显示推送的标题和内容，"查看"打开推送指向的页面
     */
    public void showPushDialog(final Activity activity, final PushInfo pushInfo) {
        // The intent is built first because its absence decides whether the "look" button is
        // shown.
        final Intent intent = createPushIntent(activity, pushInfo);
        Dialog d = createButtonDialog(activity, true, pushInfo.getDescription(), pushInfo.getTitle());
        // A null listener makes the close button simply dismiss the dialog.
        setButton(d, R.id.dialog_two_cancle, activity.getString(R.string.dialog_close), null);
        if (intent == null) {
            d.findViewById(R.id.dialog_two_yes).setVisibility(View.GONE);
        } else {
            setButton(d, R.id.dialog_two_yes, activity.getString(R.string.dialog_look), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before starting the page so the dialog does not stay attached to
                    // the activity being left.
                    dismiss();
                    activity.startActivity(intent);
                }
            });
        }
        show(activity, d);
    }

    /**
     * 推送指向的页面：带链接的打开网页，行情(23)/详情(24)打开个股页，看盘(25)切到主页看盘Tab
     */
    private Intent createPushIntent(Context context, PushInfo pushInfo) {
        Intent intent = new Intent();
        JsJump jump = new JsJump();
        int type = pushInfo.getType();
        // Types 23 and 24 need a non-empty image value, which is appended to the page address as
        // the stock id; without it they fall through to the later checks.
        if ((type == 23 || type == 24) && !TextUtils.isEmpty(pushInfo.getImage())) {
            jump.setParams(pushInfo.getAction());
            if (type == 23) {
                jump.setAction("https://page.market.example/w10/web/StockDetails2.html?SID=" + pushInfo.getImage());
            } else {
                jump.setAction("https://page.market.example/w10/web/StockDetails.html?SID=" + pushInfo.getImage());
            }
            intent.putExtra("jump", jump);
            intent.setClassName(context, "com.ft.lhb.app.web.StockActivity");
        } else if (type == 25) {
            PushInfo push = new PushInfo();
            // MainActivity receives a new PushInfo with type 125 under the "push" extra, not the
            // incoming one.
            push.setType(125);
            intent.putExtra("push", push);
            intent.setClassName(context, "com.ft.lhb.app.MainActivity");
        } else if (!TextUtils.isEmpty(pushInfo.getContent()) && pushInfo.getContent().startsWith("http")) {
            jump.setParams(pushInfo.getTitle());
            jump.setAction(pushInfo.getContent());
            intent.putExtra("jump", jump);
            intent.setClassName(context, "com.ft.lhb.app.web.PushWebActivity");
        } else {
            // A null result hides the "look" button in showPushDialog.
            return null;
        }
        return intent;
    }

    private Dialog createButtonDialog(Context context, boolean cancelable, String content, String title) {
        Dialog d = new Dialog(context, R.style.dialog_notitle);
        d.setContentView(R.layout.dialog_two_button);
        d.setCancelable(cancelable);
        TextView titleView = (TextView) d.findViewById(R.id.dialog_two_title);
        // The title view stays in its layout state unless a non-empty title is given.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        ((TextView) d.findViewById(R.id.dialog_two_text)).setText(content);
        return d;
    }

    private void setButton(Dialog d, int id, String text, final View.OnClickListener listener) {
        TextView button = (TextView) d.findViewById(id);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener replaces the default close, so it must call dismiss()
                // itself if the dialog should go away.
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }
}
