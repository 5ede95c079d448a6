/*
 * Shows a dialog for entering a new group name and, on confirmation, passes it to JavaScript in
 * the app's web view through AppJSBack, together with the given callback name. If the field is
 * empty, or the name equals the old one, the confirm handler shows a toast and leaves the dialog
 * open. Otherwise the dialog closes, and the overridden dismiss hides the soft keyboard before
 * closing.
 */
package com.ft.lhb.app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ft.lhb.MyApplication;
import com.ft.lhb.R;
import com.ft.lhb.often.Config;
import com.ft.lhb.utils.CalculateUtils;
import com.ft.lhb.utils.NoticeUtils;
import com.ft.lhb.utils.PackageUtils;

/**
 * 自定义弹窗-修改群名称弹窗
 *
 */
public class ChangeGroupNameDialog extends Dialog {
    public ChangeGroupNameDialog(final Context context, final String oldName, final String callbackName) {
        super(context, R.style.dialog_notitle);
        setContentView(R.layout.dialog_change_group_name);

        try {
            WindowManager.LayoutParams para = getWindow().getAttributes();

            // Width is 90% of Config.screenWidth; any failure while sizing the window is ignored
            // and the default width stays.
            para.width = (int) (Config.screenWidth * 0.9);
            getWindow().setAttributes(para);
        } catch (Exception e) {
        }

        final EditText nameEdit = (EditText) findViewById(R.id.change_group_name_edt);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.dialog_two_cancle:
                        break;
                    case R.id.dialog_two_yes:
                        // Cancel only breaks out to the shared dismiss below, while an empty or
                        // unchanged name returns early so the dialog stays open for another try.
                        if (TextUtils.isEmpty(nameEdit.getText())) {
                            NoticeUtils.showMessage(getContext(), context.getString(R.string.group_name_null));
                            return;
                        }

                        String newGroupName = nameEdit.getText().toString();
                        if (CalculateUtils.equalsSafe(newGroupName, oldName)) {
                            NoticeUtils.showMessage(getContext(), context.getString(R.string.change_group_name_had));
                            return;
                        } else if (MyApplication.getInstance().getWebView() != null) {
                            // 转义用户输入，避免破坏 JS 字符串
                            String escapedName = newGroupName.replace("\\", "\\\\")
                                    .replace("'", "\\'")
                                    .replace("\n", "\\n")
                                    .replace("\r", "\\r");
                            // Backslashes are escaped first so the backslashes added for quotes
                            // and line breaks are not doubled; for example it's becomes it\'s
                            // inside the single-quoted argument. With no web view the dialog still
                            // closes without sending anything.
                            MyApplication.getInstance()
                                    .getWebView()
                                    .callJsFunction("AppJSBack('" + callbackName + "','"
                                            + escapedName + "')");
                        }
                        break;
                }

                dismiss();
            }
        };

        findViewById(R.id.dialog_two_cancle).setOnClickListener(listener);
        findViewById(R.id.dialog_two_yes).setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        // Hides the keyboard before closing; this step is skipped when the dialog has no window.
        if (getWindow() != null)
            PackageUtils.hideKeyboard(getContext(), getWindow().getDecorView());
        super.dismiss();
    }
}
