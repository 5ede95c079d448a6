/*
 * Shows a two-button dialog that either spends points to subscribe or, when points fall short,
 * invites the user to share. The constructor builds the dialog once, then reads need and balance
 * from the given JSON to pick a branch. The subscribe branch shows its prompt at once. The share
 * branch first asks the server whether this is a first share and shows its prompt from the reply.
 * Both branches fill a Holder and pass it to showDialog, and the confirm button's listener then
 * posts the unlock request or opens the share panel.
 */
package com.ft.lhb.share.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.share.ShareController;
import com.ft.lhb.utils.JSONUtils;
import com.ft.lhb.utils.NoticeUtils;

import org.json.JSONObject;

public class UnlockOrShare {
    private Activity activity;
    /**
     * Built once in initDialog and reused for whichever prompt checkUnlock chooses.
     */
    private Dialog dialog;
    private Button cancleButton;
    private Button confirmButton;
    /**
     * Points the subscription costs, kept so the success message in unlockArticle can report how
     * many were deducted.
     */
    private int need = 0;
    private TextView contentText;
    private TextView title;
    /**
     * Server's "First" flag from the share query; 0 selects the regular share text, any other
     * value the first-share text.
     */
    private int first = 0;

    public UnlockOrShare(Activity activity, String jsonString) {
        this.activity = activity;
        // initDialog must run first, because checkUnlock fills these views and may call showDialog
        // on them right away.
        initDialog();
        checkUnlock(jsonString);
    }

    private void initDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_two_button, null);
        dialog = new Dialog(activity, R.style.dialog_notitle);
        dialog.setCancelable(true);
        contentText = (TextView) dialogView.findViewById(R.id.dialog_two_text);
        title = (TextView) dialogView.findViewById(R.id.dialog_two_title);
        cancleButton = (Button) dialogView.findViewById(R.id.dialog_two_cancle);
        confirmButton = (Button) dialogView.findViewById(R.id.dialog_two_yes);
        contentText.setGravity(Gravity.CENTER_VERTICAL
                | Gravity.LEFT);
        title.setVisibility(View.VISIBLE);
        dialog.setContentView(dialogView);
        // 设置宽度
        Display display = activity.getWindowManager().getDefaultDisplay();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // 宽度设置为屏幕的70%
        params.width = (int) (display.getWidth() * 0.7);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
        // Set once here, so the cancel button only dismisses, while the confirm listener is
        // replaced on each showDialog.
        cancleButton.setOnClickListener(new listener(LISTENER_CLOSE, null, null));
    }

    private void showDialog(Holder holder) {
        title.setText(holder.title);
        contentText.setText(holder.content);
        cancleButton.setText(holder.cancleText);
        confirmButton.setText(holder.confirmText);
        // This replaces any earlier listener rather than adding one, so only the action for the
        // current prompt runs.
        confirmButton.setOnClickListener(holder.confrimListener);
        dialog.show();
    }

    private void checkUnlock(String jsonString) {
        final String gid;
        final String name;
        JSONObject json = JSONUtils.parseObject(jsonString);
        // A missing "need" counts as 0 and a missing "balance" as -1, so without a balance the
        // check below fails and the share path is taken even when nothing is needed.
        this.need = JSONUtils.getIntOrDefault(json, "need", 0);
        int balance = JSONUtils.getIntOrDefault(json, "balance", -1);
        gid = JSONUtils.getString(json, "gid");
        name = JSONUtils.getString(json, "name");
        final Holder holder = new Holder();
        // For example, need 10 and balance 25 shows the subscribe confirmation, while need 30 and
        // balance 25 falls through to the share query.
        if (need <= balance) {
            holder.title = "订阅确认";
            holder.content = String.format("订阅需要:%1d积分，剩余%2d积分", need,
                    balance);
            holder.cancleText = "取消";
            holder.confirmText = "确认";
            holder.confrimListener = new listener(LISTENER_UNLOCK, gid, name);
            showDialog(holder);
        } else {
            // The dialog is shown only from the success callback, so if this request does not
            // succeed no prompt appears.
            HttpUtils.getInstance().postToServer(activity,
                    HttpMap.getFirstShare("0"), new CallBack() {

                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            first = JSONUtils.getIntOrDefault(jsonObject,
                                    "First", 0);
                            if (first == 0) {
                                holder.content = activity.getResources()
                                        .getString(
                                                R.string.dialog_share_content);
                            } else {
                                holder.content = activity.getResources()
                                        .getString(
                                                R.string.dialog_share_frist_content);
                            }
                            holder.title = activity.getResources().getString(
                                    R.string.dialog_share_title);
                            holder.cancleText = activity.getResources()
                                    .getString(R.string.dialog_share_colse);
                            holder.confirmText = activity.getResources()
                                    .getString(R.string.dialog_share_open);
                            holder.confrimListener = new listener(LISTENER_SHARE, gid, name);
                            showDialog(holder);
                        }
                    });
        }
    }

    private void unlockArticle() {
        HttpUtils.getInstance().postToServer(activity,
                HttpMap.unlockBusinessGroup(), new CallBack() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // need is the value read in checkUnlock, not one returned by this
                        // response.
                        NoticeUtils.showMessage(activity, "扣除" + need
                                + "积分，订阅成功!");
                        // Asks the page in the application's shared web view to refresh; any
                        // exception there is printed and does not undo the success message already
                        // shown.
                        try {
                            ((MyApplication) activity.getApplication())
                                    .getWebView().callJsFunction(
                                    "updataIndex('ref')");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Texts and confirm action for one showing of the dialog, filled by checkUnlock.
     */
    private class Holder {
        String cancleText;
        String confirmText;
        String title;
        String content;
        View.OnClickListener confrimListener;
    }

    private final static int LISTENER_UNLOCK = 1;
    private final static int LISTENER_CLOSE = 0;
    private final static int LISTENER_SHARE = 2;

    /**
     * Each click dismisses the dialog first and then runs the action for its type; LISTENER_CLOSE
     * has no case, so it only dismisses.
     */
    private class listener implements View.OnClickListener {
        String gid;
        int type;
        String name;

        public listener(int type, String gid, String name) {
            this.gid = gid;
            this.type = type;
            this.name = name;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            switch (type) {
                case LISTENER_UNLOCK:
                    unlockArticle();
                    break;
                case LISTENER_SHARE:
                    ShareController share = new ShareController(activity);
                    share.showShareDialog();
                    break;
                default:
                    break;
            }
        }
    }
}
