/*
 * Opens an EditNoteDialog in modify mode for a note tied to an id and sends a changed note to the
 * server. On success the note goes to a SubBZEdit callback or, when none was given, to JavaScript
 * in the app's web view through changeBuisStatus. The first constructor reads id, name and
 * isHasBusiness from a JSON string and has no callback; the second takes the values and the
 * callback directly. Both show the dialog during construction.
 */
package com.ft.lhb.app.ui.dialog;

import android.content.Context;
import android.view.View;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.app.common.DialogHelper;
import com.ft.lhb.network.CallBack;
import com.ft.lhb.network.HttpMap;
import com.ft.lhb.network.HttpUtils;
import com.ft.lhb.utils.JSONUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PreferencesUtils;
import com.ft.lhb.utils.ResouceUtils;
import com.ft.lhb.utils.UpLoadCarsh;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义弹窗-备注修改
 *
 */
public class SubEdit {
    /**
     * 备注修改监听器
     */
    public interface SubBZEdit {
        /**
         * Receives the new note text.
         */
        void onChanged(String note);
    }

    private Context context;
    private SubBZEdit callback;

    public SubEdit(final Context context, String param) {
        this.context = context;

        // If id or name is missing, or the text is not JSON, a JSONException is thrown, reported,
        // and no dialog appears. The isHasBusiness value becomes the dialog's default text.
        try {
            JSONObject jo = new JSONObject(param);
            showEditDialog(jo.getString("id"), jo.getString("name"),
                    JSONUtils.getString(jo, "isHasBusiness"));
        } catch (JSONException e) {
            UpLoadCarsh.reportCrash(e, "SubEdit_SubEdit");
            e.printStackTrace();
        }
    }

    public SubEdit(final Context context, String client_id,
                   String client_name, String client_mark, SubBZEdit callback) {
        // The callback is set before the dialog is shown so it is in place for the success
        // handler.
        this.callback = callback;
        this.context = context;

        showEditDialog(client_id, client_name, client_mark);
    }

    private View.OnClickListener createClickListener(final EditNoteDialog dialog, final String userId,
                                                     final String oldNote) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input equal to the old note after trimming does nothing and leaves the dialog
                // open; otherwise the trimmed text is sent.
                if (dialog.getInputText().equals(oldNote)) {
                    return;
                } else {
                    changeBusiness(dialog, userId, dialog.getInputText());
                }
            }
        };
    }

    private void showEditDialog(String userId, String nickName, String note) {
        try {
            // Any exception while building or showing the dialog is reported instead of thrown.
            EditNoteDialog dialog = new EditNoteDialog(context);
            dialog.showEdit(nickName, note, createClickListener(dialog, userId,
                    note), true);
        } catch (Exception e) {
            UpLoadCarsh.reportCrash(e, "SubEdit_SubEdit");
            e.printStackTrace();
        }
    }

    private void changeBusiness(final EditNoteDialog dialog, String id, final String bz) {
        // Shows a progress message that the success handler dismisses.
        DialogHelper.getInstance().showMessage(context,
                ResouceUtils.getStringById(R.string.changing));

        HttpUtils.getInstance().postToServer(MyApplication.getInstance(),
                HttpMap.moveNote(id, bz), new CallBack() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        DialogHelper.getInstance().dismiss();

                        // Records in the info preferences that a note was changed, then closes the
                        // keyboard and the dialog before the toast.
                        PreferencesUtils.putBoolean("info", context, "IsBZ", true);
                        dialog.hideKeyboard();
                        dialog.dismiss();

                        NoticeUtils.showMessage(
                                MyApplication.getInstance(),
                                ResouceUtils
                                        .getStringById(R.string.change_success));

                        if (callback != null) {
                            callback.onChanged(bz);
                        } else {
                            // Escapes backslashes first, then quotes and line breaks, so the note
                            // stays one single-quoted JS string; any exception here, such as a
                            // missing web view, is reported rather than thrown.
                            try {
                                // 转义用户输入，避免破坏 JS 字符串
                                String escapedBz = bz.replace("\\", "\\\\")
                                        .replace("'", "\\'")
                                        .replace("\n", "\\n")
                                        .replace("\r", "\\r");
                                MyApplication
                                        .getInstance()
                                        .getWebView()
                                        .callJsFunction("changeBuisStatus('" + escapedBz + "')");
                            } catch (Exception e) {
                                UpLoadCarsh.reportCrash(e, "SubEdit_changeBuisness");
                            }
                        }
                    }
                });
    }
}
